/*
 * For each part count from 1 to 15, builds every collage and story layout that ListFactory makes.
 * It checks that no class appears twice across all counts and groups, that each layout has one
 * cell per part, that every cell is drawn, and that every cell lies inside the unit frame. Split
 * patterns are checked by probing their thumbnail. Path shapes are checked by counting the pixels
 * they draw into a mask.
 */
package app.collage.data.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.collage.operation.Operation;
import app.motion.easing.SplitPatternBase;
import app.progress.shapes.PathShape;
import com.app.media.camera.effects.motion.layout.OverlayLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
// These tests need no app of their own.
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListFactoryTest {

    @Test
    public void everyLayoutHasOneCellPerPartInsideTheFrameAndDrawsEach() {
        Set<Class<?>> seen = new HashSet<>();
        // The unit square is widened by 0.001 on each side, so edges that round just past 0 or 1
        // still count as inside.
        RectF frame = new RectF(-0.001f, -0.001f, 1.001f, 1.001f);
        for (int parts = 1; parts <= 15; parts++) {
            List<Operation> group = new ArrayList<>(ListFactory.createCollageItems(parts));
            group.addAll(ListFactory.createStoryItems(parts));
            for (Operation op : group) {
                String name = op.getClass().getSimpleName();
                // add returns false for a class already seen, whether in the other group or at
                // another part count.
                assertTrue(name, seen.add(op.getClass()));
                // Every operation from both factories must be an OverlayLayout, or this cast
                // fails.
                OverlayLayout layout = (OverlayLayout) op;
                assertEquals(name, parts, layout.getCellCount());
                Bitmap thumbnail = layout.renderBitmap();
                for (int i = 0; i < parts; i++) {
                    RectF r = layout.getCellRect(i);
                    if (op instanceof SplitPatternBase) {
                        // left, top, width, height with y up; the thumbnail is drawn y down. Probed
                        // near a corner, clear of the cells that float over others.
                        r = new RectF(r.left, r.top, r.left + r.right, r.top + r.bottom);
                        // Probes just inside the cell's left edge: at most 0.06 in, or half the
                        // width if the cell is narrower. For example, left 0.5 and width 0.5 gives
                        // x = 0.56 × thumbnail width.
                        int x = (int) ((r.left + Math.min(r.width() / 2, 0.06f)) * thumbnail.getWidth());
                        // Flips y to match the thumbnail: 1 − top − offset. For example, top 0 and
                        // height 0.5 gives 0.94 × thumbnail height.
                        int y = (int) ((1 - r.top - Math.min(r.height() / 2, 0.06f)) * thumbnail.getHeight());
                        // An opaque white pixel at the probe means the cell drew nothing there.
                        assertNotEquals(name + " cell " + i, 0xffffffff, thumbnail.getPixel(x, y));
                    } else {
                        // Any operation that is not a split pattern must be a PathShape for this
                        // cast.
                        assertTrue(name + " cell " + i, drawnPixels((PathShape) op, i) > 0);
                    }
                    assertTrue(name + " cell " + i + " " + r, r.width() > 0 && r.height() > 0 && frame.contains(r));
                }
            }
        }
        // 16 split patterns and 84 shapes, each in exactly one group
        assertEquals(100, seen.size());
    }

    private static int drawnPixels(PathShape shape, int index) {
        // Starts fully transparent, so any non-zero pixel afterwards was drawn by the shape for
        // that cell.
        Bitmap mask = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shape.setSize(64, 64);
        shape.drawShape(new Canvas(mask), index);
        int[] pixels = new int[64 * 64];
        mask.getPixels(pixels, 0, 64, 0, 0, 64, 64);
        int count = 0;
        for (int p : pixels) {
            if (p != 0) count++;
        }
        return count;
    }
}
