package app.collage.gl;

import android.content.Context;
import android.net.Uri;

import app.collage.data.template.ListFactory;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import com.bramerel.app.collage.render.OverlayLayoutView;

import java.util.List;

/**
 * Photos laid out apart over a background: a picture, a blurred photo, or the border colour that
 * fills the gaps between them. The photos take the first split template with as many cells.
 */
public class BackgroundGLSV extends OverlayLayoutView
{
	private static final float GAP = 0.04f;

	public BackgroundGLSV(Context context, GlListener listener, StringBuilder logInfo)
	{
		super(context, listener, logInfo);
		borderWidth = GAP;
	}

	/** The first photos also choose the template: the first with a cell for each. */
	@Override
	public void addOverlays(Uri... uris)
	{
		int count = 0;
		for(Uri uri : uris) {
			if(uri != null) {
				count++;
			}
		}
		if(layout == null && count > 0) {
			List<Operation> templates = ListFactory.createStoryItems(count);
			if(!templates.isEmpty()) {
				setLayout(templates.get(0));
			}
		}
		super.addOverlays(uris);
	}

	/** The picture of operation behind the photos. */
	public void setBgOperation(Operation operation)
	{
		if(operation != null && operation.getTextureCount() > 0) {
			setBackground(operation, 0);
		}
	}

	/** The photo at uri, blurred, behind the photos. */
	public void setBackgroundUri(Uri uri)
	{
		if(uri != null) {
			setBackground(new BlurOperation(uri), 0);
		}
	}

	public void setBorderColor(int color)
	{
		setBackground(null, color);
	}

	/** -1 selects no photo. */
	public void setCurOverlayId(int id)
	{
		selectedOverlay = id >= 0 && id < overlays.size() ? overlays.get(id) : null;
	}
}
