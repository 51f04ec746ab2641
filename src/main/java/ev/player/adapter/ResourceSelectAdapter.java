/*
 * Shows each source item by its name in a resource_url_item row. A holder is inflated and bound
 * only for new rows, and the text is rewritten on every call so recycled rows show their current
 * item.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class ResourceSelectAdapter extends BaseViewAdapter<ChannelUrlItem> {

	public ResourceSelectAdapter(Context context, List<ChannelUrlItem> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = getInflaterView(R.layout.resource_url_item);
			initHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		initHolderData(holder, position);
		return view;
	}

	private void initHolderData(ViewHolder holder, int position) {
		ChannelUrlItem urlItem = mList.get(position);
		// Calls getName on each item, so a null entry in the list throws here.
		holder.txt_content.setText(urlItem.getName());
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.txt_content = (TextView) view.findViewById(R.id.txt_content);
	}

	class ViewHolder {
		TextView txt_content;
	}
}
