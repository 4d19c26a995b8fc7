/*
 * Room DAO for common_word. findAll streams rows ordered by orders ascending; the lookups and
 * writes run synchronously.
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
interface CommonWordDao {
    @Query("SELECT * FROM common_word ORDER BY orders ASC")
    fun findAll(): Flow<List<CommonWord>>

    @Query("SELECT * FROM common_word where id = :id")
    fun findById(id: Int): CommonWord?

    @Insert
    fun insert(word: CommonWord)

    /**
     * Instead of failing, the list insert replaces rows that clash on id or content.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(words: List<CommonWord>)

    @Update
    fun update(word: CommonWord)

    /**
     * Rows are matched by primary key id; a word with no matching row is skipped.
     */
    @Update
    fun update(words: List<CommonWord>)

    @Delete
    fun delete(word: CommonWord)

    @Delete
    fun delete(words: List<CommonWord>)
}
