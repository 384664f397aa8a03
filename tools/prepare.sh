#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that Maven copied to target/aars, puts their classes
# where javac, kotlinc and surefire see them, makes R with Debian's aapt and builds the JNI
# libraries with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/classes $T/kotlin-classes
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native $T/aar

test_only="monitor espresso-idling-resource"
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  dest=$T/classes
  [[ " $test_only " == *" $name "* ]] && dest=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Files in these packages name R (holder classes without an import): aapt writes the app's R there too.
packages+=(app app.ads app.base app.base2 app.collage app.collage.ui2 app.gallery app.mediaselector
  com.media.editor.video com.app.lib.gallery app.main.playback.video com.shared.ui.widget app.camera
  app.ui.res)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.velsavex.videocollage
PROPS

# Native code: FFmpeg and libyuv from Debian; the JNI glue is built from src/main/jni.
libdir=/usr/lib/$(gcc -print-multiarch)
for lib in avutil avcodec avformat swscale yuv; do
  ln -sf "$libdir/lib$lib.so" $T/native/lib$lib.so
done
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
cflags=(-shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
gcc "${cflags[@]}" -o $T/native/libffmpeg.so src/main/jni/ffmpeg/*.c \
  -lavformat -lavcodec -lavutil -lswresample -lswscale -lyuv -lm
gcc "${cflags[@]}" -o $T/native/libImageBlur.so src/main/jni/ImageBlur/*.c -lm

# R classes are compiled here, so that kotlinc and javac find them as classes.
find $T/generated-sources/r -name R.java > $T/r-files.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-files.txt
