package com.netease.httpmodule.http.interfaces;

import com.netease.httpmodule.http.entity.ServerResponse;
import com.netease.httpmodule.http.entity.UserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 输入法中文版接口
 *
 */
public interface InputMethodApi {
    String BASE_URL = "https://api.example/v2/";

    /**
     * 用户登录
     *
     * @param phone    手机号码
     * @param password 登录密码
     * @param model    设备名
     * @param os       系统
     * @param appId    应用标识
     * @param verCode  版本号
     * @param verName  版本名
     * @return
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<ServerResponse<Map<String, Object>>> login(@Field("phone") String phone, @Field("password") String password
            , @Field("model") String model, @Field("os") String os, @Field("appId") Integer appId
            , @Field("verCode") Integer verCode, @Field("verName") String verName);

    /**
     * 用户登出
     *
     * @return
     */
    @POST("user/logout")
    Observable<ServerResponse> logout();

    /**
     * 获取用户信息
     * @return
     */
    @GET("user/info")
    Observable<ServerResponse<UserInfo>> getUserInfo();

    /**
     * 获取用户词库备份的时间
     * @return
     */
    @GET("im/getDict")
    Observable<ServerResponse<Map<String, String>>> lastRecoverTime();

    /**
     * 用户词库恢复
     * @return
     */
    @GET("im/getDict")
    Call<ServerResponse<Map<String, String>>> recover();

    /**
     * 用户词库备份
     * @param file
     * @return
     */
    @Multipart
    @POST("im/saveDict")
    Call<ServerResponse<String>> backup(@Part List<MultipartBody.Part> file);
}
