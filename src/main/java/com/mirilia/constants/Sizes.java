/*
 * Class with two package-private int fields holding a default width and height.
 */
package com.mirilia.constants;

public class Sizes {
    int defaultWidth = 646;
    int defaultHeight = 645;
}
