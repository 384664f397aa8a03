/*
 * Holds a layout of rectangular cells whose edges are shared ControlPoint dividers with positions
 * from 0 to 1, and exposes it through OverlayLayout. Nodes built with true or false as the second
 * argument form two families, and each node keeps a bounding pair plus previous and next
 * neighbours of its own family. Subclass constructors allocate nodes, wire them and fill cells;
 * the nodes array order then fixes the indices of getValues and setValues. isPointInBounds picks a
 * node and applyGesture drags it. getCellRect, getCropRect, getShape and findCellAt read cell
 * edges back as fractions, and renderBitmap draws a cached preview.
 */
package app.motion.easing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.render.ui.TransformImageView;
import com.app.media.camera.effects.gesture.TouchGestureHandler.MoveGestureEvent;
import com.app.media.camera.effects.motion.layout.OverlayLayout;

import java.util.Arrays;

public abstract class SplitPatternBase extends TransformImageView implements OverlayLayout {

    /**
     * Fixed nodes at 0 and 1, shared by every instance, used as the bounds of dividers that reach
     * the frame edge; they are never put in nodes, so hit tests never select them.
     */
    protected static final ControlPoint zeroAnchor = new ControlPoint(0.0f, true);
    protected static final ControlPoint oneAnchor = new ControlPoint(1.0f, true);
    /**
     * Subclasses must size this before copyNodes or createCell write into it; hit testing and
     * hasSpacing also index it.
     */
    protected ControlPoint[] nodes;
    private RectF bounds;
    protected BezierSegment[] cells;
    protected float borderWidth = 0.01f;
    protected PointF[] points;
    private Bitmap cachedBitmap;
    private int renderSize;
    /**
     * Next free slot in nodes for createCell.
     */
    int nodeCount;
    private ControlPoint selectedNode;
    /**
     * Position of selectedNode at pick time, the base to which applyGesture adds offsets.
     */
    private float selectedValue;
    private float borderRadius;

    @Override
    public String getShaderCode() {
        // GLSL snippet branching on splitMode: a negative value samples inputImageTextureSplit,
        // zero keeps the camera texel, and a positive value lightens it, so a channel at 0.5
        // becomes 0.5*0.4+0.6 = 0.8.
        return "if(splitMode<0){\n" +
                "\t\ttexel = texture2D(inputImageTextureSplit, textureCoordinate).rgb;\n" +
                "}else if(splitMode==0){\n" +
                "\t//render camera\n" +
                "}else{\n" +
                "\ttexel=texel*0.4+ vec3(0.6,0.6,0.6);\n" +
                "}\n";
    }


    @Override
    public String getExtraCode() {
        return null;
    }

    @Override
    public void setMode(int splitMode) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription2() {
        return null;
    }

    @Override
    public boolean isSplitMode() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String[] getRequiredFeatures() {
        return new String[0];
    }

    @Override
    public void onInit() {

    }

    @Override
    public int getTextureCount() {
        return 0;
    }

    @Override
    public Bitmap getBitmap() {
        return renderBitmap();
    }

    public boolean isSplittable(int cellIndex) {
        return false;
    }


    public SplitPatternBase(int cellCount) {
        super(null, -1, -1);
        cells = new BezierSegment[cellCount];
        bounds = new RectF();
        renderSize = 120;
    }

    /**
     * Returns edges, not sizes, in a new RectF that is also stored in bounds; with inset on, each
     * side moves inward by its own node's inset.
     */
    private RectF getCellBounds(BezierSegment cell, boolean inset) {
        bounds = new RectF();
        bounds.left = cell.left.position+(inset ? cell.left.getInset() : 0);
        bounds.top = cell.top.position+(inset ? cell.top.getInset() : 0);
        bounds.right = cell.right.position-(inset ? cell.right.getInset() : 0);
        bounds.bottom = cell.bottom.position-(inset ? cell.bottom.getInset() : 0);
        return bounds;
    }

    private RectF getCellRect(BezierSegment cell) {
        bounds=new RectF();
        bounds.left = cell.left.position;
        bounds.top = cell.top.position;
        bounds.right = cell.right.position;
        bounds.bottom = cell.bottom.position;
        return bounds;
    }

    /**
     * Paints white, then draws each cell's inset in dark grey, so inset gaps show as white
     * borders. In split mode a white full rect goes first, so a cell drawn over an earlier one
     * clears it. Fractions are scaled and truncated, e.g. 0.25 at 120 pixels gives 30.
     */
    private void drawCells(Canvas canvas, int x0, int y0) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPaint(paint);

        for (BezierSegment cell : this.cells) {
            if (isSplitMode()) {
                paint.setColor(0xffffffff);

                RectF r = getCellBounds(cell, false);
                canvas.drawRect((int) (r.left * x0), (int) (r.top * y0), (int) (r.right * x0), (int) (r.bottom * y0), paint);
            }

            paint.setColor(0xff313131);

            RectF r = getCellBounds(cell, true);
            canvas.drawRect((int) (r.left * x0), (int) (r.top * y0), (int) (r.right * x0), (int) (r.bottom * y0), paint);
        }
    }

    /**
     * Greater vertical values sort first, then cells go left to right: if a spans 0..0.5 and b
     * spans 0.5..1 vertically, the result is 1 and b comes first. Cells that overlap on both axes
     * compare as 0.
     */
    private int compareCells(BezierSegment r1, BezierSegment r2) {
        // Each getCellRect call makes a new RectF, so a and b are separate objects rather than one
        // shared rect.
        RectF a=getCellRect(r1);
        RectF b=getCellRect(r2);
        if(a.bottom<=b.top) return 1;
        if(b.bottom<=a.top) return -1;
        if(a.right<=b.left) return -1;
        if(b.right<=a.left) return 1;

        return 0;
    }


    protected void setNextNodes(ControlPoint node, ControlPoint... nextNodes) {
        node.nextNodes = nextNodes;
    }


    protected void setPrevNodes(ControlPoint node, ControlPoint... prevNodes) {
        node.prevNodes = prevNodes;
    }


    public void setValues(float[] values) {
        // Values apply only when their count matches nodes exactly; otherwise the call does
        // nothing.
        if (values != null && nodes != null && values.length == nodes.length) {
            for (int i = 0; i < values.length; i++) {
                nodes[i].position = values[i];
            }
        }
    }


    /**
     * Reorders cells in place, so later cell indices refer to the sorted order.
     */
    public void sortCells() {
        Arrays.sort(this.cells, (o1, o2) -> compareCells(o1, o2));
    }

    @Override
    public Bitmap renderBitmap() {
        Bitmap bitmap = this.cachedBitmap;
        if (bitmap == null) {
            this.cachedBitmap = Bitmap.createBitmap(this.renderSize, this.renderSize, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(this.cachedBitmap);

            // Draw the preview with a thicker border, then restore the previous width
            float f = this.borderWidth;
            // Each node holds its own width, so the thicker preview width has to be pushed to the
            // nodes before drawing and the old width restored afterwards.
            borderWidth = 0.04f;
            setBorderWidth(this.borderWidth);
            drawCells(canvas, this.renderSize, this.renderSize);
            this.borderWidth = f;
            setBorderWidth(f);
            Matrix matrix = new Matrix();
            // Flips vertically; the unflipped bitmap is recycled unless createBitmap returned that
            // same bitmap.
            matrix.preScale(1.0f, -1.0f);
            bitmap = Bitmap.createBitmap(this.cachedBitmap, 0, 0, this.cachedBitmap.getWidth(), this.cachedBitmap.getHeight(), matrix, true);
            Bitmap bitmap2 = this.cachedBitmap;
            if (bitmap2 != bitmap) {
                bitmap2.recycle();
            }
            this.cachedBitmap = bitmap;
        }

        return bitmap;
    }

    @Override
    public int getCellCount() {
        return this.cells.length;
    }

    // Returns the inset cell as left/top plus width/height
    @Override
    public synchronized RectF getCellRect(int index) {
        this.bounds = new RectF();
        // Insets on the longer side are scaled by the shorter side over the longer, so the same
        // inset fraction covers the same pixels on both axes; if the image size is unset, both
        // ratios stay 1.
        float ratio1 = 1f;
        float ratio2 = 1f;
        if (getImageHeight() != 0 && getImageWidth() != 0) {

            if (getImageWidth() > getImageHeight()) {
                ratio1 = getImageHeight() / getImageWidth();
            } else {
                ratio2 = getImageWidth() / getImageHeight();
            }
        }

        // An out-of-range index returns an empty rect. Right and bottom hold width and height: the
        // far edge minus the inset left or top edge and minus the far inset.
        if (index >= 0 && index < cells.length) {
            BezierSegment cell=this.cells[index];
            bounds.left = cell.left.position+ratio1*cell.left.getInset();
            bounds.top = cell.top.position+ratio2*cell.top.getInset();
            bounds.right = cell.right.position - bounds.left-ratio1*cell.right.getInset();
            bounds.bottom = cell.bottom.position -bounds.top- ratio2*cell.bottom.getInset();
        }
        return this.bounds;
    }

    @Override
    public synchronized boolean applyGesture(MoveGestureEvent motionEvent, int i, int i2) {
        // Offsets are added to the position recorded at pick time, and the vertical offset is
        // subtracted because of the flipped axis. The method returns true even when no node is
        // picked.
        if (this.selectedNode != null) {
            selectedNode.drag(selectedValue + (motionEvent.getDeltaX() / getImageWidth()), selectedValue-(motionEvent.getDeltaY() / getImageHeight()));
        }
        return true;
    }

    @Override
    public synchronized boolean isPointInBounds(float x, float y) {
        // The old pick is cleared first, so a miss leaves nothing selected; scanning from the end
        // lets later nodes win where nodes overlap.
        this.selectedNode = null;
        for (int i = this.nodes.length - 1; i >= 0; i--) {
            if (this.nodes[i].contains(x, y)) {
                selectedValue = (this.selectedNode = this.nodes[i]).position;
                break;
            }
        }
        return this.selectedNode != null;
    }

    @Override
    public void setImageSize(float w, float h) {
        setImageWidth(w);
        setImageHeight(h);
    }

    protected void copyNodes(ControlPoint[] pi, ControlPoint... nodes) {
        System.arraycopy(nodes, 0, pi, 0, nodes.length);
    }

    /**
     * Builds a standalone rectangle: true-flagged nodes at v1 and v2 and false-flagged nodes at v3
     * and v4, each pair bounded by the other. They are appended at nodeCount and passed to the
     * segment as (v3, v1, v4, v2).
     */
    protected BezierSegment createCell(float v1, float v2, float v3, float v4) {
        ControlPoint nodeA = new ControlPoint(v1, true);
        ControlPoint nodeB = new ControlPoint(v2, true);
        ControlPoint nodeC = new ControlPoint(v3, false);
        ControlPoint nodeD = new ControlPoint(v4, false);

        setCornerNodes(nodeA, nodeC, nodeD);
        setNextNodes(nodeA, nodeB);

        setCornerNodes(nodeB, nodeC, nodeD);
        setPrevNodes(nodeB, nodeA);

        setCornerNodes(nodeC, nodeA, nodeB);
        setNextNodes(nodeC, nodeD);

        setCornerNodes(nodeD, nodeA, nodeB);
        setPrevNodes(nodeD, nodeC);

        ControlPoint[] nodes=this.nodes;
        nodes[nodeCount++]=nodeA;
        nodes[nodeCount++]=nodeB;
        nodes[nodeCount++] = nodeC;
        nodes[nodeCount++] = nodeD;

        return new BezierSegment(nodeC, nodeA, nodeD, nodeB);
    }

    @Override
    public void setBorderRadius(float radius) {
        borderRadius = radius;
    }

    /**
     * Cells are rects; with a corner radius the outline is a rounded rect in frame fractions with
     * y growing downward, as the editor's regions hold them.
     */
    @Override
    public Path getShape(int index) {
        if (borderRadius <= 0) {
            return null;
        }
        // getCellRect gives left, top, width and height, so the rect spans from left to left plus
        // width and is flipped vertically; for example, top 0.1 and height 0.3 give 0.6..0.9.
        RectF r = getCellRect(index);
        Path path = new Path();
        path.addRoundRect(new RectF(r.left, 1 - r.top - r.bottom, r.left + r.right, 1 - r.top),
                borderRadius, borderRadius, Path.Direction.CW);
        return path;
    }

    @Override
    public Path getShape() {
        return null;
    }

    /**
     * The background shows between cells once the dividers carry a border.
     */
    @Override
    public boolean hasSpacing() {
        return nodes[0].getInset() > 0;
    }

    @Override
    public void setBorderWidth(float f) {
        // Updates every node but not the borderWidth field.
        for (ControlPoint p : nodes) {
            p.setBorderWidth(f);
        }
    }

    /**
     * Same as getCellRect(int) but without insets or aspect scaling.
     */
    @Override
    public RectF getCropRect(int cellIndex) {
        bounds = new RectF();
        if (cellIndex >= 0 && cellIndex < cells.length) {
            BezierSegment c = cells[cellIndex];
            bounds.left = c.left.position;
            bounds.top = c.top.position;
            bounds.right = c.right.position - bounds.left;
            bounds.bottom = c.bottom.position - bounds.top;
        }
        return bounds;
    }

    public int findCellAt(float x, float y) {
        // Cells are stored with a flipped vertical axis
        y = 1.0f - y;

        // The scan starts from the last cell, so a cell drawn over others wins; comparisons are
        // strict, so a point exactly on an edge hits nothing and gives -1.
        for (int i = cells.length - 1; i >= 0; i--) {
            RectF r = getCellRect(cells[i]);
            if (r.left < x && r.right > x && r.top < y && r.bottom > y) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public PointF getPoint(int i) {
        return this.points != null && i < this.points.length && this.points[i] != null ? this.points[i] : null;
    }

    public float[] getValues() {
        float[] values = new float[this.nodes.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = this.nodes[i].position;
        }
        return values;
    }


    @Override
    public void setSize(int renderSize) {
        // Affects only a preview not yet built.
        this.renderSize = renderSize;
    }

    protected void setCornerNodes(ControlPoint node, ControlPoint cornerA, ControlPoint cornerB) {
        node.startBound = cornerA;
        node.endBound = cornerB;
    }
}
