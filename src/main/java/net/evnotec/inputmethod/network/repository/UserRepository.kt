/*
 * Exposes the user, backup, dictionary and test-code endpoints of EvnotecImeApi as Flows. Most
 * methods pass the API call through the inherited safeRequest and asFlow to get a Flow of
 * HttpResult. getUserDict is the exception: it returns the raw Retrofit Response and does its own
 * error handling on the IO dispatcher. saveUserDict first packs its bytes with getMultiples.
 */
package net.evnotec.inputmethod.network.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.evnotec.inputmethod.deviceInfoAndBrand
import net.evnotec.inputmethod.network.EvnotecImeApi
import net.evnotec.inputmethod.testDeviceInfo
import net.evnotec.inputmethod.vo.Backup
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.ImeUser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class UserRepository(val api: EvnotecImeApi) : NetworkRepository() {

    suspend fun login(phone: String, password: String): Flow<HttpResult<ImeUser>> {
        return asFlow(safeRequest { api.login(phone, password) })
    }

    suspend fun loginByCode(code: String): Flow<HttpResult<ImeUser>> {
        return asFlow(safeRequest { api.loginBy(code) })
    }

    suspend fun logout(): Flow<HttpResult<String>> {
        return asFlow(safeRequest { api.logout() })
    }

    suspend fun getImeUser(): Flow<HttpResult<ImeUser>> {
        return asFlow(safeRequest { api.getImeUser() })
    }

    suspend fun refreshToken(): Flow<HttpResult<String>> {
        return asFlow(safeRequest { api.refreshToken() })
    }

    suspend fun getBackupSettings(): Flow<HttpResult<Backup>> {
        return asFlow(safeRequest { api.getBackupSettings() })
    }

    suspend fun backupSettings(content: String): Flow<HttpResult<String>> {
        return asFlow(safeRequest { api.backup(content) })
    }

    suspend fun saveUserDict(data: ByteArray): Flow<HttpResult<String>> {
        // The dictionary bytes travel as the single multipart part built by getMultiples, using
        // the default "file" name.
        return asFlow(safeRequest { api.saveUserDict(getMultiples(data)) })
    }

    suspend fun getUserDict(url: String): Flow<Response<ResponseBody>> {
        return flow {
            emit(api.downloadFileWithDynamicUrlSync(url))
        }.catch { _ ->
            emit(Response.error(400, "访问出错".toResponseBody()))
        }.flowOn(Dispatchers.IO)
    }

    suspend fun innerTestCode(): Flow<HttpResult<String>> {
        return asFlow(safeRequest { api.innerTestCode(testDeviceInfo) })
    }

    suspend fun verifyTestCode(): Flow<HttpResult<Boolean>> {
        // testDeviceInfo and deviceInfoAndBrand are top-level values read at call time, not stored
        // in this repository.
        return asFlow(safeRequest { api.verifyTestCode(testDeviceInfo, deviceInfoAndBrand) })
    }

    /**
     * 将文件转为MultipartBody
     * @param data 字节数组
     * @param fileName 文件名字
     */
    fun getMultiples(
        data: ByteArray,
        fileName: String = "file"
    ): List<MultipartBody.Part> {
        // The form field is always "file"; fileName only sets the part's filename. Empty data
        // still yields one zero-length part.
        val premultipartBody = MultipartBody.Builder()
            .addFormDataPart("file", fileName, data.toRequestBody("multipart/form-data".toMediaTypeOrNull()))
            .build()
        // Only the parts are kept, so the caller's multipart request supplies its own boundary.
        return premultipartBody.parts
    }
}
