package com.mirilia.model.base;

/**
 * 响应包：与 com.smart.httplibrary.model.BaseResponseBean 相同的字段，Command 为 BaseCommandsBean
 */
public class BaseResponseBean<T extends BaseCommandsBean> extends com.smart.httplibrary.model.BaseResponseBean<T> {
}
