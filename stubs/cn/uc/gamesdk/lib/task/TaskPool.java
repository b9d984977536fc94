package cn.uc.gamesdk.lib.task;

/** Stand-in for the host SDK's task pool: file tasks go to the one file thread. */
public class TaskPool {
    public static void postFileTask(Runnable task) {
        FileTaskPool.execute(task);
    }

    public static void postFileTaskLow(Runnable task) {
        FileTaskPool.execute(task);
    }
}
