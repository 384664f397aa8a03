/*
 * Builds a five-cell layout over thirteen ControlPoint objects whose values repeat at the ends:
 * two true-flag points sit at 0.0 and two at 1.0, and three false-flag points sit at 0.0 and two
 * at 1.0. Next and previous links branch, so one point can join several chains. Cells 0 and 1
 * cover true-flag 0.0 to 0.333 and meet at false-flag 0.5 (n10). Cells 2 to 4 cover 0.333 to 1.0.
 */
package app.motion.easing;

/**
 * Split pattern of five cells over thirteen control points.
 */
public class BezierEase13 extends SplitPatternBase {

    public BezierEase13(){
        super(5);
        nodes = new ControlPoint[13];

        ControlPoint n00 = new ControlPoint( 0.0f, true );
        ControlPoint n01 = new ControlPoint( 0.0f, true );
        ControlPoint n02 = new ControlPoint( 0.333f, true );
        ControlPoint n03 = new ControlPoint( 0.666f, true );
        ControlPoint n04 = new ControlPoint( 1.0f, true );
        ControlPoint n05 = new ControlPoint( 1.0f, true );

        ControlPoint n06 = new ControlPoint( 0.0f, false );
        ControlPoint n07 = new ControlPoint( 0.0f, false );
        ControlPoint n08 = new ControlPoint( 0.0f, false );
        ControlPoint n09 = new ControlPoint( 0.25f, false );
        ControlPoint n10 = new ControlPoint( 0.5f, false );
        ControlPoint n11 = new ControlPoint( 1.0f, false );
        ControlPoint n12 = new ControlPoint( 1.0f, false );

        setCornerNodes( n00, n06, n10 );
        setNextNodes( n00, n02 );

        setCornerNodes( n01, n10, n11 );
        setNextNodes( n01, n02 );

        ControlPoint xx = zeroAnchor;
        ControlPoint dx = oneAnchor;

        setCornerNodes( n02, xx, dx );
        // n02 is where both 0.0 true-flag points meet, and where the route splits toward n03
        // (cells 2 and 3) and toward n05 (cell 4 only).
        setNextNodes( n02, n03, n05 );
        setPrevNodes( n02, n00, n01 );

        // n03 lies in cells 2 and 3, which start at n07 and n08 (both 0.0) and both end at n09
        // (0.25), so its corner pair is zeroAnchor with n09.
        setCornerNodes( n03, xx, n09 );
        setNextNodes( n03, n04 );
        setPrevNodes( n03, n02 );

        setCornerNodes( n04, n08, n09 );
        setPrevNodes( n04, n03 );

        setCornerNodes( n05, n09, n12 );
        setPrevNodes( n05, n02 );

        setCornerNodes( n06, n00, n02 );
        setNextNodes( n06, n10 );

        setCornerNodes( n07, n02, n03 );
        setNextNodes( n07, n09 );

        setCornerNodes( n08, n03, n04 );
        setNextNodes( n08, n09 );

        // n09 merges the false-flag chains from n07 and n08. Its cells 2, 3 and 4 run from n02 to
        // n04 or n05, both at 1.0, which matches the corners n02 and oneAnchor.
        setCornerNodes( n09, n02, dx );
        setNextNodes( n09, n12 );
        setPrevNodes( n09, n07, n08 );

        setCornerNodes( n10, xx, n02 );
        setNextNodes( n10, n11 );
        setPrevNodes( n10, n06 );

        setCornerNodes( n11, n01, n02 );
        setPrevNodes( n11, n10 );

        setCornerNodes( n12, n02, n05 );
        setPrevNodes( n12, n09 );

        copyNodes( nodes, n00, n01, n02, n03, n04, n05, n06, n07, n08, n09, n10, n11, n12 );

        cells[0] = new BezierSegment( n06, n00, n10, n02 );
        cells[1] = new BezierSegment( n10, n01, n11, n02 );
        cells[2] = new BezierSegment( n07, n02, n09, n03 );
        cells[3] = new BezierSegment( n08, n03, n09, n04 );
        cells[4] = new BezierSegment( n09, n02, n12, n05 );
    }
}
