/*
 * Supplies the convenience overloads of the reader interface by funnelling them into one abstract
 * stream-parsing method. A path becomes a File, and a File or an asset name becomes an
 * InputStream; the stream overloads fill in the platform charset when no encoding is given. Each
 * failing step adds a bit to the optional error holder and returns null, so callers only need to
 * inspect the holder when they pass one.
 */
package com.evnotec.util.ini;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 属性文件读取基类
 *
 *
 */
public abstract class BasePropFileReader implements PropFileReader {

	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is) {
		// Without an explicit encoding the platform default charset is used here, whereas IniUtils
		// always decodes as UTF-8.
		return readPropFile(is, Charset.defaultCharset().name(), (PropFileReadErrorInfo)null);
	}

	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is, PropFileReadErrorInfo errorInfo) {
		return readPropFile(is, Charset.defaultCharset().name(), errorInfo);
	}
	
	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is, String encoding) {
		return readPropFile(is, encoding, (PropFileReadErrorInfo)null);
	}

	/**
	 * Subclasses do the actual parsing here, and every overload that reaches a stream ends in this
	 * method. Streams opened in this class are not closed here, so this method receives them.
	 */
	@Override
	public abstract HashMap<String, HashMap<String, String>> readPropFile(InputStream is, String encoding, PropFileReadErrorInfo errorInfo);


	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(String path) {
		return readPropFile(path, (PropFileReadErrorInfo)null);
	}


	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(String path,
			PropFileReadErrorInfo errorInfo) {
		// Null and empty paths are reported the same way, as ERROR_PATH_EMPTY, before any File is
		// built.
		if (path == null || path.length() == 0) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_PATH_EMPTY);
			}
			return null;
		}
		File file = new File(path);
		return readPropFile(file, errorInfo);
	}


	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(File file) {
		return readPropFile(file, (PropFileReadErrorInfo)null);
	}


	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(File file,
			PropFileReadErrorInfo errorInfo) {
		// A null File and a nonexistent one both report ERROR_FILE_NOT_EXIST; a directory passes
		// this check and then fails when the stream is opened, as ERROR_FILE_OPEN_STREAM_ERROR.
		if (file == null || !file.exists()) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_FILE_NOT_EXIST);
			}
			return null;
		}
		try {
			InputStream is = new FileInputStream(file);
			return readPropFile(is, errorInfo);
		} catch (FileNotFoundException e) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_FILE_OPEN_STREAM_ERROR);
			}
			return null;
		}
	}


	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(
			Context context, String fileName, Boolean isAssets) {
		return readPropFile(context, fileName, isAssets, (PropFileReadErrorInfo)null);
	}


	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(
			Context context, String fileName, Boolean isAssets,
			PropFileReadErrorInfo errorInfo) {
		// An empty name is rejected before isAssets is consulted, so it reports ERROR_PATH_EMPTY
		// on both branches.
		if (TextUtils.isEmpty(fileName)) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_PATH_EMPTY);
			}
			return null;
		}
		// Only the asset branch needs the Context, so a null Context is accepted when reading from
		// the file system.
		if (context == null && isAssets) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_ASSETS_CONTEXT_NULL);
			}
			return null;
		}
		
		if (isAssets) {
			try {
				AssetManager am = context.getAssets();
				// A missing asset and any other failure while opening it are both reported as
				// ERROR_ASSETS_OPEN_STREAM_ERROR.
				InputStream is = am.open(fileName);
				return readPropFile(is, errorInfo);
			} catch (Exception e) {
				if (errorInfo != null) {
					errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_ASSETS_OPEN_STREAM_ERROR);
				}
				return null;
			}
		} else {
			// Outside assets, fileName is treated as a file system path and goes through the path
			// and File checks above.
			return readPropFile(fileName, errorInfo);
		}
	}
	

}
