/*
 * Holds a two-way preview mode chosen by two radio buttons, 2 for the first and 1 for the second,
 * and calls the listener whenever a button becomes checked. setMode before the view is created
 * decides which button starts checked, and getMode reads the current value.
 */
package app.collage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;

public class ModeFragment extends Fragment {
    // 2 while the first button is checked, 1 for the second
    private int mode = 2;
    private ModeListener listener;

    public interface ModeListener {
        void onModeChanged();
    }

    /**
     * Events for a button being unchecked are ignored, so only the newly checked button updates
     * mode and notifies.
     */
    private void onFirstModeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mode = 2;

            if (listener != null) {
                listener.onModeChanged();
            }
        }
    }

    private void onSecondModeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mode = 1;

            if (listener != null) {
                listener.onModeChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_preview_mode, container, false);

        RadioButton button1 = view.findViewById(ViewIds.mode_all);
        RadioButton button2 = view.findViewById(ViewIds.mode_audio_only);

        button1.setOnCheckedChangeListener(this::onFirstModeChecked);
        button2.setOnCheckedChangeListener(this::onSecondModeChecked);

        // The checked-change listeners are already attached here, so restoring the checked button
        // also calls onModeChanged when a listener is set.
        if (mode == 2) {
            button1.setChecked(true);
        } else {
            button2.setChecked(true);
        }

        return view;
    }

    public int getMode() {
        return mode;
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value without notifying the listener; the buttons reflect it only at the next
     * onCreateView.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
