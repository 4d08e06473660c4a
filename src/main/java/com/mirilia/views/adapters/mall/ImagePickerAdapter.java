/*
 * Shows picked images in a RecyclerView and, while their count is below maxCount, one extra "add
 * photo" cell at the end. setImages copies the list, appends an empty ImageItem as that cell and
 * records it in hasAddItem, which getImages and each holder's bind then read to treat the last
 * position differently. Holders report taps through OnImageActionListener, passing the bound
 * index, or -1 for the add cell, together with this adapter's tag and type.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.bean.ImageItem;
import com.mirilia.activity.R;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter {
    private int maxCount;
    private Context context;
    private boolean hasAddItem;
    private LayoutInflater inflater;
    private List<ImageItem> images;
    private OnImageActionListener listener;
    /**
     * Never read by the adapter itself; type and tag are passed unchanged into every listener
     * callback.
     */
    private int type;
    private String tag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> images) {
        // Copying means adding the placeholder never touches the caller's list, and later changes
        // to that list do not reach the adapter.
        this.images = new ArrayList<>(images);
        // Below the limit, append a placeholder item used as the "add photo" button
        if (getItemCount() < maxCount) {
            // Example with maxCount 3: two images give a count of 2, so the placeholder makes
            // three items; three images give no placeholder and hasAddItem stays false.
            this.images.add(new ImageItem());
            hasAddItem = true;
        } else {
            hasAddItem = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        // Drops the trailing placeholder and returns a new list; without a placeholder it returns
        // the adapter's own list, so edits to the result alter the adapter's data.
        if (hasAddItem) return new ArrayList<>(images.subList(0, images.size() - 1));
        else return images;
    }

    public ImagePickerAdapter(Context context, List<ImageItem> images, int maxCount) {
        this.context = context;
        // maxCount must be set before setImages runs, because setImages compares the item count
        // against it.
        this.maxCount = maxCount;
        this.inflater = LayoutInflater.from(context);
        setImages(images);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    /**
     * Create ViewHolder
     */
    public ImageViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.list_item_image, parent, false));
    }

    /**
     * Bind ViewHolder
     */
    public void bindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * getItemCount
     */
    public int getItemCount() {
        return images.size();
    }

    /**
     * des:define listener
     */
    public interface OnImageActionListener {
        void onItemClick(View view, int position, String tag, int type);

        void onRemoveClick(View view, int position, String tag, int type);
    }

    /**
     * des: define ViewHolder
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private ImageView closeView;
        private int position;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.iv_img);
            closeView = (ImageView)itemView.findViewById(R.id.iv_close);
        }

        public void bind(final int position) {
            itemView.setOnClickListener(this);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon is INVISIBLE on the add cell, so this check reports no remove
                    // for it; the index sent is the holder's field as set by the latest bind.
                    if (v.getVisibility() == View.VISIBLE && listener != null) {
                        listener.onRemoveClick(v, ImageViewHolder.this.position, tag, type);
                    }
                }
            });

            ImageItem item = images.get(position);
            // Only the last position is the add cell, and only while hasAddItem is set; its empty
            // ImageItem is never loaded.
            if (hasAddItem && position == getItemCount() - 1) {
                imageView.setImageResource(R.drawable.select_photo);
                // -1 marks the add cell, so onItemClick receives -1 when the user taps it.
                this.position = -1;
                closeView.setVisibility(View.INVISIBLE);
            } else {
                // Glide loads the item's path as a bitmap, center-crops it and then applies
                // RoundedCornersTransform, showing p_logo_product while loading and on error.
                com.bumptech.glide.Glide.with(context)
                        .load(item.path)
                        .asBitmap()
                        .placeholder(R.drawable.p_logo_product)
                        .error(R.drawable.p_logo_product)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransform(context, 7)})
                        .into(imageView);
                this.position = position;
                closeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(v, this.position, tag, type);
        }

    }

}
