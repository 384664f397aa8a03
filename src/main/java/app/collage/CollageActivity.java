/*
 * Shows a template list fragment and opens the collage editor for the template the user picks.
 * onCreate builds the fragment through createFragment, which subclasses can override, and routes
 * its selection callback to launchCollageEditor. That method first checks storage permission.
 * Without it, the method requests permission, and onRequestPermissionsResult retries with the
 * saved template and index. With it, the editor starts for a result. When the editor reports it is
 * done, this activity passes the same done flag to its own caller and finishes. A banner ad lives
 * from the end of onCreate until onDestroy.
 */
package app.collage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.ads.BannerAd;
import app.base2.ActivityRefs;
import app.sticker.ui.BaseTabFragment;
import app.collage.template.grid.model.PageItemView;
import app.progress.shapes.ShapeDrawer;
import app.media.model.ImageModel;
import app.util.PermissionUtils;

import java.util.ArrayList;

public class CollageActivity extends AppCompatActivity {
    private BannerAd helper;
    /**
     * Saved before the permission check so onRequestPermissionsResult can repeat the launch with
     * the same arguments.
     */
    protected PageItemView template;
    protected int templateIndex;


    /**
     * Does nothing when permission is present but pageItemView is null.
     */
    public void launchCollageEditor(PageItemView pageItemView, int selectedIndex) {
        template = pageItemView;
        templateIndex = selectedIndex;

        if (!PermissionUtils.hasStoragePermission(CollageActivity.this)) {
            PermissionUtils.requestStoragePermission(CollageActivity.this, false);
        } else {
            if (pageItemView != null) {
                // The editor type is 1 by default and 3 only for a ShapeDrawer template.
                int type = 1;
                int pageCount = pageItemView.getCellCount();

                if (pageItemView instanceof ShapeDrawer) {
                    type = 3;
                }

                Intent intent = new Intent(CollageActivity.this, ActivityRefs.collageEditorActivity);
                intent.putExtra("INTENT_COLLAGE_TYPE", type);
                // One blank ImageModel per cell, so a template with 4 cells sends a list of 4; a
                // template with 0 cells sends an empty list.
                ArrayList<ImageModel> imageModels = new ArrayList<>();
                for (int i = 0; i < pageCount; i++) {
                    imageModels.add(new ImageModel());
                }



                intent.putParcelableArrayListExtra("INTENT_IMAGE_MODELS", imageModels);
                intent.putExtra("INTENT_TEMPLATE_INDEX", selectedIndex);

                // Request code 1 must match the check in onActivityResult, or the done flag is
                // never forwarded.
                startActivityForResult(intent, 1);

            }


        }
    }

    protected void initHelper() {
        // Needs the content view already set so that the ad container can be found; onCreate calls
        // this last.
        this.helper = new BannerAd(this, (ViewGroup) findViewById(IdRes.adContainer));
    }


    protected BaseTabFragment createFragment() {
        return new BaseTabFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold; any other result leaves this activity open on the
        // template list.
        if (resultCode == -1 && requestCode == 1 && data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
            Intent intent = new Intent();
            intent.putExtra("INTENT_DONE_TO_FINISH", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityCollage);
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        BaseTabFragment templateListFragment = createFragment();


        // The method reference fits the listener because launchCollageEditor takes a template and
        // an index.
        templateListFragment.setOnTemplateSelectedListener(this::launchCollageEditor);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(IdRes.fragment_container, templateListFragment);
        transaction.commit();
        initHelper();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before initHelper ran, and clearing the field drops the
        // ad reference.
        if (this.helper != null) {
            this.helper.destroy();
            this.helper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, including ones other than home.
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores requestCode and grantResults and checks the permission again directly; if it is
        // still denied, nothing happens.
        if (PermissionUtils.hasStoragePermission(this)) {
            launchCollageEditor(template, templateIndex);
        }
    }

}
