/*
 * Gates the keyboard on server-side permission checks and writes the outcomes into static flags on
 * EvnotecIme. innerCheck asks the repository to verify a test code, but only for inner-test
 * builds. checkVip fetches the user record to set the VIP and voice flags, and falls back to a
 * locally cached VIP timestamp when the request fails. refreshToken renews the stored token when
 * TokenManager asks for it, then runs the caller's block. Both last-check timestamps use uptime
 * and live only in this instance, so a new PermitChecker starts with no throttling.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.os.SystemClock
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.TokenManager
import net.evnotec.inputmethod.network.repository.UserRepository
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.ImeUser

/**
 * Checks inner-test access and VIP state against the server and pushes the results into EvnotecIme.
 */
class PermitChecker(private val context: Context) {

    /**
     * Resolved through the Hilt entry point on every access rather than stored in a field.
     */
    val repository: UserRepository
        get() = EntryPointAccessors.fromApplication(
            context,
            RepositoryEntryPoints::class.java
        ).userRepository()

    /**
     * Uptime in ms of the last successful inner check; 0 means never, which forces a server call.
     */
    private var lastInnerCheckTime = 0L

    /**
     * Uptime of the last successful user fetch; it stays 0 after failures and 403 responses.
     */
    private var lastVipCheckTime = 0L

    suspend fun innerCheck() {
        // 12 hours between inner test checks
        if (!isInnerTestVersion() || (lastInnerCheckTime > 0 && SystemClock.uptimeMillis() - lastInnerCheckTime < 43200000L)) {
            LogUtils.v("InnerTest", "inner test success")
            EvnotecIme.innerCheckSuccess = true
            return
        }
        // Every emitted result is handled. A non-zero code leaves the flag and timestamp
        // untouched, and null data counts as a failure.
        repository.verifyTestCode().collect {
            if (it.code == 0) {
                val success = it.data ?: false
                EvnotecIme.innerCheckSuccess = success
                LogUtils.v("InnerTest", "inner test success ${success}")
                if (success) {
                    lastInnerCheckTime = SystemClock.uptimeMillis()
                }
            }
        }
    }

    suspend fun checkVip() {
        val token = TokenManager.getInstance().get()
        // Without a token no lookup happens, and the VIP flags keep whatever value they had.
        if (token.isNullOrEmpty()) {
            LogUtils.v("PermitChecker", "ignore check,token is empty")
            return
        }
        // 30 minutes between vip checks
        if (EvnotecIme.isVip && lastVipCheckTime > 0 && SystemClock.uptimeMillis() - lastVipCheckTime < 1800000L) {
            LogUtils.v("PermitChecker", "ignore check,check time less than gap")
            return
        }
        // Only the first emission is used; an empty flow yields null, which falls through to the
        // cache branch.
        val result = getUserInfo().firstOrNull()
        LogUtils.v("PermitChecker", "check user ${result}")
        // A 403 revokes both VIP and SVIP. The token is cleared and the toast shown only if a
        // token is still stored.
        if (result != null && (result.code == 403)) {
            if (!TokenManager.getInstance().get().isNullOrEmpty()) {
                TokenManager.getInstance().save("")
                context.showShortToast(result.msg)
            }
            EvnotecIme.setVipChanged(false)
            EvnotecIme.isSvip = false
        } else {
            if (result != null && result.isSuccessful) {
                // voiceUse drives isSvip and imeUse drives VIP; missing data counts as false for
                // both.
                EvnotecIme.isSvip = result.data?.voiceUse ?: false
                EvnotecIme.setVipChanged(result.data?.imeUse ?: false)
                lastVipCheckTime = SystemClock.uptimeMillis()
            } else {
                //查询失败，恢复为缓存时间内的判断方式
                val cacheTime = SharedPreferencesUtils.getSharedPreferences(context)
                    .getLong(context.getString(R.string.pref_vip_cache_time_key), 0)
                // cached vip state stays valid for 24 hours
                if (System.currentTimeMillis() - cacheTime <= 86400000L && System.currentTimeMillis() > cacheTime) {
                    EvnotecIme.setVipChanged(true, false)
                } else {
                    EvnotecIme.setVipChanged(false)
                    EvnotecIme.isSvip = false
                }
            }
        }
    }

    suspend fun refreshToken(func: suspend () -> Unit) {
        if (TokenManager.getInstance().shouldRefresh()) {
            // The caller's block runs only after a successful refresh. A failure on an inner-test
            // build marks the inner check failed, and a null first result does nothing at all.
            repository.refreshToken().firstOrNull()?.run {
                if (isSuccessful) {
                    TokenManager.getInstance().save(data as String)
                    func()
                } else {
                    if (isInnerTestVersion()) {
                        EvnotecIme.innerCheckSuccess = false
                    }
                }
            }
        } else {
            // When no refresh is needed, an empty token blocks the block only on inner-test
            // builds; other builds run it even without a token.
            if (TokenManager.getInstance().get().isNullOrEmpty() && isInnerTestVersion()) {
                EvnotecIme.innerCheckSuccess = false
            } else {
                func()
            }
        }
    }

    /**
     * Returns the repository flow unchanged; checkVip consumes only its first element.
     */
    suspend fun getUserInfo(): Flow<HttpResult<ImeUser>> = repository.getImeUser()
}
