package cn.uc.gamesdk.lib.security.cipher;

/** Stand-in for the host SDK's public-key check: false until the host marks it passed. */
public class RSACipher {
    private static final RSACipher instance = new RSACipher();
    private volatile boolean safetyChecked = false;

    public static RSACipher getInstance() {
        return instance;
    }

    public boolean hasSafetyChecked() {
        return safetyChecked;
    }

    public void setSafetyChecked(boolean checked) {
        safetyChecked = checked;
    }
}
