/*
 * Bottom popup that shares one image file, set with setImagePath, to a WeChat chat, moments or
 * favorites, to QQ, or through an email chooser. A click on a share row starts the matching share
 * and then dismisses the popup. The cancel button only dismisses, and clicks on any other view
 * leave it open. Touches that reach the content view above the panel also close it. WeChat sending
 * runs on a new thread, where the thumbnail is loaded and compressed; QQ and email start on the
 * calling thread.
 */
package com.zalvobex.jolimark_invoice.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class SharePopup extends PopupBase implements
		android.view.View.OnClickListener {
	private Activity activity;
	private String imagePath;
	private com.tencent.tauth.IUiListener shareListener;

	public SharePopup(Context context, com.tencent.tauth.IUiListener shareListener) {
		super(context);
		// The context must be an Activity because of this cast; it is later used to start the
		// email chooser and the QQ share.
		this.activity = (Activity) context;
		this.shareListener = shareListener;
		// 触摸popup事件处理
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = getContentView().findViewById(R.id.pop_layout)
						.getTop();
				// A release whose y lies above the top edge of pop_layout, outside the visible
				// panel, dismisses the popup. Returning true consumes every touch that reaches the
				// content view.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
		getContentView().findViewById(R.id.lin_share_wechat)
				.setOnClickListener(this);
		getContentView().findViewById(R.id.lin_share_moments)
				.setOnClickListener(this);
		getContentView().findViewById(R.id.bt_share_cancel)
				.setOnClickListener(this);
		getContentView().findViewById(R.id.lin_share_favorite)
				.setOnClickListener(this);
		getContentView().findViewById(R.id.lin_share_qq)
				.setOnClickListener(this);
		getContentView().findViewById(R.id.lin_share_email)
				.setOnClickListener(this);
	}

	// 邮件分享
	private void shareByEmail(String imagePath) {
		Intent localIntent = new Intent("android.intent.action.SEND_MULTIPLE");
		localIntent.putExtra("android.intent.extra.TEXT", "示例应用");
		localIntent.putExtra("android.intent.extra.SUBJECT", "图片分享");
		ArrayList<Uri> imageList = new ArrayList<Uri>();
		imageList.add(Uri.fromFile(new File(imagePath)));
		localIntent.putParcelableArrayListExtra("android.intent.extra.STREAM",
				imageList);
		localIntent.setType("image/*");
		// This second setType replaces the first, so the chooser lists handlers for
		// message/rfc822.
		localIntent.setType("message/rfc822");
		Intent chooser = Intent.createChooser(localIntent, "选择邮件应用");
		// If no app can handle the chooser, the exception is swallowed and the user sees nothing.
		try {
			activity.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void setImagePath(String path) {
		this.imagePath = path;
	}

	/**
	 * 分享到微信
	 */
	public void shareToWeChat(final String path, final int type) {
		// Returns without doing anything when no path is given, as when setImagePath was never
		// called.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				WXImageObject imageObject = new WXImageObject();
				imageObject.setImagePath(path);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObject;
				// The preview is a 150x150 thumbnail compressed with the limit 30L and carried as
				// thumbData next to the full image path.
				byte[] bmp = BitmapUtils.compressToSize(
						BitmapUtils.loadThumbnail(path, 150, 150), 30L);
				msg.thumbData = bmp;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				// Type 1 goes to a chat, 2 to moments and 3 to favorites; any other value leaves
				// scene at the request's default.
				if (type == 1) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				} else if (type == 2) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else if (type == 3) {
					req.scene = SendMessageToWX.Req.WXSceneFavorite;
				}
				IWXAPI api = WXAPIFactory.createWXAPI(
						activity.getApplicationContext(), "YOUR_WECHAT_APP_ID",
						true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				// Only the boolean result is logged; the user gets no feedback from this thread.
				boolean sent = api.sendReq(req);
				AppUtils.log("share: " + sent);
			}
		}).start();
	}

	/**
	 * QQ分享
	 */
	public void shareToQq(final String path,com.tencent.tauth.IUiListener listener) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		com.tencent.tauth.Tencent mTencent = com.tencent.tauth.Tencent.createInstance(
				"YOUR_QQ_APP_ID",
				getContext().getApplicationContext());
		// The share request goes to the QQ SDK as a Bundle, and its outcome reaches the listener
		// passed in, not the one stored in the field.
		Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", path);
		params.putString("appName", getContext()
				.getResources().getText(R.string.app_name).toString());
		mTencent.shareToQQ(activity, params, listener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.popup_share;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lin_share_wechat) {
			shareToWeChat(imagePath, 1);
		} else if (v.getId() == R.id.lin_share_moments) {
			shareToWeChat(imagePath, 2);
		} else if (v.getId() == R.id.lin_share_favorite) {
			shareToWeChat(imagePath, 3);
		} else if (v.getId() == R.id.lin_share_qq) {
			shareToQq(imagePath,shareListener);
		} else if (v.getId() == R.id.lin_share_email) {
			shareByEmail(imagePath);
		} else if (v.getId() != R.id.bt_share_cancel) {
			return;
		}
		dismiss();
	}
}
