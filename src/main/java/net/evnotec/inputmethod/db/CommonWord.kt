/*
 * Room row for a common word: id is generated on insert, content must be unique, and orders
 * defaults to Int.MAX_VALUE so the word sorts last.
 */
package net.evnotec.inputmethod.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "common_word",
    indices = [Index(value = ["content"], unique = true)]
)
class CommonWord {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var orders: Int = Int.MAX_VALUE
    var content: String = ""
}
