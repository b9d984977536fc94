package cn.uc.gamesdk.utils.collection;

import java.util.Collection;

/** Stand-in for the host SDK's collection helper. */
public class CollectionUtil {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
