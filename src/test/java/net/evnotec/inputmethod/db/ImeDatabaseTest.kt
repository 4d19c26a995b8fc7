/*
 * Checks the Room database behind clips and common words: reads and writes through the
 * repositories, the duplicate-content rules of the two common-word inserts, and opening a
 * version-1 file. Each test creates its own database through ImeDatabase.createDatabase and closes
 * it at the end. The io helper runs the suspending repository calls on the IO dispatcher and
 * blocks the test thread until they finish.
 */
package net.evnotec.inputmethod.db

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImeDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Blocks until the suspending block finishes on Dispatchers.IO and returns its value, so the
     * assertions run in order.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun storesAndReadsClipDataAndCommonWords() {
        val db = ImeDatabase.createDatabase(context)
        val clips = ClipDataRepository(db.clipDataDao())
        val words = CommonWordRepository(db.commonWordDao())
        io {
            clips.insert(ClipData().apply { clipData = "你好"; updateTime = 1 })
            clips.insert(ClipData().apply { clipData = "再见"; updateTime = 2 })
            val found = clips.findByClipText("你好")!!
            found.updateTime = 3
            clips.update(found)
            assertEquals(3L, clips.findByClipText("你好")!!.updateTime)
            // The stored update time reads back as 3, showing update() changed the existing row
            // rather than adding one.
            assertEquals(listOf("你好", "再见"), clips.findAll().first().map { it.clipData })
            clips.deleteByClipText("再见")
            assertNull(clips.findByClipText("再见"))

            words.insert(CommonWord().apply { content = "晚安"; orders = 2 })
            words.insert(CommonWord().apply { content = "早安"; orders = 1 })
            // Returned by orders ascending, not insertion order: 早安 with 1 comes before 晚安 with 2.
            assertEquals(listOf("早安", "晚安"), words.findAll().first().map { it.content })
        }
        db.close()
    }

    @Test
    fun commonWordInsertRulesOnDuplicateContent() {
        val db = ImeDatabase.createDatabase(context)
        val words = CommonWordRepository(db.commonWordDao())
        io {
            words.insert(CommonWord().apply { content = "收到" })
            // A second single insert with the same content fails with a constraint error instead
            // of being ignored.
            val duplicate = runCatching { words.insert(CommonWord().apply { content = "收到" }) }
            assertTrue(duplicate.exceptionOrNull() is SQLiteConstraintException)
            // the list insert replaces the row with the same content
            words.insert(listOf(CommonWord().apply { content = "收到"; orders = 5 }))
            val all = words.findAll().first()
            // Exactly one row is left, and it holds the orders of the replacing insert.
            assertEquals(1, all.size)
            assertEquals(5, all[0].orders)
        }
        db.close()
    }

    @Test
    fun migratesVersion1KeepingClipboard() {
        // The file name the test expects createDatabase to open, so the old schema is found there.
        val file = context.getDatabasePath("evnotec_ime.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // Builds the version-1 schema by hand: the clipboard table only, with one row.
            it.execSQL("CREATE TABLE `clipboard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `clip_text` TEXT)")
            it.execSQL("INSERT INTO clipboard (user_id, update_time, clip_text) VALUES (0, 1, 'old')")
            it.version = 1
        }
        // Opening it must bring it up to the current version while keeping the old clip and adding
        // a usable common-word table.
        val db = ImeDatabase.createDatabase(context)
        io {
            assertEquals("old", db.clipDataDao().findByClipText("old")!!.clipData)
            db.commonWordDao().insert(CommonWord().apply { content = "新词" })
            assertEquals(1, db.commonWordDao().findAll().first().size)
        }
        db.close()
    }
}
