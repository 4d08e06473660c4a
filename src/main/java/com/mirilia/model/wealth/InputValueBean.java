package com.mirilia.model.wealth;

import java.io.Serializable;

/**
 * 交易输入项模板的一个取值: the key marked in the tpl, its value and an optional link.
 */
public class InputValueBean implements Serializable {
    private String key; //模板中的键名
    private String val; //取值；键名含 time 时为秒
    private String url; //链接，非空时取值显示为链接

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

    public String getUrl() {
        return url;
    }
}
