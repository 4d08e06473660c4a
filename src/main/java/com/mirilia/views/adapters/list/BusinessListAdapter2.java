/*
 * Renders a list of Business records as rows of the searchbusinessresult_item layout for an
 * AdapterView. The constructor captures the screen width and the GPS location once, and getView
 * uses them for every row. getView builds a ViewHolder only when a row is first inflated, sizing
 * the picture and the offer strips from the screen width at that point. On every bind it resets
 * and refills the row: name, area, rank, stars, review count, tags, price, distance, picture, the
 * discount and ticket lines, a promotion block, and a badge showing the largest discount found. A
 * business whose id is "-1" shows the sorry body instead of the normal body. setBusinesses swaps
 * the backing list and redraws.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.List;

public class BusinessListAdapter2 extends BaseAdapter {

    /**
     * The pattern has no fraction digits, so values print as whole numbers; for example 1234 m /
     * 1000 = 1.234 prints "1".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("##");

    /**
     * One placeholder covers loading, an empty URI and failure. RGB_565 stores no alpha and uses
     * half the bytes per pixel of ARGB_8888.
     */
    public final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    private Activity activity = null;
    private List<Business> businesses = null;
    /**
     * Read once in the constructor, so distances reflect the location at construction time until a
     * new adapter is built.
     */
    private LocationPoint userLocation;
    protected AddressBookDoc addressBookDoc = null;

    private ImageLoader imageLoader;
    /**
     * Width of the default display in pixels, captured once; getView derives the picture size and
     * strip widths from it.
     */
    private int screenWidth;

    public BusinessListAdapter2(Activity activity, List<Business> businesses) {
        this.activity = activity;
        this.businesses = businesses;
        userLocation = LocationDbService.getInstance(activity.getApplicationContext()).getGpsLocation();
        imageLoader = ImageLoader.getInstance();
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public int getCount() {
        return businesses.size();
    }

    @Override
    public Object getItem(int position) {
        return businesses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with a business when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.searchbusinessresult_item, null);
            viewHolder = new ViewHolder();
            viewHolder.normalBody = (LinearLayout) convertView
                    .findViewById(R.id.ll_normal_body);
            viewHolder.sorryBody = (LinearLayout) convertView
                    .findViewById(R.id.ll_sorry_body);



            viewHolder.mainLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_main);
            viewHolder.itemImage = (ImageView) convertView
                    .findViewById(R.id.item_imageview);
            // The picture is a square 27.5% of the screen width; for example 1080 px gives 297.0,
            // which truncates to 297.
            double widthaaa = screenWidth * 0.275;
            int width = (int) widthaaa;
            //margin
            int margin = DpUtils.dpToPx(activity, 15.0F);
            //动态计算
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.itemImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            viewHolder.itemImage.setLayoutParams(layoutParams);

            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.name_textview);
            viewHolder.distanceText = (TextView) convertView
                    .findViewById(R.id.distance_textview);
            viewHolder.replyText = (TextView) convertView
                    .findViewById(R.id.reply_textview);
            viewHolder.priceText = (TextView) convertView
                    .findViewById(R.id.price_textview);
            viewHolder.mileText = (TextView) convertView
                    .findViewById(R.id.mile_textview);
            viewHolder.categoryText = (TextView) convertView
                    .findViewById(R.id.category_textview);
            viewHolder.categoryText.setMaxLines(1);
            viewHolder.categoryText.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.cycleText = (TextView) convertView
                    .findViewById(R.id.tv_shop_cycle);
            viewHolder.rankText = (TextView) convertView
                    .findViewById(R.id.category_rank);
            viewHolder.infoLayout = (LinearLayout) convertView
                    .findViewById(R.id.info_lay);
            viewHolder.starImages = new ImageView[5];
            viewHolder.starImages[0] = (ImageView) convertView
                    .findViewById(R.id.star0_imageview);
            viewHolder.starImages[1] = (ImageView) convertView
                    .findViewById(R.id.star1_imageview);
            viewHolder.starImages[2] = (ImageView) convertView
                    .findViewById(R.id.star2_imageview);
            viewHolder.starImages[3] = (ImageView) convertView
                    .findViewById(R.id.star3_imageview);
            viewHolder.starImages[4] = (ImageView) convertView
                    .findViewById(R.id.star4_imageview);
            viewHolder.bbLayout = (LinearLayout) convertView
                    .findViewById(R.id.rl_bb);
            viewHolder.leftLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_left);
            viewHolder.leftLayout.getLayoutParams().width = width;
            viewHolder.lineView = convertView.findViewById(R.id.line);

            // The strip width is the screen width minus three 15 dp margins and the unrounded
            // picture width, plus 4 px. For example, with 1080 px and 15 dp = 45 px this gives
            // 1080 − (135 + 297) + 4 = 652 px. The same width is applied to the discount, voucher
            // and group-buy strips.
            viewHolder.lineView.getLayoutParams().width = (int) ((screenWidth - (3 * margin + widthaaa)) + 4.0);

            viewHolder.shanHuiLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_shanhui);
            viewHolder.shanHuiLayout.getLayoutParams().width = (int) ((screenWidth - (3 * margin + widthaaa)) + 4.0);
            viewHolder.shanHuiText = (TextView) convertView
                    .findViewById(R.id.tv_shanhui);
            viewHolder.shanHuiTagText = (TextView) convertView
                    .findViewById(R.id.tv_shanhui_tag);
            viewHolder.quanLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_quan);
            viewHolder.quanLayout.getLayoutParams().width = (int) ((screenWidth - (3 * margin + widthaaa)) + 4.0);
            viewHolder.quanText = (TextView) convertView
                    .findViewById(R.id.tv_quan);
            viewHolder.quanTagText = (TextView) convertView
                    .findViewById(R.id.tv_quan_tag);
            viewHolder.tuanLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_tuan);
            viewHolder.tuanLayout.getLayoutParams().width = (int) ((screenWidth - (3 * margin + widthaaa)) + 4.0);
            viewHolder.tuanText = (TextView) convertView
                    .findViewById(R.id.tv_tuan);
            viewHolder.tuanTagText = (TextView) convertView
                    .findViewById(R.id.tv_tuan_tag);
            viewHolder.offLayout = (RelativeLayout) convertView.findViewById(R.id.rl_off);
            viewHolder.offText = (TextView) convertView.findViewById(R.id.tv_off);
            viewHolder.devView = convertView.findViewById(R.id.ll_dev);
            viewHolder.miqiLayout = (LinearLayout) convertView.findViewById(R.id.yelp_detail_miqi_lyt);

            viewHolder.profitText = (TextView) convertView.findViewById(R.id.new_use_new_cust_profit_tv);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.new_use_new_cust_title_tv);


            // Because the sizes above are set only at inflation, they assume the screen width does
            // not change for the life of the adapter.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Business business = businesses.get(position);

        int miqi = business.getMi();

        // All three level icons are hidden first because the row may be recycled. A value of 1, 2
        // or 3 shows the matching icon; any other positive value shows the container with no icon.
        viewHolder.miqiLayout.setVisibility(View.GONE);
        viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_1).setVisibility(View.GONE);
        viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_2).setVisibility(View.GONE);
        viewHolder.miqiLayout.findViewById(R.id.yelp_detail_miqi_3).setVisibility(View.GONE);


        if (miqi > 0) {
            viewHolder.miqiLayout.setVisibility(View.VISIBLE);
            switch (miqi) {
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

        // Collects the highest discount percentage from the discount list and from the tickets. It
        // starts at 0, so the badge stays hidden unless some discount is positive.
        int maxOff = 0;
        viewHolder.offLayout.setVisibility(View.GONE);
        // An id of "-1" marks a placeholder row that shows the sorry body. None of the normal-body
        // fields are filled for it.
        if (!StringUtils.isEmpty(business.getBusinessId()) && "-1".equals(business.getBusinessId())) {
            viewHolder.normalBody.setVisibility(View.GONE);
            viewHolder.sorryBody.setVisibility(View.VISIBLE);
        } else {
            viewHolder.normalBody.setVisibility(View.VISIBLE);
            viewHolder.sorryBody.setVisibility(View.GONE);
            viewHolder.nameText.setText(business.getName());

            // Uses the business area when present, otherwise the location string.
            if (!StringUtils.isEmpty(business.getBusinessArea())) {
                viewHolder.cycleText.setText(business.getBusinessArea());
            } else {
                viewHolder.cycleText.setText(business.getLocation());
            }

            // The rank line needs a non-empty rank other than "0" and a non-empty base number.
            // Both values go into the R.string.ranking format.
            if (!StringUtils.isEmpty(business.getRank())
                    && !"0".equals(business.getRank())
                    && !StringUtils.isEmpty(business.getRankingBaseNum())) {
                viewHolder.rankText.setVisibility(View.VISIBLE);
                viewHolder.rankText.setText(String.format(activity.getString(R.string.ranking),
                        business.getRank(), business.getRankingBaseNum()));
            } else {
                viewHolder.rankText.setVisibility(View.GONE);
            }

            // The star string is parsed with Integer.parseInt, so it must be numeric and within
            // 0–5 to index the five images. Both loops share starIndex. For example, star = 3
            // colours indexes 0–2 yellow, then the second loop greys 3–4.
            int star = 0;
            if (!StringUtils.isEmpty(business.getStar())) {
                star = Integer.parseInt(business.getStar());
            }
            int starIndex = 0;
            for (; starIndex < star; starIndex++) {
                viewHolder.starImages[starIndex]
                        .setBackgroundResource(R.drawable.yelp_star_yellow_small);
            }
            for (; starIndex < viewHolder.starImages.length; starIndex++) {
                viewHolder.starImages[starIndex]
                        .setBackgroundResource(R.drawable.star_unlike);
            }

            // A count of 1 uses the singular string and more than 1 uses the plural. A missing or
            // zero count leaves the text blank.
            int commentCount = 0;
            if (!StringUtils.isEmpty(business.getFeedNum())) {
                commentCount = Integer.parseInt(business.getFeedNum());
            }
            if (commentCount > 1) {
                viewHolder.replyText.setText(business.getFeedNum() + " "
                        + activity.getString(R.string.reviews));
            } else if (commentCount == 1) {
                viewHolder.replyText.setText(business.getFeedNum() + " "
                        + activity.getString(R.string.review));
            } else {
                viewHolder.replyText.setText("");
            }

            // Comma-separated tags are displayed with bar separators; for example "Cafe,Bakery"
            // becomes "Cafe | Bakery".
            if (!StringUtils.isEmpty(business.getTag())
                    && business.getTag().contains(",")) {
                viewHolder.categoryText.setText(business.getTag().replace(",",
                        " | "));
            } else {
                viewHolder.categoryText.setText(business.getTag());
            }

            viewHolder.priceText.setText(business.getPrice());

            // Distance appears only with a stored location and when
            // LocationConstant.isInLocatedCity() is true; otherwise both texts are blanked.
            // Arguments go in longitude, latitude order. The result is treated as metres.
            if (userLocation != null && LocationConstant.isInLocatedCity()) {
                double distance = GeoUtils.greatCircleDistance(
                        Double.valueOf(userLocation.getLongitude()),
                        Double.valueOf(userLocation.getLatitude()),
                        Double.valueOf(business.getLng()),
                        Double.valueOf(business.getLat()));
                // For example, 2600 shows "3 km" (2.6 rounds up), 450 shows "450 m" and 80 shows
                // "<100 m". Exactly 1000 stays in metres as "1000 m".
                if (distance > 1000) {
                    String distanceStr = distanceFormat.format(distance / 1000);
                    viewHolder.distanceText.setText(distanceStr);
                    viewHolder.mileText.setText(" km");
                } else {
                    if (distance < 100) {
                        viewHolder.distanceText.setText("<100");
                        viewHolder.mileText.setText(" m");
                    } else {
                        String distanceStr = distanceFormat.format(distance);
                        viewHolder.distanceText.setText(distanceStr);
                        viewHolder.mileText.setText(" m");
                    }
                }
            } else {
                viewHolder.distanceText.setText("");
                viewHolder.mileText.setText("");
            }

            // Loads the small variant of the main picture asynchronously, using the placeholder
            // rules above.
            imageLoader.displayImage(
                    ImageDisplayUtils
                            .getSmallUrl(business.getMainPic()),
                    viewHolder.itemImage, imageOptions);

            // Padding for the main layout: the bottom is 8 dp when a voucher or group-buy line is
            // shown and 15 dp otherwise. The right side is always 0.
            int margin = (int) ScreenUtils.dpToPx(activity, 15.0F);
            int bottom = (int) ScreenUtils.dpToPx(activity, 8.0F);

            List<ShanHui> shanHuiList = business.getShanHuiList();

            // Each entry contributes "<discount>%Off", with " , " between entries, followed by "
            // (Pay Online) ". For example, discounts 10 and 20 give "10%Off , 20%Off (Pay Online)
            // " and raise maxOff to 20. The tag text is hidden in both branches.
            if (!ValidationUtils.isEmpty(shanHuiList)) {
                viewHolder.bbLayout.setVisibility(View.VISIBLE);
                viewHolder.shanHuiLayout.setVisibility(View.VISIBLE);
                viewHolder.shanHuiTagText.setVisibility(View.GONE);

                StringBuffer shanhui = new StringBuffer("");
                for (int i = 0; i < shanHuiList.size(); i++) {
                    if (i == shanHuiList.size() - 1) {
                        ShanHui shanHui = shanHuiList.get(i);
                        shanhui.append(shanHui.getDiscount() + "%Off");
                        if (shanHui.getDiscount() > maxOff) {
                            maxOff = shanHui.getDiscount();
                        }
                    } else {
                        ShanHui shanHui = shanHuiList.get(i);
                        shanhui.append(shanHui.getDiscount() + "%Off , ");
                        if (shanHui.getDiscount() > maxOff) {
                            maxOff = shanHui.getDiscount();
                        }
                    }
                }

                shanhui.append(" (Pay Online) ");

                viewHolder.shanHuiText.setText(shanhui.toString());
            } else {
                viewHolder.shanHuiLayout.setVisibility(View.GONE);
                viewHolder.shanHuiTagText.setVisibility(View.GONE);
            }

            List<BusinessTicket> ticketList = business.getTicketList();

            if (!ValidationUtils.isEmpty(ticketList)) {
                boolean isQuan = false;
                boolean isTuan = false;

                String quantext = "";
                String tuantext = "";

                // Only the "groupon" type (group-buy line) and the "money" type (voucher line) are
                // used; tickets of any other type are ignored. The price paid is limit_price when
                // it is positive, else buy_money.
                for (int i = 0; i < ticketList.size(); i++) {
                    String type = ticketList.get(i).getType();
                    if (!StringUtils.isEmpty(type) && "groupon".equals(type)) {//团购
                        int off;
                        double buy = ticketList.get(i).getBuy_money();
                        if (ticketList.get(i).getLimit_price() > 0) {
                            buy = ticketList.get(i).getLimit_price();
                        }
                        // The discount is 100 minus the truncated paid-to-face percentage. For
                        // example, buy 33.3 against use 50 gives 66.6 → 66, so off = 34. A zero
                        // use_money with a positive buy gives Infinity, which casts to
                        // Integer.MAX_VALUE and yields a negative off that never raises maxOff.
                        off = 100 - (int) ((buy / ticketList.get(i).getUse_money()) * 100);
                        if (off > maxOff) {
                            maxOff = off;
                        }
                        // Entries are joined with ", " as currency + price + " " + title. The
                        // price is a double, so 70 prints as "70.0".
                        if (StringUtils.isEmpty(tuantext)) {
                            tuantext = ticketList.get(i).getShow_currency() + buy + " " +
                                    ticketList.get(i).getTitle();
                        } else {
                            tuantext += ", " + ticketList.get(i).getShow_currency() + buy +
                                    " " + ticketList.get(i).getTitle();
                        }

                        // The group-buy tag shows if any group-buy ticket has a positive limit
                        // price, limit count and limit period.
                        if (ticketList.get(i).getLimit_price() > 0 &&
                                ticketList.get(i).getLimit_num() > 0 && ticketList.get(i).getLimit_period() > 0) {
                            isTuan = true;
                        }
                    }

                    if (!StringUtils.isEmpty(type) && "money".equals(type)) {//代金券

                        int off;
                        double buy = ticketList.get(i).getBuy_money();
                        if (ticketList.get(i).getLimit_price() > 0) {
                            buy = ticketList.get(i).getLimit_price();
                        }

                        off = 100 - (int) ((buy / ticketList.get(i).getUse_money()) * 100);

                        if (off > maxOff) {
                            maxOff = off;
                        }
                        if (StringUtils.isEmpty(quantext)) {
                            quantext = ticketList.get(i).getShow_currency() + buy + " " +
                                    ticketList.get(i).getTitle();
                        } else {
                            quantext += ", " + ticketList.get(i).getShow_currency() + buy +
                                    " " + ticketList.get(i).getTitle();
                        }

                        // Same rule as the group-buy tag, applied to vouchers.
                        if (ticketList.get(i).getLimit_price() > 0 &&
                                ticketList.get(i).getLimit_num() > 0 && ticketList.get(i).getLimit_period() > 0) {
                            isQuan = true;
                        }
                    }
                }

                if (!StringUtils.isEmpty(quantext)) {
                    viewHolder.mainLayout.setPadding(margin, margin, 0, bottom);
                    viewHolder.bbLayout.setVisibility(View.VISIBLE);
                    viewHolder.quanLayout.setVisibility(View.VISIBLE);
                    viewHolder.quanText.setText(quantext);
                    if (isQuan) {
                        viewHolder.quanTagText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.quanTagText.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.quanTagText.setVisibility(View.GONE);
                    viewHolder.quanLayout.setVisibility(View.GONE);
                }

                if (!StringUtils.isEmpty(tuantext)) {
                    viewHolder.mainLayout.setPadding(margin, margin, 0, bottom);
                    viewHolder.bbLayout.setVisibility(View.VISIBLE);
                    viewHolder.tuanLayout.setVisibility(View.VISIBLE);
                    viewHolder.tuanText.setText(tuantext);
                    if (isTuan) {
                        viewHolder.tuanTagText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tuanTagText.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tuanLayout.setVisibility(View.GONE);
                    viewHolder.tuanTagText.setVisibility(View.GONE);
                }

                // When tickets exist but none has a known type, the row gets full bottom padding.
                // The whole strip area is hidden unless the discount list is present.
                if (StringUtils.isEmpty(quantext) && StringUtils.isEmpty(tuantext)) {
                    viewHolder.mainLayout.setPadding(margin, margin, 0, margin);
                    if (ValidationUtils.isEmpty(shanHuiList)) {
                        viewHolder.bbLayout.setVisibility(View.GONE);
                    }
                }

            } else {
                viewHolder.mainLayout.setPadding(margin, margin, 0, margin);
                viewHolder.quanLayout.setVisibility(View.GONE);
                viewHolder.quanTagText.setVisibility(View.GONE);
                viewHolder.tuanLayout.setVisibility(View.GONE);
                viewHolder.tuanTagText.setVisibility(View.GONE);
                if (ValidationUtils.isEmpty(shanHuiList)) {
                    viewHolder.bbLayout.setVisibility(View.GONE);
                }
            }
        }

        // The divider depends only on whether either list is non-empty, so it also applies to the
        // "-1" row and to rows whose tickets had no known type.
        if (ValidationUtils.isEmpty(business.getTicketList()) && ValidationUtils.isEmpty(business.getShanHuiList())) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        // Passes the current contact's uid as a string with the business. pickBestMovent then
        // returns the level data used below; when it returns null, no promotion is shown.
        PromotionFilter.applyMovent(CSConstants.contact.getUid() + "", business);

        UserMoventData.LevelMoventData levelMovent = PromotionFilter.pickBestMovent(business);

        viewHolder.profitText.setVisibility(View.GONE);
        viewHolder.titleText.setVisibility(View.GONE);
        // The promotion block appears only when neither the voucher tag nor the group-buy tag
        // ended up visible during this bind.
        if (viewHolder.tuanTagText.getVisibility() != View.VISIBLE
                && viewHolder.quanTagText.getVisibility() != View.VISIBLE
                && levelMovent != null) {
            viewHolder.profitText.setText(CustomerMovementManager.getInstance().
                    getMinusRuleDescription(activity, levelMovent, business.getCurrency_symbols()));
            // Titles longer than 18 characters are cut to their first 16; for example, a
            // 20-character title shows 16, while one of 17 or 18 characters shows whole.
            if (levelMovent.title.length() > 18) {
                viewHolder.titleText.setText(levelMovent.title.substring(0, 16));
            } else {
                viewHolder.titleText.setText(levelMovent.title);
            }

            viewHolder.profitText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setVisibility(View.VISIBLE);
        }

        // The badge shows the bare number. It was hidden at the start of the bind, so rows with no
        // positive discount keep it hidden.
        if (maxOff > 0) {
            viewHolder.offLayout.setVisibility(View.VISIBLE);
            viewHolder.offText.setText(maxOff + "");
        }

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        LinearLayout normalBody, sorryBody;
        LinearLayout mainLayout;
        ImageView itemImage;
        TextView nameText;
        TextView distanceText;
        TextView replyText;
        TextView priceText;
        TextView rankText;
        TextView mileText;
        TextView categoryText;
        TextView cycleText;
        LinearLayout infoLayout;
        ImageView[] starImages;
        LinearLayout bbLayout;
        RelativeLayout leftLayout;
        View lineView;
        LinearLayout shanHuiLayout, quanLayout, tuanLayout, miqiLayout;
        TextView shanHuiText, quanText, tuanText, shanHuiTagText, quanTagText, tuanTagText;
        RelativeLayout offLayout;
        TextView offText;
        View devView;
        TextView profitText;
        TextView titleText;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to it appear after the next
     * notify.
     */
    public void setBusinesses(List<Business> businesses) {
        this.businesses = businesses;
        this.notifyDataSetChanged();
    }

}
