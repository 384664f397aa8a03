package app.base2;

/**
 * Layout id constants of the home screen and its fragments, taken from the R class.
 */
public final class Layouts {
  public static final int activity_home = R.layout.activity_home;
  public static final int contactLayout = R.layout.fragment_contact;
  public static final int homeLayout = R.layout.fragment_home;
  public static final int infoLayout = R.layout.fragment_info;
  public static final int policyLayout = R.layout.fragment_policy;
  public static final int ratingDone = R.layout.view_rating_done;
  public static final int ratingView = R.layout.view_rating;
}
