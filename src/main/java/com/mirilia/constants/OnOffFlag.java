/*
 * Source-retained annotation with two int constants, OFF as 0 and ON as 1.
 */
package com.mirilia.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OnOffFlag {
    int OFF = 0;


    int ON = 1;

}
