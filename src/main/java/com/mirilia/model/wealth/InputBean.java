package com.mirilia.model.wealth;

import java.util.List;

/**
 * 交易输入项
 */
public class InputBean {

    /**
     * values is null when the reply omits the key, which is a different case from an empty list.
     */
    private List< InputValueBean> values;   //Key 值，用于标识具体的输入项键名，若没有Key 值
    // 的输入项，就是用相关的逻辑标识符
    private String tpl; //这里是 RegE 指令，保证 手机端/浏览器 的不匹配


    public List<InputValueBean> getValues() {
        return values;
    }

    public void setValues(List<InputValueBean> values) {
        this.values = values;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }
}
