/*
 * Holds one row of the payment selection list. Each row has a caller-chosen type code and,
 * depending on the kind of row, a card, a wallet or a plain text value, plus a section and index
 * that group rows.
 */
package com.mirilia.views.adapters.payment;

import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.WalletBean;

public class PaymentItem {
    private int type;
    private CardBean card;
    private WalletBean wallet;
    private String text;
    /**
     * A non-zero section marks a grouped row. PaymentSelectAdapter shows only index 0 of such a
     * row, tinted, and ignores clicks on it.
     */
    private int section;
    private int index;

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Only the constructor that takes a section sets it; the other constructors leave section and
     * index at 0.
     */
    public PaymentItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public PaymentItem(int type, CardBean card) {
        this.type = type;
        this.card = card;
    }

    public PaymentItem(int type, int section, CardBean card) {
        this.type = type;
        this.section = section;
        this.card = card;
    }

    public PaymentItem(int type, WalletBean wallet) {
        this.type = type;
        this.wallet = wallet;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CardBean getCard() {
        return card;
    }

    public void setCard(CardBean card) {
        this.card = card;
    }

    public WalletBean getWallet() {
        return wallet;
    }

    public void setWallet(WalletBean wallet) {
        this.wallet = wallet;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
