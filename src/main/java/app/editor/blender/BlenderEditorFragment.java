/*
 * Supplies the editor fragment with a BlenderMenuController, which serves as both its editor
 * helper and its active helper.
 */
package app.editor.blender;

import app.editor.core.base.fragment.BaseEditorFragment;
import app.editor.blender.menu.BlenderMenuController;

public class BlenderEditorFragment extends BaseEditorFragment {
    @Override
    protected void createHelper() {
        this.editorHelper = new BlenderMenuController(this);
        this.activeHelper = this.editorHelper;
    }
}
