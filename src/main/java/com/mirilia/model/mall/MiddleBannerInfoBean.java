package com.mirilia.model.mall;

import java.io.Serializable;

/**
 * 轮播图
 * 
 * 
 */
@SuppressWarnings("serial")
public class MiddleBannerInfoBean implements Serializable
{
}
