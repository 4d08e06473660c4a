/*
 * Shows Places autocomplete predictions as rows of primary and secondary text and reports the
 * tapped prediction to OnPlaceSelectedListener. setPredictions swaps the list and refreshes the
 * view, while the constructor stores it without notifying. Each row's click handler reads its
 * prediction from the current list at tap time.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.mirilia.activity.R;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AutocompletePrediction> predictions;
    private OnPlaceSelectedListener listener;

    public interface OnPlaceSelectedListener {
        public void onPlaceClick(AutocompletePrediction place);
    }

    public OnPlaceSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnPlaceSelectedListener listener) {
        this.listener = listener;
    }

    public List<AutocompletePrediction> getPredictions() {
        return predictions;
    }

    public void setPredictions(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
        this.notifyDataSetChanged();
    }

    public PlaceAdapter(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PlaceViewHolder)holder, position);
    }

    public PlaceViewHolder newViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_map_item_layout, parent, false);
        PlaceViewHolder holder = new PlaceViewHolder(v);

        return holder;
    }

    public void bindViewHolder(PlaceViewHolder holder, final int position) {
        // With a null style argument, the Places API returns the text with no spans marking the
        // matched part of the query.
        holder.mainText.setText(predictions.get(position).getPrimaryText(null));
        holder.secondText.setText(predictions.get(position).getSecondaryText(null));
        // The prediction is read from the current list when tapped, using the index captured at
        // this bind; taps are ignored while no listener is set.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlaceClick(predictions.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown until setPredictions supplies a list.
        return predictions != null ? predictions.size() : 0;
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView mainText;
        private TextView secondText;
        private RelativeLayout itemLayout;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            mainText = (TextView)itemView.findViewById(R.id.main_tv);
            secondText = (TextView)itemView.findViewById(R.id.second_tv);
            itemLayout = (RelativeLayout)itemView.findViewById(R.id.search_item_layout);
        }
    }
}
