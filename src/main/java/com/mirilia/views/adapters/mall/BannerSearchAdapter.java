/*
 * Shows a list of text items in which at most one is highlighted, with its own text colour and
 * background, while every other row gets the second colour and background. selectedPosition holds
 * the highlighted index, or -1 for none. A tap on a different row moves the selection there,
 * redraws every row so the old highlight is cleared, and then tells the listener. The context is
 * taken from the parent in onCreateViewHolder and later used by binding to load the two
 * backgrounds.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.List;

public class BannerSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = BannerSearchAdapter.class.getSimpleName();

    private Context context;
    private OnItemSelectedListener listener;
    /**
     * -1 matches no position, so no row is highlighted until a tap or a call to
     * setSelectedPosition.
     */
    private int selectedPosition = -1;
    private List<String> items;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows already on screen keep their look until they are next bound or
     * refreshed.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Every row is refreshed because the count and every text may change; the selected index
        // is kept as it was.
        notifyDataSetChanged();
    }

    public BannerSearchAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_search_list_layout,parent,false);
        SearchViewHolder searchViewHolder = new SearchViewHolder(view);
        return searchViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((SearchViewHolder)holder).titleView.setText(items.get(position));

        if (selectedPosition==position){
            ((SearchViewHolder)holder).titleView.setBackground(context.getResources().getDrawable(R.drawable.banner_list_select_bgc));
            ((SearchViewHolder)holder).titleView.setTextColor(Color.parseColor("#e44445"));
        }else {
            ((SearchViewHolder)holder).titleView.setBackground(context.getResources().getDrawable(R.drawable.banner_list_no_select_bgc));
            ((SearchViewHolder)holder).titleView.setTextColor(Color.parseColor("#666666"));
        }

        ((SearchViewHolder)holder).titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only when the selection changes.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    listener.onItemSelected(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler reads the holder's layout position when tapped, rather than a
                // position fixed at bind time.
                int position = holder.getLayoutPosition();
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    listener.onItemSelected(holder.itemView, position);
                }
            }
        });
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.attribute_tv);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }
}
