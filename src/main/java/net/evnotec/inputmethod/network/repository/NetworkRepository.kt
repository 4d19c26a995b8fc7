/*
 * Base for repositories: safeRequest converts thrown exceptions into an error HttpResult, and
 * asFlow wraps a ready value as a one-item flow.
 */
package net.evnotec.inputmethod.network.repository

import android.content.Context
import com.evnotec.inputmethod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.evnotec.inputmethod.utils.LocalLogUtils
import net.evnotec.inputmethod.vo.HttpResult

open class NetworkRepository {

    /**
     * Must be set before any request fails, because the error message is read from it.
     */
    lateinit var context: Context

    /**
     * Only the emit moves to IO, since data is already computed.
     */
    fun <T> asFlow(data: T) = flow {
        emit(data)
    }.flowOn(Dispatchers.IO)


    /**
     * 安全请求
     * @param block 挂起函数
     * @return HttpResult<T>
     */
    suspend fun <T : Any> safeRequest(block: suspend () -> HttpResult<T>): HttpResult<T> {
        return try {
            block()
        } catch (e: Exception) {
            // 异常捕获
            e.printStackTrace()
            LocalLogUtils.writeLog("tttt", e.message)
            HttpResult.nullReturn(context.getString(R.string.visit_error))
        }
    }
}
