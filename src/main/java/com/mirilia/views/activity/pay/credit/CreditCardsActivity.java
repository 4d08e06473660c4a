/*
 * Lists the saved cards and lets one be picked. showCards copies CardManager's cards into rows and
 * appends an add-card row. It runs on create, on resume, on each CardManager change and after a
 * detail screen reports a removal. The activity listens to CardManager from onCreate until
 * onDestroy. A card tap stores the card in pickedCard and starts CheckItemTask. checkHandler then
 * either broadcasts the card and finishes for a cashier, or chains LoginTask, whose reply reaches
 * paylaterHandler. Both broadcasts send pickedCard, the card tapped last.
 */
package com.mirilia.views.activity.pay.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.model.pay.CardBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.paylater.PaylaterSuccessActivity;
import com.mirilia.views.adapters.payment.CardRecyclerAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.CheckItemTask;
import com.mirilia.webservice.task2.LoginTask;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's saved cards (CardManager's list) with an add-card row at the end. A tap on a card
 * opens its detail (request 51; a removed card comes back as RESULT_OK). With the "paylater" extra
 * 1 a tap picks the card for pay later instead: CheckItemTask sets it, then a cashier ("isCashier"
 * 1 or 2) gets the card back through the "com.mirilia.card" broadcast, and the pay-later flow goes
 * on with LoginTask "7" to its success screen.
 */
public class CreditCardsActivity extends MangerActivity implements CardManager.CardListener,
        CardRecyclerAdapter.OnCardClickListener {

    /**
     * A RESULT_OK under this code means a card was removed, so the list is redrawn and reloaded.
     */
    private static final int REQUEST_CARD_DETAIL = 51;

    private int paylater;
    private int isCashier;
    /**
     * Set on every tap and read later by both handlers; a second tap before the reply replaces it.
     */
    private CardBean pickedCard;

    private RecyclerView cardList;
    private View emptyText;
    private LoadingDialog2 loadingDialog;
    /**
     * Handed to the adapter in onCreate and refilled in place by showCards, never reassigned.
     */
    private final ArrayList<CardBean> rows = new ArrayList<CardBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards);
        paylater = getIntent().getIntExtra("paylater", 0);
        isCashier = getIntent().getIntExtra("isCashier", 0);

        AppToolbar toolbar = (AppToolbar) findViewById(R.id.toolbar_credit_cards);
        toolbar.getTitleView().setText(paylater == 1 ? R.string.choose_card_for_paylater : R.string.my_cards);
        emptyText = findViewById(R.id.tv_credit_cards_empty);
        cardList = (RecyclerView) findViewById(R.id.rv_credit_cards);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        cardList.setAdapter(new CardRecyclerAdapter(this, rows, paylater, this, isCashier));
        loadingDialog = new LoadingDialog2(this);

        // The listener is added before the pull starts and removed in onDestroy.
        CardManager.getInstance().addCardListener(this);
        // Shows the cards CardManager already holds right away, before the pull's result.
        showCards();
        CardManager.getInstance().pullCreditCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A card added on the add-card screen is already in CardManager's list.
        showCards();
    }

    private void showCards() {
        rows.clear();
        // A null list from CardManager is treated as no cards.
        if (CardManager.getInstance().getCards() != null) {
            rows.addAll(CardManager.getInstance().getCards());
        }
        // Decided before the add row is appended: zero cards still gives one row (the add row) and
        // a visible empty text.
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        CardBean addRow = new CardBean();
        // A blank CardBean with view type 1 stands for the add-card row and is always the last
        // row.
        addRow.setViewType(1);
        rows.add(addRow);
        cardList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCardsChanged() {
        showCards();
    }

    @Override
    public void onCardClick(CardBean card) {
        pickedCard = card;
        loadingDialog.show();
        new CheckItemTask(this, checkHandler, card.getId()).start();
    }

    /** what 1: the card is set for pay later; what 0 carries the reply and its Message. */
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cashier values 1 and 2 end here with the card broadcast. 0 and any other
                    // value go on to LoginTask "7" for the same card, with the dialog still
                    // showing.
                    if (isCashier == 1 || isCashier == 2) {
                        loadingDialog.dismiss();
                        sendCardBroadcast();
                        finish();
                    } else {
                        new LoginTask(CreditCardsActivity.this, paylaterHandler, "7", pickedCard.getId()).start();
                    }
                    break;
                default:
                    loadingDialog.dismiss();
                    // Any what other than 1 is read as a JSONObject reply, and its "Message"
                    // becomes the toast.
                    ToastUtils.showToast(CreditCardsActivity.this, ((JSONObject) msg.obj).optString("Message"));
                    break;
            }
        }
    };

    private Handler paylaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            if (msg.what == 1) {
                sendCardBroadcast();
                // "patlater_finish" also closes PaylaterLowActivity, which listens for it, before
                // the success screen opens.
                sendBroadcast(new Intent("patlater_finish"));
                startActivity(new Intent(CreditCardsActivity.this, PaylaterSuccessActivity.class));
                finish();
            } else {
                ToastUtils.showToast(CreditCardsActivity.this, R.string.str_common_network_fail);
            }
        }
    };

    private void sendCardBroadcast() {
        Intent intent = new Intent("com.mirilia.card");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("card", pickedCard);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CARD_DETAIL && resultCode == RESULT_OK) {
            showCards();
            // The list is redrawn first from what CardManager holds locally, then refreshed from
            // the server.
            CardManager.getInstance().pullCreditCards();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addCardListener in onCreate, so CardManager stops calling into a destroyed
        // activity.
        CardManager.getInstance().removeCardListener(this);
    }
}
