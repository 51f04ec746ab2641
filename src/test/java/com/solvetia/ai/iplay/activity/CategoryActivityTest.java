/*
 * Tests CategoryActivity, opened with a title and a videoType extra, against the stub data for
 * types 1 and 2. The open helper builds the screen and waits until the grid has items, because the
 * lists fill after the main looper and background threads run. The tests walk the category list
 * and grid paging, the filter popup's region choice, and the favourites category. They read
 * adapters and private fields to see what the screen shows.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.field;
import static com.solvetia.ai.iplay.TestSupport.idleFor;
import static com.solvetia.ai.iplay.TestSupport.click;
import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodCateInfo;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.livetv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** "All" of a type, as the home tabs open it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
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

    /**
     * Returns only after the grid adapter holds at least one title, so callers can read counts
     * without racing the first load.
     */
    private CategoryActivity open(int videoType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("title", "Movies").putExtra("videoType", videoType);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.category_gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Items of the category list's adapter are VodCateInfo objects, and the name shown is their
     * catename.
     */
    private static String category(ListView list, int position) {
        return ((VodCateInfo) list.getAdapter().getItem(position)).getCatename();
    }

    @Test
    public void categoriesOnTheLeftAndTheGridPagesToTheEnd() {
        CategoryActivity activity = open(1);
        ListView categories = activity.findViewById(R.id.category_menu_listView);
        GridView grid = activity.findViewById(R.id.category_gridView);
        // Type 1 in the stub data gives three categories, "Action" first and "Drama" third, and a
        // first page of 20 titles.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Action", category(categories, 0));
        assertEquals("Drama", category(categories, 2));
        assertEquals(20, grid.getAdapter().getCount());

        // Pressing down on the last row loads the next page, 20 plus 4 giving 24. A second press
        // finds nothing more and shows the no-more-data toast while the count stays at 24.
        downAtTheLastRow(grid);
        idleUntil(() -> grid.getAdapter().getCount() == 24);
        downAtTheLastRow(grid);
        idleUntil(() -> activity.getString(R.string.video_no_more_date).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(24, grid.getAdapter().getCount());

        // Choosing the second category replaces the grid's contents, which then hold that
        // category's 6 titles.
        categories.performItemClick(null, 1, 1);
        idleUntil(() -> grid.getAdapter().getCount() == 6);

        // The search control is pressed only when shown with a size, and it must start
        // SearchActivity.
        click(activity.findViewById(R.id.search_ll));
        assertEquals(SearchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Focus and the selection on the last item come first, and 100 ms of idling lets the grid
     * settle, so that DPAD_DOWN arrives while the bottom row is selected.
     */
    private static void downAtTheLastRow(GridView grid) {
        grid.requestFocus();
        grid.setSelection(grid.getAdapter().getCount() - 1);
        idleFor(Duration.ofMillis(100));
        ((android.app.Activity) grid.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    @Test
    public void theFilterShowsTheTitlesOfTheChosenRegion() {
        CategoryActivity activity = open(1);
        click(activity.findViewById(R.id.filter_ll));
        // The popup is kept in a private field that is set after the click is handled, so the test
        // waits for it before reading the popup.
        idleUntil(() -> field(activity, "filterPopupWindow") != null);
        PopupWindow filter = field(activity, "filterPopupWindow");
        assertTrue(filter.isShowing());
        ListView regions = filter.getContentView().findViewById(R.id.filter_region_lv);
        // The stub holds four regions. Picking index 2 requests /api/vod/filterlist and fills the
        // grid with fewer than 20 titles, each of mtype 1, and the filter label turns the primary
        // colour.
        assertEquals(4, regions.getAdapter().getCount());
        regions.performItemClick(null, 2, 2);
        GridView grid = activity.findViewById(R.id.category_gridView);
        idleUntil(() -> grid.getAdapter().getCount() > 0 && grid.getAdapter().getCount() < 20);
        assertTrue(server.getRequests().contains("/api/vod/filterlist"));
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.filter_tv)).getCurrentTextColor());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertEquals(1, ((DramaInfo) grid.getAdapter().getItem(i)).getMtype());
        }
    }

    @Test
    public void theFavouriteSeriesAreTheirOwnCategory() {
        // A saved type-2 favourite makes a favourites category appear first for type 2, and its
        // grid shows the stored favourite under the name it was saved with.
        DramaFavorite favorite = new DramaFavorite();
        favorite.setDramaid(1036);
        favorite.setDramaname("Favourite series");
        favorite.setVideotype(2);
        FavoriteDao.getInstance().saveOrUpdateDramaFavorite(favorite);
        CategoryActivity activity = open(2);
        ListView categories = activity.findViewById(R.id.category_menu_listView);
        assertEquals(activity.getString(R.string.favorite), category(categories, 0));
        GridView grid = activity.findViewById(R.id.category_gridView);
        assertEquals("Favourite series", ((DramaInfo) grid.getAdapter().getItem(0)).getDname());
    }
}
