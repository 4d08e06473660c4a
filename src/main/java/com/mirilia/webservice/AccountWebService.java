/*
 * Wraps the account commands sent to the server: basic and social login, dynamic-code request and
 * check, registration, check-code image fetch, phone lookup, password-code check and password
 * change. Each method builds a JSON command, posts it to the active domain's login or command URL,
 * passes the reply to syncServerTime, then reads a node under "Command" keyed by the command name.
 * Failures come back as label strings or numeric codes instead of exceptions. If
 * setAccountProvider was called first, a successful login or registration replaces the stored
 * account for that uid. The session id is written to CSConstants.sessionId, and the check-code
 * image is kept in a static field shared by all instances.
 */
package com.mirilia.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.mirilia.constant.CSConstants;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.model.jsonentity.MessageConfigList;
import com.mirilia.model.jsonentity.NoteRecord;
import com.mirilia.callback.HttpHelper;
import com.mirilia.provider.AccountDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountWebService {
    /**
     * Replies carry Result as a string; login and registration treat only "1" as success and pass
     * any other Result through as the record's label.
     */
    public static final String RESULT_SUCCESS = "1";
    public static final String RESULT_FAILURE = "0";
    public static final String RESULT_ERROR = "ERROR";
    public static String RESULT_PENDING="2";
    public static String statusUserAlreadyLoggedIn = "USER_ALREADY_LOG_IN";
    public static String statusPasswordNotCorrect = "PASS_WORD_IS_NOT_CORRECT";
    public static String statusDynamicCodeNotCorrect = "DYNAMIC_CODE_IS_NOT_CORRECT";
    public static String statusUserAlreadyRegistered = "USER_ALREADY_REGISTERED";
    public static String statusUserNotRegistered = "USER_NOT_REGISTERED";
    public static String commandUserRegister = "USERREGISTER";
    /**
     * Last decoded check-code image, shared by all instances. It is written by both login methods
     * and by fetchCheckCode only when decoding yields a bitmap, so otherwise it keeps the image
     * from an earlier request.
     */
    public static Bitmap checkCodeBitmap;
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final int MAX_RETRY_COUNT = 4;
    private String tag = "AccountService";
    /**
     * Optional store; while it is null, login and registration skip the delete-and-save of the
     * local account.
     */
    private AccountDBService accountProvider;


    /**
     * Mutable carrier used both as request input (ids, password, times) and as the auth result
     * attached to a login record; registerContact also writes userId, uid, resId and sessionId
     * back into the caller's instance.
     */
    public static class AccountData {
        public String userId;
        public String email;
        public String password;
        public String deviceId;
        public String displayName;
        public String miriliaId;
        public String deviceName;
        public long loginTime;
        public long createTime;
        public String headPic;
        public int resId;
        public int pwdExists;
        public String sessionId;
        public int uid;
        public String newUserId;
        public String userName;
        public String nickname;
    }

    public enum STATUS {
        SUCCESS,
        USER_DO_NOT_EXIST,
        PASS_WORD_IS_NOT_CORRECT,
        USER_ALREADY_LOG_IN
    }

    /**
     * Same flow as login, but the request comes from buildLoginWithSocial with the social profile,
     * and the reply's is_email flag is stored as the record's position (0 when absent). The label
     * is "1" on success, the server's Result on refusal, or "socketTimeOutError"/"socketError" on
     * failure; the auth result is attached only when parsing completes.
     */
    public ContactSyncRecord loginWithFacebook(AccountData data, int autofresh, String checkCode,RegisterFacebookInfo accountData, Context context){
        AccountData accountdata=new AccountData();
        ContactSyncRecord contactSyncRecord = new ContactSyncRecord();
        String jsonCmd = JsonCommandBuilder.buildLoginWithSocial(data.userId,
                data.password, data.loginTime, data.createTime,
                data.miriliaId, data.email, data.resId, data.deviceId, checkCode,accountData);
        JSONObject resultData;
        // Transport failures return at once with only the label set: a timeout and any other
        // IOException both give socketTimeOutError, anything else gives socketError.
        try {
            System.out.println("------------------------->上 " + DomainCache.getActiveDomain().getLoginUrl().toString());
            resultData = HttpHelper.postJson(DomainCache.getActiveDomain().getLoginUrl()
                    .toString(), jsonCmd.getBytes(), context);
            com.mirilia.utils.log.LogHelper.logSafely(resultData.toString());
        } catch (SocketTimeoutException e) {
            contactSyncRecord.setLabel("socketTimeOutError");
            return contactSyncRecord;
        } catch (IOException e) {
            contactSyncRecord.setLabel("socketTimeOutError");
            return contactSyncRecord;
        } catch (Exception e) {
            contactSyncRecord.setLabel("socketError");
            return contactSyncRecord;
        }
        try {
            JSONObject loginInfo;
            JSONObject command = resultData.getJSONObject("Command");
            // Runs only once the Command node is found, so a reply without it neither syncs the
            // clock nor sets a timestamp.
            JsonCommandBuilder.syncServerTime(resultData);
            // optLong yields 0 when UnixTime is absent.
            contactSyncRecord.setTimestamp(resultData.optLong("UnixTime"));

            loginInfo = command.getJSONObject("LOGIN");
            String result = loginInfo.getString("Result");
            if (loginInfo.has("is_email")){
                contactSyncRecord.setPosition(loginInfo.optInt("is_email"));
            }else{
                contactSyncRecord.setPosition(0);
            }
            if (loginInfo.has("ResId")) {
                accountdata.resId = loginInfo.getInt("ResId");
            }
            if (loginInfo.has("SessionIdCode")) {
                accountdata.sessionId = loginInfo.getString("SessionIdCode");
                CSConstants.sessionId = accountdata.sessionId;
            }
            // getString throws when CheckCode is missing, so such a reply is labelled socketError
            // even if Result was "1".
            String checkCodeStr = loginInfo.getString("CheckCode");
            if (checkCodeStr != null && checkCodeStr != "") {
                byte[] buffer = Base64.decode(checkCodeStr, Base64.DEFAULT);
                Bitmap checkCodeBitmap = AppUtils.bytesToBitmap(buffer);
                if (checkCodeBitmap != null) {
                    this.checkCodeBitmap = checkCodeBitmap;
                }
            }
            if (result.equals(RESULT_SUCCESS)) {
                contactSyncRecord.setLabel(result);
                if (loginInfo.has("Uid")) {
                    accountdata.uid = loginInfo.getInt("Uid");
                }
                // Required on the success path; a missing node throws into the catch below. The
                // record is enabled only when HasFriend is exactly 1.
                JSONObject friend=command.getJSONObject("CHECKFRIENDEXIST");
                if (ProtocolParser.hasValue(friend, "HasFriend")) {
                    friend.getInt("HasFriend");
                    if (friend.getInt("HasFriend")==1){
                        contactSyncRecord.setEnabled(true);
                    }else{
                        contactSyncRecord.setEnabled(false);
                    }
                }
                if (ProtocolParser.hasValue(loginInfo, "IsNew")) {
                    contactSyncRecord.setType(loginInfo.getInt("IsNew"));
                }
                if (ProtocolParser.hasValue(loginInfo, "UserInfo")) {
                    Contact contact = ContactWebService.parseContact(
                            loginInfo.getJSONObject("UserInfo"), false);
                    contactSyncRecord.setContact(contact);

                }
                // The config list is attached only when the node's Result is 1, and Time and List
                // must then be present or the whole login fails as socketError.
                if (ProtocolParser.hasValue(command,"GETCONFIG")) {
                    MessageConfigList configList=new MessageConfigList();
                    JSONObject config = command.getJSONObject("GETCONFIG");
                    int version = config.getInt("Result");
                    if (version==1){
                        configList.setVersion(config.getInt("Result"));
                        configList.setTimestamp(config.getLong("Time"));
                        configList.setConfigs(ContactWebService.parseMessageConfigs(config
                                .getJSONArray("List")));
                        contactSyncRecord.setConfig(configList);
                    }

                }
                // The token is set only when this node's lower-case result is 1; otherwise the
                // record keeps no token.
                if (ProtocolParser.hasValue(command,"GETMODCONFIG")) {
                    JSONObject configToken = command.getJSONObject("GETMODCONFIG");
                    int tokenresult = configToken.getInt("result");
                    if (tokenresult==1){
                        contactSyncRecord.setToken( configToken.getString("code"));
                    }
                }

                // The row for this uid is deleted before saving, so repeated logins leave one
                // stored entry. pwdExists is 1 when the caller sent a non-empty password or the
                // server profile reports one; for example an empty password with profile pwdExists
                // 0 stores 0.
                if (accountProvider != null && contactSyncRecord != null
                        && contactSyncRecord.getContact() != null) {
                    accountProvider.deleteAccount(contactSyncRecord.getContact().getUid());
                    int pwdExists=0;
                    if (data.password==null||"".equals(data.password)){
                        pwdExists=0;
                    }else{
                        pwdExists=1;
                    }

                    if (contactSyncRecord.getContact().getPwdExists()==1){
                        pwdExists=1;
                    }
                    Account account = new Account(contactSyncRecord.getContact().getUid(), contactSyncRecord.getContact().getUserId(), contactSyncRecord.getContact()
                            .getMiriliaId(),data.loginTime,data.miriliaId,
                            accountdata.sessionId, contactSyncRecord.getContact().getFinalName(),contactSyncRecord.getContact().getHeadPic(),1,pwdExists,autofresh);
                    accountProvider.saveAccount(account);
                }

            } else {
                contactSyncRecord.setLabel(result);
            }
        } catch (Exception e) {
            // JSON errors and other parse failures end here, so the record carries its label and
            // whatever fields were set before the throw, but no auth result.
            if (e instanceof SocketTimeoutException) {
                contactSyncRecord.setLabel("socketTimeOutError");
            } else {
                contactSyncRecord.setLabel("socketError");
            }
            e.printStackTrace();
            return contactSyncRecord;
        }
        contactSyncRecord.setAuthResult(accountdata);
        return contactSyncRecord;
    }
    /**
     * Password login: posts buildLoginBasic to the login URL and parses the reply exactly as
     * loginWithFacebook does, except that is_email is not read.
     */
    public ContactSyncRecord login(AccountData data, int autofresh, String checkCode,
                                   Context context) {
        AccountData accountdata=new AccountData();
        ContactSyncRecord contactSyncRecord = new ContactSyncRecord();
        String jsonCmd = JsonCommandBuilder.buildLoginBasic(data.userId,
                data.password, data.miriliaId, data.resId, data.deviceId, checkCode);
        com.mirilia.utils.log.LogHelper.logSafely(jsonCmd);
        JSONObject resultData;
        try {
            resultData = HttpHelper.postJson(DomainCache.getActiveDomain().getLoginUrl()
                    .toString(), jsonCmd.getBytes(), context);
            com.mirilia.utils.log.LogHelper.logSafely(resultData.toString());
        } catch (SocketTimeoutException e) {
            contactSyncRecord.setLabel("socketTimeOutError");
            return contactSyncRecord;
        } catch (IOException e) {
            contactSyncRecord.setLabel("socketTimeOutError");
            return contactSyncRecord;
        } catch (Exception e) {
            contactSyncRecord.setLabel("socketError");
            return contactSyncRecord;
        }
        try {
            JSONObject loginInfo;
            JSONObject command = resultData.getJSONObject("Command");
            JsonCommandBuilder.syncServerTime(resultData);
            contactSyncRecord.setTimestamp(resultData.optLong("UnixTime"));

            loginInfo = command.getJSONObject("LOGIN");
            String result = loginInfo.getString("Result");
            if (loginInfo.has("ResId")) {
                accountdata.resId = loginInfo.getInt("ResId");
            }
            if (loginInfo.has("SessionIdCode")) {
                accountdata.sessionId = loginInfo.getString("SessionIdCode");
                CSConstants.sessionId = accountdata.sessionId;
            }
            String checkCodeStr = loginInfo.getString("CheckCode");
            // TextUtils.isEmpty covers both null and "", so an empty CheckCode leaves the shared
            // image unchanged.
            if (!TextUtils.isEmpty(checkCodeStr)) {
                byte[] buffer = Base64.decode(checkCodeStr, Base64.DEFAULT);
                Bitmap checkCodeBitmap = AppUtils.bytesToBitmap(buffer);
                if (checkCodeBitmap != null) {
                    this.checkCodeBitmap = checkCodeBitmap;
                }
            }
            if (result.equals(RESULT_SUCCESS)) {
                contactSyncRecord.setLabel(result);
                if (loginInfo.has("Uid")) {
                    accountdata.uid = loginInfo.getInt("Uid");
                }
                JSONObject friend=command.getJSONObject("CHECKFRIENDEXIST");
                if (ProtocolParser.hasValue(friend, "HasFriend")) {
                    friend.getInt("HasFriend");
                    if (friend.getInt("HasFriend")==1){
                        contactSyncRecord.setEnabled(true);
                    }else{
                        contactSyncRecord.setEnabled(false);
                    }
                }
                if (ProtocolParser.hasValue(loginInfo, "IsNew")) {
                    contactSyncRecord.setType(loginInfo.getInt("IsNew"));
                }
                if (ProtocolParser.hasValue(loginInfo, "UserInfo")) {
                    Contact contact = ContactWebService.parseContact(
                            loginInfo.getJSONObject("UserInfo"), false);
                    contactSyncRecord.setContact(contact);

                }
                if (ProtocolParser.hasValue(command,"GETCONFIG")) {
                    MessageConfigList configList=new MessageConfigList();
                    JSONObject config = command.getJSONObject("GETCONFIG");
                    int version = config.getInt("Result");
                    if (version==1){
                        configList.setVersion(config.getInt("Result"));
                        configList.setTimestamp(config.getLong("Time"));
                        configList.setConfigs(ContactWebService.parseMessageConfigs(config
                                .getJSONArray("List")));
                        contactSyncRecord.setConfig(configList);
                    }

                }
                if (ProtocolParser.hasValue(command,"GETMODCONFIG")) {
                    JSONObject configToken = command.getJSONObject("GETMODCONFIG");
                    int tokenresult = configToken.getInt("result");
                    if (tokenresult==1){
                        contactSyncRecord.setToken( configToken.getString("code"));
                    }
                }
                if (accountProvider != null && contactSyncRecord != null
                        && contactSyncRecord.getContact() != null) {
                    accountProvider.deleteAccount(contactSyncRecord.getContact().getUid());
                    int pwdExists=0;
                    if (data.password==null||"".equals(data.password)){
                          pwdExists=0;
                      }else{
                        pwdExists=1;
                      }

                    if (contactSyncRecord.getContact().getPwdExists()==1){
                        pwdExists=1;
                    }
                    Account account = new Account(contactSyncRecord.getContact().getUid(), contactSyncRecord.getContact().getUserId(), contactSyncRecord.getContact()
                            .getMiriliaId(),data.loginTime,data.miriliaId,
                            accountdata.sessionId, contactSyncRecord.getContact().getFinalName(),contactSyncRecord.getContact().getHeadPic(),1,pwdExists,autofresh);
                    accountProvider.saveAccount(account);
                }

            } else {
                contactSyncRecord.setLabel(result);
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                contactSyncRecord.setLabel("socketTimeOutError");
            } else {
                contactSyncRecord.setLabel("socketError");
            }
            e.printStackTrace();
            return contactSyncRecord;
        }
        contactSyncRecord.setAuthResult(accountdata);
        return contactSyncRecord;
    }

    // Returns the server result, or 7 on connect timeout, 6 on network failure, 5 on any other error
    public int requestDynamicCode(String requestNumberInfo, String phoneNumber) {
        // ConnectTimeoutException is an IOException, so its catch must stay before the IOException
        // one to yield 7.
        int result;
        String jsonCmd = JsonCommandBuilder.writeGetDynamicCodeJson(requestNumberInfo,
                phoneNumber);
        try {
        	JSONObject resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), jsonCmd);
            com.mirilia.utils.log.LogHelper.logSafely(resultData.toString());
            JsonCommandBuilder.syncServerTime(resultData);
            JSONObject command = resultData.getJSONObject("Command");
            JSONObject getDynamicCodeInfo = command
                    .getJSONObject("GETDINAMICCODE");
            result = getDynamicCodeInfo.getInt("Result");
            com.mirilia.utils.log.LogHelper.logDebug("free", "getDynamicCode: " + result);
        } catch (ConnectTimeoutException e) {
            result = 7;
        } catch (IOException e) {
            result = 6;
        } catch (Exception e) {
            result = 5;
        }

        return result;
    }

	/**
	 * Returns a NoteRecord named "1" on success, "Error" on a refused Result or parse failure, or
	 * "socketError" on IO failure; on success its note holds the GETMODCONFIG code when that
	 * node's result is 1.
	 */
	public NoteRecord registerContact(AccountData data,
			Contact contact,int autofresh) {
		NoteRecord noteRecord = new NoteRecord();
		try {
			String jsonCmd = JsonCommandBuilder.writeUserRegisterJson(data,
					contact);
			JSONObject resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), jsonCmd);
			JsonCommandBuilder.syncServerTime(resultData);
			JSONObject command = resultData.getJSONObject("Command");
			JSONObject userRegister = command.getJSONObject(commandUserRegister);
			String  Result=userRegister.getString("Result");
			if(!Result.equals(RESULT_SUCCESS)){
				noteRecord.setName("Error");
				return noteRecord;
			}
			noteRecord.setName(Result);
			// The requested user id becomes the active one only after the server accepts the
			// registration.
			data.userId = data.newUserId;
			if (ProtocolParser.hasValue(userRegister, "Uid")) {
				data.uid = userRegister.getInt("Uid");
			}
			// XPid defaults to 0 when absent and is used both as the stored id and as the fallback
			// nickname; for example XPid 12345 with an empty nickname saves the name "12345".
			int miriliaId=0;
			if (ProtocolParser.hasValue(userRegister, "XPid")) {
				miriliaId=userRegister.getInt("XPid");
			}
			if (ProtocolParser.hasValue(userRegister, "ResId")) {
				data.resId = userRegister.getInt("ResId");
			}
			if (ProtocolParser.hasValue(userRegister, "SessionIdCode")) {
				data.sessionId = userRegister.getString("SessionIdCode");
				CSConstants.sessionId =data.sessionId;
			}
			if (ProtocolParser.hasValue(command,"GETCONFIG")) {
				MessageConfigList configList=new MessageConfigList();
				JSONObject config = command.getJSONObject("GETCONFIG");
				int version = config.getInt("Result");
				if (version==1){
					configList.setVersion(config.getInt("Result"));
					configList.setTimestamp(config.getLong("Time"));
					configList.setConfigs(ContactWebService.parseMessageConfigs(config
							.getJSONArray("List")));
					noteRecord.setConfig(configList);
				}

			}
			if (ProtocolParser.hasValue(command,"GETMODCONFIG")) {
				JSONObject configToken = command.getJSONObject("GETMODCONFIG");
				int tokenresult = configToken.getInt("result");
				if (tokenresult==1){
					noteRecord.setNote( configToken.getString("code"));
				}
			}
			// The row deleted and saved is keyed by data.uid, which keeps the caller's value when
			// the reply has no Uid; the head picture is stored as an empty string.
			if (accountProvider != null) {
				accountProvider.deleteAccount(data.uid);
				int pwdExists=0;
				if (data.password==null||"".equals(data.password)){
					pwdExists=0;
				}else{
					pwdExists=1;
				}
				if(TextUtils.isEmpty(data.nickname)){
					data.nickname=miriliaId+"";
				}
				Account account = new Account(data.uid, data.userId,miriliaId,data.loginTime,data.miriliaId,
						data.sessionId, data.nickname,"",1,pwdExists,autofresh);
				accountProvider.saveAccount(account);
			}
		} catch (IOException e) {
			noteRecord.setName("socketError");
			return noteRecord;
		} catch (Exception e) {
			e.printStackTrace();
			noteRecord.setName("Error");
			com.mirilia.utils.log.LogHelper.logDebug("free", e.getMessage());
			return noteRecord;
		}
		return noteRecord;
	}

    /**
     * Reads the static field, so any instance sees the latest decoded image.
     */
    public Bitmap getCheckCodeBitmap() {
        return checkCodeBitmap;
    }

    public void setCheckCodeBitmap(Bitmap checkCodeBitmap) {
        AccountWebService.checkCodeBitmap = checkCodeBitmap;
    }

    /**
     * Requests a fresh check-code image. Returns null on any send failure, a JSON error, an empty
     * CheckCode or bytes that do not decode, and otherwise also stores the bitmap in the shared
     * field.
     */
    public Bitmap fetchCheckCode(String checkCode) {
        JSONObject command;
        JSONObject checkCodeRecord;
        Bitmap bitmap = null;
        JSONObject resultData;
        try {
            String jsonCmd = JsonCommandBuilder.buildGetCheckCode(checkCode);
            LogHelper.logDebug("LOG_MY", "send:" + jsonCmd);
            resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), jsonCmd);
            String test = "";
            LogHelper.logDebug("LOG_MY", "test:" + test);
        } catch (Exception e) {
            return bitmap;
        }
        try {
            command = resultData.getJSONObject("Command");
            JsonCommandBuilder.syncServerTime(resultData);
            checkCodeRecord = command.getJSONObject("GETCHECKCODE");
            String checkCodeStr = checkCodeRecord.getString("CheckCode");
            if (!TextUtils.isEmpty(checkCodeStr)) {
                LogHelper.logDebug("LOG_MY", checkCodeStr);
                byte[] buffer = Base64.decode(checkCodeStr, Base64.DEFAULT);
                bitmap = AppUtils.bytesToBitmap(buffer);
                if (bitmap != null) {
                    LogHelper.logDebug("LOG_MY", "has bamp");
                    this.checkCodeBitmap = bitmap;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Returns the server result, or 7 on connect timeout, 6 on network failure, 5 on any other error
    public int checkPhoneNumber(final String phoneNumber) {
        int responseCode = 7;
        try {
            JSONObject content = new JSONObject();

            JsonCommandBuilder.putCommonHead(content);

            JSONObject command = new JSONObject();
            content.put("Command", command);
            JSONObject requestJsonObject = new JSONObject();
            command.put(pwDynamicCodeCommand, requestJsonObject);

            // Base64.DEFAULT wraps lines and ends with a newline, so newlines are stripped to keep
            // the value on one line.
            requestJsonObject.put("PhoneNumber",
                    new String(Base64.encode(ByteArrayTransformer.transform(phoneNumber),
                            Base64.DEFAULT)).replaceAll("\n", ""));
            requestJsonObject.put("PhoneNumberReal", phoneNumber);
            JSONObject resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), content.toString());
            JsonCommandBuilder.syncServerTime(resultData);
            command = resultData.getJSONObject("Command");
            JSONObject contactInfo = command
                    .getJSONObject(pwDynamicCodeCommand);
            responseCode = contactInfo.getInt("Result");
        } catch (final ConnectTimeoutException e) {
            responseCode = 7;
        } catch (final IOException e) {
            responseCode = 6;
        } catch (final Exception e) {
            responseCode = 5;
        }
        return responseCode;
    }

    /**
     * Sends PWALTERPASSWORD with the encoded number, the password code and the new password.
     * Returns the server's Result string, "socketError" on IO failure, or "Error" on anything
     * else, including a reply missing the expected nodes.
     */
    public String alterPassword(final String phoneNumber, final String passwordCode, final String newPassword) {
        String responseCode = "socketError";
        try {
            JSONObject content = new JSONObject();

            JsonCommandBuilder.putCommonHead(content);

            JSONObject command = new JSONObject();
            content.put("Command", command);
            JSONObject requestJsonObject = new JSONObject();
            command.put(pwAlterPasswordCommand, requestJsonObject);

            requestJsonObject.put("PhoneNumber",
                    new String(Base64.encode(ByteArrayTransformer.transform(phoneNumber),
                            Base64.DEFAULT)).replaceAll("\n", ""));
            requestJsonObject.put(passwordCodeKey, passwordCode);
            requestJsonObject.put(newPasswordKey, newPassword);

            LogHelper.logDebug("LOG_MY", "send:" + pwAlterPasswordCommand);
            JSONObject resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), content.toString());
            String test = "";
            LogHelper.logDebug("LOG_MY", "test:" + test);
            JsonCommandBuilder.syncServerTime(resultData);
            command = resultData.getJSONObject("Command");
            JSONObject contactInfo = command
                    .getJSONObject(pwAlterPasswordCommand);
            responseCode = contactInfo.getString("Result");
        } catch (final IOException e) {
            responseCode = "socketError";
        } catch (final Exception e) {
            responseCode = "Error";
        }
        return responseCode;

    }

    /**
     * Command names and keys for the hand-built phone and password requests; reply nodes are
     * looked up under the same command names. They are instance fields set at construction, so
     * they are filled before any method runs.
     */
    private String pwDynamicCodeCommand = "PWDYNAMICCODE";
	private String pwAlterPasswordCommand = "PWALTERPASSWORD";
	private String passwordCodeKey="PasswordCode";
	private String newPasswordKey="NewPassword";

    /**
     * Returns the JUDGEDYNAMICCODE Result string, or "" on any failure, which is logged; callers
     * can take "" as a failed check.
     */
    public String judgeDynamicCode(final String phoneNumber, final String dynamicCode) {
        String result = "";

        try {
            String jsonCmd = JsonCommandBuilder.buildJudgeDynamicCode(phoneNumber, dynamicCode);
            JSONObject resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), jsonCmd);
            JsonCommandBuilder.syncServerTime(resultData);
            JSONObject command = resultData.getJSONObject("Command");
            JSONObject userInfo = command
                    .getJSONObject("JUDGEDYNAMICCODE");
            result = userInfo.getString("Result");
        } catch (Exception e) {
            LogHelper.logError(tag, e.getMessage());
        }
        return result;
    }

    /**
     * Same contract as judgeDynamicCode for the JUDGEPWCODE command, but failures are swallowed
     * without logging.
     */
    public String judgePasswordCode(final String phoneNumber, final String passwordCode) {
        String result = "";

        try {
            String jsonCmd = JsonCommandBuilder.buildJudgePasswordCode(phoneNumber, passwordCode);
            JSONObject resultData = HttpClient2.sendCommand(DomainCache.getActiveDomain().getCommandUrl()
                    .toString(), jsonCmd);
            JsonCommandBuilder.syncServerTime(resultData);
            JSONObject command = resultData.getJSONObject("Command");
            JSONObject userInfo = command
                    .getJSONObject("JUDGEPWCODE");
            result = userInfo.getString("Result");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Must be called before login or registration for the local account to be replaced.
     */
    public void setAccountProvider(AccountDBService accountProvider) {
        this.accountProvider = accountProvider;
    }

}
