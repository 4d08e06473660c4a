/*
 * Stand-in for imagepicker (com.lzy.imagepicker.bean.ImageItem), which no registry here serves: one
 * picked image, passed between the picker's screens and the app as a Serializable.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** The image file's path. */
    public String path;
}
