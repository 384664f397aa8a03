/*
 * Replaces the default audio renderers with RENDERER_COUNT GaltaRaRenderer instances, each with
 * its own DefaultAudioSink, so every track can have its own volume. buildAudioRenderers fills the
 * sink and renderer arrays at matching indexes, and the setters act on those arrays. setClockIndex
 * and setPositionListener reach every renderer, setVolume reaches only sink 0, and
 * setChannelVolumes sends value i to sink i. Until buildAudioRenderers has run, the array slots
 * are null.
 */
package app.galtara;

import android.content.Context;

import app.log.AppLog;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 音轨渲染器工厂
 */
public class MultiTrackRenderersFactory extends DefaultRenderersFactory {
    /**
     * 渲染器数量
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    public static final int RENDERER_COUNT = 10 + 1;

    /**
     * 音轨音量控制器
     */
    private final AudioSink[] audioSinks = new AudioSink[RENDERER_COUNT];

    /**
     * 音轨渲染器
     */
    private final GaltaRaRenderer[] audioRenderers = new GaltaRaRenderer[RENDERER_COUNT];

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public MultiTrackRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildAudioRenderers(Context context,
                     int extensionRendererMode,
                     MediaCodecSelector mediaCodecSelector,
                     boolean enableDecoderFallback,
                     AudioSink audioSink,
                     android.os.Handler eventHandler,
                     AudioRendererEventListener audioRendererEventListener,
                     ArrayList<Renderer> out) {
        AppLog.debugWithTag("MultiTrackRenderersFactory", "buildAudioRenderers() audioTrackCnt:" + (RENDERER_COUNT - 1));
        for (int i = 0; i < this.audioRenderers.length; i++) {
            // A new sink with no audio processors is made for each renderer instead of using the
            // one passed in, so each renderer's volume can be set on its own.
            audioSinks[i] = new DefaultAudioSink(
                    AudioCapabilities.getCapabilities(context), new AudioProcessor[0]);
            // Passing i as the renderer index makes renderer i the clock once setClockIndex(i) is
            // called.
            this.audioRenderers[i] = new GaltaRaRenderer(context, mediaCodecSelector, enableDecoderFallback,
                    eventHandler, audioRendererEventListener, audioSinks[i], i);
            // super is not called, so only these renderers are added for audio.
            out.add(audioRenderers[i]);
        }
    }

    /**
     * 设置时钟解码器索引
     *
     * @param index 音轨索引
     */
    public void setClockIndex(int index) {
        AppLog.debugWithTag("MultiTrackRenderersFactory", "setClockIndex:" + index);
        // Every renderer gets the same index, so only the one whose own index equals it supplies
        // the clock. An index outside 0 to 10 leaves no renderer as the clock.
        for (GaltaRaRenderer audioRenderer : audioRenderers) {
            audioRenderer.setClockIndex(index);
        }
    }

    /**
     * 设置音轨监听器
     *
     * @param audioPlaybackEventListener 音轨播放监听器
     */
    public void setPositionListener(GaltaRaRenderer.PositionListener audioPlaybackEventListener) {
        for (GaltaRaRenderer audioRenderer : audioRenderers) {
            audioRenderer.setPositionListener(audioPlaybackEventListener);
        }
    }

    /**
     * 设置播放音量
     *
     * @param volume 音量
     */
    public void setVolume(float volume) {
        try {
            // Only sink 0 is changed. Any exception, such as a null slot before the renderers are
            // built, is printed and swallowed.
            audioSinks[0].setVolume(volume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置音轨音量
     *
     * @param values 音量值列表
     */
    public void setChannelVolumes(List<Float> values, boolean keepMaxDb, float maxDb) {
        if (values != null) {
            float total = 1.0f;
            // With keepMaxDb the values are scaled so the volumes sum to maxDb. Values 1 and 3
            // with maxDb 1 give a total of 4 and volumes of 0.25 and 0.75. Otherwise total stays
            // 1, so values 0.5 and 2 with maxDb 0.8 give 0.4 and 1.6.
            if (keepMaxDb) {
                total = 0.0f;
                for (float value : values) {
                    total += value;
                }
            }
            float real;
            // A total of zero or less, as with all-zero values under keepMaxDb, leaves every sink
            // unchanged.
            if (total > 0.0f) {
                for (int i = 0; i < values.size(); i++) {
                    real = values.get(i) * maxDb / total;
                    // Value i goes to sink i. A list longer than RENDERER_COUNT throws
                    // ArrayIndexOutOfBoundsException at index 11, after the earlier sinks were
                    // already set.
                    audioSinks[i].setVolume(real);
                }
            }
        }
    }
}
