package net.evnotec.inputmethod.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * CoroutineScope的扩展函数，用于在IO线程调度器上启动协程。
 *
 * 该函数简化了在IO密集型操作（如文件读写、网络请求等）时的协程启动过程，
 * 避免了在协程启动时显式指定调度器的需要。
 *
 * @param block 在IO线程上执行的协程代码块，以协程作用域为接收者
 * @return 返回启动的协程的Job实例，可用于取消协程或等待协程完成
 *
 * 使用示例：
 * ```
 * viewModelScope.launchIO {
 *     // 执行IO操作，如数据库查询或网络请求
 *     val result = repository.getData()
 *     withContext(Dispatchers.Main) {
 *         // 切换到主线程更新UI
 *         updateUi(result)
 *     }
 * }
 * ```
 */
fun CoroutineScope.launchIO(block: suspend CoroutineScope.() -> Unit) = launch(
    context = Dispatchers.IO,
    block = block
)
