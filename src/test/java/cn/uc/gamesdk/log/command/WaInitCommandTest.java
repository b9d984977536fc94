package cn.uc.gamesdk.log.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.wa.StatService;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import com.uc.base.wa.adapter.WaApplication;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WaInitCommandTest {
    @Test
    public void initWithStatisticsOffRunsNothingAndOnStartsTheCachedUpload() throws Exception {
        Application app = HostSetup.load();
        AtomicInteger asked = HostSetup.answerLogConfig(() -> "{\"level\":2}");
        ServerStandIn server = HostSetup.startServer();
        File cached = new File(FileLogger.logPathOf(LogType.STAT, StorageLocation.SDCARD), "stat_" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)) + "0000.game.log");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), List.of("t`login`ok`1`1`0`c"));
        WaInitCommand command = new WaInitCommand(app);

        WaLogHelper.getWaConfig().setWaOn(false);
        command.call(R.string.func_init, null, app, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertNull(WaApplication.getInstance());
        assertFalse(StatService.isStarted());
        assertTrue(server.bodies().isEmpty() && cached.exists());
        assertTrue(LogUploader.isStatUploadEnabled() && !LogUploader.isErrorUploadEnabled());

        WaLogHelper.getWaConfig().setWaOn(true);
        command.call(R.string.func_init, null, app, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked.get());
        assertTrue(StatService.isStarted());
        assertTrue(HostSetup.awaitBodies(server, 1).get(0).contains("\"log_type\":2"));
        assertTrue(WaLogHelper.getEvents().isEmpty());

        command.call(R.string.func_unplug, null, app, null);
        assertFalse(StatService.isStarted());
        server.stop();
    }
}
