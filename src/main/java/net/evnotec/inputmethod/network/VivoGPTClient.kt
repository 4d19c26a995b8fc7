/*
 * Sends text-correction, expression-optimisation and translation requests for the input method and
 * hands each result to a callback on the main thread. Translation goes through the injected
 * AsrRepository, while the other two features first fetch request headers from repository.vah and
 * then POST a chat-style JSON body, built by makeData, through the shared OkHttp client. A single
 * lock guards currentCall and latestRequestId, so a newer request cancels the call in flight and a
 * superseded coroutine quits before it executes. A 403 answer without data opens a login dialog
 * attached to the keyboard window, and failures found locally reach the callback with code -1.
 */
package net.evnotec.inputmethod.network

import android.content.Intent
import android.view.WindowManager
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.repository.AsrRepository
import net.evnotec.inputmethod.ui.user.login.LoginActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.LogUtils
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class VivoGPTClient(val context: EvnotecIme) {

    /**
     * OkHttp client shared by every completions request made here, with ServerOverrideInterceptor
     * applied to each of them.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)  // 连接超时30秒
        .readTimeout(20, TimeUnit.SECONDS)    // 读取超时20秒
        .writeTimeout(15, TimeUnit.SECONDS)   // 发送超时15秒
        .addInterceptor(ServerOverrideInterceptor())
        .build()
    /**
     * Call currently executing in request(), read and written only inside the lock so that the
     * next request or tran can cancel it.
     */
    var currentCall: Call? = null
    val lock = Any()
    /**
     * Id of the newest request() call; a coroutine whose id no longer matches drops its work
     * before executing.
     */
    private var latestRequestId: String? = null
    /**
     * Looked up through the Hilt application entry point on every access rather than cached.
     */
    val repository: AsrRepository
        get() = EntryPointAccessors.fromApplication(context, RepositoryEntryPoints::class.java)
            .asrRepository()
    /**
     * 文字纠错
     */
    fun spellingCorrection(content: String, callback: (Int, String) -> Unit) {
        // The user text follows the instruction after a newline, so the whole string goes to
        // request as the prompt.
        val prompt =
            "你是文字校对专家，仅在语法层面上纠正这段文字中的错别字和标点错误，不要联想,不做任何额外操作，仅输出修改结果：\n$content"
        val sysPrompt = context.getString(R.string.sys_prompt_optimized_expression)
        request(prompt, sysPrompt, callback)

    }


    /**
     * 表达优化
     */
    fun optimizedExpression(content: String, callback: (Int, String) -> Unit) {
        val prefs = net.evnotec.inputmethod.utils.SharedPreferencesUtils.getSharedPreferences(context)
        val pref = prefs.getString(
            context.getString(R.string.pref_optimized_expression_style_key),
            context.getString(R.string.optimized_expression_style_default)
        )
        // For example, input hello becomes the prompt hello, followed by a quote and the
        // return-only-the-result instruction.
        val prompt = "$content, \"只返回结果，方便用户直接使用"
        val sysPrompt = "只返回结果，不要返回无关内容"
        request(prompt, sysPrompt, callback)

    }

    /**
     * 翻译
     */
    fun translate(content: String, callback: (Int, String) -> Unit) {
        // Falls back to lang_chs_en when nothing is stored; a null value becomes an empty string
        // below and takes the default branch of getLang.
        val prefs = net.evnotec.inputmethod.utils.SharedPreferencesUtils.getSharedPreferences(context)
        val pref = prefs.getString(
            context.getString(R.string.pref_translation_lang_key),
            context.getString(R.string.lang_chs_en)
        )
        val pair = getLang(pref ?: "", content)
        tran(content, pair.first, pair.second, callback)
    }

    /**
     * Maps the stored language-pair preference to the numeric source and target codes that
     * repository.translate takes, then adjusts them according to the input text.
     */
    fun getLang(pref: String, input: String): Pair<Int, Int> {
        var origin: Int
        var target: Int
        if (pref == context.getString(R.string.lang_chs_ja)) {
            origin = 3
            target = 5
        } else if (pref == context.getString(R.string.lang_chs_kr)) {
            origin = 3
            target = 6
        } else if (pref == context.getString(R.string.lang_en_chs)) {
            origin = 4
            target = 3
        } else if (pref == context.getString(R.string.lang_ja_chs)) {
            origin = 5
            target = 3
        } else if (pref == context.getString(R.string.lang_kr_chs)) {
            origin = 6
            target = 3
        } else {
            origin = 3
            target = 4
        }
        // Covers CJK Unified Ideographs and Extension A, so one Han character anywhere in the
        // input counts as Chinese.
        val chineseRegex = Regex("[\u4e00-\u9fff\u3400-\u4dbf]")
        // 输入不含中文时译为中文，源语言为中文时按英文处理
        if (!chineseRegex.containsMatchIn(input)) {
            // Trace: pref lang_chs_ja with input hello gives (3,5), which becomes (4,3); with pref
            // lang_en_chs, input containing Han stays (4,3).
            if (origin == 3) {
                origin = 4
            }
            target = 3
        }
        return Pair(origin, target)
    }

    /**
     * Cancels any completions call in flight, then takes only the first emission of the translate
     * flow on the IO dispatcher.
     */
    fun tran(query: String, from: Int, to: Int, callback: (Int, String) -> Unit) {
        context.imeScope.launch(Dispatchers.IO) {
            synchronized(lock) {
                currentCall?.cancel() // 取消正在进行的请求
                currentCall = null
            }
            val response = repository.translate(query, from, to).firstOrNull()
            // An empty flow gives a null response; data being null is treated as failure, and the
            // server code passes through only on success.
            if (response == null) {
                runOnUiThread {
                    callback(-1, "返回结果为空")
                }
            } else if (response.data == null) {
                runOnUiThread {
                    if (response.code == 403) {
                        showLoginDialog()
                    }
                    callback(-1, response.msg ?: "")
                }
            } else {
                runOnUiThread {
                    callback(response.code, response.data ?: "")
                }
            }

        }

    }

    fun request(prompt: String, sysPrompt: String, callback: (Int, String) -> Unit) {
        // A fresh id per call, recorded before launch so the check inside the coroutine can spot a
        // newer request; the same id goes to vah and into the URL query.
        val requestId = UUID.randomUUID().toString()
        synchronized(lock) {
            currentCall?.cancel() // 取消正在进行的请求
            currentCall = null
            latestRequestId = requestId
        }
        context.imeScope.launch(Dispatchers.IO) {
            // 在IO线程执行耗时操作
            val json = makeData(prompt)
            // The returned data map supplies the request headers; without it the request cannot be
            // sent, so each failure reports and returns.
            val vah = repository.vah(requestId, "0").firstOrNull()
            if (vah == null) {
                runOnUiThread {
                    callback(-1, "返回结果为空")
                }
                return@launch
            }
            if (vah.data == null) {
                runOnUiThread {
                    if (vah.code == 403) {
                        showLoginDialog()
                    }
                    callback(-1, vah.msg ?: "")
                }
                return@launch
            }
            val headersMap = HashMap<String, String>().apply {
                putAll(vah.data ?: emptyMap())
                // Put after putAll, so this Content-Type replaces any that vah supplied.
                put("Content-Type", "application/json")
            }

            val url = "https://api-ai.vivo.com.cn/vivogpt/completions?requestId=$requestId"

            val requestBody =
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())


            val completionsRequest = Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(headersMap.toHeaders())
                .build()
            val start = android.os.SystemClock.uptimeMillis()
            LogUtils.d("data=====", json)
            try {
                val call = client.newCall(completionsRequest)
                synchronized(lock) {
                    // Check and set under the same lock as the cancel: if a newer request has
                    // registered, this one returns without executing and without any callback.
                    if (latestRequestId != requestId) return@launch
                    currentCall = call
                }
                // execute blocks this IO thread, and use closes the response. A cancel from a
                // later request makes execute or the body read throw, which the outer catch
                // reports as -1.
                call.execute().use { response ->
                    if (response.isSuccessful) {
                        //打印请求耗时
                        LogUtils.v( "VivoGPTClient", "请求耗时：${android.os.SystemClock.uptimeMillis() - start}ms")
                        // 成功返回
                        val bodyJson: JSONObject
                        // A body that is not a JSON object yields the generic retry message.
                        try {
                            val bodyString = response.body?.string() ?: ""
                            bodyJson = JSONObject(bodyString)
                        } catch (_: Exception) {
                            runOnUiThread {
                                callback(-1, "出错了，请重试")
                            }
                            return@launch
                        }
                        // Defaults apply when a field is absent; a non-integer code throws
                        // JSONException, which the outer catch handles.
                        var code = -1
                        var msg = ""
                        if (bodyJson.has("code")) {
                            code = bodyJson.getInt("code")
                        }
                        if (bodyJson.has("msg")) {
                            msg = bodyJson.getString("msg")
                        }
                        var resp = "出错了，请重试"
                        // Only code 0 reads data.content; if that string parses as a JSON array,
                        // the first element's text replaces it. For example, [{"text":"hi"}] gives
                        // hi, while plain text is kept as is.
                        if (code == 0) {
                            try {
                                resp = bodyJson.getJSONObject("data").getString("content")
                                try {
                                    LogUtils.d("cc==", bodyJson.toString())
                                    val content = JSONArray(resp)
                                    if (content.length() > 0) {
                                        resp = content.getJSONObject(0).optString("text")
                                    }
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {

                            }
                        }
                        runOnUiThread {
                            // With a non-zero code resp keeps the generic text, so msg is used
                            // only when code is 0 and the extracted text is empty, for example
                            // when optString finds no text field.
                            callback(code, resp.ifEmpty { msg })
                        }
                    } else {
                        //打印错误日志
                        LogUtils.v(
                            "VivoGPTClient",
                            "请求失败: ${response.code} ${response.message}"
                        )
                        runOnUiThread {
                            // Non-2xx HTTP status: only the status code reaches the callback.
                            callback(-1, "请求失败: ${response.code}")
                        }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    callback(-1, "出错了：" + e.message)
                }
                LogUtils.e("=====", e.toString())
            }
        }
    }

    /**
     * Builds a themed dialog whose positive button opens LoginActivity with
     * FLAG_ACTIVITY_NEW_TASK, the flag Android requires when the starting context is not an
     * Activity.
     */
    fun showLoginDialog() {
        val themeWrapper = android.view.ContextThemeWrapper(context, R.style.Theme_EvnotecIme)
        val dialog = EvnotecDialog(themeWrapper)
            .setDialogTitle("登录后即可使用此功能")
            .setNegativeButton()
            .setPositiveButton(R.string.go_login) { _, _ ->
                val intent = Intent(context, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        // 为对话框设置正确的窗口令牌和类型
        val window = dialog.window
        if (window != null) {
            // The keyboard view's window token and the attached-dialog type let the dialog appear
            // above the keyboard window, and FLAG_ALT_FOCUSABLE_IM keeps its focus from
            // interfering with the input method.
            window.attributes?.token = context.keyboardManager.keyboardView.windowToken
            window.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        // 显示对话框
        dialog.show()
    }
    fun runOnUiThread(runnable: Runnable) {
        // Posts rather than runs, so callbacks fire later on the main looper even when called from
        // the main thread.
        context.mainHandler.post(runnable)
    }

    /**
     * Builds a single user-message payload; a new random sessionId each time means no conversation
     * carries over between requests.
     */
    fun makeData(content: String): String {
        val json = JSONObject()
        json.put("model", "BlueLM-Vision-Aid")
        json.put("sessionId", UUID.randomUUID().toString())
        json.put("provider", "vivo")
        // extra对象
        val extra = JSONObject()
        extra.put("enable_thinking", false) // 关闭深度思考
        json.put("extra", extra)
        // messages数组
        val messages = JSONArray()
        val messageObj = JSONObject()
        messageObj.put("role", "user")
        messageObj.put("content", content)
        messageObj.put("contentType", "text")
        messages.put(messageObj)
        json.put("messages", messages)

        return json.toString()
    }

    companion object

}
