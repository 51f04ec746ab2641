/*
 * Runs IPlayService under Robolectric and checks the work its start command sets off: offering and
 * downloading a newer app package, deleting old downloads when none is newer, and replacing stored
 * ads with the ad service's. Each test that needs a server starts its own, either from the default
 * data or from a temporary copy that dataWithApp gives a one-package apps.json, and tearDown stops
 * it only when one was started. startService creates the service and delivers one start command,
 * after which the tests wait on files, dialogs or the DAOs. The last two tests call UrlBuilder and
 * AdsDao directly, with no service or server.
 */
package com.solvetia.ai.iplay.service;

import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.activity.MainActivity;
import com.solvetia.ai.iplay.dao.AdsDao;
import com.solvetia.ai.iplay.dialog.AppUpdateDialog;
import com.solvetia.ai.iplay.model.AdInfo;
import com.solvetia.ai.iplay.util.DownLoadManage;
import com.solvetia.ai.livetv.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IPlayServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    /**
     * Set by onEvent when a CheckAppVersionEvent arrives; only
     * withNoNewerVersionOldDownloadsAreDeleted registers this object on the bus and reads it.
     */
    private boolean upToDate;

    @Subscribe
    public void onEvent(ev.player.model.CheckAppVersionEvent event) {
        upToDate = true;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void startService() {
        // startCommand(0, 1) delivers one start with no flags and start id 1.
        Robolectric.buildService(IPlayService.class).create().startCommand(0, 1);
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        server = TestSupport.startServer();
        // Write permission is granted so the package can be written to the download path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        startService();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update text must contain "2", the version that also begins the downloaded file's
        // name.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_update_info)).getText().toString().contains("2"));
        File[] downloads = new File(DownLoadManage.getInstance().getDownLoadPath("com.iplay.iptv")).listFiles();
        assertEquals(1, downloads.length);
        // Exactly one file is downloaded, and its name begins with iplay-2_.
        assertTrue(downloads[0].getName().startsWith("iplay-2_"));
    }

    /** The stub's data with a single package of the given version and file name. */
    private File dataWithApp(int versioncode, String file) throws Exception {
        File data = folder.newFolder();
        // vod.json and live.json are copied unchanged from stubs/data; only apps.json differs from
        // the default data.
        for (String name : new String[]{"vod.json", "live.json"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(data, name).toPath());
        }
        // For versioncode 2 and file iplay_2 this writes a single entry for com.iplay.iptv with
        // versioncode 2, essential "0" and file "iplay_2".
        Files.write(new File(data, "apps.json").toPath(),
                ("[{\"pkgname\":\"com.iplay.iptv\",\"name\":\"iPlay\",\"versioncode\":" + versioncode
                        + ",\"essential\":\"0\",\"file\":\"" + file + "\"}]").getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Test
    public void aPackageNamedWithoutAnExtensionIsDownloadedToo() throws Exception {
        server = TestSupport.startServer(dataWithApp(2, "iplay_2"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startService();
        File apk = new File(DownLoadManage.getInstance().getDownLoadPath("com.iplay.iptv"), "iplay_2");
        // The download counts as done when the file has bytes and DownLoadManage no longer holds
        // an entry for the package.
        idleUntil(() -> apk.length() > 0 && DownLoadManage.getInstance().getDownloadInfo("com.iplay.iptv") == null);
    }

    @Test
    public void withNoNewerVersionOldDownloadsAreDeleted() throws Exception {
        server = TestSupport.startServer(dataWithApp(1, "iplay-1.apk"));
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // With the stub offering only version 1, this earlier download, iplay-0.apk, must be
        // deleted, and the service must post CheckAppVersionEvent.
        File old = new File(DownLoadManage.getInstance().getDownLoadPath("com.iplay.iptv"), "iplay-0.apk");
        Files.write(old.toPath(), new byte[]{1});
        startService();
        idleUntil(() -> !old.exists() && upToDate);
    }

    @Test
    public void theAdsOfTheAdServiceReplaceTheStoredOnes() throws Exception {
        server = TestSupport.startServer();
        AdInfo stale = new AdInfo();
        stale.setId(7);
        AdsDao.getInstance().saveOrUpdateADInfo(stale);
        assertNotNull(AdsDao.getInstance().getADInfoById(7));
        startService();
        // The wait needs the ad info request and an empty ad table, so the stored ad 7 must be
        // gone and nothing else left in its place.
        idleUntil(() -> server.getRequests().contains("/bosscms/ad/info") && AdsDao.getInstance().getAllAdInfo().isEmpty());
    }

    @Test
    public void eachRequestCarriesItsOwnPackageAndUser() {
        TestSupport.initApp();
        // The first call for com.iplay.iptv comes before any user is set, so the later call for
        // another package must carry its own package name and the user set since.
        com.solvetia.ai.iplay.util.UrlBuilder.getBaseParams("com.iplay.iptv");
        com.solvetia.ai.iplay.MyApplication.getInstance().setUserInfo(new com.google.gson.Gson().fromJson("{\"username\":\"viewer\"}", com.lanvelor.model.UserInfo.class));
        java.util.Map<String, String> other = com.solvetia.ai.iplay.util.UrlBuilder.getBaseParams("com.other.app");
        assertEquals("com.other.app", other.get("pkgname"));
        assertEquals("viewer", other.get("user"));
        // URLRequest keeps the case of query keys and values, and getUrlByParams with no params
        // returns the URL unchanged.
        assertEquals("AbC", com.solvetia.ai.iplay.util.UrlBuilder.getInstance().URLRequest("http://Host/Path?Key=AbC").get("Key"));
        assertEquals("http://h/p", com.solvetia.ai.iplay.util.UrlBuilder.getInstance().getUrlByParams("http://h/p", new java.util.HashMap<>()));
    }

    @Test
    public void anAdWithTheServersIdIsStoredOnceAndThenUpdated() {
        AdInfo ad = new AdInfo();
        ad.setId(5);
        AdsDao.getInstance().saveOrUpdateADInfo(ad);
        ad.setType(2);
        AdsDao.getInstance().saveOrUpdateADInfo(ad);
        // The same AdInfo saved twice under id 5 leaves one row, holding type 2 from the second
        // save.
        assertEquals(1, AdsDao.getInstance().getAllAdInfo().size());
        assertEquals(2, AdsDao.getInstance().getADInfoById(5).getType());
    }
}
