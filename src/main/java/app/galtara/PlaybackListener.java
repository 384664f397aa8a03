package app.galtara;

/**
 * Besides positions, this listener is also told when playback resets.
 */
public interface PlaybackListener {
    /**
     * 播放位置回调
     *
     * @param time 播放位置
     */
    void onPosition(long time);

    /**
     * 播放重置回调
     */
    void onReset();
}
