/*
 * Splash screen that holds back launch until the user has agreed to the terms, recorded as the
 * PREF_AGREE_PRIVACY_TERMS flag. Before agreement, the policy button launches only when the
 * checkbox is ticked, and the policy text opens a dialog with the HTML terms.
 */
package com.velsavex.videocollage;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import app.base.PermissionActivity;
import app.base2.AppPreferences;
import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PrivacySplashVideoScreen extends PermissionActivity {
	
	@Override
	protected void scheduleLaunch() {
		// Without the flag nothing is scheduled here; onBtnClick starts the launch itself once the
		// user agrees.
		if (AppPreferences.getCurrent().getBoolean("PREF_AGREE_PRIVACY_TERMS", false)) {
			super.scheduleLaunch();
		}
	}
	
	public void onBtnClick(View v) {
		if (v.getId() == R.id.policy_btn) {
			if (((CheckBox)findViewById(R.id.policy_cb)).isChecked()) {
				AppPreferences.getCurrent().putBoolean("PREF_AGREE_PRIVACY_TERMS", true);
				// Calls the superclass directly, skipping the flag check in the override above.
				super.scheduleLaunch();
			} else {
				AppUtils.showCenteredToast(this, getString(R.string.str_agree_terms_policy));
			}
		} else if (v.getId() == R.id.policy_tv) {
			showTermsDialog();
		}
	}

	private void showTermsDialog() {
    	new MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
    	.setTitle(R.string.title_terms_policy)
    	.setMessage(Html.fromHtml(getString(R.string.terms_privacy)))
    	.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppPreferences.getCurrent().getBoolean("PREF_AGREE_PRIVACY_TERMS", false)) {
			// The null check allows layouts without the policy section; once the user has agreed,
			// both policy rows are hidden.
			if (findViewById(R.id.policy_btn_ll) != null) {
				findViewById(R.id.policy_btn_ll).setVisibility(View.GONE);
				findViewById(R.id.policy_terms_ll).setVisibility(View.GONE);
			}
		}
	}
	
}
