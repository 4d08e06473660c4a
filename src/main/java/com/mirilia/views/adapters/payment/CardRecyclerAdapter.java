/*
 * Shows saved cards in a RecyclerView whose list mixes card entries with an add-card footer entry.
 * The entries are told apart by CardBean.getViewType(): 0 is a card row and 1 is the footer.
 * getItemViewType passes that value to onCreateViewHolder, which inflates the matching layout, and
 * onBindViewHolder fills the row and attaches its click handler. The paylater flag decides whether
 * a card tap goes to the caller's listener or opens the card detail screen, and paylater and
 * isCashier are both forwarded to the add-card screens.
 */
package com.mirilia.views.adapters.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardDetailActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardRecyclerAdapter extends RecyclerView.Adapter {

    private List<CardBean> cards;
    private Activity activity;
    /**
     * When this is 1, a card tap goes to listener instead of opening the detail screen. The value
     * is also passed on as the "paylater" extra.
     */
    private int paylater = 0;
    private OnCardClickListener listener;
    /**
     * Used only as the "isCashier" extra when the footer is tapped.
     */
    private int isCashier=0;

    /**
     * A null card list becomes an empty one. listener is called only when paylater is 1.
     */
    public CardRecyclerAdapter(Activity activity, List<CardBean> cards, int paylater, OnCardClickListener listener, int isCashier) {
        this.cards = cards;
        if (this.cards == null) {
            this.cards = new ArrayList<CardBean>();
        }
        this.activity = activity;
        this.paylater = paylater;
        this.isCashier=isCashier;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, which returns the view type stored on the CardBean
        // at that position.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_item, parent, false);
                holder = new CardRecyclerViewHolder(view);
                break;
            case 1:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardlist_foot, parent, false);
                holder = new AddCardFooterViewHolder(footerView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                CardRecyclerViewHolder holder = (CardRecyclerViewHolder) viewHolder;
                final CardBean bean = cards.get(position);
                holder.numberText.setText(bean.getCardNum());
                // Brand matching works the same way as in CardListAdapter: the value is lowercased
                // first, so "MasterCard" picks the Mastercard icon. Anything unmatched or empty
                // gets the unknown icon.
                if (!StringUtils.isEmpty((CharSequence) bean.getBrand())) {
                    switch (bean.getBrand().toLowerCase()) {
                        case "visa":
                        case "Visa":
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_visa);
                            break;
                        case "American Express":
                        case "american express":
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_amex);
                            break;
                        case "Discover":
                        case "discover":
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_discover);
                            break;
                        case "jcb":
                        case "JCB":
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_jcb);
                            break;
                        case "mastercard":
                        case "MasterCard":
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_mastercard);
                            break;
                        case "diners club":
                        case "Diners Club":
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_diners);
                            break;
                        case "unknown":
                        case "Unknown":
                        default:
                            holder.brandImage.setImageResource(R.drawable.ic_credit_card_unknow);
                            break;
                    }
                } else {
                    holder.brandImage.setImageResource(R.drawable.ic_credit_card_unknow);
                }

                // The divider is hidden on the last entry and on the card just before the footer,
                // because the footer is itself an entry in cards. For [card, card, footer],
                // position 1 sees view type 1 next and hides its divider, while position 0 keeps
                // it. The short-circuit stops position+1 from being read past the end.
                if (position == cards.size()-1 || cards.get(position+1).getViewType() == 1) {
                    holder.divider.setVisibility(View.INVISIBLE);
                }else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                // The handler reads cards.get(position) using the position captured at bind time,
                // so the list must be rebound whenever entries shift.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (paylater == 1) {
                            listener.onCardClick(cards.get(position));
                        } else {
                            // Opens the detail screen for a result with request code 51. It passes
                            // the card, which the cast requires to be Serializable, and whether a
                            // payment password exists.
                            Intent intent = new Intent(activity, CreditCardDetailActivity.class);
                            intent.putExtra("Card", (Serializable) cards.get(position));
                            intent.putExtra("HavePwd", CardManager.getInstance().hasPassword());
                            activity.startActivityForResult(intent, 51);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        }
                    }
                });

                break;
            case 1:
                AddCardFooterViewHolder footerViewHolder = (AddCardFooterViewHolder) viewHolder;
                footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a payment password is set, adding a card first goes through the
                        // password check screen. It gets the add-card action type plus the same
                        // source, paylater and isCashier extras, and is started without waiting
                        // for a result.
                        if (CardManager.getInstance().hasPassword()) {
                            Intent intent = new Intent(activity, PayPwdCheckActivity.class);
                            intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                            intent.putExtra("add_card_source", "1");
                            intent.putExtra("paylater", paylater);
                            intent.putExtra("isCashier",isCashier);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        } else {
                            // Without a password, the add-card source is logged and the add screen
                            // opens directly for a result with request code 131413.
                            // KEY_INTENT_FROM goes into a bundle that is merged into the intent's
                            // extras.
                            AnalyticsLogger.logAddCardSource(activity,"1");
                            Intent intent = new Intent(activity, CreditCardAddActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                            intent.putExtra("paylater", paylater);
                            intent.putExtra("isCashier",isCashier);
                            intent.putExtra("add_card_source","1");
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent, 131413);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes footer entries, because they live in the same list as the cards.
        return cards == null?0:cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is stored on each bean rather than worked out from the position, so the
        // footer sits wherever the caller placed it in the list.
        return cards.get(position).getViewType();
    }

    class CardRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private ImageView brandImage;
        private View divider;

        public CardRecyclerViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.card_number);
            brandImage = (ImageView) itemView.findViewById(R.id.card_img);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * The footer has no child views to cache; its click handler is attached to itemView.
     */
    class AddCardFooterViewHolder extends RecyclerView.ViewHolder {

        public AddCardFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the tapped card when the adapter was built with paylater set to 1.
     */
    public interface OnCardClickListener {
        void onCardClick(CardBean card);
    }
}
