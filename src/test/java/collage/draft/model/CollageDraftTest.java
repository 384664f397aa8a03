/*
 * Round-trips a CollageDraft through a Parcel and checks that the base draft fields and the
 * collage fields come back as they were set.
 */
package collage.draft.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import c.h.a.d.media.AudioModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// These tests need no app of their own.
@Config(application = android.app.Application.class)
public class CollageDraftTest {

    @Test
    public void parcelKeepsBaseAndCollageFields() {
        // Fields are set directly. imageOverlays is left null while opacityOverlays is an empty
        // list, so the read-back can tell null from empty.
        CollageDraft draft = new CollageDraft();
        draft.draftId = 7;
        draft.draftName = "draft-7";
        draft.thumbnailPath = "file:///d/thumb.png";
        draft.ratioIndex = 3;
        draft.videoWidth = 720;
        draft.videoHeight = 1280;
        draft.audioModel = new AudioModel();
        draft.audioModel.uri = Uri.parse("file:///m.mp3");
        draft.opacityOverlays = new ArrayList<>();
        draft.bgValue = 0xFF00FF00;
        draft.gridPositions = new float[]{0.25f, 0.5f};

        Parcel parcel = Parcel.obtain();
        draft.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this the read would begin after the written
        // data.
        parcel.setDataPosition(0);
        CollageDraft copy = CollageDraft.CREATOR.createFromParcel(parcel);

        assertEquals(7, copy.draftId);
        assertEquals("draft-7", copy.draftName);
        assertEquals("file:///d/thumb.png", copy.thumbnailPath);
        assertEquals(3, copy.ratioIndex);
        assertEquals(1280, copy.videoHeight);
        assertEquals(Uri.parse("file:///m.mp3"), copy.audioModel.uri);
        assertNull(copy.imageOverlays);
        assertEquals(0, copy.opacityOverlays.size());
        assertEquals(0xFF00FF00, copy.bgValue);
        // A delta of 0 requires the floats to come back exactly as written.
        assertArrayEquals(new float[]{0.25f, 0.5f}, copy.gridPositions, 0f);
    }
}
