/*
 * Shows a list of businesses as rows, each with a picture, rating stars, review count, category,
 * rank, distance from the GPS fix, and optional blocks for flash discounts, vouchers, group deals
 * and a new-customer offer. getView calls inflateView, which either inflates a fresh row and
 * builds its ViewHolder or takes the holder back from a recycled row. getView then calls
 * bindBusiness to fill that row. The two methods share the viewHolder field, so inflateView must
 * run first for each row, because bindBusiness writes only into whatever holder that field last
 * received. The optional blocks are shown or hidden on every bind, so a recycled row does not keep
 * the previous business's state.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.PromotionFilter;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.message.util.DpUtils;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 用于展示商家的ListAdapter
 */
public class BusinessListAdapter extends BaseAdapter {

    private final String tag = BusinessListAdapter.class.getSimpleName();

    protected AddressBookDoc addressBookDoc = null;

    /**
     * Pattern "##" prints no fraction digits, so values are rounded to whole numbers with
     * DecimalFormat's default half-even rounding. For example, 2.53 becomes "3" and 2.5 becomes
     * "2".
     */
    protected DecimalFormat distanceFormat = new DecimalFormat("##");

    /**
     * One set of options serves every row icon. The same rectangle placeholder shows while
     * loading, for an empty address and on failure, and images are cached in memory and on disk.
     * RGB_565 stores two bytes per pixel instead of four, at the cost of transparency.
     */
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle).showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)

            .showImageOnFail(R.drawable.img_public_def_load_rectangle).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    protected ImageLoader imageLoader;

    protected Activity activity;
    protected List<Business> businesses;
    protected int screenWidth;

    /**
     * Reads the display width once. inflateView sizes the icon, left column and offer blocks as
     * fractions of this stored width.
     */
    public BusinessListAdapter(Activity activity, List<Business> businesses) {
        this.activity = activity;
        this.businesses = businesses;
        imageLoader = ImageLoader.getInstance();
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(businesses) ? 0 : businesses.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Expects a position below getCount(); the list is read directly.
        return businesses.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are just positions, so they change when setBusinesses swaps the list.
        return arg0;
    }

    /**
     * Caches a row's child views after the first lookup, so rebinding a recycled row needs no
     * findViewById calls for the fields held here.
     */
    class ViewHolder {
        LinearLayout layoutMain;
        ImageView icon; // 商家图标
        ImageView selector; // 选择框
        TextView name; // 商家名字
        TextView distance; // 与定位点的距离
        TextView reply;
        TextView price;
        TextView mile;
        TextView category;
        TextView categoryRank;
        TextView shopCycle;
        // 评价
        LinearLayout infoLayout;
        ImageView[] stars;

        LinearLayout bbLayout;
        LinearLayout leftLayout;
        View divider;
        // 闪惠
        LinearLayout shanhuiLayout;
        TextView shanhuiText;
        TextView shanhuiTag;
        // 票券
        LinearLayout quanLayout;
        TextView quanText;
        TextView quanTag;
        // 团购
        LinearLayout tuanLayout;
        TextView tuanText;
        TextView tuanTag;
        // 最大折扣
        RelativeLayout offLayout;
        TextView offText;

        // 米旗
        LinearLayout miqiLayout;

        // 新用户优惠
        TextView newCustProfit;
        TextView newCustTitle;
        TextView newCustSubtitle;
    }

    /**
     * Holder of the row that most recently passed through inflateView. bindBusiness reads only
     * this field, so the two calls must stay paired, in that order, inside getView.
     */
    ViewHolder viewHolder = null;

    protected View inflateView(View convertView) {

        View view = convertView;
        if (view == null) {

            // Runs only when no recycled row is offered. Everything in this branch is one-time
            // setup for the new row and does not depend on any business.
            view = activity.getLayoutInflater().inflate(R.layout.explorecategory_item, null);
            viewHolder = new ViewHolder();

            viewHolder.layoutMain = (LinearLayout) view.findViewById(R.id.ll_main);
            viewHolder.icon = (ImageView) view.findViewById(R.id.item_imageview);

            viewHolder.selector = (ImageView) view.findViewById(R.id.img_selector);
            // The selector is hidden once at creation; bindBusiness never touches it, so it stays
            // hidden for the life of the row.
            viewHolder.selector.setVisibility(View.GONE);

            // The icon side is 21.3% of the screen width. For a 1080 px screen, r = 230.04, stored
            // as 230 px for both width and height, so the icon is square.
            double widthP = 0.213;
            // 15 dp converted to pixels; the offer block widths below subtract this three times.
            int padding = DpUtils.dpToPx(activity, 15);
            double r = screenWidth * widthP;
            viewHolder.icon.getLayoutParams().width = (int) r;
            viewHolder.icon.getLayoutParams().height = (int) r;

            viewHolder.name = (TextView) view.findViewById(R.id.name_textview);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance_textview);
            viewHolder.reply = (TextView) view.findViewById(R.id.reply_textview);
            viewHolder.price = (TextView) view.findViewById(R.id.price_textview);
            viewHolder.mile = (TextView) view.findViewById(R.id.mile_textview);
            viewHolder.category = (TextView) view.findViewById(R.id.category_textview);
            viewHolder.category.setMaxLines(1);
            // Long comma-joined tag lists stay on one line and end in an ellipsis instead of
            // growing the row.
            viewHolder.category.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.categoryRank = (TextView) view.findViewById(R.id.category_rank);
            viewHolder.shopCycle = (TextView) view.findViewById(R.id.tv_shop_cycle);
            viewHolder.infoLayout = (LinearLayout) view.findViewById(R.id.info_lay);
            // bindBusiness colours indices from 0 upward, so star0_imageview is the first to turn
            // yellow.
            viewHolder.stars = new ImageView[5];
            viewHolder.stars[0] = (ImageView) view.findViewById(R.id.star0_imageview);
            viewHolder.stars[1] = (ImageView) view.findViewById(R.id.star1_imageview);
            viewHolder.stars[2] = (ImageView) view.findViewById(R.id.star2_imageview);
            viewHolder.stars[3] = (ImageView) view.findViewById(R.id.star3_imageview);
            viewHolder.stars[4] = (ImageView) view.findViewById(R.id.star4_imageview);
            viewHolder.bbLayout = (LinearLayout) view.findViewById(R.id.rl_bb);
            viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.rl_left);
            // The left column is 17% of the screen width. For example, 1080 × 0.17 = 183.6,
            // truncated to 183 px.
            viewHolder.leftLayout.getLayoutParams().width = (int) (screenWidth * 0.17);
            viewHolder.divider = view.findViewById(R.id.line);

            // 闪惠
            viewHolder.shanhuiLayout = (LinearLayout) view.findViewById(R.id.ll_shanhui);
            // Each offer block gets the width beside the icon: screen width minus three paddings
            // and the icon side, plus 4 px. For a 1080 px screen with 45 px padding and r =
            // 230.04, that is 1080 − (135 + 230.04) + 4 = 718.96, truncated to 718.
            viewHolder.shanhuiLayout.getLayoutParams().width = (int) (screenWidth - ((padding * 3) + r) + 4);
            viewHolder.shanhuiText = (TextView) view.findViewById(R.id.tv_shanhui);
            viewHolder.shanhuiTag = (TextView) view.findViewById(R.id.tv_shanhui_tag);
            // 券
            viewHolder.quanLayout = (LinearLayout) view.findViewById(R.id.ll_quan);
            // Same width formula as the flash-discount block, so the voucher and group-deal blocks
            // match it.
            viewHolder.quanLayout.getLayoutParams().width = (int) (screenWidth - ((padding * 3) + r) + 4);
            viewHolder.quanText = (TextView) view.findViewById(R.id.tv_quan);
            viewHolder.quanTag = (TextView) view.findViewById(R.id.tv_quan_tag);
            // 团购
            viewHolder.tuanLayout = (LinearLayout) view.findViewById(R.id.ll_tuan);
            viewHolder.tuanLayout.getLayoutParams().width = (int) (screenWidth - ((padding * 3) + r) + 4);
            viewHolder.tuanText = (TextView) view.findViewById(R.id.tv_tuan);
            viewHolder.tuanTag = (TextView) view.findViewById(R.id.tv_tuan_tag);
            // off
            viewHolder.offLayout = (RelativeLayout) view.findViewById(R.id.rl_off);
            viewHolder.offText = (TextView) view.findViewById(R.id.tv_off);

            // 米旗
            viewHolder.miqiLayout = (LinearLayout) view.findViewById(R.id.yelp_detail_miqi_lyt);

            // 新用户利益
            viewHolder.newCustProfit = (TextView) view.findViewById(R.id.new_use_new_cust_profit_tv);
            viewHolder.newCustTitle = (TextView) view.findViewById(R.id.new_use_new_cust_title_tv);
            viewHolder.newCustSubtitle = (TextView) view.findViewById(R.id.new_use_new_cust_subtitle);

            // The tag carries the holder so the else branch can recover it when this view is
            // recycled.
            view.setTag(viewHolder);

        } else {

            // Recycled row: the widths above were written into this view's params when it was
            // created, so only the holder needs restoring.
            viewHolder = (ViewHolder) view.getTag();
        }

        return view;
    }

    /**
     * Fills every part of the current viewHolder from one business; a null business returns before
     * anything is changed. Most blocks are reset before being conditionally shown, which keeps a
     * recycled row from showing the previous business's data.
     */
    protected void bindBusiness(Business business) {
        if (business == null) {
            return;
        }

        viewHolder.name.setText(business.getName());

        int star = 0;
        // An empty star string counts as zero stars. Otherwise the value is parsed as a whole
        // number, so "4" gives four yellow stars.
        if (!StringUtils.isEmpty(business.getStar())) {

            star = Integer.parseInt(business.getStar());
        }

        // The business area is preferred, and the location is shown only when the area is empty.
        if (!StringUtils.isEmpty(business.getBusinessArea())) {
            viewHolder.shopCycle.setText(business.getBusinessArea());
        } else {
            viewHolder.shopCycle.setText(business.getLocation());
        }

        // Together with the later loop, this colours all five stars on every bind. Indices below
        // star get yellow and the rest get star_unlike, so star 3 gives yellow at 0–2 and
        // star_unlike at 3–4.
        for (int index = 0; index < star; index++) {
            viewHolder.stars[index].setBackgroundResource(R.drawable.yelp_star_yellow_small);
        }

        // 米旗
        int mi = business.getMi();
        // All three flag images are hidden first, then at most one is shown. mi of 1 to 3 picks
        // one flag, mi above 3 shows the container with no flag inside, and 0 or less hides the
        // container.
        viewHolder.miqiLayout.setVisibility(View.GONE);
        viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_1).setVisibility(View.GONE);
        viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_2).setVisibility(View.GONE);
        viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_3).setVisibility(View.GONE);
        if (mi > 0) {
            viewHolder.miqiLayout.setVisibility(View.VISIBLE);
            switch (mi) {
                case 1:
                    viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_1).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_2).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_3).setVisibility(View.VISIBLE);
                    break;
            }
        }

        for (int i = star; i < viewHolder.stars.length; i++) {
            viewHolder.stars[i].setBackgroundResource(R.drawable.star_unlike);
        }

        int replyNumber = 0;
        if (!StringUtils.isEmpty(business.getFeedNum())) {

            replyNumber = Integer.parseInt(business.getFeedNum());
        }

        // The string is chosen by count: "1" gives "1 " plus R.string.review, "12" gives "12 "
        // plus R.string.reviews, and 0 or an empty value clears the text.
        if (replyNumber > 1) {

            viewHolder.reply.setText(business.getFeedNum() + " " + activity.getString(R.string.reviews));
        } else if (replyNumber == 1) {

            viewHolder.reply.setText(business.getFeedNum() + " " + activity.getString(R.string.review));
        } else {

            viewHolder.reply.setText("");
        }

        if (!StringUtils.isEmpty(business.getTag()) && business.getTag().contains(",")) {

            // Comma lists become pipe-separated, so "Cafe,Bakery" shows as "Cafe | Bakery". Any
            // other tag is set as it is.
            viewHolder.category.setText(business.getTag().replace(",", " | "));
        } else {

            viewHolder.category.setText(business.getTag());
        }


        // 类目排名
        if (!StringUtils.isEmpty(business.getRank()) && !"0".equals(business.getRank()) && !StringUtils.isEmpty(business.getRankingBaseNum())) {

            // Shown only when a rank exists, is not "0" and has a base count. The format string
            // receives the rank first, then the base.
            viewHolder.categoryRank.setVisibility(View.VISIBLE);
            viewHolder.categoryRank.setText(String.format(activity.getString(R.string.ranking), business.getRank(), business.getRankingBaseNum()));
        } else {
            viewHolder.categoryRank.setVisibility(View.GONE);
        }


        viewHolder.price.setText(business.getPrice());

        // Distance is shown only with a GPS fix inside the located city; otherwise both text
        // fields are cleared. The helper receives longitude before latitude for each point.
        if (LocationConstant.sGpsLocation != null && LocationConstant.isInLocatedCity()) {

            double distance = GeoUtils.greatCircleDistance(
                    Double.valueOf(LocationConstant.sGpsLocation.getLongitude()),
                    Double.valueOf(LocationConstant.sGpsLocation.getLatitude()),
                    Double.valueOf(business.getLng()), Double.valueOf(business.getLat()));

            // Values over 1000 are divided by 1000 and labelled km, so 2530 gives "3 km". Values
            // under 100 show "<100 m". From 100 to 1000 inclusive, the whole number is printed in
            // metres, so 450 gives "450 m" and exactly 1000 gives "1000 m".
            if (distance > 1000) {
                distance = distance / 1000;
                String range = distanceFormat.format(distance);
                viewHolder.distance.setText(range);
                viewHolder.mile.setText(" km");
            } else if (distance < 100) {
                viewHolder.distance.setText("<100");
                viewHolder.mile.setText(" m");
            } else {
                String range = distanceFormat.format(distance);
                viewHolder.distance.setText(range);
                viewHolder.mile.setText(" m");
            }
        } else {

            viewHolder.distance.setText("");
            viewHolder.mile.setText("");
        }

        // Loads the small variant of the main picture into the icon with the shared
        // displayOptions.
        imageLoader.displayImage(ImageDisplayUtils.getSmallUrl(business.getMainPic()), viewHolder.icon, displayOptions);

        // The bottom padding of layoutMain uses the 8 dp value when a voucher or group-deal line
        // is shown, and 15 dp otherwise.
        int defaultPaddingPx = (int) ScreenUtils.dpToPx(activity, 15);
        int smallPaddingPx = (int) ScreenUtils.dpToPx(activity, 8);

        int off = 0; // 闪惠最大折扣

        // Hidden at the start of each bind; it is shown at the end only if some flash discount is
        // above zero.
        viewHolder.offLayout.setVisibility(View.GONE);
        List<ShanHui> shanhuis = business.getShanHuiList();
        if (!ValidationUtils.isEmpty(shanhuis)) {

            viewHolder.bbLayout.setVisibility(View.VISIBLE);
            viewHolder.shanhuiLayout.setVisibility(View.VISIBLE);
            viewHolder.shanhuiTag.setVisibility(View.GONE);
            // Builds one line from every positive discount and tracks the largest in off. For
            // example, discounts 20, 0, 35 give "20%off,35%off" plus R.string.online_buy, and off
            // = 35. If no discount is positive, R.string.online_buy_simple is shown instead.
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < shanhuis.size(); i++) {

                ShanHui shanhui = shanhuis.get(i);
                if (shanhui.getDiscount() > 0) {
                    // A comma goes before each entry except the first, so the line never starts or
                    // ends with one.
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(",");
                    }
                    if (shanhui.getDiscount() > off) {
                        off = shanhui.getDiscount();
                    }
                    sb.append(shanhui.getDiscount() + "%off");
                }
            }
            if (TextUtils.isEmpty(sb.toString())) {
                viewHolder.shanhuiText.setText(activity.getString(R.string.online_buy_simple));
            } else {
                viewHolder.shanhuiText.setText(sb.toString() + activity.getString(R.string.online_buy));
            }
        } else {

            viewHolder.shanhuiLayout.setVisibility(View.GONE);
            viewHolder.shanhuiTag.setVisibility(View.GONE);
        }

        // 团购or票券
        List<BusinessTicket> tickets = business.getTicketList();
        // Ticket titles are split by type: "groupon" feeds the group-deal line and "money" feeds
        // the voucher line, each joined with ", ". Other types are skipped.
        if (!ValidationUtils.isEmpty(tickets)) {
            // 是否显示标签
            String tuanText = "";
            String quanText = "";
            boolean isTuanTag = false;
            boolean isQuanTag = false;
            // A line's tag is turned on if any one of its tickets has a positive limit price,
            // limit count and limit period together.
            for (int index = 0; index < tickets.size(); index++) {

                String type = tickets.get(index).getType();
                if (!StringUtils.isEmpty(type) && "groupon".equals(type)) {

                    if (StringUtils.isEmpty(tuanText)) {

                        tuanText = tickets.get(index).getTitle();
                    } else {

                        tuanText = tuanText + ", " + tickets.get(index).getTitle();
                    }

                    // 有限购条件
                    if (tickets.get(index).getLimit_price() > 0f
                            && tickets.get(index).getLimit_num() > 0
                            && tickets.get(index).getLimit_period() > 0) {
                        isTuanTag = true;
                    }
                }

                if (!StringUtils.isEmpty(type) && "money".equals(type)) {

                    if (StringUtils.isEmpty(quanText)) {

                        quanText = tickets.get(index).getTitle();
                    } else {

                        quanText = quanText + ", " + tickets.get(index).getTitle();
                    }

                    // 有限购条件
                    if (tickets.get(index).getLimit_price() > 0f
                            && tickets.get(index).getLimit_num() > 0
                            && tickets.get(index).getLimit_period() > 0) {
                        isQuanTag = true;
                    }
                }

            }

            // 券
            if (!StringUtils.isEmpty(quanText)) {
                // Any shown ticket line switches the row to the small bottom padding. The same
                // call is repeated for group deals, so either line alone is enough.
                viewHolder.layoutMain.setPadding(defaultPaddingPx, defaultPaddingPx, 0, smallPaddingPx);

                viewHolder.bbLayout.setVisibility(View.VISIBLE);
                viewHolder.quanLayout.setVisibility(View.VISIBLE);
                viewHolder.quanText.setText(quanText);
                if (isQuanTag) {
                    viewHolder.quanTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.quanTag.setVisibility(View.GONE);
                }
            } else {

                viewHolder.quanTag.setVisibility(View.GONE);
                viewHolder.quanLayout.setVisibility(View.GONE);
            }

            // 团购
            if (!StringUtils.isEmpty(tuanText)) {
                viewHolder.layoutMain.setPadding(defaultPaddingPx, defaultPaddingPx, 0, smallPaddingPx);

                viewHolder.bbLayout.setVisibility(View.VISIBLE);
                viewHolder.tuanLayout.setVisibility(View.VISIBLE);
                viewHolder.tuanText.setText(tuanText);
                if (isTuanTag) {
                    viewHolder.tuanTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tuanTag.setVisibility(View.GONE);
                }
            } else {

                viewHolder.tuanLayout.setVisibility(View.GONE);
                viewHolder.tuanTag.setVisibility(View.GONE);
            }

            // With no usable ticket titles, the row gets the full bottom padding again. The bar is
            // hidden only if there are no flash discounts either, since that block may have made
            // the bar visible above.
            if (StringUtils.isEmpty(quanText) && StringUtils.isEmpty(tuanText)) {
                viewHolder.layoutMain.setPadding(defaultPaddingPx, defaultPaddingPx, 0, defaultPaddingPx);
                if (ValidationUtils.isEmpty(shanhuis)) {
                    viewHolder.bbLayout.setVisibility(View.GONE);
                }
            }
        } else {

            // No tickets at all: both ticket lines and their tags are hidden, and flash discounts
            // alone decide whether the bar stays.
            viewHolder.layoutMain.setPadding(defaultPaddingPx, defaultPaddingPx, 0, defaultPaddingPx);
            viewHolder.quanLayout.setVisibility(View.GONE);
            viewHolder.quanTag.setVisibility(View.GONE);
            viewHolder.tuanLayout.setVisibility(View.GONE);
            viewHolder.tuanTag.setVisibility(View.GONE);
            if (ValidationUtils.isEmpty(shanhuis)) {
                viewHolder.bbLayout.setVisibility(View.GONE);
            }
        }

        // 线
        if (ValidationUtils.isEmpty(business.getTicketList()) && ValidationUtils.isEmpty(business.getShanHuiList()))
            viewHolder.divider.setVisibility(View.GONE);
        else
            viewHolder.divider.setVisibility(View.VISIBLE);

        // 新用户利益
        if (LoginManager2.getInstance().hasAddressBook(activity)) {
            // The contact uid is passed only when hasAddressBook is true, otherwise an empty
            // string. applyMovent runs on this business before pickBestMovent reads it.
            PromotionFilter.applyMovent(CSConstants.contact.getUid() + "", business);
        } else {
            PromotionFilter.applyMovent("", business);
        }
        UserMoventData.LevelMoventData moventData = PromotionFilter.pickBestMovent(business);
        // All three new-customer views start hidden on every bind. The profit and title appear
        // only with an offer and no visible tag, and the subtitle appears only if it is also
        // non-empty.
        viewHolder.newCustProfit.setVisibility(View.GONE);
        viewHolder.newCustTitle.setVisibility(View.GONE);
        viewHolder.newCustSubtitle.setVisibility(View.GONE);

        // 有团购和票券标签就不显示新用户优惠了
        if (!(viewHolder.tuanTag.getVisibility() == View.VISIBLE || viewHolder.quanTag.getVisibility() == View.VISIBLE)) {
            if (moventData != null) {
                viewHolder.newCustProfit.setVisibility(View.VISIBLE);
                viewHolder.newCustTitle.setVisibility(View.VISIBLE);
                viewHolder.newCustProfit.setText(CustomerMovementManager.getInstance().getMinusRuleDescription(activity, moventData, business.getCurrency_symbols()));
                // Titles longer than 18 characters show only their first 16, so a 20-character
                // title shows characters 0–15. Titles of up to 18 characters show whole.
                if (moventData.title.length() > 18) {
                    viewHolder.newCustTitle.setText(moventData.title.substring(0, 16));
                } else {
                    viewHolder.newCustTitle.setText(moventData.title);
                }
                viewHolder.newCustSubtitle.setText(moventData.subtitle);
                if (!TextUtils.isEmpty(moventData.subtitle)) {
                    viewHolder.newCustSubtitle.setVisibility(View.VISIBLE);
                }
            }
        }

        // 显示最大折扣
        if (off > 0) {
            // off is the largest flash discount found earlier, so 35 shows "35" in the badge.
            viewHolder.offLayout.setVisibility(View.VISIBLE);
            viewHolder.offText.setText(off + "");
        }
    }

    /**
     * inflateView must come first because it sets the shared viewHolder. A null business at this
     * position leaves the row as it was inflated or recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflateView(convertView);

        if (viewHolder != null) {

            Business business = businesses.get(position);
            if (business != null) {

                bindBusiness(business);
            }
        }

        return view;
    }

    /**
     * Replaces the list reference with the given list and asks the attached list view to redraw
     * all rows.
     */
    public void setBusinesses(List<Business> businesses) {
        this.businesses = businesses;
        notifyDataSetChanged();
    }
}
