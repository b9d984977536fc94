package cn.uc.gamesdk.log.core;

import android.content.Context;

import cn.uc.gamesdk.lib.log.UCLog;
import cn.uc.gamesdk.lib.sdk.User;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.data.TextFields;
import cn.uc.gamesdk.log.data.TimeWindow;
import cn.uc.gamesdk.log.data.ToggleFlags;
import cn.uc.gamesdk.log.data.TimerRecorder;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * 统计日志相关功能。
 */
public class StatReporter
{
	private final static String logTag = "UCStat";
	
	private static Context appContext =null;
	
	/**
	 * 处理平台级日志时使用的App标签
	 */
	private static String appTag = "UCGameSdk";
	
	private static TimerRecorder timer = null;
	
	private static boolean initialized = false;
	
	public static final void init(Context ctx){
		if(!initialized){
			initialized = true;
			appContext = ctx;
			appTag = appContext.getString(R.string.LOG_TAG);
			timer = new TimerRecorder();
		}
	}
	
	/**
	 * 产生统计语句
	 * @param module：模块
	 * @param function：功能
	 * @param logContent：内容
	 * @param flushTriggerImmediately：是否不等到整批数据写程,立刻写入本地文件（通常只针对关键环节做为true）
	 * @param callBackListener：写文件成功时回调监听器
	 */
	public static void reportStat(String module, String function , String logContent, boolean flushTriggerImmediately,
			UCCallbackListener<?> callBackListener)
	{	
		writeStat(module, function, logContent, 0, 0, flushTriggerImmediately, callBackListener);		
	}
	
	/**
	 * 记录统计持续时间（毫秒）
	 * 
	 * @param module 模块名称
	 * @param function 功能名称（可使用特定值，如enter,exit等）
	 * @param logContent 统计内容
	 * @param flushTriggerImmediately 是否立刻开启上行动作
	 * @param callBackListener 回调函数
	 */
	public static void reportStatElapsed(String module, String function , String logContent, boolean flushTriggerImmediately,
			UCCallbackListener<?> callBackListener) {
		long endTime = System.currentTimeMillis();
		trackStep(module, function, logContent, flushTriggerImmediately, endTime, callBackListener);
	}
	
	/**
	 * 追踪统计步骤
	 * @param module
	 * @param function
	 * @param logContent
	 * @param flushTriggerImmediately
	 * @param endTime
	 * @param callBackListener
	 */
	public static void trackStep(String module, String function , String logContent, boolean flushTriggerImmediately,
			long endTime, UCCallbackListener<?> callBackListener)
	{
		// "enter" starts or restarts the timer for the module. Any other function writes a record
		// only if the module is being timed.
		if ("enter".equals(function)) {
			timer.recordTime(module, System.currentTimeMillis());
		} else if(timer.containsBusiness(module)){
			// This value is the recorded start, which later goes into writeStat's startTime.
			long startTime = timer.getTime(module);
			// The endTime argument is ignored; the current time is used instead.
			writeStat(module, function, logContent, startTime, System.currentTimeMillis(), flushTriggerImmediately,
				callBackListener);
		}
	}
		
	/**
	 * 上报统计数据
	 * 
	 * @param fields 数据段
	 * @param times 时间段，长整型
	 * @param flags 控制段，布尔值
	 * @param callBackListener 回调函数
	 */
	public static void reportStatData(TextFields fields, TimeWindow times, ToggleFlags flags, UCCallbackListener<?> callBackListener) {
		// The step goes in as the function, ahead of the content, in writeStat's parameter order.
		writeStat(fields.business, fields.step, fields.content, times.start, times.end, flags.instant, callBackListener);
	}
	
	/**
	 * 写统计相关日志
	 * @param module
	 * @param function
	 * @param logContent
	 * @param startTime
	 * @param endTime
	 * @param flushTriggerImmediately true代表立刻启动上行动作
	 * @param callBackListener
	 */
	private static void writeStat(String module, String function, String logContent, long startTime,
			long endTime, boolean flushTriggerImmediately,  UCCallbackListener<?> callBackListener)
	{
		long timeStamp = System.currentTimeMillis();
		int ucid = User.getUCID();

		// The record is fields separated by backticks. A start or end time that is not given (0)
		// is written as the current time.
		String line = String.format("%s`%s`%d`%d`%d`%s", module, function,
				startTime > 0 ? startTime : timeStamp, endTime > 0 ? endTime : timeStamp, ucid, logContent);
		
		if(flushTriggerImmediately){
			// Immediate flushes go through LogUploader.submitLog instead of the asynchronous file pool,
			// so the listener can be notified.
			LogUploader.submitLog(line, LogType.STAT, 2, 2, callBackListener);
		}else{
			FileLogger.writeLog(line, LogType.STAT, StringUtil.getPackageSimpleName(Dispatcher.getInstance().getPluginContext()));
		}	
		ConsoleLogger.log(LogType.STAT, appTag, null, line);
	}
	
	/**
	 * 产生新统计语句
	 * @param logContent：待提交的统计数据
	 * @param flushTriggerImmediately：是否不等到整批数据写程,立刻写入本地文件（通常只针对关键环节做为true）
	 * @param callBackListener：写文件成功时回调监听器
	 */
	public static void reportNewStat(String logContent, boolean flushTriggerImmediately,
			UCCallbackListener<?> callBackListener)
	{	
		// Empty content is dropped completely, including the console output.
		if(!StringUtil.isEmpty(logContent)) {
			if (flushTriggerImmediately) {
				LogUploader.submitLog(logContent, LogType.NEW_STAT, 8, 2, callBackListener);
			} else {
				FileLogger.writeLog(logContent, LogType.NEW_STAT, StringUtil.getPackageSimpleName(Dispatcher.getInstance().getPluginContext()));
			}
			ConsoleLogger.log(LogType.NEW_STAT, appTag, null, logContent);
		}
	}
	
	/**
	 * 关闭(或跳出)页面时统计完整性运行时间
	 */
	public static void reportPageClose() {
		dumpStatLogs("page.", "close", System.currentTimeMillis());
	}

	/**
	 * 将当前已经结束统计（无论是否成功结束）的环节进行一次性的输出（包含时间段）
	 */
	public static void reportCost() {
		dumpStatLogs("cost-", "cost", System.currentTimeMillis());
	}
	/**
	 * 输出已开始计时且名称以 filter 开头（filter 为空时为全部）的环节，并重置其计时
	 */
	private static synchronized void dumpStatLogs(String filter, String condition, long endTimeStamp) {
		try {
			Iterator<Map.Entry<String, Long>> iter = timer.entries();
			while (iter.hasNext()) {
			    Map.Entry<String, Long> entry = iter.next();
			    String module = entry.getKey();
			    Long val = entry.getValue();
			    // A value of zero or less means not started, or already dumped, since dumping
			    // resets it to 0.
			    if (val <= 0) {
			    	continue;
			    }
			    if (filter == null) {
			    	continue;
			    }
			    // An empty filter matches every module; a null filter matches none.
			    if (filter.length() > 0 && !module.startsWith(filter)) {
			    	continue;
			    }
				// The module is then reset to 0. This relies on TimerRecorder allowing the entry
				// to be updated during iteration.
				trackStep(module, condition, "", false, endTimeStamp, null);
				timer.recordTime(module, 0L);
			}
		} catch (Exception e) {
			// Any failure, such as a concurrent change to the timer, stops the dump part-way and
			// is only logged as a warning.
			UCLog.warn(logTag, "dumpStatLogs", "", Dispatcher.getInstance().getPackageSimpleName(), e);
		}
	}
}
