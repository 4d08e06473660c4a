/*
 * Serializable holder for one sale block. It holds the TextColor, PicNames and BackgroundColor
 * strings, a goods list of FlashSalesBean, and the long values stm and etm.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

public class NewFlashSalesInfoBean implements Serializable{
    /**
     * Fixed at 1L, so Java serialization keeps accepting saved forms after compatible changes.
     * Changing it makes older data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String TextColor;
    
    private String PicNames;
    
    private String BackgroundColor;
    
    /**
     * Java serialization writes this list together with its elements, so each FlashSalesBean must
     * be serializable or writing fails with NotSerializableException.
     */
    private List<FlashSalesBean> goods;
    
    private long stm;
    
    private long etm;

    public String getPicNames() {
        return PicNames;
    }

    public void setPicNames(String picNames) {
        PicNames = picNames;
    }

    public String getTextColor() {
        return TextColor;
    }

    public void setTextColor(String textColor) {
        TextColor = textColor;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        BackgroundColor = backgroundColor;
    }

    public List<FlashSalesBean> getGoods() {
        return goods;
    }

    public void setGoods(List<FlashSalesBean> goods) {
        this.goods = goods;
    }

    public long getStm() {
        return stm;
    }

    public void setStm(long stm) {
        this.stm = stm;
    }

    public long getEtm() {
        return etm;
    }

    public void setEtm(long etm) {
        this.etm = etm;
    }

}
