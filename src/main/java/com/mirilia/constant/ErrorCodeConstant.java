package com.mirilia.constant;

/**
 * Each code stands for one missing permission, so the values must stay distinct.
 */
public interface ErrorCodeConstant {
    int ERROR_CODE_100 = 100;  //无联系人权限
    int ERROR_CODE_101 = 101;  //无存储权限
    int ERROR_CODE_102 = 102;  //无消息权限
    int ERROR_CODE_103 = 103;  //无位置权限
    int ERROR_CODE_104 = 104;  //无相机权限
}
