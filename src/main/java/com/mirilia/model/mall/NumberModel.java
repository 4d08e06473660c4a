package com.mirilia.model.mall;

/**
 * 限时数量
 * 
 * 
 */
public class NumberModel
{
}
