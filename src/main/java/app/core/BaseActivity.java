/*
 * Base for screens that fetch data off the main thread and then react on it. A subclass implements
 * requestData for an integer request code, starts a TaskRequest, and overrides onSuccess,
 * onFailure or onNetworkError. TaskRequest calls requestData on its own thread and posts the
 * outcome to messageHandler: what 0 carries the response map, 1 any other exception, and 2 a
 * BusinessException, with arg1 the request code and arg2 set to 1 for silent requests. The handler
 * dismisses the progress dialog for non-silent requests, records errorMessage, shows toasts or
 * server-described dialogs, and calls the hooks. showProgress and onDestroy share the single
 * progressDialog.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obverix.hqdapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppActivity {
    /**
     * When false, response failures and network errors are not shown to the user;
     * BusinessException toasts are shown regardless.
     */
    public boolean showTips = true;
    /**
     * Reset at the start of every handled message, then set to retMsg, a fixed network text or the
     * exception message, so the hooks can read it.
     */
    public String errorMessage = null;
    Dialog progressDialog;
    Handler messageHandler;
    private boolean progressEnabled = true;

    public BaseActivity() {
        final BaseActivity self = this;
        // Handler's no-argument constructor binds to the constructing thread's looper; the
        // activity is created on the main thread, so message handling and hook calls happen there.
        messageHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public final void handleMessage(Message message) {
                // Silent requests (arg2 is 1) leave any progress dialog open.
                if (message.arg2 != 1) {
                    if (!self.isFinishing() && self.progressDialog != null && self.progressDialog.isShowing()) {
                        self.progressDialog.dismiss();
                        self.progressDialog = null;
                    }
                }
                self.errorMessage = null;
                switch (message.what) {
                    case 0: {
                        HashMap<String, Object> data = (HashMap<String, Object>) message.obj;
                        // retCode "0" means success, and only retResult reaches onSuccess; any
                        // other value, including a missing one, takes the failure path with
                        // retError.
                        if ("0".equals(data.get("retCode"))) {
                            self.onSuccess(message.arg1, data.get("retResult"));
                        } else {
                            self.errorMessage = (String) data.get("retMsg");

                            if (self.showTips) {
                                self.showErrorTips(data);
                            }
                            self.onFailure(message.arg1, data.get("retError"));
                        }
                        return;
                    }
                    case 1: {
                        // The exception in message.obj is not inspected; every non-business
                        // exception is reported as a network error.
                        self.errorMessage = "网络异常";

                        if (self.showTips) {
                            if (self.errorMessage != null) {
                                LinkedHashSetFactory.showToast(self.activity, self.errorMessage);
                            }
                        }
                        self.onNetworkError(message.arg1);
                        break;
                    }
                    case 2: {
                        BusinessException exception = (BusinessException) message.obj;
                        self.errorMessage = exception.getMessage();

                        // Unlike the other cases, this toast ignores showTips.
                        if (self.errorMessage != null) {
                            LinkedHashSetFactory.showToast(self.activity, self.errorMessage);
                        }

                        // Error code 10001 clears the user session and starts LoginActivity for a
                        // result, flagged with the timeout extra.
                        if (exception.errorCode == 10001) {
                            UserSession.getInstance().clear();
                            Intent intent = new Intent(self, LoginActivity.class);
                            intent.putExtra("timeout", true);
                            self.startActivityForResult(intent, RequestCodes.counter);
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * 处理服务端返回的错误提示
     */
    private void showErrorTips(HashMap<String, Object> data) {
        // tips, when present, is a JSON string describing how to show the error; without it, only
        // a toast of retMsg can be shown.
        String tips = (String) data.get("tips");
        String type, title, content, button;
        if (!TextUtils.isEmpty(tips)) {
            try {
                JSONObject tipsJson = new JSONObject(tips);
                type = tipsJson.optString("type");
                title = tipsJson.optString("title");
                content = tipsJson.optString("content");
                button = tipsJson.optString("button");
                // While the activity is finishing, a confirm tip matches neither branch and falls
                // through to the retMsg toast below.
                if ("confirm".equals(type) && !isFinishing()) {
                    // A title that is empty or is the literal text "null" selects the title-less
                    // ConfirmDialog.
                    if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
                        MessageDialog2 dialog = new MessageDialog2(this);
                        dialog.title = title;
                        dialog.message = content;
                        dialog.confirmText = button;
                        dialog.show();
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.message = content;
                        dialog.confirmText = button;
                        dialog.show();
                    }
                    return;
                } else if ("errorPage".equals(type)) {
                    // 创建错误页
                    if (null != content && !TextUtils.isEmpty(content)) {
                        RetryCallback retryCallback = new ErrorPageListener(this);
                        Drawable drawable = getResources().getDrawable(R.drawable.result_failure);
                        showError(drawable, content, "知道了", retryCallback);
                    }
                    return;
                }
            } catch (JSONException e) {
                // Non-JSON tips are logged and then handled by the toast below, like an unknown
                // type.
                LogUtil2.warn("BaseNetActivity", "err tips is not json!");
            }
        }
        // Reached with no tips, an unknown type or a parse failure; errorMessage was already set
        // to this same retMsg before the call.
        if (!TextUtils.isEmpty((String) data.get("retMsg"))) {
            if (errorMessage != null) {
                LinkedHashSetFactory.showToast(activity, errorMessage);
            }
        }
    }

    /**
     * 处理回调的数据,可重写
     */
    protected void onSuccess(int from, Object data) {
    }

    /**
     * 处理回调的失败方法,可重写
     */
    protected void onFailure(int from, Object data) {
    }

    /**
     * 处理回调的网络异常,可重写
     */
    protected void onNetworkError(int from) {
    }

    protected abstract HashMap<String, Object> requestData(int from) throws Exception;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示等待对话框
     *
     * @param messageId
     */
    public final void showProgress(String messageId) {
        // 如果设置不显示,则直接返回
        if (!this.isFinishing() && progressEnabled && (progressDialog == null || !progressDialog.isShowing())) {
            // Only one dialog exists at a time: a call while one is showing does nothing.
            progressDialog = LinkedHashSetFactory.showLoadingDialog(this, messageId);
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving the destroyed activity
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Executed as a plain Runnable when handed to an executor; the inner-class link to the
     * enclosing activity supplies owner.
     */
    public final class TaskRequest extends Thread {
        private int position;
        private boolean silent;
        private BaseActivity owner;

        public TaskRequest(int position, boolean silent) {
            super();
            this.owner = BaseActivity.this;
            this.position = position;
            this.silent = silent;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            super.run();
            try {
                // requestData runs on this worker thread, and its returned map becomes the payload
                // of message type 0.
                HashMap<String, Object> data = owner.requestData(position);
                Message msg = owner.messageHandler.obtainMessage(0, data);
                msg.arg1 = position;
                // 如果是静默方式请求,则进行标识
                msg.arg2 = silent ? 1 : 0;
                owner.messageHandler.sendMessage(msg);
            } catch (BusinessException e) {
                Message msg = owner.messageHandler.obtainMessage(2);
                msg.arg1 = position;
                msg.obj = e;
                // 如果是静默方式请求,则进行标识
                msg.arg2 = silent ? 1 : 0;
                owner.messageHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any other failure is logged and reported as message type 1, the network-error
                // path.
                LogUtil2.warn("BaseNetActivity", e.toString());

                Message msg = owner.messageHandler.obtainMessage(1);
                msg.arg2 = silent ? 1 : 0;
                msg.arg1 = position;
                msg.obj = e;
                owner.messageHandler.sendMessage(msg);
            }
        }
    }
}
