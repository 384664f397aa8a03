package app.collage.model.menu;

import app.collage.operation.Operation;

/**
 * One entry of an editor menu: a label, a thumbnail under assets/ and the id the menu's click
 * handler switches on.
 */
public class MenuItem implements Operation {

    private final String title;
    private final String assetPath;
    private final int id;

    public MenuItem(String title, String assetPath, int id) {
        this.title = title;
        this.assetPath = assetPath;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAssetPath() {
        return assetPath;
    }
}
