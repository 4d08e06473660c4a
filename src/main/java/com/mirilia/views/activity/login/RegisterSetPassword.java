/*
 * Completes registration from the password screen built by SetPassWord. Confirm starts a
 * RegisterTask that shows a progress dialog, encodes the typed password into accountData and calls
 * registerContact in the background, then branches on the status string in the reply's name field
 * back on the UI thread. On "1" it saves the returned flag, sets REGISTER_FLAG, initializes the
 * address book through LoginInitializer, stores any returned message configs and push timestamps,
 * and posts CODE_SUCCESS to resultHandler, which dismisses the progress dialog. Every other status
 * dismisses the dialog directly and may show a notice or a network check, and a back key-down
 * sends the user to the home screen.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.jsonentity.NoteRecord;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

/**
 * Final registration step. Confirm registers with the entered password; cancel opens
 * LoginMiriliaIdActivity. accountData and passwordEdit come from SetPassWord.
 */
public class RegisterSetPassword extends SetPassWord {
    private AccountWebService accountWebService;
    protected AddressBookDoc addressBookDoc;
    private NoteRecord registerResponse;
    /**
     * An int used as the Message.what code for resultHandler; the server status is a String, and
     * handleRegisterResult compares it with the literal "1".
     */
    private static final int CODE_SUCCESS = 1;
    private static final String CODE_PROCESSING = "3";
    private static final String CODE_ALREADY_REGISTERED = "4";
    private static final String CODE_DYN_ERROR = "5";
    private MessageDialog noticeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setConfirmListener(new ConfirmListener() {

            @Override
            public void onConfirm() {
                new RegisterTask().execute();
            }
        });
        setCancelListener(new CancelListener() {

            @Override
            public void onCancel() {
                Intent i = new Intent(RegisterSetPassword.this,
                        LoginMiriliaIdActivity.class);
                startActivity(i);
            }
        });
        accountWebService = new AccountWebService();
    }

    @Override
    protected void onDestroy() {

        noticeDialog = null;
        super.onDestroy();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back event that is not ACTION_UP, including repeated key-downs, opens the home
        // screen and is consumed here without finishing this activity.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() != KeyEvent.ACTION_UP) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            LogHelper.logDebug("LOG_MY","back"+ event.getRepeatCount());
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    private class RegisterTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(
                    "",
                    getResources().getString(R.string.registering),
                    RegisterSetPassword.this);
        }

        @Override
        protected String doInBackground(String... str) {
            // execute() is called with no arguments, so str is empty, and registerAccount does not
            // read it.
            return registerAccount(str);
        }

        @Override
        protected void onPostExecute(String result) {
            handleRegisterResult(result);
        }

        protected String registerAccount(String... requestType) {
            // The password is encoded before it is stored in accountData and sent.
            accountData.password = PasswordEncoder.encode(passwordEdit.getText()
                    .toString());
            registerResponse = accountWebService.registerContact(
                    accountData, null, 7);
            // The status code travels in the reply's name field and becomes the task's result.
            return registerResponse.getName();
        }

        protected void handleRegisterResult(String result) {
            if (result.equals("1")) {

                ModelSwitchUtils.saveFlag(RegisterSetPassword.this, registerResponse.getNote());
                AppApplication.REGISTER_FLAG = 1;
                // addressBookDoc is read only after initAddressBook, so the uid used for the DAOs
                // below comes from the document as it is after initialization.
                new LoginInitializer(RegisterSetPassword.this).initAddressBook(true, true);
                addressBookDoc = AppApplication.getInstance(RegisterSetPassword.this).getAddressBookDoc();
                // Configs are stored only when the reply has a config holder with a non-empty
                // list.
                if(registerResponse.getConfig() != null && registerResponse.getConfig().getConfigList().size()!=0){
                    MessageConfigDao mdao = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(RegisterSetPassword.this));
                    List<MessageConfig> list = registerResponse.getConfig().getConfigList();
                    for (int i = 0; i < list.size(); i++) {
                        // Each config is deleted by id and then inserted again, so an existing row
                        // with that id is replaced; if the list repeats an id, the later entry is
                        // the one kept.
                        mdao.deleteById(list.get(i).getId().intValue());
                        mdao.insert(new DBMessageConfig(list.get(i).getId(),
                                list.get(i)));
                    }

                    // The config timestamp is copied into the friend timestamps before they are
                    // saved under key 0.
                    addressBookDoc.getFriendTimesTamp().setConfigCTime(
                            registerResponse.getConfig().getTimestamp());
                    ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(RegisterSetPassword.this)).savePushTimes(
                            new DBServicePushTimesTamp(
                                    0, addressBookDoc.getFriendTimesTamp()));
                }
                // Saves the push timestamps under key 0 whether or not configs were present, so
                // with configs the same record is written twice.
                ServicePushTimesTampDBService.getInstance(AppApplication
                                .getInstance(RegisterSetPassword.this)
                                .getAddressBookDoc().getCurrentUid(),
                        AppApplication.getInstance(RegisterSetPassword.this))
                        .savePushTimes(
                                new DBServicePushTimesTamp(
                                        0,
                                        AppApplication
                                                .getInstance(
                                                        RegisterSetPassword.this)
                                                .getAddressBookDoc()
                                                .getFriendTimesTamp()));
                // On success the progress dialog is closed through resultHandler instead of
                // directly, unlike the other branches.
                Message msg = resultHandler.obtainMessage();
                msg.what = CODE_SUCCESS;
                resultHandler.sendMessage(msg);

            } else if (result.equals(CODE_ALREADY_REGISTERED)) {
                AppUtils.dismissDialog();
                noticeDialog = new MessageDialog(RegisterSetPassword.this,
                        getResources().getString(R.string.sorry),
                        getResources().getString(R.string.hasregister));
            } else if (result.equals(CODE_PROCESSING)) {
                AppUtils.dismissDialog();
            } else if (result.equals(CODE_DYN_ERROR)) {
                AppUtils.dismissDialog();
                noticeDialog = new MessageDialog(RegisterSetPassword.this,
                        getResources().getString(R.string.sorry),
                        getResources().getString(R.string.error_dyn));
            } else if (result.equals("socketError")) {
                AppUtils.dismissDialog();
                NetworkUtils.checkNetworkOrToast(RegisterSetPassword.this);
            } else {
                AppUtils.dismissDialog();
                noticeDialog = new MessageDialog(RegisterSetPassword.this,
                        getResources().getString(R.string.sorry), getResources()
                        .getString(R.string.register_error));
            }
        }
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_SUCCESS:
                    AppUtils.dismissDialog();
                    if ("+86".equals(accountData.deviceName)) {
                    } else {
                        if ("0086".equals(accountData.deviceName)) {
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then opens MainActivity and finishes this screen.
        super.onBackPressed();
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

}
