/*
 * Connects the SDK to the WA statistics library by supplying its init steps, storage codec,
 * network checks and upload transport. onInit must run first. It registers the app id, the
 * category tree, the global keys, the system data provider and a listener that adds time, network
 * and directory size to written data. It then marks itself inited and posts onReady to the UI
 * thread. Saved files are AES-encrypted by encodeData2File and read back by decodeFile2Data.
 * upload posts each batch with OkHttp and, on an unknown host, hands it to the retry handler
 * through HttpHandler, which reuses postLog for each host it is given.
 */
package cn.uc.gamesdk.log.wa;

import android.text.TextUtils;

import cn.uc.gamesdk.lib.Dispatcher;
import cn.uc.gamesdk.lib.constants.CommonConst;
import cn.uc.gamesdk.lib.log.UCLog;
import cn.uc.gamesdk.lib.network.ok.OkHttpClientCreator;
import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.network.tenrai.INetworkRetryHandler;
import cn.uc.gamesdk.lib.okhttp3.Call;
import cn.uc.gamesdk.lib.okhttp3.MediaType;
import cn.uc.gamesdk.lib.okhttp3.OkHttpClient;
import cn.uc.gamesdk.lib.okhttp3.Request;
import cn.uc.gamesdk.lib.okhttp3.RequestBody;
import cn.uc.gamesdk.lib.okhttp3.Response;
import cn.uc.gamesdk.lib.okhttp3.ResponseBody;
import cn.uc.gamesdk.lib.security.AESUtil;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.lib.wa.WaLogItem;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.utils.Looper.UIHandler;
import cn.uc.gamesdk.utils.device.PathUtil;
import cn.uc.gamesdk.utils.device.PhoneInfoUtil;
import cn.uc.gamesdk.utils.net.APNUtil;
import cn.uc.gamesdk.utils.net.NetWorkUtil;
import cn.uc.gamesdk.utils.net.NetworkType;
import cn.uc.gamesdk.utils.stream.FileUtil;
import cn.uc.gamesdk.utils.stream.StreamUtil;
import cn.uc.gamesdk.utils.text.StringUtil;

import com.uc.base.wa.WaEntry;
import com.uc.base.wa.adapter.WaApplication;
import com.uc.base.wa.cache.WaBody;
import com.uc.base.wa.cache.WaCacheConfig;
import com.uc.base.wa.cache.WaCacheItemInterface;
import com.uc.base.wa.component.WaStatService;
import com.uc.base.wa.config.WaConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class WaLogApplicationImpl extends WaApplication {

    /**
     * Put in front of every log line from this class so its output can be filtered together.
     */
    private static final String LOG_PREFIX = "waLog#";

    /**
     * Passed to WaEntry.initSetGlobalAutoCfg in onInit, and each of the five keys has a matching
     * branch in the system data provider's getData.
     */
    private static final String[] GLOBAL_KEYS = {"gameId", "channelId", "apkChannelId", "sdkVer", "ver"};

    /**
     * Formats the tm values from getData and from the forced listener as year-month-day
     * hour:minute:second in local time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String appId;
    /**
     * Notified once onInit finishes; setStatusListener ignores null, so only clearStatusListener
     * removes it.
     */
    private WaInitListener statusListener;
    /**
     * Read only by upload and retryUpload after a post fails with UnknownHostException; while it
     * is null no retry is attempted.
     */
    private INetworkRetryHandler retryHandler;
    /**
     * Filled by getSavedDir on its first call and reused afterwards, so a game id that changes
     * later is not picked up.
     */
    private String savedDir;

    /**
     * Sequence number for the test hook, raised once per onStat call and printed in that call's
     * log line.
     */
    private int bodyCount = 0;

    public WaLogApplicationImpl() {
    }

    /**
     * A null argument leaves the current listener in place instead of clearing it.
     */
    public void setStatusListener(WaInitListener waLogStatus) {
        if (waLogStatus != null)
            this.statusListener = waLogStatus;
    }

    public void clearStatusListener() {
        this.statusListener = null;
    }

    /**
     * Though deprecated, the handler set here is still what upload checks before retrying.
     */
    @Deprecated
    public void setRetryHandler(INetworkRetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    /**
     * Builds the provider that WA asks for system values by key. getData answers from network
     * state, build info, phone info and GameData. The two strategy callbacks name the keys used
     * for the head and for each body.
     */
    private WaEntry.WaSystemDataProvider createSystemDataProvider() {
        return new WaEntry.WaSystemDataProvider() {
            @Override
            public String getData(String key) {
                // Unknown keys, utdid, and gameId, channelId or apkChannelId while unset all fall
                // through every branch and return this empty string.
                String ret = "";

                GameData gameData = GameData.instance();
                if ("net".equals(key)) {
                    ret = NetWorkUtil.getNetworkType();
                } else if ("tm".equals(key)) {
                    ret = WaLogApplicationImpl.this.dateFormat.format(Calendar.getInstance().getTime());
                } else if ("gameId".equals(key) && gameData.gameID() > 0) {
                    ret = String.valueOf(gameData.gameID());
                } else if ("channelId".equals(key) && !StringUtil.isEmpty(gameData.channelID())) {
                    ret=gameData.channelID();
                } else if ("apkChannelId".equals(key) && !StringUtil.isEmpty(gameData.apkChannelID())) {
                    ret=gameData.apkChannelID();
                } else if ("sdkVer".equals(key)) {
                    ret = CommonConst.CLIENT_PARAM_KEY_VE;
                } else if ("ver".equals(key)) {
                    ret = Dispatcher.getInstance().getPackageSimpleName();
                } else if ("imei".equals(key)) {
                    ret = PhoneInfoUtil.getIMEI();
                } else if ("imsi".equals(key)) {
                    ret = PhoneInfoUtil.getIMSI();
                } else if ("mac".equals(key)) {
                    ret = PhoneInfoUtil.getMAC();
                } else if ("os".equals(key)) {
                    ret = String.valueOf(android.os.Build.VERSION.SDK_INT);
                } else if ("model".equals(key)) {
                    // The model name is URL-encoded, so a model named "A B" is returned as "A+B".
                    ret = URLEncoder.encode(android.os.Build.MODEL);
                } else if ("brand".equals(key)) {
                    ret = android.os.Build.BRAND;
                } else if ("device".equals(key)) {
                    ret = android.os.Build.MANUFACTURER;
                } else if ("utdid".equals(key)) {
                    // utdid is left empty
                } else if ("androidId".equals(key)) {
                    ret = PhoneInfoUtil.getAndroidId();
                }

                return ret;
            }

            @Override
            public void initHeadOperationsStrategy(HashMap<String, Integer> strategyMap) {
                strategyMap.put("imei", 1);
                strategyMap.put("imsi", 1);
                strategyMap.put("mac", 1);
                strategyMap.put("os", 1);
                strategyMap.put("model", 1);
                strategyMap.put("brand", 1);
                strategyMap.put("device", 1);
                strategyMap.put("utdid", 1);
                strategyMap.put("androidId", 1);
                strategyMap.put("gameId", 1);
                strategyMap.put("channelId", 1);
                strategyMap.put("apkChannelId", 1);

                strategyMap.put("sdkVer", 1);
                strategyMap.put("ver", 1);
            }

            @Override
            public void initBodyOperationsStrategy(HashMap<String, Integer> strategyMap) {
                strategyMap.put("tm", 1);
            }
        };
    }

    @Override
    public void onInit() {

        // wa main body init
        UCLog.info(LOG_PREFIX + "onInit");

        // Test mode selects the test app id resource. isTestMode returns false in this class, so
        // the release id is used unless a subclass overrides it.
        appId = getContext().getString(isTestMode() ? R.string.wa_id_test : R.string.wa_id);
        WaEntry.init(appId);

        // 业务分类
        initCoreCategory();
        // ctCore is registered before the business categories, linked to a related category named
        // forced, the same name the listener below registers under.
        initBizCategories();

        // 自动配置全局参数
        String[] GLOBAL_AUTO_WRITE_SYS_PROPERTY_KEYS = {"tm"};
        String[] GLOBAL_AUTO_AGG_SYS_PROPERTY_KEYS = {};
        // Auto-configures the five global keys, writes tm automatically with the END aggregation
        // time setting, and aggregates no system keys because the last array is empty.
        WaEntry.initSetGlobalAutoCfg(GLOBAL_KEYS, GLOBAL_AUTO_WRITE_SYS_PROPERTY_KEYS, WaEntry
                .AggTmCfg.END, GLOBAL_AUTO_AGG_SYS_PROPERTY_KEYS);


        // 系统参数
        WaEntry.initSetSystemDataImpl(createSystemDataProvider());

        // 监听器
        WaEntry.registerListener("forced", new WaEntry.WaListenerInterface() {
            // Carries the directory size measured on event code 1 over to event code 2 within this
            // single listener instance.
            private long waDirSize = 0;

            private long getDirSize(File dir) {
                return FileUtil.getDirSize(dir);
            }

            @Override
            public void onInvoked(int event, String invokeCtName, WaEntry.WaListenerInterface.InvokeHelper helper) {
                // Event code 1 only snapshots the WA directory size; the line itself is written on
                // event code 2.
                if (event == 1) {
                    waDirSize = getDirSize(WaConfig.getWaDir());
                } else if (event == 2) {
                    if (helper.isDataWrote()) { // 如果有数据被真正写入，那么在尾部附上时间和信息
                        HashMap<String, String> ret = new HashMap<String, String>();
                        ret.put("tm", dateFormat.format(Calendar.getInstance().getTime()));
                        ret.put("net", NetWorkUtil.getNetworkType());
                        // A size of 0, from an empty directory or from no earlier event code 1,
                        // leaves sv_filesize out of the line.
                        if (waDirSize > 0) {
                            ret.put("sv_filesize", String.valueOf(waDirSize));
                        }
                        ret.put("sv_upinfo", helper.getUploadedInfo());
                        helper.writeLine(ret);
                    }
                }

            }
        });

        // The tester is installed only in test mode. It logs each stat call and saves each upload
        // result to a file.
        if (isTestMode()) {
            WaEntry.initSetWaTester(new WaEntry.IWaTester() {
                // Synchronized so the bodyCount increment and its use in the same log line stay
                // paired when several threads report at once.
                @Override
                public synchronized void onStat(WaCacheItemInterface waCacheItem, WaCacheConfig cacheConfig,
                                                WaBody waBody, String... bodyKeys) {
                    StringBuilder bodyKeySb = new StringBuilder();
                    if (bodyKeys != null) {
                        // Each body key is followed by a backtick, so keys a and b give a`b`.
                        for (String bodyKey : bodyKeys) {
                            bodyKeySb.append(bodyKey).append("`");
                        }
                    }

                    // Example: the third call for category ctBiz with keys a and b logs
                    // body3[ctBiz] <bodyKey>a`b`, followed by the body's own log string when a
                    // body is passed.
                    ++bodyCount;

                    // bodyKey
                    String bodyKey = ""
                            + bodyCount
                            + "["
                            + cacheConfig.getCategory()
                            + "]"
                            + ((bodyKeys == null) ? "" : " <bodyKey>"
                            + bodyKeySb.toString());

                    UCLog.info(LOG_PREFIX + "body" + bodyKey
                            + ((waBody == null) ? "" : waBody.getLogString(bodyCount, cacheConfig.getCategory())));
                }

                @Override
                public void onUpload(int errorCode, ByteArrayOutputStream uploadedStream) {

                    String logName = "";
                    byte[] logBuf = null;

                    // On success the uploaded bytes are saved; on failure only the code text is
                    // saved, for example errorCode = 5.
                    if (errorCode == 0) {
                        // The millisecond timestamp keeps file names apart, so two saves in the
                        // same millisecond with the same outcome would share one file.
                        logName = "wa_upload_" + System.currentTimeMillis() + ".log";
                        logBuf = uploadedStream.toByteArray();
                    } else {
                        logName = "wa_upload_fail_" + System.currentTimeMillis() + ".log";
                        logBuf = ("errorCode = " + errorCode).getBytes();
                    }
                    // Files go in a wa_upload folder inside the game-id folder under the SDK
                    // SD-card path, and mkdirs creates any missing levels.
                    String testPath = PathUtil.getSdkSDCardPath() + File.separator + GameData.instance().gameID()
                            + File.separator + "wa_upload";

                    // 创建目录
                    new File(testPath).mkdirs();

                    // 保存数据
                    File saveFile = new File(testPath + File.separator + logName);
                    FileOutputStream os = null;
                    // Write errors are only printed; the stream is closed in every case through
                    // StreamUtil.
                    try {
                        os = new FileOutputStream(saveFile);
                        os.write(logBuf);
                        os.write("\n".getBytes());
                        UCLog.info(LOG_PREFIX + "write uploaded log: " + saveFile.getPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtil.close(os);
                    }

                }
            });
        }

        // Init still completes and the listener is still notified even when WA is switched off
        // here.
        if (!WaLogHelper.getWaConfig().isWaOn()) {
            UCLog.info(LOG_PREFIX + "flex - disabaleWaCategory called 0");
            WaConfig.disabaleWaCategory("0"); // 全局关闭
        }

        // init完成
        setInited(true);

        // onReady is delivered through UIHandler on the UI thread, whatever thread onInit runs on;
        // with no listener set, nothing is posted.
        if (statusListener != null) {
            UIHandler.post(new Runnable() {

                @Override
                public void run() {
                    statusListener.onReady();
                }
            });
        }

    }

    /**
     * Session data passes through unchanged in both directions; encryption is applied only to
     * saved files and uploads.
     */
    @Override
    public byte[] sessionDataEncode(byte[] original) {
        return original;
    }

    @Override
    public byte[] sessionDataDecode(byte[] original) {
        return original;
    }

    /**
     * Returns false for null data or any failure while opening, encrypting or writing. On success
     * the file holds only the AES-encrypted bytes, and the writer is closed either way.
     */
    @Override
    public boolean encodeData2File(byte[] data, File file) {
        if (data == null) {
            UCLog.info(LOG_PREFIX + "encodeData2File param data == null");
            return false;
        }

        UCLog.info(LOG_PREFIX + "数据落地 > " + file.getAbsolutePath());

        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(file);
            // The file is opened, and so truncated, before encryption runs, so an encryption
            // failure leaves it empty.
            byte[] encryptData = AESUtil.encrypt(data);
            writer.write(encryptData);
            return true;
        } catch (Exception e) {
            UCLog.error(LOG_PREFIX + e.getMessage());
            return false;
        } finally {
            StreamUtil.close(writer);
        }
    }

    /**
     * Reads the whole file in 4096-byte chunks, AES-decrypts it to a string and returns that
     * string's bytes. An empty file, or a throw while reading or decrypting, returns null.
     */
    @Override
    public byte[] decodeFile2Data(File file) {

        UCLog.info(LOG_PREFIX + "数据读取 > " + file.getAbsolutePath());

        FileInputStream reader = null;
        ByteArrayOutputStream out = null;
        byte[] ret = null;

        try {

            reader = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = reader.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            if (out.size() > 0) {
                String decryptedStr = AESUtil.decrypt(out.toByteArray());
                ret = decryptedStr.getBytes();
            }

            return ret;
        } catch (Exception e) {
            UCLog.error(LOG_PREFIX + e.getMessage());
            return ret;
        } finally {
            StreamUtil.close(reader);
            StreamUtil.close(out);
        }
    }

    /**
     * Null data returns null. Otherwise the data goes to the encrypt helper inherited from
     * WaApplication with AESUtil's key, and getEncodedTypeForUploading labels the result as aes.
     */
    @Override
    public byte[] encodeForUploading(byte[] data) {
        if (data == null) {
            UCLog.info(LOG_PREFIX + "encodeForUploading param data == null");
            return null;
        }

        return encrypt(data, AESUtil.getKey());
    }

    @Override
    public String getEncodedTypeForUploading() {
        return "aes";
    }

    @Override
    public void assertFail(String err) {
        UCLog.warn(LOG_PREFIX + "assertFail:" + err);
    }

    /**
     * Compares only the network type name, so any name other than exactly wifi counts as not
     * Wi-Fi.
     */
    @Override
    public boolean isWifiNetwork() {
        return "wifi".equals(APNUtil.getNetworkType().getName());
    }

    @Override
    public boolean isMobileNetwork() {
        NetworkType type = APNUtil.getNetworkType();
        // Only the names 2g, 3g and 4g count as mobile; any other name returns false here and,
        // unless it is wifi, false from isWifiNetwork too.
        return "2g".equals(type.getName()) ||
                "3g".equals(type.getName()) ||
                "4g".equals(type.getName());
    }

    @Override
    public String getSavedDir() {
        // TextUtils.isEmpty covers both the unset null and an empty string, so either case
        // rebuilds the path.
        if (!TextUtils.isEmpty(savedDir)) {
            return savedDir;
        }

        // For game id 123 this is the SDK SD-card path followed by a separator and 123.
        savedDir = PathUtil.getSdkSDCardPath() + File.separator + GameData.instance().gameID();
        return savedDir;
    }

    @Override
    public String getUUID() {
        return PhoneInfoUtil.getInstallId();
    }

    /**
     * When isWaHttps is true, one URL resource is returned; otherwise two, wa_server_url1 first
     * and then wa_server_url2.
     */
    @Override
    public String[] getWaServerUrls() {
        UCLog.info(LOG_PREFIX + "getWaServerUrls");

        if (WaLogHelper.getWaConfig().isWaHttps()) {
            return new String[]{getContext().getString(R.string.wa_server_url)};
        }

        return new String[]{
                getContext().getString(R.string.wa_server_url1),
                getContext().getString(R.string.wa_server_url2)
        };
    }

    /**
     * Builds a new map on every call with eight device fields, the same values getData gives for
     * those keys; utdid and the game keys are not included.
     */
    @Override
    public HashMap<String, String> getPublicHead() {

        UCLog.info(LOG_PREFIX + "getPublicHead");

        HashMap<String, String> headItems = new HashMap<String, String>();

        headItems.put("imei", PhoneInfoUtil.getIMEI());
        headItems.put("imsi", PhoneInfoUtil.getIMSI());
        headItems.put("mac", PhoneInfoUtil.getMAC());
        headItems.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
        headItems.put("model", URLEncoder.encode(android.os.Build.MODEL));
        headItems.put("brand", android.os.Build.BRAND);
        headItems.put("device", android.os.Build.MANUFACTURER);
        headItems.put("androidId", PhoneInfoUtil.getAndroidId());

        return headItems;
    }

    /**
     * Posts data as a form-encoded body and fills a result with the sent size, the status code
     * and, for status 200 only, the body bytes. A null response returns null, and exceptions pass
     * to the caller.
     */
    private WaUploadRetStruct postLog(String url, byte[] data) throws Throwable {
        WaUploadRetStruct ret = new WaUploadRetStruct();
        ResponseBody rb = null;
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data);
            // 15 * 1000 = 15000 is passed as both arguments to OkHttpClientCreator.create.
            long timeout = 15 * 1000;
            OkHttpClient client = OkHttpClientCreator.create(timeout, timeout);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            // execute runs the request synchronously on the calling thread.
            Response response = call.execute();
            if (response != null) {
                ret.uploadedSize = data.length;
                int statusCode = response.code();
                ret.statusCode = statusCode;
                UCLog.info(LOG_PREFIX + "uploadlog -  statusCode:" + statusCode);
                // Other status codes return the struct with statusCode set and no bytes; the
                // finally block closes the body only when it was taken.
                if (statusCode == 200) {
                    rb = response.body();
                    ret.retByteArray = rb.bytes();
                }
            } else {
                UCLog.info(LOG_PREFIX + "response == null");
                return null;
            }

        } catch (Throwable e) {
            throw e;
        } finally {
            StreamUtil.close(rb);
        }
        return ret;
    }

    /**
     * A missing cause prints as null, for example cause:null.
     */
    private String formatError(Throwable e) {
        return LOG_PREFIX + String.format("uploadlog msg:%s  ,cause:%s", e.getMessage(), e.getCause());
    }

    /**
     * Makes one post. Unknown host, connect or socket timeout and refused connection are logged as
     * warnings, and other exceptions as errors. Any exception left on the result also sends an
     * action_wa_upload_failed event to ctGeneral.
     */
    @Override
    public WaUploadRetStruct upload(String url, byte[] data) {

        UCLog.info(LOG_PREFIX + String.format("数据上传 > pid:%d,tid:%d,url:%s", android.os.Process.myPid(), android
                .os.Process.myTid(), url));

        // Preset so that, when postLog throws before assigning, the catch blocks still have a
        // struct to attach the exception to.
        WaUploadRetStruct ret = new WaUploadRetStruct();
        try {
            ret = postLog(url, data);
        } catch (Exception e) {
            if (e instanceof UnknownHostException || e instanceof ConnectTimeoutException ||
                    e instanceof SocketTimeoutException || e instanceof ConnectException) {
                UCLog.warn(formatError(e));
            } else {
                UCLog.error(formatError(e));
            }

            // Only UnknownHostException with a handler set is retried, and a non-null retry result
            // replaces ret entirely.
            if (e instanceof UnknownHostException && retryHandler != null) {
                WaUploadRetStruct repickedRet = retryUpload(url, data);
                if (repickedRet != null) {
                    ret = repickedRet;
                } else {
                    // If no retried host succeeded, the original UnknownHostException is kept on
                    // the preset struct.
                    ret.exception = e;
                }
            } else {
                ret.exception = e;
            }
        } catch (Throwable e) {
            // Throwables that are not Exceptions are only logged; ret carries no exception, so no
            // failure event is sent for them.
            UCLog.error(formatError(e));
        }

        if (ret.exception != null) {
            WaLogItem item = WaLogItem.createEvent("action_wa_upload_failed");
            WaLogHelper.statEv("ctGeneral", item);
        }

        return ret;
    }

    /**
     * Hands the payload to the retry handler, which calls HttpHandler.tryThis with the hosts it
     * picks. Returns the first successful result, or null if none succeeded.
     */
    private WaUploadRetStruct retryUpload(String url, byte[] data) {
        if (retryHandler == null) {
            return null;
        }

        HttpHandler retryer = new HttpHandler(data);
        this.retryHandler.tryAgain(url, retryer);
        // The result is read as soon as tryAgain returns, so only attempts finished by then count.
        return retryer.getUploadRet();
    }

    // //////////////////////////////////////////////////////////////////////
    // =============================config=================================
    // //////////////////////////////////////////////////////////////////////
    @Override
    public Class<? extends WaStatService> getStatService() {
        return null;// 不使用服务
    }

    /**
     * Returns false here; an override returning true selects the test app id and installs the
     * tester in onInit.
     */
    public boolean isTestMode() {
        return false;
    }

    /**
     * Registers ctCore with WaConfig(1), linked to forced, the name onInit's listener registers
     * under.
     */
    private void initCoreCategory() {
        WaConfig waHiddenAppCfg = new WaConfig(1);
        waHiddenAppCfg.buildRelatedCategory("forced");
        WaEntry.initPutCategorieId("ctCore", waHiddenAppCfg);
    }

    /**
     * Registers ctBiz plus ctCrash, ctDownload, ctGeneral and ctPay, each linked to ctBiz and all
     * built with WaConfig(3). The payment category's key is ctPay, not the variable name.
     */
    private void initBizCategories() {

        WaConfig ctBiz = new WaConfig(3);
        WaEntry.initPutCategorieId("ctBiz", ctBiz);

        WaConfig ctCrash = new WaConfig(3);
        ctCrash.buildRelatedCategory("ctBiz");
        WaEntry.initPutCategorieId("ctCrash", ctCrash);

        WaConfig ctDownload = new WaConfig(3);
        ctDownload.buildRelatedCategory("ctBiz");
        WaEntry.initPutCategorieId("ctDownload", ctDownload);

        WaConfig ctGeneral = new WaConfig(3);
        ctGeneral.buildRelatedCategory("ctBiz");
        WaEntry.initPutCategorieId("ctGeneral", ctGeneral);

        WaConfig ctPayment = new WaConfig(3);
        ctPayment.buildRelatedCategory("ctBiz");
        WaEntry.initPutCategorieId("ctPay", ctPayment);

    }

    /**
     * Lets the retry handler try the same payload against each host it picks, keeping the first
     * successful postLog result for retryUpload.
     */
    private class HttpHandler implements INetworkRetryHandler.IClient {

        /**
         * Set once in the constructor and sent unchanged on every attempt.
         */
        private byte[] payload;
        private WaUploadRetStruct uploadRet;

        public HttpHandler(byte[] payload) {
            this.payload = payload;
        }

        /**
         * host is passed to postLog as the full URL. Returns true only for a result with no
         * exception; a null response or any throw counts as failure.
         */
        @Override
        public boolean tryThis(String host) {
            try {
                WaUploadRetStruct ret = postLog(host, payload);
                if (ret != null) {
                    if (ret.exception == null) {
                        // 重试成功了
                        uploadRet = ret;
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns 0 on every call.
         */
        @Override
        public int getCode() {
            return 0;
        }

        /**
         * Stays null until a tryThis call succeeds; after that it holds the first successful
         * result.
         */
        public WaUploadRetStruct getUploadRet() {
            return uploadRet;
        }

    }

}
