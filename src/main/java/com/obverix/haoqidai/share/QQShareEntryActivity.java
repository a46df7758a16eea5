/*
 * Shares one ShareInfo, passed as a serializable intent extra, to QQ or QQ Zone through the
 * Tencent SDK and then closes. onCreate reads the type extra to pick the target and builds the
 * parameter bundle for the SDK. onActivityResult hands results back to the SDK, which reports to a
 * ShareListener, and every listener callback finishes the activity.
 */
package com.obverix.haoqidai.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import o.ShareInfo;

/**
 * qq分享界面处理.
 */
public class QQShareEntryActivity extends Activity {
	private Tencent tencent;
	private ShareInfo shareInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建Activity对腾讯QQ组件的实例
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// 10 为分享给QQ好友，其余为分享到QQ空间
		int shareType = getIntent().getIntExtra("type", 10);
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
		// Without an SDK instance or share data there is nothing to send, so the activity closes
		// at once.
		if (tencent == null || shareInfo == null) {
			finish();
		} else if (shareType == 10) {
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", shareInfo.title);
			params.putString("summary", shareInfo.summary);
			params.putString("targetUrl",
					shareInfo.targetUrl);
			params.putString("imageUrl", shareInfo.imageUrl);
			params.putInt("cflag", 2);

			tencent.shareToQQ(this, params, new ShareListener());
		} else {
			Bundle params = new Bundle();
			// The Zone call takes its images as a string list, so the single image URL is wrapped
			// in a one-element list.
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(shareInfo.imageUrl);
			params.putInt("req_type", 1);
			params.putString("title", shareInfo.title);
			params.putString("summary", shareInfo.summary);
			params.putString("targetUrl", shareInfo.targetUrl);
			params.putStringArrayList("imageUrl", imageUrls);
			tencent.shareToQzone(this, params, new ShareListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the share screen's result to the SDK so it can report back through the listener
		// given to the share call.
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	final class ShareListener implements IUiListener {

		@Override
		public final void onComplete(Object response) {
			finish();
		}

		@Override
		public final void onError(UiError error) {
			finish();
		}

		@Override
		public final void onCancel() {
			finish();
		}
	}

}
