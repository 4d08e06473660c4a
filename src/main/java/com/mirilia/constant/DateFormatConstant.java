/*
 * Date and time pattern strings using the standard Java pattern letters, where uppercase MM is
 * month and lowercase mm is minute.
 */
package com.mirilia.constant;

/**
 * 时间相关常量
 */
public interface DateFormatConstant {

    String FORMAT_MODEL_1 = "dd.MM.yyyy, HH:mm";
    String FORMAT_MODEL_9 = "yyyy-MM-dd HH:mm";
    String FORMAT_MODEL_2 = "yyyy-MM-dd HH:mm:ss";
    String FORMAT_MODEL_3 = "MM.dd HH:mm";
    /**
     * HH is the 24-hour clock, so 2:05 in the afternoon prints as 14:05.
     */
    String FORMAT_MODEL_4 = "HH:mm";
    String FORMAT_MODEL_5 = "dd.MM.yyyy";
    String FORMAT_MODEL_6 = "dd.MM.yyyy, HH:mm:ss";
    String FORMAT_MODEL_7 = "yyyy-MM-dd-HH-mm-ss";
    String FORMAT_MODEL_8 = "yyyy-MM-dd";
    String FORMAT_MODEL_10 = "dd-MM-yyyy";//16-08-2016
    String FORMAT_MODEL_11 = "MM.dd";//08.15
    String FORMAT_MODEL_12 = "MM-dd-yyyy";//08-15-2016
    String FORMAT_MODEL_13 = "MM.dd.yyyy";//06.28.2017
    String FORMAT_MODEL_17 = "MM-dd-yyyy HH:mm:ss";
    String FORMAT_MODEL_14 = "MM.dd.yyyy, HH:mm";//09.07.2016, 18:23
    String FORMAT_MODEL_15 = "MM.dd.yyyy, HH:mm:ss";//09.27.2018, 15:29:42
    /**
     * Same pattern as FORMAT_MODEL_12, so both give identical text.
     */
    String FORMAT_MODEL_16 = "MM-dd-yyyy";
}
