/*
 * Setup hook plus a per-frame callback carrying a surface texture and a timestamp.
 */
package recorder;

import android.graphics.SurfaceTexture;

public interface FrameListener {

    void prepare();

    void onFrameAvailable(SurfaceTexture st, long presentationTimeUs);

}
