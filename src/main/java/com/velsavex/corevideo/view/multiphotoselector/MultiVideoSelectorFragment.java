/*
 * Reuses the photo selector screen for videos by overriding how media are queried, grouped into
 * albums and previewed. A cursor loader reads videos from external storage newest first,
 * onLoadFinished groups each row into an album keyed by bucket id, sorts the albums and then calls
 * onDataReady so the inherited screen can show them through VideoSelectorAdapter. Tapping a
 * preview plays the video in a full-window dialog.
 */
package com.velsavex.corevideo.view.multiphotoselector;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.view.multiphotoselector.MultiPhotoSelectorFragment;
import com.velsavex.corephoto.view.multiphotoselector.adapter.PhotoSelectorAdapter;
import com.velsavex.corephoto.view.multiphotoselector.model.AlbumModel;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;
import com.velsavex.corevideo.R;
import com.xcsz.module.base.log.Logger;

import java.util.Collections;

public class MultiVideoSelectorFragment extends MultiPhotoSelectorFragment {
    private static final String TAG = "MultiVideoSelectorFragment";

    @Override
    protected PhotoSelectorAdapter createPhotoSelectorAdapter(int span) {
        // Builds the video grid adapter over the shared albumModels list, so albums filled in
        // onLoadFinished appear in it.
        return new VideoSelectorAdapter(myCacheImageLoader, getActivity(), onImageClickListener, albumModels, span);

    }

    @Override
    protected int getSpanCount() {
        return 3;
    }

    @Override
    protected Uri getUriFromId(ImageModel imageModel) {
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Long.toString(imageModel.id));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION};
        // closes the generated WHERE parenthesis early so that rows are grouped by bucket
        String dontbreakoffs = "1)";
        // The three pieces join into the single string "1) GROUP BY 1, (2", which is passed with
        // no selection arguments.
        dontbreakoffs += " GROUP BY 1";
        dontbreakoffs += ", (2";
        String selection = dontbreakoffs;

        // order by
        String order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        CursorLoader loader = new CursorLoader(getActivity(), uri, projection, selection, null, order);
        return loader;
    }

    @Override
    protected void showPreview(ImageModel imageModel) {
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Long.toString(imageModel.id));
        // If the content URI cannot be turned into a path, url is null and the dialog still opens
        // but playback is never started.
        String url = FileScanner.getPathFromUri(getActivity(), uri);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_play_video);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lp);

        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        VideoView videoView = (VideoView) dialog.findViewById(R.id.play_vv);
        if (videoView != null && url != null) {
            // On a playback error the preview dialog is closed; returning false reports the error
            // as not handled by this listener.
            videoView.setOnErrorListener((mp, what, extra) -> {
                dialog.dismiss();
                return false;
            });

            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.log(TAG, "onLoadFinished()");
        // Albums are built only while the shared list is empty, so a later reload does not add the
        // same videos twice; onDataReady still runs every time.
        if (albumModels != null && (albumModels.size() == 0)) {
            if (data != null && data.moveToFirst()) {
                int indexName = data.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int indexBucketId = data.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int indexId = data.getColumnIndex(MediaStore.Video.Media._ID);
                int indexDuration = data.getColumnIndex(MediaStore.Video.Media.DURATION);
                do {
                    int bucketId = data.getInt(indexBucketId);
                    // Rows of one bucket go into a single album; a new album is created and named
                    // from the first row seen for that bucket.
                    AlbumModel albumModel = findAlbumModelById(albumModels, bucketId);
                    if (albumModel == null) {
                        albumModel = new AlbumModel();
                        albumModel.bucketId = bucketId;
                        albumModel.name = data.getString(indexName);
                        albumModels.add(albumModel);
                    }

                    ImageModel imageModel = new ImageModel();
                    // ImageModel fields carry video data here: dateTaken holds the bucket id and
                    // height holds the DURATION value, which VideoSelectorAdapter formats as the
                    // tile caption.
                    imageModel.dateTaken = bucketId;
                    imageModel.id = data.getLong(indexId);
                    imageModel.mediaType = 1;
                    imageModel.height = data.getInt(indexDuration);

                    // Every album created here gets at least one video, which the adapter relies
                    // on when it draws an album's first image as its cover.
                    albumModel.addImage(imageModel);
                } while (data.moveToNext());
            }

            Collections.sort(albumModels);
        }

        onDataReady();
    }
}
