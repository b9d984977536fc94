package cn.uc.gamesdk.open;

/** Stand-in for the host SDK's log level: the int the host sends is the level's ordinal. */
public enum UCLogLevel {
    ERROR, WARN, DEBUG;

    /** An unknown value gives DEBUG, so every entry is written. */
    public static UCLogLevel fromValue(int value) {
        for (UCLogLevel level : values()) {
            if (level.ordinal() == value) {
                return level;
            }
        }
        return DEBUG;
    }
}
