/* JNI glue for com.android.jni over FFmpeg and libyuv. */
#include <jni.h>
#include <errno.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/display.h>
#include <libavutil/opt.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>
#include <libyuv.h>

#define FN(cls, name) JNICALL Java_com_android_jni_##cls##_##name
#define OUT_RATE 44100 /* PCM the audio mixer reads and the recorder's AAC track: 44.1 kHz stereo */

/* Throws RuntimeException("<what> failed:<err>"); callers match on this text. */
static int fail(JNIEnv *env, const char *what, int err) {
    char msg[160];
    snprintf(msg, sizeof msg, "%s failed:%d", what, err);
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), msg);
    return err < 0 ? err : -1;
}

static jfieldID ctx_field(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeContext", "J");
}
static void *get_ctx(JNIEnv *env, jobject obj) {
    return (void *) (intptr_t) (*env)->GetLongField(env, obj, ctx_field(env, obj));
}
static void set_ctx(JNIEnv *env, jobject obj, void *p) {
    (*env)->SetLongField(env, obj, ctx_field(env, obj), (jlong) (intptr_t) p);
}

/* ---- YuvImage: one I420 buffer ---- */

typedef struct { int w, h, cw; uint8_t *y, *u, *v; } Yuv;

static Yuv *yuv_new(int w, int h) {
    int cw = (w + 1) / 2, ch = (h + 1) / 2;
    Yuv *img = malloc(sizeof(Yuv));
    img->w = w; img->h = h; img->cw = cw;
    img->y = malloc((size_t) w * h + 2 * (size_t) cw * ch);
    img->u = img->y + (size_t) w * h;
    img->v = img->u + (size_t) cw * ch;
    memset(img->y, 0, (size_t) w * h);
    memset(img->u, 128, 2 * (size_t) cw * ch);
    return img;
}
static void yuv_free(Yuv *img) {
    if (img) { free(img->y); free(img); }
}
/* Plane pointers at pixel (x, y). */
static void yuv_at(Yuv *img, int x, int y, uint8_t **p) {
    p[0] = img->y + (size_t) y * img->w + x;
    p[1] = img->u + (size_t) (y / 2) * img->cw + x / 2;
    p[2] = img->v + (size_t) (y / 2) * img->cw + x / 2;
}
/* Clips a rectangle to the image; false when nothing is left. */
static int clip(int iw, int ih, int *x, int *y, int *w, int *h) {
    if (*x < 0) { *w += *x; *x = 0; }
    if (*y < 0) { *h += *y; *y = 0; }
    if (*x + *w > iw) *w = iw - *x;
    if (*y + *h > ih) *h = ih - *y;
    return *w > 0 && *h > 0;
}
static Yuv *yuv_of(JNIEnv *env, jobject obj) {
    Yuv *img = obj ? get_ctx(env, obj) : NULL;
    if (!img) fail(env, "YuvImage", -1);
    return img;
}

/* Bitmap pixels go through Bitmap.getPixels / setPixels (0xAARRGGBB ints, libyuv's ARGB). */
static void bitmap_size(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
}
static void bitmap_pixels(JNIEnv *env, jobject bmp, jintArray arr, int x, int y, int w, int h, int write) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    jmethodID m = (*env)->GetMethodID(env, c, write ? "setPixels" : "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bmp, m, arr, 0, w, x, y, w, h);
}

JNIEXPORT void FN(YuvImage, nativeSetup)(JNIEnv *env, jobject thiz, jint w, jint h) {
    set_ctx(env, thiz, yuv_new(w, h));
}

JNIEXPORT void FN(YuvImage, nativeRelease)(JNIEnv *env, jobject thiz) {
    yuv_free(get_ctx(env, thiz));
    set_ctx(env, thiz, NULL);
}

static void yuv_bitmap(JNIEnv *env, jobject thiz, jobject bmp, int to_bitmap) {
    Yuv *img = yuv_of(env, thiz);
    int w, h;
    if (!img) return;
    bitmap_size(env, bmp, &w, &h);
    if (w > img->w) w = img->w;
    if (h > img->h) h = img->h;
    if (w <= 0 || h <= 0) return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return;
    if (!to_bitmap) bitmap_pixels(env, bmp, arr, 0, 0, w, h, 0);
    if ((*env)->ExceptionCheck(env)) return;
    uint8_t *px = (*env)->GetPrimitiveArrayCritical(env, arr, NULL);
    if (to_bitmap)
        I420ToARGB(img->y, img->w, img->u, img->cw, img->v, img->cw, px, w * 4, w, h);
    else
        ARGBToI420(px, w * 4, img->y, img->w, img->u, img->cw, img->v, img->cw, w, h);
    (*env)->ReleasePrimitiveArrayCritical(env, arr, px, 0);
    if (to_bitmap) bitmap_pixels(env, bmp, arr, 0, 0, w, h, 1);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT void FN(YuvImage, nativeToBitmap)(JNIEnv *env, jobject thiz, jobject bmp) {
    yuv_bitmap(env, thiz, bmp, 1);
}

JNIEXPORT void FN(YuvImage, nativeFromBitmap)(JNIEnv *env, jobject thiz, jobject bmp) {
    yuv_bitmap(env, thiz, bmp, 0);
}

static uint8_t clamp255(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

JNIEXPORT void FN(YuvImage, nativeFillColor)(JNIEnv *env, jobject thiz, jint y, jint u, jint v) {
    Yuv *img = yuv_of(env, thiz);
    if (!img) return;
    size_t chroma = (size_t) img->cw * ((img->h + 1) / 2);
    memset(img->y, clamp255(y), (size_t) img->w * img->h);
    memset(img->u, clamp255(u), chroma);
    memset(img->v, clamp255(v), chroma);
}

JNIEXPORT void FN(YuvImage, nativeResizeTo)(JNIEnv *env, jclass cls, jobject src, jint sx, jint sy, jint sw,
                                            jint sh, jobject dst, jint dx, jint dy, jint dw, jint dh) {
    Yuv *s = yuv_of(env, src), *d = s ? yuv_of(env, dst) : NULL;
    uint8_t *sp[3], *dp[3];
    if (!d || !clip(s->w, s->h, &sx, &sy, &sw, &sh) || !clip(d->w, d->h, &dx, &dy, &dw, &dh)) return;
    yuv_at(s, sx, sy, sp);
    yuv_at(d, dx, dy, dp);
    I420Scale(sp[0], s->w, sp[1], s->cw, sp[2], s->cw, sw, sh,
              dp[0], d->w, dp[1], d->cw, dp[2], d->cw, dw, dh, kFilterBilinear);
}

JNIEXPORT void FN(YuvImage, nativeCopyTo)(JNIEnv *env, jclass cls, jobject src, jobject dst, jint dx, jint dy) {
    Yuv *s = yuv_of(env, src), *d = s ? yuv_of(env, dst) : NULL;
    int x = dx, y = dy, w = s ? s->w : 0, h = s ? s->h : 0;
    uint8_t *sp[3], *dp[3];
    if (!d || !clip(d->w, d->h, &x, &y, &w, &h)) return;
    yuv_at(s, x - dx, y - dy, sp);
    yuv_at(d, x, y, dp);
    I420Copy(sp[0], s->w, sp[1], s->cw, sp[2], s->cw, dp[0], d->w, dp[1], d->cw, dp[2], d->cw, w, h);
}

/* dst = src * alpha + dst * (1 - alpha) over the part that src, dst and the mask all cover. */
JNIEXPORT void FN(YuvImage, nativeBlendTo)(JNIEnv *env, jclass cls, jobject src, jint sx, jint sy, jobject dst,
                                           jint dx, jint dy, jobject mask, jint ax, jint ay) {
    Yuv *s = yuv_of(env, src), *d = s ? yuv_of(env, dst) : NULL;
    int mw, mh, w, h, i;
    uint8_t *sp[3], *dp[3];
    if (!d || sx < 0 || sy < 0 || dx < 0 || dy < 0 || ax < 0 || ay < 0) return;
    bitmap_size(env, mask, &mw, &mh);
    w = FFMIN(FFMIN(s->w - sx, d->w - dx), mw - ax);
    h = FFMIN(FFMIN(s->h - sy, d->h - dy), mh - ay);
    if (w <= 0 || h <= 0) return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return;
    bitmap_pixels(env, mask, arr, ax, ay, w, h, 0);
    if ((*env)->ExceptionCheck(env)) return;
    uint8_t *alpha = malloc((size_t) w * h);
    jint *px = (*env)->GetPrimitiveArrayCritical(env, arr, NULL);
    for (i = 0; i < w * h; i++) alpha[i] = (uint32_t) px[i] >> 24;
    (*env)->ReleasePrimitiveArrayCritical(env, arr, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, arr);
    yuv_at(s, sx, sy, sp);
    yuv_at(d, dx, dy, dp);
    I420Blend(sp[0], s->w, sp[1], s->cw, sp[2], s->cw, dp[0], d->w, dp[1], d->cw, dp[2], d->cw,
              alpha, w, dp[0], d->w, dp[1], d->cw, dp[2], d->cw, w, h);
    free(alpha);
}

/* Copies the alpha channel of bitmap into bitmapAlpha. */
JNIEXPORT void FN(YuvImage, nativeExtractAlpha)(JNIEnv *env, jclass cls, jobject bmp, jobject alphaBmp) {
    int w, h, aw, ah, i;
    bitmap_size(env, bmp, &w, &h);
    bitmap_size(env, alphaBmp, &aw, &ah);
    w = FFMIN(w, aw);
    h = FFMIN(h, ah);
    if (w <= 0 || h <= 0) return;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return;
    bitmap_pixels(env, bmp, arr, 0, 0, w, h, 0);
    if ((*env)->ExceptionCheck(env)) return;
    jint *px = (*env)->GetPrimitiveArrayCritical(env, arr, NULL);
    for (i = 0; i < w * h; i++) px[i] &= (jint) 0xff000000;
    (*env)->ReleasePrimitiveArrayCritical(env, arr, px, 0);
    bitmap_pixels(env, alphaBmp, arr, 0, 0, w, h, 1);
    (*env)->DeleteLocalRef(env, arr);
}

/* ---- Input: shared by FrameGrabber and AudioDecoder ---- */

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frame;
    int stream;
    int64_t start; /* stream start time, in stream time base */
} Input;

static void input_close(Input *in) {
    avcodec_free_context(&in->dec);
    avformat_close_input(&in->fmt);
    av_packet_free(&in->pkt);
    av_frame_free(&in->frame);
}

/* Opens a path, or a descriptor when path is NULL, and the decoder of its best stream of type. */
static int input_open(JNIEnv *env, Input *in, const char *path, int fd, enum AVMediaType type) {
    char name[64];
    const char *what = NULL;
    const AVCodec *codec;
    int r;
    if (!path) {
        snprintf(name, sizeof name, "/proc/self/fd/%d", fd);
        path = name;
    }
    const AVInputFormat *raw = NULL;
    AVDictionary *opts = NULL;
    if (av_match_ext(path, "pcm")) { /* the audio mixer's output: headerless 16-bit PCM */
        raw = av_find_input_format("s16le");
        av_dict_set_int(&opts, "sample_rate", OUT_RATE, 0);
        av_dict_set(&opts, "ch_layout", "stereo", 0);
    }
    r = avformat_open_input(&in->fmt, path, raw, &opts);
    av_dict_free(&opts);
    if (r < 0) what = "avformat_open_input";
    else if ((r = avformat_find_stream_info(in->fmt, NULL)) < 0) what = "avformat_find_stream_info";
    else if ((r = av_find_best_stream(in->fmt, type, -1, -1, &codec, 0)) < 0) what = "av_find_best_stream";
    else {
        AVStream *st = in->fmt->streams[r];
        in->stream = r;
        in->start = st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time;
        in->dec = avcodec_alloc_context3(codec);
        avcodec_parameters_to_context(in->dec, st->codecpar);
        in->dec->thread_count = 0;
        if ((r = avcodec_open2(in->dec, codec, NULL)) < 0) what = "avcodec_open2";
    }
    if (r < 0) {
        input_close(in);
        return fail(env, what, r);
    }
    in->pkt = av_packet_alloc();
    in->frame = av_frame_alloc();
    return 0;
}

/* Decodes the next frame of the stream into in->frame: 0, AVERROR_EOF at the end, or an error. */
static int input_next(Input *in) {
    for (;;) {
        int r = avcodec_receive_frame(in->dec, in->frame);
        if (r != AVERROR(EAGAIN)) return r;
        if (av_read_frame(in->fmt, in->pkt) < 0) {
            avcodec_send_packet(in->dec, NULL);
            continue;
        }
        if (in->pkt->stream_index == in->stream)
            avcodec_send_packet(in->dec, in->pkt); /* a damaged packet is skipped */
        av_packet_unref(in->pkt);
    }
}

/* Frame time in microseconds from the stream start. */
static int64_t input_time_us(Input *in, AVFrame *f) {
    int64_t ts = f->best_effort_timestamp == AV_NOPTS_VALUE ? in->start : f->best_effort_timestamp;
    return av_rescale_q(ts - in->start, in->fmt->streams[in->stream]->time_base, AV_TIME_BASE_Q);
}

static int input_seek(JNIEnv *env, Input *in, int64_t us) {
    AVStream *st = in->fmt->streams[in->stream];
    int r = av_seek_frame(in->fmt, in->stream, in->start + av_rescale_q(us, AV_TIME_BASE_Q, st->time_base),
                          AVSEEK_FLAG_BACKWARD);
    if (r < 0) return fail(env, "av_seek_frame", r);
    avcodec_flush_buffers(in->dec);
    return 0;
}

/* ---- FrameGrabber, FrameYuvGrabber, FrameBitmapGrabber ---- */

typedef struct {
    Input in;
    struct SwsContext *sws;
    Yuv *image;          /* FrameYuvGrabber target, owned by its YuvImage */
    Yuv *full, *scaled;  /* whole frame in I420; crop scaled to the filter size before rotation */
    int dir, left, top, dw, dh;
    jobject bitmap;      /* FrameBitmapGrabber target */
    jintArray pixels;
} Grabber;

static void grabber_setup(JNIEnv *env, jobject thiz) {
    av_log_set_level(AV_LOG_ERROR);
    set_ctx(env, thiz, calloc(1, sizeof(Grabber)));
}
JNIEXPORT void FN(FrameGrabber, nativeSetup)(JNIEnv *env, jobject thiz) { grabber_setup(env, thiz); }
JNIEXPORT void FN(FrameYuvGrabber, nativeSetup)(JNIEnv *env, jobject thiz) { grabber_setup(env, thiz); }
JNIEXPORT void FN(FrameBitmapGrabber, nativeSetup)(JNIEnv *env, jobject thiz) { grabber_setup(env, thiz); }

static Grabber *grabber_of(JNIEnv *env, jobject thiz) {
    Grabber *g = get_ctx(env, thiz);
    if (!g) fail(env, "FrameGrabber", -1);
    return g;
}

static jstring jstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

/* Opens the input and reports it through onFormatParsed and onVideoParsed or onAudioParsed. */
static void grabber_start(JNIEnv *env, jobject thiz, const char *path, int fd, int type) {
    Grabber *g = grabber_of(env, thiz);
    if (!g || g->in.fmt) return;
    int video = type != 2;
    if (input_open(env, &g->in, path, fd, video ? AVMEDIA_TYPE_VIDEO : AVMEDIA_TYPE_AUDIO) < 0) return;
    AVFormatContext *fmt = g->in.fmt;
    AVStream *st = fmt->streams[g->in.stream];
    AVCodecParameters *par = st->codecpar;
    jlong dur = st->duration != AV_NOPTS_VALUE ? av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q)
              : fmt->duration != AV_NOPTS_VALUE ? fmt->duration : 0;
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "onFormatParsed", "(Ljava/lang/String;)V"),
                           jstr(env, fmt->iformat->name));
    if (video) {
        /* Clockwise degrees the picture must turn to show upright, from the display matrix. */
#if LIBAVCODEC_VERSION_INT >= AV_VERSION_INT(60, 29, 100)
        const AVPacketSideData *sd = av_packet_side_data_get(par->coded_side_data, par->nb_coded_side_data,
                                                             AV_PKT_DATA_DISPLAYMATRIX);
        const int32_t *matrix = sd ? (const int32_t *) sd->data : NULL;
#else
        const int32_t *matrix = (const int32_t *) av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#endif
        double angle = matrix ? -av_display_rotation_get(matrix) : 0;
        int rotation = isnan(angle) ? 0 : (((int) lrint(angle)) % 360 + 360) % 360;
        jboolean has_audio = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0) >= 0;
        (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "onVideoParsed", "(ZIIDJFLjava/lang/String;)V"),
                               has_audio, par->width, par->height, av_q2d(av_guess_frame_rate(fmt, st, NULL)), dur,
                               (jfloat) rotation, jstr(env, g->in.dec->codec->name));
    } else {
        AVDictionaryEntry *title = av_dict_get(fmt->metadata, "title", NULL, 0);
        (*env)->CallVoidMethod(env, thiz,
                               (*env)->GetMethodID(env, c, "onAudioParsed", "(IIIJLjava/lang/String;Ljava/lang/String;)V"),
                               par->sample_rate, par->ch_layout.nb_channels, par->format, dur,
                               jstr(env, title ? title->value : NULL), jstr(env, g->in.dec->codec->name));
    }
}

JNIEXPORT void FN(FrameGrabber, nativeStart)(JNIEnv *env, jobject thiz, jstring path, jint type) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    grabber_start(env, thiz, p, -1, type);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void FN(FrameGrabber, nativeStartFD)(JNIEnv *env, jobject thiz, jint fd, jint type) {
    grabber_start(env, thiz, NULL, fd, type);
}

/* Crops the frame in source coordinates, scales the crop to the filter size and turns it. */
static void grabber_to_yuv(Grabber *g, AVFrame *f) {
    int w = f->width, h = f->height, x = g->left & ~1, y = g->top & ~1, cw = g->dw, ch = g->dh;
    uint8_t *p[3];
    if (!g->full || g->full->w != w || g->full->h != h) {
        yuv_free(g->full);
        g->full = yuv_new(w, h);
    }
    g->sws = sws_getCachedContext(g->sws, w, h, f->format, w, h, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    if (!g->sws || !clip(w, h, &x, &y, &cw, &ch)) return;
    int lines[4] = {g->full->w, g->full->cw, g->full->cw, 0};
    uint8_t *planes[4] = {g->full->y, g->full->u, g->full->v, NULL};
    sws_scale(g->sws, (const uint8_t *const *) f->data, f->linesize, 0, h, planes, lines);
    yuv_at(g->full, x, y, p);
    Yuv *o = g->dir ? g->scaled : g->image;
    I420Scale(p[0], w, p[1], g->full->cw, p[2], g->full->cw, cw, ch,
              o->y, o->w, o->u, o->cw, o->v, o->cw, o->w, o->h, kFilterBilinear);
    if (g->dir)
        I420Rotate(o->y, o->w, o->u, o->cw, o->v, o->cw, g->image->y, g->image->w, g->image->u, g->image->cw,
                   g->image->v, g->image->cw, o->w, o->h, (enum RotationMode) (g->dir * 90));
}

/* Scales the whole frame into the bitmap's ARGB pixels. */
static void grabber_to_bitmap(JNIEnv *env, Grabber *g, AVFrame *f) {
    int w = g->dw, h = g->dh, lines[4] = {w * 4, 0, 0, 0};
    g->sws = sws_getCachedContext(g->sws, f->width, f->height, f->format, w, h, AV_PIX_FMT_BGRA, SWS_BILINEAR,
                                  NULL, NULL, NULL);
    if (!g->sws) return;
    uint8_t *planes[4] = {(*env)->GetPrimitiveArrayCritical(env, g->pixels, NULL), NULL, NULL, NULL};
    sws_scale(g->sws, (const uint8_t *const *) f->data, f->linesize, 0, f->height, planes, lines);
    (*env)->ReleasePrimitiveArrayCritical(env, g->pixels, planes[0], 0);
    bitmap_pixels(env, g->bitmap, g->pixels, 0, 0, w, h, 1);
}

/* Position of the next frame in microseconds, -1 at the end. */
JNIEXPORT jlong FN(FrameGrabber, nativeNext)(JNIEnv *env, jobject thiz) {
    Grabber *g = grabber_of(env, thiz);
    if (!g || !g->in.fmt) return -1;
    int r = input_next(&g->in);
    if (r == AVERROR_EOF) return -1;
    if (r < 0) return fail(env, "avcodec_receive_frame", r);
    AVFrame *f = g->in.frame;
    int64_t pos = FFMAX(input_time_us(&g->in, f), 0);
    if (g->in.dec->codec_type == AVMEDIA_TYPE_VIDEO) {
        if (g->image) grabber_to_yuv(g, f);
        if (g->bitmap && g->pixels) grabber_to_bitmap(env, g, f);
    }
    av_frame_unref(f);
    return pos;
}

JNIEXPORT void FN(FrameGrabber, nativeSeek)(JNIEnv *env, jobject thiz, jlong us) {
    Grabber *g = grabber_of(env, thiz);
    if (g && g->in.fmt) input_seek(env, &g->in, us);
}

JNIEXPORT void FN(FrameGrabber, nativeRestart)(JNIEnv *env, jobject thiz) {
    Grabber *g = grabber_of(env, thiz);
    if (g && g->in.fmt) input_seek(env, &g->in, 0);
}

JNIEXPORT void FN(FrameGrabber, nativeRelease)(JNIEnv *env, jobject thiz) {
    Grabber *g = get_ctx(env, thiz);
    if (!g) return;
    input_close(&g->in);
    sws_freeContext(g->sws);
    yuv_free(g->full);
    yuv_free(g->scaled);
    if (g->bitmap) (*env)->DeleteGlobalRef(env, g->bitmap);
    if (g->pixels) (*env)->DeleteGlobalRef(env, g->pixels);
    free(g);
    set_ctx(env, thiz, NULL);
}

JNIEXPORT void FN(FrameYuvGrabber, nativeSetupYuvImage)(JNIEnv *env, jobject thiz, jobject image) {
    Grabber *g = grabber_of(env, thiz);
    if (g) g->image = yuv_of(env, image);
}

/* The crop (left, top, destWidth, destHeight) is in source pixels; orientation turns it by quarters. */
JNIEXPORT void FN(FrameYuvGrabber, nativeSetupFilters)(JNIEnv *env, jobject thiz, jint orientation, jint left,
                                                       jint top, jint dw, jint dh) {
    Grabber *g = grabber_of(env, thiz);
    if (!g) return;
    g->dir = orientation & 3;
    g->left = left; g->top = top; g->dw = dw; g->dh = dh;
    yuv_free(g->scaled);
    g->scaled = g->dir ? yuv_new(dw, dh) : NULL;
}

JNIEXPORT void FN(FrameBitmapGrabber, nativeSetupBitmap)(JNIEnv *env, jobject thiz, jobject bitmap) {
    Grabber *g = grabber_of(env, thiz);
    if (!g) return;
    if (g->bitmap) (*env)->DeleteGlobalRef(env, g->bitmap);
    g->bitmap = (*env)->NewGlobalRef(env, bitmap);
}

JNIEXPORT void FN(FrameBitmapGrabber, nativeSetupFilters)(JNIEnv *env, jobject thiz, jint dw, jint dh) {
    Grabber *g = grabber_of(env, thiz);
    if (!g) return;
    if (g->pixels) (*env)->DeleteGlobalRef(env, g->pixels);
    g->dw = dw; g->dh = dh;
    g->pixels = (*env)->NewGlobalRef(env, (*env)->NewIntArray(env, dw * dh));
}

/* ---- AudioDecoder: a time range of the audio as 16-bit stereo PCM at 44.1 kHz ---- */

static void audio_decode(JNIEnv *env, const char *path, int fd, const char *out_path, jlong start, jlong end) {
    Input in = {0};
    SwrContext *swr = NULL;
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
    FILE *out = NULL;
    uint8_t *buf = NULL;
    int r, cap = 0;
    int64_t from = av_rescale(start, OUT_RATE, 1000000), to = end > start ? av_rescale(end, OUT_RATE, 1000000) : INT64_MAX;
    int64_t pos = -1; /* output sample position */
    if (input_open(env, &in, path, fd, AVMEDIA_TYPE_AUDIO) < 0) goto done;
    if (start > 0 && input_seek(env, &in, start) < 0) goto done;
    if (!(out = fopen(out_path, "wb"))) { fail(env, "fopen", -errno); goto done; }
    while (pos < to) {
        AVFrame *f = in.frame;
        r = input_next(&in);
        if (r == AVERROR_EOF) f = NULL;
        else if (r < 0) { fail(env, "avcodec_receive_frame", r); goto done; }
        if (!swr) {
            if (!f) break;
            if ((r = swr_alloc_set_opts2(&swr, &stereo, AV_SAMPLE_FMT_S16, OUT_RATE, &f->ch_layout, f->format,
                                         f->sample_rate, 0, NULL)) < 0 || (r = swr_init(swr)) < 0) {
                fail(env, "swr_init", r);
                goto done;
            }
            pos = av_rescale(input_time_us(&in, f), OUT_RATE, 1000000);
        }
        int n = swr_get_out_samples(swr, f ? f->nb_samples : 0);
        if (n > cap) buf = realloc(buf, (cap = n) * 4);
        n = swr_convert(swr, &buf, n, f ? (const uint8_t **) f->extended_data : NULL, f ? f->nb_samples : 0);
        if (f) av_frame_unref(f);
        if (n <= 0 && !f) break;
        int64_t a = FFMAX(pos, from), b = FFMIN(pos + FFMAX(n, 0), to);
        if (b > a && fwrite(buf + (a - pos) * 4, 4, b - a, out) != (size_t) (b - a)) {
            fail(env, "fwrite", -errno);
            goto done;
        }
        pos += FFMAX(n, 0);
    }
done:
    if (out) fclose(out);
    free(buf);
    swr_free(&swr);
    input_close(&in);
}

JNIEXPORT void FN(AudioDecoder, nativeDecode)(JNIEnv *env, jclass cls, jstring input, jstring output, jlong start,
                                              jlong end) {
    const char *in = (*env)->GetStringUTFChars(env, input, NULL), *out = (*env)->GetStringUTFChars(env, output, NULL);
    audio_decode(env, in, -1, out, start, end);
    (*env)->ReleaseStringUTFChars(env, input, in);
    (*env)->ReleaseStringUTFChars(env, output, out);
}

JNIEXPORT void FN(AudioDecoder, nativeDecodeFD)(JNIEnv *env, jclass cls, jint fd, jstring output, jlong start,
                                                jlong end) {
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    audio_decode(env, NULL, fd, out, start, end);
    (*env)->ReleaseStringUTFChars(env, output, out);
}

/* ---- FrameRecorder: MP4 with H.264 or MPEG-4 video and an AAC track from a WAV or raw PCM ---- */

typedef struct {
    AVFormatContext *oc;
    AVCodecContext *venc, *aenc;
    AVStream *vs, *as;
    AVFrame *vframe, *aframe;
    AVPacket *pkt;
    int64_t last_pts, audio_pts;
    int ready, flushed;
} Recorder;

JNIEXPORT void FN(FrameRecorder, nativeSetup)(JNIEnv *env, jobject thiz) {
    av_log_set_level(AV_LOG_ERROR);
    set_ctx(env, thiz, calloc(1, sizeof(Recorder)));
}

static Recorder *recorder_of(JNIEnv *env, jobject thiz) {
    Recorder *rec = get_ctx(env, thiz);
    if (!rec || !rec->ready) {
        fail(env, "FrameRecorder", -1);
        return NULL;
    }
    return rec;
}

/* Sends frame (NULL drains) and writes what the encoder gives back. */
static int encode(JNIEnv *env, Recorder *rec, AVCodecContext *enc, AVStream *st, AVFrame *frame) {
    int r = avcodec_send_frame(enc, frame);
    if (r < 0 && r != AVERROR_EOF) return fail(env, "avcodec_send_frame", r);
    while ((r = avcodec_receive_packet(enc, rec->pkt)) >= 0) {
        if (!rec->pkt->duration && enc->framerate.num) /* the last frame lasts one frame interval */
            rec->pkt->duration = av_rescale_q(1, av_inv_q(enc->framerate), enc->time_base);
        av_packet_rescale_ts(rec->pkt, enc->time_base, st->time_base);
        rec->pkt->stream_index = st->index;
        if ((r = av_interleaved_write_frame(rec->oc, rec->pkt)) < 0) return fail(env, "av_interleaved_write_frame", r);
    }
    return r == AVERROR(EAGAIN) || r == AVERROR_EOF ? 0 : fail(env, "avcodec_receive_packet", r);
}

static AVCodecContext *open_encoder(JNIEnv *env, Recorder *rec, const AVCodec *codec, AVCodecContext *enc) {
    if (rec->oc->oformat->flags & AVFMT_GLOBALHEADER) enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    int r = avcodec_open2(enc, codec, NULL);
    if (r < 0) {
        fail(env, "avcodec_open2", r);
        avcodec_free_context(&enc);
        return NULL;
    }
    AVStream *st = avformat_new_stream(rec->oc, NULL);
    avcodec_parameters_from_context(st->codecpar, enc);
    st->time_base = enc->time_base;
    return enc;
}

JNIEXPORT void FN(FrameRecorder, nativeStart)(JNIEnv *env, jobject thiz, jstring path, jboolean hasAudio, jint w,
                                              jint h, jint fps, jint codecCode, jlong bitrate) {
    Recorder *rec = get_ctx(env, thiz);
    int r;
    if (!rec || rec->oc) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if ((r = avformat_alloc_output_context2(&rec->oc, NULL, "mp4", p)) < 0) fail(env, "avformat_alloc_output_context2", r);
    else if ((r = avio_open(&rec->oc->pb, p, AVIO_FLAG_WRITE)) < 0) fail(env, "avio_open", r);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (r < 0) return;
    const AVCodec *codec = avcodec_find_encoder(codecCode == 1 ? AV_CODEC_ID_H264 : AV_CODEC_ID_MPEG4);
    if (!codec) { fail(env, "avcodec_find_encoder", codecCode); return; }
    AVCodecContext *enc = avcodec_alloc_context3(codec);
    enc->width = w;
    enc->height = h;
    enc->pix_fmt = AV_PIX_FMT_YUV420P;
    enc->time_base = (AVRational) {1, 1000}; /* frames come with millisecond-or-better stamps */
    if (fps > 0) enc->framerate = (AVRational) {fps, 1};
    enc->gop_size = fps > 0 ? fps : 30;
    enc->max_b_frames = 0;
    enc->bit_rate = bitrate;
    av_opt_set(enc->priv_data, "preset", "veryfast", 0);
    if (!(rec->venc = open_encoder(env, rec, codec, enc))) return;
    rec->vs = rec->oc->streams[0];
    rec->vframe = av_frame_alloc();
    rec->vframe->format = enc->pix_fmt;
    rec->vframe->width = w;
    rec->vframe->height = h;
    av_frame_get_buffer(rec->vframe, 0);
    rec->pkt = av_packet_alloc();
    rec->last_pts = -1;
    if (hasAudio) {
        codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
        enc = avcodec_alloc_context3(codec);
        enc->sample_fmt = AV_SAMPLE_FMT_FLTP;
        enc->sample_rate = OUT_RATE;
        av_channel_layout_default(&enc->ch_layout, 2);
        enc->bit_rate = 128000;
        enc->time_base = (AVRational) {1, OUT_RATE};
        if (!(rec->aenc = open_encoder(env, rec, codec, enc))) return;
        rec->as = rec->oc->streams[1];
        rec->aframe = av_frame_alloc();
        rec->aframe->format = enc->sample_fmt;
        rec->aframe->sample_rate = OUT_RATE;
        rec->aframe->nb_samples = enc->frame_size;
        av_channel_layout_copy(&rec->aframe->ch_layout, &enc->ch_layout);
        av_frame_get_buffer(rec->aframe, 0);
    }
    if ((r = avformat_write_header(rec->oc, NULL)) < 0) fail(env, "avformat_write_header", r);
    rec->ready = r >= 0;
}

/* Encodes the image at timestamp seconds, scaled to the video size if it differs. */
JNIEXPORT void FN(FrameRecorder, nativeRecord)(JNIEnv *env, jobject thiz, jdouble timestamp, jobject image) {
    Recorder *rec = recorder_of(env, thiz);
    Yuv *img = rec ? yuv_of(env, image) : NULL;
    if (!img || rec->flushed) return;
    AVFrame *f = rec->vframe;
    int r = av_frame_make_writable(f);
    if (r < 0) { fail(env, "av_frame_make_writable", r); return; }
    I420Scale(img->y, img->w, img->u, img->cw, img->v, img->cw, img->w, img->h,
              f->data[0], f->linesize[0], f->data[1], f->linesize[1], f->data[2], f->linesize[2],
              f->width, f->height, kFilterBilinear);
    f->pts = FFMAX(llrint(timestamp * 1000), rec->last_pts + 1);
    rec->last_pts = f->pts;
    encode(env, rec, rec->venc, rec->vs, f);
}

/* Encodes the audio of a WAV or of the mixer's raw PCM into the AAC track, reporting progress 0..1
 * through onAudioProgress. */
JNIEXPORT void FN(FrameRecorder, nativeRecordAudio)(JNIEnv *env, jobject thiz, jstring path) {
    Recorder *rec = recorder_of(env, thiz);
    if (!rec || !rec->aenc || rec->flushed) return;
    Input in = {0};
    SwrContext *swr = NULL;
    AVAudioFifo *fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_FLTP, 2, rec->aenc->frame_size);
    AVFrame *af = rec->aframe;
    uint8_t **buf = NULL;
    int r, cap = 0, end = 0;
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onAudioProgress", "(D)V");
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    r = input_open(env, &in, p, -1, AVMEDIA_TYPE_AUDIO);
    (*env)->ReleaseStringUTFChars(env, path, p);
    int64_t total = in.fmt && in.fmt->duration > 0 ? in.fmt->duration : 0;
    while (r >= 0 && !end) {
        AVFrame *f = in.frame;
        r = input_next(&in);
        if (r == AVERROR_EOF) f = NULL, end = 1, r = 0;
        else if (r < 0) { fail(env, "avcodec_receive_frame", r); break; }
        if (!swr && f && ((r = swr_alloc_set_opts2(&swr, &rec->aenc->ch_layout, AV_SAMPLE_FMT_FLTP, OUT_RATE,
                                                   &f->ch_layout, f->format, f->sample_rate, 0, NULL)) < 0 ||
                          (r = swr_init(swr)) < 0)) {
            fail(env, "swr_init", r);
            break;
        }
        if (swr) {
            int n = swr_get_out_samples(swr, f ? f->nb_samples : 0);
            if (n > cap) {
                if (buf) av_freep(&buf[0]);
                av_freep(&buf);
                av_samples_alloc_array_and_samples(&buf, NULL, 2, cap = n, AV_SAMPLE_FMT_FLTP, 0);
            }
            n = swr_convert(swr, buf, n, f ? (const uint8_t **) f->extended_data : NULL, f ? f->nb_samples : 0);
            if (n > 0) av_audio_fifo_write(fifo, (void **) buf, n);
        }
        if (f) {
            if (total > 0)
                (*env)->CallVoidMethod(env, thiz, progress, FFMIN(1.0, input_time_us(&in, f) / (double) total));
            if ((*env)->ExceptionCheck(env)) r = -1;
            av_frame_unref(f);
        }
        while (r >= 0 && (av_audio_fifo_size(fifo) >= af->nb_samples || (end && av_audio_fifo_size(fifo) > 0))) {
            if ((r = av_frame_make_writable(af)) < 0) { fail(env, "av_frame_make_writable", r); break; }
            int n = av_audio_fifo_read(fifo, (void **) af->data, af->nb_samples);
            if (n < af->nb_samples) /* the last frame is padded with silence */
                av_samples_set_silence(af->data, n, af->nb_samples - n, 2, AV_SAMPLE_FMT_FLTP);
            af->pts = rec->audio_pts;
            rec->audio_pts += n;
            r = encode(env, rec, rec->aenc, rec->as, af);
        }
    }
    if (r >= 0) (*env)->CallVoidMethod(env, thiz, progress, 1.0);
    if (buf) av_freep(&buf[0]);
    av_freep(&buf);
    av_audio_fifo_free(fifo);
    swr_free(&swr);
    input_close(&in);
}

/* Drains the encoders and finishes the file. */
JNIEXPORT void FN(FrameRecorder, nativeFlush)(JNIEnv *env, jobject thiz) {
    Recorder *rec = recorder_of(env, thiz);
    int r;
    if (!rec || rec->flushed) return;
    rec->flushed = 1;
    if (encode(env, rec, rec->venc, rec->vs, NULL) < 0) return;
    if (rec->aenc && encode(env, rec, rec->aenc, rec->as, NULL) < 0) return;
    if ((r = av_write_trailer(rec->oc)) < 0) fail(env, "av_write_trailer", r);
}

JNIEXPORT void FN(FrameRecorder, nativeRelease)(JNIEnv *env, jobject thiz) {
    Recorder *rec = get_ctx(env, thiz);
    if (!rec) return;
    if (rec->oc) {
        avio_closep(&rec->oc->pb);
        avformat_free_context(rec->oc);
    }
    avcodec_free_context(&rec->venc);
    avcodec_free_context(&rec->aenc);
    av_frame_free(&rec->vframe);
    av_frame_free(&rec->aframe);
    av_packet_free(&rec->pkt);
    free(rec);
    set_ctx(env, thiz, NULL);
}
