/*
 * Shows the user's coupons as rows and lets one be chosen, marking the chosen row with a check.
 * Each bind works out again whether the coupon has started yet and records not-yet-started
 * positions in usableIds. A row is selectable only when selectableCount is non-zero, its position
 * is below that count and the coupon has started. A click on a selectable row replaces the single
 * selected id, calls the listener and redraws so the check moves. getSelectedCoupon maps the
 * stored id back to a coupon in the current list.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	DecimalFormat priceFormat = new DecimalFormat("0.00"); 
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
	public CouponSelectListener listener;// 代金券选中事件
	/**
	 * Rows at positions 0 to selectableCount-1 may be chosen. The default of 0 makes every row
	 * unselectable, with the plain background and no check.
	 */
	private int selectableCount = 0; // 可选的代金券张数
	/**
	 * Each bind adds or removes the bound position, so a position appears at most once. Only
	 * contains() reads it.
	 */
	private List<Integer> usableIds = new ArrayList<Integer>();// 尚未生效、不可选的代金券位置
	/**
	 * Holds coupon ids, not positions, and never more than one: the constructor adds at most one,
	 * and a click clears the list before adding.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>(); // 选中的代金劵

	
	private Activity activity;
	private List<UseCoupon> coupons;
	
	private SharedPreferences.Editor editor;
	protected AddressBookDoc addressBookTask;
	public CouponListAdapter(Activity activity, List<UseCoupon> coupons, int coupId) {
		this.activity = activity;
		this.coupons = coupons;
		addressBookTask = AppApplication.getInstance(activity).getAddressBookDoc();
		// A coupId of 0 means no coupon starts out selected.
		if(coupId != 0) {
			selectedIds.add(coupId);// 初始选中值    
		}
	}

	public void setListener(CouponSelectListener listener) {
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CouponItemHolder holder = null;
		
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.usecouponlist_item, null);
			holder = new CouponItemHolder();
			holder.body = (LinearLayout)convertView.findViewById(R.id.ll_body);
			holder.currencyView = (TextView)convertView.findViewById(R.id.tv_currency);
			holder.discountView = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.addressCanUseView = (TextView) convertView.findViewById(R.id.tv_address_can_use);
			holder.limitInfoView = (TextView) convertView.findViewById(R.id.tv_limitinfo);
			holder.checkView = (ImageView)convertView.findViewById(R.id.iv_usecoupon);
			
			// The gray dot gets explicit bounds because setCompoundDrawables draws drawables at
			// the bounds they already have and does not size them.
			Drawable drawable = activity.getResources().getDrawable(R.drawable.point_gray);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.addressCanUseView.setCompoundDrawables(drawable, null, null, null);
			holder.addressCanUseView.setCompoundDrawablePadding(4);
			convertView.setTag(holder);
		}else{
			holder = (CouponItemHolder)convertView.getTag();
		}
		
		final UseCoupon coupon = coupons.get(position);
		//未到开始时间的代金券记为不可选
		if(TimestampHolder.getTimestamp() <= coupon.getStm()) {
			if(!usableIds.contains(position)) {
				usableIds.add(position);
			}
		}else {
			// Integer.valueOf is needed so remove looks for the position as a value. A plain int
			// would call remove by index and drop the wrong entry or throw.
			usableIds.remove(Integer.valueOf(position));
		}
			
		// The background shows whether a row can be chosen: coupon_bg only for a started row
		// inside the first selectableCount positions, coupon_bg1 otherwise.
		if(selectableCount != 0) {
			if(position < selectableCount && !usableIds.contains(position)) {
				//整个代金劵部分的背景颜色
				holder.body.setBackgroundResource(R.drawable.coupon_bg);
			}else {
				holder.body.setBackgroundResource(R.drawable.coupon_bg1);
			}
		}else {
			holder.body.setBackgroundResource(R.drawable.coupon_bg1);
		}
		
		
		
		if(!StringUtils.isEmpty(coupon.getCurrency())) {
			holder.currencyView.setText(coupon.getCurrency());
		}else {
			holder.currencyView.setText("$");
		}
		
		//适用地域判断
		holder.addressCanUseView.setVisibility(View.VISIBLE);
		boolean flag = false;
		// Picks the region text. When city and country are both set and the city is not "all", it
		// shows both, for example "Toronto, Canada". It shows the city alone when the country is
		// empty, and the country alone when the city is empty or "all" (case-insensitive). When
		// neither names a place, the line is hidden.
		if(!StringUtils.isEmpty(coupon.getCity()) && !"all".equalsIgnoreCase(coupon.getCity()) && !StringUtils.isEmpty(coupon.getCountry())) {
			flag = true;
		}
		if(flag) {
			holder.addressCanUseView.setText(activity.getString(R.string.only_in, coupon.getCity() + ", " + coupon.getCountry()));	
		}else if(!StringUtils.isEmpty(coupon.getCity()) && !"all".equalsIgnoreCase(coupon.getCity()) && StringUtils.isEmpty(coupon.getCountry())) {
			holder.addressCanUseView.setText(activity.getString(R.string.only_in, (coupon.getCity())));
		}else if((StringUtils.isEmpty(coupon.getCity()) || "all".equalsIgnoreCase(coupon.getCity())) && !StringUtils.isEmpty(coupon.getCountry())) {
			holder.addressCanUseView.setText(activity.getString(R.string.only_in, coupon.getCountry()));
		}else {
			//全球通用
			holder.addressCanUseView.setVisibility(View.GONE);
		}
		
		if(coupon != null) {
			// The price is cut to an int before display, so 1234.56 shows "1234". Four or more
			// digits switch to the smaller sizes 30 and 17 so the amount fits, while "99" keeps 38
			// and 19.
			holder.discountView.setText(String.valueOf((int)coupon.getPrice()));//代金券金额
			if(holder.discountView.getText().length() >= 4) {
				holder.discountView.setTextSize(30.0f);
				holder.currencyView.setTextSize(17.0f);
			}else {
				holder.discountView.setTextSize(38.0f);
				holder.currencyView.setTextSize(19.0f);
			}
			
			holder.nameView.setText(coupon.getTitle());//代金券标题
			
			String currency = "$";
			if(!StringUtils.isEmpty(coupon.getCurrency())) {
				currency = coupon.getCurrency();
			}
			//代金券货币
			holder.currencyView.setText(currency);
			
			// A minimum of 0 shows the no-minimum text; otherwise the currency symbol is joined
			// directly to the minimum amount.
			if(coupon.getMin_use_price() == 0) {
				holder.infoView.setText(activity.getResources().getString(R.string.coupon_use_items));
			}else {
				holder.infoView.setText(activity.getResources().getString(R.string.coupon_use_case2,currency + coupon.getMin_use_price()));
			}
			
			//代金券有效期
			holder.dateView.setText(String.format(activity.getString(R.string.coupon_validity_period), dateFormat.format(new Date(coupon.getStm() * 1000L)), dateFormat.format(new Date(coupon.getEtm() * 1000L))));
			
			//限制信息
			switch(coupon.getLimit_goods_type()) {
				// For money, the plain voucher text is used when the description is empty or
				// exactly "All"; otherwise "and <description> only" is appended. For groupon and
				// all, the plain text needs the description to be exactly "All", compared
				// case-sensitively.
				case "money":
					if(TextUtils.isEmpty(coupon.getLimit_business_type_des()) || "All".equals(coupon.getLimit_business_type_des())) {
						holder.limitInfoView.setText(activity.getResources().getString(R.string.coupon_use_voucher));
					}else {
						holder.limitInfoView.setText(activity.getResources().getString(R.string.coupon_use_voucher) + " and " + coupon.getLimit_business_type_des() + " only");
					}
					break;
				case "groupon":
					if(!TextUtils.isEmpty(coupon.getLimit_business_type_des()) && "All".equals(coupon.getLimit_business_type_des())) {
						holder.limitInfoView.setText(activity.getResources().getString(R.string.coupon_use_restaurant));
					}else {
						holder.limitInfoView.setText(activity.getResources().getString(R.string.coupon_use_restaurant) + " and  " + coupon.getLimit_business_type_des() + " only");
					}
					break;
				case "all":
					if(!TextUtils.isEmpty(coupon.getLimit_business_type_des()) && "All".equals(coupon.getLimit_business_type_des())) {
						holder.limitInfoView.setText(activity.getResources().getString(R.string.coupon_use_items));
					}else {
						holder.limitInfoView.setText(activity.getResources().getString(R.string.Foodon) + " " + coupon.getLimit_business_type_des());
					}
					break;
			}
			
			final CouponItemHolder itemHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A click runs the same selectability test as the background, so tapping an
					// unselectable row never changes the selection.
					if(selectableCount != 0) {
						if(position < selectableCount && !usableIds.contains(position)) {
							// Clicking the coupon that is already selected keeps its id but still
							// notifies the listener.
							if(!selectedIds.contains(coupon.getId())) {
								// 如果没被选就清空数组并加入被选中的ID
								selectedIds.clear();
								selectedIds.add(coupon.getId());
							}
							int couponPosition = itemHolder.getPosition();
							listener.onCouponSelected(v, couponPosition);
							//重绘以更新上次选中的item
							CouponListAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});
			
			//选中选项显示
			if(selectableCount != 0 && selectedIds.contains(coupon.getId())) {
				// An unselected check is INVISIBLE rather than GONE, so the row keeps the space
				// for it.
				holder.checkView.setImageResource(R.drawable.coupon_done);
				holder.checkView.setVisibility(View.VISIBLE);
			}else {
				holder.checkView.setImageResource(R.drawable.coupon_normal);
				holder.checkView.setVisibility(View.INVISIBLE);
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * The selected id is kept across the swap; each row's not-yet-started mark is set again as it
	 * is bound.
	 */
	public void setCoupons(List<UseCoupon> coupons){
		this.coupons = coupons;
		notifyDataSetChanged();
	}
	
	//清空选中的代金劵
	public void clearSelection() {
		selectedIds.clear();
		notifyDataSetChanged();
	}
	
	// 设置可选代金券张数
	public void setSelectableCount(int selectableCount) {
		// Does not redraw. Rows already on screen keep their old look until they are bound again
		// or notifyDataSetChanged is called.
		this.selectableCount = selectableCount;
	}
	
	//获取选中的代金劵
	public UseCoupon getSelectedCoupon() {
		// Scans the current list for the one stored id. Returns null when nothing is selected or
		// when that id is not in the list, as after setCoupons swaps in coupons without it.
		if(!ListUtils.isEmpty(selectedIds)){
			for(Iterator iterator = coupons.iterator(); iterator.hasNext();) {
				UseCoupon coupon = (UseCoupon)iterator.next();
				if(coupon.getId() == selectedIds.get(0)) {
					return coupon;
				}
			}
		}

		return null;
	}
	
	/**
	 * Called from a row click after the selection has been updated and before the redraw.
	 */
	public interface CouponSelectListener {
		void onCouponSelected(View v, int position);
	}
	
	class CouponItemHolder{
		LinearLayout body;
		TextView currencyView;
		TextView discountView;
		TextView nameView;
		TextView infoView;
		TextView dateView;
		TextView addressCanUseView;
		TextView limitInfoView;
		ImageView checkView;//选项标志

		public int getPosition() {
			return 0;
		}
	}
}
