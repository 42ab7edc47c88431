/*
 * Reads a named property from any object by reflection, trying the getter name first and the bare
 * method name second.
 */
package com.sytevio.utils.reflect;

import com.sytevio.utils.L;

import java.lang.reflect.Method;

public class RefUtil {

	/**
	 * The value of property field of obj, read through its public getter ("mid" -> getMid()), or
	 * through a public no-argument method of that very name. Null when there is neither or the call
	 * fails.
	 */
	public static Object reflectMethod(Object obj, String field) {
		if (obj == null || field == null || field.length() == 0)
			return null;
		// Example: "mid" becomes "getMid". getMethod finds only public methods, inherited ones
		// included.
		String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
		try {
			Method method;
			try {
				method = obj.getClass().getMethod(getter);
			} catch (NoSuchMethodException e) {
				method = obj.getClass().getMethod(field);
			}
			return method.invoke(obj);
		} catch (Exception e) {
			L.e("reflectMethod " + field + " " + e);
			return null;
		}
	}
}
