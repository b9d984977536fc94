package cn.uc.gamesdk.utils.Looper;

import android.os.Handler;
import android.os.HandlerThread;

/** Stand-in for the host SDK's background handler: a Handler on its own HandlerThread. */
public class AsyncHandler {
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("AsyncHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable task, long delayMs) {
        handler().postDelayed(task, delayMs);
    }
}
