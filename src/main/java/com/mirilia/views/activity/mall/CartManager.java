package com.mirilia.views.activity.mall;

import com.mirilia.model.mall.ShopCartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart items the user has ticked for checkout, shared by the cart screens. An item is kept
 * once however often it is added.
 */
public class CartManager {

    private static CartManager instance;

    private final List<ShopCartBean> items = new ArrayList<ShopCartBean>();

    private CartManager() {
    }

    public static synchronized CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    public synchronized void add(ShopCartBean item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public void addItem(ShopCartBean item) {
        add(item);
    }

    public synchronized void remove(ShopCartBean item) {
        items.remove(item);
    }

    public void removeItem(ShopCartBean item) {
        remove(item);
    }

    /**
     * The live list, in the order the items were ticked.
     */
    public List<ShopCartBean> getItems() {
        return items;
    }
}
