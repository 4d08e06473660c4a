/*
 * Holds the two menu lists of the newer category reply: thirdlist of FirstThirdLevelMenuBean and
 * secondlist of FirstLevelMenuBean. The fields have no annotations, so Gson matches keys to these
 * exact field names, and a missing key leaves its list null.
 */
package com.mirilia.model.mall;

import java.util.List;

public class CategoriesNewBean {

    private List<FirstThirdLevelMenuBean> thirdlist;
    private List<FirstLevelMenuBean> secondlist;

    public List<FirstThirdLevelMenuBean> getThirdlist() {
        return thirdlist;
    }

    public void setThirdlist(List<FirstThirdLevelMenuBean> thirdlist) {
        this.thirdlist = thirdlist;
    }

    public List<FirstLevelMenuBean> getSecondlist() {
        return secondlist;
    }

    public void setSecondlist(List<FirstLevelMenuBean> secondlist) {
        this.secondlist = secondlist;
    }
}
