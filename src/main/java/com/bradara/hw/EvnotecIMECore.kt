package com.bradara.hw

import android.content.Context
import net.evnotec.inputmethod.GlobalVariables

class EvnotecIMECore(context: Context) : IMDecoderManager(context) {
    private val emailCandidates: MutableList<String> = ArrayList()
    /**
     * -1 means nothing is selected; getCommitString only reads the list when this index lies
     * within its bounds.
     */
    private var selectedEmailCandIndex = -1

    private val expressionCandidates: MutableList<String> = ArrayList()
    private var selectedExpressionCandIndex = -1
    /**
     * Set only by inflateExpressionCandidates, and left unchanged when the expression list is
     * cleared.
     */
    var expressionStartIndex: Int = -1
    var expressionEndIndex: Int = -1
    /**
     * Built on first use and handed this core, so braille code can call back into the getEngine*
     * methods.
     */
    private val brailleCore: BrailleCore by lazy {
        BrailleCore(this)
    }

    fun inputBraille(key: String): Boolean {
        return brailleCore.onInput(key)
    }

    val brailleComposing: String
        get() = brailleCore.getComposingString()

    /**
     * Clears the braille flag, the braille state and both extra lists before the engine is reset.
     */
    override fun reset(): Int {
        GlobalVariables.ignorePhoneLettersWithBrailleCandidates = false
        brailleCore.reset()
        clearEmailCandidates()
        clearExpressionCandidates()
        return super.reset()
    }

    override fun keyInput(keyCode: Int): Boolean {
        // Key 134 while mail suffixes are shown only dismisses them; it is consumed and reaches
        // neither braille nor the engine.
        if (keyCode == 134 && emailCandidates.isNotEmpty()) {
            clearEmailCandidates()
            return true
        }
        // Any other key drops the suffix list first, so the suffixes last for one key press at
        // most.
        clearEmailCandidates()
        if (keyCode == 64) { // @邮箱后缀
            emailCandidates.addAll(getEmailSuffix())
            return true
        }

        // 是否处于盲文输入状态下
        if (isBrailleInput()) {
            // In braille input, key 134 goes to the braille core first and falls through to the
            // engine only when the core returns false.
            if (keyCode == 134 && brailleCore.onBackspace()) {
                return true
            }
        }

        return super.keyInput(keyCode)
    }

    override fun getComposingString(index: Int): String {
        val composing = super.getComposingString(index)
        // Falls back to the braille composing text when the engine has none, whether null or
        // empty.
        return if (composing.isNullOrEmpty()) brailleCore.getComposingString() else composing
    }

    fun getEngineComposingString(index: Int): String? {
        return super.getComposingString(index)
    }

    override fun getCandCount(): Int {
        if (expressionCandidates.isNotEmpty()) {
            return expressionCandidates.size
        }
        if (emailCandidates.isNotEmpty()) {
            return emailCandidates.size
        }
        if (isBrailleInput()) {
            // 强制请求一次数据并获取从引擎返回的候选项的总数
            val count = super.getCandCount()
            return brailleCore.getCandCount(count)
        }
        return super.getCandCount()
    }

    public override fun deinit() {
        super.deinit()
        clearEmailCandidates()
        clearExpressionCandidates()
    }

    // 邮箱候选
    private fun clearEmailCandidates() {
        emailCandidates.clear()
        selectedEmailCandIndex = -1
    }

    override fun getCandidates(): MutableList<String> {
        if (expressionCandidates.isNotEmpty()) return expressionCandidates
        if (emailCandidates.isNotEmpty()) return emailCandidates
        if (isBrailleInput()) {
            // 盲文输入需要把输入的字符发送给引擎检索按键字符
            // 同时还需要返回引擎传回的候选项列表
            val candidates = super.getCandidates()
            if (candidates.isEmpty()) {
                val sequence = brailleCore.getComposingString()
                if (sequence.isNotEmpty())
                    candidates.add(sequence)
            }
            return candidates
        }
        return super.getCandidates()
    }

    override fun selectCand(candIndex: Int) {
        // An index beyond the expression list falls through to the email list. For example, with 3
        // expression candidates, 8 email candidates and index 5, email entry 5 is selected.
        if (expressionCandidates.isNotEmpty() && expressionCandidates.size > candIndex) {
            selectedExpressionCandIndex = candIndex
        } else if (emailCandidates.isNotEmpty() && emailCandidates.size > candIndex) {
            selectedEmailCandIndex = candIndex
        } else {
            if (isBrailleInput()) {
                brailleCore.selectCand(candIndex)
            } else
                super.selectCand(candIndex)
        }
    }

    fun selectEngineCand(index: Int) {
        super.selectCand(index)
    }

    override fun isCnMode(): Boolean {
        // While suffixes are shown, CN mode reads false, which also turns off KEY_TYPE_BRAILLE
        // input in isBrailleInput.
        return super.isCnMode() && emailCandidates.isEmpty()
    }

    override fun getCandString(index: Int): String? {
        // Lists are checked by index range, not by emptiness. With 2 expression and 5 email
        // entries, index 3 returns email entry 3.
        if (index >= 0 && index < expressionCandidates.size) {
            return this.expressionCandidates[index]
        }
        if (index >= 0 && index < emailCandidates.size) {
            return this.emailCandidates[index]
        }

        return if (isBrailleInput()) {
            brailleCore.getCandString(index)
        } else {
            // The braille flag is cleared on every non-braille candidate read.
            GlobalVariables.ignorePhoneLettersWithBrailleCandidates = false
            super.getCandString(index)
        }
    }

    fun getEngineCandString(index: Int): String? {
        return super.getCandString(index)
    }

    fun isBrailleInput(): Boolean {
        // 键盘类型 6 仅在中文模式下按盲文输入处理，键盘类型 7 始终按盲文输入处理
        return (isCnMode() && GlobalVariables.chineseKeyboardType == IMDecoderManager.KEY_TYPE_BRAILLE)
                || GlobalVariables.chineseKeyboardType == IMDecoderManager.KEY_TYPE_HALF_BRAILLE
    }

    override fun getCommitString(): String? {
        val size = expressionCandidates.size
        // Committing clears the list, so the next commit falls through to email, braille or the
        // engine.
        if (selectedExpressionCandIndex >= 0 && selectedExpressionCandIndex < size) {
            val string = this.expressionCandidates[selectedExpressionCandIndex]
            clearExpressionCandidates()
            return string
        }

        if (emailCandidates.isNotEmpty()
            && selectedEmailCandIndex >= 0
            && selectedEmailCandIndex < this.emailCandidates.size
        ) {
            val string = this.emailCandidates[selectedEmailCandIndex]
            clearEmailCandidates()
            return string
        }

        if (isBrailleInput()) {
            return brailleCore.getCommitString()
        }

        return super.getCommitString()
    }

    fun getEngineCommitString(): String? {
        return super.getCommitString()
    }

    override fun clearCandidates(): Boolean {
        clearEmailCandidates()
        clearExpressionCandidates()
        return super.clearCandidates()
    }

    // region 表情候选
    fun clearExpressionCandidates() {
        expressionCandidates.clear()
        selectedExpressionCandIndex = -1
    }

    /**
     * Drops only the extra lists; the engine and braille state are kept.
     */
    override fun clearCustomData() {
        clearEmailCandidates()
        clearExpressionCandidates()
    }

    fun hasExpressionCandidates(): Boolean {
        return expressionCandidates.isNotEmpty()
    }

    fun inflateExpressionCandidates(
        candidates: List<String>,
        expressionStartIndex: Int,
        expressionEndIndex: Int
    ) {
        // Each inflate replaces the earlier expression list rather than appending to it.
        clearExpressionCandidates()
        this.expressionStartIndex = expressionStartIndex
        this.expressionEndIndex = expressionEndIndex
        expressionCandidates.addAll(candidates)
    }
    // endregion

    private fun getEmailSuffix(): List<String> {
        // Builds a new list of 13 suffixes on each call; their order here is the candidate order.
        val words: MutableList<String> = ArrayList()
        words.add("qq.com")
        words.add("163.com")
        words.add("126.com")
        words.add("gmail.com")
        words.add("139.com")
        words.add("sina.com")
        words.add("sohu.com")
        words.add("me.com")
        words.add("hotmail.com")
        words.add("foxmail.com")
        words.add("aliyun.com")
        words.add("189.cn")
        words.add("outlook.com")
        return words
    }
}
