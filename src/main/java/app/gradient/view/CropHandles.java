/*
 * Positions four edge handle ImageViews, looked up from a parent view in top, right, bottom, left
 * order, over a crop rectangle given in fractions of the crop view. Handles are hidden by moving
 * them to x = -3000 rather than by changing visibility, and the visible flag is kept separately.
 * showHandles makes the views visible but leaves them offscreen until layoutHandles places them.
 */
package app.gradient.view;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import app.collage.IdRes;

/**
 * interactive crop handles
 */
public class CropHandles
{
	private ImageView[] handles = new ImageView[4];
	private int halfHandleSize;
	private boolean visible;

	public CropHandles(View parent)
	{
		handles[0] = parent.findViewById(IdRes.cropHandleTop);
		handles[1] = parent.findViewById(IdRes.cropHandleRight);
		handles[2] = parent.findViewById(IdRes.cropHandleBottom);
		handles[3] = parent.findViewById(IdRes.cropHandleLeft);
	}

	public void hideHandles()
	{
		visible = false;
		handles[0].setX(-3000);
		handles[1].setX(-3000);
		handles[2].setX(-3000);
		handles[3].setX(-3000);
	}

	public void showHandles()
	{
		handles[0].setVisibility(View.VISIBLE);
		handles[1].setVisibility(View.VISIBLE);
		handles[2].setVisibility(View.VISIBLE);
		handles[3].setVisibility(View.VISIBLE);
		handles[0].setX(-3000);
		handles[1].setX(-3000);
		handles[2].setX(-3000);
		handles[3].setX(-3000);
	}

	public boolean isVisible(){return visible;}

	/**
	 * Places the handles at the middles of the crop rectangle's edges, or moves them offscreen
	 * when cropped is null.
	 */
	public void layoutHandles(RectF cropped, int cropViewWidth, int cropViewHeight, int viewOffsetX)
	{
		if(cropped!=null)
		{
			int half;
			float fTotalSize;
			// The half size is cached from the first handle's height and read again only while it
			// is still 0, for example when the first call comes before the handle has been
			// measured.
			if(halfHandleSize ==0)
				halfHandleSize = handles[0].getHeight()/2;
			half= halfHandleSize;

			fTotalSize = cropViewWidth;
			// The math treats right and bottom as width and height. With left=0.1, right=0.5,
			// top=0.2, bottom=0.5 in a 1000x800 view, half=20 and no offset, the top handle goes
			// to (330, 620) and the bottom handle to y = (1-0.2-0.5)*800-20 = 220.
			int cx = (int)((cropped.left + cropped.right/2.0f) *fTotalSize);
			int y = (int)((1.0f - cropped.top) *cropViewHeight);
			handles[0].setX(cx -half + viewOffsetX);
			handles[0].setY(y -half );

			handles[1].setX((int)((cropped.left + cropped.right) *fTotalSize) -half + viewOffsetX);
			handles[1].setY((int)((1.0f - cropped.top - cropped.bottom/2.0f) *cropViewHeight ) -half );
			handles[2].setX((int)((cropped.left + cropped.right/2.0f)*fTotalSize) -half + viewOffsetX);
			handles[2].setY((int)((1.0f - cropped.top - cropped.bottom) *cropViewHeight ) -half );
			handles[3].setX((int)((cropped.left)*fTotalSize) -half + viewOffsetX);
			handles[3].setY((int)((1.0f - cropped.top - cropped.bottom/2.0f)*cropViewHeight ) -half );
		}
		else
		{
			handles[0].setX(-3000);
			handles[1].setX(-3000);
			handles[2].setX(-3000);
			handles[3].setX(-3000);
		}
	}
  
	public void setVisible(boolean visible) {  
	    this.visible = visible;  
	}

}
