/*
 * Backs a list of playback sources for one channel. Each row is labelled with a resource string
 * plus its one-based index. The row at the stored position gets a translucent blue background, and
 * every other row gets the path_sel drawable. Callers swap in a new list, and can also move the
 * highlighted row, through doNotifyDataSetChanged, which redraws every row.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class Adapter_PathItems extends BaseAdapter {

	private Context mContext;
	private List<ChannelUrlItem> mlist;
	private LayoutInflater mInflater;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until a caller
	 * passes another position.
	 */
	private int pos = 0;
	public Adapter_PathItems(Context context, List<ChannelUrlItem> list) {
		this.mContext = context;
		this.mlist = list;
		this.mInflater = LayoutInflater.from(context);
	}
	
	
	public void doNotifyDataSetChanged(List<ChannelUrlItem> list)
	{
		this.mlist = list;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list and moves the highlight in one redraw; a position outside the list leaves
	 * no row highlighted.
	 */
	public void doNotifyDataSetChanged(List<ChannelUrlItem> list,int position)
	{
		this.pos=position;
		this.mlist = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		ChannelUrlItem urlItem = mlist.get(position);
		if (view == null) {

			holder = new Holder();
			view = mInflater.inflate(R.layout.urls_appgrid_item, null);
			holder.pathName = (TextView) view.findViewById(R.id.pathName);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		// Both branches set a background, so a recycled row that was highlighted loses the colour
		// when it is reused for another position.
		if(position==pos){
			view.setBackgroundColor(Color.parseColor("#500f69bd"));
		}else{
			view.setBackground(mContext.getResources().getDrawable(R.drawable.path_sel));	
		}
		
		// The label uses only the index, not the item: the third row reads as the resource string
		// followed by 3.
		holder.pathName.setText(mContext.getResources().getString(R.string.resources)+(position+1));
		// A source without a path keeps its row too: a null row view would crash the list.
		return view;
	}

	class Holder {
		TextView pathName;
	}
	
}
