/*
 * Shows flash-sale product cards with name, image, original and sale prices, a sold-count text and
 * a progress bar for how much has sold. Some badges depend on fixed positions: position 1 shows
 * the best-seller badge, positions 2 and 3 show a discount, and position 3 shows the new badge.
 * Every item uses the single view type held in the public viewType field. When a listener is set
 * at bind time, taps are forwarded with the layout position read at the moment of the tap.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FlashSalesBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.text.DecimalFormat;
import java.util.List;

public class FlashSalesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final String TAG = "PoundShopAdapter";
    private List<FlashSalesBean> sales;
    private Context context;
    /**
     * getItemViewType returns this for every position. Only VIEW_TYPE_ITEM has a layout in
     * onCreateViewHolder and a branch in onBindViewHolder.
     */
    public int viewType = VIEW_TYPE_ITEM;


    private OnFlashSalesItemClickListener listener;

    public List<FlashSalesBean> getSales() {
        return sales;
    }

    /**
     * Replaces the list without notifying the RecyclerView.
     */
    public void setSales(List<FlashSalesBean> sales) {
        this.sales = sales;
    }

    public FlashSalesAdapter2(List<FlashSalesBean> sales) {
        this.sales = sales;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_flash_sales_product, parent, false);
                holder = new FlashSalesHolder(v1);
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ITEM:
                final FlashSalesHolder h = (FlashSalesHolder) holder;

                if (!TextUtils.isEmpty(sales.get(position).getTitle()))
                    h.nameView.setText(sales.get(position).getTitle());
                else
                    h.nameView.setText("");

                // An empty title or pic clears the recycled card's previous text or image.
                if (!TextUtils.isEmpty(sales.get(position).getMain_pic()))
                    ImageDisplayUtils.displayWithOptions(sales.get(position).getMain_pic(), h.imageView, ImageDisplayUtils.squareLoadingOptions, 2);
                else
                    h.imageView.setImageDrawable(null);

                // Both prices are strings parsed as floats, and a non-numeric value throws
                // NumberFormatException. Example: act price 60 and original 80 give disc = 1 -
                // 0.75 = 0.25, which is shown as "- 25%".
                if (position == 2 || position == 3) {
                    h.discountLayout.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat("0.0");
                    float disc = 1 - Float.parseFloat(sales.get(position).getAct_price()) / Float.parseFloat(sales.get(position).getOrg_price_d());
                    h.discountView.setText("- " + Math.round(disc * 100) + "%");

                } else {
                    h.discountLayout.setVisibility(View.GONE);
                }


                // Position 1 swaps the price for the best-seller badge. Every other position shows
                // the price here, but the next block can hide it again.
                if (position == 1) {
                    h.bestSellerView.setVisibility(View.VISIBLE);
                    h.priceView.setVisibility(View.GONE);
                } else {
                    h.priceView.setVisibility(View.VISIBLE);
                    h.bestSellerView.setVisibility(View.GONE);
                }

                // Position 3 hides the price and shows the new badge. The else branch repeats the
                // position-1 rule so that it does not re-show the price the block above hid.
                if (position == 3) {
                    h.priceView.setVisibility(View.GONE);
                    h.newView.setVisibility(View.VISIBLE);

                } else {
                    h.priceView.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
                    h.newView.setVisibility(View.GONE);
                }

                // Fills the format string with the sold count as text.
                h.buyNumView.setText(String.format(context.getString(R.string.str_mall_ad_flash_sales_product), "" + sales.get(position).getSales_num()));

                h.origPriceView.setText(sales.get(position).getShow_currency() + sales.get(position).getOrg_price_d());
                // The strike-through flag is added to the paint's existing flags.
                h.origPriceView.getPaint().setFlags(h.origPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // This view also shows the original price, struck through. The sale price goes to
                // buyPriceView below.
                h.priceView.setText(sales.get(position).getShow_currency() + sales.get(position).getOrg_price_d());
                h.priceView.getPaint().setFlags(h.priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                h.buyPriceView.setText(sales.get(position).getShow_currency() + sales.get(position).getAct_price());


                // A zero stock count would divide by zero, so it is shown as 0% instead.
                if (sales.get(position).getNum() == 0) {

                    h.percentageView.setText("0%");
                    h.progressBar.setProgress(0);

                } else {

                    // Example: 30 sold out of 40 gives 75.0, shown as "75%". 50 out of 40 gives
                    // 125, which is capped to 100 below.
                    double percentage = sales.get(position).getSales_num() * 1.0 / (sales.get(position).getNum() * 1.0) * 100;

                    if (percentage > 100) {
                        percentage = 100;
                    }

                    // The int cast truncates, so 66.67 is shown as 66%.
                    h.percentageView.setText((int) percentage + "%");
                    h.progressBar.setProgress((int) percentage);

                }

                // Checked at bind time. Rows bound while the listener is null get no click
                // listener from this bind, so setListener should be called before the data is
                // shown.
                if (listener != null) {
                    bindItemClick(h);
                }


                break;
        }
    }


    @Override
    public int getItemCount() {

        // A null list and an empty list both give 0 rows.
        return sales == null || sales.size() <= 0 ? 0 : sales.size();
    }


    @Override
    public int getItemViewType(int position) {
        return viewType;

    }

    public void setListener(OnFlashSalesItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * bindItemClick
     */
    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                switch (holder.getItemViewType()) {
                    case VIEW_TYPE_ITEM:
                        // Reads the listener field at tap time, so a listener replaced after
                        // binding is the one called.
                        listener.onItemClick5(holder.itemView, position);
                        break;
                }

            }
        });
    }

    /**
     * OnFlashSalesItemClickListener
     */
    public interface OnFlashSalesItemClickListener {
        public void onItemClick5(View view, int position);

    }


    /*
     *sales holder
     */
    class FlashSalesHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private ProgressBar progressBar;
        private TextView percentageView;
        private TextView buyNumView;
        private TextView buyPriceView;
        private TextView buyButton;
        private TextView origPriceView;
        private TextView priceView;
        private RelativeLayout discountLayout;
        private TextView discountView;
        private TextView newView;
        private TextView bestSellerView;


        public FlashSalesHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_adapter_mall_flash_sales_name);
            imageView = (ImageView) v.findViewById(R.id.iv_adapter_mall_flash_sales_photo);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_adapter_mall_flash_sales_progress);
            percentageView = (TextView) v.findViewById(R.id.tv_adapter_mall_flash_sales_percentage);
            buyNumView = (TextView) v.findViewById(R.id.tv_adapter_mall_flash_sales_buy_num);
            buyPriceView = (TextView) v.findViewById(R.id.tv_adapter_mall_flash_sales_buy_price);
            buyButton = (TextView) v.findViewById(R.id.tv_adapter_mall_flash_sales_buy_go_to);
            origPriceView = (TextView) v.findViewById(R.id.iv_adapter_mall_flash_sales_org_price);
            priceView = (TextView) v.findViewById(R.id.price_tv);
            discountLayout = (RelativeLayout) v.findViewById(R.id.discount_layout);
            discountView = (TextView) v.findViewById(R.id.discount_tv);
            newView = (TextView) v.findViewById(R.id.new_tv);
            bestSellerView = (TextView) v.findViewById(R.id.best_seller_tv);

        }
    }
}
