/*
 * Wraps one inflated home row. The constructor looks up a nested categories view and an icon image
 * by id inside that row. The getters and setters then read or replace those two cached references.
 */
package com.mirilia.views.adapters.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class CategoriesViewHolder extends RecyclerView.ViewHolder {
    private View categoriesView;
    private ImageView iconView;
    public CategoriesViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated layout has no such id, and the getter then
        // returns null as well.
        categoriesView = itemView.findViewById(R.id.recyclerview_home_categories);
        iconView = (ImageView)itemView.findViewById(R.id.iv_home_categories);
    }

    public View getCategoriesView() {
        return categoriesView;
    }

    public void setCategoriesView(View categoriesView) {
        this.categoriesView = categoriesView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }
}
