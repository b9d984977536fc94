/*
 * Exercises LogUploader through func_log_upload against a local HTTP server from
 * HostSetup.startServer, checking which finished log files are sent, what the bodies hold and
 * which files are deleted. setUp loads the host, sets game params, starts the server, creates a
 * LogUploadCommander and clears the upload flags. Each test writes files, sets flags, triggers an
 * upload and calls awaitIdle before reading server.bodies(). tearDown waits the same way, so an
 * upload still running cannot outlive the server.
 */
package cn.uc.gamesdk.log.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.uc.gamesdk.lib.network.SdkHttpWorker;
import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.persist.PersistedObjs;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.command.LogUploadCommand;
import cn.uc.gamesdk.log.commands.LogUploadCommander;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = HostSetup.load();
        GameData.instance().setGameParams(5, "ch", "apk");
        server = HostSetup.startServer();
        new LogUploadCommander(app);
        // Flags start at 0, so each test enables only the types it checks; the last test relies on
        // 0 sending nothing.
        LogUploader.setUploadFlags(0);
    }

    @After
    public void tearDown() throws Exception {
        awaitIdle();
        server.stop();
    }

    /** A file of an hour that has ended (yesterday), holding the given lines. */
    private static File finishedFile(LogType type, String dir, String... lines) throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        new File(dir).mkdirs();
        // The stamp is yesterday at the current hour and minute, with kk printing midnight as 24.
        // The line count and nanoTime keep names apart when several files share a type and
        // directory.
        File f = new File(dir, type.getLabel() + "_" + new SimpleDateFormat("yyyyMMddkkmm").format(yesterday.getTime()) + "."
                + lines.length + "x" + System.nanoTime() + ".log");
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    /**
     * Reverses the encoding the tests expect: data.content in the JSON body is Base64 of a gzip
     * stream holding UTF-8 text. SubmitRetryTest uses it too.
     */
    static String unzip(String body) throws Exception {
        String content = new JSONObject(body).getJSONObject("data").getString("content");
        byte[] zipped = Base64.getDecoder().decode(content);
        return new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Sleeps 200 ms so uploads can start, then polls every 100 ms, at most 100 times (about 10 s),
     * until no thread shows a frame from a class whose name begins with LogUploader$. On timeout
     * it just returns and leaves the asserts to fail.
     */
    private static void awaitIdle() throws InterruptedException {
        Thread.sleep(200);
        for (int i = 0; i < 100; i++) {
            boolean running = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(LogUploader.class.getName() + "$")));
            if (!running) {
                return;
            }
            Thread.sleep(100);
        }
    }

    /**
     * Sorting makes the asserts independent of upload order; every body must also carry
     * content_type 1.
     */
    private static List<Integer> logTypes(List<String> bodies) throws Exception {
        List<Integer> types = new ArrayList<Integer>();
        for (String body : bodies) {
            types.add(new JSONObject(body).getJSONObject("data").getInt("log_type"));
            assertEquals(1, new JSONObject(body).getJSONObject("data").getInt("content_type"));
        }
        Collections.sort(types);
        return types;
    }

    @Test
    public void uploadSendsFinishedFilesOfEachEnabledTypeAndDeletesThem() throws Exception {
        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
            Thread.sleep(4000); // the current minute's file must stay current during the upload
        }
        File internal = finishedFile(LogType.STAT, FileLogger.logPathOf(LogType.STAT, StorageLocation.INTERNAL),
                "t`cost-login`ok`1`1`0`a");
        File card = finishedFile(LogType.STAT, FileLogger.logPathOf(LogType.STAT, StorageLocation.SDCARD), "t`cost-pay`ok`1`1`0`b");
        // This NEW_ERR file goes in the directory logPathOf gives for the extra argument 0; the 32
        // in the expected log types shows it is sent along with the STAT files.
        File gameZero = finishedFile(LogType.NEW_ERR, FileLogger.logPathOf(LogType.NEW_ERR, StorageLocation.SDCARD, 0), "{\"e\":1}");
        // fileNameOf gives the name for the current minute, so this file is unfinished and must
        // stay.
        File current = new File(FileLogger.logPathOf(LogType.STAT, StorageLocation.SDCARD),
                FileLogger.fileNameOf(LogType.STAT, "now"));
        Files.write(current.toPath(), Arrays.asList("t`now`ok`1`1`0`c"));
        File disabled = finishedFile(LogType.NEW_STAT, FileLogger.logPathOf(LogType.NEW_STAT, StorageLocation.SDCARD), "k=v");

        // With flags 2 | 32, the bodies carry log_type 2 twice (one per STAT file across both
        // locations) and 32 once. NEW_STAT has no flag here, so its file stays.
        LogUploader.setUploadFlags(2 | 32);
        new LogUploadCommander(app).call(R.string.func_log_upload, null, app, null);
        awaitIdle();

        List<String> bodies = server.bodies();
        assertEquals(Arrays.asList(2, 2, 32), logTypes(bodies));
        List<String> texts = new ArrayList<String>();
        for (String body : bodies) {
            texts.add(unzip(body));
        }
        // Each upload holds its line with a CRLF ending, and STAT business fields lose their cost-
        // prefix: t`cost-login`ok`1`1`0`a is sent as t`login`ok`1`1`0`a.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("t`login`ok`1`1`0`a\r\n", "t`pay`ok`1`1`0`b\r\n", "{\"e\":1}\r\n")));
        assertFalse(internal.exists() || card.exists() || gameZero.exists());
        assertTrue(current.exists() && disabled.exists());
    }

    @Test
    public void refusedFilesAreKeptAndIgnoredBusinessesSkipped() throws Exception {
        // Goes straight into the static ignore set, so the line whose business is cost-skipped is
        // left out. page.kept has no cost- prefix and is sent as written.
        FileLogger.ignoredLines.add("skipped");
        File f = finishedFile(LogType.STAT, FileLogger.logPathOf(LogType.STAT, StorageLocation.SDCARD),
                "t`cost-skipped`ok`1`1`0`x", "t`page.kept`ok`1`1`0`y");
        server.setStatus(500);
        LogUploader.setUploadFlags(2);

        new LogUploadCommand(app).call(R.string.func_log_upload, null, app, null);
        awaitIdle();

        assertEquals("t`page.kept`ok`1`1`0`y\r\n", unzip(server.bodies().get(0)));
        // The server answered 500, so the file is kept for a later upload.
        assertTrue(f.exists());
    }

    @Test
    public void tooLargeFileIsReportedWithTheUserIdAndDeleted() throws Exception {
        PersistedObjs.getInstance().putInt(app, R.string.PERSIST_KEY_UCID, 987);
        File big = finishedFile(LogType.ERROR, FileLogger.logPathOf(LogType.ERROR, StorageLocation.SDCARD), "x");
        // Replaces the single line with 501 KiB of zero bytes, that is 513024 bytes, a figure the
        // report below must quote.
        Files.write(big.toPath(), new byte[501 * 1024]);
        LogUploader.setUploadFlags(1);

        new LogUploadCommander(app).call(R.string.func_log_upload, null, app, null);
        awaitIdle();

        assertEquals(1, server.bodies().size());
        String report = unzip(server.bodies().get(0));
        // The only body sent is this report, carrying the 987 stored under PERSIST_KEY_UCID; the
        // file itself is deleted, not uploaded.
        assertTrue(report, report.startsWith("LogUploader`submitFileTooLargeErr`987`2``"));
        assertTrue(report, report.contains(String.valueOf(501 * 1024)));
        assertFalse(big.exists());
    }

    @Test
    public void nothingStartsWithoutFlagsAndASecondCallWhileRunningDoesNothing() throws Exception {
        File f = finishedFile(LogType.STAT, FileLogger.logPathOf(LogType.STAT, StorageLocation.SDCARD), "t`a`b`1`1`0`z");
        new LogUploadCommander(app).call(R.string.func_log_upload, null, app, null);
        awaitIdle();
        assertTrue(server.bodies().isEmpty() && f.exists());

        CountDownLatch release = new CountDownLatch(1);
        List<String> received = Collections.synchronizedList(new ArrayList<String>());
        // A second server on a free port records each body, then holds its response until release
        // opens, keeping the first upload running.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        System.setProperty(SdkHttpWorker.SERVER_PROPERTY, "http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        try {
            LogUploader.setUploadFlags(2);
            new LogUploadCommander(app).call(R.string.func_log_upload, null, app, null);
            // Waiting for the first body makes the next call arrive while the upload is in flight;
            // the 300 ms after it gives any second upload time to show up.
            while (received.isEmpty()) {
                Thread.sleep(20);
            }
            new LogUploadCommander(app).call(R.string.func_log_upload, null, app, null);
            Thread.sleep(300);
            release.countDown();
            awaitIdle();
            // Only one body arrived: the call made during the upload sent nothing, and the file
            // was deleted once the held 200 came back.
            assertEquals(1, received.size());
            assertFalse(f.exists());
        } finally {
            slow.stop(0);
        }
    }
}
