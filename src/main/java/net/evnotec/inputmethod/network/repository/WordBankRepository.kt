/*
 * Reaches the word bank endpoints through the API: a raw file download by URL, the cell dictionary
 * list, and a download-count increment by id. The last two go through safeRequest and asFlow; the
 * download builds its own flow.
 */
package net.evnotec.inputmethod.network.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.evnotec.inputmethod.network.EvnotecImeApi
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.WordBank
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class WordBankRepository(private val api: EvnotecImeApi) : NetworkRepository() {

    suspend fun downloadWordBank(url: String): Flow<Response<ResponseBody>> {
        // An exception during the download is turned into an emitted 400 error response with a
        // fixed message body, so collectors get a Response either way; flowOn runs the request on
        // the IO dispatcher.
        return flow { emit(api.downloadFileWithDynamicUrlSync(url)) }
                .catch { emit(Response.error(400, "访问出错".toResponseBody())) }
                .flowOn(Dispatchers.IO)
    }

    suspend fun getCellDict(): Flow<HttpResult<List<WordBank>>> {
        return asFlow(
                safeRequest {
                    api.getCellDict()
                }
        )
    }

    suspend fun addDownCount(id: Int): Flow<HttpResult<String>> {
        return asFlow(
                safeRequest {
                    api.addCellDictDownCount(id)
                }
        )
    }
}
