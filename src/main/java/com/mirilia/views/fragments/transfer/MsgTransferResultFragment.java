/*
 * Shows the outcome of a single transfer: its amount, creation time, and an icon, message and
 * extra time line that depend on its status. setTransferData must be called before the view is
 * created, because initViews reads the data once. Status 0 (waiting) shows a refund notice and a
 * resend link; 1 (accepted) adds the accept time; 2 (rejected) and 3 (automatic refund) add the
 * refund time. isOneDayRefund chooses between alternative texts for statuses 0 to 2. Resend asks
 * for confirmation, then broadcasts a JSON transfer item rebuilt from the detail to receivers in
 * this app.
 */
package com.mirilia.views.fragments.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.mirilia.activity.R;
import com.mirilia.model.message.MsgTransferDetail;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类描述：转账结果
 *
 */
public class MsgTransferResultFragment extends Fragment{
    private Activity activity;
    private ImageView statusImage;
    private TextView statusInfoView;
    private TextView moneyView;
    private TextView timeView;
    private TextView refundInfoView;
    private TextView resendView;
    private MsgTransferDetail transferDetail;
    private String payerName;
    /**
     * Uses the same day.month.year 24-hour pattern as the receive screen, in the default time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * 自动退款标志
     */
    private boolean isOneDayRefund;
    
    //转账信息
    private final String transferAction = "com.mirilia.action.ACTION_MSG_TRANSFER";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for strings, dialogs and sending the broadcast.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_msg_transfer_result, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        statusImage = (ImageView) view.findViewById(R.id.img_transfer_status);
        statusInfoView = (TextView) view.findViewById(R.id.tv_status_info);
        moneyView = (TextView) view.findViewById(R.id.tv_money);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        refundInfoView = (TextView) view.findViewById(R.id.tv_rfund_info);
        resendView = (TextView) view.findViewById(R.id.tv_resend);

        // The listener is always set, but the link is made visible only in the waiting case below.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResendDialog();
            }
        });

        // Without transfer data, only the static layout is shown.
        if(transferDetail != null) {
            moneyView.setText(transferDetail.getCurrency_symbols() + transferDetail.getMoney());
            timeView.setText(activity.getString(R.string.transfer_time) + "："
                    + dateFormat.format(new Date(transferDetail.getCreate_tm() * 1000L)));
            int status = transferDetail.getStatus();
            // A status outside 0 to 3 matches no case, so the icon, status text and refund text
            // stay at their layout defaults.
            switch (status) {
                //待领取
                case 0:
                    statusImage.setImageResource(R.drawable.ic_transfer_waiting_ico);
                    statusInfoView.setText(String.format(activity.getString(R.string.wait_xx_receive), payerName));
                    refundInfoView.setVisibility(View.VISIBLE);
                    // In the waiting state the flag picks between two refund notices:
                    // refunded_in_1day when set, auto_refund_oneday otherwise.
                    if(isOneDayRefund) {
                        refundInfoView.setText(R.string.refunded_in_1day);
                    }else{
                        refundInfoView.setText(R.string.auto_refund_oneday);
                    }
                    resendView.setVisibility(View.VISIBLE);
                    break;
                //已领取
                case 1:
                    // Appends a second line to the creation-time text set above, so it must run
                    // after that assignment; times are seconds scaled to milliseconds.
                    timeView.setText(timeView.getText().toString() + "\n" + activity.getString(R.string.receipt_time) + "："
                            + dateFormat.format(new Date(transferDetail.getAccept_tm() * 1000L)));
                    statusImage.setImageResource(R.drawable.ic_transfer_collecet_ico);
                    // When isOneDayRefund is set, the message leaves out payerName; otherwise the
                    // name comes first.
                    if(isOneDayRefund) {
                        statusInfoView.setText(R.string.transfer_accepted);
                    }else{
                        statusInfoView.setText(payerName + " " + activity.getString(R.string.transfer_accepted));
                    }
                    break;
                //已拒收
                case 2:
                    // Rejection shows the refund time, taken from getRefund_tm.
                    timeView.setText(timeView.getText().toString() + "\n" + activity.getString(R.string.rejected_time) + "："
                            + dateFormat.format(new Date(transferDetail.getRefund_tm() * 1000L)));
                    statusImage.setImageResource(R.drawable.ic_transfer_refound_ico);
                    if(isOneDayRefund) {
                        statusInfoView.setText(R.string.transfer_rejected);
                    }else{
                        statusInfoView.setText(payerName + " " + activity.getString(R.string.transfer_rejected));
                    }
                    break;
                //自动退款
                case 3:
                    // Automatic refund also uses the refund time, and its message never includes
                    // the payer's name.
                    timeView.setText(timeView.getText().toString() + "\n" + activity.getString(R.string.rejected_time) + "："
                            + dateFormat.format(new Date(transferDetail.getRefund_tm() * 1000L)));
                    statusImage.setImageResource(R.drawable.ic_transfer_autrefound_ico);
                    statusInfoView.setText(R.string.system_auto_refund);
                    break;
            }
        }
    }

    /**
     * 重新发送转账信息
     */
    private void showResendDialog(){
        String msg = activity.getString(R.string.resend_transfer_msg);
        // A local dialog is enough because only its own buttons dismiss it.
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", msg, false, true);
        dialog.setCancelButton(activity.getString(R.string.close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the dialog stays open and only a toast is shown.
                if (NetworkUtils.isNetworkConnected(activity)) {
                    dialog.dismiss();
                    //发送转账信息
                    Intent sendIntent = new Intent(transferAction);
                    // Setting the package limits delivery to receivers inside this app.
                    sendIntent.setPackage(activity.getPackageName());
                    MsgTransferItem item = new MsgTransferItem();
                    // pay_uid is filled from DeviceUtils.getAndroidId using the Facebook SDK's
                    // application context.
                    item.setPay_uid(DeviceUtils.getAndroidId(FacebookSdk.getApplicationContext()));
                    item.setCountry(transferDetail.getCountry());
                    // Status and type are both fixed at 0; amount, currency and charge id are
                    // copied from the viewed detail.
                    item.setStatus(0);
                    item.setMoney(transferDetail.getMoney());
                    item.setCurrency_symbols(transferDetail.getCurrency_symbols());
                    item.setCurrency_unit(transferDetail.getCurrency_unit());
                    item.setCharge_id(transferDetail.getCharge_id());
                    item.setType(0);
                    // The item travels as Gson JSON under the "msg" extra.
                    sendIntent.putExtra("msg", new Gson().toJson(item));
                    activity.sendBroadcast(sendIntent);
                    // The toast shows right after sendBroadcast returns, whether or not any
                    // receiver handled the message.
                    ToastUtils.showToast(activity, "Success");
                }else{
                    ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                }
            }
        });
    }

    /**
     * 设置查看的转账信息
     */
    public void setTransferData(@NonNull String payerName, @NonNull MsgTransferDetail transferDetail, @NonNull boolean isOneDayRefund){
        // Only stores the values; they take effect when initViews runs, so this must precede view
        // creation.
        this.transferDetail = transferDetail;
        this.payerName = payerName;
        this.isOneDayRefund = isOneDayRefund;
    }
}
