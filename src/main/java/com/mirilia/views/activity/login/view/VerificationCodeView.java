/*
 * Wraps one full-width EditText that is limited to digits and CODE_LENGTH characters. A
 * TextWatcher turns each text change into at most one listener call, based only on the resulting
 * length. clear() empties the text through the same EditText, so it also passes through the
 * watcher and reports a clear when a listener is set.
 */
package com.mirilia.views.activity.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The box for the code of an SMS: digits only, as many as the server's SMS codes have. The
 * listener hears when the last digit is typed and when the box is emptied.
 */
public class VerificationCodeView extends FrameLayout {

    /** Digits of an SMS code */
    private static final int CODE_LENGTH = 4;

    public interface VerificationCodeListener {
        void onCodeInputComplete();

        void onCodeInputCleared();
    }

    private final EditText input;
    private VerificationCodeListener listener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts longer input, such as a pasted string, to four characters, and
        // that cut text then reports completion.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setGravity(Gravity.CENTER);
        // Letter spacing is measured in ems, so 1f puts about a character's width between digits,
        // spreading them under the hint.
        input.setLetterSpacing(1f);
        input.setTextSize(24);
        // The hint has four underscores, which matches CODE_LENGTH only by hand; changing the
        // length needs a new hint.
        input.setHint("____");
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set are not reported, and they are not
                // replayed once it is set.
                if (listener == null) {
                    return;
                }
                // Lengths of one to three report nothing, so deleting one digit from a full code
                // is silent until the box is empty.
                if (s.length() == CODE_LENGTH) {
                    listener.onCodeInputComplete();
                } else if (s.length() == 0) {
                    listener.onCodeInputCleared();
                }
            }
        });
    }

    public void setListener(VerificationCodeListener listener) {
        this.listener = listener;
    }

    public String getCode() {
        return input.getText().toString();
    }

    public int getCodeLength() {
        return CODE_LENGTH;
    }

    /** Empties the box for a new code */
    public void clear() {
        // Setting empty text runs afterTextChanged with length 0, so onCodeInputCleared fires here
        // as well.
        input.setText("");
    }

    /**
     * Text set through the returned EditText still passes the length filter and the watcher.
     */
    public EditText getInputView() {
        return input;
    }
}
