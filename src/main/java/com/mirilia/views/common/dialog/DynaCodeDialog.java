/*
 * Shows an image code with an input field and a done button, and passes the user's actions out
 * through listener callbacks. The image can be replaced from another thread. refreshCode fetches a
 * new one in the background, setQrBitmap stores it in a shared field and posts a message, and the
 * handler draws it on the thread that created the dialog. Pressing done with non-empty input calls
 * the confirm listener and then dismisses. Tapping the image calls the image listener, which can
 * start a refresh.
 */
package com.mirilia.views.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.webservice.AccountWebService;

public class DynaCodeDialog extends Dialog {

    private ImageView dynaCodeImage;
    private EditText codeInput;
    private TextView titleText, doneButton;
    /**
     * Holds the latest image passed to setQrBitmap. The fetching thread writes it and the handler
     * reads it, so each message shows whatever value is current when it is handled.
     */
    private Bitmap qrBitmap;
    Context context;

    private ConfirmListener confirmListener;

    private ImageClickListener imageClickListener;

    /**
     * Built with no Looper argument, so it runs on the thread that created the dialog. The message
     * carries no data and only triggers a redraw from qrBitmap.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (dynaCodeImage != null) {
                dynaCodeImage.setImageBitmap(qrBitmap);
                dynaCodeImage.invalidate();
            }
            super.handleMessage(msg);
        }
    };


    public DynaCodeDialog(Context context, String title, String doneButtonText, Bitmap image) {
        super(context, R.style.dialog1);
        this.context = context;
        setContentView(R.layout.dynacodedialog);
        titleText = (TextView) findViewById(R.id.title_text);
        dynaCodeImage = (ImageView) findViewById(R.id.dynacode_imgview);
        codeInput = (EditText) findViewById(R.id.dyna_code);
        doneButton = (TextView) findViewById(R.id.done_btn);
        titleText.setText(title);
        doneButton.setText(doneButtonText);
        if (dynaCodeImage != null) {
            dynaCodeImage.setImageBitmap(image);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing, but whitespace counts as input.
                if (!"".equals(codeInput.getText().toString())) {
                    onConfirm();
                }
            }
        });
        dynaCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick();
            }
        });
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
        // 通过handler刷新图片
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }

    /**
     * Fetches a new code image for the login session off the main thread; a failed fetch keeps
     * the image shown.
     */
    public void refreshCode(final AccountWebService service, final String sessionId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = service.fetchCheckCode(sessionId);
                if (bitmap != null) {
                    setQrBitmap(bitmap);
                }
            }
        });
    }

    public void setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setOnImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * The listener runs before dismiss, so it can still read getCode(). The dialog is dismissed
     * even when no listener is set.
     */
    public void onConfirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm(context);
        }
        this.dismiss();
    }

    public void onImageClick() {
        if (imageClickListener != null) {
            imageClickListener.onImageClick(context);
        }
    }

    public String getCode() {
        return codeInput.getText().toString();
    }

    /**
     * 弹框事件监听
     */
    public interface ConfirmListener {
        public void onConfirm(Context context);
    }

    /**
     * 图片点击事件
     */
    public interface ImageClickListener {
        public void onImageClick(Context context);
    }

}
