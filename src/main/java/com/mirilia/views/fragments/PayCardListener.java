/*
 * Receives the chosen payment method as a type (1 card, 2 Alipay, 3 new card, 4 balance), with the
 * card set only for type 1.
 */
package com.mirilia.views.fragments;

import android.support.annotation.Nullable;

import com.mirilia.model.pay.CardBean;

public interface PayCardListener
{
	void onPaySelected(int type, @Nullable CardBean card);
}
