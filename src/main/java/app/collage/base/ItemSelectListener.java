/*
 * Single-method callback that is handed the ClipItem when one is selected.
 */
package app.collage.base;

import app.editor.overlay2.widget.item.ClipItem;

public interface ItemSelectListener {
  void onItemSelected(ClipItem item);
}
