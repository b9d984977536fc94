/*
 * Handles stat startup and teardown. On the init id it loads the log upload settings from the
 * system config and builds a WA application with a retry handler and a ready listener. It
 * registers that application only when the WA config is on; the listener then hands stored
 * analysis stats to the file task pool for upload, starts StatService and reports SDK init. On the
 * unplug id it detaches the listener and stops StatService, but only if an instance exists.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.lib.network.tenrai.TenraiHandler;
import cn.uc.gamesdk.lib.task.FileTaskPool;
import cn.uc.gamesdk.lib.wa.StatService;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.stat.StatEvents;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.wa.WaInitListener;
import cn.uc.gamesdk.log.wa.WaLogApplicationImpl;
import cn.uc.gamesdk.open.UCCallbackListener;

import com.uc.base.wa.adapter.WaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class StatInitCommander extends BaseLogCommander {
    /**
     * Holds the parsed system config. It stays null until a response with code 1 parses, so later
     * init calls retry the request until one succeeds and then skip it.
     */
    private JSONObject sysConfig = null;

    public StatInitCommander(Context context) {
        super(context);
    }

    @Override
    public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (R.string.func_init == funcid) {
            initStat();
            WaLogApplicationImpl wa = new WaLogApplicationImpl();
            wa.setRetryHandler(new TenraiHandler());
            wa.setStatusListener(new WaInitListener() {
                @Override
                public void onReady() {
                    FileTaskPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogUploader.sendStatLogs(LogType.ANAL_STAT);
                        }
                    });

                    StatService.startStat();
                    
                    StatEvents.reportSdkInit();
                }
            });

            // When WA is off, the application is built but never registered, so onReady is not
            // triggered through this path.
            if (WaLogHelper.getWaConfig().isWaOn()) {
                WaApplication.initImpl(getContext(), wa);
                WaLogHelper.handleMsg("msg_paused", true);
            }
        } else if (R.string.func_unplug == funcid) {
            // The cast expects the registered instance to be the WaLogApplicationImpl set up by
            // init; null means init never registered one.
            WaLogApplicationImpl wa = (WaLogApplicationImpl) WaApplication.
                    getInstance();
            if (wa != null) {
                wa.clearStatusListener();
                StatService.stopStat();
            }
        }

        return null;
    }

    /**
     * 初始化埋点配置
     */
    private void initStat() {
        if (sysConfig == null) {
            Bundle req = new Bundle();
            req.putString("config_request_name", "log");
            Bundle res = Dispatcher.getInstance().invoke(R.string.func_get_syscfg, req, null, null);
            // Only code 1 counts as success; any other response leaves the defaults inside
            // LogUploader untouched.
            if (res != null && res.getInt("code") == 1) {
                Bundle data = res.getBundle("data");
                String scStr = data.getString("config_response_value");
                try {
                    sysConfig = new JSONObject(scStr);
                    // These are the defaults when keys are missing: size 10, upload 1, level 0.
                    // For example, {"upload":1,"level":3} sets upload flags 3,
                    // {"upload":0,"level":3} sets flags 0, and an empty object sets flags 0 with a
                    // limit size of 10.
                    int size = sysConfig.optInt("size", 10);
                    int upload = sysConfig.optInt("upload", 1);
                    int level = sysConfig.optInt("level", 0);

                    if (upload == 0) {
                        LogUploader.setUploadFlags(upload);
                    } else {
                        LogUploader.setUploadFlags(level);
                    }

                    LogUploader.setLogLimitSize(size);
                } catch (JSONException e) {
                    // Resetting keeps sysConfig null, so a later init call requests the config
                    // again.
                    sysConfig = null;
                    e.printStackTrace();
                }
            }
        }
    }
}
