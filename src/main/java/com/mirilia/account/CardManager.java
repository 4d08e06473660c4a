/*
 * Keeps an in-memory, per-process copy of the user's credit cards, debit cards and wallets, seeded
 * from a per-user card cache and refreshed by background web-service threads. init() must run
 * first, since every pull method returns early until it has. Each pull sets its own loading flag
 * and starts a thread that reports back to one of three Handlers. Each Handler clears its flag,
 * replaces its list and notifies the registered listeners. Pay-later state, source type and pay
 * country code are plain static fields that all callers share, apart from the per-user card data.
 */
package com.mirilia.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mirilia.application.AppApplication;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.Debit;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.model.paylater.PayLaterDetailBean;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.task.GetUserAllWalletThread;
import com.mirilia.webservice.task.GetUserCreditInfoThread;
import com.mirilia.webservice.task.GetUserDebitInfoThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManager {
    private static final String TAG = "CardManager";

    /**
     * Volatile so that the double-checked locking in getInstance() never hands out a partly built
     * instance to another thread.
     */
    private static volatile CardManager instance;

    /**
     * Holds the application context, set once by init(), so this long-lived singleton does not
     * keep an Activity alive.
     */
    private Context context;

    /**
     * Gates all pull methods. Cleared by reset() so that the next init() rebuilds the lists and
     * reloads the cache.
     */
    private boolean initialized = false;

    /**
     * The three lists are created in init(). Before that they stay null, except that addCard() can
     * create cards on its own.
     */
    private ArrayList<WalletBean> wallets;
    private ArrayList<CardBean> cards;
    private ArrayList<Debit> debits;

    private String cardToken;
    /**
     * Stored as given, with no range check against the size of cards.
     */
    private int selectedIndex;

    private ArrayList<WalletListener> walletListeners;
    private ArrayList<CardListener> cardListeners;
    private ArrayList<DebitListener> debitListeners;
    /**
     * payLaterFlag false普适性判断 true后付费判断
     */
    public static Boolean payLaterFlag = false;
    /**
     * sourceType 0普普通通，1餐厅支付
     */
    public static int sourceType = 0 ;
    /**
     * payCountryCode 后付费对应国家code
     */
    public static String payCountryCode;
    /**
     * 后付费对象对象
     */
    public static PayLaterDetailBean payLaterDetail;


    /**
     * Each flag is set when a pull starts and cleared by its Handler on any reply, whatever
     * msg.what is. While a flag is set, further calls to that pull are dropped rather than queued.
     */
    private boolean cardsLoading = false;
    private boolean walletsLoading = false;
    private boolean debitsLoading = false;

    /**
     * Set from the cache file in loadCachedCards() and replaced by the "HavePwd" value of each
     * successful credit-card reply.
     */
    private boolean hasPassword = false;

    /**
     * Only setUserId() writes this. init() uses its own userId argument for the cache and does not
     * store it here.
     */
    private String userId;

    /**
     * Written by pullWallets() and read later by walletHandler. Only a wallet whose country equals
     * this value exactly gets the returned balance.
     */
    String country = null;    //当前用于拉取钱包的国家

    public static PayLaterDetailBean getPayLaterDetail() {
        return payLaterDetail;
    }

    public static void setPayLaterDetail(PayLaterDetailBean payLaterDetail) {
        CardManager.payLaterDetail = payLaterDetail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The first call creates the instance, and with it the three Handlers declared as field
     * initializers. Those Handlers bind to the Looper of the thread making that first call, so
     * replies are handled on that thread.
     */
    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }

        return instance;
    }

    /**
     * Empties the lists and marks the manager uninitialized but keeps the instance, its context
     * and its listeners.
     */
    public static void reset() {
        if (instance != null) {
            instance.clearData();
        }
    }

    private CardManager() {

    }

    /**
     * The null checks cover a reset() that arrives before init() has ever created the lists.
     */
    private void clearData() {
        initialized = false;
        if (wallets != null) {
            wallets.clear();
        }
        if (cards != null) {
            cards.clear();
        }
        if (debits != null) {
            debits.clear();
        }
    }

    /**
     * 初始化CardManager，读取本地缓存的卡数据
     *
     * @param userId  用户id
     * @return true：初始成功
     */
    public boolean init(Context context, String userId) {
        // A second call returns at once and ignores its arguments, even a different userId, until
        // reset() is called.
        if (initialized) {
            return initialized;
        }

        // This must come before loadCachedCards(), which reads from this.context. If no context
        // was ever supplied, the cache is skipped and cards starts empty.
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        wallets = new ArrayList<>();
        cards = new ArrayList<>();
        debits = new ArrayList<>();


        // Returns null when there is no context or userId is empty. It returns an empty list when
        // the cached string does not parse.
        List<CardBean> cardList = loadCachedCards(userId);

        if (!ValidationUtils.isEmpty(cardList)) {
            cards.addAll(cardList);
        }

        initialized = true;

        return initialized;
    }

    /**
     * 重新拉取credit数据
     */
    public void pullCreditCards() {
        // Returns without doing anything, wallets and debits included, until init() has run or
        // while a credit pull is still waiting for its reply.
        if (!initialized || cardsLoading) {
            return;
        }
        cardsLoading = true;
        LogHelper.logDebug(TAG, "pullOrRefreshCreditCardList()");
        //1.获取信用卡信息web服务
        new GetUserCreditInfoThread(context, String.valueOf(AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()), cardHandler).start();
        // A credit refresh also refreshes wallets and debit cards. Each one still skips itself if
        // its own pull is already in flight.
        pullWallets();
        pullDebitCards();
    }

    /**
     * 重新拉取wallet数据
     */
    public void pullWallets() {
        if (!initialized || walletsLoading) {
            return;
        }
        walletsLoading = true;
        // Picks the country in priority order: a location the user chose, then the saved value
        // when the saved city key is non-empty, then the GPS country. The GPS step leaves the
        // previous value of country in place when there is no GPS location.
        if (LocationConstant.sUserLocation != null) {
            //如果用户主动改过了国家，那么使用用户选择的国家
            country = LocationConstant.sUserLocation.getProvince();

        } else if (!TextUtils.isEmpty(SharedPrefs.getString2(context, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY))) {
            //为本地SharedPrefs保存的国家
            country = SharedPrefs.getString2(context, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        } else {
            //如果用户没有主动改过地址，还是拿google请求返回的地址为准
            if (LocationConstant.sGpsLocation != null) {
                country = LocationConstant.sGpsLocation.getCountry();
            }
        }
        //如果当前位置为空 直接设置为美国
        if (TextUtils.isEmpty(country) || country == null) {
            // A country still empty after every source falls back to "United States". For example,
            // no user choice, no saved city and no GPS location leads here.
            country = "United States";
        } else if (country.equals("中国")||country.equals("中國")) {
            country = "China";
        }
        //1.获取钱包信息web服务
        new GetUserAllWalletThread(context, country, String.valueOf(AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()), walletHandler).start();
    }

    /**
     * 重新拉取debit数据
     */
    public void pullDebitCards() {
        // The same guard as the other pulls. The thread is given an empty string as its third
        // argument.
        if (!initialized || debitsLoading) {
            return;
        }
        debitsLoading = true;
        LogHelper.logDebug(TAG, "pullOrRefreshDebitCardList()");
        //1.获取借记卡信息web服务
        new GetUserDebitInfoThread(context, String.valueOf(AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid()), "", debitHandler).start();
    }

    /**
     * 获取credit卡列表,如果需要刷新，请使用pullCreditCards()；
     */
    public ArrayList<CardBean> getCards() {

        // Returns the live list, not a copy. It is null before init(), and callers see it change
        // when cardHandler replaces its contents.
        return cards;
    }

    /**
     * 缓存卡信息
     */
    public void saveCardList(String userId, String cardList, boolean hasPassword) {

        // Writes the same two keys in the "card" store that loadCachedCards() reads. It touches
        // neither the in-memory cards nor the hasPassword field.
        SharedPrefs.putStringToFile(context, "cardList_" + userId, cardList, "card");
        SharedPrefs.putBooleanToFile(context, "HavePwd_" + userId, hasPassword, "card");
    }


    public boolean hasPassword() {
        return hasPassword;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void addCard(CardBean card) {
        if (null == cards) {
            cards = new ArrayList<>();
        }
        // A null card, or one equal to a card already in the list, is ignored. A new card goes to
        // index 0, so the newest card comes first.
        if (card != null && !cards.contains(card)) {
            cards.add(0, card);
        }
    }


    private List<CardBean> loadCachedCards(String userId) {

        if (context == null || TextUtils.isEmpty(userId))
            return null;

        // As a side effect, this replaces hasPassword with the cached flag, which defaults to
        // false.
        hasPassword = SharedPrefs.readBooleanFromFile(context, "HavePwd_" + userId, false, "card");
        // Starts as an empty list, so that if parsing throws, an empty list is returned instead of
        // null.
        List<CardBean> cardList = new ArrayList<>();
        String cardListStr = SharedPrefs.readStringFromFile(context, "cardList_" + userId, "", "card");
        LogHelper.logDebug(TAG, "cardList::" + cardListStr);
        JSONArray array;
        try {
            // A missing cache reads as "". That is not a valid JSON array, so it throws
            // JSONException, is caught, and gives an empty list.
            array = new JSONArray(cardListStr);
            cardList = ProducerWebService.parseCardList(array);

        } catch (JSONException E) {
            E.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cardList;

    }

    public void addCardListener(CardListener listener) {
        if (cardListeners == null) {
            cardListeners = new ArrayList<>();
        }
        // A duplicate registration is skipped, so each listener is notified at most once per
        // change. The wallet and debit variants below follow the same rules.
        if (!cardListeners.contains(listener)) {
            cardListeners.add(listener);
        }
    }

    public void removeCardListener(CardListener listener) {
        if (listener != null && cardListeners != null && cardListeners.contains(listener)) {
            cardListeners.remove(listener);
        }
    }

    public void addWalletListener(WalletListener listener) {
        if (walletListeners == null) {
            walletListeners = new ArrayList<>();
        }
        if (!walletListeners.contains(listener)) {
            walletListeners.add(listener);
        }
    }

    public void removeWalletListener(WalletListener listener) {
        if (listener != null && walletListeners != null && walletListeners.contains(listener)) {
            walletListeners.remove(listener);
        }
    }



    public void addDebitListener(DebitListener listener) {
        if (debitListeners == null) {
            debitListeners = new ArrayList<>();
        }
        if (!debitListeners.contains(listener)) {
            debitListeners.add(listener);
        }
    }

    public void removeDebitListener(DebitListener listener) {
        if (listener != null && debitListeners != null && debitListeners.contains(listener)) {
            debitListeners.remove(listener);
        }
    }

    public interface CardListener {
        void onCardsChanged();
    }

    public interface DebitListener {
        void onDebitsChanged();
    }

    /**
     * Case-insensitive match on the wallet country, returning the first match. It returns null for
     * an empty country, before init() or when nothing matches.
     */
    public WalletBean getWalletByCountry(String country) {
        WalletBean wallet = null;
        if (TextUtils.isEmpty(country)) {
            return wallet;
        }

        if (wallets == null) {
            return wallet;
        }

        for (int i = 0; i < wallets.size(); i++) {
            wallet = wallets.get(i);
            if (wallet != null && country.equalsIgnoreCase(wallet.getCountry())) {
                return wallet;
            }
        }

        return null;
    }

    /**
     * The same lookup as getWalletByCountry(), matched on the currency unit instead.
     */
    public WalletBean getWalletByCurrency(String currency) {
        WalletBean wallet = null;
        if (TextUtils.isEmpty(currency)) {
            return wallet;
        }

        if (wallets == null) {
            return wallet;
        }

        for (int i = 0; i < wallets.size(); i++) {
            wallet = wallets.get(i);
            if (wallet != null && currency.equalsIgnoreCase(wallet.getCurrenctUnit())) {
                return wallet;
            }
        }

        return null;
    }


    /**
     * Returns the currency unit of the first wallet whose country matches, ignoring case. For
     * example, "china" matches a wallet whose country is "China".
     */
    public String getCurrencyByCountry(String country) {
        String currency = null;
        if (TextUtils.isEmpty(country)) {
            return currency;
        }

        if (wallets == null) {
            return currency;
        }

        for (int i = 0; i < wallets.size(); i++) {
            WalletBean wallet = wallets.get(i);
            if (wallet != null && country.equalsIgnoreCase(wallet.getCountry())) {
                return wallet.getCurrenctUnit();
            }
        }

        return null;


    }

    /**
     * With no context or an empty userId nothing is written, and getDefaultCardId() then returns
     * null.
     */
    public void saveDefaultCardId(Context context, String userId, String cardId) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        // Stored apart from the card cache, in the "mirilia_card" store.
        SharedPrefs.putStringToFile(context, "default_cid_" + userId, cardId, "mirilia_card");
    }

    public String getDefaultCardId(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return null;
        }
        return SharedPrefs.readStringFromFile(context, "default_cid_" + userId, null,
                "mirilia_card");
    }

    /**
     * Picks the card whose id matches the saved default, ignoring case. With no saved id it
     * returns the first card. A saved id that matches no card is replaced by the first card's id
     * before that card is returned.
     */
    public CardBean getDefaultCard(Context context, String userId) {
        String cardId = getDefaultCardId(context, userId);
        CardBean defaultCard = null;

        if (cards == null || cards.size() <= 0) {
            return defaultCard;
        }

        // No saved default yet: the first card is returned but not saved as the default.
        if (TextUtils.isEmpty(cardId)) {
            return cards.get(0);
        }

        for (CardBean card : cards) {
            if (cardId.equalsIgnoreCase(card.getId())) {
                return card;
            }
        }
        // For example, a saved id "c9" with cards [c1, c2] finds no match, saves "c1" as the
        // default and returns c1.
        if (cards.get(0) != null) {
            saveDefaultCardId(context, userId, cards.get(0).getId());
        }

        return cards.get(0);
    }



    /**
     * Receives the credit-card reply. On msg.what == 1, msg.obj is a map holding the card list
     * under "List" and the password flag under "HavePwd".
     */
    private Handler cardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogHelper.logDebug(TAG, "getCardHandler. handleMessage()  " + msg.what);

            super.handleMessage(msg);
            // Cleared before the result check, so a failed reply also lets pullCreditCards() run
            // again.
            cardsLoading = false;
            if (msg.what == 1) {
                HashMap<String, Object> responseData = (HashMap<String, Object>) msg.obj;

                ArrayList<CardBean> creditList = (ArrayList<CardBean>) responseData.get("List");

                cards.clear();
                // cards was emptied on the line above, so the first test always holds and the
                // reply list replaces the old contents.
                if (ValidationUtils.isEmpty(cards)
                        || (!ValidationUtils.isEmpty(creditList) && !ValidationUtils.isEmpty(cards) && (creditList.size() != cards.size()))) {
                    cards.addAll(creditList);
                }

                // Listeners are notified only after both the list and the password flag have been
                // updated.
                hasPassword = (Boolean) responseData.get("HavePwd");

                if (cardListeners != null) {
                    for (CardListener listener : cardListeners) {
                        listener.onCardsChanged();
                    }
                }

            }

        }
    };

    /**
     * On msg.what == 1, msg.obj is the debit-card list itself, not a map.
     */
    private Handler debitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogHelper.logDebug(TAG, "getDebitHandler. handleMessage()  " + msg.what);

            super.handleMessage(msg);
            debitsLoading = false;
            if (msg.what == 1) {
                ArrayList<Debit> debitList = (ArrayList<Debit>) msg.obj;
                // The list is emptied before the reply is copied in. An empty or null reply leaves
                // no debit cards, and listeners are still notified.
                debits.clear();
                if (!ValidationUtils.isEmpty(debitList)) {
                    debits.addAll(debitList);
                }
                if (debitListeners != null) {
                    for (DebitListener listener : debitListeners) {
                        listener.onDebitsChanged();
                    }
                }
            }
        }
    };

    public ArrayList<Debit> getDebits() {
        return debits;
    }


    /**
     * On msg.what == 1, msg.obj is the raw JSON reply. Its "List" array holds the wallets and its
     * "Wallet" object holds the balance for the requested country.
     */
    private Handler walletHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogHelper.logDebug(TAG, "getWalletHandler. handleMessage()  " + msg.what);
            super.handleMessage(msg);
            walletsLoading = false;
            if (msg.what == 1) {
                JSONObject jsonObj = (JSONObject) msg.obj;
                JSONArray jsonArray = jsonObj.optJSONArray("List");
                JSONObject moneyJson = jsonObj.optJSONObject("Wallet");
                // Old wallets are dropped even when the reply has no "List" array. In that case
                // the list stays empty and no listener is notified.
                wallets.clear();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WalletBean wallet = WalletBean.parseFromJsonObj(jsonArray.optJSONObject(i));
                        // This is an exact, case-sensitive match with the country sent in
                        // pullWallets(), and only that wallet gets the balance. A missing "Wallet"
                        // object, or a "Wallet" without a numeric "money", gives 0.0.
                        if (wallet.getCountry().equals(country)) {
                            if (null == moneyJson) {
                                wallet.setBalance(0.0);
                            } else {
                                wallet.setBalance(moneyJson.optDouble("money", 0));
                            }
                        }
                        wallets.add(wallet);
                    }
                    // Listeners are told once, after the whole array has been parsed, not once per
                    // wallet.
                    if (walletListeners != null) {
                        for (WalletListener listener : walletListeners) {
                            listener.onWalletsChanged();
                        }

                    }

                }
            }
        }
    };

    public interface WalletListener {
        void onWalletsChanged();
    }

    public static int getSourceType() {
        return sourceType;
    }

    public static void setSourceType(int sourceType) {
        CardManager.sourceType = sourceType;
    }

    public static String getPayCountryCode() {
        return payCountryCode;
    }

    public static void setPayCountryCode(String payCountryCode) {
        CardManager.payCountryCode = payCountryCode;
    }

    /**
     * Returns the shared static flag, so a value set by one caller is seen by all others.
     */
    public static Boolean isPayLater() {
        return payLaterFlag;
    }

    public static void setPayLater(Boolean payLater) {
        payLaterFlag = payLater;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }


}
