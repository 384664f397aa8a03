/*
 * Keeps WaveNine's geometry and only sets the inherited reversed flag when constructed.
 */
package app.progress.shapes;

public class WaveNineReversed extends WaveNine {
    public WaveNineReversed() {
        reversed = true;
    }
}
