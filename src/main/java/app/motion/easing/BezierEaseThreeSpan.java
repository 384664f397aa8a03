/*
 * Builds three cells with createCell and no control points of its own. Cells 1 and 2 share their
 * last two arguments (0.2, 0.8) and take non-overlapping first pairs, 0.1–0.45 and 0.55–0.9.
 */
package app.motion.easing;

/**
 * Split pattern of three rectangular cells; cells 1 and 2 can be split.
 */
public class BezierEaseThreeSpan extends SplitPatternBase {

    public BezierEaseThreeSpan(){
        super(3);
        nodes = new ControlPoint[12];
        cells[0] = createCell( 0.0f, 1.0f, 0.0f, 1.0f );
        cells[1] = createCell( 0.1f, 0.45f, 0.2f, 0.8f );
        cells[2] = createCell( 0.55f, 0.9f, 0.2f, 0.8f );
    }

    @Override
    public boolean isSplitMode() {
        return true;
    }

    @Override
    public boolean isSplittable( int index ){
        switch( index ){
            case 1:
            case 2:

                return true;

            default:

                return false;
        }
    }
}
