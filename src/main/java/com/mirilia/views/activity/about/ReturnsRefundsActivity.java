/*
 * Shows the returns and refunds text with one fixed character range styled as a tappable link.
 * onCreate reads the string the layout already placed in refound_tv, and setLinkText rebuilds it
 * as a SpannableStringBuilder with a LinkSpan over that range and turns on LinkMovementMethod so
 * the span can receive taps.
 */
package com.mirilia.views.activity.about;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;

public class ReturnsRefundsActivity extends MangerActivity {
    private ImageView backButton;
    private TextView refundText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returns_refunds);

        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refundText = (TextView) findViewById(R.id.refound_tv);
        // The span is applied to the layout's own text, so the offsets in setLinkText depend on
        // that string's exact wording.
        setLinkText(refundText, refundText.getText().toString());
    }

    private void setLinkText(TextView textView, String str) {
        SpannableStringBuilder style=new SpannableStringBuilder(str);
        // Fixed offsets covering characters 56 up to but not including 77; the text must be at
        // least 77 characters long, or setSpan throws IndexOutOfBoundsException.
        int start=56;
        int end=77;
        style.setSpan(new LinkSpan(0), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, so the
        // span would be drawn but never clicked.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
    }

    class LinkSpan extends ClickableSpan {
        private int linkIndex;

        public LinkSpan(int linkIndex) {
            this.linkIndex = linkIndex;
        }

        /**
         * Overrides the default link look: the span is drawn in a fixed blue, underlined, on a
         * white background.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#2f89d6"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        @Override
        public void onClick(@NonNull View widget) {

        }
    }
}
