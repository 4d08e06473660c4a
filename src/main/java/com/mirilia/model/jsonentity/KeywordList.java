/*
 * Holds tip strings; tips has no setter, so a newly constructed instance returns null from
 * getTips.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;
import java.util.List;

/** 提示语 */
public class KeywordList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> tips;

    public List<String> getTips() {
        return tips;
    }
}
