/*
 * Runs the app's home screen: it sizes a navigation drawer, keeps a home fragment in the content
 * frame, and stacks about, settings and billing fragments above it on the back stack. Button taps
 * and drawer items are routed by integer mode codes, which getActivityClass turns into target
 * activities for the camera, editor, collage, template and gallery screens. When the activity is
 * started by a share, edit or view intent, it reads the incoming path, checks permissions and
 * opens the default editor. A network URL is first copied into a cache file by ImageDownloadTask,
 * and the result comes back through onFinish, which runs the same permission-gated step again. Ads
 * and billing are set up in onCreate and released in onDestroy.
 */
package com.velsavex.corephoto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.velsavex.corephoto.fragment.HomeFragment;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.support.PreviewHelper;
import com.velsavex.corephoto.support.PermissionHelper;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corephoto.view.AboutFragment;
import com.velsavex.corephoto.view.SettingsFragment;
import com.xcsz.module.ads.InterstitialAds;
import com.xcsz.module.ads.AdsHelper;
import com.xcsz.module.base.BaseApp;
import com.xcsz.module.base.Preferences;
import com.xcsz.module.base.log.Logger;
import com.xcsz.module.base.util.PremiumCheck;
import com.xcsz.module.iap.view.BillFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class HomeBaseActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {
    protected static final String TAG = "HomeBaseActivity";
    /**
     * Camera mode codes, passed to getActivityClass to choose the camera activity that the splash
     * screen forwards to.
     */
    protected static final int CAMERA_MODE_DEFAULT = 201;
    protected static final int CAMERA_MODE_BLENDER = 202;
    protected static final int CAMERA_MODE_COLLAGE = 203;
    protected static final int CAMERA_MODE_SHAPE = 204;
    /**
     * Editor mode codes, resolved to the editor activity that the photo selector forwards picked
     * photos to.
     */
    protected static final int EDITOR_MODE_DEFAULT = 101;
    protected static final int EDITOR_MODE_SHAPE = 102;
    protected static final int EDITOR_MODE_SQUARE = 103;
    protected static final int EDITOR_MODE_PIP = 104;
    protected static final int EDITOR_MODE_BLENDER = 105;
    protected static final int EDITOR_MODE_CROP = 106;
    protected static final int EDITOR_MODE_FILTERS=107;
    /**
     * Codes for the selector, splash, template and gallery screens themselves.
     */
    protected static final int MODE_MULTI_PHOTO_SELECTOR = 301;
    protected static final int MODE_SPLASH_SCREEN = 302;
    protected static final int MODE_TEMPLATE = 303;
    protected static final int MODE_GALLERY = 304;

    /**
     * Time in ms of the last tap that onBtnClick accepted, used to drop taps that arrive less than
     * 500 ms later.
     */
    protected long lastClickTime;
    protected DrawerLayout drawerLayout;

    /**
     * Created once in initBill and also shown by goBill, so this same instance owns the billing
     * manager released in onDestroy.
     */
    private BillFragment billFrag;
    /**
     * Created lazily and reused, so each later open shows the same instance.
     */
    private Fragment aboutFrag;
    private Fragment settingsFrag;

    /**
     * Path or URL handed in by an external intent; replaced by the cache file path after a
     * successful download.
     */
    private String inPath;
    /**
     * Shown while a download runs; dismissed in onFinish or onDestroy.
     */
    private ProgressDialog progress;


    /**
     * Layout click entry point; passing the view id keeps debouncing and routing in one method.
     */
    public void onBtnClick(View v) {
        onBtnClick(v.getId());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.homeStatusBarColor));
        }

        //count open times
        int openNum = Preferences.getInstance().getInt("PREF_NUM_OF_OPENED", 0);
        openNum++;
        Preferences.getInstance().putInt("PREF_NUM_OF_OPENED", openNum);

        //nav
        drawerLayout = findViewById(R.id.home_dl);
        NavigationView navView = findViewById(R.id.home_nv);
        if (navView != null) {
            int screenWidth = BaseApp.getScreenWidth(this);
            ViewGroup.LayoutParams params = navView.getLayoutParams();

            // The drawer takes 80% of the screen width, e.g. a 1080 px screen gives 864 px.
            double drawerWidth = screenWidth * 0.8;
            params.width = (int) drawerWidth;
            navView.setLayoutParams(params);

            RelativeLayout nvHeader = (RelativeLayout) navView.getHeaderView(0);
            params = nvHeader.getLayoutParams();
            // The header is kept at 16:9 of the drawer width, e.g. 864 * 9 / 16 = 486 px.
            params.height = (int) (drawerWidth * 9.0 / 16.0);
            nvHeader.setLayoutParams(params);

            TextView versionTv = nvHeader.findViewById(R.id.header_version_tv);
            versionTv.setText(PremiumCheck.getPackageInfo(this).versionName);
        }

        // Uses replace rather than add, without addToBackStack, so the home fragment is the base
        // layer that Back never pops; createHomeFragment lets a subclass supply another one.
        Fragment homeFrag = createHomeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, homeFrag).commit();

        // Runs only on a fresh start, so a recreated activity does not open the incoming image in
        // the editor a second time.
        if (savedInstanceState == null) {
            goEditorIfNeed();
        }

        initAdv();
        initBill();
    }

    protected Fragment createHomeFragment() {
        return new HomeFragment();
    }

    @Override
    protected void onDestroy() {
        Logger.log(TAG, "onDestroy()");

        // Dismisses a download dialog that is still showing before the window goes away.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }

        if (billFrag != null) {
            billFrag.destroyBillManager();
        }

        InterstitialAds.destroy();
        AdsHelper.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then pops one overlay fragment and restores the drawer
        // button, and otherwise leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            updateToolbar(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the busy overlay that is shown before handing off to rate, share, feedback or
        // profile links, so the screen is usable on return.
        hideBusyLayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores the request code and the individual results; if permissions now hold, it resumes
        // opening inPath.
        if (PermissionHelper.hasPermissions(this)) {
            goPhotoEditorIfPermitted();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        drawerLayout.closeDrawers();

        // A separate if, but the else-if chain below has no premium branch, so only goBill runs
        // for this item.
        if (id == R.id.menu_premium) {
            goBill();
        }

        if (id == R.id.menu_feedback) {
            showBusyLayer();
            PreviewHelper.sendFeedback(this);
        } else if (id == R.id.menu_share) {
            showBusyLayer();
            PreviewHelper.shareApp(this);
        } else if (id == R.id.menu_info) {
            goAbout();
        } else if (id == R.id.menu_settings) {
            goSettings();
        }

        return false;
    }

    private void initAdv() {
        InterstitialAds.init(this);
        AdsHelper.init(this);
    }

    private void initBill() {
        billFrag = new BillFragment();
        billFrag.initBillManager(this);
    }

    private void goAbout() {
        if (aboutFrag == null) {
            aboutFrag = new AboutFragment();
        }
        updateFrag(aboutFrag);
    }

    private void goBill() {
        updateFrag(billFrag);
    }

    private void goSettings() {
        if (settingsFrag == null) {
            settingsFrag = new SettingsFragment();
        }
        updateFrag(settingsFrag);
    }

    /**
     * Adds the fragment over the home fragment and records it on the back stack, so Back removes
     * it. A fragment that is already added is skipped, so repeated taps don't stack duplicates.
     * Any exception is printed and swallowed, and the toolbar is then left unchanged.
     */
    private void updateFrag(Fragment frag) {
        try {
            if (!frag.isAdded()) {
                FragmentManager fragManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragManager.beginTransaction();
                transaction.add(R.id.content_frame, frag);
                transaction.addToBackStack(null);
                transaction.commit();

                updateToolbar(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the drawer and back buttons; true while an overlay fragment is shown.
     */
    private void updateToolbar(boolean isBackArrowShow) {
        View toolbar = findViewById(R.id.toolbar);
        if (isBackArrowShow) {
            toolbar.findViewById(R.id.btn_home_drawer).setVisibility(View.GONE);
            toolbar.findViewById(R.id.btn_home_back).setVisibility(View.VISIBLE);
        } else {
            toolbar.findViewById(R.id.btn_home_drawer).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.btn_home_back).setVisibility(View.GONE);
        }
    }

    protected void showBusyLayer() {
        // The null check lets layouts without a busy_pb view skip the overlay.
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
        }
    }

    protected void hideBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.GONE);
        }
    }

    public void onBtnClick(int id) {
        // Debounce: after an accepted tap at 1000 ms, a tap at 1300 ms is dropped and one at 1600
        // ms is accepted. lastClickTime starts at 0, so the first tap always passes.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = curTime;

        if (id == R.id.btn_home_drawer) {
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (id == R.id.btn_home_back) {
            onBackPressed();
        } else if (id == R.id.btn_home_rate) {
            showBusyLayer();
            PreviewHelper.rateApp(this);
        } else if (id == R.id.btn_home_instagram) {
            showBusyLayer();
            PreviewHelper.openInstagram(this);
        } else if (id == R.id.btn_follow_facebook) {
            showBusyLayer();
            PreviewHelper.followFacebook((Context) this);
        } else if (id == R.id.btn_follow_twitter) {
            showBusyLayer();
            PreviewHelper.followTwitter(this);
        } else if (id == R.id.btn_home_camera) {
            goCamera(CAMERA_MODE_DEFAULT);
        } else if (id == R.id.btn_shape_camera) {
            goCamera(CAMERA_MODE_SHAPE);
        } else if (id == R.id.btn_blender_camera) {
            goCamera(CAMERA_MODE_BLENDER);
        } else if (id == R.id.btn_collage_camera) {
            goCamera(CAMERA_MODE_COLLAGE);
        } else if (id == R.id.btn_home_editor) {
            goEditor(EDITOR_MODE_DEFAULT);
        } else if (id == R.id.btn_home_filters) {
            goEditor(EDITOR_MODE_FILTERS);
        } else if (id == R.id.btn_home_crop) {
            goEditor(EDITOR_MODE_CROP);
        } else if (id == R.id.btn_shape_editor) {
            goEditor(EDITOR_MODE_SHAPE);
        } else if (id == R.id.btn_home_pip) {
            goEditor(EDITOR_MODE_PIP);
        } else if (id == R.id.btn_home_square) {
            goEditor(EDITOR_MODE_SQUARE);
        } else if (id == R.id.btn_home_collage) {
            goPickMultiplePhotos();
        } else if (id == R.id.btn_blender_editor) {
            goBlenderEditor();
        } else if (id == R.id.btn_home_template) {
            // Template and gallery start directly, without the selector or the splash screen.
            startActivity(new Intent(this, getActivityClass(MODE_TEMPLATE)));
        } else if (id == R.id.btn_home_more) {
            startActivity(new Intent(this, getActivityClass(MODE_GALLERY)));
        }
    }

    /**
     * Starts the splash screen and passes the chosen camera activity class as a Serializable
     * extra, for the splash screen to open next.
     */
    private void goCamera(int targetMode) {
        Class<?> forwardClz = getActivityClass(targetMode);

        Intent intent = new Intent(this, getActivityClass(MODE_SPLASH_SCREEN));
        intent.putExtra("SplashScreen", forwardClz);
        startActivity(intent);
    }

    /**
     * Starts the photo selector in single-pick mode, with the target editor class as the activity
     * to forward to.
     */
    private void goEditor(int targetMode) {
        Class<?> forwardClz = getActivityClass(targetMode);

        Intent intent = new Intent(this, getActivityClass(MODE_MULTI_PHOTO_SELECTOR));
        intent.setAction("ACTION_PICK");
        intent.putExtra("ACTION_FORWARD_ACTIVITY", forwardClz);
        startActivity(intent);
    }

    /**
     * Blender needs one or two photos, so the selector gets min 1 and max 2 and then forwards to
     * the blender editor.
     */
    protected void goBlenderEditor() {
        Class<?> forwardClz = getActivityClass(EDITOR_MODE_BLENDER);

        Intent intent = new Intent(this, getActivityClass(MODE_MULTI_PHOTO_SELECTOR));
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 2);
        intent.putExtra("ACTION_FORWARD_ACTIVITY", forwardClz);
        intent.setAction("ACTION_MULTIPLE_PICK");
        startActivity(intent);
    }

    /**
     * Collage accepts 1 to 15 photos; no forward class is set, and the action string alone tells
     * the selector what to do.
     */
    private void goPickMultiplePhotos() {
        Intent intent = new Intent(this, getActivityClass(MODE_MULTI_PHOTO_SELECTOR));
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);
        intent.setAction("ACTION_MULTIPLE_PICK_FOR_COLLAGE");
        startActivity(intent);
    }

    /**
     * Only send, edit and view intents start the editor flow; other launches just show the home
     * screen.
     */
    private void goEditorIfNeed() {
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            String action = getIntent().getAction();
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action) || Intent.ACTION_VIEW.equals(action)) {
                inPath = FileScanner.getPathFromIntent(this, getIntent());
                goPhotoEditorIfPermitted();
            }
        }
    }

    /**
     * There are three outcomes. Without permissions it asks for them, and
     * onRequestPermissionsResult calls this method again. A network URL shows a progress dialog
     * and starts an async download that finishes in onFinish. A local path opens the default
     * editor if the file exists.
     */
    protected void goPhotoEditorIfPermitted() {
        if (PermissionHelper.hasPermissions(this)) {
            if (inPath != null) {
                if (URLUtil.isNetworkUrl(inPath)) {
                    progress = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading), true);

                    try {
                        HomeBaseActivity.ImageDownloadTask task = new HomeBaseActivity.ImageDownloadTask(this);

                        URL url = new URL(inPath);
                        task.execute(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    File inFile = new File(inPath);
                    if (inFile.exists()) {
                        Class<?> forwardClz = getActivityClass(EDITOR_MODE_DEFAULT);
                        Intent intent = new Intent(this, forwardClz);
                        // The editor gets a one-element path array and an output path built from
                        // the save dir, a generated name and ".jpg".
                        intent.putExtra("INTENT_PATHS", new String[]{inPath});
                        intent.putExtra("INTENT_OUT_PATH", new File(FileNameHelper.getInstance().getSaveDir(), FileNameHelper.generateName() + ".jpg").getAbsolutePath());
                        startActivity(intent);
                    } else {
                        PremiumCheck.showMessage(this, "File not exists:" + inPath);
                    }
                }
            } else {
                PremiumCheck.showMessage(this, "File not exists:" + inPath);
            }
        } else {
            PermissionHelper.requestPermissions(this, false);
        }
    }

    /**
     * Called on the main thread by ImageDownloadTask. On success, inPath points at the cache file
     * the task wrote, so the second pass through goPhotoEditorIfPermitted takes the local-file
     * branch. On failure only the dialog is dismissed.
     */
    public void onFinish(boolean success) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        if (success) {
            inPath = new File(getCacheDir() + "/.online_temp.jpg").getAbsolutePath();
            goPhotoEditorIfPermitted();
        }
    }

    /**
     * The base version returns null for every mode; mode codes become activity classes only
     * through an override.
     */
    protected Class<?> getActivityClass(int mode) {
        return null;
    }

    /**
     * Downloads the first URL into a fixed cache file. The activity is held weakly, so a running
     * download does not keep a destroyed activity alive.
     */
    private static class ImageDownloadTask extends AsyncTask<URL, Void, Boolean> {
        private WeakReference<HomeBaseActivity> activityRef;

        ImageDownloadTask(HomeBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            // Stays false unless the whole stream is copied, and also stays false if the activity
            // is gone before writing starts.
            Boolean success = false;
            InputStream inputStream = null;

            try {
                inputStream = params[0].openStream();

                if (activityRef.get() != null) {
                    // The fixed name means each download overwrites the previous one, and it
                    // matches the path that onFinish rebuilds.
                    File file = new File(activityRef.get().getCacheDir() + "/.online_temp.jpg");
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024 * 50];
                        int bufferLength;
                        // read returns -1 at end of stream; a zero-length read writes nothing and
                        // the loop continues.
                        while ((bufferLength = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                            outputStream.write(buffer, 0, bufferLength);
                        }
                    } finally {
                        // Closes the output even when copying throws; that exception then reaches
                        // the outer catch and success stays false.
                        outputStream.close();
                    }

                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The input stream is closed on success and failure alike; a failing close is only
                // printed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread and skips the callback if the activity has already been
            // collected.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().onFinish(success);
            }
        }

    }

}
