/*
 * Holds process-wide static collections that any class can read, replace or change; they start
 * empty, and neither HashMap nor ArrayList synchronizes access from several threads.
 */
package com.dordelio.post.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstantsClass {
	public static Map<String, Object> TEPY_MAP = new HashMap<String, Object>();
	public static List<Map<String, Object>> listStyles = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> listClasses = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> listNecklaces = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> listBrands = new ArrayList<Map<String, Object>>();

}
