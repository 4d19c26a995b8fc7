/*
 * Builds one shared OkHttpClient and, on top of it, a Retrofit InputMethodApi, both created on the
 * first getInstance call. Each request passes the token interceptor first and
 * ServerOverrideInterceptor second. The Retrofit API parses JSON with Gson and returns RxJava2
 * types. The raw client is exposed too, so plain downloads such as HttpRequestdicts go through the
 * same two interceptors.
 */
package com.netease.httpmodule.http;

import com.netease.httpmodule.http.interfaces.InputMethodApi;

import net.evnotec.inputmethod.network.ServerOverrideInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 输入法接口的 Retrofit 客户端（Gson 解析，RxJava2 回调），请求带登录 token。
 * 系统属性 evnotec.server（如 http://127.0.0.1:8080）替换请求的协议、主机和端口（ServerOverrideInterceptor）。
 */
public class HttpClient {
    private static final String TOKEN_HEADER = "Evnotec-Token";
    private static HttpClient instance;
    private final OkHttpClient okHttpClient;
    private final InputMethodApi api;

    /**
     * Interceptors run in the order they are added, so the token header is already set when
     * ServerOverrideInterceptor sees the request.
     */
    private HttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    // The token is read for each request, so a token stored after this client was
                    // built is still sent.
                    String token = token();
                    if (token != null) {
                        builder.header(TOKEN_HEADER, token);
                    }
                    return chain.proceed(builder.build());
                })
                .addInterceptor(new ServerOverrideInterceptor())
                .build();
        api = new Retrofit.Builder()
                .baseUrl(InputMethodApi.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(InputMethodApi.class);
    }

    /**
     * The method is synchronized, so threads racing on the first call still share one client and
     * one connection pool.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public InputMethodApi getApi() {
        return api;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * If TokenManager.getInstance().get() throws IllegalStateException, this returns null and the
     * request goes out without the header instead of failing.
     */
    private static String token() {
        try {
            return TokenManager.getInstance().get();
        } catch (IllegalStateException notInitialised) {
            return null;
        }
    }
}
