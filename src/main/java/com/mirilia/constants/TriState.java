/*
 * Source-retained annotation with three int states: off is 0, on is 1 and other is 2.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TriState {

    int STATE_OFF = 0x0;

    int STATE_ON = 0x1;

    int STATE_OTHER = 0x2;

}
