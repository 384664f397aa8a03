/*
 * Builds a fixed layout of ten BezierSegment cells over ten shared ControlPoint objects. Five
 * points are made with true and five with false, and each group sits at 0.0, 0.25, 0.5, 0.75 and
 * 1.0. Each group is linked in ascending order by next and previous links, and each point gets a
 * corner pair. Every cell takes a false-flag pair as its first and third arguments and a true-flag
 * pair as its second and fourth.
 */
package app.motion.easing;

/**
 * Split pattern of ten cells over ten control points.
 */
public class BezierEase10 extends SplitPatternBase {

    public BezierEase10(){
        super(10);
        nodes = new ControlPoint[10];

        ControlPoint n0 = new ControlPoint( 0.0f,    true );
        ControlPoint n1 = new ControlPoint( 0.25f,   true );
        ControlPoint n2 = new ControlPoint( 0.5f,    true );
        ControlPoint n3 = new ControlPoint( 0.75f,   true );
        ControlPoint n4 = new ControlPoint( 1.0f,    true );

        ControlPoint n5 = new ControlPoint( 0.0f,    false );
        ControlPoint n6 = new ControlPoint( 0.25f,   false );
        ControlPoint n7 = new ControlPoint( 0.5f,    false );
        ControlPoint n8 = new ControlPoint( 0.75f,   false );
        ControlPoint n9 = new ControlPoint( 1.0f,    false );

        copyNodes( nodes, n0, n1, n2, n3, n4, n5, n6, n7, n8, n9 );

        // Each point whose cells together reach from the 0.0 to the 1.0 point of the other flag
        // takes these inherited anchors as corners; n0, for example, sits only in cells 0 and 1,
        // which are bounded by n5 and n9.
        ControlPoint xx = zeroAnchor;
        ControlPoint dx = oneAnchor;

        setCornerNodes( n0, xx, dx );
        setNextNodes( n0, n1 );

        setCornerNodes( n1, xx, dx );
        setNextNodes( n1, n2 );
        setPrevNodes( n1, n0 );

        // n2 appears only in cells 3, 4, 6 and 7, whose false-flag bounds run from n6 to n8 (0.25
        // to 0.75), hence this corner pair; n6 and n8 get n1 and n3 the same way.
        setCornerNodes( n2, n6, n8 );
        setNextNodes( n2, n3 );
        setPrevNodes( n2, n1 );

        setCornerNodes( n3, xx, dx );
        setNextNodes( n3, n4 );
        setPrevNodes( n3, n2 );

        setCornerNodes( n4, xx, dx );
        setPrevNodes( n4, n3 );

        setCornerNodes( n5, xx, dx );
        setNextNodes( n5, n6 );

        setCornerNodes( n6, n1, n3 );
        setNextNodes( n6, n7 );
        setPrevNodes( n6, n5 );

        setCornerNodes( n7, xx, dx );
        setNextNodes( n7, n8 );
        setPrevNodes( n7, n6 );

        setCornerNodes( n8, n1, n3 );
        setNextNodes( n8, n9 );
        setPrevNodes( n8, n7 );

        setCornerNodes( n9, xx, dx );
        setPrevNodes( n9, n8 );


        // The middle square is split into cells 3, 4, 6 and 7 at n2 and n7, while cells 2 and 5
        // each span n1 to n3 in one piece.
        cells[0] = new BezierSegment( n5, n0, n7, n1 );
        cells[1] = new BezierSegment( n7, n0, n9, n1 );
        cells[2] = new BezierSegment( n5, n1, n6, n3 );
        cells[3] = new BezierSegment( n6, n1, n7, n2 );
        cells[4] = new BezierSegment( n7, n1, n8, n2 );
        cells[5] = new BezierSegment( n8, n1, n9, n3 );
        cells[6] = new BezierSegment( n6, n2, n7, n3 );
        cells[7] = new BezierSegment( n7, n2, n8, n3 );
        cells[8] = new BezierSegment( n5, n3, n7, n4 );
        cells[9] = new BezierSegment( n7, n3, n9, n4 );
    }
}
