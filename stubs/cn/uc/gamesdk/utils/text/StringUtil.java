package cn.uc.gamesdk.utils.text;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the host SDK's string helpers. */
public class StringUtil {
    public static String ensureNotNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** The last segment of the context's package name; "" without a context. */
    public static String getPackageSimpleName(Context context) {
        if (context == null) {
            return "";
        }
        String name = context.getPackageName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Now, formatted; "fff" stands for milliseconds. */
    public static String getCurrentDateTimeString(String pattern) {
        return new SimpleDateFormat(pattern.replace("fff", "SSS")).format(new Date());
    }
}
