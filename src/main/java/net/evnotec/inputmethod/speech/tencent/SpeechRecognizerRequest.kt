/*
 * Holds the parameters of one recognition request and flattens them into a key-sorted string map
 * for signing and for the request address. Instances come only from init. Callers then set the
 * remaining fields and call toTreeMap. A null secretid or voiceId is left out of the map, and so
 * is a null or empty hotword list.
 */
package net.evnotec.inputmethod.speech.tencent

import java.util.TreeMap

/**
 * 腾讯云实时语音识别（v2）的请求参数，toTreeMap 按参数名排序后用于签名和拼接请求地址
 */
class SpeechRecognizerRequest private constructor() {
    var secretid: String? = null
    var timestamp: Long = 0
    var expired: Long = 0
    var nonce: Long = 0
    var engineModelType: String = "16k_zh"
    var voiceId: String? = null
    var voiceFormat: Int = 1
    var needVad: Int = 1
    var filterPunc: Int = 0
    var hotwordList: String? = null

    fun toTreeMap(): TreeMap<String, String> {
        val map = TreeMap<String, String>()
        secretid?.let { map["secretid"] = it }
        map["timestamp"] = timestamp.toString()
        map["expired"] = expired.toString()
        map["nonce"] = nonce.toString()
        map["engine_model_type"] = engineModelType
        voiceId?.let { map["voice_id"] = it }
        map["voice_format"] = voiceFormat.toString()
        map["needvad"] = needVad.toString()
        map["filter_punc"] = filterPunc.toString()
        if (!hotwordList.isNullOrEmpty()) map["hotword_list"] = hotwordList!!
        return map
    }

    companion object {
        fun init(): SpeechRecognizerRequest = SpeechRecognizerRequest().apply {
            // The remainder keeps the nonce below one billion; for example, 12,345,678,901 ms
            // gives 345,678,901.
            nonce = (System.currentTimeMillis() % 1000000000L)
        }
    }
}
