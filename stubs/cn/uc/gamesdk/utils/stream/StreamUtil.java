package cn.uc.gamesdk.utils.stream;

import java.io.Closeable;

/** Stand-in for the host SDK's stream helper. */
public class StreamUtil {
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // closed quietly
            }
        }
    }
}
