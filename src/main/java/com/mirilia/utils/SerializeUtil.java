/*
 * Converts an object to a String by Java serialization and back. Each byte maps to one ISO-8859-1
 * character, so every byte value from 0 to 255 survives the round trip. The object graph must be
 * Serializable, or writeObject throws.
 */
package com.mirilia.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil {
	public static String serialize(Object obj) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		return baos.toString("ISO-8859-1");
	}

	public static Object deserialize(String objStr) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(
				objStr.getBytes("ISO-8859-1"));
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
}
