/*
 * Builds a fifteen-cell layout over fourteen ControlPoint objects. Nine true-flag points run from
 * 0.0 to 1.0, with separate pairs at 0.15 (n01, n02) and at 0.85 (n06, n07), and five false-flag
 * points sit at quarter steps. The true-flag chain forks at n00 and n05 and rejoins at n03 and
 * n08, so the low and high ends of the range are cut differently in different false-flag columns.
 * The false-flag chain runs straight from n09 to n13.
 */
package app.motion.easing;

/**
 * Split pattern of fifteen cells over fourteen control points.
 */
public class BezierEase15 extends SplitPatternBase {

    public BezierEase15(){
        super(15);
        nodes = new ControlPoint[14];

        ControlPoint n00 = new ControlPoint( 0.0f,   true );
        // n01 and n02 share the value 0.15 but are distinct: n01 cuts only the n09–n10 column
        // (cells 0 and 1), and n02 only the n12–n13 column (cells 3 and 4). n06 and n07 repeat
        // this pattern at 0.85 in cells 10–11 and 13–14.
        ControlPoint n01 = new ControlPoint( 0.15f,  true );
        ControlPoint n02 = new ControlPoint( 0.15f,  true );
        ControlPoint n03 = new ControlPoint( 0.3f,   true );
        ControlPoint n04 = new ControlPoint( 0.5f,   true );
        ControlPoint n05 = new ControlPoint( 0.7f,   true );
        ControlPoint n06 = new ControlPoint( 0.85f,  true );
        ControlPoint n07 = new ControlPoint( 0.85f,  true );
        ControlPoint n08 = new ControlPoint( 1.0f,   true );

        ControlPoint n09 = new ControlPoint( 0.0f,   false );
        ControlPoint n10 = new ControlPoint( 0.25f,  false );
        ControlPoint n11 = new ControlPoint( 0.5f,   false );
        ControlPoint n12 = new ControlPoint( 0.75f,  false );
        ControlPoint n13 = new ControlPoint( 1.0f,   false );

        copyNodes( nodes, n00, n01, n02, n03, n04, n05, n06, n07, n08, n09, n10, n11, n12, n13 );

        ControlPoint xx = zeroAnchor;
        ControlPoint dx = oneAnchor;

        setCornerNodes( n00, xx, dx );
        setNextNodes( n00, n01, n02 );

        // n01's corners match its cells 0 and 1, which run from n09 (0.0) to n10. n02 below takes
        // n12 and oneAnchor for cells 3 and 4.
        setCornerNodes( n01, xx, n10 );
        setNextNodes( n01, n03 );
        setPrevNodes( n01, n00 );

        setCornerNodes( n02, n12, dx  );
        setNextNodes( n02, n03 );
        setPrevNodes( n02, n00 );

        setCornerNodes( n03, xx, dx  );
        setNextNodes( n03, n04 );
        setPrevNodes( n03, n01, n02 );

        setCornerNodes( n04, n10, n12 );
        setNextNodes( n04, n05 );
        setPrevNodes( n04, n03 );

        setCornerNodes( n05, xx, dx );
        setNextNodes( n05, n06, n07 );
        setPrevNodes( n05, n04 );

        setCornerNodes( n06, xx, n10 );
        setNextNodes( n06, n08 );
        setPrevNodes( n06, n05 );

        setCornerNodes( n07, n12, dx  );
        setNextNodes( n07, n08 );
        setPrevNodes( n07, n05 );

        setCornerNodes( n08, xx, dx  );
        setPrevNodes( n08, n06, n07 );

        setCornerNodes( n09, xx, dx  );
        setNextNodes( n09, n10 );

        setCornerNodes( n10, xx, dx  );
        setNextNodes( n10, n11 );
        setPrevNodes( n10, n09 );

        // n11 cuts only the n04–n05 band, in cells 8 and 9, hence the corner pair n04 and n05.
        // n04's own corners, n10 and n12, bound cells 6, 8 and 9.
        setCornerNodes( n11, n04, n05 );
        setNextNodes( n11, n12 );
        setPrevNodes( n11, n10 );

        setCornerNodes( n12, xx, dx );
        setNextNodes( n12, n13 );
        setPrevNodes( n12, n11 );

        setCornerNodes( n13, xx, dx );
        setPrevNodes( n13, n12 );

        // Between true-flag 0.3 and 0.7, the outer columns stay whole (cells 5 and 7). The middle
        // column is split at n04, and above n04 it is split again at n11.
        cells[0] = new BezierSegment( n09, n00, n10, n01 );
        cells[1] = new BezierSegment( n09, n01, n10, n03 );
        cells[2] = new BezierSegment( n10, n00, n12, n03 );
        cells[3] = new BezierSegment( n12, n00, n13, n02 );
        cells[4] = new BezierSegment( n12, n02, n13, n03 );
        cells[5] = new BezierSegment( n09, n03, n10, n05 );
        cells[6] = new BezierSegment( n10, n03, n12, n04 );
        cells[7] = new BezierSegment( n12, n03, n13, n05 );
        cells[8] = new BezierSegment( n10, n04, n11, n05 );
        cells[9] = new BezierSegment( n11, n04, n12, n05 );
        cells[10] = new BezierSegment( n09, n05, n10, n06 );
        cells[11] = new BezierSegment( n09, n06, n10, n08 );
        cells[12] = new BezierSegment( n10, n05, n12, n08 );
        cells[13] = new BezierSegment( n12, n05, n13, n07 );
        cells[14] = new BezierSegment( n12, n07, n13, n08 );
    }

}
