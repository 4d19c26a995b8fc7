/*
 * Wraps calls to the speech-recognition and translation endpoints of EvnotecImeApi for callers.
 * Each method runs its api call inside safeRequest and hands that result to asFlow, both inherited
 * from NetworkRepository, so callers collect a flow. The methods share no state beyond the
 * injected api.
 */
package net.evnotec.inputmethod.network.repository

import kotlinx.coroutines.flow.Flow
import net.evnotec.inputmethod.network.EvnotecImeApi
import net.evnotec.inputmethod.vo.AsrEngineInfo
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.TencentAsrToken

class AsrRepository(
    private val api: EvnotecImeApi,
) : NetworkRepository() {
    // 腾讯语音识别的
    suspend fun getAsrToken() =
        asFlow(
            safeRequest {
                // Unlike the other token requests, this one passes the literal 2 rather than an
                // endpoint constant from the companion object.
                api.getAsrToken(
                    2,
                )
            },
        )

    // 千问语音识别的
    suspend fun getQwenToken() =
        asFlow(
            safeRequest {
                api.getQwenToken(
                    GET_QWEN_TOKEN,
                )
            },
        )

    /**
     * The caller's type is forwarded unchanged, together with the GET_ASR_TOKEN endpoint.
     */
    suspend fun getAsrTokenSauc(type: Int) =
        asFlow(
            safeRequest {
                api.getAsrInfoSauc(
                    GET_ASR_TOKEN,
                    type,
                )
            },
        )

    suspend fun getAsrEngines() =
        asFlow(
            safeRequest {
                api.getAsrEngines(
                    GET_ASR_ENGINES,
                )
            },
        )

    /**
     * This method and translate forward their arguments directly, with no endpoint constant.
     */
    suspend fun vah(
        requestId: String,
        stream: String,
    ) = asFlow(
        safeRequest {
            api.vah(requestId, stream)
        },
    )

    suspend fun translate(
        query: String,
        from: Int,
        to: Int,
    ) = asFlow(
        safeRequest {
            api.translate(query, from, to)
        },
    )

    /**
     * These endpoints are private, so only this repository supplies them to the api.
     */
    companion object {
        private const val GET_ASR_TOKEN = "https://ai.imevendor.example/aitt/asr/getAsrInfo"
        private const val GET_QWEN_TOKEN = "https://ai.imevendor.example/aitt/asr/getQwenToken"
        private const val GET_ASR_ENGINES = "https://ai.imevendor.example/aitt/asr/getAsrEngines"
    }
}
