/*
 * Shows a grid of six fixed feedback choices and records which one the user clicks. Each
 * showDialog call rebuilds the list and creates a new FeedbackAdapter, and the focus and selection
 * listeners call into that adapter, so showDialog must have run before they fire. The adapter
 * draws the selection highlight through setSelectExt. Item-selected events push the new position
 * directly. Regaining focus replays the adapter's stored position after a short delay, through the
 * handler. A click stores the index and closes the dialog, and the caller then reads the chosen
 * entry through getPos.
 */
package ev.player.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.FeedbackAdapter;
import ev.player.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSelectDialog extends BaseDialog {

    private GridView mGridFeedback;
    /**
     * Index into feedbackList. -1 means nothing is chosen, and getPos then returns null.
     */
    private int pos = -1;
    private TextView feedback_title;
    private FeedbackAdapter mFeedbackAdapter;

    private FeedbackInfo feedbackInfo = null;

    private List<FeedbackInfo> feedbackList = new ArrayList<FeedbackInfo>();
    public FeedbackSelectDialog(Context context, int type) {
        super(context, R.style.Dialog, type);

        setContentView(R.layout.feedback_dialog);
        feedback_title = (TextView) findViewById(R.id.grid_title);
        feedback_title.setText(R.string.set5);
        mGridFeedback = (GridView) findViewById(R.id.feedback_list);
        // A transparent selector hides the grid's own highlight, so the adapter's setSelectExt
        // styling is the only visible marker.
        mGridFeedback.setSelector(new ColorDrawable(0));
        mGridFeedback.setOnItemClickListener(new OnGridVodItemClickListener());
        mGridFeedback.setOnItemSelectedListener(new OnGridVodItemSelectedListener());
        mGridFeedback.setOnFocusChangeListener(mSearchGvItemFocus);
        mGridFeedback.setFocusable(true);

    }

    /**
     * Losing focus clears the highlight at the current row at once. Gaining focus defers the
     * restore by 200 ms through message 1001, which a later item-selected event can cancel.
     */
    private View.OnFocusChangeListener mSearchGvItemFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = mGridFeedback.getSelectedItemPosition();
            mGridFeedback.getLastVisiblePosition();
            if (!hasFocus) {
                mFeedbackAdapter.setSelectExt(id, hasFocus, -1);
            } else {
                mHandler.sendEmptyMessageDelayed(1001, 200);
            }
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Restores the highlight at the row the adapter last stored, passing -1 as the first
            // visible position.
            if (msg.what == 1001) {
                mFeedbackAdapter.setSelectExt(mFeedbackAdapter.getSelectPosition(), true, -1);
            }
        }
    };

    private class OnGridVodItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Drops any pending focus restore, so a delayed 1001 cannot override this newer
            // position.
            mHandler.removeMessages(1001);
            mFeedbackAdapter.setSelectExt(position, mGridFeedback.isFocused(),
                    mGridFeedback.getFirstVisiblePosition());
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class OnGridVodItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps directly to feedbackList: clicking the third cell gives pos 2 and
            // the entry with id 3.
            pos = position;
            feedbackInfo = feedbackList.get(position);
            dismiss();
        }
    }

    public void showDialog() {
        initData();
        mGridFeedback.setSelection(0);
        show();
    }

    /**
     * Presets pos without a click, so getPos returns that entry even if the user leaves another
     * way. The grid's own selection is not moved.
     */
    public void showDialog(int pos) {
        initData();
        this.pos=pos;
        show();
    }

    private void initData() {
        initFeedbackData();
    }

    /**
     * Ids run from 1 to 6 in list order, so a list index is always the id minus one. Clearing the
     * list before adding keeps it at six entries across repeated showDialog calls.
     */
    private void initFeedbackData(){
        FeedbackInfo feedback1 = new FeedbackInfo();
        FeedbackInfo feedback2 = new FeedbackInfo();
        FeedbackInfo feedback3 = new FeedbackInfo();
        FeedbackInfo feedback4 = new FeedbackInfo();
        FeedbackInfo feedback5 = new FeedbackInfo();
        FeedbackInfo feedback6 = new FeedbackInfo();

        feedback1.setId(1);
        feedback1.setName(context.getResources().getString(R.string.set6));
        feedback2.setId(2);
        feedback2.setName(context.getResources().getString(R.string.set7));
        feedback3.setId(3);
        feedback3.setName(context.getResources().getString(R.string.set8));
        feedback4.setId(4);
        feedback4.setName(context.getResources().getString(R.string.set9));
        feedback5.setId(5);
        feedback5.setName(context.getResources().getString(R.string.set10));
        feedback6.setId(6);
        feedback6.setName(context.getResources().getString(R.string.set11));

        feedbackList.clear();
        feedbackList.add(feedback1);
        feedbackList.add(feedback2);
        feedbackList.add(feedback3);
        feedbackList.add(feedback4);
        feedbackList.add(feedback5);
        feedbackList.add(feedback6);

        mFeedbackAdapter = new FeedbackAdapter(context, feedbackList);
        mGridFeedback.setAdapter(mFeedbackAdapter);

    }
    public FeedbackInfo getPos() {
        // Rereads the list on each call, so after initData rebuilds the entries it returns the
        // fresh instance at pos.
        if (pos != -1) {
            feedbackInfo = feedbackList.get(pos);
            return feedbackInfo;
        }
        return null;
    }

}
