/*
 * Converts 16-bit PCM between shorts, little-endian byte pairs and floats scaled by 32767, and
 * estimates frame counts.
 */
package com.renronor.vad.silero

object AudioUtils {
    fun toFloatArray(audio: ShortArray): FloatArray {
        return FloatArray(audio.size) { i -> audio[i] / 32767f }
    }

    // 小端序 16 位 PCM
    fun toFloatArray(audio: ByteArray): FloatArray {
        val sampleCount = audio.size / 2
        return FloatArray(sampleCount) { i ->
            val low = audio[2 * i].toInt() and 0xff
            val high = audio[2 * i + 1].toInt() shl 8
            // The cast to Short restores the sign carried in the high byte.
            val sample = (high or low).toShort()
            sample / 32767f
        }
    }

    fun toShortArray(audio: FloatArray): ShortArray {
        return ShortArray(audio.size) { i -> (audio[i] * Short.MAX_VALUE).toInt().toShort() }
    }

    fun toShortArray(audio: ByteArray): ShortArray {
        val sampleCount = audio.size / 2
        return ShortArray(sampleCount) { i ->
            val low = audio[2 * i].toInt() and 0xff
            val high = audio[2 * i + 1].toInt() shl 8
            (high or low).toShort()
        }
    }

    fun getFramesCount(sampleRate: Int, windowSize: Int, length: Int): Int {
        // Turns a window given in samples into milliseconds. For example, 512 samples at 16000 Hz
        // give 32 ms, and a length of 1000 ms yields 31 frames by integer division.
        val windowSizeMs = windowSize / (sampleRate / 1000)
        return length / windowSizeMs
    }
}
