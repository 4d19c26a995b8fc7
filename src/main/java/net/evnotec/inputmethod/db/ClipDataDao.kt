/*
 * Room DAO over the clipboard table. The Flow queries re-emit whenever the table changes. The
 * lookup and write calls run synchronously and must stay off the main thread, because the builder
 * does not allow main-thread queries.
 */
package net.evnotec.inputmethod.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ClipDataDao {

    /**
     * Returns at most 100 rows; with no ORDER BY, SQLite decides which rows come back and in what
     * order.
     */
    @Query("SELECT * FROM clipboard LIMIT 100")
    fun findAllLimit100(): Flow<List<ClipData>>

    @Query("SELECT * FROM clipboard")
    fun findAll(): Flow<List<ClipData>>

    @Query("SELECT * FROM clipboard where clip_text=:text LIMIT 1")
    fun findByClipText(text: String): ClipData?

    /**
     * 插入数据
     *
     * @param clipData 剪切板数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(clipData: ClipData)

    @Update
    fun update(clipData: ClipData)

    @Delete
    fun delete(clipData: ClipData)

    @Delete
    fun delete(items: List<ClipData>)

    @Query("DELETE FROM clipboard WHERE clip_text = :text")
    fun deleteByClipText(text: String)

    @Query("DELETE FROM clipboard")
    fun deleteAll()
}
