/*
 * Lists a channel's source URLs under names taken from the resources_list string array, and
 * reports the row the user picked through getPathPos. Each showDialog call renames the caller's
 * items and installs a new ResourceSelectAdapter. A click, or the Enter or centre key, stores the
 * row and closes the dialog. Arrow keys move within the list, and any other key closes it.
 */
package ev.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.livetv.R;

import ev.player.adapter.ResourceSelectAdapter;

import java.util.List;

/**
 * 资源选择对话框
 */
public class ResourceSelectDialog extends BaseDialog {
    /**
     * The selected row index. It stays at 0, or at the value passed to showDialog, if the dialog
     * closes without a choice.
     */
    private int pathPos = 0;
    private TextView txt_title;
    private ListView urListView;
    private ResourceSelectAdapter resourceSelectAdapter;
    private String[] codecList;

    public ResourceSelectDialog(Context context, int type) {
        super(context, R.style.Dialog, type);
        setContentView(R.layout.resource_select_dialog);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.resources);
        urListView = (ListView) findViewById(R.id.lv_urlList);
        urListView.setOnKeyListener(myOnKeyListener);
        urListView.setOnItemClickListener(myOnItemClickListener);
        codecList=context.getResources().getStringArray(R.array.resources_list);
    }

    private View.OnKeyListener myOnKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN events are handled. Key-up and any other action return false and
            // are left untouched.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN :
                    break;
                default :
                    return false;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Enter and centre store the highlighted row and close, then fall through to
                    // the arrow case and return false, so the event is not consumed.
                    pathPos = urListView.getSelectedItemPosition();
                    dismiss();
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return false;
                // Any key not listed here, including back, closes the dialog without changing
                // pathPos.
                default :
                    dismiss();
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            pathPos = position;
            dismiss();
        }
    };

    public void showDialog(List<ChannelUrlItem> list) {
        initData(list);
        urListView.setSelection(0);
        show();
    }

    public void showDialog(List<ChannelUrlItem> list, int pathPos) {
        initData(list);
        this.pathPos = pathPos;
        // Highlights the preset row: a pathPos of 2 selects the third source.
        urListView.setSelection(pathPos);
        show();
    }

    private void initData(List<ChannelUrlItem> list) {
        if(this.codecList==null||this.codecList.length==0){
            dismiss();
        }
        // Each item is renamed by index from codecList; items past the end of the array keep their
        // names. The caller's items are modified in place.
        for(int i=0;i<list.size()&&i<this.codecList.length;i++){
            list.get(i).setName(this.codecList[i]);
        }
        // A new adapter on each call means the list always shows the renamed list that was just
        // passed in.
        resourceSelectAdapter = new ResourceSelectAdapter(context,list);
        urListView.setAdapter(resourceSelectAdapter);
    }

    public int getPathPos() {
        return pathPos;
    }

}
