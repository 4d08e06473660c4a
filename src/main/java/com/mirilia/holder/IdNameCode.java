package com.mirilia.holder;

/**
 * EventBus event: the home page stored a new mall product source (App_Mall/ProductSource); the cart
 * tab reloads its list for it.
 */
public class IdNameCode {
}
