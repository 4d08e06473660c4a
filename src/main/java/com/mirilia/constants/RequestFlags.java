/*
 * Source-retained annotation with two int flags, 1 and 2.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RequestFlags {

    int FLAG_A = 0x1;
    int FLAG_B = 0x2;
}
