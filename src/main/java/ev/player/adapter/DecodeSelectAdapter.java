/*
 * Shows a list of plain strings, one per resource_url_item row. Recycled rows reuse a holder kept
 * in the view tag, so the text view is looked up only when a row is first inflated.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

import java.util.List;

public class DecodeSelectAdapter extends BaseViewAdapter<String> {

	public DecodeSelectAdapter(Context context, List<String> mList) {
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
		// Runs for new and recycled rows alike, so each reused row is overwritten with the text
		// for its current position.
		initHolderData(holder, position);
		return view;
	}

	private void initHolderData(ViewHolder holder, int position) {
		String urlItem = mList.get(position);
		holder.txt_content.setText(urlItem);
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.txt_content = (TextView) view.findViewById(R.id.txt_content);
	}

	class ViewHolder {
		TextView txt_content;
	}
}
