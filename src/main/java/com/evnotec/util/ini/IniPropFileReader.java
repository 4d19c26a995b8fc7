/*
 * Parses an INI stream into a map from section name to key/value map. It wraps the stream in a
 * reader using the requested encoding, or the platform default, and hands it to IniUtils.parseIni.
 * It records ERROR_OK or a failure bit in the optional error holder and closes the given stream on
 * every path past the null check.
 */
package com.evnotec.util.ini;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * ini属性文件读取类
 *
 *
 */
public class IniPropFileReader extends BasePropFileReader {

	@Override
	public HashMap<String, HashMap<String, String>> readPropFile(InputStream is, String encoding, PropFileReadErrorInfo errorInfo) {
		if (is == null) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_INPUT_STREAM_NULL);
			}
			return null;
		}
		String encodingStr = encoding;
		// Both null and "" fall back to the platform charset.
		if (TextUtils.isEmpty(encodingStr)) {
			encodingStr = Charset.defaultCharset().name();
		}
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			// An unknown charset name throws here, and the catch reports it as
			// ERROR_UNSUPPORT_ENCODING; the catch uses that same code for any other exception in
			// this block.
			isr = new InputStreamReader(is, encodingStr);
			br = new BufferedReader(isr);
			HashMap<String, HashMap<String, String>> r = IniUtils.parseIni(br);
			if (errorInfo != null) {
				// A null result from parseIni means a read error occurred partway through, so it
				// is reported as a parse failure rather than as success.
				if (r != null) {
					errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_OK);
				} else {
					errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_PARSE_ERROR);
				}
			}
			return r;
		} catch (Exception e) {
			if (errorInfo != null) {
				errorInfo.addErrorCode(PropFileReadErrorInfo.ERROR_UNSUPPORT_ENCODING);
			}
			return null;
		} finally {
			if (br != null) {
				try { br.close(); } catch (Exception e2) { }
			}
			if (isr != null) {
				try { isr.close(); } catch (Exception e2) { }
			}
			if (is != null) {
				try { is.close(); } catch (Exception e2) { }
			}
		}
	}


}
