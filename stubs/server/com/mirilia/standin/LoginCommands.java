package com.mirilia.standin;

import com.google.gson.JsonObject;

import static com.mirilia.standin.Exchange.decoded;
import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of logging in and signing up: LOGIN with
 * CHECKFRIENDEXIST/GETCONFIG/GETMODCONFIG, the sign-up and password-reset commands by phone (SMS
 * code) and by email (emailed code), binding an email, changing the password and logging out.
 * Codes are kept in {@link ServerState} instead of being sent. A user has one session at a time:
 * a login elsewhere ends the session of the device before (the app hears "SessionId 0").
 */
public class LoginCommands implements CommandHandlers {

    @Override
    public void register(Registry registry) {
        registry.command("LOGIN", LoginCommands::login);
        registry.command("CHECKFRIENDEXIST", LoginCommands::checkFriendExist);
        registry.command("GETCONFIG", LoginCommands::config);
        registry.command("GETMODCONFIG", LoginCommands::modConfig);
        registry.command("GETISREGISTER", LoginCommands::isRegistered);
        registry.command("GETDINAMICCODE", LoginCommands::smsCode);
        registry.command("JUDGEDYNAMICCODE", LoginCommands::judgeSmsCode);
        registry.command("USERREGISTER", LoginCommands::registerPhone);
        registry.command("PWDYNAMICCODE", LoginCommands::passwordSmsCode);
        registry.command("JUDGEPWCODE", LoginCommands::judgePasswordCode);
        registry.command("PWALTERPASSWORD", LoginCommands::alterPassword);
        registry.command("ISEMAIL", LoginCommands::emailCode);
        registry.command("SETEMAILCODE", LoginCommands::emailCode);
        registry.command("ISEMAILCODE", LoginCommands::checkEmailCode);
        registry.command("RESETEMAIL", LoginCommands::resetEmailPassword);
        registry.command("EMAILREGISTER", LoginCommands::registerEmail);
        registry.command("ADDEMAIL", LoginCommands::addEmail);
        registry.command("ALTERPASSWORD", LoginCommands::changePassword);
        registry.command("LOGOUT", LoginCommands::logout);
        registry.command("EDITUSERINFO_BETA", LoginCommands::editUserInfo);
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
                // the app sends the number as the new user's name
                user = state.addUser(login, "", null, "");
                user.lastName = text(params, "LastName");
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
        info.addProperty("Birthday", protocolDate(user.birthday));
        info.addProperty("Sex", user.sex);
        if (user.job >= 0) {
            info.addProperty("Job", user.job);
        }
        if (user.school >= 0) {
            info.addProperty("School", user.school);
        }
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

    /**
     * Registers a phone number whose SMS code is given (DynamicCode) or was confirmed before; for
     * the caller's own account made by an SMS login and still without a password, it sets the
     * password and so finishes the sign-up.
     */
    static JsonObject registerPhone(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        String phone = decoded(params, "PhoneNumber");
        if (ServerState.digits(phone).isEmpty()) {
            return refuse("0", "No phone number.");
        }
        ServerState.User own = state.findByPhone(phone);
        if (own != null && own.uid == exchange.uid() && own.password.isEmpty() && !text(params, "Password").isEmpty()) {
            own.password = text(params, "Password");
            JsonObject reply = result("1");
            reply.addProperty("Uid", own.uid);
            reply.addProperty("XPid", own.miriliaId);
            reply.addProperty("ResId", 0);
            reply.addProperty("SessionIdCode", text(exchange.header(), "SessionId"));
            return reply;
        }
        if (own != null) {
            return refuse("4", "This number has an account.");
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
        user.birthday = isoDate(text(params, "Birthday"));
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

    // ---- the account of the logged-in user ------------------------------------------------

    /** Binds a new email to the caller's account; "0" with the reason when it can't. */
    static JsonObject addEmail(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        ServerState.User user = state.user(exchange.requireUid());
        String email = text(params, "Email").trim();
        if (user == null) {
            return refuse(0, "Log in first.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse(0, "Wrong or invalid email address.");
        }
        ServerState.User owner = state.findByEmail(email);
        if (owner != null && owner != user) {
            return refuse(0, "Another account uses the e-mail " + email + ".");
        }
        user.email = email.toLowerCase(java.util.Locale.ROOT);
        return result(1);
    }

    /**
     * The caller's new password. The old one must match, unless the account has none yet (made by
     * an SMS login), and the new one must differ from it. Message: SUCCESS, FAIL or "The password
     * is wrong", as the app reads it, or a reason in words.
     */
    static JsonObject changePassword(Exchange exchange, JsonObject params) {
        ServerState.User user = exchange.state().user(exchange.requireUid());
        String newPassword = text(params, "NewPassword");
        if (user == null || user.uid != (int) number(text(params, "Uid")) || newPassword.isEmpty()) {
            return refuse(0, "FAIL");
        }
        if (!user.password.isEmpty() && !user.password.equals(text(params, "OldPassword"))) {
            return refuse(0, "The password is wrong");
        }
        if (user.password.equals(newPassword)) {
            return refuse(0, "The new password is the one in use.");
        }
        user.password = newPassword;
        return refuse(1, "SUCCESS");
    }

    /**
     * Ends the caller's session; an account without a password (PwdNull 1) stays logged in, as
     * the app first asks for a password then.
     */
    static JsonObject logout(Exchange exchange, JsonObject params) {
        ServerState.User user = exchange.state().user(exchange.requireUid());
        if (user == null) {
            return refuse(0, "Not logged in.");
        }
        JsonObject reply = refuse(1, "");
        reply.addProperty("PwdNull", user.password.isEmpty() ? 1 : 0);
        if (!user.password.isEmpty()) {
            exchange.state().closeSession(Exchange.text(exchange.header(), "SessionId"));
        }
        return reply;
    }

    /**
     * The profile the user completes after signing up: the fields given (names, head picture,
     * birthday, sex, occupation, school), and later edits of it (the further fields are kept in
     * User.profile); ChangeTime is the time of the change.
     */
    static JsonObject editUserInfo(Exchange exchange, JsonObject params) {
        ServerState.User user = exchange.state().user(exchange.requireUid());
        if (user == null || user.uid != (int) number(text(params, "Uid"))) {
            return refuse(0, "Log in first.");
        }
        if (params.has("FirstName")) {
            user.firstName = text(params, "FirstName");
        }
        if (params.has("LastName")) {
            user.lastName = text(params, "LastName");
        }
        if (params.has("HeadPic")) {
            user.headPic = text(params, "HeadPic");
        }
        if (params.has("Birthday")) {
            user.birthday = isoDate(text(params, "Birthday"));
        }
        if (params.has("Sex")) {
            user.sex = (int) number(text(params, "Sex"));
        }
        if (params.has("Job")) {
            user.job = (int) number(text(params, "Job"));
        }
        if (params.has("School")) {
            user.school = (int) number(text(params, "School"));
        }
        for (String key : params.keySet()) {
            if (!key.matches("Uid|Initialization|FirstName|LastName|HeadPic|Birthday|Sex|Job|School")) {
                user.profile.add(key, params.get(key));
            }
        }
        JsonObject reply = result(1);
        reply.addProperty("ChangeTime", System.currentTimeMillis() / 1000);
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

    /** yyyy-MM-dd as the protocol writes dates: MM-dd-yyyy */
    static String protocolDate(String iso) {
        return iso.matches("\\d{4}-\\d{2}-\\d{2}") ? iso.substring(5) + "-" + iso.substring(0, 4) : "";
    }

    /** MM-dd-yyyy of the protocol as yyyy-MM-dd */
    static String isoDate(String date) {
        return date.matches("\\d{2}-\\d{2}-\\d{4}") ? date.substring(6) + "-" + date.substring(0, 5) : "";
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
