/*
 * Reads big-endian numbers and length-prefixed byte arrays and UTF-8 strings from a byte array,
 * moving one shared position cursor forward. Values must be read in the order they were written,
 * as ByteWriter lays them out. A read of a fixed-size value past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.mirilia.message.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ByteReader {
	private int length;
	private int position;
	private byte[] data;
	
	public ByteReader(byte[] data){
		this.position = 0;
		this.data = data;
		this.length = data.length;
	}
	
	public void skip(int len){
		this.position += len;
	}
	
	public int remaining(){
		return this.length - this.position;
	}
	
	public byte readByte(){
		return (byte)(0xff & data[position++]);
	}
	
	public short readShort(){
		// The high byte is shifted up and masked so that its sign extension is dropped; bytes 0x12
		// 0x34 give 0x1234.
		short bh = (short)(data[position++] << 8);
		bh = (short)(bh & 0xff00);
		short bl = (short)((data[position++] & 0xff));
		short sh =  (short) ((bh | bl) & 0xffff);

		return sh;
	}
	
	public int readInt(){
		int h = readShort();
		// Two shorts combine high then low; the low half is masked so that a negative short cannot
		// fill the high bits.
		h = (h << 16) & 0xffff0000;
		int l = readShort() & 0x0000ffff;
		int i = (h | l) & 0xffffffff;

		return i;
	}
	
	public long readLong(){
		long h = readInt();
		h = (h << 32) & 0xffffffff00000000L;
		long l = readInt() & 0x00000000ffffffffL;
		long v =  (h | l) & 0xffffffffffffffffL;
		
		return v;
	}
	
	public byte[] readBytes(){
		
		byte[] buffer;
		try {
			int dataLen = this.readInt();
			// A negative or too-large prefix returns null, and the four prefix bytes stay
			// consumed.
			if (dataLen < 0 || dataLen > remaining()) {
				return null;
			}
			buffer = new byte[dataLen];
			ByteArrayInputStream in = new ByteArrayInputStream(data, position, dataLen);
			in.read(buffer);
			position += dataLen;
		} catch (IOException e) {
			return null;
		}
		
		return buffer;
	}
	
	public String readString(){
		// The prefix is clamped to the bytes left, so a bad length yields a shorter or empty
		// string instead of an exception.
		int dataLen = Math.max(0, Math.min(this.readInt(), remaining()));
		byte[] buffer = new byte[dataLen];

		for (int i = 0; i < dataLen && position < length; i++) {
			buffer[i] = data[position++];
		}
		
		String value = "";
		try {
			value = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		
		return value;
	}
	
}
