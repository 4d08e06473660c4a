package com.mirilia.model.wealth;

/**
 * 用户SDR余额数据bean 类
 */
public class GetUserSdrBalanceBean {
}
