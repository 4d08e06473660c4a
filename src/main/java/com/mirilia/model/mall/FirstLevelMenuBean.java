/*
 * Declares no fields, so any JSON mapped to it yields an empty object.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 全部分类的一级菜单名（GETGROCERYTYPESNEW secondlist） */
public class FirstLevelMenuBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
