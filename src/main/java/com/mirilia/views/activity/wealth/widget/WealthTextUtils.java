/*
 * Static text helpers for wealth screens. They show a total amount or mask it as "****" with a
 * matching icon, and fill a template whose "#key#" placeholders are replaced by their values,
 * formatting keys containing "time" as dates. Other helpers colour or link spans over a suffix or
 * a matched value, clamp an interest figure, and size a hint. Template helpers run in order:
 * buildTemplateText fills the values, fillInputPlaceholder then substitutes "#input#", and
 * setClickableLinks reads the text already set on a TextView and links each value where it
 * appears.
 */
package com.mirilia.views.activity.wealth.widget;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.wealth.InputBean;
import com.mirilia.model.wealth.InputValueBean;
import com.mirilia.utils.text.DateUtils;

public class WealthTextUtils {

    /**
     * Switching on a null String throws NullPointerException.
     */
    public static void logCategory(String category) {
        switch (category) {
            case "robo_adviso"://智能投资
                break;
            case "spot_metals"://贵金属
                break;
            case "crowdfund"://民生项目
                break;
            case "crypto"://熊市入门
                break;
        }
    }

    /**
     * 总金额文字加图标的
     */
    public static void setTotalAmountWithIcon(boolean isOpenSee, Context context, TextView totalAmountView, ImageView iconView, String totalAmountTitle, String totalAmount) {
        // Visible mode formats the title and amount into str_wealth_total_amount. Hidden mode
        // passes "****" instead and swaps the icon, and the deep variant below differs only in its
        // drawables.
        if (isOpenSee) {
            totalAmountView.setText(String.format(context.getString(R.string.str_wealth_total_amount), totalAmountTitle, totalAmount));
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wealth_show));
        } else {
            totalAmountView.setText(String.format(context.getString(R.string.str_wealth_total_amount), totalAmountTitle, "****"));
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wealth_hide));
        }
    }
    /**
     * 总金额文字加深色图标的
     */
    public static void setDeepTotalAmountWithIcon(boolean isOpenSee, Context context, TextView totalAmountView, ImageView iconView, String totalAmountTitle, String totalAmount) {
        if (isOpenSee) {
            totalAmountView.setText(String.format(context.getString(R.string.str_wealth_total_amount), totalAmountTitle, totalAmount));
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wealth_deep_show));
        } else {
            totalAmountView.setText(String.format(context.getString(R.string.str_wealth_total_amount), totalAmountTitle, "****"));
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wealth_deep_hide));
        }
    }

    /**
     * 高度宽度自适应的带图标的
     */
    public static void setTotalAmountWithDrawable(boolean isOpenSee,Context context, TextView totalAmountView, String totalAmountTitle, String totalAmount) {
        // The icon is attached at the text's end with 10px padding instead of a separate
        // ImageView.
        if (isOpenSee) {
            totalAmountView.setText(totalAmountTitle + totalAmount);
            totalAmountView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wealth_show), null);
            totalAmountView.setCompoundDrawablePadding(10);
        } else {
            totalAmountView.setText(totalAmountTitle + "****");
            totalAmountView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_wealth_hide), null);
            totalAmountView.setCompoundDrawablePadding(10);
        }
    }


    /**
     * 不带图标的
     */
    public static void setTotalAmountText(boolean isOpenSee, TextView totalAmountView, String totalAmountTitle, String totalAmount) {
        if (isOpenSee) {
            // Visible text puts a space between title and amount, while the masked form joins them
            // directly.
            totalAmountView.setText(totalAmountTitle + " " + totalAmount);
        } else {
            totalAmountView.setText(totalAmountTitle + "****");
        }
    }

    /**
     * 模板text填充
     *
     * @param inputBean 模板模型
     * @return 填充后结果
     */
    public static String buildTemplateText(InputBean inputBean) {
        // A null bean or an empty template both return "".
        String result ="";
        if (inputBean == null) {
            return result;
        }
        result = inputBean.getTpl();
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        // getValues() must not be null. Null entries and entries with an empty key are skipped.
        for (InputValueBean value : inputBean.getValues()) {
            if (value == null || TextUtils.isEmpty(value.getKey())) {
                continue;
            }
            // Each key is matched only inside its "#key#" placeholder in the template.
            int indexOfKey = result.indexOf("#" + value.getKey() + "#") + 1;
            // indexOf returns -1 when absent, which the +1 turns into 0. For the template "Paid
            // #amount# now" and key "amount", indexOfKey is 6 and end is 13, so substring(5, 13)
            // is "#amount#".
            if (indexOfKey != 0) {
                int end = indexOfKey + value.getKey().length() + 1;
                String str = result.substring(indexOfKey - 1, end);
                // Any key containing "time" is treated as a timestamp. An empty value leaves its
                // placeholder unreplaced, and a non-numeric value makes Long.parseLong throw.
                if (value.getKey().indexOf("time") != -1) {
                    if (!TextUtils.isEmpty(value.getVal())) {
                        result = result.replace(str, DateUtils.formatSeconds("MM-dd-yyyy", Long.parseLong(value.getVal())));
                    }
                } else {
                    // String.replace swaps every occurrence of the placeholder and throws
                    // NullPointerException if the value is null.
                    result = result.replace(str, value.getVal());
                }
            }
        }
        return result;
    }

    /**
     * 填充Input
     *
     * @param inputBean 创建用的基础模型
     * @param amount    模板变化值
     * @return 填充Input后的结果
     */
    public static String fillInputPlaceholder(InputBean inputBean, String amount) {
        String templateStr = buildTemplateText(inputBean);
        // "#input#" survives buildTemplateText unless some value uses the key "input". A null
        // amount makes replace throw.
        return templateStr.replace("#input#", amount);
    }


    public static SpannableString formatHighlightedText(Context context, @StringRes int stringResId, String tar) {
        SpannableString style = new SpannableString(String.format(context.getString(stringResId), tar));
        // Colours the last tar.length() characters, which match tar only if the format puts it at
        // the end. For example, "Earn %s" with "5%" gives "Earn 5%" and colours 5..7.
        int start = style.length() - tar.length();
        int end = style.length();
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.c_txt_e94c50));
        style.setSpan(highlightSpan, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public static SpannableString colorizeText(Context context, @ColorRes int colorResId, String text) {
        SpannableString style = new SpannableString(text);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(colorResId));
        style.setSpan(highlightSpan, 0, text.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public static SpannableString highlightText(Context context, String text) {
        SpannableString style = new SpannableString(text);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.c_txt_e94c50));
        style.setSpan(highlightSpan, 0, text.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 末尾字符串变色
     *
     * @param context 上下文
     * @param text    目标字符串
     * @param suffix  需要放色的字符串
     * @return 染色后CharSequence
     */
    public static SpannableString highlightSuffix(Context context, String text, String suffix) {
        SpannableString style = new SpannableString(text);
        // A suffix longer than text gives a negative start, and setSpan then throws
        // IndexOutOfBoundsException.
        int start = style.length() - suffix.length();
        int end = style.length();
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.c_txt_e94c50));
        style.setSpan(highlightSpan, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public static void setClickableSuffix(Context context, TextView textView, String text, String suffix, ClickableSpan clickableSpan) {
        int start = text.length() - suffix.length();
        int end = text.length();
        SpannableString style = new SpannableString(text);
        style.setSpan(clickableSpan, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); //点击背景色
        // Without LinkMovementMethod a ClickableSpan receives no clicks. The transparent highlight
        // above hides the pressed background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
    }

    public static void setClickableLinks(InputBean inputBean,Context context, TextView textView) {
        if (inputBean != null) {
            // Reads the text already on the view, so the filled template must be set before this
            // call.
            String fullText = textView.getText().toString();
            SpannableString style = new SpannableString(fullText);
            for (InputValueBean value : inputBean.getValues()) {
                // Only the first occurrence of each value is linked. A value missing from the text
                // gives start -1, and setSpan then throws.
                int start = fullText.indexOf(value.getVal());
                int end = start + value.getVal().length();
                style.setSpan(new UrlClickableSpan(context, value.getVal(), value.getUrl()), start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); //点击背景色
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(style);
        }
    }
    public static double calculateClampedInterest(double amount, double interestRate, double maxInterest, double minLimit) {
        double rawInterest = 0.0D;
        if (interestRate > 0.0D) {
            // Takes the part of a gross amount that a rate adds on top. For example, 110 at 0.1
            // gives 110 - 100 = 10. A rate of 0 or below yields 0 before clamping.
            rawInterest = amount - amount/(1.0D + interestRate);
        }
        // The lower bound is tested first, so minLimit wins when it exceeds maxInterest.
        return rawInterest < minLimit ? minLimit : rawInterest > maxInterest ? maxInterest : rawInterest;
    }
    public static void setHintText(Context context, EditText editText, String hint){
        SpannableString s = new SpannableString(hint);
        // The size span is set with dip true, so the hint renders at 15dp independent of the
        // field's text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);
        s.setSpan(ass, 0, s.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHintTextColor(context.getResources().getColor(R.color.c_txt_cccccc));
        editText.setHint(s);
    }
}
