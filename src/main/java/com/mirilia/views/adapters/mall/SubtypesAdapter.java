/*
 * Shows subtype tiles with a picture and a name, and turns a tile click into an event on the
 * default EventBus instead of a listener callback. The event is a FourFieldBean built from 1, the
 * subtype key, this adapter's keyword and the subtype name, in that order. The keyword is an empty
 * string until setKeyword is called, as SecondLevelMenuAdapter does for each section.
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
import com.mirilia.model.mall.SubtypesBean;
import com.mirilia.utils.ImageDisplayUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SubtypesAdapter extends RecyclerView.Adapter {
    private static final String TAG = SubtypesAdapter.class.getSimpleName();

    private List<SubtypesBean> subtypes;
    private Context context;
    /**
     * Sent with every click event; SecondLevelMenuAdapter sets it to the parent section's key.
     */
    private String keyword = "";

    public SubtypesAdapter(List<SubtypesBean> subtypes) {
        this.subtypes = subtypes;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mall_categories_detail_content, parent, false);
        return new SubtypesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SubtypesViewHolder contentHolder = (SubtypesViewHolder) holder;
        // An empty picture value clears the image, so a recycled tile does not keep an earlier
        // picture.
        if (!TextUtils.isEmpty(subtypes.get(position).getPic())) {
            ImageDisplayUtils.displayWithOptions(subtypes.get(position).getPic(), contentHolder.image,
                    ImageDisplayUtils.squareLoadingOptions);
        } else {
            contentHolder.image.setImageDrawable(null);
        }

        if (!TextUtils.isEmpty(subtypes.get(position).getName())) {
            contentHolder.name.setText(subtypes.get(position).getName());
        } else {
            contentHolder.name.setText("");
        }

        // The handler captures the bind-time position but reads keyword only when clicked, so a
        // later setKeyword call changes what is sent.
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FourFieldBean selectListBean = new FourFieldBean(1,
                        subtypes.get(position).getKey(),
                        keyword,
                        subtypes.get(position).getName());
                // Delivered to subscribers of the default EventBus that accept FourFieldBean; the
                // adapter holds no listener of its own.
                EventBus.getDefault().post(selectListBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so onBindViewHolder never reads it.
        return (subtypes != null && subtypes.size() > 0) ? subtypes.size() : 0;
    }

    class SubtypesViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;

        public SubtypesViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_adapter_mall_categories_detail_content);
            name = (TextView) view.findViewById(R.id.tv_adapter_mall_categories_detail_content);
        }
    }
}
