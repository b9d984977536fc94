/*
 * Sends SDK log data to a log collection service, either right away or later from cached log
 * files. submitLog wraps each message in an UploadTask and runs it on a single-thread executor; a
 * failed or impossible upload is written to a file through FileLogger, and a retry one minute
 * later calls callUploadLog. callUploadLog walks the internal and SD card directories for each
 * type enabled in uploadFlags, gzips eligible files, posts them and deletes them once the post
 * succeeds. shutdownUploadService drains queued tasks to files and resumeUploadService rebuilds
 * the executor, both through the shared queue and lock. sendStatLogs feeds cached stat lines to
 * UCStatWA.
 */
package cn.uc.gamesdk.log.output;

import android.content.Context;

import cn.uc.gamesdk.lib.log.UCStatWA;
import cn.uc.gamesdk.lib.network.SdkHttpWorker;
import cn.uc.gamesdk.lib.network.SdkResponse;
import cn.uc.gamesdk.lib.persist.PersistedObjs;
import cn.uc.gamesdk.lib.security.cipher.RSACipher;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.core.LogFacade;
import cn.uc.gamesdk.log.data.UploadLogData;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.utils.Looper.AsyncHandler;
import cn.uc.gamesdk.utils.device.PhoneInfoUtil;
import cn.uc.gamesdk.utils.net.APNUtil;
import cn.uc.gamesdk.utils.net.NetWorkUtil;
import cn.uc.gamesdk.utils.net.NetworkType;
import cn.uc.gamesdk.utils.stream.StreamUtil;
import cn.uc.gamesdk.utils.text.StringUtil;
import cn.uc.gamesdk.utils.zip.GzipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manager of upload service
 */
public class LogUploader {	
	private static final String tag = LogUploader.class.getSimpleName();
	/**
	 * Only read in collectFilesToUpload; the limit that actually cuts off a batch there is the
	 * fixed 500 KB total.
	 */
	private static int logLimitSize = 10;	//KB

	/**上传何种类型的日志的标志位**/
	private static int uploadFlags = 0; 

	/**责任链的处理线程**/
	private static Thread callThread = null; //责任链处理线程
	/**
	 * Set by callUploadLog and cleared at the end of its worker thread, so at most one batch pass
	 * runs at a time; UploadTask also reads it to skip scheduling a retry while a pass is running.
	 */
	private static boolean uploading = false;//标记是否正在上传日志

   
	/**
	 * Every executor made by createExecutor uses this one queue, so shutdownUploadService can
	 * drain tasks submitted to an executor that has since been replaced.
	 */
	private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private static ExecutorService executor = createExecutor(); //上传服务线程，所有网络操作都放到此线程中执行
	
	/**
	 * Guards cacheThread so shutdownUploadService and resumeUploadService never both start or drop
	 * the drain thread at once.
	 */
	private static final Object lock = new Object(); 
	/**缓存日志线程**/
	private static Thread cacheThread = null; //缓存日志线程
	private static final String packageName;
	
	static {
		// Resolved once when the class loads and reused as the log source tag by the worker
		// threads and UploadTask.
		packageName = Dispatcher.getInstance().getPackageSimpleName();
	}
	
	private static ExecutorService createExecutor(){
		// One core thread and one maximum thread over an unbounded queue, so tasks run strictly
		// one after another in submission order.
		return new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, queue);
	}
	
	/**
	 * 初始化
	 * @param ctx
	 */
	public static void init(Context ctx){

	}
	
	/**
	 * 停止上传服务，将上传任务转为即时写缓存
	 */
	public static void shutdownUploadService(){
		// With nothing queued the method returns here and leaves the executor running.
		if(queue.isEmpty()){
			LogFacade.logDebug(tag, "shutdownUploadService", "日志队列为空", Dispatcher.getInstance().getPackageSimpleName());
			return ;
		}
		if(executor.isShutdown()==false){
			LogFacade.logDebug(tag, "shutdownUploadService", "call shutdown", Dispatcher.getInstance().getPackageSimpleName());
			// After shutdown, submitLog sees isShutdown and writes new messages straight to files
			// instead of queuing them.
			executor.shutdown();
		}
		
		synchronized(lock){
			if(cacheThread!=null){
				LogFacade.logDebug(tag, "shutdownUploadService", "缓存线程已经运行", Dispatcher.getInstance().getPackageSimpleName());
				// cacheThread is only reset by resumeUploadService, so further shutdown calls
				// before a resume return here.
				return ;
			}
			
			cacheThread = new Thread(new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					try{
						LogFacade.logDebug(tag, "shutdownUploadService", "立即缓存日志队列的日志:" + queue.size() + "条", Dispatcher.getInstance().getPackageSimpleName());
						Runnable task = null;
						// 逐个写入缓存，遇到第一个非上传任务即停止
						while((task=queue.poll()) instanceof UploadTask){
							((UploadTask) task).cacheToFile();
						}
						// The loop stops at the first element that is not an UploadTask, including
						// the null from an empty queue; clear then discards whatever is left.
						// Listeners of drained tasks are not called.
						queue.clear();
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			});
			cacheThread.start();
		}
	}
	
	/**
	 * 重启上传服务
	 */
	public static void resumeUploadService(){
		synchronized (lock) {
			if(cacheThread!=null){
				LogFacade.logDebug(tag, "resumeUploadService", "中断缓存线程", Dispatcher.getInstance().getPackageSimpleName());
				// Dropping the reference lets the next shutdownUploadService start a fresh drain
				// thread.
				cacheThread.interrupt();
				cacheThread = null;
			}
		}
		if(executor==null || executor.isShutdown() ){
			LogFacade.logDebug(tag, "shutdown", "重新初始化日志线程", Dispatcher.getInstance().getPackageSimpleName());
			// The new executor takes the same static queue, so tasks still queued are picked up
			// again.
			executor = createExecutor();
		}else{
			LogFacade.logDebug(tag, "shutdown", "无需重新初始化uploadService", Dispatcher.getInstance().getPackageSimpleName());
		}
	}
	
	public static void setLogLimitSize(int logLimitSize) {
		LogUploader.logLimitSize = logLimitSize;
	}
	
	public static int getLogLimitSize() {
		return logLimitSize;
	}

	/**是否错误日志上传标志位**/
	public static boolean isErrorUploadEnabled() {
		// Bit layout shared with uploadLogs: 1 error, 2 stat, 4 download-module stat, 8 new stat,
		// 0x10 analysis stat, 0x20 new error.
		return (uploadFlags & 1) != 0;
	}
	/**是否统计日志上传标志位**/
	public static boolean isStatUploadEnabled() {
		return (uploadFlags & 2) != 0;
	}

	public static boolean isNewStatUploadEnabled() {
		return (uploadFlags & 8) != 0;
	}

	public static boolean isNewErrUploadEnabled() {
		return (uploadFlags & 0x20) != 0;
	}

	/**是否模块下载统计日志上传标志位**/
	public static boolean isDownloadModuleStatUploadEnabled() {
		return (uploadFlags & 4) != 0;
	}

	/**是否分析统计日志上传标志位**/
	public static boolean isAnalStatUploadEnabled() {
		return (uploadFlags & 0x10) != 0;
	}

	/**设置日志上传标志位**/
	public static void setUploadFlags(int logUploadFlag) {
		// For example 0x0A enables STAT and NEW_STAT.
		LogUploader.uploadFlags = logUploadFlag;
	}

	/**
	 * 责任链处理
	 */
	public static void callUploadLog(){
		// A negative value also returns here, even if some of its low bits are set.
		if(uploading == true || uploadFlags<=0){
			return ;
		}
		uploading = true;
		// Each enabled type is handled in turn on this one thread, internal storage before SD
		// card; every upload is a blocking post.
		callThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//缓存错误日志
				if(isErrorUploadEnabled() ){
					uploadAllStorages(LogType.ERROR);
				}
				//缓存统计日志
				if(isStatUploadEnabled() ){
					uploadAllStorages(LogType.STAT);
				}
				//缓存统计日志
				if(isNewStatUploadEnabled() ){
					uploadAllStorages(LogType.NEW_STAT);
				}
				if(isNewErrUploadEnabled() ){
					uploadAllStorages(LogType.NEW_ERR);
				}
				if(isDownloadModuleStatUploadEnabled() ){
					uploadAllStorages(LogType.DOWNLOAD_MODULE_STAT);
				}
				if(isAnalStatUploadEnabled() ){
				}
				uploading = false;
				LogFacade.logDebug(tag, "callUploadLog", "缓存日志上传线程结束", packageName);
			}
		});
		LogFacade.logDebug(tag, "callUploadLog", "启动缓存日志上传线程", packageName);
		callThread.start();
	}

	private static void uploadAllStorages(LogType type) {
		uploadLogs(StorageLocation.INTERNAL, type);
		uploadLogs(StorageLocation.SDCARD, type);
	}
	
	/**
	 * 上传日志文件
	 * @param storage
	 * @param logType
	 */
	private static void uploadLogs(StorageLocation storage ,LogType logType){

		// Maps the type back to its uploadFlags bit and sends it as the server-side log type; a
		// type with no case sends 0.
		int logUploadFlag = 0;
		switch (logType) {
		case ERROR:
			logUploadFlag = 1;
			break;
		case STAT:
			logUploadFlag = 2;
			break;
		case NEW_STAT:
			logUploadFlag = 8;
			break;
		case NEW_ERR:
			logUploadFlag = 32;
			break;
		case DOWNLOAD_MODULE_STAT:
			logUploadFlag = 4;
			break;
		case ANAL_STAT:
			logUploadFlag = 16;
			break;
		default:
			break;
		}
		String[] array = new String[]{
				FileLogger.logPathOf(logType, storage), //upload私有路径
				FileLogger.logPathOf(logType, storage, 0)}; //自己私有路径
		for(String dirpath :array){
			// Each storage has two candidate directories; a null or non-writable one is skipped.
			if(dirpath == null){
				continue;
			}
			File dir = new File(dirpath);
			if(dir.canWrite() == false){
				continue;
			}
			if(dir.exists() == false){
				dir.mkdirs();
			}
			File[] fileArray = dir.listFiles();
			ArrayList<File> needToHandleFiles = collectFilesToUpload(fileArray, logType);
			String content = buildUploadContent(needToHandleFiles, logType);
			// Files are removed only after a successful response, so on failure they stay for the
			// next pass.
			if (content != null && content.length() > 0) { //上传日志
				SdkResponse response = uploadWithDefaultType(content, logUploadFlag);
				if (response.isSuccess()) {
					deleteFiles(needToHandleFiles); 
				}
			} else { //内容为空时，删除文件
				// Reached both when no file qualified and when compression failed and returned
				// null; in either case the collected files are deleted without being sent.
				deleteFiles(needToHandleFiles);
			}
		}
	}
	
	private static String buildUploadContent(ArrayList<File> fileArray, LogType logType){
		if (fileArray.size() == 0){
			// The empty string is what uploadLogs treats as nothing to send.
			return "";
		}
		String compressed  = null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < fileArray.size(); i++) {
			File logFile = fileArray.get(i);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(logFile), 1024);
				String line = null;
				while ((line =reader.readLine()) != null) {
					// Only STAT lines go through the ignore filter; every kept line ends with
					// CRLF.
					if (logType == LogType.STAT && isFilteredLine(line)) {
						continue;
					}
					line = sanitizeLog(line);
					buffer.append(line + "\r\n");
				}
			} catch (Exception ex) {
				// A read error keeps the lines read so far and moves on to the next file.
				LogFacade.logError(tag, "genUploadingContent", "读取日志文件内容出错", Dispatcher.getInstance().getPackageSimpleName(), ex, 3);
			}finally{
				StreamUtil.close(reader);
			}
		}
		try {
			// The whole batch is gzipped as one string; on failure null is returned.
			compressed = GzipUtil.compress(buffer.toString());
		} catch (IOException e) {
			LogFacade.logError(tag, "compress", "日志文件压缩加密过程中出错", Dispatcher.getInstance().getPackageSimpleName(), e, 3);
		}
		return compressed;
	}
	
	private static String sanitizeLog(String srcLog){
		// Strips every "cost-" and, when the raw line mentions mac, rewrites each backtick-bounded
		// mac field with the device MAC: "a`mac=x`b" becomes "a`mac=<device MAC>`b".
		String dstLog = srcLog.replace("cost-", "");
		if(srcLog.contains("mac")){
			String mac = PhoneInfoUtil.getMAC();
			dstLog = dstLog.replaceAll("`mac=[^`]*`", "`mac=" + mac + "`"); //统一替换mac
		}
		return dstLog;
	}
	
	
	/**
	 * 处理超过大小限制的日志文件
	 * @param logType
	 * @param length
	 * @param lineNumber
	 * @return 仅在处理过程中出现异常时返回false，其余情况返回true，可删除此日志文件
	 */
	private static boolean handleTooLargeFile(LogType logType, long length, long lineNumber){
		// Returns true even when the report could not be posted; only an exception gives false.
		// The caller deletes the oversized file on true, so in most cases it is dropped whether or
		// not the report reached the server.
		boolean ret = true;
		try{
			String msg = buildTooLargeMessage(logType, length, lineNumber);
			String content = compressErrorContent(msg);
			if (content != null && content.length() > 0) {//当错误内容以压缩形式上传
				LogFacade.logDebug(tag, "genLogTooLargeErrContent", "upload log " + logType.ordinal() + " content:" + content, Dispatcher.getInstance().getPackageSimpleName());
				// Sent as log type 1 with the default content type 1.
				SdkResponse response = uploadWithDefaultType(content, 1);
				if (response.isSuccess()) {
					return ret;
				}
			}
			LogFacade.logDebug(tag, "submitFileTooLargeErr", msg, Dispatcher.getInstance().getPackageSimpleName());
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The message names the log type and gives the file's byte length and line count.
	 */
	private static String buildTooLargeMessage(LogType logType, long length, long lineNumber){
		return String.format("%s内容过长，文件长度为：%d,共涉及错误及崩溃总数 : %d ",
				describeLogType(logType), length, lineNumber);
	}
	
	private static String compressErrorContent(String msg){ 
		// With no network type known the record carries "unknown" and code 0.
		NetworkType nwt = APNUtil.getNetworkType();//当前网络环境
		String apnName = "unknown";
		int apnCode = 0;
		if(nwt != null){
			apnName = nwt.getName();
			apnCode = nwt.getCode();
		}
		
		int ucid = PersistedObjs.getInstance().getInt(Dispatcher.getInstance().getPluginContext(), R.string.PERSIST_KEY_UCID);
		// Builds one console-style record: tag, method name, stored UCID, the constant 2, an empty
		// field, APN name, APN code and the message, then gzips it.
		String content = ConsoleLogger.joinArgs(tag, "submitFileTooLargeErr", String.valueOf(ucid), String.valueOf(2), "",
				apnName, String.valueOf(apnCode), msg);
		String sRet = null;
		try {
			sRet = GzipUtil.compress(content);
		} catch (IOException e) {
			LogFacade.logError(tag, "compress", "日志文件压缩加密过程中出错", Dispatcher.getInstance().getPackageSimpleName(), e, 3);
		}
		return sRet;
	}
	
	private static String describeLogType(LogType logType){
		String desc = "";
		switch(logType){
		case ERROR:
			desc =  "错误日志";
			break;
		case STAT:
			desc = "统计日志";
			break;
		case WARN:
			desc = "警告日志";
			break;
		case DEBUG:
			desc = "调试日志";
			break;
		// NEW_STAT, NEW_ERR, DOWNLOAD_MODULE_STAT and ANAL_STAT all fall to this default text.
		default:
			desc = "未知日志";
			break;
		}
		return desc;
	}
	
	
	/**
	 * 判断统计行是否属于被忽略的业务
	 * @param line
	 * @return
	 */
	private static boolean isFilteredLine(String line){
		// Needs at least three backtick fields; the second loses its first five characters before
		// matching. For "t`abcdeXYZ`z" the rest is "XYZ", filtered if some ignoredLines entry is a
		// prefix of it.
		String[] contentArray = line.split("`");
		if (contentArray.length <= 2){
			return false;
		}
		String val = contentArray[1];
		String biz = null;
		if(val.length()>=5){
			// A second field of exactly five characters leaves an empty rest, which never matches.
			biz = val.substring(5, val.length());
		}else{
			return false;
		}
		
		for(String filter : FileLogger.ignoredLines){//逐个判断是否含有被忽略统计行的部分
			if(biz.length()>0 && biz.startsWith(filter)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除文件
	 * @param fileArray
	 */
	private static void deleteFiles(ArrayList<File> fileArray){
		if (fileArray.size() == 0){
			return ;
		}
		//删文件
		for (int i = 0; i < fileArray.size(); i++) {
			File logFile = fileArray.get(i);
			// Failures are only logged; the list is not changed.
			boolean succ = logFile.delete();
			LogFacade.logDebug(tag, "deleteUploadedLogFile", (succ?"Successfully ": "Failed to ") + "delete log file:" + logFile.getAbsolutePath(), Dispatcher.getInstance().getPackageSimpleName());
		}
	}

	
	/**
	 * 遍历日志文件夹的所有文件，将可上传的日志文件添加到数组
	 * @return
	 */
	private static ArrayList<File> collectFilesToUpload(File[] fileArray, LogType logType) {
		//日志文件上传限制
		long logFileSize = 0;
		long logFileLimitByteSize = logLimitSize * 1024;
		long logFileLimitByteSize_RAW = 1024l * 500; // 500K
		// Files above this size are never returned; they are reported through handleTooLargeFile
		// and deleted when it returns true.
		final long LOG_FILE_LARGE_SIZE = 1024l * 500;//超过此大小的文件不上传内容，只上报文件过长
		
		ArrayList<File> needToHandleLogFiles = new ArrayList<File>();
		if ((fileArray == null) || (fileArray.length == 0)) {
			return needToHandleLogFiles;
		}

		String currentMinuteLogName = null;
		if (logType == LogType.ERROR || logType == LogType.STAT || logType == LogType.NEW_STAT || logType == LogType.NEW_ERR
				|| logType == LogType.ANAL_STAT || logType == LogType.DOWNLOAD_MODULE_STAT) {
			// Names containing the current minute (or hour for other types) are skipped, leaving
			// out the file currently being written to.
			currentMinuteLogName = StringUtil.getCurrentDateTimeString("yyyyMMddkkmm");
		} else {
			currentMinuteLogName = StringUtil.getCurrentDateTimeString("yyyyMMddkk");
		}
		boolean whetherLogAll = false;
		if(logType == LogType.ANAL_STAT){
			// ANAL_STAT ignores the time check and takes every file.
			whetherLogAll = true;
		}

		for (int i = 0; i < fileArray.length; i++) {
			File logFile = fileArray[i];
			if(logFile.isFile() ==false){
				continue;
			}
			//选择文件，限大小、不上传当前时间段的文件
			boolean selectAll = whetherLogAll || logFile.getName().contains(currentMinuteLogName) == false; // 当前时间段的文件不选
			if (selectAll) { //日志文件大小
				if (logFile.length() > LOG_FILE_LARGE_SIZE) {
					long lineNumber = countLines(logFile);
					boolean success = handleTooLargeFile(logType, logFile.length(), lineNumber);
					if(success){
						logFile.delete();
					}
				} else { //日志文件大小符合要求 
					logFileSize += logFile.length();
					// The running total counts only accepted files. With 300 KB, 150 KB and 100 KB
					// files: 300 and 450 KB are kept, 550 KB reaches 512000 bytes, so the loop
					// stops and the third file is left for a later pass.
					if (logFileSize >= logFileLimitByteSize_RAW) {
						break;
					}
					needToHandleLogFiles.add(logFile);
				}
			}
		} // for
		return needToHandleLogFiles;
	}
	
	private static long countLines(File file) {
		// A three-line file gives 3, and an empty or unreadable file gives 0.
		long lineNumber = 0;
		BufferedReader bufferedReader = null;
		try {
			InputStream is = new FileInputStream(file);
			bufferedReader = new BufferedReader(new InputStreamReader(is));
			String value = bufferedReader.readLine();
			while (value != null) {
				lineNumber++;
				value = bufferedReader.readLine();
			}
		} catch (Exception exception) {
			return lineNumber;
		} finally {// 关闭Stream
			StreamUtil.close(bufferedReader);
		}
		return lineNumber;
	}
	
	/**
	 * 上传内容
	 * @param content
	 * @return
	 */
	private static SdkResponse uploadWithDefaultType(String content, int logType){
		// Uses content type 1.
		return uploadContent(content, logType, 1);
	}
	
	/**
	 * 直接上传内容
	 * @param content
	 * @param contentType
	 * @return
	 */
	public static SdkResponse uploadContent(String content, int logType, int contentType){
		// The target service name comes from the plugin's string resources.
		String service = Dispatcher.getInstance().getPluginContext().getString(R.string.LOG_COLLECT_SERVICE);
		return postLogContent(content, logType, contentType, service);
	}
	
	private static SdkResponse postLogContent(String content, int logType, int contentType, String service){
		SdkResponse response = null;
		
		if(RSACipher.getInstance().hasSafetyChecked() == false){ //网络环境下完成安全校验
			// Callers read this -11 response as a failed upload: uploadLogs keeps its files,
			// UploadTask caches and schedules a retry.
			response = SdkResponse.getErrorReponse(-11, "公钥未做安全校验，返回失败，由调用方暂时写入缓存文件");
			return response;
		}

		UploadLogData data = new UploadLogData();
		data.setLogContent(content);
		data.setLogType(logType);
		data.setLogContentType(contentType);
		
		response = SdkHttpWorker.syncPost(null, service, data, Dispatcher.getInstance().getPackageSimpleName());
		return response;
	}
	
	public static void submitLog(String msg, LogType logType, int uploadLogType, int contentType, UCCallbackListener<?> listener){

		// The formatted line is what gets uploaded; the raw msg is what any cache write stores.
		String logContent = FileLogger.formatLine(msg, logType);
		String logFrom = Dispatcher.getInstance().getPackageSimpleName();//调用者包名
		if(RSACipher.getInstance().hasSafetyChecked() == false){ //网络环境下完成安全校验
			LogFacade.logDebug(tag, "stat", "RSA公钥未联网检验，暂时将日志缓存", logFrom);
			FileLogger.writeLog(msg, logType, logFrom);
			if(listener!=null){
				// Before the check, the listener gets 0 even though the message was only cached.
				listener.callback(0, null);
			}
			return ;
		}
		
		UploadTask uploadTask = new UploadTask(msg, logContent, logType, uploadLogType, contentType, listener);
		if (executor== null || executor.isShutdown()) { //当前不具备立即上传条件，直接写入缓存文件
			LogFacade.logDebug(tag, "upload", "当前不具备立即上传条件,直接落地", logFrom);
			// In this path the listener is not called.
			uploadTask.cacheToFile();
		} else { //当前具备条件，可立即上传
			LogFacade.logDebug(tag, "upload", "立即上传日志", logFrom);
			executor.execute(uploadTask);
		}
	}

	private static final Long retryDelayMs = 1 * 60 * 1000L; //1分钟
	 
	private static Runnable retryTask = null; //上传失败的日志的定时上传程序
	
	private static void scheduleRetryUpload(){ //当前上传失败，设置定时会重新上传
		// The Long constant doubles as the lock so that at most one retryTask is pending.
		synchronized (retryDelayMs) {
			if(retryTask==null){ //启动定时上传失败的日志
				LogFacade.logDebug(tag, "startFailedLogUploadTimer", "启动timer以便上传缓存日志", packageName);
				retryTask = new Runnable(){
					@Override
					public void run() {
						if(NetWorkUtil.isNetworkAvailable() == false){ //无可用网络，重启定时程序，直到有网络可使为止
							// Reposts itself every minute until a network is available.
							AsyncHandler.postDelayed(this, retryDelayMs);
							LogFacade.logDebug(tag, "startFailedLogUploadTimer", "网络不可用,继续等待", packageName);
						}else{ //当前网络可用，进行上传
							callUploadLog();
							synchronized (retryDelayMs) {
								// Cleared after callUploadLog starts, so a later failure can
								// schedule a new retry.
								retryTask = null;
							}
						}
					}
				};
				AsyncHandler.postDelayed(retryTask, retryDelayMs);
			}
		}
	}
	
	
	
	private static class UploadTask implements Runnable {
		private String msg;
		private String logContent;
		private LogType logType;
		private int uploadLogType;
		private int contentType;
		private UCCallbackListener<?> callback;

		public UploadTask(String msg, String logContent, LogType logType, int uploadLogType, int contentType, UCCallbackListener<?> callback) {
			this.msg = msg;
			this.logContent = logContent;
			this.logType = logType;
			this.uploadLogType = uploadLogType;
			this.contentType = contentType;
			this.callback = callback;
		}
		@Override
		public void run() {
			try {
				// Posts the formatted line with the caller's own log type and content type.
				SdkResponse response = uploadContent(logContent, uploadLogType, contentType); //以客户端设置的类型上传
				boolean success = false;
				if (response.isSuccess()) {
					success = true;
					LogFacade.logDebug(tag, "UploadTask", "statlog 上传成功", packageName);
				} else {
					LogFacade.logDebug(tag, "UploadTask", "日志即时上传失败，写入日志文件", packageName);
					cacheToFile();
					// While a batch pass is running, the cached file will be picked up by that
					// pass or a later one, so no retry is scheduled.
					if (uploading != true) {
						scheduleRetryUpload();
					}
				}
				
				if(callback!=null){
					// Listener gets 1 on success, 0 on failure; an exception thrown before this
					// line means it is not called.
					callback.callback((success)?1:0, null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		public void cacheToFile(){
			// Writes the raw message, not the formatted line, under this module's package name.
			FileLogger.writeLog(msg, logType, packageName);
		}
		
	}
	
	
	/**
	 * 发送并删除缓存统计日志
	 */
	public static void sendStatLogs(LogType type) {
		List<String> logs = collectCachedLogs(type);
		for(String log : logs){
			Map<String, String> extraMap = new HashMap<String, String>();
			String[] ss = log.split("`");
			for (String s : ss) {
				// Only pieces with exactly one "=" become entries: "a=1`b=2`c" gives {a=1, b=2}.
				String[] keyValues = s.split("=");
				if (keyValues.length == 2) {
					extraMap.put(keyValues[0], keyValues[1]);
				}
			}
			UCStatWA.handleWaStat(extraMap,false);
		}
		
		// Sent once after all lines are handed over, even when none were found.
		WaLogHelper.handleMsg("msg_paused");
	}

	/**
	 * 收集缓存统计日志
	 * 
	 * @return 统计信息
	 */
	private static List<String> collectCachedLogs(LogType type) {
		List<String> logs = new ArrayList<String>();
		logs.addAll(readCachedLogs(StorageLocation.INTERNAL, type));
		logs.addAll(readCachedLogs(StorageLocation.SDCARD, type));
		return logs;
	}

	/**
	 * 读取缓存统计日志，并删除已读取的日志文件
	 * 
	 * @param storage
	 * @param logType
	 */
	private static List<String> readCachedLogs(StorageLocation storage, LogType logType) {
		List<String> logs = new ArrayList<String>();
		String[] array = new String[]{
				FileLogger.logPathOf(logType, storage), //upload私有路径
				FileLogger.logPathOf(logType, storage, 0)}; //自己私有路径
		for(String dirpath :array){
			if(dirpath == null){
				continue;
			}
			File dir = new File(dirpath);
			if(dir.canWrite() && dir.exists() == false){
				dir.mkdirs();
			}
			File[] fileArray = dir.listFiles();
			// Uses the same selection as upload, so current-minute files are skipped, oversized
			// files are reported and removed, and one pass stops at the 500 KB total.
			ArrayList<File> needToHandleFiles = collectFilesToUpload(fileArray, logType);
			for(File file :needToHandleFiles){
				if(file.exists()){
					BufferedReader bufferedReader = null;
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							if (!StringUtil.isEmpty(line)) {
								// Blank lines are dropped.
								logs.add(line);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (bufferedReader != null) {
							try {
								bufferedReader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// The collected files are deleted even if reading them failed.
			deleteFiles(needToHandleFiles);
		}
		return logs;
	}
	
}
