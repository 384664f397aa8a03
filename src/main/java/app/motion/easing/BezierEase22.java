/*
 * Builds an eleven-cell layout over twenty-two ControlPoint objects on a three-by-three grid of
 * thirds. True-flag cuts fall at n04 (0.333) and n05 (0.666). Each true-flag band owns a separate
 * four-point false-flag chain (n10–n19, n11–n20 and n12–n21), so equal values in different bands
 * are distinct points. Three separate true-flag points start at 0.0 and three end at 1.0, one per
 * outer-band cell. The centre cell of the first and last bands is cut once more, at n03 (0.167)
 * and at n06 (0.833), which gives eleven cells rather than nine.
 */
package app.motion.easing;

/**
 * Split pattern of eleven cells over twenty-two control points.
 */
public class BezierEase22 extends SplitPatternBase {

    public BezierEase22(){
        super(11);
        nodes = new ControlPoint[22];

        ControlPoint n00 = new ControlPoint( 0.0f, true );
        ControlPoint n01 = new ControlPoint( 0.0f, true );
        ControlPoint n02 = new ControlPoint( 0.0f, true );
        ControlPoint n03 = new ControlPoint( 0.167f, true );
        ControlPoint n04 = new ControlPoint( 0.333f, true );
        ControlPoint n05 = new ControlPoint( 0.666f, true );
        ControlPoint n06 = new ControlPoint( 0.833f, true );
        ControlPoint n07 = new ControlPoint( 1.0f, true );
        ControlPoint n08 = new ControlPoint( 1.0f, true );
        ControlPoint n09 = new ControlPoint( 1.0f, true );

        ControlPoint n10 = new ControlPoint( 0.0f, false );
        ControlPoint n11 = new ControlPoint( 0.0f, false );
        ControlPoint n12 = new ControlPoint( 0.0f, false );
        ControlPoint n13 = new ControlPoint( 0.333f, false );
        ControlPoint n14 = new ControlPoint( 0.333f, false );
        ControlPoint n15 = new ControlPoint( 0.333f, false );
        ControlPoint n16 = new ControlPoint( 0.666f, false );
        ControlPoint n17 = new ControlPoint( 0.666f, false );
        ControlPoint n18 = new ControlPoint( 0.666f, false );
        ControlPoint n19 = new ControlPoint( 1.0f, false );
        ControlPoint n20 = new ControlPoint( 1.0f, false );
        ControlPoint n21 = new ControlPoint( 1.0f, false );

        setCornerNodes( n00, n10, n13 );
        setNextNodes( n00, n04 );

        // n01 starts only cell 1, the lower half of the split centre, so it links to n03 rather
        // than to n04. Its corners n13 and n16 are that cell's false-flag bounds, and n03 takes
        // the same pair because it serves cells 1 and 2.
        setCornerNodes( n01, n13, n16 );
        setNextNodes( n01, n03 );

        setCornerNodes( n02, n16, n19 );
        setNextNodes( n02, n04 );

        setCornerNodes( n03, n13, n16 );
        setNextNodes( n03, n04 );
        setPrevNodes( n03, n01 );

        setCornerNodes( n04, zeroAnchor, oneAnchor );
        setNextNodes( n04, n05 );
        setPrevNodes( n04, n03 );

        setCornerNodes( n05, zeroAnchor, oneAnchor );
        setNextNodes( n05, n06 );
        setPrevNodes( n05, n04 );

        // n06 splits the centre of the last band between cells 8 and 9, mirroring n03, and links
        // on to n08, the 1.0 end point used only by cell 9.
        setCornerNodes( n06, n15, n18 );
        setNextNodes( n06, n08 );
        setPrevNodes( n06, n05 );

        // n07 and n09 end cells 7 and 10 respectively, and take as corners the false-flag bounds
        // of those cells, n12–n15 and n18–n21.
        setCornerNodes( n07, n12, n15 );
        setPrevNodes( n07, n05 );

        setCornerNodes( n08, n15, n18 );
        setPrevNodes( n08, n06 );

        setCornerNodes( n09, n18, n21 );
        setPrevNodes( n09, n05 );

        setCornerNodes( n10, n00, n04 );
        setNextNodes( n10, n13 );

        setCornerNodes( n11, n04, n05 );
        setNextNodes( n11, n14 );

        setCornerNodes( n12, n05, n07 );
        setNextNodes( n12, n15 );

        // n13 and n16 belong to cells 0–2 and 1–3, whose true-flag bounds run from a 0.0 start
        // point to n04, which gives zeroAnchor with n04. n15 and n18 mirror this with n05 and
        // oneAnchor for cells 7–10.
        setCornerNodes( n13, zeroAnchor, n04 );
        setNextNodes( n13, n16 );
        setPrevNodes( n13, n10 );

        setCornerNodes( n14, n04, n05 );
        setNextNodes( n14, n17 );
        setPrevNodes( n14, n11 );

        setCornerNodes( n15, n05, oneAnchor );
        setNextNodes( n15, n18 );
        setPrevNodes( n15, n12 );

        setCornerNodes( n16, zeroAnchor, n04 );
        setNextNodes( n16, n19 );
        setPrevNodes( n16, n13 );

        setCornerNodes( n17, n04, n05 );
        setNextNodes( n17, n20 );
        setPrevNodes( n17, n14 );

        setCornerNodes( n18, n05, oneAnchor );
        setNextNodes( n18, n21 );
        setPrevNodes( n18, n15 );

        // n19 closes only cell 3 and n21 only cell 10, so each names that cell's own true-flag
        // pair instead of an anchor.
        setCornerNodes( n19, n02, n04 );
        setPrevNodes( n19, n16 );

        setCornerNodes( n20, n04, n05 );
        setPrevNodes( n20, n17 );

        setCornerNodes( n21, n05, n09 );
        setPrevNodes( n21, n18 );

        copyNodes( nodes, n00, n01, n02, n03, n04, n05, n06, n07, n08, n09, n10, n11, n12, n13, n14, n15, n16, n17, n18, n19, n20, n21 );

        cells[0] = new BezierSegment( n10, n00, n13, n04 );
        cells[1] = new BezierSegment( n13, n01, n16, n03 );
        cells[2] = new BezierSegment( n13, n03, n16, n04 );
        cells[3] = new BezierSegment( n16, n02, n19, n04 );

        cells[4] = new BezierSegment( n11, n04, n14, n05 );
        cells[5] = new BezierSegment( n14, n04, n17, n05 );
        cells[6] = new BezierSegment( n17, n04, n20, n05 );

        cells[7] = new BezierSegment( n12, n05, n15, n07 );
        cells[8] = new BezierSegment( n15, n05, n18, n06 );
        cells[9] = new BezierSegment( n15, n06, n18, n08 );
        cells[10] = new BezierSegment( n18, n05, n21, n09 );
    }
}
