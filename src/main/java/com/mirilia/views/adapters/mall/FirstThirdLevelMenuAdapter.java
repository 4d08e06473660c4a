/*
 * Wraps one menu bean in a list of at most one row. That row holds a vertical nested RecyclerView
 * fed by a SecondLevelMenuAdapter built from the menu's subtypes. getItemCount returns 0 when the
 * menu or its subtypes are null, so binding only happens when both are present.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FirstThirdLevelMenuBean;

public class FirstThirdLevelMenuAdapter extends RecyclerView.Adapter {

    private static final String TAG = FirstThirdLevelMenuAdapter.class.getSimpleName();
    private Context context;
    private FirstThirdLevelMenuBean menu;

    public FirstThirdLevelMenuBean getMenu() {
        return menu;
    }

    /**
     * Replaces the menu without notifying, so the change appears only after the caller refreshes
     * the adapter.
     */
    public void setMenu(FirstThirdLevelMenuBean menu) {
        this.menu = menu;
    }

    public FirstThirdLevelMenuAdapter(FirstThirdLevelMenuBean menu) {

        this.menu = menu;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_second_categories_detail, parent, false);
        holder = new MenuHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MenuHolder h = (MenuHolder) holder;

        // The position is ignored because there is only ever one row. A fresh layout manager and
        // child adapter are attached on each bind.
        h.menuList.setLayoutManager(new LinearLayoutManager(context));
        SecondLevelMenuAdapter adapter = new SecondLevelMenuAdapter(menu.getSubtypes());
        h.menuList.setAdapter(adapter);


    }

    @Override
    public int getItemCount() {

        // Returns 1 for a menu with subtypes and 0 otherwise, whatever the number of subtypes.
        return menu == null || menu.getSubtypes() == null ? 0 : 1;
    }

    class MenuHolder extends RecyclerView.ViewHolder {

        private RecyclerView menuList;

        public MenuHolder(View view) {
            super(view);

            menuList = (RecyclerView) view.findViewById(R.id.rc_adapter_mall_second_categories_detail);

        }

    }
}
