package app.collage.template.grid.model;

/**
 * A template as the template pages show it: a square thumbnail with one slot per cell.
 */
public interface PageItemView {
    /** Number of cells, one media slot each. */
    int getCellCount();

    /** Edge in pixels of the thumbnail renderBitmap draws. */
    void setSize(int size);
}
