/*
 * Holds a retention rule pairing a log type with a number of days before expiry and an
 * includeInternal flag.
 */
package cn.uc.gamesdk.log.data;

import cn.uc.gamesdk.log.types.LogType;

public class LogRetentionPolicy {
    /**
     * 指定日志类型
     */
    private LogType logType;
    /**
     * 多久过期
     */
    private int expiredDays;
    private boolean includeInternal;

    /**
     * Fields are set only here and have no setters, so a policy never changes after construction.
     */
    public LogRetentionPolicy(LogType logType,
                              int expiredDays,
                              boolean includeInternal) {
        this.logType = logType;
        this.expiredDays = expiredDays;
        this.includeInternal = includeInternal;
    }

    public LogType getLogType() {
        return logType;
    }

    public int getExpiredDays() {
        return expiredDays;
    }

    public boolean isIncludeInternal() {
        return includeInternal;
    }
}
