package com.mirilia.utils.json;
import android.text.TextUtils;
import com.mirilia.account.PasswordManager;
import com.mirilia.model.pay.CardBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request bodies as JSON text. Every builder first adds the shared header via
 * putCommonHeader, then a Command object whose keys are command names and whose values hold that
 * command's parameters.
 */
public class JsonCommandBuilder {
    public static final String PROTOCOL_KEY = "Protocol";
    public static final String VERSION_KEY = "Version";
    public static final String SESSION_ID_KEY = "SessionId";
    public static final String PACKAGE_NAME_KEY = "PackageName";
    public static final String ORDER_KEY = "order";
    public static final String KIND_P = "p";
    public static final String CMD_KEY = "cmd";
    public static final String SESSION_CODE_KEY = "SessionCode";
    public static final String PACK_ID_KEY = "packid";
    public static final String DEFAULT_COMMAND_NUM = "1";
    public static final String KIND_S = "s";
    public static final String PLATFORM_ANDROID = "Android";
    public static final String CMD_GET_MY_FEED_LIST = "GETMYFEEDLIST";
    public static final String CMD_GET_PRAISES_FOR_AROUND_FEED = "GETPRAISESFORAROUNDFEED";
    public static final String CMD_GET_COMMENTS_FOR_AROUND_FEED = "GETCOMMENTSFORAROUNDFEED";

    /**
     * Unlike the other builders, this one lets JSONException reach the caller instead of catching
     * it. The request always starts with the shared header from putCommonHeader.
     */
    public static String buildAddOrder(JSONArray order, JSONObject user, String orderState, String marketplaceDes, CardBean card) throws JSONException {
        //noinspection ConstantConditions
        JSONObject root = new JSONObject();
        putCommonHeader(root);

        // Build command
        JSONObject cmd = new JSONObject();
        // Command is attached before it is filled. This works because root holds the same
        // JSONObject instance, so entries put into cmd below still appear when root is serialised
        // at the end.
        root.put("Command", cmd);

        // build command order
        JSONArray commandOrder = new JSONArray();
        // CommandOrder lists command names in the order they are added: card, then user, then
        // order. If card, user and order are all null, Command and CommandOrder are both sent
        // empty.
        root.put("CommandOrder", commandOrder);

        if (card != null) {
            JSONObject addCredit = new JSONObject();
            // A null argument here leaves its key out, because org.json drops a mapping when the
            // value put is null.
            addCredit.put("Uid", orderState);
            addCredit.put("platform", card.getPlatform());
            addCredit.put("token", marketplaceDes);
            JSONObject creditInfo = new JSONObject();
            creditInfo.put("Num", card.getCardNum());
            creditInfo.put("ExpiryDate", card.getDate());
            // The card details are stored as a JSON string nested inside the object, not as an
            // object, so the receiver gets escaped text in credit_info.
            addCredit.put("credit_info", creditInfo.toString());
            cmd.put("ADDHOETLORDER", addCredit);
            commandOrder.put("ADDHOETLORDER");
        }
        if (user != null) {
            cmd.put("ADDUSERMEMBER", user);
            commandOrder.put("ADDUSERMEMBER");
        }
        if (order != null) {
            JSONObject finalOrder = new JSONObject();
            finalOrder.put(ORDER_KEY, order);
            cmd.put("ADDHOETLORDER", finalOrder);
            commandOrder.put("ADDHOETLORDER");
        }

        return root.toString();
    }

    public static String buildAddUserCredit(String orderState, String marketplaceDes, CardBean card, String pwd, String cmd, boolean type) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // With a null card, the request carries an empty Command object and no ADDUSERCREDIT
            // entry.
            if (card != null) {
                JSONObject credit = new JSONObject();
                credit.put("Uid", orderState);
                credit.put("platform", card.getPlatform());
                credit.put("token", marketplaceDes);
                credit.put("Status", card.getStatus());
                credit.put("CardType", card.getCardType());

                // Pwd is sent only when type is false. With type true the key is absent, not
                // empty.
                if (!type) {
                    credit.put("Pwd", pwd);
                }

                credit.put("Type", cmd);

                credit.put("CardEn", card.getCardEn());
                credit.put("CardEnd4", card.getCardEnd4());
                // The pay evidence is read from PasswordManager when the request is built, so the
                // body reflects its value at that moment.
                credit.put("PayEvidence", PasswordManager.getInstance().getPayEvidence());
                credit.put("PayEvidenceType", "temporary");

                JSONObject creditInfo = new JSONObject();
                creditInfo.put("FirstName", card.getFirstName());
                creditInfo.put("LastName", card.getLastName());
                creditInfo.put("Num", card.getCardNum());
                creditInfo.put("ExpiryDate", card.getDate());
                creditInfo.put("Brand", card.getBrand());
                creditInfo.put("EMail", card.getEmail());
                creditInfo.put("BillingAdd", card.getBillingAddress());
                // As in buildAddOrder, credit_info is sent as serialised JSON text rather than as
                // a nested object.
                credit.put("credit_info", creditInfo.toString());
                command.put("ADDUSERCREDIT", credit);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * marketplaceDes is sent as CustomerId.
     */
    public static String buildSetDefaultCredit(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("CustomerId", marketplaceDes);
            command.put("SETDEFAULTCREDIT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * marketplaceDes is sent as readTime.
     */
    public static String buildGetToBeUsedOrderNum(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("readTime", marketplaceDes);
            command.put("GETTOBEUSEDORDERNUM",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetUserCreditInfo(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            command.put("GETUSERCREDITINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetUserDebitList(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("Country", marketplaceDes);
            command.put("GETUSERDEBITLIST",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * The argument is sent as DebitId, not Uid.
     */
    public static String buildRemoveUserDebit(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("DebitId", orderState);
            command.put("USERREMOVEDEBIT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetUserBusinessCoupon(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            command.put("GETUSERBUSINESSCOUPON",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Rows is sent as a JSON number and Code as a string.
     */
    public static String buildGetHotSearchWord(int rows, String code) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Code", code);
            credit.put("Rows", rows);
            command.put("GETHOTSEARCHWORD",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetSearchBusinessInfo(int rows, String code, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // The entry is registered before its fields are set. The fields still go out because
            // the same instance is serialised later.
            command.put("GETSEARCHBUSINESSINFO",credit);

            credit.put("Code", code);
            credit.put("Rows", rows);
            credit.put("SearchWord", marketplaceDes);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildDimensionalSearchBusiness(int rows, String code, String marketplaceDes, String cmd, String describe, String paddr, String fromOrigin, boolean dimensional) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // The flag only changes the command key. Both keys receive identical parameters.
            if (dimensional){
                command.put("DIMENSIONALGETSEARCHBUSINESS",credit);
            }else{
                command.put("GETSEARCHBUSINESSINFO",credit);
            }

            credit.put("Code", code);
            credit.put("Rows", rows);
            credit.put("SearchWord", marketplaceDes);
            credit.put("OrderBy", cmd);
            credit.put("PfType", describe);
            // Area is omitted for both null and empty text. The other fields are omitted only when
            // null, and an empty string is sent as is.
            if (!TextUtils.isEmpty(fromOrigin)){
                credit.put("Area",fromOrigin);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildDelUserCredit(String orderState, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("CustomerId", marketplaceDes);
            credit.put("PayEvidence", PasswordManager.getInstance().getPayEvidence());
            credit.put("PayEvidenceType", "temporary");
            command.put("DELUSERCREDIT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetJlHotelData(String arrivalDate, String exitDate, String orderState, String marketplaceDes, String tID, String currency, String cityCenterDistanceStart, String cityCenterDistanceLimit, String peoplePost, String objectVal, String countryIdNullable, int rows) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // The parameter names do not match the keys. orderState goes to OrderBy,
            // marketplaceDes to CityId and tID to ZoneId. The two cityCenterDistance values become
            // min_price and max_price, peoplePost becomes Star, objectVal becomes Code and
            // countryIdNullable becomes HotelName.
            JSONObject credit = new JSONObject();
            // Rows is written as a JSON number, while every other field here is a string.
            credit.put("Rows", rows);
            credit.put("Code", objectVal);
            credit.put("StartDate", arrivalDate);
            credit.put("EndDate", exitDate);
            credit.put("OrderBy", orderState);
            credit.put("CityId", marketplaceDes);
            credit.put("ZoneId", tID);
            credit.put("Currency", currency);
            credit.put("min_price", cityCenterDistanceStart);
            credit.put("max_price", cityCenterDistanceLimit);
            credit.put("HotelName", countryIdNullable);
            credit.put("Star", peoplePost);
            command.put("GETJLHOTELDATA",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetHotelExchangeRate() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            command.put("GETHOTELEXCHANGERATE",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetLocalAdvAndShopData(int rows, String code) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // Two commands go in one request. GETLOCALADVDATA keeps an empty object, and credit is
            // re-created so that the Rows and Code values below go only to
            // GETLOCALBUSINESSSHOPDATA.
            command.put("GETLOCALADVDATA",credit);

            // Reusing the first object here instead would give both commands the same parameters.
            credit = new JSONObject();
            credit.put("Rows", rows);
            credit.put("Code", code);
            command.put("GETLOCALBUSINESSSHOPDATA",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetLocalBusinessShopData(int rows, String code) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("Rows", rows);
            credit.put("Code", code);
            command.put("GETLOCALBUSINESSSHOPDATA",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetShareEventInfo(String orderState, int rows, String marketplaceDes, String tID, String uid, String describe) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // Mapping: orderState goes to Code, marketplaceDes to Uid, tID to BusinessId, uid to
            // OrderId and describe to Type. The field called uid is therefore not the user id.
            JSONObject credit = new JSONObject();
            credit.put("Rows", rows);
            credit.put("Code", orderState);
            credit.put("Uid", marketplaceDes);
            credit.put("Type", describe);
            credit.put("BusinessId", tID);
            credit.put("OrderId", uid);
            command.put("GETSHAREEVENTINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildUserShareGetMiriLiaDollar(String type, String orderState, String marketplaceDes, String tID, String uid, String keyUrl) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // Mapping: orderState goes to Uid, marketplaceDes to BusinessId, tID to OrderId and
            // uid to MoventId. type is the only argument that lands under its own name.
            JSONObject credit = new JSONObject();
            credit.put("KeyUrl", keyUrl);
            credit.put("Uid", orderState);
            credit.put("Type", type);
            credit.put("BusinessId", marketplaceDes);
            credit.put("OrderId", tID);
            credit.put("MoventId", uid);
            command.put("USERSHAREGETPASSFEEDDOLLAR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetUserOpenWalletInfo(String marketplaceDes, String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // The argument order is the reverse of buildGetUserDebitList. Here the first argument
            // is Country and the second is Uid.
            JSONObject credit = new JSONObject();
            credit.put("Uid", orderState);
            credit.put("Country", marketplaceDes);
            command.put("GETUSEROPENWALLETINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetCreditCountryList() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("uid", "3939273");
            command.put("GETCREDITCOUNTRYLIST",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * The argument is sent as country_id.
     */
    public static String buildGetCreditZoneList(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("country_id", status);
            command.put("GETCREDITZONELIST",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetGeo(String marketplaceDes, String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // The first argument is longitude and the second is latitude. ip is always sent as an
            // empty string.
            JSONObject credit = new JSONObject();
            credit.put("lng", marketplaceDes);
            credit.put("lat", orderState);
            credit.put("ip", "");
            command.put("GETGEO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPayLaterOpen(String orderState, String marketplaceDes, String tID, String uid) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // SsnNumber comes from the third argument and Birth from the fourth. The first two
            // arguments are the first and last names.
            JSONObject credit = new JSONObject();
            credit.put("SsnNumber", tID);
            credit.put("Birth", uid);
            credit.put("FirstName", orderState);
            credit.put("LastName", marketplaceDes);
            command.put("PAYLATEROPEN",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlUserVerifyInfo() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            command.put("PLUSERVERYFYINFO",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlCheckBankAccount(String orderState, String marketplaceDes, String tID) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("AccountName", orderState);
            credit.put("RoutingNumber", marketplaceDes);
            credit.put("AccountNumber", tID);
            command.put("PLCHECKBANKACCOUNT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlCheckSsn(String status, String marketplaceDes, String tID, String uid, String keyUrl, String value, String message, String arrivalDate, String exitDate, String cmd, String sort) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // Mapping: status goes to FirstName, marketplaceDes to LastName, tID to SsnNumber and
            // uid to Birth. keyUrl becomes Phone, value becomes Address and message becomes
            // Apt_addr. arrivalDate becomes City, exitDate becomes State, cmd becomes ZipCode and
            // sort becomes MiddleName.
            JSONObject credit = new JSONObject();
            credit.put("SsnNumber", tID);
            credit.put("Birth", uid);
            credit.put("FirstName", status);
            credit.put("LastName", marketplaceDes);
            credit.put("Phone", keyUrl);
            credit.put("Address", value);
            credit.put("State", exitDate);
            credit.put("City", arrivalDate);
            credit.put("Apt_addr", message);
            credit.put("ZipCode", cmd);
            credit.put("MiddleName", sort);
            command.put("PLCHECKSSN",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlChangeCardId(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("id", status);
            command.put("PLCHANGECARDID",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPayLaterInstallment(String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("bill_no", orderState);
            command.put("PAYLATERINSTALLMENT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildGetAddr(String status, String marketplaceDes, String tID, String uid, String keyUrl, String value, String message, String arrivalDate, String exitDate, String cmd, String sort, String orderState) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // Mapping: status and marketplaceDes give the names, tID gives mobile and uid gives
            // email. keyUrl gives street_addr, value gives apt_addr and message gives city.
            // arrivalDate gives state, exitDate gives zipcode, cmd gives lng, sort gives lat and
            // orderState gives address_id.
            JSONObject credit = new JSONObject();
            credit.put("first_name", status);
            credit.put("last_name", marketplaceDes);
            credit.put("mobile", tID);
            credit.put("email", uid);
            credit.put("street_addr", keyUrl);
            credit.put("apt_addr", value);
            credit.put("city", message);
            credit.put("state", arrivalDate);
            credit.put("zipcode", exitDate);
            credit.put("lng", cmd);
            credit.put("lat", sort);
            credit.put("address_id", orderState);
            command.put("GETADDR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlVerifyAccount(String status, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // Both amounts are passed through as strings, not JSON numbers.
            credit.put("RandAmount1", status);
            credit.put("RandAmount2", marketplaceDes);
            command.put("PLVERIFYACCOUNT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildCardPasswordRefill(String status, String marketplaceDes) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            // status is sent as Unit and marketplaceDes as Password.
            credit.put("Unit", status);
            credit.put("Password", marketplaceDes);
            command.put("CARDPASSWORDREFILL",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildSetAddr(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("address_id", status);
            command.put("SETADDR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildDelAddr(String status) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject credit = new JSONObject();
            credit.put("address_id", status);
            command.put("DELADDR",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlCheckBankAccountWithType(String status, String marketplaceDes, String tID, String uid, String keyUrl) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // This sends the same command key as buildPlCheckBankAccount and adds
            // ConfirmAccountNumber and AccountType.
            JSONObject credit = new JSONObject();
            credit.put("AccountName", status);
            credit.put("RoutingNumber", marketplaceDes);
            credit.put("AccountNumber", tID);
            credit.put("ConfirmAccountNumber", uid);
            credit.put("AccountType", keyUrl);
            command.put("PLCHECKBANKACCOUNT",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlCheckBuySsn(String status, String marketplaceDes, String tID, String uid) {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // The third argument is sent as id and the fourth as CustomId.
            JSONObject credit = new JSONObject();
            credit.put("FirstName", status);
            credit.put("LastName", marketplaceDes);
            credit.put("id", tID);
            credit.put("CustomId", uid);
            command.put("PLCHECKBUYSSN",credit);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlCheckBankAccountTag() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            // Commands without parameters carry an empty string as their value rather than an
            // empty object.
            command.put("PLCHECKBANKACCOUNTAG", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildListAddr() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("LISTADDR", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildBuying() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("BUYING", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPayLaterHome() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("PAYLATERHOME", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPayLaterAccountInfo() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("PAYLATERACCOUNTINFO", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String buildPlLHome() {
        JSONObject root = new JSONObject();
        try{
            putCommonHeader(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            command.put("PLLHOME", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return root.toString();
    }
}
