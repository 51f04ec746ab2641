/*
 * Tests the movie and series detail screens against the stub data. Each screen is opened with a
 * dramaInfo extra built by IjkVodPlayerActivityTest.drama and a title extra. The open helper waits
 * until a chosen grid has items: the versions grid for a movie, the episodes grid for a series.
 * The 1280x720 dp landscape qualifier gives the controls a size, so click can press them. The
 * class subscribes to DramaRating on the EventBus, so a rating the screen posts is captured in a
 * field.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.click;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static com.solvetia.ai.iplay.activity.IjkVodPlayerActivityTest.drama;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.livetv.R;

import ev.player.model.TimeReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

/** Movie and series details, as a tile or a grid opens them (DramaUtil.showDramaDetails). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Holds the last DramaRating received; it stays null until the screen posts one.
     */
    private DramaRating rating;

    @Subscribe
    public void onEvent(DramaRating event) {
        rating = event;
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initApp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * loadedView is the grid whose filling marks the end of loading, and the type parameter hands
     * each test back its own screen class.
     */
    private <T extends Activity> T open(Class<T> screen, DramaInfo drama, int loadedView) {
        Intent intent = new Intent(app, screen).putExtra("dramaInfo", drama).putExtra("title", "Movies");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        GridView loaded = activity.findViewById(loadedView);
        idleUntil(() -> loaded.getAdapter() != null && loaded.getAdapter().getCount() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void movieDetailsShowTheTitleAndAVersionPlaysInThePlayerChosen() {
        // Drama 1001 of type 1 shows its title, a description that contains its story, a two-star
        // count of 4 at 80%, and two language versions. The related grid never includes the drama
        // itself.
        MovieDetailsActivity movie = open(MovieDetailsActivity.class, drama(1001, 1), R.id.video_language_grid);
        assertEquals("Title 1001", text(movie, R.id.video_name_tv));
        assertTrue(text(movie, R.id.video_des).contains("A story told in 4 parts"));
        assertEquals("4(80%)", text(movie, R.id.stars_two_tv));
        GridView versions = movie.findViewById(R.id.video_language_grid);
        assertEquals(2, versions.getAdapter().getCount());
        GridView related = movie.findViewById(R.id.recommend_more);
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            assertTrue(((DramaInfo) related.getAdapter().getItem(i)).getDid() != 1001);
        }

        // The play control starts the first version, English. Tapping version index 1 starts
        // IjkVodPlayerActivity with Portuguese, and the drama gains a history entry with a date.
        click(movie.findViewById(R.id.play_status));
        assertEquals("English", ((VideoInfo) shadowOf(app).getNextStartedActivity().getParcelableExtra("videoInfo")).getLanguage());
        versions.performItemClick(null, 1, 1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(IjkVodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Portuguese", ((VideoInfo) play.getParcelableExtra("videoInfo")).getLanguage());
        assertNotNull(HistoryDao.getInstance().getDramaHistoryByDramaId(1001).getDate());

        // A TimeReport posted on the bus makes the screen report the view to /api/vod/view, which
        // arrives later, hence the wait.
        EventBus.getDefault().post(new TimeReport());
        idleUntil(() -> server.getRequests().contains("/api/vod/view"));
    }

    @Test
    public void seriesDetailsListSeasonsAndEpisodesAndAnEpisodeQueuesTheRest() {
        // Series 1036 has one season with two episodes, so the season grid holds 1 item and the
        // episode grid holds 2.
        SeriesDetailsActivity series = open(SeriesDetailsActivity.class, drama(1036, 2), R.id.concatenation_grid);
        GridView seasons = series.findViewById(R.id.season_list);
        assertEquals(1, seasons.getAdapter().getCount());
        GridView episodes = series.findViewById(R.id.concatenation_grid);
        assertEquals(2, episodes.getAdapter().getCount());
        episodes.performItemClick(null, 0, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        ArrayList<VideoInfo> queue = play.getParcelableArrayListExtra("series_season");
        // Picking the first episode passes the whole season in order as series_season, episode 1
        // then episode 2, not just the chosen one.
        assertEquals(2, queue.size());
        assertEquals(1, queue.get(0).getEpisode());
        assertEquals(2, queue.get(1).getEpisode());
    }

    @Test
    public void aRatingUpdatesTheCountsAndIsAnnouncedToTheLists() {
        // Rating three stars on drama 1002 raises that count from 4 to 5 and its share from 29% to
        // 33%, consistent with 4 of 14 votes becoming 5 of 15.
        MovieDetailsActivity movie = open(MovieDetailsActivity.class, drama(1002, 1), R.id.video_language_grid);
        assertEquals("4(29%)", text(movie, R.id.stars_three_tv));
        click(movie.findViewById(R.id.stars_three));
        // The DramaRating event arrives asynchronously, so the test waits for it before checking
        // its drama id, the new count and the success toast.
        idleUntil(() -> rating != null);
        assertEquals(1002, rating.getDramaid().intValue());
        assertEquals("5(33%)", text(movie, R.id.stars_three_tv));
        assertEquals(movie.getString(R.string.reviews_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFavouriteIsAddedAndRemoved() {
        // The fav_status control toggles: the first click saves a favourite named after the drama
        // and shows the add toast, and the second removes it, so the lookup returns null.
        MovieDetailsActivity movie = open(MovieDetailsActivity.class, drama(1003, 1), R.id.video_language_grid);
        click(movie.findViewById(R.id.fav_status));
        assertEquals(movie.getString(R.string.video_add_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals("Title 1003", FavoriteDao.getInstance().getDramaFavoriteByDramaId(1003).getDramaname());
        click(movie.findViewById(R.id.fav_status));
        assertNull(FavoriteDao.getInstance().getDramaFavoriteByDramaId(1003));
    }
}
