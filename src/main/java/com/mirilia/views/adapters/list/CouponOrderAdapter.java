/*
 * Fills a list with one row per coupon of an order, showing a title, expiry date and type badge,
 * and, for statuses other than 3, 4 and 5, the coupon code as grouped text, a Code 128 barcode and
 * a QR code. getView builds or reuses a CouponViewHolder, picks the title from the coupon, its
 * ticket or the business given to setBusiness, then draws both codes with the static ZXing
 * helpers. Drawn bitmaps live in a map of soft references keyed by the code plus "bar" or "qr", so
 * scrolling back to a row reuses them until memory pressure clears them. updateCoupons swaps in a
 * new list and redraws.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mirilia.activity.R;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.shop.OrderInfoActivity;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponOrderAdapter extends BaseAdapter {
    private Activity activity;
    private List<CouponOrder> coupons;

    private SimpleDateFormat dateFormat;
    private Business business;
    /**
     * orderId and order are only read by CouponClickListener, which hands them to the order detail
     * screens.
     */
    private String orderId;
    private Order order;
    /**
     * Passed to startActivityForResult so the hosting activity can tell results from the order
     * detail screens apart from its other requests.
     */
    private static final int requestCode = 101;

    // cache the created bitmap
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    public CouponOrderAdapter(Activity activity, List<CouponOrder> coupons, String orderId, Order order) {
        this.activity = activity;
        this.coupons = coupons;
        // Formats the expiry as two-digit day, two-digit month and four-digit year joined by dots.
        this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        this.orderId = orderId;
        this.order = order;
    }

    /**
     * The business name is used only as the last title fallback; setting it does not redraw rows
     * already shown.
     */
    public void setBusiness(Business business) {
        this.business = business;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first creation the layout is inflated, every view is looked up once into the holder,
        // and the images are sized relative to the screen width; reused rows skip all of this.
        CouponViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.coupon_order_qrcode_item, null);
            holder = new CouponViewHolder();
            holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.ll_body);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_order_coupon_title);
            holder.usedTimeText = (TextView) convertView.findViewById(R.id.tv_order_usedTime);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
            holder.hiddenLayout = convertView.findViewById(R.id.lll);
            holder.hideView = convertView.findViewById(R.id.v_hide);
            holder.barcodeNumberText = (TextView) convertView.findViewById(R.id.tv_barcode_number);
            holder.qrImage = (ImageView) convertView.findViewById(R.id.iv_qr);
            holder.barcodeImage = (ImageView) convertView.findViewById(R.id.iv_barcode);
            holder.couponTagImage = (ImageView) convertView.findViewById(R.id.img_coupon_tag);
            holder.qrCodeText = (TextView) convertView.findViewById(R.id.tv_qr_code);
            holder.showText = (TextView) convertView.findViewById(R.id.tv_show);
            //按比例大小加载条形码
            int screenWidth = ScreenUtils.getScreenWidth(activity);
            // 15dp in pixels, the padding unit for all image sizes here; at density 3 it is 45px.
            int screenPadding = (int) ScreenUtils.dpToPx(activity, 15.0F);
            // The QR view starts as a square half the screen wide, but the default status branch
            // below resizes it to three quarters on every bind.
            holder.qrImage.getLayoutParams().width = screenWidth / 2;
            holder.qrImage.getLayoutParams().height = screenWidth / 2;

            // With a 1080px screen and 45px padding the barcode view is 1080 - 180 = 900px wide
            // and 270 - 45 = 225px tall.
            holder.barcodeImage.getLayoutParams().width = (screenWidth - screenPadding * 4);
            holder.barcodeImage.getLayoutParams().height = screenWidth / 4 - screenPadding;

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        CouponOrder coupon = coupons.get(position);
        // A null entry leaves a recycled row showing whatever it displayed before.
        if (coupon != null) {
            // title
            String title = coupon.getName();
            // Title fallback order: coupon name, then ticket title, then business name; if all are
            // empty the text is set to null or empty.
            if (TextUtils.isEmpty(title)) {
                BusinessTicket ticket = coupon.getCoupon();
                if (ticket != null) {
                    title = ticket.getTitle();
                    // couponType is recorded only on this path, when the coupon has no name but
                    // has a ticket.
                    holder.couponType = coupon.getCoupon().getType();
                }
            }
            if (TextUtils.isEmpty(title)) {
                if (business != null) {
                    title = business.getName();
                }
            }
            holder.titleText.setText(title);
            // The expiry is in seconds; the cast to long comes before the multiplication by 1000,
            // so the millisecond value is computed in 64 bits.
            holder.usedTimeText.setText(activity.getString(R.string.availability) + ": " + dateFormat.format(
                    new Date((long) coupon.getEtm() * 1000)));

            // Badge choice, case-insensitive: groupon gives ic_set, shanhui gives ic_quick, any
            // other non-empty type gives ic_cash, and a missing ticket or type falls back to
            // ic_set.
            if(coupon.getCoupon() != null && !TextUtils.isEmpty(coupon.getCoupon().getType())){
                if("groupon".equalsIgnoreCase(coupon.getCoupon().getType())){
                    holder.couponTagImage.setImageResource(R.drawable.ic_set);
                }else if("shanhui".equalsIgnoreCase(coupon.getCoupon().getType())){
                    holder.couponTagImage.setImageResource(R.drawable.ic_quick);
                }else{
                    holder.couponTagImage.setImageResource(R.drawable.ic_cash);
                }
            }else{
                holder.couponTagImage.setImageResource(R.drawable.ic_set);
            }

            // 根据coupon状态显示：3：待分发 4：退款中 5：交易关闭，其余显示兑换码和二维码
            switch (coupon.getStatus()) {
                // Statuses 3, 4 and 5 hide both the code body and hideView and show only a message
                // line.
                case 3:
                    holder.hideView.setVisibility(View.GONE);
                    holder.bodyLayout.setVisibility(View.GONE);
                    holder.showText.setVisibility(View.VISIBLE);
                    holder.showText.setText(activity.getString(R.string.wait_for_distribution));
                    break;
                case 4:
                    holder.hideView.setVisibility(View.GONE);
                    holder.bodyLayout.setVisibility(View.GONE);
                    holder.showText.setVisibility(View.VISIBLE);
                    holder.showText.setText(activity.getString(R.string.reimbursing));
                    break;
                case 5:
                    holder.hideView.setVisibility(View.GONE);
                    holder.bodyLayout.setVisibility(View.GONE);
                    holder.showText.setVisibility(View.VISIBLE);
                    holder.showText.setText(activity.getString(R.string.trading_closed));
                    break;
                // Every other status shows the body and clears the message line, undoing what a
                // recycled row may have set.
                default:
                    holder.showText.setVisibility(View.GONE);
                    holder.bodyLayout.setVisibility(View.VISIBLE);

                    // Status 0 hides hideView; status 1 and any other status reaching here show
                    // it.
                    if (coupon != null && coupon.getStatus() == 1) {
                        holder.hideView.setVisibility(View.VISIBLE);
                    } else if (coupon != null && coupon.getStatus() == 0) {
                        holder.hideView.setVisibility(View.GONE);
                    } else {
                        holder.hideView.setVisibility(View.VISIBLE);
                    }
            /*
             redemption code and qr code
             */
                    if (coupon.getCoupon() != null && !StringUtils.isEmpty(coupon.getCoupon().getSp_id())) {
                        // Shows the from_1 label followed by the ticket's sp_id when present,
                        // otherwise the verified code label.
                        holder.infoText.setText(activity.getString(R.string.from_1) + coupon.getCoupon().getSp_id());
                    } else {
                        holder.infoText.setText(activity.getString(R.string.verified_code));
                    }

                    String code = coupon.getCoupon_code();
                    if (!StringUtils.isEmpty(code)) {
                        // Codes longer than eight characters are grouped as 4, 4 and the rest, so
                        // "123456789012" becomes "1234 5678 9012"; eight or fewer stay unchanged.
                        if (code != null && code.length() > 8) {
                            String codeFormat = code.substring(0, 4) + " " + code.substring(4, 8) + " " +
                                    code.substring(8);
                            holder.barcodeNumberText.setText(codeFormat);
                            holder.qrCodeText.setText(codeFormat);
                        } else {
                            holder.barcodeNumberText.setText(code);
                            holder.qrCodeText.setText(code);
                        }
                    }else{
                        // An empty or null code is shown unchanged.
                        holder.barcodeNumberText.setText(code);
                        holder.qrCodeText.setText(code);
                    }
                    int screenWidth = ScreenUtils.getScreenWidth(activity);
                    int screenPadding = (int) ScreenUtils.dpToPx(activity, 15.0F);
                    LinearLayout.LayoutParams qrImageParams = (LinearLayout.LayoutParams) holder.qrImage.getLayoutParams();
                    // Enlarges the QR view to three quarters of the screen width, 810px on a
                    // 1080px screen, and FIT_XY stretches the bitmap to fill it.
                    qrImageParams.width = screenWidth * 3 / 4;
                    qrImageParams.height = screenWidth * 3 / 4;
                    holder.qrImage.setLayoutParams(qrImageParams);
                    holder.qrImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    Bitmap qrBitmap = null;
                    // The barcode is looked up under the code plus "bar" before drawing a new one.
                    qrBitmap = getCachedBitmap(code + "bar");
                    if (qrBitmap == null) {
                        // Barcode size is the screen width minus one padding by a quarter of the
                        // width minus four paddings: 1035 by 225px for 1080px and 45px. A null
                        // result is not cached, so a failed encode is retried on the next bind.
                        qrBitmap = createCode128Bitmap(code, screenWidth - screenPadding,  (screenWidth - screenPadding*4)/4);
                        if (qrBitmap != null) {
                            LogHelper.logInfo("qrBitmap", "barCode width:"+qrBitmap.getWidth()+"; height:"+qrBitmap.getHeight()+"\n setwidth:"+(screenWidth - screenPadding*4));
                            cacheBitmap(code + "bar", qrBitmap);
                        }
                    }
                    // A null bitmap clears the image, so a recycled row never keeps another
                    // coupon's barcode.
                    holder.barcodeImage.setImageBitmap(qrBitmap);
                    // The same variable is reused for the QR code, cached separately under the
                    // code plus "qr".
                    qrBitmap = getCachedBitmap(code+"qr");
                    if (qrBitmap == null) {
                        // The QR bitmap matches the view's three-quarter-width square, 810 by
                        // 810px on a 1080px screen.
                        qrBitmap =   createQrBitmap(code, screenWidth*3/4, screenWidth*3/4);
                        if (qrBitmap != null) {
                            LogHelper.logInfo("qrBitmap", "qrCode width:"+qrBitmap.getWidth()+"; height:"+qrBitmap.getHeight()+"\n setwidth:"+ screenWidth*3/4);
                            cacheBitmap(code + "qr", qrBitmap);
                        }
                    }
                    holder.qrImage.setImageBitmap(qrBitmap);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Stored in the row's tag so a reused row skips findViewById; couponType carries the ticket
     * type from the last bind for the click listener.
     */
    class CouponViewHolder {
        LinearLayout bodyLayout;
        RelativeLayout titleLayout;

        TextView titleText;
        TextView usedTimeText;
        TextView barcodeNumberText;
        TextView showText;
        TextView infoText;
        ImageView qrImage;
        ImageView barcodeImage;
        ImageView couponTagImage;
        TextView qrCodeText;

        View hiddenLayout;
        View hideView;

        String couponType;
    }


    /**
     * Encodes content as Code 128 at the requested size and copies the bit matrix into an ARGB
     * bitmap row by row, index i * width + j. Any exception from encoding or bitmap creation is
     * printed and null is returned.
     */
    public static Bitmap createCode128Bitmap(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.CODE_128, width, height);
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        // Set modules become opaque black; unset pixels stay 0, which is fully
                        // transparent, so the row's background shows between bars.
                        pixels[i * width + j] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Same matrix-to-bitmap copy as createCode128Bitmap but as a QR code; it also returns null
     * after printing any exception.
     */
    public static Bitmap createQrBitmap(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        pixels[i * width + j] = 0xff000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A null or empty list is ignored and the previous rows stay; otherwise the given list
     * replaces the current one and the views are redrawn.
     */
    public void updateCoupons(List<CouponOrder> coupons){
        if(!ValidationUtils.isEmpty(coupons)){
            this.coupons = coupons;
            notifyDataSetChanged();
        }
    }

    /**
     * The soft reference lets the garbage collector reclaim the bitmap under memory pressure; a
     * key already present is overwritten.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
        bitmapCache.put(key, bitmapRef);
    }

    /**
     * Returns null both for an unknown key and for one whose bitmap was reclaimed, and either case
     * makes getView draw the code again.
     */
    public Bitmap getCachedBitmap(String key) {
        SoftReference<Bitmap> bitmapRef = bitmapCache.get(key);
        return bitmapRef == null ? null : bitmapRef.get();
    }

    /**
     * Opens ShanhuiOrderInfoActivity with the order id and order when the order type or the row's
     * couponType is shanhui or gateway, case-insensitive; otherwise OrderInfoActivity with the
     * order id only.
     */
    private class CouponClickListener implements View.OnClickListener {
        CouponViewHolder holder;

        public CouponClickListener(CouponViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // equalsIgnoreCase on the literal returns false for a null type, so a missing order or
            // couponType falls through to the else branch.
            if((order != null && ("shanhui".equalsIgnoreCase(order.getType()) || "gateway".equalsIgnoreCase(order.getType()))) ||
                    ("shanhui".equalsIgnoreCase(holder.couponType))|| "gateway".equalsIgnoreCase(holder.couponType)){
                Intent intent = new Intent(activity, ShanhuiOrderInfoActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("order", order);
                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{
                Intent intent = new Intent(activity, OrderInfoActivity.class);
                intent.putExtra("orderId", orderId);
                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }
}
