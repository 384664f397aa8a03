/*
 * Builds a dialog for choosing the output video resolution, with one radio button per entry in a
 * string-array resource, optionally followed by an estimated file size computed from the length,
 * aspect ratio and frame rate in the fragment arguments. The saved preference chooses which button
 * starts checked. Each change of selection is written to preferences at once, as is the always-ask
 * checkbox. The OK button only hands a null result to the host activity, which must be a
 * BaseVideoUiActivity.
 */
package app.video.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.base2.AppPreferences;
import app.log.AppLog;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.StyleIds;
import app.base.ViewIds;
import app.collage.ui.BaseVideoUiActivity;
import app.media.util.VideoUtils;

/*
 * Dialog to allow user to select output video resolution.
 */
public class VideoResoDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext(), StyleIds.styleDefault);

    // Arguments must be set before the dialog is shown; missing keys read as 0 or false, except
    // the size flag, which defaults to true.
    final int videoDurationMs = getArguments().getInt("BUNDLE_VIDEO_LENGTH");
    final float videoResoRatio = getArguments().getFloat("BUNDLE_VIDEO_RESO_RATIO");
    final double videoFramerate = getArguments().getDouble("BUNDLE_VIDEO_FRAMERATE");
    final boolean showVideoSize = getArguments().getBoolean("BUNDLE_SHOW_VIDEO_SIZE", true);

    AppLog.debugWithTag("VideoResoDialog", "videoDurationMs:" + videoDurationMs);

    final View v = getActivity().getLayoutInflater().inflate(LayoutIds.videoResoDialog, null);
    final RadioGroup group = v.findViewById(ViewIds.resoRadioGroup);
    // resos holds the stored preference values and resoStrings the visible labels; both are
    // indexed by the same position, so resos needs at least as many entries as resoStrings.
    final String[] resos = getContext().getResources().getStringArray(LayoutIds.overlayLayout);
    final String[] resoStrings = getContext().getResources().getStringArray(LayoutIds.mainLayout);
    final String[] sizes = new String[resoStrings.length];

    if (showVideoSize) {
      for (int i = 0; i < sizes.length; i++) {
        sizes[i] = VideoUtils.estimateFileSize(resos[i], videoResoRatio, videoFramerate, videoDurationMs);
      }
    }

    for (int i = 0; i < resoStrings.length; i++) {
      final RadioButton rb = new RadioButton(getContext());
      // Generated ids let the change listener below map a checked id back to its child position.
      rb.setId(View.generateViewId());
      if (showVideoSize)
        rb.setText(resoStrings[i] + " (" + sizes[i] + ")");
      else
        rb.setText(resoStrings[i]);
      group.addView(rb);
    }
    // Finds the saved value's position in resos. With resos {"480","720","1080"} and saved "720",
    // index ends at 1; an unknown value runs off the end to 3.
    final String reso = AppPreferences.getCurrent().getString("PREF_OUTPUT_VIDEO_SIZE", "720");
    int index = 0;
    for (final String r : resos) {
      if (r.equals(reso)) break;
      index++;
    }

    // An unmatched value, or one beyond the created buttons, falls back to the first button.
    if (index >= group.getChildCount()) {
      index = 0;
    }

    final int checked = index;
    ((RadioButton) group.getChildAt(checked)).setChecked(true);

    group.setOnCheckedChangeListener((radioGroup, i) -> {
      // Stays 0 if no child has the checked id.
      int savedFlavor = 0;
      for (int j = 0; j < group.getChildCount(); j++) {
        if (group.getChildAt(j).getId() == i) {
          savedFlavor = j;
          break;
        }
      }
      // Buttons and values share positions, so the chosen child's position selects its preference
      // value.
      if (savedFlavor < resos.length)
        AppPreferences.getCurrent().putString("PREF_OUTPUT_VIDEO_SIZE", resos[savedFlavor]);
    });

    final CheckBox checkBox = v.findViewById(ViewIds.alwaysAskCheckBox);
    checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
      AppLog.debugWithTag("VideoResoDialog", "isChecked:" + isChecked);
      AppPreferences.getCurrent().putBoolean("PREF_ALWAYS_ASK_RESO", isChecked);
    });

    // The selection and checkbox state are already persisted by the listeners, so OK only closes
    // out the host activity.
    dialogBuilder.setView(v).setTitle(AppStrings.resoDialogTitle).setPositiveButton(android.R.string.ok, (dialogInterface, i) -> VideoResoDialog.this.onCancelClicked(dialogInterface, i));

    // Create the AlertDialog object and return it
    return dialogBuilder.create();

  }

  /**
   * The cast fails with ClassCastException if the hosting activity is not a BaseVideoUiActivity.
   */
  private void onCancelClicked(DialogInterface dialogInterface, int i) {
    ((BaseVideoUiActivity) getActivity()).finishWithResult(null);
  }

}
