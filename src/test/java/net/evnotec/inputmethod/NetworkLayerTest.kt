package net.evnotec.inputmethod

import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.server.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The graph's repositories turn a request that reaches no server into a failed HttpResult. */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    @Test
    fun unreachableServerGivesAFailedResult() {
        val app = RuntimeEnvironment.getApplication()
        val users = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java).userRepository()
        BackendStandIn.startForApp().stop()
        // a request that never reaches a server comes back as a failed result, not an exception
        val down = runBlocking(Dispatchers.IO) { users.logout().first() }
        assertFalse(down.isSuccessful)
        assertEquals(app.getString(R.string.visit_error), down.msg)
    }
}
