/*
 * Gson target for one recognition message. The JSON keys voice_id, final, slice_type and
 * voice_text_str fill the camel-case fields, and absent numbers stay 0.
 */
package net.evnotec.inputmethod.speech.tencent

import com.google.gson.annotations.SerializedName

/**
 * 腾讯云实时语音识别返回的消息：final 为 1 表示识别结束，result 为当前分片的识别结果
 */
class SpeechRecognizerResponse {
    var code: Int = 0
    var message: String? = null
    @SerializedName("voice_id")
    var voiceId: String? = null
    @SerializedName("final")
    var end: Int = 0
    var result: Result? = null

    class Result {
        @SerializedName("slice_type")
        var sliceType: Int = 0
        @SerializedName("voice_text_str")
        var voiceTextStr: String? = null
    }
}
