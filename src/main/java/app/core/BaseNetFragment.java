/*
 * A base fragment that runs a subclass's requestData on a NetLoadThread and routes the outcome
 * through handler to the onSuccess, onError or onFailure hooks. The thread posts message 0 with
 * the returned map, 2 with a BusinessException, or 1 with any other exception. Each message
 * carries the request id in arg1 and the loading flag in arg2. The handler then closes the loading
 * dialog, shows tips, toasts or a login screen, and calls the matching hook.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetFragment extends BaseFragment
{
	private Dialog loadingDialog;
	private boolean tipsEnabled = true;
	private String errorMessage = null;
	private boolean dialogEnabled = true;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created the fragment, not on NetLoadThread.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg)
		{
			// arg2 is 1 when the thread was built with showLoadingFlag true; in that case init is
			// skipped and the loading dialog stays up.
			if (msg.arg2 != 1) {
				BaseNetFragment.this.init();
			}
			BaseNetFragment.this.errorMessage = null;
			switch (msg.what) {
			case 0:
				HashMap retMap = (HashMap)msg.obj;
				Object errorCode = retMap.get("retCode");
				// Only the string "0" counts as success; any other value takes the error path,
				// with retMsg kept in errorMessage.
				if ("0".equals(errorCode)) {
					BaseNetFragment.this.onSuccess(msg.arg1, retMap.get("retResult"));
					return;
				}
				BaseNetFragment.this.errorMessage = (String)retMap.get("retMsg");
				if (tipsEnabled) {
					// A "confirm" tips JSON from the server is shown as a dialog; otherwise the error message is toasted
					tipsCheck:{
						String customedTips = (String)retMap.get("tips");
						if (!TextUtils.isEmpty(customedTips)) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(customedTips);
								String tipsType = jsonObject.optString("type");
								String title = jsonObject.optString("title");
								String content = jsonObject.optString("content");
								String button = jsonObject.optString("button");
								if ("confirm".equals(tipsType) && !hostActivity.isFinishing()) {
									// A missing title, or the literal text null, selects the
									// title-less ConfirmDialog.
									if (TextUtils.isEmpty(title) || "null".equals(title))
									{
										ConfirmDialog confirm = new ConfirmDialog(BaseNetFragment.this.hostActivity);
										confirm.message = content;
										confirm.confirmText = button;
										confirm.show();
									}
									else {
										MessageDialog2 msgDlg = new MessageDialog2(BaseNetFragment.this.hostActivity);
										msgDlg.title = title;
										msgDlg.message = content;
										msgDlg.confirmText = button;
										msgDlg.show();
									}
									// Leaving the labeled block skips the retMsg toast, so the
									// dialog takes the toast's place; onError still runs
									// afterwards.
									break tipsCheck;
								}
							} catch (JSONException e) {
								LogUtil2.warn("BaseNetFragment", "err tips is not json!");
							}
						}
						if (!TextUtils.isEmpty((String)retMap.get("retMsg"))) {
							BaseNetFragment.this.showToast(BaseNetFragment.this.errorMessage);
						}
					}
				}
				BaseNetFragment.this.onError(msg.arg1);
				break;
			case 1:
				if (tipsEnabled) {
					BaseNetFragment.this.showToast("网络异常");
				} else {
					errorMessage = "网络异常";
				}
				BaseNetFragment.this.onFailure(msg.arg1);
				break;
			// A BusinessException always toasts its message and calls none of the three hooks;
			// code 10001 also clears the session and opens LoginActivity with a timeout flag.
			case 2:
				BusinessException err = (BusinessException)msg.obj;
				BaseNetFragment.this.showToast(err.getMessage());
				if (err.errorCode == 10001) {
					UserSession.getInstance().clear();
					Intent intent = new Intent(BaseNetFragment.this.getActivity(), LoginActivity.class);
					intent.putExtra("timeout", true);
					BaseNetFragment.this.startActivityForResult(intent, RequestCodes.counter);
				}
			}
		}
	};

	protected void onError(int requestId) {
	}

	protected void onSuccess(int requestId, Object retObj) {
	}

	protected void onFailure(int requestId) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final void showLoading(String message) {
		if (hostActivity.isFinishing() || !this.dialogEnabled) {
			return;
		}
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = LinkedHashSetFactory.showLoadingDialog(getActivity(), message);
			loadingDialog.show();
		}
	}

	@Override
	protected final void init()
	{
		if (hostActivity.isFinishing()) {
			return;
		}
		// Dropping the reference makes the next showLoading build a fresh dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	protected abstract HashMap<String, Object> requestData(int requestId)
			throws Exception;

	public final class NetLoadThread extends Thread
	{
		private int requestId;
		private boolean showLoadingFlag;

		public NetLoadThread(int requestId, boolean showLoadingFlag)
		{
			this.requestId = requestId;
			this.showLoadingFlag = showLoadingFlag;
		}

		@Override
		public final void run()
		{
			super.run();
			try {
				// Any exception other than BusinessException is logged and posted as message 1,
				// which the handler reports as a network error.
				HashMap retMap = BaseNetFragment.this.requestData(this.requestId);
				Message msg = BaseNetFragment.this.handler.obtainMessage(0, retMap);
				msg.arg1 = this.requestId;
				msg.arg2 = (showLoadingFlag ? 1 : 0);
				BaseNetFragment.this.handler.sendMessage(msg);
			} catch (BusinessException e) {
				Message msg = BaseNetFragment.this.handler.obtainMessage(2);
				msg.arg1 = this.requestId;
				msg.arg2 = (showLoadingFlag ? 1 : 0);
				msg.obj = e;
				BaseNetFragment.this.handler.sendMessage(msg);
			} catch (Exception e) {
				LogUtil2.warn("BaseNetFragment", e.toString());
				Message msg = BaseNetFragment.this.handler.obtainMessage(1);
				msg.arg1 = this.requestId;
				msg.arg2 = (showLoadingFlag ? 1 : 0);
				msg.obj = e;
				BaseNetFragment.this.handler.sendMessage(msg);
			}
		}
	}
}
