/*
 * Shows a bottom-sheet dialog with two WeChat share targets, moments and friend, built by an inner
 * adapter from two parallel icon and label arrays. Tapping a grid cell closes the sheet and passes
 * the cell position to onShareOption. The moments path first copies the bracketed title and
 * content to the clipboard and asks for confirmation in a second dialog, while the friend path
 * shares at once. Both paths end in the static shareContent, which builds ShareSDK parameters and
 * picks the platform by string; shareMode 0 picks an image share and any other value a web-link
 * share.
 */
package com.galvizo.babygrowth.widget;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.FileUtils;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.WechatUtils;

import java.io.File;
import java.util.HashMap;

/*
个人分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener,PlatformActionListener {

	BaseActivity context;
	private GridView shareGridView;
	private TextView cancelView;
	private String url, title, content;
	private int shareMode;
	private String imagePath;

	/**
	 * iconIds and labelIds are parallel arrays, and their index is the case number in
	 * onShareOption: 0 is moments and 1 is friend. Adding a target means extending both arrays and
	 * the switch.
	 */
	private int[] iconIds = {R.drawable.wechat_circle, R.drawable.wechat};
	private int[] labelIds = {R.string.wechat_circle, R.string.wechat};

	/**
	 * This constructor leaves imagePath null, so a later web share decodes no thumbnail.
	 */
	public ShareDialog(BaseActivity context, String url, String title, String content, int shareMode) {
		super(context, R.style.MyShareDialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.url = url;
		this.shareMode = shareMode;
	}
	
	/*
	分享图片
	 */
	public ShareDialog(BaseActivity context, String url, String title, String content, int shareMode,
			String imagePath) {
		super(context, R.style.MyShareDialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.url = url;
		this.shareMode = shareMode;
		this.imagePath =imagePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		shareGridView = (GridView) findViewById(R.id.share_gridView);
		cancelView = (TextView) findViewById(R.id.share_cancel);
		cancelView.setOnClickListener(this);
		// Each cell's click handler, set in getView, closes this sheet and then calls
		// onShareOption with its position.
		shareGridView.setAdapter(new ShareAdapter());
	}

	private void onShareOption(int option) {
			switch (option) {
				case 0: {// 微信朋友圈
					//复制文字到剪切板
					ClipboardManager clip = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器
					// The text is copied before any confirmation, so it stays on the clipboard
					// even when the user closes the confirm dialog.
					clip.setText("［"+title+"］"+content); // 复制
					// Captured because the title field is overwritten further down before the
					// confirm button can be pressed. The web branch uses this copy, while the
					// image branch reads the changed field, which shareContent ignores for image
					// shares.
					final String originalTitle= title;
					AnalyticsUtils.onEvent(context, EventNames.shareToWeCircle);
					final CustomDialog dialog = new CustomDialog(context);
					LayoutInflater inflater = LayoutInflater.from(context);
					View dialogView = inflater.inflate(R.layout.dialog_sure_share, null);

					dialogView.findViewById(R.id.dialog_sure_share_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalyticsUtils.onEvent(context, EventNames.confirmShare);
							dialog.dismiss();
							// In mode 0 the url argument is passed as target, which shareContent
							// treats as the image file path.
							if(shareMode==0) {
								shareContent("circle", "image", title, content, imagePath, url);
							} else {
								shareContent("circle", "web", "［"+originalTitle+"］"+content,
										content, imagePath, url);
							}

						}
					});

					// Replaces the field with the title inserted into the sure_share_title format
					// string, and the next line renders that text as HTML.
					title=String.format(AppHelper.getString(R.string.sure_share_title),title);

					((TextView)(dialogView.findViewById(R.id.dialog_sure_share_title))).setText(Html.fromHtml(title));
					dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setCustomView(dialogView);
					dialog.show();
					break;
				}
				case 1:
					//微信好友
					AnalyticsUtils.onEvent(context, EventNames.shareToWechat);
					// The friend path has no clipboard copy or confirm step and passes the title
					// without brackets.
					if (shareMode == 0) {
						shareContent("friend", "image", title, content, imagePath, url);
					} else {
						shareContent("friend", "web", title, content, imagePath, url);
					}
					break;

			}

	}

	private class ShareAdapter extends BaseAdapter {

		public ShareAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// The cell count comes from iconIds, so labelIds must be at least as long.
			return iconIds.length;
		}

		@Override
		public Object getItem(int i) {
			return iconIds[i];
		}

		@Override
		public long getItemId(int i) {
			// The item id is the drawable resource id itself.
			return iconIds[i];
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// A recycled cell view is reused, and a new one is inflated only when none is given.
			if (view == null) {
				view = View.inflate(context, R.layout.share_grid_view_item, null);
			}

			int[] screenSize = AppHelper.getScreenSize();

			// Example: a 1080 px screen with sharePadding 20 px gives 1080 − 80 = 1000, so each
			// icon below is sized 250 × 250.
			int width = (int) (screenSize[0] - App.getContext().getResources().getDimension(R.dimen.sharePadding) * 4);
			TextView appTextView = (TextView) view.findViewById(R.id.item_share_pager_text);
			ImageView appImageView = (ImageView) view.findViewById(R.id.item_share_pager_icon);
			LinearLayout.LayoutParams itemParam = (LinearLayout.LayoutParams) appImageView
					.getLayoutParams();
			// Falls back to new parameters when the icon view has none yet, so the size can still
			// be set.
			if (itemParam == null) {
				itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			itemParam.height = width / 4;
			itemParam.width = width / 4;
			appImageView.setLayoutParams(itemParam);
			appTextView.setText(labelIds[i]);
			appImageView.setBackgroundResource(iconIds[i]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The sheet closes first, and the chosen option then works only from the
					// fields this dialog stored.
					dismiss();
					onShareOption(i);
				}
			});

			return view;
		}

	}

	@Override
	public void show() {
		super.show();

		// Applied after super.show(), this pins the window to the bottom edge at full width and
		// content height. Zeroing the decor padding lets that width reach the screen edges.
		WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
		dialogParams.gravity = Gravity.BOTTOM;
		dialogParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(dialogParams);

	}

	@Override
	public void onClick(View view) {
		// Only the cancel view is registered with this listener, and cancelling is reported to
		// analytics before the sheet closes.
		if (view.getId() == R.id.share_cancel) {
			AnalyticsUtils.trackCancelShare(context);
			dismiss();
		}

	}

	/**
	 * Each of the three callbacks shows a toast, using the activity context below API 23 and the
	 * overload without a context from API 23 on.
	 */
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			AppHelper.showToast(context, R.string.share_success);
		} else {
			AppHelper.showToast(R.string.share_success);
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			AppHelper.showToast(context, R.string.share_error);
		} else {
			AppHelper.showToast(R.string.share_error);
		}
	}

	@Override
	public void onCancel(Platform platform, int i) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			AppHelper.showToast(context, R.string.share_cancle);
		} else {
			AppHelper.showToast(R.string.share_cancle);
		}
	}

	/**
	 *
	 * @param sharePlatform ：分享目的
	 *                        friend：微信好友
	 *                        circle：微信朋友圈
	 * @param shareType : 分享的内容类型
	 *                  image：图片，直接使用本地图片
	 *                  web：链接
	 * @param title:分享的标题
	 * @param text:分享的文字描述
	 * @param image:分享所使用的图片
	 *                      1.分享链接时，image是图片地址或本地图片路径
	 *                      2.直接分享图片时，image只用于日志
	 * @param target： 1.分享图片时：target是图片路径
	 *                2.分享链接时：target是要分享的连接地址
     */
	public static void shareContent(String sharePlatform, String shareType, String title, String text, String image, String target) {

		// Without WeChat installed, the user only sees a toast and nothing is shared.
		if (!WechatUtils.isWechatAvailable(App.getContext())){
			AppHelper.showToast("请先安装微信客户端");
		}else {
			Platform.ShareParams sp = new Platform.ShareParams();
			if (shareType.equals("image")){
				//图片分享
				sp.setImagePath(target);
				// Any shareType other than exactly "image" falls to the web branch. For images,
				// target is the file path and image is only logged.
				sp.setShareType(Platform.SHARE_IMAGE);
				LogUtils.logInfo(image+ "分享图片");
			}else {
				//链接分享
				sp.setTitle(title);
				sp.setText(text);
				// A missing image leaves the thumbnail empty; only a local path is decoded as a file.
				if (image != null && (image.startsWith("http://") || image.startsWith("https://"))) {
					sp.setImageUrl(image);
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(image);
					sp.setImageData(bitmap);
				}
				// For a web share, target becomes the page URL.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setUrl(target);

			}
			//微信好友
			Platform platform = null;
			// "friend" selects Wechat, and every other value selects WechatMoments.
			if (sharePlatform.equals("friend")){
				platform = ShareSDK.getPlatform(Wechat.NAME);
			}else {
				//微信朋友圈
				platform = ShareSDK.getPlatform(WechatMoments.NAME);
			}
			// This listener replaces whatever listener the shared Platform instance had, including
			// this dialog's own callbacks. On success it deletes screenshot.png at the external
			// storage root, whatever was shared, and errors and cancels are only logged.
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
					LogUtils.logInfo("onComplete");
					String screenImagePath = Environment.getExternalStorageDirectory().getPath()+ File.separator
							+"screenshot.png";
					//删除分享之后的文件
					FileUtils.deleteRecursively(new File(screenImagePath));
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					LogUtils.logInfo("error");
				}

				@Override
				public void onCancel(Platform platform, int i) {
					LogUtils.logInfo("cancel");
				}
			});
			platform.share(sp);
		}

	}
}
