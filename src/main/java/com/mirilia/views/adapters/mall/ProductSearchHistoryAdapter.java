/*
 * Lists past search terms plus a clean entry, and forwards taps to an OnSearchActionListener.
 * getItemViewType gives the final position of the history list the clean type, so that position
 * uses the clean layout and does not show its own term. Every earlier position shows its term.
 * Click handlers are attached only if a listener was set before binding.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductSearchBean;

import java.util.List;

public class ProductSearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Row types returned by getItemViewType, from which onCreateViewHolder picks the layout.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_CLEAN = 2;

    private static final String TAG = ProductSearchHistoryAdapter.class.getSimpleName();

    private Context context;
    private int itemViewType = VIEW_TYPE_ITEM;

    private List<ProductSearchBean> searchHistory;

    private OnSearchActionListener listener;

    public ProductSearchHistoryAdapter(List<ProductSearchBean> searchHistory) {

        this.searchHistory = searchHistory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        context = parent.getContext();

        switch (viewType) {

            case VIEW_TYPE_ITEM:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_product_search_history, parent, false);
                holder = new SearchViewHolder(view);
                break;

            case VIEW_TYPE_CLEAN:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_product_search_history_clean, parent, false);
                holder = new CleanViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case VIEW_TYPE_ITEM:

                SearchViewHolder viewHolder = (SearchViewHolder) holder;
                // A null or empty message clears the text, so a recycled row does not show an
                // earlier term.
                if (!TextUtils.isEmpty(this.searchHistory.get(position).getMsg()))
                    viewHolder.messageText.setText(this.searchHistory.get(position).getMsg());
                else
                    viewHolder.messageText.setText("");

                // With no listener, no click handler is set here, and a handler set on an earlier
                // bind of the same holder stays attached.
                if (this.listener != null) {

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the layout position at click time, so the index reported stays
                            // right if rows moved after binding.
                            int currentPosition = holder.getLayoutPosition();
                            listener.onHistoryClick(holder.itemView, currentPosition);
                        }
                    });
                }


                break;

            case VIEW_TYPE_CLEAN:

                CleanViewHolder cleanViewHolder = (CleanViewHolder) holder;
                // The clean row only signals the listener. This adapter does not clear the history
                // list itself.
                if (this.listener != null)
                    cleanViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            listener.onCleanClick();
                        }
                    });
                break;
        }
    }

    @Override
    public int getItemCount() {

        // A null or empty history gives no rows, so no clean row appears either.
        return (this.searchHistory != null && this.searchHistory.size() > 0) ? this.searchHistory.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // With 4 entries, positions 0-2 are items and position 3 is the clean row. With a single
        // entry, the only row is the clean one.
        boolean isNotEmpty = (this.searchHistory != null && this.searchHistory.size() > 0);
        return isNotEmpty && (position + 1 == this.searchHistory.size()) ? VIEW_TYPE_CLEAN : VIEW_TYPE_ITEM;
    }

    public void setOnSearchListener(OnSearchActionListener listener) {

        this.listener = listener;
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        private TextView messageText;

        public SearchViewHolder(View itemView) {

            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.tv_mall_adapter_search_msg);
        }
    }

    class CleanViewHolder extends RecyclerView.ViewHolder {

        private TextView cleanText;

        public CleanViewHolder(View itemView) {

            super(itemView);
            this.cleanText = (TextView) itemView.findViewById(R.id.tv_mall_ad_search_clean);
        }
    }

    /**
     * onHistoryClick gets the tapped row view and its layout position. onCleanClick takes no
     * arguments.
     */
    public interface OnSearchActionListener {

        void onHistoryClick(View view, int position);
        void onCleanClick();
    }
}
