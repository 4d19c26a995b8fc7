/*
 * Turns raw server responses into result objects according to the operation type. obtain logs its
 * input when debug logging is on. Only for TYPE_CHECK_UPDATE does it parse the text as a JSON
 * array and map each element's fields onto an UpdateInfo using the TagName keys. Any other type,
 * TYPE_GET_UPDATE included, gives null.
 */
package com.evnotec.inputmethod.http;

import com.netease.httpmodule.http.entity.BasicInfo;
import com.netease.httpmodule.http.entity.OperationInfo;
import com.evnotec.inputmethod.http.entity.UpdateInfo;
import com.evnotec.inputmethod.http.interfaces.OperationType;
import com.evnotec.util.ConvertUtils;
import com.evnotec.util.MyJsonParser;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OperationResultFactory {

private static OperationInfo parseOperationInfo(String results) {
		UpdateInfo info = new UpdateInfo();
		List<HashMap<String, Object>> list = MyJsonParser
				.parseJsonArray(results);
		// A null or empty parsed list gives null.
		if (list == null || list.isEmpty()) {
			return null;
		}

		List<BasicInfo> resultsList = new ArrayList<BasicInfo>();
		for (HashMap<String, Object> map : list) {
			info = toUpdateInfo(map);
			info.setSuccessful(true);
			resultsList.add(info);
		}
		// Every element is converted and marked successful, but only the first one is returned.
		return (OperationInfo) resultsList.get(0);
	}

	public static OperationInfo obtain(int type, String result) {
		if (Logging.isDebugLogging()) {
			Logging.i("OperationResultFactory", "type = " + type
					+ ", result = " + result);
		}

		OperationInfo info = null;
		
			switch (type) {
			case OperationType.TYPE_CHECK_UPDATE:
				info =  parseOperationInfo(result);
				break;
			}
		return info;
	}
	
	/**
	 * Each value is cast to String, so a JSON value parsed as another type throws
	 * ClassCastException; versionCode is read as a string and then converted to an int.
	 */
	private static UpdateInfo toUpdateInfo(HashMap<String, Object> map) {
		UpdateInfo info = new UpdateInfo();
		info.setAppName((String) map.get(TagName.appName));
		info.setID((String) map.get(TagName.id));
		info.setDecription((String) map.get(TagName.desc));
		info.setPackageName((String) map.get(TagName.packageName));
		info.setSize((String) map.get(TagName.size));
		info.setVersionCode(ConvertUtils.getInt((String) map.get(TagName.versionCode)));
		info.setVersionName((String) map.get(TagName.versionName));
		return info;
	}
}
