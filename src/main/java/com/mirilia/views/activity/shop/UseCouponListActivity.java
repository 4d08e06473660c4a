/*
 * Lets the user choose one coupon, or none, from the valid and invalid coupons a caller passes in,
 * and returns the choice. start packs both lists and the current coupon into the intent and
 * launches for a result. onCreate merges them valid-first into allCoupons and tells the adapter
 * how many are selectable. The "no coupon" checkbox and the adapter's selection exclude each
 * other: picking a coupon unchecks the box, and checking it clears the selection. Confirm returns
 * the adapter's selected coupon with RESULT_OK.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.CouponListAdapter;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;

public class UseCouponListActivity extends MangerActivity implements OnClickListener {
	
	private Activity activity = UseCouponListActivity.this;

	private final String TAG = UseCouponListActivity.class.getSimpleName();
	/**
	 * 加载当前登录用户id
	 */
	private int validCount ;
	private AddressBookDoc couponRequest;
	/*
	 * view 返回‘<’
	 */
	private TextView backText;
	/*
	 * view 确定按钮
	 */
	private TextView confirmText;
	/*
	 * view 可用的优惠券
	 */
	private ListView couponListView;
	/**
	 * 绑定数据
	 */
	private CouponListAdapter couponAdapter;
	/**
	 * 可用优惠券
	 */
	private List<UseCoupon> useCoupons;
	/**
	 * 不可用优惠券
	 */
	private List<UseCoupon> unvalidCoupons;
	/**
	 * 所有优惠券
	 */
	private List<UseCoupon> allCoupons;

	private Bundle extras;
	/**
	 * 当前选择的优惠券
	 */
	private UseCoupon useCoupon;
	/**
	 * 不使用优惠券
	 */
	private CheckBox noUseCheckBox;
	/**
	 * 优惠券 id
	 */
	private int useCouponId;

	/**
	 * Holds the number of valid coupons, which come first in allCoupons; 3 valid and 2 invalid
	 * give a list of 5 with couponCount 3.
	 */
	private int couponCount = 0;

	/**
	 * The extra keys here must match those read in onCreate; the caller gets the result in
	 * onActivityResult under requestCode.
	 */
	public static void start(Activity activity, ArrayList<UseCoupon> validList, ArrayList<UseCoupon> unvalidList,
			UseCoupon useCoupon, int requestCode) {
		Intent intent = new Intent(activity, UseCouponListActivity.class);
		intent.putExtra("useCouponList", validList);
		intent.putExtra("unvalidCouponList", unvalidList);
		intent.putExtra("useCoupon", useCoupon);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usecouponlist);
		couponRequest = AppApplication.getInstance(UseCouponListActivity.this).getAddressBookDoc();
		validCount = couponRequest.getCurrentUid() ;
		allCoupons = new ArrayList<UseCoupon>();
		extras = getIntent().getExtras();
		// Without extras, both lists stay null, allCoupons stays empty and useCouponId stays 0, so
		// the error view shows and the checkbox starts checked.
		if(extras != null) {
			useCoupons = (List<UseCoupon>)extras.getSerializable("useCouponList");
			unvalidCoupons = (List<UseCoupon>)extras.getSerializable("unvalidCouponList");
			// Valid coupons are added before invalid ones so that couponCount lines up with the
			// first rows of allCoupons.
			if(!ValidationUtils.isEmpty(useCoupons)) {
				allCoupons.addAll(useCoupons);
				couponCount = useCoupons.size();
			}
			if(!ValidationUtils.isEmpty(unvalidCoupons)) {
				allCoupons.addAll(unvalidCoupons);
			}
			if(extras.get("useCoupon") != null) {
				useCoupon = (UseCoupon)extras.get("useCoupon");
			}
			if(useCoupon != null) {
				useCouponId = useCoupon.getId();
			}
		}

		initViews();

	}

	private void initViews() {
		backText = (TextView)findViewById(R.id.tv_back);
		backText.setOnClickListener(UseCouponListActivity.this);
		confirmText = (TextView)findViewById(R.id.tv_comfirm_usecoupon);
		confirmText.setOnClickListener(this);
		noUseCheckBox = (CheckBox)findViewById(R.id.cb_ocupon_use_not);
		couponListView = (ListView)findViewById(R.id.lv_coupon);
		if(ValidationUtils.isEmpty(allCoupons)) {
			findViewById(R.id.error).setVisibility(View.VISIBLE);
		}
		couponAdapter = new CouponListAdapter(activity, allCoupons, useCouponId);
		couponAdapter.setSelectableCount(couponCount);
		// With a preselected coupon the box starts unchecked and enabled; otherwise it starts
		// checked and disabled.
		if(useCouponId != 0) {
			noUseCheckBox.setChecked(false);
			noUseCheckBox.setEnabled(true);
		}
		else {
			noUseCheckBox.setChecked(true);
			noUseCheckBox.setEnabled(false);
		}

		couponListView.setAdapter(couponAdapter);

		couponAdapter.setListener(new CouponListAdapter.CouponSelectListener() {

			@Override
			public void onCouponSelected(View view, int position) {
				noUseCheckBox.setChecked(false);
				noUseCheckBox.setEnabled(true);
			}
		});

		// This listener is attached after the initial setChecked, so the starting state does not
		// clear the adapter's preselection.
		noUseCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					couponAdapter.clearSelection();
					// Disabling the box stops the user from unchecking it directly; only selecting
					// a coupon enables it again.
					noUseCheckBox.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_back:
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				break;
			case R.id.tv_comfirm_usecoupon:
				Intent data = new Intent();
				// The result uses the same "useCoupon" key that start used for the incoming
				// coupon.
				data.putExtra("useCoupon", couponAdapter.getSelectedCoupon());
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishing through super leaves the default RESULT_CANCELED, so the caller keeps its
		// earlier coupon.
		super.onBackPressed();
		overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
	}

}
