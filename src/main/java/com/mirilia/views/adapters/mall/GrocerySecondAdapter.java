/*
 * Shows a grid of grocery subtypes, each cell with a picture and a name. Tapping a cell posts a
 * FourFieldBean to the default EventBus with the first field 1, the item's key, this adapter's key
 * and an empty string. The adapter key is set from outside through setKey and defaults to an empty
 * string. GroceryTypesAdapter creates one of these for each type it shows.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.holder.FourFieldBean;
import com.mirilia.model.mall.GroerySecondHomeBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class GrocerySecondAdapter extends RecyclerView.Adapter {


    private static final String TAG = GrocerySecondAdapter.class.getSimpleName();
    private Context context;

    private List<GroerySecondHomeBean> items;
    /**
     * The parent type's key, added to every click event. It is empty until setKey is called.
     */
    private String key = "";

    public GrocerySecondAdapter(List<GroerySecondHomeBean> items) {

        this.items = items;

    }


    /**
     * Returns the same key that setKey stores.
     */
    public String getKey2() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_categories_detail_content, parent, false);
        holder = new ContentHolder(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // An empty pic or name clears the recycled cell's previous image or text.
        final ContentHolder h = (ContentHolder) holder;

        //pic
        if (!TextUtils.isEmpty(items.get(position).getPic()))
            ImageDisplayUtils.displayWithOptions(items.get(position).getPic(), h.imageView, ImageDisplayUtils.squareLoadingOptions);
        else
            h.imageView.setImageDrawable(null);

        //name
        if (!TextUtils.isEmpty(items.get(position).getName()))
            h.nameView.setText(items.get(position).getName());
        else
            h.nameView.setText("");

        // Replaced on every bind. It uses the bind-time position and reads the item's key when the
        // tap happens.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FourFieldBean fourFieldBean = new FourFieldBean(1, items.get(position).getKey(), key, "");
                org.greenrobot.eventbus.EventBus.getDefault().post(fourFieldBean);
            }
        });




    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both give 0 rows.
        return items == null || items.size() <= 0 ? 0 : items.size();
    }

    class ContentHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;

        public ContentHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.iv_adapter_mall_categories_detail_content);
            nameView = (TextView) view.findViewById(R.id.tv_adapter_mall_categories_detail_content);

        }

    }
}
