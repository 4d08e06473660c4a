/*
 * Reversibly scrambles text by flipping every bit of its UTF-8 bytes and writing each result as
 * two lowercase hex digits; decode parses those pairs, flips them back and rebuilds the UTF-8
 * string.
 */
package com.mirilia.utils;

import java.io.UnsupportedEncodingException;

/**
 * 位运算编码解码 
 */
public class BitwiseCodec {
	
	public static String encode(String str) {
		
		String codeStr = null;
		try {
			
			byte[] bs = str.getBytes("UTF-8");// 将字符按指定的编码方式写入byte数组,指定编码集为utf-8
			
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < bs.length; i++) {
				//按位非    
				byte index = bs[i];
				index = (byte) ~index;
				// "%02x" prints a byte as its unsigned value. For example, 'A' is 0x41, its
				// complement is 0xbe, and that yields "be".
				String str1 = String.format("%02x", index);// 按两位十六进制格式化
				sb.append(str1);
			}
			codeStr = sb.toString();// 把StringBuffer字符串转换成String
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return codeStr;
	}

	/**
	 * @param jieMiStr
	 * @return
	 */
	public static String decode(String jieMiStr) {
		
		int len = jieMiStr.length();// 获取码串长度
		// Each byte takes two hex characters, so the length is halved. An odd-length input makes
		// the last substring run past the end and throw.
		byte[] uTemp = new byte[len / 2];// 编码字符串的长度是原数据长度的两倍
		for (int i = 0; i < len; i = i + 2) {
			int tt = Integer.parseInt(jieMiStr.substring(i, i + 2), 16);
			byte ii = (byte) tt;
			ii = (byte) ~ii;
			uTemp[i / 2] = ii;
		}

		String Res = null;

		try {
			Res = new String(uTemp, "UTF-8");// 将解码后的byte数组转化为string utf-8格式
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return Res;
	}
}
