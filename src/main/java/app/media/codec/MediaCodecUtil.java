package app.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Encoder lookup and capability queries for the recorders.
 */
public class MediaCodecUtil {

    /**
     * The platform's encoder for the format, or else the first encoder of the mime type. The
     * chosen name goes into the log.
     */
    public static MediaCodec createEncoder(MediaFormat format, String mime, StringBuilder log) throws IOException {
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
        MediaCodec codec = name != null ? MediaCodec.createByCodecName(name) : MediaCodec.createEncoderByType(mime);
        log.append(" codec:").append(codec.getName());
        return codec;
    }

    /**
     * True when the codec supports the profile at the level or above; the format then asks for
     * them.
     */
    public static boolean supportsProfileLevel(MediaCodec codec, String mime, MediaFormat format, int profile, int level) {
        MediaCodecInfo.CodecCapabilities capabilities = getCapabilities(codec, mime);
        if (capabilities != null) {
            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                if (profileLevel.profile == profile && profileLevel.level >= level) {
                    format.setInteger(MediaFormat.KEY_PROFILE, profile);
                    format.setInteger(MediaFormat.KEY_LEVEL, level);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The highest video bit rate the codec reports, or 0 when it reports none.
     */
    public static int getMaxBitrate(MediaCodec codec, String mime) {
        MediaCodecInfo.CodecCapabilities capabilities = getCapabilities(codec, mime);
        if (capabilities == null || capabilities.getVideoCapabilities() == null) {
            return 0;
        }
        return capabilities.getVideoCapabilities().getBitrateRange().getUpper();
    }

    private static MediaCodecInfo.CodecCapabilities getCapabilities(MediaCodec codec, String mime) {
        try {
            return codec.getCodecInfo().getCapabilitiesForType(mime);
        } catch (RuntimeException e) {
            // The codec does not describe itself for this type.
            return null;
        }
    }
}
