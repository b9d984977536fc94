/*
 * Follows a stat event whose first submit the server refuses with 503. StatEventCommand still
 * reports code 0, one body reaches the server and one line is cached in the STAT directory.
 * Retries are driven by advancing Robolectric's system clock a minute at a time, first with no
 * active network and then with it restored. The cached line must be uploaded and removed only in
 * the second case.
 */
package cn.uc.gamesdk.log.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.command.StatEventCommand;
import cn.uc.gamesdk.log.types.LogType;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SubmitRetryTest {
    @Test
    @SuppressWarnings("deprecation")
    public void refusedSubmitIsCachedAndUploadedByTheRetryOnceTheNetworkIsThere() throws Exception {
        Application app = HostSetup.load();
        ServerStandIn server = HostSetup.startServer();
        server.setStatus(503);
        LogUploader.setUploadFlags(2);
        CompletableFuture<Integer> callback = new CompletableFuture<Integer>();

        new StatEventCommand(app).call(R.string.func_stat, HostSetup.bundle(R.string.STAT_BUSINESS, "retry", R.string.STAT_STEP, "s",
                R.string.STAT_CONTENT, "c=1"), app, (code, data) -> callback.complete(code));

        // Code 0 arrives although the server refused; the refusal shows only in the cached line.
        assertEquals(Integer.valueOf(0), callback.get(10, TimeUnit.SECONDS));
        assertEquals(1, HostSetup.awaitBodies(server, 1).size());
        assertEquals(1, HostSetup.lines(FileLogger.logDirOf(LogType.STAT)).size());

        server.setStatus(200);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network info, the next minute's retry must not send, which the unchanged
        // body count checks after a real 500 ms pause.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Thread.sleep(500);
        assertEquals(1, server.bodies().size());

        // The cached file's minute is over by the time the retry comes.
        File cached = new File(FileLogger.logDirOf(LogType.STAT)).listFiles()[0];
        // replaceAll swaps the twelve-digit stamp after the underscore for an old one; the assert
        // fails if the rename does.
        assertTrue(cached.renameTo(new File(cached.getParent(), cached.getName().replaceAll("_\\d{12}", "_200001010000"))));
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        String upload = LogUploaderTest.unzip(HostSetup.awaitBodies(server, 2).get(1));
        // The resent line ends with business retry, step s, two numbers, a 0 and the content c=1,
        // closed by CRLF.
        assertTrue(upload, upload.matches(".*`retry`s`\\d+`\\d+`0`c=1\r\n"));
        Thread.sleep(300);
        // Once the retry is accepted, the cached STAT lines are gone.
        assertEquals(0, HostSetup.lines(FileLogger.logDirOf(LogType.STAT)).size());
        server.stop();
    }
}
