/*
 * Lets the user authorize a Zhima Credit query and shows whether authorization is already granted.
 * On creation it shows progress and queues a background request for the current authorization
 * result. When that result comes back, the button and hint views switch between the granted and
 * not-granted states. Tapping the button or the re-authorize hint requests an authorization URL
 * and opens it in a WebView screen for a result. The result code on return either marks success or
 * shows a failure toast. Work is dispatched through requestData by sub-request id, and responses
 * arrive in onSuccess under the same id.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * 芝麻信用授权查询
 */
public class ZhimaCreditAuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_upgrade_zhima);
        titleBar.setTitle("芝麻信用查询");

        showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(SUB_REQUEST_QUERY_AUTH_RESULT, false));

        // 获取控件
        saveButton = (Button) findViewById(R.id.account_upgrade_zhima_auth_save_button);
        recheckHint1Text = (TextView) findViewById(R.id.account_upgrade_zhima_auth_recheck_hint_1_text);
        recheckHint2Layout = (LinearLayout) findViewById(R.id.account_upgrade_zhima_auth_recheck_hint_2_text);
        reauthHintText = (TextView) findViewById(R.id.account_upgrade_zhima_auth_reauth_hint_text);

        // 设置点击事件监听器
        saveButton.setOnClickListener(this);
        reauthHintText.setOnClickListener(this);
        StatTracker.trackEvent(this,"raiseLimite_zhima","申请-进入芝麻信用");
    }

    /**
     * 更新授权状态, true授权成功 false未授权
     * 
     * @param isSuccess
     *        确认结果
     */
    private void updateAuthState(boolean isSuccess) {
        // The granted state disables the button, which leaves the re-authorize hint as the only
        // way to authorize again.
        if (isSuccess) {
            saveButton.setEnabled(false);
            saveButton.setText("已授权查询");
            recheckHint1Text.setVisibility(View.VISIBLE);
            recheckHint2Layout.setVisibility(View.VISIBLE);
            reauthHintText.setVisibility(View.VISIBLE);
        }

        // 设置的是未授权页面
        else {
            saveButton.setEnabled(true);
            // INVISIBLE keeps the hints' space in the layout, so the screen does not shift between
            // states.
            recheckHint1Text.setVisibility(View.INVISIBLE);
            recheckHint2Layout.setVisibility(View.INVISIBLE);
            reauthHintText.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws Exception {
        switch (requestId) {

        /**
         * 获得授权URL
         */
        case SUB_REQUEST_GET_AUTH_URL:
            StatTracker.trackEvent(this,"raiseLimite_zhima_gotoAuth","申请-去授权芝麻信用");
            return BankCardApi.getAuthUrl();
        /**
         * 查询授权结果
         */
        case SUB_REQUEST_QUERY_AUTH_RESULT:
            return BankCardApi.getAuthResult();

        default:
            break;
        }

        // This is reached only for an id other than the two sub-requests, and it returns null.
        return null;
    }

    @Override
    public final void onSuccess(int subRequestId, Object result) {
        switch (subRequestId) {
        /**
         * 获取授权URL
         */
        case SUB_REQUEST_GET_AUTH_URL:
            // The response is cast to HashMap and read by key. The URL is opened in
            // WebViewActivity, and the result comes back to onActivityResult under request code
            // 200.
            String authUrl = (String) ((HashMap) result).get("authUrl");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "芝麻授权");
            intent.putExtra("url", authUrl);
            startActivityForResult(intent, REQUEST_ACCOUNT_UPGRADE_ZHIMA_AUTH);
            break;
        /**
         * 查询授权状态
         */
        case SUB_REQUEST_QUERY_AUTH_RESULT:
            String authResult = (String) ((HashMap) result).get("authResult");
            // Only the exact strings N and Y change the views. Any other value, including null,
            // leaves them as the layout or an earlier call set them.
            if ("N".equals(authResult)) {
                updateAuthState(false);
            } else if ("Y".equals(authResult)) {
                updateAuthState(true);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. A code of 1 marks success, and every other code shows the
        // failure toast, including RESULT_CANCELED (0) when the user backs out.
        switch (resultCode) {
        // 授权成功
        case 1:
            updateAuthState(true);
            break;

        // 授权失败
        default:
            LinkedHashSetFactory.showToast(this.activity, "授权失败，请重试");
            break;
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        // 授权按钮
        if (v == saveButton) {
            // Both the button and the re-authorize hint show progress and then queue the same URL
            // request.
            showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(SUB_REQUEST_GET_AUTH_URL, false));
        }
        // 重新授权
        else if (v == reauthHintText) {
            showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(SUB_REQUEST_GET_AUTH_URL, false));
        }
    }

    /* 窗口中的控件 */
    private Button saveButton;
    private TextView recheckHint1Text;
    private LinearLayout recheckHint2Layout;
    private TextView reauthHintText;

    /* 子请求 */
    private final int SUB_REQUEST_GET_AUTH_URL = 0;
    /**
     * Both sub-request ids are switched on in requestData and onSuccess, so their values must stay
     * distinct.
     */
    private final int SUB_REQUEST_QUERY_AUTH_RESULT = 1;
    /* Activity请求 */
    private final int REQUEST_ACCOUNT_UPGRADE_ZHIMA_AUTH = 200;

    /**
     * 获取窗口名
     */
    @Override
    public final String getPageName() {
        return "AccountUpgradeZhimaCreditCheckAuthorizationActivity";
    }
}
