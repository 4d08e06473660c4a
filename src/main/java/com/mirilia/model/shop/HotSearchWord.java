/*
 * A serializable search word with its id and remark, each set as a string with no checks.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/** A hot search word (WordList entries). */
public class HotSearchWord implements Serializable {
    /**
     * Fixed at 1L so adding fields keeps older streams readable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String word;
    private String remark;

    public void setId(String id) {
        this.id = id;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
