/*
 * Turns raw request callbacks into OperationInfo results delivered on the main thread. onResult
 * and onError receive a request's outcome on whatever thread the request reports from. onResult
 * turns the body into an OperationInfo through the subclass's obtain. Both paths wrap the request
 * id, type and an error code in an HttpRequestInfo and post it to UiHandler as message 1.
 * UiHandler runs on the main looper and calls dispatchResult, which forwards to the
 * OnOperationResultListener given at construction. A success carries code 0, and an empty body or
 * a null from obtain is reported as code 2.
 */
package com.netease.httpmodule.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.httpmodule.http.entity.OperationInfo;
import com.netease.httpmodule.http.interfaces.MyHttpRequest;
import com.netease.httpmodule.http.interfaces.OnHttpRequestListener;
import com.netease.httpmodule.http.interfaces.OnOperationResultListener;

import java.lang.ref.WeakReference;

/**
 * Http业务基类<br/>
 */
public abstract class BaseHttpManager implements OnHttpRequestListener{

    /** 操作结果接口监听器 */
    private OnOperationResultListener operationListener;

    /** 用于切换到UI线程刷新的Handler*/
    private UiHandler uiHandler;

    /** App上下文*/
    protected Context mContext;
    private RequestParamsPacker paramsPacker;

    /**
     * @param context
     * @param listener 操作结果接口监听器
     */
    public BaseHttpManager(Context context, OnOperationResultListener listener){
        this.mContext = context;
        this.operationListener = listener;
        // Created before any post can happen; the handler holds this manager only weakly.
        uiHandler = new UiHandler(this);
        paramsPacker = new RequestParamsPacker();
    }


    /**
     * 将服务器返回的信息生成为{@link OperationInfo}对象
     * @param type 请求类型
     * @param result 服务器返回信息
     * @return 获得一个操作信息
     */
    protected abstract OperationInfo obtain(int type, String result);
    
    /**
     * 在UI线程中（由{@link UiHandler}调用）把结果分派给操作结果监听器<br/>
     * ps: 此接口仅供内部使用
     * @param requestType 请求的数据类型
     * @param errorCode 服务器返回的错误码值
     * @param requestId 对应于当前请求的ID标识
     * @param operationInfo 服务器传回的信息生成的操作信息对象
     */
    private void dispatchResult(int requestType, int errorCode, long requestId, OperationInfo operationInfo){
        // With a null listener every delivered result is dropped.
        if(operationListener != null)
            operationListener.onResult(errorCode, operationInfo, requestId, requestType);
    }

    private void postOperationResult(OperationInfo operationInfo, long requestId, int requestType){
        // Code 0 always goes with a non-null operationInfo, which is how a success message differs
        // from one built by postError.
        HttpRequestInfo info = new HttpRequestInfo(requestId, requestType, 0, operationInfo);
        Message msg = uiHandler.obtainMessage(1, info);
        uiHandler.sendMessage(msg);
    }
    
    private void postError(int errorCode, String errorMsg, long requestId, int requestType){
        // errorMsg is not stored, so the listener receives only errorCode and a null
        // OperationInfo; both post methods use message 1, the only code UiHandler handles.
        HttpRequestInfo info = new HttpRequestInfo(requestId, requestType, errorCode, null);
        Message msg = uiHandler.obtainMessage(1, info);
        uiHandler.sendMessage(msg);
    }

    /**
     * 异步向UI线程发送结果更新请求
     */
    private static class UiHandler extends Handler{

        /**
         * Held weakly so the handler itself does not keep the manager reachable; if the manager
         * has been collected when a message arrives, the message is ignored.
         */
        private WeakReference<BaseHttpManager> managerRef;

        public UiHandler(BaseHttpManager manager){
            // Bound to the main looper whatever thread builds it, so dispatchResult runs on the UI
            // thread.
            super(Looper.getMainLooper());
            managerRef = new WeakReference<BaseHttpManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseHttpManager manager = managerRef.get();
            if(manager == null) return;
            // Messages with any other code are ignored.
            if(msg.what == 1) {
                HttpRequestInfo info = (HttpRequestInfo) msg.obj;
                manager.dispatchResult(info.getRequestType(), info.getErrorCode(), info.getRequestId(), info.getOperationInfo());
            }
        }
    }

    /**
     * As a non-static inner class, each instance holds its enclosing manager, so a queued message
     * keeps that manager reachable until it is handled.
     */
    public class HttpRequestInfo{
        private int requestType;
        private long requestId;
        private int errorCode;
        private OperationInfo operationInfo;

        public int getErrorCode() {
            return errorCode;
        }

        public OperationInfo getOperationInfo() {
            return operationInfo;
        }

        public long getRequestId() {
            return requestId;
        }

        public int getRequestType() {
            return requestType;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setOperationInfo(OperationInfo operationInfo) {
            this.operationInfo = operationInfo;
        }

        public void setRequestId(long requestId) {
            this.requestId = requestId;
        }

        public void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        public HttpRequestInfo() {
            super();
        }

        public HttpRequestInfo(long requestId, int requestType, int errorCode, OperationInfo operationInfo) {
            super();
            this.requestId = requestId;
            this.requestType = requestType;
            this.operationInfo = operationInfo;
            this.errorCode = errorCode;
        }
    }



    @Override
    public void onError(int errorCode, String errorMsg, MyHttpRequest request) {
        // May run on a worker thread; the post moves delivery to the main thread.
        postError(errorCode, errorMsg, request.getId(), request.getType());
    }

    @Override
    public void onResult(String result, MyHttpRequest request) {
        long requestId = request.getId();
        int requestType = request.getType();
        // A null or zero-length body is reported as code 2 without calling obtain, so subclasses
        // never receive an empty result.
        if(result == null || result.length() <= 0){
            postError(2, "result is empty", requestId, requestType);
            return;
        }

        // obtain runs on the reporting thread, not the UI thread, so parsing stays off the main
        // looper; a null return is treated like an empty body.
        OperationInfo operationInfo = obtain(request.getType(), result);
        if(operationInfo == null){
            postError(2, "result is empty", requestId, requestType);
            return;
        }

        postOperationResult(operationInfo, requestId, requestType);
    }


}
