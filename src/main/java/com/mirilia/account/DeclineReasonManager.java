package com.mirilia.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns the DeclineCode the server sends when a card is refused (e.g. "insufficient_funds") into
 * the words shown to the user: the reason, string resource decline_<code>, and what to do next,
 * decline_tip_<code>. A code without those strings gives null, and the screens fall back to their
 * general failure text.
 */
public class DeclineReasonManager {

    private static DeclineReasonManager instance;

    private Context context;

    private DeclineReasonManager() {
    }

    public static synchronized DeclineReasonManager getInstance() {
        if (instance == null) {
            instance = new DeclineReasonManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDeclineMessage(Context context, String code) {
        return lookUp(context, "decline_", code);
    }

    public String getDeclineNextTip(Context context, String code) {
        return lookUp(context, "decline_tip_", code);
    }

    private String lookUp(Context caller, String prefix, String code) {
        Context ctx = caller != null ? caller : context;
        if (ctx == null || TextUtils.isEmpty(code)) {
            return null;
        }
        String name = prefix + code.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? null : ctx.getString(id);
    }
}
