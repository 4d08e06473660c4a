/*
 * Caches the sub-views of a flash-sale row so that binding does not search the whole tree again.
 * The constructor looks up one countdown container and six product-item containers by id, once per
 * holder. HomeAdapter reads them through the getters and searches inside each one for its own
 * text, image and progress widgets.
 */
package com.mirilia.views.adapters.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;

public class FlashSalesViewHolder extends RecyclerView.ViewHolder {
    private View timeView;
    private View productItem1;
    private View productItem2;
    private View productItem3;
    private View productItem4;
    private View productItem5;
    private View productItem6;
    public FlashSalesViewHolder(View itemView) {
        super(itemView);
        // The time view is a container. HomeAdapter finds the title, hour, minute and second text
        // views inside it.
        timeView = itemView.findViewById(R.id.ic_adapter_mall_flash_sales_time);
        // Each product item is kept as its own container, so a later lookup of an inner widget id
        // runs only within that item's subtree, not across the whole row.
        productItem1 = itemView.findViewById(R.id.adapter_mall_flash_sales_product_item_1);
        productItem2 = itemView.findViewById(R.id.adapter_mall_flash_sales_product_item_2);
        productItem3 = itemView.findViewById(R.id.adapter_mall_flash_sales_product_item_3);
        productItem4 = itemView.findViewById(R.id.adapter_mall_flash_sales_product_item_4);
        productItem5 = itemView.findViewById(R.id.adapter_mall_flash_sales_product_item_5);
        productItem6 = itemView.findViewById(R.id.adapter_mall_flash_sales_product_item_6);
    }

    public View getTimeView() {
        return timeView;
    }

    /**
     * The setters change only the cached reference and leave the inflated itemView untouched, so a
     * view set here is what HomeAdapter will search on the next bind.
     */
    public void setTimeView(View timeView) {
        this.timeView = timeView;
    }

    public View getProductItem1() {
        return productItem1;
    }

    public void setProductItem1(View productItem1) {
        this.productItem1 = productItem1;
    }

    public View getProductItem2() {
        return productItem2;
    }

    public void setProductItem2(View productItem2) {
        this.productItem2 = productItem2;
    }

    public View getProductItem3() {
        return productItem3;
    }

    public void setProductItem3(View productItem3) {
        this.productItem3 = productItem3;
    }

    public View getProductItem4() {
        return productItem4;
    }

    public void setProductItem4(View productItem4) {
        this.productItem4 = productItem4;
    }

    public View getProductItem5() {
        return productItem5;
    }

    public void setProductItem5(View productItem5) {
        this.productItem5 = productItem5;
    }

    public View getProductItem6() {
        return productItem6;
    }

    public void setProductItem6(View productItem6) {
        this.productItem6 = productItem6;
    }
}
