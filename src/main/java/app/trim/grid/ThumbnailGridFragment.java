package app.trim.grid;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.base.DrawableIds;
import app.base.LayoutIds;
import app.base.ViewIds;
import app.base2.BaseApp;
import app.collage.operation.Operation;
import app.util.FileUtils;

import java.util.List;

/**
 * Abstract base class for a fragment that displays a GridView with a list of
 * items (e.g., Operations from thumbnails or file paths).
 */
public abstract class ThumbnailGridFragment extends Fragment {

    // A listener to notify the parent activity of a selection.
    public interface SelectionListener {
        void onItemSelected(int position, Operation item);
    }

    protected List<Operation> items;
    protected BaseAdapter adapter;
    protected int selectedIndex;
    protected Drawable placeholderDrawable;

    private int columnWidth;
    private SelectionListener selectionListener;

    /**
     * Subclasses must implement this to load their specific data into the 'items' list.
     */
    protected abstract void loadItems();

    // Click handler invoked by the OnItemClickListener set in onCreateView.
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as the index into items.
        selectItem(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.thumbnailGrid, container, false);
        GridView gridView = view.findViewById(ViewIds.grid);

        // columnWidth is set in onCreate, which runs before this. Every cell is square.
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(columnWidth, columnWidth);

        // The adapter is created once and reused when the view is recreated.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // Returns 0 while items is null, so getView is never asked for rows then.
                    return items == null ? 0 : items.size();
                }

                @Override
                public Object getItem(int pos) {
                    return null;
                }

                @Override
                public long getItemId(int pos) {
                    return pos;
                }

                @Override
                public View getView(int pos, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = new ImageView(getActivity());
                        // This padding is in raw pixels, not density-scaled.
                        convertView.setPadding(10, 10, 10, 10);
                    }
                    // Set on recycled views too, so every cell keeps the same size.
                    convertView.setLayoutParams(params);

                    // Safety check in case items list is shorter than expected position
                    if (pos < items.size()) {
                        Operation item = items.get(pos);
                        ImageView imageView = (ImageView) convertView;

                        // Load bitmap (asset path vs. direct bitmap)
                        if (item.getAssetPath() != null) {
                            imageView.setImageBitmap(FileUtils.decodeSampledBitmap(item.getAssetPath()));
                        } else {
                            imageView.setImageBitmap(item.getThumbnail());
                        }

                        // Mark selected item with background
                        updateItemSelection(pos, imageView);
                    }

                    return convertView;
                }
            };
        }

        gridView.setAdapter(adapter);

        // Forward clicks to onItemClick
        gridView.setOnItemClickListener((adapterView, v, position, id) -> {
            onItemClick(adapterView, v, position, id);
        });

        // Scrolls back to the selected cell when the view is recreated.
        gridView.setSelection(selectedIndex);
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    protected void updateItemSelection(int pos, ImageView imageView) {
        // Only the cell at selectedIndex gets the background; all others are cleared.
        if (pos == selectedIndex) {
            imageView.setBackgroundDrawable(placeholderDrawable);
        } else {
            imageView.setBackgroundDrawable(null);
        }
    }

    protected void selectItem(int pos) {
        // pos must be within items when a listener is set, or items.get throws.
        selectedIndex = pos;
        if (selectionListener != null) {
            selectionListener.onItemSelected(pos, items.get(pos));
        }
        // Redraws all cells so the highlight moves to the new selection.
        adapter.notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calculate grid cell size based on screen width (8 columns approx)
        columnWidth = BaseApp.getScreenWidthOf(getActivity()) / 8;

        // Load the default "selected" background drawable
        if (placeholderDrawable == null) {
            placeholderDrawable = getActivity().getResources().getDrawable(DrawableIds.iconBack);
        }

        // Items are loaded only when still unset, so a retained instance keeps its list.
        if (items == null) {
            loadItems();
        }
    }
}
