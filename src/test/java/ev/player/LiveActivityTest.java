/*
 * Drives LiveActivity with a StubServer and the tables that TestSupport.loadChannels(2) fills in
 * MyApplication, checking the first channel played, switching through category lists,
 * password-locked categories, the day's EPG and the source dialog. setUp idles two seconds after
 * setup, so a channel is playing before a test reads currentChannel. key sends one key down and
 * idles 300 ms, so each step settles before the next. tearDown takes the activity off the default
 * EventBus if it is still registered, then stops the server.
 */
package ev.player;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import ev.player.dialog.ResourceSelectDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** The live player of another version, started directly with the live tables filled. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private StubServer server;
    /**
     * Built in setUp; every test drives it directly through onKeyDown and list clicks.
     */
    private LiveActivity live;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loadChannels(2);
        live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(live)) {
            EventBus.getDefault().unregister(live);
        }
        server.stop();
    }

    private LiveChannelInfo playing() {
        // Compared by the tests with == or equals against entries of MyApplication.tvListProMap.
        return field(live, "currentChannel");
    }

    private void key(int code) {
        live.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theFirstChannelOfTheAllCategoryPlays() {
        assertEquals(MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID).get(0), playing());
    }

    @Test
    public void theListOfACategorySwitchesChannel() {
        // ENTER opens the lists; openCategory then clicks the left menu row of category 13, and
        // row 1 of its channels must match entry 1 of that category.
        key(KeyEvent.KEYCODE_ENTER);
        openCategory(13);
        ListView channels = live.findViewById(R.id.lv_rightprogram);
        LiveChannelInfo chosen = (LiveChannelInfo) channels.getAdapter().getItem(1);
        assertEquals(MyApplication.tvListProMap.get(13).get(1), chosen);
        channels.performItemClick(null, 1, 1);
        idleUntil(() -> chosen == playing());
    }

    private void openCategory(int cateid) {
        ListView categories = live.findViewById(R.id.lv_leftmenu);
        // Walks classifyList in menu order, taking row i of lv_leftmenu to be entry i; a cateid
        // that is not found clicks nothing.
        for (int i = 0; i < MyApplication.classifyList.size(); i++) {
            if (MyApplication.classifyList.get(i).getCateid() == cateid) {
                categories.performItemClick(null, i, i);
            }
        }
        idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aSecondLockedCategoryAsksItsOwnPassword() {
        // Category 99 is given password 4321, so the two locked categories ask for different
        // passwords.
        MyApplication.classifyList.stream().filter(c -> c.getCateid() == 99).findFirst().get().setPwd("4321");
        key(KeyEvent.KEYCODE_ENTER);
        openCategory(21);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edit_passwd)).setText("8888");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idleFor(Duration.ofMillis(300));
        ListView channels = live.findViewById(R.id.lv_rightprogram);
        LiveChannelInfo lateClub = (LiveChannelInfo) channels.getAdapter().getItem(0);
        channels.performItemClick(null, 0, 0);
        idleUntil(() -> lateClub == playing());

        key(KeyEvent.KEYCODE_ENTER);
        openCategory(99);
        // Opening 99 after 21 was unlocked still shows the password dialog and an empty list, so
        // unlocking one category does not unlock the other.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, channels.getAdapter().getCount());
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_passwd)).setText("4321");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idleFor(Duration.ofMillis(300));
        // With 4321 the list shows category 99's channels, with its first entry at row 0.
        assertEquals(MyApplication.tvListProMap.get(99).get(0), channels.getAdapter().getItem(0));
    }

    @Test
    public void theEpgOfTheDayShows() {
        key(KeyEvent.KEYCODE_ENTER);
        ListView channels = live.findViewById(R.id.lv_rightprogram);
        // Focus is put on the channel list so that RIGHT opens the EPG; with no lists open, RIGHT
        // opens the source dialog instead, as theSourceSelectChangesPath shows.
        channels.requestFocus();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView epg = live.findViewById(R.id.lv_epgmenu);
        idleUntil(() -> epg.getAdapter() != null && epg.getAdapter().getCount() > 0);
        // Row 0 of the day's EPG must be Night Programme.
        assertEquals("Night Programme", ((EpgItem) epg.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void theSourceSelectChangesPath() {
        // More sources than the dialog has names for (six).
        java.util.List<com.solvetia.ai.iplay.model.ChannelUrlItem> sources = playing().getUrl();
        // Copies of the first source are appended until there are 8, so the dialog must list 8
        // rows although it has names for six.
        while (sources.size() < 8) {
            sources.add(sources.get(0));
        }
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResourceSelectDialog);
        assertEquals(8, ((ListView) dialog.findViewById(R.id.lv_urlList)).getAdapter().getCount());
        ((ListView) dialog.findViewById(R.id.lv_urlList)).performItemClick(null, 2, 2);
        // pathPos must become 2, the row picked in the dialog.
        idleUntil(() -> ((int) field(live, "pathPos")) == 2);
    }
}
