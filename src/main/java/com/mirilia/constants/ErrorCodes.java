/*
 * Source-retained annotation that groups int error codes. Each constant equals the number in its
 * name, for example 0x1388 is 5000, and the negative codes are written in decimal.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCodes {
    int CODE_5000 = 0x1388;
    int CODE_6002 = 0x1772;
    int CODE_MINUS_2 = -2;
    int CODE_6004 = 0x1774;
    int CODE_MINUS_1 = -1;
    int CODE_MINUS_5 = -5;
    int CODE_123 = 0x7B;
    int CODE_6001 = 0x1771;
    int CODE_4000 = 0xFA0;
    int CODE_10 = 0xA;
    int CODE_8000 = 0x1F40;
    int CODE_9000 = 0x2328;
}
