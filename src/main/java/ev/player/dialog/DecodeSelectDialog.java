/*
 * Lets the user pick a decoding mode from a list and, in the same dialog, send one of six fixed
 * feedback items. Codec names come from a string array resource. The chosen index is stored in pos
 * and read through getPos after the dialog closes, while a chosen feedback item is posted on the
 * default EventBus. A Handler delays re-highlighting the feedback grid when the grid gains focus,
 * and the grid's selection listener cancels that pending message.
 */
package ev.player.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.DecodeSelectAdapter;
import ev.player.adapter.FeedbackAdapter;
import ev.player.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DecodeSelectDialog extends BaseDialog {
    private ListView urListView;
    private String[] codecList;
    private DecodeSelectAdapter decodeSelectAdapter;
    /**
     * Keeps its last value between openings unless showDialog(int) or a choice sets it.
     */
    private int pos = -1;// 当前选定解码方式序号
    private FeedbackInfo feedbackInfo = null; // 当前选定反馈项
    private GridView mGridFeedback;
    /**
     * 反馈列表适配器
     */
    private FeedbackAdapter mFeedbackAdapter;
    /**
     * Rebuilt by each initData so the six items use the current string resources.
     */
    private List<FeedbackInfo> feedbackList = new ArrayList<FeedbackInfo>();

    public DecodeSelectDialog(Context context, int style) {
        super(context, R.style.Dialog, style);
        setContentView(R.layout.feedback_codec_dialog);
        urListView = (ListView) findViewById(R.id.lv_dcode);
        urListView.setOnKeyListener(myOnKeyListener);
        urListView.setOnItemClickListener(myOnItemClickListener);

        // Read once here; later initData calls reuse this array.
        codecList = context.getResources().getStringArray(R.array.codec_list);

        //反馈数据
        mGridFeedback = (GridView) findViewById(R.id.feedback_list);
        mGridFeedback.setSelector(new ColorDrawable(0));
        mGridFeedback.setOnItemClickListener(new OnGridVodItemClickListener());
        mGridFeedback.setOnItemSelectedListener(new OnGridVodItemSelectedListener());
        mGridFeedback.setOnFocusChangeListener(mSearchGvItemFocus);
        mGridFeedback.setFocusable(true);
    }

    public void showDialog() {
        initData();
        // Highlights the first codec but leaves pos unchanged, so getPos may return an earlier
        // choice.
        urListView.setSelection(0);
        show();
    }

    public void showDialog(int selePos) {
        initData();
        // Records the caller's current mode so that closing without a choice reports it back.
        pos = selePos;
        urListView.setSelection(selePos);
        show();
    }

    private void initData(){
        if(codecList == null || codecList.length == 0)
            dismiss();

        List<String> codecLists = new ArrayList<String>();
        // Copies the array into a list for the adapter.
        for(int i = 0; i < codecList.length; i++)
            codecLists.add(codecList[i]);

        decodeSelectAdapter = new DecodeSelectAdapter(context, codecLists);
        urListView.setAdapter(decodeSelectAdapter);

        initFeedbackData();
    }

    private void initFeedbackData() {
        // Cleared first so that reopening doesn't append a second set.
        feedbackList.clear();
        FeedbackInfo fi = new FeedbackInfo();
        FeedbackInfo fi1 = new FeedbackInfo();
        FeedbackInfo fi2 = new FeedbackInfo();
        FeedbackInfo fi3 = new FeedbackInfo();
        FeedbackInfo fi4 = new FeedbackInfo();
        FeedbackInfo fi5 = new FeedbackInfo();
        // Ids run from 1 to 6 in display order, each paired with one string resource.
        fi.setId(1);
        fi.setName(context.getResources().getString(R.string.set6));
        fi1.setId(2);
        fi1.setName(context.getResources().getString(R.string.set7));
        fi2.setId(3);
        fi2.setName(context.getResources().getString(R.string.set8));
        fi3.setId(4);
        fi3.setName(context.getResources().getString(R.string.set9));
        fi4.setId(5);
        fi4.setName(context.getResources().getString(R.string.set10));
        fi5.setId(6);
        fi5.setName(context.getResources().getString(R.string.set11));

        feedbackList.add(fi);
        feedbackList.add(fi1);
        feedbackList.add(fi2);
        feedbackList.add(fi3);
        feedbackList.add(fi4);
        feedbackList.add(fi5);

        mFeedbackAdapter = new FeedbackAdapter(context,
                feedbackList);

        mGridFeedback.setAdapter(mFeedbackAdapter);
    }

    private View.OnKeyListener myOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; up events pass on.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return false;
            switch (event.getKeyCode()) {
                // Arrow keys return false so the list moves its own selection.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return false;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return false;
                case KeyEvent.KEYCODE_DPAD_UP:
                    return false;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Confirm stores the focused row; any other non-arrow key closes the dialog
                    // without changing pos. Every branch returns false, so the list still sees the
                    // key.
                    pos = urListView.getSelectedItemPosition();
                    dismiss();
                    return false;
            default:
                dismiss();
                return false;
            }
        }
    };

    // 条目选择点击事件
    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A touch or click stores the row index directly.
            pos = position;
            dismiss();
        }
    };

    /**
     * Gridview 条目点击监听
     * 发送选中的反馈项并关闭对话框
     */
    private class OnGridVodItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The posted object is the list entry itself; subscribers can tell items apart by id.
            feedbackInfo = feedbackList.get(position);
            EventBus.getDefault().post(feedbackInfo);
            dismiss();
        }
    }

    /**
     * Gridview 条目选择监听
     */
    private class OnGridVodItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Cancels a pending focus refresh so it can't override this new selection.
            mHandler.removeMessages(1001);
            // Passes the row, whether the grid holds focus, and the first visible row so the
            // adapter can draw the highlight.
            mFeedbackAdapter.setSelectExt(position, mGridFeedback.isFocused(),
                    mGridFeedback.getFirstVisiblePosition());

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * 反馈列表焦点监听
     */
    private View.OnFocusChangeListener mSearchGvItemFocus = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final int pos = mGridFeedback.getSelectedItemPosition();
            final int start = mGridFeedback.getLastVisiblePosition();

            if (!hasFocus) {
                // On focus loss, the highlight is cleared for the selected row.
                mFeedbackAdapter.setSelectExt(pos, hasFocus, -1);
            } else {
                // On focus gain, the highlight is restored after 200 ms through message 1001,
                // unless a selection change cancels it first.
                mHandler.sendEmptyMessageDelayed(1001, 200);
            }

        }
    };

    /**
     * Read after dismissal: the codec index the user chose, the value given to showDialog(int), or
     * -1 if neither was ever set.
     */
    public int getPos() {
        return pos;
    }

    /**
     * 反馈对话框消息处理
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 1001:
                    // Re-applies the highlight, marked as focused, to the row the adapter
                    // remembers.
                    mFeedbackAdapter.setSelectExt(mFeedbackAdapter.getSelectPosition(),
                            true, -1);
                    break;
            }
        }
    };
}
