/*
 * Lists MapListBean addresses one per row, with the street address on top and a "city,state zip"
 * line below. Row taps, edit-icon taps and long presses are each forwarded to OnMapItemListener
 * with the bean at that row; with no listener set, taps do nothing and long presses go unconsumed.
 * setItems swaps the list and refreshes the view, while the constructor only stores the list.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.MapListBean;

import java.util.List;

public class MapListAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<MapListBean> items;
    private OnMapItemListener listener;

    public interface OnMapItemListener {
        public void onItemClick(MapListBean bean);
        public void onEditClick(MapListBean bean);
        public void onItemLongClick(MapListBean bean);
    }

    public OnMapItemListener getListener() {
        return listener;
    }

    public void setListener(OnMapItemListener listener) {
        this.listener = listener;
    }

    public List<MapListBean> getItems() {
        return items;
    }

    public void setItems(List<MapListBean> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public MapListAdapter2(List<MapListBean> items) {
        this.items = items;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MapViewHolder)holder, position);
    }

    public MapViewHolder newViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_list_item_layout, parent, false);
        MapViewHolder holder = new MapViewHolder(v);

        return holder;
    }

    public void bindViewHolder(MapViewHolder holder, final int position) {
        holder.mainText.setText(items.get(position).getStreet_addr());
        // Example: city Austin, state TX and zipcode 78701 give "Austin,TX 78701"; string
        // concatenation prints a null field as "null".
        holder.secondText.setText(items.get(position).getCity() + "," + items.get(position).getState() + " " + items.get(position).getZipcode());
        // Each handler runs items.get(position) when tapped, with the index captured at this bind,
        // so it reads whatever bean sits at that index in the current list.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });

        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(items.get(position));
                }
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press only when a listener receives it; false
                // reports the event as unhandled.
                if (listener != null) {
                    listener.onItemLongClick(items.get(position));

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    class MapViewHolder extends RecyclerView.ViewHolder {
        private TextView mainText;
        private TextView secondText;
        private RelativeLayout itemLayout;
        private ImageView editImage;

        public MapViewHolder(View itemView) {
            super(itemView);
            mainText = (TextView)itemView.findViewById(R.id.main_tv);
            secondText = (TextView)itemView.findViewById(R.id.second_tv);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.map_list_item_layout);
            editImage = (ImageView)itemView.findViewById(R.id.edit_list_imageview);
        }
    }
}
