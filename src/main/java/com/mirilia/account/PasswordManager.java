package com.mirilia.account;

import android.content.Context;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the pay password before a payment and keeps the pay evidence the server returns for it.
 * A screen that pays registers as PasswordListener, hands the typed password to setPassword and
 * hears the outcome on the main thread. The evidence goes with the payment request:
 * getEncryptKey (also getPayEvidence) is the temporary evidence of the last check, getEncryptIv
 * the fixed evidence. Nothing is stored here but those two values from the server's reply.
 */
public class PasswordManager implements RequestCallback {

    private static PasswordManager instance;

    private final List<PasswordListener> listeners = new ArrayList<PasswordListener>();
    private final PasswordService passwordService = new PasswordService(this);
    private Context context;

    private PasswordManager() {
    }

    public static synchronized PasswordManager getInstance() {
        if (instance == null) {
            instance = new PasswordManager();
        }
        return instance;
    }

    public synchronized void addListener(PasswordListener listener) {
        if (listener instanceof Context) {
            context = ((Context) listener).getApplicationContext();
        }
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PasswordListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends the password, encoded by PasswordEncoder, to the server for the signed-in user.
     * pwdType is the kind of password ("pay"), payType the evidence wanted ("temporary" or
     * "fixed"); requestId is handed back through the request callbacks.
     */
    public void setPassword(String password, String pwdType, String payType, int requestId) {
        AddressBookDoc addressBook = AddressBookDoc.getInstance();
        int uid = addressBook != null ? addressBook.getCurrentUid() : 0;
        passwordService.verifyPayPassword(uid, PasswordEncoder.encode(password), pwdType, payType,
                requestId, context());
    }

    public String getEncryptKey() {
        return PasswordService.getTemporaryEvidence();
    }

    public String getPayEvidence() {
        return getEncryptKey();
    }

    public String getEncryptIv() {
        return PasswordService.getFixedEvidence();
    }

    private Context context() {
        return context != null ? context : AppApplication.getInstance();
    }

    private synchronized List<PasswordListener> listeners() {
        return new ArrayList<PasswordListener>(listeners);
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSuccesful(int what, ResponseData<?> responseData) {
        PasswordService.PayEvidenceResult result = (PasswordService.PayEvidenceResult) responseData.getData();
        for (PasswordListener listener : listeners()) {
            if (responseData.getCode() == 1) {
                listener.onPwdVerifiedSucc(result);
            } else {
                listener.onPwdVerifiedFailed(result);
            }
        }
    }

    @Override
    public void onNetErro(int what) {
        notifyError();
    }

    @Override
    public void onDataParseErro(int what) {
        notifyError();
    }

    private void notifyError() {
        String message = context() != null ? context().getString(R.string.str_common_network_fail) : "";
        for (PasswordListener listener : listeners()) {
            listener.onError(message);
        }
    }

    /**
     * The outcome of setPassword: the password was right (with the new evidence), wrong (with the
     * server's error count), or the check could not be made.
     */
    public interface PasswordListener {
        void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result);

        void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result);

        void onError(String message);
    }
}
