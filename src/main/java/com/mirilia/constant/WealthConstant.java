package com.mirilia.constant;

public interface WealthConstant {

    int INTENT_SOURCE_DETAIL = 0; //现金流明细
    int INTENT_SOURCE_FUND_WEB = 1; //Fund列表跳转
    /**
     * The values run from 0 to 4 but are not declared in order; 4 comes before 2 and 3.
     */
    int INTENT_SOURCE_FUND_SORT = 4;//Fund列表分类里的跳转
    int INTENT_SOURCE_FUND_DETAIL = 2;//Fund列表跳转
    int INTENT_SOURCE_FUND_WEB_DETAIL = 3;//Fund webView跳转

    /**
     * Adapter row types: 0 is the default row and 1 is the income row.
     */
    int ADAPTER_RECORD_TYPE_DEFALUT=0;//详情记录item,其余
    int ADAPTER_RECORD_TYPE_INCOME=1;//详情记录item,利率

    //Fund Model
    String MODEL_TYPE_SPOT_METALS = "spot_metals";//spot_metals
    String MODEL_TYPE_CROWDFUND = "crowdfund";//众筹
    String MODEL_TYPE_CRYPTO = "crypto"; //虚拟货币
    String MODEL_TYPE_ROBO_ADVISO = "robo_adviso";//基金

}
