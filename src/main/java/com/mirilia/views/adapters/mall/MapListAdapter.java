/*
 * Lists saved addresses in a RecyclerView. Each row shows the street address and a city, state and
 * zip line; the first row shows a GPS icon, the others a history icon, and only the row matching
 * selectedPosition shows an edit icon. Creating and binding go through createMapViewHolder and
 * bindMapViewHolder, to which the RecyclerView overrides delegate. Row taps go to
 * OnMapItemClickListener.onMapItemEdit with the bean and its position.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.MapListBean;

import java.util.List;

public class MapListAdapter extends RecyclerView.Adapter {

    private List<MapListBean> mapList;
    private Context context ;

    private OnMapItemClickListener listener ;
    /**
     * Fixed at construction; no method here changes it.
     */
    private int selectedPosition = 0;

    public MapListAdapter(List<MapListBean> mapList, int selectedPosition) {
        this.mapList = mapList;
        this.selectedPosition = selectedPosition ;
    }

    public OnMapItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnMapItemClickListener listener) {
        this.listener = listener;
    }

    public List<MapListBean> getMapList() {
        return mapList;
    }

    public void setMapList(List<MapListBean> mapList) {
        this.mapList = mapList;
        // Replacing the list redraws all rows; null is allowed and shows none.
        notifyDataSetChanged();
    }

    public MapListViewHolder createMapViewHolder(ViewGroup parent, int i) {
        context = parent.getContext() ;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_map_list_item_layout, parent, false);
        return new MapListViewHolder(view);
    }

    public void bindMapViewHolder(final MapListViewHolder holder, final int position) {

        holder.mainText.setText(mapList.get(position).getStreet_addr());

        String state = TextUtils.isEmpty(mapList.get(position).getState()) ? "" : mapList.get(position).getState();
        String zipcode = TextUtils.isEmpty(mapList.get(position).getZipcode()) ? "" : mapList.get(position).getZipcode();
        // A missing state or zipcode becomes an empty string. For example, city Springfield, an
        // empty state and zipcode 12345 give "Springfield, 12345", while state XY gives
        // "Springfield,XY 12345".
        holder.secondText.setText(mapList.get(position).getCity() + "," + state + " " + zipcode);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, and the bean is read from mapList
                // when the row is tapped.
                if (listener != null) listener.onMapItemEdit(mapList.get(position), position) ;
            }
        });


        // Both branches set both icons, so a reused holder shows the right pair whichever row it
        // came from.
        if (position == 0) {
            holder.gpsIcon.setVisibility(View.VISIBLE);
            holder.historyIcon.setVisibility(View.GONE);
        } else {
            holder.gpsIcon.setVisibility(View.GONE);
            holder.historyIcon.setVisibility(View.VISIBLE);
        }

        // Highlights only the row fixed as selected; for example, with selectedPosition 0 only the
        // GPS row shows the edit icon.
        if (position == selectedPosition) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mapList != null ? mapList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMapViewHolder((MapListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMapViewHolder(parent, viewType);
    }


    class MapListViewHolder extends RecyclerView.ViewHolder {

        private TextView mainText;
        private TextView secondText;
        private RelativeLayout itemLayout;
        private ImageView editIcon;
        private ImageView gpsIcon;
        private ImageView historyIcon;

        public MapListViewHolder(View itemView) {
            super(itemView);

            mainText = (TextView) itemView.findViewById(R.id.main_tv);
            secondText = (TextView) itemView.findViewById(R.id.second_tv);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.map_list_item_layout);
            editIcon = (ImageView) itemView.findViewById(R.id.edit_list_imageview);
            gpsIcon = (ImageView) itemView.findViewById(R.id.gps_location_iv);
            historyIcon = (ImageView) itemView.findViewById(R.id.history_iv);
        }
    }

    /**
     * Three callbacks; within this adapter, taps reach only onMapItemEdit.
     */
    public interface OnMapItemClickListener {
        void onMapItemSelected(MapListBean map);

        void onMapItemEdit(MapListBean map, int position);

        void onMapItemLocate(MapListBean map);
    }
}
