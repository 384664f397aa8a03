package app.editor.overlay2.widget.item;

import android.content.Context;
import android.net.Uri;

/**
 * A cell of a shape layout. An empty cell is drawn highlighted until media fills it.
 */
public class VideoItem extends MixedItem {

    private boolean highlighted = true;

    public VideoItem(Context context, Uri uri, int sourceType, int position) {
        super(context, uri, sourceType, position);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
