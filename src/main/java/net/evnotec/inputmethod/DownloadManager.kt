/*
 * Queues downloads keyed by tag and runs them one at a time: enqueue adds a task and starts it
 * only when nothing else is queued, and each finished or failed task is removed so that the new
 * head of the queue starts next. A download streams the HTTP body from the repository on the IO
 * dispatcher into a file under the app data dir or external files dir, and the coroutine's
 * completion handler chooses between success and error. Listeners hear start, throttled progress,
 * completion and error, and the last three are posted to the main looper. The queue is guarded by
 * lock, while the progress throttle flag is toggled through handler messages.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evnotec.inputmethod.R
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import net.evnotec.inputmethod.network.repository.DownloadRepository
import net.evnotec.inputmethod.utils.LogUtils

/**
 * 文件下载器
 */
class DownloadManager(val context: Context, val repository: DownloadRepository) {
    // 协程作用域
    private val downloadScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // 下载队列
    private val downloadingQueue: LinkedList<DownloadTask> = LinkedList()

    // 下载监听器列表
    private val listeners = LinkedList<DownloadListener>()

    // 锁
    private val lock = Object()

    /**
     * THRESHOLD is the minimum gap in milliseconds between progress notifications, used as the
     * delay of message 2.
     */
    companion object {
        // 日志标签
        const val TAG = "DownloadManager"

        // 阈值
        const val THRESHOLD = 500L
    }

    // 是否使用内置存储
    var useInnerStorage: Boolean = false

    // 进度是否可以更新
    private var canNotifyProgress = true

    // 消息处理器
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Message 1 carries the tag in obj and a whole percent in arg1 from postProgress;
            // message 2 arrives THRESHOLD ms later and reopens the throttle.
            when (msg.what) {
                // 通知进度
                1 -> notifyProgress(msg.obj.toString(), msg.arg1)
                // 可以更新
                2 -> canNotifyProgress = true
            }
        }
    }

    /**
     * 下载任务是否在队列中或正在下载
     *
     * @param tag 下载任务标识
     */
    fun isDownloading(tag: String): Boolean {
        // 检查是否已经在队列中
        synchronized(lock) {
            // The head of the queue is the running task and the rest are waiting, so a match
            // covers both states.
            downloadingQueue.forEach {
                if (it.tag == tag) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 加入下载队列
     */
    fun enqueue(tag: String, fileName: String, url: String): Boolean {
        if (isDownloading(tag)) {
            // 任务存在，返回false
            LogUtils.v(TAG, "tag %s is already in queue or downloading", tag)
            return false
        }
        synchronized(lock) {
            if (isDownloading(tag)) return false
            val task = DownloadTask(tag, fileName, url)
            // 加入队尾
            downloadingQueue.offerLast(task)
            // 队列中只有当前任务时才直接开始下载
            if (downloadingQueue.size < 2) {
                // A size below 2 means only the new task is present, so nothing is running.
                // Example: enqueue A then B; A starts at size 1, and B waits at size 2 until A's
                // completion or error starts it.
                download(task)
            }
            // True means the task was accepted, even if it is only waiting.
            return true
        }
    }

    /**
     * 下载任务
     */
    private fun download(task: DownloadTask) {
        // 先创建文件
        val file = createFile(task.fileName) ?: run {
            // notifyError also removes the task and starts the next one, so a missing storage
            // directory does not stall the queue.
            notifyError(task.tag, context.getString(R.string.create_file_failed))
            return
        }
        // Any earlier file with the same name is removed before the new body is written.
        if (file.exists()) {
            file.delete()
        }
        // 开始下载文件
        doDownload(task.tag, task.url, file)
    }

    // 创建目标文件
    private fun createFile(fileName: String): File? {
        // Returns null when the chosen directory is unavailable, which download turns into an
        // error.
        return if (useInnerStorage) {
            context.dataDir?.let {
                File(it, fileName)
            }
        } else {
            context.getExternalFilesDir(null)?.let {
                File(it, fileName)
            }
        }
    }

    /**
     * 执行下载
     */
    private fun doDownload(tag: String, fileUrl: String, targetFile: File) {
        LogUtils.v(TAG, "start download app %s", tag)
        notifyStart(tag)
        // Set only after the whole body has been written; the completion handler uses it to tell a
        // finished download from one that already reported an error.
        var completed = false
        // 在IO线程中下载，结束后通过 invokeOnCompletion 处理结果
        downloadScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
            // catch reports an upstream failure and lets the flow end empty, so firstOrNull yields
            // null and this block does nothing more.
            val flow = repository.download(fileUrl).catch {
                notifyError(tag, it.message)
            }
            // Only the first emitted response is used.
            flow.firstOrNull()?.let {
                if (it.code() == 200) {
                    it.body()?.let { body ->
                        // 文件大小
                        val contentLength = body.contentLength()
                        // 当前已下载的数据大小
                        var current: Int
                        // 下载数据流
                        body.byteStream().use { inputStream ->
                            // 保存到本地文件
                            FileOutputStream(targetFile).use { fileOutputStream ->
                                val data = ByteArray(8192)
                                // 总进度
                                var progress = 0
                                while (inputStream.read(data).also { current = it } > 0) {
                                    fileOutputStream.write(data, 0, current)
                                    // 累加进度
                                    progress += current
                                    // Example: 4096 of 8192 bytes gives 0.5, posted as 50.
                                    // contentLength is -1 when the size is unknown, and then no
                                    // progress is posted.
                                    val value = progress * 1.0F / contentLength
                                    // 计算进度百分比
                                    if (contentLength > 0) postProgress(tag, value)
                                }
                            }
                        }
                        // Reached only after both streams have closed without an exception.
                        completed = true
                    } ?: notifyError(tag, null)
                } else {
                    // 请求失败
                    notifyError(tag, it.errorBody()?.string())
                }
            }
        }.invokeOnCompletion {
            // An exception or cancellation arrives here as a non-null cause; the empty
            // CoroutineExceptionHandler keeps it from going any further.
            if (it != null) {
                notifyError(tag, it.message)
            } else if (completed) {
                // When completed is false and there is no cause, the error was already reported
                // inside the coroutine.
                onComplete(tag, targetFile)
            }
        }
    }

    /**
     * 下载完成
     */
    private fun onComplete(tag: String, targetFile: File) {
        // Removing first lets peekFirst return the next waiting task.
        removeTask(tag)
        // 通知成功
        notifySuccess(tag, targetFile.absolutePath)
        // 开始任务队列中的下一个任务
        synchronized(lock) {
            // Peek only; the task stays at the head, marking it as running until it finishes.
            downloadingQueue.peekFirst()
        }?.let {
            download(it)
        }
    }

    /**
     * 删除下载任务
     *
     * @param tag 下载任务标识
     */
    private fun removeTask(tag: String) {
        synchronized(lock) {
            val i = downloadingQueue.iterator()
            while (i.hasNext()) {
                val current = i.next()
                if (current.tag == tag) {
                    i.remove()
                }
            }
        }
    }

    /**
     * 通知下载过程开始
     */
    private fun notifyStart(tag: String) {
        // Unlike the other notifications, start runs on the caller's thread and is not posted.
        listeners.forEach {
            it.start(tag)
        }
    }

    /**
     * 通知当前进度
     */
    private fun notifyProgress(tag: String, progress: Int) {
        // Reached from handleMessage on the main thread, and posted once more.
        handler.post {
            listeners.forEach {
                it.progress(tag, progress)
            }
        }
    }

    /**
     * 通知下载完成
     */
    private fun notifySuccess(tag: String, file: String) {
        // 触发UI线程
        handler.post {
            listeners.forEach {
                it.complete(tag, file)
            }
        }
    }

    /**
     * 通知下载失败
     */
    private fun notifyError(tag: String, msg: String?) {
        // 触发UI线程
        handler.post {
            // 失败后从下载队列中移除
            removeTask(tag)
            // 开始任务队列中的下一个任务
            synchronized(lock) {
                // The same hand-off as in onComplete, done on the main thread.
                downloadingQueue.peekFirst()
            }?.let {
                download(it)
            }
            listeners.forEach {
                // A null message reaches listeners as an empty string.
                it.error(tag, msg ?: "")
            }
        }
    }

    /**
     * 计算当前进度，每隔 THRESHOLD 毫秒更新一次
     */
    private fun postProgress(tag: String, progress: Float) {
        // Allows one progress message per THRESHOLD window. The flag is cleared on the IO thread
        // and set again on the main thread by message 2; reads every 10 ms give roughly one update
        // per 500 ms.
        if (canNotifyProgress) {
            val message = Message.obtain(handler)
            message.what = 1
            message.obj = tag
            // The fraction from 0.0 to 1.0 is scaled to a percent and truncated, so 0.999 becomes
            // 99.
            message.arg1 = (progress * 100).toInt()
            handler.sendMessage(message)
            // 不可以更新进度
            canNotifyProgress = false
            // 指定时间阈值后可以更新
            handler.sendEmptyMessageDelayed(2, THRESHOLD)
        }
    }

    /**
     * 注册监听器
     */
    fun addDownloadListener(listener: DownloadListener) {
        // Listeners are kept in registration order, and each event reaches every one of them.
        listeners.add(listener)
    }

    // 下载任务
    private data class DownloadTask(val tag: String, val fileName: String, val url: String)

    // 下载监听器
    interface DownloadListener {
        // 开始下载
        fun start(tag: String) {}

        // 下载进度
        fun progress(tag: String, progress: Int)

        // 下载完成
        fun complete(tag: String, path: String)

        // 发生错误
        fun error(tag: String, error: String) {}
    }
}
