/*
 * Key names for stored settings and cached values, plus defaults for some of them, grouped by
 * feature: location, payment cards, gold, recharge, mall, iPoint reminders and hotel currency.
 * Most are compile-time string literals. The two location keys instead append the current uid at
 * initialization, as in DataCacheConstant.
 */
package com.mirilia.constant;

import com.mirilia.webservice.task.AddressBookDoc;

public interface SharedConstant {

    /**
     * 通用key
     */
    String KEY_FLOAT_SHARE_SWITCH = "FloatShareSwitch";//关闭无消息时，下次通知是否弹窗
    String KEY_FLOAT_SHARE_ENABLE = "FloatShareEnable";//勿扰模式下是否弹出悬浮

    String KEY_PAY_EVIDENCE_FIXED = "PayEvidenceFixed";//移动复制图片List
    String KEY_PAY_EVIDENCE_TEMPORARY = "PayEvidenceTemporary";//存储临时图片列表（从相册取出）
    /**
     * Default for the city key below; together with VAL_LAST_TIME_USER_LOCATION_COUNTRY_DEF it
     * forms the pair New York, United States.
     */
    String VAL_LAST_TIME_USER_LOCATION_CITY_DEF = "New York";
    /**
     * Not a compile-time constant: it is computed once when the interface is first initialized, so
     * a uid set later is not picked up. With no AddressBookDoc instance the key is
     * lastTimeLocation_City_ with nothing after it.
     */
    String KEY_LAST_TIME_USER_LOCATION_CITY = "lastTimeLocation_City_" + (AddressBookDoc.getInstance() != null ? AddressBookDoc.getInstance().getCurrentUid() : "");
    String VAL_LAST_TIME_USER_LOCATION_COUNTRY_DEF = "United States";
    String KEY_LAST_TIME_USER_LOCATION_COUNTRY = "lastTimeLocation_Country_" + (AddressBookDoc.getInstance() != null ? AddressBookDoc.getInstance().getCurrentUid() : "");
    String HavePwd_ = "HavePwd_";    //是否设置过交易密码
    String default_cid_ = "default_cid_";  //默认卡的cid触发验卡流程
    String soundSwitch = "soundSwitch";  //声音推送开关
    String audio_mode = "audio_mode";
    String business_movementTime = "business_movementTime";

    String cardList_ = "cardList_";        //验卡返回的所有字段集合(判断是否有处理中0)
    //黄金相关
    String KEY_GOLD_COUNTRY = "GoldCountry";
    String KEY_GOLD_CURRENCY_UNIT = "GoldCurrencyUnit";
    String KEY_GOLD_CURRENCY_SYMBOLS = "GoldCurrencySymbols";
    String KEY_WEALTH_DISCLAIMER = "WealthDisclaimer";

    String KEY_GET_USER_CHARGE_RECORD_PAGE = "GETUSERCHARGERECORD_PAGE";//缓存充值记录页面
    //充值相关
    String KEY_RECHARGE_MOBILE_PHONE_NUMBER = "RechargeMobilePhoneNumber";
    String KEY_RECHARGE_SWITCH = "RechargeSwitch";

    //mall
    String KEY_MALL_HOME_IMAGE_LOAD_ORG = "MallHomeImageLoadOrg";
    String KEY_MALL_DETAIL_IMGAGE_LOAD_ORG = "MallDetailImageLoadOrg";

    String KEY_MALL_SHOP_CARD_UPDATE_COUNTRY = "MallShopCardUpdateCountry";

    String KEY_MALL_SHOP_CARD_UPDATE_TIME = "MallShopCardUpdateTime";

    String KEEP_MALL_SHOP_CARD_FLASH_TIEM = "MallShopCardFlashTime";

    String KEY_MALL_FLASH_SALES_STM = "FlashSalesStm";

    String KEY_MALL_FLASH_SALES_ETM = "FlashSalesEtm";

    String KEY_MALL_FLASH_SALES_START_HOUR = "FlashSalesStartHour";

    String KEY_MALL_FLASH_SALES_END_HOUR = "FlashSalesEndHour";

    String KEY_COMMON_LAST_LOCATION_TIME = "lastLocateTime";

    String KEY_MALL_PRODUCT_SOURCE = "ProductSource";

    //ipoint提醒
    String KEY_ME_IPOINT_REMIND = "iPointRemind";
    String KEY_ME_IPOINT_REMIND_TIME_STAMP = "iPointRemindTimeStamp";

    //ota
    String KEY_OTA_HOTEL_RATE_JSON = "OtaHotelRateJson";
    String KEY_OTA_HOTEL_CURRENCY_INFO = "OtaHotelCurrencyInfo";
    /**
     * USD and $ are the fallback unit and symbol for OtaHotelCurrencyUnit and
     * OtaHotelCurrencySymbols; the gold currency keys above have no such defaults here.
     */
    String VAL_OTA_HOTEL_CURRENCY_UNIT_DEF = "USD";
    String KEY_OTA_HOTEL_CURRENCY_UNIT = "OtaHotelCurrencyUnit";
    String VAL_OTA_HOTEL_CURRENCY_SYMBOLS_DEF = "$";
    String KEY_OTA_HOTEL_CURRENCY_SYMBOLS = "OtaHotelCurrencySymbols";
    //ipoint抽奖地址
    String KEY_IPOINT_LOTTERY_DRAW_URL = "IpointUrl";

    String KEY_WEALTH_EYE_OPEN = "EyeOpen";//财富页眼睛状态

}
