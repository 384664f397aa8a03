/*
 * Settings screen for random-operation choices and options that depend on the mode. The activity
 * hosts SettingsFragment and a RectAd in the ad container, and the static getRandomOperations lets
 * other code read the saved operation set for an operation type. The fragment reads
 * INTENT_SETTINGS_MODE and INTENT_SETTINGS_TYPE from the host intent, removes preferences that
 * don't apply, and binds the PREF_RANDOM_OPERATIONS multi-select list to the mode's label, value
 * and default arrays. Both paths store the chosen set in AppPreferences under
 * PREF_SETTINGS_RANDOM_OPS followed by the mode number, with the mode's default array as fallback.
 */
package app.collage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import app.ads.RectAd;
import app.base2.AppPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {

  private RectAd settingsDelegate;

  /**
   * Returns the saved set of operation values for operationType, or its defaults when nothing is
   * saved; for example, type 31 reads key PREF_SETTINGS_RANDOM_OPS31 with random_ops_defaults_31
   * as fallback. Unknown types use the defaults of type 1 but still read under their own key.
   */
  public static Set<String> getRandomOperations(int operationType, Context context) {
    int defaultsArrayId;
    switch (operationType) {
      case 11:
        defaultsArrayId = ArrayRes.random_ops_defaults_11;
        break;
      case 21:
        defaultsArrayId = ArrayRes.random_ops_defaults_21;
        break;
      case 41:
        defaultsArrayId = ArrayRes.random_ops_defaults_41;
        break;
      // Type 61 takes the defaults array of 6 here.
      case 51:
        defaultsArrayId = ArrayRes.random_ops_defaults_51;
        break;
      case 61:
        defaultsArrayId = ArrayRes.random_ops_defaults_6;
        break;
      case 71:
        defaultsArrayId = ArrayRes.random_ops_defaults_71;
        break;
      case 101:
        defaultsArrayId = ArrayRes.random_ops_defaults_101;
        break;
      case 1:
        defaultsArrayId = ArrayRes.random_ops_defaults_1;
        break;
      case 2:
        defaultsArrayId = ArrayRes.random_ops_defaults_2;
        break;
      case 3:
        defaultsArrayId = ArrayRes.random_ops_defaults_3;
        break;
      case 4:
        defaultsArrayId = ArrayRes.random_ops_defaults_4;
        break;
      case 5:
        defaultsArrayId = ArrayRes.random_ops_defaults_5;
        break;
      case 6:
        defaultsArrayId = ArrayRes.random_ops_defaults_6;
        break;
      case 7:
        defaultsArrayId = ArrayRes.random_ops_defaults_7;
        break;
      case 31:
        defaultsArrayId = ArrayRes.random_ops_defaults_31;
        break;
      case 32:
        defaultsArrayId = ArrayRes.random_ops_defaults_32;
        break;
      case 33:
        defaultsArrayId = ArrayRes.random_ops_defaults_33;
        break;
      default:
        defaultsArrayId = ArrayRes.random_ops_defaults_1;
        break;
    }
    // The array becomes a HashSet, so duplicate entries collapse and order is lost.
    String[] array = context.getResources().getStringArray(defaultsArrayId);
    Set<String> defaultValue = new HashSet<>(Arrays.asList(array));
    defaultValue = AppPreferences.getCurrent().getStringSet(
            "PREF_SETTINGS_RANDOM_OPS" + operationType,
            defaultValue
    );
    return defaultValue;
  }

  /**
   * The ad view is created inside ad_container of the inflated layout, so this runs after
   * setContentView.
   */
  private void initDelegate() {
    ViewGroup rootView = findViewById(IdRes.ad_container);
    settingsDelegate = new RectAd(this, rootView, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_settings);
    Toolbar toolbar = findViewById(IdRes.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // The fragment reads its mode and type from this activity's intent.
    FragmentTransaction y1 = getSupportFragmentManager().beginTransaction();
    y1.replace(IdRes.fragment_container, new SettingsFragment());
    y1.commit();
    initDelegate();
  }

  @Override
  public void onDestroy() {
    // Releases the ad made in initDelegate, if one was made.
    if (settingsDelegate != null) {
      settingsDelegate.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow behaves like back; true is returned for every item, so no item falls through to
    // other handlers.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return true;
  }

  /**
   * Preference screen that removes options according to intent type and mode, and keeps the
   * random-operation list and its summary in step with AppPreferences.
   */
  public static class SettingsFragment extends PreferenceFragmentCompat
          implements SharedPreferences.OnSharedPreferenceChangeListener,
          Preference.OnPreferenceClickListener {

    /**
     * The mode's default values; labels and values are parallel arrays in which the label at index
     * j names value j. All three arrays are filled in bindPreferences.
     */
    private String[] selectedValues;
    private String[] labels;
    private String[] values;
    private int settingsMode;

    /**
     * Linear search of values for the matching label, returned uppercased; a value with no entry
     * yields an empty label.
     */
    private String lookupLabel(String value) {
      for (int j = 0; j < labels.length; j++) {
        if (value.equals(values[j])) {
          return labels[j].toUpperCase();
        }
      }
      return "";
    }

    /**
     * Each selected value is put in front of the text so far, so labels appear in the reverse of
     * the set's iteration order; with labels Blur and Zoom iterated in that order, the text is
     * "[ZOOM]  [BLUR]  ". The result fills the random_ops_summary string.
     */
    private String buildSummary() {
      String summary = "";
      for (String value : loadSelectedOperations()) {
        summary = "[" + lookupLabel(value) + "]  " + summary;
      }
      return getString(StringRes.random_ops_summary, summary);
    }

    private Set<String> loadSelectedOperations() {
      // Without AppPreferences.getCurrent(), the mode's defaults are returned; otherwise the saved
      // set for this mode, with those defaults as fallback.
      Set<String> defValue = new HashSet<>(Arrays.asList(selectedValues));
      Set<String> savedOps = defValue;
      if (AppPreferences.getCurrent() != null) {
        savedOps = AppPreferences.getCurrent().getStringSet(
                "PREF_SETTINGS_RANDOM_OPS" + settingsMode,
                defValue
        );
      }
      return savedOps;
    }

    /**
     * Reloads the checked items from storage on each click and returns true.
     */
    private boolean onPreviewClick(MultiSelectListPreference pref, Preference p) {
      pref.setValues(loadSelectedOperations());
      return true;
    }

    /**
     * Writes the new selection for this mode, then rebuilds the summary from storage so it shows
     * the new set; a null value changes nothing. Returning true lets the preference accept the
     * value as well.
     */
    private boolean onSelectionChanged(MultiSelectListPreference pref, Preference p, Object newValue) {
      if (newValue != null) {
        AppPreferences.getCurrent().putStringSet(
                "PREF_SETTINGS_RANDOM_OPS" + settingsMode,
                (Set<String>) newValue
        );
        pref.setSummary(buildSummary());
      }
      return true;
    }

    private void bindPreferences() {
      int labelsId, valuesId, defaultValueId;
      // Picks the label, value and default arrays for settingsMode; an unknown mode uses the
      // arrays of mode 1.
      switch (settingsMode) {
        case 11:
          labelsId = ArrayRes.random_ops_labels_11;
          valuesId = ArrayRes.random_ops_values_11;
          defaultValueId = ArrayRes.random_ops_defaults_11;
          break;
        case 21:
          labelsId = ArrayRes.random_ops_labels_21;
          valuesId = ArrayRes.random_ops_values_21;
          defaultValueId = ArrayRes.random_ops_defaults_21;
          break;
        case 41:
          labelsId = ArrayRes.random_ops_labels_41;
          valuesId = ArrayRes.random_ops_values_41;
          defaultValueId = ArrayRes.random_ops_defaults_41;
          break;
        // Mode 51 reads its own defaults array here, as getRandomOperations does for 51.
        case 51:
          labelsId = ArrayRes.random_ops_labels_51;
          valuesId = ArrayRes.random_ops_values_51;
          defaultValueId = ArrayRes.random_ops_defaults_51;
          break;
        // Mode 61 uses all three arrays of mode 6.
        case 61:
          labelsId = ArrayRes.random_ops_labels_6;
          valuesId = ArrayRes.random_ops_values_6;
          defaultValueId = ArrayRes.random_ops_defaults_6;
          break;
        case 71:
          labelsId = ArrayRes.random_ops_labels_71;
          valuesId = ArrayRes.random_ops_values_71;
          defaultValueId = ArrayRes.random_ops_defaults_71;
          break;
        case 101:
          labelsId = ArrayRes.random_ops_labels_101;
          valuesId = ArrayRes.random_ops_values_101;
          defaultValueId = ArrayRes.random_ops_defaults_101;
          break;
        case 1:
          labelsId = ArrayRes.random_ops_labels_1;
          valuesId = ArrayRes.random_ops_values_1;
          defaultValueId = ArrayRes.random_ops_defaults_1;
          break;
        case 2:
          labelsId = ArrayRes.random_ops_labels_2;
          valuesId = ArrayRes.random_ops_values_2;
          defaultValueId = ArrayRes.random_ops_defaults_2;
          break;
        case 3:
          labelsId = ArrayRes.random_ops_labels_3;
          valuesId = ArrayRes.random_ops_values_3;
          defaultValueId = ArrayRes.random_ops_defaults_3;
          break;
        case 4:
          labelsId = ArrayRes.random_ops_labels_4;
          valuesId = ArrayRes.random_ops_values_4;
          defaultValueId = ArrayRes.random_ops_defaults_4;
          break;
        case 5:
          labelsId = ArrayRes.random_ops_labels_5;
          valuesId = ArrayRes.random_ops_values_5;
          defaultValueId = ArrayRes.random_ops_defaults_5;
          break;
        case 6:
          labelsId = ArrayRes.random_ops_labels_6;
          valuesId = ArrayRes.random_ops_values_6;
          defaultValueId = ArrayRes.random_ops_defaults_6;
          break;
        case 7:
          labelsId = ArrayRes.random_ops_labels_7;
          valuesId = ArrayRes.random_ops_values_7;
          defaultValueId = ArrayRes.random_ops_defaults_7;
          break;
        case 31:
          labelsId = ArrayRes.random_ops_labels_31;
          valuesId = ArrayRes.random_ops_values_31;
          defaultValueId = ArrayRes.random_ops_defaults_31;
          break;
        case 32:
          labelsId = ArrayRes.random_ops_labels_32;
          valuesId = ArrayRes.random_ops_values_32;
          defaultValueId = ArrayRes.random_ops_defaults_32;
          break;
        case 33:
          labelsId = ArrayRes.random_ops_labels_33;
          valuesId = ArrayRes.random_ops_values_33;
          defaultValueId = ArrayRes.random_ops_defaults_33;
          break;
        default:
          labelsId = ArrayRes.random_ops_labels_1;
          valuesId = ArrayRes.random_ops_values_1;
          defaultValueId = ArrayRes.random_ops_defaults_1;
          break;
      }
      labels = getResources().getStringArray(labelsId);
      values = getResources().getStringArray(valuesId);
      selectedValues = getResources().getStringArray(defaultValueId);
      // Entries and values are set before the checked set, and the summary reads the same stored
      // set that the list shows.
      MultiSelectListPreference ops = (MultiSelectListPreference) findPreference("PREF_RANDOM_OPERATIONS");
      ops.setEntries(labels);
      ops.setEntryValues(values);
      ops.setValues(loadSelectedOperations());
      ops.setSummary(buildSummary());
      ops.setOnPreferenceClickListener(p -> onPreviewClick(ops, p));
      ops.setOnPreferenceChangeListener((p, v) -> onSelectionChanged(ops, p, v));
    }

    @Override
    public void onPause() {
      // Pairs with the registration in onResume so this fragment stops receiving preference changes.
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      super.onPause();
    }

    @Override
    public void onResume() {
      super.onResume();
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Inflates the full preference set first; the branches below remove the ones that don't
      // apply.
      addPreferencesFromResource(XmlRes.settings_preferences);
      Intent intent = getActivity().getIntent();
      settingsMode = intent.getIntExtra(
              "INTENT_SETTINGS_MODE",
              1
      );
      int type = intent.getIntExtra(
              "INTENT_SETTINGS_TYPE",
              1
      );
      PreferenceCategory category = (PreferenceCategory) findPreference("PREF_SETTINGS");
      // Type 1 drops the capture items; any other type drops large output and keeps the capture
      // items only in mode 3, where random effect is enabled only while PREF_CAPTURE_N is on.
      if (type == 1) {
        category.removePreference(findPreference("PREF_SHOW_AFTER_CAPTURE"));
        category.removePreference(findPreference("PREF_RANDOM_EFFECT"));
        category.removePreference(findPreference("PREF_CAPTURE_N"));
      } else {
        category.removePreference(findPreference("PREF_LARGE_OUTPUT"));
        if (settingsMode == 3) {
          boolean captureRotation =
                  AppPreferences.getCurrent().getBoolean("PREF_CAPTURE_N", false);
          Preference random = findPreference("PREF_RANDOM_EFFECT");
          random.setEnabled(captureRotation);
        } else {
          category.removePreference(findPreference("PREF_RANDOM_EFFECT"));
          category.removePreference(findPreference("PREF_CAPTURE_N"));
        }
      }
      // Runs after the removals; PREF_RANDOM_OPERATIONS stays in every branch.
      bindPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Keeps random effect enabled only while PREF_CAPTURE_N is true, matching the state set at
      // creation in mode 3.
      if (key.equals("PREF_CAPTURE_N")) {
        boolean captureRotation = sharedPreferences.getBoolean(key, false);
        Preference random = findPreference("PREF_RANDOM_EFFECT");
        random.setEnabled(captureRotation);
      }
    }

    /**
     * Returns false, leaving click handling to the default.
     */
    @Override
    public boolean onPreferenceClick(Preference pref) {
      return false;
    }
  }
}
