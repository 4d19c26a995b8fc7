/*
 * Turns request parameters into a query string, an HMAC-SHA1 signature and a request address.
 * encode URL-encodes each value into a key-sorted TreeMap, createUrl joins that map, and
 * createSign and createRequestUrl both put the joined string after the appId.
 */
package net.evnotec.inputmethod.speech.tencent

import android.util.Base64
import java.net.URLEncoder
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 腾讯云实时语音识别的请求地址与签名：参数按名称排序拼成 k=v&k=v，签名为 HmacSHA1 后的 Base64
 */
object SignHelper {

    /**
     * Pairs come out in the map's own iteration order with no further encoding, so a TreeMap {a=1,
     * b=2} gives a=1&b=2.
     */
    fun createUrl(params: Map<String, String>): String =
        params.entries.joinToString("&") { "${it.key}=${it.value}" }

    /**
     * 签名原文为 前缀 + appId + "?" + 参数串
     */
    fun createSign(prefix: String, paramsUrl: String, appId: String, secretKey: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA1"))
        val raw = mac.doFinal("$prefix$appId?$paramsUrl".toByteArray(Charsets.UTF_8))
        // NO_WRAP keeps the 28-character Base64 form of the 20-byte digest on one line.
        return Base64.encodeToString(raw, Base64.NO_WRAP)
    }

    fun encode(params: Map<String, String>): TreeMap<String, String> {
        val encoded = TreeMap<String, String>()
        params.forEach { (key, value) -> encoded[key] = URLEncoder.encode(value, "UTF-8") }
        return encoded
    }

    fun createRequestUrl(baseUrl: String, paramsUrl: String, appId: String): String =
        "$baseUrl$appId?$paramsUrl"
}
