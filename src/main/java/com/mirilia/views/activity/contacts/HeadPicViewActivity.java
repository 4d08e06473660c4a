/*
 * Shows a picture, whose path comes from the launching intent, in a square view centred on the
 * screen, with a progress bar until the image loader reports an outcome. The loader's listener
 * sends an empty message to the handler when loading completes, fails or is cancelled. The handler
 * then hides the progress bar. Touching the main layout closes the screen.
 */
package com.mirilia.views.activity.contacts;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.webservice.task.AddressBookDoc;

// 查看头像界面
public class HeadPicViewActivity extends BaseImageLoadActivity {
    private String picPath;
    private ImageView headPicImage;
    private ProgressBar progressBar;
    protected RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout mainLayout;

    private AddressBookDoc addressBookDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headpicview);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // picPath goes straight to the image loader below, and it stays null when the extras
            // lack this key.
            picPath = extras.getString("picPath");
        } else {
            finish();
        }

        headPicImage = (ImageView) findViewById(R.id.headpic_img);
        progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        // Width and height are both CSConstants.width, so the picture shows as a square of that
        // side, centred by the rule below.
        layoutParams = new RelativeLayout.LayoutParams(CSConstants.width,
                CSConstants.width);
        layoutParams.alignWithParent = true;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        headPicImage.setLayoutParams(layoutParams);
        mainLayout = (RelativeLayout) findViewById(R.id.main_lay);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The screen closes on the first touch event that reaches the layout, which is
                // normally ACTION_DOWN. Returning false leaves the event unconsumed.
                finish();
                return false;
            }
        });

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();

        // Hide the progress bar once loading finishes, fails or is cancelled
        imageLoader.displayImage(picPath, headPicImage,
                ImageDisplayUtils.defaultHeadOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        // The message carries no data. Any message at all tells the handler to
                        // stop showing progress, so all three outcomes share one path.
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }

                }
        );


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so setVisibility runs on that thread whichever thread the listener was called on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message hides the bar again. A second message does no harm, because GONE stays
            // GONE.
            progressBar.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
}
