/*
 * Shows a list of category names in one of three item styles that is fixed per adapter: home,
 * popup or tab. The style comes from the viewType field, which getItemViewType returns for every
 * position, so onCreateViewHolder inflates the same layout for all rows. When a click listener is
 * set, each bound row gets a click handler. Popup and tab clicks store the clicked position in the
 * static selectedPosition and restyle that row through updateSelection, and home and popup clicks
 * also pass the position to the listener. Because the selection fields are static, every
 * CategoriesAdapter instance reads and writes the same selection.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.view.ColorUtils;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CategoriesAdapter";
    /**
     * Item style values. getItemViewType returns one of these for every row, and
     * onCreateViewHolder, onBindViewHolder, bindClickListener and updateSelection all switch on
     * them.
     */
    private static final int TYPE_HOME = 1;
    public static final int TYPE_POPUP = 2;
    public static final int TYPE_TAB = 3;

    private List<CategoriesBean> categories;
    /**
     * Stays TYPE_HOME when the one-argument constructor is used; getItemViewType returns it
     * unchanged for every position.
     */
    public int viewType = TYPE_HOME;
    /**
     * Taken from the parent in onCreateViewHolder. updateSelection needs it to resolve colours and
     * drawables, so it is available only after the first holder has been created.
     */
    private Context context;

    private OnItemClickListener listener;
    /**
     * Static, so it is shared by all instances. It only copies selectedPosition after a popup or
     * tab click and is used in the debug logs.
     */
    private static int currentPosition = 0;
    /**
     * Layout position of the last popup or tab row clicked. The value -1 matches no row, so before
     * any click every popup row gets the unselected styling. Static, so a click in one adapter
     * instance changes the selection that all other instances see.
     */
    private static int selectedPosition = -1;

    public CategoriesAdapter(List<CategoriesBean> categories){
        this.categories = categories;
    }

    public CategoriesAdapter(List<CategoriesBean> categories, int type){
        this.categories = categories;
        this.viewType = type;
    }

    /**
     * Inflates the layout that matches the style value. Any value other than the three constants
     * leaves holder null, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        RecyclerView.ViewHolder holder = null;
        context = viewGroup.getContext();
        switch (i) {
            case TYPE_HOME:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_mall_home_categories, viewGroup, false);
                holder = new CategoriesViewHolder(view);
                break;
            case TYPE_POPUP:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_mall_home_popup_categories, viewGroup, false);
                holder = new PopupViewHolder(view);
                break;
            case TYPE_TAB:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_mall_tab_layout_categories, viewGroup, false);
                holder = new DividerViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Titles are set only when the name is non-empty, so an empty name leaves whatever text a
     * recycled holder last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HOME:
                CategoriesViewHolder categoriesHolder = (CategoriesViewHolder) holder;
                if (!TextUtils.isEmpty(categories.get(position).getName())) {
                    categoriesHolder.title.setText(categories.get(position).getName());
                }
                if (listener != null) {
                    bindClickListener(categoriesHolder);
                }
                break;
            case TYPE_POPUP:
                PopupViewHolder popupHolder = (PopupViewHolder) holder;
                if (!TextUtils.isEmpty(categories.get(position).getName())) {
                    popupHolder.title.setText(categories.get(position).getName());
                }
                if (listener != null) {
                    bindClickListener(popupHolder);
                }
                // Popup rows are restyled on every bind, whether or not a listener is set.
                updateSelection(popupHolder);

                break;
            case TYPE_TAB:
                DividerViewHolder dividerHolder = (DividerViewHolder) holder;
                if (!TextUtils.isEmpty(categories.get(position).getName())) {
                    dividerHolder.title.setText(categories.get(position).getName());
                }

                // Tab rows get selection styling only when a listener is set.
                if (listener != null) {
                    bindClickListener(dividerHolder);
                    updateSelection(dividerHolder);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so RecyclerView asks for no rows and onBindViewHolder never
        // reads the list.
        return (null != categories && categories.size() > 0) ? categories.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The same type for every position, so all rows use one holder class.
        return viewType;
    }

    class CategoriesViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public CategoriesViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_categories_title);
        }
    }

    class PopupViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public PopupViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_adapter_popup_categories_title);
        }
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private View divider;

        public DividerViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_adapter_mall_categories_title);
            divider = view.findViewById(R.id.view_dividing_line);
        }
    }

    /**
     * Rows bound while this is null get no click handler until they are bound again.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }

    /**
     * The handler reads the holder's layout position at click time instead of capturing the bind
     * position, so the reported position follows the row if it moves.
     */
    private void bindClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                LogHelper.logDebug(TAG, "position::"+pos +" mSelectPosition::"+selectedPosition+" mCurrentPosition::"+currentPosition);
                switch (holder.getItemViewType()){
                    case CategoriesAdapter.TYPE_POPUP:
                        // The listener is called before selectedPosition changes. Only the clicked
                        // holder is restyled here; other rows pick up the new selection when they
                        // are next bound.
                        listener.onItemClick(holder.itemView, pos);
                        selectedPosition = pos;
                        currentPosition = selectedPosition;

                        PopupViewHolder  popupHolder = (PopupViewHolder) holder;
                        updateSelection(popupHolder);
                        break;
                    case CategoriesAdapter.TYPE_TAB:
                        // Tab clicks update the selection but never call the listener.
                        selectedPosition = pos;
                        currentPosition = selectedPosition;
                        DividerViewHolder  tabHolder = (DividerViewHolder) holder;
                        updateSelection(tabHolder);
                        break;
                    case CategoriesAdapter.TYPE_HOME:
                        listener.onItemClick(holder.itemView, pos);
                        break;
                }

            }
        });
        // Runs once per bind and logs the selection as it stands at bind time, not a clicked
        // position.
        LogHelper.logDebug(TAG, "mSelectPosition::"+selectedPosition +" mCurrentPosition::"+currentPosition);
    }

    /**
     * Compares the holder's layout position with the static selectedPosition to choose the
     * selected or unselected styling; home rows get no styling. Example: after a click on popup
     * row 2, the holder at position 2 gets red text and the selected background, and any other
     * popup holder bound later gets black text and the unselected background.
     */
    private void updateSelection(RecyclerView.ViewHolder clickHolder){
        switch (clickHolder.getItemViewType()){
            case CategoriesAdapter.TYPE_HOME:
                break;
            case CategoriesAdapter.TYPE_POPUP:
                PopupViewHolder  popupHolder = (PopupViewHolder) clickHolder;
                if(selectedPosition != popupHolder.getLayoutPosition()){
                    popupHolder.title.setTextColor(ColorUtils.getColorCompat(context, kankan.wheel.R.color.black));
                    popupHolder.title.setBackground(context.getResources().getDrawable(R.drawable.sp_bg_tv_categories_unselected));
                }else{
                    popupHolder.title.setTextColor(ColorUtils.getColorCompat(context, R.color.red));
                    popupHolder.title.setBackground(context.getResources().getDrawable(R.drawable.sp_bg_tv_categories_selected));
                }
                break;
            case CategoriesAdapter.TYPE_TAB:

                DividerViewHolder  tabHolder = (DividerViewHolder) clickHolder;
                // Unselected tabs recolour the divider and clear the title background, while a
                // selected tab recolours its title background.
                if(selectedPosition != tabHolder.getLayoutPosition()){
                    tabHolder.divider.setBackgroundColor(ColorUtils.getColorCompat(context, kankan.wheel.R.color.black));
                    tabHolder.title.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    tabHolder.title.setBackgroundColor(ColorUtils.getColorCompat(context, R.color.red));
                }
                break;
        }
    }
}
