/*
 * Lists the goods of a complaint, one row per item, with the product image, title, chosen reason
 * and a horizontal photo picker. Per-row state is kept in three maps keyed by the goods id joined
 * with the row index as a string, so id "57" at row 1 gives key "571". initMaps fills the photo
 * and upload maps with empty lists when the adapter is built, and onBindViewHolder looks up the
 * same keys. The Context from the parent view must implement
 * ImagePickerAdapter.OnImageActionListener, because each row's picker casts it to that type.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.model.mall.UploadImageBean;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ComplaintGoodsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProductGoodsBean> goods;

    private OnComplaintActionListener listener;
    /**
     * Maps a row key to the chosen reason as a 1-based numeric string. The holder of this map sets
     * the reasons; the adapter only reads them when binding.
     */
    private Map<String, String> reasonMap = new HashMap<String, String>();
    /**
     * Shown by index. A stored reason "1" displays the first entry and "4" displays the last.
     */
    public String[] reasons = {"Damaged or Defective Item", "Different From What I Ordered", "Item Not as Described by the Seller", "Other Issue"};
    /**
     * Upper bound passed to every row's ImagePickerAdapter.
     */
    private int maxPhotos = 3;
    /**
     * Each row's picker receives the list object stored under that row's key.
     */
    private Map<String, List<ImageItem>> photosByGoods = new HashMap<>();
    /**
     * The adapter never reads or writes this map after initMaps. It is exposed through the getter
     * and setter for the caller's use.
     */
    private Map<String, List<UploadImageBean>> uploadsByGoods = new HashMap<>();


    public ComplaintGoodsAdapter(Context context, List<ProductGoodsBean> goods) {
        this.goods = goods;
        this.context = context;
        // Requires a non-null goods list, since initMaps iterates it.
        initMaps();
    }


    public Map<String, List<UploadImageBean>> getUploadsByGoods() {
        return uploadsByGoods;
    }

    public void setUploadsByGoods(Map<String, List<UploadImageBean>> uploadsByGoods) {
        this.uploadsByGoods = uploadsByGoods;
    }

    public Map<String, List<ImageItem>> getPhotosByGoods() {
        return photosByGoods;
    }

    public String[] getReasons() {
        return reasons;
    }

    public void setReasons(String[] reasons) {
        this.reasons = reasons;
    }

    /**
     * Replaces all photo lists and rebinds every row, so each picker is rebuilt with its new list.
     */
    public void setPhotosByGoods(Map<String, List<ImageItem>> photosByGoods) {
        this.photosByGoods = photosByGoods;
        notifyDataSetChanged();
    }

    /**
     * Adds one empty photo list and one empty upload list per row. The key uses string
     * concatenation of id and index, so the same goods id on two rows gets two separate keys.
     */
    private void initMaps() {

        for (int i = 0; i < goods.size(); i++) {
            List<ImageItem> imageItems = new ArrayList<>();
            List<UploadImageBean> uploadImageBeans = new ArrayList<>();
            photosByGoods.put(goods.get(i).getGoods_id() + i, imageItems);
            uploadsByGoods.put(goods.get(i).getGoods_id() + i, uploadImageBeans);
        }


    }

    public OnComplaintActionListener getListener() {
        return listener;
    }

    public void setListener(OnComplaintActionListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getReasonMap() {
        return reasonMap;
    }

    /**
     * Rebinds all rows so their status text shows the new reasons.
     */
    public void setReasonMap(Map<String, String> reasonMap) {
        this.reasonMap = reasonMap;
        notifyDataSetChanged();
    }

    public List<ProductGoodsBean> getGoods() {
        return goods;
    }

    /**
     * Replaces the list only. The three maps and the rows already on screen are left as they are.
     */
    public void setGoods(List<ProductGoodsBean> goods) {
        this.goods = goods;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Overwrites the constructor's Context with the parent's. This is the object later cast to
        // the picker's listener type.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_complaint_goods, parent, false);
        holder = new ComplaintGoodsHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ComplaintGoodsHolder h = (ComplaintGoodsHolder) holder;

        // Final so that the click listener below captures the item bound in this pass.
        final ProductGoodsBean goodsItem = goods.get(position);

        h.titleView.setText(goodsItem.getGoods_name());

        String img_main = "";
        img_main = getMainPic(goodsItem);

        // Loads as a bitmap, center-crops it and then rounds its corners, in that order. The
        // product logo drawable is shown while loading and on error.
        com.bumptech.glide.Glide.with(context).load(img_main).asBitmap().placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransform(context, 7)})
                .into(h.goodImage);

        // Reports the plain goods id, without the row suffix, along with the bind-time position.
        h.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductClick(goodsItem.getGoods_id(), position);
                }
            }
        });


        // The reason text is set once one is recorded; otherwise the layout's original status text
        // is restored. The stored value must parse to a number from 1 to reasons.length.
        if (reasonMap.containsKey(goodsItem.getGoods_id() + position)) {
            // Example: a stored value "2" gives reasons[1], which is "Different From What I
            // Ordered".
            h.statusView.setText(reasons[Integer.parseInt(reasonMap.get(goodsItem.getGoods_id() + position)) - 1]);
        } else {
            // Restoring this on every bind keeps a recycled row from showing another row's reason.
            h.statusView.setText(h.defaultStatus);
        }

        // A new layout manager and picker adapter are built on every bind, so the picker always
        // reflects the current contents of the map.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        h.photoList.setLayoutManager(manager);
        final ImagePickerAdapter picker = new ImagePickerAdapter(context, photosByGoods.get(goodsItem.getGoods_id() + position), maxPhotos);
        // Throws ClassCastException at bind time if the Context does not implement
        // OnImageActionListener.
        picker.setListener((ImagePickerAdapter.OnImageActionListener) context);
        // The tag carries the goods id and the type carries the row position, which are the same
        // two parts that make up the map key.
        picker.setTag(goodsItem.getGoods_id());
        picker.setType(position);
        h.photoList.setAdapter(picker);

        // Only the last row hides its divider. Every other row sets it visible again, because
        // holders are recycled.
        if (position == goods.size() - 1) {
            h.divider.setVisibility(View.GONE);
        } else {
            h.divider.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Parses the item's goods_detail as JSON and returns its main_pic value, or an empty string
     * when that field is absent. Any exception is logged and an empty string is returned.
     */
    private String getMainPic(ProductGoodsBean goodsItem) {

        String img = "";

        String goods_detail = goodsItem.getGoods_detail();

        try {
            JSONObject jObject = new JSONObject(goods_detail);

            if (!TextUtils.isEmpty(img))
                return img;


            img = jObject.optString("main_pic");

        } catch (Exception e) {
            LogHelper.logCrash(e.getMessage());
        }
        return img;
    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows.
        return goods != null ? goods.size() : 0;
    }


    /**
     * OnComplaintActionListener
     */
    public interface OnComplaintActionListener {

        public void onProductClick(String goodsId, int position);

    }

    class ComplaintGoodsHolder extends RecyclerView.ViewHolder {

        private RecyclerView photoList;
        private ImageView goodImage;
        private TextView titleView;
        private TextView statusView;
        /**
         * Text the status view has in the layout, kept so rows without a reason can be reset to
         * it.
         */
        private CharSequence defaultStatus;
        private RelativeLayout productLayout;
        private View divider;

        public ComplaintGoodsHolder(View view) {
            super(view);

            photoList = (RecyclerView) view.findViewById(R.id.photo_recyclerview);
            goodImage = (ImageView) view.findViewById(R.id.good_iv);
            titleView = (TextView) view.findViewById(R.id.good_title_tv);
            statusView = (TextView) view.findViewById(R.id.order_status_tv);
            // Read right after inflation, before any bind has changed the text.
            defaultStatus = statusView.getText();
            productLayout = (RelativeLayout) view.findViewById(R.id.product_layout);
            divider = view.findViewById(R.id.view_line);


        }

    }
}
