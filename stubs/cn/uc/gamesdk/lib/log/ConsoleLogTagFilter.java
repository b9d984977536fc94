package cn.uc.gamesdk.lib.log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the host SDK's Logcat filter: passes every source the host has not filtered. */
public class ConsoleLogTagFilter {
    private static final Set<String> filtered = new CopyOnWriteArraySet<String>();

    public static void filter(String from) {
        filtered.add(from);
    }

    public static boolean accept(String from) {
        return from == null || !filtered.contains(from);
    }
}
