/*
 * Editor activity that installs a CascadeEditor as both editor and current editor and reports
 * request code 101.
 */
package c.h.b.cascade;

import com.bramerel.app.collage.activity.EditorBaseActivity;
import c.h.b.cascade.ui.CascadeEditor;

public class CascadeActivity extends EditorBaseActivity {

    @Override
    protected void initEditor() {
        editor = new CascadeEditor(this);
        currentEditor = editor;
    }

    @Override
    public int getRequestCode() {
        return 101;
    }
}
