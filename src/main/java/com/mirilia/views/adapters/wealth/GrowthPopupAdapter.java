/*
 * Lists growth options in a popup and marks the current choice with the c_txt_ff565a text color
 * and a check icon. The mode fixed at construction sets how a row is matched. Mode 0 compares the
 * item's name with the selected name; any other mode compares its growth type with the selected
 * growth type. A tap reports a value and a name to the registered OnSortSelectedListener. Nothing
 * changes the selection fields after construction, so the marked row moves only when the caller
 * builds a new adapter.
 */
package com.mirilia.views.adapters.wealth;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.GrowthBean;

import java.util.List;

public class GrowthPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = GrowthPopupAdapter.class.getSimpleName();
    private Context context;
    private List<GrowthBean> items;
    /**
     * Optional; while null, taps on rows do nothing.
     */
    private OnSortSelectedListener listener;

    /**
     * 0 means rows match by name; any other value means they match by growth type.
     */
    private int selectType;
    private String selectedName;
    private String selectedGrowthType;

    /**
     * selectedTitle is stored as selectedName. If the selection string for the chosen mode is null
     * or empty, no row is marked.
     */
    public GrowthPopupAdapter(List<GrowthBean> items, int selectType, String selectedTitle, String selectedGrowthType) {
        this.items = items;
        this.selectType = selectType;
        this.selectedName = selectedTitle;
        this.selectedGrowthType = selectedGrowthType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Kept for the color and drawable lookups in onBindViewHolder.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_wealth_sort_select, parent, false);
        return new SortSelectHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        SortSelectHolder recommendedTopHolder = (SortSelectHolder) holder;

        // "" + shows a null name as the text "null" and not as an empty view.
        recommendedTopHolder.titleView.setText("" + items.get(position).getName());

        // type 0 matches by name, otherwise by growth type
        if (selectType == 0) {
            // Every branch sets both the text color and the check drawable. Holders are recycled,
            // so a row that was checked before would otherwise keep its check when bound to
            // another item.
            if (! TextUtils.isEmpty(selectedName)) {
                // Example: with mode 0 and selectedName "Bonds", only the row whose name equals
                // "Bonds" gets the c_txt_ff565a color and the check; every other row gets
                // c_txt_434343 and no icon.
                if (selectedName.equals(items.get(position).getName())) {
                    recommendedTopHolder.titleView.setTextColor(context.getResources().getColor(R.color.c_txt_ff565a));
                    recommendedTopHolder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wealth_sort_check));
                } else {
                    recommendedTopHolder.titleView.setTextColor(context.getResources().getColor(R.color.c_txt_434343));
                    recommendedTopHolder.checkView.setImageDrawable(null);
                }
            } else {
                recommendedTopHolder.titleView.setTextColor(context.getResources().getColor(R.color.c_txt_434343));
                recommendedTopHolder.checkView.setImageDrawable(null);
            }
        } else {

            // Same rule as the name branch, applied to the growth type.
            if (! TextUtils.isEmpty(selectedGrowthType)) {

                if (selectedGrowthType.equals(items.get(position).getGrowthtype())) {
                    recommendedTopHolder.titleView.setTextColor(context.getResources().getColor(R.color.c_txt_ff565a));
                    recommendedTopHolder.checkView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wealth_sort_check));
                } else {
                    recommendedTopHolder.titleView.setTextColor(context.getResources().getColor(R.color.c_txt_434343));
                    recommendedTopHolder.checkView.setImageDrawable(null);
                }
            } else {
                recommendedTopHolder.titleView.setTextColor(context.getResources().getColor(R.color.c_txt_434343));
                recommendedTopHolder.checkView.setImageDrawable(null);
            }
        }

        recommendedTopHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    // In mode 0 both arguments are the item's name. In any other mode the growth
                    // type is passed as the value and the name as the label.
                    if (selectType == 0) {
                        listener.onSelected(items.get(position).getName(), items.get(position).getName());
                    } else {
                        listener.onSelected(items.get(position).getGrowthtype(), items.get(position).getName());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report 0 rows.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    public OnSortSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the check icon and title views of one row.
     */
    class SortSelectHolder extends RecyclerView.ViewHolder {

        private ImageView checkView;
        private TextView titleView;

        public SortSelectHolder(View itemView) {
            super(itemView);

            checkView = (ImageView) itemView.findViewById(R.id.iv_wealth_sort_select_check);
            titleView = (TextView) itemView.findViewById(R.id.tv_wealth_sort_select_title);
        }
    }

    /**
     * itemValue is the name in mode 0 and the growth type otherwise; itemName is always the item's
     * name.
     */
    public interface OnSortSelectedListener {
        void onSelected(String itemValue, String itemName);
    }

}
