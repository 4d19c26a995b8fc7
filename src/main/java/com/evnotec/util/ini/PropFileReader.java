/*
 * Declares how a sectioned property file is loaded as a map from section name to key/value map.
 * The source can be a stream, a path, a File, or a name resolved against assets or the file
 * system. Stream sources also take an encoding, and each source has a form with and without an
 * error holder. BasePropFileReader reduces all of these forms to the stream method that takes both
 * an encoding and an error holder.
 */
package com.evnotec.util.ini;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 属性文件读取接口
 *
 *
 */
public interface PropFileReader {

	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is);
	
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is, PropFileReadErrorInfo errorInfo);
	
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is, String encoding);
	
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is, String encoding, PropFileReadErrorInfo errorInfo);
	
	public HashMap<String, HashMap<String, String>> readPropFile(String path);
	
	public HashMap<String, HashMap<String, String>> readPropFile(String path, PropFileReadErrorInfo errorInfo);
	
	public HashMap<String, HashMap<String, String>> readPropFile(File file);
	
	public HashMap<String, HashMap<String, String>> readPropFile(File file, PropFileReadErrorInfo errorInfo);
	
	public HashMap<String, HashMap<String, String>> readPropFile(Context context, String fileName, Boolean isAssets);
	
	/**
	 * When isAssets is true, fileName names an asset; otherwise it is a file system path.
	 */
	public HashMap<String, HashMap<String, String>> readPropFile(Context context, String fileName, Boolean isAssets, PropFileReadErrorInfo errorInfo);
	
}
