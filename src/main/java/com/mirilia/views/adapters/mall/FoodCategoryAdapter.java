/*
 * Shows food categories, each with an image and a name, with exactly one position styled as
 * selected (bold, 13sp; the others plain, 12sp). When a listener is set, a tap reports the
 * category's cuisine id, moves the selection to that position and redraws every row. Images load
 * through the shared Universal Image Loader instance, using the options field.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.model.food.FoodCategoryListBean;

import java.util.List;

/**
 * Adapter for food Categories
 */
public class FoodCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private OnCategorySelectedListener listener;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the normal_p drawable while loading, for an empty URI and on failure. Bitmaps are
     * decoded as RGB_565, scaled exactly and cached in memory and on disk.
     */
    public final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.normal_p)
            .showImageForEmptyUri(R.drawable.normal_p)
            .showImageOnFail(R.drawable.normal_p)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public OnCategorySelectedListener getListener() {
        return listener;
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public List<FoodCategoryListBean> getCategories() {
        return categories;
    }

    /**
     * Redraws all rows. selectedPosition is kept as an index into the new list.
     */
    public void setCategories(List<FoodCategoryListBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    List<FoodCategoryListBean> categories;


    public FoodCategoryAdapter(List<FoodCategoryListBean> categories) {
        this.categories = categories;
    }

    /**
     * An index into categories, not a category id.
     */
    private int selectedPosition = 0;//default selected position is 0

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_rms_item_layout, parent, false);
        holder = new TagHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final TagHolder h = (TagHolder) holder;

        final FoodCategoryListBean category = categories.get(position);

        // Both branches set the style because holders are recycled, and a reused selected row
        // would otherwise stay bold.
        if (position == selectedPosition) {
            h.nameView.getPaint().setFakeBoldText(true);
            h.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            h.nameView.getPaint().setFakeBoldText(false);
            h.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        h.nameView.setText(category.getName());
        imageLoader.displayImage(category.getImage(), h.imageView, options);

        // Selection only changes when a listener is set. The listener runs before selectedPosition
        // is updated, and the full redraw afterwards removes the bold style from the previously
        // selected row.
        h.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int old = selectedPosition;
                    listener.onCategorySelected(category.getCuisine_id());
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows.
        return categories != null ? categories.size() : 0;
    }


    /**
     * OnCategorySelectedListener
     */
    public interface OnCategorySelectedListener {
        public void onCategorySelected(String categoryId);

    }


    class TagHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameView;
        RelativeLayout layout;

        public TagHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.iv_tagimg);
            nameView = (TextView) view.findViewById(R.id.tv_tag);
            layout = (RelativeLayout) view.findViewById(R.id.total_layout);

        }

    }
}
