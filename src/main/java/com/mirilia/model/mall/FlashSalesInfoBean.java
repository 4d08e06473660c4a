/*
 * Holds the flash-sale block: its header text, status, tips, start and end times, and the
 * FlashSalesBean goods. Type, subtype, stm and etm are write-only here, while title and goods can
 * be both read and set.
 */
package com.mirilia.model.mall;

import java.io.Serializable;
import java.util.List;

/** 首页限时抢购模块（ec_flash_sale） */
public class FlashSalesInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set through setType and setSubtype but never read back by this class.
     */
    private String type;
    private String subtype;
    private String title;

    /** 1 进行中 */
    private int status;
    private String tips;
    /**
     * Start and end are longs with setters and no getters; both read as 0 when they are neither
     * set nor present in the JSON.
     */
    private long stm;
    private long etm;
    /**
     * The list is stored as given by setGoods, not copied, and is null when absent.
     */
    private List<FlashSalesBean> goods;

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public void setStm(long stm) {
        this.stm = stm;
    }

    public void setEtm(long etm) {
        this.etm = etm;
    }

    public List<FlashSalesBean> getGoods() {
        return goods;
    }

    public void setGoods(List<FlashSalesBean> goods) {
        this.goods = goods;
    }
}
