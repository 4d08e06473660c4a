/*
 * Shows food shops as list rows with name, spending range, labels, city, distance, a rounded logo
 * and a five-star rating, and passes taps on a row to an optional listener. getView first calls
 * inflateView, which either inflates a new row and caches its child views in a ViewHolder or takes
 * the holder from a recycled row. getView then binds the shop at that position through the shared
 * viewHolder field. Every bind of a non-null shop resets the click handler, texts, logo and all
 * five stars, so a recycled row fully takes on the new shop.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.RoundedBitmapDisplayer;
import com.mirilia.views.common.util.RoundedCornersTransform;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.List;

public class FoodShopListAdapter extends BaseAdapter {

    private final String tag = FoodShopListAdapter.class.getSimpleName();
    protected AddressBookDoc addressBookDoc = null;
    protected DecimalFormat distanceFormat = new DecimalFormat("##");
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle).showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)

            .showImageOnFail(R.drawable.img_public_def_load_rectangle).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    protected ImageLoader imageLoader;
    private DisplayImageOptions logoOptions;
    protected Activity activity;
    protected List<FoodShopListBean> foodShops;
    protected int screenWidth;
    private OnItemClickListener listener;


    /**
     * Keeps the activity, the list and the display width. It also builds logoOptions, which cache
     * in memory and on disk, decode in full ARGB_8888 colour, scale exactly and draw through a
     * RoundedBitmapDisplayer given 6 dp in pixels.
     */
    public FoodShopListAdapter(Activity activity, List<FoodShopListBean> foodShops) {
        this.activity = activity;
        this.foodShops = foodShops;
        imageLoader = ImageLoader.getInstance();
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度

        logoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dpToPx(activity, 6)))
                .build();
    }

    /**
     * Receives the shop object bound to the row that was tapped, not its position.
     */
    public interface OnItemClickListener{

        void onItemClick3(FoodShopListBean shop);
    }

    public OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    /**
     * May be set or replaced at any time, because each click reads this field when it happens. A
     * listener set after rows exist still receives taps, and null silences them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(foodShops) ? 0 : foodShops.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a position below getCount(); the list is read directly.
        return foodShops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setFoodShops swaps the list.
        return position;
    }

    /**
     * Holds the five star images as separate fields, filled left to right by the switch in
     * getView.
     */
    class ViewHolder {
        private TextView name;// 商铺名
        private TextView consumption;// 消费区间
        private TextView desc;// 标签
        private TextView way;// 城市
        private TextView distance;// 距离
        private ImageView icon;// 图片
        private ImageView starOne;
        private ImageView starTwo;
        private ImageView starThree;
        private ImageView starFour;
        private ImageView starFive;
        private RelativeLayout itemLayout;
    }

    /**
     * Holder of the row most recently passed through inflateView. getView binds into this field
     * right after that call.
     */
    ViewHolder viewHolder = null;

    protected View inflateView(View convertView) {

        View view = convertView;
        if (view == null) {

            // Runs only when no recycled row is offered; the holder is built once here and stored
            // as the view's tag below.
            view = activity.getLayoutInflater().inflate(R.layout.food_explorecategory_list_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.name =  (TextView) view.findViewById(R.id.shop_name_tv);
            viewHolder.consumption = (TextView) view.findViewById(R.id.xiaofei_tv);
            viewHolder.desc = (TextView) view.findViewById(R.id.shop_desc_tv);
            viewHolder.way = (TextView) view.findViewById(R.id.way_tv);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance_tv);
            viewHolder.icon = (ImageView) view.findViewById(R.id.shop_icon_iv);
            viewHolder.starOne = (ImageView) view.findViewById(R.id.star_one);
            viewHolder.starTwo = (ImageView) view.findViewById(R.id.star_two);
            viewHolder.starThree = (ImageView) view.findViewById(R.id.star_three);
            viewHolder.starFour = (ImageView) view.findViewById(R.id.star_four);
            viewHolder.starFive = (ImageView) view.findViewById(R.id.star_five);
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.search_item_layout);

            view.setTag(viewHolder);

        } else {

            // Recycled row: its holder comes back from the tag, so no lookups are repeated.
            viewHolder = (ViewHolder) view.getTag();
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflateView(convertView);

        if (viewHolder != null) {

           final FoodShopListBean shop = foodShops.get(position);
            if (shop != null) {

                // A new click listener is attached on each bind, capturing this shop as a final
                // local. A recycled row therefore reports the shop it now shows, not an earlier
                // one.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null){
                            listener.onItemClick3(shop);
                        }
                    }
                });
                viewHolder.name.setText(shop.getName());
                // The range is printed with a literal dollar sign, so min 10 and max 30 show
                // "$10-30".
                viewHolder.consumption.setText("$"+shop.getMin_consumption()+"-"+shop.getMax_consumption());
                // replaceAll takes a regular expression, and a plain comma matches itself, so
                // "Sushi,Ramen" shows as "Sushi | Ramen".
                viewHolder.desc.setText(shop.getLabel().replaceAll(",", " | "));
                // The distance is shown exactly as the bean supplies it, with no formatting or
                // units added here.
                viewHolder.distance.setText(shop.getDistance());
                viewHolder.way.setText(shop.getCity());  // 城市
                // Glide decodes the logo as a bitmap and shows p_logo_product while loading and on
                // error. The transforms run in array order: the centre crop to the view's size
                // first, then RoundedCornersTransform with 7, so the corners are cut from the
                // cropped image.
                com.bumptech.glide.Glide.with(activity).load(shop.getLogo())
                        .asBitmap()
                        .placeholder(R.drawable.p_logo_product)
                        .error(R.drawable.p_logo_product)
                        .transform(
                                new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(activity),
                                        new RoundedCornersTransform(activity,7)
                                })
                        .into(viewHolder.icon);

                // 星级
                switch (shop.getStar()){

                    // Only the exact strings "0" to "5" match. Each case sets all five backgrounds
                    // so a recycled row never keeps the previous rating. Any other value, such as
                    // "4.5" or "", shows five grey stars.
                    default:
                    case "0":

                        viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.greystar));

                        break;

                    // Black stars fill from the left: case n turns the first n black and leaves
                    // the rest grey. For example, "3" gives black, black, black, grey, grey.
                    case "1":

                        viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.greystar));

                        break;

                    case "2":

                        viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.greystar));

                        break;

                    case "3":

                        viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.greystar));
                        viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.greystar));

                        break;
                    case "4":

                        viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.greystar));

                        break;

                    case "5":

                        viewHolder.starOne.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starTwo.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starThree.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starFour.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));
                        viewHolder.starFive.setBackground(activity.getResources().getDrawable(R.drawable.blackstar));

                        break;

                }

            }
        }


        return view;
    }

    /**
     * Replaces the list reference with the given list and asks the attached list view to redraw
     * all rows.
     */
    public void setFoodShops(List<FoodShopListBean> foodShops) {
        this.foodShops = foodShops;
        notifyDataSetChanged();
    }
}
