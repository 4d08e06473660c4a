/*
 * Shows one grocery type as a single row: its name as a title and its subtypes in a four-column
 * grid. The grid is filled by a GrocerySecondAdapter that receives the type's key, so taps on
 * subtypes carry it. The row count is 0 when the type bean is null.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.GroeryTypesHomeTypeBean;

public class GroceryTypesAdapter extends RecyclerView.Adapter {

    private static final String TAG = GroceryTypesAdapter.class.getSimpleName();
    private Context context;

    private GroeryTypesHomeTypeBean typeBean;

    public GroceryTypesAdapter(GroeryTypesHomeTypeBean homeTypeBean) {

        this.typeBean = homeTypeBean;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_categories_home_detail, parent, false);
        holder = new DetailHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        DetailHolder h = (DetailHolder) holder;

        // An empty name leaves the title with whatever text the view already had.
        if (!TextUtils.isEmpty(typeBean.getName()))
            h.titleView.setText(typeBean.getName());

        // A new four-column grid layout and child adapter are attached on every bind.
        h.subtypeList.setLayoutManager(new GridLayoutManager(context, 4));
        GrocerySecondAdapter grocerySecondAdapter = new GrocerySecondAdapter(typeBean.getSubtypes());
        // Must be set before the child adapter binds, because its click events read the key when
        // they are posted.
        grocerySecondAdapter.setKey(typeBean.getKey());
        h.subtypeList.setAdapter(grocerySecondAdapter);


    }

    @Override
    public int getItemCount() {

        // There is at most one row, whatever the number of subtypes.
        return typeBean == null ? 0 : 1;
    }

    class DetailHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RecyclerView subtypeList;

        public DetailHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_adapter_mall_categories_detail_title);
            subtypeList = (RecyclerView) view.findViewById(R.id.rc_adapter_mall_categories_detail);

        }

    }
}
