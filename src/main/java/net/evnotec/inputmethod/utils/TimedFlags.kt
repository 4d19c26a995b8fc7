/*
 * Stores, for each single bit, the uptime at which it was last set, and every method holds the
 * object's lock.
 */
package net.evnotec.inputmethod.utils

import android.os.SystemClock

/**
 * 按位记录的事件标志，设置后只在 [timeoutMs] 内算作"最近"。
 * 标志可组合（如 7 = 1|2|4）：setFlag 设置其中每一位，check 时任一位最近设置过即为真。
 */
open class TimedFlags(private val timeoutMs: Long = 1000L) {
    private val setTimes = HashMap<Int, Long>()

    @Synchronized
    fun setFlag(flags: Int) {
        val now = SystemClock.uptimeMillis()
        forEachBit(flags) { setTimes[it] = now }
    }

    @Synchronized
    fun clearFlag(flags: Int) {
        forEachBit(flags) { setTimes.remove(it) }
    }

    @Synchronized
    fun checkRecentFlag(flags: Int): Boolean {
        val now = SystemClock.uptimeMillis()
        var recent = false
        forEachBit(flags) { bit ->
            val time = setTimes[bit]
            // The window is inclusive: with the 1000 ms default, a bit set at uptime 5000 is still
            // recent at 6000 and stale at 6001. Flags of 0 never enter the loop, so they give
            // false.
            if (time != null && now - time <= timeoutMs) recent = true
        }
        return recent
    }

    @Synchronized
    fun checkAndClearRecentFlag(flags: Int): Boolean {
        // The lock is reentrant, so the check and the clear run as one step, and every requested
        // bit is cleared even when none was recent.
        val recent = checkRecentFlag(flags)
        clearFlag(flags)
        return recent
    }

    private inline fun forEachBit(flags: Int, action: (Int) -> Unit) {
        var rest = flags
        while (rest != 0) {
            val bit = Integer.lowestOneBit(rest)
            action(bit)
            rest = rest and bit.inv()
        }
    }
}
