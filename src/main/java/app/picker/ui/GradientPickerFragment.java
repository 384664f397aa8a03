/*
 * Shows two grids of square thumbnails, one of gradient backgrounds from a catalog and one of blur
 * background operations taken from the hosting collage activity, and reports a pick through
 * onBackgroundSelected with option 2 for gradients and 3 for images. Tapping a gradient steps its
 * angle, redraws the cell, then renders that gradient off the main thread into a cached 600x600
 * PNG whose Uri is wrapped in a BlurOperation. Both init methods look up the same grid view id, so
 * whichever ran last owns that grid's adapter and click listener. Each adapter and its item list
 * are built once and reused on later calls.
 */
package app.picker.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.base.ViewIds;
import app.base2.BaseApp;
import app.collage.base.BaseCollageActivity;
import app.collage.catalog.GradientCatalog;
import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import app.gradient.model.GradientBackground;
import app.gradient.view.GradientColorView;
import app.trim.Selectable;
import app.util.BitmapIO;
import app.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class GradientPickerFragment extends Fragment implements Selectable {

    private List<GradientBackground> gradientItems;
    private BaseAdapter gradientAdapter;

    private List<Operation> imageItems;
    private BaseAdapter imageAdapter;

    /**
     * Receives the chosen background; the body here is empty, so a pick has no effect unless a
     * subclass overrides it.
     */
    protected void onBackgroundSelected(int backgroundOption, Operation op) {}

    /**
     * Renders one gradient in doInBackground and hands the result to the fragment in onPostExecute
     * on the main thread; the fragment is held weakly so a pending task does not keep it
     * reachable.
     */
    private static class GradientRenderTask extends android.os.AsyncTask<GradientBackground, Void, BlurOperation> {
        private final WeakReference<GradientPickerFragment> fragmentRef;

        @Override
        protected BlurOperation doInBackground(GradientBackground... gradientBackgrounds) {
            if (gradientBackgrounds != null && gradientBackgrounds.length > 0) {
                String baseDirPath = "/gradientbg/";
                GradientBackground bg = gradientBackgrounds[0];
                // The cache name comes from style and angle, so each style and angle pair is drawn
                // once; e.g. angle 3 gives "<style>_3.png" under /gradientbg/.
                String fileName = bg.getStyle() + "_" + bg.getAngle() + ".png";
                File localFile = FileUtils.getCacheFile(baseDirPath + fileName, false);

                // An existing file is reused as is. A rendering failure is only printed, and the
                // exists check below then returns null because no file was written.
                if (localFile != null && !localFile.exists()) {
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // The four values are used as the gradient's start x, start y, end x and
                        // end y for this angle; null positions spread the colors evenly, and CLAMP
                        // repeats the end colors past those points.
                        float[] points = GradientColorView.GradientHelper.getCoordinates(bg.getAngle(), 600, 600);
                        LinearGradient linearGradient = new LinearGradient(points[0], points[1], points[2], points[3], bg.getColors(), null, Shader.TileMode.CLAMP);
                        Paint paint = new Paint();
                        paint.setShader(linearGradient);
                        canvas.drawRect(0, 0, 600, 600, paint);
                        BitmapIO.writeBitmap(bitmap, localFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (localFile != null && localFile.exists()) {
                    Uri uri = Uri.fromFile(localFile);
                    return new BlurOperation(uri);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(BlurOperation op) {
            // Skips delivery when rendering produced no file or the fragment has already been
            // collected.
            if (op != null && fragmentRef.get() != null) {
                fragmentRef.get().onBackgroundSelected(2, op);
            }
        }

        private GradientRenderTask(GradientPickerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    private void onGradientItemClick(AdapterView<?> adapter, View gradient, int pos, long id) {
        // Ignores clicks once the fragment is detached and positions beyond the current list.
        if (getActivity() != null && pos < gradientItems.size()) {
            GradientBackground bgItem = gradientItems.get(pos);
            // Angles cycle through 1 to 8: 3 becomes 4, and 8 becomes 9, which wraps back to 1.
            int angle = bgItem.getAngle() + 1;
            bgItem.setAngle(angle >= 9 ? 1 : angle);
            // The cast holds because gradientAdapter creates every cell as a GradientColorView;
            // the cell is redrawn at the new angle before the file is rendered.
            GradientColorView view = (GradientColorView) gradient;
            view.createGradient();
            view.invalidate();

            new GradientRenderTask(GradientPickerFragment.this).execute(bgItem);
        }
    }

    private void onImageItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (getActivity() != null) {
            Operation op = imageItems.get(pos);
            onBackgroundSelected(3, op);
        }
    }

    protected void initGradientGrid(View rootView) {
        GridView gridView = rootView.findViewById(ViewIds.gridView);
        if (gradientAdapter == null) {
            gradientItems = GradientCatalog.gradients();
            // Cells are square at an eighth of the screen width, e.g. 1080 px wide gives 135 px
            // cells.
            final int gradientViewWidth = BaseApp.getScreenWidthOf(getActivity()) / 8;
            final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(gradientViewWidth, gradientViewWidth);

            gradientAdapter = new BaseAdapter() {
                public int getCount() {
                    return gradientItems == null ? 0 : gradientItems.size();
                }

                public Object getItem(int position) {
                    // No item objects are exposed; the click handlers read the backing lists by
                    // position instead.
                    return null;
                }

                public long getItemId(int position) {
                    return position;
                }

                public View getView(int position, View view, ViewGroup parent) {

                    if (view == null) {
                        // if it's not recycled, initialize some attributes
                        view = new GradientColorView(getActivity());
                        view.setPadding(10, 10, 10, 10);
                    }
                    // Applied on every bind so recycled cells also get the square size.
                    view.setLayoutParams(layoutParams);
                    if (position < gradientItems.size()) {
                        GradientBackground op = gradientItems.get(position);
                        ((GradientColorView) view).setGradientBg(op);
                    }
                    return view;
                }
            };
        }

        gridView.setAdapter(gradientAdapter);
        // Replaces any listener set by initImageGrid on the same grid.
        gridView.setOnItemClickListener((adapter, v, pos, id) -> { onGradientItemClick(adapter, v, pos, id); });
    }

    protected void initImageGrid(View rootView) {
        GridView gridView = rootView.findViewById(ViewIds.gridView);

        if (imageAdapter == null) {
            // Requires the host to be a BaseCollageActivity, otherwise the cast throws; the list
            // reference is taken once, when the adapter is first built.
            imageItems = ((BaseCollageActivity) getActivity()).getBlurBgOps();
            final int imageViewWidth = BaseApp.getScreenWidthOf(getActivity()) / 8;
            final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageViewWidth, imageViewWidth);

            imageAdapter = new BaseAdapter() {
                public int getCount() {
                    return imageItems == null ? 0 : imageItems.size();
                }

                public Object getItem(int position) {
                    return null;
                }

                public long getItemId(int position) {
                    return position;
                }

                public View getView(int position, View view, ViewGroup parent) {

                    if (view == null) {
                        // if it's not recycled, initialize some attributes
                        view = new ImageView(getActivity());
                        view.setPadding(10, 10, 10, 10);
                    }
                    view.setLayoutParams(layoutParams);
                    if (position < imageItems.size()) {
                        Operation op = imageItems.get(position);
                        ImageView imgView = (ImageView) view;

                        // An asset path is decoded from file as a sampled bitmap; otherwise the
                        // operation's own bitmap is shown.
                        if (op.getAssetPath() != null) {
                            imgView.setImageBitmap(FileUtils.decodeSampledBitmap(op.getAssetPath()));
                        } else {
                            imgView.setImageBitmap(op.getBitmap());
                        }
                    }
                    return view;
                }
            };
        }

        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener((adapter, view, pos, id) -> { onImageItemClick(adapter, view, pos, id); });
    }

    @Override
    public boolean isAvailable() {
        // Always reports not available.
        return false;
    }
}
