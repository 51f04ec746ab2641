/*
 * Tests SearchActivity opened with videoType 0 after initApp, with the local server answering
 * searches. Text goes in three ways: through on-screen key views found by their letter tag under
 * the decor view, through the search_keybord_sp button, and through remote key events sent to
 * onKeyUp, onKeyDown and dispatchKeyEvent. assertAllMatch waits for a non-empty result grid and
 * then checks every title.
 */
package com.solvetia.ai.iplay.activity;

import static com.solvetia.ai.iplay.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.TestSupport;
import com.solvetia.ai.livetv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Search, as the Recommend tab opens it (all types). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StubServer server;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initApp();
        search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("videoType", 0)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the grid has at least one result, then checks that each title, lowercased,
     * contains word. Upper-case input such as IRON is therefore compared as iron.
     */
    private void assertAllMatch(String word) {
        GridView grid = search.findViewById(R.id.search_result);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertTrue(((DramaInfo) grid.getAdapter().getItem(i)).getDname().toLowerCase().contains(word));
        }
    }

    @Test
    public void theOnScreenKeyboardTypesAndSearches() {
        for (String key : new String[]{"I", "R", "O", "N"}) {
            // Each on-screen key is a view whose tag is its letter.
            search.getWindow().getDecorView().findViewWithTag(key).performClick();
        }
        assertEquals("IRON", ((EditText) search.findViewById(R.id.search_keybord_input)).getText().toString());
        search.findViewById(R.id.search_keybord_sp).performClick();
        assertAllMatch("iron");
    }

    @Test
    public void aSearchStartedWhileAPageLoadsShowsOnlyItsOwnResults() {
        android.view.View keys = search.getWindow().getDecorView();
        keys.findViewWithTag("E").performClick();
        // The first search, for E, is started, and ECHO is searched before its page may have
        // arrived. All results must still match echo, so no E results may be mixed in.
        search.findViewById(R.id.search_keybord_sp).performClick();
        for (String key : new String[]{"C", "H", "O"}) {
            keys.findViewWithTag(key).performClick();
        }
        search.findViewById(R.id.search_keybord_sp).performClick();
        assertAllMatch("echo");
    }

    @Test
    public void remoteKeysTypeAndOneDeleteRemovesOneCharacter() {
        // Five letters arrive through onKeyUp, giving ECHOX.
        for (int key : new int[]{KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_X}) {
            search.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        search.dispatchKeyEvent(del);
        // The delete key's down and up events make one press, and that press removes only the X.
        search.dispatchKeyEvent(KeyEvent.changeAction(del, KeyEvent.ACTION_UP));
        assertEquals("ECHO", ((EditText) search.findViewById(R.id.search_keybord_input)).getText().toString());
        // The ZOOM_OUT key starts the search, and its results must all match echo.
        search.onKeyDown(KeyEvent.KEYCODE_ZOOM_OUT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT));
        assertAllMatch("echo");
    }
}
