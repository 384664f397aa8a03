package app.collage.model.menu;

/**
 * A menu entry drawn as a small icon with its label.
 */
public class IconMenuItem extends MenuItem {

    public IconMenuItem(String title, String assetPath, int id) {
        super(title, assetPath, id);
    }
}
