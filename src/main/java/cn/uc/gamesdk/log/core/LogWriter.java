/*
 * Appends log lines to per-type files in a per-game directory on external storage, or in
 * app-internal storage for some types when the SD card is not mounted, and removes expired files.
 * initRules should run before any write: it builds the retention rules and reads the stat filter
 * list from a plugin asset into statFilter. Each writeLog call first runs the one-time cleanup,
 * then resolves the directory through LogFileCache and LogFile, and queues the append on
 * FileTaskPool. File names carry a yyyyMMdd date right after the first underscore, which
 * deleteExpiredFiles parses back.
 */
package cn.uc.gamesdk.log.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.path.Path;
import cn.uc.gamesdk.lib.task.FileTaskPool;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.data.LogRetentionPolicy;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;
import cn.uc.gamesdk.utils.base.AppContextHelper;
import cn.uc.gamesdk.utils.cache.MemCache;
import cn.uc.gamesdk.utils.collection.CollectionUtil;
import cn.uc.gamesdk.utils.device.PathUtil;
import cn.uc.gamesdk.utils.device.Storage;
import cn.uc.gamesdk.utils.stream.StreamUtil;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * 日志写入文件
 *
 */
public class LogWriter
{

	private static final String logTag = "Logger";
	
	/**
	 * Opened from the plugin context's assets.
	 */
	private static final String filterFilePath = "config/statcost_filter.ini";
	
	/**
	 * Set once cleanOldLogs has gone through the rules. It stays false while cleanRules is null or
	 * empty, so a later write can still run the cleanup.
	 */
	private static boolean cleanupDone = false;
	
	/**
	 * Set after the first load attempt, whether or not it succeeded.
	 */
	private static boolean filterLoaded = false;
	
	/**
	 * Set when the filter asset could not be opened.
	 */
	private static boolean filterMissing = false;
	
	private static ArrayList<LogRetentionPolicy> cleanRules = null;
	
	/**
	 * Holds each line of the filter asset as read. It is null until initRules runs, and that null
	 * is how initRules knows it is the first call.
	 */
	public static Set<String> statFilter = null;
	
	public static void initRules(){
		if (statFilter == null) {
			statFilter = new HashSet<String>();
			cleanRules = new ArrayList<LogRetentionPolicy>();
			// Each rule gives the days to keep and whether internal storage is cleaned too. Types
			// without a rule, such as INFO, ACTION, NEW_STAT or NEW_ERR, are never cleaned.
			cleanRules.add(new LogRetentionPolicy(LogType.DEBUG, 7, false));
			cleanRules.add(new LogRetentionPolicy(LogType.WARN, 15, false));
			cleanRules.add(new LogRetentionPolicy(LogType.ERROR, 30, true));
			cleanRules.add(new LogRetentionPolicy(LogType.UPDATE, 30, true));
			cleanRules.add(new LogRetentionPolicy(LogType.STAT, 30, true));
			loadFilter();
		}
	}
	
	/**
	 * 记入输入日志。<br>
	 * 写日志的动作均提交到文件处理线程池异步写文件
	 * @param msg
	 * @param logType
	 * @param logFrom
	 */
	public static void writeLog(final String msg, final LogType logType, final String logFrom)
	{
		// Cleanup runs synchronously on the caller's thread, and only once after the rules exist.
		cleanOldLogs();
		// The first load runs in initRules; loadFilter reads the list at most once.
		if(filterMissing){
			loadFilter();
		}
		
		// A null directory, which is what unlisted types get, means the entry is silently dropped.
		final String path = LogWriter.getLogDir(logType);
		
		if (path != null) 
		{
			FileTaskPool.execute(new Runnable(){
				public void run()
				{
					// The directory and the file name are resolved inside the task, so the hour or
					// minute stamp in the name is the time the task runs, not the time of the
					// call.
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					String fileName = getLogFileName(logType, logFrom);
					RandomAccessFile raf = null;
					try {
						// rw mode plus a seek to the end makes each write an append. Any I/O error
						// loses this line without reporting it.
						raf = new RandomAccessFile(path + "/" + fileName, "rw");
						raf.seek(raf.length());
						// getBytes encodes with the platform default charset.
						raf.write(formatLine(msg, logType).getBytes());
					} catch (Exception e) {
						
					} finally {
						try {
							if (raf != null) {
								raf.close();
							}
						} catch (Exception e) {
							
						}
					}
				}
			});
		}

	}

	/**
	 * 对日志字符串进行优化日志拼装成最终的输出结构.<br/>
	 * (本函数不处理命令的自动换行)
	 * @param logString 
	 * @param logType 
	 * @return 日志格式化
	 */
	public static String formatLine(String logString, LogType logType)
	{
		StringBuffer line = new StringBuffer();

		// Stat, analytic-stat and NEW_ERR lines are written as given. All other lines start with a
		// timestamp and a backtick, as in <time>`<message>. Every line ends in CRLF.
		if(LogType.NEW_STAT!=logType && LogType.ANAL_STAT!=logType && LogType.NEW_ERR!=logType){
			line.append(StringUtil.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff") + "`");
		}
		line.append(logString + "\r\n");
		return line.toString();
	}

	/**
	 * INTERNAL needs an app context from AppContextHelper, and SDCARD needs a writable external
	 * directory. When either is missing, or for any other location, the result is null.
	 */
	private static String getBaseDir(StorageLocation storage)
	{
		String result = null;
		Context context = AppContextHelper.appContext();

		switch (storage)
		{
			case INTERNAL:
				if (context != null) {
					result = context.getFilesDir().getPath();
				}
				break;
			case SDCARD:
				File sdcard = Environment.getExternalStorageDirectory();
				if (sdcard != null && sdcard.canWrite()) {
					result = sdcard.getAbsolutePath();
				}
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * 获取指定类型日志的默认输出路径
	 * @param LogType
	 * @return path
	 */
	public static String getLogDir(LogType logType)
	{
		// Only the five types tested below fall back to internal storage, so DOWNLOAD_MODULE_STAT
		// stays on SDCARD even when no card is mounted.
		StorageLocation storage = StorageLocation.SDCARD;
		/* - 如果要写的是错误日志、更新日志、统计日志，此时SDCard不可用，则默认写系统内部空间
		 * - 如果要写的是调试日志、信息日志，此时SDCard不可用，则不写日志
		 */
		if (logType == LogType.ERROR || logType == LogType.UPDATE || logType == LogType.STAT || logType == LogType.NEW_STAT || logType == LogType.NEW_ERR)
		{
			if (!Storage.isSDCardMouted()) {
				storage = StorageLocation.INTERNAL;
			}
		}
		return getLogDirAt(logType, storage);
	}

	/**
	 * 获取指定类型日志指定外部存储位置的输出路径
	 * @param LogType
	 * @param storage StorageLocation
	 * @return path
	 */
	public static String getLogDirAt(LogType logType, StorageLocation storage)
	{
		// The game ID is read from GameData on each call, so the path follows the current game.
		return LogWriter.getLogPath(logType, storage, GameData.instance().gameID());
	}


	/**
	 * @param logType  
	 * @param storage StorageLocation
	 * @param gameId 游戏ID
	 * @return {String} 日志目录
	 */
	public static String getLogPath(LogType logType, StorageLocation storage, int gameId)
	{
		String result = null;
		// The LogFile for this type holds the prebuilt directory patterns, and only the gameId is
		// filled in here.
		LogFile logFile = LogFileCache.getLogFile(logType);
		
		switch(logType){
		// These types always use the SD-card pattern, whatever storage is passed in.
		case INFO:
		case DEBUG:
		case WARN:
		case ACTION:
		case ANAL_STAT:
			result = logFile.getDirForGame(gameId);
			break;
		// These types follow the storage argument: SDCARD gives the per-game pattern, INTERNAL the
		// internal directory.
		case ERROR:
		case UPDATE:
		case STAT:
		case NEW_STAT:
		case NEW_ERR:
		case DOWNLOAD_MODULE_STAT:
			result = logFile.getDirForLocation(storage, gameId);
			break;
		// Any other type gives null, which makes writeLog skip the entry.
		default:
			break;
		}
		
		return result;
	}

	/**
	 * 产生日志文件名称
	 * @param LogType
	 * @param String (调用日志功能的class名称简写)
	 * @return fileName 返回如 : debug_yyyyMMddkk.logFrom.log
	 */
	public static String getLogFileName(LogType logType, String logFrom)
	{
		LogFile logFile = LogFileCache.getLogFile(logType);
		return logFile.getFileName(logFrom);
	}

	private static void cleanOldLogs(){
		if(cleanupDone || CollectionUtil.isEmpty(cleanRules)){
			return;
		}
		
		for(LogRetentionPolicy param:cleanRules){
			// Every rule cleans the SD-card directory, and also the internal one when its flag is
			// set, which holds for ERROR, UPDATE and STAT.
			String logPath = getLogDirAt(param.getLogType(),StorageLocation.SDCARD);
			if(logPath!=null){
				LogWriter.deleteExpiredFiles(logPath, param.getExpiredDays());
			}
			if(param.isIncludeInternal()){
				logPath = getLogDirAt(param.getLogType(),StorageLocation.INTERNAL);
				if(logPath!=null){
					LogWriter.deleteExpiredFiles(logPath, param.getExpiredDays());
				}
			}
		}
		
		cleanupDone = true;
	}
	
	/**
	 * 加载统计过滤器
	 */
	private static void loadFilter(){
		if(!filterLoaded){
			BufferedReader br = null;
			try {
				// If the asset could not be opened, openFilterStream returns null, building the
				// reader throws, and the catch below logs the error.
				br = new BufferedReader(new InputStreamReader(openFilterStream()), 1024);
				String line = null;
				while((line=br.readLine())!=null){
					statFilter.add(line);
				}
			} catch (Exception e) {
				System.err.print("读取关键环节统计忽略列表错误,exception:"+e.getMessage());
				e.printStackTrace();
			} finally{
				StreamUtil.close(br);
			}
			
			// Marked as loaded even after a failure, so later calls return at once.
			filterLoaded = true;
		}
	}
	
	/**
	 * Returns null when the asset cannot be opened, after setting filterMissing and logging a
	 * warning.
	 */
	public static InputStream openFilterStream(){
		InputStream is = null;
		try {
			is = Dispatcher.getInstance().getPluginContext().getAssets().open(filterFilePath);
		} catch (IOException e) {
			filterMissing = true;
			Log.w(logTag, e.getMessage());
		}
		return is;
	}
	
	/**
	 * 删除日志的过期文件。
	 * @param root_filePath：需要被清理老日志的文件夹，
	 * @param expired_day：过期的天数 
	 */
	private static void deleteExpiredFiles(String root_filePath, int expired_day)
	{
		// The threshold is now minus expired_day days. For example, with 7, anything dated before
		// this moment a week ago is deleted.
		Calendar threshold_date = Calendar.getInstance(); //阀值日期
		threshold_date.add(Calendar.DATE, -expired_day);
		Calendar file_date = Calendar.getInstance();
		File dir = new File(root_filePath);
		if (dir.exists() && dir.isDirectory() && dir.canWrite())
		{
			File[] files = dir.listFiles();
			if (files != null && files.length != 0)
			{
				for (File file : files)
				{
					if (file == null) {
						continue;
					}
					//文件名类似 【标签_yyyyMMdd...】
					String fileName = file.getName();
					// The eight characters after the first underscore are read as yyyyMMdd. In
					// <label>_yyyyMMddkk.<from>.log, that is the date part.
					int start_index = fileName.indexOf("_") + 1;
					int end_index = start_index + 8;
					// Defaults to February 1, 1970, since Calendar months are zero-based. A name
					// with no underscore, one that is too short, or one with an unparsable date
					// therefore counts as expired and is deleted.
					file_date.set(1970, 1, 1);
					if (start_index > 0 && end_index <= fileName.length())
					{
						String string_date = fileName.substring(start_index, end_index);
						String syyyy = string_date.substring(0, 4);
						String sMM = string_date.substring(4, 6);
						String sdd = string_date.substring(6, 8);
						try {
							int y = Integer.parseInt(syyyy);
							int m = Integer.parseInt(sMM);
							// Months in file names count from 1 and Calendar's count from 0, so
							// the value is stepped down by one. A 0 stays 0.
							if (m > 0) {
								m--;
							}
							int d = Integer.parseInt(sdd);
							file_date.set(y, m, d);
						} catch (Exception e) {
							
						}
					}
					// Every entry in the folder is checked, so any other file placed there falls
					// under the same rule.
					if (file_date.before(threshold_date))
					{
						file.delete();
					}
				}
			}
		}
	}
	
	//日志文件路径处理类
	@SuppressWarnings({ "unused", "deprecation" })
	static class LogFile{
		LogFile(LogType type){
			this.logType = type;
			// Both base directories are resolved here. baseDirMissing records whether either one
			// was null, so LogFileCache can rebuild this entry later.
			baseDirMissing = getBaseDir(StorageLocation.SDCARD) == null || getBaseDir(StorageLocation.INTERNAL) == null;
			
			// The SD layout is <sd>/<main folder>/%d/logs/<logName>, and %d is later replaced by
			// the game ID, so gameId 1234 gives .../1234/logs/<logName>.
			dirPattern = new Path(getBaseDir(StorageLocation.SDCARD))
			.slash(PathUtil.getMainFolderName())
			.slash("%d")
			.slash("logs")
			.slash(logType.getLogName())
			.toString();
			
			// The internal layout is <files dir>/<logName> and has no %d, so formatting it with a
			// game ID leaves it unchanged.
			internalDir = new Path(getBaseDir(StorageLocation.INTERNAL))
			.slash(logType.getLogName())
			.toString();
			
		}
		
		private LogType logType;
		private final String dirPattern;
		private final String internalDir;
		private final boolean baseDirMissing;
		

		String getDirForLocation(StorageLocation location,int gameId){
			return location==StorageLocation.SDCARD?getDirForGame(gameId):getInternalDir(gameId);
		}


		String getDirForGame(int gameId){
			return String.format(dirPattern, gameId);
		}

		String getInternalDir(int gameId){
			return String.format(internalDir, gameId);
		}
		
		/**
		 * eg:【stat_yyyyMMddkkmm.logFrom.log】
		 * @param from
		 * @return
		 */
		String getFileName(String from){
			// Error and stat types get minute stamps (yyyyMMddkkmm), so they start a new file each
			// minute, while the rest use hour stamps. Either way the first eight digits are the
			// date that deleteExpiredFiles expects.
			String levelDateString;
			switch (logType)
			{
				//如果类型为错误、统计、新统计，则按间隔
				case ERROR:
				case STAT:
				case ANAL_STAT:
				case NEW_ERR:
				case NEW_STAT:{
					levelDateString = StringUtil.getCurrentDateTimeString("yyyyMMddkkmm");
					break;
				}
			case INFO:
			case WARN:
			case DEBUG:
			case ACTION:
			case UPDATE:
				default:
					levelDateString = StringUtil.getCurrentDateTimeString("yyyyMMddkk");
			}
			// Produces <label>_<stamp>.<from>.log, and a null from shows up as the text null.
			return String.format("%s_%s.%s.%s",  logType.getLabel(), levelDateString, from,"log");
		}
	}
	
	static class LogFileCache{
		
		/**
		 * Filled eagerly for every LogType, so each LogFile's base directories are resolved when
		 * this class is first loaded; getLogFile builds an entry again while one of them was missing.
		 */
		static MemCache<LogType, LogFile> cache = new MemCache<LogType, LogFile>();
		
		static{
			EnumSet<LogType> allLogTypes = EnumSet.allOf(LogType.class);
			for(LogType logType:allLogTypes){
				cache.put(logType, new LogFile(logType));
			}
		}
		
		static LogFile getLogFile(LogType type){
			LogFile logFile = cache.get(type);
			// Until both storages resolve, each call builds and caches a fresh LogFile, which
			// checks them again.
			if(logFile==null || logFile.baseDirMissing){
				logFile = new LogFile(type);
				cache.put(type, logFile);
			}
			return logFile;
		}
	}
}
