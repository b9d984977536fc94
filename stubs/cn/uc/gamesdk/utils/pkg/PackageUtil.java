package cn.uc.gamesdk.utils.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.uc.gamesdk.utils.base.AppContextHelper;

/** Stand-in for the host SDK's package helper: the app's package info. */
public class PackageUtil {
    private static PackageInfo info() {
        try {
            Context context = AppContextHelper.appContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = info();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = info();
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
