/*
 * Static encoders that turn numbers into big-endian bytes, and strings or byte arrays into a
 * four-byte length followed by the content. This is the layout ByteReader reads back, and each
 * call returns a new array.
 */
package com.mirilia.message.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteWriter {

	public static byte[] encodeInt(int data){
		byte[] buff;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Unsigned shifts emit the most significant byte first, so 0x01020304 yields 01 02 03 04.
		out.write((data >>> 24) & 0xFF);
		out.write((data >>> 16) & 0xFF);
		out.write((data >>>  8) & 0xFF);
		out.write((data >>>  0) & 0xFF);
		buff = out.toByteArray();
		return buff;
	}

	public static byte[] encodeLong(long data){
		byte[] buff;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write((int)((data >>> 56) & 0xFF));
		out.write((int)((data >>> 48) & 0xFF));
		out.write((int)((data >>> 40) & 0xFF));
		out.write((int)((data >>> 32) & 0xFF));
		out.write((int)((data >>> 24) & 0xFF));
		out.write((int)((data >>> 16) & 0xFF));
		out.write((int)((data >>>  8) & 0xFF));
		out.write((int)((data >>>  0) & 0xFF));
		buff = out.toByteArray();
		return buff;
	}

	public static byte[] encodeShort(short data){
		byte[] buff;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The short is widened to int before shifting, and the 0xFF mask keeps only the wanted
		// byte even for negative values.
		out.write((data >>> 8) & 0xFF);
		out.write((data >>> 0) & 0xFF);
		buff = out.toByteArray();
		return buff;
	}

	public static byte[] encodeByte(byte b){
		byte[] buff;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write((int) b & 0xFF);
		buff = out.toByteArray();
		return buff;
	}

	public static byte[] encodeString(String str){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The prefix counts UTF-8 bytes, not characters, so "é" is written as length 2
			// followed by its two bytes.
			byte[] value = str.getBytes("UTF-8");
			out.write(ByteWriter.encodeInt(value.length));
			out.write(value);
		} catch (IOException e) {

		}
		return out.toByteArray();
	}

	public static byte[] encodeBytes(byte[] bytes){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(ByteWriter.encodeInt(bytes.length));
			out.write(bytes);
		} catch (IOException e) {

		}
		return out.toByteArray();
	}

}
