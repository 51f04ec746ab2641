/*
 * Drives MyPlayerActivity under Robolectric against a StubServer. setUp starts the server, fills
 * the MyApplication lists through TestSupport.loadChannels(1), builds the activity with videoType
 * 0 and idles two seconds before any step runs. The helpers key, openCategory and pickByNumber act
 * as the remote, and each key press is followed by an idle so posted work can run before the next
 * assertion. Results are read from several places: list adapters, the latest shown dialog, shared
 * preferences, the next started activity, the requests and feedbacks the server recorded, and
 * private activity fields read through TestSupport.field. Category positions are looked up by
 * cateid in the static MyApplication.classifyList rather than hard-coded.
 */
package ev.player;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.TestSupport;
import com.drarilin.android.ForceTV;
import com.solvetia.ai.iplay.activity.IjkVodPlayerActivity;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import ev.player.dialog.DecodeSelectDialog;
import ev.player.dialog.EditLoginPassWordDialog;
import ev.player.dialog.NewPwdDialog;
import ev.player.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import stubserver.StubServer;

/** The TV box player, as the sports tab opens it (its default live_tv_type 1: all categories). */
@RunWith(RobolectricTestRunner.class)
public class MyPlayerActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown; several tests assert on the requests and
     * feedbacks it recorded.
     */
    private StubServer server;
    private MyPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Fills the static category and channel lists that the tests later index, before the
        // activity is created.
        TestSupport.loadChannels(1);
        // setup() drives the activity through create, start and resume, so it is on screen before
        // any key is sent.
        player = Robolectric.buildActivity(MyPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPlayerActivity.class).putExtra("videoType", 0)).setup().get();
        // Lets the start-up work queued by the activity run before the first test step.
        idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        // Guarded by isRegistered, so tearDown works whether or not the activity already left the
        // bus, for example after finishing in backSavesTheChannelAsHistory.
        if (EventBus.getDefault().isRegistered(player)) {
            EventBus.getDefault().unregister(player);
        }
        server.stop();
    }

    /**
     * Sends the key to the window's decor view through TestSupport, then idles 300 ms so the
     * activity's reaction, including posted work, finishes before the caller checks the UI.
     */
    private void key(int code) {
        TestSupport.key(player.getWindow().getDecorView(), code);
        idleFor(Duration.ofMillis(300));
    }

    private ListView list(int id) {
        return player.findViewById(id);
    }

    /**
     * Returns the index in MyApplication.classifyList of the category with this cateid, which
     * openCategory clicks as the left-menu position; throws IllegalArgumentException when no
     * loaded category has that cateid.
     */
    private int category(int cateid) {
        for (int i = 0; i < MyApplication.classifyList.size(); i++) {
            if (MyApplication.classifyList.get(i).getCateid() == cateid) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * OK opens the channel list, then a click on the category's row is simulated by position; the
     * second idle lets the right list or a password dialog appear.
     */
    private void openCategory(int cateid) {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        int position = category(cateid);
        list(R.id.lv_leftmenu).performItemClick(null, position, position);
        idleFor(Duration.ofMillis(300));
    }

    @Test
    public void okOpensTheListOfEveryCategoryAndAnotherShowsItsChannels() {
        openCategory(13);
        assertEquals(View.VISIBLE, player.findViewById(R.id.linear_list).getVisibility());
        // The left menu has one row per category, and the right list has one row per channel that
        // tvListProMap holds for category 13.
        assertEquals(MyApplication.classifyList.size(), list(R.id.lv_leftmenu).getAdapter().getCount());
        assertEquals(MyApplication.tvListProMap.get(13).size(), list(R.id.lv_rightprogram).getAdapter().getCount());
    }

    @Test
    public void aPastProgrammeOfAPlaybackChannelPlaysInTheVodPlayer() {
        openCategory(1002);
        list(R.id.lv_rightprogram).requestFocus();
        // RIGHT from the focused channel list moves to the EPG date list, which must hold seven
        // days.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView dates = list(R.id.lv_epgdate);
        assertEquals(7, dates.getAdapter().getCount());
        // The day at position 5 is expected to be yesterday; the wait below checks that the
        // request for yesterday's file was made.
        dates.performItemClick(null, 5, 5);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Formatted with Locale.US so the digits match the server's file paths whatever the
        // default locale is.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(yesterday.getTime());
        ListView epg = list(R.id.lv_epgmenu);
        // Waits for both the request for that day's JSON file and the EPG list to fill, since the
        // list is filled from that answer.
        idleUntil(() -> server.getRequests().stream().anyMatch(p -> p.endsWith("/" + day + ".json")) && epg.getAdapter().getCount() > 0);
        assertEquals("00:00:00 -- 06:00:00", ((EpgItem) epg.getAdapter().getItem(0)).getTime());

        epg.performItemClick(null, 0, 0);
        // A one-element array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the loop keeps the first
        // non-null one for the checks below.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(IjkVodPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        // The slot at 00:00:00 maps to the file 000000.mp4 inside yesterday's folder in the
        // VideoInfo URL.
        assertTrue(((VideoInfo) next[0].getParcelableExtra("videoInfo")).getP2purl().contains("/" + day + "/000000.mp4"));
    }

    @Test
    public void aLockedCategoryAsksItsPasswordWhichCanBeChanged() {
        // Gives category 99 a password in the shared list, so opening it shows a password prompt
        // first.
        MyApplication.classifyList.get(category(99)).setPwd("4321");
        openCategory(99);
        // The most recently shown dialog, here the password prompt for category 99.
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.userpwd)).setText("4321");
        other.findViewById(R.id.bt_submit).performClick();
        idleFor(Duration.ofMillis(300));
        // After the right password, the right list shows category 99's first channel.
        assertEquals(MyApplication.tvListProMap.get(99).get(0), list(R.id.lv_rightprogram).getAdapter().getItem(0));
        // BACK closes the list so that the OK press in openCategory opens it again.
        key(KeyEvent.KEYCODE_BACK);
        openCategory(21);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Category 21 shows a NewPwdDialog; it accepts 8888, after which Late Club is listed
        // first.
        assertTrue(dialog instanceof NewPwdDialog);
        ((EditText) dialog.findViewById(R.id.userpwd)).setText("8888");
        dialog.findViewById(R.id.bt_submit).performClick();
        idleFor(Duration.ofMillis(300));
        assertEquals("Late Club", ((LiveChannelInfo) list(R.id.lv_rightprogram).getAdapter().getItem(0)).getDname());

        // The editpassword button of the same dialog opens the EditLoginPassWordDialog, where the
        // old password and the new one twice are entered.
        dialog.findViewById(R.id.editpassword).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof EditLoginPassWordDialog);
        ((EditText) edit.findViewById(R.id.pwd_0)).setText("8888");
        ((EditText) edit.findViewById(R.id.pwd_1)).setText("2468");
        ((EditText) edit.findViewById(R.id.pwd_2)).setText("2468");
        edit.findViewById(R.id.setting_button).performClick();
        // There is no idle before this check, so the new password must be stored under pwd inside
        // the click handler.
        assertEquals("2468", new SharedPreferencesUtils(player).getStringData("pwd"));
    }

    @Test
    public void menuChoosesTheDecoderAndReportsAProblem() {
        key(KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DecodeSelectDialog);
        ((GridView) dialog.findViewById(R.id.feedback_list)).performItemClick(null, 0, 0);
        idleUntil(() -> server.getFeedbacks().size() == 1);
        // MENU again, then decoder row 1 is chosen; its position is stored as the string "1" under
        // channel_decodepos.
        key(KeyEvent.KEYCODE_MENU);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dcode)).performItemClick(null, 1, 1);
        idleFor(Duration.ofMillis(300));
        assertEquals("1", new SharedPreferencesUtils(player).getStringData("channel_decodepos"));
    }

    @Test
    public void theBannerShowsTheProgrammeOfTheChannelPickedByNumber() {
        // The first channel of the sports category 13.
        LiveChannelInfo sport = MyApplication.tvListProMap.get(13).get(0);
        pickByNumber(sport);
        // Typing the digits switches channels; the wait compares seq with the private now_video
        // field until the switch has happened.
        idleUntil(() -> sport.getSeq().equals(((LiveChannelInfo) field(player, "now_video")).getSeq()));
        // One more second for the banner to fill in the channel name and programme title.
        idleFor(Duration.ofSeconds(1));
        assertEquals(sport.getDname(), ((android.widget.TextView) player.findViewById(R.id.channel_name)).getText().toString());
        // The banner title must be one of the sports programme names that TestSupport provides.
        assertTrue(TestSupport.SPORT_PROGRAMMES.contains(((android.widget.TextView) player.findViewById(R.id.epg_dtitle)).getText().toString()));
    }

    @Test
    public void f6ShowsTheProgrammeOfThePlayingChannelAfterTheListWasBrowsed() {
        // The channel playing before browsing, read from the private now_video field.
        LiveChannelInfo playing = field(player, "now_video");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView channels = list(R.id.lv_rightprogram);
        // DOWN only moves the list selection until Sport Arena is selected; the checks below show
        // that playback does not follow it.
        while (!"Sport Arena".equals(((LiveChannelInfo) channels.getSelectedItem()).getDname())) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_BACK);
        // After BACK, F6 must show the banner of the channel still playing, so its title is not
        // one of the sports programmes.
        key(KeyEvent.KEYCODE_F6);
        idleFor(Duration.ofSeconds(1));
        assertEquals(playing.getDname(), ((android.widget.TextView) player.findViewById(R.id.channel_name)).getText().toString());
        assertTrue(!TestSupport.SPORT_PROGRAMMES.contains(((android.widget.TextView) player.findViewById(R.id.epg_dtitle)).getText().toString()));
    }

    /** Types the channel's number on the remote. */
    private void pickByNumber(LiveChannelInfo channel) {
        // Each digit becomes KEYCODE_0 plus its value: seq "13" sends KEYCODE_1 then KEYCODE_3,
        // each followed by the 300 ms idle in key.
        for (char digit : channel.getSeq().toCharArray()) {
            key(KeyEvent.KEYCODE_0 + digit - '0');
        }
    }

    @Test
    public void aP2pSourcePlaysThroughForceTvWithTheRateItMoves() {
        // Starts the ForceTV p2p client before any p2p source is chosen.
        new ForceTV().initForceClient();
        // RIGHT shows the source list dialog, and row 1 is expected to be a p2p source.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_urlList)).performItemClick(null, 1, 1);
        android.widget.TextView rate = player.findViewById(R.id.buffer_prompt);
        // The regex needs a first digit from 1 to 9, so the prompt must report a positive rate,
        // such as 12 KB/s.
        idleUntil(() -> rate.getText().toString().matches("[1-9][0-9]* KB/s"));
        // Playback is shown by exoPlayer's position moving past zero.
        idleUntil(() -> ((com.google.android.exoplayer2.SimpleExoPlayer) field(player, "exoPlayer")).getCurrentPosition() > 0);
        // The server must have received a request for the playing channel's alias path.
        assertTrue(server.getRequests().contains("/" + ((LiveChannelInfo) field(player, "now_video")).getAlias()));
    }

    @Test
    public void aP2pSourceTheServerDoesNotHoldGivesWayToTheNextAfter15Seconds() {
        new ForceTV().initForceClient();
        // Finds Kids Planet among all channels; get() throws if the loaded data has no such
        // channel.
        LiveChannelInfo kids = MyApplication.allChannelInfo.stream().filter(c -> "Kids Planet".equals(c.getDname())).findFirst().get();
        // Replaces the first two sources with a p2p path the server does not hold, so neither of
        // them delivers data.
        for (int source = 0; source < 2; source++) {
            kids.getUrl().set(source, new com.google.gson.Gson().fromJson("{\"path\":\"p2p://p2p.tvhost.example/gone\"}",
                    com.solvetia.ai.iplay.model.ChannelUrlItem.class));
        }
        pickByNumber(kids);
        android.widget.TextView rate = player.findViewById(R.id.buffer_prompt);
        // Waits until Kids Planet is playing and the prompt reads "0" followed by the kbs string,
        // which means no data is moving.
        idleUntil(() -> kids == field(player, "now_video") && ("0" + player.getString(R.string.kbs)).equals(rate.getText().toString()));
        long zero = System.currentTimeMillis();
        idleUntil(() -> (int) field(player, "pathPos") == 1, 25);
        // pathPos must not reach 1 before at least 14 seconds of silence, which leaves one second
        // of slack under the 15 seconds in the test's name.
        assertTrue(System.currentTimeMillis() - zero >= 14000);
        // The second source is silent too, so a new countdown moves on again.
        idleUntil(() -> (int) field(player, "pathPos") == 2, 25);
    }

    @Test
    public void backSavesTheChannelAsHistory() {
        // UP switches to another channel, and that channel is the one expected in the history.
        key(KeyEvent.KEYCODE_DPAD_UP);
        LiveChannelInfo playing = field(player, "now_video");
        idleFor(Duration.ofSeconds(2));
        // BACK must finish the activity and store the playing channel's name under
        // history_channel_channel_name.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(player);
        assertEquals(playing.getDname(), prefs.getStringData("history_channel_channel_name"));
    }
}
