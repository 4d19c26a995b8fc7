/*
 * Formats messages with String.format and drops any below minLogLevel. It prints them to logcat
 * under logTagPrefix plus the tag. Messages with one specific tag are also passed to
 * LocalLogUtils.writeLog. All the level helpers and logWithLimit end in the four-argument log.
 */
package net.evnotec.inputmethod.utils;

import android.util.Log;

import java.util.IllegalFormatException;

public class LogUtils {
    /**
     * 指定 log 的 tag 前缀，方便搜索过滤
     */
    public static String logTagPrefix = "";
    /**
     * log 打印等级，小于等级的打印会被忽略
     */
    public static int minLogLevel = Log.ERROR;

    /**
     * Prints a message with the call count appended, like the one below, and
     * drops all calls beyond the limit.
     * <p/>
     * [tag]: doSomethingNow: myLogic (3); further messages suppressed
     */
    public static void logWithLimit(String tag, int priority, int current, int maxFreq, String format, Object... args) {
        // The caller keeps the count. With maxFreq 3, call 3 prints "... (3); further messages
        // suppressed" and call 4 prints nothing.
        if (current > maxFreq) {
            return;
        }

        if (current == maxFreq) {
            // Only the format is wrapped, so its own placeholders are still filled by args later.
            format = String.format("%s (%d); further messages suppressed", format, current);
        } else {
            format = String.format("%s (%d)", format, current);
        }

        log(tag, priority, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        log(tag, Log.VERBOSE, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(tag, Log.DEBUG, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(tag, Log.INFO, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(tag, Log.WARN, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(tag, Log.ERROR, format, args);
    }

    public static void log(String tag, int priority, String format, Object... args) {
        log(tag, priority, null, format, args);
    }

    public static void log(String tag, int priority, Throwable t,
                           String format, Object... args) {
        // Android priorities rise from VERBOSE to ERROR, so a lower value means less severe.
        if (priority < minLogLevel) {
            return;
        }

        String prefixedTag = logTagPrefix + tag;
        try {
            if (format == null) {
                format = "";
            }
            String msg = String.format(format, args);

            // The tag is compared before the prefix is added.
            if ("TencentCloudRecognizeManager".equals(tag)) {
                LocalLogUtils.writeLog(tag, msg);
            }

            if (t == null) {
                Log.println(priority, prefixedTag, msg);
            } else {
                msg = String.format("%s\n%s", msg, Log.getStackTraceString(t));
                Log.println(priority, prefixedTag, msg);
            }
        } catch (IllegalFormatException e) {
            // This fires when the format does not match the args. It logs at error level and
            // ignores minLogLevel.
            Log.e("LogUtils", "Bad formatting string: \"" + format + "\"", e);
        }
    }
}
