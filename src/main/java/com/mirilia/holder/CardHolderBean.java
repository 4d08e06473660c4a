/*
 * Event holding the bank card that was chosen; the card can be replaced after creation through
 * setCard.
 */
package com.mirilia.holder;

import com.mirilia.model.pay.CardBean;

/** 银行卡选择事件（广播 com.mirilia.card 转发到 EventBus） */
public class CardHolderBean {
    private CardBean card;

    public CardHolderBean(CardBean card) {
        this.card = card;
    }

    public CardBean getCard() {
        return card;
    }

    public void setCard(CardBean card) {
        this.card = card;
    }
}
