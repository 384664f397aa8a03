/*
 * Divides the frame into three cells. The true-flagged node C at 0.5 spans the full width and
 * separates one whole cell from a 0..0.5 band, which the false-flagged node G splits in two. The
 * constructor sets each node's bounding pair and same-flag neighbours, then stores the nine nodes
 * with the false-flagged ones first, and that order fixes the indices of getValues and setValues.
 */
package app.motion.easing;

public class ThreeCellPattern extends SplitPatternBase {
    public ThreeCellPattern() {
        super(3);
        this.nodes = new ControlPoint[9];
        final ControlPoint nodeA = new ControlPoint(0.0f, true);
        final ControlPoint nodeB = new ControlPoint(0.0f, true);
        final ControlPoint nodeC = new ControlPoint(0.5f, true);
        final ControlPoint nodeD = new ControlPoint(1.0f, true);
        final ControlPoint nodeE = new ControlPoint(0.0f, false);
        final ControlPoint nodeF = new ControlPoint(0.0f, false);
        final ControlPoint nodeG = new ControlPoint(0.5f, false);
        final ControlPoint nodeH = new ControlPoint(1.0f, false);
        final ControlPoint nodeI = new ControlPoint(1.0f, false);
        this.setCornerNodes(nodeA, nodeE, nodeG);
        this.setNextNodes(nodeA, nodeC);
        this.setCornerNodes(nodeB, nodeG, nodeH);
        this.setNextNodes(nodeB, nodeC);
        this.setCornerNodes(nodeC, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setPrevNodes(nodeC, nodeA, nodeB);
        this.setNextNodes(nodeC, nodeD);
        this.setCornerNodes(nodeD, nodeF, nodeI);
        this.setPrevNodes(nodeD, nodeC);
        this.setCornerNodes(nodeE, nodeA, nodeC);
        this.setNextNodes(nodeE, nodeG);
        this.setCornerNodes(nodeF, nodeC, nodeD);
        this.setNextNodes(nodeF, nodeI);
        // G runs from the zero anchor only up to C, so it divides just the band below C.
        this.setCornerNodes(nodeG, SplitPatternBase.zeroAnchor, nodeC);
        this.setPrevNodes(nodeG, nodeE);
        this.setNextNodes(nodeG, nodeH);
        this.setCornerNodes(nodeH, nodeB, nodeC);
        this.setPrevNodes(nodeH, nodeG);
        this.setCornerNodes(nodeI, nodeC, nodeD);
        this.setPrevNodes(nodeI, nodeF);
        this.copyNodes(this.nodes, nodeE, nodeF, nodeG, nodeH, nodeI, nodeA, nodeB, nodeC, nodeD);
        // Cells 0 and 1 split the 0..0.5 band at G; cell 2 spans the full false-axis range, from F
        // to I, above C.
        this.cells[0] = new BezierSegment(nodeE, nodeA, nodeG, nodeC);
        this.cells[1] = new BezierSegment(nodeG, nodeB, nodeH, nodeC);
        this.cells[2] = new BezierSegment(nodeF, nodeC, nodeI, nodeD);
    }
}
