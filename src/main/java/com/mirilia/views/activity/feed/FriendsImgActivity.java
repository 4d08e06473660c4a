/*
 * Full-screen image viewer that loads the image named by the intent's "imagePath" extra into a
 * zoomable PhotoView through the inherited imageLoader. A progress bar is shown when loading
 * starts and hidden again when loading completes or fails. A tap on the photo or the back key
 * closes the screen with a dismiss animation, and the screen underneath appears with no entry
 * animation. Loading settings come from ImageDisplayUtils.sampleIntOptions.
 */
package com.mirilia.views.activity.feed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.webservice.task.AddressBookDoc;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FriendsImgActivity extends BaseImageLoadActivity {
    private PhotoView photoView;
    private ProgressBar loadingBar;
    private AddressBookDoc addressBookDoc = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_img_layout);

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // A single tap anywhere on the photo dismisses the viewer; passing 0 as the enter
        // animation means the screen beneath appears without one.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
                overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
            }
        });
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // The extra is passed to the loader unchanged as its image URI.
        String imagePath = getIntent().getStringExtra("imagePath");
        imageLoader.displayImage(imagePath, photoView, ImageDisplayUtils.sampleIntOptions,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Makes the spinner visible while the loader fetches and decodes the
                        // image.
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Whatever the failure type, the outcome is the same: the spinner is
                        // hidden and a debug line is logged.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                break;
                            case DECODING_ERROR:
                                break;
                            case NETWORK_DENIED:
                                break;
                            case OUT_OF_MEMORY:
                                break;
                            case UNKNOWN:
                                break;
                        }
                        loadingBar.setVisibility(View.GONE);
                        LogHelper.logDebug("ImageViewPageAdapter", "onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success the loader has already placed the bitmap into the PhotoView,
                        // so only the spinner is hidden here.
                        loadingBar.setVisibility(View.GONE);
                        LogHelper.logDebug("ImageViewPageAdapter", "onLoadingComplete");
                    }

                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back key-down, because a held key reports a repeat count above 0;
        // returning true consumes the event so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
            return true;
        }
        // All other keys, and repeated back events, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


}
