/*
 * Keeps WaveNineSoft's geometry and only sets the inherited wide flag when constructed.
 */
package app.progress.shapes;

public class WaveNineWide extends WaveNineSoft {
    public WaveNineWide() {
        wide = true;
    }
}
