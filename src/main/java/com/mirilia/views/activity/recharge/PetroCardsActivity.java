/*
 * Lists the recharge cards bound to the current user for one card type, lets the user add a card
 * or pick one, and hands the picked card back to the calling screen. onCreate reads the user id,
 * the card type and any preselected card, then queryGameIds posts a JSON command to the active
 * server on a background thread. The network callbacks only post message codes to resultHandler.
 * That handler refreshes cardList and the adapter, shows error toasts, or queries again after a
 * successful add. Picking a card, or backing out after the preselected card vanished, ends the
 * screen with result code 1010 and a "card" extra.
 */
package com.mirilia.views.activity.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.recharge.AddGamescCardReqBean;
import com.mirilia.model.recharge.AddGamescCardResBean;
import com.mirilia.model.recharge.GetGameidsReqBean;
import com.mirilia.model.recharge.GetGameidsResBean;
import com.mirilia.model.recharge.RechargeBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.recharge.RechargeCardAdapter;
import com.mirilia.views.common.dialog.RechargeCardDialog;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PetroCardsActivity extends MangerActivity {

    /**
     * Action codes the adapter passes to onCardAction: 0 starts adding a card, 1 returns that
     * row's card to the caller, and any other value opens the card's detail screen.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_CARD = 1;
    private RecyclerView recyclerView;
    private AppToolbar toolbar;
    private RechargeCardAdapter adapter;
    private List<RechargeBean> cardList;
    private View networkErrorView;
    private LoadingDialog2 loadingDialog;
    /**
     * Last parsed query response. The HTTP callback writes it before sending message 1, and
     * resultHandler case 1 reads it.
     */
    private BaseResponseBean<GetGameidsResBean> gameIdsResponse;
    /**
     * Last parsed add-card response, kept across calls. resultHandler case 0 shows its message as
     * a toast whenever it has one, including after a failed list query.
     */
    private BaseResponseBean<AddGamescCardResBean> addCardResponse;
    private int userId;//用户ID
    @Deprecated
    private int intentType;//跳转到此界面的方式
    private int petroCardType;//充值卡类型
    private RechargeBean selectedCard;//已选的卡片
    /**
     * Set to true in resultHandler when the reloaded list no longer holds selectedCard's number.
     * onBackPressed then returns a null card.
     */
    private boolean selectionCleared = false;//重置已选卡片
    /**
     * Used for both child screens. onActivityResult does not check it and reloads on any
     * RESULT_OK.
     */
    private int requestCode = 6545;
    private ImageView errorIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_petrol_card);
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        // Defaults to 1. It is sent as the query's type and as the add command's charge type, and
        // the value 2 moves adding to a separate screen.
        petroCardType = getIntent().getIntExtra("PetroCardType", 1);
        intentType = getIntent().getIntExtra("IntentType", 0);
        // Card the caller had selected. resultHandler case 1 checks it against each reloaded list.
        selectedCard = (RechargeBean) getIntent().getExtras().getSerializable("bean");
        initViews();
        initRecyclerView();
        queryGameIds(userId + "", petroCardType);
    }

    private void initViews() {
        errorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the drawable as an animated GIF and caches its source data on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_recharge_petrol);
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rc_activity_recharge_petrol_card);
        networkErrorView = findViewById(R.id.ic_gold_ay_convert_network_error);
        // One dialog shared by both requests. Each request shows it, and resultHandler dismisses
        // it on message 1 or 0.
        loadingDialog = new LoadingDialog2(this);
    }

    private void initRecyclerView() {
        cardList = new ArrayList<>();
        // The adapter holds this same list instance, so the handler changes cardList in place and
        // calls notifyDataSetChanged instead of replacing the list.
        adapter = new RechargeCardAdapter(this, cardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setListener(new RechargeCardAdapter.OnCardActionListener() {
            @Override
            public void onCardAction(int actionType, int positon) {
                if (actionType == TYPE_ADD) {
                    // Type 2 cards are added through PetroAddCardActivity, and its RESULT_OK
                    // reloads the list. Other types enter the number in a dialog here.
                    if (petroCardType == 2) {
                        Intent intent = new Intent(PetroCardsActivity.this, PetroAddCardActivity.class);
                        intent.putExtra("type", petroCardType);
                        startActivityForResult(intent, requestCode);
                    } else {
                        final RechargeCardDialog dialog = new RechargeCardDialog(PetroCardsActivity.this);
                        dialog.show();
                        dialog.setOkButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only input accepted by StringUtils.isValidNumber is sent. On bad
                                // input the dialog stays open so the user can correct it.
                                if (StringUtils.isValidNumber(0, dialog.getInputView().getText().toString())) {
                                    addGameCard(userId + "", dialog.getInputView().getText().toString(), petroCardType);
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.showToast(PetroCardsActivity.this, "卡号输入有误");
                                }
                            }
                        });
                        dialog.setCancelButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (actionType == TYPE_CARD) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("card", cardList.get(positon));
                    intent.putExtras(bundle);
                    // The caller receives the chosen card under "card" with result code 1010, not
                    // RESULT_OK.
                    setResult(1010, intent);
                    finish();
                } else {
                    Intent i = new Intent(PetroCardsActivity.this, PetroCardDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Card", cardList.get(positon));
                    i.putExtras(bundle);
                    // Started for a result so that a RESULT_OK from the detail screen reloads the
                    // list.
                    startActivityForResult(i, requestCode);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 添加加油卡信息
     */
    private void addGameCard(String uid, String gamenum, int cardType) {
        // The dialog stays up until message 0 arrives. On success it stays up through message 3
        // and the follow-up query, until message 1 or 0.
        loadingDialog.show();
        BaseRequestBean<AddGamescCardReqBean> addGamescCardReqBeanBaseRequestBean = new BaseRequestBean<>();
        // The command order names one command, and commandNum is taken from its length, so it is 1
        // here.
        addGamescCardReqBeanBaseRequestBean.setCommandOrder(new String[]{"ADDGAMESCARD"});
        addGamescCardReqBeanBaseRequestBean.setCommandNum(addGamescCardReqBeanBaseRequestBean.getCommandOrder().length);
        addGamescCardReqBeanBaseRequestBean.setCommand(new AddGamescCardReqBean());

        // AddGamescCard is an inner class, so it is created through the command instance with the
        // qualified new syntax.
        AddGamescCardReqBean.AddGamescCard addGamescCard = addGamescCardReqBeanBaseRequestBean.getCommand().new AddGamescCard();
        addGamescCard.setUid(uid);
        addGamescCard.setGamenum(gamenum);
        addGamescCard.setChargeType(cardType);
        addGamescCardReqBeanBaseRequestBean.getCommand().setADDGAMESCARD(addGamescCard);

        // The request is serialized on the calling thread. Only the post runs through ThreadUtils.
        final String postString = new Gson().toJson(addGamescCardReqBeanBaseRequestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(PetroCardsActivity.this, DomainCache.getActiveDomain().getServerUrl().toString(), postString, new HttpCallback() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Type jsonType = new TypeToken<BaseResponseBean<AddGamescCardResBean>>() {
                            }.getType();
                            addCardResponse = new Gson().fromJson(json, jsonType);
                            // Server time is stored only when it is positive, so a response
                            // without it leaves TimestampHolder unchanged.
                            if (addCardResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(addCardResponse.getUnixTime());
                            }
                            // Result 1 means the card was added, and message 3 triggers a fresh
                            // query instead of inserting the card locally. Any other result, a
                            // parse error or a null anywhere in this chain leads to message 0.
                            if (addCardResponse.getCommand().getADDGAMESCARD().getResult() == 1) {
                                resultHandler.sendEmptyMessage(3);
                            } else {
                                resultHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            resultHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        resultHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request response, IOException e) {
                        resultHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * 根据用户id和充值卡类型查询绑定了的卡号信息
     */
    private void queryGameIds(String uid, int cardType) {
        // On the add path the dialog is already showing, and showing it again keeps it up for the
        // reload.
        loadingDialog.show();
        BaseRequestBean<GetGameidsReqBean> queryGameidsFormUidReqBeanBaseRequestBean = new BaseRequestBean<>();
        queryGameidsFormUidReqBeanBaseRequestBean.setCommandOrder(new String[]{"GETGAMEIDSBYUID"});
        queryGameidsFormUidReqBeanBaseRequestBean.setCommandNum(queryGameidsFormUidReqBeanBaseRequestBean.getCommandOrder().length);
        queryGameidsFormUidReqBeanBaseRequestBean.setCommand(new GetGameidsReqBean());

        GetGameidsReqBean.GetGameids getGameids = queryGameidsFormUidReqBeanBaseRequestBean.getCommand().new GetGameids();
        getGameids.setUid(uid);
        getGameids.setType(cardType);
        queryGameidsFormUidReqBeanBaseRequestBean.getCommand().setGETGAMEIDSBYUID(getGameids);

        final String postString = new Gson().toJson(queryGameidsFormUidReqBeanBaseRequestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(PetroCardsActivity.this, DomainCache.getActiveDomain().getServerUrl().toString(), postString, new HttpCallback() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Type jsonType = new TypeToken<BaseResponseBean<GetGameidsResBean>>() {
                            }.getType();
                            gameIdsResponse = new Gson().fromJson(json, jsonType);
                            if (gameIdsResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(gameIdsResponse.getUnixTime());
                            }
                            // Result 1 sends message 1, which rebuilds the list from
                            // gameIdsResponse. Other results or exceptions send 0, which only
                            // dismisses the dialog and may toast the stored add-card message.
                            if (gameIdsResponse.getCommand().getGETGAMEIDSBYUID().getResult() == 1) {
                                resultHandler.sendEmptyMessage(1);
                            } else {
                                resultHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            resultHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        resultHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request response, IOException e) {
                        resultHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the activity.
     * handleMessage therefore runs there, whatever thread the HTTP callbacks use. Codes: 1 means
     * the list loaded, 0 means failure, 3 means a card was added.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    // Clearing and refilling keeps the list instance the adapter holds. The second
                    // notifyDataSetChanged is what shows the new rows.
                    cardList.clear();
                    if (gameIdsResponse.getCommand().getGETGAMEIDSBYUID().getData() != null &&
                            gameIdsResponse.getCommand().getGETGAMEIDSBYUID().getData().size() > 0) {
                        cardList.addAll(gameIdsResponse.getCommand().getGETGAMEIDSBYUID().getData());
                    }
                    // One extra entry built with 1 is always appended after the server cards, so
                    // the list is never empty, even when the data is null or empty.
                    cardList.add(new RechargeBean(1));
                    adapter.notifyDataSetChanged();

                    // 已选卡片不在列表中时重置
                    if (selectedCard != null) {
                        selectionCleared = true;
                        // Only entries with view type 0 are compared, by card number. Example: the
                        // selected card is "6222" and the server returns only "6333", so nothing
                        // matches, selectionCleared stays true and selectedCard becomes null. If
                        // "6222" is returned, the loop breaks with selectionCleared false.
                        for (RechargeBean bean : cardList) {
                            if (bean.getViewType() == 0) {
                                if (bean.getGamenum().equals(selectedCard.getGamenum())) {
                                    selectionCleared = false;
                                    break;
                                }
                            }
                        }
                        if (selectionCleared) {
                            selectedCard = null;
                        }
                    }
                    break;
                case 0:
                    loadingDialog.dismiss();
                    // addCardResponse is null until the first add attempt, so a failure before
                    // then only dismisses the dialog.
                    if (addCardResponse != null && addCardResponse.getCommand().getADDGAMESCARD().getData() != null &&
                            !TextUtils.isEmpty(addCardResponse.getCommand().getADDGAMESCARD().getData().getMsg())) {
                        ToastUtils.showToast(PetroCardsActivity.this, addCardResponse.getCommand().getADDGAMESCARD().getData().getMsg());
                    }
                    break;
                case 3:
                    // Reloads after a successful add. The loading dialog stays shown into the new
                    // request.
                    queryGameIds(userId + "", petroCardType);
                    break;

            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use the same request code, so a RESULT_OK from either one reloads the
        // cards.
        if (resultCode == Activity.RESULT_OK) {
            queryGameIds(userId + "", petroCardType);
        }
    }

    @Override
    public void onBackPressed() {
        // A null "card" with code 1010 tells the caller its earlier selection is gone. Otherwise
        // finish sets no result, so the caller gets RESULT_CANCELED and no card.
        if (selectionCleared) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("card", null);
            intent.putExtras(bundle);
            setResult(1010, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
