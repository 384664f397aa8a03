/*
 * Narrows the shared photo selector to videos alone. It swaps in a video fragment, builds URIs
 * from the video collection and always loads footer thumbnails as videos. When a file is chosen
 * through the system picker, it is added as a video and the selection is confirmed at once, with
 * no extra OK tap.
 */
package com.velsavex.corevideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.MultiPhotoSelectorActivity;
import com.velsavex.corephoto.loader.ImageLoader;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;
import com.velsavex.corevideo.view.multiphotoselector.MultiVideoSelectorFragment;
import com.xcsz.module.base.log.Logger;

public class MultiVideoSelectorActivity extends MultiPhotoSelectorActivity {
  protected static final int REQ_VIDEO_GALLERY = 1001;


  @Override
  protected void createFragment(Bundle args) {
    // The superclass uses the fragment made here for every selection.
    fragment = (MultiVideoSelectorFragment) Fragment.instantiate(this,
        MultiVideoSelectorFragment.class.getName(), args);
  }

  @Override
  protected Uri getUriFromId(ImageModel imageModel) {
    // Ignores media type and always looks the id up in the video collection.
    return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(imageModel.id));
  }

  @Override
  protected void loadFooterThumb(ImageLoader imageLoader, ImageModel imageModel, ImageView thumbIv) {
    imageLoader.loadImage(String.valueOf(imageModel.id),
        new Object[]{1, imageModel}, thumbIv);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == REQ_VIDEO_GALLERY) {
        // The picked document becomes a file path. If no path resolves, or no fragment exists yet,
        // nothing is added.
        Uri uri = data.getData();
        if (uri == null) {
          return;
        }

        String path = FileScanner.getPath(this, uri);

        Logger.log("MultiPhotoSelectorActivity", "onActivityResult() path:" + path);

        if (path != null) {
          if (fragment != null) {
            // The flag is set before the file is added and onOkClick confirms the selection
            // straight away.
            shouldNotHideBusyLayer = true;

            fragment.addImageModels(1, path);
            onOkClick();
          }
        }
      } else {
        // Other request codes and non-OK results are left to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void pickGalleryPhoto() {
    showBusyLayer();

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        startActivityForResult(intent, REQ_VIDEO_GALLERY);
      } else {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
            "Select Video"), REQ_VIDEO_GALLERY);
      }
    } catch (Exception e) {
      e.printStackTrace();

      Crashlytics.logException(e);
    }
  }
}
