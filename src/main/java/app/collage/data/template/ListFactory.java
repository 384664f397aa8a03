/*
 * Builds the lists of collage templates a picker shows by filtering two fixed arrays on each
 * entry's cell count. patterns() and shapes() make fresh instances on each call; select keeps, in
 * array order, the entries whose getCellCount equals one count; upTo joins select's groups for
 * counts from 1 upward. The four public methods only choose which array to use and which of these
 * two filters to apply.
 */
package app.collage.data.template;

import app.collage.operation.Operation;
import app.collage.template.grid.model.PageItemView;
import app.motion.easing.*;
import app.progress.shapes.*;

import java.util.ArrayList;
import java.util.List;

/**
 * The template catalogue: every split pattern (collage type 1) and path shape (type 3), grouped by
 * part count. Each call makes new instances, so a caller may size and border its own. A template
 * is known by its part count and its index in that group (layoutIndex = parts * 100 + index), so
 * the order below must not change.
 */
public final class ListFactory {

    /**
     * Array order fixes the order inside each part-count group, so inserting an entry ahead of
     * others shifts the index of every later entry with the same cell count.
     */
    private static Operation[] patterns() {
        return new Operation[]{
                new BezierEase10(), new BezierEase13(), new BezierEase14(), new BezierEase15(),
                new BezierEase16Reversed(), new BezierEase16Shifted(), new BezierEase22(),
                new BezierEase9(), new BezierEaseSymmetric(), new BezierEaseThreeSpan(),
                new FiveCellPattern(), new FourCellPattern(), new SixCellPattern(),
                new ThreeCellPattern(), new TwoSplitPattern(), new WideSplitPattern()
        };
    }

    /**
     * The same rule holds here as for patterns(): if two two-cell entries swap places, the saved
     * layout indexes for those two now name each other's shape.
     */
    private static Operation[] shapes() {
        return new Operation[]{
                new ArcAndQuarters(), new ArcHalfPairShape(), new ArcMix(), new ArcMixAlt(),
                new ArcPairShape(), new ArcQuadrants(), new BarsFourShape(), new ChevronPaths(),
                new CirclePath(), new CurvedPetalPairShape(), new DiagonalSplitShape(),
                new FourCirclePath(), new HalfCircleArrows(), new HalfCircleSwapShape(),
                new HalfLoopPath(), new HalfMoonSwapShape(), new HeptagonStar(),
                new HeptagonStarSmall(), new HexSplitShapes(), new HexagonCross(), new HexagonFan(),
                new LeafPairShape(), new MirroredPetalShape(), new MirroredShape(),
                new NineDotGridShape(), new NineGrid(), new OctagonStarShape(), new OvalPairShape(),
                new PairLeaves(), new PentagonArrowShape(), new PentagonStar(),
                new PentagonStarInner(), new PentagonWedgeShape(), new PetalPairShape(),
                new PetalShape(), new PolygonPetal(), new QuadArcs(), new QuadArcsAlt(),
                new QuadArcsOffset(), new QuadArcsSkew(), new QuadCornerShape(),
                new QuadSquareFanShape(), new QuadWedge(), new QuadrantsWithCircle(),
                new QuarterArcs(), new QuarterCircleShape(), new ReversedWaveSegments(),
                new RotatingSixSegmentShape(), new RotatingSpinShape(), new RotatingStarShape(),
                new RoundedQuadShape(), new SixPetal(), new SixPetalBlend(), new SixPieceShape(),
                new SixSegmentShape(), new SixStarShape(), new SkewOvalPairShape(),
                new SlantedFanShape(), new SlantedHalfShape(), new SlantedSwapShape(),
                new SpinnerSegments(), new SplitTriangles(), new SquareBlocksAlt(),
                new SquareFourBlocks(), new StarPolygonShape(), new TearDropPath(),
                new TriWedgeShape(), new TriangleArcShape(), new TriangleArrow(), new TriangleBar(),
                new TriangleCirclePath(), new TriangleCross(), new TriangleFanPath(),
                new TriangleFanShape(), new TriangleSkewShape(), new TriangleWedge(),
                new TwelveStarShape(), new TwoCirclePath(), new WaveNine(), new WaveNineReversed(),
                new WaveNineSoft(), new WaveNineWide(), new WaveSegments(), new ZigzagShape()
        };
    }

    /**
     * Returns an empty list when no entry has numOfParts cells, for example for 0 or a negative
     * count.
     */
    private static List<Operation> select(Operation[] all, int numOfParts) {
        List<Operation> group = new ArrayList<>();
        for (Operation item : all) {
            // Every entry must be a PageItemView, or the cast throws ClassCastException and the
            // whole call fails.
            if (((PageItemView) item).getCellCount() == numOfParts) {
                group.add(item);
            }
        }
        return group;
    }

    private static List<Operation> upTo(Operation[] all, int maxParts) {
        List<Operation> items = new ArrayList<>();
        // Counts run from 1, so entries with zero cells never appear, and a maxParts below 1 gives
        // an empty list; with maxParts 3 the array is scanned three times, and the result holds
        // every one-cell entry, then every two-cell entry, then every three-cell entry.
        for (int parts = 1; parts <= maxParts; parts++) {
            // An entry whose cell count stays fixed is added under one count only, so the result
            // has no duplicates.
            items.addAll(select(all, parts));
        }
        return items;
    }

    /** Split patterns with numOfParts cells. */
    public static List<Operation> createStoryItems(int numOfParts) {
        return select(patterns(), numOfParts);
    }

    /** Path shapes with numOfParts cells. */
    public static List<Operation> createCollageItems(int numOfParts) {
        return select(shapes(), numOfParts);
    }

    /** Split patterns of 1 to maxParts cells, by part count. */
    public static List<Operation> createTopItems(int maxParts) {
        return upTo(patterns(), maxParts);
    }

    /** Path shapes of 1 to maxParts cells, by part count. */
    public static List<Operation> createBottomItems(int maxParts) {
        return upTo(shapes(), maxParts);
    }
}
