/*
 * Shows the top and bottom operation lists as two paged grids that share one items-per-page count,
 * and keeps their pages in step. After the top pager's first layout, setupLayout derives that
 * count from the pager's size with six columns, sizes every item, attaches a GridPagerAdapter and
 * a CirclePageIndicator to each pager, and links the indicators. The lists are built in onCreate
 * and rebuilt lazily by the getters when missing.
 */
package app.collage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import app.collage.ui2.DividerIds;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;
import app.log.AppLog;
import app.collage.operation.Operation;
import app.collage.template.grid.model.PageItemView;
import app.sticker.ui.BaseTabFragment;
import app.collage.data.template.ListFactory;
import app.template.pager.GridPagerAdapter;
import app.template.pager.CirclePageIndicator;

import java.util.List;

public class TemplateFragment extends BaseTabFragment {

    /**
     * Reads itemsPerPage, so it must run after setupLayout has computed it; the tone value is
     * passed to the adapter as given.
     */
    private CirclePageIndicator setupPager(View view, int pagerId, int dotViewId, int totalItems, int tone) {
        ViewPager pager = view.findViewById(pagerId);

        pager.setAdapter(new GridPagerAdapter(getChildFragmentManager(), totalItems, tone, itemsPerPage));

        CirclePageIndicator indicatorView = view.findViewById(dotViewId);
        indicatorView.setViewPager(pager);

        return indicatorView;
    }

    /**
     * With a 720x400 pager, items are 720 / 6 = 120 wide, 400 / 120 = 3 rows fit, and itemsPerPage
     * is 18.
     */
    private void setupLayout(View view, int vpWidth, int vpHeight) {
        AppLog.debugWithTag("TemplateFragment1", "initUI()");

        if (vpWidth == 0 || vpHeight == 0) {
            return;
        }

        int itemWidth = vpWidth / 6;
        int numOfRows = vpHeight / itemWidth;
        itemsPerPage = numOfRows * 6;

        AppLog.debugWithTag("TemplateFragment1", "numOfRows:" + numOfRows + " countPerPage:" + itemsPerPage);

        // Returning here also avoids the division by itemsPerPage below.
        if (itemsPerPage == 0) {
            // height is less than one whole row
            return;
        }

        // Four divider widths are removed from each item, two per side; with a 4 px divider a 120
        // px item becomes 104.
        itemWidth -= getResources().getDimensionPixelSize(DividerIds.dividerView) * 2 * 2;

        //noinspection unchecked
        for (PageItemView template : (List<PageItemView>) (List<?>) topItems) {
            template.setSize(itemWidth);
        }

        //noinspection unchecked
        for (PageItemView template : (List<PageItemView>) (List<?>) bottomItems) {
            template.setSize(itemWidth);
        }

        CirclePageIndicator topIndicator = setupPager(view, ViewIds.top_pager, ViewIds.top_indicator,
                getTopItems().size(), 1);

        CirclePageIndicator bottomIndicator = setupPager(view, ViewIds.bottom_pager, ViewIds.bottom_indicator,
                getBottomItems().size(), 2);

        // Page counts round up: 25 items at 18 per page give 1 full page plus 1 partial, so 2.
        int topPagesCount = getTopItems().size() / itemsPerPage;
        int bottomPagesCount = getBottomItems().size() / itemsPerPage;
        topPagesCount += getTopItems().size() % itemsPerPage == 0 ? 0 : 1;
        bottomPagesCount += getBottomItems().size() % itemsPerPage == 0 ? 0 : 1;

        final int topPages = topPagesCount;
        final int bottomPages = bottomPagesCount;

        topIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page index is forwarded only when the other pager has that many pages, so the
                // longer list can page past the shorter one's end.
                if (position < bottomPages) {
                    bottomIndicator.setCurrentItem(position);
                }
            }
        });

        bottomIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < topPages) {
                    topIndicator.setCurrentItem(position);
                }
            }
        });

        // The item width is applied after both pagers exist.
        applyItemWidth(itemWidth);
    }

    /**
     * Both lists are always rebuilt together.
     */
    private void initLists() {
        topItems = ListFactory.createTopItems(10);
        bottomItems = ListFactory.createBottomItems(10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debugWithTag("TemplateFragment1", "onCreateView()");

        final View view = inflater.inflate(LayoutIds.fragment_template, container, false);
        final ViewPager pager = view.findViewById(ViewIds.top_pager);

        // The listener removes itself first so layout runs once; the bottom pager uses the sizes
        // measured on the top pager.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int vpWidth = pager.getWidth();
                        int vpHeight = pager.getHeight();

                        AppLog.debugWithTag("TemplateFragment1", "vpWidth:" + vpWidth + " vpHeight:" + vpHeight);
                        setupLayout(view, vpWidth, vpHeight);
                    }
                });

        return view;
    }

    /**
     * If either getter finds its list null it rebuilds both lists, replacing the other one too.
     */
    public List<Operation> getBottomItems() {
        if (bottomItems == null) {
            initLists();
        }

        return bottomItems;
    }

    public List<Operation> getTopItems() {
        if (topItems == null) {
            initLists();
        }

        return topItems;
    }

    /**
     * Holds the last value computed by setupLayout, which is 0 when the pager is shorter than one
     * row.
     */
    public int getItemsPerPage() {
        return itemsPerPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the lists here means the getters return them without rebuilding once the
        // fragment is created.
        initLists();

    }
}
