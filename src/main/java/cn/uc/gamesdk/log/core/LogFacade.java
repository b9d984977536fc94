/*
 * Routes SDK log calls through a level gate into one formatter that feeds both the file logger and
 * the console. init must run first, and only its first call counts: it replaces the default app
 * tag with one from a string resource and starts LogUploader. Debug, warn and error calls compare
 * the configured level's enum ordinal with their own level's ordinal, while info and update calls
 * always pass. Every path meets in logEntryWithLevel, which appends any stack trace, builds a JSON
 * record for NEW_ERR or a joined text line otherwise, and hands the same string to FileLogger and
 * ConsoleLogger.
 */
package cn.uc.gamesdk.log.core;

import android.content.Context;

import cn.uc.gamesdk.lib.constants.CommonConst;
import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.persist.PersistedObjs;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.utils.net.APNUtil;
import cn.uc.gamesdk.utils.net.NetworkType;
import cn.uc.gamesdk.utils.pkg.PackageUtil;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LogFacade
{

	private final static String logTag = "UCLog";
	
	private static Context appContext =null;
	
	/**
	 * Defaults to DEBUG, and the gates below compare ordinals, so a call logs only when this
	 * level's ordinal is at least that of the call's own level.
	 */
	private static UCLogLevel level = UCLogLevel.DEBUG;

	/**
	 * 处理平台级日志时使用的App标签
	 */
	private static String appTag = "UCGameSdk";
	
	/**
	 * Guards init, so later calls with another Context change nothing.
	 */
	private static boolean initialized = false;
	
	public static final void init(Context ctx){
		if(!initialized){
			initialized = true;
			appContext = ctx;
			// The tag comes from the given Context's resources and replaces the default tag used
			// before init.
			appTag = appContext.getString(R.string.LOG_TAG);
			LogUploader.init(ctx);
		}
	}
	
	/**
	 * Takes effect for all later calls and has no null check, so a null level makes the gated
	 * methods throw on ordinal().
	 */
	public static void setLevel(UCLogLevel logLevel){
		level = logLevel;
	}
	
	/**
	 * 记录调试信息
	 * 
	 * @param className
	 * @param methodName
	 * @param content
	 * @param logFrom
	 */
	public static void logDebug(String className, String methodName,String content, String logFrom){
		logDebugThrowable(className, methodName, content, logFrom, null);
	}
	
	/**
	 * The entry is dropped unless the configured level's ordinal is at or above DEBUG's, and the
	 * throwable is appended to the content later, in logEntryWithLevel.
	 */
	public static void logDebugThrowable(String className, String methodName,String content, String logFrom, Throwable throwable)
	{
		if(level.ordinal()>=UCLogLevel.DEBUG.ordinal()){
			logEntry(LogType.DEBUG, className, methodName, content, logFrom, throwable);
		}
	}

	/**
	 * 记录信息
	 * 
	 * @param className
	 * @param methodName
	 * @param logFrom
	 * @param content
	 */
	public static void logInfo(String className, String methodName,String logFrom, String content)
	{
		// Not gated by the level. The public parameter order puts logFrom before content, unlike
		// logDebug, and the call swaps them back for logEntry.
		logEntry(LogType.INFO, className, methodName, content, logFrom, null);
	}

	/**
	 * 记录警告信息
	 * 
	 * @param className
	 * @param methodName
	 * @param logFrom
	 * @param content
	 */
	public static void logWarn(String className, String methodName,String logFrom, String content)
	{
		// Takes the same logFrom-then-content order as logInfo, and the arguments are reordered
		// here to match logWarnThrowable.
		logWarnThrowable(className, methodName, content, logFrom, null);
	}

	public static void logWarnThrowable(String className, String methodName, String content, String logFrom, Throwable throwable)
	{
		if(level.ordinal()>=UCLogLevel.WARN.ordinal()){
			logEntry(LogType.WARN, className, methodName, content, logFrom, throwable);
		}		
	}

	/**
	 * 记录错误信息
	 * 
	 * @param className
	 * @param methodName
	 * @param content
	 * @param logFrom
	 * @param throwable
	 * @param errorLevel
	 */
	public static void logError(String className, String methodName, String content, String logFrom, Throwable throwable, int errorLevel) {
		// Errors go out as NEW_ERR, so the record becomes JSON with errorLevel in its level field,
		// while every other path passes -1.
		if(level.ordinal()>=UCLogLevel.ERROR.ordinal()){
			logEntryWithLevel(LogType.NEW_ERR, className, methodName, content, logFrom, throwable, errorLevel);
		}
	}
	
	/**
	 * 记录更新信息
	 * 
	 * @param className
	 * @param methodName
	 * @param content
	 * @param logFrom
	 */
	public static void logUpdate(String className, String methodName,String content, String logFrom)
	{
		// Like info, update entries skip the level gate.
		logEntry(LogType.UPDATE, className, methodName, content, logFrom, null);
	}

	/**
	 * 记录日志内容
	 * 
	 * @param logType
	 *            日志类别
	 * @param className
	 * @param methodName
	 * @param content
	 * @param logFrom
	 *            String
	 * @param throwable
	 */
	private static void logEntry(LogType logType, String className, String methodName,String content, String logFrom, Throwable throwable)
	{
		// -1 stands for no error level, and only the NEW_ERR branch reads it.
		logEntryWithLevel(logType, className, methodName, content, logFrom, throwable, -1);
	}
	
	/**
	 * 记录日志内容
	 * 
	 * @param logType
	 *            日志类别
	 * @param className
	 * @param methodName
	 * @param content
	 * @param logFrom
	 *            String
	 * @param throwable
	 * @param errLevel
	 */
	private static void logEntryWithLevel(LogType logType, String className, String methodName,String content, String logFrom, Throwable throwable, int errLevel)
	{		
		// With a throwable, the stack trace goes on a new CRLF line after the content, or becomes
		// the whole content when the content is null or empty.
		if (throwable != null)
		{							
			if(!StringUtil.isNullOrEmpty(content)){
				content += "\r\n" + ConsoleLogger.stackTraceToString(throwable);
			}else{
				content = ConsoleLogger.stackTraceToString(throwable);
			}
		}
		
		String logString;
		// Only NEW_ERR is turned into JSON, and that record carries its own logDate field.
		if (LogType.NEW_ERR == logType)
		{
			logString = buildJsonContent(className, methodName, content, errLevel,logFrom);
		}
		else
		{
			logString = ConsoleLogger.joinArgs(className, methodName, content, logFrom);
		}
		
		// The same string goes first to the file logger and then to the console.
		FileLogger.writeLog(logString, logType, logFrom);
		ConsoleLogger.log(logType, appTag, className, logString);
	}
	
	private static String buildJsonContent(String className, String methodName,String content, int errLevel, String logFrom)
	{
		// Null names and null content become empty strings, so the map and the replace calls below
		// never get null.
		className = className== null ? "" : className;
		methodName = methodName== null ? "" : methodName;
		content = content == null ? "" : content;
		
		HashMap<String, String> contentMap = new HashMap<String, String>();
		contentMap.put("claz", className);
		contentMap.put("method", methodName);
		// The ucid is read from the persisted store through the plugin context.
		int ucid = PersistedObjs.getInstance().getInt(Dispatcher.getInstance().getPluginContext(), R.string.PERSIST_KEY_UCID);
		
		contentMap.put("ucid", "" + ucid);
		contentMap.put("level", "" + errLevel);
		contentMap.put("category", "");

		// When there is no network type, the record says net unknown and netType 0.
		NetworkType nwt = APNUtil.getNetworkType();
		String apnName = "unknown";
		int apnCode = 0;
		if (nwt != null)
		{
			apnName = nwt.getName();
			apnCode = nwt.getCode();
		}
		
		contentMap.put("net", apnName);
		contentMap.put("netType", "" + apnCode);
		// Flattens the content to one line. For "a,b\r\nc", each \n becomes <br>, giving
		// "a,b\r<br>c", then \r is dropped and commas turn into apostrophes, leaving "a'b<br>c".
		content = content.replace("\n", "<br>").replace("\r", "").replace(",", "\'");	
		contentMap.put("content", content);
		contentMap.put("logFrom", logFrom);
		contentMap.put("cve", CommonConst.CLIENT_PARAM_KEY_VE);
		contentMap.put("versionCode", "" + PackageUtil.getVersionCode());
		contentMap.put("versionName", PackageUtil.getVersionName());
		
		String channelId = GameData.instance().channelID();
		contentMap.put("channelId", channelId);

		String currentTime = StringUtil.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff");
		contentMap.put("logDate", currentTime);
		// The map is built as a HashMap, so the key order in the output string is not fixed.
		return new JSONObject(contentMap).toString();
	}
}
