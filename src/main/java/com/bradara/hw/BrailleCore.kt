/*
 * Turns braille key presses into pinyin for an IME engine and merges the engine's candidates with
 * braille-derived ones. onInput and onBackspace keep a list of braille cells, re-parse the whole
 * list with BrailleToPinyin, reset the engine and feed it the pinyin one character at a time.
 * getCandCount, getCandString and selectCand share one index space: when the engine's composing
 * pinyin is a lone "e" or "you" syllable, fixed candidates are slotted in at brailleCandStart.
 * getCommitString then either commits the engine text or splices in the chosen fixed candidate.
 */
package com.bradara.hw

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.LogUtils

private const val TAG = "BrailleCore"

class BrailleCore(private val evnotecIMECore: EvnotecIMECore) {
    /**
     * Each entry is one braille cell as a digit string, in typing order; an entry of "0" marks a
     * syllable separator.
     */
    private val inputPoints = mutableListOf<String>()
    private var pinYin = ""
    /**
     * onInput and onBackspace set this to false, so the next reset() only sets it back to true and
     * keeps the cells; the reset() after that clears them.
     */
    private var resetInput = true
    private var selectIndex = -1
    /**
     * Set when a first "7" after cell "13" was swallowed; any other key or a backspace clears it.
     */
    private var continueSkipHalf = false
    /**
     * First index in the combined list where the fixed candidates start; it keeps the last value
     * specialCandidate set (2 for "e", 4 for "you").
     */
    private var brailleCandStart = 3

    fun reset() {
        if (!resetInput) {
            resetInput = true
        } else {
            inputPoints.clear()
        }
        pinYin = ""
        selectIndex = -1
    }

    fun getComposingString(separator: String = ""): String {
        // For cells "13","0","25" and the default separator this gives "13'25".
        return inputPoints.joinToString(separator).replace("0", "'")
    }

    fun getCandCount(size: Int): Int {
        // A size of 0 means the engine has nothing, so only the braille candidates are counted;
        // otherwise the fixed candidates are added on top.
        if (size == 0) {
            return getCandidates().size
        }
        return size + specialCandidate().size
    }

    fun getCandString(index: Int): String? {
        val candidates = getCandidates()
        val isSpecialCandidates = isSpecialCandidates(candidates)
        if (isSpecialCandidates) {
            GlobalVariables.ignorePhoneLettersWithBrailleCandidates = false
            // With "e": the start is 2 and the list is 哦, 噢. Indices 0 and 1 go to the engine, 2
            // and 3 give 哦 and 噢, and 4 maps back to engine index 2.
            if (index in (brailleCandStart..<(brailleCandStart + candidates.size))) {
                return candidates[index - brailleCandStart]
            }
            if (index < brailleCandStart) {
                return evnotecIMECore.getEngineCandString(index)
            }
            return evnotecIMECore.getEngineCandString(index - candidates.size)
        }
        val engineCandString = evnotecIMECore.getEngineCandString(index)
        // Braille candidates are only a fallback when the engine has nothing at that index, and
        // they are served in reverse order.
        if (engineCandString.isNullOrEmpty() && index in candidates.indices) {
            GlobalVariables.ignorePhoneLettersWithBrailleCandidates = true
            return candidates.asReversed()[index]
        }
        return engineCandString
    }

    fun selectCand(index: Int) {
        val candidates = getCandidates()
        val isSpecialCandidates = isSpecialCandidates(candidates)
        if (isSpecialCandidates) {
            if (index in (brailleCandStart..<(brailleCandStart + candidates.size))) {
                selectIndex = index
            } else if (index < brailleCandStart) {
                evnotecIMECore.selectEngineCand(index)
            } else {
                evnotecIMECore.selectEngineCand(index - candidates.size)
            }
        }else {
            evnotecIMECore.selectEngineCand(index)
        }
    }

    fun getCommitString(): String? {
        val candidates = getCandidates()
        // A fixed candidate was chosen. The engine's first candidate is selected so that its
        // commit text can be used as a base.
        if (selectIndex in (brailleCandStart..<(brailleCandStart + candidates.size))) {
            evnotecIMECore.selectEngineCand(0)
            val engineCommitString = evnotecIMECore.getEngineCommitString()
            val selectString = candidates[selectIndex - brailleCandStart]
            reset()
            if (engineCommitString.isNullOrEmpty()) {
                return selectString
            }
            // The engine text's final character is dropped and replaced by the chosen fixed
            // candidate.
            return engineCommitString.substring(0, engineCommitString.length - 1) + selectString
        }
        val engineCommitString = evnotecIMECore.getEngineCommitString()
        if (!engineCommitString.isNullOrEmpty()) {
            reset()
        }
        return engineCommitString
    }

    private fun specialCandidate(): List<String> {
        // 以 e 或 you 结尾的拼音作为特殊候选项处理
        val inputString = evnotecIMECore.getEngineComposingString(0)
        if (inputString.isNullOrEmpty()) {
            return emptyList()
        }
        if (inputString.endsWith("e") || inputString.endsWith("you")) {
            if (inputString == "e") {
                brailleCandStart = 2
                return listOf("哦", "噢")
            }
            if (inputString == "you") {
                brailleCandStart = 4
                return listOf("哟")
            }
            // The "e" only counts as its own syllable when the character before it is neither a
            // letter nor an apostrophe; "ge" or "zh'e" give no fixed candidates.
            if (inputString.endsWith("e")) {
                if (inputString.endsWith("'e")) {
                    return emptyList()
                }
                val check = inputString[inputString.length - 2]
                if (check in 'a'..'z') {
                    return emptyList()
                }
                brailleCandStart = 2
                return listOf("哦", "噢")
            } else {
                if (inputString.endsWith("'you")) {
                    return emptyList()
                }
                // This index is the character just before "you", and it exists because a string
                // longer than three characters that ends in "you" has at least four characters.
                val check = inputString[inputString.length - 4]
                if (check in 'a'..'z') {
                    return emptyList()
                }
                brailleCandStart = 4
                return listOf("哟")
            }
        } else {
            return emptyList()
        }
    }

    private fun isSpecialCandidates(candidates: List<String>): Boolean {
        if (candidates.isNotEmpty()) {
            val firstCandidate = candidates[0]
            // Only 哦 and 哟 can head a list from specialCandidate, so the first entry alone marks
            // the fixed case.
            if (firstCandidate == "哦" || firstCandidate == "哟") {
                return true
            }
        }
        return false
    }

    private fun getCandidates(): List<String> {
        if (inputPoints.isEmpty()) return emptyList()
        // 优先判定是否为特殊候选项
        val specialCandidates = specialCandidate()
        if (specialCandidates.isNotEmpty()) {
            return specialCandidates
        }
        val ret = mutableListOf<String>()
        if (inputPoints.size == 1) {
            // 全部为盲文
            ret.add(inputPoints.joinToString(""){
                var text = ""
                for(c in it){
                    text += "$c "
                }
                text
            }.plus(" ").replace("0", "分隔"))
            return ret
        }
        val last = inputPoints.last()
        // This walks back while each earlier cell's last digit is below the next cell's first
        // digit. For "12","45" the whole input qualifies, so start ends at -1 and the result is
        // "12 45".
        var start = inputPoints.size - 2
        var startValue = last
        while (start >= 0) {
            val cell = inputPoints[start]
            if (cell.last() < startValue.first()) {
                startValue = cell
                start--
            } else {
                break
            }
        }
        if (start < 0) {
            ret.add(inputPoints.joinToString(" "))
            return ret
        }
        // The cells up to start are parsed to pinyin, and the rest stay as spaced digits with "0"
        // shown as 分隔.
        val pinyin = BrailleToPinyin.parse(inputPoints.subList(0, start + 1).joinToString(""))
        var braille = inputPoints.subList(start + 1, inputPoints.size)
            .joinToString("") {
                var text = ""
                for (c in it) {
                    text += "$c "
                }
                text
            }
            .replace("0", "分隔")
        if (braille.length == 1) {
            braille += " "
        }
        if (pinyin.isEmpty()) {
            ret.add(inputPoints.joinToString(""){
                var text = ""
                for(c in it){
                    text += "$c "
                }
                text
            }.replace("0", "分隔"))
        } else {
            // Each apostrophe-separated pinyin syllable is spelled out letter by letter with
            // spaces, and the braille tail follows as the last candidate.
            ret.addAll(pinyin.split("'").map {
                var ret = ""
                for (i in it.indices) {
                    ret += "${it[i]} "
                }
                ret
            })
            ret.add(braille.replace("0", "分隔"))
        }
        return ret
    }

    fun onInput(key: String): Boolean {
        // 盲文之间以0进行分割
        if (key == "0") {
            // 内容为空或上一个是0，就不用输入了
            if (inputPoints.isEmpty() || inputPoints.last() == key) {
                return false
            }
        }
        // Key "7" also adds a separator. Right after cell "13", the first "7" is swallowed and
        // only the second one adds "0".
        if (key == "7") {
            // 上一个盲文是13时，第一次不加0
            if (inputPoints.lastOrNull() == "13" && !continueSkipHalf) {
                continueSkipHalf = true
                return false
            }
            inputPoints.add("0")
        } else {
            continueSkipHalf = false
            inputPoints.add(key)
        }
        val parse = BrailleToPinyin.parse(inputPoints.joinToString(""))
        LogUtils.v(
            TAG,
            "input key $key,input $inputPoints,old pinyin $pinYin new $parse"
        )
        resetInput = false
        // The engine is rebuilt from scratch on every key, so its state always matches the full
        // parse of inputPoints.
        evnotecIMECore.reset()
        for (char in parse) {
            evnotecIMECore.keyInput(char)
        }
        return true
    }

    fun onBackspace(): Boolean {
        continueSkipHalf = false
        if (inputPoints.isEmpty()) {
            // 无法回退
            return false
        }
        // With one cell left, only the engine is cleared. The cell stays in inputPoints until
        // reset() clears it.
        if (inputPoints.size == 1) {
            // 盲文全部回退
            evnotecIMECore.reset()
            return true
        }
        inputPoints.removeLast()
        val parse = BrailleToPinyin.parse(inputPoints.joinToString(""))
        LogUtils.v(TAG, "backspace $inputPoints result $parse")
        resetInput = false
        evnotecIMECore.reset()
        // 拼音为空时设置事件状态标记
        if (parse.isEmpty()) {
            EventState.setFlag(10)
        }
        for (c in parse) {
            evnotecIMECore.keyInput(c)
        }
        return true
    }
}
