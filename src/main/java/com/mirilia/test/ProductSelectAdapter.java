/*
 * Shows a product's option groups as a list, each row holding a title and a flow of tappable
 * labels, and tracks the label picked in each group. This adapter and its inner
 * DetailSelectAdapter read and write the same selection state. selectedLabels maps a group title
 * to the chosen SelectLabelBean, whose stored position marks the chosen label, and selectedList
 * collects chosen beans. A tap toggles or replaces the group's choice and passes the whole map to
 * OnLabelSelectedListener. Once anything is chosen, ProductDetailSelectActivity.hasConflict
 * decides for each label whether it stays clickable or is greyed out.
 */
package com.mirilia.test;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductSelectBean;
import com.mirilia.model.mall.SelectLabelBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.mall.ProductDetailSelectActivity;
import com.mirilia.views.custom_views.FlowGroupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = ProductSelectAdapter.class.getSimpleName();
	private Context context;
	private List<ProductSelectBean> products;
	private OnLabelSelectedListener listener;
	/**
	 * Keyed by group title and holding at most one bean per title; that bean's getPosition() is
	 * the index of the chosen label within its group.
	 */
	private Map<String, SelectLabelBean> selectedLabels;
	/**
	 * Shared scratch index. During binding it follows the label being built so hasConflict checks
	 * that label, a tap sets it to the tapped label's tag, and each bind ends by resetting it to
	 * 0.
	 */
	private int selectedPosition;
	/**
	 * A bean is appended on each new choice and removed when the same label is tapped again.
	 */
	private List<SelectLabelBean> selectedList;

	public ProductSelectAdapter(Context context, List<ProductSelectBean> data,OnLabelSelectedListener listener) {
		this.context = context;
		this.products = data;
		this.listener = listener;
		selectedLabels = new HashMap<>();
		selectedList = new ArrayList<>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view is inflated without a parent, so the inflater does not apply the layout root's
		// params.
		return new ProductViewHolder(View.inflate(context,R.layout.product_item2, null));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final ProductViewHolder vh = (ProductViewHolder) holder;
		final ProductSelectBean product = products.get(position);
		// 设置一个类别标题
		vh.titleView.setText(product.getTitle());
		final List<SelectLabelBean> selectBeans = product.getSelectBeans();
		((ProductViewHolder) holder).labelGroup.removeAllViews();
		selectedPosition = 0;
		for (int i = 0; i < selectBeans.size(); i++) {
			selectedPosition = i;
			TextView tv = new TextView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			tv.setText(StringUtils.removeBrackets(StringUtils.removeQuotes(selectBeans.get(i).getName())));
			tv.setBackground(context.getResources().getDrawable(R.drawable.product_item_select_back));
			// The tag stores the label's index so the click handler can find its bean.
			tv.setTag(i);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.spToPx(context, 10));
			// A label is highlighted only when the entry under this product's title stores the
			// same position. Clicks store under the label's own getTitle(), so this match needs
			// each label's title to equal its product's title.
			if (selectedLabels.containsKey(products.get(position).getTitle())) {
				if (selectedLabels.get(products.get(position).getTitle()).getPosition() == selectedPosition) {
					tv.setTextColor(Color.parseColor("#FFFFFF"));
					tv.setBackground(context.getResources().getDrawable(R.drawable.product_item_select_back));
				} else {
					tv.setTextColor(Color.parseColor("#282829"));
					tv.setBackground(context.getResources().getDrawable(R.drawable.product_item_back));
				}
			} else {
				tv.setTextColor(Color.parseColor("#282829"));
				tv.setBackground(context.getResources().getDrawable(R.drawable.product_item_back));
			}

			if (listener != null) {
				// Tapping the chosen label clears its group. Tapping another label, or one in an
				// empty group, stores it with its index as position. This handler does not call
				// notifyDataSetChanged, so highlights change only on a later rebind.
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedPosition = (int) v.getTag();
						SelectLabelBean bean = selectBeans.get(selectedPosition);
						if (selectedLabels.containsKey(bean.getTitle())) {
							if (selectedLabels.get(bean.getTitle()).getPosition() == selectedPosition) {
								// remove
								selectedLabels.remove(bean.getTitle());
								selectedList.remove(bean);
							} else {
								bean.setPosition(selectedPosition);
								selectedLabels.put(bean.getTitle(), bean);
								selectedList.add(bean);
							}
						} else {
							bean.setPosition(selectedPosition);
							selectedLabels.put(bean.getTitle(), bean);
							selectedList.add(bean);
						}
						listener.onLabelSelected(selectedLabels,bean,selectedPosition);
					}
				});
			}
			// 2、判断 各种不合理组合
			if(!selectedLabels.isEmpty()){
				// A true result from hasConflict keeps the label clickable, and false greys it and
				// blocks taps.
				boolean supportedCombination = ProductDetailSelectActivity.hasConflict(selectedLabels, selectBeans.get(selectedPosition));
				if ((supportedCombination)) {
					tv.setClickable(true);
				} else {//不支持的组合
					tv.setTextColor(Color.parseColor("#282829"));
					tv.setBackground(context.getResources().getDrawable(R.drawable.sp_mall_tv_un_enable_adapter_product_detail_item));
					tv.setClickable(false);
				}
			}

			((ProductViewHolder) holder).labelGroup.addView(tv);
		}
		selectedPosition = 0;
	}

	class ProductViewHolder extends RecyclerView.ViewHolder{
		private TextView titleView;
		private FlowGroupView labelGroup;

		public ProductViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_adapter_popup_mall_product_detail_select_title);
			labelGroup = (FlowGroupView) itemView.findViewById(R.id.recyclerView_adapter_popup_mall_product_detail_select);
		}
	}

	/**
	 * Shows one group's labels as RecyclerView items, using the same shared selection state as the
	 * outer adapter. The listener can be set only through the private setListener, and without one
	 * taps do nothing.
	 */
	class DetailSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<SelectLabelBean> labels;
		private OnLabelSelectedListener listener;

		private void setListener(OnLabelSelectedListener listener) {
			this.listener = listener;
		}

		public DetailSelectAdapter(List<SelectLabelBean> labels) {
			this.labels = labels;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DetailViewHolder(View.inflate(context, R.layout.adapter_mall_product_detail_select_item, null));
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			DetailViewHolder dh = (DetailViewHolder) holder;
			String product_detail = labels.get(position).getName();
			dh.nameView.setText(StringUtils.removeBrackets(StringUtils.removeQuotes(product_detail)));
			if (selectedLabels.containsKey(labels.get(position).getTitle())) {
				// The adapter position is compared with the stored position, so labels must keep
				// the order they had when chosen.
				if (selectedLabels.get(labels.get(position).getTitle()).getPosition() == position) {
					dh.nameView.setTextColor(Color.parseColor("#FFFFFF"));
					dh.nameView.setBackground(context.getResources().getDrawable(R.drawable.product_item_select_back));
				} else {
					dh.nameView.setTextColor(Color.parseColor("#282829"));
					dh.nameView.setBackground(context.getResources().getDrawable(R.drawable.product_item_back));
				}
			} else {
				dh.nameView.setTextColor(Color.parseColor("#282829"));
				dh.nameView.setBackground(context.getResources().getDrawable(R.drawable.product_item_back));
			}
			if (listener != null) {
				// Same toggle as the outer adapter, using the captured adapter position.
				// notifyDataSetChanged then redraws every item, so highlights and disabled states
				// follow the new selection.
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SelectLabelBean bean = labels.get(position);
						if (selectedLabels.containsKey(bean.getTitle())) {
							if (selectedLabels.get(bean.getTitle()).getPosition() == position) {
								// remove
								bean.setPosition(position);
								selectedLabels.remove(bean.getTitle());
								selectedList.remove(bean);
							} else {
								bean.setPosition(position);
								selectedLabels.put(bean.getTitle(), bean);
								selectedList.add(bean);
							}
						} else {
							bean.setPosition(position);
							selectedLabels.put(bean.getTitle(), bean);
							selectedList.add(bean);
						}
						listener.onLabelSelected(selectedLabels,bean,position);
						notifyDataSetChanged();
					}
				});
			}
			// 2、判断 各种不合理组合
			if (!selectedLabels.isEmpty()) {
				boolean supportedCombination = ProductDetailSelectActivity.hasConflict(selectedLabels, labels.get(position));
				if (supportedCombination) {
					dh.nameView.setClickable(true);
				} else {// 不支持的组合
					dh.nameView.setTextColor(Color.parseColor("#282829"));
					dh.nameView.setBackground(
							context.getResources().getDrawable(R.drawable.sp_mall_tv_un_enable_adapter_product_detail_item));
					dh.nameView.setClickable(false);
				}
			}
		}

		@Override
		public int getItemCount() {
			// A null list and an empty list both give 0.
			return labels != null && labels.size() > 0 ? labels.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		class DetailViewHolder extends RecyclerView.ViewHolder {

			private TextView nameView;

			public DetailViewHolder(View itemView) {
				super(itemView);
				nameView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_product_detail_select_lable);
			}
		}
	}

	@Override
	public int getItemCount() {
		return products != null && products.size() > 0 ? products.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Converts dp to pixels with the display density and truncates, so 10 dp at density 2.0 gives
	 * 20.
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Called after every tap with the live shared map, the tapped bean and its index; after a
	 * deselect the bean is already gone from the map.
	 */
	public interface OnLabelSelectedListener {
		public void onLabelSelected(Map<String, SelectLabelBean> selectedLabels,
				SelectLabelBean selectLabelBean, int position);
	}
}
