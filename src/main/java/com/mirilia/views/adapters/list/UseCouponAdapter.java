/*
 * Binds coupons to list rows, showing the truncated amount with its currency, title, minimum-spend
 * note, a start-to-end validity period, the goods-type limit and where the coupon applies. getView
 * fills a holder kept on each row's tag from a UseCoupon. Taps on the coupon image toggle one
 * selected id, and setCoupons or clearSelection change state and redraw.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UseCouponAdapter extends BaseAdapter {

	/**
	 * Empty default, so getCount works when the constructor gets null.
	 */
	private List<UseCoupon> coupons = new ArrayList<UseCoupon>();
	/**
	 * At most one id, because the click handler clears it before adding.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	
	private Activity activity;

	DecimalFormat priceFormat = new DecimalFormat("0.00");
	SimpleDateFormat dateFormat =new SimpleDateFormat("MM.dd.yyyy");
	
	protected AddressBookDoc addressBookDoc;	
	public UseCouponAdapter(Activity activity, List<UseCoupon> coupons) {
		this.activity = activity;
		if (coupons != null) this.coupons = coupons;
		
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
	}
	
	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UseCouponHolder holder;
		// Views are found and the grey dot attached to canUseView only on first inflation; reused
		// rows read the holder from the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.usecouponlist_item1, null);
			holder = new UseCouponHolder();
			holder.currencyView = (TextView) convertView.findViewById(R.id.tv_currency);
			holder.discountView = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.canUseView = (TextView) convertView.findViewById(R.id.tv_address_can_use);
			holder.limitView = (TextView) convertView.findViewById(R.id.tv_limitinfo);
			
			holder.couponImage = (ImageView) convertView.findViewById(R.id.iv_usecoupon);
			final Drawable currencyDraw = activity.getResources().getDrawable(R.drawable.point_gray);
			// setCompoundDrawables needs bounds already set, so they are set to the dot's minimum
			// size.
			currencyDraw.setBounds(0, 0, currencyDraw.getMinimumWidth(), currencyDraw.getMinimumHeight());
			holder.canUseView.setCompoundDrawables(currencyDraw, null, null, null);
			holder.canUseView.setCompoundDrawablePadding(4);
			
			convertView.setTag(holder);
		} else {
			holder = (UseCouponHolder) convertView.getTag();
		}
		final Resources res = activity.getResources();
		if (res != null) {
			final UseCoupon coupon = coupons.get(position);
			// The int cast truncates, so 25.5 shows as 25.
			holder.discountView.setText(String.valueOf((int)coupon.getPrice()));
			
			// Four or more digits, e.g. 1000, shrink the amount to 30 sp and the currency to 17
			// sp; shorter amounts get 38 and 19. Both branches run so that reused rows do not keep
			// old sizes.
			if (holder.discountView.getText().length() >= 4) {
				holder.discountView.setTextSize(30);
				holder.currencyView.setTextSize(17);
			} else {
				holder.discountView.setTextSize(38);
				holder.currencyView.setTextSize(19);
			}
			
			holder.titleView.setText(coupon.getTitle());
			// $ is used when the coupon's currency is empty.
			String currencyStr = "$";
			if (!StringUtils.isEmpty(coupon.getCurrency())) {
				currencyStr = coupon.getCurrency();
			}
			holder.currencyView.setText(currencyStr);

			// A zero minimum shows the general text; otherwise the format argument is the currency
			// plus the minimum.
			if (coupon.getMin_use_price() == 0) {
				holder.infoView.setText(res.getString(R.string.coupon_use_items));
			} else {
				holder.infoView.setText(res.getString(R.string.coupon_use_case2, currencyStr + coupon.getMin_use_price()));
			}
			// stm and etm are seconds, and times 1000L gives long milliseconds. Both dates fill
			// the period string's two placeholders in order, start first.
			holder.dateView.setText(String.format(activity.getString(R.string.coupon_validity_period),
					dateFormat.format(new Date(coupon.getStm() * 1000L)),
					dateFormat.format(new Date(coupon.getEtm() * 1000L))));
			
			//limit
			switch (coupon.getLimit_goods_type()) {
			// Exactly All yields only the restaurant text; any other description is added as and X
			// only. Goods types other than the three cases leave limitView untouched.
			case "groupon":
				if (!TextUtils.isEmpty(coupon.getLimit_business_type_des()) && "All".equals(coupon.getLimit_business_type_des())) {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_restaurant));
				} else {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_restaurant) + " and "+coupon.getLimit_business_type_des() + " only");
				}
				break;
			case "money":
				// In this case an empty description counts as All.
				if (TextUtils.isEmpty(coupon.getLimit_business_type_des()) || "All".equals(coupon.getLimit_business_type_des())) {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_voucher));
				} else {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_voucher) + " and "+coupon.getLimit_business_type_des() + " only");
				}
				break;
			case "all":
				// Any description other than All follows the Foodon string after a space.
				if (!TextUtils.isEmpty(coupon.getLimit_business_type_des()) && "All".equals(coupon.getLimit_business_type_des())) {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_items));
				} else {
					holder.limitView.setText(activity.getResources().getString(R.string.Foodon) +" "+coupon.getLimit_business_type_des());
				}
				break;
			}
			
			holder.couponImage.setOnClickListener(null);
			// Replaced on every bind so the handler captures the coupon now shown in the reused
			// row.
			holder.couponImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap toggles: a new coupon becomes the sole selection, and tapping the
					// already selected one clears it.
					if (!selectedIds.contains(coupon.getId())) {
						selectedIds.clear();
						selectedIds.add(coupon.getId());
					} else {
						selectedIds.clear();
					}
					notifyDataSetChanged();
				}
			});
			holder.couponImage.setVisibility(View.GONE);
			// Reset to visible because an earlier bind of this row may have hidden it.
			holder.canUseView.setVisibility(View.VISIBLE);
			// City and country are shown when both are set and the city is not "all"; city alone
			// when it is not "all" and there is no country; country alone when the city is empty
			// or "all"; otherwise the view is hidden.
			if (!StringUtils.isEmpty(coupon.getCity()) &&
					!"all".equalsIgnoreCase(coupon.getCity()) &&
					!StringUtils.isEmpty(coupon.getCountry())) {
				holder.canUseView.setText(activity.getString(R.string.only_in, coupon.getCity() + ", " + coupon.getCountry()));
			} else if(!StringUtils.isEmpty(coupon.getCity()) && !"all".equalsIgnoreCase(coupon.getCity()) && StringUtils.isEmpty(coupon.getCountry())) {
				holder.canUseView.setText(activity.getString(R.string.only_in, coupon.getCity()));
			} else if((StringUtils.isEmpty(coupon.getCity()) || "all".equalsIgnoreCase(coupon.getCity())) && !StringUtils.isEmpty(coupon.getCountry())) {
				holder.canUseView.setText(activity.getString(R.string.only_in, coupon.getCountry()));
			} else {
				holder.canUseView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Keeps the passed list itself and redraws; the selected id is not cleared.
	 */
	public void setCoupons(List<UseCoupon> coupons) {
		this.coupons = coupons;
		
		notifyDataSetChanged();
	}
	
	public void clearSelection() {
		selectedIds.clear();
		notifyDataSetChanged();
	}
	
	class UseCouponHolder {
		TextView currencyView;
		TextView discountView;
		TextView infoView;
		TextView titleView;
		TextView dateView;
		TextView canUseView;
		TextView limitView;

		ImageView couponImage;
	}

}
