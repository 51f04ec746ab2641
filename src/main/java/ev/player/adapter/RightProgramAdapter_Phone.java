/*
 * Draws channel rows with number, name, logo and favourite mark, keeping the playback icon
 * invisible on every row. The row whose sequence equals mOrder gets an empty number on the
 * item_order_bg_play background, and notifyDataSetChanged(String) changes mOrder and redraws.
 * Recycled rows reuse a holder from the view tag. Every field is rewritten on each bind, so no
 * state carries over between positions.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.livetv.R;

import java.util.List;
import java.util.Map;

public class RightProgramAdapter_Phone extends BaseViewAdapter<LiveChannelInfo> {

	public RightProgramAdapter_Phone(Context context, List<LiveChannelInfo> mList, String order) {
		super(context, mList);
		this.mOrder = order;
		this.mContext = context;
	}

	private Map<String, Integer> playBackMap;
	private String mOrder = "";
	private Context mContext;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.live_catgory_program_item, null);
			initHolder(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		initHolderData(holder, position);
		return view;
	}

	private void initHolderData(ViewHolder holder, int position) {
		// Reset first on each bind; INVISIBLE keeps the icon's space in the row, unlike GONE in
		// RightProgramAdapter.
		holder.playbackico.setVisibility(View.INVISIBLE);
		LiveChannelInfo livePro = mList.get(position);
		
		// 设置是否正在播放。
		if(livePro.getSeq().equals(mOrder)){
			// getSeq is compared before this branch, so a null sequence throws there, while a null
			// mOrder matches no row.
			holder.orderText.setText("");			
			holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg_play));
		}else{
			// Other rows show the raw sequence string without any padding, so "5" stays "5".
			holder.orderText.setText(livePro.getSeq());
			holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg));
		}
		
		
		// Uses the shared favourites set keyed by display name, so two channels with the same name
		// are marked together.
		if(FavoriteChannelUtils.favoriteSet.contains(livePro.getDname())){
			holder.ivFavorite.setVisibility(View.VISIBLE);
		}else{
			holder.ivFavorite.setVisibility(View.INVISIBLE);
		}
		
		holder.programName.setText(livePro.getDname());
		// Passes tv_icon as the image used when the logo cannot be shown.
		GlideUtils.loadImage(mContext, holder.ico, livePro.getIco(), R.drawable.tv_icon);
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.ico = (ImageView) view.findViewById(R.id.catgory_program_item_ico);
		holder.orderText = (TextView) view.findViewById(R.id.catgory_program_item_order_text);
		holder.programName = (TextView) view.findViewById(R.id.catgory_program_item_text);
		holder.playbackico = (ImageView) view.findViewById(R.id.playback_program_item_ico);
		holder.ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
	}

	static class ViewHolder {
		ImageView ico;
		TextView orderText;
		TextView programName;
		ImageView playbackico;
		ImageView ivFavorite;
	}

	/**
	 * Only the marked row moves; the list is unchanged.
	 */
	public void notifyDataSetChanged(String order) {
		this.mOrder = order;
		super.notifyDataSetChanged();
	}


}
