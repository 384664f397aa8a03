package com.shared.ui.widget;

/**
 * Color id constants of the range progress bar, taken from the R class.
 */
public final class ColorIds {
  public static final int progress = R.color.progress;
}
