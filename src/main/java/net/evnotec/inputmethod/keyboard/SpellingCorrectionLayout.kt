/*
 * Shows a spelling-correction result for the current input and lets the user swap the input for
 * it. spellingCorrection resets the panel to a hint and sends the content to vivoGPTClient. It
 * then handles the callback on the view's thread: code 0 shows the corrected text and the use
 * button, and any other code becomes a message in the hint. Tapping the button or the corrected
 * text calls replace, which clears the input, commits the new text, speaks a confirmation and
 * sends key code 3001. The back button sends the same 3001 key.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.example.test.databinding.KeyboardSpellingCorrectionBinding
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.ui.widget.requestAccessibilityFocus

class SpellingCorrectionLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    override fun onViewCreated() {
        // The back button builds a bare Key with code 3001 and hands it to onKeyUp; nothing
        // happens while keyProcessor is null.
        findViewById<View>(R.id.back).setOnClickListener {
            keyProcessor?.let {
                val key = Key()
                key.code = 3001
                it.onKeyUp(key)
            }
        }
    }

    fun replace(optimizedContent: CharSequence, inputProcessor: InputProcessor) {
        // Replacement runs only when clearInputText returns true; otherwise nothing is committed
        // and the panel stays open. The cursor processor is told about the clearing before the new
        // text is committed.
        if (inputProcessor.clearInputText()) {
            EvnotecIme.instance?.textCursorProcessor?.onTextCleared()
            inputProcessor.commitText(optimizedContent)
            EvnotecIme.instance?.speechController?.speak("替换成功", 2)
            keyProcessor?.let {
                // 退出纠错
                val key = Key()
                key.code = 3001
                it.onKeyUp(key)
            }
        }
    }

    fun spellingCorrection(content: String, inputProcessor: InputProcessor) {
        // The binding is made again on each call, and the click listeners below replace those set
        // by the previous call.
        val binding = KeyboardSpellingCorrectionBinding.bind(this)
        // Accessibility focus moves to the hint half a second later, after the visibility changes
        // below have been applied.
        postDelayed({ binding.optimizedHint.requestAccessibilityFocus() }, 500)
        // 隐藏结果/内容/按钮
        binding.useOptimized.visibility = GONE
        binding.scrollContainer.visibility = GONE
        binding.optimizedHint.visibility = VISIBLE
        binding.optimizedContent.text = ""
        // Both listeners read optimizedContent when clicked, so they commit whatever the callback
        // last shown. That is empty until a code 0 result arrives.
        binding.useOptimized.setOnClickListener {
            replace(binding.optimizedContent.text, inputProcessor)
        }
        binding.optimizedContent.setOnClickListener {
            replace(binding.optimizedContent.text, inputProcessor)
        }
        if (content.isEmpty()) {
            // 隐藏结果/内容/按钮
            binding.useOptimized.visibility = INVISIBLE
        } else {
            // 显示提示，隐藏结果/按钮
            binding.useOptimized.visibility = INVISIBLE
            binding.optimizedHint.text = "正在生成中..."

            EvnotecIme.instance?.vivoGPTClient?.spellingCorrection(content) { code: Int, message: String ->
                post {
                    var optimizedMessage = message
                    if (code == 0) {
                        // 显示结果/按钮
                        binding.scrollContainer.visibility = VISIBLE
                        binding.optimizedHint.visibility = GONE
                        binding.useOptimized.visibility = VISIBLE
                        binding.optimizedContent.text = optimizedMessage
                        binding.optimizedContent.requestAccessibilityFocus()
                    } else {
                        // -1 keeps the message from the client as it is. 1007, 2002 and 2003 map
                        // to fixed messages, and any other code shows its number, e.g. 5000 gives
                        // "未知错误 5000".
                        when (code) {
                            -1 -> {}
                            1007 -> optimizedMessage = "请求内容包含敏感消息。" // 请求内容包含敏感消息。
                            2002 -> optimizedMessage = "当前访问人数过多，建议稍后再试。" // 当前访问人数过多，建议稍后再试
                            2003 -> optimizedMessage = "当日访问量已达上线，请次日重试。" // 当日访问量已达上线，请次日重试
                            else -> optimizedMessage = "未知错误 $code"
                        }
                        // 显示提示
                        binding.optimizedHint.text = optimizedMessage
                    }
                }
            }
        }
    }
}
