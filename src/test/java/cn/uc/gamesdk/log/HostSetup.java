package cn.uc.gamesdk.log;

import android.app.Application;
import android.os.Bundle;

import cn.uc.gamesdk.lib.Dispatcher;
import cn.uc.gamesdk.lib.network.SdkHttpWorker;
import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.security.cipher.RSACipher;
import cn.uc.gamesdk.lib.task.FileTaskPool;
import cn.uc.gamesdk.preloader.in.iface.ICall;
import cn.uc.gamesdk.utils.base.AppContextHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

/** Does the host's part for the tests: hands the plugin its Context, and reads back what it wrote. */
public final class HostSetup {
    private HostSetup() {
    }

    public static Application load() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHelper.setAppContext(app);
        cn.uc.gamesdk.log.Dispatcher.getInstance().setPluginContext(app);
        return app;
    }

    /** The host's answer to func_get_syscfg for "log": code 1 with the JSON, or null when json gives null. Counts the asks. */
    public static AtomicInteger answerLogConfig(Supplier<String> json) {
        AtomicInteger asked = new AtomicInteger();
        Dispatcher.getInstance().register(R.string.func_get_syscfg, (ICall) (func, data, context, cb) -> {
            asked.incrementAndGet();
            if (json.get() == null || !"log".equals(data.getString("config_request_name"))) {
                return null;
            }
            Bundle value = new Bundle();
            value.putString("config_response_value", json.get());
            Bundle res = new Bundle();
            res.putInt("code", 1);
            res.putBundle("data", value);
            return res;
        });
        return asked;
    }

    /** Starts the log-collect server stand-in, points the host's setting at it and passes the key check. */
    public static ServerStandIn startServer() throws Exception {
        ServerStandIn server = new ServerStandIn();
        System.setProperty(SdkHttpWorker.SERVER_PROPERTY, server.url());
        RSACipher.getInstance().setSafetyChecked(true);
        return server;
    }

    /** Waits up to ten seconds for the server stand-in to hold at least n bodies. */
    public static List<String> awaitBodies(ServerStandIn server, int n) throws InterruptedException {
        for (int i = 0; i < 100 && server.bodies().size() < n; i++) {
            Thread.sleep(100);
        }
        return server.bodies();
    }

    /** A Bundle keyed by the plugin's own strings: pairs of string resource id and value. */
    public static Bundle bundle(Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = RuntimeEnvironment.getApplication().getString((Integer) pairs[i]);
            Object value = pairs[i + 1];
            if (value instanceof Long) {
                b.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                b.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                b.putBoolean(key, (Boolean) value);
            } else if (value instanceof Throwable) {
                b.putSerializable(key, (Throwable) value);
            } else {
                b.putString(key, (String) value);
            }
        }
        return b;
    }

    public static void waitForFileThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        FileTaskPool.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Every line of every file in a folder, after the file thread is done. */
    public static List<String> lines(String dir) throws Exception {
        waitForFileThread();
        List<String> lines = new ArrayList<String>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                lines.addAll(Files.readAllLines(f.toPath()));
            }
        }
        return lines;
    }

    /** The lines of a folder's files that hold the text. */
    public static List<String> linesWith(String dir, String text) throws Exception {
        return lines(dir).stream().filter(l -> l.contains(text)).collect(Collectors.toList());
    }

    /** The "data" object of a body the log-collect server received. */
    public static JSONObject data(String body) throws JSONException {
        return new JSONObject(body).getJSONObject("data");
    }
}
