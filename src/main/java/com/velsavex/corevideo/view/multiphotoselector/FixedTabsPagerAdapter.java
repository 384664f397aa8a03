/*
 * Supplies a two-page tab pager whose first page lists videos and second lists photos, both
 * fragments built once in the constructor and returned by getItem on every request. Both fragments
 * share one argument bundle carrying the action string and report picks to the same listener, so
 * the host handles videos and photos through one callback.
 */
package com.velsavex.corevideo.view.multiphotoselector;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velsavex.corephoto.view.multiphotoselector.MultiPhotoSelectorFragment;
import com.velsavex.corevideo.R;

public class FixedTabsPagerAdapter extends FragmentPagerAdapter {
    private Context                       context;
    private MultiPhotoSelectorFragment    photoFrag;
    private MultiVideoSelectorFragment    videoFrag;

    public FixedTabsPagerAdapter(Context context, @NonNull FragmentManager fm, String action, MultiPhotoSelectorFragment.OnPhotoSelectListener listener) {
        // With this behavior only the visible page is moved to the resumed state; the other page
        // stays only started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.context = context;

        // One bundle instance is given to both fragments, so each reads the same EXTRA_ACTION
        // value.
        Bundle args = new Bundle();
        args.putString("EXTRA_ACTION", action);
        photoFrag                   = new MultiPhotoSelectorFragment();
        photoFrag.setListener(listener);
        photoFrag.setArguments(args);

        videoFrag                   = new MultiVideoSelectorFragment();
        videoFrag.setListener(listener);
        videoFrag.setArguments(args);
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return videoFrag;
            case 1:
                return photoFrag;
        }

        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.video);
            case 1:
                return context.getString(R.string.part_photo);

        }

        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
