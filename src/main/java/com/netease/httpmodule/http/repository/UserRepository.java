/*
 * Wraps the Retrofit InputMethodApi taken from the HttpClient singleton. login, getUserInfo and
 * lastRecoverTime run on the RxJava io scheduler. They deliver the server response to the
 * HttpCallback on the Android main thread; on failure they deliver a response built by
 * HttpResult.httpExceptionResponse instead. recover and backup run synchronously and return the
 * response body or the same error response, so they block the calling thread.
 */
package com.netease.httpmodule.http.repository;

import android.os.Build;

import com.netease.httpmodule.http.HttpClient;
import com.netease.httpmodule.http.HttpResult;
import com.netease.httpmodule.http.SignUtil;
import com.netease.httpmodule.http.entity.ServerResponse;
import com.netease.httpmodule.http.entity.UserInfo;
import com.netease.httpmodule.http.interfaces.HttpCallback;
import com.netease.httpmodule.http.interfaces.InputMethodApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class UserRepository {
    private InputMethodApi api;

    public UserRepository() {
        this.api = HttpClient.getInstance().getApi();
    }

    /**
     * 用户登录
     *
     * @param phone    手机号码
     * @param password 登录密码
     */
    public void login(String phone, String password, HttpCallback<Map<String, Object>> httpCallback) {
        // The password goes through SignUtil.md5 before sending. The model and SDK level come from
        // Build, and the last three values are fixed.
        api.login(phone, SignUtil.md5(password, "UTF-8"), Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), 1, 40, "6.0.2")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> httpCallback.callback(HttpResult.httpExceptionResponse(throwable)))
                .subscribe(serverResponse -> httpCallback.callback(serverResponse), throwable -> {});
    }

    public void logout() {
        // Nothing waits on the call: the response and any error are discarded.
        api.logout().subscribeOn(Schedulers.io()).subscribe(serverResponse -> {}, throwable -> {});
    }

    public void getUserInfo(HttpCallback<UserInfo> httpCallback) {
        api.getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> httpCallback.callback(HttpResult.httpExceptionResponse(throwable)))
                .subscribe(serverResponse -> httpCallback.callback(serverResponse), throwable -> {});
    }

    public void lastRecoverTime(HttpCallback<Map<String, String>> httpCallback) {
        api.lastRecoverTime()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> httpCallback.callback(HttpResult.httpExceptionResponse(throwable)))
                .subscribe(serverResponse -> httpCallback.callback(serverResponse), throwable -> {});
    }

    public ServerResponse<Map<String, String>> recover() {
        try {
            // Retrofit's body() is null for a non-2xx response, so callers can receive null here.
            return api.recover().execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            return HttpResult.httpExceptionResponse(e);
        }
    }
    public ServerResponse<String> backup(String zipStr) {
        try {
            // An UnsupportedEncodingException is an IOException, so it ends in the same error
            // response.
            byte[] out = zipStr.getBytes("UTF-8");

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), out);

            // The string is sent as one form-data part named file with file name file. parts()
            // unpacks it into the list that the @Part parameter takes.
            MultipartBody requestBody1 = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "file", requestBody)
                    .build();
            List<MultipartBody.Part> partList = requestBody1.parts();
            Call<ServerResponse<String>> call =  api.backup(partList);
            Response<ServerResponse<String>> response = call.execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return HttpResult.httpExceptionResponse(e);
        }
    }
}
