/*
 * Connects the login screen to UserRepository: both login calls return the repository's HttpResult
 * flows, and loginSuccess, given a user, stores its token and may switch the voice input engine.
 */
package net.evnotec.inputmethod.ui.user.login

import android.content.Context

import androidx.lifecycle.ViewModel

import com.evnotec.inputmethod.R

import kotlinx.coroutines.flow.Flow

import net.evnotec.inputmethod.network.SignUtil
import net.evnotec.inputmethod.network.TokenManager
import net.evnotec.inputmethod.network.repository.UserRepository
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.HttpResult
import net.evnotec.inputmethod.vo.ImeUser

class LoginViewModel(private val repository: UserRepository) : ViewModel() {

    suspend fun login(account: String?, password: String?): Flow<HttpResult<ImeUser>> {
        // A null account is sent as empty, and the password's bytes go through
        // SignUtil.encryptionMD5 first.
        return repository.login(account.orEmpty(), SignUtil.encryptionMD5(password?.toByteArray()))
    }

    suspend fun loginByCode(code: String?): Flow<HttpResult<ImeUser>> {
        return repository.loginByCode(code.orEmpty())
    }

    fun loginSuccess(user: ImeUser, context: Context) {
        TokenManager.getInstance().save(user.token)
        // voiceUse may be null, and only an explicit true changes the preference.
        if (true == user.voiceUse) {
            SharedPreferencesUtils.getSharedPreferences(context).edit().let {
                it.putString(
                    context.getString(R.string.pref_voice_input_engine_key),
                    "net.evnotec.qwen.VOICE_INPUT"
                )
                it.apply()
            }
        }
    }
}
