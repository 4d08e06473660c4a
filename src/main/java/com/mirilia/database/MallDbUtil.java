/*
 * Stores mall data in a local SQLite database through one shared MallDatabaseHelper: search
 * history, shopping cart rows and delivery addresses. Getting the singleton blocks until the
 * writable database is no longer locked by other threads. Cart rows are keyed by the goods_id and
 * goods_item pair. addToCart looks that pair up, checks the per-country row limit and the stock
 * parsed from the goods_item JSON, then either inserts a row or goes through changeCartQuantity,
 * which re-reads the row and writes it with updateCartQuantity. The mail_rule list is written with
 * SerializeUtil.serialize and restored with deserialize in getCartList; releaseInstance drops the
 * singleton so the next getInstance builds a new one.
 */
package com.mirilia.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mirilia.constant.DataBaseConstant;
import com.mirilia.model.mall.ProductSearchBean;
import com.mirilia.model.mall.ShopAddressBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.utils.SerializeUtil;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallDbUtil {

    private static final String TAG = MallDbUtil.class.getSimpleName();

    /**
     * Lazily created by getInstance and cleared by releaseInstance; it keeps the helper built from
     * the first Context passed in.
     */
    private static MallDbUtil instance = null;

    private MallDbUtil(Context context) {
        dbHelper = MallDatabaseHelper.getInstance(context);

        // Polls every 100 ms until no other thread holds the database lock, so construction can
        // block indefinitely; an interrupt is only printed and the loop keeps waiting.
        while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
            LogHelper.logWarn(TAG, "db is locked by other threads!");
            try {
                Thread.sleep(100); // 等待0.1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers;
     * later calls ignore their context argument.
     */
    public static synchronized MallDbUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MallDbUtil(context);
        }

        return instance;
    }

    /**
     * Shared helper that every query and write in this class goes through; set once in the
     * constructor.
     */
    private MallDatabaseHelper dbHelper;

    /**
     * 获取搜索记录
     *
     * @param limit
     * @return
     */
    public List<ProductSearchBean> getSearchHistory(int limit) {
        // Sorting by id descending returns the newest entries first, and "limit 0," means offset
        // zero, so limit 10 yields the ten highest ids; limit is concatenated straight into the
        // SQL text.
        String sql = "select * from " + DataBaseConstant.TABLE_SHOP_SEARCH +
                " order by id DESC ,id limit 0," + limit;

        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] {});
        List<ProductSearchBean> searchs = new ArrayList<ProductSearchBean>();
        while (cursor.moveToNext()) {
            ProductSearchBean shopSearch = new ProductSearchBean();
            shopSearch.setId(cursor.getInt(cursor.getColumnIndex("")));
            shopSearch.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
            searchs.add(shopSearch);
        }
        // The list is fully built before the cursor is closed, so callers get plain beans with no
        // open database handle.
        cursor.close();

        return searchs;
    }

    /**
     * 保存搜索历史
     *
     * @param search
     */
    public void saveSearchHistory(ProductSearchBean search) {
        // Deduplicates by exact msg text, so saving the same search twice leaves one row and does
        // not move it to the top of the id ordering.
        if (isSearchExists(search.getMsg()) == false) {
            dbHelper.execSql("INSERT INTO " + DataBaseConstant.TABLE_SHOP_SEARCH + "(msg) VALUES(?)",
                    new Object[] { search.getMsg() });
        }
    }

    /**
     * 搜索纪录是否存在
     * @param msg
     * @return
     */
    public boolean isSearchExists(String msg) {
        String sql = "select * from " + DataBaseConstant.TABLE_SHOP_SEARCH + " where msg=? ";
        // A match on msg is enough; moveToNext returning true means at least one row exists.
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { msg });

        boolean ret = cursor.moveToNext();

        cursor.close();

        return ret;
    }

    /**
     * 根据搜索记录id删除历史记录
     *
     * @param uid
     */
    public void deleteSearchByUid(int uid) {
        String sql = "DELETE FROM " + DataBaseConstant.TABLE_SHOP_SEARCH + " WHERE uid = ?";
        // The id is bound as a string and matched against the uid column; the result of
        // execSqlChecked is discarded.
        dbHelper.execSqlChecked(sql, new Object[] { String.valueOf(uid) });
    }

    /**
     * 清空搜索纪录
     */
    public void clearSearchHistory() {
        String sql = "DELETE FROM " + DataBaseConstant.TABLE_SHOP_SEARCH;
        // Deletes every row of the search table; an empty argument array is passed because the
        // statement has no placeholders.
        dbHelper.execSqlChecked(sql, new Object[0]);
    }

    /**
     * 获取购物车列表
     *
     * @return the list of carts
     */
    public List<ShopCartBean> getCartList(String country) {
        List<ShopCartBean> carts = new ArrayList<ShopCartBean>();
        // An empty or null country returns an empty list without touching the database.
        if (TextUtils.isEmpty(country)) {
            return carts;
        }
        // Rows come back grouped by business_id ascending, so items from the same seller sit next
        // to each other in the list.
        String sql = "select * from " + DataBaseConstant.TABLE_SHOP_CART + " WHERE country = ? " + "  ORDER BY business_id ASC";
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { country });

        int now = (int) TimestampHolder.getTimestamp();
        while (cursor.moveToNext()) {
            int unix_time = cursor.getInt(cursor.getColumnIndex("unix_time"));

            ShopCartBean cart = new ShopCartBean();

            cart.setId(cursor.getInt(cursor.getColumnIndex("")));
            cart.setGoods_id(cursor.getString(cursor.getColumnIndex("goods_id")));
            cart.setGoods_num(cursor.getInt(cursor.getColumnIndex("goods_num")));
            cart.setGoods_item(cursor.getString(cursor.getColumnIndex("goods_item")));
            cart.setGoods_name(cursor.getString(cursor.getColumnIndex("goods_name")));
            cart.setGoods_pic(cursor.getString(cursor.getColumnIndex("goods_pic")));
            cart.setSelection(cursor.getString(cursor.getColumnIndex("selection")));

            cart.setBusiness_id(cursor.getInt(cursor.getColumnIndex("business_id")));
            cart.setBusiness_name(cursor.getString(cursor.getColumnIndex("business_name")));
            cart.setBusiness_pic(cursor.getString(cursor.getColumnIndex("business_pic")));
            cart.setOrg_price(cursor.getFloat(cursor.getColumnIndex("org_price")));
            cart.setAct_price(cursor.getFloat(cursor.getColumnIndex("act_price")));

            cart.setCity(cursor.getString(cursor.getColumnIndex("city")));
            cart.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            cart.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
            cart.setShow_currency(cursor.getString(cursor.getColumnIndex("show_currency")));
            cart.setSource(cursor.getString(cursor.getColumnIndex("source")));
            cart.setMin_act_pay_money(cursor.getString(cursor.getColumnIndex("min_act_pay_money")));

            cart.setNo_password_pays(cursor.getString(cursor.getColumnIndex("no_password_pays")));
            cart.setPostage(cursor.getFloat(cursor.getColumnIndex("postage")));
            cart.setObtain(cursor.getString(cursor.getColumnIndex("obtain")));
            cart.setUse_coupon(cursor.getInt(cursor.getColumnIndex("use_coupon")));

            cart.setExpir_time(cursor.getInt(cursor.getColumnIndex("expir_time")));
            cart.setOffers_time(cursor.getInt(cursor.getColumnIndex("offers_time")));
            cart.setUnix_time(cursor.getInt(cursor.getColumnIndex("unix_time")));
            // A failing deserialization is only printed; the cart is still added with whatever
            // mail_rule the bean had by default.
            try {
                List mail_rule = (List) SerializeUtil.deserialize(cursor.getString(cursor.getColumnIndex("mail_rule")));
                cart.setMail_rule(mail_rule);
            } catch (Exception e) {
                e.printStackTrace();
            }
            carts.add(cart);
        }
        cursor.close();

        return carts;
    }

    /**
     * 获取当前国家 购物车商品数量
     * 
     * @return the number of carts
     */
    public int getCartCount(String country) {
        int number = 0;
        // Null or empty country gives zero without a query.
        if (TextUtils.isEmpty(country)) {
            return number;
        }
        String sql = "select * from " + DataBaseConstant.TABLE_SHOP_CART + " WHERE country = ? ";
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { country });
        // Counts matching rows, i.e. distinct goods_id and goods_item lines in the cart, not the
        // sum of goods_num; the clamp below turns a negative count into zero.
        number = cursor.getCount();
        number = number >= 0 ? number : 0;
        cursor.close();
        return number;
    }

    /**
     * Quantity cap per cart line; changeCartQuantity checks against the same value 99 written as a
     * literal.
     */
    public static final int MAX_GOODS_QUANTITY = 99;
    public static final int RESULT_OK = 0;
    /**
     * Row limit per country used by canAddCountry; at 99 rows for a country no new line can be
     * added.
     */
    public static final int MAX_CART_ITEMS = 99;
    public static final int RESULT_UPDATED = 1;
    public static final int RESULT_COUNTRY_MISMATCH = 2;
    public static final int RESULT_OUT_OF_STOCK = 3;

    /**
     * Returns one of the RESULT_ codes or the code passed back by the helper. An existing line is
     * checked against its stored goods_num plus num; a new line is checked against the bean's own
     * goods_num, and num is not used on that path.
     */
    public int addToCart(ShopCartBean cart, int num) {
        boolean isExist;

        int result = RESULT_OK;
        // The cursor stays open for the stock check below, which reads goods_num from the current
        // row.
        Cursor cursor = queryCartItem(cart.getGoods_id(), cart.getGoods_item());
        isExist = cursor.moveToNext();

        if (isExist) {
            // Example: stored 3, num 2 and remaining stock 4 gives 5 > 4, so RESULT_OUT_OF_STOCK;
            // with stock 5 it goes on to changeCartQuantity, which repeats the stock check and
            // also applies the 99 cap.
            if (isStockEnough(cursor.getInt(cursor.getColumnIndex("goods_num")) + num, cart.getGoods_item())) {
                result = changeCartQuantity(cart, num);
            } else {
                result = RESULT_OUT_OF_STOCK;
            }
        } else if (canAddCountry(cart.getCountry())) {
            if (isStockEnough(cart.getGoods_num(), cart.getGoods_item())) {
                result = insertCartItem(cart);
            } else {
                result = RESULT_OUT_OF_STOCK;
            }
        } else {
            result = RESULT_COUNTRY_MISMATCH;
        }
        return result;
    }

    /**
     * 添加到购物车
     *
     * @param cart
     * @return resultCode
     */
    public int insertCartItem(ShopCartBean cart) {
        int result = RESULT_OK;
        try {
            StringBuffer sb = new StringBuffer("INSERT INTO " + DataBaseConstant.TABLE_SHOP_CART);
            sb.append(" (")
                    .append("goods_id ,goods_name,goods_pic,goods_num ,goods_item ,selection,business_id ,business_name ,business_pic ,org_price ,act_price ,city ,").append("country,currency,show_currency,source,min_act_pay_money,postage,obtain,use_coupon,expir_time,offers_time,unix_time,")
                    .append("mail_rule,no_password_pays").append(") ");

            sb.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // The argument array lists values in the same order as the column list, so adding or
            // moving a column means changing both in step; mail_rule is serialized here to match
            // the deserialize in getCartList.
            result = dbHelper.execSqlResultCode(
                    sb.toString(),
                    new Object[] {
                            cart.getGoods_id(),cart.getGoods_name(), cart.getGoods_pic(), cart.getGoods_num(), cart.getGoods_item(),cart.getSelection(),
                            cart.getBusiness_id(), cart.getBusiness_name(), cart.getBusiness_pic(), cart.getOrg_price(), cart.getAct_price(), cart.getCity(),
                            cart.getCountry(), cart.getCurrency(), cart.getShow_currency(), cart.getSource(), cart.getMin_act_pay_money(),cart.getPostage(),cart.getObtain(),cart.getUse_coupon(),
                            cart.getExpir_time(), cart.getOffers_time(),cart.getUnix_time(),SerializeUtil.serialize(cart.getMail_rule()),cart.getNo_password_pays()});
        } catch (Exception e) {
            // If serialization or the insert throws, the exception is only printed and RESULT_OK
            // is still returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拉到服务器的时候添加到购物车
     *
     * @param cart
     * @return resultCode
     */
    public int  insertCartItemByServer(ShopCartBean cart) {
        int result = RESULT_OK;
        // Uses the same column list as insertCartItem but takes the item and no-password values
        // from getItem and getNo_pays on the bean.
        StringBuffer sb = new StringBuffer("INSERT INTO " + DataBaseConstant.TABLE_SHOP_CART);
        sb.append(" (").append("goods_id , goods_name , goods_pic , goods_num ,goods_item ,")
                .append("selection , business_id , business_name , business_pic ,org_price ,")
                .append("act_price , city , country , currency , show_currency ,")
                .append("source , min_act_pay_money , postage , obtain , use_coupon ,")
                .append("expir_time , offers_time , unix_time , mail_rule , no_password_pays ").append(") ");
        sb.append("VALUES(").append("").append(")");
        try {
            result = dbHelper.execSqlResultCode(
                    sb.toString(),
                    new Object[] {
                            cart.getGoods_id(), cart.getGoods_name(), cart.getGoods_pic(), cart.getGoods_num(), cart.getItem(), cart.getSelection(),
                            cart.getBusiness_id(), cart.getBusiness_name(), cart.getBusiness_pic(), cart.getOrg_price(), cart.getAct_price(), cart.getCity(),
                            cart.getCountry(), cart.getCurrency(), cart.getShow_currency(), cart.getSource(), cart.getMin_act_pay_money(), cart.getPostage(), cart.getObtain()
                            ,cart.getUse_coupon(),cart.getExpir_time()
                            ,cart.getOffers_time(),cart.getUnix_time(),SerializeUtil.serialize(cart.getMail_rule()),cart.getNo_pays()}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the helper's result code so inserts from server data can be followed in debug
        // output.
        LogHelper.logDebug("MallDbUtil", "shopCardInsertByServer::" + result);
        return result;
    }

    /**
     * 更改数量
     *
     * @param cart
     */
    public int updateCartQuantity(Cursor cart, int quantity) {
        // Updates every row matching the pair, which the rest of the class treats as one cart
        // line.
        String sql = "UPDATE " + DataBaseConstant.TABLE_SHOP_CART + " SET goods_num = ? WHERE goods_id = ? and goods_item = ?";
        // The cursor must already be positioned on a row, since goods_id and goods_item are read
        // from its current position; the caller keeps ownership and closes it.
        int result = dbHelper.execSqlResultCode(sql, new Object[] { quantity, cart.getString(cart.getColumnIndex("goods_id")),
                cart.getString(cart.getColumnIndex("goods_item")) });
        return result;
    }

    /**
     * 是否存在
     *
     * @param goods_id
     * @return true if exists
     */
    private boolean isCartItemExists(String goods_id, String goods_item) {
        // Same lookup as queryCartItem, but it closes the cursor and only reports whether a row
        // exists.
        String sql = "SELECT * FROM " + DataBaseConstant.TABLE_SHOP_CART + " WHERE goods_id =? AND goods_item=?";
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { goods_id, goods_item });

        boolean ret = cursor.moveToNext();

        cursor.close();

        return ret;
    }

    /**
     * 查询购物车中的当前商品
     * @param goods_id
     * @param goods_item
     * @return
     */
    private Cursor queryCartItem(String goods_id, String goods_item) {
        // Returns an open cursor positioned before the first row; the caller must advance it and
        // is responsible for closing it.
        String sql = "SELECT * FROM " + DataBaseConstant.TABLE_SHOP_CART + " WHERE goods_id =? AND goods_item=?";
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { goods_id, goods_item });
        return cursor;
    }

    /**
     *
     * 查看是否还可以添加商品 （该国家的购物车商品数是否已达上限）
     *
     * @param country 国家
     * @return true 可以加入  false 不能添加到购物车
     */
    public boolean canAddCountry(String country) {
        boolean result = true;
        // An empty country always allows adding, with no query.
        if (TextUtils.isEmpty(country)) {
            return result;
        }
        // 该国家的购物车商品数是否已达上限
        String sql = "select * from " + DataBaseConstant.TABLE_SHOP_CART + " WHERE country = ? ";
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { country });
        if (cursor.moveToNext()) {
            // getCount gives the total rows for the country, not just the current one. Example: 98
            // rows gives true, 99 rows gives false.
            int number = cursor.getCount();
            return number >= MAX_CART_ITEMS ? false : true;
        } else { // 没有数据
            return true;
        }
    }

    /**
     *  判断库存是否足够
     * @param totalGoodsNum 商品总数量
     * @param stockStr 商品属性（含库存）
     * @return 库存是否满足
     */
    public boolean isStockEnough(int totalGoodsNum, String stockStr){
        // Defaults to false, so an empty stockStr or a JSON parse error both report insufficient
        // stock.
        boolean isStockEnough = false;
        if(!TextUtils.isEmpty(stockStr)){
            try {
                JSONObject jsonObject = new JSONObject(stockStr);
                Iterator<String> keys = jsonObject.keys();
                int remainSize = 0;
                // Each top-level value is read as an object whose ps_stock array holds the
                // remaining stock first; remainSize is overwritten each pass, so the last key
                // iterated decides the result.
                while (keys.hasNext()){
                    JSONObject jo = jsonObject.optJSONObject(keys.next());
                    JSONArray ps_stock = jo.optJSONArray("ps_stock");
                    String remain  = ps_stock.optString(0);
                    remain = TextUtils.isEmpty(remain) ?"":remain;
                    remainSize = Integer.parseInt(StringUtils.removeQuotes(remain));
                }
                // Example: remaining "5" after quote removal and total 5 gives true, total 6 gives
                // false.
                isStockEnough = remainSize >= totalGoodsNum ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isStockEnough;
    }

    /**
     * 减少
     *
     * @param cart
     */
    public int decreaseCartQuantity(ShopCartBean cart) {
        // Returns 0 when the row is missing or already at 1; otherwise returns the helper's code
        // from updateCartQuantity.
        Cursor cursor = null;
        int result = 0;
        try {
            String sql = "SELECT * FROM " + DataBaseConstant.TABLE_SHOP_CART
                    + " WHERE goods_id =? AND goods_item=?";
            cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { cart.getGoods_id(), cart.getGoods_item() });

            if (cursor.moveToNext()) {
                int quantity = cursor.getInt(cursor.getColumnIndex("goods_num"));
                // Quantity never drops below 1 here: a line at 2 goes to 1, a line at 1 is left as
                // it is; removal goes through deleteCartItem.
                if (quantity - 1 >= 1) {
                    result = updateCartQuantity(cursor, quantity - 1);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the method falls through to return result, with the cursor
            // still closed in finally.
            LogHelper.logFault(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }
        return result;
    }

    /**
     * 增加
     *
     * @param cart
     */
    public int increaseCartQuantity(ShopCartBean cart) {
        // Same stock and 99-cap checks as any other change, applied with a delta of one.
        return changeCartQuantity(cart, 1); // 加一
    }

    /**
     * 更改商品数量
     * @param cart
     * @param quantity
     * @return
     */
    public int changeCartQuantity(ShopCartBean cart, int quantity) {
        // quantity is a delta added to the stored goods_num, not an absolute value; a missing row
        // returns 0.
        Cursor cursor = null;
        int result = 0;
        try {
            String sql = "SELECT * FROM "
                    + DataBaseConstant.TABLE_SHOP_CART
                    + " WHERE goods_id = ? "
                    + " AND goods_item=?";
            cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { cart.getGoods_id(), cart.getGoods_item() });

            if (cursor.moveToNext()) {
                int goodsNum = cursor.getInt(cursor.getColumnIndex("goods_num"));
                if (isStockEnough(goodsNum + quantity, cart.getGoods_item())) {
                    // Example: stored 98 plus 2 is 100, above 99, so RESULT_OK is returned without
                    // writing; the early return still runs the finally block that closes the
                    // cursor.
                    if (goodsNum >= 99 || goodsNum + quantity > 99)
                        return RESULT_OK;
                    // goods_num is read again from the same row, so this writes goodsNum +
                    // quantity.
                    result = updateCartQuantity(cursor, cursor.getInt(cursor.getColumnIndex("goods_num")) + quantity);
                }else {
                    result = RESULT_OUT_OF_STOCK;
                }
            }
        } catch (Exception e) {
            LogHelper.logFault(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }
        return result;
    }

    /**
     * 删除购物车商品
     *
     * @param goods_id
     */
    public boolean deleteCartItem(String goods_id, String goodsItem) {
        String sql = "DELETE FROM " + DataBaseConstant.TABLE_SHOP_CART + " WHERE goods_id =? and goods_item=?";
        // Removes the single line identified by both id and item, leaving other items of the same
        // goods_id.
        return dbHelper.execSqlChecked(sql, new Object[]{goods_id, goodsItem});
    }

    /**
     * 更新购物车商品价格
     *
     * @param goodsItem 新的商品属性
     * @param goodsId   商品id
     * @param oldGoodsItem 商品属性
     * @return 是否成功
     */
    public boolean updateCartItemPrice(String goodsItem, String goodsId, String oldGoodsItem) {
        // The new goods_item string is parsed into a bean for its item and prices; a null parse
        // result returns false with no write.
        ShopCartBean cart = CartUtils.parseGoodsItem(goodsItem);
        if (cart != null) {
            String sql = "UPDATE " + DataBaseConstant.TABLE_SHOP_CART
                    + " SET goods_item = ? , act_price = ? , org_price = ? "
                    + " WHERE goods_id = ? and goods_item=?";
            // The WHERE clause uses oldGoodsItem while SET writes the new item, so the row's key
            // changes and later lookups must use the new goodsItem.
            return dbHelper.execSqlSucceeded(sql, new Object[] {cart.getGoods_item(), cart.getAct_price(), cart.getOrg_price(), goodsId ,oldGoodsItem});
        }
        return false;
    }

    /**
     * 更新购物车商品
     *
     * @param bean shopCart 为获取的最新数据
     * @param goodsId   商品id
     * @param goodsItem 商品属性
     * @return 是否成功 true 成功
     */
    public boolean updateCartItem(ShopCartBean bean, String goodsId, String goodsItem) {
        boolean result = false;
        if(bean != null){
            // Overwrites item, prices, selection, quantity, mail_rule and payment fields with the
            // latest data, again re-keying the row from goodsItem to bean.getItem().
            StringBuffer sql = new StringBuffer("UPDATE " + DataBaseConstant.TABLE_SHOP_CART);
            sql.append(" SET goods_item = ? , act_price = ? , org_price = ? ,selection = ? , ")
                    .append("goods_num = ? , mail_rule = ? , no_password_pays = ? ,")
                    .append("min_act_pay_money = ?")
                    .append(" WHERE goods_id = ? and goods_item = ? ");
            try {
                // Any exception, including from serializing mail_rule, is swallowed and the method
                // returns false.
                result = dbHelper.execSqlSucceeded(sql.toString(), new Object[]{
                        bean.getItem(),bean.getAct_price(),bean.getOrg_price(),bean.getSelection(),
                        bean.getGoods_num(),SerializeUtil.serialize(bean.getMail_rule()),
                        bean.getNo_pays(),bean.getMin_act_pay_money(),
                        goodsId,goodsItem});
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 清除购物车
     */
    public void clearCart() {
        // Deletes every cart row for all countries.
        String sql = "DELETE FROM " + DataBaseConstant.TABLE_SHOP_CART;
        dbHelper.execSqlChecked(sql, new Object[0]);
    }

    /**
     * 获取收货地址列表
     *
     * @return the list of addressList
     */
    public List<ShopAddressBean> getAddressList(String uid,String source) {
        List<ShopAddressBean> addressList = new ArrayList<ShopAddressBean>();
        // Both uid and source are required; if either is empty an empty list is returned without a
        // query.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(source)) {
            return addressList;
        }
        String sql = "select * from " + DataBaseConstant.TABLE_SHOP_ADDRESS
                + " where uid=? and source=?";
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { uid, source });
        // Reads only the first matching row, so the returned list holds zero or one address.
        if (cursor.moveToNext()) {
            ShopAddressBean address = new ShopAddressBean();

            address.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            address.setAddr(cursor.getString(cursor.getColumnIndex("addr")));
            address.setCity(cursor.getString(cursor.getColumnIndex("city")));
            address.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            address.setZipcode(cursor.getString(cursor.getColumnIndex("zipcode")));
            address.setName(cursor.getString(cursor.getColumnIndex("name")));
            address.setFirst_name(cursor.getString(cursor.getColumnIndex("first_name")));
            address.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
            address.setAddress_id(cursor.getInt(cursor.getColumnIndex("address_id")));
            address.setSource(cursor.getString(cursor.getColumnIndex("source")));
            address.setPostage(cursor.getFloat(cursor.getColumnIndex("postage")));
            address.setTax(cursor.getDouble(cursor.getColumnIndex("")));
            address.setObtain(cursor.getString(cursor.getColumnIndex("obtain")));

            address.setState(cursor.getString(cursor.getColumnIndex("state")));

            addressList.add(address);
        }
        cursor.close();

        return addressList;
    }

    /**
     * 保存地址
     * 
     * @param address
     */
    public void insertAddress(ShopAddressBean address) {
        String sql = "INSERT INTO " + DataBaseConstant.TABLE_SHOP_ADDRESS
                + "(uid, addr, city, phone, zipcode, name,address_id,source,postage,tax,obtain,addr1,addr2,state,first_name,last_name) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // addr1 and addr2 are always written as empty strings; the remaining values follow the
        // column order of the statement.
        dbHelper.execSql(sql, new Object[] { address.getUid(), address.getAddr(), address.getCity(), address.getPhone(), address.getZipcode(), address.getName(),
                address.getAddress_id(),address.getSource(),address.getPostage(),address.getTax(),address.getObtain(),"","",address.getState(),
                address.getFirst_name(),address.getLast_name()
        });
    }

    /**
     *
     * @param uid  用户id
     * @param source 来源
     * @return true 已经存在了
     */
    public boolean isAddressExists(int uid,String source) {
        String sql = "SELECT * FROM " + DataBaseConstant.TABLE_SHOP_ADDRESS + " where uid=? and source=? ";
        // uid is turned into a string because rawQuery only takes string selection arguments.
        Cursor cursor = dbHelper.getReadableDb().rawQuery(sql, new String[] { uid+"",source });
        boolean ret = cursor.moveToNext();
        cursor.close();
        return ret;
    }

    /**
     * 根据uid和来源保存地址
     */
    public void saveAddress(int uid, ShopAddressBean address){
        // Upsert keyed on uid and source: the existence check uses the uid argument while
        // updateAddress deletes by address.getUid(), so both point at the same row only when they
        // are equal.
        if (isAddressExists(uid, address.getSource())) {
            updateAddress(address);
        } else {
            insertAddress(address);
        }
    }

    public void updateAddress(ShopAddressBean address){
        // Replaces the address by deleting and re-inserting, so every column is taken from the new
        // bean rather than merged with the old row.
        deleteAddress(address.getUid(), address.getSource());
        insertAddress(address);
    }

    /**
     * 删除地址
     *
     * @param uid
     */
    public void deleteAddress(int uid, String source) {
        String sql = "DELETE FROM " + DataBaseConstant.TABLE_SHOP_ADDRESS + " WHERE uid = ? and source=?";
        // Removes all addresses for that uid and source pair; the checked result is discarded.
        dbHelper.execSqlChecked(sql, new Object[] { uid, source });

    }

    /**
     * 清除收货地址
     */
    public void clearAddresses() {
        String sql = "DELETE FROM " + DataBaseConstant.TABLE_SHOP_ADDRESS;
        // Deletes every stored address for all users and sources.
        dbHelper.execSqlChecked(sql, new Object[0]);
    }

    public static void releaseInstance() {
        // Only drops the reference; the helper and database are not closed here, and the next
        // getInstance builds a new MallDbUtil.
        if (instance != null) {
            instance = null;
        }
    }

}
