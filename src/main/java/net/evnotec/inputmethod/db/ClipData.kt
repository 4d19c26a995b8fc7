/*
 * Maps one row of the clipboard table to a mutable object: generated id, user id, update time and
 * nullable clipped text.
 */
package net.evnotec.inputmethod.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 剪切板数据（本地历史与云剪贴板共用）
 */
@Entity(tableName = "clipboard")
class ClipData {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo(name = "user_id")
    var userId: Int = 0

    @ColumnInfo(name = "update_time")
    var updateTime: Long = 0

    @ColumnInfo(name = "clip_text")
    var clipData: String? = null
}
