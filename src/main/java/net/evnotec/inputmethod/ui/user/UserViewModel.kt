/*
 * Wraps UserRepository for the user screens, and on logout clears the locally held login and
 * membership state.
 */
package net.evnotec.inputmethod.ui.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isInnerTestVersion
import net.evnotec.inputmethod.network.TokenManager
import net.evnotec.inputmethod.network.repository.UserRepository

class UserViewModel(private val repository: UserRepository) : ViewModel() {

    suspend fun getImeUser() = repository.getImeUser()

    fun logout() {
        // The repository logout runs in the background while the token and flags below are cleared
        // at once, so the caller can finish immediately after calling this.
        viewModelScope.launch {
            repository.logout()
        }
        EvnotecIme.innerCheckSuccess = !isInnerTestVersion()
        TokenManager.getInstance().save("")
        EvnotecIme.setVipChanged(false)
        EvnotecIme.isSvip = false
    }

    suspend fun getTestCode() = repository.innerTestCode()

    suspend fun verifyInnerTest() = repository.verifyTestCode()
}
