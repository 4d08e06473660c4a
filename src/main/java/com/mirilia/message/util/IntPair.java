/*
 * Plain holder for two int values, first and second, each zero until its setter is called.
 */
package com.mirilia.message.util;

/**
 * 整型键值对
 * 
 * 
 */
public class IntPair {
	
	private int				first;
	
	private int				second;
	
	public void setFirst(int first)
	{
		this.first = first;
	}
	
	public int getFirst()
	{
		return first;
	}
	
	public void setSecond(int second)
	{
		this.second = second;
	}
	
	public int getSecond()
	{
		return second;
	}
}
