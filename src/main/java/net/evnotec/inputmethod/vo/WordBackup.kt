/*
 * Backup holder for keyed dictionary word lists and common words, both starting empty.
 */
package net.evnotec.inputmethod.vo

import net.evnotec.inputmethod.db.CommonWord

/**
 * 备份实体
 */
class WordBackup {
    var userDict: HashMap<String,List<DictWord>> = HashMap()
    var commonWords: MutableList<CommonWord> = ArrayList()

    /**
     * True only if both collections are empty.
     */
    fun isEmpty(): Boolean {
        return userDict.isEmpty() && commonWords.isEmpty()
    }
}
