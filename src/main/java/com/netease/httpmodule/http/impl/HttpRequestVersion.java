/*
 * Fetches temporary OSS credentials, then downloads an update descriptor from OSS and passes the
 * parsed result to a Handler. The two-argument constructor stores the context and handler and
 * calls refreshStsToken. That method makes a blocking POST to the token URL when the last fetch is
 * more than an hour old, copies securityToken, accessKeySecret and accessKeyId into static fields,
 * and then calls downloadRenewalInfo. downloadRenewalInfo builds an OSS client from those static
 * credentials and fetches the descriptor asynchronously. On success the JSON becomes a
 * RenewalInfo, sent to the handler as message 108. The OkHttp Callback methods are empty.
 */
package com.netease.httpmodule.http.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.netease.httpmodule.http.entity.RenewalInfo;
import com.netease.httpmodule.http.entity.URLAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestVersion implements Callback{

    // 阿里云OSS访问凭证
    public static String ALIYUN_OSS_ACCESSKEYID = "aliyun_oss_accessKeyId";
    public static String ALIYUN_OSS_ACCESSKEYSECRET = "aliyun_oss_accessKeySecret";
    /**
     * These three statics are shared by all instances and read by downloadRenewalInfo; a token
     * response overwrites only the keys it contains, and absent keys keep their previous value.
     */
    public static String ALIYUN_OSS_STSTOKEN = "aliyun_oss_ststoken";

    /**
     * The bucket from which downloadRenewalInfo fetches the descriptor object.
     */
    private String bucketName = "example-bucket";
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Replaced with a new client on every downloadRenewalInfo call.
     */
    private OSS ossClient;
    // 记录上次获取token的时间，用来判断token是否过期
    private long lastTokenTime;
    /**
     * Null when the no-argument constructor was used; a download would then parse the file but
     * send nothing.
     */
    private Handler httpHandler;
    private Context context;

    /**
     * 获取最新的ststoken密钥，因为它是会过期的
     */
    private void refreshStsToken() {
        // lastTokenTime starts at 0 for each instance, so the first call on an object always
        // fetches; after that a fetch happens only once more than 3,600,000 ms (one hour) have
        // passed since the last successful parse.
        if (System.currentTimeMillis() - lastTokenTime > 3600 * 1000) {
            // 请求阿里云Oss密钥
            FormBody.Builder builder1 = new FormBody.Builder();
            final FormBody body1 = builder1.add("", "").build();
            final Request request1 = new Request.Builder().url(URLAddress.URL_DICT).post(body1).build();
            Call call1 = httpClient.newCall(request1);
            try {
                // execute blocks the calling thread; because the constructor calls this method,
                // construction waits for the token request to finish.
                Response response1 = call1.execute();
                if (response1 != null) {
                    String jsonStr1 = response1.body().string();
                    JSONObject object1 = new JSONObject(jsonStr1);
                    String resultString1 = "";
                    // If result is absent or is not JSON object text, the next parse throws
                    // JSONException; the exception is caught below, no credential changes, and
                    // lastTokenTime stays the same, so the next call tries again.
                    if (object1.has("result")) {
                        resultString1 = object1.getString("result");
                    }
                    JSONObject objectDef1 = new JSONObject(resultString1);
                    if (objectDef1.has("securityToken")) {
                        ALIYUN_OSS_STSTOKEN = objectDef1.getString("securityToken");
                    }
                    if (objectDef1.has("accessKeySecret")) {
                        ALIYUN_OSS_ACCESSKEYSECRET = objectDef1.getString("accessKeySecret");
                    }
                    if (objectDef1.has("accessKeyId")) {
                        ALIYUN_OSS_ACCESSKEYID = objectDef1.getString("accessKeyId");
                    }
                    // Set once the body has parsed, even if some credential keys were absent.
                    lastTokenTime = System.currentTimeMillis();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not a fetch happened or succeeded, so a failed refresh still tries the
        // download with the current static credentials.
        downloadRenewalInfo();
    }
    /**
     * 下载记录升级信息的文件 /Renewal/VersionData.ini 文件
     */
    private void downloadRenewalInfo() {

        // 使用STS临时凭证
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ALIYUN_OSS_ACCESSKEYID, ALIYUN_OSS_ACCESSKEYSECRET, ALIYUN_OSS_STSTOKEN);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // 创建OSSClient实例
        ossClient = new OSSClient(context, "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);


        // 下载objectKey。
        GetObjectRequest get = new GetObjectRequest(bucketName, "Renewal/VersionData.ini");
        // The progress callback is empty, so no download progress is reported.
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // Returns at once; the outcome arrives later in one of the two callbacks below.
        ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
                int b;
                try {
                    // Copies the object into memory one byte at a time, so the whole file is
                    // buffered before parsing.
                    while ((b = inputStream.read()) != -1) {
                        bufferStream.write(b);
                    }
                    inputStream.close();
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    String jsonStr = bufferStream.toString();
                    JSONObject object = new JSONObject(jsonStr);
                    RenewalInfo renewalInfo = new RenewalInfo();
                    // Each field is set only when its key exists; the file's upDataInfo key fills
                    // the description.
                    if (object.has("versionCode")) {
                        renewalInfo.setVersidonCode(object.getString("versionCode"));
                    }
                    if (object.has("necessaria")) {
                        renewalInfo.setNecessaria(object.getString("necessaria"));
                    }
                    if (object.has("date")) {
                        renewalInfo.setDate(object.getString("date"));
                    }
                    if (object.has("upDataInfo")) {
                        renewalInfo.setDes(object.getString("upDataInfo"));
                    }
                    // The message carries what 108 and the RenewalInfo as obj, and is handled on
                    // the handler's own looper thread.
                    if (httpHandler != null) {
                        Message msg = Message.obtain();
                        msg.obj = renewalInfo;
                        msg.what = 108;
                        httpHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Client and service failures are only logged; the handler is never told of them.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }




    /**
     * Does network work inside the constructor: it blocks for the token request when one is due,
     * then starts the asynchronous download.
     */
    public HttpRequestVersion(Context context, Handler handler) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        this.context = context;
        this.httpHandler = handler;
        // 刷新token并下载升级信息文件
        refreshStsToken();
    }

    /**
     * Leaves context and handler null and makes no request.
     */
    public HttpRequestVersion() {
    }

    /**
     * Empty; no call in this class is enqueued with this object as its callback.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) {

    }
}
