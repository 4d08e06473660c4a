/*
 * Shows second-level menu sections, each with a title and a nested RecyclerView of its subtypes in
 * a three-column grid. Every bind creates a new GridLayoutManager and a new SubtypesAdapter for
 * its section. It passes the section's key to that adapter as the keyword, which the nested
 * adapter sends with each subtype click.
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
import com.mirilia.model.mall.ThridLevelMenuBean;

import java.util.List;

public class SecondLevelMenuAdapter extends RecyclerView.Adapter {
    private static final String TAG = SecondLevelMenuAdapter.class.getSimpleName();

    private List<ThridLevelMenuBean> menus;
    private Context context;

    public SecondLevelMenuAdapter(List<ThridLevelMenuBean> menus) {
        this.menus = menus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Needed to build the grid layout manager in onBindViewHolder.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mall_categories_detail, parent, false);
        return new SecondLevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SecondLevelViewHolder secondHolder = (SecondLevelViewHolder)  holder;

        if (!TextUtils.isEmpty(menus.get(position).getName())) {
            secondHolder.title.setText(menus.get(position).getName());
        } else {
            secondHolder.title.setText("");
        }

        // A fresh manager and adapter on each bind mean a recycled holder drops the previous
        // section's items.
        secondHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        SubtypesAdapter adapter = new SubtypesAdapter(menus.get(position).getSubtypes());
        // SubtypesAdapter reads this key when a tile is clicked and puts it in the event it posts.
        adapter.setKeyword(menus.get(position).getKey());
        secondHolder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return (menus != null && menus.size() > 0) ? menus.size() : 0;
    }

    class SecondLevelViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private RecyclerView recyclerView;

        public SecondLevelViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_adapter_mall_categories_detail_title);
            recyclerView = (RecyclerView) view.findViewById(R.id.rc_adapter_mall_categories_detail);
        }
    }
}
