package com.mirilia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Face expressions in chat and feed texts. Texts carry a face as its code "</n>" (n from 1); the
 * names users see, such as "[smile]", are the face_items array, whose entry n-1 belongs to code n
 * (AddressBookDoc loads it into d). A face is drawn from the drawable face_n; the big emoticons
 * of the chat panel are the drawables big_emoticon_n. Codes without a drawable stay text.
 * Also gives the icon of a payment card brand.
 */
public class ExpressionUtil {

    /** Index of the first face in the chat panel, which is code 1. */
    public static final int EMOTICON_INDEX_OFFSET = 1;
    /** Number of the first big emoticon; a big emoticon message carries its number. */
    public static final int BIG_EMOTICON_INDEX_OFFSET = 1;

    private static final Pattern CODE_PATTERN = Pattern.compile("</(\\d+)>");

    /** The face names, entry n-1 for code n. */
    public static String[] d;
    /** The number of faces the last dealExpression found. */
    public static int dealExpressionCount;
    /** Drawables of the faces that have one, in code order. */
    public static List<Integer> emoticons = new ArrayList<Integer>();
    /** Drawables of the big emoticons, in number order. */
    public static List<Integer> bigEmoticons = new ArrayList<Integer>();

    private static ExpressionUtil instance;

    private final Context context;

    private ExpressionUtil(Context context) {
        this.context = context;
        if (d == null) {
            d = context.getResources().getStringArray(R.array.face_items);
        }
        emoticons = drawables("face_", d.length);
        bigEmoticons = drawables("big_emoticon_", Integer.MAX_VALUE);
    }

    public static synchronized ExpressionUtil getInstance() {
        if (instance == null) {
            instance = new ExpressionUtil(AppApplication.getInstance());
        }
        return instance;
    }

    private List<Integer> drawables(String prefix, int max) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int n = 1; n <= max; n++) {
            int id = drawableId(prefix, n);
            if (id == 0) {
                break;
            }
            ids.add(id);
        }
        return ids;
    }

    private int drawableId(String prefix, int n) {
        return context.getResources().getIdentifier(prefix + n, "drawable", context.getPackageName());
    }

    /**
     * The drawable of big emoticon number index; 0 when there is none.
     */
    public static int getEmoticonResId(int index) {
        getInstance();
        int position = index - BIG_EMOTICON_INDEX_OFFSET;
        return position >= 0 && position < bigEmoticons.size() ? bigEmoticons.get(position) : 0;
    }

    /**
     * The text with each match of regex (the face codes when regex is empty) that is a face code
     * drawn as its face.
     */
    public SpannableString getExpressionString(Context context, String text, String regex) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        Pattern pattern = TextUtils.isEmpty(regex) ? CODE_PATTERN : Pattern.compile(regex);
        Matcher matcher = pattern.matcher(span);
        int size = Math.round(20 * context.getResources().getDisplayMetrics().scaledDensity);
        while (matcher.find()) {
            Matcher code = CODE_PATTERN.matcher(matcher.group());
            if (!code.matches()) {
                continue;
            }
            int id;
            try {
                id = drawableId("face_", Integer.parseInt(code.group(1)));
            } catch (NumberFormatException e) {
                continue;
            }
            if (id != 0) {
                Drawable face = context.getResources().getDrawable(id);
                face.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(face), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public SpannableString buildSpannable(Context context, String text, String regex) {
        return getExpressionString(context, text, regex);
    }

    public SpannableString buildExpressionSpan(Context context, String text, String regex) {
        return getExpressionString(context, text, regex);
    }

    public SpannableString buildEmoticonText(Context context, String text, String regex) {
        return getExpressionString(context, text, regex);
    }

    /**
     * Counts the matches of pattern in text from start into dealExpressionCount.
     */
    public void dealExpression(String text, Pattern pattern, int start) {
        Matcher matcher = pattern.matcher(text);
        int count = 0;
        int from = start;
        while (from <= text.length() && matcher.find(from)) {
            count++;
            from = matcher.end() > matcher.start() ? matcher.end() : matcher.end() + 1;
        }
        dealExpressionCount = count;
    }

    /**
     * The code of the face with this name, e.g. "</1>" for the first; other text unchanged.
     */
    public String getImageKey(String name) {
        if (d != null && name != null) {
            for (int i = 0; i < d.length; i++) {
                if (name.equals(d[i])) {
                    return "</" + (i + 1) + ">";
                }
            }
        }
        return name;
    }

    public String getCode(String name) {
        return getImageKey(name);
    }

    public String toExpressionKey(String name) {
        return getImageKey(name);
    }

    public String getResourceName(String name) {
        return getImageKey(name);
    }

    /**
     * The text with every face name replaced by its code, as texts are sent.
     */
    public String encodeExpressions(String text) {
        if (d == null || text == null) {
            return text;
        }
        String encoded = text;
        for (int i = 0; i < d.length; i++) {
            if (!TextUtils.isEmpty(d[i])) {
                encoded = encoded.replace(d[i], "</" + (i + 1) + ">");
            }
        }
        return encoded;
    }

    public String normalizeExpression(String text) {
        return encodeExpressions(text);
    }

    /**
     * The text with every face code replaced by the face's name, for places that show plain text
     * (notifications).
     */
    public String convertExpressions(String text) {
        if (d == null || text == null) {
            return text;
        }
        Matcher matcher = CODE_PATTERN.matcher(text);
        StringBuffer plain = new StringBuffer();
        while (matcher.find()) {
            int n;
            try {
                n = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                n = 0;
            }
            String name = n >= 1 && n <= d.length ? d[n - 1] : matcher.group();
            matcher.appendReplacement(plain, Matcher.quoteReplacement(name));
        }
        matcher.appendTail(plain);
        return plain.toString();
    }

    /**
     * The icon of a card brand ("Visa", "MasterCard", "American Express", "Discover", "JCB",
     * "Diners Club"), in any letter case; the unknown-card icon for others.
     */
    public static int getCardBrandIcon(String brand) {
        String name = brand == null ? "" : brand.toLowerCase(Locale.US);
        switch (name) {
            case "visa":
                return R.drawable.ic_credit_card_visa;
            case "mastercard":
                return R.drawable.ic_credit_card_mastercard;
            case "american express":
                return R.drawable.ic_credit_card_amex;
            case "discover":
                return R.drawable.ic_credit_card_discover;
            case "jcb":
                return R.drawable.ic_credit_card_jcb;
            case "diners club":
                return R.drawable.ic_credit_card_diners;
            default:
                return R.drawable.ic_credit_card_unknow;
        }
    }

    public static int getCardTypeIcon(String brand) {
        return getCardBrandIcon(brand);
    }
}
