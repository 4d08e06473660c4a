/*
 * Saves and loads the default wallet, transfer country and pay card in the shared DataCache. Each
 * key is one of the three constants, joined by an underscore to the device's Android ID, so values
 * are stored and found per device ID. Each getter returns null when nothing is stored under its
 * key, when the cached object has another type, or when the cache read throws.
 */
package com.mirilia.utils.pay2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.mirilia.model.common.Country;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.device.DeviceUtils;

public class DefaultPaymentStore {
    public static void saveDefaultWallet(@NonNull Context context, @NonNull WalletBean defaultWallet) {
        DataCache.getInstance(context).put(DefaultWallet + "_" + DeviceUtils.getAndroidId(context), defaultWallet);
    }

    public static WalletBean getDefaultWallet(@NonNull Context context) {
        WalletBean ret = null;
        DataCache cache = DataCache.getInstance(context);
        try {
            Object object = cache.get(DefaultWallet + "_" + DeviceUtils.getAndroidId(context));
            // A stored object of another type raises ClassCastException here. It is caught below,
            // logged, and turned into a null return.
            ret = (WalletBean)object;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void saveDefaultTransferCountry(@NonNull Context context, @NonNull Country country) {
        DataCache.getInstance(context).put(DefaultTransferCountry + "_" + DeviceUtils.getAndroidId(context), country);
    }

    public static Country getDefaultTransferCountry(@NonNull Context context) {
        Country ret = null;
        DataCache cache = DataCache.getInstance(context);
        try {
            Object object = cache.get(DefaultTransferCountry + "_" + DeviceUtils.getAndroidId(context));
            ret = (Country)object;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void saveDefaultPayCard(@NonNull Context context, @NonNull CardBean cardBean) {
        DataCache.getInstance(context).put(DefaultDefaultPayCard + "_" + DeviceUtils.getAndroidId(context), cardBean);
    }

    public static CardBean getDefaultPayCard(@NonNull Context context) {
        CardBean ret = null;
        DataCache cache = DataCache.getInstance(context);
        try {
            Object object = cache.get(DefaultDefaultPayCard + "_" + DeviceUtils.getAndroidId(context));
            ret = (CardBean)object;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Key prefixes. Renaming one leaves any values saved under the old key unreachable through
     * these methods.
     */
    public static final String DefaultWallet = "DefaultWallet";

    public static final String DefaultTransferCountry = "DefaultTransferCountry";

    public static final String DefaultDefaultPayCard = "DefaultDefaultPayCard";
}
