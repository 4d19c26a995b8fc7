/*
 * Holds the JSON keys used when reading server responses, such as the fields
 * OperationResultFactory reads. msg and message hold the same key. Only the first five fields are
 * final, so the others can be reassigned at runtime.
 */
package com.evnotec.inputmethod.http;

public class TagName {

	public static final String data = "data";

	public static final String id = "id";

	public static final String title = "title";

	public static final String name = "name";
	
	public static final String msg = "message";
	
	public static String message = "message";

	public static String start = "start";
	
	public static String packageName = "packageName";
	
	public static String appName = "appName";
	
	public static String versionCode = "versionCode";
	
	public static String versionName = "versionName";
	
	public static String size = "size";
	
	public static String length = "length";
	
	public static String end = "end";
	
	public static String desc = "decription";
	
	public static String type = "type";
}
