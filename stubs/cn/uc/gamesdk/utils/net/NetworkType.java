package cn.uc.gamesdk.utils.net;

/** Stand-in for the host SDK's network type. */
public enum NetworkType {
    UNKNOWN("unknown", 0), WIFI("wifi", 1), NET_2G("2g", 2), NET_3G("3g", 3), NET_4G("4g", 4);

    private final String name;
    private final int code;

    NetworkType(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
