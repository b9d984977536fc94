/*
 * Tests WaLogApplicationImpl after setUp installs it with WaApplication.initImpl and WA switched
 * on. The tests cover the system data provider's answers and head keys, encoding to files and for
 * upload, the fields of the upload result, the retry at a fallback address, and the server URL
 * count and public head keys. JUnit builds a new test object for each test, so every test starts
 * with its own wa.
 */
package cn.uc.gamesdk.log.wa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.uc.gamesdk.lib.constants.CommonConst;
import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.network.tenrai.TenraiHandler;
import cn.uc.gamesdk.lib.security.AESUtil;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.log.HostSetup;

import com.uc.base.wa.WaEntry;
import com.uc.base.wa.adapter.WaApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaLogApplicationImplTest {
    private final WaLogApplicationImpl wa = new WaLogApplicationImpl();

    @Before
    public void setUp() {
        Application app = HostSetup.load();
        WaLogHelper.getWaConfig().setWaOn(true);
        WaApplication.initImpl(app, wa);
    }

    @Test
    public void systemDataProviderAnswersItsKeys() {
        // The provider is fetched once and queried after each setGameParams, so its answers must
        // follow the current game data rather than what was set at init.
        WaEntry.WaSystemDataProvider data = WaEntry.getSystemData();
        GameData.instance().setGameParams(0, "", "");
        // Game id 0 gives an empty string rather than "0", while 88 gives "88".
        assertEquals("", data.getData("gameId"));
        assertEquals("", data.getData("channelId"));
        GameData.instance().setGameParams(88, "ch-8", "apk-8");
        assertEquals("88", data.getData("gameId"));
        assertEquals("ch-8", data.getData("channelId"));
        assertEquals("apk-8", data.getData("apkChannelId"));
        assertEquals(CommonConst.CLIENT_PARAM_KEY_VE, data.getData("sdkVer"));
        assertEquals("log", data.getData("ver"));
        // tm must look like yyyy-MM-dd HH:mm:ss, and a key the provider does not know gives an
        // empty string, not null.
        assertTrue(data.getData("tm").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("2g", data.getData("net"));
        assertEquals("35", data.getData("os"));
        assertEquals("", data.getData("imei"));
        assertEquals("", data.getData("no-such-key"));
        HashMap<String, Integer> head = new HashMap<String, Integer>();
        // The head map is filled in place; only the presence of these keys is checked, not their
        // values.
        data.initHeadOperationsStrategy(head);
        assertTrue(head.keySet().containsAll(Arrays.asList("imei", "androidId", "gameId", "sdkVer", "ver")));
    }

    @Test
    public void dataIsEncryptedToFileAndForUploading() throws Exception {
        File file = File.createTempFile("wa-data", ".dat");
        byte[] data = "ev=open`page=home".getBytes(StandardCharsets.UTF_8);
        assertTrue(wa.encodeData2File(data, file));
        // The file must not hold the plain bytes, yet decoding restores them exactly.
        assertFalse(Arrays.equals(data, java.nio.file.Files.readAllBytes(file.toPath())));
        assertArrayEquals(data, wa.decodeFile2Data(file));
        // Null data fails with false, and a file that does not exist decodes to null.
        assertFalse(wa.encodeData2File(null, file));
        assertNull(wa.decodeFile2Data(new File(file.getPath() + ".missing")));

        byte[] uploading = wa.encodeForUploading(data);
        // The upload form decrypts with AESUtil back to the original text; null in gives null out.
        assertEquals("ev=open`page=home", AESUtil.decrypt(uploading));
        assertNull(wa.encodeForUploading(null));
    }

    @Test
    public void uploadReturnsSizeStatusAndBody() throws Exception {
        ServerStandIn server = new ServerStandIn();
        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        WaApplication.WaUploadRetStruct ret = wa.upload(server.url(), data);
        // uploadedSize is the byte count sent, 7 for "payload", and retByteArray holds the
        // server's reply.
        assertEquals(7, ret.uploadedSize);
        assertEquals(200, ret.statusCode);
        assertEquals("received 7", new String(ret.retByteArray, StandardCharsets.UTF_8));
        assertEquals("payload", server.bodies().get(0));

        server.setStatus(500);
        ret = wa.upload(server.url(), data);
        assertEquals(500, ret.statusCode);
        assertNull(ret.retByteArray);
        // A 500 keeps its status but gives no body and no exception, so a refusal shows only in
        // statusCode.
        assertNull(ret.exception);
        server.stop();
    }

    @Test
    public void unknownHostIsTriedAgainAtTheFallbackAndFailuresAreRecorded() throws Exception {
        ServerStandIn server = new ServerStandIn();
        System.setProperty(TenraiHandler.FALLBACK_PROPERTY, server.url());
        wa.setRetryHandler(new TenraiHandler());
        // The .invalid name cannot resolve, so a 200 with no exception and one body at the
        // fallback server means the retry handler resent the data there; success records no event.
        WaApplication.WaUploadRetStruct ret = wa.upload("http://no-such-host.invalid/collect", "x".getBytes());
        assertEquals(200, ret.statusCode);
        assertNull(ret.exception);
        assertEquals(1, server.bodies().size());
        assertTrue(WaLogHelper.getEvents().isEmpty());

        server.stop();
        // With the server stopped, the upload fails: the exception is set and one upload-failed
        // event is recorded.
        ret = wa.upload(server.url(), "y".getBytes());
        assertNotNull(ret.exception);
        assertEquals(Arrays.asList("ctGeneral:action_wa_upload_failed"), WaLogHelper.getEvents());
    }

    @Test
    public void serverUrlsAndPublicHead() {
        WaLogHelper.getWaConfig().setWaHttps(true);
        // HTTPS on gives one server URL; off gives two.
        assertEquals(1, wa.getWaServerUrls().length);
        WaLogHelper.getWaConfig().setWaHttps(false);
        assertEquals(2, wa.getWaServerUrls().length);
        assertEquals(Set.of("imei", "imsi", "mac", "os", "model", "brand", "device", "androidId"), wa.getPublicHead().keySet());
    }
}
