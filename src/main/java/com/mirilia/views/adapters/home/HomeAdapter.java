/*
 * Drives a home-screen RecyclerView from a list of KeyValue sections. getItemViewType maps each
 * item's key string to an int type constant, onCreateViewHolder builds a holder for that type, and
 * onBindViewHolder fills the holder by the same type. These three methods must agree on the
 * constants. Only the flash-sale type gets an inflated layout and its own holder. Every other
 * type, including unknown keys, gets an empty placeholder View.
 */
package com.mirilia.views.adapters.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.KeyValue;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive typed as the base ViewHolder and must be
 * cast according to their view type.
 */
public class HomeAdapter extends RecyclerView.Adapter{
    /**
     * The type values 1 to 15 only need to be distinct. defaultType covers any key that
     * getItemViewType does not list.
     */
    private static final int bannerType = 1;//广告栏
    private static final int miniSquareEntranceType = 2;
    private static final int chargeType = 3;
    private static final int dishesRecommendType = 4;
    private static final int businessCircleType = 5;//商圈
    private static final int rankingRecommendType = 6;
    private static final int allHotelType = 7;//酒店
    private static final int businessRecommendType = 8;
    private static final int allCityType = 9;
    private static final int hkBusinessType = 10;
    private static final int ecGroupType = 11;
    private static final int ecFlashSaleType = 12;
    private static final int ecOffersType = 13;
    private static final int ecOffersActType = 14;
    private static final int defaultType = 15;
    /**
     * Stored by reference and may be null, in which case getItemCount reports 0 rows.
     */
    private List<KeyValue> items;

    public HomeAdapter(List<KeyValue> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ecFlashSaleType:
                // Passing parent with attachToRoot false applies the parent's layout params but
                // leaves adding the row to RecyclerView.
                View flashSalesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_home_flash_sales, parent, false);
                viewHolder = new FlashSalesViewHolder(flashSalesView);
                break;
            default:
                // ViewHolder is abstract, so an empty anonymous subclass wraps a bare View. Any
                // type other than ecFlashSaleType therefore shows as an empty row.
                viewHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type rather than re-reading items, so the cast below always
        // matches the holder created for that type. Types without a case bind nothing.
        switch (holder.getItemViewType()) {
            case ecFlashSaleType:
                FlashSalesViewHolder flashSalesViewHolder = (FlashSalesViewHolder) holder;
                // Each lookup walks the time container's subtree and runs on every bind.
                TextView flashSalesTimeTitleTv = (TextView) flashSalesViewHolder.getTimeView().findViewById(R.id.tv_adapter_mall_flash_sales_time_title);//标题
                TextView flashSalesTimeHourTv = (TextView) flashSalesViewHolder.getTimeView().findViewById(R.id.tv_adapter_mall_flash_sales_time_hour);//时
                TextView flashSalesTimeMinuteTv = (TextView) flashSalesViewHolder.getTimeView().findViewById(R.id.tv_adapter_mall_flash_sales_time_minute);//分
                TextView flashSalesTimeSecondTv = (TextView) flashSalesViewHolder.getTimeView().findViewById(R.id.tv_adapter_mall_flash_sales_time_second);//秒

                // Searching from productItem1, not from the row root, limits the id lookup to that
                // first item's subtree.
                TextView flashSalesTvName1 = (TextView) flashSalesViewHolder.getProductItem1().findViewById(R.id.tv_adapter_mall_flash_sales_name);//产品名称
                ImageView flashSalesIvPhoto1 = (ImageView) flashSalesViewHolder.getProductItem1().findViewById(R.id.iv_adapter_mall_flash_sales_photo);//产品图片
                ProgressBar flashSalesPbProgress1 = (ProgressBar) flashSalesViewHolder.getProductItem1().findViewById(R.id.pb_adapter_mall_flash_sales_progress);//进度条
                TextView flashSalesTvPercentage1 = (TextView) flashSalesViewHolder.getProductItem1().findViewById(R.id.tv_adapter_mall_flash_sales_percentage);//百分比
                TextView flashSalesTvBuyNum1 = (TextView) flashSalesViewHolder.getProductItem1().findViewById(R.id.tv_adapter_mall_flash_sales_buy_num);//购买数量
                TextView flashSalesTvBuyPrice1 = (TextView) flashSalesViewHolder.getProductItem1().findViewById(R.id.tv_adapter_mall_flash_sales_buy_price);//购买价格
                TextView flashSalesTvBuyGoTo1 = (TextView) flashSalesViewHolder.getProductItem1().findViewById(R.id.tv_adapter_mall_flash_sales_buy_go_to);//购买
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every item needs a non-null key, because a switch on a null String throws
        // NullPointerException. For example, "ec_flash_sale" gives 12, which gets the inflated
        // flash-sale layout, while "new_banner" gives 1, which falls to the placeholder.
        String key = items.get(position).getKey();
        switch (key) {
            case "ec_group":
                return ecGroupType;
            case "ec_flash_sale":
                return ecFlashSaleType;
            case "new_banner":
                return bannerType;
            case "new_mini_square_entrance":
                return miniSquareEntranceType;
            case "all_city":
                return allCityType;
            case "charge":
                return chargeType;
            case "dishes_recommend":
                return dishesRecommendType;
            case "business_circle":
                return businessCircleType;
            case "all_hotel":
                return allHotelType;
            case "ranking_recommend":
                return rankingRecommendType;
            case "new_busineess_recommend":
                return businessRecommendType;
            case "hk_business":
                return hkBusinessType;
            case "ec_offers":
                return ecOffersType;
            case "ec_offers_act":
                return ecOffersActType;
            default:
                return defaultType;
        }
    }
    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one, so getItemViewType is only called for
        // positions below items.size().
        return items != null && items.size() > 0 ? items.size() : 0;
    }
}
