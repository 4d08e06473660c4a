/*
 * Lists hotel orders, one row per HotelOrderBean: goods name, quantity, total price, stay dates, a
 * picture and a status label. Each bind first resets the row's text and picture. It then fills the
 * price, dates and picture inside one try block that parses the order's goods_detail JSON with
 * Gson. An exception there skips the remaining steps, leaving those fields blank or on the
 * placeholder. The status label is then chosen separately from order_status.
 */
package com.mirilia.views.adapters.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.ota.HotelOrderBean;
import com.mirilia.model.ota.HotelOrderDetailBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class HotelOrderAdapter extends BaseAdapter {

	private ArrayList<HotelOrderBean> orders;
	private Context context;
	private ImageLoader imageLoader;
	private AddressBookDoc addressBookDoc;
	private int loadedCount = 0;
	/**
	 * Formats the total with exactly two decimals, such as 123.45.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	
	public  HotelOrderAdapter(Context context,ArrayList<HotelOrderBean> orders){
		this.context = context;
		this.orders = orders;
		
		imageLoader = ImageLoader.getInstance();
		addressBookDoc = AppApplication.getInstance(this.context).getAddressBookDoc();
		loadedCount = addressBookDoc.getCurrentUid();
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView,ViewGroup parent) {
		OrderViewHolder holder;
		if(convertView==null){
			holder = new OrderViewHolder();
			// The holder is tagged here, but its views are looked up again below on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ota_hotel_order, null);
			convertView.setTag(holder);
		}else{
			holder = (OrderViewHolder)convertView.getTag();
		}
		
		Resources res = null;
    	if(context!=null){
    		res = context.getResources();
    	}
		// Without resources nothing is bound, and the view is returned as it arrived.
		if(res!=null){
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
			holder.stateView = (TextView)convertView.findViewById(R.id.tv_state);
			holder.couponImage = (ImageView)convertView.findViewById(R.id.img_coupon_pic);
			holder.validTimeView = (TextView)convertView.findViewById(R.id.tv_valid_time);
			holder.numView = (TextView)convertView.findViewById(R.id.tv_num);
			holder.totalMoneyView = (TextView)convertView.findViewById(R.id.tv_total_money);
			holder.titleView.setText(orders.get(position).getGoods_name());
			holder.numView.setText(res.getString(R.string.quantity_1)+orders.get(position).getGoods_num());
			// These fields are cleared before the try block so that a failure does not leave the
			// previous order's values on a recycled row.
			holder.totalMoneyView.setText("");
			holder.validTimeView.setText("");
			// Cancelling first stops an image still loading for the row's previous order from
			// replacing the placeholder.
			imageLoader.cancelDisplayTask(holder.couponImage);
			holder.couponImage.setImageResource(R.drawable.img_public_def_load_square);
			try {
				Type type = new TypeToken<HotelOrderDetailBean>() {}.getType();
				HotelOrderDetailBean order  = (HotelOrderDetailBean)new Gson().fromJson(orders.get(position).getGoods_detail(), type);
				Double totalMoney = Double.valueOf(orders.get(position).getAct_price());
				
				// act_price is treated as cents, so "12345" becomes 123.45. It is shown after the
				// total label and the ratecode.
				holder.totalMoneyView.setText(res.getString(R.string.total_1)+orders.get(position).getRatecode()+priceFormat.format(totalMoney/100));
				
				// Check-in and check-out arrive as MM-dd-yyyy text. They are converted to
				// timestamps in seconds, reformatted as MM.dd.yyyy and joined with a tilde.
				long checkin = Long.parseLong(DateUtils.parseToTimestampSeconds(order.getCheck_in(), "MM-dd-yyyy"));
				long checkout = Long.parseLong(DateUtils.parseToTimestampSeconds(order.getCheck_out(), "MM-dd-yyyy"));
				holder.validTimeView.setText(res.getString(R.string.ota_order_detail_stay_1)+DateUtils.formatTimestamp(checkin+"","MM.dd.yyyy")+"~"+DateUtils.formatTimestamp(checkout+"","MM.dd.yyyy"));
			
				// picnames holds comma-separated image URLs, and only the first is shown.
				if(orders.get(position)!=null && !TextUtils.isEmpty(orders.get(position).getPicnames())){
					String [] images = orders.get(position).getPicnames().split(",");
					imageLoader.displayImage(images[0], holder.couponImage,ImageDisplayUtils.squareLoadingOptions);
				}else{
					holder.couponImage.setImageResource(R.drawable.img_public_def_load_square);
				}
			} catch (Exception e) {
			}
			
			// order_status that is not numeric text is treated as an unknown code. Codes other than
			// 8, 9 and 10 clear the state text.
			int status;
			try {
				status = Integer.parseInt(orders.get(position).getOrder_status());
			} catch (NumberFormatException e) {
				status = -1;
			}
			// Each recognised code shows its label from the string resources: reserving, confirmed
			// or refunded.
			switch (status) {
			case 8:
				holder.stateView.setText(res.getString(R.string.hotel_Reserving));
				break;
			case 9:
				holder.stateView.setText(res.getString(R.string.hotel_confirmed));
				break;
			case 10:
				holder.stateView.setText(res.getString(R.string.hotel_refunded));
				break;
			default:
				holder.stateView.setText("");
				break;
			}
			
		}
		return convertView;
	}
	static class OrderViewHolder{
		TextView titleView;
		TextView stateView;
		ImageView couponImage;
		TextView validTimeView;
		TextView numView;
		TextView totalMoneyView;
	}
}
