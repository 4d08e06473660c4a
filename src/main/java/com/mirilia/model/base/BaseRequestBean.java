package com.mirilia.model.base;

/**
 * 请求包：与 com.smart.httplibrary.model.BaseRequestBean 相同的字段，Command 为 BaseCommandsBean
 */
public class BaseRequestBean<T extends BaseCommandsBean> extends com.smart.httplibrary.model.BaseRequestBean<T> {
}
