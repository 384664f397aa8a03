/*
 * Lists drafts supplied by a Listener, with a leading "new item" row, and passes selection, copy,
 * rename and delete back to that listener. Collapsed, a vertical list shows the new-item row plus
 * at most three items, with an expand button when there are more than three; expanding switches to
 * a two-column grid of all items and drops the new-item row. Each row's click target carries its
 * Item as a tag, null for the new-item row, and every row's more button opens one shared popup
 * that acts on selectedItem. refreshItems pulls a fresh list from the listener and runs first in
 * onCreateView, so the listener must be set before the view is created for the first fill to
 * happen.
 */
package app.picker.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.base.AppStrings;
import app.base.DrawableIds;
import app.base.LayoutIds;
import app.base.StyleIds;
import app.base.ViewIds;
import app.imageloader.ImageLoader;
import app.log.AppLog;
import app.base.service.draft.DraftModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ListDialogFragment extends Fragment {

    /**
     * Supplies the items and receives user actions; onItemSelected gets null when the new-item row
     * is tapped.
     */
    public interface Listener {
        List<Item> getItems();

        void onItemSelected(@Nullable Pair<? extends DraftModel, File> item);
        void onItemRemoved(@Nullable Pair<? extends DraftModel, File> item);
        void onItemRenamed(@NonNull Pair<? extends DraftModel, File> item, @NonNull String name);
        void onItemCopied(@NonNull Pair<? extends DraftModel, File> item);
    }

    public static class Item {
        /**
         * Passed back to the listener unchanged for every action on this item.
         */
        @NonNull public Pair<? extends DraftModel, File> source;
        public String subtitle;
        public String title;
        /**
         * Parsed with Uri.parse and loaded at 500x500; null leaves the thumbnail empty.
         */
        public String imageUri;
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override public void onBindViewHolder(@NonNull ItemViewHolder holder, int pos) {
            // Collapsed, position 0 is the new-item row and item i sits at position i + 1, e.g.
            // position 2 shows items[1]; expanded, positions map to items directly.
            if (expanded || pos != 0) {
                int idx = !expanded ? pos - 1 : pos;
                holder.moreButton.setVisibility(View.VISIBLE);
                final Item item = items.get(idx);
                if (item != null) {
                    // The tag and click handler go on the thumbnail's parent, so tapping that
                    // container selects the item.
                    ViewGroup imgOwner = (ViewGroup) holder.thumbnail.getParent();

                    imgOwner.setTag(item);
                    imgOwner.setOnClickListener(onItemClickListener);

                    holder.titleView.setText(item.title);
                    holder.subtitleView.setText(item.subtitle);
                    // Cleared before the load so a recycled holder does not keep showing the
                    // previous item's image.
                    holder.thumbnail.setImageBitmap(null);
                    if (item.imageUri != null) {
                        ImageLoader.load(getContext(), Uri.parse(item.imageUri), holder.thumbnail, null, 500, 500, 0);
                    }
                    holder.moreButton.setTag(item);
                    holder.moreButton.setOnClickListener(onMoreClickListener);
                }
            } else {

                holder.titleView.setText(AppStrings.newItem);
                holder.subtitleView.setText("");
                ViewGroup imgOwner = (ViewGroup) holder.thumbnail.getParent();

                imgOwner.setTag(null);
                imgOwner.setOnClickListener(onItemClickListener);

                // INVISIBLE rather than GONE keeps the row's layout the same as item rows.
                holder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(DrawableIds.iconCrop));
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
        }

        @NonNull @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemLayout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            AppLog.debugWithTag("FragListDialog", "getItemCount:" + items.size());
            if (expanded) {
                return items.size();
            } else {
                // Collapsed count is items + 1 capped at 4: no items gives 1 row, 2 items give 3,
                // and 10 items give 4, which is the new-item row plus three items.
                return Math.min(items.size() + 1, 4);
            }
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView thumbnail;
        ImageButton moreButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(ViewIds.thumbnail);
            this.titleView = itemView.findViewById(ViewIds.title);
            this.subtitleView = itemView.findViewById(ViewIds.subtitle);
            this.moreButton = itemView.findViewById(ViewIds.moreButton);
        }
    }

    private List<Item> items;
    private ItemAdapter itemAdapter;
    @Nullable private Listener listener;
    private TextView expandButton;
    /**
     * Set false in onCreate and true by onExpandClick; nothing here sets it back.
     */
    private boolean expanded;

    /**
     * Set by the more button and read later by the popup actions and the rename confirmation.
     */
    private Item selectedItem;
    private PopupWindow popup;

    /**
     * Built once and shared by every row and menu entry; each handler tells rows apart by the
     * clicked view's tag or id.
     */
    private final View.OnClickListener onItemClickListener = view -> onItemClick(view);
    private final View.OnClickListener onMoreClickListener = view -> onMoreClick(view);
    private final View.OnClickListener onPopupClickListener = view -> onPopupItemClick(view);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        expanded = false;
        items = new ArrayList<>();
        itemAdapter = new ItemAdapter();
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.listLayout, null);
        RecyclerView listView = rootView.findViewById(ViewIds.itemList);
        AppLog.debugWithTag("FragListDialog", "draftParamList.size:" + items.size());

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(itemAdapter);

        expandButton = rootView.findViewById(ViewIds.expandButton);
        expandButton.setOnClickListener(view -> onExpandClick(listView, rootView, view));

        // Tapping the root outside the list triggers back navigation.
        rootView.setOnClickListener(view -> onBackClick(view));
        refreshItems();
        return rootView;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void refreshItems() {
        // Does nothing until both a listener and the adapter exist.
        if (listener != null & itemAdapter != null) {
            List<Item> items = listener.getItems();
            // Cleared even when the listener returns null, which leaves an empty list with only
            // the new-item row.
            this.items.clear();

            if (items != null) {
                // The button appears only when the collapsed view would hide items, matching the
                // three-item cap in getItemCount.
                if (items.size() > 3 && !expanded) {
                    expandButton.setVisibility(View.VISIBLE);
                } else {
                    expandButton.setVisibility(View.GONE);
                }

                this.items.addAll(items);
            }
            itemAdapter.notifyDataSetChanged();
        }
    }

    private void onItemClick(View view) {
        AppLog.debugWithTag("FragListDialog", "onTextClickListener()");
        if (listener != null) {
            if (view.getTag() instanceof Item) {
                Item item = (Item) view.getTag();
                listener.onItemSelected(item.source);
            } else {
                AppLog.debugWithTag("FragListDialog", "createNew()");
                listener.onItemSelected(null);
            }
        }
    }

    private void onMoreClick(View view) {
        AppLog.debugWithTag("FragListDialog", "onMoreClickListener()");
        if (view.getTag() instanceof  Item) {
            selectedItem = (Item) view.getTag();
            showPopup(view);
        }
    }

    private void onPopupItemClick(View view) {
        AppLog.debugWithTag("FragListDialog", "");
        // Dispatches by the id of the tapped menu entry; rename only opens a dialog, and the
        // listener is called later from onRenameConfirm.
        if (view.getId() == ViewIds.menuCopy) {
            if (listener != null && selectedItem != null)
                listener.onItemCopied(selectedItem.source);
        } else if (view.getId() == ViewIds.menuRename) {
            if (selectedItem != null) {
                showRenameDialog(selectedItem.title);
            }
        } else if (view.getId() == ViewIds.menuDelete) {
            if (listener != null && selectedItem != null)
                listener.onItemRemoved(selectedItem.source);
        }
        // The popup closes after any entry is tapped.
        popup.dismiss();
    }

    private void onExpandClick(RecyclerView listView, View rootView, View button) {
        expanded = true;
        ViewGroup.LayoutParams parms = listView.getLayoutParams();
        parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
        parms.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(parms);
        // Two columns of all items on a dark background; the adapter is notified because both the
        // count and the position mapping depend on expanded.
        listView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rootView.setBackgroundColor(0xFF3F3F3F);
        button.setVisibility(View.GONE);
        itemAdapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        AppLog.debugWithTag("FragListDialog", "view.onClick()");
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onRenameConfirm(EditText inputView, DialogInterface dialog, int id) {
        String text = inputView.getText().toString();
        // Empty text is ignored, so an item cannot be renamed to an empty string.
        if (selectedItem != null && text.length() > 0) {
            if (listener != null) {
                listener.onItemRenamed(selectedItem.source, text);
            }
        }
    }

    private void showPopup(View anchor) {
        // The popup is built once on first use and reused for every more button, only re-anchored
        // each time.
        if (popup == null) {
            // initialize a pop up window type
            View popupView = LayoutInflater.from(getContext()).inflate(LayoutIds.popupMenu, null);
            popup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);

            TextView menuCopy = popupView.findViewById(ViewIds.menuCopy);
            TextView menuRename = popupView.findViewById(ViewIds.menuRename);
            TextView menuDelete = popupView.findViewById(ViewIds.menuDelete);

            menuCopy.setOnClickListener(onPopupClickListener);
            menuRename.setOnClickListener(onPopupClickListener);
            menuDelete.setOnClickListener(onPopupClickListener);
        }
        popup.showAsDropDown(anchor);
    }

    private void showRenameDialog(String name) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), StyleIds.styleDefault);
        EditText inputView = new EditText(getContext());

        inputView.setMaxLines(1);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        inputView.setText(name);

        builder.setView(inputView);

        builder.setTitle(AppStrings.renameTitle);
        // The confirmation reads the input text when OK is pressed, not when the dialog opens.
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> onRenameConfirm(inputView, dialog, id));
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
        builder.show();
    }
}
