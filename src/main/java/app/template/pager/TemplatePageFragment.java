/*
 * Shows one page of templates in a grid inside a parent TemplateFragment, which it casts to
 * without a check. onCreate picks the parent's top or bottom template list from the layout type
 * and cuts out the page's slice from the start index argument and the per-page count. onCreateView
 * then fills a GridView with ImageViews, and the parent draws each preview. A click passes the
 * chosen Operation back to the parent. Because onCreate narrows the list first, grid positions
 * index the slice directly.
 */
package app.template.pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.collage.DimenIds;
import app.collage.IdRes;
import app.collage.LayoutRes;
import app.collage.operation.Operation;
import app.collage.template.grid.model.PageItemView;
import app.collage.fragment.TemplateFragment;
import app.log.AppLog;

import java.util.List;

public class TemplatePageFragment extends Fragment implements AdapterView.OnItemClickListener {
    private int countPerPage;
    private int layoutType;
    /**
     * After onCreate this is a subList view of the parent's list, not a copy.
     */
    private List<Operation> templates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppLog.debugWithTag("TemplatePageFragment", "onCreateView()");
        final View root = inflater.inflate(LayoutRes.fragment_template_page, container, false);

        // The padding dimension is doubled and applied to every side, e.g. 4 px becomes 8 px on
        // each edge.
        final int padding =  (int) (
                getResources().getDimensionPixelSize(DimenIds.grid_item_padding) * 2
        );
        GridView gridView = root.findViewById(IdRes.grid_templates);

        gridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // Reports an empty grid while no list has been set.
                return templates == null ? 0 : templates.size();
            }

            @Override
            public Object getItem(int position) {
                // Items are not exposed here; the click handler reads templates itself.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imgPreview;
                // Padding is only set on new views; reused ones already have it.
                if (convertView == null) {
                    imgPreview = new ImageView(getActivity());
                    imgPreview.setPadding(padding, padding, padding, padding);
                } else {
                    imgPreview = (ImageView) convertView;
                }

                // Each element must be a PageItemView, or the cast throws.
                PageItemView oper = (PageItemView) templates.get(position);
                ((TemplateFragment) getParentFragment())
                        .bindPreview("T1", imgPreview, oper);

                return imgPreview;
            }
        });
        gridView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.debugWithTag("TemplatePageFragment", "onDestroyView() " + layoutType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated page keeps the same slice even if the parent's per-page count has
        // changed.
        outState.putInt("countPerPage", countPerPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts within the slice, matching the grid's own indices.
        Operation op = templates.get(position);
        ((TemplateFragment) getParentFragment()).selectTemplate(op);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debugWithTag("TemplatePageFragment", "onCreate()");
        int startIndex = getArguments().getInt("INTENT_START_INDEX");
        layoutType = getArguments().getInt("INTENT_LAYOUT_TYPE");
        AppLog.debugWithTag("TemplatePageFragment", "onCreate() " + layoutType);
        // Type 2 uses the parent's bottom items and type 1 its top items.
        if (layoutType == 2) {
            templates = ((TemplateFragment) getParentFragment()).getBottomItems();
        } else if (layoutType == 1) {
            templates = ((TemplateFragment) getParentFragment()).getTopItems();
        }

        // A restored page uses its saved count instead of asking the parent again.
        if (savedInstanceState != null) {
            countPerPage = savedInstanceState.getInt("countPerPage");
        } else {
            countPerPage = ((TemplateFragment) getParentFragment()).getItemsPerPage();
        }

        // The end is clamped to the list size, e.g. start 20, count 9 and 25 templates give end 25
        // and 5 items; startIndex itself must not exceed the size.
        int endIndex = startIndex + countPerPage;

        if(endIndex > templates.size()) {
            endIndex = templates.size();
        }

        List<Operation> subList = templates.subList(startIndex, endIndex);

        templates = subList;

        AppLog.debugWithTag("TemplatePageFragment",
                "fragment onCreate() countPerPage:"
                        + countPerPage + " endIndex:" + endIndex + " ops size:" + templates.size());
    }
}
