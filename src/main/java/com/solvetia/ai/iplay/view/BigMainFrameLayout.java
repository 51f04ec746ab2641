/*
 * Card view that shows a drama's image and name. The two-argument constructor inflates the layout,
 * and onFinishInflate looks up the children. The one-argument constructor calls onFinishInflate
 * itself, because views built in code get no inflation callback. Setters change the title or load
 * an image, and setDramaInfo also keeps the bound item for getDramaInfo.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.livetv.R;

public class BigMainFrameLayout extends FrameLayout {

	private EasyRoundImageView big_bg_iv;//最大的背景
	private ImageView flag_iv;
	private TextView name_tv;//名字

	private DramaInfo dramaInfo;// 绑定的dramaInfo

	private View view;

	public BigMainFrameLayout(Context context) {
		this(context, null);
		// Without this call the child fields stay null for views built in code, and every setter
		// would throw.
		onFinishInflate();
	}

	public BigMainFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = LayoutInflater.from(context).inflate(R.layout.view_big_main_framelayout, this, true);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		big_bg_iv = (EasyRoundImageView) findViewById(R.id.big_bg_iv);
		flag_iv = (ImageView) findViewById(R.id.flag_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
	}

	/****
	 * 设置名字
	 *
	 * @param titleText
	 */
	public void setTitleText(String titleText){
		name_tv.setText(titleText);
	}

	/***
	 * 设置名字颜色
	 *
	 * @param titleTextColor
	 */
	public void setTitleTextColor(int titleTextColor){
		name_tv.setTextColor(titleTextColor);
	}

	/***
	 * 设置名字大小
	 *
	 * @param titleTextSize
	 */
	public void setTitleTextSize(float titleTextSize){
		name_tv.setTextSize(titleTextSize);
	}

	/***
	 *
	 * 设置底部背景
	 * @param resId
	 */
	public void setImageResource(int resId){
		big_bg_iv.setImageResource(resId);
	}

	/****
	 * 设置图片url
	 *
	 * @param imageUrl
	 */
	public void setImageUrl(String imageUrl){
		// Loads into the background image with default_main_small_bg as the fallback drawable,
		// whereas setDramaInfo passes default_main_big_bg.
		GlideUtils.loadImage(getContext(),big_bg_iv,imageUrl,R.drawable.default_main_small_bg);
	}

	//设置绑定的DramaInfo信息
	public void setDramaInfo(DramaInfo dramaInfo){

		// A null dramaInfo is ignored, keeping the previous binding and display.
		if(null != dramaInfo){
			this.dramaInfo = dramaInfo;
			name_tv.setText(dramaInfo.getDname());//名字
			GlideUtils.loadImage(getContext(),big_bg_iv,dramaInfo.getImage(),R.drawable.default_main_big_bg);
		}
	}

	public DramaInfo getDramaInfo() {
		return dramaInfo;
	}
}
