/*
 * Names the id constants of the home screen's buttons, menu items and views, each read once from
 * this package's R at class initialisation.
 */
package app.base2;

/**
 * View and menu item id constants of the home screen, taken from the R class.
 */
public final class Ids {
  /**
   * The btn_ fields keep their R names, while the others are renamed to camel case, so find a
   * field's resource on its right side rather than by its name.
   */
  public static final int btn_back = R.id.btn_back;
  public static final int btn_main = R.id.btn_main;
  public static final int btn_settings = R.id.btn_settings;
  public static final int btn_store = R.id.btn_store;
  public static final int busy_pb = R.id.busy_pb;
  public static final int contactButton = R.id.contact_button;
  public static final int contactText = R.id.contact_text;
  public static final int fragment_container = R.id.fragment_container;
  public static final int infoButton = R.id.info_button;
  public static final int menu_about = R.id.menu_about;
  public static final int menu_gallery = R.id.menu_gallery;
  public static final int menu_help = R.id.menu_help;
  public static final int menu_history = R.id.menu_history;
  public static final int menu_share = R.id.menu_share;
  public static final int policyText = R.id.policy_text;
  public static final int ratingBar = R.id.rating_bar;
}
