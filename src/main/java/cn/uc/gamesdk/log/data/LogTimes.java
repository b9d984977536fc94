package cn.uc.gamesdk.log.data;

/**
 * 此类用来保存时间对信息。<br>
 * 其中startTime保存某一行为开始时的时间，endTime保存该行为结束时的时间。
 */
public class LogTimes {
	/** 开始时间 */
	public long startTime = 0L;
	/** 结束时间 */
	public long endTime = 0L;
}
