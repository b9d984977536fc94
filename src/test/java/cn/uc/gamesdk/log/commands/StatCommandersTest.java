package cn.uc.gamesdk.log.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.sdk.User;
import cn.uc.gamesdk.lib.security.cipher.RSACipher;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.core.StatReporter;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatCommandersTest {
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}`";

    private Application app;
    private ServerStandIn server;
    private final CompletableFuture<Integer> callback = new CompletableFuture<Integer>();

    @Before
    public void setUp() throws Exception {
        app = HostSetup.load();
        server = HostSetup.startServer();
        User.setUCID(31);
        LogUploader.setUploadFlags(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void stat(String content, boolean instant) {
        new StatDataCommander(app).call(R.string.func_stat, HostSetup.bundle(R.string.STAT_BUSINESS, "pay", R.string.STAT_STEP, "done",
                R.string.STAT_CONTENT, content, R.string.STAT_START_TIME, 1765000000000L, R.string.STAT_END_TIME, 1765000004000L,
                R.string.STAT_INSTANT, instant), app,
                (code, data) -> callback.complete(code));
    }

    @Test
    public void statRecordIsWrittenToTheStatLog() throws Exception {
        stat("amount=6", false);

        List<String> lines = HostSetup.linesWith(FileLogger.logDirOf(LogType.STAT), "amount=6");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(TIME + "pay`done`1765000000000`1765000004000`31`amount=6"));
    }

    @Test
    public void instantStatRecordIsSubmittedAtOnce() throws Exception {
        stat("amount=7", true);

        assertEquals(Integer.valueOf(1), callback.get(10, TimeUnit.SECONDS));
        JSONObject data = HostSetup.data(HostSetup.awaitBodies(server, 1).get(0));
        assertTrue(data.getString("content"), data.getString("content").matches(TIME + "pay`done`\\d{13}`\\d{13}`31`amount=7\r\n"));
        assertEquals(2, data.getInt("log_type"));
        assertEquals(2, data.getInt("content_type"));
        assertEquals(0, HostSetup.linesWith(FileLogger.logDirOf(LogType.STAT), "amount=7").size());
    }

    @Test
    public void submitBeforeTheKeyCheckCachesTheLineAndAnswersZero() throws Exception {
        RSACipher.getInstance().setSafetyChecked(false);
        stat("amount=8", true);

        assertEquals(Integer.valueOf(0), callback.get(10, TimeUnit.SECONDS));
        assertEquals(1, HostSetup.linesWith(FileLogger.logDirOf(LogType.STAT), "amount=8").size());
        assertEquals(0, server.bodies().size());
    }

    @Test
    public void contentStatIsSubmittedByDefaultWrittenWhenNotInstantAndDroppedWhenEmpty() throws Exception {
        Bundle b = new Bundle();
        b.putString("content", "k=v`x=1");
        new LogMessageCommander(app).call(R.string.func_stat_new, b, app, (code, data) -> callback.complete(code));
        assertEquals(Integer.valueOf(1), callback.get(10, TimeUnit.SECONDS));
        JSONObject data = HostSetup.data(HostSetup.awaitBodies(server, 1).get(0));
        assertEquals("k=v`x=1\r\n", data.getString("content"));
        assertEquals(8, data.getInt("log_type"));

        b.putBoolean("instant", false);
        b.putString("content", "k=later");
        new LogMessageCommander(app).call(R.string.func_stat_new, b, app, null);
        assertEquals(List.of("k=later"), HostSetup.linesWith(FileLogger.logDirOf(LogType.NEW_STAT), "k=later"));

        b.putString("content", "");
        new LogMessageCommander(app).call(R.string.func_stat_new, b, app, null);
        b.putBoolean("instant", true);
        new LogMessageCommander(app).call(R.string.func_stat_new, b, app, null);
        Thread.sleep(300);
        assertEquals(1, server.bodies().size());
        assertEquals(1, HostSetup.lines(FileLogger.logDirOf(LogType.NEW_STAT)).size());
    }

    private void upload(int func, String content) {
        new StatUploadCommander(app).call(func, HostSetup.bundle(R.string.STAT_CONTENT, content, R.string.LOG_FROM, "dl"), app, null);
    }

    @Test
    public void downloadAndAnalysisStatsAreSubmittedWhenTheirFlagIsSetElseWritten() throws Exception {
        upload(R.string.func_stat_download, "dl=written");
        upload(R.string.func_stat_anal, "ana=written");
        upload(R.string.func_stat, "other=debug");
        assertEquals(1, HostSetup.linesWith(FileLogger.logDirOf(LogType.DOWNLOAD_MODULE_STAT), "dl=written").size());
        assertEquals(List.of("ana=written"), HostSetup.linesWith(FileLogger.logDirOf(LogType.ANAL_STAT), "ana=written"));
        assertEquals(1, HostSetup.linesWith(FileLogger.logDirOf(LogType.DEBUG), "other=debug").size());

        LogUploader.setUploadFlags(4 | 16);
        upload(R.string.func_stat_download, "dl=sent");
        upload(R.string.func_stat_anal, "ana=sent");
        List<String> bodies = HostSetup.awaitBodies(server, 2);
        assertEquals(4, HostSetup.data(bodies.get(0)).getInt("log_type"));
        assertTrue(HostSetup.data(bodies.get(0)).getString("content").contains("dl=sent"));
        assertEquals(16, HostSetup.data(bodies.get(1)).getInt("log_type"));
        assertEquals("ana=sent\r\n", HostSetup.data(bodies.get(1)).getString("content"));
        assertEquals(0, HostSetup.linesWith(FileLogger.logDirOf(LogType.DOWNLOAD_MODULE_STAT), "dl=sent").size());

        List<String> echoed = ShadowLog.getLogsForTag("UCGameSdk").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(echoed.toString(), echoed.containsAll(List.of("dl=written", "ana=written", "other=debug", "dl=sent", "ana=sent")));
    }

    @Test
    public void dumpsWriteOneRecordForEachStartedModuleOnce() throws Exception {
        new StatDumpCommander(app);
        StatReporter.reportStatElapsed("page.home", "enter", "", false, null);
        StatReporter.reportStatElapsed("page.shop", "enter", "", false, null);
        StatReporter.reportStatElapsed("cost-login", "enter", "", false, null);
        Thread.sleep(5);

        new StatDumpCommander(app).call(R.string.func_stat_dump_page, null, app, null);
        new StatDumpCommander(app).call(R.string.func_stat_dump_page, null, app, null);
        List<String> lines = HostSetup.linesWith(FileLogger.logDirOf(LogType.STAT), "`close`");
        assertEquals(2, lines.size());
        assertTrue(lines.stream().allMatch(l -> l.matches(TIME + "page\\.(home|shop)`close`(\\d{13})`(?!\\2)\\d{13}`31`")));

        new StatDumpCommander(app).call(R.string.func_stat_dump_cost, null, app, null);
        new StatDumpCommander(app).call(R.string.func_stat_dump_cost, null, app, null);
        lines = HostSetup.linesWith(FileLogger.logDirOf(LogType.STAT), "`cost`");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(TIME + "cost-login`cost`(\\d{13})`(?!\\1)\\d{13}`31`"));
    }
}
