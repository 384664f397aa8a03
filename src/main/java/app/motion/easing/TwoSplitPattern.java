/*
 * Lays out two halves split by the false-flagged node F at 0.5, plus two floating cells from
 * createCell that sit over them. Split-mode drawing is turned on, so each cell gets a white full
 * rect under its dark inset. Only the floating cells, indices 2 and 3, report as splittable.
 */
package app.motion.easing;

public class TwoSplitPattern extends SplitPatternBase {
    @Override
    public boolean isSplitMode() {
        return true;
    }

    @Override
    public boolean isSplittable(int cellIndex) {
        return cellIndex>1;
    }

    public TwoSplitPattern() {
        super(4);
        this.nodes = new ControlPoint[15];
        final ControlPoint nodeA = new ControlPoint(0.0f, true);
        final ControlPoint nodeB = new ControlPoint(0.0f, true);
        final ControlPoint nodeC = new ControlPoint(1.0f, true);
        final ControlPoint nodeD = new ControlPoint(1.0f, true);
        final ControlPoint nodeE = new ControlPoint(0.0f, false);
        final ControlPoint nodeF = new ControlPoint(0.5f, false);
        final ControlPoint nodeG = new ControlPoint(1.0f, false);
        this.setCornerNodes(nodeA, nodeE, nodeF);
        this.setNextNodes(nodeA, nodeC);
        this.setCornerNodes(nodeB, nodeF, nodeG);
        this.setNextNodes(nodeB, nodeD);
        this.setCornerNodes(nodeC, nodeE, nodeF);
        this.setPrevNodes(nodeC, nodeA);
        this.setCornerNodes(nodeD, nodeF, nodeG);
        this.setPrevNodes(nodeD, nodeB);
        this.setCornerNodes(nodeE, nodeA, nodeC);
        this.setNextNodes(nodeE, nodeF);
        this.setCornerNodes(nodeF, SplitPatternBase.zeroAnchor, SplitPatternBase.oneAnchor);
        this.setPrevNodes(nodeF, nodeE);
        this.setNextNodes(nodeF, nodeG);
        this.setCornerNodes(nodeG, nodeB, nodeD);
        this.setPrevNodes(nodeG, nodeF);
        this.copyNodes(this.nodes, nodeE, nodeF, nodeG, nodeA, nodeB, nodeC, nodeD);
        // createCell appends at nodeCount, so it must point past the seven copied nodes; the two
        // calls then fill slots 7 to 14.
        nodeCount=7;
        this.cells[0] = new BezierSegment(nodeE, nodeA, nodeF, nodeC);
        this.cells[1] = new BezierSegment(nodeF, nodeB, nodeG, nodeD);
        // Both floating cells cover 0.25..0.75 on the false axis; on the true axis one spans
        // 0.1..0.45 and the other 0.55..0.9.
        this.cells[2]=createCell(0.1f, 0.45f, 0.25f, 0.75f);
        this.cells[3]=createCell(0.55f,0.9f,0.25f, 0.75f);

    }
}
