package net.evnotec.inputmethod.utils

/**
 * 检测字符串中是否包含中文字符
 * @param text 待检测的文本
 * @return 如果包含中文字符返回true，否则返回false
 */
fun hasChineseCharacter(text: CharSequence?): Boolean {
    // 空文本处理：null或空字符串直接返回false
    if (text == null || text.isEmpty()) return false

    // Any char in U+4E00 to U+9FA5 counts as Chinese; other CJK blocks do not.
    val pattern = Regex(".*[\u4E00-\u9FA5]+.*")

    return pattern.containsMatchIn(text)
}

/**
 * 安全地获取子字符串，防止索引越界
 * @param start 提取内容开始索引，含
 * @param end 提取内容结束索引，不含
 * @return 子字符串对象
 */
fun CharSequence.substringSafe(start: Int, end: Int): String {
    // Bounds are clamped, e.g. "abc".substringSafe(-2, 10) gives "abc"; a start at or past the end
    // gives "".
    if (start > end) return ""

    val startIndex = maxOf(0, start)
    val endIndex = minOf(end, length)
    if (startIndex < 0 || startIndex >= length || endIndex < 0 || endIndex > length) return ""
    return subSequence(startIndex, endIndex).toString()
}
