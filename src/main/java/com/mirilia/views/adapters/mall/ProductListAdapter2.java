/*
 * Binds products into cards that show a title, picture, current price with its currency and, when
 * positive, a struck-through original price. The Context is taken from the parent in
 * onCreateViewHolder and used later by bind for colours and Glide, so binding depends on a holder
 * having been created first. Each card's root view is tagged with the product's goods id. When an
 * OnLikeItemClickListener is set, a click reports the card view and its current layout position.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductListBean;

import java.util.List;

public class ProductListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ProductListAdapter2.class.getSimpleName();

    private Context context;
    private List<ProductListBean> products;
    private OnLikeItemClickListener itemClickListener;

    public ProductListAdapter2(List<ProductListBean> products) {
        this.products = products;
    }

    /**
     * Returns the adapter's own list reference, so edits to it show only after a notify call.
     */
    public List<ProductListBean> getProducts() {
        return products;
    }

    /**
     * Swaps in the new list and redraws every row; a null list gives zero rows.
     */
    public void setProducts(List<ProductListBean> products) {
        this.products = products;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflating against the parent without attaching applies the layout params from the
        // parent; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mall_cate_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder mHolder = (ProductViewHolder) holder;
        if (products.size() % 2 != 0 && position == products.size()) {
            mHolder.photoView.setImageDrawable(null);
            mHolder.backgroundView.setBackgroundColor(context.getResources().getColor(R.color.c_bg_dcdcdc));
            return;
        }
        if (!TextUtils.isEmpty(products.get(position).getTitle())) {
            mHolder.titleView.setText(products.get(position).getTitle());
        } else {
            // Setting empty text stops a recycled card from showing the previous product's title.
            mHolder.titleView.setText("");
        }
        // The goods id is stored on the root view for code that reads it back from the card.
        mHolder.rootView.setTag(products.get(position).getGoods_id());

        if (!TextUtils.isEmpty(products.get(position).getMain_pic())) {
            Glide.with(context).load(products.get(position).getMain_pic())
                    .error(R.drawable.img_public_def_load_square)
                    .into(mHolder.photoView);
        } else {
            // Loading a null model still goes through Glide, so a recycled image view does not
            // keep the last product's picture, and the error drawable is the fallback.
            Glide.with(context).load((String) null)
                    .error(R.drawable.img_public_def_load_square)
                    .into(mHolder.photoView);
        }

        // The original price appears, struck through, only when it is non-empty and parses above
        // zero. A non-numeric value is treated as having no original price.
        if (isPositivePrice(products.get(position).getOrg_price())) {
            mHolder.orgCurrencyView.setText(products.get(position).getShow_currency());
            mHolder.orgPriceView.setText("" + products.get(position).getOrg_price());
            mHolder.orgCurrencyView.setVisibility(View.VISIBLE);
            mHolder.orgPriceView.setVisibility(View.VISIBLE);
            // The strike-through flag is OR'd into the existing paint flags, so other flags are
            // kept and rebinding leaves it set; these views are visible only in this branch.
            mHolder.orgPriceView.setPaintFlags(mHolder.orgPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mHolder.orgCurrencyView.setPaintFlags(mHolder.orgCurrencyView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // GONE also removes the space the original price would take.
            mHolder.orgCurrencyView.setVisibility(View.GONE);
            mHolder.orgPriceView.setVisibility(View.GONE);
        }
        mHolder.currencyView.setText(products.get(position).getShow_currency());
        mHolder.priceView.setText("" + products.get(position).getAct_price());
        // Rows bound while no listener is set get no click handler.
        if (itemClickListener != null) {
            attachClickListener(mHolder);
        }
    }

    @Override
    public int getItemCount() {
        return products != null && products.size() > 0 ? products.size() : 0;
    }

    /**
     * Null or empty gives false. For example, "12.50" gives true, "0" and "-1" give false, and
     * "abc" throws NumberFormatException, which is caught as false.
     */
    private static boolean isPositivePrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return false;
        }
        try {
            return Float.parseFloat(price) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView photoView;
        private TextView priceView;
        private TextView orgPriceView;
        private TextView orgCurrencyView;
        private View backgroundView;
        private TextView currencyView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_like_name);
            photoView = (ImageView) itemView.findViewById(R.id.iv_adapter_mall_like_photo);
            priceView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_like_price);
            orgPriceView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_like_org_price);
            orgCurrencyView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_like_org_currency);
            backgroundView = itemView.findViewById(R.id.layout_adapter_mall_like_bg);
            currencyView = (TextView) itemView.findViewById(R.id.tv_adapter_mall_like_currency);
        }
    }

    /**
     * Only rows bound after this call get a handler; that handler reads this field when clicked.
     */
    public void setOnItemClickListener(OnLikeItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void attachClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured at bind time, so a
                // row that has moved since binding reports where it is laid out now.
                int position = holder.getLayoutPosition();
                itemClickListener.onLikeItemClick(holder.itemView, position);
            }
        });
    }

    public interface OnLikeItemClickListener {
        void onLikeItemClick(View view, int position);
    }
}
