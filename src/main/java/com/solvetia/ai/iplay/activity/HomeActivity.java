/*
 * Builds seven tabs and a navigation list in the same order, so a list position is also the pager
 * position; selecting or clicking an item switches the page. A background thread loads the home
 * recommendations through MyApplication and posts a failure code on the event bus as an Integer.
 * Key presses also scroll the current tab. A ReLoginEvent returns to the start screen with a
 * cleared session. BACK shuts down the engine and the client, then kills the process.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.adapter.NavigationAdapter;
import com.solvetia.ai.iplay.fragment.AboutFragment;
import com.solvetia.ai.iplay.fragment.AnimeFragment;
import com.solvetia.ai.iplay.fragment.BaseFragment;
import com.solvetia.ai.iplay.fragment.MoviesFragment;
import com.solvetia.ai.iplay.fragment.NewestFragment;
import com.solvetia.ai.iplay.fragment.RecommendFragment;
import com.solvetia.ai.iplay.fragment.SeriesFragment;
import com.solvetia.ai.iplay.fragment.SportsTVFragment;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.NavigationItem;
import com.solvetia.ai.iplay.model.ReLoginEvent;
import com.solvetia.ai.livetv.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen of accounts with VOD (svctype 1): a navigation list of the tabs Recommend,
 * Newest, Movies, Series, Anime, Sports TV and About, and the tab's page. It loads the home
 * recommendations that the tabs show.
 */
public class HomeActivity extends BaseActivity {
    private ListView navigation;
    private ViewPager pager;
    /**
     * Indexed by pager position; dispatchKeyEvent relies on that.
     */
    private final List<BaseFragment> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        navigation = findViewById(R.id.home_navigation);
        pager = findViewById(R.id.home_pager);

        // The Newest tab receives the type "recommend" as its argument; it is the only tab given
        // arguments here.
        Bundle newest = new Bundle();
        newest.putString("type", "recommend");
        NewestFragment newestFragment = new NewestFragment();
        newestFragment.setArguments(newest);
        tabs.add(new RecommendFragment());
        tabs.add(newestFragment);
        tabs.add(new MoviesFragment());
        tabs.add(new SeriesFragment());
        tabs.add(new AnimeFragment());
        tabs.add(new SportsTVFragment());
        tabs.add(new AboutFragment());
        // Each row is {icon, title} and must stay in the order of tabs, since list and pager share
        // positions.
        int[][] items = {{R.drawable.nav_recommend, R.string.main_title_recommend},
                {R.drawable.nav_newest, R.string.main_title_newest},
                {R.drawable.nav_movies, R.string.main_title_movies},
                {R.drawable.nav_series, R.string.main_title_tv_serials},
                {R.drawable.nav_anime, R.string.main_title_anime},
                {R.drawable.nav_sports, R.string.main_title_sports},
                {R.drawable.nav_about, R.string.main_title_about}};
        List<NavigationItem> navigationItems = new ArrayList<>();
        for (int[] item : items) {
            navigationItems.add(new NavigationItem(item[0], item[1]));
        }
        navigation.setAdapter(new NavigationAdapter(this, navigationItems, -1));
        // Selection follows D-pad focus moving over the list, so the page changes as the user
        // moves, without a click.
        AdapterView.OnItemSelectedListener onSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        navigation.setOnItemSelectedListener(onSelected);
        // Clicks cover touch and OK presses where no selection change happens.
        navigation.setOnItemClickListener((parent, view, position, id) -> pager.setCurrentItem(position));
        // Every page keeps its view: the tabs register on the event bus when their view is made.
        pager.setOffscreenPageLimit(tabs.size() - 1);
        // Returns the fragments already held in tabs rather than making new ones per position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });

        // Runs off the main thread because loadVodRecmdDataResp blocks; on success, delivery
        // happens through the sticky post inside it.
        new Thread(() -> {
            int code = MyApplication.getInstance().loadVodRecmdDataResp();
            if (code != AIConfig.ErrorCode.RET_SUCCESS) {
                // The code is posted boxed as an Integer for whatever subscribes to that type.
                EventBus.getDefault().post(code);
            }
        }).start();
    }

    /** UP and DOWN on a page scroll it to its top or bottom row. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key is dispatched normally first; scrolling is extra, and the normal dispatch's
        // result is returned unchanged.
        boolean handled = super.dispatchKeyEvent(event);
        // Acts only on key press, not release, and only when focus is in the page rather than the
        // navigation list.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !navigation.hasFocus()) {
            BaseFragment tab = tabs.get(pager.getCurrentItem());
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                tab.scrollViewScrollUp();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                tab.scrollViewScrollDown();
            }
        }
        return handled;
    }

    /** After the device is unbound: log in again from the start screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReLoginEvent event) {
        MyApplication.getInstance().initUserData();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isReLogin", true);
        // Clears the task so no old screen stays under the start screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** BACK ends the app, as on the other entry screens. */
    @Override
    public void onBackPressed() {
        // Stops the engine service and quits the client before the process is killed, since
        // killProcess runs no further lifecycle callbacks.
        MyApplication.getInstance().unInitTVBus();
        MyApplication.getInstance().getApi().quit();
        EventBus.getDefault().post(new FinishEvent());
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
