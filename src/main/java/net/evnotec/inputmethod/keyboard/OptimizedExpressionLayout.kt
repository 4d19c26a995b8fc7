/*
 * Shows a panel that sends the user's text to a remote client for a reworded version, then either
 * displays the result or an error hint, and lets the user swap their input for that result.
 * optimizeContent resets the views to a hint-only state and rewires the buttons. For non-empty
 * content it then waits for the client callback, which is posted to the view before any view is
 * touched. replace clears the current input through InputProcessor, commits the new text,
 * announces success by speech and sends key code 3001 to keyProcessor, the same key-up the back
 * button sends.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.example.test.databinding.KeyboardOptimizedExpressionBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.ui.widget.requestAccessibilityFocus

/**
 * 优化表达
 */
class OptimizedExpressionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    override fun onViewCreated() {
        findViewById<View>(R.id.back).setOnClickListener {
            keyProcessor?.onKeyUp(Key().apply {
                code = 3001
            })
        }
    }

    fun replace(optimizedContent: CharSequence, inputProcessor: InputProcessor) {
        // When clearInputText returns false, nothing is committed, spoken or sent, so the panel
        // stays open and the input is unchanged.
        if (inputProcessor.clearInputText()) {
            // The cursor processor hears about the clear before the replacement text is committed,
            // so it sees the two changes in that order.
            EvnotecIme.instance?.textCursorProcessor?.onTextCleared()
            inputProcessor.commitText(optimizedContent)
            EvnotecIme.instance?.speechController?.speak("替换成功", 2)
            keyProcessor?.onKeyUp(Key().apply {
                code = 3001
            })
        }
    }

    fun optimizeContent(content: String, inputProcessor: InputProcessor) {
        // The listeners are set again on every call, so they always capture the content and
        // inputProcessor of the latest request.
        val binding = KeyboardOptimizedExpressionBinding.bind(this).apply {
            // Accessibility focus moves to the hint after 500 ms on every call; on success it is
            // moved again, to the result text.
            postDelayed({
                optimizedHint.requestAccessibilityFocus()
            }, 500)
            resultContainer.visibility = View.VISIBLE
            useOptimized.visibility = View.GONE
            refresh.visibility = View.GONE
            scrollContainer.visibility = View.GONE
            optimizedHint.visibility = View.VISIBLE
            optimizedContent.text = ""
            useOptimized.setOnClickListener {
                // The text is read when the click happens, so it is whatever the last successful
                // response left in optimizedContent.
                replace(optimizedContent.text, inputProcessor)
            }
            optimizedContent.setOnClickListener {
                replace(optimizedContent.text, inputProcessor)
            }
            refresh.setOnClickListener {
                // Refresh re-runs the whole request with the same content, which first puts the
                // views back into the hint-only state.
                optimizeContent(content, inputProcessor)
            }
        }
        // Empty content never reaches the client; only the hint text changes.
        when (content.length) {
            0 -> {
                binding.optimizedHint.text = "输入您的要求后，才能帮您生成内容"
                binding.useOptimized.visibility = View.INVISIBLE
            }

            else -> {
                binding.useOptimized.visibility = View.INVISIBLE
                binding.optimizedHint.text = "正在生成中..."
                EvnotecIme.instance?.vivoGPTClient
                    ?.optimizedExpression(content) { status, msg ->
                        post {
                            // Only status 0 reveals the result, the use button and refresh. Every
                            // other status only rewrites the hint, with useOptimized left
                            // invisible and refresh gone. For example, status 500 shows "未知错误
                            // 500".
                            when (status) {
                                0 -> {
                                    // Only the text between the first "{" and the last "}" is
                                    // kept, e.g. "结果{你好}" shows "你好"; without both braces in
                                    // that order the whole message is shown.
                                    val startIndex = msg.indexOf("{")
                                    val endIndex = msg.lastIndexOf("}")
                                    if (startIndex >= 0 && endIndex > startIndex) {
                                        binding.optimizedContent.text =
                                            msg.substring(startIndex + 1, endIndex)
                                    } else {
                                        binding.optimizedContent.text = msg
                                    }
                                    binding.scrollContainer.visibility = View.VISIBLE
                                    binding.optimizedHint.visibility = View.GONE
                                    binding.useOptimized.visibility = View.VISIBLE
                                    binding.refresh.visibility = View.VISIBLE
                                    binding.optimizedContent.requestAccessibilityFocus()
                                }
                                -1 -> {
                                    // For -1 the client's message is shown as it is, with no brace
                                    // trimming.
                                    binding.optimizedHint.text = msg
                                }
                                1007 -> {
                                    binding.optimizedHint.text = "请求内容包含敏感消息。"
                                }
                                2002 -> {
                                    binding.optimizedHint.text = "当前访问人数过多，建议稍后再试。"
                                }
                                2003 -> {
                                    binding.optimizedHint.text = "当日访问量已达上线，请次日重试。"
                                }
                                else -> {
                                    binding.optimizedHint.text = "未知错误 $status"
                                }
                            }

                        }
                    }
            }
        }
    }
}
