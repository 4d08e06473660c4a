/*
 * Turns a list of limited-time sale items into list rows. Each row shows a 5:3 image sized to the
 * screen width, the item's location, stock and bought counts, the current price, a struck-through
 * original price, a computed percentage off, and a buy button. The button's label and colour
 * depend on where currentTime falls in the startTime–endTime window. Rows are recycled through a
 * ViewHolder stored as the view's tag. The button and the image both carry their sale item as a
 * tag and share one click listener that opens a detail screen. The context must be an Activity,
 * because inflation and the transition call cast it.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.shop.Jash_Sale;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.shop.BusinessTickerDetailActivity;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class LimitBuyAdapter extends BaseAdapter {
	private Context context;
	private List<Jash_Sale> sales;
	/**
	 * These three times are set only in the constructor, so every button state reflects the moment
	 * passed in, not the time the row is drawn.
	 */
	private long currentTime;
	private long startTime;
	private long endTime;
	private AddressBookDoc addressBookDoc = null;
	public LimitBuyAdapter(Context context, List<Jash_Sale> sales, long currentTime, long startTime, long endTime) {
		this.context = context;
		this.sales = sales;
		this.currentTime = currentTime;
		this.startTime = startTime;
		this.endTime = endTime;
		// 获取通讯录对象
		addressBookDoc = AppApplication.getInstance(
				context.getApplicationContext()).getAddressBookDoc();
	}

	@Override
	public int getCount() {
		return sales.size();
	}

	@Override
	public Object getItem(int position) {
		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LimitBuyAdapter.ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_mall_limit_buy, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods);
			// Image width is the screen width minus 20dp and height is three fifths of it. For
			// example, a 1080px screen at density 3 gives 1080 - 60 = 1020 wide and 612 high.
			int width = ScreenUtils.getScreenWidth(context)
					- (int) ScreenUtils.dipToPx(context, 20.0F);
			// 宽高 5:3
			viewHolder.goodsImage.getLayoutParams().width = width;
			viewHolder.goodsImage.getLayoutParams().height = width * 3 / 5;		
			viewHolder.location = (TextView) convertView.findViewById(R.id.tv_positioning);
			viewHolder.salesInventory = (TextView) convertView.findViewById(R.id.tv_sales_inventory);
			viewHolder.presentPrice = (TextView) convertView.findViewById(R.id.tv_Present_price);
			viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
			// setFlags replaces all paint flags with strike-through plus anti-alias. A recycled
			// view keeps them, so this runs only when a view is first inflated.
			viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			viewHolder.discount = (TextView) convertView.findViewById(R.id.tv_off);
			viewHolder.saleButton = (TextView) convertView.findViewById(R.id.tv_Sale);
		} else {
			viewHolder = (LimitBuyAdapter.ViewHolder) convertView.getTag();
		}

		Jash_Sale jash_Sale = sales.get(position);
        ImageLoader.getInstance().displayImage(ImageDisplayUtils.getOriginalUrl(jash_Sale.getPic()),
		viewHolder.goodsImage,ImageDisplayUtils.rectangleLoadingFallbackOptions);
        
        // Falls back to the business area when the business circle is empty.
        if (!StringUtils.isEmpty((CharSequence) jash_Sale.getBusinessCircle())) {
			viewHolder.location.setText(jash_Sale.getBusinessCircle());
        } else {
        	viewHolder.location.setText(jash_Sale.getBusinessArea());
        } 
        //在售： 剩: 100   已买: 100
        viewHolder.salesInventory.setText(context.getString(R.string.left,jash_Sale.getLimit_num()) + "  " + context.getString(R.string.bought,jash_Sale.getBuy_num()));
        //价格
        viewHolder.presentPrice.setText(jash_Sale.getShow_currency() + jash_Sale.getLimit_price());
        viewHolder.originalPrice.setText(jash_Sale.getShow_currency() + jash_Sale.getUse_money());
        //优惠
		int per = Math.round((Float.parseFloat(jash_Sale.getLimit_price())) / (Float.parseFloat(jash_Sale.getUse_money())) * 100);
		viewHolder.discount.setText((100 - per) + "%");
		//购买按钮
		viewHolder.saleButton.setBackgroundResource(R.drawable.sp_snap_gray);
		// 抢购时间
		if (currentTime < startTime ) {
			// 等待购买
			viewHolder.saleButton.setText(R.string.will_buy);
		} else if (currentTime >= startTime && currentTime < endTime ) {
			// 现在购买
			if (Integer.parseInt(jash_Sale.getLimit_num()) > 0) {
				// The button turns red only while the window is open and limit_num parses above
				// zero. The grey background set before the branch resets recycled rows.
				viewHolder.saleButton.setBackgroundResource(R.drawable.sp_snap_shape_red);
				viewHolder.saleButton.setText(R.string.buy_now);
			} else {
				viewHolder.saleButton.setText(R.string.sale_out);
			}
		} else {
			// Reached once currentTime is at or past endTime.
			viewHolder.saleButton.setText(R.string.has_closed_s);
		}
        // The listener reads this tag back to know which sale was tapped.
        viewHolder.saleButton.setTag(jash_Sale);
        viewHolder.saleButton.setOnClickListener(clickListener);
        //商品图片
        viewHolder.goodsImage.setTag(jash_Sale);
        viewHolder.goodsImage.setOnClickListener(clickListener);
		return convertView;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Jash_Sale jash_Sale = (Jash_Sale) v.getTag();
			Intent intent = new Intent(context,
					BusinessTickerDetailActivity.class);
			// The id string must parse as an int, or the tap throws.
			intent.putExtra("businessTicker_id",Integer.parseInt(jash_Sale.getId()));
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
		}
	};
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {		
		ImageView goodsImage;  //商品图片
		TextView location; //店铺位置
		TextView salesInventory; //销售库存
		TextView presentPrice; //当前价格
		TextView originalPrice; //原价
		TextView discount; //折扣
		TextView saleButton; //售卖
	}
}
