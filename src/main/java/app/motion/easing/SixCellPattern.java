/*
 * Divides the frame into three columns along the false-flagged axis, using the full-span dividers
 * M and N at roughly one third and two thirds. The true nodes D and F then cut the first column
 * into three cells, and E at 0.5 cuts the last column in two, leaving the middle column whole.
 * Each node gets its bounding pair and same-flag neighbours before all sixteen are stored and the
 * six cells are built.
 */
package app.motion.easing;

public class SixCellPattern extends SplitPatternBase {
    public SixCellPattern() {
        super(6);
        this.nodes = new ControlPoint[16];
        final ControlPoint nodeA = new ControlPoint(0.0f, true);
        final ControlPoint nodeB = new ControlPoint(0.0f, true);
        final ControlPoint nodeC = new ControlPoint(0.0f, true);
        final ControlPoint nodeD = new ControlPoint(0.333f, true);
        final ControlPoint nodeE = new ControlPoint(0.5f, true);
        final ControlPoint nodeF = new ControlPoint(0.666f, true);
        final ControlPoint nodeG = new ControlPoint(1.0f, true);
        final ControlPoint nodeH = new ControlPoint(1.0f, true);
        final ControlPoint nodeI = new ControlPoint(1.0f, true);
        final ControlPoint nodeJ = new ControlPoint(0.0f, false);
        final ControlPoint nodeK = new ControlPoint(0.0f, false);
        final ControlPoint nodeL = new ControlPoint(0.0f, false);
        final ControlPoint nodeM = new ControlPoint(0.333f, false);
        final ControlPoint nodeN = new ControlPoint(0.666f, false);
        final ControlPoint nodeO = new ControlPoint(1.0f, false);
        final ControlPoint nodeP = new ControlPoint(1.0f, false);
        // A, B and C all sit at 0, but each spans only its own column, bounded by J and M, by M
        // and N, or by N and O.
        this.setCornerNodes(nodeA, nodeJ, nodeM);
        this.setNextNodes(nodeA, nodeD);
        this.setCornerNodes(nodeB, nodeM, nodeN);
        this.setNextNodes(nodeB, nodeH);
        this.setCornerNodes(nodeC, nodeN, nodeO);
        this.setNextNodes(nodeC, nodeE);
        // D and F reach only from the zero anchor to M, so they cut just the first column; E runs
        // from N to the one anchor, so it cuts just the last.
        this.setCornerNodes(nodeD, SplitPatternBase.zeroAnchor, nodeM);
        this.setNextNodes(nodeD, nodeF);
        this.setPrevNodes(nodeD, nodeA);
        this.setCornerNodes(nodeE, nodeN, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeE, nodeI);
        this.setPrevNodes(nodeE, nodeC);
        this.setCornerNodes(nodeF, SplitPatternBase.zeroAnchor, nodeM);
        this.setNextNodes(nodeF, nodeG);
        this.setPrevNodes(nodeF, nodeD);
        this.setCornerNodes(nodeG, nodeL, nodeM);
        this.setPrevNodes(nodeG, nodeF);
        this.setCornerNodes(nodeH, nodeM, nodeN);
        this.setPrevNodes(nodeH, nodeB);
        this.setCornerNodes(nodeI, nodeN, nodeP);
        this.setPrevNodes(nodeI, nodeE);
        this.setCornerNodes(nodeJ, nodeA, nodeD);
        this.setNextNodes(nodeJ, nodeM);
        this.setCornerNodes(nodeK, nodeD, nodeF);
        this.setNextNodes(nodeK, nodeM);
        this.setCornerNodes(nodeL, nodeF, nodeG);
        this.setNextNodes(nodeL, nodeM);
        this.setCornerNodes(nodeM, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setNextNodes(nodeM, nodeN);
        this.setPrevNodes(nodeM, nodeJ, nodeK, nodeL);
        this.setCornerNodes(nodeN, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        // N has two next nodes, O and P, because the last column's far edge is split between its
        // two cells.
        this.setNextNodes(nodeN, nodeO, nodeP);
        this.setPrevNodes(nodeN, nodeM);
        this.setCornerNodes(nodeO, nodeC, nodeE);
        this.setPrevNodes(nodeO, nodeN);
        this.setCornerNodes(nodeP, nodeE, nodeI);
        this.setPrevNodes(nodeP, nodeN);
        this.copyNodes(this.nodes, nodeA, nodeB, nodeC, nodeD, nodeE, nodeF, nodeG, nodeH, nodeI, nodeJ, nodeK, nodeL, nodeM, nodeN, nodeO, nodeP);
        this.cells[0] = new BezierSegment(nodeJ, nodeA, nodeM, nodeD);
        this.cells[1] = new BezierSegment(nodeK, nodeD, nodeM, nodeF);
        this.cells[2] = new BezierSegment(nodeL, nodeF, nodeM, nodeG);
        this.cells[3] = new BezierSegment(nodeM, nodeB, nodeN, nodeH);
        this.cells[4] = new BezierSegment(nodeN, nodeC, nodeO, nodeE);
        this.cells[5] = new BezierSegment(nodeN, nodeE, nodeP, nodeI);
    }
}
