/*
 * Shows a grid of category cells, each with a picture and a local name. Tapping a cell posts a
 * FourFieldBean to the default EventBus, carrying the category's name. The list is held by
 * reference from the constructor and never copied. getItemCount treats a null or empty list as
 * zero rows, so binding only runs when the list has entries.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.holder.FourFieldBean;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class CategoriesAdapter2 extends RecyclerView.Adapter {

    private static final String TAG = CategoriesAdapter2.class.getSimpleName();
    /**
     * Assigned from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    private Context context;

    /**
     * Held by reference, so changes the caller makes to this list show up on the next bind; the
     * adapter is not notified of them.
     */
    private List<CategoriesBean> categories;

    public CategoriesAdapter2(List<CategoriesBean> categories) {

        this.categories = categories;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_categories_second, parent, false);
        holder = new CategoryHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // An empty pic or local name clears the recycled cell's previous image or text.
        final CategoryHolder h = (CategoryHolder) holder;

        //pic
        if (!TextUtils.isEmpty(categories.get(position).getPic()))
            ImageDisplayUtils.displayWithOptions(categories.get(position).getPic(), h.imageView, ImageDisplayUtils.squareLoadingOptions);
        else
            h.imageView.setImageDrawable(null);

        //name
        if (!TextUtils.isEmpty(categories.get(position).getLocal_name()))
            h.nameView.setText(categories.get(position).getLocal_name());
        else
            h.nameView.setText("");

        // A new listener replaces the old one on every bind, so a recycled cell never keeps a
        // previous row's action. The position is the one given at bind time. The event's first
        // field is 1 and its last two are empty strings, and it carries getName rather than the
        // local name that is displayed.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FourFieldBean fourFieldBean = new FourFieldBean(1, categories.get(position).getName(), "", "");
                org.greenrobot.eventbus.EventBus.getDefault().post(fourFieldBean);

            }
        });


    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both give 0 rows; otherwise this is the list size.
        return categories == null || categories.size() <= 0 ? 0 : categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;

        /**
         * Looks up the picture and name views once per inflated cell so that binds do not search
         * the view tree again.
         */
        public CategoryHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.iv_adapter_mall_categories_detail_content);
            nameView = (TextView) view.findViewById(R.id.tv_adapter_mall_categories_detail_content);

        }

    }
}
