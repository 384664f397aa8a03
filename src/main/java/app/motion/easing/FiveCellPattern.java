/*
 * Splits the frame into five cells. The false-flagged divider L at 0.5 runs the full span and
 * separates one whole cell from a half that the true-flagged nodes C, D and E cut into four strips
 * at quarter steps. The constructor gives each node its bounding pair and its same-flag
 * neighbours. It then stores all thirteen nodes in the order that getValues and setValues use, and
 * finally builds the cells.
 */
package app.motion.easing;

public class FiveCellPattern extends SplitPatternBase {
    public FiveCellPattern() {
        super(5);
        this.nodes = new ControlPoint[13];
        final ControlPoint nodeA = new ControlPoint(0.0f, true);
        final ControlPoint nodeB = new ControlPoint(0.0f, true);
        final ControlPoint nodeC = new ControlPoint(0.25f, true);
        final ControlPoint nodeD = new ControlPoint(0.5f, true);
        final ControlPoint nodeE = new ControlPoint(0.75f, true);
        final ControlPoint nodeF = new ControlPoint(1.0f, true);
        final ControlPoint nodeG = new ControlPoint(1.0f, true);
        final ControlPoint nodeH = new ControlPoint(0.0f, false);
        final ControlPoint nodeI = new ControlPoint(0.0f, false);
        final ControlPoint nodeJ = new ControlPoint(0.0f, false);
        final ControlPoint nodeK = new ControlPoint(0.0f, false);
        final ControlPoint nodeL = new ControlPoint(0.5f, false);
        final ControlPoint nodeM = new ControlPoint(1.0f, false);
        // A and B both sit at 0 but bound different halves: A runs from H to L and B from L to M,
        // so each half has its own edge node.
        this.setCornerNodes(nodeA, nodeH, nodeL);
        this.setNextNodes(nodeA, nodeC);
        this.setCornerNodes(nodeB, nodeL, nodeM);
        this.setNextNodes(nodeB, nodeG);
        this.setCornerNodes(nodeC, SplitPatternBase.zeroAnchor, nodeL);
        this.setNextNodes(nodeC, nodeD);
        this.setPrevNodes(nodeC, nodeA);
        this.setCornerNodes(nodeD, SplitPatternBase.zeroAnchor, nodeL);
        this.setNextNodes(nodeD, nodeE);
        this.setPrevNodes(nodeD, nodeC);
        this.setCornerNodes(nodeE, SplitPatternBase.zeroAnchor, nodeL);
        this.setNextNodes(nodeE, nodeF);
        this.setPrevNodes(nodeE, nodeD);
        this.setCornerNodes(nodeF, nodeK, nodeL);
        this.setPrevNodes(nodeF, nodeE);
        this.setCornerNodes(nodeG, nodeL, nodeM);
        this.setPrevNodes(nodeG, nodeB);
        // H, I, J and K all start at 0, but each spans only one strip, between the true nodes on
        // either side of it, and all four list L as their next node.
        this.setCornerNodes(nodeH, nodeA, nodeC);
        this.setNextNodes(nodeH, nodeL);
        this.setCornerNodes(nodeI, nodeC, nodeD);
        this.setNextNodes(nodeI, nodeL);
        this.setCornerNodes(nodeJ, nodeD, nodeE);
        this.setNextNodes(nodeJ, nodeL);
        this.setCornerNodes(nodeK, nodeE, nodeF);
        this.setNextNodes(nodeK, nodeL);
        this.setCornerNodes(nodeL, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeL, nodeM);
        this.setPrevNodes(nodeL, nodeH, nodeI, nodeJ, nodeK);
        this.setCornerNodes(nodeM, nodeB, nodeG);
        this.setPrevNodes(nodeM, nodeL);
        this.copyNodes(this.nodes, nodeA, nodeB, nodeC, nodeD, nodeE, nodeF, nodeG, nodeH, nodeI, nodeJ, nodeK, nodeL, nodeM);
        // Cells 0 to 3 are the quarter strips of the 0..0.5 half (cell 1, for example, lies
        // between C at 0.25 and D at 0.5); cell 4 is the whole 0.5..1 half.
        this.cells[0] = new BezierSegment(nodeH, nodeA, nodeL, nodeC);
        this.cells[1] = new BezierSegment(nodeI, nodeC, nodeL, nodeD);
        this.cells[2] = new BezierSegment(nodeJ, nodeD, nodeL, nodeE);
        this.cells[3] = new BezierSegment(nodeK, nodeE, nodeL, nodeF);
        this.cells[4] = new BezierSegment(nodeL, nodeB, nodeM, nodeG);
    }
}
