/*
 * Static helpers for the shopping cart. They arrange cart beans by business into a flat list of
 * rows, total prices, work out postage for each business from per-item and interval rules, and
 * read goods fields out of a JSON string keyed by SKU. Rows are told apart by viewType: 1 is
 * placed before a business's items, 2 is a goods item, and 3 is placed after them. The grouping
 * methods fill the caller's list and change the viewType of the beans they are given.
 */
package com.mirilia.utils.model;

import android.text.TextUtils;

import com.mirilia.model.mall.PostageIntervalBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartUtils {

    /**
     * Clears data and rebuilds it from oldData in one pass, so items of one business need to be
     * adjacent, as sortByBusiness leaves them. dataSet both collects each business's items by id
     * and tells whether an id was seen before. For ids A,A,B the result is 1A, A, A, 3A, 1B, B,
     * 3B.
     */
    public static void arrangeByBusiness(List<ShopCartBean> data, Map<Integer, List<ShopCartBean>> dataSet, List<ShopCartBean> oldData) {
        data.clear();
        for (int i = 0; i < oldData.size(); i++) {
            if (dataSet.containsKey(oldData.get(i).getBusiness_id())) {
                ShopCartBean shopCartBean = oldData.get(i);
                shopCartBean.setViewType(2);
                data.add(shopCartBean);
                dataSet.get(oldData.get(i).getBusiness_id()).add(shopCartBean);
                // The last item must close its business itself, since no later change of id will
                // add the type 3 row.
                if (i == oldData.size() - 1) {
                    ShopCartBean br = new ShopCartBean(oldData.get(i).getBusiness_id(),
                            oldData.get(i).getBusiness_name());
                    br.setViewType(3);
                    data.add(br);
                }
            } else {
                // An empty dataSet means this is the first business, with nothing to close;
                // otherwise the item before this one belongs to the business being closed.
                if (!dataSet.isEmpty()) {
                    ShopCartBean br = new ShopCartBean(oldData.get(i - 1).getBusiness_id(),
                            oldData.get(i - 1).getBusiness_name());
                    br.setViewType(3);
                    data.add(br);
                }
                ShopCartBean b = new ShopCartBean(oldData.get(i).getBusiness_id(),
                        oldData.get(i).getBusiness_name());
                b.setViewType(1);
                data.add(b);

                ShopCartBean shopCartBean = oldData.get(i);
                shopCartBean.setViewType(2);
                data.add(shopCartBean);
                if (i == oldData.size() - 1) {
                    ShopCartBean br = new ShopCartBean(oldData.get(i).getBusiness_id(),
                            oldData.get(i).getBusiness_name());
                    br.setViewType(3);
                    data.add(br);
                }
                // Registering the id makes later items of the same business take the first branch.
                dataSet.put(oldData.get(i).getBusiness_id(), new ArrayList<>());
                dataSet.get(oldData.get(i).getBusiness_id()).add(shopCartBean);
            }
        }
    }

    /**
     * Returns a new list of the same beans grouped by business id. Businesses keep the order in
     * which they first appear, and items keep their original order within a business; the input
     * list is not changed. For ids 5,7,5 the result is both 5 items, then the 7 item.
     */
    public static List<ShopCartBean> sortByBusiness(List<ShopCartBean> list) {
        List<ShopCartBean> beanList = new ArrayList<>();
        List<Integer> businessIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (!businessIds.contains(list.get(j).getBusiness_id())) {
                    businessIds.add(list.get(j).getBusiness_id());
                }
            }
        }
        for (int i = 0; i < businessIds.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getBusiness_id() == businessIds.get(i)) {
                    beanList.add(list.get(j));
                }
            }
        }

        return beanList;
    }

    /**
     * Appends to data without clearing it and adds no type 3 rows. The first item of a business
     * adds a type 1 row and the item. A later item of that business goes just after the last type
     * 2 row with its id, found by scanning data from the end. For ids A,B,A this gives 1A, A, A,
     * 1B, B.
     */
    public static void buildGroupedList(List<ShopCartBean> data, List<ShopCartBean> oldData) {
        Map<Integer, Integer> dataSet = new HashMap<>();
        for (int i = 0; i < oldData.size(); i++) {
            if (dataSet.containsKey(oldData.get(i).getBusiness_id())) {
                ShopCartBean shopCartBean = oldData.get(i);
                shopCartBean.setViewType(2);
                // The scan stops at index 1; when data started empty, index 0 holds a type 1 row.
                for (int j = data.size() - 1; j > 0; j--) {
                    if (data.get(j).getBusiness_id() == shopCartBean.getBusiness_id() && data.get(j).getViewType() == 2) {
                        data.add(j + 1, shopCartBean);
                        break;
                    }
                }
            } else {
                ShopCartBean b = new ShopCartBean(oldData.get(i).getBusiness_id(),
                        oldData.get(i).getBusiness_name());
                b.setViewType(1);
                data.add(b);

                ShopCartBean shopCartBean = oldData.get(i);
                shopCartBean.setViewType(2);
                data.add(shopCartBean);
                dataSet.put(oldData.get(i).getBusiness_id(), i);
            }
        }
    }

    /**
     * Sums goods_num times act_price over type 2 rows of the given business, so the other row
     * types in a grouped list are skipped; null or empty input gives 0. Items at 2.5 × 4 and 1.0 ×
     * 3 give 13.0.
     */
    public static double sumPriceByBusiness(int business_id, List<ShopCartBean> oldData) {
        double sumPrice = 0d;
        if (oldData != null && oldData.size() > 0) {
            for (ShopCartBean item : oldData) {
                if (item.getViewType() == 2 && item.getBusiness_id() == business_id) {
                    float act_price = item.getAct_price();  //活动价格
                    sumPrice += item.getGoods_num() * act_price;
                }
            }
        }
        return sumPrice;
    }

    /**
     * 累加各商家分组的邮费
     */
    public static double totalPriceOfGroups(Map<Integer, List<ShopCartBean>> dataSet) {
        // Adds calcPostage for each list in dataSet, such as the map arrangeByBusiness fills; an
        // empty map gives 0.
        double totalPrice = 0d;
        for (Integer key : dataSet.keySet()) {
            totalPrice += calcPostage(dataSet.get(key));
        }
        return totalPrice;
    }

    /**
     * 计算每个商家下的邮费
     */
    public static double calcPostage(List<ShopCartBean> oldData) {
        // Items with sum_postage 1 each pay goods_postage per unit. The other items add their
        // amount to total; if any of them has a nonzero goods_postage, the group pays once the
        // first item's postage plus the mail_rule fee for total. For example, postage 2 × 3 units,
        // plus another item at 10 × 2 with postage 1, first postage 5 and rule [0,50) fee 4, gives
        // 6 + 5 + 4 = 15.
        double businessPrice = 0d;
        if (oldData != null && oldData.size() > 0) {
            double actPrice = 0d;
            double orgPrice = 0d;
            double total = 0d;
            double postage = 0d;
            for (ShopCartBean item : oldData) {
                if (item.getSum_postage() == 1) {
                    orgPrice += item.getAct_price() * item.getGoods_num();
                    postage += item.getGoods_postage() * item.getGoods_num();
                } else {
                    total += item.getAct_price() * item.getGoods_num();
                    if (item.getGoods_postage() != 0.0f) {
                        actPrice += item.getAct_price() * item.getGoods_num();
                    }
                }
            }
            if (actPrice > 0d) {
                // Base postage and rules come from the first item, so the group is taken to share
                // them; its mail_rule must be non-null here.
                double minFare = oldData.get(0).getPostage();
                // total includes items with zero goods_postage, so they still move the amount into
                // a higher interval.
                double localityFare = findFeeForAmount(oldData.get(0).getMail_rule(), total);
                businessPrice += minFare + localityFare;
            }
            businessPrice += postage;
        }
        return businessPrice;
    }

    /**
     * 计算每个商家下的邮费
     */
    public static double calcPostageAlt(List<ShopCartBean> oldData) {
        // Same split as calcPostage, but the interval fee is fixed at 0. A qualifying group pays
        // the first item's postage once, plus per-unit postage for sum_postage 1 items.
        double businessPrice = 0d;
        if (oldData != null && oldData.size() > 0) {
            double actPrice = 0d;
            double orgPrice = 0d;
            double postage = 0d;

            for (ShopCartBean item : oldData) {
                if (item.getSum_postage() == 1) {
                    orgPrice += item.getAct_price() * item.getGoods_num();
                    postage += item.getGoods_postage() * item.getGoods_num();
                } else if (item.getGoods_postage() != 0.0f) {
                    actPrice += item.getAct_price() * item.getGoods_num();
                }
            }
            if (actPrice > 0d) {
                double minFare = oldData.get(0).getPostage();
                double localityFare = 0;
                businessPrice = businessPrice + minFare + localityFare;
            }
            businessPrice += postage;
        }
        return businessPrice;
    }

    /**
     * 计算总价格
     */
    public static double sumTotalPrice(List<ShopCartBean> oldData) {
        // Unlike sumPriceByBusiness, counts every row regardless of viewType or business; a null
        // list throws.
        double sumPrice = 0d;
        for (ShopCartBean item : oldData) {
            float act_price = item.getAct_price();  //活动价格
            sumPrice += item.getGoods_num() * act_price;
        }
        return sumPrice;
    }

    /**
     * 返回本地快递的邮费
     *
     * @param list          邮费规则
     * @param orderSumPrice 订单总额
     */
    public static double findFeeForAmount(List<PostageIntervalBean> list, double orderSumPrice) {
        // Intervals include min and exclude max, and the first match in list order wins. With
        // [0,50) and [50,100), an amount of 50 takes the second fee; no match or an empty list
        // gives 0.
        for (PostageIntervalBean item : list) {
            if (item.getMin() <= orderSumPrice && item.getMax() > orderSumPrice) {
                return item.getFee();
            }
        }
        return 0.0;
    }

    /**
     * 找出符合订单金额的本地邮费区间设置
     *
     * @param oldData 订单内的商品
     */
    public static PostageIntervalBean findMatchingRule(List<ShopCartBean> oldData) {
        // Sums only items whose sum_postage is not 1, then returns the first interval in the first
        // item's mail_rule that holds that sum, using the same test as findFeeForAmount. Returns
        // null for an empty list or no match.
        if (oldData != null && oldData.size() > 0) {
            double orderSumPrice = 0d;
            for (ShopCartBean item : oldData) {
                if (item.getSum_postage() != 1) {
                    float act_price = item.getAct_price();  //活动价格
                    orderSumPrice += item.getGoods_num() * act_price;
                }
            }
            List<PostageIntervalBean> list = oldData.get(0).getMail_rule();
            for (PostageIntervalBean item : list) {
                if (item.getMin() <= orderSumPrice && item.getMax() > orderSumPrice) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Reads each top-level value of goodsInfo as a SKU object and sets prices from its ps_price
     * array, so with several SKUs the last one iterated wins. Returns null on JSONException, such
     * as text that is not a JSON object.
     */
    public static ShopCartBean parseGoodsItem(String goodsInfo) {
        ShopCartBean shopCartBean = new ShopCartBean();
        try {
            JSONObject jsonObject = new JSONObject(goodsInfo);
            Iterator sIterator = jsonObject.keys();
            String key;
            JSONObject value2;
            //遍历SKU规格信息
            while (sIterator.hasNext()) {
                //获得key
                key = (String) sIterator.next();
                //根据key获得Value
                value2 = (JSONObject) jsonObject.get(key);
                JSONArray ps_price = value2.optJSONArray("ps_price");
                if (ps_price != null) {
                    if (ps_price.length() > 1) {
                        // Two or more entries mean original then activity price: for [99.0, 79.0],
                        // org_price is 99.0 and act_price is 79.0.
                        shopCartBean.setAct_price((float) ps_price.optDouble(1));
                        shopCartBean.setOrg_price((float) ps_price.optDouble(0));
                    } else {
                        shopCartBean.setAct_price((float) ps_price.optDouble(0));
                    }
                }
                value2.optString("ps_stock");
            }
            // The whole JSON string is kept on the bean.
            shopCartBean.setGoods_item(goodsInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            shopCartBean = null;
        }
        return shopCartBean;
    }

    /**
     * 得到JSON格式录入的最后一个Key
     */
    public static String lastJsonKey(String goodsInfo) {
        // Keeps the final key the iterator yields; null for an object with no keys or for text
        // that is not a JSON object.
        String lastKey = null;
        try {
            JSONObject jsonObject = new JSONObject(goodsInfo);
            Iterator sIterator = jsonObject.keys();
            //遍历SKU规格信息
            while (sIterator.hasNext()) {
                lastKey = (String) sIterator.next();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            lastKey = null;
        }
        return lastKey;
    }

    /**
     * Returns name, image, SKU text, price and old price, in that order; each stays null when not
     * found. Empty input gives all nulls, and bad JSON throws. Each top-level value is parsed as
     * its own object, so later SKUs overwrite earlier fields, while skuBuilder keeps growing
     * across all of them.
     */
    public static String[] parseGoodsFields(String goodsInfo) throws JSONException {
        String GoodsName   = null;
        String GoodsImg    = null;
        String SkuText     = null;
        String GoodsPrice  = null;
        String GoodsOldPrice = null;
        if (!TextUtils.isEmpty(goodsInfo)) {
            StringBuilder skuBuilder = new StringBuilder("");
            JSONObject jsonObject = new JSONObject(goodsInfo);
            Iterator sIterator = jsonObject.keys();
            String key;
            JSONObject value2;
            //遍历SKU规格信息
            while (sIterator.hasNext()) {
                //获得key
                key = (String) sIterator.next();
                //根据key获得Value
                String value1 = jsonObject.optString(key);
                value2 = new JSONObject(value1);
                Iterator iterator2 = value2.keys();
                // flag marks the first spec of this SKU, which is appended with no separator.
                boolean flag = true;
                String key2;
                while (iterator2.hasNext()) {
                    key2 = (String) iterator2.next();

                    if (key2.equals("ps_name")) {
                        String ps_name = value2.optString(key2);
                        if (!TextUtils.isEmpty(ps_name)) {
                            // Backslashes are stripped first, then quotes, then brackets.
                            GoodsName = StringUtils.removeBrackets(StringUtils.removeQuotes(StringUtils.removeBackslashes(ps_name)));
                        }
                    }

                    if (key2.equals("ps_pic")) {
                        String ps_pic = value2.optString(key2);
                        if (!TextUtils.isEmpty(ps_pic)) {
                            GoodsImg = StringUtils.removeBrackets(StringUtils.removeQuotes(StringUtils.removeBackslashes(ps_pic)));
                        }
                    }

                    if (key2.equals("ps_price")) {
                        JSONArray ps_price = value2.getJSONArray(key2);
                        if (ps_price.length() > 1) {
                            // Concatenating a double gives its Java text, so 79 becomes "79.0".
                            GoodsPrice  = ps_price.optDouble(1) + "";
                            GoodsOldPrice = ps_price.optDouble(0) + "";
                        } else {
                            GoodsPrice  = ps_price.optDouble(0) + "";
                        }
                    }

                    // Any key other than the five named ones is a spec joined into SkuText.
                    // ps_eachprice adds its value alone; others add key:value. Specs color=red
                    // then size=M give color:red, size:M.
                    if (!key2.equals("ps_name") && !key2.equals("ps_pic") && !key2.equals("ps_price")
                            && !key2.equals("ps_stock") && !key2.equals("ps_sku")) {

                        String key2str = StringUtils.removeBrackets(StringUtils.removeQuotes(StringUtils.removeBackslashes(value2.optString(key2))));

                        if (key2.equals("ps_eachprice")) {
                            if (flag) {
                                flag = false;
                                skuBuilder.append(key2str);
                            } else {
                                skuBuilder.append("," + key2str);
                            }
                        } else if (flag) {
                            flag = false;
                            skuBuilder.append(key2 + ":" + key2str);
                        } else {
                            skuBuilder.append(", " + key2 + ":" + key2str);
                        }
                        SkuText = skuBuilder.toString();

                    }
                }
            }
        }
        return new String[]{GoodsName, GoodsImg, SkuText, GoodsPrice, GoodsOldPrice};
    }

}
