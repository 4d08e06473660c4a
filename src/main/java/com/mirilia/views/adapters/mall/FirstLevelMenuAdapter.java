/*
 * Shows first-level menu names with one highlighted row. selectedPosition starts at 0, so the
 * first row is highlighted until a click. A click stores the row's position, rebinds every row
 * through notifyDataSetChanged and then passes the position to the listener. getSelectedPosition
 * lets callers read the current choice.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.mall.FirstThirdLevelMenuBean;

import java.util.List;

public class FirstLevelMenuAdapter extends RecyclerView.Adapter {
    private static final String TAG = FirstLevelMenuAdapter.class.getSimpleName();

    private List<FirstThirdLevelMenuBean> menus;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row. It starts at 0 and changes only through a row click.
     */
    private int selectedPosition = 0;

    public FirstLevelMenuAdapter(List<FirstThirdLevelMenuBean> menus) {
        this.menus = menus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so that onBindViewHolder can resolve colour resources.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mall_categories_all, parent, false);
        return new FirstLevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FirstLevelViewHolder firstHolder = (FirstLevelViewHolder) holder;

        if (!TextUtils.isEmpty(menus.get(position).getName())) {
            firstHolder.title.setText(menus.get(position).getName());
        } else {
            firstHolder.title.setText("");
        }

        // The margin view shows only under the last row. For example, with 5 menus position 4
        // shows it and positions 0 to 3 hide it.
        if (position == menus.size() - 1) {
            firstHolder.marginView.setVisibility(View.VISIBLE);
        } else {
            firstHolder.marginView.setVisibility(View.GONE);
        }

        // A selected row gets the indicator and a bold 15sp title. Other rows get a normal 13sp
        // title with the indicator hidden. Both branches set the same background colour.
        if (selectedPosition == position) {
            firstHolder.selectView.setVisibility(View.VISIBLE);
            firstHolder.title.setTextSize(15);
            firstHolder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            firstHolder.background.setBackgroundColor(context.getResources().getColor(R.color.c_bg_ffffff));
        } else {
            firstHolder.selectView.setVisibility(View.GONE);
            firstHolder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            firstHolder.title.setTextSize(13);
            firstHolder.background.setBackgroundColor(context.getResources().getColor(R.color.c_bg_ffffff));
        }

        // Without a listener no handler is attached, so rows cannot change the selection. The
        // handler captures the bind-time position, which stays current because every click rebinds
        // all rows.
        if (listener != null) {
            firstHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    // Rebinding every row is what moves the highlight off the previously selected
                    // row.
                    notifyDataSetChanged();
                    listener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (menus != null && menus.size() > 0) ? menus.size() : 0;
    }

    class FirstLevelViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RelativeLayout background;
        private View selectView;
        private View marginView;

        public FirstLevelViewHolder(View view) {
            super(view);
            background = (RelativeLayout) view.findViewById(R.id.layout_mall_categories_bg);
            title = (TextView) view.findViewById(R.id.tv_mall_categories_title);
            selectView = view.findViewById(R.id.select_view);
            marginView = view.findViewById(R.id.margin_view);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }

    public void setListener (OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the highlighted index, or 0 if no row has been clicked.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
