/*
 * Downloads a file from a caller-given URL, emitting the raw Retrofit response as a one-item flow.
 */
package net.evnotec.inputmethod.network.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.evnotec.inputmethod.network.EvnotecImeApi
import okhttp3.ResponseBody
import retrofit2.Response

class DownloadRepository(val api: EvnotecImeApi) : NetworkRepository() {

    /**
     * The request runs only at collection, on IO, and its exceptions reach the collector uncaught.
     */
    suspend fun download(url: String): Flow<Response<ResponseBody>> = flow {
        val response = api.downloadFileWithDynamicUrlSync(url)
        emit(response)
    }.flowOn(Dispatchers.IO)
}
