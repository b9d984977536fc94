/*
 * Mutable pair of start and end times, both zero until assigned.
 */
package cn.uc.gamesdk.log.data;

public class TimeWindow {
    /**
     * 起始时间
     */
    public long start = 0;
    /**
     * 结束时间
     */
    public long end = 0;
}
