/*
 * Keeps a clipboard history for the input method service and mirrors it to three stores: a local
 * repository, an external ClipData content provider, and a cloud repository. A primary-clip
 * listener and onInit feed new texts into the local repository through enqueueInternal. onInit's
 * collector of findAllLimit100 then rebuilds clipQueue and notifies registered listeners on the
 * main thread. The provider and cloud methods run their work in clipboardScope and post results,
 * callbacks and toasts back through clipHandler. onInit must run before clip changes are recorded,
 * and onDestroy unregisters the listener and cancels the scope, after which no launched work
 * proceeds.
 */
package net.evnotec.inputmethod

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import dagger.hilt.android.EntryPointAccessors

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.db.ClipDataRepository
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.repository.CloudClipRepository
import net.evnotec.inputmethod.utils.launchIO
import net.evnotec.inputmethod.utils.LogUtils

class Clipboard(private val service: EvnotecIme) {
    private val clipboardManager = service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * Rebuilt from scratch on every repository emission, holding the texts in the order the
     * repository emits them; it is only changed inside clipHandler posts, so on the main thread.
     */
    val clipQueue = LinkedList<String>()
    private val readClipDataUri = Uri.parse("content://net.evnotec.soundback.providers.ClipData")

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Main.immediate lets a
     * launch from the main thread start without a dispatch hop.
     */
    private val clipboardScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val clipHandler = Handler(Looper.getMainLooper())
    /**
     * Acts only when the policy is accepted and the first clip item has non-empty text. The text
     * is sent to the external provider, which returns at once after launching, and then written to
     * the local repository.
     */
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        if (PolicyManager.policyAccepted) {
            clipboardManager.getPrimaryClip()?.getItemAt(0)?.getText()?.let {
                if (it.isNotEmpty()) {
                    clipboardScope.launch {
                        insertOrUpdateClipFromSoundback(it.toString())
                        enqueueInternal(it)
                    }
                }
            }
        }
    }

    /**
     * Resolved through the Hilt entry point on every call; this class keeps no reference to the
     * repository.
     */
    fun getRepository(): ClipDataRepository {
        return EntryPointAccessors.fromApplication<RepositoryEntryPoints>(service).clipDataRepository()
    }

    fun getRepositoryCloud(): CloudClipRepository {
        return EntryPointAccessors.fromApplication<RepositoryEntryPoints>(service).cloudClipRepository()
    }

    interface OnClipDataChangedListener {
        fun onClipDataChanged(texts: List<String>)
    }

    /**
     * A set, so adding the same listener twice registers it once; it is iterated inside the
     * main-thread post in onInit.
     */
    private val listeners = HashSet<OnClipDataChangedListener>()

    fun onInit() {
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
        // Records the clip already on the clipboard at startup, then follows the repository; an
        // error in the flow is logged and ends the collection, so listeners get no further
        // updates.
        clipboardScope.launchIO {
            if (PolicyManager.policyAccepted) {
                enqueueInternal(clipboardManager.primaryClip?.getItemAt(0)?.getText())
            }
            getRepository().findAllLimit100().catch { e ->
                LogUtils.w("ClipboardManage", "--Clipboard \n${Log.getStackTraceString(e)}")
            }.collectLatest { clips ->
                LogUtils.v("ClipboardManage", "clips data size ${clips?.size}")
                // Posting keeps every clipQueue mutation and listener call on the main thread,
                // whatever thread collectLatest runs on.
                clipHandler.post {
                    clipQueue.clear()
                    clips?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        it.forEach { entity ->
                            entity.clipData?.let { text ->
                                clipQueue.add(text)
                            }
                        }
                    }
                    // Listeners get a copy, so a later clear of clipQueue does not change a list
                    // they still hold.
                    val texts = ArrayList<String>()
                    texts.addAll(clipQueue)
                    listeners.forEach {
                        it.onClipDataChanged(texts)
                    }
                }
            }
        }
    }

    /**
     * Deduplicates by exact text: a new text is inserted with the current time, and a repeated one
     * only has its updateTime refreshed. join() makes the caller suspend until the write finishes.
     */
    suspend fun enqueueInternal(text: CharSequence?) {
        // While this flag is set, nothing is written to the local repository.
        if (GlobalVariables.useSoundbackClipboard) return
        // Null and empty both end here, since null length becomes 0 and 0 == 0.
        if ((text?.length ?: 0) == 0) return
        clipboardScope.launchIO {
            val data = getRepository().findByClipText(text.toString())
            if (data == null) {
                val clip = ClipData().apply {
                    clipData = text.toString()
                    updateTime = System.currentTimeMillis()
                }
                getRepository().insert(clip)
            } else {
                data.updateTime = System.currentTimeMillis()
                getRepository().update(data)
            }
        }.join()
    }

    /**
     * Fire-and-forget wrapper for callers that cannot suspend.
     */
    fun enqueue(text: CharSequence?) {
        clipboardScope.launch {
            enqueueInternal(text)
        }
    }

    /**
     * Null or empty text is ignored. No listener is called here directly; listeners only hear of
     * changes through onInit's collector.
     */
    fun deleteByText(text: CharSequence?) {
        if ((text?.length ?: 0) == 0) {
            return
        }
        clipboardScope.launchIO {
            getRepository().deleteByClipText(text.toString())
        }
    }

    fun addOnClipDataChangedListener(listener: OnClipDataChangedListener) {
        listeners.add(listener)
    }

    fun removeClipDataChangedListener(listener: OnClipDataChangedListener) {
        listeners.remove(listener)
    }

    fun onDestroy() {
        this.clipboardManager.removePrimaryClipChangedListener(clipChangedListener)
        clipboardScope.cancel()
    }

    // 查询天坦读屏的剪贴板数据
    fun queryClipDataFromSoundBack(onClipItemLoaded: (List<ClipData>) -> Unit) {
        // Reads text from column 0 and the id from column 1. When the cursor is null, the toast
        // depends on whether the reported version code is at least 146.
        clipboardScope.launchIO {
            val clipDatas = ArrayList<ClipData>()
            try {
                val cursor = service.contentResolver.query(readClipDataUri, null, null, null, null)
                if (cursor == null) {
                    val msg = if (service.getSoundbackVersionCode() >= 146) {
                        "获取不到天坦读屏剪贴板数据，请使用输入法自带的剪贴板"
                    } else {
                        "请安装最新版本的天坦读屏后再使用此功能"
                    }
                    clipHandler.post {
                        service.showShortToast(msg)
                    }
                } else {
                    // use closes the cursor even if reading a row throws.
                    cursor.use {
                        LogUtils.d("cursor=", "ok")
                        while (it.moveToNext()) {
                            val data = ClipData().apply {
                                clipData = it.getString(0)
                                id = it.getInt(1)
                            }
                            clipDatas.add(data)
                        }
                    }
                }
            } catch (e: Exception) {
                clipHandler.post {
                    service.showShortToast("加载数据出错")
                }
            }
            // Runs after the try block, so the callback always fires: with an empty list for a
            // null cursor, and with the rows read before the failure after an exception.
            clipHandler.post {
                onClipItemLoaded(clipDatas)
            }

        }
    }

    // 删除天坦读屏的剪贴板数据
    fun deleteClipItemFromSoundBack(id: Long, onClipItemDeleted: () -> Unit) {
        // The id is appended as a path segment. The callback fires whenever delete returns, even
        // with zero rows affected; only an exception shows the failure toast.
        clipboardScope.launchIO {
            try {
                val uri = Uri.parse("content://net.evnotec.soundback.providers.ClipData/$id")
                val rowsAffected = service.contentResolver.delete(uri, null, null)
                if (rowsAffected > 0) {
                    LogUtils.d("Client12", "删除成功，影响行数: $rowsAffected")
                } else {
                    LogUtils.d("Client12", "未找到该 ID 的数据 ")
                }
                clipHandler.post {
                    onClipItemDeleted()
                }
            } catch (e: Exception) {
                LogUtils.e("Client12", "删除失败: ${e.message}")
                clipHandler.post {
                    service.showShortToast("删除失败")
                }
            }
        }
    }

    // 修改天坦读屏的剪贴板数据
    fun updateClipItemFromSoundBack(id: Long) {
        // The affected-row count is only logged, and failures are caught and logged, so the caller
        // gets no result either way.
        clipboardScope.launchIO {
            try {
                val uri = Uri.parse("content://net.evnotec.soundback.providers.ClipData/$id")
                val values = ContentValues()
                val rowsAffected = service.contentResolver.update(uri, values, null, null)
                if (rowsAffected <= 0) {
                    LogUtils.d("Client12", "未找到该 ID 的数据 ")
                }
            } catch (e: Exception) {
                LogUtils.e("Client12", "删除失败: ${e.message}")
            }
        }
    }

    // 插入或更新天坦读屏的剪贴板数据
    fun insertOrUpdateClipFromSoundback(text: String) {
        // Always inserts, with no duplicate check, under the column clip_text; any exception is
        // caught and ignored.
        clipboardScope.launchIO {
            val contentResolver = service.contentResolver

            val values = ContentValues()
            values.put("clip_text", text) // 数据库列名

            try {
                val uri = Uri.parse("content://net.evnotec.soundback.providers.ClipData")
                contentResolver.insert(uri, values)
            } catch (e: Exception) {

            }
        }
    }

    // 查询云剪贴板数据
    fun queryClipDataFromCloud(onClipItemLoaded: (List<ClipData>) -> Unit) {
        // Takes only the first emission of the cloud flow. A result code of 0 counts as success,
        // and any other code or a missing result shows the message as a toast.
        clipboardScope.launchIO {
            val clipDatas = ArrayList<ClipData>()
            val result = getRepositoryCloud().cloudClips().firstOrNull()
            if (result?.code == 0) {
                result?.data?.let {
                    for (item in it) {
                        clipDatas.add(item)
                    }
                }
            } else {
                clipHandler.post {
                    service.showShortToast(result?.msg.toString())
                }
            }
            // Fires in both branches, so on failure the caller receives an empty list.
            clipHandler.post {
                onClipItemLoaded(clipDatas)
            }
        }
    }

    // 删除云剪贴板数据
    fun deleteClipItemFromCloud(id: Int, onClipItemDeleted: () -> Unit) {
        // The callback fires only when the result code is 0; otherwise the message is shown and
        // the caller is not told.
        clipboardScope.launchIO {
            val result = getRepositoryCloud().deleteFromCloud(id).firstOrNull()
            if (result?.code == 0) {
                clipHandler.post {
                    onClipItemDeleted()
                }
            } else {
                clipHandler.post {
                    service.showShortToast("删除失败：${result?.msg}")
                }
            }
        }
    }

    // 新增云剪贴板数据
    fun addClipItemFromCloud(text: CharSequence, onClipItemAdded: () -> Unit) {
        // Checked before any network call: 10000 characters pass, and 10001 only toasts and
        // returns without launching.
        if (text.length > 10000) {
            clipHandler.post {
                service.showShortToast("最多支持1万个字符，当前${text.length}个字符")
            }
            return
        }
        clipboardScope.launchIO {
            val result = getRepositoryCloud().addToCloud(text.toString()).firstOrNull()
            // As with deletion, onClipItemAdded runs only on code 0.
            if (result?.code == 0) {
                clipHandler.post {
                    onClipItemAdded()
                }
            } else {
                clipHandler.post {
                    service.showShortToast(result?.msg.toString())
                }
            }
        }

    }

}
