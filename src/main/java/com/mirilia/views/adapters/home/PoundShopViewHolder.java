/*
 * Wraps an inflated row and, on construction, looks up its nested pound-shop view by id, keeping
 * it in a private field.
 */
package com.mirilia.views.adapters.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.activity.R;

public class PoundShopViewHolder extends RecyclerView.ViewHolder {
    private View poundShopView;
    public PoundShopViewHolder(View itemView) {
        super(itemView);
        poundShopView = itemView.findViewById(R.id.recyclerview_home_pound_shop);
    }
}
