package cn.uc.gamesdk.lib.log;

import android.util.Log;

/** Stand-in for the host SDK's own log: prints to android.util.Log. */
public class UCLog {
    private static final String TAG = "UCLog";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String tag, String method, String msg, String from, Throwable e) {
        Log.w(tag, method + "`" + msg + "`" + from, e);
    }
}
