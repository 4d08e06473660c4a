/*
 * Shows saved payment cards in an AdapterView, one row per CardBean with the card number, a brand
 * icon and a divider. The constructor swaps a null list for an empty one, and setCards can replace
 * that list later. getCount reads the list, and getView inflates a row or reuses one through a
 * view holder kept in the row's tag, then fills it.
 */
package com.mirilia.views.adapters.payment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends BaseAdapter {

    private List<CardBean> cards;
    private Activity activity;

    /**
     * A null list becomes an empty one, so getView can read cards directly whenever getCount is
     * above zero.
     */
    public CardListAdapter(Activity activity, List<CardBean> cards) {
        this.cards = cards;
        if (this.cards == null) {
            this.cards = new ArrayList<CardBean>();
        }
        this.activity = activity;
    }

    /**
     * Only swaps the reference and does not notify the view of the change. A null list is allowed
     * here because getCount then reports zero rows.
     */
    public void setCards(List<CardBean> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards == null?0:cards.size();
    }

    /**
     * Rows are not exposed through getItem or getItemId; getView reads the list by position
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CardListViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and its child
        // views are cached in a holder stored as the tag. Otherwise the tag set on an earlier call
        // gives the cached views back.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.cards_item, null);
            holder = new CardListViewHolder();
            holder.numberText = (TextView) view.findViewById(R.id.card_number);
            holder.brandImage = (ImageView) view.findViewById(R.id.card_img);
            holder.divider = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (CardListViewHolder) view.getTag();
        }
        CardBean bean = cards.get(position);
        holder.numberText.setText(bean.getCardNum());
        // The brand is lowercased before matching, so "MasterCard" becomes "mastercard" and gets
        // the Mastercard icon. A brand that matches no case, or one that isEmpty reports empty,
        // gets the unknown icon. Every branch sets an image, so a reused row never keeps its
        // previous card's icon.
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

        // Only the last row hides its divider; with three cards that is position 2. INVISIBLE
        // keeps the divider's space, and setting visibility in both branches resets reused rows.
        if (position == cards.size()-1) {
            holder.divider.setVisibility(View.INVISIBLE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    class CardListViewHolder {

        private TextView numberText;
        private ImageView brandImage;
        private View divider;
    }
}
