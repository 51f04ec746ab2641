/*
 * Tests IjkVodPlayerActivity started with the extras the details screens pass: dramaInfo,
 * videoInfo and, for series, the series_season list. The static helpers build those parcelables
 * from JSON with Gson and wrap them in an intent. Every player built is kept in players, so
 * tearDown can unregister any that are still on the EventBus before stopping the server. Tests
 * advance the Robolectric clock with idleFor and idleUntil, read private fields through
 * TestSupport.field, and post IjkPlayerEvent to trigger the controller's subtitle and report
 * actions.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.dialog.SelectVodTrackDialog;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.livetv.R;
import com.upyun.upplayer.event.IjkPlayerEvent;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.dialog.ConfirmDialog;
import ev.player.dialog.FeedbackSelectDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/** The ijk VOD player (the default one), started as the details screens start it. */
@RunWith(RobolectricTestRunner.class)
public class IjkVodPlayerActivityTest {
    /**
     * A p2p movie address whose query lists two audio and two subtitle languages and a duration of
     * 5400000 ms, which is 90 minutes.
     */
    static final String MOVIE = "p2p://p2p.vodhost.example/1001-english?audio=eng,por&sub=eng,por&duration=5400000";
    private StubServer server;
    /**
     * Typed as Object because tearDown only needs them for EventBus registration checks.
     */
    private final java.util.List<Object> players = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The players of this test leave the bus, so the next test's events reach only its own.
        for (Object player : players) {
            if (EventBus.getDefault().isRegistered(player)) {
                EventBus.getDefault().unregister(player);
            }
        }
        server.stop();
    }

    /**
     * Builds a DramaInfo with the given did and mtype, named "Title " plus the did and rated 7.5.
     */
    static DramaInfo drama(int did, int mtype) {
        return new Gson().fromJson("{\"did\":" + did + ",\"dname\":\"Title " + did + "\",\"mtype\":" + mtype + ",\"rtval\":\"7.5\"}", DramaInfo.class);
    }

    /**
     * The videoid is season * 100 + episode, so season 2 episode 1 gets 201.
     */
    static VideoInfo video(int season, int episode, String url) {
        return new Gson().fromJson("{\"videoid\":" + (season * 100 + episode) + ",\"season\":" + season + ",\"episode\":" + episode
                + ",\"p2purl\":\"" + url + "\"}", VideoInfo.class);
    }

    /**
     * The series_season list is only added when one is given; movie tests pass null and the intent
     * then has no such extra.
     */
    static Intent intent(Class<?> player, DramaInfo drama, VideoInfo video, ArrayList<VideoInfo> season) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        intent.putExtra("dramaInfo", drama).putExtra("videoInfo", video);
        if (season != null) {
            intent.putParcelableArrayListExtra("series_season", season);
        }
        return intent;
    }

    /**
     * Builds and sets up the player, then records it so tearDown can take it off the bus.
     */
    private IjkVodPlayerActivity play(DramaInfo drama, VideoInfo video, ArrayList<VideoInfo> season) {
        IjkVodPlayerActivity player = Robolectric.buildActivity(IjkVodPlayerActivity.class,
                intent(IjkVodPlayerActivity.class, drama, video, season)).setup().get();
        players.add(player);
        return player;
    }

    private static UpVideoView view(IjkVodPlayerActivity activity) {
        return activity.findViewById(R.id.ijkPlayer);
    }

    @Test
    public void aMovieOnP2pPlaysThroughForceTvsLocalAddressWithoutEpisodeLabel() {
        IjkVodPlayerActivity activity = play(drama(1001, 1), video(1, 1, MOVIE), null);
        idleUntil(() -> view(activity).isPlaying());
        // The p2p scheme and host are replaced by the local address on port 9906, while the path
        // and query are kept unchanged.
        assertEquals("http://127.0.0.1:9906/1001-english?audio=eng,por&sub=eng,por&duration=5400000", field(activity, "playbackUrl"));
        // A movie shows no episode label, and once playback runs the loading image is no longer
        // shown.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_episode_num).getVisibility());
        assertFalse(activity.findViewById(R.id.loading_iv).isShown());
    }

    @Test
    public void episodesPlayInTurnAndTheLastEndsTheScreenWithTheHistoryReset() {
        ArrayList<VideoInfo> season = new ArrayList<>();
        // Two episodes of 45000 ms each, so idling 46 seconds carries each one past its end.
        season.add(video(1, 1, "http://media.vodhost.example/vod/1036/s1e1.mp4?duration=45000"));
        season.add(video(1, 2, "http://media.vodhost.example/vod/1036/s1e2.mp4?duration=45000"));
        IjkVodPlayerActivity activity = play(drama(1036, 2), season.get(0), season);
        TextView label = activity.findViewById(R.id.tv_episode_num);
        idleUntil(() -> "1 - 1".equals(label.getText().toString()));
        idleFor(Duration.ofSeconds(46));
        // The first episode ends and the second starts on its own, with the label changing to "1 -
        // 2".
        idleUntil(() -> "1 - 2".equals(label.getText().toString()) && view(activity).isPlaying());
        idleFor(Duration.ofSeconds(46));
        idleUntil(activity::isFinishing);
        // When the last episode in the list ends, the screen finishes and the stored seek for the
        // drama goes back to 0.
        assertEquals(0, HistoryDao.getInstance().getDramaHistoryByDramaId(1036).getSeek());
    }

    @Test
    public void leftAsTheLastEpisodeOfASeasonEndsTheNextSeasonStartsFromItsBeginning() {
        // initApp is needed before the details screen, whose episode grid is filled from the
        // server with two episodes.
        TestSupport.initApp();
        Intent details = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class).putExtra("dramaInfo", drama(1037, 2));
        SeriesDetailsActivity series = Robolectric.buildActivity(SeriesDetailsActivity.class, details).setup().get();
        GridView episodes = series.findViewById(R.id.concatenation_grid);
        idleUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 2);
        // Position 1 is the second and last episode of season 1.
        episodes.performItemClick(null, 1, 1);
        // The player is built from the intent the details screen actually started, so its extras
        // are exactly the ones that screen sends.
        ActivityController<IjkVodPlayerActivity> controller = Robolectric.buildActivity(IjkVodPlayerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        IjkVodPlayerActivity activity = controller.get();
        players.add(activity);
        TextView label = activity.findViewById(R.id.tv_episode_num);
        idleUntil(() -> "1 - 2".equals(label.getText().toString()) && view(activity).isPlaying());
        // The clock is run until that episode has ended, after which the videoInfo field must move
        // to season 2.
        idleFor(Duration.ofSeconds(2690));
        idleUntil(() -> ((VideoInfo) field(activity, "videoInfo")).getSeason() == 2);
        // Leaving and returning to the screen after the switch must resume season 2 episode 1 from
        // near its start. The checks are that no restore ConfirmDialog appears and that the
        // position is under 10000 ms.
        controller.pause().stop().restart().resume();
        idleUntil(() -> "2 - 1".equals(label.getText().toString()) && view(activity).isPlaying());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(view(activity).getCurrentPosition() < 10000);
    }

    @Test
    public void theSavedPositionIsOfferedAndThePositionSavedEveryMinute() {
        DramaHistory history = new DramaHistory();
        history.setDramaid(1002);
        history.setSeason(1);
        history.setNum(1);
        history.setSeek(95);
        // Saved history for season 1 episode 1 at seek 95.
        HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
        IjkVodPlayerActivity activity = play(drama(1002, 1), video(1, 1, MOVIE), null);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.restore_the_playback), ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        // Confirming the restore dialog starts playback from the saved position.
        dialog.findViewById(R.id.btn_sure).performClick();
        idleUntil(() -> view(activity).isPlaying());
        idleFor(Duration.ofSeconds(61));
        // After 61 seconds of play, the stored seek has been rewritten at least once and reaches
        // 95 + 60 or more.
        assertTrue(HistoryDao.getInstance().getDramaHistoryByDramaId(1002).getSeek() >= 95 + 60);
    }

    @Test
    public void aSubtitleIsChosenFromTheControllersTrackList() {
        IjkVodPlayerActivity activity = play(drama(1001, 1), video(1, 1, MOVIE), null);
        idleUntil(() -> view(activity).isPlaying());
        idleFor(Duration.ofSeconds(3));
        // Posting select_subtitle on the bus does what the controller's subtitle button does.
        EventBus.getDefault().post(new IjkPlayerEvent("select_subtitle"));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectVodTrackDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.trackListView);
        // Item 2 in the track list is the por subtitle.
        assertEquals("por", list.getAdapter().getItem(2));
        list.performItemClick(null, 2, 2);
        idleFor(Duration.ofSeconds(1));
        ITrackInfo chosen = view(activity).getTrackInfo()[view(activity).getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)];
        // The click switches the view's selected timed-text track to the por one.
        assertEquals("por", chosen.getLanguage());
    }

    @Test
    public void aProblemIsReportedOnceInFiveMinutes() {
        IjkVodPlayerActivity activity = play(drama(1001, 1), video(1, 1, MOVIE), null);
        // Reports twice in a row, choosing option 2 each time.
        for (int i = 0; i < 2; i++) {
            EventBus.getDefault().post(new IjkPlayerEvent("report_issue"));
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FeedbackSelectDialog && ShadowDialog.getLatestDialog().isShowing());
            ((android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.feedback_list)).performItemClick(null, 2, 2);
        }
        idleUntil(() -> ShadowToast.getLatestToast() != null && activity.getString(R.string.advice2).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.showTxt)).getText().toString()));
        // Only one feedback reaches the server, so the second report inside the five-minute window
        // is not sent. The advice2 toast is shown instead.
        idleUntil(() -> server.getFeedbacks().size() == 1);
        assertTrue(server.getFeedbacks().get(0).get("JSONObject").length() > 0);
    }

    @Test
    public void backAsksBeforeLeaving() {
        IjkVodPlayerActivity activity = play(drama(1001, 1), video(1, 1, MOVIE), null);
        // Back does not leave right away: it opens a ConfirmDialog with the vodlist_text10 text,
        // and only confirming finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.vodlist_text10), ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void catchUpPlaysItsHttpPath() {
        String url = "http://catchup.tvhost.example/newsone/20261215/060000.m3u8";
        IjkVodPlayerActivity activity = play(drama(26121506, 5), video(1, 1, url), null);
        idleUntil(() -> view(activity).isPlaying());
        // A catch-up item of mtype 5 plays its http path unchanged. Unlike a movie, it still shows
        // the "1 - 1" label.
        assertEquals(url, field(activity, "playbackUrl"));
        assertEquals("1 - 1", ((TextView) activity.findViewById(R.id.tv_episode_num)).getText().toString());
    }
}
