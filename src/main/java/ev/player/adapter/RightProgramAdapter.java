/*
 * Lists channels with number, name, logo, favourite mark and a playback icon. The row whose
 * sequence equals mOrder shows an empty number on the item_order_bg_play background, and
 * notifyDataSetChanged(String) moves that mark and redraws. The playback icon appears only for
 * channels with classify id 1002 and a positive pbid that are also in the favourites set. Logos
 * load through GlideUtils, with tv_icon as the fallback.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.livetv.R;

import java.util.List;
import java.util.Map;

public class RightProgramAdapter extends BaseViewAdapter<LiveChannelInfo> {

	public RightProgramAdapter(Context context, List<LiveChannelInfo> mList, String order) {
		super(context, mList);
		this.mOrder = order;
		this.mContext = context;
	}

	/**
	 * Sequence of the channel drawn with the play background; it is compared as a string, so "5"
	 * and "05" do not match.
	 */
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
		playBackMap = MyApplication.getInstance().getCateInfo();
		initHolderData(holder, position);
		return view;
	}

	private Map<String, Integer> playBackMap;

	private void initHolderData(ViewHolder holder, int position) {
		LiveChannelInfo livePro = mList.get(position);
		
		// getSeq is called before equals, so a channel with a null sequence throws here; a null
		// mOrder simply matches no row.
		if(livePro.getSeq().equals(mOrder)){
			holder.orderText.setText("");			
			holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg_play));
		}else{
			holder.orderText.setText(livePro.getSeq());
			holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg));
		}
		
		// Only channels with classify id 1002 and a positive pbid pass this check; all others hide
		// the icon.
		if(livePro.getClassifyId()== 1002){
			if (livePro.getPbid()> 0) {
				holder.playbackico.setVisibility(View.VISIBLE);
			} else {
				holder.playbackico.setVisibility(View.GONE);
			}
		} else {
			holder.playbackico.setVisibility(View.GONE);
		}

		if(FavoriteChannelUtils.favoriteSet.contains(livePro.getDname())){
			holder.ivFavorite.setVisibility(View.VISIBLE);
		}else{
			holder.ivFavorite.setVisibility(View.INVISIBLE);
			// Non-favourites hide the playback icon even after the check above made it visible, so
			// the icon shows only for favourites.
			holder.playbackico.setVisibility(View.GONE);
		}
		
		// Favourites are matched by this same display name, so two channels sharing a name are
		// marked together.
		holder.programName.setText(livePro.getDname());
		GlideUtils.loadImage(mContext, holder.ico, livePro.getIco(), R.drawable.tv_icon);
	}

	private void initHolder(ViewHolder holder, View view) {
		holder.ico = (ImageView) view.findViewById(R.id.catgory_program_item_ico);
		holder.orderText = (TextView) view.findViewById(R.id.catgory_program_item_order_text);
		holder.programName = (TextView) view.findViewById(R.id.catgory_program_item_text);
		holder.ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
		holder.playbackico = (ImageView) view.findViewById(R.id.playback_program_item_ico);
	}

	static class ViewHolder {
		ImageView ico;
		TextView orderText;
		TextView programName;
		ImageView playbackico;
		ImageView ivFavorite;
	}

	/**
	 * Only the marked row moves; the list itself is unchanged.
	 */
	public void notifyDataSetChanged(String order) {
		this.mOrder = order;
		super.notifyDataSetChanged();
	}

}
