/*
 * Gathers the view ids that the media picker screens look up. Each constant is copied from the
 * generated R class, so picker code names its views through one class. Two pairs of names share
 * one id.
 */
package app.mediaselector;

/**
 * View ids of the media picker screens, taken from the R class.
 */
public final class IdRes {
  public static final int adContainer = R.id.ad_container;
  public static final int bottomBarStub = R.id.bottom_bar_stub;
  public static final int collageAutoBtn = R.id.collage_auto_btn;
  public static final int collageType1Btn = R.id.collage_type1_btn;
  public static final int collageType2Btn = R.id.collage_type2_btn;
  public static final int confirmBtn = R.id.confirm_btn;
  /**
   * countTv and item_count_tv both resolve to R.id.item_count_tv, so a lookup by either name finds
   * the same view within a layout.
   */
  public static final int countTv = R.id.item_count_tv;
  public static final int footerIv = R.id.footer_iv;
  public static final int galleryBtn = R.id.gallery_btn;
  public static final int item_action_iv = R.id.item_action_iv;
  public static final int item_badge_iv = R.id.item_badge_iv;
  public static final int item_count_tv = R.id.item_count_tv;
  public static final int item_selector_count_tv = R.id.item_selector_count_tv;
  public static final int item_selector_iv = R.id.item_selector_iv;
  public static final int item_selector_name_tv = R.id.item_selector_name_tv;
  public static final int item_video_tv = R.id.item_video_tv;
  public static final int photoIv = R.id.photo_iv;
  public static final int playVv = R.id.play_vv;
  /**
   * previewBtn resolves to the same id as item_action_iv, so the preview button and the item's
   * action view are one view under two names.
   */
  public static final int previewBtn = R.id.item_action_iv;
  public static final int progressBar = R.id.progress_bar;
  public static final int removeIv = R.id.remove_iv;
  public static final int selectedContainer = R.id.selected_container;
  public static final int selectedScrollView = R.id.selected_scroll_view;
  public static final int tabLayout = R.id.tab_layout;
  public static final int titleTv = R.id.title_tv;
  public static final int toolbar = R.id.toolbar;
  public static final int videoIv = R.id.video_iv;
  public static final int viewPager = R.id.view_pager;
}
