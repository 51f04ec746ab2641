/*
 * Keeps the context, the item list and an inflater for subclasses; the count, items and ids all
 * come from the list, and each id is simply the row's position.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over mList; subclasses make the rows in getView.
 */
public abstract class BaseViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    protected LayoutInflater mInflater;

    public BaseViewAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    protected View getInflaterView(int layoutRes) {
        // Inflates without a parent, so the layout params on the root element of the XML are not
        // applied.
        return mInflater.inflate(layoutRes, null);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
