/*
 * Builds a seven-cell layout over sixteen ControlPoint objects in three true-flag bands: 0.0–0.25
 * holds three cells, 0.25–0.5 holds three, and 0.5–1.0 holds one. Each band has its own false-flag
 * chain (n06→n09→n11→n13, n07→n10→n12→n14 and n08→n15), so the thirds in the two lower bands are
 * cut at separate points with equal values. The three 0.0 true-flag starts, n00, n01 and n02, each
 * link forward to n03, one per lower-band cell.
 */
package app.motion.easing;

/**
 * Split pattern of seven cells over sixteen control points.
 */
public class BezierEase16Shifted extends SplitPatternBase {

    public BezierEase16Shifted(){
        super(7);
        nodes = new ControlPoint[16];

        ControlPoint n00 = new ControlPoint( 0.0f, true );
        ControlPoint n01 = new ControlPoint( 0.0f, true );
        ControlPoint n02 = new ControlPoint( 0.0f, true );
        ControlPoint n03 = new ControlPoint( 0.25f, true );
        ControlPoint n04 = new ControlPoint( 0.50f, true );
        ControlPoint n05 = new ControlPoint( 1.0f, true );

        ControlPoint n06 = new ControlPoint( 0.0f, false );
        ControlPoint n07 = new ControlPoint( 0.0f, false );
        ControlPoint n08 = new ControlPoint( 0.0f, false );
        ControlPoint n09 = new ControlPoint( 0.333f, false );
        ControlPoint n10 = new ControlPoint( 0.333f, false );
        ControlPoint n11 = new ControlPoint( 0.666f, false );
        ControlPoint n12 = new ControlPoint( 0.666f, false );
        ControlPoint n13 = new ControlPoint( 1.0f, false );
        ControlPoint n14 = new ControlPoint( 1.0f, false );
        ControlPoint n15 = new ControlPoint( 1.0f, false );

        setCornerNodes( n00, n06, n09 );
        setNextNodes( n00, n03 );

        setCornerNodes( n01, n09, n11 );
        setNextNodes( n01, n03 );

        setCornerNodes( n02, n11, n13 );
        setNextNodes( n02, n03 );

        setCornerNodes( n03, zeroAnchor, oneAnchor );
        setNextNodes( n03, n04 );
        // Listing all three 0.0 starts as previous makes n03 the shared end value of cells 0 to 2
        // and the start value of cells 3 to 5.
        setPrevNodes( n03, n00, n01, n02 );

        setCornerNodes( n04, zeroAnchor, oneAnchor );
        setNextNodes( n04, n05 );
        setPrevNodes( n04, n03 );

        // n05 closes only cell 6, which spans the whole false-flag range through its own chain
        // from n08 to n15, so those two points are its corners.
        setCornerNodes( n05, n08, n15 );
        setPrevNodes( n05, n04 );

        setCornerNodes( n06, n00, n03 );
        setNextNodes( n06, n09 );

        setCornerNodes( n07, n03, n04 );
        setNextNodes( n07, n10 );

        setCornerNodes( n08, n04, n05 );
        setNextNodes( n08, n15 );

        // n09 and n11 sit in cells 0–1 and 1–2, whose true-flag bounds start at n00, n01 or n02
        // (all 0.0) and end at n03, which gives zeroAnchor with n03. n13 is used only by cell 2
        // and so names n02 directly.
        setCornerNodes( n09, zeroAnchor, n03 );
        setNextNodes( n09, n11 );
        setPrevNodes( n09, n06 );

        // Middle-band false-flag points all take n03 and n04, the bounds shared by cells 3 to 5.
        setCornerNodes( n10, n03, n04 );
        setNextNodes( n10, n12 );
        setPrevNodes( n10, n07 );

        setCornerNodes( n11, zeroAnchor, n03 );
        setNextNodes( n11, n13 );
        setPrevNodes( n11, n09 );

        setCornerNodes( n12, n03, n04 );
        setNextNodes( n12, n14 );
        setPrevNodes( n12, n10 );

        setCornerNodes( n13, n02, n03 );
        setPrevNodes( n13, n11 );

        setCornerNodes( n14, n03, n04 );
        setPrevNodes( n14, n12 );

        setCornerNodes( n15, n04, n05 );
        setPrevNodes( n15, n08 );

        copyNodes( nodes, n00, n01, n02, n03, n04, n05, n06, n07, n08, n09, n10, n11, n12, n13, n14, n15 );

        cells[0] = new BezierSegment( n06, n00, n09, n03 );
        cells[1] = new BezierSegment( n09, n01, n11, n03 );
        cells[2] = new BezierSegment( n11, n02, n13, n03 );

        cells[3] = new BezierSegment( n07, n03, n10, n04 );
        cells[4] = new BezierSegment( n10, n03, n12, n04 );
        cells[5] = new BezierSegment( n12, n03, n14, n04 );

        cells[6] = new BezierSegment( n08, n04, n15, n05 );
    }
}
