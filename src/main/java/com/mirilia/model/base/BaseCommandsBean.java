package com.mirilia.model.base;

/**
 * 请求/响应中 Command 对象的基类（一个命令名对应一个字段）
 */
public class BaseCommandsBean extends com.smart.httplibrary.model.BaseCommandBean {
}
