/*
 * Saves drafts through DraftUtils, presses the home screen's video mixer button, and checks the
 * draft list and each row's copy, rename and delete menu against both the adapter and the drafts
 * on storage, then the intent a tapped row starts. A second test shows that with no drafts the
 * button opens the template picker instead. save writes a one-photo draft and sets its file time
 * so the list order is known in advance. row, title and menu lay out the RecyclerView and act on a
 * bound row.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.media.util3.DraftUtils;
import app.overlay.OverlayRegion;
import collage.draft.model.CollageDraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video mixer button of the home screen over drafts that DraftUtils itself wrote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DraftListTest {

    @Before
    public void setUp() throws Exception {
        // Unlike the editor tests, no native libraries are loaded here.
        EditorScreen.prepare();
        // VideoCollageApp fills these; the screens themselves needn't exist here.
        ActivityRefs.collageVideoActivity = Activity.class;
        ActivityRefs.collageTemplateActivity = CollageTemplateActivity.class;
    }

    @Test
    public void draftsAreListedCopiedRenamedDeletedAndOpened() throws Exception {
        // first gets a file time of 1000000 ms and second 2000000 ms, so second is newer and
        // listed first.
        save("first", 201, 0);
        save("second", 305, 1);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_video_mixer).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.item_list);
        // Row 0 starts a new collage; the drafts follow, newest first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("second", title(list, 1));
        assertEquals("first", title(list, 2));

        // Copying row 2 (first) adds a draft and a row; the copy keeps the name, and row 3 then
        // reads first.
        menu(list, 2, R.id.menu_copy);
        assertEquals(3, DraftUtils.loadDrafts(home).size());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("first", title(list, 3));

        // Row 1 is second, the newest draft.
        menu(list, 1, R.id.menu_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's EditText is found by searching its decor view rather than by id.
        editText(rename.getWindow().getDecorView()).setText("renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("renamed", title(list, 1));

        // Deleting row 2 leaves two drafts on storage and three rows in the list.
        menu(list, 2, R.id.menu_delete);
        List<Pair<CollageDraft, File>> left = DraftUtils.loadDrafts(home);
        assertEquals(2, left.size());
        assertEquals(3, list.getAdapter().getItemCount());

        // A tap on the renamed draft opens the editor on it.
        ((View) row(list, 1).findViewById(R.id.thumbnail).getParent()).performClick();
        // The tap lands on the thumbnail's parent, which is the view that opens the draft.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity.class.getName(), open.getComponent().getClassName());
        // The draft saved with layoutIndex 305 opens with 3 parts and template index 5.
        assertEquals(3, open.getIntExtra("INTENT_COLLAGE_TYPE", 0));
        assertEquals(3, open.getIntExtra("INTENT_NUM_OF_PARTS", 0));
        assertEquals(5, open.getIntExtra("INTENT_TEMPLATE_INDEX", -1));
        CollageDraft draft = open.getParcelableExtra("INTENT_DRAFT");
        assertEquals("renamed", draft.draftName);
        // The renamed draft was saved with n = 1, so its one part points at /photos/1.jpg.
        assertEquals(Uri.parse("file:///photos/1.jpg"), draft.videoParts.get(0).getUri());
        // The draft's file path is passed along, and that file must still exist.
        assertTrue(new File(open.getStringExtra("INTENT_DRAFT_PATH")).exists());
    }

    @Test
    public void withoutDraftsTheButtonOpensTheTemplatePicker() {
        // No draft has been saved in this test.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_video_mixer).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageTemplateActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A draft of one photo cell, saved where the editor saves them. */
    private static void save(String name, int layoutIndex, int n) throws InterruptedException {
        // nextDraftFile returns the file to write and an id, which becomes the draft's id.
        Pair<File, Integer> file = app.media.util.DraftUtils.nextDraftFile("video-collage-");
        CollageDraft draft = new CollageDraft();
        draft.collageType = 3;
        draft.layoutIndex = layoutIndex;
        draft.draftId = file.second;
        draft.draftName = name;
        OverlayRegion part = new OverlayRegion();
        // One cell covers the whole frame, 0 to 1 on both axes.
        part.setPartRect(new RectF(0, 0, 1, 1));
        part.setUri(Uri.parse("file:///photos/" + n + ".jpg"));
        draft.videoParts = new ArrayList<>();
        draft.videoParts.add(part);
        // Writing goes through app.media.util3.DraftUtils, the same class the list test reads
        // drafts back with.
        DraftUtils.saveDraft(draft, file.first);
        // The list is ordered by the files' times.
        file.first.setLastModified(1000000L * (n + 1));
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out the list binds the visible rows; a position that is not bound
        // gives a null holder and the call below fails.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Searches depth first and returns the first EditText it finds, or null when the tree holds
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void menu(RecyclerView list, int position, int item) {
        row(list, position).findViewById(R.id.more_button).performClick();
        // The menu opens as a PopupWindow, found as the application's latest one; idling
        // afterwards lets the chosen action finish.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }
}
