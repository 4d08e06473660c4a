package com.mirilia.model.shop;

import java.io.Serializable;

/**
 * One advertisement of the home page (Home_Page.datas).
 */
public class HotGetadvData implements Serializable {
}
