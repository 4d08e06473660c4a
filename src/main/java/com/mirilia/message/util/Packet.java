/*
 * Mutable record of a flag, a type byte, a size and a body; flag starts false.
 */
package com.mirilia.message.util;

/**
 * java包类
 * 
 * 
 */
public class Packet {
	
	public boolean	flag;
	
	public byte		type;
	
	public int		size;
	
	public Object	body;
	
	public Packet()
	{
		this.flag = false;
	}
}
