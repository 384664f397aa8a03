package app.collage.model.menu;

/**
 * A menu entry drawn as a picture only; its label may be null.
 */
public class ImageMenuItem extends MenuItem {

    public ImageMenuItem(String title, String assetPath, int id) {
        super(title, assetPath, id);
    }
}
