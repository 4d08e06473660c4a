/*
 * Source-retained annotation with six int status constants from 0 to 5. Source retention means the
 * compiler discards the annotation itself.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StatusCodes {
    int STATUS_0 = 0x0;
    int STATUS_1 = 0x1;
    int STATUS_2 = 0x2;
    int STATUS_3 = 0x3;
    int STATUS_4 = 0x4;
    int STATUS_5 = 0x5;
}
