/*
 * Shows a petrol-card recharge panel: either an add-card row or the selected card's type and
 * masked number, above a three-column grid of recharge options. Callers supply the options through
 * setRechargeList and the card state through updateCardView. Tapping either row opens
 * PetroCardsActivity, with IntentType 0 for adding a card or 1 with the current card attached. The
 * card returned to onActivityResult becomes the new selection. The inflated root view is cached,
 * so later onCreateView calls reuse the same widgets, list and adapter.
 */
package com.mirilia.views.fragments.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.recharge.RechargeBean;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.recharge.PetroCardsActivity;
import com.mirilia.views.adapters.recharge.RechargeMobileAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽油卡
 */

public class RechargeCardFragment extends Fragment {

    /**
     * Used for both launches of PetroCardsActivity.
     */
    public static int REQUEST_CODE_PETRO_CARD = 1110;
    private View rootView;
    private RecyclerView cardList;
    private RechargeMobileAdapter adapter;
    private List<RechargeBean> rechargeList;
    private LinearLayout addCardLayout, cardLayout;
    private TextView cardTypeView, cardNumberView;
    private RechargeBean selectedCard;
    private int petroCardType;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 0:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    /**
     * Stores the card type under "type"; onCreateView reads it back with a default of 1.
     */
    public static RechargeCardFragment newInstance(int type) {
        Bundle args = new Bundle();
        RechargeCardFragment fragment = new RechargeCardFragment();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read on every onCreateView call, even when the cached rootView is reused.
        petroCardType = getArguments().getInt("type", 1);
        // Only the first call inflates and wires the views; after that the same rootView is
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recharge_petrol, container, false);
            addCardLayout = rootView.findViewById(R.id.layout_fragment_recharge_petrol_add_card);
            addCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PetroCardsActivity.class);
                    // IntentType 0 opens the activity with no card attached.
                    intent.putExtra("IntentType", 0);
                    intent.putExtra("PetroCardType", petroCardType);
                    startActivityForResult(intent, REQUEST_CODE_PETRO_CARD);

                }
            });
            cardLayout = rootView.findViewById(R.id.layout_fragment_recharge_petrol_card);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PetroCardsActivity.class);
                    Bundle bundle = new Bundle();
                    // Attaches the current selection, which can be null if none has been set.
                    bundle.putSerializable("bean", selectedCard);
                    intent.putExtras(bundle);
                    intent.putExtra("IntentType", 1);
                    intent.putExtra("PetroCardType", petroCardType);
                    startActivityForResult(intent, REQUEST_CODE_PETRO_CARD);

                }
            });
            cardTypeView = rootView.findViewById(R.id.tv_fragment_recharge_petrol_card_type);
            cardNumberView = rootView.findViewById(R.id.tv_fragment_recharge_petrol_card_num);
            cardList = rootView.findViewById(R.id.rc_fragment_recharge_petrol);
            initRecycler();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initRecycler() {
        rechargeList = new ArrayList<>();
        // The adapter shares rechargeList, so setRechargeList changes what it shows without
        // creating a new adapter.
        adapter = new RechargeMobileAdapter(rechargeList, 2);
        // The options are laid out three per row.
        cardList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        cardList.setAdapter(adapter);
    }

    /**
     * Requires that onCreateView has run, since the list and adapter are created there. A null
     * list is ignored and the current options stay.
     */
    public void setRechargeList(List<RechargeBean> list) {
        if (list != null) {
            rechargeList.clear();
            rechargeList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With hasCard true, the bean becomes the selection even when it is null, but the text views
     * change only for a non-null bean. With hasCard false, only the visibility is switched and
     * selectedCard is left as it is.
     */
    public void updateCardView(boolean hasCard, RechargeBean bean) {
        if (hasCard) {
            selectedCard = bean;
            if (bean != null) {
                cardTypeView.setText(bean.getChargeName() + "");
                // The card number is shown through StringUtils.maskMiddle rather than in full.
                cardNumberView.setText(StringUtils.maskMiddle(bean.getGamenum(), 0, 4));
            }
            addCardLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            addCardLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
        }
    }

    public RechargeBean getSelectedCard() {
        return selectedCard;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Expects data and its extras to be present. A returned null card switches the panel back
        // to the add-card row.
        selectedCard = (RechargeBean) data.getExtras().getSerializable("card");
        if (selectedCard == null) {
            updateCardView(false, selectedCard);
        } else {
            updateCardView(true, selectedCard);
        }


    }
}
