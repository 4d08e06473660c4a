/*
 * Shows an incoming money transfer's amount and creation time, and lets the user accept it or
 * refund it. Accepting needs a network connection and a wallet with a non-empty currency for the
 * transfer's country; without the wallet it opens a prompt that leads to bank-card editing.
 * Refunding asks for confirmation first. Both requests go through TransferWebService with this
 * fragment as the callback, and onSuccesful turns a successful reply into status 1 (accepted) or 2
 * (rejected). That status goes to a ResultListener if one is set, or otherwise finishes the host
 * activity with it as the result. setData must be called before the view is created, and the
 * fragment listens to CardManager debit changes from onCreateView until onDestroy.
 */
package com.mirilia.views.fragments.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.common.Country;
import com.mirilia.model.message.MsgTransferDetail;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.gold.EditBankCardWebActivity;
import com.mirilia.webservice.shop.TransferWebService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类描述：收/退款
 *
 */
public class MsgTransferReceiveFragment extends Fragment implements RequestCallback, CardManager.DebitListener {
    /**
     * Request codes sent with each web call and handed back as the callback's type, so onSuccesful
     * can tell receive replies from refund replies.
     */
    private static final int RECEIVE_REQUEST = 101;
    private static final int REFUND_REQUEST = 102;
    private Activity activity;
    private TextView moneyView;
    private TextView timeView;
    private Button receiveButton;
    private TextView refundView;
    private MsgTransferDetail transferDetail;
    /**
     * Formats timestamps as day.month.year with 24-hour time, using the device's default time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private TransferWebService transferApi;
    private MsgTransferItem transferItem;
    private String transferTitle;
    /**
     * Supplied from outside through setData; this fragment only calls clearError and hideError on
     * it.
     */
    private LoadingDialog5 progressView;

    /**
     * 没银行卡时弹出的框
     */
    private ConfirmDialog2 confirmDialog;

    /**
     * When this is null, a successful result finishes the host activity instead.
     */
    private ResultListener resultListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached once for strings, toasts, dialogs and setting the activity result.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and removed in onDestroy, so onDebitsChanged can close the no-bank
        // prompt while the fragment lives.
        CardManager.getInstance().addDebitListener(this);
        View view = inflater.inflate(R.layout.fragment_msg_transfer_receive, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        moneyView = (TextView) view.findViewById(R.id.tv_money);
        receiveButton = (Button) view.findViewById(R.id.btn_receive);
        receiveButton.setOnClickListener(buttonClickListener);
        refundView = (TextView) view.findViewById(R.id.tv_refund);
        refundView.setOnClickListener(buttonClickListener);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        // A new service is built on each view creation, with this fragment receiving its
        // callbacks.
        transferApi = new TransferWebService(this);
        // If setData has not run yet, the amount and time labels keep their layout defaults.
        if(transferDetail != null){
            moneyView.setText(transferDetail.getCurrency_symbols() + transferDetail.getMoney());
            // The creation time is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, e.g. 1500000000 becomes 1500000000000.
            timeView.setText(activity.getString(R.string.transfer_time) + "：" + dateFormat.format(new Date(transferDetail.getCreate_tm() * 1000L)));
        }
    }

    /**
     * Must be called before onCreateView, because initViews reads transferDetail once, and the
     * click handlers and request callbacks rely on every field set here.
     */
    public void setData(@NonNull MsgTransferDetail transferDetail, @NonNull MsgTransferItem transferItem, @NonNull LoadingDialog5 progressView, String transferTitle) {
        this.transferDetail = transferDetail;
        this.transferItem = transferItem;
        this.transferTitle = transferTitle;
        this.progressView = progressView;
    }

    /**
     * One listener serves both the accept button and the refund text, chosen by view id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_receive:
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        // When there is no wallet, hasWallet has already shown the open-bank
                        // prompt, so nothing more is done here.
                        if (hasWallet(transferDetail.getCountry())) {
                            // The reply arrives in onSuccesful with type RECEIVE_REQUEST.
                            transferApi.receiveTransfer(RECEIVE_REQUEST, transferDetail.getCharge_id());
                        }
                    } else {
                        ToastUtils.showToast(activity, R.string.str_common_network_fail);
                    }

                    break;
                case R.id.tv_refund:
                    // Refund goes through a confirmation dialog, which does its own network check.
                    showRefundDialog();
                    break;
            }
        }
    };

    @Override
    public void onDebitsChanged() {
        // Closes an open no-bank prompt once the card list changes; it is null until that prompt
        // is first shown.
        if(confirmDialog != null){
            confirmDialog.dismiss();
        }
    }

    /**
     * 判断当前国家是否有钱包
     */
    private boolean hasWallet(String country){
         // A wallet counts only if it exists and its currency string is non-empty.
         WalletBean wallet = CardManager.getInstance().getWalletByCountry(country);
        if(wallet != null && !TextUtils.isEmpty(wallet.getCurrency())){
            return true;
        }else{
            showOpenBankDialog(transferDetail.getCountry());
            return false;
        }
    }

    /**
     * 显示没有相应国家银行卡时显示的对话框
     */
    private void showOpenBankDialog(final String name){
        String msg = getString(R.string.add_bank_to_receive);
        // Kept in a field rather than a local so onDebitsChanged can dismiss it later.
        confirmDialog = new ConfirmDialog2(activity, "", msg, false, true);
        confirmDialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // The bank-card screen receives a new Country that has only its name set.
        confirmDialog.setOkButton(getString(R.string.go_to_open), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(activity)) {
                    Country country = new Country();
                    country.setName(name);
                    EditBankCardWebActivity.startActivity(activity, "", country);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }else{
                    ToastUtils.showToast(activity, R.string.str_common_network_fail);
                }
            }
        });
    }

    /**
     * 退款弹框
     */
    private void showRefundDialog() {
        // transferTitle is inserted into the confirmation text through the string resource's
        // format pattern.
        String msg = String.format(activity.getString(R.string.real_refund_transfer), transferTitle);
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", msg, false, true);
        dialog.setCancelButton(activity.getString(R.string.str_common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.rejected), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(activity)) {
                    // The dialog closes only when the request is sent; when offline it stays open
                    // so the user can retry.
                    dialog.dismiss();
                    //退款请求
                    transferApi.refundTransfer(REFUND_REQUEST, transferDetail.getCharge_id());
                }else{
                    ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
                }
            }
        });
    }

    @Override
    public void onStart(int type) {
        // Runs at the start of either request.
        progressView.clearError();
    }

    @Override
    public void onNetErro(int type) {
        progressView.hideError();
        ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
    }

    @Override
    public void onDataParseErro(int type) {
        progressView.hideError();
        ToastUtils.showToast(activity, activity.getString(R.string.data_parse_erro));
    }

    @Override
    public void onSuccesful(int type, ResponseData<?> t) {
        // hideError runs on every completed reply, before the reply code is checked.
        progressView.hideError();
        if(type == RECEIVE_REQUEST){
            //领取转账
            if(t.getCode() ==1){
                if(resultListener != null){
                    // Status 1 reports the transfer as accepted.
                    resultListener.onResult(1);
                }else {
                    finishWithResult(1);
                }
            }else{
                ToastUtils.showToast(activity, activity.getString(R.string.transfer_collection_fail) + t.getData());
            }
        }else if(type == REFUND_REQUEST) {
            //已拒收
            if(t.getCode() == 1){
                if(resultListener != null){
                    // Status 2 reports the transfer as rejected and refunded.
                    resultListener.onResult(2);
                }else {
                    finishWithResult(2);
                }
            }else{
                // The refund failure message appends the reply's tag after its data.
                ToastUtils.showToast(activity, activity.getString(R.string.refund_transfer_fail) + t.getData() + t.getTag().toString());
            }
        }
    }

    public void setResultListener(ResultListener listener){
        this.resultListener = listener;
    }

    /**
     * Returns status under "statusCharged" and the item from setData under "MsgTransferItem" to
     * whichever activity started the host, then closes it.
     */
    private void finishWithResult(int status){
        Intent data = new Intent();
        data.putExtra("statusCharged", status);
        data.putExtra("MsgTransferItem", transferItem);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so CardManager stops calling back into this fragment.
        CardManager.getInstance().removeDebitListener(this);
        super.onDestroy();
    }

    /**
     * Lets a host handle status 1 or 2 itself instead of having the activity finished.
     */
    public interface ResultListener{
        void onResult(int status);
    }
}
