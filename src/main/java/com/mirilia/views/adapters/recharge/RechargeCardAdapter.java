/*
 * Shows recharge cards in a RecyclerView, where each bean's view type selects either a card row or
 * an "add card" row. Card rows show a masked card number and an image, with a fallback drawable
 * when the bean has no picture. Every tap is reported through one OnCardActionListener callback as
 * a mode code plus the row position: 0 for the add row, 1 for tapping a card and 2 for its edit
 * area. The listener is optional; taps made while it is unset are dropped.
 */
package com.mirilia.views.adapters.recharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.recharge.RechargeBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.StringUtils;

import java.util.List;

public class RechargeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RechargeCardAdapter.class.getSimpleName();
    /**
     * View type values expected from RechargeBean.getViewType(): 0 inflates a card row and 1
     * inflates the add-card row.
     */
    private final int typeZero = 0;
    private final int typeOne = 1;

    /**
     * Set to the tapped card's position when a card row is clicked.
     */
    private int selectedPosition = 0;
    private Context context;
    private List<RechargeBean> cards;
    private OnCardActionListener listener;

    public RechargeCardAdapter(Context context, List<RechargeBean> cards) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0 and 1 create a holder; any other value leaves this null and returns
        // it.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case typeZero:
                View viewZero = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_recharge_petrol_card, parent, false);
                holder = new CardViewHolder(viewZero);
                break;
            case typeOne:
                View viewOne = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_recharge_petrol_card_add, parent, false);
                holder = new AddCardViewHolder(viewOne);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case typeZero:
                CardViewHolder cardHolder = (CardViewHolder) holder;
                // Concatenating with "" turns the masked result into a String, so a null result
                // would show as the text "null".
                cardHolder.cardNumber.setText(StringUtils.maskMiddle(cards.get(position).getGamenum(), 0, 4) + "");
                // The position is captured at bind time, so if rows shift without a rebind, the
                // callback reports the index the row had when it was bound.
                cardHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        if (null != listener)
                            listener.onCardAction(1, position);
                    }
                });
                cardHolder.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener)
                            listener.onCardAction(2, position);
                    }
                });
                // TextUtils.isEmpty is true for both null and "", so either case shows the bundled
                // card drawable instead of loading a remote image.
                if (!TextUtils.isEmpty(cards.get(position).getPic())) {
                    ImageDisplayUtils.displayWithOptions(cards.get(position).getPic(), cardHolder.cardImage, ImageDisplayUtils.squareLoadingOptions);
                } else {
                    cardHolder.cardImage.setImageResource(R.drawable.ic_recharge_card);
                }
                break;
            case typeOne:
                AddCardViewHolder addHolder = (AddCardViewHolder) holder;
                // The whole add row is clickable, and it reports mode 0 together with its own
                // position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener)
                            listener.onCardAction(0, position);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so getItemViewType is never called on a missing
        // list.
        return null != cards && cards.size() > 0 ? cards.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the data, so the list must mark each entry as 0 (card) or 1
        // (add row).
        return cards.get(position).getViewType();
    }

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    /**
     * mode is 0 for add, 1 for card selected and 2 for edit; position is the adapter index
     * captured when the row was bound.
     */
    public interface OnCardActionListener {
        public void onCardAction(int mode, int position);
    }

    /**
     * Holds the four views of a card row, looked up once when the row is inflated.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView cardImage;
        private TextView cardNumber;
        private LinearLayout cardLayout;
        private LinearLayout editLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            editLayout = (LinearLayout) itemView.findViewById(R.id.layout_adapter_recharge_petrol_card_edit);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.layout_adapter_recharge_petrol_card);
            cardImage = (ImageView) itemView.findViewById(R.id.iv_adapter_recharge_petrol_card);
            cardNumber = (TextView) itemView.findViewById(R.id.tv_adapter_recharge_petrol_card);
        }
    }

    class AddCardViewHolder extends RecyclerView.ViewHolder {
        public AddCardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
