/*
 * Lists grocery types vertically, one row per type. Each row contains a nested RecyclerView that
 * is given a fresh GroceryTypesAdapter for its type. That adapter in turn shows the type's title
 * and subtype grid. The list is held by reference, and a null list gives no rows.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.model.mall.GroeryTypesHomeTypeBean;

import java.util.List;

public class GroceryTypesListAdapter extends RecyclerView.Adapter {

    private static final String TAG = GroceryTypesListAdapter.class.getSimpleName();
    private Context context;
    private List<GroeryTypesHomeTypeBean> types;

    public List<GroeryTypesHomeTypeBean> getTypes() {
        return types;
    }

    public void setTypes(List<GroeryTypesHomeTypeBean> types) {
        // Replaces the list without notifying, so the change appears only after the caller
        // refreshes the adapter.
        this.types = types;
    }

    public GroceryTypesListAdapter(List<GroeryTypesHomeTypeBean> grocherys) {

        this.types = grocherys;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_second_categories_detail, parent, false);
        holder = new ListHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ListHolder h = (ListHolder) holder;

        // A new layout manager and child adapter are built on each bind, so a recycled row shows
        // only the type at its current position.
        h.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        GroceryTypesAdapter adapter = new GroceryTypesAdapter(types.get(position));
        h.recyclerView.setAdapter(adapter);


    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows.
        return types != null ? types.size() : 0;
    }

    class ListHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        public ListHolder(View view) {
            super(view);

            recyclerView = (RecyclerView) view.findViewById(R.id.rc_adapter_mall_second_categories_detail);

        }

    }
}
