/*
 * Groups login-form helpers. One loads the default account into the shared CSConstants state on
 * demand, and others wire focus listeners that paint a label and icon red or green by length and
 * match checks. Length bounds are public static fields, so changing them affects every instance.
 * The constructor's Context resolves strings and colors for the listeners, while getAccount takes
 * its own Context for the database lookup.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.provider.AccountDBService;

public class LoginUtil {

    private String logTag = "LoginUtil";
    public static Rect selectionRect;
    public static  Drawable placeholderDrawable;
    public static  String lastInput;

    public  static int minNameLength = 5;
    public  static int maxNameLength = 15;

    /**
     * Inclusive password bounds read by isLengthOutOfRange and the focus check; because they are
     * static and mutable, a change applies everywhere.
     */
    public static int minPasswordLength = 6;

    public  static int maxPasswordLength = 48;

    public Context context;

    public LoginUtil(Context context){
        this.context = context;
    }

    /**
     * Caches the default account in CSConstants.account. The first call with nothing cached asks
     * AccountDBService, and later calls return the cached object. If no default account exists,
     * the field stays null and the next call queries again. sessionId is set from the email only
     * when an account is found.
     */
    public Account getAccount(Context context) {

        if (null == CSConstants.account) {

            // 从本地数据库中获得
            AccountDBService accountDBService = AccountDBService
                    .getInstance(context);

            CSConstants.account = accountDBService.getDefaultAccount();

            if (null != CSConstants.account) {
                CSConstants.sessionId = CSConstants.account.getEmail();
            }
        }

        return CSConstants.account;
    }


    /**
     * Validates only when the first password field gains focus. It checks length against
     * minPasswordLength first, then mismatch with the confirm field, and shows green only if both
     * pass. The mismatch test also rejects a confirm value outside 6..48 characters: "abcdef" with
     * confirm "abc" shows red.
     */
    public void bindPasswordFocusCheck(final EditText password,
                                            final EditText rePassowrd, final TextView label,
                                            final ImageView button) {

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                if (focus) {
                    String passwordInput = password.getText().toString();
                    if (passwordInput.length() < minPasswordLength) {


                        label.setText(context.getResources()
                                .getString(R.string.passwordLess));

                        label.setTextColor(context.getResources().getColor(
                                R.color.red));
                        button.setVisibility(View.VISIBLE);
                        button.setImageResource((R.drawable.wrong_chick_common));
                    } else if (password.getText().length() < minPasswordLength) {


                        label.setText(context.getResources()
                                .getString(R.string.passwordMore));

                        label.setTextColor(context.getResources().getColor(
                                R.color.red));
                        button.setVisibility(View.VISIBLE);
                        button.setImageResource((R.drawable.wrong_chick_common));

                    } else if (isPasswordMismatch(password.getText()
                            .toString(), rePassowrd.getText().toString())) {


                        label.setText(context.getResources().getString(
                                R.string.password_input_notice));

                        label.setTextColor(context.getResources().getColor(
                                R.color.red));
                        button.setVisibility(View.VISIBLE);
                        button.setImageResource((R.drawable.wrong_chick_common));

                    } else {


                        // Uses the same notice text as the mismatch branch; only the green color
                        // and the right icon signal success.
                        label.setText(context.getResources().getString(
                                R.string.password_input_notice));

                        button.setVisibility(View.VISIBLE);

                        label.setTextColor(context.getResources().getColor(
                                R.color.green));
                        button.setImageResource((R.drawable.right_chick_common));

                    }
                }
            }
        });
    }

    public void bindConfirmFocusCheck(final EditText password,
                                           final EditText rePassword) {
        rePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                if (!focus) {
                    if (isPasswordMismatch(password.getText().toString(),
                            rePassword.getText().toString())) {

                    }
                }
            }
        });
    }

    /**
     * True only when neither field carries an error set through setError and both hold at least
     * one character; an empty field fails regardless of errors.
     */
    public boolean isInputFilled(EditText editText1, EditText editText2) {

        return null == editText1.getError() && null == editText2.getError()
                && editText1.getText().length() > 0
                && editText2.getText().length() > 0;
    }

    /**
     * Returns true for a length below 6 or above 48 with the default bounds, for example 5 or 49,
     * and false for 6 through 48.
     */
    public static boolean isLengthOutOfRange(CharSequence text) {
        return (text.length() < LoginUtil.minPasswordLength || text
                .length() > LoginUtil.maxPasswordLength);
    }

    /**
     * Checks only the confirm text's length, then exact equality. Because equal strings share a
     * length, a false result also means the first password is within bounds.
     */
    public  boolean isPasswordMismatch(String newPaswordText,
                                            String newRePasswordText) {
        return (isLengthOutOfRange(newRePasswordText) || !newPaswordText
                .equals(newRePasswordText));
    }
}
