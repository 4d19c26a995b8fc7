/*
 * Decodes text whose first character selects the format. The rest of the text is always
 * Base64-decoded, then read as UTF-8 directly for '0', or after gzip decompression for '1'.
 */
package net.evnotec.inputmethod.utils

import java.io.ByteArrayInputStream
import java.util.Base64
import java.util.zip.GZIPInputStream

/**
 * 跨平台文本处理工具类
 *
 * 提供用于处理跨平台文本编码和解码的实用方法，包括gzip解压和特定格式文本处理。
 */
object CrossPlatformTextUtils {
    /**
     * 处理下载的文本内容，根据前缀标识决定是否进行gzip解压
     *
     * @param processedText 包含前缀标识的处理后文本，前缀为'0'表示base64编码的UTF-8文本，
     *                      前缀为'1'表示gzip+base64编码的文本
     * @return 返回解码后的原始文本
     * @throws IllegalArgumentException 当文本为空或前缀标识不支持时抛出
     * @throws java.io.IOException 当gzip解压失败时抛出
     */
    @Throws(java.io.IOException::class)
    fun processDownloadText(processedText: String): String {
        if (processedText.isEmpty()) throw IllegalArgumentException("\u5904\u7406\u540e\u7684\u6587\u672c\u4e3a\u7a7a")

        val header = processedText.first()
        // Decoding runs before the header check, so malformed Base64 throws
        // IllegalArgumentException even when the prefix is unknown. For "0aGk=", the header is '0'
        // and "aGk=" decodes to the bytes of "hi".
        val decoded = Base64.getDecoder().decode(processedText.drop(1))

        return when (header) {
            '0' -> String(decoded, Charsets.UTF_8)
            '1' -> String(gzipDecompress(decoded), Charsets.UTF_8)
            else -> throw IllegalArgumentException("\u672a\u77e5\u7684\u6587\u672c\u524d\u7f00\u6807\u8bc6: $header")
        }
    }

    /**
     * 解压缩gzip格式的数据
     *
     * @param data 需要解压缩的gzip压缩数据字节数组
     * @return 解压缩后的原始数据字节数组
     * @throws java.io.IOException 当解压缩过程中发生I/O错误时抛出
     */
    @Throws(java.io.IOException::class)
    fun gzipDecompress(data: ByteArray): ByteArray = GZIPInputStream(ByteArrayInputStream(data))
        .use { it.readBytes() }
}
