package cn.uc.gamesdk.utils.Looper;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the host SDK's main-looper handler. */
public class UIHandler {
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
