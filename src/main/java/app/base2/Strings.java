/*
 * Short names for the home screen's string ids, read from this package's R once when the class
 * loads.
 */
package app.base2;

/**
 * String id constants of the home screen, its fragments and the permission dialogs, taken from
 * the R class.
 */
public final class Strings {
  /**
   * Audio, camera and storage each have both a title id and a message id.
   */
  public static final int audioPermissionMessage = R.string.audio_permission_message;
  public static final int audioPermissionTitle = R.string.audio_permission_title;
  public static final int cameraPermissionMessage = R.string.camera_permission_message;
  public static final int cameraPermissionTitle = R.string.camera_permission_title;
  /**
   * feedbackEmail and supportEmail are two distinct resources, so changing one address leaves the
   * other as it is.
   */
  public static final int feedbackEmail = R.string.feedback_email;
  public static final int feedbackMessage = R.string.feedback_message;
  public static final int feedbackTitle = R.string.feedback_title;
  /**
   * imagesDirName is a string resource, so the folder name it gives follows any translation of
   * that resource.
   */
  public static final int imagesDirName = R.string.images_dir_name;
  public static final int infoTitle = R.string.info_title;
  public static final int privacyPolicy = R.string.privacy_policy;
  public static final int rateAppMessage = R.string.rate_app_message;
  public static final int rateAppTitle = R.string.rate_app_title;
  public static final int shareAppTitle = R.string.share_app_title;
  public static final int storagePermissionMessage = R.string.storage_permission_message;
  public static final int storagePermissionTitle = R.string.storage_permission_title;
  public static final int supportEmail = R.string.support_email;
}
