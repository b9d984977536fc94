package cn.uc.gamesdk.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.uc.gamesdk.utils.base.AppContextHelper;

import java.util.UUID;

/** Stand-in for the host SDK's device info (a device is not rebuilt): "" where unknown. */
public class PhoneInfoUtil {
    public static String getMAC() {
        return "";
    }

    public static String getIMEI() {
        return "";
    }

    public static String getIMSI() {
        return "";
    }

    public static String getAndroidId() {
        Context context = AppContextHelper.appContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** An id made at the first call and kept in the app's preferences. */
    public static synchronized String getInstallId() {
        Context context = AppContextHelper.appContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("install", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }
}
