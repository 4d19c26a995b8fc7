/*
 * Keeps an in-memory mirror of the repository's CommonWord rows and wraps its reads and writes.
 * Only loadCommonWords fills commonWords, so getAllCommonWordStr returns nothing until one of its
 * posts has run; insertOrUpdate reports completion back on the main looper.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.db.CommonWordRepository
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.launchIO

class CommonWordManager(val context: Context) {
    val commonWords = ArrayList<CommonWord>()
    /**
     * The custom getter looks the entry point up again on every access instead of caching the
     * repository.
     */
    val repository: CommonWordRepository
        get() = EntryPointAccessors.fromApplication(
            context,
            RepositoryEntryPoints::class.java
        ).commonWordsRepository()
    val commonWordScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val handler = Handler(Looper.getMainLooper())

    fun loadCommonWords() {
        commonWordScope.launchIO {
            repository.findAll()
                .catch { e ->
                    LogUtils.w(
                        "CommonWordManager",
                        "--loadCommonWords \n" + Log.getStackTraceString(e)
                    )
                }.collectLatest {
                    // Clearing and refilling inside one posted runnable keeps main-thread readers
                    // from seeing a partly filled list; a null or empty emission leaves it empty.
                    handler.post {
                        commonWords.clear()
                        if (!it.isNullOrEmpty()) {
                            commonWords.addAll(it)
                        }
                    }
                }
        }
    }

    /**
     * Only the first emission is taken; a failure is logged and swallowed, so the call returns an
     * empty list.
     */
    suspend fun loadAllWordsSync(): List<CommonWord> {
        return repository.findAll()
            .catch { e ->
                LogUtils.w(
                    "CommonWordManager",
                    "--loadAllWordsSync \n" + Log.getStackTraceString(e)
                )
            }
            .firstOrNull() ?: emptyList()
    }

    fun delete(words: List<CommonWord>) {
        repository.delete(words)
    }


    fun getAllCommonWordStr(): List<String> {
        val result = arrayListOf<String>()
        commonWords.forEach {
            result.add(it.content)
        }
        return result
    }

    /**
     * Suspends on join until the launched lookup finishes, then returns whatever it stored in cw.
     */
    suspend fun findById(id: Int): CommonWord? {
        var cw: CommonWord? = null
        commonWordScope.launchIO {
            cw = repository.findById(id)
        }.join()
        return cw
    }

    /**
     * Null or empty content fails at once, with complete called synchronously.
     */
    fun insertOrUpdate(word: CommonWord, complete: (Throwable?) -> Unit) {
        if (word.content.isNullOrEmpty()) {
            complete(RuntimeException(context.getString(R.string.empty_content)))
            return
        }
        commonWordScope.launchIO {
            // An id above zero updates an existing row; 0 or less inserts.
            if (word.id > 0) {
                repository.update(word)
            } else {
                repository.insert(word)
            }
        }.invokeOnCompletion {
            handler.post { complete(it) }
        }
    }

    fun updateAll(words: List<CommonWord>) {
        repository.update(words)
    }
}
