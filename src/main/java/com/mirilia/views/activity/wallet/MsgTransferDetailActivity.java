/*
 * Shows the detail of one money transfer from a message, fetched from the server by the transfer's
 * charge id. start() packs the item, the direction flag and the peer's name into extras and
 * launches for a result. The caller's request code comes back with that result. onCreate validates
 * the item and sends the request, and the RequestCallback methods route the response into
 * showDetail. showDetail mounts an accept/refund fragment when the transfer is still pending and
 * addressed to this user, and a read-only result fragment otherwise. A status change made in the
 * action fragment is remembered and reported back to the caller on back press.
 */
package com.mirilia.views.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.message.MsgTransferDetail;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerFragmentActivity;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.fragments.transfer.MsgTransferReceiveFragment;
import com.mirilia.views.fragments.transfer.MsgTransferResultFragment;
import com.mirilia.webservice.shop.TransferWebService;

public class MsgTransferDetailActivity extends MangerFragmentActivity implements
		RequestCallback {

	private LoadingDialog5 loadingHelper;
	private TransferWebService request;
	/**
	 * Tags the detail request so the callbacks ignore responses to any other request routed
	 * through this activity.
	 */
	private final int requestCode = 103;

	private TitleBar toolbar;
	private LinearLayout detailContainer;

	private String toUserName;
	private MsgTransferItem transferItem;
	private boolean transferToMe;
	private MsgTransferDetail transferDetail;

	private MsgTransferReceiveFragment transferActionFragment;
	private MsgTransferResultFragment transferStatusFragment;

	/**
	 * Set only by the action fragment's result listener; it gates whether onBackPressed returns
	 * RESULT_OK.
	 */
	boolean statusChanged = false;

	/**
	 * The caller must handle the result under its own requestCode, whose extras are
	 * "statusCharged" and "MsgTransferItem" as set in onBackPressed.
	 */
	public static void start(@NonNull Activity activity, @NonNull String toUserName,
			@NonNull MsgTransferItem transferItem, @NonNull boolean transferToMe,
			@NonNull int requestCode) {
		Intent intent = new Intent(activity, MsgTransferDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MsgTransferItem", transferItem);
		bundle.putBoolean("transferToMe", transferToMe);
		bundle.putString("toUserName", toUserName);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_not_move);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mag_transfer_detail);

		transferToMe = getIntent().getBooleanExtra("transferToMe", false);
		toUserName = getIntent().getStringExtra("toUserName");
		transferToMe = getIntent().getBooleanExtra("transferToMe", false);
		transferItem = (MsgTransferItem) getIntent().getSerializableExtra(
				"MsgTransferItem");
		// initViews must run before the checks below, because they report errors through
		// loadingHelper, which it creates.
		initViews();

		// Without an item there is no charge id to query, so an empty-data error is shown and no
		// request is sent.
		if (transferItem == null) {
			loadingHelper.showError(R.string.empty_date);
			return;
		}

		if (NetworkUtils.isNetworkConnected(this)) {
			request = new TransferWebService(this);
			request.getTransferDetail(requestCode, transferItem.getCharge_id());
		} else {
			loadingHelper.showError(R.string.str_common_network_fail);
		}

	}

	private void initViews() {

		toolbar = new TitleBar(this, false);
		toolbar.setTitle(R.string.transfer_detail);
		toolbar.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingHelper = new LoadingDialog5(this);
		detailContainer = (LinearLayout) findViewById(R.id.ll_detail_fragment);
	}

	@Override
	public void onStart(int reqCode) {
		if (reqCode == requestCode) {
			loadingHelper.clearError();
		}
	}

	@Override
	public void onNetErro(int reqCode) {
		if (reqCode == requestCode) {
			loadingHelper.showError(R.string.str_common_network_fail);
		}
	}

	@Override
	public void onDataParseErro(int reqCode) {
		if (reqCode == requestCode) {
			loadingHelper.showError(R.string.data_parse_erro);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccesful(int reqCode, ResponseData<?> result) {
		// Only a response whose code is 1 is treated as holding a detail; any other code shows the
		// empty-data error.
		if (reqCode == requestCode) {

			loadingHelper.hideError();
			if (result.getCode() == 1) {
				transferDetail = ((ResponseData<MsgTransferDetail>) result)
						.getData();
				showDetail();
			} else {
				loadingHelper.showError(R.string.empty_date);
			}
		}
	}

	private void showDetail() {
		if (transferDetail != null) {

			// A pending transfer addressed to me can still be accepted or refunded
			if (transferDetail.getStatus() == 0 && transferToMe) {
				if (transferActionFragment == null) {
					transferActionFragment = new MsgTransferReceiveFragment();
					// Registered only once, when the fragment is first created, so repeated
					// showDetail calls reuse the same listener.
					transferActionFragment
							.setResultListener(new MsgTransferReceiveFragment.ResultListener() {
								@Override
								public void onResult(int status) {
									statusChanged = true;
									if (transferStatusFragment == null) {
										transferStatusFragment = new MsgTransferResultFragment();
									}

									// Updates the local copy instead of refetching, stamping the
									// time in whole seconds, e.g. 1700000000123 ms becomes
									// 1700000000. Any status other than 1 or 2 leaves the detail
									// unchanged but still switches to the result view.
									if (status == 1) {
										transferDetail
												.setAccept_tm((int) (System
														.currentTimeMillis() / 1000));
										transferDetail.setStatus(1);
									} else if (status == 2) {
										transferDetail
												.setRefund_tm((int) (System
														.currentTimeMillis() / 1000));
										transferDetail.setStatus(2);
									}
									transferStatusFragment.setTransferData(
											toUserName, transferDetail,
											transferToMe);
									showFragment(transferStatusFragment);
								}
							});
				}

				// Data is pushed into the fragment on every call, including when the fragment
				// instance is reused.
				transferActionFragment.setData(transferDetail, transferItem,
						loadingHelper, toUserName);
				showFragment(transferActionFragment);
			} else {
				if (transferStatusFragment == null) {
					transferStatusFragment = new MsgTransferResultFragment();
				}
				transferStatusFragment.setTransferData(toUserName,
						transferDetail, transferToMe);
				showFragment(transferStatusFragment);
			}
		} else {
			loadingHelper.showError(R.string.empty_date);
		}
	}

	/**
	 * Replaces whatever fragment sits in the detail container, so the action and result views
	 * never appear together.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
		fragmentManager.replace(R.id.ll_detail_fragment, fragment);
		// Allows the commit after the instance state is saved, since the network callback or
		// fragment result can arrive then; such a commit can be lost if the activity is restored.
		fragmentManager.commitAllowingStateLoss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {

		// Only a change made on this screen is reported; otherwise the result stays unset and the
		// caller sees the default cancelled result.
		if (transferDetail != null && statusChanged) {
			Intent intent = new Intent();
			intent.putExtra("statusCharged", transferDetail.getStatus());
			intent.putExtra("MsgTransferItem", transferItem);
			setResult(RESULT_OK, intent);
		}

		super.onBackPressed();
	}

}
