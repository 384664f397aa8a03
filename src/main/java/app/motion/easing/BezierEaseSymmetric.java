/*
 * Builds a three-cell layout. Cells 0 and 1 split the false-flag range at n05 (0.5), and each
 * spans true-flag 0.0 to 1.0 through its own start and end points. Cell 2 comes from createCell
 * with the values 0.25 and 0.75 given twice.
 */
package app.motion.easing;

/**
 * Split pattern of two cells sharing the middle node plus a centred cell; only cell 2 can be split.
 */
public class BezierEaseSymmetric extends SplitPatternBase {

    public BezierEaseSymmetric(){
        super(3);
        nodes = new ControlPoint[11];

        ControlPoint n00 = new ControlPoint( 0.0f, true );
        ControlPoint n01 = new ControlPoint( 0.0f, true );
        ControlPoint n02 = new ControlPoint( 1.0f, true );
        ControlPoint n03 = new ControlPoint( 1.0f, true );

        ControlPoint n04 = new ControlPoint( 0.0f, false );
        ControlPoint n05 = new ControlPoint( 0.5f, false );
        ControlPoint n06 = new ControlPoint( 1.0f, false );

        setCornerNodes( n00, n04, n05 );
        setNextNodes( n00, n02 );

        setCornerNodes( n01, n05, n06 );
        setNextNodes( n01, n03 );

        setCornerNodes( n02, n04, n05 );
        setPrevNodes( n02, n00 );

        setCornerNodes( n03, n05, n06 );
        setPrevNodes( n03, n01 );

        setCornerNodes( n04, n00, n02 );
        setNextNodes( n04, n05 );

        setCornerNodes( n05, zeroAnchor, oneAnchor );
        setPrevNodes( n05, n04 );
        setNextNodes( n05, n06 );

        setCornerNodes( n06, n01, n03 );
        setPrevNodes( n06, n05 );

        // False-flag points go into nodes first, followed by the true-flag ones. nodeCount is set
        // to 7 to match the seven points passed, while the array created above has eleven slots.
        copyNodes( nodes, n04, n05, n06, n00, n01, n02, n03 );
        nodeCount = 7;

        cells[0] = new BezierSegment( n04, n00, n05, n02 );
        cells[1] = new BezierSegment( n05, n01, n06, n03 );
        cells[2] = createCell( 0.25f, 0.75f, 0.25f, 0.75f );
    }

    @Override
    public boolean isSplitMode() {

        // Reports split mode unconditionally for this layout.
        return true;
    }

    @Override
    public boolean isSplittable( int index ){
        switch( index ){
            case 2:

                return true;

            default:

                return false;
        }
    }
}
