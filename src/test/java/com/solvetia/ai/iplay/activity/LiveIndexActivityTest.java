/*
 * Tests LiveIndexActivity after TestSupport.initApp, with a UserInfo set on MyApplication as a
 * login would leave it. loadChannels sets a user of the given svctype, builds the activity and
 * waits for the activity it starts, then returns that intent. The channel tables the screen fills
 * are static fields on MyApplication, which the first test inspects. The last test starts with the
 * server stopped to reach the no-data message, then restarts it and posts a UserEvent to log in
 * again from this screen.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvelor.jni.AIConfig;
import com.lanvelor.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.livetv.R;

import ev.player.MyPhonePlayerActivity;
import ev.player.dialog.LoginDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Behind the subscription check: the test leaves the state a login would leave. */
@RunWith(RobolectricTestRunner.class)
public class LiveIndexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent loadChannels(int svctype) {
        MyApplication.getInstance().setUserInfo(new Gson().fromJson("{\"username\":\"viewer\",\"svctype\":" + svctype + "}", UserInfo.class));
        Robolectric.buildActivity(LiveIndexActivity.class).setup();
        Intent[] next = new Intent[1];
        // The intent is captured through a one-slot array, because the lambda cannot assign a
        // local variable.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void channelTablesAreFilledAndAVodAccountGoesHome() {
        // svctype 1 leads to HomeActivity, and svctype 2 leads to MyPhonePlayerActivity in the
        // next test.
        assertEquals(HomeActivity.class.getName(), loadChannels(1).getComponent().getClassName());
        assertEquals(1001, MyApplication.classifyList.get(0).getCateid());
        assertEquals(1002, MyApplication.classifyList.get(1).getCateid());
        // Categories 1001 and 1002 come first in classifyList, the all-channels id is 50, and the
        // combined list holds 10 channels.
        assertEquals(50, MyApplication.ALL_CLASSIFY_ID);
        assertEquals(10, MyApplication.allChannelInfo.size());
        LiveChannelInfo locked = MyApplication.tvListProMap.get(21).get(0);
        assertEquals("Late Club", locked.getDname());
        // The first channel of category 21 is locked; its password is stored in channelPwdMap
        // under the channel's seq.
        assertEquals("8888", MyApplication.channelPwdMap.get(locked.getSeq()));
        assertEquals(4, MyApplication.tvListProMap.get(1002).size());
        // The second source of a channel in category 13 is a p2p path.
        assertTrue(MyApplication.tvListProMap.get(13).get(0).getUrl().get(1).getPath().startsWith("p2p://"));
        // The stub's locked category 22 has no channels: it is loaded and then dropped.
        assertTrue(MyApplication.classifyList.stream().noneMatch(c -> c.getCateid() == 22));
    }

    @Test
    public void aLiveOnlyAccountGoesToThePhonePlayer() {
        assertEquals(MyPhonePlayerActivity.class.getName(), loadChannels(2).getComponent().getClassName());
    }

    @Test
    public void aLoginFromThisScreenIsCheckedAndItsRefusalShown() throws Exception {
        // With the server stopped before the build, channel loading fails and the RET_ERR_NODATA
        // description is shown.
        server.stop();
        LiveIndexActivity activity = Robolectric.buildActivity(LiveIndexActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.text_info);
        String noData = AIConfig.getErrorCodeDes(activity, AIConfig.ErrorCode.RET_ERR_NODATA);
        idleUntil(() -> noData.equals(info.getText().toString()));
        // The server is restarted before the event is posted, so the login request reaches it.
        server = TestSupport.startServer();
        EventBus.getDefault().post(new UserEvent("viewer", "wrong"));
        String refused = AIConfig.getErrorCodeDes(activity, AIConfig.ErrorCode.LOGIN_ERR_USER_PWD);
        // A wrong password shows the LOGIN_ERR_USER_PWD description and brings the LoginDialog
        // back.
        idleUntil(() -> refused.equals(info.getText().toString()) && ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }
}
