package cn.uc.gamesdk.lib.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the host SDK's AES helper: AES with the key from the system property ucgamesdk.aes.key. */
public class AESUtil {
    public static String getKey() {
        return System.getProperty("ucgamesdk.aes.key", "ucgamesdk-aeskey");
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
    }

    public static String decrypt(byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(getKey().getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
