/*
 * Lists payment options in a RecyclerView, using each PaymentItem's type as the view type so
 * cards, wallets, a paylater balance, an add-payment row and other methods each get their own
 * layout and holder. onCreateViewHolder inflates by type; onBindViewHolder fills the matching
 * holder, then applies section-based visibility and background and attaches the click handler.
 * Taps go to OnPaymentSelectListener with the item's type and position, but only for rows in
 * section 0, and only if a listener was set before the row bound.
 */
package com.mirilia.views.adapters.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.text.StringUtils;

import java.util.List;

public class PaymentSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = PaymentSelectAdapter.class.getSimpleName();
    private List<PaymentItem> items;
    private Context context;
    private OnPaymentSelectListener listener;
    private int defaultIndex = 0;

    /**
     * When true, the add row's label is replaced on bind. Setting it does not refresh rows already
     * shown.
     */
    private boolean showAddPrompt = false;

    public boolean getShowAddPrompt() {
        return showAddPrompt;
    }

    public void setShowAddPrompt(boolean showAddPrompt) {
        this.showAddPrompt = showAddPrompt;
    }

    public PaymentSelectAdapter(Context context, List<PaymentItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // Only types 1, 2, 3, 4, 5 and 10 have a layout here, so PaymentItem.type must use these
        // codes.
        switch (viewType) {
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_payment_add, parent, false);
                holder = new AddCardViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_payment_card, parent, false);
                holder = new CardViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_payment_alipay, parent, false);
                holder = new AlipayViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_payment_wallet, parent, false);
                holder = new WalletViewHolder(view);
                break;
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_payment_paylater, parent, false);
                holder = new BalanceViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_payment_wechat, parent, false);
                holder = new WechatViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 3:
                PaymentSelectAdapter.AddCardViewHolder addCardHolder = (PaymentSelectAdapter.AddCardViewHolder) holder;
                // When false, the add row keeps the text from its layout.
                if (showAddPrompt) {
                    addCardHolder.addCardText.setText("Add a New Payment");
                }
                break;
            case 1:
                PaymentSelectAdapter.CardViewHolder cardHolder = (PaymentSelectAdapter.CardViewHolder) holder;
                CardBean bean = items.get(position).getCard();
                // A null card leaves the row's views as they were.
                if (bean != null) {
                    cardHolder.cardNumText.setText(bean.getCardNum());
                    // R.string.validdate is used as a format string, with the card's date as its
                    // argument.
                    cardHolder.cardDateText.setText(String.format(context.getString(R.string.validdate), bean.getDate()));
                    if (!StringUtils.isEmpty(bean.getBrand())) {
                        // The brand is lowercased before matching, so "Visa" and "VISA" both reach
                        // the visa icon. Unrecognised brands get the unknown-card icon, and a
                        // brand that StringUtils.isEmpty reports empty leaves the icon unchanged.
                        switch (bean.getBrand().toLowerCase()) {
                            case "Visa":
                            case "visa":
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_visa);
                                break;
                            case "American Express":
                            case "american express":
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_amex);
                                break;
                            case "MasterCard":
                            case "mastercard":
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_mastercard);
                                break;
                            case "Diners Club":
                            case "diners club":
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_diners);
                                break;
                            case "Discover":
                            case "discover":
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_discover);
                                break;
                            case "JCB":
                            case "jcb":
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_jcb);
                                break;
                            default:
                                cardHolder.brandIcon.setImageResource(R.drawable.ic_credit_card_unknow);
                                break;
                        }
                    }
                }
                break;
            case 2:
                PaymentSelectAdapter.AlipayViewHolder alipatHolder = (PaymentSelectAdapter.AlipayViewHolder) holder;
                break;
            case 4:
                PaymentSelectAdapter.WalletViewHolder walletHolder = (PaymentSelectAdapter.WalletViewHolder)holder;
                WalletBean walletBean = items.get(position).getWallet();
                if (walletBean != null) {
                    // Currency and balance are joined with no space; for example, currency "$" and
                    // balance "12.50" give "$12.50". With no wallet, both lines show "0".
                    walletHolder.balanceText.setText(context.getString(R.string.wallet_left, walletBean.getCurrency() + walletBean.getBalance()));
                    walletHolder.balanceDetailText.setText(context.getString(R.string.wallet_left_desc, walletBean.getCurrency() + walletBean.getBalance()));
                } else {
                    walletHolder.balanceText.setText(context.getString(R.string.wallet_left, "0"));
                    walletHolder.balanceDetailText.setText(context.getString(R.string.wallet_left_desc, "0"));
                }
                break;
            case 10:
                PaymentSelectAdapter.BalanceViewHolder balanceHolder = (PaymentSelectAdapter.BalanceViewHolder) holder;
                // Type 10 rows carry their amount in the item's text, shown with a "$" prefix.
                balanceHolder.balanceText.setText(context.getString(R.string.paylater_left, "$" + items.get(position).getText()));
                break;
            case 5:
                PaymentSelectAdapter.WechatViewHolder wechatHolder = (PaymentSelectAdapter.WechatViewHolder) holder;
                break;
        }
        // 分組不為 0 時只顯示序號 0 的項，其餘隱藏
        holder.itemView.setVisibility(View.VISIBLE);
        if (items.get(position).getSection() != 0) {
            if (items.get(position).getIndex() != 0) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                // A grouped row's index-0 entry is tinted, while a section-0 index-0 row is set to
                // white.
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.c_bg_000000_pct_15));
            }
        } else {
            if (items.get(position).getIndex() == 0) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.c_ffffff));
            }
        }
        // The listener is checked at bind time. Rows bound before setListener get no click handler
        // until they rebind, because setListener does not refresh the list.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows in a non-zero section never report. position is the value captured when
                    // the row bound.
                    if (items.get(position).getSection() == 0) {
                        listener.onSelect(items.get(position).getType(), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // switch on the same code.
        return items.get(position).getType();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView cardNumText;
        private TextView cardDateText;
        private ImageView brandIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardNumText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_card_num);
            cardDateText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_card_date);
            brandIcon = (ImageView) itemView.findViewById(R.id.iv_adapter_select_card);
        }
    }

    class AlipayViewHolder extends RecyclerView.ViewHolder {
        public AlipayViewHolder(View itemView) {
            super(itemView);
        }
    }

    class WechatViewHolder extends RecyclerView.ViewHolder {
        private TextView balanceText;
        private TextView balanceDetailText;
        public WechatViewHolder(View itemView) {
            super(itemView);
            balanceText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_balance);
            balanceDetailText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_balance_detail);
        }
    }

    class WalletViewHolder extends RecyclerView.ViewHolder {
        private TextView balanceText;
        private TextView balanceDetailText;

        public WalletViewHolder(View itemView) {
            super(itemView);
            balanceText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_balance);
            balanceDetailText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_balance_detail);
        }
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {
        private TextView balanceText;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            balanceText = (TextView) itemView.findViewById(R.id.tv_adapter_select_payment_balance);
        }
    }

    class AddCardViewHolder extends RecyclerView.ViewHolder {
        private TextView addCardText;

        public AddCardViewHolder(View itemView) {
            super(itemView);
            addCardText = (TextView) itemView.findViewById(R.id.add_card_tv);
        }
    }

    /**
     * Receives the tapped item's type code and its adapter position.
     */
    public interface OnPaymentSelectListener {
        void onSelect(int type, int index);
    }

    public void setListener(OnPaymentSelectListener listener) {
        this.listener = listener;
    }
}
