package cn.uc.gamesdk.lib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the host SDK's file thread: one background thread runs the tasks in order. */
public class FileTaskPool {
    private static final ExecutorService fileThread = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        fileThread.execute(task);
    }
}
