/*
 * Compile-time constants, so callers inline their values and must be recompiled after a change.
 */
package com.mirilia.constant;

public interface UrlConstant {
    String	URL_MALL_PRODUCT_SERVIC="";
    String  URL_MALL_PRODUCT_PARAM="";
}
