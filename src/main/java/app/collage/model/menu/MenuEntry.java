package app.collage.model.menu;

/**
 * A menu entry shown with its label under the thumbnail.
 */
public class MenuEntry extends MenuItem {

    public MenuEntry(String title, String assetPath, int id) {
        super(title, assetPath, id);
    }
}
