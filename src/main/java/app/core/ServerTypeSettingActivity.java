/*
 * Settings screen for choosing the test server and entering the API and resource URLs. The restart
 * button saves the checkbox state and both texts to shared preferences and then shows a confirm
 * dialog. Confirming schedules the welcome screen to open one second later, finishes this screen
 * and exits the app, since the dialog states the values take effect after a restart.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.obverix.haoqidai.activity.WelcomeActivity;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

public class ServerTypeSettingActivity extends AppActivity {
    private Button restartButton;
    private CheckBox testServerCheckBox;
    private ZlEditText apiUrlInput;
    private ZlEditText resourceUrlInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("测试服务器选择");
        setContentView(R.layout.activity_server_type_settting);

        testServerCheckBox = (CheckBox)findViewById(R.id.server_type_settting_testServer_checkbox);
        restartButton = (Button) findViewById(R.id.server_type_settting_restart_button);
        apiUrlInput = (ZlEditText) findViewById(R.id.server_type_settting_apiInput_edit);
        resourceUrlInput =(ZlEditText) findViewById(R.id.server_type_settting_resourceInput_edit);
        restartButton.setOnClickListener(this);
    }

    @Override
    public void onClickAntiFrequent(View clickView) {
        if(clickView == restartButton) {
            // The preferences file is named after the package and private to the app; all three
            // values go into this one editor.
            SharedPreferences.Editor sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
            sharedPref.putBoolean("isTestServer", testServerCheckBox.isChecked());
            sharedPref.putString("api_url", apiUrlInput.getText());
            // commit() on the last put writes all three values together and synchronously, before
            // the dialog appears.
            sharedPref.putString("resource_url", resourceUrlInput.getText()).commit();
            // The anonymous listener reaches the activity through this final reference.
            final ServerTypeSettingActivity activity = this;
            ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
            confirmDialog.message = "保存成功！重启后生效";
            confirmDialog.confirmText = "立即重启";
            confirmDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                @Override
                public void onConfirm(ButtonDialog dialog) {
                    AlarmManager alm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(activity.getPackageName(),WelcomeActivity.class.getName());
                    PendingIntent restartIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    // The RTC alarm fires at wall-clock time, 1000 ms from now, even after the
                    // process has exited; FLAG_ONE_SHOT makes the pending intent usable only once.
                    alm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
                    activity.finish();
                    // The alarm is set before the app exits, so it is the path that opens the
                    // welcome screen again.
                    AppConfig.getInstance().exitApp();
                }
            };
            confirmDialog.show();
        }
    }

    @Override
    public final String getPageName() {
        return "ServerTypeSettingActivity";
    }
}
