/*
 * Runs HomeActivity at a 1280x720 landscape size against the local server from TestSupport, with a
 * VOD user set directly on MyApplication in place of a login. setUp waits until the recommendation
 * response is stored on MyApplication, then idles one more second so the tabs can bind it. It
 * registers the test on the EventBus last. The tests page the ViewPager and compare each tab's
 * banner name with that response, click tiles and shortcuts and check the intents they start, and
 * exercise the About tab. tearDown unregisters from the bus and stops the server.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.click;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;
import com.solvetia.ai.livetv.R;

import ev.player.util.SharedPreferencesUtils;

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

import java.time.Duration;

import stubserver.StubServer;

/** The home screen as LiveIndexActivity opens it for a VOD account (the test leaves the login's state). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HomeActivity home;
    /**
     * Set by onEvent when an AppInfo event arrives and read by the check-version assertion; it
     * starts false for each test.
     */
    private boolean updateAsked;

    /**
     * Any AppInfo event posted while the test is registered counts as the app asking for an
     * update.
     */
    @Subscribe
    public void onEvent(AppInfo event) {
        updateAsked = true;
    }

    @Before
    public void setUp() throws Exception {
        // The server must be running before initApp and before the activity is built, so their
        // requests have somewhere to go.
        server = TestSupport.startServer();
        TestSupport.initApp();
        // The About tab assertions read these values back: the name viewer, the password, and 30
        // validity days.
        MyApplication.getInstance().setUserInfo(new Gson().fromJson(
                "{\"username\":\"viewer\",\"pwd\":\"secret\",\"vdays\":30,\"svctype\":1,\"unbind_enable\":1}", UserInfo.class));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> MyApplication.getInstance().getVodRecmdDataResp() != null);
        idleFor(Duration.ofSeconds(1));
        // Registration comes after startup, so updateAsked is only set by AppInfo events posted
        // once the test itself acts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Selects the page and idles one second so that page's fragment can load and bind its banner
     * before a tile is read.
     */
    private void showTab(int tab) {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(tab);
        idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads the title text of the name_tv view inside the banner with the given id.
     */
    private String tile(int id) {
        return ((TextView) home.findViewById(id).findViewById(R.id.name_tv)).getText().toString();
    }

    @Test
    public void theTabsShowTheRecommendationsAndATileOpensItsDetails() {
        VodRecmdDataResp data = MyApplication.getInstance().getVodRecmdDataResp();
        DramaInfo first = data.getMovies().getRecommend().get(0);
        assertEquals(first.getDname(), tile(R.id.recommend_banner));
        click(home.findViewById(R.id.recommend_banner));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the clicked DramaInfo as the dramaInfo parcel; the matching
        // did shows it is the first recommended movie.
        assertEquals(first.getDid(), ((DramaInfo) details.getParcelableExtra("dramaInfo")).getDid());

        // Tabs 1 to 4 show, in order, the newest movies, the hottest movies, the hottest series
        // and the hottest animes, each banner taking the first item of its list.
        showTab(1);
        assertEquals(data.getMovies().getNewest().get(0).getDname(), tile(R.id.newest_banner));
        showTab(2);
        assertEquals(data.getMovies().getHottest().get(0).getDname(), tile(R.id.movies_banner));
        showTab(3);
        assertEquals(data.getSeries().getHottest().get(0).getDname(), tile(R.id.series_banner));
        showTab(4);
        assertEquals(data.getAnimes().getHottest().get(0).getDname(), tile(R.id.anime_banner));
        assertTrue(((BigMainFrameLayout) home.findViewById(R.id.anime_banner)).getDramaInfo().getImage()
                .startsWith("http://img.vodhost.example/anime/"));

        // Pages out to the last tab and then back to tab 0. The final assertion checks that the
        // Recommend banner still shows the first title after being paged away from.
        for (int tab = 5; tab <= 6; tab++) {
            showTab(tab);
        }
        for (int tab = 5; tab >= 0; tab--) {
            showTab(tab);
        }
        assertEquals(first.getDname(), tile(R.id.recommend_banner));
    }

    @Test
    public void tabsWhoseViewsAreRebuiltFillAgain() {
        VodRecmdDataResp data = MyApplication.getInstance().getVodRecmdDataResp();
        // Reads HomeActivity's private tabs list by reflection through TestSupport.field.
        java.util.List<androidx.fragment.app.Fragment> tabs = TestSupport.field(home, "tabs");
        for (androidx.fragment.app.Fragment tab : tabs) {
            // Detaching and then attaching each fragment with commitNow tears down and rebuilds
            // its view immediately. The assertions below check that the rebuilt views are filled
            // again with the stored response.
            home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        idleFor(Duration.ofSeconds(1));
        assertEquals(data.getMovies().getNewest().get(0).getDname(), tile(R.id.newest_banner));
        assertEquals(data.getMovies().getHottest().get(0).getDname(), tile(R.id.movies_banner));
        assertEquals(data.getSeries().getHottest().get(0).getDname(), tile(R.id.series_banner));
    }

    @Test
    public void theShortcutsOpenSearchFavouritesAndHistory() {
        click(home.findViewById(R.id.recommend_search_fl));
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Search from the Recommend tab passes videoType 0; the -1 default makes a missing extra
        // fail the assertion.
        assertEquals(0, search.getIntExtra("videoType", -1));
        click(home.findViewById(R.id.recommend_fav_fl));
        assertEquals(FavoriteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(home.findViewById(R.id.recommend_history_fl));
        assertEquals(HistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAboutTabShowsTheAccountAndItsActionsWork() {
        // Tab 6 is the About page.
        showTab(6);
        TextView pwd = home.findViewById(R.id.txt_pwdvalue);
        assertEquals("viewer", ((TextView) home.findViewById(R.id.txt_accountvalue)).getText().toString());
        // The mask is 12 characters for a 6-character password, so its length does not follow the
        // password.
        assertEquals("************", pwd.getText().toString());
        click(home.findViewById(R.id.img_eye));
        assertEquals("secret", pwd.getText().toString());
        // Validity is shown as the vdays value 30 followed by the days string resource.
        assertEquals("30" + home.getString(R.string.days), ((TextView) home.findViewById(R.id.txt_validitydayvalue)).getText().toString());
        assertEquals("1.0", ((TextView) home.findViewById(R.id.txt_appversionvalue)).getText().toString());

        click(home.findViewById(R.id.rl_selectPlayer));
        assertEquals(17, DeviceUtil.vodPlayerType);
        // Choosing the player stores the type in two places: 17 in DeviceUtil.vodPlayerType and
        // the string "17" in shared preferences under vod_player_type.
        assertEquals("17", new SharedPreferencesUtils(app).getStringData("vod_player_type"));

        click(home.findViewById(R.id.btn_checkVersion));
        assertTrue(updateAsked);
        click(home.findViewById(R.id.btn_service));
        assertEquals(ContactUSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(home.findViewById(R.id.btn_unbind));
        // One-slot array, because the lambda cannot assign a local variable but can store into an
        // array element.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isReLogin", false));
        // Unbinding relaunches MainActivity with isReLogin true, after the unbind request has
        // reached the server.
        assertTrue(server.getRequests().contains("/api/unbind"));
    }
}
