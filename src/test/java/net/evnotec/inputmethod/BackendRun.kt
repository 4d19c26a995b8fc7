package net.evnotec.inputmethod

import android.os.Looper
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.TokenManager
import net.evnotec.inputmethod.server.BackendStandIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app against the backend stand-in: starts it, and waits for requests the screens make. */
object BackendRun {
    @JvmStatic
    fun start(): BackendStandIn {
        return BackendStandIn.startForApp()
    }

    /** Signs in with a SoundBack code the server issues, through the app's repository, and keeps the token as a login does. */
    @JvmStatic
    fun signIn(server: BackendStandIn, phone: String) {
        val users = EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), RepositoryEntryPoints::class.java).userRepository()
        val user = runBlocking(Dispatchers.IO) { users.loginByCode(server.issueSoundBackCode(phone)).first() }
        TokenManager.getInstance().save(user.data!!.token)
    }

    /** Runs the main looper until [done] holds (requests run on IO threads and answer on the main thread). */
    @JvmStatic
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}
