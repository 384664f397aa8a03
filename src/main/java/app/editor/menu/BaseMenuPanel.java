package app.editor.menu;

import app.collage.gl.BaseEditorGLSV;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;

/**
 * The menu of a selected layer. Selecting another layer keeps the panel and rebuilds its menu.
 */
public class BaseMenuPanel extends AbstractEditorHelper {

    public BaseMenuPanel(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        super(context, controller, renderer);
    }
}
