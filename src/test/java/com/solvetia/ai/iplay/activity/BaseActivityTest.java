/*
 * Exercises behaviour shared by the app's screens through small real activities, with the stub
 * server as the network and the app's data initialised as at start. The test instance subscribes
 * itself to the EventBus, so any FinishEvent sets a flag that the tests assert on. Setup registers
 * it after the server and data are ready, and tearDown unregisters it before stopping the server.
 * The tests cover error codes and state events posted on the bus, the unknown-sources settings
 * round trip, and the back and home paths that quit the session and kill the process.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.dialog.LoginInfoErrorDialog;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.StateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What every screen does: error messages, the state error, and ending the app. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * finished records whether a FinishEvent was posted while registered; JUnit makes a new
     * instance per test, so it starts false each time.
     */
    private StubServer server;
    private boolean finished;

    @Subscribe
    public void onEvent(FinishEvent event) {
        finished = true;
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initApp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events that later tests post on the
        // shared default bus.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void anErrorCodeOnTheBusShowsItsMessageAndAStateErrorEndsTheSession() {
        ContactUSActivity activity = Robolectric.buildActivity(ContactUSActivity.class).setup().get();
        // A bare error code posted on the bus appears as a toast whose text equals getErrorCodeDes
        // for that code.
        EventBus.getDefault().post(AIConfig.ErrorCode.RET_ERR_NODATA);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(AIConfig.getErrorCodeDes(activity, AIConfig.ErrorCode.RET_ERR_NODATA), ShadowToast.getTextOfLatestToast());

        // Wrapping a state code in a StateEvent leads instead to a LoginInfoErrorDialog that the
        // back key cannot cancel.
        EventBus.getDefault().post(new StateEvent(AIConfig.ErrorCode.RET_ERR_LOGINED));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginInfoErrorDialog);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void returningFromTheInstallSettingsWithoutTheRightOpensThemNoMore() throws Exception {
        ContactUSActivity activity = Robolectric.buildActivity(ContactUSActivity.class).setup().get();
        // apkInstallPath is given a downloaded package's path, the state a finished download
        // leaves; checkVersionO is private, so reflection calls it.
        TestSupport.setField(activity, "apkInstallPath", "/sdcard/Download/app/iplay-2.apk");
        java.lang.reflect.Method check = BaseActivity.class.getDeclaredMethod("checkVersionO");
        check.setAccessible(true);
        check.invoke(activity);
        // Without the right to install unknown apps, the check opens the matching system settings
        // screen for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // A cancelled result means the right is still missing, and the activity must then start
        // nothing further, so the next started-for-result is null.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backOnTheChannelLoadingQuitsAndEndsTheApp() {
        // Back on the channel loading screen posts FinishEvent, sends /api/quit and kills the
        // process, all checked right after the call without idling.
        Robolectric.buildActivity(LiveIndexActivity.class).setup().get().onBackPressed();
        assertTrue(finished);
        assertTrue(server.getRequests().contains("/api/quit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backOnTheSplashEndsTheApp() {
        // Only create() runs for MainActivity; back there still posts FinishEvent and kills the
        // process, and no quit request is asserted.
        Robolectric.buildActivity(MainActivity.class).create().get().onBackPressed();
        assertTrue(finished);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theHomeKeyQuitsAndEndsTheApp() {
        Robolectric.buildActivity(ContactUSActivity.class).setup();
        // The close-system-dialogs broadcast with reason "homekey" is how the Home key reaches the
        // app; the quit happens later, hence the wait for finished.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleUntil(() -> finished);
        assertTrue(server.getRequests().contains("/api/quit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
