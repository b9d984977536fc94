/*
 * Log kinds, each with a short label; getLogName appends "log", so ERROR gives "errlog", while
 * DEBUG and INFO share "debuglog".
 */
package cn.uc.gamesdk.log.types;

public enum LogType {
    ERROR("err"),
    WARN("warn"),
    DEBUG("debug"),
    UPDATE("update"),
    STAT("stat"),
    INFO("debug"),

    ACTION("action"),

    DOWNLOAD_MODULE_STAT("downloadstat"),

    ANAL_STAT("ana"),

    NEW_STAT("newstat"),

    NEW_ERR("newerr");

    private String label;

    LogType(String label) {
        this.label = label;
    }

    public String getLogName() {
        return label + "log";
    }

    public String getLabel() {
        return label;
    }
}
