/*
 * Builds a payment-method picker with wallet-balance rows and bound cards in cardContainer, plus
 * fixed add-new-card and Alipay rows, and reports the choice to a PayCardListener as a numeric
 * type. setWallet and setBalanceOnly only store values, while setCards stores the list and posts
 * to the handler, which rebuilds the list once the view exists. refreshCards combines those fields
 * with the wallet and default card id from CardManager, clears the container and adds every row
 * again.
 */
package com.mirilia.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.ValidationUtils;

import java.util.ArrayList;

public class PayCardFragment extends Fragment implements View.OnClickListener
{
	private final static String TAG = PayCardFragment.class.getSimpleName();
	private Activity activity;
	private View rootView;

	// card list
	private LinearLayout cardContainer;
	// 添加新信用卡
	private LinearLayout addNewCardLayout;
	private ImageView addNewCheck;
	// 支付宝
	private LinearLayout alipayLayout;
	private ImageView alipayCheck;
	// 更多
	private LinearLayout showMoreLayout;
	private TextView showMoreText;
	private ImageView showMoreArrow;

	private LayoutInflater inflater;
	/**
	 * Set during refresh to the stored default card id, or to the first card's id when there is no
	 * default.
	 */
	private String selectedCardId;
	private ArrayList<CardBean> cards;
	/**
	 * Stays 0 when there is no current contact; it is used as a string key for the default-card
	 * lookup.
	 */
	private int uid = 0;
	private double amount;
	private String walletId;
	private String currency;
	private boolean balanceOnly;
	/**
	 * Holds the check icons of the card rows built in the last refresh, so resetCheckmarks can
	 * reach them.
	 */
	private ArrayList<ImageView> cardChecks;
	private PayCardListener listener;
	/**
	 * setCards routes rebuilds through this handler, so they run on the handler's looper thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Before the view exists, onCreateView builds the list from the stored cards.
			if (cardContainer != null)
			{
				refreshCards();
			}
		}
	};
	/**
	 * When false, every balance row is added disabled, whatever flag its caller passes.
	 */
	private boolean showWalletBalance = true;

	private LinearLayout safeTipLayout;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity = getActivity();
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_pay_card, container, false);

		if (CSConstants.contact != null)
		{
			uid = CSConstants.contact.getUid();
		}

		cardContainer = (LinearLayout) rootView.findViewById(R.id.ll_my_bind_cards);
		addNewCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_new_card);
		addNewCardLayout.setOnClickListener(this);
		addNewCheck = (ImageView) rootView.findViewById(R.id.img_check_add_new);
		alipayLayout = (LinearLayout) rootView.findViewById(R.id.ll_alipay);
		alipayLayout.setOnClickListener(this);
		alipayCheck = (ImageView) rootView.findViewById(R.id.img_check_alipay);
		showMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_more);
		showMoreLayout.setVisibility(View.GONE);
		showMoreText = (TextView) rootView.findViewById(R.id.tv_show_more);
		showMoreArrow = (ImageView) rootView.findViewById(R.id.img_down_up);

		safeTipLayout = (LinearLayout) rootView.findViewById(R.id.fragment_pay_card_safe_tip_lyt);

		// Builds the list from whatever cards and wallet values were set before the view existed.
		refreshCards();

		return rootView;
	}

	private void refreshCards()
	{
		// Clearing the rows and the icon list first keeps repeated refreshes from duplicating
		// rows.
		cardContainer.removeAllViews();
		cardChecks = new ArrayList<>();
		WalletBean walletBean = CardManager.getInstance().getWalletByCurrency(walletId);
		String desc;

		if (walletBean != null)
		{
			// Concatenates the currency and the balance, so "USD" and 12.5 give "USD12.5", which
			// is then placed into the wallet_left string.
			desc = walletBean.getCurrency() + walletBean.getBalance();
			desc = getString(R.string.wallet_left, desc);
		}
		else
		{
			desc = currency + "0";
			desc = getString(R.string.wallet_left, desc);
		}

		// Balance-only mode adds one enabled row with a plain balance label and no amount.
		if (balanceOnly)
		{
			addBalanceItem(true, getString(R.string.balance));
		}
		else
		{
			// An enabled balance row is added when the wallet covers the amount, and another
			// whenever walletId is empty.
			if (walletBean != null && amount <= walletBean.getBalance())
			{
				addBalanceItem(true, desc);
			}

			if (TextUtils.isEmpty(walletId))
			{
				addBalanceItem(true, desc);
			}
		}

		// 已绑到银行卡
		if (!ValidationUtils.isEmpty(cards))
		{
			// The default card is looked up per user id; if there is none, the first card is used.
			selectedCardId = CardManager.getInstance().getDefaultCardId(activity, uid + "");

			if (TextUtils.isEmpty(selectedCardId))
			{
				selectedCardId = cards.get(0).getId();
			}

			for (int i = 0; i < cards.size(); i++)
			{
				addCardItem(cards.get(i));
			}
		}
		else
		{
			resetCheckmarks();
		}

		if (!balanceOnly)
		{
			// With a wallet id set but no wallet, or too little balance (amount 50 against balance
			// 20), a disabled balance row is added after the cards.
			if (!TextUtils.isEmpty(walletId) && (walletBean == null || amount > walletBean.getBalance()))
			{
				addBalanceItem(false, desc);
			}
		}
	}

	public void addBalanceItem(boolean flag, String desc)
	{
		// Hiding the wallet balance forces the row into the disabled branch below.
		if (!showWalletBalance)
		{
			flag = showWalletBalance;
		}
		View itemView = inflater.inflate(R.layout.layout_pay_balance_item, null);
		TextView walletLeftTV = (TextView) itemView.findViewById(R.id.wallet_left);
		TextView walletLeftDescTV = (TextView) itemView.findViewById(R.id.wallet_left_desc);
		walletLeftTV.setText(desc);
		cardContainer.addView(itemView);

		if (flag)
		{
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (listener != null)
					{
						// Type 4 means wallet balance, sent without a card.
						listener.onPaySelected(4, null);
					}
				}
			});
		}
		else
		{
			// The disabled row is greyed out, and its description shows the currency plus the
			// balance looked up again, or 0 when there is no wallet.
			itemView.setEnabled(false);
			walletLeftTV.setTextColor(getResources().getColor(R.color.c_c8c8c8));
			double walletAmount = 0;
			WalletBean walletBean = CardManager.getInstance().getWalletByCurrency(walletId);

			if (walletBean != null)
			{
				walletAmount = walletBean.getBalance();
			}

			walletLeftDescTV.setText(getString(R.string.wallet_left_desc, currency + walletAmount));
			walletLeftDescTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The list may be null; the rebuild happens through the handler and only once the view exists.
	 */
	public void setCards(@Nullable ArrayList<CardBean> cards)
	{
		this.cards = cards;

		if (handler != null)
		{
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Only stores values and does not leave showWalletBalance unchanged; the list shows them at
	 * the next refresh.
	 */
	public void setWallet(double amount, String walletId, String currency)
	{
		this.amount = amount;
		this.walletId = walletId;
		this.currency = currency;
	}

	public void setWallet(double amount, String walletId, String currency, boolean showWalletBalance)
	{
		this.amount = amount;
		this.showWalletBalance = showWalletBalance;
		this.walletId = walletId;
		this.currency = currency;
	}

	public void setBalanceOnly(boolean balanceOnly)
	{
		this.balanceOnly = balanceOnly;
	}

	/**
	 * Any value other than GONE, INVISIBLE included, shows the row; it needs the view, since
	 * alipayLayout is set in onCreateView.
	 */
	public void setAlipayVisible(int visibility)
	{
		if (visibility == View.GONE)
		{
			alipayLayout.setVisibility(View.GONE);
		}
		else
		{
			alipayLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * As with Alipay, any value other than GONE shows the tip, and the view must already exist.
	 */
	public void setSafeTipVisible(int isVisible)
	{
		if (isVisible == View.GONE)
		{
			safeTipLayout.setVisibility(View.GONE);
		}
		else
		{
			safeTipLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null entries in the card list are skipped without adding a row.
	 */
	private void addCardItem(final CardBean card)
	{
		if (card != null)
		{
			View itemView = inflater.inflate(R.layout.layout_pay_card_item, null);
			cardContainer.addView(itemView);
			final ImageView checkIcon = (ImageView) itemView.findViewById(R.id.img_check_card);
			cardChecks.add(checkIcon);
			ImageView cardTypeIcon = (ImageView) itemView.findViewById(R.id.img_card_type);
			TextView cardNumText = (TextView) itemView.findViewById(R.id.tv_card);
			TextView dateText = (TextView) itemView.findViewById(R.id.tv_date);
			checkIcon.setImageResource(R.drawable.ic_arrow_right_gray);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					resetCheckmarks();
					checkIcon.setImageResource(R.drawable.ic_arrow_right_gray);

					if (listener != null)
					{
						// Type 1 carries the tapped card.
						listener.onPaySelected(1, card);
					}
				}
			});
			cardNumText.setText(card.getCardNum());
			// Fills the validdate format string with the card's date.
			dateText.setText(String.format(activity.getString(R.string.validdate), card.getDate()));
			cardTypeIcon.setImageResource(ExpressionUtil.getCardTypeIcon(card.getBrand()));
		}
	}

	/**
	 * Sets the add-new, Alipay and every card row icon to the grey arrow.
	 */
	private void resetCheckmarks()
	{
		addNewCheck.setImageResource(R.drawable.ic_arrow_right_gray);
		alipayCheck.setImageResource(R.drawable.ic_arrow_right_gray);

		if (!ValidationUtils.isEmpty(cardChecks))
		{
			for (int i = 0; i < cardChecks.size(); i++)
			{
				cardChecks.get(i).setImageResource(R.drawable.ic_arrow_right_gray);
			}
		}
	}

	public void setOnPayListener(PayCardListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View view)
	{
		// Only the add-new row (type 3) and the Alipay row (type 2) use this listener; card and
		// balance rows have their own.
		switch (view.getId())
		{
			case R.id.ll_add_new_card:
				resetCheckmarks();
				addNewCheck.setImageResource(R.drawable.ic_arrow_right_gray);

				if (listener != null)
				{
					listener.onPaySelected(3, null);
				}
				break;
			case R.id.ll_alipay:
				resetCheckmarks();
				alipayCheck.setImageResource(R.drawable.ic_arrow_right_gray);

				if (listener != null)
				{
					listener.onPaySelected(2, null);
				}
				break;
		}
	}
}
