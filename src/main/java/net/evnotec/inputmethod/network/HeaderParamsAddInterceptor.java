/*
 * Signs and decorates each request that passes through this OkHttp interceptor. intercept reloads
 * the stored token, and convert collects the request's form fields or query parameters plus an app
 * id and a millisecond timestamp. SignUtil.sign hashes that map with the app key. The request is
 * then rebuilt with the same app id and timestamp as query parameters, and with user-agent, token,
 * version, device and signature headers, before the chain proceeds.
 */
package net.evnotec.inputmethod.network;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.evnotec.inputmethod.EvnotecImeApplication;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HeaderParamsAddInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // refresh rereads the token from preferences on every request, so a token written by
        // TokenManager.save is used at once. getInstance throws IllegalStateException if
        // TokenManager.init has not run.
        String token = TokenManager.getInstance().refresh();
        Request request = chain.request();
        Map<String, String> paramsMap = convert(request);
        String sign;
        final String APP_KEY = "YOUR_APP_KEY";
        // A signing failure becomes an unchecked exception that leaves intercept before proceed,
        // so the request is never sent without a signature.
        try {
            sign = SignUtil.sign(paramsMap, APP_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("sign error");
        }

        // The query copy of Millis is taken from paramsMap rather than from a new clock reading,
        // so the URL carries exactly the timestamp that was signed.
        HttpUrl newUrl = request.url().newBuilder()
                .addQueryParameter("app_id", "6")
                .addQueryParameter("Millis", paramsMap.get("Millis"))
                .build();

        // Removing the header first leaves a single User-Agent, set to the platform's http.agent
        // system property; addHeader alone would append a second one.
        Request.Builder builder = request.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", System.getProperty("http.agent"));

        // A null or empty token only omits the header, so requests made without a saved token
        // still go out.
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Evnotec-Token", token);
        }
        builder.addHeader("App-Version", "8.2.7")
                .addHeader("App-Code", String.valueOf(72))
                .addHeader("Device-Model", Build.MODEL)
                .addHeader("Device-Id", EvnotecImeApplication.Companion.getDeviceId())
                .addHeader("sign", sign)
                .url(newUrl);
        builder.addHeader("Millis", String.valueOf(System.currentTimeMillis()));
        try {
            return chain.proceed(builder.build());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the map that gets signed. POST form bodies contribute every field, and a repeated
     * name keeps its last value. POST multipart bodies and GET requests contribute their URL query
     * parameters with empty values dropped. Other methods contribute nothing of their own. app_id
     * and Millis are put last and overwrite any input with the same name. Example: GET ?q=ab&x=
     * yields q=ab, app_id=6 and Millis at the current time.
     */
    public final Map<String, String> convert(Request request) {
        Map<String, String> paramsMap = new HashMap<>();
        if ("POST".equals(request.method())) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                FormBody bodyForm = (FormBody) body;
                for (int i = 0; i < bodyForm.size(); i++) {
                    paramsMap.put(bodyForm.name(i), bodyForm.value(i));
                }
            } else if (body instanceof MultipartBody) {
                HttpUrl url = request.url();
                for (String name : url.queryParameterNames()) {
                    String parameter = url.queryParameter(name);
                    if (!TextUtils.isEmpty(parameter)) {
                        paramsMap.put(name, parameter);
                    }
                }
            }
        } else if ("GET".equals(request.method())) {
            HttpUrl url = request.url();
            for (String name : url.queryParameterNames()) {
                String parameter = url.queryParameter(name);
                if (!TextUtils.isEmpty(parameter)) {
                    paramsMap.put(name, parameter);
                }
            }
        }
        paramsMap.put("app_id", "6");
        paramsMap.put("Millis", String.valueOf(System.currentTimeMillis()));
        return paramsMap;
    }

}
