/*
 * Builds a two-by-two grid from seven nodes. The false-flagged divider node5 at 0.5 spans the
 * whole frame, while the true-flagged split at 0.5 is two nodes: node1 on the 0..0.5 side of node5
 * and node2 on the 0.5..1 side.
 */
package app.motion.easing;

public class FourCellPattern extends SplitPatternBase {
    public FourCellPattern() {
        super(4);
        this.nodes = new ControlPoint[7];
        final ControlPoint node0 = new ControlPoint(0.0f, true);
        final ControlPoint node1 = new ControlPoint(0.5f, true);
        final ControlPoint node2 = new ControlPoint(0.5f, true);
        final ControlPoint node3 = new ControlPoint(1.0f, true);
        final ControlPoint node4 = new ControlPoint(0.0f, false);
        final ControlPoint node5 = new ControlPoint(0.5f, false);
        final ControlPoint node6 = new ControlPoint(1.0f, false);
        this.setCornerNodes(node0, node4, node6);
        this.setNextNodes(node0, node1, node2);
        this.setCornerNodes(node1, node4, node5);
        this.setPrevNodes(node1, node0);
        this.setNextNodes(node1, node3);
        this.setCornerNodes(node2, node5, node6);
        this.setPrevNodes(node2, node0);
        this.setNextNodes(node2, node3);
        this.setCornerNodes(node3, node4, node6);
        this.setPrevNodes(node3, node1, node2);
        this.setCornerNodes(node4, node0, node3);
        this.setNextNodes(node4, node5);
        this.setCornerNodes(node5, node0, node3);
        this.setPrevNodes(node5, node4);
        this.setNextNodes(node5, node6);
        this.setCornerNodes(node6, node0, node3);
        this.setPrevNodes(node6, node5);
        // False-flagged nodes go first here, so in getValues and setValues indices 0 to 2 are
        // node4 to node6 and indices 3 to 6 are node0 to node3.
        this.copyNodes(this.nodes, node4, node5, node6, node0, node1, node2, node3);
        // Cells 0 and 1 share node0 and lie on the low side of the true split; cells 2 and 3 share
        // node3 on the high side.
        this.cells[0] = new BezierSegment(node4, node0, node5, node1);
        this.cells[1] = new BezierSegment(node5, node0, node6, node2);
        this.cells[2] = new BezierSegment(node4, node1, node5, node3);
        this.cells[3] = new BezierSegment(node5, node2, node6, node3);
    }
}
