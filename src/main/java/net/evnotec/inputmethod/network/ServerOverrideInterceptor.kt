/*
 * Rewrites only the scheme, host and port of each OkHttp request URL, keeping path, query, method,
 * headers and body.
 */
package net.evnotec.inputmethod.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 系统属性 evnotec.server（如 http://localhost:8080）设置时，请求的协议、主机和端口换成它；
 * 未设置时请求不变。测试与启动命令用它指向本地的服务端替身。
 */
class ServerOverrideInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The property is read for every request; a value toHttpUrlOrNull cannot parse is treated
        // like an unset one.
        val server = System.getProperty("evnotec.server")?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
