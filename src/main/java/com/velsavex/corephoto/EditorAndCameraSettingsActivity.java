/*
 * Builds a settings screen that lets the user pick, for one editor or camera mode, which
 * operations belong to that mode's random set, and saves the choice in a string set keyed by the
 * mode. The activity hosts a SettingsFragment and a banner ad. The fragment reads the mode and the
 * type (editor or camera) from the launching intent. It then removes the preferences that do not
 * apply and fills the multi-select list from that mode's entry, value and default string arrays.
 * The static getRandomOpsValueSet reads the same per-mode key, so other code can get the saved set
 * without opening this screen.
 */
package com.velsavex.corephoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.xcsz.module.ads.BannerAd2;
import com.xcsz.module.base.Preferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EditorAndCameraSettingsActivity extends AppCompatActivity {

    /**
     * Prefix of the storage key; the mode number is appended, so MODE_DEFAULT_EDITOR (11) is
     * stored under "PREF_SETTINGS_RANDOM_OPS11" and each mode keeps its own set.
     */
    public static final String PREF_SETTINGS_RANDOM_OPS = "PREF_SETTINGS_RANDOM_OPS";

    /**
     * Values of the INTENT_SETTINGS_TYPE extra; onCreatePreferences uses them to choose which
     * preferences stay on the screen.
     */
    public static final int TYPE_EDITOR = 1;
    public static final int TYPE_CAMERA = 2;

    /**
     * Editor modes are group times ten plus a variant, for example 3 * 10 + 2 = 32.
     * MODE_PIP_EDITOR (7) and MODE_PIP_CAMERA (71) reverse that pattern, but no editor mode shares
     * a number with a camera mode.
     */
    public static final int MODE_DEFAULT_EDITOR = 1 * 10 + 1;
    public static final int MODE_BLENDER_EDITOR = 2 * 10 + 1;
    public static final int MODE_SHAPE_EDITOR = 4 * 10 + 1;
    public static final int MODE_MIRROR_EDITOR = 5 * 10 + 1;
    public static final int MODE_COLLAGE_EDITOR_G = 3 * 10 + 1;
    public static final int MODE_COLLAGE_EDITOR_S = 3 * 10 + 2;
    public static final int MODE_COLLAGE_EDITOR_F = 3 * 10 + 3;
    public static final int MODE_BLUR_EDITOR = 6 * 10 + 1;
    public static final int MODE_PIP_EDITOR = 7;
    public static final int MODE_SQUARE_EDITOR = 10 * 10 + 1;

    public static final int MODE_DEFAULT_CAMERA = 1;
    public static final int MODE_BLENDER_CAMERA = 2;
    public static final int MODE_COLLAGE_CAMERA = 3;
    public static final int MODE_SHAPE_CAMERA = 4;
    public static final int MODE_MIRROR_CAMERA = 5;
    public static final int MODE_BLUR_CAMERA = 6;
    public static final int MODE_PIP_CAMERA = 7 * 10 + 1;

    /**
     * Chooses the default-values array for the mode and reads the saved set under the mode's key,
     * passing those defaults as the default argument. Unlike the fragment's version, it does not
     * check Preferences.getInstance() for null.
     */
    public static Set<String> getRandomOpsValueSet(int mode, Context ctx) {
        int defaultValues;
        switch (mode) {
            case MODE_DEFAULT_EDITOR:
                defaultValues = R.array.defaultEditorRandomOpsDefaultValues;
                break;
            case MODE_BLENDER_EDITOR:
                defaultValues = R.array.blenderEditorRandomOpsDefaultValues;
                break;
            case MODE_SHAPE_EDITOR:
                defaultValues = R.array.shapeEditorRandomOpsDefaultValues;
                break;
            case MODE_MIRROR_EDITOR:
                defaultValues = R.array.mirrorEditorRandomOpsDefaultValues;
                break;
            case MODE_COLLAGE_EDITOR_G:
                defaultValues = R.array.collageEditorGRandomOpsDefaultValues;
                break;
            case MODE_COLLAGE_EDITOR_S:
                defaultValues = R.array.collageEditorSRandomOpsDefaultValues;
                break;
            case MODE_COLLAGE_EDITOR_F:
                defaultValues = R.array.collageEditorFRandomOpsDefaultValues;
                break;
            case MODE_DEFAULT_CAMERA:
                defaultValues = R.array.defaultCameraRandomOpsDefaultValues;
                break;
            case MODE_BLENDER_CAMERA:
                defaultValues = R.array.blenderCameraRandomOpsDefaultValues;
                break;
            case MODE_COLLAGE_CAMERA:
                defaultValues = R.array.collageCameraRandomOpsDefaultValues;
                break;
            case MODE_SHAPE_CAMERA:
                defaultValues = R.array.shapeCameraRandomOpsDefaultValues;
                break;
            case MODE_MIRROR_CAMERA:
                defaultValues = R.array.mirrorCameraRandomOpsDefaultValues;
                break;
            case MODE_PIP_EDITOR:
                defaultValues = R.array.pipEditorRandomOpsDefaultValues;
                break;
            case MODE_PIP_CAMERA:
                defaultValues = R.array.pipCameraRandomOpsDefaultValues;
                break;
            case MODE_SQUARE_EDITOR:
                defaultValues = R.array.squareEditorRandomOpsDefaultValues;
                break;
            // Both blur modes use the blur editor's defaults, so they share one default list but
            // still have separate storage keys.
            case MODE_BLUR_CAMERA:
            case MODE_BLUR_EDITOR:
                defaultValues = R.array.blurEditorRandomOpsDefaultValues;
                break;
            // Any unlisted mode number gets the default camera defaults.
            default:
                defaultValues = R.array.defaultCameraRandomOpsDefaultValues;
                break;
        }
        String[] array = ctx.getResources().getStringArray(defaultValues);
        Set<String> defaultSet = new HashSet<>(Arrays.asList(array));

        Set<String> settingSet = Preferences.getInstance().getStringSet(PREF_SETTINGS_RANDOM_OPS + mode, defaultSet);
        return settingSet;
    }

    /**
     * Created in initAdv and destroyed in onDestroy.
     */
    private BannerAd2 myRectAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_and_camera_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new EditorAndCameraSettingsActivity.SettingsFragment()).commit();

        initAdv();
    }

    /**
     * Needs the inflated layout, because the banner is placed in the adv_ll view; onCreate calls
     * it only after setContentView.
     */
    private void initAdv() {
        myRectAd = new BannerAd2(this, findViewById(R.id.adv_ll), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.

            onBackPressed();
            return true;
        }
        // True is returned for every item, not only Up, so no menu selection reaches the
        // superclass.
        return true;
    }

    /**
     * Destroys the banner before the superclass tears down the activity.
     */
    @Override
    public void onDestroy() {

        if (myRectAd != null) {
            myRectAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Holds the per-mode state: curMode and three parallel arrays loaded by populateRandomOpsPref,
     * which the summary and value lookups read.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceClickListener {
        /**
         * Key of the category that holds the optional preferences; onCreatePreferences removes
         * children from it.
         */
        public static final String PREF_SETTINGS = "PREF_SETTINGS";
        /**
         * Index i of the entries array is the visible label for index i of the values array;
         * getOpEntry relies on that pairing.
         */
        private String[] randomOpsEntries;
        private String[] randomOpsEntryValues;
        private String[] randomOpsDefaultValues;

        /**
         * Set once from the intent in onCreatePreferences; it picks both the resource arrays and
         * the storage key.
         */
        private int curMode;

        /**
         * Each chosen value becomes its upper-cased label in brackets, prepended to the text so
         * far. If the set yields v1 then v2, labelled A and B, ops ends up as "[B]  [A]  ". The
         * order follows HashSet iteration and is not the list order.
         */
        private String getRandomOpsSummary() {
            String ops = "";
            Set<String> opsSet = getRandomOpsValueSet();
            for (String opStr : opsSet) {
                String value = getOpEntry(opStr);
                ops = "[" + value + "]  " + ops;
            }
            return getString(R.string.pref_random_operations_summary, ops);
        }

        /**
         * Same lookup as the static method, but it uses the defaults array loaded for curMode. If
         * Preferences.getInstance() is null, it returns the defaults without reading storage.
         */
        private Set<String> getRandomOpsValueSet() {
            Set<String> defaultSet = new HashSet<>(Arrays.asList(randomOpsDefaultValues));
            Set<String> settingSet = defaultSet;
            if (Preferences.getInstance() != null) {
                settingSet = Preferences.getInstance().getStringSet(PREF_SETTINGS_RANDOM_OPS + curMode, defaultSet);
            }
            return settingSet;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        /**
         * Maps curMode to its three string arrays, loads them into the fields, and then sets up
         * the multi-select preference from them.
         */
        private void populateRandomOpsPref() {
            int entries, values, defaults;
            switch (curMode) {
                case MODE_DEFAULT_EDITOR:
                    entries = R.array.defaultEditorRandomOpsEntries;
                    values = R.array.defaultEditorRandomOpsValues;
                    defaults = R.array.defaultEditorRandomOpsDefaultValues;
                    break;
                case MODE_BLENDER_EDITOR:
                    entries = R.array.blenderEditorRandomOpsEntries;
                    values = R.array.blenderEditorRandomOpsValues;
                    defaults = R.array.blenderEditorRandomOpsDefaultValues;
                    break;
                case MODE_SHAPE_EDITOR:
                    entries = R.array.shapeEditorRandomOpsEntries;
                    values = R.array.shapeEditorRandomOpsValues;
                    defaults = R.array.shapeEditorRandomOpsDefaultValues;
                    break;
                case MODE_MIRROR_EDITOR:
                    entries = R.array.mirrorEditorRandomOpsEntries;
                    values = R.array.mirrorEditorRandomOpsValues;
                    defaults = R.array.mirrorEditorRandomOpsDefaultValues;
                    break;
                case MODE_COLLAGE_EDITOR_G:
                    entries = R.array.collageEditorGRandomOpsEntries;
                    values = R.array.collageEditorGRandomOpsValues;
                    defaults = R.array.collageEditorGRandomOpsDefaultValues;
                    break;
                case MODE_COLLAGE_EDITOR_S:
                    entries = R.array.collageEditorSRandomOpsEntries;
                    values = R.array.collageEditorSRandomOpsValues;
                    defaults = R.array.collageEditorSRandomOpsDefaultValues;
                    break;
                case MODE_COLLAGE_EDITOR_F:
                    entries = R.array.collageEditorFRandomOpsEntries;
                    values = R.array.collageEditorFRandomOpsValues;
                    defaults = R.array.collageEditorFRandomOpsDefaultValues;
                    break;
                case MODE_PIP_EDITOR:
                    entries = R.array.pipEditorRandomOpsEntries;
                    values = R.array.pipEditorRandomOpsValues;
                    defaults = R.array.pipEditorRandomOpsDefaultValues;
                    break;
                case MODE_SQUARE_EDITOR:
                    entries = R.array.squareEditorRandomOpsEntries;
                    values = R.array.squareEditorRandomOpsValues;
                    defaults = R.array.squareEditorRandomOpsDefaultValues;
                    break;
                case MODE_DEFAULT_CAMERA:
                    entries = R.array.defaultCameraRandomOpsEntries;
                    values = R.array.defaultCameraRandomOpsValues;
                    defaults = R.array.defaultCameraRandomOpsDefaultValues;
                    break;

                case MODE_BLENDER_CAMERA:
                    entries = R.array.blenderCameraRandomOpsEntries;
                    values = R.array.blenderCameraRandomOpsValues;
                    defaults = R.array.blenderCameraRandomOpsDefaultValues;
                    break;

                case MODE_COLLAGE_CAMERA:
                    entries = R.array.collageCameraRandomOpsEntries;
                    values = R.array.collageCameraRandomOpsValues;
                    defaults = R.array.collageCameraRandomOpsDefaultValues;
                    break;

                case MODE_SHAPE_CAMERA:
                    entries = R.array.shapeCameraRandomOpsEntries;
                    values = R.array.shapeCameraRandomOpsValues;
                    defaults = R.array.shapeCameraRandomOpsDefaultValues;
                    break;

                case MODE_MIRROR_CAMERA:
                    entries = R.array.mirrorCameraRandomOpsEntries;
                    values = R.array.mirrorCameraRandomOpsValues;
                    defaults = R.array.mirrorCameraRandomOpsDefaultValues;
                    break;

                // Both blur modes show the blur editor's list.
                case MODE_BLUR_CAMERA:
                case MODE_BLUR_EDITOR:
                    entries = R.array.blurEditorRandomOpsEntries;
                    values = R.array.blurEditorRandomOpsValues;
                    defaults = R.array.blurEditorRandomOpsDefaultValues;
                    break;

                case MODE_PIP_CAMERA:
                    entries = R.array.pipCameraRandomOpsEntries;
                    values = R.array.pipCameraRandomOpsValues;
                    defaults = R.array.pipCameraRandomOpsDefaultValues;
                    break;

                // Unknown modes show the default camera list.
                default:
                    entries = R.array.defaultCameraRandomOpsEntries;
                    values = R.array.defaultCameraRandomOpsValues;
                    defaults = R.array.defaultCameraRandomOpsDefaultValues;
                    break;
            }

            // These arrays must be set before setValues and setSummary below, because
            // getRandomOpsValueSet and getOpEntry read them.
            randomOpsEntries = getResources().getStringArray(entries);
            randomOpsEntryValues = getResources().getStringArray(values);
            randomOpsDefaultValues = getResources().getStringArray(defaults);

            // One widget with a fixed key serves every mode, so its contents come from the
            // per-mode key and not from its own key.
            MultiSelectListPreference fxPref = findPreference("PREF_RANDOM_OPERATIONS");

            fxPref.setEntries(randomOpsEntries);
            fxPref.setEntryValues(randomOpsEntryValues);
            fxPref.setValues(getRandomOpsValueSet());
            fxPref.setSummary(getRandomOpsSummary());

            // Before the dialog opens, the widget is reloaded from the current mode's key, so it
            // shows this mode's saved set and not a value stored under the shared widget key.
            fxPref.setOnPreferenceClickListener(preference -> {
                fxPref.setValues(getRandomOpsValueSet());
                return true;
            });
            // Each accepted change is copied to the per-mode key, and the summary is rebuilt from
            // that key.
            fxPref.setOnPreferenceChangeListener((p, opt) -> {
                if (opt != null) {
                    Preferences.getInstance().putStringSet(PREF_SETTINGS_RANDOM_OPS + curMode, (Set<String>) opt);
                    fxPref.setSummary(getRandomOpsSummary());
                }
                // Returning true lets the preference take the new value.
                return true;
            });
        }

        /**
         * curMode must be read from the intent before populateRandomOpsPref runs, because that
         * method switches on it.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.editor_camera_settings);


            // Without extras the screen opens as TYPE_EDITOR with MODE_DEFAULT_CAMERA, which is an
            // editor type with a camera mode number.
            curMode = getActivity().getIntent().getIntExtra("INTENT_SETTINGS_MODE", MODE_DEFAULT_CAMERA);
            int type = getActivity().getIntent().getIntExtra("INTENT_SETTINGS_TYPE", TYPE_EDITOR);

            PreferenceCategory mRandomEffectCategory = (PreferenceCategory) findPreference(PREF_SETTINGS);


            // Editor screens drop the three capture-related preferences.
            if (type == TYPE_EDITOR) {
                mRandomEffectCategory.removePreference(findPreference("PREF_SHOW_AFTER_CAPTURE"));
                mRandomEffectCategory.removePreference(findPreference("PREF_RANDOM_EFFECT"));
                mRandomEffectCategory.removePreference(findPreference("PREF_CAPTURE_N"));
            } else {
                // Camera screens drop the large-output option; only the collage camera keeps the
                // random-effect and capture-N pair.
                mRandomEffectCategory.removePreference(findPreference("PREF_LARGE_OUTPUT"));
                switch (curMode) {
                    // Random effect is enabled only while the saved PREF_CAPTURE_N flag is true,
                    // which defaults to false.
                    case MODE_COLLAGE_CAMERA:
                        boolean captureNEnabled = Preferences.getInstance().getBoolean("PREF_CAPTURE_N", false);
                        findPreference("PREF_RANDOM_EFFECT").setEnabled(captureNEnabled);
                        break;
                    default:
                        mRandomEffectCategory.removePreference(findPreference("PREF_RANDOM_EFFECT"));
                        mRandomEffectCategory.removePreference(findPreference("PREF_CAPTURE_N"));
                        break;
                }
            }

            populateRandomOpsPref();
        }

        /**
         * Linear search of the value array; it returns the matching label upper-cased.
         */
        private String getOpEntry(String opStr) {
            for (int i = 0; i < randomOpsEntries.length; i++) {
                if (opStr.equals(randomOpsEntryValues[i])) {
                    return randomOpsEntries[i].toUpperCase();
                }
            }
            // A value with no matching entry gives an empty label, which shows as "[]" in the
            // summary.
            return "";
        }

        /**
         * The listener is removed while the fragment is paused, so changes arrive only while the
         * screen is in the foreground.
         */
        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Keeps the random-effect preference's enabled state in step with capture-N while the
         * screen is open; onCreatePreferences sets the first state.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("PREF_CAPTURE_N")) {
                boolean captureNEnabled = sharedPreferences.getBoolean(key, false);
                findPreference("PREF_RANDOM_EFFECT").setEnabled(captureNEnabled);
            }

        }

    }


}
