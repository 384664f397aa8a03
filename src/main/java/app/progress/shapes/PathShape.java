package app.progress.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * A collage layout whose cells are paths, one per part, built for width x height pixels from
 * coordinates given as fractions of the frame. Subclasses fill paths (and optionally the add
 * button offsets) in one of three build hooks, createPaths, buildPaths or setSize, each calling
 * super first; the helpers come under several names for the same shape.
 */
public abstract class PathShape implements ShapeDrawer {
    protected Path[] paths = new Path[0];
    /**
     * Per cell, how far the add button moves from the cell's centre, in frame fractions. The
     * builders use three names; the first one set wins.
     */
    protected PointF[] offsets;
    protected PointF[] points;
    protected PointF[] anchors;
    /**
     * Variants of a layout, applied to every vertex the polygon helpers place: mirrored flips x,
     * reversed flips y, wide swaps x and y, rotating turns a quarter clockwise.
     */
    protected boolean mirrored;
    protected boolean reversed;
    protected boolean wide;
    protected boolean rotating;
    protected int width;
    protected int height;
    private int renderSize = 120;
    private float borderWidth;
    private float borderRadius;
    private int level = -1;
    private Bitmap cachedBitmap;

    public void createPaths(int w, int h) {
        width = w;
        height = h;
    }

    public void buildPaths(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Rebuilds every cell for a w x h frame.
     */
    @Override
    public synchronized void setSize(int w, int h) {
        width = w;
        height = h;
        createPaths(w, h);
        buildPaths(w, h);
    }

    /**
     * The cells, built at the thumbnail edge if no size was set yet. Read on several threads while
     * the GL thread resizes the shape, so readers and resizers hold the shape's lock.
     */
    private synchronized Path[] cells() {
        if (width == 0) {
            setSize(renderSize, renderSize);
        }
        return paths;
    }

    public boolean isFilled() {
        return false;
    }

    public boolean isLooped() {
        return false;
    }

    public boolean isRotating() {
        return false;
    }

    /**
     * The builders flag, under three names, the layouts whose cells leave the background in
     * view.
     */
    @Override
    public boolean hasSpacing() {
        return isFilled() || isLooped() || isRotating();
    }

    // ---- helpers: coordinates are frame fractions

    private float[] place(float x, float y) {
        if (mirrored) x = 1 - x;
        if (reversed) y = 1 - y;
        float turnX = rotating ? 1 - y : x;
        float turnY = rotating ? x : y;
        return wide ? new float[]{turnY * width, turnX * height} : new float[]{turnX * width, turnY * height};
    }

    protected Path polygonPath(float[] xs, float[] ys) {
        Path path = new Path();
        for (int i = 0; i < xs.length; i++) {
            float[] p = place(xs[i], ys[i]);
            if (i == 0) path.moveTo(p[0], p[1]);
            else path.lineTo(p[0], p[1]);
        }
        path.close();
        return path;
    }

    protected Path makePolygon(float[] xs, float[] ys) {
        return polygonPath(xs, ys);
    }

    protected Path buildPolygon(float[] xs, float[] ys) {
        return polygonPath(xs, ys);
    }

    /**
     * A polygon through the listed vertices of xs/ys.
     */
    protected Path makePath(float[] xs, float[] ys, int... indices) {
        float[] px = new float[indices.length];
        float[] py = new float[indices.length];
        for (int i = 0; i < indices.length; i++) {
            px[i] = xs[indices[i]];
            py[i] = ys[indices[i]];
        }
        return polygonPath(px, py);
    }

    protected Path segmentPath(float[] xs, float[] ys, int... indices) {
        return makePath(xs, ys, indices);
    }

    protected Path buildIndexed(float[] xs, float[] ys, int... indices) {
        return makePath(xs, ys, indices);
    }

    private RectF box(float left, float top, float right, float bottom) {
        return new RectF(left * width, top * height, right * width, bottom * height);
    }

    /**
     * A circle of radius r, an ellipse when the frame is not square.
     */
    protected Path circlePath(float cx, float cy, float r) {
        Path path = new Path();
        path.addOval(box(cx - r, cy - r, cx + r, cy + r), Path.Direction.CW);
        return path;
    }

    protected Path circleOutlinePath(float cx, float cy, float r) {
        return circlePath(cx, cy, r);
    }

    protected Path makeCircle(float cx, float cy, float r) {
        return circlePath(cx, cy, r);
    }

    protected Path buildOval(float cx, float cy, float r) {
        return circlePath(cx, cy, r);
    }

    /**
     * A pie slice: from (x, y), in to the centre (cx, cy), out along the arc of radius r from
     * startAngle over sweepAngle degrees, which ends back at (x, y).
     */
    protected Path arcPath(float x, float y, float cx, float cy, float r, float startAngle, float sweepAngle) {
        Path path = new Path();
        path.moveTo(x * width, y * height);
        path.lineTo(cx * width, cy * height);
        path.arcTo(box(cx - r, cy - r, cx + r, cy + r), startAngle, sweepAngle);
        path.close();
        return path;
    }

    protected Path makeArc(float x, float y, float cx, float cy, float r, float startAngle, float sweepAngle) {
        return arcPath(x, y, cx, cy, r, startAngle, sweepAngle);
    }

    /**
     * The upper half of the circle inscribed in the square of edge size at (x, y).
     */
    protected Path makeHalfArc(float x, float y, float size) {
        Path path = new Path();
        path.addArc(box(x, y, x + size, y + size), 180, 180);
        path.close();
        return path;
    }

    /**
     * A star of the given number of points, tips at outerR and notches at innerR, first tip up.
     */
    protected Path starPath(float cx, float cy, float outerR, float innerR, int count) {
        float[] xs = new float[count * 2];
        float[] ys = new float[count * 2];
        for (int i = 0; i < xs.length; i++) {
            double angle = Math.PI * i / count - Math.PI / 2;
            float r = i % 2 == 0 ? outerR : innerR;
            xs[i] = cx + r * (float) Math.cos(angle);
            ys[i] = cy + r * (float) Math.sin(angle);
        }
        return polygonPath(xs, ys);
    }

    protected Path makeStar(float cx, float cy, float outerR, float innerR, int count) {
        return starPath(cx, cy, outerR, innerR, count);
    }

    protected Path buildStar(float cx, float cy, float outerR, float innerR, int count) {
        return starPath(cx, cy, outerR, innerR, count);
    }

    protected Path buildSquare(float x, float y, float size) {
        return polygonPath(new float[]{x, x + size, x + size, x}, new float[]{y, y, y + size, y + size});
    }

    /**
     * A square of half edge r around (cx, cy) with corners rounded by a quarter of r.
     */
    protected Path buildRounded(float cx, float cy, float r) {
        Path path = new Path();
        path.addRoundRect(box(cx - r, cy - r, cx + r, cy + r), r * width / 4, r * height / 4, Path.Direction.CW);
        return path;
    }

    /**
     * Straight edges through the points, but the last edge is a cubic curve with the two
     * control points (cxs[0], cys[0]) and (cxs[1], cys[1]).
     */
    protected Path buildCurve(float[] xs, float[] ys, float[] cxs, float[] cys) {
        Path path = new Path();
        float[] p = place(xs[0], ys[0]);
        path.moveTo(p[0], p[1]);
        int last = xs.length - 1;
        for (int i = 1; i < last; i++) {
            p = place(xs[i], ys[i]);
            path.lineTo(p[0], p[1]);
        }
        float[] c0 = place(cxs[0], cys[0]);
        float[] c1 = place(cxs[1], cys[1]);
        p = place(xs[last], ys[last]);
        path.cubicTo(c0[0], c0[1], c1[0], c1[1], p[0], p[1]);
        path.close();
        return path;
    }

    protected Path makeBlend(float[] xs, float[] ys, float[] cxs, float[] cys) {
        return buildCurve(xs, ys, cxs, cys);
    }

    // ---- OverlayLayout

    @Override
    public int getCellCount() {
        return cells().length;
    }

    /**
     * The cell's bounds as edges in frame fractions.
     */
    @Override
    public synchronized RectF getCellRect(int index) {
        RectF rect = new RectF();
        cells()[index].computeBounds(rect, true);
        return new RectF(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
    }

    @Override
    public RectF getCropRect(int index) {
        return getCellRect(index);
    }

    @Override
    public Path getShape(int index) {
        return cells()[index];
    }

    /**
     * Every cell in one path.
     */
    @Override
    public Path getShape() {
        Path all = new Path();
        for (Path path : cells()) {
            all.addPath(path);
        }
        return all;
    }

    @Override
    public synchronized PointF getPoint(int index) {
        cells();
        PointF[] shifts = offsets != null ? offsets : points != null ? points : anchors;
        return shifts != null && index < shifts.length ? shifts[index] : null;
    }

    @Override
    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    @Override
    public void setBorderRadius(float radius) {
        borderRadius = radius;
    }

    /**
     * Share of the frame kept free around the whole layout, so the outer border matches the
     * border drawShape leaves between cells.
     */
    public float getInsetRatio() {
        return borderWidth;
    }

    /**
     * Fills one cell with its corners rounded by the border radius, then clears a border-wide
     * line along its outline, half of which falls inside the cell.
     */
    @Override
    public void drawShape(Canvas canvas, int index) {
        Path cell = cells()[index];
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (borderRadius > 0) {
            paint.setPathEffect(new CornerPathEffect(borderRadius * width));
        }
        canvas.drawPath(cell, paint);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth * width);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(cell, paint);
        }
    }

    /**
     * The preview: grey cells with white outlines on white, the cell chosen by setLevel in blue.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0xffffffff);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setColor(0xffffffff);
        edge.setStrokeWidth(0.04f * width);
        Path[] cells = cells();
        for (int i = 0; i < cells.length; i++) {
            fill.setColor(i == level ? 0xff2196f3 : 0xff313131);
            canvas.drawPath(cells[i], fill);
            canvas.drawPath(cells[i], edge);
        }
    }

    /**
     * Marks one cell in the preview; -1 marks none.
     */
    @Override
    public void setLevel(int i) {
        level = i;
    }

    /**
     * Edge in pixels of the thumbnail renderBitmap draws.
     */
    @Override
    public void setSize(int size) {
        renderSize = size;
    }

    /**
     * Drawn once, scaled from the current cell size to renderSize, and cached.
     */
    @Override
    public Bitmap renderBitmap() {
        if (cachedBitmap == null) {
            cells();
            cachedBitmap = Bitmap.createBitmap(renderSize, renderSize, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(cachedBitmap);
            canvas.scale(renderSize / (float) width, renderSize / (float) height);
            draw(canvas);
        }
        return cachedBitmap;
    }

    // ---- Operation: a layout carries no shader

    @Override
    public Bitmap getBitmap() {
        return renderBitmap();
    }
}
