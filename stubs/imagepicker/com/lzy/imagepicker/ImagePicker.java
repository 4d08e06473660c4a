/*
 * Stand-in for imagepicker (com.lzy.imagepicker.ImagePicker), which no registry here serves: the picker's
 * settings, shared by its screens (ImageGridActivity, ImagePreviewDelActivity), and the names of the
 * extras and result codes they use.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {

    /** Result code of ImageGridActivity; the picked images are in EXTRA_RESULT_ITEMS. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Result code of ImagePreviewDelActivity; the images left are in EXTRA_IMAGE_ITEMS. */
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    /** ImageGridActivity extra: open the camera at once instead of the grid. */
    public static final String EXTRA_TAKE = "TAKE";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean saveRectangle;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outPutX = 800;
    private int outPutY = 800;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /** Many images at once (up to the select limit), or one. */
    public void setMultiMode(boolean multi) {
        multiMode = multi;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public boolean isCrop() {
        return crop;
    }

    /** In single mode, whether the picked image is cropped (to the focus frame) before it is returned. */
    public void setCrop(boolean isCrop) {
        crop = isCrop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /** Whether the grid starts with a cell that opens the camera. */
    public void setShowCamera(boolean show) {
        showCamera = show;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    /** Whether a cropped image keeps the frame's rectangle (else it is scaled to outPutX x outPutY). */
    public void setSaveRectangle(boolean rectangle) {
        saveRectangle = rectangle;
    }

    /** The crop frame's shape: RECTANGLE, the only one, is what the crop view draws. */
    public void setStyle(CropImageView.Style cropStyle) {
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    /** Width in px of the crop frame. */
    public void setFocusWidth(int width) {
        focusWidth = width;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int height) {
        focusHeight = height;
    }

    public int getOutPutX() {
        return outPutX;
    }

    /** Width in px of a cropped image. */
    public void setOutPutX(int x) {
        outPutX = x;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int y) {
        outPutY = y;
    }
}
