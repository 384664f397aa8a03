/*
 * Home screen that routes its buttons. The video-mixer button lists saved collage drafts, the
 * square button opens the photo picker for the square editor, the camera button starts the capture
 * screen, and other ids go to the superclass. Drafts load into one list that the draft dialog's
 * listener both reads and edits, so removals, copies and renames appear when the dialog refreshes.
 * Opening a draft starts the registered collage video screen with the draft and its folder path.
 * With no saved drafts, the template picker opens instead.
 */
package com.velsavex.videocollage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import app.base2.ActivityRefs;
import app.log.AppLog;
import app.media.util3.DraftUtils;
import app.picker.ui.ListDialogFragment;
import app.base.service.draft.DraftModel;
import collage.draft.model.CollageDraft;

import app.collage.DrawerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends DrawerActivity {

    private ListDialogFragment draftDialog;
    /**
     * One list object is kept for the activity's lifetime; showDrafts refills it in place, so the
     * listener created once still sees the current drafts.
     */
    private List<Pair<CollageDraft, File>> drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it exists before any button can call showDrafts, which clears and
        // refills it.
        drafts = new ArrayList<>();

    }

    private void openDraft(Pair<CollageDraft, File> pair) {
        if (pair != null) {
            // showBusy runs before the intent is built and started.
            showBusy();
            CollageDraft draft = pair.first;
            File file = pair.second;

            int collageType = draft.collageType;
            Intent intent = new Intent(this, ActivityRefs.collageVideoActivity);
            intent.putExtra("INTENT_COLLAGE_TYPE", collageType);
            // layoutIndex packs two numbers: the hundreds give the part count and the remainder
            // the template index, e.g. 305 gives 3 parts and template 5.
            intent.putExtra("INTENT_NUM_OF_PARTS", draft.layoutIndex / 100);
            intent.putExtra("INTENT_TEMPLATE_INDEX", draft.layoutIndex % 100);
            intent.putExtra("INTENT_DRAFT", draft);
            intent.putExtra("INTENT_DRAFT_PATH", file.getAbsolutePath());
            startActivity(intent);
        }
    }

    private void showDrafts() {
        List<Pair<CollageDraft, File>> list = DraftUtils.loadDrafts(this);
        this.drafts.clear();
        this.drafts.addAll(list);
        if (this.drafts.size() > 0) {
            // The dialog and its listener are built only on the first call and reused after that.
            if (draftDialog== null) {
                draftDialog = new ListDialogFragment();
                draftDialog.setListener(new ListDialogFragment.Listener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemSelected(Pair<? extends DraftModel, File> item) {
                        onBackPressed();
                        // onBackPressed runs first for every selection; a null item then starts a
                        // new collage from the template picker.
                        if (item == null) {
                            Intent intent = new Intent(HomeActivity.this, ActivityRefs.collageTemplateActivity);
                            startActivity(intent);
                        } else if (item.first instanceof CollageDraft) {
                            openDraft((Pair<CollageDraft, File>) item);
                        }
                    }

                    @Override
                    public void onItemRemoved(Pair<? extends DraftModel, File> pair) {
                        if (pair != null) {
                            // Pair equality compares both members; the folder is still deleted and
                            // the dialog refreshed when the draft was not in the list.
                            boolean isSuccess = drafts.remove(pair);
                            AppLog.debugWithTag("HomeActivity", "onDraftDelete() isSuccess:" + isSuccess);
                            // Uses the DraftUtils in app.media.util, not the imported
                            // app.media.util3 one.
                            app.media.util.DraftUtils.deleteDraftFolder(pair.second);
                            draftDialog.refreshItems();
                        }
                    }

                    @Override
                    public void onItemCopied(Pair<? extends DraftModel, File> pair) {
                        if (pair != null) {
                            Pair newPair = DraftUtils.duplicateDraft(pair.second);
                            if (newPair.first != null && newPair.second != null) {
                                // The copy goes right after its original; if the original is not
                                // found, indexOf gives -1 and the copy goes to the front.
                                int index = drafts.indexOf(pair);
                                AppLog.debugWithTag("HomeActivity", "onDraftDuplicate() index:" + index);
                                drafts.add(index + 1, newPair);
                                draftDialog.refreshItems();
                            }
                        }
                    }

                    @Override
                    public void onItemRenamed(Pair<? extends DraftModel, File> pair, String name) {
                        AppLog.debugWithTag("HomeActivity", "onDraftRename() index: name:" + name);
                        if (pair != null) {
                            // The cast expects a CollageDraft; the new name is saved to the
                            // draft's file at pair.second.
                            CollageDraft draft = (CollageDraft) pair.first;
                            draft.draftName = name;
                            DraftUtils.saveDraft(draft, pair.second);
                            draftDialog.refreshItems();
                        }
                    }

                    @Override
                    public List<ListDialogFragment.Item> getItems() {
                        // Converts drafts on each call, so the items match the list as it stands
                        // at that moment.
                        return DraftUtils.toDraftInfos(drafts);
                    }

                });
            }
            showFragment(draftDialog);
        } else {
            Intent intent = new Intent(HomeActivity.this, ActivityRefs.collageTemplateActivity);
            startActivity(intent);
        }
    }

    @Override
    protected void handleButton(int id) {
        if (id == R.id.btn_video_mixer) {
            showDrafts();
        } else if (id == R.id.btn_home_square) {
            startPhotoPicker(ActivityRefs.squareEditorActivity);
        } else if (id == R.id.btn_home_camera) {
            startSplashActivity(CaptureActivity.class);
        } else {
            super.handleButton(id);
        }
    }
}
