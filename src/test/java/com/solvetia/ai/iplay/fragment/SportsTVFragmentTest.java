/*
 * Opens HomeActivity on page 5 of its pager after TestSupport.loadChannels(1), and checks that
 * SportsTVFragment plays a channel of category 13, switches channel on a list click, and starts
 * exactly one MyPlayerActivity when img_fullscreen is tapped. The started intent is then run as
 * its own activity, so its category menu can be checked against MyApplication.classifyList.
 */
package com.solvetia.ai.iplay.fragment;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.activity.HomeActivity;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import ev.player.MyPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** The Sports TV tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SportsTVFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSportsChannelPlaysTheListSwitchesAndFullScreenOpensThePlayerOnSports() {
        TestSupport.loadChannels(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(5);
        // Three seconds of idling let the page load before the fragment is looked up among the
        // activity's fragments.
        idleFor(Duration.ofSeconds(3));
        SportsTVFragment tab = (SportsTVFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SportsTVFragment).findFirst().get();
        List<LiveChannelInfo> sports = MyApplication.tvListProMap.get(13);
        // The fragment's now_video must become one of category 13's entries in tvListProMap.
        idleUntil(() -> sports.contains(field(tab, "now_video")));

        ListView list = home.findViewById(R.id.sportChannelList);
        LiveChannelInfo second = (LiveChannelInfo) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        // Clicking row 1 must make now_video the very object the adapter returned, compared with
        // ==.
        idleUntil(() -> second == field(tab, "now_video"));

        android.view.View fullscreen = home.findViewById(R.id.img_fullscreen);
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN, MOVE, UP sequence at one time and one point acts as a tap on img_fullscreen.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            fullscreen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A second getNextStartedActivity returning null shows that the tap started only one
        // activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MyPlayerActivity.class.getName(), full.getComponent().getClassName());
        MyPlayerActivity player = Robolectric.buildActivity(MyPlayerActivity.class, full).setup().get();
        idleFor(Duration.ofSeconds(1));
        TestSupport.key(player.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        // DPAD_CENTER opens the left menu, which must list one row per entry of classifyList.
        assertEquals(MyApplication.classifyList.size(), ((ListView) player.findViewById(R.id.lv_leftmenu)).getAdapter().getCount());
    }
}
