/*
 * Lists StringPair zones by their second value and marks the last tapped zone with larger bold
 * text. A tap stores the row position in selectedPosition and passes the zone to the
 * OnZoneClickListener. That position is static, so every ZoneAdapter shares it and it persists
 * across instances. Rows show the new emphasis when they are next bound, for example after
 * setZones.
 */
package com.mirilia.paylater.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.StringPair;

import java.util.List;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {

    private Context context;
    private List<StringPair> zones;
    private OnZoneClickListener listener;
    /**
     * Integer.MAX_VALUE means that no zone has been selected yet.
     */
    private static int selectedPosition = Integer.MAX_VALUE;

    public OnZoneClickListener getListener() {
        return listener;
    }

    public void setListener(OnZoneClickListener listener) {
        this.listener = listener;
    }

    public List<StringPair> getZones() {
        return zones;
    }

    public void setZones(List<StringPair> zones) {
        this.zones = zones;
        notifyDataSetChanged();
    }

    public ZoneAdapter(Context context, List<StringPair> zones) {

        this.context = context;
        this.zones = zones;
    }

    /**
     * 初始化ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @return viewHolder
     */
    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_paylater_link_bank, parent, false);
        ZoneViewHolder holder = new ZoneViewHolder(layout);
        return holder;
    }

    /**
     * 数据绑定
     *
     * @param holder   viewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final ZoneViewHolder holder, final int position) {
        final StringPair zone = zones.get(position);
        holder.nameText.setText(zone.getSecond());
        // The selected row is drawn at 13sp in fake bold and every other row at 12sp regular. Both
        // cases are set each time because holders are reused.
        if (selectedPosition != Integer.MAX_VALUE && selectedPosition == position) {
            holder.nameText.setTextSize(13);
            holder.nameText.getPaint().setFakeBoldText(true);
        } else {
            holder.nameText.setTextSize(12);
            holder.nameText.getPaint().setFakeBoldText(false);
        }

        // Hides the divider only under the last row.
        if (position == zones.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored only when a listener is set, so without a listener taps
                // change nothing.
                if (listener != null) {
                    selectedPosition = position;
                    System.out.println("-----------------------<<>>>>111 " + selectedPosition);
                    listener.onZoneItemClick(zone);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return zones == null ? 0 : zones.size();
    }


    class ZoneViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private RelativeLayout layout;
        private View divider;

        public ZoneViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.zone_tv);
            layout = (RelativeLayout) itemView.findViewById(R.id.zone_layout);
            divider = itemView.findViewById(R.id.zone_line);
        }
    }

    /**
     * Receives the StringPair behind the tapped row.
     */
    public interface OnZoneClickListener {
        void onZoneItemClick(StringPair zone);
    }
}
