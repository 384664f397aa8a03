package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base2.ActivityRefs;
import app.collage.data.template.ListFactory;
import app.collage.operation.Operation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// These tests need no app of their own.
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTemplateActivityTest {

    @Test
    public void aChosenTemplateOpensTheVideoEditorWithItsTypePartsAndIndex() {
        // VideoCollageApp fills this slot; the editor itself needn't exist here.
        ActivityRefs.collageVideoActivity = Activity.class;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The bottom list holds the shapes: 8 of one part, so item 9 is the second of two parts.
        Intent intent = pick(R.id.bottom_pager, 9);
        assertEquals(3, intent.getIntExtra("INTENT_COLLAGE_TYPE", 0));
        assertEquals(2, intent.getIntExtra("INTENT_NUM_OF_PARTS", 0));
        assertEquals(1, intent.getIntExtra("INTENT_TEMPLATE_INDEX", -1));
        assertEquals(ListFactory.createBottomItems(10).get(9).getClass(), reopened(intent));

        // The top list holds the split patterns, none with fewer than three parts.
        intent = pick(R.id.top_pager, 0);
        assertEquals(1, intent.getIntExtra("INTENT_COLLAGE_TYPE", 0));
        assertEquals(3, intent.getIntExtra("INTENT_NUM_OF_PARTS", 0));
        assertEquals(ListFactory.createTopItems(10).get(0).getClass(), reopened(intent));
    }

    /** A tap on the first page of one list, each on a new screen (it ignores a second tap within 500 ms). */
    private static Intent pick(int pagerId, int position) {
        Activity activity = Robolectric.setupActivity(CollageTemplateActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = activity.findViewById(pagerId);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = (GridView) page.getView();
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The template the editor loads for the intent, as PlaylistController.loadClips picks it. */
    private static Class<?> reopened(Intent intent) {
        int parts = intent.getIntExtra("INTENT_NUM_OF_PARTS", 0);
        List<Operation> group = intent.getIntExtra("INTENT_COLLAGE_TYPE", 0) == 1
                ? ListFactory.createStoryItems(parts) : ListFactory.createCollageItems(parts);
        return group.get(intent.getIntExtra("INTENT_TEMPLATE_INDEX", -1)).getClass();
    }
}
