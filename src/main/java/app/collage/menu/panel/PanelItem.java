package app.collage.menu.panel;

import app.collage.operation.Operation;

/**
 * A list entry that a screen may mark as one the user can pick.
 */
public abstract class PanelItem implements Operation {

    protected boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
