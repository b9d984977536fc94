package cn.uc.gamesdk.utils.device;

import android.os.Environment;

/** Stand-in for the host SDK's folder on the SD card. */
public class PathUtil {
    public static String getMainFolderName() {
        return "ucgamesdk";
    }

    public static String getSdkSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getMainFolderName();
    }
}
