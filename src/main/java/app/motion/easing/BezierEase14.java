/*
 * Builds a fifteen-cell layout over thirteen ControlPoint objects. Seven true-flag points run in
 * steps of about one sixth from 0.0 to 1.0. Six false-flag points sit at 0.0, 0.25 and 0.5, at two
 * separate points at 0.75, and at 1.0. Each flag's points form a chain, and the false-flag chain
 * forks at n09 into n10 and n11 and joins again at n12. Every true-flag band is cut at false-flag
 * 0.5, and three bands are cut once more: n01–n02 at n11, n03–n04 at n08, and n05–n06 at n10.
 */
package app.motion.easing;

/**
 * Split pattern of fifteen cells over thirteen control points.
 */
public class BezierEase14 extends SplitPatternBase {

    public BezierEase14(){
        super(15);
        nodes = new ControlPoint[13];

        ControlPoint n00 = new ControlPoint( 0.0f,   true );
        ControlPoint n01 = new ControlPoint( 0.166f, true );
        ControlPoint n02 = new ControlPoint( 0.333f, true );
        ControlPoint n03 = new ControlPoint( 0.5f,   true );
        ControlPoint n04 = new ControlPoint( 0.666f, true );
        ControlPoint n05 = new ControlPoint( 0.833f, true );
        ControlPoint n06 = new ControlPoint( 1.0f,   true );

        ControlPoint n07 = new ControlPoint( 0.0f,   false );
        ControlPoint n08 = new ControlPoint( 0.25f,  false );
        ControlPoint n09 = new ControlPoint( 0.5f,   false );
        ControlPoint n10 = new ControlPoint( 0.75f,  false );
        // n11 repeats n10's value of 0.75 as a separate point. n11 is used only by cells 3 and 4
        // in the n01–n02 band, and n10 only by cells 13 and 14 in the n05–n06 band.
        ControlPoint n11 = new ControlPoint( 0.75f,  false );
        ControlPoint n12 = new ControlPoint( 1.0f,   false );

        copyNodes( nodes, n00, n01, n02, n03, n04, n05, n06, n07, n08, n09, n10, n11, n12 );

        ControlPoint xx = zeroAnchor;
        ControlPoint dx = oneAnchor;

        setCornerNodes( n00, xx, dx );
        setNextNodes( n00, n01 );

        setCornerNodes( n01, xx, dx );
        setNextNodes( n01, n02 );
        setPrevNodes( n01, n00 );

        setCornerNodes( n02, xx, dx );
        setNextNodes( n02, n03 );
        setPrevNodes( n02, n01 );

        setCornerNodes( n03, xx, dx );
        setNextNodes( n03, n04 );
        setPrevNodes( n03, n02 );

        setCornerNodes( n04, xx, dx );
        setNextNodes( n04, n05 );
        setPrevNodes( n04, n03 );

        setCornerNodes( n05, xx, dx );
        setNextNodes( n05, n06 );
        setPrevNodes( n05, n04 );

        setCornerNodes( n06, xx, dx );
        setPrevNodes( n06, n05 );

        setCornerNodes( n07, xx, dx );
        setNextNodes( n07, n08 );

        // n08 sits only in cells 7 and 8, which are both bounded by n03 and n04, so those become
        // its corners; n10 and n11 below follow the same rule within their own bands.
        setCornerNodes( n08, n03, n04 );
        setNextNodes( n08, n09 );
        setPrevNodes( n08, n07 );

        setCornerNodes( n09, xx, dx );
        setNextNodes( n09, n10, n11 );
        setPrevNodes( n09, n08 );

        setCornerNodes( n10, n05, n06 );
        setNextNodes( n10, n12 );
        setPrevNodes( n10, n09 );

        setCornerNodes( n11, n01, n02 );
        setNextNodes( n11, n12 );
        setPrevNodes( n11, n09 );

        setCornerNodes( n12, xx, dx );
        setPrevNodes( n12, n10, n11 );

        // Cells are listed band by band from n00 upward, and within each band in ascending
        // false-flag order.
        cells[0] = new BezierSegment( n07, n00, n09, n01 );
        cells[1] = new BezierSegment( n09, n00, n12, n01 );
        cells[2] = new BezierSegment( n07, n01, n09, n02 );
        cells[3] = new BezierSegment( n09, n01, n11, n02 );
        cells[4] = new BezierSegment( n11, n01, n12, n02 );
        cells[5] = new BezierSegment( n07, n02, n09, n03 );
        cells[6] = new BezierSegment( n09, n02, n12, n03 );
        cells[7] = new BezierSegment( n07, n03, n08, n04 );
        cells[8] = new BezierSegment( n08, n03, n09, n04 );
        cells[9] = new BezierSegment( n09, n03, n12, n04 );
        cells[10] = new BezierSegment( n07, n04, n09, n05 );
        cells[11] = new BezierSegment( n09, n04, n12, n05 );
        cells[12] = new BezierSegment( n07, n05, n09, n06 );
        cells[13] = new BezierSegment( n09, n05, n10, n06 );
        cells[14] = new BezierSegment( n10, n05, n12, n06 );
    }
}
