/*
 * Background panel with a default button group and two sub-panels that replace it. The trim button
 * opens a colour bar whose touches sample a colour from a decoded bitmap row and send it to the
 * hosting BaseCollageActivity. The volume and edit buttons fill an image grid or a gradient grid
 * from the inherited picker, and a background chosen there is also forwarded to the activity.
 * isAvailable closes whichever sub-panel is open and restores the default group. The Done button
 * only asks the activity for a photo pick.
 */
package app.collage.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.base.DrawableIds;
import app.collage.base.BaseCollageActivity;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;
import app.picker.ui.GradientPickerFragment;
import app.collage.operation.Operation;

public class CollageTrimFragment extends GradientPickerFragment {

  /**
   * Colour last picked on the bar, white until set. Only its RGB bits are matched when the thumb
   * is positioned on layout.
   */
  private int selectedColor = Color.WHITE;
  private Group groupDefault;
  private Group groupEdit;
  private Group groupVolume;
  private Bitmap trimBitmap;

  private void onTrimClick(View root, View v) {
    groupDefault.setVisibility(View.GONE);
    groupEdit.setVisibility(View.VISIBLE);

    setupTrimSlider(root);
  }

  private void onDoneClick(View v) {
    if (getActivity() != null) {
      ((BaseCollageActivity) getActivity()).pickPhotoRequest();
    }
  }

  private void onVolumeClick(View root, View v) {
    groupDefault.setVisibility(View.GONE);
    groupVolume.setVisibility(View.VISIBLE);

    initImageGrid(root);
  }

  private void onEditClick(View root, View v) {
    groupDefault.setVisibility(View.GONE);
    groupVolume.setVisibility(View.VISIBLE);

    initGradientGrid(root);
  }

  private boolean onTrimTouch(ConstraintLayout.LayoutParams param, View thumb, int width, View v1, MotionEvent event) {
    float x = event.getX();

    // Centres the thumb on the touch point by offsetting its left margin by half its width.
    param.leftMargin = (int) x - thumb.getWidth() / 2;
    thumb.setLayoutParams(param);

    // pick the color under the thumb from the bitmap row
    int pixelX = (int) (x / v1.getWidth() * width);
    // At or past either end the thumb still moves, but no colour is sampled. Returning true keeps
    // the touch consumed, so move events keep arriving.
    if (pixelX <= 0 || pixelX >= width) {
      return true;
    }

    // Samples row 10, so the decoded bitmap must be at least 11 px tall.
    selectedColor = trimBitmap.getPixel(pixelX, 10);
    if (getActivity() != null) {
      ((BaseCollageActivity) getActivity()).clearBackgroundAt(selectedColor);
    }
    return true;
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupTrimSlider(View root) {
    // The bitmap is decoded once and reused each time the trim panel opens.
    if (trimBitmap == null) {
      trimBitmap = BitmapFactory.decodeResource(getActivity().getResources(), DrawableIds.iconPlay);
    }
    View thumb = root.findViewById(ViewIds.colorThumb);
    View temp = root.findViewById(ViewIds.colorBar);

    ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) thumb.getLayoutParams();
    int width = trimBitmap.getWidth();
    temp.setOnTouchListener((v1, event) -> onTrimTouch(param, thumb, width, (View) v1, event));

    // once laid out, move the thumb to the position of the current color
    temp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int len = temp.getWidth();
        for (int i = 0; i < len; i++) {
          int pixelX = (int) (i * 1.0f / len * width);
          int c = trimBitmap.getPixel(pixelX, 10) & 0x00FFFFFF;

          if (c == (selectedColor & 0x00FFFFFF)) {
            param.leftMargin = i - thumb.getWidth() / 2;
            thumb.setLayoutParams(param);
            break;
          }
        }

        // Removing the listener makes this placement run once per setupTrimSlider call rather than
        // on every later layout pass.
        temp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutIds.trimFragment, container, false);
    groupDefault = root.findViewById(ViewIds.groupDefault);
    groupEdit = root.findViewById(ViewIds.groupEdit);
    groupVolume = root.findViewById(ViewIds.groupVolume);
    // Both sub-panels start hidden, so only the default buttons show until one is tapped.
    groupEdit.setVisibility(View.GONE);
    groupVolume.setVisibility(View.GONE);

    TextView done = root.findViewById(ViewIds.buttonDone);
    TextView trim = root.findViewById(ViewIds.buttonTrim);
    TextView edit = root.findViewById(ViewIds.buttonEdit);
    TextView volume = (TextView) root.findViewById(ViewIds.buttonVolume);

    trim.setOnClickListener(v -> onTrimClick(root, v));
    done.setOnClickListener(v -> onDoneClick(v));
    volume.setOnClickListener(v -> onVolumeClick(root, v));
    edit.setOnClickListener(v -> onEditClick(root, v));

    return root;
  }

  @Override
  protected void onBackgroundSelected(int index, Operation background) {
    if (getActivity() != null) {
      ((BaseCollageActivity) getActivity()).setBackground(background);
    }
  }

  public int getSelectedColor() {
    return selectedColor;
  }

  /**
   * Returns false before the view exists or when the default group is already showing. Returns
   * true only when it closed an open sub-panel and restored the default group.
   */
  @Override
  public boolean isAvailable() {
    if (groupDefault == null || groupEdit == null || groupVolume == null) {
      return false;
    }

    if (groupDefault.getVisibility() == View.GONE) {
      groupDefault.setVisibility(View.VISIBLE);
      groupEdit.setVisibility(View.GONE);
      groupVolume.setVisibility(View.GONE);
      return true;
    }

    return false;
  }

  /**
   * Setting this before the trim panel opens decides where its thumb is placed on layout.
   */
  public void setSelectedColor(int selectedColor) {
    this.selectedColor = selectedColor;
  }

}
