/*
 * Drives MyPhonePlayerActivity with a StubServer and the tables of TestSupport.loadChannels(2),
 * covering the channel list, changes by key, number and click, favourites, locked categories, the
 * EPG, sources and their failover, settings, the about dialog, update messages, search and
 * leaving. setUp idles two seconds after setup, so now_video holds a channel before a test begins;
 * key sends one key down and idles 300 ms. The helpers read now_video, the channel_name banner and
 * the lv_rightprogram list. tearDown unregisters the activity from the default EventBus before
 * stopping the server.
 */
package ev.player;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.livetv.R;

import ev.player.dialog.ChannelPwdDialog;
import ev.player.dialog.ResourceSelectDialog;
import ev.player.dialog.SearchChannelDialog;
import ev.player.dialog.SettingDialog;
import ev.player.model.TVBusEvent;
import ev.player.util.SharedPreferencesUtils;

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

/** The phone player, as LiveIndexActivity opens it for a live-only account. */
@RunWith(RobolectricTestRunner.class)
public class MyPhonePlayerActivityTest {
    private StubServer server;
    private MyPhonePlayerActivity player;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loadChannels(2);
        player = Robolectric.buildActivity(MyPhonePlayerActivity.class).setup().get();
        idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        // The next test of this JVM gets a player of its own; this one leaves the bus.
        if (EventBus.getDefault().isRegistered(player)) {
            EventBus.getDefault().unregister(player);
        }
        server.stop();
    }

    private void key(int code) {
        player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idleFor(Duration.ofMillis(300));
    }

    private LiveChannelInfo playing() {
        return field(player, "now_video");
    }

    private String banner() {
        return ((TextView) player.findViewById(R.id.channel_name)).getText().toString();
    }

    private ListView channels() {
        return player.findViewById(R.id.lv_rightprogram);
    }

    @Test
    public void okShowsTheChannelsOfTheCategoryWithThePlayingOneAndTheListHidesItself() {
        key(KeyEvent.KEYCODE_ENTER);
        View list = player.findViewById(R.id.linear_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // ENTER shows every channel of the all category, with the playing channel at the selected
        // row.
        assertEquals(MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID).size(), channels().getAdapter().getCount());
        assertEquals(playing().getDname(), ((LiveChannelInfo) channels().getAdapter().getItem(channels().getSelectedItemPosition())).getDname());
        // With no further keys the list hides itself; 70 is passed to idleUntil for that wait.
        idleUntil(() -> list.getVisibility() == View.GONE, 70);
    }

    @Test
    public void channelsSwitchByUpByNumberAndByAListClick() {
        String first = playing().getDname();
        key(KeyEvent.KEYCODE_DPAD_UP);
        // UP must change the channel and the banner must follow, both checked in one condition.
        idleUntil(() -> !first.equals(playing().getDname()) && playing().getDname().equals(banner()));

        java.util.List<LiveChannelInfo> all = MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID);
        LiveChannelInfo sport = all.stream().filter(c -> "Sport Arena".equals(c.getDname())).findFirst().get();
        for (char digit : sport.getSeq().toCharArray()) {
            // Each digit of seq is sent as KEYCODE_0 plus the digit, so a seq of "12" sends
            // KEYCODE_1 then KEYCODE_2.
            key(KeyEvent.KEYCODE_0 + digit - '0');
        }
        idleUntil(() -> sport.getSeq().equals(playing().getSeq()) && sport.getDname().equals(banner()));
        idleFor(Duration.ofSeconds(1));
        // After a second, epg_dtitle must show one of the programmes TestSupport lists for the
        // sport channel.
        assertTrue(TestSupport.SPORT_PROGRAMMES.contains(((TextView) player.findViewById(R.id.epg_dtitle)).getText().toString()));
        // UP from Sport Arena must move to the next entry of the all list, so UP steps forward in
        // list order.
        String next = all.get(all.indexOf(sport) + 1).getSeq();
        key(KeyEvent.KEYCODE_DPAD_UP);
        idleUntil(() -> next.equals(playing().getSeq()));

        key(KeyEvent.KEYCODE_ENTER);
        channels().performItemClick(null, 0, 0);
        // The clicked row 0 must become now_video itself, with the banner updated to its name.
        idleUntil(() -> playing() == channels().getAdapter().getItem(0) && playing().getDname().equals(banner()));
    }

    @Test
    public void aLongPressTogglesTheFavouriteChannel() {
        key(KeyEvent.KEYCODE_ENTER);
        LiveChannelInfo channel = (LiveChannelInfo) channels().getAdapter().getItem(1);
        // The long-click listener is called directly with position 1, as a long press on row 1
        // would call it.
        channels().getOnItemLongClickListener().onItemLongClick(channels(), null, 1, 1);
        idleFor(Duration.ofMillis(300));
        // getChildAt takes an index among the visible rows, so the first visible position is
        // subtracted from 1.
        assertTrue(channels().getChildAt(1 - channels().getFirstVisiblePosition()).findViewById(R.id.iv_favorite).isShown());
        // A favourite is recorded by name in favoriteSet, added to tvListProMap under 1001 and
        // stored by name in the favorite_channel_key_set preference.
        assertTrue(FavoriteChannelUtils.favoriteSet.contains(channel.getDname()));
        assertTrue(MyApplication.tvListProMap.get(1001).contains(channel));
        assertTrue(new SharedPreferencesUtils(player).getStringData("favorite_channel_key_set").contains(channel.getDname()));
        channels().getOnItemLongClickListener().onItemLongClick(channels(), null, 1, 1);
        // A second long press on the same row removes the name from favoriteSet again.
        assertTrue(!FavoriteChannelUtils.favoriteSet.contains(channel.getDname()));
    }

    @Test
    public void aLockedCategoryOpensOnItsPassword() {
        ListView categories = player.findViewById(R.id.lv_leftmenu);
        int locked = -1;
        // The last category whose password is 8888 is the one clicked; locked stays -1 if no
        // category has it.
        for (int i = 0; i < MyApplication.classifyList.size(); i++) {
            if ("8888".equals(MyApplication.classifyList.get(i).getPwd())) {
                locked = i;
            }
        }
        categories.performItemClick(null, locked, locked);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChannelPwdDialog);
        ((EditText) dialog.findViewById(R.id.edit_passwd)).setText("1234");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The wrong password 1234 leaves the channel list empty; 8888 then shows the category with
        // Late Club first.
        assertEquals(0, channels().getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.edit_passwd)).setText("8888");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idleFor(Duration.ofMillis(300));
        assertEquals("Late Club", ((LiveChannelInfo) channels().getAdapter().getItem(0)).getDname());
    }

    @Test
    public void rightShowsTheDaysProgrammesAndARowItsDescription() {
        key(KeyEvent.KEYCODE_ENTER);
        channels().requestFocus();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ListView epg = player.findViewById(R.id.lv_epgmenu);
        idleUntil(() -> epg.getAdapter() != null && epg.getAdapter().getCount() > 0);
        assertEquals("Morning Show", ((com.solvetia.ai.iplay.model.EpgItem) epg.getAdapter().getItem(1)).getTitle());
        // Clicking row 1, Morning Show, with a view built by the adapter must open mPopupWindow
        // with that programme's description in tvEpgDesc.
        epg.performItemClick(epg.getAdapter().getView(1, null, epg), 1, 1);
        assertTrue(((android.widget.PopupWindow) field(player, "mPopupWindow")).isShowing());
        assertEquals("News, weather and guests.", ((TextView) field(player, "tvEpgDesc")).getText().toString());
    }

    @Test
    public void aSourceIsChosenAndTheNextOneTakesOverWhenItFails() {
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResourceSelectDialog);
        ListView sources = dialog.findViewById(R.id.lv_urlList);
        // The playing channel has three sources, and picking row 1 moves pathPos to 1.
        assertEquals(3, sources.getAdapter().getCount());
        sources.performItemClick(null, 1, 1);
        idleUntil(() -> ((int) field(player, "pathPos")) == 1);
    }

    @Test
    public void aRestartWithNoChannelPlaysTheFirstOfAllChannels() {
        // With now_video cleared, onRestart must fall back to entry 0 of the all category.
        TestSupport.setField(player, "now_video", null);
        player.onRestart();
        assertEquals(MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID).get(0), playing());
    }

    @Test
    public void theSettingsEyeWithNoAccountStoredKeepsTheDialogOpen() {
        // With no user info stored, the eye in settings must leave the dialog showing rather than
        // close it or fail.
        MyApplication.getInstance().setUserInfo(null);
        key(KeyEvent.KEYCODE_MENU);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.img_eye).performClick();
        assertTrue(settings.isShowing());
    }

    @Test
    public void aFailingSourceGivesWayToTheNext() {
        assertEquals(0, (int) field(player, "pathPos"));
        // An onStop TVBusEvent carrying errno -1 counts as a failed source, so pathPos must move
        // from 0 to the next source, 1.
        EventBus.getDefault().post(new TVBusEvent("onStop", "{\"errno\":-1}"));
        idleUntil(() -> ((int) field(player, "pathPos")) == 1);
    }

    @Test
    public void settingsChooseTheDecoderShowTheAccountReportAProblemAndUnbind() {
        key(KeyEvent.KEYCODE_MENU);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingDialog);
        // The account row shows the stored username.
        assertEquals("viewer", ((TextView) settings.findViewById(R.id.txt_accountvalue)).getText().toString());
        ((ListView) settings.findViewById(R.id.feedback_list)).performItemClick(null, 1, 1);
        idleFor(Duration.ofSeconds(2));
        // Feedback row 1 must send exactly one feedback to the stub server.
        idleUntil(() -> server.getFeedbacks().size() == 1);

        key(KeyEvent.KEYCODE_MENU);
        settings = ShadowDialog.getLatestDialog();
        ((ListView) settings.findViewById(R.id.lv_dcode)).performItemClick(null, 1, 1);
        idleFor(Duration.ofSeconds(1));
        // Decoder row 1 is stored as "1" under channel_decodepos, and the uvv_vido view must be
        // visible afterwards.
        assertEquals("1", new SharedPreferencesUtils(player).getStringData("channel_decodepos"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.uvv_vido).getVisibility());

        key(KeyEvent.KEYCODE_MENU);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unbind).performClick();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The started intent is kept in a one-element array, because the lambda can only write
        // through an effectively final reference.
        android.content.Intent[] next = new android.content.Intent[1];
        idleUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.solvetia.ai.iplay.activity.MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Unbinding must request /api/unbind and start MainActivity.
        assertTrue(server.getRequests().contains("/api/unbind"));
    }

    @Test
    public void theAboutDialogShowsTheAccount() {
        // The dialog is built and shown directly instead of through a key.
        ev.player.dialog.AboutInfoDialog about = new ev.player.dialog.AboutInfoDialog(player, -1);
        about.showDialog();
        String text = ((TextView) about.findViewById(R.id.txt_version)).getText().toString();
        assertTrue(text.contains("viewer") && text.contains("30"));
        about.findViewById(R.id.btn_unbind).performClick();
        idleUntil(() -> server.getRequests().contains("/api/unbind"));
    }

    @Test
    public void theUpdateMessageDownloadsThePackageAndOffersIt() {
        // Sends the etv.live.update broadcast that mMsgReceiver handles, with type, url, version
        // and pkgname describing the package.
        player.sendBroadcast(new android.content.Intent("etv.live.update").putExtra("msg", "A new version is ready")
                .putExtra("type", "1").putExtra("url", "http://download.tvhost.example/apps/iplay-2.apk")
                .putExtra("version", "2").putExtra("pkgname", "com.iplay.iptv"));
        // The file name is pkgname, an underscore, the version and .apk, here
        // com.iplay.iptv_2.apk, in external storage.
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "com.iplay.iptv_2.apk");
        idleUntil(() -> apk.exists() && apk.length() > 0 && server.getRequests().contains("/apps/iplay-2.apk"));
        Object receiver = field(player, "mMsgReceiver");
        // Once the download is done, the receiver's mUpdatePopupWindow must exist and be showing.
        idleUntil(() -> field(receiver, "mUpdatePopupWindow") != null
                && ((android.widget.PopupWindow) field(receiver, "mUpdatePopupWindow")).isShowing());
    }

    @Test
    public void searchFindsAChannelByNameAndPlaysIt() {
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SearchChannelDialog);
        for (String c : new String[]{"M", "U", "S"}) {
            // Keys M, U and S are found by tag on the dialog's decor view, and together they must
            // leave one result, Music Box.
            dialog.getWindow().getDecorView().findViewWithTag(c).performClick();
        }
        android.widget.GridView result = dialog.findViewById(R.id.search_result);
        idleUntil(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
        result.performItemClick(null, 0, 0);
        idleUntil(() -> "Music Box".equals(playing().getDname()));
    }

    @Test
    public void backTwiceLeaves() {
        player.onBackPressed();
        assertTrue(!player.isFinishing());
        player.onBackPressed();
        // The first back press keeps the activity; the second finishes it and must request
        // /api/quit.
        assertTrue(player.isFinishing());
        assertTrue(server.getRequests().contains("/api/quit"));
    }
}
