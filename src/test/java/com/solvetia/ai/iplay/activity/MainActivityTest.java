/*
 * Tests how MainActivity starts. setUp starts the local server and grants the storage and Wi-Fi
 * permissions before any activity is built. The first test checks the version and MAC labels, that
 * IPlayService is started, that the init, login and givesbr requests reach the server, and that
 * the login dialog appears and refuses a typed login. The second stops the server first and checks
 * that the connection error is shown with INIT_HOST left on a spare domain.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.service.IPlayService;
import com.solvetia.ai.livetv.R;

import ev.player.dialog.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * True only when the latest dialog is a LoginDialog that is still showing; both tests wait on
     * it through idleUntil.
     */
    private static boolean loginDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof LoginDialog && dialog.isShowing();
    }

    @Test
    public void startInitsOnAHostThenTheSubscriptionCheckRefusesEveryLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.text_info);
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_mac)).getText().toString().startsWith("MAC: "));
        assertEquals(IPlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        idleUntil(MainActivityTest::loginDialogShown);
        // After a successful init, INIT_HOST is one of the primary DOMAIN entries.
        assertTrue(Arrays.asList(AIConfig.DOMAIN).contains(AIConfig.INIT_HOST));
        assertTrue(server.getRequests().containsAll(Arrays.asList("/api/init", "/api/login", "/bosscms/vip/givesbr")));
        // The subscription check fails, so the info line shows get_account_failed and the login
        // dialog opens.
        assertEquals(activity.getString(R.string.get_account_failed), info.getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("viewer");
        ((EditText) dialog.findViewById(R.id.userpwd)).setText("secret");
        dialog.findViewById(R.id.bt_submit).performClick();
        String refused = AIConfig.getErrorCodeDes(activity, AIConfig.ErrorCode.LOGIN_ERR_USER_PWD);
        // Submitting the typed credentials ends with the LOGIN_ERR_USER_PWD description and the
        // login dialog showing again.
        idleUntil(() -> refused.equals(info.getText().toString()) && loginDialogShown());
    }

    @Test
    public void withNoServerEveryHostIsTriedAndTheConnectionMessageShows() {
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.text_info);
        String noConnection = AIConfig.getErrorCodeDes(activity, AIConfig.ErrorCode.NET_ERR_CONN);
        idleUntil(() -> noConnection.equals(info.getText().toString()));
        // With nothing answering, INIT_HOST ends on one of the SPAREDOMAIN entries and the
        // NET_ERR_CONN description is shown.
        assertTrue(Arrays.asList(AIConfig.SPAREDOMAIN).contains(AIConfig.INIT_HOST));
    }
}
