/*
 * Read-only description of a coupon: its title, description, status, count and code text.
 */
package com.mirilia.views.activity.pay;

public interface CouponCodeInfo {

    public String getCouponTitle();

    public String getCouponDesc();

    public Integer getCouponStatus();

    public Integer getCouponCount();

    public String getCouponCode();

}
