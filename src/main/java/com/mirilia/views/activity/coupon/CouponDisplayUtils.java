/*
 * Static helpers that turn lists of UseCoupon into display amounts and filtered sublists. Every
 * date check takes the current moment from TimestampHolder.getTimestamp() and each coupon's
 * getStm() and getEtm(), all in seconds and multiplied by 1000 into milliseconds, and counts a
 * coupon as live when now lies between start and end inclusive. The price helpers return the first
 * live coupon whose currency matches, as an integer string; the filters build new lists, most
 * returning null for empty input. pickBestCoupon chooses the largest coupon whose minimum spend
 * fits the total.
 */
package com.mirilia.views.activity.coupon;

import android.text.TextUtils;

import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponDisplayUtils {

    /**
     * 核算优惠券折扣金额
     */
    public static String formatPriceWithSymbol(List<UseCoupon> list, Business business, String currencyUnit) {
        // The loop returns on the first live match, so price is still "0" when added and the
        // result is that coupon's price truncated to int: price 12.8 with symbol "$" gives "$12";
        // the business symbol is tried before currencyUnit.
        String price = 0 + "";
        Date currentDate = new Date(TimestampHolder.getTimestamp() * 1000L);
        if (!ValidationUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                Date sData = new Date(list.get(i).getStm() * 1000L);
                Date eDate = new Date(list.get(i).getEtm() * 1000L);
                if (currentDate.getTime() < sData.getTime() || currentDate.getTime() > eDate.getTime()) {
                    continue;
                }
                if (business != null && business.getCurrency_symbols().equalsIgnoreCase(list.get(i).getCurrency())) {
                    price = (int) list.get(i).getPrice() + Integer.parseInt(price) + "";
                    return business.getCurrency_symbols() + price;
                } else if (currencyUnit != null && !TextUtils.isEmpty(currencyUnit) && currencyUnit.equalsIgnoreCase(list.get(i).getCurrency())) {
                    price = (int) list.get(i).getPrice() + Integer.parseInt(price) + "";
                    return currencyUnit + price;
                }
            }
        }
        // No live match: the result is currencyUnit followed by "0", or just "0" when currencyUnit
        // is null or empty, since a null unit would otherwise print as "null0".
        String s = currencyUnit + 0;
        if (TextUtils.isEmpty(currencyUnit)) {
            s = 0 + "";
        }
        return s;
    }

    /**
     * Same first-live-match rule as formatPriceWithSymbol but without a symbol; currency is
     * compared with the coupon's getCurrency while defaultCurrency is compared with its
     * getCurrency_unit, and "0" is returned when nothing matches.
     */
    public static String getPriceByCurrency(List<UseCoupon> list, String currency, String defaultCurrency) {
        String price = 0 + "";
        Date currentDate = new Date(TimestampHolder.getTimestamp() * 1000L);
        if (!ValidationUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                Date sData = new Date(list.get(i).getStm() * 1000L);
                Date eDate = new Date(list.get(i).getEtm() * 1000L);
                if (currentDate.getTime() < sData.getTime() || currentDate.getTime() > eDate.getTime()) {
                    continue;
                }
                if (currency != null && !TextUtils.isEmpty(currency) && currency.equalsIgnoreCase(list.get(i).getCurrency())) {
                    price = (int) list.get(i).getPrice() + Integer.parseInt(price) + "";
                    return price;
                } else if (defaultCurrency != null && !TextUtils.isEmpty(defaultCurrency) && defaultCurrency.equalsIgnoreCase(list.get(i).getCurrency_unit())) {
                    price = (int) list.get(i).getPrice() + Integer.parseInt(price) + "";
                    return price;
                }
            }
        }
        return 0 + "";
    }

    /**
     * Adds every coupon's price with no date or currency check and returns the double's text form:
     * prices 5 and 2.5 give "7.5", an empty or null list gives "0.0".
     */
    public static String sumPrices(List<UseCoupon> list) {

        double price = 0.00;

        if (!ValidationUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                price += list.get(i).getPrice();
            }
        }

        return price + "";
    }

    // 筛选出满足城市、货币单位及最低消费条件的优惠券
    public static List<UseCoupon> filterAvailableCoupons(double price, List<UseCoupon> list, String currencyUnit, String constantCurrencyCity) {
        List<UseCoupon> list_filter = null;
        if (!ListUtils.isEmpty(list)) {
            list_filter = new ArrayList<>();
            for (UseCoupon uc : list) {
                Date endDate_dateTime = new Date(TimestampHolder.getTimestamp() * 1000L);
                Date sDate_dateTime_milisecond = new Date(uc.getStm() * 1000L);
                Date eDate_dateTime_milisecond = new Date(uc.getEtm() * 1000L);
                if ((endDate_dateTime.getTime() >= sDate_dateTime_milisecond.getTime() && endDate_dateTime.getTime() <= eDate_dateTime_milisecond.getTime())
                        && !StringUtils.isEmpty(constantCurrencyCity) && !StringUtils.isEmpty(uc.getCountry())
                        && !StringUtils.isEmpty(uc.getCity()) && !StringUtils.isEmpty(uc.getCurrency())
                        && !StringUtils.isEmpty(uc.getCurrency_unit()) && (uc.getMin_use_price() == 0 || price >= uc.getMin_use_price())) {
                    boolean flag_City = "all".equalsIgnoreCase(uc.getCity()); //city = all
                    boolean flag_CurrencyUnit = uc.getCurrency_unit().equalsIgnoreCase(constantCurrencyCity); // CurrencyUnit相等
                    if (flag_City && flag_CurrencyUnit) {
                        list_filter.add(uc);
                    }
                }
            }
        }
        return list_filter;
    }

    /**
     * Unlike the other filters there is no date check, coupons with a zero minimum are left out,
     * and list must not be null. With price 100, minimums 0, 80 and 120 keep only the 80 coupon.
     */
    public static List<UseCoupon> filterByMinPrice(double price, List<UseCoupon> list) {
        List<UseCoupon> list_filterMinPrice = new ArrayList<>();
        for (UseCoupon uc : list) {
            if (uc.getMin_use_price() != 0 && price >= uc.getMin_use_price()) {
                list_filterMinPrice.add(uc);
            }
        }
        return list_filterMinPrice;
    }

    /**
     * 根据货币(defaultCurrency)及货币单位(defaultUnit)过滤优惠券，不按最小消费过滤
     */
    public static List<UseCoupon> filterByCurrency(List<UseCoupon> list, String defaultCurrency, String defaultUnit) {
        List<UseCoupon> list_filter = null;
        if (!ListUtils.isEmpty(list)) {
            list_filter = new ArrayList<>();
            for (UseCoupon uc : list) {
                Date now = new Date(TimestampHolder.getTimestamp() * 1000L);
                Date sDate_dateTime_milisecond = new Date(uc.getStm() * 1000L);
                Date eDate_dateTime_milisecond = new Date(uc.getEtm() * 1000L);
                if ((now.getTime() >= sDate_dateTime_milisecond.getTime() && now.getTime() <= eDate_dateTime_milisecond.getTime())
                        && !StringUtils.isEmpty(defaultCurrency) && !StringUtils.isEmpty(defaultUnit) && !StringUtils.isEmpty(uc.getCountry()) && !StringUtils.isEmpty(uc.getCity())
                        && !StringUtils.isEmpty(uc.getCurrency()) && !StringUtils.isEmpty(uc.getCurrency_unit())) {
                    boolean temp1 = "all".equalsIgnoreCase(uc.getCity()); // city = all
                    boolean b1 = uc.getCurrency().equalsIgnoreCase(defaultCurrency);
                    boolean b2 = uc.getCurrency_unit().equalsIgnoreCase(defaultUnit);
                    boolean temp2 = b1 && b2;
                    if (temp1 && temp2) {
                        list_filter.add(uc);
                    }
                }
            }
        }

        return list_filter;
    }


    /**
     * 筛选出当前不可使用的优惠券：未开始、信息不全、未达最低消费，或城市/货币单位不符
     *
     * @param price 订单金额
     */
    public static List<UseCoupon> filterApplicable(double price, List<UseCoupon> list, String constantCurrency, String constantCity) {
        List<UseCoupon> list_filter = null;
        if (!ListUtils.isEmpty(list)) {
            list_filter = new ArrayList<>();
            for (UseCoupon uc : list) {
                //注意：是单位为：s, 转换为：ms
                Date endDate_dateTime = new Date(TimestampHolder.getTimestamp() * 1000L);
                Date sDate_dateTime_milisecond = new Date(uc.getStm() * 1000L);
                Date eDate_dateTime_milisecond = new Date(uc.getEtm() * 1000L);
                // A coupon whose start is still ahead is added before any other test is made.
                if ((endDate_dateTime.getTime() < sDate_dateTime_milisecond.getTime() && endDate_dateTime.getTime() < eDate_dateTime_milisecond.getTime())) {
                    list_filter.add(uc);
                } else if (!StringUtils.isEmpty(constantCity) && !StringUtils.isEmpty(uc.getCountry())
                        && !StringUtils.isEmpty(uc.getCity()) && !StringUtils.isEmpty(uc.getCurrency()) && !StringUtils.isEmpty(uc.getCurrency_unit())) {
                    if (uc.getMin_use_price() != 0 && price < uc.getMin_use_price()) {
                        list_filter.add(uc);
                    } else {
                        boolean flag_City = "all".equalsIgnoreCase(uc.getCity()); //city = all
                        boolean flag_CurrencyUnit = uc.getCurrency_unit().equalsIgnoreCase(constantCity);
                        // Added when the city is not "all" or the currency unit differs from
                        // constantCity; only coupons passing both checks stay out.
                        if (((!flag_City) || (!flag_CurrencyUnit))) {
                            list_filter.add(uc);
                        }
                    }
                } else {
                    list_filter.add(uc);
                }
            }
        }
        return list_filter;
    }

    // 是否满足优惠券的最低使用金额
    public static boolean isMinPriceMet(double maxPayable, UseCoupon uc) {
        return uc.getMin_use_price() <= maxPayable;
    }

    /**
     * Returns null for a null or empty list or when no coupon's minimum fits totalPrice. Among
     * those that fit, the strict comparison keeps the earliest of equal prices: prices 5, 10, 10
     * select the first 10.
     */
    public static UseCoupon pickBestCoupon(List<UseCoupon> availableList, double totalPrice) {
        UseCoupon selectedCoupon = null;
        if (availableList == null || availableList.size() == 0) {
            return selectedCoupon;
        }
        List<UseCoupon> list_include_selected = new ArrayList<>();
        // 只保留最低使用金额不超过totalPrice的优惠券
        for (UseCoupon cp : availableList) {
            if (cp.getMin_use_price() <= totalPrice) {
                list_include_selected.add(cp);
            }
        }
        // 选出面额最大的优惠券
        for (UseCoupon cp : list_include_selected) {
            if (selectedCoupon == null) {
                selectedCoupon = cp;
                continue;
            }
            if (cp != null) {
                selectedCoupon = selectedCoupon.getPrice() < cp.getPrice() ? cp : selectedCoupon;
            }
        }
        return selectedCoupon;
    }
}
