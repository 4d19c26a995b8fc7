/*
 * Fetches the latest app version record through the API; safeRequest and asFlow from
 * NetworkRepository wrap the call so callers collect the result as a flow.
 */
package net.evnotec.inputmethod.network.repository

import kotlinx.coroutines.flow.Flow
import net.evnotec.inputmethod.network.EvnotecImeApi
import net.evnotec.inputmethod.vo.AppVer
import net.evnotec.inputmethod.vo.HttpResult

class UpdateRepository(private val api: EvnotecImeApi) : NetworkRepository() {

    /**
     * get latest app version to update
     */
    suspend fun getLatestAppVer(): Flow<HttpResult<AppVer>> {
        // The query is fixed, so every call asks about the same package.
        val url = "https://update.example/v2/app/latest?packageName=com.evnotec.inputmethod"
        return asFlow(
                safeRequest {
                    api.getLatestAppVer(url)
                }
        )
    }

}
