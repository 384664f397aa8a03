/*
 * Builds five side-by-side BezierSegment cells over sixteen ControlPoint objects. The six
 * false-flag points n10 to n15 form one chain in steps of 0.2 and mark the edges between
 * neighbouring cells. The ten true-flag points form five separate two-point chains, from n00–n05
 * to n04–n09, one per cell. Cell i therefore runs from false-flag 0.2·i to 0.2·(i+1), with its own
 * true-flag start and end values.
 */
package app.motion.easing;

/**
 * Split pattern of five cells over sixteen control points.
 */
public class BezierEase16Reversed extends SplitPatternBase {

    public BezierEase16Reversed(){
        super(5);
        nodes = new ControlPoint[16];

        // True-flag start values rise and then fall (0.0, 0.2, 0.4, 0.2, 0.0), and end values do
        // the same between 0.6 and 1.0. As a result, cell 2 covers 0.4–1.0 while cells 0 and 4
        // both cover 0.0–0.6.
        ControlPoint n00 = new ControlPoint( 0.0f, true );
        ControlPoint n01 = new ControlPoint( 0.2f, true );
        ControlPoint n02 = new ControlPoint( 0.4f, true );
        ControlPoint n03 = new ControlPoint( 0.2f, true );
        ControlPoint n04 = new ControlPoint( 0.0f, true );
        ControlPoint n05 = new ControlPoint( 0.6f, true );
        ControlPoint n06 = new ControlPoint( 0.8f, true );
        ControlPoint n07 = new ControlPoint( 1.0f, true );
        ControlPoint n08 = new ControlPoint( 0.8f, true );
        ControlPoint n09 = new ControlPoint( 0.6f, true );

        ControlPoint n10 = new ControlPoint( 0.0f, false );
        ControlPoint n11 = new ControlPoint( 0.2f, false );
        ControlPoint n12 = new ControlPoint( 0.4f, false );
        ControlPoint n13 = new ControlPoint( 0.6f, false );
        ControlPoint n14 = new ControlPoint( 0.8f, false );
        ControlPoint n15 = new ControlPoint( 1.0f, false );

        // Each true-flag point's corners are the two false-flag points that bound its own cell;
        // n00 and n05, for example, belong only to cell 0, which is bounded by n10 and n11.
        setCornerNodes( n00, n10, n11 );
        setNextNodes( n00, n05 );

        setCornerNodes( n01, n11, n12 );
        setNextNodes( n01, n06 );

        setCornerNodes( n02, n12, n13 );
        setNextNodes( n02, n07 );

        setCornerNodes( n03, n13, n14 );
        setNextNodes( n03, n08 );

        setCornerNodes( n04, n14, n15 );
        setNextNodes( n04, n09 );

        setCornerNodes( n05, n10, n11 );
        setPrevNodes( n05, n00 );

        setCornerNodes( n06, n11, n12 );
        setPrevNodes( n06, n01 );

        setCornerNodes( n07, n12, n13 );
        setPrevNodes( n07, n02 );

        setCornerNodes( n08, n13, n14 );
        setPrevNodes( n08, n03 );

        setCornerNodes( n09, n14, n15 );
        setPrevNodes( n09, n04 );

        // Each end false-flag point borders a single cell, so n10 takes cell 0's true-flag pair
        // n00 and n05, and n15 takes cell 4's pair n04 and n09. The inner points n11 to n14 are
        // each shared by two cells and take the inherited anchors.
        setCornerNodes( n10, n00, n05 );
        setNextNodes( n10, n11 );

        setCornerNodes( n11, zeroAnchor, oneAnchor );
        setNextNodes( n11, n12 );
        setPrevNodes( n11, n10 );

        setCornerNodes( n12, zeroAnchor, oneAnchor );
        setNextNodes( n12, n13 );
        setPrevNodes( n12, n11 );

        setCornerNodes( n13, zeroAnchor, oneAnchor );
        setNextNodes( n13, n14 );
        setPrevNodes( n13, n12 );

        setCornerNodes( n14, zeroAnchor, oneAnchor );
        setNextNodes( n14, n15 );
        setPrevNodes( n14, n13 );

        setCornerNodes( n15, n04, n09 );
        setPrevNodes( n15, n14 );

        copyNodes( nodes, n00, n01, n02, n03, n04, n05, n06, n07, n08, n09, n10, n11, n12, n13, n14, n15 );

        cells[0] = new BezierSegment( n10, n00, n11, n05 );
        cells[1] = new BezierSegment( n11, n01, n12, n06 );
        cells[2] = new BezierSegment( n12, n02, n13, n07 );
        cells[3] = new BezierSegment( n13, n03, n14, n08 );
        cells[4] = new BezierSegment( n14, n04, n15, n09 );
    }

    /**
     * Overrides isEnabled so that this layout reports true unconditionally.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
