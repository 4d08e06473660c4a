/*
 * Matches the current user's promotion entries against a business and stamps a chosen entry's id
 * onto each of the business's shanhui and ticket items, then later picks one best entry among the
 * stamped ids. applyMovent reads the paid-business ids and the entry list from the shared
 * CustomerMovementManager singleton. It narrows the list by dish, area and shop rules, then for
 * each item narrows again by goods id and type and by user type, and stamps the first survivor.
 * pickBestMovent depends on applyMovent having run first, because it only reads the ids that
 * applyMovent set. Items with no matching entry keep whatever id they already had.
 */
package com.mirilia.account;

import android.text.TextUtils;

import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromotionFilter {


    /**
     * 为商家请求活动
     */
    public static void applyMovent(String userId, Business business) {
        List<UserMoventData.LevelMoventData> movents = null;
        // The same paid-ids list is passed down through every filter and decides the first_pay,
        // first_customer and repeat_customer checks.
        ArrayList<String> payedBusinessFromOrder = CustomerMovementManager.getInstance().getMovementData().payedBusinessIdOfCurUser;
        movents = filterByBusiness(userId, payedBusinessFromOrder, CustomerMovementManager.getInstance().getMovementData().mLevelMoventDataList, business);
        if (!ValidationUtils.isEmpty(movents)) {
            // Both calls share the same shop-filtered list and neither changes it; each writes
            // only to its own item list, so their order does not change the outcome.
            attachShanHuiMovents(userId, payedBusinessFromOrder, movents, business);
            attachTicketMovents(userId, payedBusinessFromOrder, movents, business);
        }
    }


    /**
     * 根据商户信息来缩小活动结果
     */
    private static List<UserMoventData.LevelMoventData> filterByBusiness(String userId, ArrayList<String> payedBusinessIds, List<UserMoventData.LevelMoventData> allMovents, Business business) {
        List<UserMoventData.LevelMoventData> filtedMovents = null;
        if (business != null && !ValidationUtils.isEmpty(allMovents)) {
            filtedMovents = new ArrayList<>();
            for (UserMoventData.LevelMoventData movent : allMovents) {
                String shopFoodType = null;
                String shopBusiArea = null;

                // The tag is lowercased here and each rule entry is lowercased when compared, so
                // matching is a case-insensitive substring test. Example: tag "Sichuan Hotpot"
                // becomes "sichuan hotpot", and the deny entry "HotPot" becomes "hotpot", which it
                // contains, so the entry is dropped.
                shopFoodType = business.getTagMovent() != null ? business.getTagMovent().toLowerCase() : null;

                /** Step1: 菜系约束*/
                if (ValidationUtils.isEmpty(movent.case_allow_dishes)) {
                    if (!ValidationUtils.isEmpty(movent.case_deny_dishes) && !TextUtils.isEmpty(shopFoodType)) {
                        boolean forbiden = false;
                        for (int i = 0; i < movent.case_deny_dishes.size(); i++) {
                            String dishType = movent.case_deny_dishes.get(i);
                            if (dishType != null && shopFoodType.contains(dishType.toLowerCase())) {
                                forbiden = true;
                                break;
                            }
                        }

                        if (forbiden)
                            continue;
                    }
                } else {
                    boolean allow = false;

                    if (!TextUtils.isEmpty(shopFoodType)) {
                        for (int i = 0; i < movent.case_allow_dishes.size(); i++) {
                            String dishType = movent.case_allow_dishes.get(i);
                            if (dishType != null && shopFoodType.contains(dishType.toLowerCase())) {
                                allow = true;
                                break;
                            }
                        }
                    }

                    if (!allow)
                        continue;
                }

                // Areas follow the same rules as dishes: lowercased substring matching, an allow
                // list that overrides the deny list, and a blank area that passes deny checks but
                // fails allow checks.
                shopBusiArea = business.getTagBusinessArea() != null ? business.getTagBusinessArea().toLowerCase() : null;
                /** Step2: 区域约束*/
                if (ValidationUtils.isEmpty(movent.case_allow_areas)) {
                    if (!ValidationUtils.isEmpty(movent.case_deny_areas) && !TextUtils.isEmpty(shopBusiArea)) {
                        boolean forbiden = false;
                        for (int i = 0; i < movent.case_deny_areas.size(); i++) {
                            String busiArea = movent.case_deny_areas.get(i);
                            if (busiArea != null && shopBusiArea.contains(busiArea.toLowerCase())) {
                                forbiden = true;
                                break;
                            }
                        }

                        if (forbiden)
                            continue;
                    }
                } else {
                    boolean allow = false;

                    if (!TextUtils.isEmpty(shopBusiArea)) {
                        for (int i = 0; i < movent.case_allow_areas.size(); i++) {
                            String busiArea = movent.case_allow_areas.get(i);
                            if (busiArea != null && shopBusiArea.contains(busiArea.toLowerCase())) {
                                allow = true;
                                break;
                            }
                        }
                    }

                    if (!allow)
                        continue;
                }


                String shopId = business.getBusinessId();
                /** Step3: 店铺约束*/
                if (!ValidationUtils.isEmpty(movent.case_allow_businesses)) {
                    boolean allow = false;
                    for (int i = 0; i < movent.case_allow_businesses.size(); i++) {
                        String busiId = movent.case_allow_businesses.get(i);
                        if (busiId != null && busiId.equalsIgnoreCase(shopId)) {
                            allow = true;
                            break;
                        }
                    }

                    if (!allow)
                        continue;
                } else if (!ValidationUtils.isEmpty(movent.case_deny_businesses)) {
                    boolean forbiden = false;
                    for (int i = 0; i < movent.case_deny_businesses.size(); i++) {
                        if (shopId != null && shopId.equalsIgnoreCase(movent.case_deny_businesses.get(i))) {
                            forbiden = true;
                        }
                    }

                    if (forbiden)
                        continue;
                }

                filtedMovents.add(movent);
            }

        }
        return filtedMovents;
    }

    /**
     * 根据商品信息来匹配活动
     */
    private static List<UserMoventData.LevelMoventData> filterByGoods(String userId, ArrayList<String> payedBusinessIds, List<UserMoventData.LevelMoventData> allMovents, String goodsId, String goodsType) {
        List<UserMoventData.LevelMoventData> filtedMovents = null;
        if (ValidationUtils.isEmpty(allMovents))
            return filtedMovents;

        filtedMovents = new ArrayList<>();

        for (UserMoventData.LevelMoventData movent : allMovents) {
            /** Step1: 商品约束*/
            boolean allow = false;

            if (!ValidationUtils.isEmpty(movent.case_allow_goods)) {
                for (int i = 0; i < movent.case_allow_goods.size(); i++) {
                    // goodsId arrives as the item's id turned into text by the caller, so an entry
                    // id "42" matches an item whose id is 42.
                    if (movent.case_allow_goods.get(i).id.equalsIgnoreCase(goodsId)) {
                        allow = true;
                        break;
                    }
                }

                if (!allow)
                    continue;
            } else if (!ValidationUtils.isEmpty(movent.case_deny_goods)) {
                boolean denyed = false;
                for (int i = 0; i < movent.case_deny_goods.size(); i++) {
                    if (movent.case_deny_goods.get(i).id.equalsIgnoreCase(goodsId)) {
                        denyed = true;
                        break;
                    }
                }

                if (denyed)
                    continue;
            }

            /** Step2: 商品分类约束*/
            if (!ValidationUtils.isEmpty(movent.case_allow_goodtype)) {
                // Reset because allow may still be true from the goods-id gate.
                allow = false;
                for (int i = 0; i < movent.case_allow_goodtype.size(); i++) {
                    String goodType = movent.case_allow_goodtype.get(i);
                    if (goodType.equalsIgnoreCase(goodsType)) {
                        allow = true;
                        break;
                    }
                }

                if (!allow)
                    continue;
            } else if (!ValidationUtils.isEmpty(movent.case_deny_goodtype)) {
                boolean denyed = false;
                for (int i = 0; i < movent.case_deny_goodtype.size(); i++) {
                    String goodType = movent.case_deny_goodtype.get(i);
                    if (goodType.equalsIgnoreCase(goodsType)) {
                        denyed = true;
                        break;
                    }
                }

                if (denyed)
                    continue;

            }


            filtedMovents.add(movent);
        }

        return filtedMovents;
    }


    /**
     * 根据商户票获取活动ID
     */
    private static void attachTicketMovents(String userId, ArrayList<String> payedBusinessIds, List<UserMoventData.LevelMoventData> allMovents, Business business) {
        List<BusinessTicket> businessTickets = business.getTicketList();
        if (!ValidationUtils.isEmpty(businessTickets)) {
            for (BusinessTicket curShanHui : businessTickets) {
                List<UserMoventData.LevelMoventData> filtedMovents = null;
                // Adding "" turns the id into text, so 42 becomes "42".
                filtedMovents = filterByGoods(userId, payedBusinessIds, allMovents, curShanHui.getId() + "", curShanHui.getType());
                if (!ValidationUtils.isEmpty(filtedMovents)) {
                    filtedMovents = filterByUserType(userId, payedBusinessIds, filtedMovents, business);
                    if (!ValidationUtils.isEmpty(filtedMovents)) {
                        UserMoventData.LevelMoventData movent = filtedMovents.get(0);
                        curShanHui.setMoventId(movent.id);
                    }
                }
            }
        }
    }


    /**
     * 根据商户闪惠信息获取活动
     */
    private static void attachShanHuiMovents(String userId, ArrayList<String> payedBusinessIds, List<UserMoventData.LevelMoventData> allMovents, Business business) {
        List<ShanHui> businessshanHuis = business.getShanHuiList();
        if (!ValidationUtils.isEmpty(businessshanHuis)) {
            for (ShanHui curShanHui : businessshanHuis) {
                List<UserMoventData.LevelMoventData> filtedMovents = null;
                filtedMovents = filterByGoods(userId, payedBusinessIds, allMovents, curShanHui.getId() + "", "shanhui");
                if (!ValidationUtils.isEmpty(filtedMovents)) {
                    filtedMovents = filterByUserType(userId, payedBusinessIds, filtedMovents, business);
                    if (!ValidationUtils.isEmpty(filtedMovents)) {
                        UserMoventData.LevelMoventData movent = filtedMovents.get(0);
                        curShanHui.setMoventId(movent.id);
                    }
                }
            }
        }
    }


    /**
     * 根据用户信息过滤活动
     */
    private static List<UserMoventData.LevelMoventData> filterByUserType(String userId, ArrayList<String> payedBusinessFromOrder, List<UserMoventData.LevelMoventData> allMovents, Business business) {
        List<UserMoventData.LevelMoventData> filtedMovents = null;
        if (ValidationUtils.isEmpty(allMovents))
            return filtedMovents;
        filtedMovents = new ArrayList<>();
        for (UserMoventData.LevelMoventData movent : allMovents) {
            if ("default".equalsIgnoreCase(movent.type)) {
                filtedMovents.add(movent);
                continue;
            }

            if ("first_pay".equalsIgnoreCase(movent.type)) {
                // When the check fails, control falls through to the later type tests, but none of
                // them can match this type, so the entry is dropped.
                if (isFirstPay(userId, payedBusinessFromOrder)) {
                    filtedMovents.add(movent);
                    continue;
                }
            }

            if ("ipoint_user".equalsIgnoreCase(movent.type)) {
                filtedMovents.add(movent);
                continue;
            }


            if ("member_user".equalsIgnoreCase(movent.type)) {
                filtedMovents.add(movent);
                continue;
            }

            if ("more_pay".equalsIgnoreCase(movent.type)) {
                filtedMovents.add(movent);
                continue;
            }

            if ("first_customer".equalsIgnoreCase(movent.type)) {
                // business.getBusinessId() is read only for first_customer and repeat_customer
                // entries.
                if (isFirstCustomer(userId, payedBusinessFromOrder, business.getBusinessId())) {
                    filtedMovents.add(movent);
                    continue;
                }
            }

            if ("repeat_customer".equalsIgnoreCase(movent.type)) {
                if (isRepeatCustomer(userId, payedBusinessFromOrder, business.getBusinessId())) {
                    filtedMovents.add(movent);
                    continue;
                }
            }
        }
        return filtedMovents;
    }

    /**
     * userid plays no part; the result depends only on whether ValidationUtils.isEmpty reports the
     * paid list empty.
     */
    private static boolean isFirstPay(String userid, ArrayList<String> payedBusinessFromOrder) {
        return ValidationUtils.isEmpty(payedBusinessFromOrder);
    }


    /**
     * Gives the inverse of isFirstPay for the same list.
     */
    private static boolean hasPayedBusiness(String userid, ArrayList<String> payedBusinessFromOrder) {
        return !ValidationUtils.isEmpty(payedBusinessFromOrder);
    }

    /**
     * An empty paid list gives true even when businessId is null. A non-empty list with a null id
     * gives false. Otherwise the result is true unless the id matches a paid id ignoring case.
     * Example: list ["B1", "b2"] and id "B2" gives false.
     */
    private static boolean isFirstCustomer(String userId, ArrayList<String> payedBusinessFromOrder, String businessId) {
        boolean isFirst = false;
        if (ValidationUtils.isEmpty(payedBusinessFromOrder)) {
            isFirst = true;
        } else if (businessId != null) {
            boolean hasPayed = false;
            for (int i = 0; i < payedBusinessFromOrder.size(); i++) {
                String payedBusId = payedBusinessFromOrder.get(i);
                if (businessId.equalsIgnoreCase(payedBusId)) {
                    hasPayed = true;
                    break;
                }
            }
            isFirst = !hasPayed;
        }
        return isFirst;

    }

    /**
     * Gives false for an empty list or a null id, and otherwise true if any paid id equals
     * businessId ignoring case. With a non-empty list and a null id, both this and isFirstCustomer
     * return false.
     */
    private static boolean isRepeatCustomer(String userId, ArrayList<String> payedBusinessFromOrder, String businessId) {
        boolean isRepeat = false;
        if (!ValidationUtils.isEmpty(payedBusinessFromOrder) && businessId != null) {
            for (int i = 0; i < payedBusinessFromOrder.size(); i++) {
                String payedBusId = payedBusinessFromOrder.get(i);
                if (businessId.equalsIgnoreCase(payedBusId))
                    isRepeat = true;
            }
        }
        return isRepeat;
    }


    /**
     * 筛选出最优的活动
     */
    public static UserMoventData.LevelMoventData pickBestMovent(Business business) {
        List<UserMoventData.LevelMoventData> bestMovents = new ArrayList<>();
        UserMoventData.LevelMoventData bestMvent = null;
        List<ShanHui> shanhuis = business.getShanHuiList();
        if (!ValidationUtils.isEmpty(shanhuis)) {
            for (ShanHui sh : shanhuis) {
                UserMoventData.LevelMoventData temp = CustomerMovementManager.getInstance().getMovementData().getMoventDataById(sh.getMoventId());
                if (temp != null)
                    bestMovents.add(temp);
            }
        }

        List<BusinessTicket> tickets = business.getTicketList();
        if (!ValidationUtils.isEmpty(tickets)) {
            for (BusinessTicket ticket : tickets) {
                UserMoventData.LevelMoventData temp = CustomerMovementManager.getInstance().getMovementData().getMoventDataById(ticket.getMoventId());
                if (temp != null)
                    bestMovents.add(temp);
            }
        }

        if (!ValidationUtils.isEmpty(bestMovents)) {
            // Ordering comes from LevelMoventData's own compareTo, and the lowest-ranked entry is
            // returned. The sort is stable, so on ties shanhui entries, which are added first,
            // come ahead of ticket entries.
            Collections.sort(bestMovents);
            bestMvent = bestMovents.get(0);
        }

        return bestMvent;
    }


}
