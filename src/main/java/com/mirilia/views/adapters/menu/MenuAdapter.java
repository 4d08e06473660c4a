/*
 * Feeds a RecyclerView menu list in which each PageInfo supplies a title, an icon resource read
 * through getPageSize and a reminder flag read through getTotalCount. A click listener reports the
 * tapped row's position, but only if it was set before the row was bound.
 */
package com.mirilia.views.adapters.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.menu.PageInfo;

import java.util.List;

/**
 * 我的界面菜单列表的adapter
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = MenuAdapter.class.getSimpleName();
    private MenuClickListener listener;
    private List<PageInfo> items;
    private Context context;
    public interface MenuClickListener {
        void onItemClick(int position);
    }

    public MenuAdapter(List<PageInfo> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context from the most recent holder creation.
        context = parent.getContext();
        // Inflating with the parent but attachToRoot false lets the row use the parent's layout
        // params while RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_me_menu, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder menuViewHolder = (MenuViewHolder)holder;
        menuViewHolder.label.setText(items.get(position).getTitle());
        // Both branches set color and typeface because holders are recycled; otherwise a row
        // reused after showing "FICO" would stay bold and dark blue.
        if(items.get(position).getTitle().equals("FICO")){
            menuViewHolder.label.setTextColor(Color.parseColor("#003F5F"));
            menuViewHolder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            menuViewHolder.label.setTextColor(Color.parseColor("#505050"));
            menuViewHolder.label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // The value from getPageSize is used directly as a drawable resource id.
        menuViewHolder.icon.setImageResource(items.get(position).getPageSize());
        // The reminder dot shows only when getTotalCount is exactly 1; 0, 2 or any other value
        // hides it.
        if(items.get(position).getTotalCount()==1){
            menuViewHolder.remindDot.setVisibility(View.VISIBLE);
        }else{
            menuViewHolder.remindDot.setVisibility(View.GONE);
        }

        // The listener is checked at bind time, so one set later only takes effect on rows bound
        // after that.
        if (listener != null) {
            menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, not a value looked up
                    // at click time.
                    listener.onItemClick(position);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private ImageView icon;
        private View remindDot;

        public MenuViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_adapter_me_menu);
            icon = (ImageView) itemView.findViewById(R.id.iv_adapter_me_menu);
            remindDot = itemView.findViewById(R.id.v_adapter_me_menu_remind);
        }
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    private void attachClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                listener.onItemClick(position);

            }
        });
    }
}
