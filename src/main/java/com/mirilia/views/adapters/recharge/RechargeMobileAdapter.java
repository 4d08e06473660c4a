/*
 * Lays out one page of recharge offers, with every row using the same layout. The displayMode
 * fixed at construction chooses how the title and price text are built; RechargePagerAdapter
 * passes its page index here. A tap does not go through the stored listener but posts a
 * RechargeOrderBean, carrying displayMode and the tapped bean, on the default EventBus.
 * Subscribers can then tell which page and which offer were chosen.
 */
package com.mirilia.views.adapters.recharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.holder.RechargeOrderBean;
import com.mirilia.model.recharge.RechargeBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RechargeMobileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RechargeMobileAdapter.class.getSimpleName();
    private final int typeZero = 0;
    private final int typeOne = 1;
    private final int typeTwo = 2;

    /**
     * Only 0, 1 and 2 set any text in onBindViewHolder; any other value leaves both text views
     * untouched.
     */
    private int displayMode;
    private int selectedPosition = 0;
    private Context context;
    private List<RechargeBean> rechargeList;
    private OnItemClickListener listener;

    public RechargeMobileAdapter(List<RechargeBean> rechargeList, int displayMode) {
        this.rechargeList = rechargeList;
        this.displayMode = displayMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here because onBindViewHolder needs it for getString, and a
        // holder is always created before its first bind.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_recharge_mobile, parent, false);
        return new MobileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MobileViewHolder mobileHolder = (MobileViewHolder) holder;

        // Mode 0 example: currency "USD", name "10" and act_price "9.5" give the title "USD 10"
        // and the price string resource followed by "USD 9.5".
        if (displayMode == typeZero) {
            mobileHolder.titleView.setText(rechargeList.get(position).getCurrency() + " " + rechargeList.get(position).getName());
            mobileHolder.priceView.setText(context.getString(R.string.str_recharge_price) + rechargeList.get(position).getCurrency() + " " + rechargeList.get(position).getAct_price());
        } else if (displayMode == typeOne) {
            // Mode 1 shows only the name; the "" prefix turns a null name into the text "null"
            // rather than passing null to setText.
            mobileHolder.titleView.setText("" + rechargeList.get(position).getName());
            mobileHolder.priceView.setText(context.getString(R.string.str_recharge_price) + rechargeList.get(position).getCurrency() + " " + rechargeList.get(position).getAct_price());
        } else if (displayMode == typeTwo) {
            // Mode 2 joins currency and name with no space, so the example bean gives "USD10"; its
            // price line uses the same format as mode 0.
            mobileHolder.titleView.setText(rechargeList.get(position).getCurrency() + rechargeList.get(position).getName());
            if (!TextUtils.isEmpty(rechargeList.get(position).getAct_price()))
                mobileHolder.priceView.setText(context.getString(R.string.str_recharge_price) + rechargeList.get(position).getCurrency() + " " + rechargeList.get(position).getAct_price());
            else
                mobileHolder.priceView.setText(context.getString(R.string.str_recharge_price) + rechargeList.get(position).getCurrency() + " " + rechargeList.get(position).getAct_price());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // The bean is read from the list at click time, at the position captured during
                // binding, and travels with displayMode so a receiver knows which page it came
                // from.
                EventBus.getDefault().post(new RechargeOrderBean(displayMode, rechargeList.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return null != rechargeList && rechargeList.size() > 0 ? rechargeList.size() : 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    class MobileViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private View itemLayout;

        public MobileViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_adapter_recharge_mobile_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_adapter_recharge_mobile_content);
            itemLayout = itemView.findViewById(R.id.layout_adapter_recharge_mobile);
        }
    }
}
