package app.trim.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.LayoutIds;
import app.base.ViewIds;
import c.h.a.d.media.overlay.TimedEffect;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import app.collage.ui.BaseVideoUiActivity;
import app.log.AppLog;
import app.render.ui.TransformImageView;
import app.util.FormatUtils;

import com.android.view.OnRangeChangedListener;
import com.android.view.RangeSeekBar;

/**
 * Fragment that trims (adjusts start/end) the selected overlay.
 * <p>
 * It uses a {@link RangeSeekBar} as the primary control, and updates the start/end
 * values of the corresponding {@link TimedEffect}.
 */
public class TrimOverlayFragment extends Fragment {

    private TextView startTimeText;
    private TextView endTimeText;
    private RangeSeekBar seekBar;
    private ImageView thumbnailView;

    private float startFraction;
    private float endFraction;

    private float lastStartValue;
    private float lastEndValue;
    private long durationMs;

    private TransformImageView media;
    private boolean isGif;

    /**
     * Helper to check if the overlay supports trimming (an OpacitySource or a GifAwareSource).
     */
    private boolean isTrimmable(TransformImageView media) {
        // Returns false for null, because instanceof is false for null.
        return media instanceof OpacitySource || media instanceof GifAwareSource;
    }

    /**
     * Binds the media unless the fragment is not added.
     *
     * @param fragment The fragment instance.
     * @param media    The new media to bind.
     * @param isRemoved True if the fragment is not added; nothing is bound then.
     */
    public static void updateIfAdded(TrimOverlayFragment fragment, TransformImageView media, boolean isRemoved) {
        AppLog.debugWithTag("FragmentOverlayTrim", "isNotAdded:" + isRemoved);
        if (!isRemoved) {
            fragment.bindMedia(media);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debugWithTag("FragmentOverlayTrim", "onCreateView()");
        View view = inflater.inflate(LayoutIds.trimOverlay, container, false);
        startTimeText = view.findViewById(ViewIds.startTime);
        endTimeText = view.findViewById(ViewIds.endTime);
        thumbnailView = view.findViewById(ViewIds.thumbnail);
        seekBar = view.findViewById(ViewIds.rangeSeekBar);
        seekBar.setRange(0f, 100f);
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSlider, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSlider, boolean isLeft) {}

            @Override
            public void onRangeChanged(RangeSeekBar rangeSlider, float start, float end, boolean fromUser) {
                AppLog.debugWithTag("FragmentOverlayTrim", "min:" + start + " max:" + end + " isFromUser:" + fromUser);
                // Only user drags change the overlay. Changes made by code are ignored here.
                if (fromUser) {
                    // Update start time
                    start = Math.max(0, start);
                    if (start != lastStartValue) {
                        // The bar uses a 0–100 scale. For example, 25 gives 0.25, which is 2000 ms
                        // for an 8000 ms video.
                        startFraction = start * 1.0F / 100.0F;
                        if (isTrimmable(media)) {
                            ((TimedEffect) media).setStartF(startFraction);
                        }
                        // The time labels are not updated while the video length is 0 or unknown.
                        if (durationMs > 0) {
                            startTimeText.setText(FormatUtils.formatTime((int) (durationMs * startFraction)));
                        }
                        // This is stored in bar units, the same scale as lastStartValue in
                        // bindMedia.
                        lastStartValue = start;
                    }

                    // Update end time
                    if (end != lastEndValue) {
                        endFraction = 1.0F * end / 100.0F;
                        if (isTrimmable(media)) {
                            ((TimedEffect) media).setEndF(endFraction);
                        }
                        if (durationMs > 0) {
                            endTimeText.setText(FormatUtils.formatTime((int) (durationMs * endFraction)));
                        }
                        lastEndValue = end;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debugWithTag("FragmentOverlayTrim", "onResume");
        // Rebinds the media captured in onCreate, now that the views exist.
        bindMedia(media);
    }

    /**
     * Binds a new media object to the UI and configures the seek bar range.
     *
     * @param media The new TransformImageView; only trimmable overlays update the UI.
     */
    public void bindMedia(TransformImageView media) {
        // The media is always stored. The UI updates only when the views exist and the media is
        // trimmable.
        this.media = media;
        AppLog.debugWithTag("FragmentOverlayTrim", "update() startF:" + startFraction +
                " endF:" + endFraction + " isGif:" + isGif);
        if (isTrimmable(this.media) && seekBar != null && thumbnailView != null) {
            startFraction = ((TimedEffect) this.media).getStartF();
            endFraction = ((TimedEffect) this.media).getEndF();
            // These are seeded in bar units, so later callbacks report only real changes.
            lastStartValue = startFraction * 100;
            lastEndValue = endFraction * 100;
            isGif = this.media instanceof GifAwareSource && ((GifAwareSource) this.media).isGify();

            if (durationMs > 0) {
                startTimeText.setText(FormatUtils.formatTime((int) (durationMs * startFraction)));
                endTimeText.setText(FormatUtils.formatTime((int) (durationMs * endFraction)));
            }
            // The values are passed on the same 0–100 scale the callback reports.
            seekBar.setProgress(startFraction * 100, endFraction * 100);
            // Show the image only for GIFs (hidden otherwise)
            thumbnailView.setVisibility(isGif ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debugWithTag("FragmentOverlayTrim", "onCreate()");
        // The media and video length are read once here, so the host must be a
        // BaseVideoUiActivity.
        media = ((BaseVideoUiActivity) getActivity()).getSelectedOverlay();
        durationMs = ((BaseVideoUiActivity) getActivity()).getVideoLength();
    }
}
