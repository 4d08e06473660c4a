/*
 * Lists pay-later orders, showing each order's remaining price, order number and a divider, in one
 * of two modes set by the mode field. In mode 3, a row can expand to show a nested
 * InstallmentAdapter list and marks refunded orders. In mode 1, a row has a select marker whose
 * state feeds the listener, and a row tap goes to onRowClick. Open and selected state is kept on
 * each PaylaterListBean rather than in the views, so a recycled row is redrawn from its bean on
 * the next bind.
 */
package com.mirilia.views.adapters.payment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.PaylaterListBean;

import java.util.List;

public class PaylaterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PaylaterListBean> items;
    /**
     * 1 and 3 are the only values that onBindViewHolder and the click handlers act on. With any
     * other value, only the text fields and divider are set.
     */
    private int mode = 1;
    private PaylaterActionListener listener;

    public PaylaterAdapter(Context context, List<PaylaterListBean> items, int mode) {
        super();
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Does not refresh the list; rows show the new mode only after they are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public PaylaterActionListener getListener() {
        return listener;
    }

    public void setListener(PaylaterActionListener listener) {
        this.listener = listener;
    }

    public List<PaylaterListBean> getItems() {
        return items;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setItems(List<PaylaterListBean> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.due_item_layout, parent, false);
        RecyclerView.ViewHolder holder = new PaylaterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        PaylaterViewHolder holder = (PaylaterViewHolder) viewHolder;
        final PaylaterListBean bean = items.get(position);

        if (position == items.size()-1) {
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new InstallmentAdapter and layout manager are attached on every bind, so the nested
        // list always shows the bean's current installments.
        if (mode == 3) {
            InstallmentAdapter installmentAdapter = new InstallmentAdapter(context, bean.getInstallment());
            holder.installmentList.setLayoutManager(new LinearLayoutManager(context));
            holder.installmentList.setAdapter(installmentAdapter);
            // The arrow and the list's visibility follow bean.isOpen(), so the expanded state
            // survives view recycling.
            if (bean.isOpen()) {
                holder.installmentList.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.unfold);
            }else {
                holder.installmentList.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.fold);
            }

            // An order with no installments is shown as refunded: its amount appears in
            // refundedText, and the arrow and price are hidden.
            if (bean.getInstallment().size() == 0) {
                holder.refundedText.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
                holder.priceLayout.setVisibility(View.GONE);
            }else {
                holder.refundedText.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.priceLayout.setVisibility(View.VISIBLE);
            }

            //refund
            if (bean.getPay_status().equals("3")) {
                // A pay status of "3" shows numRefundText; any other status hides it.
                holder.numRefundText.setVisibility(View.VISIBLE);
            }else {
                holder.numRefundText.setVisibility(View.GONE);
            }
        }

        // Mode 1 first resets the views that mode 3 sets, since a holder may have been bound while
        // the adapter was in mode 3.
        if (mode == 1) {
            holder.numRefundText.setVisibility(View.GONE);
            holder.refundedText.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.VISIBLE);
            // An order with no installments gets the unclickable marker and the pending label.
            // Otherwise the marker shows pressed or normal according to bean.isSelect().
            if (bean.getInstallment().size() == 0) {
                holder.dueSelectImage.setVisibility(View.VISIBLE);
                holder.dueSelectImage.setBackground(context.getResources().getDrawable(R.drawable.unclickable));
                holder.pendingText.setVisibility(View.VISIBLE);
            }else {
                holder.dueSelectImage.setVisibility(View.VISIBLE);
                holder.pendingText.setVisibility(View.GONE);
                if (bean.isSelect()) {
                    holder.dueSelectImage.setBackground(context.getResources().getDrawable(R.drawable.payments_due_press));
                } else {
                    holder.dueSelectImage.setBackground(context.getResources().getDrawable(R.drawable.payments_due_normal));
                }
            }
        }

        // Toggles the selection on the bean and swaps the marker image straight away, without
        // rebinding, then tells the listener. A tap on an order with no installments is ignored,
        // which matches the unclickable marker shown for it in mode 1.
        holder.dueSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean.getInstallment().size() != 0) {
                    if (bean.isSelect()) {
                        bean.setSelect(false);
                        holder.dueSelectImage.setBackground(context.getResources().getDrawable(R.drawable.payments_due_normal));
                    } else {
                        bean.setSelect(true);
                        holder.dueSelectImage.setBackground(context.getResources().getDrawable(R.drawable.payments_due_press));
                    }
                    if (listener != null) {
                        listener.onSelectChanged(bean);
                    }
                }
            }
        });

        // In mode 3, a tap on an order with installments flips its open state in place, and only
        // opening also calls notifyDataSetChanged, which rebinds every row. In mode 1, the tap
        // goes to onRowClick when a listener is set; every other case does nothing.
        holder.dueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 3 && bean.getInstallment().size() > 0) {
                    if (bean.isOpen()) {
                        bean.setOpen(false);
                        holder.arrowImage.setImageResource(R.drawable.fold);
                        holder.installmentList.setVisibility(View.GONE);
                    } else {
                        bean.setOpen(true);
                        holder.arrowImage.setImageResource(R.drawable.unfold);
                        holder.installmentList.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                } else if (mode == 1 && listener != null) {
                    listener.onRowClick(bean);
                }
            }
        });
        // priceText shows the remaining amount and refundedText the full amount; which one is
        // visible was decided above.
        holder.priceText.setText("$"+bean.getRemainning());
        holder.refundedText.setText("$"+bean.getAmount());
        holder.orderNumberText.setText("# "+bean.getTrade_no());

    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return items != null && items.size() > 0?items.size():0;
    }

    class PaylaterViewHolder extends RecyclerView.ViewHolder {

        private TextView refundedText;
        private RecyclerView installmentList;
        private ImageView arrowImage;
        private ImageView dueSelectImage;
        private TextView priceText;
        private View divider;
        private TextView orderNumberText;
        private TextView numRefundText;
        private RelativeLayout priceLayout;
        private RelativeLayout dueLayout;
        private TextView pendingText;

        public PaylaterViewHolder(View itemView) {
            super(itemView);
            numRefundText = (TextView) itemView.findViewById(R.id.num_refund_tv);
            priceLayout = (RelativeLayout) itemView.findViewById(R.id.price_layout);
            refundedText = (TextView) itemView.findViewById(R.id.refunded_tv);
            installmentList = (RecyclerView) itemView.findViewById(R.id.fenqi_recyclerview);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_iv);
            dueSelectImage = (ImageView) itemView.findViewById(R.id.due_select_iv);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_number_tv);
            divider = itemView.findViewById(R.id.line_view);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);
            dueLayout = (RelativeLayout) itemView.findViewById(R.id.due_layout);
            pendingText = (TextView) itemView.findViewById(R.id.pending_tv);
        }
    }

    /**
     * onSelectChanged fires after a select toggle, with the bean already updated; onRowClick fires
     * for row taps in mode 1.
     */
    public interface PaylaterActionListener {
        void onSelectChanged(PaylaterListBean bean);
        void onRowClick(PaylaterListBean bean);
    }
}
