/*
 * Adds nothing to UserInfoBean; only the type name differs.
 */
package com.mirilia.model.ota;

/** 酒店订单中的住客信息 */
public class OtaUser_info extends UserInfoBean {
    private static final long serialVersionUID = 1L;

}
