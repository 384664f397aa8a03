package app.gallery;

/**
 * View and menu item ids of the gallery, photo and video screens, taken from the R class.
 */
public final class GalleryIds {
  public static final int action_delete = R.id.action_delete;
  public static final int action_send = R.id.action_send;
  public static final int action_share = R.id.action_share;
  public static final int ad_container = R.id.ad_container;
  public static final int banner_container = R.id.banner_container;
  public static final int grid_view = R.id.grid_view;
  public static final int local_vv = R.id.local_vv;
  public static final int photos_pager = R.id.photos_pager;
  public static final int toolbar = R.id.toolbar;
}
