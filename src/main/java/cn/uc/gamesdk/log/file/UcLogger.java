/*
 * Front end for SDK logging. debug, warn and error drop messages according to the configured
 * UCLogLevel, while info and update always pass. Messages that pass are joined into one text, or
 * into a JSON record for NEW_ERR, and handed to both LogFileWriter.writeLog and ConsoleLogger.log.
 * init stores the first Context, reads the console tag from resources and initialises LogUploader.
 */
package cn.uc.gamesdk.log.file;

import android.content.Context;

import cn.uc.gamesdk.lib.constants.CommonConst;
import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.persist.PersistedObjs;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.utils.net.APNUtil;
import cn.uc.gamesdk.utils.net.NetworkType;
import cn.uc.gamesdk.utils.pkg.PackageUtil;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UcLogger {
	private static final String DEFAULT_TAG = "UCLog";
	private static Context appContext = null;
	/** 日志输出级别 **/
	private static UCLogLevel level = UCLogLevel.DEBUG;

	/**
	 * Console tag used until init replaces it with the LOG_TAG resource.
	 */
	private static String tag = "UCGameSdk";

	private static boolean initialized = false;

    public final static void init(Context ctx) {
        if (!initialized) {
            // The flag is set before the context is used, so only the first call takes effect,
            // even if reading the tag then fails.
            initialized = true;
            appContext = ctx;
            tag = appContext.getString(R.string.LOG_TAG);
            LogUploader.init(ctx);
        }
    }

	/**
	 * @description:设置日志输出级别
	 * @param level
	 * @return void
	 */
	public static void setLevel(UCLogLevel level) {
		UcLogger.level = level;
	}

	/**
	 * @description:记录调试信息
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param from 日志来源
	 * @return void
	 */
	public static void debug(String className, String methodName, String msg,String from) {
		debug(className, methodName, msg, from, null);
	}

	/**
	 * @description:记录调试信息
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param from 日志来源
	 * @param exception
	 *            当调用时不需要传异常时，请传入null
	 * @return void
	 */
	public static void debug(String className, String methodName, String msg,String from, Throwable e) {
		// Passes when the configured level's enum ordinal is at or above DEBUG's, so the order of
		// UCLogLevel constants decides which levels include which.
		if (UcLogger.level.ordinal() >= UCLogLevel.DEBUG.ordinal()) {
			log(LogType.DEBUG, className, methodName, msg, from, e);
		}
	}

    /**
     * @Title: info
     * @Description: 记录SDK调用信息
     * @param className
     * @param methodName
     * @param from
     * @param msg
     * @return void
     */
    public static void info(String className, String methodName, String from, String msg) {
        // Not filtered by level. Note that the parameter order here puts from before msg.
        log(LogType.INFO, className, methodName, msg, from, null);
    }

	/**
	 * @description:记录警告信息
	 * @param className
	 * @param methodName
	 * @param from 日志来源
	 * @param msg
	 * @return void
	 */
	public static void warn(String className, String methodName, String from, String msg) {
		// Swaps the argument order: this overload takes from before msg, while the five-argument
		// form takes msg before from.
		warn(className, methodName, msg, from, null);
	}

	/**
	 * @description:记录警告信息
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param from 日志来源
	 * @param exception
	 *            当调用时不需要传异常时，请传入null
	 * @return void
	 */
	public static void warn(String className, String methodName, String msg,String from, Throwable e) {
		if (UcLogger.level.ordinal() >= UCLogLevel.WARN.ordinal()) {
			log(LogType.WARN, className, methodName, msg, from, e);
		}
	}

	/**
	 * @desc: 打印错误信息，同时errlevel字段为非0.
	 * @method: error
	 * @retType: void
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param from 日志来源
	 * @param e 异常
	 * @param errLevel 错误级别
	 */
	public static void error(String className, String methodName, String msg, String from, Throwable e, int errLevel) {
		if (UcLogger.level.ordinal() >= UCLogLevel.ERROR.ordinal()) {
			// Errors are written as NEW_ERR JSON records carrying errLevel. The other entry points
			// pass -1 through log.
			logWithLevel(LogType.NEW_ERR, className, methodName, msg, from, e, errLevel);
		}
	}

	/**
	 * @description:记录更新信息
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param from 日志来源
	 * @return void
	 */
	public static void update(String className, String methodName, String msg,String from) {
		log(LogType.UPDATE, className, methodName, msg, from, null);
	}

	private static void log(LogType logType, String className, String methodName, String msg,String from, Throwable e) {
		logWithLevel(logType, className, methodName, msg, from, e, -1);
	}

	private static void logWithLevel(LogType logType, String className, String methodName, String msg,String from, Throwable e, int errLevel) {
		String content;
		// A throwable's stack trace is added on a new line after msg, or replaces msg when msg is
		// null or empty.
		if (e != null) {
			if (!StringUtil.isNullOrEmpty(msg)) {
				msg += ("\r\n" + ConsoleLogger.stackTraceToString(e));
			} else {
				msg = ConsoleLogger.stackTraceToString(e);
			}
		}

		// The same content string goes to both the file and the console, so the console also shows
		// the JSON for NEW_ERR.
		if (LogType.NEW_ERR == logType) //新的错误日志格式和其它不同.
        {
            content = buildContentJson(className, methodName, msg, errLevel, from);
        } else {
            // 写入文件时组织内容
            content = ConsoleLogger.joinArgs(className, methodName, msg, from);
        }
		// 写入文件
		LogFileWriter.writeLog(content, logType, from);
		// 写入控制台
		ConsoleLogger.log(logType, tag, className, content);
	}
	
	private static String buildContentJson(String className, String methodName, String msg, int errLevel,String from)
	{
	    // Null class, method and message become empty strings. from is stored as given.
	    if(className == null)
	    {
	        className = "";
	    }
	    if(methodName == null)
	    {
	        methodName = "";
	    }
	    if(msg == null)
	    {
	        msg = "";
	    }
	    
	    //通过json的方式来构造格式
	    HashMap<String, String> contentMap = new HashMap<String, String>();

        contentMap.put("claz", className);
        contentMap.put("method", methodName);
                
        // ucid is read from persisted storage through the plugin Context.
        int ucid = PersistedObjs.getInstance().getInt(Dispatcher.getInstance().getPluginContext(), R.string.PERSIST_KEY_UCID);

        contentMap.put("ucid", ucid + "");
        contentMap.put("level", errLevel + "");
        contentMap.put("category", "");
        
        NetworkType nwt = APNUtil.getNetworkType();
        String apnName = "unknown";
        int apnCode = 0;
        // Without a network type the record holds "unknown" and code 0.
        if(nwt != null)
        {
            apnName = nwt.getName();
            apnCode = nwt.getCode();
            
        }
        contentMap.put("net", apnName);
        contentMap.put("netType", apnCode + "");
        //对记录到日志中的异常进行统一处理，防止多行异常不能一行显示。
        //换行统一处理成<br>
        msg = msg.replace("\n", "<br>");
        //再把\r统一处理成空字符串
        msg = msg.replace("\r", "");
        
        //把日志中的逗号替换成单引号，避免影响以逗号分隔的字段
        msg = msg.replace(",", "'");
        
        contentMap.put("content", msg);
        contentMap.put("logFrom", from);
        contentMap.put("cve", CommonConst.CLIENT_PARAM_KEY_VE);
        contentMap.put("versionCode", PackageUtil.getVersionCode() + "");
        contentMap.put("versionName", PackageUtil.getVersionName());
        
        String channelId = GameData.instance().channelID();
        
        contentMap.put("channelId", channelId);
        // Supplies the time stamp that buildLine omits for NEW_ERR lines.
        contentMap.put("logDate", StringUtil.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff"));     
        return new JSONObject(contentMap).toString();
	}
}
