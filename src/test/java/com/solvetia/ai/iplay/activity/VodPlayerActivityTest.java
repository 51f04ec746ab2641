/*
 * Drives VodPlayerActivity under Robolectric against a StubServer that each test starts, building
 * every activity from an intent made by IjkVodPlayerActivityTest's helpers and reading private
 * state such as player and playbackUrl through TestSupport.field. Each controller is recorded in
 * players, so tearDown can stop any that are still started and take them off the default EventBus
 * before the server stops. The test object itself subscribes to TimeReport events and counts them.
 * Titles that must not run on their own go through playPaused, which clears shouldAutoPlay between
 * create and start; the rest use play, which runs the whole setup at once.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static com.solvetia.ai.iplay.TestSupport.key;
import static com.solvetia.ai.iplay.activity.IjkVodPlayerActivityTest.MOVIE;
import static com.solvetia.ai.iplay.activity.IjkVodPlayerActivityTest.drama;
import static com.solvetia.ai.iplay.activity.IjkVodPlayerActivityTest.intent;
import static com.solvetia.ai.iplay.activity.IjkVodPlayerActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.eventbus.ExoPlayerEvent;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.livetv.R;

import ev.player.dialog.FeedbackSelectDialog;
import ev.player.model.TimeReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

/** The ExoPlayer VOD player (player type 17), started as the details screens start it. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {
    /**
     * Started fresh in setUp and stopped last in tearDown, after every player has been released.
     */
    private StubServer server;
    /**
     * Every controller built by play or playPaused, in build order;
     * leavingAP2pTitleStopsItsChannelInTheEngine reaches its only entry by index 0.
     */
    private final java.util.List<ActivityController<VodPlayerActivity>> players = new java.util.ArrayList<>();
    /**
     * Count of TimeReport events seen on the default bus since setUp; only
     * watchTimeIsReportedOnceAfterFiveMinutes reads it, expecting 0 after four minutes and 1 after
     * six.
     */
    private int reports;

    /**
     * Called for each TimeReport posted while this object is registered, which is from setUp until
     * tearDown.
     */
    @Subscribe
    public void onEvent(TimeReport report) {
        reports++;
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Registering here is what lets onEvent count reports, and tearDown unregisters, so a
        // later test starts from its own count of 0.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The players of this test stop and leave the bus, so the next test's events and engine reach only its own.
        for (ActivityController<VodPlayerActivity> player : players) {
            // Only controllers still at least STARTED get pause and stop, so one that a test
            // already stopped, as in theSavedPositionIsResumedSilentlyAndSavedOnStop, is not
            // driven through those steps twice.
            if (player.get().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                player.pause().stop();
            }
            // The check keeps unregister to activities that are on the bus at this point, whether
            // or not they ever registered themselves.
            if (EventBus.getDefault().isRegistered(player.get())) {
                EventBus.getDefault().unregister(player.get());
            }
        }
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Runs the full setup chain up to resumed and visible, so with the default shouldAutoPlay the
     * title starts at once.
     */
    private ActivityController<VodPlayerActivity> play(DramaInfo drama, VideoInfo video, ArrayList<VideoInfo> season) {
        ActivityController<VodPlayerActivity> controller =
                Robolectric.buildActivity(VodPlayerActivity.class, intent(VodPlayerActivity.class, drama, video, season)).setup();
        players.add(controller);
        return controller;
    }

    /**
     * Opens the player as the details screens do, with its title paused from the start: under
     * Robolectric the audio output takes samples at once, so a long title playing would drain its
     * buffer and stop "stuck buffering".
     */
    private VodPlayerActivity playPaused(android.content.Intent intent) {
        // Only create runs here, so shouldAutoPlay is changed before any of the later lifecycle
        // steps see it.
        ActivityController<VodPlayerActivity> controller = Robolectric.buildActivity(VodPlayerActivity.class, intent).create();
        TestSupport.setField(controller.get(), "shouldAutoPlay", false);
        // These are the steps setup would run after create, plus topActivityResumed to mark this
        // activity as the top resumed one.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        players.add(controller);
        // Returns only once the activity has built its player, so a caller can read that field
        // straight away.
        idleUntil(() -> field(controller.get(), "player") != null);
        return controller.get();
    }

    /**
     * The duration parameter sets the length the player reports, in milliseconds, as the ForceTV
     * case shows with 5400000, so each of these episodes lasts 3000 ms and can end within a test.
     */
    private static String episode(int n) {
        return "http://media.vodhost.example/vod/1036/s1e" + n + ".mp4?duration=3000";
    }

    @Test
    public void anHttpEpisodePlaysAsItIsUnderItsLabelAndTheLoadingOverlayGoesWhenReady() {
        VodPlayerActivity series = playPaused(intent(VodPlayerActivity.class, drama(1036, 2), video(1, 1, episode(1)), null));
        assertEquals(episode(1), field(series, "playbackUrl"));
        // The label reads season, a dash, then episode, so season 1 episode 1 gives "1 - 1".
        assertEquals("1 - 1", ((TextView) series.findViewById(R.id.tv_episode_num)).getText().toString());
        idleUntil(() -> ((SimpleExoPlayer) field(series, "player")).getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY);
        // The overlay is checked only after STATE_READY, since it is expected to be showing until
        // then.
        assertFalse(series.findViewById(R.id.loading_iv).isShown());
    }

    @Test
    public void aP2pVersionChosenOnTheDetailsScreenPlaysThroughForceTvToItsEnd() {
        TestSupport.initApp();
        new com.drarilin.android.ForceTV().initForceClient();
        // Type 17 is the ExoPlayer player this class covers, so the details screen starts
        // VodPlayerActivity when a version is picked.
        com.solvetia.ai.iplay.util.DeviceUtil.vodPlayerType = 17;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class,
                new android.content.Intent(app, MovieDetailsActivity.class).putExtra("dramaInfo", drama(1001, 1))).setup().get();
        GridView versions = details.findViewById(R.id.video_language_grid);
        // The versions grid fills only after the details data arrives; a click before that would
        // find no item 0.
        idleUntil(() -> versions.getAdapter() != null && versions.getAdapter().getCount() > 0);
        versions.performItemClick(null, 0, 0);
        // The intent the details screen started is taken from the application and replayed into
        // playPaused, so the player gets exactly what the details screen sent.
        VodPlayerActivity activity = playPaused(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        SimpleExoPlayer player = field(activity, "player");
        idleUntil(() -> player.getDuration() > 0);
        assertEquals("http://127.0.0.1:9906/1001-english?audio=eng,por&sub=eng,por&duration=5400000", field(activity, "playbackUrl"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_episode_num).getVisibility());
        assertTrue(server.getRequests().contains("/1001-english"));
        assertEquals(5400000, player.getDuration());
        // Seeking 2000 ms before the 5400000 ms end, that is to 5398000, and then starting
        // playback lets the title end quickly; the activity finishing is the sign it ended, with
        // 60 passed to idleUntil.
        player.seekTo(player.getDuration() - 2000);
        player.setPlayWhenReady(true);
        idleUntil(activity::isFinishing, 60);
    }

    @Test
    public void theNextEpisodePlaysAtTheEndAndTheLastClosesTheScreenWithTheHistoryReset() {
        ArrayList<VideoInfo> season = new ArrayList<>();
        season.add(video(1, 1, episode(1)));
        season.add(video(1, 2, episode(2)));
        VodPlayerActivity activity = play(drama(1036, 2), season.get(0), season).get();
        TextView label = activity.findViewById(R.id.tv_episode_num);
        // Label and URL are checked in one condition so that neither alone ends the wait: both
        // must have moved to episode 2.
        idleUntil(() -> "1 - 2".equals(label.getText().toString()) && episode(2).equals(field(activity, "playbackUrl")));
        idleUntil(activity::isFinishing);
        // After the last episode the stored history for 1036 must hold a seek of 0.
        assertEquals(0, HistoryDao.getInstance().getDramaHistoryByDramaId(1036).getSeek());
    }

    @Test
    public void theSavedPositionIsResumedSilentlyAndSavedOnStop() {
        DramaHistory history = new DramaHistory();
        history.setDramaid(1037);
        history.setSeason(1);
        history.setNum(1);
        // The seek is kept in seconds: 754 here is matched below by a player position of at least
        // 754000 ms.
        history.setSeek(754);
        HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
        String url = "http://media.vodhost.example/vod/1037/s1e1.mp4?duration=900000";
        ActivityController<VodPlayerActivity> controller = play(drama(1037, 2), video(1, 1, url), null);
        idleUntil(() -> field(controller.get(), "player") != null
                && ((SimpleExoPlayer) field(controller.get(), "player")).getCurrentPosition() >= 754000);
        // The stored seek is set to 0 just before stop, so the assertion below rests on stop
        // writing the position back.
        HistoryDao.getInstance().getDramaHistoryByDramaId(1037).setSeek(0);
        controller.pause().stop();
        assertTrue(HistoryDao.getInstance().getDramaHistoryByDramaId(1037).getSeek() >= 754);
    }

    @Test
    public void leavingAP2pTitleStopsItsChannelInTheEngine() throws Exception {
        new com.drarilin.android.ForceTV().initForceClient();
        playPaused(intent(VodPlayerActivity.class, drama(1001, 1), video(1, 1, MOVIE), null));
        // The channel id as ForceTV sends it, unencoded.
        java.net.URL query = new java.net.URL("http://127.0.0.1:9906/cmd.xml?cmd=query_chan_info&id=" + MOVIE.substring(MOVIE.lastIndexOf('/') + 1));
        // A reply with ret="0" means the engine knows the channel while the title plays; after
        // stop the same query must turn into "no such channel".
        assertTrue(answer(query).contains("ret=\"0\""));
        players.get(0).pause().stop();
        idleUntil(() -> answer(query).contains("no such channel"));
    }

    /** The engine's answer to a command, or "" when it gives none. */
    private static String answer(java.net.URL command) {
        try (java.io.InputStream in = command.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void aNewTitleSentToTheOpenPlayerPlaysAndMenuWaitsForAPlayer() {
        // With "none" as the URL, the keys below arrive before any title plays: DPAD_DOWN must
        // still be consumed and MENU must not throw.
        ActivityController<VodPlayerActivity> controller = play(drama(1041, 1), video(1, 1, "none"), null);
        VodPlayerActivity activity = controller.get();
        idleFor(Duration.ofSeconds(1));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        String next = "http://media.vodhost.example/vod/1042/s1e1.mp4?duration=900000";
        // As Android delivers it to a running activity: paused, the intent, resumed.
        controller.pause().newIntent(intent(VodPlayerActivity.class, drama(1042, 1), video(1, 1, next), null)).resume();
        // The new title is taken once playbackUrl holds its URL and a player exists.
        idleUntil(() -> next.equals(field(activity, "playbackUrl")) && field(activity, "player") != null);
    }

    @Test
    public void aVideoInfoKeepsItsBitrateThroughAParcel() {
        VideoInfo info = video(1, 1, MOVIE);
        info.setRatekbps(2500);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel is rewound to 0 before reading, or createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        assertEquals(2500, VideoInfo.CREATOR.createFromParcel(parcel).getRatekbps());
        parcel.recycle();
    }

    @Test
    public void aProblemIsReportedFromThePlayer() {
        playPaused(intent(VodPlayerActivity.class, drama(1038, 2), video(1, 1, episode(1)), null));
        // A report_issue event on the bus opens the FeedbackSelectDialog, and clicking its first
        // row must send exactly one feedback to the stub server.
        EventBus.getDefault().post(new ExoPlayerEvent("report_issue"));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FeedbackSelectDialog);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.feedback_list)).performItemClick(null, 0, 0);
        idleUntil(() -> server.getFeedbacks().size() == 1);
    }

    @Test
    public void aSpeedChosenInTheMenuIsApplied() {
        VodPlayerActivity activity = playPaused(intent(VodPlayerActivity.class, drama(1040, 2),
                video(1, 1, "http://media.vodhost.example/vod/1040/s1e1.mp4?duration=900000"), null));
        key(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        View menu = ((PopupWindow) field(activity, "playMenuWindow")).getContentView();
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN}) {
            key(menu, code);
        }
        // From the menu's first focus, RIGHT, RIGHT, DOWN lands on the speed row, which starts at
        // 1.0x.
        assertEquals("1.0x", ((TextView) menu.findFocus().findViewById(R.id.play_menu_item_name)).getText().toString());
        key(menu, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(menu, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        // Two more RIGHT steps from 1.0x and CENTER must set the player's speed to exactly 1.5.
        assertEquals(1.5f, ((SimpleExoPlayer) field(activity, "player")).getPlaybackParameters().speed, 0f);
    }

    @Test
    public void watchTimeIsReportedOnceAfterFiveMinutes() {
        play(drama(1001, 1), video(1, 1, MOVIE), null);
        idleFor(Duration.ofMinutes(4));
        assertEquals(0, reports);
        idleFor(Duration.ofMinutes(2));
        // No report after four minutes and exactly one after six: one report falls between the two
        // waits and none follows by the six-minute mark.
        assertEquals(1, reports);
    }

    @Test
    public void aSecondBackWithinTwoSecondsLeaves() {
        VodPlayerActivity activity = play(drama(1001, 1), video(1, 1, MOVIE), null).get();
        idleUntil(() -> field(activity, "player") != null);
        com.google.android.exoplayer2.ui.PlayerView view = activity.findViewById(R.id.player_view);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // If the controls overlay is showing, one BACK is spent first, so the two presses below
        // start from the same state each time.
        if (view.isControllerVisible()) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first of these presses keeps the activity open, and the second, sent right after and
        // so within two seconds, finishes it.
        assertTrue(activity.isFinishing());
    }
}
