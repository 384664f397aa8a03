/*
 * Turns an int resource and a float wh into a View.
 */
package editor.view.base.factory;

import android.view.View;

public interface ViewFactory {

    View createView(int res, float wh);

}
