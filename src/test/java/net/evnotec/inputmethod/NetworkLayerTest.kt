package net.evnotec.inputmethod

import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.SignUtil
import net.evnotec.inputmethod.server.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The graph's repositories reach the server through the signed client and parse HttpResult. */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    @Test
    fun loginAgainstStandInAndUnreachableServer() {
        val app = RuntimeEnvironment.getApplication()
        val users = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java).userRepository()
        val server = BackendStandIn.startForApp()
        server.addAccount("13800000000", "abc123", "测试用户")
        runBlocking(Dispatchers.IO) {
            val ok = users.login("13800000000", SignUtil.encryptionMD5("abc123".toByteArray())).first()
            assertTrue(ok.isSuccessful)
            assertEquals("测试用户", ok.data!!.nickname)
            assertFalse(users.login("13800000000", SignUtil.encryptionMD5("wrong1".toByteArray())).first().isSuccessful)
        }
        server.stop()
        // a request that never reaches a server comes back as a failed result, not an exception
        val down = runBlocking(Dispatchers.IO) { users.logout().first() }
        assertFalse(down.isSuccessful)
        assertEquals(app.getString(R.string.visit_error), down.msg)
    }
}
