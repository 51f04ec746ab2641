/*
 * Shows download progress as a bar and a percentage label inflated from app_download_view; both
 * constructors run init, so updateDownLoadProgress works right after construction.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.livetv.R;

public class AppDownLoadView extends RelativeLayout{
    private TextView tvProgress;
    private ProgressBar progressBar;
    public AppDownLoadView(Context context) {
        super(context);
        init(context);
    }
    public AppDownLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.app_download_view, this, true);
        tvProgress = (TextView) rootView.findViewById(R.id.tv_downloadProgress);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        // A max of 100 makes the value given to updateDownLoadProgress a percentage, matching the
        // "%" label.
        progressBar.setMax(100);
    }

    /**
     * 更新下载进度
     * @param downLoadProgress
     */
    public void updateDownLoadProgress(int downLoadProgress) {
        // The value is not clamped here: 120 shows "120%" in the label, while the ProgressBar caps
        // its own progress at its max.
        Logger.getInstance().i("appDownLoad progress =" + downLoadProgress);
        progressBar.setProgress(downLoadProgress);
        tvProgress.setText(downLoadProgress + "%");
    }
}
