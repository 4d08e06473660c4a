/*
 * Drives an inline progress overlay that lives in an activity's own layout, and offers a static
 * dialog for wrong payment passwords. The constructor looks up the overlay container and image by
 * id, so the activity's content view must already contain them. showProgress and hideProgress then
 * toggle the image's visibility, the container's clickability and a frame animation.
 * showWrongPasswordDialog needs no instance: it chooses between a retry variant and a locked
 * variant from the error count, and both variants offer a button that opens the forgotten-password
 * screen.
 */
package com.mirilia.views.common.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;

public class DialogUtil {

    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private AnimationDrawable animation;

    public DialogUtil(Activity activity) {
        bindViews(activity);
    }

    private void bindViews(Activity activity) {
        progressLayout = (RelativeLayout) activity.findViewById(R.id.rl_progressbar_lay);
        // The empty listener gives the container something to consume taps with. Once showProgress
        // makes it clickable, touches stop at the overlay instead of reaching the views beneath
        // it.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // setOnClickListener makes the view clickable, so this turns it off again and lets touches
        // pass through until showProgress runs.
        progressLayout.setClickable(false);

        progressImage = (ImageView) activity.findViewById(R.id.img_pay_progress);
    }

    public void showProgress() {
        progressImage.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);
        progressImage.setImageResource(R.drawable.an_pay_loading_anim);
        // The cast assumes the resource is a frame animation; any other drawable throws
        // ClassCastException.
        animation = ((AnimationDrawable) progressImage.getDrawable());
        animation.start();
    }

    public void hideProgress() {
        progressImage.setVisibility(View.GONE);
        progressLayout.setClickable(false);
        // Uses whatever drawable the image holds now; the null check skips the stop when there is
        // none.
        animation = (AnimationDrawable) progressImage.getDrawable();
        if (animation != null) {
            animation.stop();
        }
    }

    public static void showWrongPasswordDialog(final Activity activity, int errorCount,
                                               final DialogUtil.DialogActionListener listener) {
        // Allows five attempts. Example: errorCount 3 leaves 2 and gives the retry dialog;
        // errorCount 5 or more leaves 0 or fewer and gives the locked dialog.
        int remainTimes = 5 - errorCount;
        if (remainTimes > 0) {
            // Puts the remaining-attempt count into the format string.
            String message = String.format(activity.getString(R.string.wrong_payment_password_1),
                    remainTimes);
            final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", message, false, true);
            dialog.setCancelButton(activity.getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes the dialog before handing control back for another attempt. The
                    // listener must be non-null or this throws NullPointerException.
                    listener.onPayConfirmed();
                }

            });
            dialog.setOkButton(activity.getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, CreditCardForgetActivity.class);
                    // The same two extras are sent from both branches.
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtra("payEvidenceType", "temporary");
                    activity.startActivity(intent);
                    // Applies the transition right after startActivity so that it applies to this
                    // launch.
                    activity.overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });
            // With both settings off, the user has to choose one of the two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            String message = activity.getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", message, false, true);
            dialog.setCancelButton(activity.getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // With no attempts left, Close also finishes the calling activity.
                    activity.finish();
                }
            });
            dialog.setOkButton(activity.getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, CreditCardForgetActivity.class);
                    intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent.putExtra("payEvidenceType", "temporary");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });
            // The locked variant sets its dismiss behaviour through ConfirmDialog2's own setter
            // rather than the two Dialog setters used above.
            dialog.setDismissable(false,false);
        }
    }

    /**
     * Called when the user chooses to try the password again.
     */
    public interface DialogActionListener {
        void onPayConfirmed();
    }
}
