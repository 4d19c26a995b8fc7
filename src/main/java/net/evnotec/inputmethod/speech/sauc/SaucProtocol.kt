/*
 * Packs and unpacks the binary frames of an audio-streaming recognition protocol. Each outgoing
 * frame is a 4-byte header from buildHeader, a big-endian sequence number and payload length from
 * intToBytes, then a gzip-compressed payload. The first frame carries a JSON configuration, and
 * later frames carry raw audio chunks with a flag on the last one. parseResponse reverses this for
 * incoming frames: header nibbles and flag bits decide which 4-byte fields to strip before the
 * rest is decompressed and decoded into an AsrResult.
 */
package net.evnotec.inputmethod.speech.sauc

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * 二进制协议：组包（Full Client Request、Audio-only Request）与解析（Full Server Response）
 */
object SaucProtocol {

    @JvmField
    val gson = Gson()

    /**
     * Combines the bytes big-endian, so [0, 0, 1, 0] gives 256; masking with 0xFF stops negative
     * bytes from sign-extending into higher bits.
     */
    fun bytesToInt(src: ByteArray): Int {
        if (src.size != 4) throw IllegalArgumentException("byte array must have exactly 4 elements")
        return (src[0].toInt() and 0xFF shl 24) or
                (src[1].toInt() and 0xFF shl 16) or
                (src[2].toInt() and 0xFF shl 8) or
                (src[3].toInt() and 0xFF)
    }

    fun gzipCompress(src: ByteArray): ByteArray {
        // Empty input yields an empty array rather than a gzip stream, so a length field built
        // from it reads 0.
        if (src.isEmpty()) return byteArrayOf()
        return try {
            val out = ByteArrayOutputStream()
            // Closing the stream through use writes the gzip trailer, so the bytes must be read
            // out only afterwards.
            GZIPOutputStream(out).use { it.write(src) }
            out.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
            byteArrayOf()
        }
    }

    fun gzipDecompress(src: ByteArray): ByteArray? {
        // Returns null for empty input or on an IOException; parseResponse turns null into an
        // empty message.
        if (src.isEmpty()) return null
        return try {
            val out = ByteArrayOutputStream()
            val input = ByteArrayInputStream(src)
            GZIPInputStream(input).use { gzip ->
                val buffer = ByteArray(256)
                var n: Int
                while (gzip.read(buffer).also { n = it } > 0) {
                    out.write(buffer, 0, n)
                }
            }
            out.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Packs two nibbles per byte: with the defaults, messageType 0x2 and flags 0x3 give 0x11,
     * 0x23, 0x11, 0x00. parseResponse reads the low nibble of byte 0 as the header length in
     * 4-byte words, so 0x11 declares a 4-byte header.
     */
    fun buildHeader(
        messageType: Int,
        messageTypeSpecificFlags: Int,
        serializationMethod: Int = 1,
        compressionType: Int = 1,
        reservedData: Byte = 0
    ): ByteArray = byteArrayOf(
        (0x11).toByte(),
        ((messageType shl 4) or messageTypeSpecificFlags).toByte(),
        ((serializationMethod shl 4) or compressionType).toByte(),
        reservedData
    )

    /**
     * Big-endian inverse of bytesToInt: 300 becomes [0, 0, 1, 44].
     */
    fun intToBytes(value: Int): ByteArray = byteArrayOf(
        (value shr 24 and 0xFF).toByte(),
        (value shr 16 and 0xFF).toByte(),
        (value shr 8 and 0xFF).toByte(),
        (value and 0xFF).toByte()
    )

    /** 构建 Full Client Request：四段式（Header + 序列号 + 长度 + Payload） */
    fun buildFullClientRequest(seq: Int, audioFormat: String, uid: String, context: String): ByteArray {
        // Describes 16 kHz, 16-bit, mono audio in the given format, and adds the context entry
        // only when it is non-empty.
        val requestMap = JsonObject().apply {
            val user = JsonObject().apply { addProperty("uid", uid) }
            val audio = JsonObject().apply {
                addProperty("format", audioFormat)
                addProperty("codec", "raw")
                addProperty("rate", 16000)
                addProperty("bits", 16)
                addProperty("channel", 1)
            }
            val corpus = JsonObject().apply {
                addProperty("boosting_table_id", "YOUR_BOOSTING_TABLE_ID")
                if (context.isNotEmpty()) addProperty("context", context)
            }
            val request = JsonObject().apply {
                addProperty("model_name", "bigmodel")
                addProperty("enable_itn", true)
                addProperty("enable_punc", true)
                addProperty("show_utterances", false)
                add("corpus", corpus)
            }
            add("user", user)
            add("audio", audio)
            add("request", request)
        }
        // The length field counts the compressed bytes, not the raw JSON text.
        val payloadJson = requestMap.toString().toByteArray(Charsets.UTF_8)
        val payloadBytes = gzipCompress(payloadJson)
        val header = buildHeader(messageType = 0x1, messageTypeSpecificFlags = 0x1)
        val seqBytes = intToBytes(seq)
        val sizeBytes = intToBytes(payloadBytes.size)
        return header + seqBytes + sizeBytes + payloadBytes
    }

    /** 构建 Audio-only Request：四段式 */
    fun buildAudioOnlyRequest(seq: Int, isLast: Boolean, audioData: ByteArray): ByteArray {
        // Flag bit 0x1 keeps the sequence field present, and 0x3 adds the bit that marks the final
        // chunk.
        val messageTypeSpecificFlags = if (isLast) 0x3 else 0x1
        val header = buildHeader(messageType = 0x2, messageTypeSpecificFlags = messageTypeSpecificFlags)
        val seqBytes = intToBytes(seq)
        // An empty final chunk compresses to zero bytes, giving a frame of only header, sequence
        // and a zero length.
        val payloadCompressed = gzipCompress(audioData)
        val sizeBytes = intToBytes(payloadCompressed.size)
        return header + seqBytes + sizeBytes + payloadCompressed
    }

    /** 解析 Full Server Response；头不足 4 字节返回默认 AsrResult */
    fun parseResponse(data: ByteArray): AsrResult {
        if (data.size < 4) return AsrResult()

        val headerSizeBytes = data[0].toInt() and 0x0F
        val messageType = (data[1].toInt() shr 4) and 0x0F
        val messageTypeSpecificFlags = data[1].toInt() and 0x0F
        val compressionType = data[2].toInt() and 0x0F

        // The header length is in 4-byte words, so a first byte of 0x11 starts the payload at
        // offset 4.
        var payload = data.copyOfRange(headerSizeBytes * 4, data.size)

        var seq = 0
        var isLastPackage = false
        var event = 0
        var code = 0
        var payloadSize = 0

        // Set flag bits strip leading 4-byte fields in order: sequence for 0x1, then event for
        // 0x4, while 0x2 only marks the last package. Flags 0x3, for example, read a sequence and
        // set isLastPackage.
        if (messageTypeSpecificFlags and 0x01 != 0) {
            seq = bytesToInt(payload.copyOfRange(0, 4))
            payload = payload.copyOfRange(4, payload.size)
        }
        if (messageTypeSpecificFlags and 0x02 != 0) {
            isLastPackage = true
        }
        if (messageTypeSpecificFlags and 0x04 != 0) {
            event = bytesToInt(payload.copyOfRange(0, 4))
            payload = payload.copyOfRange(4, payload.size)
        }

        // Type 0x9 prefixes the body with its size, and type 0xF prefixes a code and then the
        // size. Any other type keeps the remainder as the body.
        when (messageType) {
            0x9 -> {
                payloadSize = bytesToInt(payload.copyOfRange(0, 4))
                payload = payload.copyOfRange(4, payload.size)
            }
            0xF -> {
                code = bytesToInt(payload.copyOfRange(0, 4))
                payloadSize = bytesToInt(payload.copyOfRange(4, 8))
                payload = payload.copyOfRange(8, payload.size)
            }
            else -> { }
        }

        val payloadMsg = if (payload.isNotEmpty()) {
            // Only compression type 0x1 is gunzipped, and a failed decompression yields an empty
            // message instead of an exception.
            val msgBytes = if (compressionType == 0x1) gzipDecompress(payload) else payload
            if (msgBytes != null) String(msgBytes, Charsets.UTF_8) else ""
        } else ""

        return AsrResult(
            code = code,
            event = event,
            isLastPackage = isLastPackage,
            payloadSequence = seq,
            payloadSize = payloadSize,
            payloadMsg = payloadMsg
        )
    }
}
