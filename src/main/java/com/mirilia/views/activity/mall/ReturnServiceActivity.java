/*
 * Displays one ordered product from intent extras and lets the user file an after-sale request for
 * it. Tapping one of three option rows records a request type and opens a bottom dialog of twelve
 * reasons. In that dialog, selectReason moves a single highlight and stores the chosen reason's
 * text. Submitting closes the dialog, shows the loading overlay and starts UpdateAddressTask with
 * the order data, type and reason text, handing it this activity's handler. That handler hides the
 * overlay for any message and finishes the activity when the message's what is 1.
 */
package com.mirilia.views.activity.mall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.web.mall.UpdateAddressTask;

public class ReturnServiceActivity extends MangerActivity implements View.OnClickListener {
    private RelativeLayout returnLayout;
    private RelativeLayout itemLayout;
    private RelativeLayout serviceLayout;
    private ImageView backButton;
    private RelativeLayout titleLayout;
    private ImageView productImage;
    private TextView productNameText;
    private TextView priceText;
    private TextView quantityText;
    private String price;
    private String quantity;
    private String imageUrl;
    private String productName;
    private String productId;
    private String orderId;
    private LoadingIndicator loadingIndicator;
    private LinearLayout loadingLayout;
    boolean loading = false;
    /**
     * Number of the reason currently highlighted in the dialog, 1 to 12, or 0 for none; submit is
     * ignored while it is 0, and every dismissal of the dialog puts it back to 0.
     */
    int selectedReason = 0;
    /**
     * Request type chosen by the tapped row: 0, 1 or 2. It is sent to the task as text.
     */
    int selectedType = 0;
    /**
     * Text of the last chosen reason. Unlike selectedReason it is not cleared on dismiss, which is
     * why submitReturn can still read it after the dialog has closed.
     */
    String reasonText = "";
    /**
     * Rows of the reason dialog, reassigned every time showReasonDialog inflates a new dialog.
     */
    RelativeLayout return1Layout,
            return2Layout,
            return3Layout,
            return4Layout,
            return5Layout,
            return6Layout,
            return7Layout,
            return8Layout,
            return9Layout,
            return10Layout,
            return11Layout,
            return12Layout;
    /**
     * Selection markers paired with the rows by number; selectReason swaps their background
     * between the circledefault and circleclick drawables.
     */
    ImageView icon1,
            icon2,
            icon3,
            icon4,
            icon5,
            icon6,
            icon7,
            icon8,
            icon9,
            icon10,
            icon11,
            icon12;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread, and handleMessage runs where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its code, ends the loading state, so the overlay comes down
            // for any code and not just for 1.
            hideLoading();
            switch (msg.what) {
                // Only code 1 closes the screen; any other code leaves the user here with the
                // overlay hidden.
                case 1:
                    finish();
                    break;
            }
        }
    };

    public void showLoading() {
        loading = true;
        loadingIndicator.show();
        // Making the overlay clickable lets it consume taps that land on it while the task runs;
        // hideLoading reverses this.
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingIndicator.hide();
        loadingLayout.setClickable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.return_service_activity);

        // The status bar is painted white and the light-status-bar flag makes its icons dark;
        // LAYOUT_FULLSCREEN lets content extend under the bar, which initViews offsets on the
        // title.
        StatusBarUtils.prepare(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // initViews must run first, because it assigns the views that initListeners attaches
        // listeners to.
        initViews();
        initListeners();
    }

    /**
     * Back closes without submitting anything; the three option rows all route to this activity's
     * onClick.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        returnLayout.setOnClickListener(this);
        itemLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
    }

    private void initViews() {
        loadingIndicator = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // Every extra is read as a String; quantity and price are shown as given and later passed
        // unchanged to the task.
        imageUrl = getIntent().getStringExtra("img");
        quantity = getIntent().getStringExtra("quta");
        price = getIntent().getStringExtra("price");
        productId = getIntent().getStringExtra("productid");
        orderId = getIntent().getStringExtra("orderid");
        productName = getIntent().getStringExtra("name");
        backButton = (ImageView) findViewById(R.id.back_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                .LayoutParams) titleLayout.getLayoutParams();
        // Pushes the title below the status bar, since the fullscreen layout flag set in onCreate
        // starts content at the very top of the screen.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(layoutParams);
        returnLayout = (RelativeLayout) findViewById(R.id.return_layout);
        itemLayout = (RelativeLayout) findViewById(R.id.item_layout);
        serviceLayout = (RelativeLayout) findViewById(R.id.service_layout);
        productNameText = (TextView) findViewById(R.id.product_name_tv);
        priceText = (TextView) findViewById(R.id.price_tv);
        quantityText = (TextView) findViewById(R.id.quantity_tv);
        productImage = (ImageView) findViewById(R.id.product_iv);
        productNameText.setText(productName);
        quantityText.setText(quantity);
        priceText.setText(price);
        ImageDisplayUtils.displayWithOptions(imageUrl, productImage, ImageDisplayUtils
                .squareLoadingOptions, Integer.valueOf(1));
    }

    @Override
    public void onClick(View view) {
        // All three rows share this listener, and the view id decides the request type before the
        // same dialog opens. Example: tapping item_layout sets selectedType to 1.
        switch (view.getId()) {
            case R.id.return_layout:
                selectedType = 0;
                showReasonDialog();
                break;
            case R.id.item_layout:
                selectedType = 1;
                showReasonDialog();
                break;
            case R.id.service_layout:
                selectedType = 2;
                showReasonDialog();
                break;
        }

    }

    /**
     * Builds a new dialog on every call, so the icon and row fields are rebound to the newest
     * dialog's views and selectReason always styles the visible ones.
     */
    private void showReasonDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View v = View.inflate(this, R.layout.return_dialog_layout, null);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // 保证对话框水平满屏
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        icon9 = (ImageView) v.findViewById(R.id.im9);
        icon10 = (ImageView) v.findViewById(R.id.im10);
        icon11 = (ImageView) v.findViewById(R.id.im11);
        icon12 = (ImageView) v.findViewById(R.id.im12);

        icon8 = (ImageView) v.findViewById(R.id.im8);
        icon7 = (ImageView) v.findViewById(R.id.im7);
        icon6 = (ImageView) v.findViewById(R.id.im6);
        icon5 = (ImageView) v.findViewById(R.id.im5);
        icon4 = (ImageView) v.findViewById(R.id.im4);
        icon3 = (ImageView) v.findViewById(R.id.im3);
        icon2 = (ImageView) v.findViewById(R.id.im2);
        icon1 = (ImageView) v.findViewById(R.id.im1);

        return1Layout = (RelativeLayout) v.findViewById(R.id.return1_layout);
        return2Layout = (RelativeLayout) v.findViewById(R.id.return2_layout);
        return3Layout = (RelativeLayout) v.findViewById(R.id.return3_layout);
        return4Layout = (RelativeLayout) v.findViewById(R.id.return4_layout);
        return5Layout = (RelativeLayout) v.findViewById(R.id.return5_layout);
        return6Layout = (RelativeLayout) v.findViewById(R.id.return6_layout);
        return7Layout = (RelativeLayout) v.findViewById(R.id.return7_layout);
        return8Layout = (RelativeLayout) v.findViewById(R.id.return8_layout);
        return9Layout = (RelativeLayout) v.findViewById(R.id.return9_layout);
        return10Layout = (RelativeLayout) v.findViewById(R.id.return10_layout);
        return11Layout = (RelativeLayout) v.findViewById(R.id.return11_layout);
        return12Layout = (RelativeLayout) v.findViewById(R.id.return12_layout);

        // Each row passes its own number to selectReason; rows and icons are matched by that
        // shared number.
        return1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(1);
            }
        });
        return2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(2);
            }
        });
        return3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(3);
            }
        });
        return4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(4);
            }
        });
        return5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(5);
            }
        });
        return6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(6);
            }
        });
        return7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(7);
            }
        });
        return8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(8);
            }
        });
        return9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(9);
            }
        });
        return10Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(10);
            }
        });
        return11Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(11);
            }
        });
        return12Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReason(12);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs for every way the dialog closes, submit and close icon included, so the
                // next dialog starts with nothing chosen and selectReason never treats an old
                // number as already highlighted.
                selectedReason = 0;
            }
        });
        dialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                selectedReason = 0;
            }
        });
        dialog.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit does nothing until a reason is picked. The dialog closes before the task
                // starts; on success the handler finishes the whole activity.
                if (selectedReason != 0) {
                    dialog.dismiss();
                    // submitReturn reads reasonText and selectedType, not selectedReason, so the
                    // reset that dismissal triggers does not change what is sent.
                    submitReturn();
                }
            }
        });
    }

    /**
     * Moves the highlight to reason i and records its text. Example: with 3 selected,
     * selectReason(7) resets icon3 to circledefault, sets icon7 to circleclick, stores "Item
     * arrived too late" and sets selectedReason to 7.
     */
    private void selectReason(int i) {
        // Tapping the highlighted row again does nothing; a choice can only be cleared by
        // dismissing the dialog.
        if (i == selectedReason) {
            return;
        }
        // Clears the previous highlight first. With selectedReason at 0, no case matches and
        // nothing is reset.
        switch (selectedReason) {
            case 1:
                icon1.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 2:
                icon2.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 3:
                icon3.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 4:
                icon4.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 5:
                icon5.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 6:
                icon6.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 7:
                icon7.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 8:
                icon8.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 9:
                icon9.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 10:
                icon10.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 11:
                icon11.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
            case 12:
                icon12.setBackground(getResources().getDrawable(R.drawable.circledefault));
                break;
        }
        // Highlights the new row and picks its text; callers pass only 1 to 12, each matching
        // exactly one case.
        switch (i) {
            case 1:
                icon1.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "No longer needed";
                break;
            case 2:
                icon2.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Inaccurate website description";
                break;
            case 3:
                icon3.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Item defective or doesn't work";
                break;
            case 4:
                icon4.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Bought by mistake";
                break;
            case 5:
                icon5.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Better price, available";
                break;
            case 6:
                icon6.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Product damaged, but shipping box OK";
                break;
            case 7:
                icon7.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Item arrived too late";
                break;
            case 8:
                icon8.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Missing or broken parts";
                break;
            case 9:
                icon9.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Product and shipping box both damaged";
                break;
            case 10:
                icon10.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Wrong item was sent";
                break;
            case 11:
                icon11.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Received extra iteem i didn't buy (no refund needed)";
                break;
            case 12:
                icon12.setBackground(getResources().getDrawable(R.drawable.circleclick));
                reasonText = "Didn't approve purchase";
                break;
        }
        // Stored last, so the first switch above always sees the previous choice and not the new
        // one.
        selectedReason = i;
    }

    private void submitReturn() {
        // The overlay goes up before the task starts and stays until the handler receives a
        // message.
        showLoading();
        // selectedType + "" turns the type into text, for example "2" for the service row; the
        // order and product ids come straight from the intent.
        new UpdateAddressTask(this, handler, orderId, productId, quantity, price, selectedType + "", reasonText).start();
    }
}
