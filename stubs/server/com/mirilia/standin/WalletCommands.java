package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mirilia.standin.ContactCommands.name;
import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of the wallet, transfers and pay-later. The wallet:
 * the countries where a wallet opens (wallet.json); a user's money is the balance
 * (ServerState.User.balance) and the user's receipt code (shown as a QR code) names the user. A
 * transfer to a contact (USERTANSFERSEND) takes the money from the sender's balance when paid by
 * wallet and waits until the payee receives it (USERTANSFERRECEIVE, into the payee's balance) or
 * sends it back (USERREFUNDTRANSFER, back into the sender's balance); one paid to a receipt code
 * is received at once and shows up in the payee's polling list (GETNEWTRANSFERPAY). Each move of
 * a balance here is a record of the wallet's record page (web.php?s=auth/wallet/transactions).
 */
public class WalletCommands implements CommandHandlers {

    static final String RECEIPT_PREFIX = "MRC";

    /** A transfer between two users, in the form the app reads it (GETTRANSFERDETAIL). */
    static class Transfer {
        int from;
        int to;
        BigDecimal money;
        String chargeId;
        String productType;
        JsonObject country;
        boolean byWallet;
        /** 0 waiting for the payee, 1 received, 2 sent back */
        int status;
        long created;
        long accepted;
        long refunded;
    }

    /** The part's state: transfers by charge id, each user's wallet records and payments received by code. */
    static class Wallets {
        final Map<String, Transfer> transfers = new LinkedHashMap<>();
        final Map<Integer, List<String[]>> records = new HashMap<>();
        final Map<Integer, List<Transfer>> collected = new HashMap<>();
        final Map<Integer, PayLater> payLater = new HashMap<>();
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETWALLETOPENCOUNTRY", WalletCommands::countries);
        registry.command("USERTANSFERSEND", WalletCommands::send);
        registry.command("USERTANSFERRECEIVE", WalletCommands::receive);
        registry.command("USERREFUNDTRANSFER", WalletCommands::refund);
        registry.command("GETTRANSFERDETAIL", WalletCommands::detail);
        registry.command("GETNEWTRANSFERPAY", WalletCommands::collected);
        registry.command("PLUSERVERYFYINFO", account(WalletCommands::verifyInfo));
        registry.command("PAYLATERACCOUNTINFO", account(WalletCommands::verifyInfo));
        registry.command("GETCREDITZONELIST", WalletCommands::zones);
        registry.command("PLCHECKSSN", account(WalletCommands::checkSsn));
        registry.command("PAYLATEROPEN", account(WalletCommands::open));
        registry.command("PLCHECKSSNSTATE", account(WalletCommands::ssnState));
        registry.command("PLCHANGESSNSTATE", account(WalletCommands::changeSsnState));
        registry.command("PLCHANGECARDID", account(WalletCommands::changeCard));
        registry.command("PLCHECKBANKACCOUNT", account(WalletCommands::checkBankAccount));
        registry.command("PLCHECKBANKACCOUNTAG", account(WalletCommands::resendDeposits));
        registry.command("PLVERIFYACCOUNT", account(WalletCommands::verifyDeposits));
        registry.command("PLCHANGEPLAIDSTATE", account(WalletCommands::changePlaidState));
        registry.command("PLCHECKPLAIDSTATE", account(WalletCommands::plaidState));
        registry.command("PLLHOME", account(WalletCommands::home));
        registry.command("PAYLATERHOME", account(WalletCommands::home));
        registry.command("PLLLIST", account(WalletCommands::list));
        registry.command("PLLPAY", account(WalletCommands::pay));
        registry.command("PAYLATERBILLCONTENT", account(WalletCommands::billContent));
        registry.command("PAYLATERBILL", account(WalletCommands::bills));
        registry.command("PAYLATERMONTHBILL", account(WalletCommands::monthBill));
        registry.command("PAYLATERBILLDETAIL", account(WalletCommands::billDetail));
        registry.command("PAYLATERRPERIOD", account(WalletCommands::periods));
        registry.command("INSTALLMENTCREATE", account(WalletCommands::createInstallments));
        registry.command("PAYLATERINSTALLMENT", account(WalletCommands::installments));
        registry.command("PAYLATERREPAY", account(WalletCommands::repay));
        registry.page("/web.php", WalletCommands::page);
    }

    /** The code of the user's wallet QR code, which a payer's app scans */
    public static String receiptCode(ServerState.User user) {
        return RECEIPT_PREFIX + user.miriliaId;
    }

    static Wallets wallets(ServerState state) {
        return state.part(Wallets.class, Wallets::new);
    }

    /** The countries where a wallet opens (wallet.json), as the app reads a country. */
    static JsonArray openCountries() {
        return ServerState.data("wallet.json").getAsJsonObject().getAsJsonArray("countries");
    }

    static JsonObject countries(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.add("Countrys", openCountries());
        return reply;
    }

    // ---- transfers ------------------------------------------------------------------------

    static JsonObject send(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in again.");
        }
        return transfer(exchange.state(), uid, params);
    }

    /**
     * Sends money from one user: to the payee of ToUid, or to the owner of the Receiptcode (paid
     * face to face, received at once). By wallet the sender's balance pays; by card it does not.
     */
    public static JsonObject transfer(ServerState state, int from, JsonObject params) {
        BigDecimal money = amount(text(params, "Money"));
        String receiptCode = text(params, "Receiptcode");
        ServerState.User payee = receiptCode.isEmpty() ? state.user(number(text(params, "ToUid")))
                : state.findByLogin(receiptCode.startsWith(RECEIPT_PREFIX) ? receiptCode.substring(RECEIPT_PREFIX.length()) : "");
        JsonObject country = countryNamed(text(params, "Country"));
        boolean byWallet = "wallet".equalsIgnoreCase(text(params, "PayWay"));
        String chargeId = text(params, "ChargeId");
        Wallets wallets = wallets(state);
        ServerState.User sender = state.user(from);
        synchronized (wallets) {
            String refusal = money == null || money.signum() <= 0 ? "The amount is wrong."
                    : payee == null ? "No such payee."
                    : payee.uid == from ? "You cannot transfer money to yourself."
                    : country == null ? "No wallet opens in " + text(params, "Country") + "."
                    : chargeId.isEmpty() || wallets.transfers.containsKey(chargeId) ? "The transfer has no new charge id."
                    : declined(PayCommands.pay(state, from, text(params, "PayEvidence"), byWallet ? money : BigDecimal.ZERO,
                    byWallet ? BigDecimal.ZERO : money, text(params, "CustomerId")));
            if (refusal != null) {
                JsonObject reply = result(0);
                reply.addProperty("ErrorCode", 1);
                reply.addProperty("message", refusal);
                return reply;
            }
            Transfer transfer = new Transfer();
            transfer.from = from;
            transfer.to = payee.uid;
            transfer.money = money;
            transfer.chargeId = chargeId;
            transfer.productType = receiptCode.isEmpty() ? "pointtopoint" : "facetoface";
            transfer.country = country;
            transfer.byWallet = byWallet;
            transfer.created = now();
            wallets.transfers.put(chargeId, transfer);
            if (byWallet) {
                record(state, sender, money.negate(), "Transfer to " + name(payee));
            }
            if (!receiptCode.isEmpty()) {
                settle(state, transfer, 1);
                wallets.collected.computeIfAbsent(payee.uid, k -> new ArrayList<>()).add(transfer);
            }
        }
        JsonObject reply = result(1);
        reply.addProperty("ErrorCode", 0);
        reply.addProperty("message", "");
        return reply;
    }

    static JsonObject receive(Exchange exchange, JsonObject params) {
        return close(exchange, params, 1);
    }

    static JsonObject refund(Exchange exchange, JsonObject params) {
        return close(exchange, params, 2);
    }

    /** The payee receives (1) or sends back (2) a transfer that waits for them. */
    static JsonObject close(Exchange exchange, JsonObject params, int status) {
        int uid = exchange.requireUid();
        Wallets wallets = wallets(exchange.state());
        synchronized (wallets) {
            Transfer transfer = wallets.transfers.get(text(params, "ChargeId"));
            String refusal = transfer == null || transfer.to != uid ? "No such transfer to you."
                    : transfer.status != 0 ? "The transfer was " + (transfer.status == 1 ? "received" : "sent back") + " already." : null;
            if (refusal != null) {
                JsonObject reply = result(0);
                reply.addProperty("ErrorCode", transfer == null || transfer.to != uid ? 1 : 2);
                reply.addProperty("Msg", refusal);
                return reply;
            }
            settle(exchange.state(), transfer, status);
        }
        JsonObject reply = result(1);
        reply.addProperty("ErrorCode", 0);
        reply.addProperty("Msg", "");
        return reply;
    }

    /** Received: into the payee's balance; sent back: into the sender's balance when the wallet paid. */
    private static void settle(ServerState state, Transfer transfer, int status) {
        transfer.status = status;
        if (status == 1) {
            transfer.accepted = now();
            move(state, state.user(transfer.to), transfer.money, "Transfer from " + name(state.user(transfer.from)));
        } else {
            transfer.refunded = now();
            if (transfer.byWallet) {
                move(state, state.user(transfer.from), transfer.money, "Transfer sent back by " + name(state.user(transfer.to)));
            }
        }
    }

    static JsonObject detail(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Wallets wallets = wallets(exchange.state());
        synchronized (wallets) {
            Transfer transfer = wallets.transfers.get(text(params, "ChargeId"));
            if (transfer == null || (transfer.from != uid && transfer.to != uid)) {
                return refuse(0, "No such transfer.");
            }
            JsonObject item = new JsonObject();
            item.addProperty("fuid", transfer.from);
            item.addProperty("tuid", transfer.to);
            item.addProperty("status", transfer.status);
            item.addProperty("money", transfer.money);
            item.addProperty("create_tm", transfer.created);
            item.addProperty("accept_tm", transfer.accepted);
            item.addProperty("refund_tm", transfer.refunded);
            item.addProperty("charge_id", transfer.chargeId);
            item.addProperty("producttype", transfer.productType);
            item.addProperty("currency_unit", text(transfer.country, "currency_unit"));
            item.addProperty("currency_symbols", text(transfer.country, "currency_symbols"));
            item.addProperty("country", text(transfer.country, "country"));
            JsonObject reply = result(1);
            reply.add("Transfer", item);
            return reply;
        }
    }

    /**
     * The payments received by receipt code after the position in Code (the first poll, with no
     * Code, lists those of the last ten minutes); the next position comes back in Code.
     */
    static JsonObject collected(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return result(0);
        }
        Wallets wallets = wallets(exchange.state());
        JsonArray list = new JsonArray();
        int next;
        synchronized (wallets) {
            List<Transfer> all = wallets.collected.getOrDefault(uid, new ArrayList<>());
            int from = number(text(params, "Code"));
            for (int i = text(params, "Code").isEmpty() ? 0 : from; i < all.size(); i++) {
                Transfer transfer = all.get(i);
                if (!text(params, "Code").isEmpty() || transfer.created > now() - 600) {
                    ServerState.User payer = exchange.state().user(transfer.from);
                    JsonObject item = new JsonObject();
                    item.addProperty("money", transfer.money);
                    item.addProperty("HeadPic", payer.headPic);
                    item.addProperty("another_id", payer.uid);
                    item.addProperty("another_name", name(payer));
                    item.addProperty("currency_symbols", text(transfer.country, "currency_symbols"));
                    list.add(item);
                }
            }
            next = all.size();
        }
        JsonObject reply = result(1);
        reply.addProperty("Code", String.valueOf(next));
        reply.add("TransferList", list);
        return reply;
    }

    // ---- pay-later: the application -------------------------------------------------------

    /** A payment due on a day: one period of a purchase or of an installment plan. */
    static class Period {
        String id;
        LocalDate due;
        BigDecimal amount;
        BigDecimal fee = BigDecimal.ZERO;
        boolean paid;
        /** Paid by being split into installments (not by money) */
        boolean split;
    }

    /** A purchase on pay-later (type "1") or an installment plan made of a bill (type "10"). */
    static class Item {
        String id;
        String type;
        String order = "";
        String remark;
        BigDecimal amount;
        BigDecimal fee = BigDecimal.ZERO;
        long created;
        final List<Period> periods = new ArrayList<>();
    }

    /** One user's pay-later account: the application, the linked bank account, the limit and what was bought. */
    static class PayLater {
        /** 0 new, 1 details asked again, 2 in review, 5 refused, 6 approved (61 approved with a low score, 62 contacts invited, 21 approved after the invitation), 7 open */
        int ssnState;
        /** the bank link: 0 none, 1 given up, 2 in review, 3 approved, 4 refused, 5 link the account by hand */
        int plaidState;
        /** the bank account: 0 none, 1 two deposits sent, 2 confirmed */
        int accountState;
        int accountType;
        int fico;
        int wrongDeposits;
        final JsonObject info = new JsonObject();
        String accountName = "";
        String accountNumber = "";
        String routingNumber = "";
        String creditCardId = "0";
        BigDecimal[] deposits;
        long sentAt;
        BigDecimal limit = BigDecimal.ZERO;
        final List<Item> items = new ArrayList<>();
        int nextId = 1;
    }

    static final String[] INFO_FIELDS = {"first_name", "middle_name", "last_name", "birth", "phone", "address", "apt_addr",
            "city", "state", "zip_code", "ssn_number"};
    static final long RESEND_SECONDS = 48 * 3600;

    static JsonObject payLaterData() {
        return ServerState.data("wallet.json").getAsJsonObject().getAsJsonObject("paylater");
    }

    /** The user's account, made from the seed of wallet.json on first use. */
    static PayLater payLater(ServerState state, int uid) {
        Wallets wallets = wallets(state);
        synchronized (wallets) {
            PayLater account = wallets.payLater.get(uid);
            if (account == null) {
                account = new PayLater();
                JsonObject users = payLaterData().getAsJsonObject("users");
                JsonObject seed = users.has(String.valueOf(uid)) ? users.getAsJsonObject(String.valueOf(uid)) : new JsonObject();
                account.fico = seed.has("fico") ? seed.get("fico").getAsInt() : 0;
                for (String field : INFO_FIELDS) {
                    account.info.addProperty(field, text(seed, field));
                }
                account.ssnState = seed.has("ssn_state") ? seed.get("ssn_state").getAsInt() : 0;
                if (seed.has("active")) {
                    account.ssnState = 7;
                    account.creditCardId = text(seed, "card");
                    account.limit = limitFor(account.fico);
                }
                if (seed.has("purchases")) {
                    for (JsonElement element : seed.getAsJsonArray("purchases")) {
                        JsonObject p = element.getAsJsonObject();
                        LocalDate day = LocalDate.now().minusMonths(p.get("monthsAgo").getAsInt()).withDayOfMonth(p.get("day").getAsInt());
                        Item item = purchase(account, text(p, "order"), text(p, "remark"), amount(text(p, "amount")),
                                day.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
                        for (int i = 0; p.has("paid") && i < p.get("paid").getAsInt(); i++) {
                            item.periods.get(i).paid = true;
                        }
                    }
                }
                wallets.payLater.put(uid, account);
            }
            return account;
        }
    }

    /** A purchase on pay-later, paid in four equal installments due at the end of its month and the three after. */
    static Item purchase(PayLater account, String order, String remark, BigDecimal amount, long time) {
        Item item = new Item();
        item.id = "PL" + (account.nextId++);
        item.type = "1";
        item.order = order;
        item.remark = remark;
        item.amount = amount;
        item.created = time;
        for (Period period : plan(amount, 4, BigDecimal.ZERO, dayOf(time))) {
            period.id = item.id + "-" + (item.periods.size() + 1);
            item.periods.add(period);
        }
        account.items.add(item);
        return item;
    }

    static BigDecimal limitFor(int fico) {
        for (JsonElement step : payLaterData().getAsJsonArray("limits")) {
            if (fico >= step.getAsJsonObject().get("fico").getAsInt()) {
                return amount(text(step.getAsJsonObject(), "limit"));
            }
        }
        return BigDecimal.ZERO;
    }

    /** A command of the pay-later account of the caller. */
    interface AccountCommand {
        JsonObject handle(Exchange exchange, PayLater account, JsonObject params);
    }

    /** Runs the command on the caller's account, locked while it runs. */
    static CommandHandlers.Command account(AccountCommand command) {
        return (exchange, params) -> {
            int uid = exchange.requireUid();
            if (uid == 0) {
                return refuse(0, "Please log in again.");
            }
            PayLater account = payLater(exchange.state(), uid);
            synchronized (account) {
                return command.handle(exchange, account, params);
            }
        };
    }

    /** PLUSERVERYFYINFO, PAYLATERACCOUNTINFO (asked by the payment dialog): the application as far as it went. */
    static JsonObject verifyInfo(Exchange exchange, PayLater account, JsonObject params) {
        JsonObject info = account.info.deepCopy();
        info.addProperty("ssn_state", account.ssnState);
        info.addProperty("plaid_state", account.plaidState);
        info.addProperty("account_state", account.accountState);
        info.addProperty("account_type", account.accountType);
        info.addProperty("account_name", account.accountName);
        info.addProperty("account_number", account.accountNumber);
        info.addProperty("routing_number", account.routingNumber);
        info.addProperty("send_time", account.sentAt == 0 ? "" : time(account.sentAt) + ":00");
        info.addProperty("re_send_time", account.sentAt == 0 ? "" : time(account.sentAt + RESEND_SECONDS) + ":00");
        info.addProperty("CreditCardId", account.creditCardId);
        info.addProperty("CustomerId", "");
        info.addProperty("FicoScore", account.fico);
        info.addProperty("FicoDate", LocalDate.now().withDayOfMonth(1).toString());
        info.addProperty("is_real", 1);
        JsonObject reply = result(1);
        reply.add("AccountInfo", info);
        return reply;
    }

    /** GETCREDITZONELIST: the regions of a country (wallet.json). */
    static JsonObject zones(Exchange exchange, JsonObject params) {
        JsonObject zones = ServerState.data("wallet.json").getAsJsonObject().getAsJsonObject("zones");
        String country = text(params, "country_id");
        if (!zones.has(country)) {
            return refuse(0, "No regions for country " + country + ".");
        }
        JsonObject reply = result(1);
        reply.add("List", zones.get(country));
        return reply;
    }

    /**
     * PLCHECKSSN: the personal details. A well-formed SSN, an adult's birth date (MM/dd/yyyy), a
     * known region and a five-digit zip code approve the application: 6, or 61 when the score is
     * low.
     */
    static JsonObject checkSsn(Exchange exchange, PayLater account, JsonObject params) {
        String ssn = text(params, "SsnNumber").replace("-", "");
        LocalDate birth = usDate(text(params, "Birth"));
        String refusal = text(params, "FirstName").trim().isEmpty() || text(params, "LastName").trim().isEmpty() ? "Please enter your name."
                : !ssn.matches("[0-9]{9}") || ssn.startsWith("000") || ssn.startsWith("666") || ssn.startsWith("9") ? "Please enter a valid SSN."
                : birth == null || birth.plusYears(18).isAfter(LocalDate.now()) ? "You must be 18 or older to use PayLater."
                : !isZone(text(params, "State")) ? "Please select a region/state."
                : !text(params, "ZipCode").matches("[0-9]{5}") ? "Zip Code must be 5 characters."
                : account.ssnState == 7 ? "Your PayLater account is open already." : null;
        if (refusal != null) {
            return refuse(0, refusal);
        }
        String[][] fields = {{"first_name", "FirstName"}, {"middle_name", "MiddleName"}, {"last_name", "LastName"}, {"phone", "Phone"},
                {"address", "Address"}, {"apt_addr", "Apt_addr"}, {"city", "City"}, {"state", "State"}, {"zip_code", "ZipCode"}};
        for (String[] field : fields) {
            account.info.addProperty(field[0], text(params, field[1]).trim());
        }
        account.info.addProperty("birth", birth.toString());
        account.info.addProperty("ssn_number", ssn.substring(0, 3) + "-" + ssn.substring(3, 5) + "-" + ssn.substring(5));
        account.ssnState = approval(account);
        return result(1);
    }

    /** PAYLATEROPEN: the name, SSN and birth date given again; the application goes to review. */
    static JsonObject open(Exchange exchange, PayLater account, JsonObject params) {
        if (text(params, "SsnNumber").replace("-", "").length() != 9 || usDate(text(params, "Birth")) == null) {
            return refuse(0, "Please enter a valid SSN and date of birth.");
        }
        account.info.addProperty("first_name", text(params, "FirstName"));
        account.info.addProperty("last_name", text(params, "LastName"));
        account.ssnState = 2;
        return result(1);
    }

    static int approval(PayLater account) {
        return account.fico >= payLaterData().get("lowScore").getAsInt() ? 6 : 61;
    }

    /**
     * PLCHECKSSNSTATE: how far the application is; a review (2) ends with the score's decision,
     * and after the contacts were invited (62) a low score is approved (21).
     */
    static JsonObject ssnState(Exchange exchange, PayLater account, JsonObject params) {
        if (account.ssnState == 2) {
            account.ssnState = approval(account);
        } else if (account.ssnState == 62) {
            account.ssnState = 21;
        }
        JsonObject reply = result(1);
        reply.addProperty("SsnState", account.ssnState);
        reply.addProperty("SsnMsg", account.ssnState == 5 ? "We could not verify your details." : "");
        reply.addProperty("CreditCardId", account.creditCardId);
        reply.addProperty("Quota", limitLeft(account).toPlainString());
        reply.addProperty("Special", 0);
        reply.addProperty("Max", account.limit.toPlainString());
        return reply;
    }

    /**
     * PLCHANGESSNSTATE: 7 opens an approved account with the card (id) it repays from, and sets
     * the limit by the score; 62 records that the contacts were invited; 1 asks for the details anew.
     */
    static JsonObject changeSsnState(Exchange exchange, PayLater account, JsonObject params) {
        String state = text(params, "SsnState");
        String card = text(params, "id");
        boolean approved = account.ssnState == 6 || account.ssnState == 61 || account.ssnState == 21 || account.ssnState == 62;
        if ("7".equals(state)) {
            if (account.ssnState == 7) {
                return result(1);
            }
            if (!approved || (card.isEmpty() && "0".equals(account.creditCardId))) {
                return refuse(0, approved ? "Please link a card to repay with." : "Your application is not approved.");
            }
            account.creditCardId = card.isEmpty() ? account.creditCardId : card;
            account.limit = limitFor(account.fico);
            account.ssnState = 7;
        } else if ("62".equals(state) && account.ssnState == 61) {
            account.ssnState = 62;
        } else if ("1".equals(state) && account.ssnState != 7) {
            account.ssnState = 1;
        } else {
            return refuse(0, "The application cannot go to state " + state + ".");
        }
        return result(1);
    }

    /** PLCHANGECARDID: the user's saved card (id) that pay-later repays from. */
    static JsonObject changeCard(Exchange exchange, PayLater account, JsonObject params) {
        if (PayCommands.card(exchange.state(), exchange.uid(), text(params, "id")) == null) {
            return refuse(0, "Please choose one of your cards.");
        }
        account.creditCardId = text(params, "id");
        return result(1);
    }

    /**
     * PLCHECKBANKACCOUNT: the bank account (a routing number with a right check digit, matching
     * account numbers); two small deposits are sent to it, which the user confirms.
     */
    static JsonObject checkBankAccount(Exchange exchange, PayLater account, JsonObject params) {
        String routing = text(params, "RoutingNumber").replace(" ", "");
        String number = text(params, "AccountNumber").replace(" ", "");
        String confirm = text(params, "ConfirmAccountNumber").replace(" ", "");
        String refusal = text(params, "AccountName").trim().isEmpty() ? "Please enter the account holder's name."
                : !routingValid(routing) ? "The routing number is not valid."
                : !number.matches("[0-9]{3,17}") ? "The account number is not valid."
                : !confirm.isEmpty() && !confirm.equals(number) ? "The account numbers do not match." : null;
        if (refusal != null) {
            return refuse(0, refusal);
        }
        account.accountName = text(params, "AccountName").trim();
        account.routingNumber = routing;
        account.accountNumber = number;
        account.accountType = number(text(params, "AccountType"));
        account.plaidState = 5;
        sendDeposits(account);
        return result(1);
    }

    /** PLCHECKBANKACCOUNTAG: two new deposits, once in 48 hours. */
    static JsonObject resendDeposits(Exchange exchange, PayLater account, JsonObject params) {
        JsonObject reply;
        if (account.accountState == 0) {
            reply = result(0);
            reply.addProperty("Msg", "Please link a bank account first.");
        } else if (now() < account.sentAt + RESEND_SECONDS) {
            reply = result(0);
            reply.addProperty("Msg", "One bank account can only be verified ONCE in every 48 hours. Please try again later.");
        } else {
            sendDeposits(account);
            reply = result(1);
            reply.addProperty("Msg", "Two new deposits are on their way.");
        }
        reply.addProperty("re_send_time", time(account.sentAt + RESEND_SECONDS) + ":00");
        return reply;
    }

    private static void sendDeposits(PayLater account) {
        java.util.Random random = new java.security.SecureRandom();
        account.deposits = new BigDecimal[]{BigDecimal.valueOf(1 + random.nextInt(99), 2), BigDecimal.valueOf(1 + random.nextInt(99), 2)};
        account.sentAt = now();
        account.accountState = 1;
        account.wrongDeposits = 0;
    }

    /** The two deposits sent to the user's bank account (what the bank statement shows) */
    public static BigDecimal[] deposits(ServerState state, int uid) {
        PayLater account = payLater(state, uid);
        synchronized (account) {
            return account.deposits == null ? null : account.deposits.clone();
        }
    }

    /** PLVERIFYACCOUNT: the two deposits, in either order, confirm the account; three wrong tries ask for new ones. */
    static JsonObject verifyDeposits(Exchange exchange, PayLater account, JsonObject params) {
        if (account.accountState != 1 || account.deposits == null) {
            return refuse(0, "No deposits wait to be confirmed.");
        }
        BigDecimal one = amount(text(params, "RandAmount1"));
        BigDecimal two = amount(text(params, "RandAmount2"));
        boolean right = one != null && two != null
                && ((one.equals(account.deposits[0]) && two.equals(account.deposits[1]))
                || (one.equals(account.deposits[1]) && two.equals(account.deposits[0])));
        if (!right) {
            if (++account.wrongDeposits >= 3) {
                account.deposits = null;
                return refuse(0, "The amounts are wrong three times. Please ask for new deposits.");
            }
            return refuse(0, "The amounts do not match the deposits.");
        }
        account.accountState = 2;
        account.plaidState = 3;
        return result(1);
    }

    /** PLCHANGEPLAIDSTATE: the user chose to link the bank by hand (5) or gave up (1). */
    static JsonObject changePlaidState(Exchange exchange, PayLater account, JsonObject params) {
        int state = number(text(params, "PlaidState"));
        if (state != 1 && state != 5) {
            return refuse(0, "The bank link cannot go to state " + state + ".");
        }
        account.plaidState = state;
        return result(1);
    }

    /** PLCHECKPLAIDSTATE: how far the bank link is. */
    static JsonObject plaidState(Exchange exchange, PayLater account, JsonObject params) {
        JsonObject reply = result(1);
        reply.addProperty("PlaidState", account.plaidState);
        return reply;
    }

    // ---- pay-later: bills, installments, repayment ----------------------------------------

    static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    static LocalDate endOfMonth(LocalDate day) {
        return day.withDayOfMonth(day.lengthOfMonth());
    }

    static LocalDate dayOf(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static String billNo(YearMonth month, int uid) {
        return "PLB" + month.getYear() + String.format(Locale.US, "%02d", month.getMonthValue()) + uid;
    }

    static YearMonth monthOfBill(String billNo) {
        try {
            return YearMonth.of(Integer.parseInt(billNo.substring(3, 7)), Integer.parseInt(billNo.substring(7, 9)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static List<Period> periodsDue(PayLater account, YearMonth month) {
        List<Period> due = new ArrayList<>();
        for (Item item : account.items) {
            for (Period period : item.periods) {
                if (YearMonth.from(period.due).equals(month)) {
                    due.add(period);
                }
            }
        }
        return due;
    }

    static Item itemOf(PayLater account, Period period) {
        for (Item item : account.items) {
            if (item.periods.contains(period)) {
                return item;
            }
        }
        return null;
    }

    static BigDecimal unpaid(List<Period> periods) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Period period : periods) {
            sum = period.paid ? sum : sum.add(period.amount);
        }
        return sum;
    }

    /** What is due to the end of this month (earlier months too when unpaid) */
    static List<Period> dueNow(PayLater account) {
        List<Period> due = new ArrayList<>();
        for (Item item : account.items) {
            for (Period period : item.periods) {
                if (!period.paid && !YearMonth.from(period.due).isAfter(YearMonth.now())) {
                    due.add(period);
                }
            }
        }
        return due;
    }

    /** The limit less what was bought and is not repaid (fees aside) */
    static BigDecimal limitLeft(PayLater account) {
        BigDecimal used = BigDecimal.ZERO;
        for (Item item : account.items) {
            for (Period period : item.periods) {
                used = period.paid ? used : used.add(period.amount.subtract(period.fee));
            }
        }
        return account.limit.subtract(used).max(BigDecimal.ZERO);
    }

    /** 0 no bill, 1 to repay, 2 repaid, 3 overdue, 6 repaid by installments */
    static String billState(List<Period> periods, YearMonth month) {
        if (periods.isEmpty()) {
            return "0";
        }
        if (unpaid(periods).signum() > 0) {
            return month.isBefore(YearMonth.now()) ? "3" : "1";
        }
        for (Period period : periods) {
            if (period.split) {
                return "6";
            }
        }
        return "2";
    }

    static String stateText(String state) {
        switch (state) {
            case "1": return "Unpaid";
            case "3": return "Overdue";
            case "6": return "Installments";
            default: return "Paid";
        }
    }

    /** A bill's trade records, as the app reads a TradeRecord */
    static JsonArray records(PayLater account, List<Period> periods) {
        JsonArray list = new JsonArray();
        for (Period period : periods) {
            Item item = itemOf(account, period);
            JsonObject record = new JsonObject();
            record.addProperty("amount", money(period.amount));
            record.addProperty("created_at", new SimpleDateFormat("MM.dd.yy HH:mm", Locale.US).format(new Date(item.created * 1000)));
            record.addProperty("remark", item.remark);
            record.addProperty("state", period.paid ? 2 : 1);
            record.addProperty("state_text", period.paid ? "Paid" : "Unpaid");
            record.addProperty("trade_type", item.type);
            record.addProperty("trade_type_text", "10".equals(item.type) ? "Installment " + periodText(item, period) : "Purchase");
            record.addProperty("related_order_id", "10".equals(item.type) ? item.id : item.order);
            record.addProperty("order_id", item.order);
            record.addProperty("bill_no", item.id);
            record.addProperty("month", MONTHS[period.due.getMonthValue() - 1]);
            record.addProperty("year", String.valueOf(period.due.getYear()));
            record.addProperty("orderby", String.valueOf(item.periods.indexOf(period) + 1));
            list.add(record);
        }
        return list;
    }

    static String periodText(Item item, Period period) {
        return (item.periods.indexOf(period) + 1) + "/" + item.periods.size();
    }

    /** A month's bill as the app reads BillDetailMonthModel */
    static JsonObject monthModel(PayLater account, YearMonth month) {
        List<Period> periods = periodsDue(account, month);
        String state = billState(periods, month);
        JsonObject model = new JsonObject();
        model.addProperty("en", MONTHS[month.getMonthValue() - 1]);
        model.addProperty("calendar", String.format(Locale.US, "%02d.01-%02d.%02d", month.getMonthValue(), month.getMonthValue(), month.lengthOfMonth()));
        model.addProperty("state", state);
        model.addProperty("total", money("1".equals(state) || "3".equals(state) ? unpaid(periods) : sum(periods)));
        model.add("list", records(account, periods));
        for (Item item : account.items) {
            if ("10".equals(item.type) && item.order.equals(billNo(month, 0))) {
                JsonObject plan = new JsonObject();
                plan.addProperty("month", MONTHS[month.getMonthValue() - 1]);
                plan.addProperty("year", String.valueOf(month.getYear()));
                plan.addProperty("amount", money(item.amount));
                plan.addProperty("fee", money(item.fee));
                plan.addProperty("orderby", String.valueOf(item.periods.size()));
                model.add("installment", plan);
            }
        }
        return model;
    }

    static BigDecimal sum(List<Period> periods) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Period period : periods) {
            sum = sum.add(period.amount);
        }
        return sum;
    }

    /** PAYLATERBILLCONTENT: this month's bill (to repay) and next month's (pending). */
    static JsonObject billContent(Exchange exchange, PayLater account, JsonObject params) {
        YearMonth month = YearMonth.now();
        JsonObject reply = result(1);
        reply.addProperty("Title", MONTHS[month.getMonthValue() - 1] + ".Bill Details");
        reply.add("CurrentMonth", monthModel(account, month));
        reply.add("NextMonth", monthModel(account, month.plusMonths(1)));
        return reply;
    }

    /** PAYLATERMONTHBILL: one month's bill. */
    static JsonObject monthBill(Exchange exchange, PayLater account, JsonObject params) {
        YearMonth month = monthOfBill(text(params, "bill_no"));
        if (month == null) {
            return refuse(0, "No such bill.");
        }
        JsonObject reply = result(1);
        reply.addProperty("Title", MONTHS[month.getMonthValue() - 1] + ".Bill Details");
        reply.add("CurrentMonth", monthModel(account, month));
        return reply;
    }

    /** PAYLATERBILL: every month that has a bill, by year, up to this month. */
    static JsonObject bills(Exchange exchange, PayLater account, JsonObject params) {
        java.util.TreeSet<YearMonth> months = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (Item item : account.items) {
            for (Period period : item.periods) {
                if (!YearMonth.from(period.due).isAfter(YearMonth.now())) {
                    months.add(YearMonth.from(period.due));
                }
            }
        }
        JsonArray years = new JsonArray();
        JsonObject year = null;
        int uid = exchange.uid();
        for (YearMonth month : months) {
            if (year == null || !text(year, "year").equals(String.valueOf(month.getYear()))) {
                year = new JsonObject();
                year.addProperty("year", String.valueOf(month.getYear()));
                year.add("list", new JsonArray());
                years.add(year);
            }
            List<Period> periods = periodsDue(account, month);
            String state = billState(periods, month);
            JsonObject bill = new JsonObject();
            bill.addProperty("month", String.format(Locale.US, "%02d", month.getMonthValue()));
            bill.addProperty("month_en", MONTHS[month.getMonthValue() - 1]);
            bill.addProperty("amount", money("1".equals(state) || "3".equals(state) ? unpaid(periods) : sum(periods)));
            bill.addProperty("bill_no", billNo(month, uid));
            bill.addProperty("state", "6".equals(state) ? 2 : Integer.parseInt(state));
            bill.addProperty("state_text", stateText(state));
            year.getAsJsonArray("list").add(bill);
        }
        JsonObject reply = result(1);
        reply.add("BillList", years);
        return reply;
    }

    /** PAYLATERBILLDETAIL: a bill's trade records. */
    static JsonObject billDetail(Exchange exchange, PayLater account, JsonObject params) {
        YearMonth month = monthOfBill(text(params, "BillNo"));
        if (month == null) {
            return refuse(0, "No such bill.");
        }
        JsonObject reply = result(1);
        reply.add("list", records(account, periodsDue(account, month)));
        return reply;
    }

    /** The installments of amount in n months: the same share each and the fee spread, the rest of a cent in the first */
    static List<Period> plan(BigDecimal amount, int n, BigDecimal rate, LocalDate from) {
        BigDecimal fee = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
        BigDecimal share = amount.divide(BigDecimal.valueOf(n), 2, RoundingMode.DOWN);
        BigDecimal feeShare = fee.divide(BigDecimal.valueOf(n), 2, RoundingMode.DOWN);
        List<Period> periods = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Period period = new Period();
            period.due = endOfMonth(from.plusMonths(i));
            period.fee = i == 0 ? fee.subtract(feeShare.multiply(BigDecimal.valueOf(n - 1))) : feeShare;
            period.amount = (i == 0 ? amount.subtract(share.multiply(BigDecimal.valueOf(n - 1))) : share).add(period.fee);
            periods.add(period);
        }
        return periods;
    }

    static BigDecimal rate(String type) {
        JsonObject rates = payLaterData().getAsJsonObject("installmentRates");
        return rates.has(type) ? new BigDecimal(text(rates, type)) : null;
    }

    /** The part of this month's bill that may be paid in installments: from $10 to what is due */
    static String splitRefusal(PayLater account, BigDecimal amount) {
        BigDecimal due = unpaid(periodsDue(account, YearMonth.now()));
        return amount == null || amount.compareTo(BigDecimal.TEN) < 0 ? "The minimum installment amount is $10"
                : amount.compareTo(due) > 0 ? "Highest Installment Amount:$" + money(due) : null;
    }

    /**
     * PAYLATERRPERIOD: the plans (3, 6 or 12 months) for paying an amount in installments (a price
     * list: the screen keeps the amount within this month's bill, and INSTALLMENTCREATE checks it).
     */
    static JsonObject periods(Exchange exchange, PayLater account, JsonObject params) {
        BigDecimal amount = amount(text(params, "amount"));
        if (amount == null || amount.signum() <= 0) {
            amount = BigDecimal.ZERO;
        }
        JsonArray types = new JsonArray();
        JsonArray details = new JsonArray();
        for (String type : payLaterData().getAsJsonObject("installmentRates").keySet()) {
            JsonObject option = new JsonObject();
            option.addProperty("type", type);
            types.add(option);
            JsonArray months = new JsonArray();
            for (Period period : plan(amount, Integer.parseInt(type), rate(type), LocalDate.now().plusMonths(1))) {
                JsonObject month = new JsonObject();
                month.addProperty("amount", money(period.amount));
                month.addProperty("date", period.due.toString());
                month.addProperty("fee", money(period.fee));
                months.add(month);
            }
            JsonObject detail = new JsonObject();
            detail.add("month", months);
            details.add(detail);
        }
        JsonObject reply = result(1);
        reply.add("installment", types);
        reply.add("installment_detail", details);
        return reply;
    }

    /**
     * INSTALLMENTCREATE: pays amount of this month's bill by installments over type months (from
     * next month); the installments add up to the amount and its fee.
     */
    static JsonObject createInstallments(Exchange exchange, PayLater account, JsonObject params) {
        BigDecimal amount = amount(text(params, "amount"));
        String type = text(params, "type");
        String refusal = splitRefusal(account, amount);
        if (refusal == null && rate(type) == null) {
            refusal = "Choose 3, 6 or 12 installments.";
        }
        if (refusal != null) {
            return refuse(0, refusal);
        }
        BigDecimal left = amount;
        for (Period period : periodsDue(account, YearMonth.now())) {
            if (!period.paid && left.signum() > 0) {
                if (period.amount.compareTo(left) <= 0) {
                    left = left.subtract(period.amount);
                    period.paid = true;
                    period.split = true;
                } else {
                    period.amount = period.amount.subtract(left);
                    left = BigDecimal.ZERO;
                }
            }
        }
        Item item = installmentPlan(account, "Installments of the " + MONTHS[LocalDate.now().getMonthValue() - 1] + " bill", amount,
                plan(amount, Integer.parseInt(type), rate(type), LocalDate.now().plusMonths(1)));
        JsonObject reply = result(1);
        reply.addProperty("bill_no", item.id);
        return reply;
    }

    /** A plan (type "10") that pays amount of this month's bill in the periods, with their fees */
    static Item installmentPlan(PayLater account, String remark, BigDecimal amount, List<Period> periods) {
        Item item = new Item();
        item.id = "PLI" + (account.nextId++);
        item.type = "10";
        item.order = billNo(YearMonth.now(), 0);
        item.remark = remark;
        item.amount = amount;
        item.created = now();
        for (Period period : periods) {
            period.id = item.id + "-" + (item.periods.size() + 1);
            item.fee = item.fee.add(period.fee);
            item.periods.add(period);
        }
        account.items.add(item);
        return item;
    }

    /** PAYLATERINSTALLMENT: an installment plan. */
    static JsonObject installments(Exchange exchange, PayLater account, JsonObject params) {
        for (Item item : account.items) {
            if ("10".equals(item.type) && item.id.equals(text(params, "bill_no"))) {
                JsonArray detail = new JsonArray();
                for (Period period : item.periods) {
                    JsonObject row = new JsonObject();
                    row.addProperty("period", periodText(item, period));
                    row.addProperty("amount", money(period.amount));
                    row.addProperty("fee", money(period.fee));
                    row.addProperty("repay_date", period.due.toString());
                    row.addProperty("state", period.paid ? 2 : 1);
                    row.addProperty("stateTXT", period.paid ? "Paid" : "Unpaid");
                    detail.add(row);
                }
                JsonObject reply = result(1);
                reply.addProperty("amount", money(item.amount));
                reply.addProperty("create_date", dayOf(item.created).toString());
                reply.addProperty("create_time", time(item.created));
                reply.addProperty("total", money(unpaid(item.periods)));
                reply.addProperty("fee", money(item.fee));
                reply.addProperty("state", unpaid(item.periods).signum() > 0 ? 1 : 2);
                reply.add("detail", detail);
                return reply;
            }
        }
        return refuse(0, "No such installment plan.");
    }

    /**
     * PLLHOME (and the pay-later figures of PAYLATERHOME): what is due now, the limit and what is
     * left of it, whether the account is open, overdue (3), and the plan of paying what is due in
     * four installments (25% service charge).
     */
    static JsonObject home(Exchange exchange, PayLater account, JsonObject params) {
        List<Period> due = dueNow(account);
        BigDecimal need = unpaid(due);
        boolean overdue = false;
        java.util.Set<String> billNos = new java.util.LinkedHashSet<>();
        for (Period period : due) {
            overdue |= period.due.isBefore(LocalDate.now());
            billNos.add(billNo(YearMonth.from(period.due), exchange.uid()));
        }
        JsonObject reply = result(1);
        String state = account.ssnState != 7 ? "0" : overdue ? "3" : "1";
        reply.addProperty("state", state);
        reply.addProperty("due", money(need));
        reply.addProperty("need_repay", money(need));
        reply.addProperty("balance", money(limitLeft(account)));
        reply.addProperty("limit", money(account.limit));
        reply.addProperty("limit_left", money(limitLeft(account)));
        reply.addProperty("oldUser", account.items.isEmpty() ? 0 : 1);
        reply.addProperty("lowGrade", account.fico < payLaterData().get("lowScore").getAsInt() ? "1" : "0");
        reply.addProperty("prospectiveCredit", money(limitFor(Math.max(account.fico, payLaterData().get("lowScore").getAsInt()))));
        reply.addProperty("rate", "25%");
        reply.addProperty("billNos", String.join(",", billNos));
        reply.addProperty("billDate", endOfMonth(LocalDate.now()).toString());
        reply.addProperty("isInstallment", need.compareTo(BigDecimal.TEN) >= 0 ? "1" : "0");
        JsonArray plan = new JsonArray();
        List<Period> four = plan(need, 4, new BigDecimal("0.25"), LocalDate.now());
        for (Period period : need.signum() > 0 ? four : new ArrayList<Period>()) {
            JsonObject month = new JsonObject();
            month.addProperty("month", MONTHS[period.due.getMonthValue() - 1]);
            month.addProperty("year", String.valueOf(period.due.getYear()));
            month.addProperty("amount", money(period.amount));
            month.addProperty("fee", money(period.fee));
            plan.add(month);
        }
        reply.addProperty("firstAmount", need.signum() > 0 ? four.get(0).amount.doubleValue() : 0);
        reply.add("installmentPlan", plan);
        return reply;
    }

    /** PLLLIST: one page of the purchases and plans: 1 with something to repay, 2 the purchases, 3 repaid. */
    static JsonObject list(Exchange exchange, PayLater account, JsonObject params) {
        int page = Math.max(1, number(text(params, "page")));
        String type = text(params, "type");
        List<JsonObject> all = new ArrayList<>();
        for (int i = account.items.size() - 1; i >= 0; i--) {
            Item item = account.items.get(i);
            BigDecimal left = unpaid(item.periods);
            if (("1".equals(type) && left.signum() > 0) || ("2".equals(type) && "1".equals(item.type))
                    || ("3".equals(type) && left.signum() == 0)) {
                JsonObject bean = new JsonObject();
                bean.addProperty("bill_id", item.id);
                bean.addProperty("trade_no", "10".equals(item.type) ? item.remark : item.order);
                bean.addProperty("amount", money(item.amount.add(item.fee)));
                bean.addProperty("remainning", money(left));
                bean.addProperty("pay_status", left.signum() > 0 ? 0 : 1);
                JsonArray periods = new JsonArray();
                for (Period period : item.periods) {
                    JsonObject row = new JsonObject();
                    row.addProperty("installment_id", period.id);
                    row.addProperty("period", item.periods.indexOf(period) + 1);
                    row.addProperty("periodTxt", periodText(item, period));
                    row.addProperty("amount", money(period.amount));
                    row.addProperty("fee", money(period.fee));
                    row.addProperty("pay_status", period.paid ? 1 : period.due.isBefore(LocalDate.now()) ? 4
                            : YearMonth.from(period.due).equals(YearMonth.now()) ? 2 : 3);
                    row.addProperty("year", String.valueOf(period.due.getYear()));
                    row.addProperty("month", String.valueOf(period.due.getMonthValue()));
                    row.addProperty("day", String.valueOf(period.due.getDayOfMonth()));
                    periods.add(row);
                }
                bean.add("installment", periods);
                all.add(bean);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) {
            data.add(all.get(i));
        }
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    static final int PAGE = 10;

    /** PLLPAY: pays one installment (install_id) or all that is left of purchases and plans (bill_id, by commas) with a card. */
    static JsonObject pay(Exchange exchange, PayLater account, JsonObject params) {
        List<Period> paying = new ArrayList<>();
        List<String> ids = java.util.Arrays.asList(text(params, "bill_id").split(","));
        for (Item item : account.items) {
            for (Period period : item.periods) {
                if (!period.paid && (period.id.equals(text(params, "install_id")) || ids.contains(item.id))) {
                    paying.add(period);
                }
            }
        }
        if (paying.isEmpty()) {
            return refuse(0, "Nothing of that is left to pay.");
        }
        if (PayCommands.card(exchange.state(), exchange.uid(), text(params, "CustomerId")) == null) {
            return refuse(0, "Please choose one of your cards to pay with.");
        }
        for (Period period : paying) {
            period.paid = true;
        }
        return result(1);
    }

    /**
     * PAYLATERREPAY: repays what is due now, all of it (total_repay) or the first of four
     * installments (split_repay: the rest falls due in the next three months), with a card or the
     * wallet (the balance falls).
     */
    static JsonObject repay(Exchange exchange, PayLater account, JsonObject params) {
        List<Period> due = dueNow(account);
        BigDecimal need = unpaid(due);
        BigDecimal amount = amount(text(params, "amount"));
        boolean split = "split_repay".equals(text(params, "RepayType"));
        List<Period> four = plan(need, 4, new BigDecimal("0.25"), LocalDate.now());
        BigDecimal expected = split && need.signum() > 0 ? four.get(0).amount : need;
        boolean byWallet = "wallet".equalsIgnoreCase(text(params, "PayWay"));
        ServerState.User user = exchange.state().user(exchange.uid());
        String refusal = need.signum() == 0 ? "Nothing is due."
                : amount == null || amount.compareTo(expected) != 0 ? "The amount to repay is $" + money(expected) + "."
                : declined(PayCommands.pay(exchange.state(), exchange.uid(), text(params, "pay_evidence"),
                byWallet ? amount : BigDecimal.ZERO, byWallet ? BigDecimal.ZERO : amount, text(params, "CustomerId")));
        if (refusal != null) {
            return refuse(0, refusal);
        }
        for (Period period : due) {
            period.paid = true;
            period.split = split;
        }
        if (split) {
            installmentPlan(account, "Repayment in 4 installments", need, four).periods.get(0).paid = true;
        }
        if (byWallet) {
            record(exchange.state(), user, amount.negate(), "PayLater repayment");
        }
        return result(1);
    }

    // ---- the wallet's pages ---------------------------------------------------------------

    /**
     * web.php?s=auth/wallet/transactions: the caller's wallet records, newest first; the caller is
     * the session of the app's cookie (MIRILIA_APP). s=auth/transfer/getmyreceipttransfer: the
     * payments received by receipt code.
     */
    static String page(StandInServer server, Map<String, String> query) {
        String path = query.getOrDefault("s", "").replaceFirst("^/", "");
        int uid = server.state().sessionUid(query.getOrDefault("MIRILIA_APP", ""));
        boolean records = "auth/wallet/transactions".equals(path);
        if (!records && !"auth/transfer/getmyreceipttransfer".equals(path)) {
            return null;
        }
        if (uid == 0) {
            return html("Wallet", "<p>Please log in again.</p>");
        }
        StringBuilder rows = new StringBuilder();
        Wallets wallets = wallets(server.state());
        synchronized (wallets) {
            if (records) {
                List<String[]> list = wallets.records.getOrDefault(uid, new ArrayList<>());
                for (int i = list.size() - 1; i >= 0; i--) {
                    rows.append("<tr><td>").append(String.join("</td><td>", list.get(i))).append("</td></tr>");
                }
            } else {
                for (Transfer transfer : wallets.collected.getOrDefault(uid, new ArrayList<>())) {
                    rows.append("<tr><td>").append(time(transfer.created)).append("</td><td>").append(name(server.state().user(transfer.from)))
                            .append("</td><td>").append(text(transfer.country, "currency_symbols")).append(transfer.money).append("</td></tr>");
                }
            }
        }
        String title = records ? "Balance details" : "Money received";
        return html(title, rows.length() == 0 ? "<p>No records yet.</p>" : "<table>" + rows + "</table>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Adds to a user's balance and writes the wallet record. */
    static void move(ServerState state, ServerState.User user, BigDecimal amount, String title) {
        synchronized (state) {
            user.balance = user.balance.add(amount);
        }
        record(state, user, amount, title);
    }

    /** Writes the wallet record of a move of the user's balance (less when negative). */
    static void record(ServerState state, ServerState.User user, BigDecimal amount, String title) {
        Wallets wallets = wallets(state);
        synchronized (wallets) {
            wallets.records.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(new String[]{time(now()), title,
                    (amount.signum() > 0 ? "+" : "") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    user.balance.setScale(2, RoundingMode.HALF_UP).toPlainString()});
        }
    }

    /** The words of a payment's decline (PayCommands.pay), null when it was paid */
    static String declined(String code) {
        return code == null ? null
                : PayCommands.WRONG_EVIDENCE.equals(code) ? "The payment password was not verified."
                : PayCommands.UNKNOWN_CARD.equals(code) ? "Choose one of your cards to pay with."
                : "Your wallet balance is not enough.";
    }

    static JsonObject countryNamed(String name) {
        for (JsonElement country : openCountries()) {
            if (text(country.getAsJsonObject(), "country").equals(name)) {
                return country.getAsJsonObject();
            }
        }
        return null;
    }

    /** A money amount with two decimals, null when it is no number */
    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A date typed as MM/dd/yyyy, null when it is none */
    static LocalDate usDate(String text) {
        try {
            return LocalDate.parse(text.trim(), java.time.format.DateTimeFormatter.ofPattern("MM/dd/uuuu")
                    .withResolverStyle(java.time.format.ResolverStyle.STRICT));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean isZone(String name) {
        for (Map.Entry<String, JsonElement> country : ServerState.data("wallet.json").getAsJsonObject().getAsJsonObject("zones").entrySet()) {
            for (JsonElement zone : country.getValue().getAsJsonArray()) {
                if (text(zone.getAsJsonObject(), "name").equalsIgnoreCase(name.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An ABA routing number: nine digits whose weighted sum (3, 7, 1) is a multiple of ten */
    static boolean routingValid(String routing) {
        if (!routing.matches("[0-9]{9}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (routing.charAt(i) - '0') * new int[]{3, 7, 1}[i % 3];
        }
        return sum % 10 == 0;
    }

    static int number(String text) {
        return (int) HomeCommands.number(text);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
