package net.evnotec.inputmethod.ui.dict

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.server.BackendStandIn
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The online list, a download into cells/, and the local selection of at most 20. */
@RunWith(RobolectricTestRunner::class)
class CellDictTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesUtils.getSharedPreferences(app)
    private val key = app.getString(R.string.pref_selected_cell_dict_key)
    private lateinit var server: BackendStandIn

    @Before
    fun startServer() {
        server = BackendRun.start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun downloadOneAndSelectIt() {
        val file = "一心一意 yi'xin'yi'yi 100\n".toByteArray()
        val id = server.addCellDict("成语", "一心一意", 1, file)
        val screen = Robolectric.buildActivity(CellDictActivity::class.java).setup()
        downloadFirst(screen)
        BackendRun.until("the download") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cell_dict_load_success) }
        // The file lands under cells in the external files dir, named after the dictionary with a
        // .data ending.
        assertArrayEquals(file, File(app.getExternalFilesDir(null), "cells/成语.data").readBytes())
        assertEquals(1, server.downCount(id))
        assertEquals(setOf("成语"), prefs.getStringSet(key, null))

        screen.get().binding.viewPager.currentItem = 0
        assertTrue(localRow(screen, "成语").isChecked)
    }

    @Test
    fun atMostTwentySelected() {
        val cells = File(app.getExternalFilesDir(null), "cells").apply { mkdirs() }
        // The %02d format gives the names 词库01 to 词库20; 词库21 is a 21st local file that is left
        // unselected.
        val twenty = (1..20).map { "词库%02d".format(it) }
        (twenty + "词库21").forEach { File(cells, "$it.data").writeText("") }
        // commit writes at once, so the activity reads the full set of 20 when it starts.
        prefs.edit().putStringSet(key, twenty.toSet()).commit()
        server.addCellDict("新词库", "", 0, ByteArray(1))
        val screen = Robolectric.buildActivity(CellDictActivity::class.java).setup()
        downloadFirst(screen)
        BackendRun.until("the download") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_max_loaded_cell_dict) }
        assertFalse(prefs.getStringSet(key, null)!!.contains("新词库"))

        screen.get().binding.viewPager.currentItem = 0
        // Resetting clears the download's toast, so the next check sees only a toast from the
        // click.
        ShadowToast.reset()
        val extra = localRow(screen, "词库21")
        extra.performClick()
        assertFalse(extra.isChecked)
        assertEquals(app.getString(R.string.toast_max_loaded_cell_dict), ShadowToast.getTextOfLatestToast())
        // Unchecking 词库01 leaves 19 selected, so 词库21 can then be checked.
        localRow(screen, "词库01").performClick()
        localRow(screen, "词库21").performClick()
        assertTrue(localRow(screen, "词库21").isChecked)
        // The selection is read from preferences after pause and is expected to be 词库02 to 词库20
        // plus 词库21, again 20 names.
        screen.pause()
        assertEquals(twenty.drop(1).toSet() + "词库21", prefs.getStringSet(key, null))
    }

    private fun downloadFirst(screen: ActivityController<CellDictActivity>) {
        screen.get().binding.viewPager.currentItem = 1
        var row: View? = null
        BackendRun.until("the online list") {
            layOut(screen)
            val online = screen.get().supportFragmentManager.fragments.filterIsInstance<OnlineWordBankFragment>().firstOrNull()
            // The online fragment's root view is the RecyclerView; the holder for the first row is
            // null until binding and layout have happened.
            row = (online?.view as RecyclerView?)?.findViewHolderForAdapterPosition(0)?.itemView
            row != null
        }
        row!!.findViewById<View>(R.id.download).performClick()
    }

    private fun localRow(screen: ActivityController<CellDictActivity>, name: String): CheckBox {
        var row: CheckBox? = null
        BackendRun.until("the local list") {
            layOut(screen)
            val list = screen.get().findViewById<RecyclerView>(R.id.list)
            // Each child of the local list is a CheckBox whose text is the dictionary name; only
            // rows that have been laid out are children.
            row = (0 until (list?.childCount ?: 0)).map { list.getChildAt(it) as CheckBox }.find { it.text.toString() == name }
            row != null
        }
        return row!!
    }

    private fun layOut(screen: ActivityController<CellDictActivity>) {
        val root = screen.get().window.decorView
        // A tall exact height lets the rows used in these tests be laid out together, rather than
        // only those that fit one screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 8000)
    }
}
