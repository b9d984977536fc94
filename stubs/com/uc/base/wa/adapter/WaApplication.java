package com.uc.base.wa.adapter;

import android.content.Context;

import com.uc.base.wa.component.WaStatService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the statistics library's adapter base (the library is not rebuilt): keeps the
 * registered adapter and its context, and calls onInit.
 */
public abstract class WaApplication {
    public static class WaUploadRetStruct {
        public int uploadedSize;
        public int statusCode;
        public byte[] retByteArray;
        public Throwable exception;
    }

    private static WaApplication instance;
    private Context context;
    private volatile boolean inited = false;

    public static void initImpl(Context context, WaApplication impl) {
        impl.context = context;
        instance = impl;
        impl.onInit();
    }

    public static WaApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public boolean isInited() {
        return inited;
    }

    /** AES with the given key. */
    public byte[] encrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public abstract void onInit();

    public abstract byte[] sessionDataEncode(byte[] original);

    public abstract byte[] sessionDataDecode(byte[] original);

    public abstract boolean encodeData2File(byte[] data, File file);

    public abstract byte[] decodeFile2Data(File file);

    public abstract byte[] encodeForUploading(byte[] data);

    public abstract String getEncodedTypeForUploading();

    public abstract void assertFail(String err);

    public abstract boolean isWifiNetwork();

    public abstract boolean isMobileNetwork();

    public abstract String getSavedDir();

    public abstract String getUUID();

    public abstract String[] getWaServerUrls();

    public abstract HashMap<String, String> getPublicHead();

    public abstract WaUploadRetStruct upload(String url, byte[] data);

    public abstract Class<? extends WaStatService> getStatService();
}
