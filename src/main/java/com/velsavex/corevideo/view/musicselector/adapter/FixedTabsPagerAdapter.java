/*
 * Supplies a two-tab pager for choosing music: featured music first, the user's own music second.
 * Both fragments are created once in the constructor and the same instances are returned by
 * getItem, and tab titles come from string resources looked up through the stored context.
 */
package com.velsavex.corevideo.view.musicselector.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.view.musicselector.FeaturedMusicFragment;
import com.velsavex.corevideo.view.musicselector.LocalMusicFragment;

public class FixedTabsPagerAdapter extends FragmentPagerAdapter {
    private FeaturedMusicFragment onlineMusicFrag;
    private LocalMusicFragment localMusicFrag;
    private Context                       context;


    public FixedTabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;

        onlineMusicFrag                   = new FeaturedMusicFragment();
        localMusicFrag                   = new LocalMusicFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 and 1 return null; getCount keeps the pager to those two.
        switch (position) {
            case 0:
                return onlineMusicFrag;
            case 1:
                return localMusicFrag;
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.music_featured);
            case 1:
                return context.getString(R.string.music_my);

        }

        // Any other position gets an empty title.
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
