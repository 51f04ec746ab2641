/*
 * Common base for the home-screen tab fragments: it turns setUserVisibleHint into an isVisible
 * flag and calls onVisible or onInvisible. onVisible calls the subclass's lazyLoad only once the
 * view has been inflated. The base also holds the inflated view, the title, a logger and empty
 * scroll hooks for subclasses to override.
 */
package com.solvetia.ai.iplay.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.solvetia.ai.iplay.model.DownloadInfo;
import com.solvetia.ai.iplay.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    protected View view;
    protected boolean isVisible;
    protected Logger logger = Logger.getInstance();
    protected String title = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it, then updates isVisible before calling
        // either hook.
        if(getUserVisibleHint()){
            isVisible = true;
            onVisible();
        }else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // view stays null until a subclass's onCreateView assigns it, so a hint that arrives
        // earlier does not trigger lazyLoad.
        if(!isVisible || view == null){
            return;
        }
        lazyLoad();
    }

    protected void onInvisible() {
    }

    protected abstract void lazyLoad();

    public String getTitle() {
        return "";
    }

    public void scrollViewScrollUp(){

    }
    public void scrollViewScrollDown(){

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty handler, so a registered subclass receives DownloadInfo events and drops them unless
     * it overrides this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo info) {

    }
}
