package com.bramerel.app.collage.editor.menu.tool;

import android.net.Uri;

import app.collage.gl.BaseCollageGLSV;
import app.collage.gl.BaseEditorGLSV;
import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import app.editor.menu.blur.BlurMenuEditor;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.BaseEditorHelper;

import java.util.List;

/**
 * The collage's background menu: the blur entry blurs one of the collage's photos (the first
 * cell's until another is chosen), besides the patterns, gradients and colours.
 */
public class PatternMenu extends BlurMenuEditor {

    private boolean imageChosen;

    public PatternMenu(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        super(context, controller, renderer);
    }

    /** The cells' photos changed: the blur follows the first one unless one was chosen. */
    public void reloadImages() {
        if (imageChosen) {
            return;
        }
        List<Operation> photos = ((BaseCollageGLSV) renderer).getBlurBgOps();
        if (!photos.isEmpty()) {
            setBlurUri(((BlurOperation) photos.get(0)).getUri());
        }
    }

    /** Blurs image behind the collage. */
    public void setImage(Uri image) {
        imageChosen = true;
        setBlurUri(image);
        setSplitValue(renderer.getSplitV());
    }
}
