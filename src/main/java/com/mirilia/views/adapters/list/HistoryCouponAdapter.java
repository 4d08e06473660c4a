/*
 * Binds past coupons to list rows. Each row shows the amount (truncated) with its currency, the
 * title, a minimum-spend note, the goods-type limit, the city or country where it applies, a
 * status stamp and its end date. getView reads each UseCoupon into a holder kept on the row's tag.
 * Taps on the coupon image toggle one selected id, which getSelectedCoupon reads back.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.Context;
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
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryCouponAdapter extends BaseAdapter {
	
	/**
	 * Starts empty so that getCount still works when the constructor receives null.
	 */
	private List<UseCoupon> coupons = new ArrayList<UseCoupon>();
	/**
	 * Holds at most one id, because a tap clears the list before adding to it.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	
	private Activity activity;

	DecimalFormat priceFormat = new DecimalFormat("0.00");
	SimpleDateFormat dateFormat =new SimpleDateFormat("MM.dd.yyyy");
	protected AddressBookDoc addressBookDoc;	
	public HistoryCouponAdapter(Activity activity, List<UseCoupon> coupons) {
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
		HistoryCouponHolder holder;
		// Views are looked up and the grey dot attached only when a row is first inflated; reused
		// rows take the holder from the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.historycouponlist_item, null);
			holder = new HistoryCouponHolder();
			holder.currencyView = (TextView) convertView.findViewById(R.id.tv_currency);
			holder.discountView = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.canUseView = (TextView) convertView.findViewById(R.id.tv_address_can_use);
			holder.limitView = (TextView) convertView.findViewById(R.id.tv_limitinfo);
			
			holder.couponImage = (ImageView) convertView.findViewById(R.id.iv_usecoupon);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_use_status);
			final Drawable currencyDraw = activity.getResources().getDrawable(R.drawable.point_gray);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// its minimum size first.
			currencyDraw.setBounds(0, 0, currencyDraw.getMinimumWidth(), currencyDraw.getMinimumHeight());
			holder.canUseView.setCompoundDrawables(currencyDraw, null, null, null);
			holder.canUseView.setCompoundDrawablePadding(4);
			
			convertView.setTag(holder);
		} else {
			holder = (HistoryCouponHolder) convertView.getTag();
		}
		final Resources res = activity.getResources();
		if (res != null) {
			final UseCoupon coupon = coupons.get(position);
			// The cast drops the fraction, so a price of 12.99 shows as 12.
			holder.discountView.setText(String.valueOf((int)coupon.getPrice()));
			
			// Amounts of four or more digits, such as 1000, use 30 sp and 17 sp, while 999 gets 38
			// and 19. Both branches set sizes because the row may be reused.
			if (holder.discountView.getText().length() >= 4) {
				holder.discountView.setTextSize(30);
				holder.currencyView.setTextSize(17);
			} else {
				holder.discountView.setTextSize(38);
				holder.currencyView.setTextSize(19);
			}
			
			holder.titleView.setText(coupon.getTitle());
			// Falls back to $ when the coupon has no currency.
			String currencyStr = "$";
			if (!StringUtils.isEmpty(coupon.getCurrency())) {
				currencyStr = coupon.getCurrency();
			}
			holder.currencyView.setText(currencyStr);

			// A zero minimum shows the general-use text. Otherwise the format argument is the
			// currency string followed by the minimum as Java prints it.
			if (coupon.getMin_use_price() == 0) {
				holder.infoView.setText(res.getString(R.string.coupon_use_items));
			} else {
				holder.infoView.setText(res.getString(R.string.coupon_use_case2, currencyStr + coupon.getMin_use_price()));
			}
			
			//limit
			switch (coupon.getLimit_goods_type()) {
			// Only a description of exactly All gives the plain restaurant text. Any other
			// description is appended, so Pizza yields the restaurant text followed by and Pizza
			// only. Goods types other than the three cases leave limitView unchanged.
			case "groupon":
				if (!TextUtils.isEmpty(coupon.getLimit_business_type_des()) && "All".equals(coupon.getLimit_business_type_des())) {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_restaurant));
				} else {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_restaurant) + " and "+coupon.getLimit_business_type_des() + " only");
				}
				break;
			case "money":
				// Here, unlike the other two cases, an empty description is treated like All.
				if (TextUtils.isEmpty(coupon.getLimit_business_type_des()) || "All".equals(coupon.getLimit_business_type_des())) {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_voucher));
				} else {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_voucher) + " and "+coupon.getLimit_business_type_des() + " only");
				}
				break;
			case "all":
				// A description other than All is shown after the Foodon string and a space.
				if (!TextUtils.isEmpty(coupon.getLimit_business_type_des()) && "All".equals(coupon.getLimit_business_type_des())) {
					holder.limitView.setText(activity.getResources().getString(R.string.coupon_use_items));
				} else {
					holder.limitView.setText(activity.getResources().getString(R.string.Foodon) +" "+coupon.getLimit_business_type_des());
				}
				break;
			}
			
			// Made visible first, since a reused row may have been hidden by the last branch
			// below.
			holder.canUseView.setVisibility(View.VISIBLE);
			// Examples: city Paris with country France gives Paris, France; Paris with no country
			// gives Paris; city all or empty with France gives France. No country together with an
			// empty or all city hides the view. The all check ignores case.
			if (!StringUtils.isEmpty(coupon.getCity()) &&
					!"all".equalsIgnoreCase(coupon.getCity()) &&
					!StringUtils.isEmpty(coupon.getCountry())) {
				holder.canUseView.setText(activity.getString(R.string.only_in, coupon.getCity() + ", " + coupon.getCountry()));
			} else if (!StringUtils.isEmpty(coupon.getCity()) && !"all".equalsIgnoreCase(coupon.getCity()) && StringUtils.isEmpty(coupon.getCountry())) {
				holder.canUseView.setText(activity.getString(R.string.only_in, coupon.getCity()));
			} else if ((StringUtils.isEmpty(coupon.getCity()) || "all".equalsIgnoreCase(coupon.getCity())) 
					&& !StringUtils.isEmpty(coupon.getCountry())) {
				holder.canUseView.setText(activity.getString(R.string.only_in, coupon.getCountry()));
			} else {
				holder.canUseView.setVisibility(View.GONE);
			}
			
			// Status 1 picks the use image and status 2 the expired image, each in a zh version
			// when isChineseLocale holds. Any other status leaves the image as it was.
			boolean isZh = isChineseLocale(activity);
			//状态
			if (coupon.getStatus() == 1) {
				if (isZh) {
					holder.statusImage.setImageResource(R.drawable.img_coupon_status_use_zh);
				} else {
					holder.statusImage.setImageResource(R.drawable.img_coupon_status_use);
				}
			} else if (coupon.getStatus() == 2) {
				if (isZh) {
					holder.statusImage.setImageResource(R.drawable.img_coupon_status_expired_zh);
				} else {
					holder.statusImage.setImageResource(R.drawable.img_coupon_status_expired);
				}
			}
			// etm is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
			// values past the int range do not overflow.
			holder.dateView.setText(String.format(activity.getString(R.string.coupon_valid_until), dateFormat.format(new Date(coupon.getEtm() * 1000L))));
			
			holder.couponImage.setOnClickListener(null);
			// A new listener is set on every bind, so a reused row acts on the coupon it now
			// shows.
			holder.couponImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an unselected coupon makes it the only selection; tapping the
					// selected one clears the selection.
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
		}
		return convertView;
	}
	
	/**
	 * Stores the given list itself and redraws. selectedIds is kept, so a selection carries over
	 * if the new list has a coupon with the same id.
	 */
	public void setCoupons(List<UseCoupon> coupons) {
		this.coupons = coupons;
		notifyDataSetChanged();
	}
	
	public void clearSelection() {
		selectedIds.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Scans the current list for the first coupon whose id equals the single selected id. Returns
	 * null when nothing is selected or the id is not in the list.
	 */
	public UseCoupon getSelectedCoupon() {
		if (!ListUtils.isEmpty(selectedIds)) {
			for (UseCoupon coupon : coupons) {
				if (coupon.getId() == selectedIds.get(0).intValue()) {
					return coupon;
				}
			}
		}
		return null;
	}
	
	class HistoryCouponHolder {
		TextView currencyView;
		TextView discountView;
		TextView infoView;
		TextView titleView;
		TextView dateView;
		TextView canUseView;
		TextView limitView;

		ImageView couponImage;
		ImageView statusImage;
	}
	
	/**
	 * Because && binds tighter than ||, this needs language "zh" (or a longer code containing
	 * "zh") and country "cn" (or a longer code containing "cn"). Example: zh_CN gives true; zh_TW
	 * and a bare zh without country give false.
	 */
	private boolean isChineseLocale(Context ctx) {
		Locale curLocale = ctx.getResources().getConfiguration().locale;
		String language = curLocale.getLanguage();
		String country = curLocale.getCountry();
		return !StringUtils.isEmpty(language)
				&& ("zh".equalsIgnoreCase(language)
					|| language.toLowerCase().contains("zh")
					&& language.length() > 2
					) 
				&& !StringUtils.isEmpty(country)
				&& ("cn".equalsIgnoreCase(country)
					|| country.toLowerCase().contains("cn")
					&& country.length() > 2
					);
	}
}
