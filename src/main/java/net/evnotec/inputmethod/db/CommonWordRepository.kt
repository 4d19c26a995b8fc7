/*
 * Injected pass-through to CommonWordDao, so the DAO's rules apply: the single insert aborts on
 * duplicate content, the list insert replaces, and only findAll is observable.
 */
package net.evnotec.inputmethod.db

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class CommonWordRepository @Inject constructor(private val dao: CommonWordDao) {
    fun findAll(): Flow<List<CommonWord>> = dao.findAll()

    /**
     * Null when no id matches.
     */
    fun findById(id: Int): CommonWord? = dao.findById(id)

    fun insert(commonWord: CommonWord) = dao.insert(commonWord)

    fun insert(commonWords: List<CommonWord>) = dao.insert(commonWords)

    fun update(word: CommonWord) = dao.update(word)

    fun update(words: List<CommonWord>) = dao.update(words)

    fun delete(word: CommonWord) = dao.delete(word)

    fun delete(words: List<CommonWord>) = dao.delete(words)
}
