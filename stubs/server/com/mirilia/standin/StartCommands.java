package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirilia.activity.BuildInfo;

import java.util.Map;

import static com.mirilia.standin.Exchange.decoded;
import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of the start and the login chooser (part P1): the domain
 * list, the update check, LOGIN with CHECKFRIENDEXIST/GETCONFIG/GETMODCONFIG, and the sign-up and
 * password-reset commands by phone (SMS code) and by email (emailed code). Codes are kept in
 * {@link ServerState} instead of being sent.
 */
public class StartCommands implements CommandHandlers {

    @Override
    public void register(Registry registry) {
        registry.command("GETDOMAINLISTBETA", StartCommands::domainList);
        registry.command("APPUPDATE", StartCommands::appUpdate);
        registry.command("LOGIN", StartCommands::login);
        registry.command("CHECKFRIENDEXIST", StartCommands::checkFriendExist);
        registry.command("GETCONFIG", StartCommands::config);
        registry.command("GETMODCONFIG", StartCommands::modConfig);
        registry.command("GETISREGISTER", StartCommands::isRegistered);
        registry.command("GETDINAMICCODE", StartCommands::smsCode);
        registry.command("JUDGEDYNAMICCODE", StartCommands::judgeSmsCode);
        registry.command("USERREGISTER", StartCommands::registerPhone);
        registry.command("PWDYNAMICCODE", StartCommands::passwordSmsCode);
        registry.command("JUDGEPWCODE", StartCommands::judgePasswordCode);
        registry.command("PWALTERPASSWORD", StartCommands::alterPassword);
        registry.command("ISEMAIL", StartCommands::emailCode);
        registry.command("SETEMAILCODE", StartCommands::emailCode);
        registry.command("ISEMAILCODE", StartCommands::checkEmailCode);
        registry.command("RESETEMAIL", StartCommands::resetEmailPassword);
        registry.command("EMAILREGISTER", StartCommands::registerEmail);
        registry.page("/", StartCommands::home);
        registry.page("/web_app.php", StartCommands::webPage);
    }

    // ---- start ----------------------------------------------------------------------------

    /**
     * Every category of domains.json, for every language, names this server: its HTTPS address
     * with the category's path, and for "message" the chat socket.
     */
    static JsonObject domainList(Exchange exchange, JsonObject params) {
        JsonObject domains = ServerState.data("domains.json").getAsJsonObject();
        JsonObject list = new JsonObject();
        for (Map.Entry<String, JsonElement> category : domains.getAsJsonObject("categories").entrySet()) {
            boolean chat = "message".equals(category.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("Scheme", chat ? "tcp" : "https");
            item.addProperty("Host", BuildInfo.SERVER_HOST);
            item.addProperty("Port", String.valueOf(chat ? exchange.server().chatPort() : exchange.server().port()));
            item.addProperty("Path", category.getValue().getAsString());
            JsonObject byLanguage = new JsonObject();
            for (JsonElement language : domains.getAsJsonArray("languages")) {
                JsonArray hosts = new JsonArray();
                hosts.add(item);
                byLanguage.add(language.getAsString(), hosts);
            }
            list.add(category.getKey(), byLanguage);
        }
        JsonObject reply = result("1");
        reply.add("DomainList", list);
        return reply;
    }

    /** The version the server offers (at first the app's own, so no update); the app compares. */
    static JsonObject appUpdate(Exchange exchange, JsonObject params) {
        String packageName = text(exchange.header(), "PackageName");
        if (!packageName.isEmpty() && !BuildInfo.PACKAGE_NAME.equals(packageName)) {
            return refuse(0, "unknown app " + packageName);
        }
        ServerState state = exchange.state();
        JsonObject reply = result(1);
        reply.addProperty("AppName", BuildInfo.PACKAGE_NAME);
        reply.addProperty("ApkURL", exchange.server().baseUrl() + "apk/" + state.latestVersionName() + ".apk");
        reply.addProperty("VerName", state.latestVersionName());
        reply.addProperty("LastVersion", String.valueOf(state.latestVersionCode()));
        reply.addProperty("Force", state.forceUpdate() ? "1" : "0");
        reply.addProperty("Description", state.updateDescription());
        return reply;
    }

    static String home(StandInServer server, Map<String, String> query) {
        return page("Stand-in server", "The app's backend stand-in answers here.");
    }

    /** web_app.php?a=PAGE: the pages of pages.json. */
    static String webPage(StandInServer server, Map<String, String> query) {
        JsonObject pages = ServerState.data("pages.json").getAsJsonObject();
        String name = query.containsKey("a") ? query.get("a") : "";
        if (!pages.has(name)) {
            return null;
        }
        JsonObject content = pages.getAsJsonObject(name);
        return page(text(content, "title"), text(content, "text"));
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- login ----------------------------------------------------------------------------

    /**
     * By password (the login name is a Mirilia ID, email or phone number), by SMS code (no
     * password, DynamicCode: an unknown phone number signs up) or by Facebook uid. Result "0": no
     * such user; "3": wrong password or code; "1": logged in with a new session.
     */
    static JsonObject login(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String login = decoded(params, "UserId");
        String password = text(params, "Password");
        String dynamicCode = text(params, "DynamicCode");
        long facebookUid = number(text(params, "FacebookUid"));
        ServerState.User user;
        boolean isNew = false;
        if (password.isEmpty() && !dynamicCode.isEmpty()) {
            if (!state.useCode(login, ServerState.SMS_LOGIN, dynamicCode)
                    && !state.useCode(login, ServerState.SMS_PASSWORD, dynamicCode)) {
                return loginRefused(params, "3", "The code is wrong.");
            }
            user = state.findByPhone(login);
            if (user == null) {
                user = state.addUser(login, "", null, "");
                isNew = true;
            }
        } else if (password.isEmpty() && facebookUid != 0) {
            user = state.findByFacebook(facebookUid);
            if (user == null) {
                return loginRefused(params, "0", "No user has this Facebook account.");
            }
        } else {
            user = state.findByLogin(login);
            if (user == null) {
                return loginRefused(params, "0", "No user has this ID.");
            }
            if (password.isEmpty() || !password.equals(user.password)) {
                return loginRefused(params, "3", "The password is wrong.");
            }
        }
        JsonObject reply = result("1");
        reply.addProperty("ResId", (int) number(text(params, "ResId")));
        reply.addProperty("SessionIdCode", exchange.login(user.uid));
        reply.addProperty("CheckCode", "");
        reply.addProperty("Uid", user.uid);
        reply.addProperty("IsNew", isNew ? 1 : 0);
        reply.add("UserInfo", userInfo(user));
        return reply;
    }

    private static JsonObject loginRefused(JsonObject params, String result, String message) {
        JsonObject reply = refuse(result, message);
        reply.addProperty("ResId", (int) number(text(params, "ResId")));
        reply.addProperty("CheckCode", "");
        return reply;
    }

    /** The profile as ContactWebService.parseContact reads it. */
    static JsonObject userInfo(ServerState.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("Uid", user.uid);
        info.addProperty("UserId", Exchange.encoded(user.phone.isEmpty() ? user.email : user.phone));
        info.addProperty("FirstName", user.firstName);
        info.addProperty("LastName", user.lastName);
        info.addProperty("Initialization", user.firstName.isEmpty() && user.lastName.isEmpty() ? 0 : 1);
        info.addProperty("HeadPic", user.headPic);
        info.addProperty("TelCode", user.telCode);
        info.addProperty("FacebookUid", user.facebookUid == 0 ? "" : String.valueOf(user.facebookUid));
        info.addProperty("Birthday", user.birthday);
        info.addProperty("Sex", user.sex);
        info.addProperty("XPid", user.miriliaId);
        info.addProperty("Status", 1);
        info.addProperty("PwdExists", user.password.isEmpty() ? 0 : 1);
        return info;
    }

    /** Whether the user (Uid, or the caller for 0) has friends. */
    static JsonObject checkFriendExist(Exchange exchange, JsonObject params) {
        int uid = (int) number(text(params, "Uid"));
        ServerState.User user = exchange.state().user(uid != 0 ? uid : exchange.uid());
        if (user == null) {
            return result(0);
        }
        JsonObject reply = result(1);
        reply.addProperty("HasFriend", user.friends.isEmpty() ? 0 : 1);
        return reply;
    }

    static JsonObject config(Exchange exchange, JsonObject params) {
        JsonObject reply = result(1);
        reply.addProperty("Time", exchange.state().config().getAsJsonObject("messageConfig").get("time").getAsLong());
        reply.add("List", exchange.state().messageConfigs());
        return reply;
    }

    /** GETMODCONFIG answers in lower case: result and code. */
    static JsonObject modConfig(Exchange exchange, JsonObject params) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("code", text(exchange.state().config(), "modConfig"));
        return reply;
    }

    // ---- sign-up and password by phone ------------------------------------------------------

    /** "1": the number is free to sign up; "4": it has an account; "3": it is no number. */
    static JsonObject isRegistered(Exchange exchange, JsonObject params) {
        String phone = decoded(params, "PhoneNumber");
        if (ServerState.digits(phone).isEmpty()) {
            return refuse("3", "No phone number.");
        }
        return exchange.state().findByPhone(phone) == null ? result("1") : refuse("4", "This number has an account.");
    }

    /** Issues the SMS code for logging in (or signing up) by phone. */
    static JsonObject smsCode(Exchange exchange, JsonObject params) {
        String phone = decoded(params, "PhoneNumber");
        if (ServerState.digits(phone).isEmpty() || !ServerState.digits(phone).equals(ServerState.digits(text(params, "PhoneNumberReal")))) {
            return refuse(0, "No phone number.");
        }
        return issued(exchange.state().issueCode(phone, ServerState.SMS_LOGIN));
    }

    /** Checks the SMS code; a number whose code held may then register. */
    static JsonObject judgeSmsCode(Exchange exchange, JsonObject params) {
        String phone = decoded(params, "PhoneNumber");
        if (!exchange.state().useCode(phone, ServerState.SMS_LOGIN, text(params, "DynamicCode"))) {
            return refuse("0", "The code is wrong.");
        }
        exchange.state().markPhoneVerified(phone);
        return result("1");
    }

    /** Registers a phone number whose SMS code is given (DynamicCode) or was confirmed before. */
    static JsonObject registerPhone(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String phone = decoded(params, "PhoneNumber");
        if (ServerState.digits(phone).isEmpty()) {
            return refuse("0", "No phone number.");
        }
        if (state.findByPhone(phone) != null) {
            return refuse("0", "This number has an account.");
        }
        if (!state.useCode(phone, ServerState.SMS_LOGIN, text(params, "DynamicCode")) && !state.takePhoneVerified(phone)) {
            return refuse("0", "The phone number is not confirmed.");
        }
        if (text(params, "Password").isEmpty()) {
            return refuse("0", "No password.");
        }
        ServerState.User user = state.addUser(phone, "", null, text(params, "Password"));
        user.lastName = text(params, "LastName");
        user.headPic = text(params, "HeadPic");
        user.sex = (int) number(text(params, "Sex"));
        user.birthday = text(params, "Birthday");
        user.facebookUid = number(text(params, "FacebookUid"));
        JsonObject reply = result("1");
        reply.addProperty("Uid", user.uid);
        reply.addProperty("XPid", user.miriliaId);
        reply.addProperty("ResId", 0);
        reply.addProperty("SessionIdCode", exchange.login(user.uid));
        return reply;
    }

    /** Issues the SMS code for a new password; 0 when the number has no account. */
    static JsonObject passwordSmsCode(Exchange exchange, JsonObject params) {
        String phone = decoded(params, "PhoneNumber");
        if (exchange.state().findByPhone(phone) == null) {
            return refuse(0, "No user has this number.");
        }
        return issued(exchange.state().issueCode(phone, ServerState.SMS_PASSWORD));
    }

    static JsonObject judgePasswordCode(Exchange exchange, JsonObject params) {
        boolean right = exchange.state().checkCode(decoded(params, "PhoneNumber"), ServerState.SMS_PASSWORD, text(params, "PasswordCode"));
        return right ? result("1") : refuse("0", "The code is wrong.");
    }

    static JsonObject alterPassword(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String phone = decoded(params, "PhoneNumber");
        ServerState.User user = state.findByPhone(phone);
        if (user == null || text(params, "NewPassword").isEmpty()) {
            return refuse("0", "No user has this number.");
        }
        if (!state.useCode(phone, ServerState.SMS_PASSWORD, text(params, "PasswordCode"))) {
            return refuse("0", "The code is wrong.");
        }
        user.password = text(params, "NewPassword");
        return result("1");
    }

    // ---- sign-up and password by email ------------------------------------------------------

    /**
     * ISEMAIL and SETEMAILCODE: sends a code to the email, State "0" to sign up (the email must
     * be new), State "1" for a new password (it must have an account). 1: sent; 0: refused (with
     * Message); 2: too many codes; 3: the last one went less than a minute ago.
     */
    static JsonObject emailCode(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String email = text(params, "Email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse(0, "Wrong or invalid email address.");
        }
        boolean signUp = !"1".equals(text(params, "State"));
        boolean known = state.findByEmail(email) != null;
        if (signUp && known) {
            return refuse(0, "An account already exists with the e-mail " + email + ".");
        }
        if (!signUp && !known) {
            return refuse(0, "No account uses the e-mail " + email + ".");
        }
        return issued(state.issueCode(email, signUp ? ServerState.EMAIL_SIGN_UP : ServerState.EMAIL_PASSWORD));
    }

    static JsonObject checkEmailCode(Exchange exchange, JsonObject params) {
        String email = text(params, "Email");
        String code = text(params, "Code");
        boolean right = exchange.state().checkCode(email, ServerState.EMAIL_PASSWORD, code)
                || exchange.state().checkCode(email, ServerState.EMAIL_SIGN_UP, code);
        return right ? result(1) : refuse(0, "The code is wrong.");
    }

    /** Sets the new password of the email's account when the emailed code is given. */
    static JsonObject resetEmailPassword(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String email = text(params, "Email");
        ServerState.User user = state.findByEmail(email);
        if (user == null || text(params, "Password").isEmpty()) {
            return refuse(0, "No account uses this e-mail.");
        }
        if (!state.useCode(email, ServerState.EMAIL_PASSWORD, text(params, "Code"))) {
            return refuse(0, "The code is wrong.");
        }
        user.password = text(params, "Password");
        return result(1);
    }

    /** Makes the account of a new email whose emailed code is given. */
    static JsonObject registerEmail(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String email = text(params, "Email").trim();
        if (state.findByEmail(email) != null) {
            return refuse(0, "An account already exists with the e-mail " + email + ".");
        }
        if (text(params, "Password").isEmpty()) {
            return refuse(0, "No password.");
        }
        if (!state.useCode(email, ServerState.EMAIL_SIGN_UP, text(params, "Code"))) {
            return refuse(0, "The code is wrong.");
        }
        ServerState.User user = state.addUser(null, null, email, text(params, "Password"));
        user.firstName = text(params, "FirstName");
        user.lastName = text(params, "LastName");
        JsonObject reply = result(1);
        reply.addProperty("Uid", user.uid);
        return reply;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static JsonObject issued(ServerState.Issue issue) {
        switch (issue) {
            case SENT:
                return result(1);
            case TOO_MANY:
                return refuse(2, "Resend failed, maximum attempts reached.");
            default:
                return refuse(3, "Please wait 1 minute to try again.");
        }
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
