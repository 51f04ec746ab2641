/*
 * Downloads an app update package announced by a broadcast, then either opens the installer at
 * once or asks the user first. onReceive reads the update extras into fields, and doDown starts a
 * resumable FinalHttp download into external storage. The success callback, or a response saying
 * the file is already complete, leads to DownOver, which uses type to choose between installing
 * and prompting. The Activity given at construction is needed because the prompt popup is shown
 * over that activity's window, while the Context from onReceive is used to inflate views and start
 * the installer.
 */
package ev.player.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.livetv.R;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MsgBroadcastReceiver extends BroadcastReceiver {

	public final static int START_DOWNLOAD = 69905;
	Logger logger = Logger.getInstance();
	private String msg = "";// 升级信息
	private String type = "";// 0 : 强制升级 , 其他:提示升级
	private String url = "";// 升级包下载地址
	private String version = "";// 升级版本号
	private String pkg_name = "";// 包名称
	/**
	 * External storage root with a trailing slash, set again on every receive; downloads are
	 * written directly under it and checked against it.
	 */
	private String DownPath;
	/**
	 * Path of the package being downloaded; installApl reads this field rather than the path
	 * passed to DownOver or initPopWindow.
	 */
	private String downFilePath = "";
	private PopupWindow mUpdatePopupWindow;
	private String mUpdateMsg;
	private Context mContext;
	private Activity mActivity;
	private Button mBtnSubmit;
	private Button mBtnCancel;

	public MsgBroadcastReceiver(Activity context) {
        mActivity=context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		// Recomputed each time so that isInsideDownPath and the file name always share the same
		// base.
		DownPath = Environment.getExternalStorageDirectory() + "/";

		// Other actions are ignored and leave the earlier fields untouched.
		if ("etv.live.update".equals(intent.getAction())) {
			msg = intent.getStringExtra("msg");
			type = intent.getStringExtra("type");
			url = intent.getStringExtra("url");
			version = intent.getStringExtra("version");
			pkg_name = intent.getStringExtra("pkgname");
			logger.i("===========onReceive===========");
			doDown();
		}

	}

	private void doDown() {
		// Without a URL nothing is downloaded and no prompt appears.
		if (url == null || url.equals("")) {
			return;
		}

		FinalHttp fh = new FinalHttp();

		final String path;
		// Example: pkg_name "tv" and version "2" give <root>/tv_2.apk; a missing extra is
		// concatenated as the text "null".
		path = DownPath + pkg_name + "_" + version + ".apk";
		// Stops when the name's parts lead outside the storage root, for example a pkg_name
		// containing "../".
		if (!isInsideDownPath(path)) {
			return;
		}
		downFilePath = path;
		try {
			// The true argument asks FinalHttp to resume a partial file, so a repeated broadcast
			// for the same version continues writing the same file.
			fh.download(url, path, true, new AjaxCallBack<File>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					logger.i("onFailure  errorNo=" + errorNo);
					super.onFailure(t, errorNo, strMsg);
					// HTTP 416 means the requested range can't be satisfied; when resuming, this
					// means the file on disk is already complete, so it is handled like success.
					if (errorNo == 416) // 文件已下载完整
					{
						DownOver(path);
					}

				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					int progress = 100;
					// Example: 50 of 200 bytes gives 25; when current is 0 or equals count, the
					// logged value stays 100.
					if (current != count && current != 0) {
						progress = (int) (((float) current / count) * 100);
					}
					logger.i("progress = " + progress + "%");

				}

				@Override
				public void onSuccess(File t) {
					logger.i("onSuccess");
					super.onSuccess(t);
					DownOver(path);
				}
			});
		} catch (Exception ex) {

		}

	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments. The separator appended to the
	 * base stops a sibling such as /sdcard0 from passing for /sdcard. Any IOException rejects the
	 * path.
	 */
	private boolean isInsideDownPath(String filePath) {
		try {
			String base = new File(DownPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void DownOver(String FilePath) {
		// Type "0" installs without asking; any other value, including null, shows the prompt.
		if (type != null && type.equals("0")) {
			installApl();
		} else
			initPopWindow(FilePath);
	}

	private void installApl() {
		try {
			Intent actionIntent = new Intent();
			actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			actionIntent.setAction("android.intent.action.VIEW");
			// Opens a file URI to the downloaded package with the package-archive MIME type;
			// NEW_TASK lets startActivity run from a non-activity context.
			Uri temUri = Uri.fromFile(new File(downFilePath));
			actionIntent.setDataAndType(temUri,
					"application/vnd.android.package-archive");
			mContext.startActivity(actionIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 初始化popWindow
	private void initPopWindow(String aplPath) {
		try {
			// A null message becomes empty so Html.fromHtml gets text; the message may carry HTML
			// markup.
			mUpdateMsg = this.msg;
			"0".equals(type);
			if (mUpdateMsg == null) {
				mUpdateMsg = "";
			}
			// 获取自定义布局文件update_dialog的视图
			View customView = LayoutInflater.from(mContext).inflate(
					R.layout.update_dialog, null);
			mBtnSubmit = (Button) customView.findViewById(R.id.dialog_submit);
			mBtnCancel = (Button) customView.findViewById(R.id.dialog_cancel);
			mBtnSubmit.setOnClickListener(mDialogClickListener);
			mBtnCancel.setOnClickListener(mDialogClickListener);
			TextView tv = (TextView) customView
					.findViewById(R.id.text_content);
			tv.setText(Html.fromHtml(mUpdateMsg));

			// 创建PopupWindow实例
			Display display = mActivity.getWindowManager()
					.getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			// The popup is sized to the full display and created focusable, so it takes key input
			// until a button dismisses it.
			int width = outSize.x;
			int height = outSize.y;


			mUpdatePopupWindow = new PopupWindow(customView, width, height, true);
			// Shown over the activity's window: the prompt's own view is attached to none.
			mUpdatePopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			mUpdatePopupWindow.setOutsideTouchable(false);
		} catch (Exception e) {
		}
	}

	// 自定义dialog控件的点击事件
	private View.OnClickListener mDialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Either button closes the prompt; only the submit button goes on to install.
			mUpdatePopupWindow.dismiss();
			if (v == mBtnSubmit) {
				installApl();
			}
		}
	};
}
