/*
 * Sends the app's update requests through the base HTTP manager. checkUpdateInfo posts the package
 * name to a fixed update-check address. downloadUpdate sends the package name and a version name
 * to a fixed download address and saves the file to a path the caller gives. Each request is
 * tagged with an OperationType constant and returns its request id, and obtain passes raw result
 * text to OperationResultFactory by that type.
 */
package com.evnotec.inputmethod.http;

import android.content.Context;

import com.netease.httpmodule.http.BaseHttpManager;
import com.netease.httpmodule.http.entity.OperationInfo;
import com.netease.httpmodule.http.impl.HttpRequestImpl;
import com.netease.httpmodule.http.interfaces.DownloadProgressListener;
import com.netease.httpmodule.http.interfaces.OnOperationResultListener;
import com.evnotec.inputmethod.http.entity.UpdateInfo;
import com.evnotec.inputmethod.http.interfaces.OperationType;

import java.util.HashMap;

public class HttpManager extends BaseHttpManager {

	private UrlPacker urlPacker = new UrlPacker();

	public HttpManager(Context context, OnOperationResultListener listener) {
		super(context, listener);
	}

	public long checkUpdateInfo() {
		int type = OperationType.TYPE_CHECK_UPDATE;
		String addr = urlPacker.checkUpdateInfoUrl(type);

		HttpRequestImpl request = new HttpRequestImpl(mContext, this, type);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("packageName", mContext.getPackageName());
		request.post(addr, params);

		return request.getId();
	}

	/**
	 * info must be non-null, because its version name is read and sent as a request parameter;
	 * progress reports go to listener.
	 */
	public long downloadUpdate(UpdateInfo info, String path,
			DownloadProgressListener listener) {
		int type = OperationType.TYPE_GET_UPDATE;
		String addr = urlPacker.getUpdateInfoUrl(type);

		HttpRequestImpl request = new HttpRequestImpl(mContext, this, type);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("packageName", mContext.getPackageName());
		params.put("versionName", info.getVersionName());

		request.download(addr, params, path, listener);

		return request.getId();
	}

	@Override
	protected OperationInfo obtain(int type, String result) {
		return OperationResultFactory.obtain(type, result);
	}

}
