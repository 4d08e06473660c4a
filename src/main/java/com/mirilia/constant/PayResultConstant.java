package com.mirilia.constant;

/**
 * 支付结果码
 */
public interface PayResultConstant {
    //当前网络错误
    int CODE_NETWORK_FAIL = -1;
    //支付成功
    int CODE_PAYMENT_SUCCESS = 1;
    //存货不足
    int CODE_INVENTORY_SHORTAGE = 2;
    //累计充值次数超过上限
    int CODE_PAYMENT_FAILED = 3;
    //用户缺少必填信息如电话号码或邮箱
    int CODE_INCOMPLETE_DATA = 4;
    //金额与服务器计算的金额不符
    int CODE_THE_AMOUNT_IS_NOT_EQUAL = 5;
    //用户折扣不匹配
    int CODE_THE_DISCOUNT_PERIOD_IS_WRONG = 103;
    //支付失败
    int CODE_PAYMENT_ERROR = 10;
    //权限验证
    int CODE_PAYMENT_3D = 33;
    //订单已经提交 不可重复付款
    int CODE_ORDER_ALREADY_EXISTS = 130;

    //取款次数超过上限
    String STR_WITHDRAWAL_COUNT_LIMIT_EXCEEDED = "withdrawal_count_limit_exceeded";
    //测试支付失败
    String STR_TESTMODE_DECLINE = "testmode_decline";
    //取消所有授权
    String STR_REVOCATION_OF_ALL_AUTHORIZATIONS = "revocation_of_all_authorizations";
    //撤销授权。
    String STR_REVOCATION_OF_AUTHORIZATIONS = "revocation_of_authorization";
    //服务不允许。
    String STR_SERVICE_NOT_ALLOWED = "service_not_allowed";
    //被盗的卡
    String STR_STOLEN_CARD = "stolen_card";
    //受限制的卡
    String STR_RESTRICTED_CARD = "restricted_card";
    //安全违规。
    String STR_SECURITY_VIOLATION = "security_violation";
    //交易不允许
    String STR_TRANSACTION_NOT_ALLOWED = "transaction_not_allowed";
    //捡卡。
    String STR_PICKUP_CARD = "pickup_card";
    //重新进入交易。
    String STR_REENTER_TRANSACTION = "reenter_transaction";
    //请稍后再试
    String STR_TRY_AGAIN_LATER = "try_again_later";
    //停止付款订单。
    String STR_STOP_PAYMENT_ORDER = "stop_payment_order";
}
