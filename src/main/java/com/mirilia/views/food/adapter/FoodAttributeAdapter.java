package com.mirilia.views.food.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.food.FoodAttributeBean;
import com.mirilia.model.food.FoodValueBean;
import com.mirilia.model.mall.SelectLabelBean;
import com.mirilia.utils.view.FlowLayoutManager;
import com.mirilia.utils.view.UniformSpaceDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Adapter for displaying food attribute selection (customization options).</p>
 * <p>Each attribute (e.g. "Size", "Add-ons") renders as a title TextView
 * followed by a horizontally-wrapping grid of selectable value chips.
 * Supports single-select (type 1: radio) and multi-select (type 2: checkbox)
 * behaviors.</p>
 *
 * @see FoodAttributeBean
 * @see FoodValueBean
 */
public class FoodAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The list of food attributes to render. */
    private List<FoodAttributeBean> attributes;

    /** Context used for inflating views and accessing resources. */
    private Context context;

    /**
     * Map of attribute ID to the list of user-selected values.
     * Key: attribute ID, Value: list of selected FoodValueBeans.
     */
    private Map<String, List<FoodValueBean>> selectedValues = new HashMap<>();

    /**
     * <p>Callback interface for selection changes.</p>
     * <p>Called whenever the user selects or deselects an attribute value.</p>
     */
    public interface OnSelectionChangeListener {
        /**
         * Called when the selected values change.
         *
         * @param selectedValues the current map of attribute ID → selected values
         */
        void onSelectionChanged(Map<String, List<FoodValueBean>> selectedValues);
    }

    /**
     * <p>Callback interface for label selection state changes.</p>
     * <p>Delegated to inner AttributeValueAdapter for fine-grained control.</p>
     */
    public interface OnLabelSelectListener {
        /**
         * Called when label selection state changes.
         *
         * @param selectedLabels map of selected labels
         * @param position       the position of the changed label
         */
        void onLabelSelected(Map<String, SelectLabelBean> selectedLabels, int position);
    }

    /** Listener notified when selected values change. */
    private OnSelectionChangeListener selectionListener;

    /** Delegate for label selection, passed to inner AttributeValueAdapters. */
    private OnLabelSelectListener labelListener;

    /**
     * Returns the current selection change listener.
     */
    public OnSelectionChangeListener getSelectionListener() {
        return selectionListener;
    }

    /**
     * Sets the listener to be notified when selected values change.
     */
    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Triggers the selection change callback with the current selected values.
     */
    public void notifySelectionChanged() {
        if (selectionListener != null) {
            // The live map is passed, not a copy, so changes the listener makes affect later
            // highlighting and clicks.
            selectionListener.onSelectionChanged(selectedValues);
        }
    }

    /**
     * Returns the map of currently selected attribute values.
     */
    public Map<String, List<FoodValueBean>> getSelectedValues() {
        // This returns the live map that every inner value adapter reads and writes.
        return selectedValues;
    }

    /**
     * Sets the selected values map directly (e.g. for restoring state).
     */
    public void setSelectedValues(Map<String, List<FoodValueBean>> selectedValues) {
        // Inner adapters read this field each time they bind or handle a click, so a replacement
        // map takes effect on the next bind or tap.
        this.selectedValues = selectedValues;
    }

    /**
     * Returns the list of attributes currently displayed.
     */
    public List<FoodAttributeBean> getAttributes() {
        return attributes;
    }

    /**
     * Updates the list of attributes.
     */
    public void setAttributes(List<FoodAttributeBean> attributes) {
        // The adapter is not notified here; the caller must refresh for the new attributes to
        // show.
        this.attributes = attributes;
    }

    /**
     * Constructs a FoodAttributeAdapter.
     *
     * @param context    the context for inflating views and resources
     * @param attributes the list of food attributes to render
     */
    public FoodAttributeAdapter(Context context, List<FoodAttributeBean> attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so the root's layout params from the XML are
        // not applied.
        return new AttributeViewHolder(
                View.inflate(context, R.layout.adapter_good_detail_select, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttributeViewHolder viewHolder = (AttributeViewHolder) holder;
        FoodAttributeBean data = attributes.get(position);

        viewHolder.nameText.setText(data.getName());
        // Flow layout manager allows chips to wrap to new lines
        viewHolder.valuesList.setLayoutManager(new FlowLayoutManager());
        // Inner adapter for the selectable value chips
        AttributeValueAdapter valueAdapter = new AttributeValueAdapter(
                data.getValue(), data.getAttr_id(), data.getType(), data.getName());
        // This passes whatever labelListener holds now; a later change reaches only rows bound
        // after it.
        valueAdapter.setLabelListener(labelListener);
        viewHolder.valuesList.setAdapter(valueAdapter);
    }

    @Override
    public int getItemCount() {
        return (attributes != null && attributes.size() > 0) ? attributes.size() : 0;
    }

    /**
     * Converts dp to pixels using the current display metrics.
     */
    private int dpToPx(float dp) {
        // The result is truncated to int; 5 dp at density 2.0 gives 10 px, and at 1.5 gives 7 px.
        return (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * <p>ViewHolder for a single attribute (e.g. "Size", "Add-ons").</p>
     * <p>Contains the attribute name TextView and a RecyclerView for the
     * selectable value chips.</p>
     */
    class AttributeViewHolder extends RecyclerView.ViewHolder {
        /** Attribute name label (e.g. "Size"). */
        private TextView nameText;
        /** RecyclerView containing selectable value chips. */
        private RecyclerView valuesList;

        /**
         * Constructs an AttributeViewHolder.
         *
         * @param view the root item view
         */
        public AttributeViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_goods_attribute_name);
            valuesList = (RecyclerView) view.findViewById(R.id.recyclerView_adapter_popup_mall_product_detail_select);
            // The decoration is added once per holder, not per bind, so rebinding does not stack
            // extra spacing.
            valuesList.addItemDecoration(new UniformSpaceDecoration(dpToPx(5)));
        }
    }

    /**
     * <p>Inner adapter for the horizontal list of attribute value chips.</p>
     * <p>Each chip displays a value name and optional additional price.
     * Tap to select/deselect. Type 1 (radio) clears others on select;
     * type 2 (checkbox) allows multiple selections.</p>
     */
    class AttributeValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /** Delegate for label selection callbacks. */
        private OnLabelSelectListener labelListener;

        /** The attribute ID this adapter belongs to. */
        private String attrId;

        /** The attribute type: 1 = radio (single select), 2 = checkbox (multi select). */
        private int type;

        /** The attribute name, used for display in FoodValueBean. */
        private String attrName;

        /** The list of values (chips) for this attribute. */
        private List<FoodValueBean> values;

        /**
         * Sets the label selection listener.
         */
        private void setLabelListener(OnLabelSelectListener labelListener) {
            this.labelListener = labelListener;
        }

        /**
         * Constructs an AttributeValueAdapter.
         *
         * @param values   the list of selectable values for this attribute
         * @param attrId   the attribute ID
         * @param type     the attribute type (1 = radio, 2 = checkbox)
         * @param attrName the attribute name
         */
        public AttributeValueAdapter(List<FoodValueBean> values, String attrId, int type, String attrName) {
            this.values = values;
            this.attrId = attrId;
            this.type = type;
            this.attrName = attrName;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ValueViewHolder(
                    View.inflate(context, R.layout.adapter_good_detail_select_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ValueViewHolder viewHolder = (ValueViewHolder) holder;
            FoodValueBean data = values.get(position);
            // Each value bean is stamped with its attribute's name and type, so beans placed in
            // selectedValues carry them.
            data.setName(attrName);
            data.setType(type);

            // Show or hide optional add-on price
            if (data.getPrice() == 0.0) {
                viewHolder.primaryText.setVisibility(View.GONE);
                viewHolder.secondaryText.setVisibility(View.GONE);
                viewHolder.addOnText.setVisibility(View.GONE);
            } else {
                if (type == 2) {
                    viewHolder.primaryText.setVisibility(View.VISIBLE);
                    viewHolder.secondaryText.setVisibility(View.VISIBLE);
                    viewHolder.addOnText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.primaryText.setVisibility(View.GONE);
                    viewHolder.secondaryText.setVisibility(View.GONE);
                    viewHolder.addOnText.setVisibility(View.GONE);
                }
                viewHolder.addOnText.setText(data.getPrice() + "");
            }
            viewHolder.labelText.setText(values.get(position).getText());

            // Pre-select default values
            if (data.isIs_default() && !selectedValues.containsKey(attrId)) {
                List<FoodValueBean> defaultList = new ArrayList<>();
                defaultList.add(data);
                selectedValues.put(attrId, defaultList);
                notifySelectionChanged();
            }

            // Highlight selected values
            if (selectedValues.containsKey(attrId)) {
                // contains uses FoodValueBean.equals; without an override it matches only the same
                // instance.
                if (selectedValues.get(attrId).contains(data)) {
                    viewHolder.labelText.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.flowLayout.setBackground(
                            context.getResources().getDrawable(R.drawable.goods_detail_select_bgc));
                } else {
                    viewHolder.labelText.setTextColor(Color.parseColor("#343434"));
                    viewHolder.flowLayout.setBackground(
                            context.getResources().getDrawable(R.drawable.goods_detail_no_select_bgc));
                }
            }

            // Click logic for value selection
            viewHolder.flowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedValues.containsKey(attrId)) {
                        if (selectedValues.get(attrId).contains(data)) {
                            // Already selected: remove for checkbox type, keep for radio type
                            if (type != 1) {
                                selectedValues.get(attrId).remove(data);
                            }
                        } else if (type == 1) {
                            // Radio type: clear previous selection and select only this one
                            selectedValues.get(attrId).clear();
                            selectedValues.get(attrId).add(data);
                        } else {
                            // Checkbox type: add to selection set
                            selectedValues.get(attrId).add(data);
                        }
                    } else {
                        // First selection for this attribute
                        List<FoodValueBean> newList = new ArrayList<>();
                        newList.add(data);
                        selectedValues.put(attrId, newList);
                    }
                    // This rebinds every chip of this attribute, so a previously selected radio
                    // value loses its highlight.
                    notifyDataSetChanged();
                    // The listener runs after the map is updated, so it sees the new selection.
                    notifySelectionChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null value list counts as zero chips.
            return (values != null && values.size() > 0) ? values.size() : 0;
        }

        /**
         * <p>ViewHolder for a single selectable value chip.</p>
         * <p>Contains the value name label, optional add-on price indicators,
         * and the flow layout that acts as the tap target.</p>
         */
        class ValueViewHolder extends RecyclerView.ViewHolder {
            /** Value name label (e.g. "Large", "No sugar"). */
            private TextView labelText;
            /** Primary price indicator (shown for paid add-on options). */
            private TextView primaryText;
            /** Secondary price indicator. */
            private TextView secondaryText;
            /** Formatted add-on amount text. */
            private TextView addOnText;
            /** Container tap target for selection toggle. */
            private RelativeLayout flowLayout;

            /**
             * Constructs a ValueViewHolder.
             *
             * @param view the root item view
             */
            public ValueViewHolder(View view) {
                super(view);
                labelText = (TextView) view.findViewById(R.id.tv_adapter_mall_product_detail_select_lable);
                primaryText = (TextView) view.findViewById(R.id.text1);
                // This id comes from the Facebook library's R class, so the item layout must use
                // that id for this view.
                secondaryText = (TextView) view.findViewById(com.facebook.R.id.text2);
                addOnText = (TextView) view.findViewById(R.id.goods_add_on_tv);
                flowLayout = (RelativeLayout) view.findViewById(R.id.flow_layout);
            }
        }
    }
}
