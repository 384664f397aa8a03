/*
 * Builds fourteen cells in three columns along the false-flagged axis, split by O and P at roughly
 * one third and two thirds. The outer columns are cut into five cells at 0.2, 0.4, 0.6 and 0.8,
 * and the middle column into four at 0.25, 0.5 and 0.75, with all columns sharing the edge nodes A
 * at 0 and M at 1. The seventeen nodes are stored before they are wired. This works because
 * copyNodes copies references, so the later setup calls still reach the stored nodes.
 */
package app.motion.easing;

public class WideSplitPattern extends SplitPatternBase {
    public WideSplitPattern() {
        super(14);
        this.nodes = new ControlPoint[17];
        final ControlPoint nodeA = new ControlPoint(0.0f, true);
        final ControlPoint nodeB = new ControlPoint(0.2f, true);
        final ControlPoint nodeC = new ControlPoint(0.2f, true);
        final ControlPoint nodeD = new ControlPoint(0.25f, true);
        final ControlPoint nodeE = new ControlPoint(0.4f, true);
        final ControlPoint nodeF = new ControlPoint(0.4f, true);
        final ControlPoint nodeG = new ControlPoint(0.5f, true);
        final ControlPoint nodeH = new ControlPoint(0.6f, true);
        final ControlPoint nodeI = new ControlPoint(0.6f, true);
        final ControlPoint nodeJ = new ControlPoint(0.75f, true);
        final ControlPoint nodeK = new ControlPoint(0.8f, true);
        final ControlPoint nodeL = new ControlPoint(0.8f, true);
        final ControlPoint nodeM = new ControlPoint(1.0f, true);
        final ControlPoint nodeN = new ControlPoint(0.0f, false);
        final ControlPoint nodeO = new ControlPoint(0.333f, false);
        final ControlPoint nodeP = new ControlPoint(0.666f, false);
        final ControlPoint nodeQ = new ControlPoint(1.0f, false);
        this.copyNodes(this.nodes, nodeA, nodeB, nodeC, nodeD, nodeE, nodeF, nodeG, nodeH, nodeI, nodeJ, nodeK, nodeL, nodeM, nodeN, nodeO, nodeP, nodeQ);
        // A and M span the whole frame and list one neighbour per column: B, C and D after A, and
        // J, K and L before M.
        this.setCornerNodes(nodeA, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeA, nodeB, nodeC, nodeD);
        this.setCornerNodes(nodeB, SplitPatternBase.zeroAnchor, nodeO);
        this.setNextNodes(nodeB, nodeE);
        this.setPrevNodes(nodeB, nodeA);
        this.setCornerNodes(nodeC, nodeP, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeC, nodeF);
        this.setPrevNodes(nodeC, nodeA);
        this.setCornerNodes(nodeD, nodeO, nodeP);
        this.setNextNodes(nodeD, nodeG);
        this.setPrevNodes(nodeD, nodeA);
        this.setCornerNodes(nodeE, SplitPatternBase.zeroAnchor, nodeO);
        this.setNextNodes(nodeE, nodeH);
        this.setPrevNodes(nodeE, nodeB);
        this.setCornerNodes(nodeF, nodeP, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeF, nodeI);
        this.setPrevNodes(nodeF, nodeC);
        this.setCornerNodes(nodeG, nodeO, nodeP);
        this.setNextNodes(nodeG, nodeJ);
        this.setPrevNodes(nodeG, nodeD);
        this.setCornerNodes(nodeH, SplitPatternBase.zeroAnchor, nodeO);
        this.setNextNodes(nodeH, nodeK);
        this.setPrevNodes(nodeH, nodeE);
        this.setCornerNodes(nodeI, nodeP, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeI, nodeL);
        this.setPrevNodes(nodeI, nodeF);
        this.setCornerNodes(nodeJ, nodeO, nodeP);
        this.setNextNodes(nodeJ, nodeM);
        this.setPrevNodes(nodeJ, nodeG);
        this.setCornerNodes(nodeK, SplitPatternBase.zeroAnchor, nodeO);
        this.setNextNodes(nodeK, nodeM);
        this.setPrevNodes(nodeK, nodeH);
        this.setCornerNodes(nodeL, nodeP, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeL, nodeM);
        this.setPrevNodes(nodeL, nodeI);
        this.setCornerNodes(nodeM, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setPrevNodes(nodeM, nodeJ, nodeK, nodeL);
        // The four false-flagged nodes each span the full frame and form one chain, N to O to P to
        // Q.
        this.setCornerNodes(nodeN, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeN, nodeO);
        this.setCornerNodes(nodeO, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeO, nodeP);
        this.setPrevNodes(nodeO, nodeN);
        this.setCornerNodes(nodeP, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeP, nodeQ);
        this.setPrevNodes(nodeP, nodeO);
        this.setCornerNodes(nodeQ, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setPrevNodes(nodeQ, nodeP);

        // Cells are listed row by row across the columns; cells 9 and 10 both lie in the first
        // column (H to K and K to M), as cells 12 and 13 do in the last.
        this.cells[0] = new BezierSegment(nodeN, nodeA, nodeO, nodeB);
        this.cells[1] = new BezierSegment(nodeO, nodeA, nodeP, nodeD);
        this.cells[2] = new BezierSegment(nodeP, nodeA, nodeQ, nodeC);
        this.cells[3] = new BezierSegment(nodeN, nodeB, nodeO, nodeE);
        this.cells[4] = new BezierSegment(nodeO, nodeD, nodeP, nodeG);
        this.cells[5] = new BezierSegment(nodeP, nodeC, nodeQ, nodeF);
        this.cells[6] = new BezierSegment(nodeN, nodeE, nodeO, nodeH);
        this.cells[7] = new BezierSegment(nodeO, nodeG, nodeP, nodeJ);
        this.cells[8] = new BezierSegment(nodeP, nodeF, nodeQ, nodeI);
        this.cells[9] = new BezierSegment(nodeN, nodeH, nodeO, nodeK);
        this.cells[10] = new BezierSegment(nodeN, nodeK, nodeO, nodeM);
        this.cells[11] = new BezierSegment(nodeO, nodeJ, nodeP, nodeM);
        this.cells[12] = new BezierSegment(nodeP, nodeI, nodeQ, nodeL);
        this.cells[13] = new BezierSegment(nodeP, nodeL, nodeQ, nodeM);
    }
}
