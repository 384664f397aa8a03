/*
 * Builds ten BezierSegment cells over nine ControlPoint objects. True-flag points sit at 0.0, 0.3,
 * 0.5, 0.7 and 1.0, and false-flag points at 0.0, 0.3, 0.7 and 1.0, with each flag linked in one
 * ascending chain. The four true-flag bands are cut at different false-flag points: the lowest
 * band at n7 (0.7), the two middle bands at n6 and n7, and the highest at n6 (0.3), so the cells
 * are staggered rather than a plain grid.
 */
package app.motion.easing;

/**
 * Split pattern of ten cells over nine control points.
 */
public class BezierEase9 extends SplitPatternBase {

    public BezierEase9(){
        super(10);
        nodes = new ControlPoint[9];

        ControlPoint n0 = new ControlPoint( 0.0f, true );
        ControlPoint n1 = new ControlPoint( 0.3f, true );
        ControlPoint n2 = new ControlPoint( 0.5f, true );
        ControlPoint n3 = new ControlPoint( 0.7f, true );
        ControlPoint n4 = new ControlPoint( 1.0f, true );

        ControlPoint n5 = new ControlPoint( 0.0f, false );
        ControlPoint n6 = new ControlPoint( 0.3f, false );
        ControlPoint n7 = new ControlPoint( 0.7f, false );
        ControlPoint n8 = new ControlPoint( 1.0f, false );

        copyNodes( nodes, n0, n1, n2, n3, n4, n5, n6, n7, n8 );

        // Points whose cells together reach from the 0.0 to the 1.0 point of the other flag take
        // these anchors as corners; n2's cells 5 to 7, for example, run from n5 to n8.
        ControlPoint xx = zeroAnchor;
        ControlPoint dx = oneAnchor;

        setCornerNodes( n0, xx, dx );
        setNextNodes( n0, n1 );

        setCornerNodes( n1, xx, dx );
        setNextNodes( n1, n2 );
        setPrevNodes( n1, n0 );

        setCornerNodes( n2, xx, dx );
        setNextNodes( n2, n3 );
        setPrevNodes( n2, n1 );

        setCornerNodes( n3, xx, dx );
        setNextNodes( n3, n4 );
        setPrevNodes( n3, n2 );

        setCornerNodes( n4, xx, dx );
        setPrevNodes( n4, n3 );

        setCornerNodes( n5, xx, dx );
        setNextNodes( n5, n6 );

        // n6 appears in cells 2, 3, 5, 6, 8 and 9, whose true-flag bounds reach from n1 to n4,
        // hence its corners. n7, in cells 0, 1, 3, 4, 6 and 7, gets n0 and n3 the same way.
        setCornerNodes( n6, n1, n4 );
        setNextNodes( n6, n7 );
        setPrevNodes( n6, n5 );

        setCornerNodes( n7, n0, n3 );
        setNextNodes( n7, n8 );
        setPrevNodes( n7, n6 );

        setCornerNodes( n8, xx, dx );
        setPrevNodes( n8, n7 );

        cells[0] = new BezierSegment( n5, n0, n7, n1 );
        cells[1] = new BezierSegment( n7, n0, n8, n1 );
        cells[2] = new BezierSegment( n5, n1, n6, n2 );
        cells[3] = new BezierSegment( n6, n1, n7, n2 );
        cells[4] = new BezierSegment( n7, n1, n8, n2 );
        cells[5] = new BezierSegment( n5, n2, n6, n3 );
        cells[6] = new BezierSegment( n6, n2, n7, n3 );
        cells[7] = new BezierSegment( n7, n2, n8, n3 );
        cells[8] = new BezierSegment( n5, n3, n6, n4 );
        cells[9] = new BezierSegment( n6, n3, n8, n4 );
    }
}
