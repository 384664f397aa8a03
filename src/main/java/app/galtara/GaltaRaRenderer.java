/*
 * Lets several audio renderers play side by side while only one of them acts as the clock. Each
 * instance holds a fixed renderer index and a settable clock index. The instance whose two indexes
 * match returns its media clock and forwards each position it computes to the listener. The others
 * return no clock and report nothing. The clock index starts at 0, so renderer 0 leads until
 * setClockIndex picks another.
 */
package app.galtara;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MediaClock;

/**
 * 音轨渲染器
 */
public final class GaltaRaRenderer extends MediaCodecAudioRenderer {
    /**
     * 渲染器位置监听器
     */
    public interface PositionListener {
        /**
         * 位置回调
         *
         * @param time 播放位置
         */
        void onPosition(long time);
    }

    /**
     * 时钟索引
     */
    private int clockIndex;
    /**
     * 渲染器索引
     */
    private final int rendererIndex;
    /**
     * 位置监听对象
     */
    private PositionListener positionListener;

    /**
     * 构造器
     *
     * @param context                     上下文
     * @param mediaCodecSelector          选择器
     * @param enableDecoderFallback       是否回退
     * @param eventHandler                事件处理器
     * @param eventListener               事件监听
     * @param audioSink                   AudioSink
     * @param rendererIndex               渲染器索引
     */
    public GaltaRaRenderer(Context context,
                              MediaCodecSelector mediaCodecSelector,
                              boolean enableDecoderFallback,
                              android.os.Handler eventHandler,
                              AudioRendererEventListener eventListener,
                              AudioSink audioSink,
                              int rendererIndex) {
        // The factory passes a distinct sink to each renderer, so this renderer's output volume is
        // set on the sink given here.
        super(context, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink);
        this.rendererIndex = rendererIndex;
    }

    /**
     * 设置时钟索引
     *
     * @param clockIndex 时钟索引
     */
    public void setClockIndex(int clockIndex) {
        this.clockIndex = clockIndex;
    }

    /**
     * 设置位置监听器
     *
     * @param positionListener 位置监听器
     */
    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public MediaClock getMediaClock() {
        // ExoPlayer accepts at most one enabled renderer that supplies a clock. With clockIndex 2,
        // only renderer 2 returns a clock and every other instance returns null.
        if (clockIndex == rendererIndex) {
            return super.getMediaClock();
        }
        return null;
    }

    @Override
    public long getPositionUs() {
        long time = super.getPositionUs();
        // The position is in microseconds. Only the clock renderer reports it, so the listener
        // gets one position stream however many renderers run.
        if (positionListener != null && clockIndex == rendererIndex) {
            positionListener.onPosition(time);
        }
        return time;
    }
}
