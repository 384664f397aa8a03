package app.trim.grid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.LayoutIds;

/**
 * Fragment that only shows a static layout.
 */
public class EmptyStateFragment extends Fragment {

    /**
     * The system needs a public no-argument constructor to recreate fragments.
     */
    public EmptyStateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container attaches the view itself, so false is passed.
        return inflater.inflate(LayoutIds.emptyState, container, false);
    }
}
