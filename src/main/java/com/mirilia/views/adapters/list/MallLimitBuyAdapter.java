/*
 * Binds daily special deals to RecyclerView cards showing a picture, location, remaining and
 * bought counts, current and struck-through original price, a discount percentage and a buy
 * button. onBindViewHolder tags the image and button with their deal, and one shared listener
 * reads that tag to open BusinessTickerDetailActivity with the deal's id. The context must be an
 * Activity, since the listener casts it to apply the slide transition.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.DailySpecialsBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.shop.BusinessTickerDetailActivity;

import java.util.List;

public class MallLimitBuyAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DailySpecialsBean> items;

    public MallLimitBuyAdapter(Context context, List<DailySpecialsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout's own parameters
        // while leaving attachment to the RecyclerView.
        View mContactsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_limit_buy, parent, false);
        MallViewHolder viewHolder = new MallViewHolder(mContactsView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MallViewHolder adapHolder = (MallViewHolder) holder;
        DailySpecialsBean item = items.get(position);

        // The empty Integer array fills the method's extra arguments with nothing.
        ImageDisplayUtils.display(ImageDisplayUtils.getOriginalUrl(item.getPic()), adapHolder.goodsImage, new Integer[0]);

        //如果商圈为空，则获取商区展示
        if (!StringUtils.isEmpty(item.getBusinessCircle())) {
            adapHolder.positioningText.setText(item.getBusinessCircle());
        } else {
            adapHolder.positioningText.setText(item.getBusinessArea());
        }

        //剩余 ** 已抢 **件
        String leftSnapText = context.getString(R.string.left, item.getLimit_num() + "");
        // Counts are turned into strings and formatted into the left and bought resources, joined
        // by two spaces.
        String snappedSnapText = context.getString(R.string.bought, item.getBuy_num() + "");
        adapHolder.salesInventoryText.setText(leftSnapText + "  " + snappedSnapText);

        //现价
        adapHolder.presentPriceText.setText(item.getShow_currency() + item.getBuy_money());

        //原价
        adapHolder.originalPriceText.setText(item.getShow_currency() + item.getUse_money());

        //计算折扣（低位四舍五入）
        int discount = (int) Math.round(item.getBuy_money() / item.getUse_money() * 100.0);
        adapHolder.offText.setText((100 - discount) + "%");

        //按钮颜色和文字显示（数量为零和不为零时）
        adapHolder.saleButton.setBackgroundResource(R.drawable.sp_snap_gray);
        if (items.get(position).getNum() <= 0) {
            adapHolder.saleButton.setText(R.string.sale_out);
            adapHolder.saleButton.setEnabled(false);
        } else {
            adapHolder.saleButton.setBackgroundResource(R.drawable.sp_snap_shape_red);
            adapHolder.saleButton.setText(R.string.buy_now);
            adapHolder.saleButton.setEnabled(true);
        }

        // The tag carries the deal to the shared listener, so no position lookup is needed at
        // click time.
        adapHolder.saleButton.setTag(item);
        adapHolder.saleButton.setOnClickListener(itemClickListener);
        adapHolder.goodsImage.setTag(item);
        adapHolder.goodsImage.setOnClickListener(itemClickListener);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows instead of failing.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    class MallViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodsImage;
        private TextView positioningText;
        private TextView salesInventoryText;
        private TextView presentPriceText;
        private TextView originalPriceText;
        private TextView offText;
        private TextView saleButton;

        public MallViewHolder(View view) {
            super(view);
            goodsImage = (ImageView) view.findViewById(R.id.iv_goods);
            positioningText = (TextView) view.findViewById(R.id.tv_positioning);
            salesInventoryText = (TextView) view.findViewById(R.id.tv_sales_inventory);
            presentPriceText = (TextView) view.findViewById(R.id.tv_Present_price);
            originalPriceText = (TextView) view.findViewById(R.id.tv_original_price);
            // setFlags replaces every paint flag with strike-through and anti-aliasing only.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            offText = (TextView) view.findViewById(R.id.tv_off);
            saleButton = (TextView) view.findViewById(R.id.tv_Sale);
        }
    }

    /**
     * One listener serves every card; the deal comes from the clicked view's tag set during
     * binding.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DailySpecialsBean dailySpecialsBean = (DailySpecialsBean) v.getTag();
            Intent intent = new Intent(context, BusinessTickerDetailActivity.class);
            intent.putExtra("businessTicker_id", dailySpecialsBean.getId());
            // The context is cast to Activity for the slide-in transition, so an adapter built
            // with a non-Activity context throws a ClassCastException here.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        }
    };
}
