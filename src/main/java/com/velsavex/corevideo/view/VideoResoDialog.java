/*
 * Shows a dialog that picks one of two output resolution options and has an always-ask checkbox.
 * Each change is saved to Preferences at once, and pressing OK starts video generation on the host
 * activity.
 */
package com.velsavex.corevideo.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.BaseVideoUIActivity;
import com.xcsz.module.base.Preferences;
import com.xcsz.module.base.log.Logger;

public class VideoResoDialog extends DialogFragment {

    private static final String TAG = "VideoResoDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_video_reso, null);
        RadioGroup rg = view.findViewById(R.id.video_reso_rg);
        // A stored "0" checks the first radio button, and "1", which is also the default, checks
        // the second.
        if ("0".endsWith(Preferences.getInstance().getString("PREF_OUTPUT_VIDEO_RESO", "1"))) {
            ((RadioButton) rg.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) rg.getChildAt(1)).setChecked(true);
        }
        // The choice is saved as soon as it changes, not on OK, so dismissing the dialog keeps it.
        rg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.video_reso_b0) {
                Preferences.getInstance().putString("PREF_OUTPUT_VIDEO_RESO", "0");
            } else {
                Preferences.getInstance().putString("PREF_OUTPUT_VIDEO_RESO", "1");
            }
        });

        CheckBox alwaysAsk = view.findViewById(R.id.ask_me_cb);
        alwaysAsk.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            Logger.log(TAG, "isChecked:" + isChecked);
            Preferences.getInstance().putBoolean("PREF_ALWAYS_ASK_RESO", isChecked);
        });

        // The host activity must be a BaseVideoUIActivity, or this cast throws ClassCastException.
        builder.setView(view).setPositiveButton(android.R.string.ok, (dialogInterface, i) ->
                ((BaseVideoUIActivity) getActivity()).goVideoGenerator(null));

        return builder.create();
    }
}
