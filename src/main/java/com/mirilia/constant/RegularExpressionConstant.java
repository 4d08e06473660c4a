/*
 * Both patterns are identical: a required 0x, then zero or more ASCII letters or digits.
 */
package com.mirilia.constant;

public interface RegularExpressionConstant {

    //私钥、公钥验证
    String REGULAR_PRIVATE_KEY = "^(0x)[0-9a-zA-Z]*$";
    String REGULAR_PUBLIC_KEY = "^(0x)[0-9a-zA-Z]*$";
}
