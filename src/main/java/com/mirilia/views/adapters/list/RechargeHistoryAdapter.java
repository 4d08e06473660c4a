/*
 * Shows recharge history entries as rows holding a title, an amount and a creation time. Type 1
 * entries show their income with one format string and one text color; type 2 entries show their
 * expenditure with another format and color. Each amount is multiplied by incomeScale and cast to
 * an int before it is formatted. The creation time is read as seconds and shown through a
 * formatter that the adapter shares across all its rows.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.RechargeHistoryItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeHistoryAdapter extends BaseAdapter {
    private Activity                     activity;

	private List<RechargeHistoryItem>    items;
	/**
	 * Prints month.day.year, then the time on a 24-hour clock, in the device's default locale and
	 * time zone.
	 */
	SimpleDateFormat                     dateFormat  = new SimpleDateFormat("MM.dd.yyyy, HH:mm");
	/**
	 * Defaults to 1, so amounts are shown unscaled until setIncomeScale is called.
	 */
	int                                  incomeScale = 1;
	public RechargeHistoryAdapter(Activity activity,
			List<RechargeHistoryItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RechargeHolder holder;
		if (convertView == null) {
			holder = new RechargeHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_recharge_history, null);

			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (RechargeHolder) convertView.getTag();
		}
		RechargeHistoryItem item = items.get(position);
		int type = item.getType();

		holder.typeView.setText(item.getTitle());
		if (type == 1) {
			// The int cast drops any fraction toward zero. Example: an income of 12.7 shows as 12
			// with a scale of 1, and as 127 with a scale of 10. The first format argument is an
			// empty string.
			holder.moneyView.setText(String.format(activity.getString(R.string.str_mall_gain_ipoint), "", (int)(item.getIncome()  * incomeScale)+""));
            holder.moneyView.setTextColor(activity.getResources().getColor(R.color.c_txt_5f5f5f));
		} else if (type == 2) {
			holder.moneyView.setText(String.format(activity.getString(R.string.str_mall_spend_ipoint), "", (int)(item.getExpenditure() * incomeScale)+""));
            holder.moneyView.setTextColor(activity.getResources().getColor(R.color.c_txt_f02832));
		}

		// The long literal makes the product a long, so a seconds value multiplied by 1000 does
		// not wrap at the int limit.
		holder.timeView.setText(dateFormat.format(new Date(item.getCreate_time() * 1000l)));

		return convertView;
	}

	private boolean isWholeNumber(double number) {
		Double number2 = number;
		if (number2.intValue() == number2) {
			return true;
		}
		return false;
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already drawn keep their old amounts until the
	 * list redraws them.
	 */
	public void setIncomeScale(int scale) {
		this.incomeScale = scale;
	}

	class RechargeHolder {
		TextView typeView;
		TextView moneyView;
		TextView timeView;
	}

}
