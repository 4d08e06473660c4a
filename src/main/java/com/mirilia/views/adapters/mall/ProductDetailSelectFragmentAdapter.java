/*
 * Lists a product's option groups, each as a title over a wrapping row of labels, and records one
 * chosen label per label title for a flash-sale screen. Each bound group gets a new
 * LabelListAdapter, and every such inner adapter works on the single selectedLabels map owned by
 * the outer adapter; the stored bean's getPosition marks which index was picked. Clicking a label
 * selects, replaces or clears the entry for its title, then hands the map and index to the
 * OnLabelSelectListener. On bind, FlashSpecialFragment.hasNoMatchingSku and hasStock, plus the
 * label's stock, decide whether a label is drawn disabled and made unclickable.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductSelectBean;
import com.mirilia.model.mall.SelectLabelBean;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.ColorUtils;
import com.mirilia.utils.view.FlowLayoutManager;
import com.mirilia.utils.view.UniformSpaceDecoration;
import com.mirilia.views.fragments.flash.FlashSpecialFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailSelectFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ProductDetailSelectFragmentAdapter.class.getSimpleName();

    private Context context;
    private List<ProductSelectBean> beans;
    /**
     * Maps each label title to its chosen bean. It is built fresh and filled from the constructor
     * map, so later picks do not alter the caller's map object; the bean objects are shared.
     */
    private Map<String, SelectLabelBean> selectedLabels;
    /**
     * Collects chosen beans; entries are added on select clicks and when a bound label is found to
     * be the chosen one.
     */
    private List<SelectLabelBean> selectedBeans;

    private OnLabelSelectListener listener;

    public interface OnLabelSelectListener {
        void onLabelSelected(Map<String, SelectLabelBean> map, int position);
    }

    /**
     * A null or empty incoming map leaves nothing chosen at start.
     */
    public ProductDetailSelectFragmentAdapter(Context context, List<ProductSelectBean> beans, Map<String, SelectLabelBean> map, OnLabelSelectListener listener) {
        this.context = context;
        this.beans = beans;
        this.listener = listener;
        this.selectedLabels = new HashMap<String, SelectLabelBean>();
        if (map != null && !map.isEmpty()) {
            this.selectedLabels.putAll(map);
        }
        selectedBeans = new ArrayList<SelectLabelBean>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(View.inflate(context, R.layout.adapter_mall_product_detail_select, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupViewHolder mHolder = (GroupViewHolder) holder;
        final ProductSelectBean bean = beans.get(position);
        mHolder.titleView.setText(bean.getTitle());
        // A fresh layout manager and inner adapter per bind mean a rebound group recomputes every
        // label's look from selectedLabels.
        mHolder.labelRecycler.setLayoutManager(new FlowLayoutManager());
        LabelListAdapter mAdapter;
        mAdapter = new LabelListAdapter(bean.getSelectBeans());
        mAdapter.setListener(listener);
        mHolder.labelRecycler.setAdapter(mAdapter);
    }

    @Override
    public int getItemCount() {
        // Gives zero rows when the list is null or empty.
        return beans != null && beans.size() > 0 ? beans.size() : 0;
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the item id.
        return id;
    }

    private int dpToPx(final float dp) {
        // Multiplies dp by the display density and truncates; for example, 5 dp at density 3.0
        // gives 15 px, and at 1.5 it gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView labelRecycler;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_adapter_popup_mall_product_detail_select_title);
            labelRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView_adapter_popup_mall_product_detail_select);
            // The decoration is added in the holder constructor, which runs once per holder, so
            // rebinding a recycled row does not add more spacing.
            labelRecycler.addItemDecoration(new UniformSpaceDecoration(dpToPx(5)));
        }
    }

    /**
     * Adapter for a single group's labels; it reads and updates the enclosing adapter's shared
     * selection state.
     */
    class LabelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SelectLabelBean> labels;
        private OnLabelSelectListener listener;

        /**
         * Set by the outer bind before attaching; if it stays null, the labels are never given a
         * click handler.
         */
        private void setListener(OnLabelSelectListener listener) {
            this.listener = listener;
        }

        public LabelListAdapter(List<SelectLabelBean> beans) {
            this.labels = beans;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(View.inflate(context, R.layout.adapter_mall_product_detail_select_item, null));
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final LabelViewHolder mHolder = (LabelViewHolder) holder;
            String temp = labels.get(position).getName();
            // The displayed name is the raw name after StringUtils.removeQuotes and then
            // removeBrackets, with three spaces added on both sides.
            mHolder.labelText.setText("   " + StringUtils.removeBrackets(StringUtils.removeQuotes(temp)) + "   ");

            // Chosen means the title has an entry whose stored position is this index; a label
            // whose title maps to a different index is drawn unselected.
            if (selectedLabels.containsKey(labels.get(position).getTitle())) {
                if (selectedLabels.get(labels.get(position).getTitle()).getPosition() == position) {
                    mHolder.labelText.setTextColor(ColorUtils.getColorCompat(context, R.color.color_e44445));
                    mHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_sl_adapter_product_detail_item));

                    // Checking contains first stops each rebind from adding a duplicate.
                    if (!selectedBeans.contains(labels.get(position))) {
                        selectedBeans.add(labels.get(position));
                    }
                } else {
                    mHolder.labelText.setTextColor(ColorUtils.getColorCompat(context, R.color.c_mall_txt_product_detail_item_un_select));
                    mHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_unsl_adapter_product_detail_item));
                }
            } else {
                mHolder.labelText.setTextColor(ColorUtils.getColorCompat(context, R.color.c_mall_txt_product_detail_item_un_select));
                mHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_unsl_adapter_product_detail_item));
            }

            if (listener != null) {
                // setOnClickListener turns clickability on, so it has to run before the disabling
                // code below, whose itemView.setClickable(false) then keeps the handler from
                // firing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectLabelBean bean = labels.get(position);
                        // Example with a Size group at indices 0, 1 and 2. Clicking index 2 on an
                        // empty map stores index 2. Clicking index 0 sees stored position 2 and
                        // overwrites it with index 0. Clicking index 0 once more matches and
                        // clears Size.
                        if (selectedLabels.containsKey(bean.getTitle())) {
                            if (selectedLabels.get(bean.getTitle()).getPosition() == position) {
                                // 如果Map中忍有该项，反选
                                bean.setPosition(position);
                                selectedLabels.remove(bean.getTitle());
                                selectedBeans.remove(bean);
                            } else {
                                // 如果Map中有该标题，覆盖position
                                bean.setPosition(position);
                                // Overwriting by title means only the newest label per title
                                // remains in the map.
                                selectedLabels.put(bean.getTitle(), bean);
                                selectedBeans.add(bean);
                            }
                        } else {
                            // 如果Map中没有这个标题，则正选
                            bean.setPosition(position);
                            selectedLabels.put(bean.getTitle(), bean);
                            selectedBeans.add(bean);
                        }
                        // The listener is passed the live shared map itself and the index inside
                        // this group.
                        listener.onLabelSelected(selectedLabels, position);
                    }
                });
            }

            // These checks apply only when at least one label is chosen.
            if (!selectedLabels.isEmpty()) {
                // A true result leaves the label clickable; false draws it disabled and turns off
                // clicks on the text view only.
                if (FlashSpecialFragment.hasNoMatchingSku(ProductDetailSelectFragmentAdapter.this.selectedLabels, labels.get(position))) {
                    mHolder.labelText.setClickable(true);
                } else {
                    mHolder.labelText.setTextColor(ColorUtils.getColorCompat(context, R.color.c_mall_txt_product_detail_item_un_enable));
                    mHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_un_enable_adapter_product_detail_item));
                    mHolder.labelText.setClickable(false);
                }
                // isClickable is tested first, so hasStock is called only for labels that passed
                // the previous check; a label that failed it always takes the else branch, which
                // also stops clicks on the item view.
                if (mHolder.labelText.isClickable() && FlashSpecialFragment.hasStock(selectedLabels, labels.get(position))) {
                    mHolder.labelText.setClickable(true);
                } else {
                    mHolder.labelText.setTextColor(ColorUtils.getColorCompat(context, R.color.c_mall_txt_product_detail_item_un_enable));
                    mHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_un_enable_adapter_product_detail_item));
                    mHolder.labelText.setClickable(false);
                    holder.itemView.setClickable(false);
                }

            }

            // Runs for every label after the other checks, so a label with no stock is disabled
            // and unclickable even when it is the current choice.
            if (labels.get(position).getStock() <= 0) {
                mHolder.labelText.setTextColor(ColorUtils.getColorCompat(context, R.color.c_mall_txt_product_detail_item_un_enable));
                mHolder.labelText.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_un_enable_adapter_product_detail_item));
                mHolder.labelText.setClickable(false);
                holder.itemView.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            // Zero items for a null or empty label list.
            return labels != null && labels.size() > 0 ? labels.size() : 0;
        }

        class LabelViewHolder extends RecyclerView.ViewHolder {
            private TextView labelText;

            public LabelViewHolder(View itemView) {
                super(itemView);
                labelText = (TextView) itemView.findViewById(R.id.tv_adapter_mall_product_detail_select_lable);
            }
        }
    }
}
