/*
 * Supplies FragmentGrid with the collage layouts built by CollageLayoutRepository.createLayouts
 * for MAX_GRID_NUM (5). onCreate and onCreateView only pass through to the base class.
 */
package com.velsavex.corevideo.base.fragment.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavex.corephoto.support.layout.CollageLayoutRepository;
import com.velsavex.corevideo.base.fragment.base.FragmentGrid;

public class FragmentSquareLayout extends FragmentGrid {
    public static final int MAX_GRID_NUM = 5;
    public static final float DEFAULT_BORDER_WIDTH = 0.02F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void populateOps() {
        // populateOps fills the grid's ops list with these layouts.
        ops = CollageLayoutRepository.createLayouts(MAX_GRID_NUM);
    }
}
