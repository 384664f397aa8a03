package app.collage.base;

import c.h.e.a.r.h.a.ClipItem;

/**
 * Receives the clip item the user picked.
 */
public interface ItemSelectListener {
  void onItemSelected(ClipItem item);
}
