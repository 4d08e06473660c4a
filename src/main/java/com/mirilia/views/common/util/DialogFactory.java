/*
 * Static helpers that build themed AlertDialogs from inflated layouts. They cover a delete or
 * cancel choice reported through Handler messages, result and message dialogs that are returned
 * unshown, and message dialogs that close themselves after two seconds. One shared loading dialog
 * is kept in a static field: showLoading replaces any existing one, and dismissLoading closes it
 * and clears the field.
 */
package com.mirilia.views.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.common.dialog.LoadingDialog;

public class DialogFactory {


    /**
     * 要删除吗
     */
    public static void showDeleteConfirm(Context context,final Handler handler,final int deleteWhat,final int cancelWhat) {
        // The chosen item is reported only as an empty message on the caller's handler, so the
        // caller's handleMessage must tell the two what values apart.
        Resources r = context.getResources();
        String deleteMessage = r.getString(R.string.deletemessage);
        String cancelMessage = r.getString(R.string.str_common_cancel);

        // The array order fixes the indexes: tapping the first item gives which = 0 (delete), the
        // second gives 1 (cancel).
        String[] deleteStr = new String[] { deleteMessage, cancelMessage };
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        builder.setItems(deleteStr, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        handler.sendEmptyMessage(deleteWhat);
                        break;
                    case 1:
                        handler.sendEmptyMessage(cancelWhat);
                        break;
                    default:
                        handler.sendEmptyMessage(0);
                        break;
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * @param type 0-失败；1-成功；2-购物车已满;3-库存不足
     */
    public static AlertDialog createResultDialog(Context context, int type) {
        // Types 0, 2 and 3 show the failure icon with their own texts; every other value,
        // including 1 and negatives, falls to the success branch.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AlertDialog_App_Default);
        View view = View.inflate(context, R.layout.dialog_mall_remind_add_shop_card, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_mall_dialog_remind_add_shop_card);

        if (type == 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_mall_remind_failure), null, null);
            textView.setText(context.getString(R.string.str_mall_remind_add_shop_card_failure));
        }else if (type == 2){
            textView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_mall_remind_failure), null, null);
            textView.setText(context.getString(R.string.str_mall_remind_add_shop_cart_full));
        }else if (type == 3){
            textView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_mall_remind_failure), null, null);
            textView.setText(context.getString(R.string.str_mall_remind_add_shop_cart_stock));
        }else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_mall_remind_complete), null, null);
            textView.setText(context.getString(R.string.str_mall_remind_add_shop_card_complete));
        }
        builder.setView(view);
        return builder.create();
    }

    /**
     * Like the other create methods, this returns the dialog without showing it, so the caller
     * must call show.
     */
    public static AlertDialog createIpointDialog(Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AlertDialog_App_Default);
        View view = View.inflate(context, R.layout.dialog_mall_remind_get_ipoint, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_mall_dialog_remind_get_ipoint);
        textView.setText(text);

        builder.setView(view);
        return builder.create();
    }

    public static AlertDialog createMessageDialog(Context context, @StringRes int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AlertDialog_App_Default);
        View view = View.inflate(context, R.layout.dialog_mall_remind_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_mall_dialog_remind_msg);
        textView.setText(context.getString(messageId));

        builder.setView(view);
        return builder.create();
    }

    public static void showTimedMessage(Context context, @StringRes int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AlertDialog_App_Default);
        View view = View.inflate(context, R.layout.dialog_mall_remind_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_mall_dialog_remind_msg);
        textView.setText(context.getString(messageId));

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (dialog != null && dialog.isShowing()) {
                }
                dialog.dismiss();
            }
        };
        dialog.show();
        // The delayed message reaches handleMessage after 2000 ms, and that call dismisses the
        // dialog.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    public static void showTimedMessageText(Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Base_Theme_AlertDialog_App_Default);
        View view = View.inflate(context, R.layout.dialog_mall_remind_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_mall_dialog_remind_msg);
        textView.setText(text);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (dialog != null && dialog.isShowing()) {
                }
                dialog.dismiss();
            }
        };
        dialog.show();
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * A single dialog is shared by every caller, so a second showLoading replaces the first rather
     * than stacking.
     */
    private static LoadingDialog loadingDialog = null;

    public static boolean isLoadingShowing() {
        return loadingDialog!= null && loadingDialog.isShowing();
    }

    /**
     * Any exception from dismiss, such as one caused by a window that is already gone, is printed
     * and ignored, and the field is still cleared.
     */
    public static void dismissLoading(){
        if (null != loadingDialog) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    /**
     * Synchronized on the class, so concurrent calls replace the shared dialog one at a time.
     */
    public synchronized static void showLoading(String title, String content, Context context) {
        Context tempContext = context;
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            // For an activity embedded in a parent activity, the dialog is built on the parent.
            if(activity.getParent() != null){
                tempContext = activity.getParent();
            }
        }
        if(tempContext instanceof Activity && ((Activity)tempContext).isFinishing()){
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
        // Any earlier dialog is closed before the new one is created, so at most one is stored.
        if (null != loadingDialog) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(tempContext);
        // A non-cancelable dialog cannot be closed with the back key or an outside tap, so only
        // dismissLoading closes it.
        loadingDialog.setCancelable(false);
        // For a finishing activity, or a context that is not an activity (it has no window to show
        // a dialog in), the new dialog is stored but never shown, so isLoadingShowing returns false.
        if(tempContext instanceof Activity && !((Activity)tempContext).isFinishing()){
            loadingDialog.show();
        }
    }
}
