/*
 * Shows a full-width menu pinned to the bottom of the screen with take-photo, from-gallery and
 * cancel buttons. All three buttons report to one click listener from the caller, which must tell
 * them apart by view id. The two-argument constructor inflates the layout and sizes the window at
 * once, so the views exist when it returns. The three-argument constructor builds on that to hide
 * one option.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirilia.activity.R;

public class ActionDialog extends Dialog {
    /**
     * MODE_BOTH equals MODE_TAKE_PHOTO | MODE_FROM_GALLERY numerically, but the constructor
     * compares with ==, so only these exact values pick a layout.
     */
    public static final int MODE_TAKE_PHOTO = 0x001;
    public static final int MODE_FROM_GALLERY = 0x002;
    public static final int MODE_BOTH = 0x003;

    private int mode = MODE_BOTH;

    private Button takePhotoButton;
    private Button fromGalleryButton;
    private LinearLayout dividerLayout;
    private Button cancelButton;

    /**
     * Content is set here rather than in onCreate, so findViewById already returns the buttons and
     * callers may adjust them before show().
     */
    public ActionDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.exit_dialog_style);
        setContentView(R.layout.upload_picture_menu_layout);

        takePhotoButton = (Button) findViewById(R.id.take_photo_button);
        fromGalleryButton = (Button) findViewById(R.id.from_gallery_button);
        dividerLayout = (LinearLayout) findViewById(R.id.devider_layout);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        takePhotoButton.setOnClickListener(listener);
        fromGalleryButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        // A translucent background, MATCH_PARENT width, WRAP_CONTENT height and BOTTOM gravity
        // make the menu screen-wide, only as tall as its buttons, and anchored to the bottom edge.
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.translucent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

    }

    public ActionDialog(Context context, View.OnClickListener listener, int mode) {
        this(context, listener);
        this.mode = mode;
        // With one option, the other button and the divider are hidden and the remaining button
        // gets the single-item background; MODE_BOTH or any other value leaves both options
        // showing as inflated.
        if (mode == MODE_TAKE_PHOTO) {
            takePhotoButton.setVisibility(View.VISIBLE);
            fromGalleryButton.setVisibility(View.GONE);
            takePhotoButton.setBackgroundResource(R.drawable.sl_menu_single_bg);
            dividerLayout.setVisibility(View.GONE);
        } else if (mode == MODE_FROM_GALLERY) {
            takePhotoButton.setVisibility(View.GONE);
            fromGalleryButton.setVisibility(View.VISIBLE);
            fromGalleryButton.setBackgroundResource(R.drawable.sl_menu_single_bg);
            dividerLayout.setVisibility(View.GONE);
        }


    }
}
