/*
 * Shows the goods of the first slide menu as product cells followed by one trailing "more" cell,
 * and reports taps to a PoundShopListener. getItemCount adds one to the goods count, so the last
 * position, equal to that count, binds the more layout instead of a product. Product cells load
 * the main picture, show the activity price and, when one is present, a struck-through original
 * price. setScale turns an outside value into a growth factor. The next bind of the more cell
 * applies that factor to the arrow layout, and the factor then returns to 1.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.shop.GoodsBean;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

/**
 * PoundShop适配器
 */
public class PoundShopAdapter2 extends RecyclerView.Adapter{

    private static final String TAG = "PoundShopAdapter";

    /**
     * View-type constants. getItemViewType returns whatever viewType holds, so every row in the
     * list shares one type.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_MORE = 2;

    private Context context;
    public int viewType = TYPE_NORMAL;
    /**
     * Growth factor for the arrow layout in the more cell. setScale sets it, and bindViewHolder
     * applies it and resets it to 1.
     */
    public float scale = 1.0f;

    private PoundShopListener listener;

    /**
     * Only index 0 is read. Its goods list drives both the item count and every product cell.
     */
    private List<MainBusiness.slideMenu> slideMenus;
    private String sectionTitle, moreText, moreUrl;

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public List<MainBusiness.slideMenu> getSlideMenus() {
        return slideMenus;
    }

    public void setSlideMenus(List<MainBusiness.slideMenu> slideMenus) {
        this.slideMenus = slideMenus;
    }

    public String getMoreText() {
        return moreText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * Keeps the list reference as given. getItemCount reads element 0 whenever the list is
     * non-null.
     */
    public PoundShopAdapter2(List<MainBusiness.slideMenu> slideMenus) {

        this.slideMenus = slideMenus;
    }

    public PoundShopListener getListener() {
        return listener;
    }

    public void setListener(PoundShopListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPoundShopViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((PoundShopViewHolder) holder, position);
    }

    public PoundShopViewHolder createPoundShopViewHolder(ViewGroup parent, int viewType) {

        // The context is kept because bindViewHolder needs it for dpToPx, so binding relies on
        // this having run at least once.
        context = parent.getContext();
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_special_layout, parent, false);
        return new PoundShopViewHolder(view);
    }

    public void bindViewHolder(final PoundShopViewHolder holder, final int position) {

        // Positions 0 to size-1 are products, and the position equal to size is the extra more
        // cell. With 3 goods, positions 0-2 show products and position 3 shows the more cell.
        if (position != slideMenus.get(0).getGoods().size()) {

            // Holders are recycled between product and more cells, so both branches set the
            // visibility of every view again.
            holder.moreLayout.setVisibility(View.GONE);
            holder.mallImage.setVisibility(View.VISIBLE);
            holder.price1Text.setVisibility(View.VISIBLE);
            holder.price2Text.setVisibility(View.VISIBLE);
            final GoodsBean goodsBean = slideMenus.get(0).getGoods().get(position);
            // Stores the goods id as the row tag so it can be read back from the view.
            holder.rootView.setTag(goodsBean.getGoods_id());

            ImageDisplayUtils.displayWithOptions(
                    goodsBean.getMain_pic(),
                    holder.mallImage,
                    ImageDisplayUtils.squareLoadingOptions,
                    Integer.valueOf(2));

            holder.price1Text.setText(goodsBean.getShow_currency() + goodsBean.getAct_price());
            // Without an original price the second price view is hidden. The strike flag is OR-ed
            // into the existing paint flags so the other flags are kept.
            if (!TextUtils.isEmpty(goodsBean.getOrg_price())) {
                holder.price2Text.setText(goodsBean.getShow_currency() + goodsBean.getOrg_price());
                holder.price2Text.getPaint().setFlags(holder.price2Text.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.price2Text.setVisibility(View.GONE);
            }

        } else {

            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.mallImage.setVisibility(View.GONE);
            holder.price1Text.setVisibility(View.GONE);
            holder.price2Text.setVisibility(View.GONE);
        }

        // Listeners are attached on every bind, in both branches. The more click passes the whole
        // first slide menu, not a single goods item.
        holder.moreLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onMoreClick(slideMenus.get(0));
                    }
                });

        holder.mallImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Uses the position captured at bind time. Views set to GONE receive no
                        // taps, so only product cells reach this.
                        if (listener != null)
                            listener.onGoodsClick(
                                    slideMenus.get(0).getGoods().get(position), position);
                    }
                });

        // Only the more cell is resized. Example: setScale(25) gives scale 1.25, so at density 2
        // the 34 dp box (68 px) becomes 85 px, and scale then drops back to 1.
        if (scale >= 1.0f && position == slideMenus.get(0).getGoods().size()) {

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) holder.arrowLayout.getLayoutParams();
            int width = dpToPx(context, 34f);
            int height = dpToPx(context, 34f);
            layoutParams.width = (int) (scale * width);
            layoutParams.height = (int) (scale * height);
            holder.arrowLayout.setLayoutParams(layoutParams);
            scale = 1.0f;
        }
    }

    @Override
    public int getItemCount() {

        // Gives 0 when the list is null or the first menu has no goods. Otherwise it gives the
        // goods count plus one for the more cell.
        return this.slideMenus != null && this.slideMenus.get(0).getGoods().size() > 0
                ? this.slideMenus.get(0).getGoods().size() + 1
                : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    class PoundShopViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView mallImage;
        private TextView price1Text, price2Text;
        private RelativeLayout moreLayout;
        private ImageView arrowIcon;
        private RelativeLayout arrowLayout;

        public PoundShopViewHolder(View itemView) {

            super(itemView);
            rootView = itemView;

            mallImage = (ImageView) itemView.findViewById(R.id.mall_pic_iv);
            price1Text = (TextView) itemView.findViewById(R.id.price1);
            price2Text = (TextView) itemView.findViewById(R.id.price2);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.right_more_layout);
            arrowIcon = (ImageView) itemView.findViewById(R.id.right_arrow_iv);
            arrowLayout = (RelativeLayout) itemView.findViewById(R.id.right_arrow_layout);
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. For example, 34 dp at density 1.5
     * is 51.0, plus 0.5 gives 51.5, which truncates to 51.
     */
    public static int dpToPx(Context context, float dp) {

        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Rounds the value to an integer, drops its sign and divides by 100, so -37.6 gives a scale of
     * 1.38. notifyDataSetChanged rebinds the rows so the more cell picks up the new size.
     */
    public void setScale(float value) {

        float scale =
                Float.parseFloat("" + Math.abs(Math.round(value))) / 100;
        System.out.println("--------------------------------->fff  " + scale);
        this.scale = 1 + scale;

        notifyDataSetChanged();
    }

    /**
     * onGoodsClick receives the tapped product and its position. onMoreClick receives the first
     * slide menu.
     */
    public interface PoundShopListener {

        void onGoodsClick(GoodsBean goodsBean, int position);

        void onMoreClick(MainBusiness.slideMenu slideMenu);
    }
}
