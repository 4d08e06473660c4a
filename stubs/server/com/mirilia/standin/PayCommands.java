package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of payment, cards and the payment password, and
 * the state that the parts paying through it share:
 * <ul>
 * <li>the payment password (kept as the app sends it, PasswordEncoder.encode of the PIN): its check
 * (VERIFYUSERPWD) counts wrong tries, refuses all after MAX_WRONG_TRIES until a reset, and issues a
 * pay evidence, "temporary" for one payment screen or "fixed" for the payment code; changing it
 * (SETUSERPWD) needs a check of the old one (Type "savepwd") first;</li>
 * <li>saved cards (GETUSERCREDITINFO, ADDUSERCREDIT, DELUSERCREDIT): a card is kept as its last four
 * digits, brand and expiry, never its full number; the first card sets the payment
 * password (Type "setpwd"), and a set password is reset the same way with one of the saved cards;
 * further cards and removals need a pay evidence;</li>
 * <li>the wallet (GETUSEROPENWALLETINFO): the user's balance, {@link ServerState.User#balance}, and coins
 * (RechargeCommands' gold wallet);</li>
 * <li>debit cards for receiving money (GETUSERDEBITLIST);</li>
 * <li>the payment code (GETPAYCODE) and the order a shop's scan of it paid (GETORDERSHISTORY, Type
 * "new_order");</li>
 * <li>what card forms offer: billing countries (GETCREDITCOUNTRYLIST; their zones are
 * WalletCommands' GETCREDITZONELIST) and kinds of identity paper (ALLPAPERTYPES), from
 * billing.json;</li>
 * <li>buying a shop's deal (ADDBUSINESSCOUPON, from shops.json's "Coupon" lists) and its voucher
 * codes (GETUSERBUSINESSCOUPON); the balance a checkout may use (GETUSERALLCHARGEBALANCE).</li>
 * </ul>
 * Cards, debit cards and payment passwords are seeded from cards.json. Other parts' commands pay
 * through {@link #hasPassword}, {@link #evidenceValid}, {@link #card} and {@link #pay}. The card
 * gateway charges nothing: a card payment only checks that the card is the payer's.
 */
public class PayCommands implements CommandHandlers {

    /** After this many wrong payment passwords in a row the check refuses until a reset */
    static final int MAX_WRONG_TRIES = 5;

    /** The wallet every balance is kept in */
    static final String WALLET_COUNTRY = "United States";
    static final String WALLET_CURRENCY = "USD";
    static final String WALLET_SYMBOL = "$";

    /** What a payment code pays with when it names no card */
    static final String BALANCE = "0";

    /** ErrorCode of GETPAYCODE when the fixed pay evidence is not (or no longer) the user's */
    static final int PAY_CODE_EVIDENCE = 150;

    /** Decline codes of a refused payment (the app shows its decline_&lt;code&gt; string) */
    public static final String WRONG_EVIDENCE = "wrong_evidence";
    public static final String INSUFFICIENT_FUNDS = "insufficient_funds";
    public static final String UNKNOWN_CARD = "unknown_card";

    /** The part's state: each user's saved cards (as the app reads them), password and evidence. */
    static class Cards {
        final Map<Integer, JsonArray> saved = new HashMap<>();
        final Map<Integer, JsonArray> debits = new HashMap<>();
        /** The payment password, as the app sends it */
        final Map<Integer, String> passwords = new HashMap<>();
        final Map<Integer, Integer> wrongTries = new HashMap<>();
        /** The live pay evidence of each user, by type ("temporary", "fixed") */
        final Map<Integer, Map<String, String>> evidence = new HashMap<>();
        /** Users whose old password was just checked for a change (Type "savepwd") */
        final Set<Integer> changing = new HashSet<>();
        /** Each user's live payment code and what it pays with (a card id, or BALANCE) */
        final Map<Integer, String[]> payCodes = new HashMap<>();
        /** Orders paid by payment code that the code's screen has not shown yet */
        final Map<Integer, String> unshown = new HashMap<>();
        /** How many of each deal (shops.json "Coupon" id) were sold */
        final Map<String, Integer> sold = new HashMap<>();
        int nextId = 1;

        Cards() {
            for (Map.Entry<String, JsonElement> user : ServerState.data("cards.json").getAsJsonObject().entrySet()) {
                int uid = Integer.parseInt(user.getKey());
                JsonObject seed = user.getValue().getAsJsonObject();
                if (seed.has("payPassword")) {
                    passwords.put(uid, Codecs.encodePassword(text(seed, "payPassword")));
                }
                for (JsonElement card : seed.getAsJsonArray("cards")) {
                    JsonObject c = card.getAsJsonObject();
                    add(uid, text(c, "last4"), text(c, "brand"), text(c, "expiry"), text(c, "type"));
                }
                for (JsonElement debit : seed.getAsJsonArray("debits")) {
                    JsonObject d = debit.getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("debit_id", String.valueOf(nextId++));
                    entry.addProperty("bank_name", text(d, "bankName"));
                    entry.addProperty("bank_code", text(d, "bankCode"));
                    entry.addProperty("bank_account", masked(text(d, "last4")));
                    debits.computeIfAbsent(uid, k -> new JsonArray()).add(entry);
                }
            }
        }

        /** Saves a card as GETUSERCREDITINFO lists it */
        JsonObject add(int uid, String last4, String brand, String expiry, String type) {
            int id = nextId++;
            JsonObject info = new JsonObject();
            info.addProperty("Num", masked(last4));
            info.addProperty("ExpiryDate", expiry);
            info.addProperty("Brand", brand);
            JsonObject card = new JsonObject();
            card.addProperty("id", String.valueOf(id));
            card.addProperty("customer_id", "cus_" + id);
            card.addProperty("platform", "Stripe");
            card.addProperty("status", 1);
            card.addProperty("add_time", System.currentTimeMillis() / 1000);
            card.addProperty("Brand", brand);
            card.addProperty("CardEnd4", last4);
            card.addProperty("card_type", type);
            card.addProperty("credit_info", info.toString());
            saved.computeIfAbsent(uid, k -> new JsonArray()).add(card);
            return card;
        }

        String issue(int uid, String type) {
            String value = UUID.randomUUID().toString().replace("-", "");
            evidence.computeIfAbsent(uid, k -> new HashMap<>()).put("fixed".equalsIgnoreCase(type) ? "fixed" : "temporary", value);
            return value;
        }
    }

    /** A card or account number as the stand-in shows it: its last four digits only */
    static String masked(String last4) {
        return "**** " + last4;
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETUSERCREDITINFO", PayCommands::creditInfo);
        registry.command("VERIFYUSERPWD", PayCommands::verifyPassword);
        registry.command("SETUSERPWD", PayCommands::setPassword);
        registry.command("ADDUSERCREDIT", PayCommands::addCard);
        registry.command("DELUSERCREDIT", PayCommands::deleteCard);
        registry.command("GETUSEROPENWALLETINFO", PayCommands::wallets);
        registry.command("GETUSERDEBITLIST", PayCommands::debits);
        registry.command("GETPAYCODE", PayCommands::payCode);
        registry.command("GETCREDITCOUNTRYLIST", PayCommands::countries);
        registry.command("ALLPAPERTYPES", PayCommands::paperTypes);
        registry.command("GETUSERALLCHARGEBALANCE", PayCommands::balances);
        registry.command("ADDBUSINESSCOUPON", PayCommands::buyDeal);
        registry.command("GETUSERBUSINESSCOUPON", PayCommands::dealCodes);
    }

    static Cards cards(ServerState state) {
        return state.part(Cards.class, Cards::new);
    }

    // ---- what other parts' commands call -------------------------------------------------

    /** True when the user has set a payment password */
    public static boolean hasPassword(ServerState state, int uid) {
        Cards cards = cards(state);
        synchronized (cards) {
            return cards.passwords.containsKey(uid);
        }
    }

    /** True when the evidence is the user's live one, issued by a right payment password */
    public static boolean evidenceValid(ServerState state, int uid, String evidence) {
        Cards cards = cards(state);
        synchronized (cards) {
            Map<String, String> live = cards.evidence.get(uid);
            return evidence != null && !evidence.isEmpty() && live != null && live.containsValue(evidence);
        }
    }

    /** The user's saved card with this customer id or card id, or null */
    public static JsonObject card(ServerState state, int uid, String id) {
        Cards cards = cards(state);
        synchronized (cards) {
            for (JsonElement card : cards.saved.getOrDefault(uid, new JsonArray())) {
                JsonObject c = card.getAsJsonObject();
                if (id != null && !id.isEmpty() && (id.equals(text(c, "customer_id")) || id.equals(text(c, "id")))) {
                    return c.deepCopy();
                }
            }
            return null;
        }
    }

    /**
     * Pays fromBalance out of the user's wallet balance and the rest with the saved card named by
     * customerId (needed only when byCard is above 0; the stand-in's gateway charges nothing).
     * Returns null when paid, else the decline code: WRONG_EVIDENCE (the evidence is not the
     * user's live one), UNKNOWN_CARD or INSUFFICIENT_FUNDS; then nothing is taken.
     */
    public static String pay(ServerState state, int uid, String evidence, BigDecimal fromBalance, BigDecimal byCard,
                             String customerId) {
        if (!evidenceValid(state, uid, evidence)) {
            return WRONG_EVIDENCE;
        }
        return charge(state, uid, fromBalance, byCard, customerId);
    }

    /** What {@link #pay} does once the payment is allowed: UNKNOWN_CARD, INSUFFICIENT_FUNDS or null when paid */
    static String charge(ServerState state, int uid, BigDecimal fromBalance, BigDecimal byCard, String customerId) {
        if (byCard.signum() > 0 && card(state, uid, customerId) == null) {
            return UNKNOWN_CARD;
        }
        synchronized (state) {
            ServerState.User user = state.user(uid);
            if (fromBalance.signum() < 0 || user.balance.compareTo(fromBalance) < 0) {
                return INSUFFICIENT_FUNDS;
            }
            user.balance = user.balance.subtract(fromBalance);
        }
        return null;
    }

    /**
     * A shop of shops.json scans a payment code and charges amount: from the wallet balance or,
     * for a card, through the gateway (which charges nothing). The payment becomes a "shanhui"
     * order of the code's owner, which the code's screen is told of (GETORDERSHISTORY, Type
     * "new_order"). Returns the order id, or null for a code that is not live, a balance that
     * is short or a card no longer saved.
     */
    public static String scanPayCode(ServerState state, String payCode, String businessId, BigDecimal amount) {
        Cards cards = cards(state);
        int uid = 0;
        String source = null;
        synchronized (cards) {
            for (Map.Entry<Integer, String[]> live : cards.payCodes.entrySet()) {
                if (live.getValue()[0].equals(payCode)) {
                    uid = live.getKey();
                    source = live.getValue()[1];
                }
            }
        }
        boolean byBalance = BALANCE.equals(source);
        if (source == null || charge(state, uid, byBalance ? amount : BigDecimal.ZERO, byBalance ? BigDecimal.ZERO : amount, source) != null) {
            return null;
        }
        JsonObject shop = ShopCommands.shop(businessId);
        String orderId = "Q" + System.currentTimeMillis();
        JsonObject order = order(orderId, "shanhui", 2, WALLET_SYMBOL, byBalance ? "balance" : "card",
                businessId, shop == null ? "" : text(shop, "Name"), businessId, shop == null ? "" : text(shop, "Name"), 1, amount);
        HomeCommands.shopping(state).orders(uid).add(order);
        synchronized (cards) {
            cards.unshown.put(uid, orderId);
        }
        return orderId;
    }

    // ---- commands -----------------------------------------------------------------------

    static JsonObject creditInfo(Exchange exchange, JsonObject params) {
        JsonObject reply = listed(exchange, "List", cards -> cards.saved);
        if (reply.has("List")) {
            reply.addProperty("HavePwd", hasPassword(exchange.state(), exchange.uid()) ? 1 : 0);
        }
        return reply;
    }

    /** Result 1 with the caller's entries of one of the part's lists under key */
    private static JsonObject listed(Exchange exchange, String key, Function<Cards, Map<Integer, JsonArray>> lists) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        Cards cards = cards(exchange.state());
        JsonObject reply = result(1);
        synchronized (cards) {
            reply.add(key, lists.apply(cards).getOrDefault(uid, new JsonArray()).deepCopy());
        }
        return reply;
    }

    /**
     * Checks Pwd. Right: Result 1 and a new PayEvidence of PayEvidenceType, the wrong tries start
     * over, and Type "savepwd" allows one change of the password. Wrong, none set, or locked after
     * MAX_WRONG_TRIES: Result 0 with Msg and the wrong tries so far (ErrorNum).
     */
    static JsonObject verifyPassword(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Cards cards = cards(exchange.state());
        synchronized (cards) {
            String password = cards.passwords.get(uid);
            int tries = cards.wrongTries.getOrDefault(uid, 0);
            JsonObject reply;
            if (uid == 0 || password == null) {
                reply = result(0);
                reply.addProperty("Msg", "No payment password is set.");
            } else if (tries >= MAX_WRONG_TRIES) {
                reply = result(0);
                reply.addProperty("Msg", "Too many wrong payment passwords: reset it with one of your cards.");
            } else if (!password.equals(text(params, "Pwd"))) {
                tries++;
                cards.wrongTries.put(uid, tries);
                reply = result(0);
                reply.addProperty("Msg", "Wrong payment password.");
            } else {
                tries = 0;
                cards.wrongTries.remove(uid);
                if ("savepwd".equals(text(params, "Type"))) {
                    cards.changing.add(uid);
                }
                reply = result(1);
                reply.addProperty("Msg", "");
                reply.addProperty("PayEvidence", cards.issue(uid, text(params, "PayEvidenceType")));
            }
            reply.addProperty("ErrorNum", tries);
            return reply;
        }
    }

    /** A new password (Pwd), right after the old one was checked with Type "savepwd". */
    static JsonObject setPassword(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Cards cards = cards(exchange.state());
        synchronized (cards) {
            String password = text(params, "Pwd");
            JsonObject reply;
            if (uid == 0 || !cards.changing.remove(uid) || password.isEmpty()) {
                reply = result(0);
                reply.addProperty("Msg", "Check your payment password first.");
            } else {
                cards.passwords.put(uid, password);
                cards.evidence.remove(uid);
                reply = result(1);
                reply.addProperty("Msg", "");
                reply.addProperty("PayEvidence", cards.issue(uid, text(params, "PayEvidenceType")));
            }
            return reply;
        }
    }

    /**
     * Saves the card the gateway tokenized (token) from CardEnd4, CardType and credit_info (Num,
     * ExpiryDate, Brand). Type "setpwd" also sets the payment password (Pwd): for a user
     * without one, or as a reset, with a card that matches a saved one (last four digits and
     * expiry); Type "addcredit" needs a pay evidence. The reply has the card as the app reads it
     * and a new temporary PayEvidence; a refusal has a DeclineCode.
     */
    static JsonObject addCard(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Cards cards = cards(exchange.state());
        JsonObject info = new JsonParser().parse(text(params, "credit_info").isEmpty() ? "{}"
                : text(params, "credit_info")).getAsJsonObject();
        String last4 = text(params, "CardEnd4");
        String expiry = text(info, "ExpiryDate");
        boolean setPassword = "setpwd".equals(text(params, "Type"));
        synchronized (cards) {
            String decline = null;
            if (uid == 0 || text(params, "token").isEmpty() || !last4.matches("[0-9]{4}")) {
                decline = "invalid_card";
            } else if (setPassword && (text(params, "Pwd").isEmpty()
                    || cards.passwords.containsKey(uid) && matching(cards, uid, last4, expiry) == null)) {
                decline = "card_not_verified";
            } else if (!setPassword && cards.passwords.containsKey(uid)
                    && !evidenceValid(exchange.state(), uid, text(params, "PayEvidence"))) {
                decline = WRONG_EVIDENCE;
            }
            if (decline != null) {
                JsonObject reply = result(0);
                reply.addProperty("DeclineCode", decline);
                return reply;
            }
            JsonObject card = matching(cards, uid, last4, expiry);
            if (card == null) {
                card = cards.add(uid, last4, text(info, "Brand"), expiry, text(params, "CardType"));
            }
            if (setPassword) {
                cards.passwords.put(uid, text(params, "Pwd"));
                cards.wrongTries.remove(uid);
                cards.evidence.remove(uid);
            }
            JsonObject reply = result(1);
            reply.addProperty("CardId", text(card, "id"));
            reply.addProperty("CustomerId", text(card, "customer_id"));
            reply.addProperty("Platform", text(card, "platform"));
            reply.addProperty("Status", 1);
            reply.addProperty("AddTime", card.get("add_time").getAsLong());
            reply.addProperty("CardEnd4", last4);
            reply.addProperty("CardType", text(card, "card_type"));
            reply.addProperty("CreditInfo", text(card, "credit_info"));
            reply.addProperty("PayEvidence", cards.issue(uid, "temporary"));
            return reply;
        }
    }

    private static JsonObject matching(Cards cards, int uid, String last4, String expiry) {
        for (JsonElement card : cards.saved.getOrDefault(uid, new JsonArray())) {
            JsonObject c = card.getAsJsonObject();
            JsonObject info = new JsonParser().parse(text(c, "credit_info")).getAsJsonObject();
            if (last4.equals(text(c, "CardEnd4")) && expiry.equals(text(info, "ExpiryDate"))) {
                return c;
            }
        }
        return null;
    }

    /** Removes the card with CustomerId; with a payment password set it needs a pay evidence. */
    static JsonObject deleteCard(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Cards cards = cards(exchange.state());
        synchronized (cards) {
            JsonArray saved = cards.saved.getOrDefault(uid, new JsonArray());
            JsonObject card = card(exchange.state(), uid, text(params, "CustomerId"));
            if (uid == 0 || card == null || cards.passwords.containsKey(uid)
                    && !evidenceValid(exchange.state(), uid, text(params, "PayEvidence"))) {
                return result(0);
            }
            saved.remove(card);
            return result(1);
        }
    }

    /** The user's wallet: its country and currency, and the balance (List and Wallet.money). */
    static JsonObject wallets(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        BigDecimal balance;
        synchronized (exchange.state()) {
            balance = exchange.state().user(uid).balance;
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("country", WALLET_COUNTRY);
        wallet.addProperty("currency_unit", WALLET_CURRENCY);
        wallet.addProperty("currency_symbols", WALLET_SYMBOL);
        wallet.addProperty("money", balance);
        wallet.addProperty("Receiptcode", WalletCommands.receiptCode(exchange.state().user(uid)));
        wallet.addProperty("min_pay", RechargeCommands.gold().get("min_pay").getAsString());
        JsonArray list = new JsonArray();
        list.add(wallet);
        JsonObject money = new JsonObject();
        money.addProperty("money", balance);
        JsonObject reply = result(1);
        reply.add("List", list);
        reply.add("Wallet", money);
        reply.add("Contract", RechargeCommands.coinWallets(exchange.state(), uid));
        return reply;
    }

    static JsonObject debits(Exchange exchange, JsonObject params) {
        return listed(exchange, "DebitList", cards -> cards.debits);
    }

    /**
     * A new payment code for the card UserCreaditId (or BALANCE), behind the user's fixed pay
     * evidence; it replaces the user's code before. Refused with ErrorCode PAY_CODE_EVIDENCE when
     * the evidence is not the live one.
     */
    static JsonObject payCode(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        String source = text(params, "UserCreaditId");
        Cards cards = cards(exchange.state());
        synchronized (cards) {
            String fixed = cards.evidence.getOrDefault(uid, new HashMap<>()).get("fixed");
            JsonObject reply;
            if (uid == 0 || fixed == null || !fixed.equals(text(params, "PayEvidence"))) {
                reply = result(0);
                reply.addProperty("ErrorCode", PAY_CODE_EVIDENCE);
            } else if (!BALANCE.equals(source) && card(exchange.state(), uid, source) == null) {
                reply = result(0);
            } else {
                StringBuilder code = new StringBuilder("28");
                java.util.Random random = new java.util.Random();
                while (code.length() < 18) {
                    code.append(random.nextInt(10));
                }
                cards.payCodes.put(uid, new String[]{code.toString(), source});
                reply = result(1);
                reply.addProperty("PayCode", code.toString());
            }
            return reply;
        }
    }

    /**
     * GETORDERSHISTORY with Type "new_order", which the payment code's screen polls: the order
     * paid by the user's code that it has not shown yet (OrderId, also Code), else none.
     */
    static JsonObject newOrder(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Cards cards = cards(exchange.state());
        JsonObject reply = result(uid == 0 ? 0 : 1);
        synchronized (cards) {
            String orderId = cards.unshown.remove(uid);
            reply.addProperty("OrderId", orderId == null ? "" : orderId);
            reply.addProperty("Code", orderId == null ? text(params, "Code") : orderId);
        }
        return reply;
    }

    /** The countries a card's billing address may be in (billing.json; their zones: WalletCommands) */
    static JsonObject countries(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("List", billing("countries"));
        return reply;
    }

    /** The kinds of identity paper a card's holder may show (billing.json) */
    static JsonObject paperTypes(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("List", billing("paperTypes"));
        return reply;
    }

    private static JsonArray billing(String key) {
        return ServerState.data("billing.json").getAsJsonObject().getAsJsonArray(key);
    }

    /** The balance a checkout may use (Balance: the wallet's, in its currency) */
    static JsonObject balances(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("currency", WALLET_SYMBOL);
        balance.addProperty("currency_unit", WALLET_CURRENCY);
        synchronized (exchange.state()) {
            balance.addProperty("charge_price", exchange.state().user(uid).balance);
        }
        JsonArray list = new JsonArray();
        list.add(balance);
        JsonObject reply = result(1);
        // iPoints a unit of the balance is worth, which checkout shows the balance in
        reply.addProperty("ipoint_rate", "1");
        reply.add("Balance", list);
        return reply;
    }

    /** A deal (voucher) of a shop: its entry in shops.json's "Coupon" list, with the shop's id and name */
    static JsonObject deal(String id) {
        for (JsonObject s : ShopCommands.catalogue()) {
            for (JsonElement deal : s.has("Coupon") ? s.getAsJsonArray("Coupon") : new JsonArray()) {
                if (text(deal.getAsJsonObject(), "id").equals(id)) {
                    JsonObject found = deal.getAsJsonObject().deepCopy();
                    found.addProperty("BusinessId", text(s, "BusinessId"));
                    found.addProperty("Name", text(s, "Name"));
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Buys goods_num of a deal (order[0], its Detail.Goods[0]): within the deal's limit_num and what
     * is left of its num; pay_money plus balance_price (cents) must be the deal's buy_money times
     * goods_num less plat_coupon_price, else Result 5. balance_price, and pay_money with pay_way
     * "Wallet", come from the wallet balance; pay_money with "UnionPay" from the card customer_id;
     * all behind pay_evidence. The order (type "business", to be used) gets one code a voucher.
     */
    static JsonObject buyDeal(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        JsonObject order = params.has("order") && params.get("order").isJsonArray() && params.getAsJsonArray("order").size() > 0
                ? params.getAsJsonArray("order").get(0).getAsJsonObject() : new JsonObject();
        JsonArray goodsList = order.has("Detail") ? order.getAsJsonObject("Detail").getAsJsonArray("Goods") : new JsonArray();
        JsonObject goods = goodsList.size() > 0 ? goodsList.get(0).getAsJsonObject() : new JsonObject();
        JsonObject deal = deal(text(goods, "goods_id"));
        int num = goods.has("goods_num") ? goods.get("goods_num").getAsInt() : 0;
        Cards cards = cards(exchange.state());
        synchronized (cards) {
            String decline = null;
            int left = deal == null ? 0 : deal.get("num").getAsInt() - cards.sold.getOrDefault(text(deal, "id"), 0);
            int limit = deal == null || !deal.has("limit_num") ? 0 : deal.get("limit_num").getAsInt();
            if (uid == 0 || deal == null || num < 1) {
                decline = "unknown_deal";
            } else if (num > left || limit > 0 && num > limit) {
                decline = "sold_out";
            }
            long price = deal == null ? 0 : Math.round(deal.get("buy_money").getAsDouble() * 100) * num
                    - Math.round((order.has("plat_coupon_price") ? order.get("plat_coupon_price").getAsDouble() : 0) * 100);
            long payMoney = cents(order, "pay_money");
            long balancePrice = cents(order, "balance_price");
            if (decline == null && payMoney + balancePrice != price) {
                return result(5);
            }
            if (decline == null) {
                boolean byWallet = "Wallet".equals(text(order, "pay_way"));
                decline = pay(exchange.state(), uid, text(order, "pay_evidence"),
                        BigDecimal.valueOf(balancePrice + (byWallet ? payMoney : 0), 2),
                        BigDecimal.valueOf(byWallet ? 0 : payMoney, 2), text(order, "customer_id"));
            }
            if (decline != null) {
                JsonObject reply = result(0);
                reply.addProperty("DeclineCode", decline);
                return reply;
            }
            cards.sold.merge(text(deal, "id"), num, Integer::sum);
            String orderId = text(order, "order_id").isEmpty() ? uid + "" + System.currentTimeMillis() : text(order, "order_id");
            JsonArray codes = new JsonArray();
            long now = System.currentTimeMillis() / 1000;
            java.util.Random random = new java.util.Random();
            for (int i = 0; i < num; i++) {
                JsonObject code = new JsonObject();
                code.addProperty("coupon_code", String.valueOf(100000000000L + (long) (random.nextDouble() * 899999999999L)));
                code.addProperty("status", 0);
                code.addProperty("act_price", price / num);
                code.addProperty("stm", now);
                code.addProperty("etm", now + 90L * 24 * 3600);
                code.add("coupon", deal);
                codes.add(code);
            }
            JsonObject saved = order(orderId, "business", 3, text(order, "currency"), text(order, "pay_way"),
                    text(deal, "BusinessId"), text(deal, "Name"), text(deal, "id"), text(deal, "title"), num, BigDecimal.valueOf(price, 2));
            saved.add("coupons", codes);
            HomeCommands.shopping(exchange.state()).orders(uid).add(saved);
            JsonObject reply = result(1);
            reply.addProperty("order_id", orderId);
            return reply;
        }
    }

    /** An order as the Orders tab lists it (orders.json): one line of goods at a business */
    static JsonObject order(String orderId, String type, int status, String currency, String payWay, String businessId,
                            String businessName, String goodsId, String goodsName, int num, BigDecimal total) {
        JsonObject business = new JsonObject();
        business.addProperty("BusinessId", businessId);
        business.addProperty("Name", businessName);
        JsonObject line = new JsonObject();
        line.addProperty("goods_id", goodsId);
        line.addProperty("goods_name", goodsName);
        line.addProperty("goods_num", num);
        line.addProperty("total_price", total);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("type", type);
        order.addProperty("order_status", status);
        order.addProperty("order_time", System.currentTimeMillis());
        order.addProperty("currency", currency);
        order.addProperty("pay_way", payWay);
        order.add("Business", business);
        order.add("Goods", lines);
        return order;
    }

    static long cents(JsonObject object, String key) {
        return text(object, key).isEmpty() ? 0 : Math.round(Double.parseDouble(text(object, key)));
    }

    /** The voucher codes of the caller's order OrderId (as GETUSERBUSINESSCOUPON lists them) */
    static JsonObject dealCodes(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        for (JsonObject order : HomeCommands.shopping(exchange.state()).orders(uid)) {
            if (text(order, "order_id").equals(text(params, "OrderId"))) {
                // an order without codes (a top-up) has none to use
                JsonObject reply = result(1);
                reply.add("List", order.has("coupons") ? order.getAsJsonArray("coupons").deepCopy() : new JsonArray());
                return reply;
            }
        }
        return result(0);
    }
}
