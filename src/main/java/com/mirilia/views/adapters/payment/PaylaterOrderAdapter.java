/*
 * Shows one card per paylater order. Orders whose pay_status is "1" get a collapsible nested list
 * of their installments, and all other orders get a due-payment summary with a pay area. Binding
 * joins every installment's pay_status into one string, such as "1123", and maps the known strings
 * to matching background drawables. The order bean's open flag holds the expand state across
 * rebinds. Tapping the due area flips that flag, and tapping the remaining-amount area passes the
 * bean to the OnOrderClickListener.
 */
package com.mirilia.views.adapters.payment;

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

import com.mirilia.activity.R;
import com.mirilia.model.paylater.PaylaterListBean;

import java.util.List;

public class PaylaterOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PaylaterListBean> orders;
    private OnOrderClickListener listener;

    public OnOrderClickListener getListener() {
        return listener;
    }

    public void setListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    public PaylaterOrderAdapter(Context context, List<PaylaterListBean> orders) {
        this.context = context;
        this.orders = orders;
    }

    public List<PaylaterListBean> getOrders() {
        return orders;
    }

    public void setOrders(List<PaylaterListBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paylater_order_item_layout, parent, false);
        return new PaylaterOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PaylaterOrderViewHolder vh = (PaylaterOrderViewHolder) holder;
        final PaylaterListBean bean = orders.get(position);
        // Only the last order hides its divider. The else branch resets it because holders are
        // reused.
        if (position == orders.size() - 1) {
            vh.dividerView.setVisibility(View.GONE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }
        // 初始化分期付款的信息
        if (bean.getPay_status().equals("1")) {
            // A fresh inner adapter and layout manager are built on every bind of a "1" order, so
            // the nested list always reflects the current bean.
            InstallmentAdapter installmentAdapter = new InstallmentAdapter(context, bean.getInstallment());
            vh.installmentList.setLayoutManager(new LinearLayoutManager(context));
            vh.installmentList.setAdapter(installmentAdapter);
            // The open flag lives on the bean, not the holder, so the expand state follows the
            // order when holders are recycled.
            if (bean.isOpen()) {
                vh.installmentList.setVisibility(View.VISIBLE);
                vh.arrowIcon.setImageResource(R.drawable.unfold);
            } else {
                vh.installmentList.setVisibility(View.GONE);
                vh.arrowIcon.setImageResource(R.drawable.fold);
            }

        } else {
            vh.installmentList.setVisibility(View.GONE);
            vh.arrowIcon.setImageResource(R.drawable.fold);
        }
        // 背景
        if (bean.getPay_status().equals("1")) {
            vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.order_finished));
            vh.paymentText.setVisibility(View.GONE);
            vh.dateDayText.setVisibility(View.GONE);
            vh.dateMonthText.setVisibility(View.GONE);
            vh.remainLayout.setVisibility(View.GONE);
            vh.priceLayout.setVisibility(View.VISIBLE);
        } else {
            vh.paymentText.setVisibility(View.VISIBLE);
            vh.dateDayText.setVisibility(View.VISIBLE);
            vh.dateMonthText.setVisibility(View.VISIBLE);
            vh.remainLayout.setVisibility(View.VISIBLE);
            vh.priceLayout.setVisibility(View.GONE);
        }
        // status collects the codes in list order; for example, installments with status 1, 1, 2,
        // 3 give "1123".
        String status = "";
        String curDate = "";
        // The installment list must be non-null. The first installment with status "2" or "4"
        // fills the due text and date; an empty curDate means none has been found yet, so later
        // matches are skipped.
        for (int i = 0; i < bean.getInstallment().size(); i++) {
            status += bean.getInstallment().get(i).getPay_status();
            if ((bean.getInstallment().get(i).getPay_status().equals("2") || bean.getInstallment().get(i).getPay_status().equals("4")) && TextUtils.isEmpty(curDate)) {
                curDate = bean.getInstallment().get(i).getPeriodTxt();
                vh.paymentText.setText(curDate);
                vh.dateDayText.setText(bean.getInstallment().get(i).getDay());
                vh.dateMonthText.setText(bean.getInstallment().get(i).getMonth());
            }
        }
        // When no installment is "2" or "4", the summary shows the second installment (index 1),
        // so the list needs at least two entries here.
        if (TextUtils.isEmpty(curDate)) {
            vh.paymentText.setText(bean.getInstallment().get(1).getPeriodTxt());
            vh.dateDayText.setText(bean.getInstallment().get(1).getDay());
            vh.dateMonthText.setText(bean.getInstallment().get(1).getMonth());
        }
        // Patterns not listed leave statusType at -1, and the second switch then gives an
        // unpaid order the row's original background.
        int statusType = -1;
        // Example: "1133" gives statusType 6, and the second switch then applies orders_1133.
        switch (status) {
            case "1233":
                statusType = 0;
                break;
            case "1123":
                statusType = 1;
                break;
            case "1433":
                statusType = 2;
                break;
            case "1143":
                statusType = 3;
                break;
            case "1114":
                statusType = 4;
                break;
            case "1112":
                statusType = 5;
                break;
            case "1133":
                statusType = 6;
                break;
            case "1113":
                statusType = 7;
                break;
            case "1443":
                statusType = 8;
                break;
            case "1444":
                statusType = 9;
                break;
        }
        // A matched pattern replaces any background set above, including order_finished on "1"
        // orders.
        switch (statusType) {
            case 0:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1233));
                break;
            case 1:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1123));
                break;
            case 2:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1433));
                break;
            case 3:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1143));
                break;
            case 4:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1114));
                break;
            case 5:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1112));
                break;
            case 6:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1133));
                break;
            case 7:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1113));
                break;
            case 8:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1443));
                break;
            case 9:
                vh.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.orders_1444));
                break;
            default:
                // Paid orders with an unmatched pattern keep order_finished. Other orders get the
                // holder's original background, so a recycled row does not keep an earlier order's
                // pattern.
                if (!bean.getPay_status().equals("1")) {
                    vh.statusLayout.setBackground(vh.defaultStatusBackground);
                }
                break;
        }
        // 初始化按钮
        vh.dueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "1" orders toggle. Collapsing changes just this holder's views. Expanding
                // also calls notifyDataSetChanged, which rebinds every row and so rebuilds this
                // row's inner adapter.
                if (bean.getPay_status().equals("1")) {
                    if (bean.isOpen()) {
                        bean.setOpen(false);
                        vh.arrowIcon.setImageResource(R.drawable.fold);
                        vh.installmentList.setVisibility(View.GONE);
                    } else {
                        bean.setOpen(true);
                        vh.arrowIcon.setImageResource(R.drawable.unfold);
                        vh.installmentList.setVisibility(View.VISIBLE);
                        PaylaterOrderAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
        // With no listener set, taps on the pay area are ignored.
        vh.remainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayClick(bean);
                }
            }
        });
        // The amounts are shown with a "$" prefix and the trade number with "# ", whatever the
        // order's state.
        vh.priceText.setText("$" + bean.getAmount());
        vh.orderNumberText.setText("# " + bean.getTrade_no());
        vh.remainText.setText("$" + bean.getRemainning());
    }

    @Override
    public int getItemCount() {
        if (orders != null && orders.size() > 0) {
            return orders.size();
        } else {
            return 0;
        }
    }

    class PaylaterOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView paymentText;
        private RelativeLayout statusLayout;
        /**
         * Taken from the inflated layout when the holder is created, before any bind changes it,
         * so it can restore the row's layout-defined background.
         */
        private android.graphics.drawable.Drawable defaultStatusBackground;
        private TextView remainText;
        private RelativeLayout priceLayout;
        private TextView orderNumberText;
        private TextView priceText;
        private View dividerView;
        private RecyclerView installmentList;
        private RelativeLayout dueLayout;
        private RelativeLayout remainLayout;
        private TextView dateMonthText;
        private TextView dateDayText;
        private ImageView arrowIcon;

        public PaylaterOrderViewHolder(View itemView) {
            super(itemView);
            installmentList = (RecyclerView) itemView.findViewById(R.id.fenqi_recyclerview);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_iv);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_number_tv);
            dividerView = itemView.findViewById(R.id.line_view);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);
            dueLayout = (RelativeLayout) itemView.findViewById(R.id.due_layout);
            priceLayout = (RelativeLayout) itemView.findViewById(R.id.price_layout);
            remainLayout = (RelativeLayout) itemView.findViewById(R.id.remain_layout);
            statusLayout = (RelativeLayout) itemView.findViewById(R.id.status_layout);
            // Read right after the lookup and before any setBackground call, so it holds the
            // layout's own drawable.
            defaultStatusBackground = statusLayout.getBackground();
            remainText = (TextView) itemView.findViewById(R.id.remain_tv);
            paymentText = (TextView) itemView.findViewById(R.id.payment_tv);
            dateMonthText = (TextView) itemView.findViewById(R.id.date_month_tv);
            dateDayText = (TextView) itemView.findViewById(R.id.date_day_tv);
        }
    }

    /**
     * Receives the bean of the order whose remaining-amount area was tapped.
     */
    public interface OnOrderClickListener {
        void onPayClick(PaylaterListBean bean);
    }
}
