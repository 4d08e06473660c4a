/*
 * Source-retained annotation listing ten int pay-type constants from 1 to 10, each equal to the
 * number in its name.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayTypes {
    int PAY_1 = 0x1;
    int PAY_2 = 0x2;
    int PAY_3 = 0x3;
    int PAY_4 = 0x4;
    int PAY_5 = 0x5;
    int PAY_6 = 0x6;
    int PAY_7 = 0x7;
    int PAY_8 = 0x8;
    int PAY_9 = 0x9;
    int PAY_10 = 0xA;
}
