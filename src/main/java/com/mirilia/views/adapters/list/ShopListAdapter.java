/*
 * Binds a list of food shops into RecyclerView rows that show name, price range, labels, distance,
 * ready time, a rounded logo and a five-star rating. onCreateViewHolder inflates one row layout
 * and caches its child views in ShopViewHolder. onBindViewHolder then fills those views from the
 * shop at the given position and loads the logo with Glide. Row taps go to an optional
 * ItemClickListener along with the bound shop, and setShopList swaps the backing list and rebinds
 * the rows.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mirilia.views.common.util.RoundedCornersTransform;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商家列表适配器
 */
public class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String tag = ShopListAdapter.class.getSimpleName();
    protected AddressBookDoc addressBookTask = null;
    /**
     * The pattern "##" formats numbers with no decimal digits, rounding half-even, so 12.5 gives
     * "12" and 13.5 gives "14".
     */
    protected DecimalFormat priceFormat = new DecimalFormat("##");


    protected ImageLoader imageLoader;
    protected Activity activity;
    /**
     * 数据源
     */
    protected List<FoodShopListBean> shopList;
    /**
     * 屏幕的宽度
     */
    protected int screenWidth;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private ItemClickListener itemClickListener;

    private DisplayImageOptions thumbnailOptions;

    //设置缓存
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ShopListAdapter(Activity activity, List<FoodShopListBean> list) {
        this.activity = activity;
        this.shopList = list;

        imageLoader = ImageLoader.getInstance();
        // The address book object comes from the application instance and is obtained once for
        // each adapter.
        addressBookTask = AppApplication.getInstance(activity).getAddressBookDoc();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // ARGB_8888 keeps full color depth for thumbnails, unlike the RGB_565 used by
        // displayOptions. RoundedBitmapDisplayer clips the corners to a radius of 6 dp converted
        // to pixels.
        thumbnailOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dpToPx(activity, 6.0F)))
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated against the parent with attachToRoot set to false, so the row keeps its XML
        // layout parameters while RecyclerView attaches it on its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_new_explorecategory_list_layout, parent, false);
        return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder v, int i) {
        // Declared final so that the click listener below captures the shop bound at this moment.
        final FoodShopListBean shop = shopList.get(i);
        ShopViewHolder viewHolder = (ShopViewHolder) v;
        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a tap on a recycled row reports the current shop.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding still receives
                // clicks.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(shop);
                }
            }
        });
        viewHolder.shopNameView.setText(shop.getName());

        // The price range is built by plain concatenation, so a minimum of 10 and a maximum of 30
        // show as "$10-30".
        viewHolder.consumptionView.setText("$" + shop.getMin_consumption() + "-" + shop.getMax_consumption());
        // Commas in the label string become separators, so "Pizza,Pasta" shows as "Pizza | Pasta".
        viewHolder.descView.setText(shop.getLabel().replaceAll(",", " | "));
        viewHolder.distanceView.setText(shop.getDistance());
        viewHolder.wayView.setText(shop.getReady_in());
        // CenterCrop runs before rounding, so the corners are cut on the cropped bitmap that fills
        // the view; the product logo drawable shows while loading and on error.
        Glide.with(activity)
                .load(shop.getLogo())
                .asBitmap()
                .placeholder(R.drawable.p_logo_product)
                .error(R.drawable.p_logo_product)
                .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(activity), new RoundedCornersTransform(activity, 7)})
                .into(viewHolder.logoView);
        // The rating is compared as text, so only the string forms "1" to "5" light any stars.
        // Anything else falls to the default label, which shares the zero-star branch and greys
        // all five.
        switch (String.valueOf(shop.getStar())) {
            default:
            case "0":
                // Every case sets all five stars, so a recycled row never keeps stars from its
                // previous shop.
                viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case "1":
                viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case "2":
                viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case "3":
                viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case "4":
                viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.star_new_noselect));
                break;
            case "5":
                viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.star_new));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // ListUtils.isEmpty guards the size call, so an empty source reports zero rows.
        return ListUtils.isEmpty(shopList) ? 0 : shopList.size();
    }

    /**
     * 更新数据源
     */
    public void setShopList(List<FoodShopListBean> shopList) {
        // Keeps the caller's list object itself, so any later change to that list also needs a
        // notify call before it appears.
        this.shopList = shopList;
        // No item-level change is reported, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * ViewHolder 缓存优化
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private ImageView starOne, starTwo, starThree, starFour, starFive;
        private TextView shopNameView, consumptionView, descView, wayView, distanceView;
        private RelativeLayout itemLayout;

        /**
         * Each child view is looked up once when the row is created, so binding only has to set
         * values.
         */
        public ShopViewHolder(View view) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.shop_icon_iv);
            starOne = (ImageView) view.findViewById(R.id.star_one);
            starTwo = (ImageView) view.findViewById(R.id.star_two);
            starThree = (ImageView) view.findViewById(R.id.star_three);
            starFour = (ImageView) view.findViewById(R.id.star_four);
            starFive = (ImageView) view.findViewById(R.id.star_five);
            shopNameView = (TextView) view.findViewById(R.id.shop_name_tv);
            consumptionView = (TextView) view.findViewById(R.id.xiaofei_tv);
            descView = (TextView) view.findViewById(R.id.shop_desc_tv);
            wayView = (TextView) view.findViewById(R.id.way_tv);
            distanceView = (TextView) view.findViewById(R.id.distance_tv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.search_item_layout);
        }
    }

    /**
     * Callback for a tap on a whole row, receiving the shop bound to that row at the time of the
     * tap.
     */
    public interface ItemClickListener {
        void onItemClick(FoodShopListBean shop);
    }
}
