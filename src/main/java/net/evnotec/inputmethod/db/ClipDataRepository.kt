/*
 * Injected wrapper that passes each clipboard call straight to ClipDataDao, with no caching or
 * thread switching. Callers therefore inherit the DAO's rules: the Flow reads update when the
 * table changes, and the other calls block.
 */
package net.evnotec.inputmethod.db

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ClipDataRepository @Inject constructor(private val dao: ClipDataDao) {
    /**
     * 返回前100条剪切板记录
     */
    fun findAllLimit100(): Flow<List<ClipData>> = dao.findAllLimit100()

    /**
     * 返回全部剪切板记录
     */
    fun findAll(): Flow<List<ClipData>> = dao.findAll()

    /**
     * Null when no row matches.
     */
    fun findByClipText(text: String): ClipData? = dao.findByClipText(text)

    /**
     * 插入数据
     *
     * @param clipData 剪切板数据
     */
    fun insert(clipData: ClipData) = dao.insert(clipData)

    fun update(clipData: ClipData) = dao.update(clipData)

    fun delete(clipData: ClipData) = dao.delete(clipData)

    fun delete(items: List<ClipData>) = dao.delete(items)

    fun deleteByClipText(text: String) = dao.deleteByClipText(text)

    fun deleteAll() = dao.deleteAll()
}
