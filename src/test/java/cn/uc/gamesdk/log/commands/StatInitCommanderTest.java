/*
 * Drives StatInitCommander through func_init and func_unplug, then checks the state the calls
 * leave in LogUploader, WaEntry and StatService. The field initializer gives
 * HostSetup.answerLogConfig a supplier that reads the answer field at call time, so each
 * reassignment sets what the next config request gets, and the returned counter counts those
 * requests. One test walks a commander through bad and good config answers; the other follows a
 * cached analysis-stat file through the ready listener and then unplugs.
 */
package cn.uc.gamesdk.log.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import cn.uc.gamesdk.lib.log.UCStatWA;
import cn.uc.gamesdk.lib.wa.StatService;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import com.uc.base.wa.WaEntry;
import com.uc.base.wa.adapter.WaApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StatInitCommanderTest {
    private String answer;
    private final AtomicInteger asked = HostSetup.answerLogConfig(() -> answer);

    private Application load() {
        return HostSetup.load();
    }

    @Test
    public void initReadsTheLogConfigUntilOneIsGood() throws Exception {
        Application app = load();
        WaLogHelper.getWaConfig().setWaOn(false);
        StatInitCommander commander = new StatInitCommander(app);
        // Seeding flags 7 and size 10 lets the asserts below tell whether the null and unparsable
        // answers changed anything.
        LogUploader.setUploadFlags(7);
        LogUploader.setLogLimitSize(10);

        commander.call(R.string.func_init, null, app, null);
        answer = "{not json";
        commander.call(R.string.func_init, null, app, null);
        // Two calls made two requests, so neither a null nor a broken answer stops the commander
        // from asking again.
        assertEquals(2, asked.get());
        assertTrue(LogUploader.isErrorUploadEnabled() && LogUploader.isStatUploadEnabled() && !LogUploader.isNewStatUploadEnabled());

        answer = "{\"upload\":1,\"level\":24,\"size\":20}";
        commander.call(R.string.func_init, null, app, null);
        answer = "{\"upload\":0,\"level\":63}";
        commander.call(R.string.func_init, null, app, null);
        // Four calls made three requests: the good third answer was read and the fourth call did
        // not ask, so upload 1, level 24 and size 20 stand and the later level 63 answer was never
        // applied.
        assertEquals(3, asked.get());
        assertTrue(LogUploader.isNewStatUploadEnabled() && LogUploader.isAnalStatUploadEnabled() && !LogUploader.isStatUploadEnabled());
        assertEquals(20, LogUploader.getLogLimitSize());

        // A fresh commander changes the flags again, so the stop after a good answer does not
        // carry over to a new instance.
        new StatInitCommander(app).call(R.string.func_init, null, app, null);
        assertFalse(LogUploader.isNewStatUploadEnabled() || LogUploader.isErrorUploadEnabled());
    }

    @Test
    public void initHandsTheAdapterToTheLibraryWhoseReadyListenerFeedsCachedStatsAndUnplugStops() throws Exception {
        Application app = load();
        WaLogHelper.getWaConfig().setWaOn(true);
        File cached = new File(FileLogger.logPathOf(LogType.ANAL_STAT, StorageLocation.SDCARD), "ana_200001010000.game.log");
        cached.getParentFile().mkdirs();
        // The second line has one segment with no '=' and one with two; the expected record keeps
        // only ev=buy, so both segments are dropped.
        Files.write(cached.toPath(), Arrays.asList("ev=open`page=home", "ev=buy`bad`price=a=b"));
        StatInitCommander commander = new StatInitCommander(app);

        commander.call(R.string.func_init, null, app, null);
        assertEquals("ucgamesdk", WaEntry.getAppId());
        assertEquals(Arrays.asList("ctCore", "ctBiz", "ctCrash", "ctDownload", "ctGeneral", "ctPay").stream().sorted().toList(),
                WaEntry.getCategories().keySet().stream().sorted().toList());
        assertEquals(Arrays.asList("gameId", "channelId", "apkChannelId", "sdkVer", "ver"), WaEntry.getGlobalKeys());
        assertNotNull(WaEntry.getSystemData());
        assertNotNull(WaEntry.getListener("forced"));
        // Init alone does not start the service; it starts only after the main looper and the file
        // thread run their queued work.
        assertFalse(StatService.isStarted());

        Shadows.shadowOf(Looper.getMainLooper()).idle();
        HostSetup.waitForFileThread();
        List<Map<String, String>> records = UCStatWA.getRecords();
        assertEquals(List.of(Map.of("ev", "open", "page", "home"), Map.of("ev", "buy")), records);
        // Feeding the records to UCStatWA deletes the cached file.
        assertFalse(cached.exists());
        assertTrue(StatService.isStarted());
        assertEquals(List.of("ctGeneral:sdk_init"), WaLogHelper.getEvents());

        commander.call(R.string.func_unplug, null, app, null);
        assertFalse(StatService.isStarted());
        // Calling onInit again after unplug must not add a second sdk_init event, which the count
        // of 1 checks.
        WaApplication.getInstance().onInit();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WaLogHelper.getEvents().size());
    }
}
