package app.collage.overlay;

/**
 * Marks a layer that stays in place under the editor's other layers; a touch on it is announced
 * as a selection every time, even when it is already selected.
 */
public interface StaticOverlay {
}
