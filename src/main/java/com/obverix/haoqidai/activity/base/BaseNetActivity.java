/*
 * Adds a background request pipeline to the base screen. A subclass starts a RequestThread with a
 * request code. Its run calls the subclass's requestData and posts the outcome to handler as one
 * of three message kinds: 0 with the returned map, 1 for other exceptions and 2 for an
 * ApiException. handleMessage reads the map's retCode, retResult, retMsg, retError and tips keys,
 * shows dialogs or toasts, and calls onRequestSuccess, onRequestFailed or onNetworkError, whose
 * default bodies are empty. showLoading and onDestroy manage the shared loading dialog.
 */
package com.obverix.haoqidai.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obverix.haoqidai.activity.LoginActivity;

import java.util.HashMap;

import shared.ApiException;
import shared.ConfirmDialog;
import shared.LogUtil2;
import shared.MessageDialog;
import shared.RequestCodes;
import shared.ToastUtil;
import shared.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带网络功能的基类
 *
 */
public abstract class BaseNetActivity extends BaseActivity {

    /**
     * 是否允许显示加载框
     */
    private boolean loadingEnabled = true;

    /**
     * 弹出层窗口
     */
    Dialog loadingDialog;

    /**
     * When false, failure responses and network errors show no dialog or toast. ApiException
     * messages are still toasted.
     */
    public boolean showErrorTips = true;

    /**
     * Reset to null at the start of every handled message. It is then set from retMsg, a fixed
     * network text or the ApiException message.
     */
    public String errorMessage = null;

    /**
     * Set in onDestroy and checked before a tips dialog is shown.
     */
    public boolean destroyed = false;

    public final class RequestThread extends Thread {
        private int requestCode;
        private boolean showDialog;

        /**
         * The dialog flag travels as arg2, 1 or 0, into every message this thread posts.
         */
        public RequestThread(int requestCode, boolean dialog) {
            this.requestCode = requestCode;
            this.showDialog = dialog;
        }

        @Override
        public final void run() {
            super.run();
            try {
                HashMap<String, Object> retrunData = requestData(requestCode);
                Message msg = handler.obtainMessage(0, retrunData);
                msg.arg1 = requestCode;
                msg.arg2 = showDialog ? 1 : 0;
                handler.sendMessage(msg);
            } catch (ApiException e) {
                Message msg = handler.obtainMessage(2);
                msg.arg1 = requestCode;
                msg.obj = e;
                msg.arg2 = showDialog ? 1 : 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                LogUtil2.e("BaseNetActivity", e.toString());
                Message msg = handler.obtainMessage(1);
                msg.arg2 = showDialog ? 1 : 0;
                msg.arg1 = requestCode;
                msg.obj = e;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the request thread. handleMessage reads the returned map: retCode "0" means success
     * with the payload under retResult, and any other code uses retMsg, retError and tips.
     */
    public abstract HashMap<String, Object> requestData(int requestCode)
            throws JSONException;

    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.arg2 != 1) {
                if (!isFinishing() && null != loadingDialog
                        && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
            errorMessage = null;
            switch (msg.what) {
                case 0:
                    // 请求返回数据
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                    Object code = data.get("retCode");
                    // Only the String "0" counts as success. An Integer 0 under retCode takes the
                    // failure branch, because String.equals compares types.
                    if ("0".equals(code)) {
                        // 请求数据成功
                        onRequestSuccess(msg.arg1, data.get("retResult"));
                    } else {
                        // 失败
                        errorMessage = (String) data.get("retMsg");
                        if (showErrorTips) {
                            // 已弹出提示框时不再显示 Toast
                            boolean tipsShown = false;
                            // tips holds a JSON string. For example, type "confirm" with an empty
                            // title shows a MessageDialog, while a title other than empty or
                            // "null" uses ConfirmDialog. Any other type shows nothing and leaves
                            // the toast to run.
                            String tips = (String) data.get("tips");
                            if (!TextUtils.isEmpty(tips)) {
                                try {
                                    JSONObject obj = new JSONObject(tips);
                                    String type = obj.optString("type");
                                    String title = obj.optString("title");
                                    String content = obj.optString("content");
                                    String button = obj.optString("button");
                                    if ("confirm".equals(type) && !destroyed && !isFinishing()) {
                                        if (TextUtils.isEmpty(title)
                                                || "null".equals(title)) {
                                            MessageDialog msgDialog = new MessageDialog(
                                                    BaseNetActivity.this);
                                            msgDialog.message = content;
                                            msgDialog.buttonText = button;
                                            msgDialog.show();
                                        } else {
                                            ConfirmDialog confirmDialog = new ConfirmDialog(
                                                    BaseNetActivity.this);
                                            confirmDialog.title = title;
                                            confirmDialog.message = content;
                                            confirmDialog.buttonText = button;
                                            confirmDialog.show();
                                        }
                                        tipsShown = true;
                                    }
                                } catch (JSONException e) {
                                    LogUtil2.e("BaseNetActivity",
                                            "err tips is not json!");
                                }
                            }
                            // A toast appears only when no tips dialog was shown and retMsg is
                            // non-empty.
                            if (!tipsShown && !TextUtils.isEmpty((String) data.get("retMsg"))) {
                                if (null != errorMessage) {
                                    ToastUtil.show(currentContext, errorMessage);
                                }
                            }
                        }
                        // The failure hook runs whether or not a tip was displayed, with retError
                        // as its payload.
                        onRequestFailed(msg.arg1, data.get("retError"));
                    }
                    break;

                case 1:
                    // 网络异常
                    errorMessage = "网络异常";
                    if (showErrorTips) {
                        if (null != errorMessage) {
                            ToastUtil.show(currentContext, errorMessage);
                        }
                    }

                    onNetworkError(msg.arg1);
                    break;

                case 2:
                    // catch ApiException
                    ApiException exception = (ApiException) msg.obj;
                    // The message is shown even when showErrorTips is false.
                    errorMessage = exception.getMessage();
                    if (null != errorMessage) {
                        ToastUtil.show(currentContext, errorMessage);
                    }
                    // The session is logged out before the login screen opens with a timeout flag.
                    // Its result returns under RequestCodes.LOGIN.
                    if (exception.code == 10001) {
                        // 超时重新登录处理
                        UserSession.getInstance().logout();
                        Intent intent = new Intent(BaseNetActivity.this,
                                LoginActivity.class);
                        intent.putExtra("timeout", true);
                        startActivityForResult(intent, RequestCodes.LOGIN);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onRequestSuccess(int requestCode, Object data) {
    }

    public void onNetworkError(int requestCode) {
    }

    public void onRequestFailed(int requestCode, Object data) {
    }

    /**
     * Skipped while finishing, when loading is disabled or when a dialog is already showing, so
     * repeated calls leave at most one visible dialog.
     */
    public final void showLoading(String message) {
        if (!isFinishing() && loadingEnabled
                && (loadingDialog == null || !loadingDialog.isShowing())) {
            loadingDialog = ToastUtil.createLoadingDialog(BaseNetActivity.this,
                    message);
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        // The dialog is dismissed here so it does not outlive the activity's window.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
