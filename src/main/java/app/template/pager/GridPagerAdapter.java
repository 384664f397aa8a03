/*
 * Splits a total item count into pages of a fixed size and creates a TemplatePageFragment for each
 * page. It passes the page's first index and the layout type through the fragment's arguments.
 */
package app.template.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class GridPagerAdapter extends FragmentStatePagerAdapter {
    private int totalCount;
    private int pageSize;
    private int layoutType;

    public GridPagerAdapter(FragmentManager supportFm, int total,
                            int layout, int pageSize) {
        super(supportFm);
        this.totalCount = total;
        this.layoutType = layout;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A zero page size yields no pages and avoids dividing by zero.
        if (pageSize == 0) {
            count = 0;
        } else {
            // Rounds up: 25 items at 10 per page gives 2, and the remainder of 5 adds a third
            // page.
            count = totalCount / pageSize;
            if (totalCount % pageSize != 0) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = new TemplatePageFragment();
        Bundle arguments = new Bundle();

        // Page 2 at 10 per page starts at index 20; these keys must match the ones
        // TemplatePageFragment.onCreate reads. The page's item count comes from the parent
        // fragment, not from pageSize.
        arguments.putInt("INTENT_START_INDEX", position * pageSize);
        arguments.putInt("INTENT_LAYOUT_TYPE", layoutType);

        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so after notifyDataSetChanged the pager drops and recreates every
        // page instead of keeping the old fragments.
        return -2;
    }
}
