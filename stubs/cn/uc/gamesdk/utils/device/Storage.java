package cn.uc.gamesdk.utils.device;

import android.os.Environment;

/** Stand-in for the host SDK's storage helper. */
public class Storage {
    public static boolean isSDCardMouted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
