package cn.uc.gamesdk.utils.stream;

import java.io.File;

/** Stand-in for the host SDK's file helper. */
public class FileUtil {
    public static void ensureDir(String path) {
        new File(path).mkdirs();
    }

    public static long getDirSize(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        long size = 0;
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirSize(f) : f.length();
            }
        }
        return size;
    }
}
