/*
 * Source-retained annotation with two int type constants, 1 and 2.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ToggleType {

    int TYPE_A = 0x1;
    int TYPE_B = 0x2;
}
