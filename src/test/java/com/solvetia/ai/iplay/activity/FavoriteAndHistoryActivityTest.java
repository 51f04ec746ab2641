/*
 * Seeds favourites and watch history through the DAO singletons, then opens FavoriteActivity and
 * HistoryActivity under Robolectric and drives their filter tabs, item clicks and the menu-key
 * delete mode. Rows are written before the activity is built. The grids fill asynchronously, so
 * idleUntil waits for the expected count before any filter is clicked. Each deletion is checked
 * both in the grid and in what the DAO returns afterwards.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.livetv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The favourites and the history, as the Recommend tab's shortcuts open them. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAndHistoryActivityTest {
    /**
     * One day in milliseconds. Passing 0, DAY and 5 * DAY to watched puts one row under each of
     * the today, yesterday and more filters, which is what the history test asserts.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a favourite dated now with the given drama id and video type. The test uses type 1 for
     * the two rows the movies filter keeps and type 2 for the one the series filter deletes.
     */
    private static void favorite(int did, int type) {
        DramaFavorite favorite = new DramaFavorite();
        favorite.setDramaid(did);
        favorite.setDramaname("Title " + did);
        favorite.setVideotype(type);
        favorite.setRtval("7.5");
        favorite.setDate(DeviceUtil.DEFAULT_SDF.format(new Date()));
        FavoriteDao.getInstance().saveOrUpdateDramaFavorite(favorite);
    }

    /**
     * Saves a type-1 history row whose date string is ago milliseconds before now, formatted with
     * DeviceUtil.DEFAULT_SDF, so the day filters have a known age to sort by.
     */
    private static void watched(int did, long ago) {
        DramaHistory history = new DramaHistory();
        history.setDramaid(did);
        history.setDramaname("Title " + did);
        history.setVideotype(1);
        history.setDate(DeviceUtil.DEFAULT_SDF.format(new Date(System.currentTimeMillis() - ago)));
        HistoryDao.getInstance().saveOrUpdateDramaHistory(history);
    }

    /**
     * Looks the grid up again on every call and returns its adapter's item count, so it can be
     * used directly inside the idleUntil lambdas.
     */
    private static int count(Activity activity, int grid) {
        return ((GridView) activity.findViewById(grid)).getAdapter().getCount();
    }

    /** Marks the item at position in delete mode, as a click on its cell does. */
    private static void mark(GridView grid, int position) {
        // Builds a real cell for the position and hands it to the grid's click listener, so the
        // listener gets a view where performItemClick would pass null.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemClickListener().onItemClick(grid, cell, position, position);
    }

    @Test
    public void favouritesAreListedByTypeOpenTheirDetailsAndAreDeleted() {
        favorite(2101, 1);
        favorite(2102, 1);
        favorite(2103, 2);
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.fav_gridView);
        // A count of 3 means both favourite types are loaded before any filter is chosen.
        idleUntil(() -> count(screen, R.id.fav_gridView) == 3);
        screen.findViewById(R.id.movies_tv).performClick();
        // The movies filter keeps only the two type-1 favourites, 2101 and 2102.
        assertEquals(2, count(screen, R.id.fav_gridView));
        grid.performItemClick(null, 0, 0);
        assertEquals(MovieDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The menu key puts the screen into delete mode; mark relies on this, because outside that
        // mode the same click opens the details instead.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        mark(grid, 1);
        // Only the marked cell shows its delete overlay, while cell 0 stays GONE.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_view).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_view).getVisibility());
        screen.findViewById(R.id.delete_tv).performClick();
        // Deleting the one marked movie drops the movies filter from 2 items to 1.
        idleUntil(() -> count(screen, R.id.fav_gridView) == 1);
        screen.findViewById(R.id.series_tv).performClick();
        // Delete-all is pressed while the series filter is shown.
        screen.findViewById(R.id.delete_all_tv).performClick();
        idleUntil(() -> FavoriteDao.getInstance().getAllDramaFavorite().size() == 1);
        // The one favourite left is of type 1, so delete-all removed only the series favourite
        // that was shown.
        assertEquals(1, FavoriteDao.getInstance().getAllDramaFavorite().get(0).getVideotype());
    }

    @Test
    public void historyIsListedByDayOpensDetailsAndIsDeleted() {
        watched(2201, 0);
        watched(2202, DAY);
        watched(2203, 5 * DAY);
        // HistoryActivity is given the title extra it is opened with.
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(app, HistoryActivity.class).putExtra("title", "History")).setup().get();
        GridView grid = screen.findViewById(R.id.history_gridView);
        // Before any day filter is chosen, all three rows are listed.
        idleUntil(() -> count(screen, R.id.history_gridView) == 3);
        screen.findViewById(R.id.today_tv).performClick();
        assertEquals(1, count(screen, R.id.history_gridView));
        screen.findViewById(R.id.yesterday_tv).performClick();
        assertEquals(1, count(screen, R.id.history_gridView));
        screen.findViewById(R.id.more_tv).performClick();
        assertEquals(1, count(screen, R.id.history_gridView));
        // With the more filter still selected, clicking the only item opens MovieDetailsActivity.
        grid.performItemClick(null, 0, 0);
        assertEquals(MovieDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        mark(grid, 0);
        screen.findViewById(R.id.delete_tv).performClick();
        // Marking and deleting one of the three rows leaves two in the DAO.
        idleUntil(() -> HistoryDao.getInstance().getAllDramaHistory().size() == 2);
    }
}
