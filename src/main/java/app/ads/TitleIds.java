/*
 * Exposes one view id from the R class as a public constant.
 */
package app.ads;

public final class TitleIds {
  public static final int titleView = R.id.ad_title;
}
