package app.collage;

import app.sticker.ui.BaseTabFragment;
import app.collage.fragment.sticker.StickerTabFragment;

/**
 * Same flow as CollageActivity, but templates come from a StickerTabFragment.
 */
public class CollageFragmentActivity extends CollageActivity {


    @Override
    protected BaseTabFragment createFragment() {
        return new StickerTabFragment();
    }

}
