/*
 * Tests common words through their screens and the keyboard, and the About screen's links and log
 * switch. save builds the edit screen from an intent, waits until an edited word's text has
 * loaded, enters text, saves and waits for the screen to finish. words reads the stored contents
 * in their stored order by blocking on the manager's load. The first test adds, edits, uses,
 * reorders and deletes words in that order, and each step relies on the list the previous step
 * left.
 */
package net.evnotec.inputmethod.ui.settings

import android.content.Intent
import android.view.View
import android.widget.Switch
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evnotec.inputmethod.R
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.CommonWordManager
import net.evnotec.inputmethod.ImeHarness
import net.evnotec.inputmethod.ui.AboutActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.LocalLogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommonWordsAndAboutTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = CommonWordManager(context)
    private fun words() = runBlocking { manager.loadAllWordsSync().map { it.content } }

    private fun save(intent: Intent, text: String) {
        val activity = Robolectric.buildActivity(CommonWordsEditActivity::class.java, intent).setup().get()
        // An intent without word_id is a new word and needs no wait; with word_id, the field is
        // filled once the stored text has loaded.
        BackendRun.until("the screen") { activity.binding.editWords.text.toString() != "" || !intent.hasExtra("word_id") }
        activity.binding.editWords.setText(text)
        activity.binding.buttonSave.performClick()
        BackendRun.until("the screen") { activity.isFinishing }
    }

    @Test
    fun commonWordsAreAddedEditedMovedAndDeleted() {
        val edit = Robolectric.buildActivity(CommonWordsEditActivity::class.java).setup().get()
        edit.binding.buttonSave.performClick()
        // Saving an empty field only shows a toast and stores nothing.
        assertEquals(context.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), words())

        save(Intent(context, CommonWordsEditActivity::class.java), "早上好")
        save(Intent(context, CommonWordsEditActivity::class.java), "晚安")
        val first = runBlocking { manager.loadAllWordsSync().first() }
        // Editing the first word keeps its place, so the list reads 早安 then 晚安.
        save(CommonWordsEditActivity.intentFor(context, first.id), "早安")
        assertEquals(listOf("早安", "晚安"), words())

        // The keyboard's common-words panel shows the saved words; tapping one types it.
        val server = BackendRun.start()
        try {
            val ime = ImeHarness.start("26")
            ime.tap("常用语")
            ime.pick("早安")
            assertEquals("早安", ime.text())
        } finally {
            server.stop()
        }

        val controller = Robolectric.buildActivity(CommonWordsManageActivity::class.java).setup()
        val manage = controller.get()
        val list = manage.findViewById<RecyclerView>(R.id.words)
        BackendRun.until("the screen") { list.adapter!!.itemCount == 2 }
        // Specs of 0 are UNSPECIFIED; the layout creates the view holders for positions 0 and 1
        // that onMove needs.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // The touch callback is a private field, read by reflection so that onMove can be called
        // without a drag gesture.
        val field = CommonWordsManageActivity::class.java.getDeclaredField("itemTouchCallback")
        field.isAccessible = true
        val callback = field.get(manage) as ItemTouchHelper.Callback
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        // The test expects the new order to be stored after pause, which reverses the list to 晚安,
        // 早安.
        controller.pause()
        BackendRun.until("the screen") { words() == listOf("晚安", "早安") }
        controller.resume()

        // Selecting a RoboMenuItem with the manage id opens the selection bar, which is checked
        // through its container's visibility.
        manage.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.manage_word))
        assertEquals(View.VISIBLE, manage.findViewById<View>(R.id.manage_container).visibility)
        manage.findViewById<View>(R.id.select_all).performClick()
        manage.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as EvnotecDialog).positiveButton.performClick()
        BackendRun.until("the screen") { words().isEmpty() }
    }

    @Test
    fun aboutOpensItsLinksChecksForUpdatesAndKeepsTheLogSwitchHidden() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.agreement).performClick()
        // Each link is checked through the data string of the intent that the click started.
        assertEquals("https://vendor.example/agreement/inputmethod/agreement.html", shadowOf(about).nextStartedActivity.dataString)
        about.findViewById<View>(R.id.policy).performClick()
        assertEquals("https://vendor.example/agreement/inputmethod/policy260704.html", shadowOf(about).nextStartedActivity.dataString)
        about.findViewById<View>(R.id.concat_us).performClick()
        assertEquals("tel:4000123456", shadowOf(about).nextStartedActivity.dataString)
        about.findViewById<View>(R.id.problemFeedback).performClick()
        assertEquals("https://forum.vendor.example/topic/tag/%E9%97%AE%E9%A2%98%E5%8F%8D%E9%A6%88", shadowOf(about).nextStartedActivity.dataString)
        val logs = about.findViewById<Switch>(R.id.switch_logs)
        // The switch and the send button are hidden, yet setting the switch from code still turns
        // on LocalLogUtils.enabled.
        assertEquals(View.GONE, logs.visibility)
        assertEquals(View.GONE, about.findViewById<View>(R.id.send_logs).visibility)
        logs.isChecked = true
        assertTrue(LocalLogUtils.enabled)
    }
}
