/*
 * Presents recharge choices as selectable tiles that show the amount received and the amount paid,
 * with one tile highlighted as selected. getView picks a layout by view type, inflates it only
 * when no recycled view is given, and keeps its views in the holder class for that layout, stored
 * in the view's tag. The selection lives in selectedPosition, which starts at the first item;
 * setSelectedPosition moves it and redraws, and getSelectedItem reads it back.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.RechargeItem;
import com.mirilia.utils.device.ScreenUtils;

import java.util.List;

/**
 * 充值选项适配器
 */

public class RechargeAdapter extends BaseAdapter {
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_DEFAULT = 1;
    private Activity activity;
    /**
     * Index into rechargeItems; the tile at this index gets the red border and the tag icon.
     */
    private int selectedPosition = 0;//默认选中第一个
    private List<RechargeItem> rechargeItems;

    public RechargeAdapter(Activity activity, List<RechargeItem> rechargeItems) {
        this.activity = activity;
        this.rechargeItems = rechargeItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_DEFAULT, so each row is built with the default layout and
        // the DefaultRechargeViewHolder.
        int viewType = TYPE_DEFAULT;
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return rechargeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder holder;
        // The same type drives both inflation and binding, so the cast of a recycled holder
        // matches the layout it was created with.
        int type = getItemViewType(position);

        if (convertView == null) {

            switch (type) {
                case TYPE_OTHER:
                    holder = new OtherRechargeViewHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_recharge_other, null);
                    ((OtherRechargeViewHolder) holder).inputView = (EditText) convertView.findViewById(R.id.edt);
                    holder.rootView = convertView.findViewById(R.id.v_bg);
                    holder.tagView = (ImageView) convertView.findViewById(R.id.img_tag);
                    break;
                default:
                    holder = new DefaultRechargeViewHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_recharge_default, null);
                    ((DefaultRechargeViewHolder) holder).totalView = (TextView) convertView.findViewById(R.id.tv_total);
                    ((DefaultRechargeViewHolder) holder).actualView = (TextView) convertView.findViewById(R.id.tv_actual);
                    holder.rootView = convertView.findViewById(R.id.v_bg);
                    // Tile width is a third of the screen less 20 dp: on a 1080 px screen where 20
                    // dp is 60 px, that gives 360 - 60 = 300 px.
                    int W = ScreenUtils.getScreenWidth(activity) / 3 - (int) ScreenUtils.dpToPx(activity, 20.0f);
                    holder.rootView.getLayoutParams().width = W;
                    holder.tagView = (ImageView) convertView.findViewById(R.id.img_tag);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (RechargeViewHolder) convertView.getTag();
        }

        RechargeItem item = rechargeItems.get(position);
        switch (type) {
            case TYPE_OTHER:
                break;
            default:
                // Text is the label string, then the currency, then the amount. Whole amounts are
                // cast to int to drop the trailing .0, so 50.0 prints as 50 while 50.5 prints as
                // 50.5.
                if (isWholeNumber(item.getTotal())) {
                    ((DefaultRechargeViewHolder) holder).totalView.setText(activity.getResources().getString(R.string.balance_get) + item.getCurrency() + (int) item.getTotal());
                } else {
                    ((DefaultRechargeViewHolder) holder).totalView.setText(activity.getResources().getString(R.string.balance_get) + item.getCurrency() + item.getTotal());
                }
                // The paid amount follows the same whole-number rule as the total above, using the
                // pay label instead.
                if (isWholeNumber(item.getActual())) {
                    ((DefaultRechargeViewHolder) holder).actualView.setText(activity.getResources().getString(R.string.balance_pay) + item.getCurrency() + (int) item.getActual());
                } else {
                    ((DefaultRechargeViewHolder) holder).actualView.setText(activity.getResources().getString(R.string.balance_pay) + item.getCurrency() + item.getActual());
                }

                break;
        }

        // Both branches set the background and the tag visibility, so a recycled tile never keeps
        // a stale highlight.
        if (position == selectedPosition) {
            holder.rootView.setBackgroundResource(R.drawable.sp_stroke_red_corners);
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.sp_stroke_gray_corners);
            holder.tagView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Redraws all rows so that the old tile loses its highlight and the new one gains it.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public RechargeItem getSelectedItem() {
        // An index at or past the end yields null, for example with an empty list at the default
        // of 0.
        if (selectedPosition < getCount()) {
            return rechargeItems.get(selectedPosition);
        }
        return null;
    }

    /**
     * 判断整数
     */
    private boolean isWholeNumber(double num) {
        // Compares the value with its int truncation: 3.0 equals 3, but 3.25 does not.
        Double d = num;
        if ((d.doubleValue() == d.intValue())) {
            return true;
        }
        return false;
    }

    class DefaultRechargeViewHolder extends RechargeViewHolder {
        TextView totalView, actualView;
    }

    class OtherRechargeViewHolder extends RechargeViewHolder {
        EditText inputView;
    }

    class RechargeViewHolder {
        View rootView;
        ImageView tagView;
    }

}
