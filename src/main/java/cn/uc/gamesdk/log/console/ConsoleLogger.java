/*
 * Writes SDK log messages to the Android log, choosing the priority from a LogType, and offers
 * helpers that turn a Throwable's stack trace into a string and join values with a backtick. A
 * null message is replaced through StringUtil.ensureNotNull before printing, and when no tag is
 * given one is built from the calling stack frame.
 */
package cn.uc.gamesdk.log.console;

import cn.uc.gamesdk.lib.log.ConsoleLogTagFilter;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ConsoleLogger {

    /**
     * Passes null for tag and from, so every message logged here gets a stack-derived tag.
     */
    public static void log(LogType sdkLogType, String text) {
        ConsoleLogger.log(sdkLogType, null, null, text);
    }

    /**
     * Without a tag, one is built from the caller's frame and the filter is skipped; with a tag,
     * the from value must pass ConsoleLogTagFilter or nothing is printed.
     */
    public static void log(LogType sdkLogType, String tag, String from, String message) {
        message = StringUtil.ensureNotNull(message);
        if (tag == null) {
            tag = callerTag();
        } else {
            if (!ConsoleLogTagFilter.accept(from)) {
                return;
            }
        }
        // Error, warn and debug map to their own priorities, the stat, update and info kinds all
        // print at info level, and any other LogType prints nothing.
        switch (sdkLogType) {
            case DEBUG:
                android.util.Log.d(tag, message);
                break;
            case ERROR:
            case NEW_ERR:
                android.util.Log.e(tag, message);
                break;
            case STAT:
            case NEW_STAT:
            case UPDATE:
            case ANAL_STAT:
            case DOWNLOAD_MODULE_STAT:
            case INFO:
                android.util.Log.i(tag, message);
                break;
            case WARN:
                android.util.Log.w(tag, message);
                break;
            default:
                break;
        }
    }

    /**
     * Captures what printStackTrace would print, decoded with the platform default charset.
     */
    public static String stackTraceToString(Throwable e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        return baos.toString();
    }

    /**
     * 把如下参数，用'`'符号把它们联接起来
     */
    public static String joinArgs(String... values) {
        // Entries StringUtil.isEmpty reports as empty are overwritten with "" in the caller's
        // array; separators go only between entries, so ("a", "b", "c") yields "a`b`c".
        int i = 0;
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (StringUtil.isEmpty(values[i])) {
                values[i] = "";
            }
            sb.append(values[i]);
            i++;
            if (i >= values.length)
                break;
            sb.append('`');
        }
        return sb.toString();
    }

    private static String callerTag() {
        StackTraceElement item = Thread.currentThread().getStackTrace()[4];
        String cn = item.getClassName();
        return cn.substring(cn.lastIndexOf('.') + 1) + "." + item.getMethodName() + "#" + item.getLineNumber();
    }
}
