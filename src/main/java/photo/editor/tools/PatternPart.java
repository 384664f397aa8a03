/*
 * Chooses the editor background from three sources: gradients from GradientCatalog, texture
 * patterns listed in asset folders, and a plain color. Every choice ends in applySelection, which
 * passes selectedItem and color to the renderer; picking a plain color clears selectedItem.
 * Pattern lists are read lazily, one asset folder per menu entry, and cached by command id in
 * patternCache, which loadMenuFiles creates along with the menu.
 */
package photo.editor.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;

import androidx.collection.ArrayMap;

import app.collage.gl.BaseEditorGLSV;
import app.collage.catalog.GradientCatalog;
import app.collage.operation.Operation;
import app.collage.model.background.pattern.PatternItem;
import app.collage.model.menu.IconMenuItem;
import app.collage.model.menu.MenuItem;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PatternPart extends AbstractEditorHelper {
    /**
     * Folder names under patterns/, indexed by the pattern command id that loadPatterns receives.
     */
    private static final String[] patternDirs = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n"};
    private ArrayMap<Integer, List<Operation>> patternCache;
    protected Operation selectedItem;
    protected int color;
    private List<Operation> defaultItems;
    private String[] menuFiles;

    public PatternPart(EditorBaseActivity context, BaseEditorHelper parent, BaseEditorGLSV host2) {
        super(context, parent, host2);
    }

    private List<Operation> loadPatterns(int index) {
        // Each folder is listed once. On failure nothing is cached, so this call returns null and
        // the next call tries again.
        if (this.patternCache.get(index) == null) {
            try {
                String[] list = this.context.getAssets().list("patterns/" + patternDirs[index]);
                List arrayList = new ArrayList();
                int length = list.length;
                for (int i = 0; i < length; i++) {
                    arrayList.add(new PatternItem("patterns/" + patternDirs[index] + "/" + list[i]));
                }
                this.patternCache.put(index, arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.patternCache.get(index);
    }

    private void loadMenuFiles() {
        try {
            this.menuFiles = this.context.getAssets().list("patterns/menu");
            // The cache exists only after the menu listing succeeds, so refresh keeps retrying
            // until it does.
            this.patternCache = new ArrayMap<>(this.menuFiles.length);
            // Clearing the menu makes ensureItems rebuild it with one entry per pattern file.
            this.pendingItems = null;
            ensureItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        if (this.patternCache == null) {
            loadMenuFiles();
        }
        super.refresh();
    }

    // Picks a gradient, a texture pattern or a plain color at random.
    public void pickRandom() {
        // randV is 0, 1 or 2, with about equal odds.
        int randV = (int) (Math.random() * 3.0d);
        if (randV == 0) {
            this.selectedItem = pickRandom(this.defaultItems);
            applySelection();
        } else if (randV == 1) {
            if (this.menuFiles == null) {
                loadMenuFiles();
            }
            if (this.menuFiles.length == 0) {
                return;
            }
            // The folder index runs from 1 to length − 1. With 5 menu files, (int)(r × 4) + 1
            // gives 1..4, so index 0 is never drawn.
            this.selectedItem = pickRandom(loadPatterns((int) (Math.random() * ((double) (this.menuFiles.length - 1))) + 1));
        } else {
            Random random = new Random();
            this.selectedItem = null;
            // A fully opaque random RGB color, with selectedItem cleared as in onColorSelected.
            this.color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        applySelection();
    }

    public void applySelection() {
        this.renderer.setBackground(this.selectedItem, this.color);
    }

    @Override
    public void onItemSelected(int position) {
        if (position >= 0 && position <= getItems().size()) {
            this.selectedItem = (Operation) getItems().get(position);
            applySelection();
            setTargetIndex(position);
            setLoading(false);
        }
    }

    @Override
    public void onColorSelected(int color) {
        this.color = color;
        this.selectedItem = null;
        applySelection();
    }

    @Override
    public void onMenuItemClicked(int position) {
        consumeResult();
        if (position < this.pendingItems.size()) {
            final MenuItem command = (MenuItem) this.pendingItems.get(position);
            switch (command.getId()) {
                // Command 0 opens the color control, seeded with the current color.
                case 0:
                    runAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            PatternPart.this.onRangeChanged(0, PatternPart.this.color);
                        }
                    });
                    return;
                // 501 shows the gradient list that loadDefaults stored.
                case 501:
                    runAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            PatternPart.this.applyItems(501, PatternPart.this.defaultItems);
                        }
                    });

                    return;
                default:
                    runAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Any other command is a pattern folder index; its list is loaded, or
                            // taken from the cache, when the animation ends.
                            PatternPart.this.applyItems(command.getId(), PatternPart.this.loadPatterns(command.getId()));
                        }
                    });
                    return;
            }
        }
    }

    @Override
    protected void loadDefaults() {
        super.loadDefaults();
        // The first background is a random gradient; it is picked here but not applied.
        this.selectedItem = pickRandom(this.defaultItems = GradientCatalog.getAll());
    }

    @Override
    protected void ensureItems() {
        if (this.pendingItems == null) {
            this.pendingItems = new ArrayList();
            this.pendingItems.add(new IconMenuItem(null, "menus/menu_bg_texture.png", 501));
            if (this.menuFiles != null && this.menuFiles.length > 0) {
                int i = 0;
                for (String patternFile : this.menuFiles) {
                    // A pattern entry's command is its position in menuFiles, counting from 0. The
                    // default branch of onMenuItemClicked passes it to loadPatterns.
                    this.pendingItems.add(new IconMenuItem(null, "patterns/menu/" + patternFile, i));
                    i++;
                }
                return;
            }
            // Reached only when no pattern menu files exist, since the loop returns early; the
            // color entry then gets command 0.
            this.pendingItems.add(new IconMenuItem(null, "menus/menu_color.png", 0));
        }
    }
}
