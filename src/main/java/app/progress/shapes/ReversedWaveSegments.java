/*
 * WaveSegments geometry with the inherited mirrored flag set after super().
 */
package app.progress.shapes;

public class ReversedWaveSegments extends WaveSegments {

    public ReversedWaveSegments() {
        super();
        mirrored = true;
    }
}
