package app.collage.overlay;

import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import app.util.BitmapProcessor;

/**
 * Collage background: a BlurOperation's picture is square-cropped and blurred as the export draws
 * it, and its colour is a plain fill. Errors go into the description.
 */
public class BackgroundRenderer extends Background {

    @Override
    public void setOperations(Operation... operations) {
        if (operations[0] instanceof BlurOperation) {
            BlurOperation source = (BlurOperation) operations[0];
            if (source.isImage()) {
                showBitmap(BitmapProcessor.processImage2((int) getImageWidth(), (int) getImageHeight(),
                        source.getUri().toString(), false, description));
            } else {
                setColor(source.getColor());
            }
        } else {
            super.setOperations(operations);
        }
    }
}
