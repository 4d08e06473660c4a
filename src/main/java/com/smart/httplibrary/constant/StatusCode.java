/*
 * Integer status codes: 0 marks failure, 1 marks success.
 */
package com.smart.httplibrary.constant;

public interface StatusCode {

    /**
     * 错误状态
     */
    int STATUS_FAIL = 0;

    int STATUS_OK = 1;

}
