package app.collage;

import app.sticker.ui.BaseTabFragment;
import app.collage.fragment.TemplateFragment;

/**
 * Same flow as CollageActivity, but templates come from a TemplateFragment.
 */
public class CollageFragmentActivity extends CollageActivity {


    @Override
    protected BaseTabFragment createFragment() {
        return new TemplateFragment();
    }

}
