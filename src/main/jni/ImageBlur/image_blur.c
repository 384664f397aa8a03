/* JNI side of com.android.jni.ImageBlur. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/*
 * Stack blur of one line of n pixels, step apart: each channel becomes the average weighted by
 * r + 1 - |d| over the neighbours at distance d <= r, edge pixels repeating. The weights are two
 * box sums of r + 1 in a row. sum holds n + r entries.
 */
static void blur_line(uint32_t *px, int n, int step, int r, int32_t *sum) {
    int i, c, k;
    int64_t div = (int64_t) (r + 1) * (r + 1);
#define AT(i) ((int32_t) (px[(size_t) ((i) < 0 ? 0 : (i) >= n ? n - 1 : (i)) * step] >> shift) & 0xff)
    for (c = 0; c < 4; c++) {
        int shift = c * 8;
        int32_t s = 0;
        int64_t t;
        /* sum[i] = px[i - r] + ... + px[i] */
        for (k = -r; k <= 0; k++) s += AT(k);
        for (i = 0; i < n + r; i++) {
            sum[i] = s;
            s += AT(i + 1) - AT(i - r);
        }
        /* out[i] = sum over j = i .. i + r of sum[j] */
        for (t = 0, k = 0; k <= r; k++) t += sum[k];
        for (i = 0; i < n; i++) {
            uint32_t v = (uint32_t) ((t + div / 2) / div);
            px[(size_t) i * step] = (px[(size_t) i * step] & ~(0xffu << shift)) | (v << shift);
            if (i + 1 < n) t += sum[i + r + 1] - sum[i];
        }
    }
#undef AT
}

static void blur(uint32_t *px, int w, int h, int r) {
    int x, y;
    int32_t *sum = malloc(sizeof(int32_t) * ((w > h ? w : h) + r + 1));
    for (y = 0; y < h; y++) blur_line(px + (size_t) y * w, w, 1, r, sum);
    for (x = 0; x < w; x++) blur_line(px + x, h, w, r, sum);
    free(sum);
}

/* The Bitmap's pixels are read and written through getPixels / setPixels. */
JNIEXPORT void JNICALL Java_com_android_jni_ImageBlur_blurBitMap(JNIEnv *env, jobject thiz, jobject bitmap,
                                                                 jint radius) {
    jclass c = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    blur((uint32_t *) px, w, h, radius);
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}
