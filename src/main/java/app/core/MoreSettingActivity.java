/*
 * Settings screen that shows the app version with its channel and routes taps to the help page, an
 * update check or the service agreement. onCreate binds the views and registers the activity as
 * their click listener, so taps arrive in onClickAntiFrequent. An intent extra decides whether the
 * first section is shown. The screen makes no data requests, and requestData returns an empty map.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.util.HashMap;

public class MoreSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        setTitle("更多");

        serviceProtocolLayout = findViewById(R.id.more_setting_service_protocol_layout);
        helpCenterLayout = findViewById(R.id.more_setting_help_center_layout);
        versionUpdateLayout = findViewById(R.id.more_setting_version_update_layout);
        firstLayout = findViewById(R.id.more_setting_first_layout);
        versionText = (TextView) findViewById(R.id.more_setting_version_text);
        versionText.setText("v" + CryptoUtil.getVersionName(this) +
                "(" + CryptoUtil.getChannelName(this) + ")");

        helpCenterLayout.setOnClickListener(this);
        versionUpdateLayout.setOnClickListener(this);
        serviceProtocolLayout.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();

        // With extras present but no ContractHide key, the default of 1 shows the section, and
        // only a value other than 1 hides it. With no extras at all, the layout keeps the
        // visibility set in its XML.
        if (null != bundle) {
            final int contract = 1;
            int hide = bundle.getInt("ContractHide", contract);
            if (contract == hide) {
                firstLayout.setVisibility(View.VISIBLE);
            } else {
                firstLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws Exception {
        HashMap<String, Object> result = new HashMap<>();
        return result;
    }

    @Override
    public void onClickAntiFrequent(View v) {
        // Views are matched by reference against the fields set in onCreate. A view that matches
        // none of them falls through and nothing happens.
        if (v == helpCenterLayout) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "帮助反馈");
            intent.putExtra("url", ApiUrls.resolveWebUrl("app/help/index.html"));
            startActivity(intent);
        } else if (v == versionUpdateLayout) {
            // The flag is passed straight to UpdateManager, and its meaning is defined there.
            UpdateManager.instance.checkUpdate(true);
        } else if (v == serviceProtocolLayout) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "服务协议");
            intent.putExtra("url", ApiUrls.resolveWebUrl("app/agreement/ag_types.html"));
            startActivity(intent);
        }
    }

    @Override
    public final String getPageName() {
        return "MoreSettingActivity";
    }

    private View versionUpdateLayout, helpCenterLayout, serviceProtocolLayout,firstLayout;
    private TextView versionText;

}
