/*
 * Lets the user either continue to the next application step or upload the device location and
 * return to MainActivity. The confirm button posts event 301, opens AccountUpgradeActivity and
 * closes this screen. The cancel button posts 301 and, once LocationHelper2 has a location, shows
 * progress and runs task 0 through BaseActivity.TaskRequest on the AppConfig executor. requestData
 * performs the upload for task 0, and onSuccess handles task 0 by bringing MainActivity forward.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obverix.hqdapp.R;

import java.util.HashMap;

public class AccountUpgradeStartActivity extends BaseActivity {
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Last location known to this screen; null until LocationHelper2 has one, and reassigned on
     * each cancel click that finds none cached.
     */
    private LocationInfo location;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_upgrade_start);
        titleBar.setTitle("申请额度");
        confirmButton = (Button) findViewById(R.id.account_upgrade_start_confirm_button);
        cancelButton = (Button) findViewById(R.id.account_upgrade_start_cancel_button);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A cached location from LocationHelper2 is preferred. Otherwise a request is started and
        // location stays null for now.
        LocationHelper2 lh2 = LocationHelper2.getInstance();
        LocationInfo info;
        if (lh2.hasLocation()) {
            info = lh2.location;
        } else {
            LocationHelper locationHelper = LocationHelper.getInstance();
            if (locationHelper != null)
                locationHelper.requestLocation(new ItemHolder(lh2));
            info = null;
        }
        location = info;
    }

    /**
     * Only task id 0 does any work; every other id returns null, so callers must use 0 for the
     * location upload.
     */
    protected final HashMap<String, Object> requestData(int taskId) throws Exception {
        switch (taskId) {
            case 0:
                StatTracker.trackEvent(this, "apply_finish_submit", "申请-信息填写完毕-提交");
                StatTracker.trackEvent(this, "apply_location_submit", "申请-地理位置-提交完成");

                // The location is read again from LocationHelper2 at upload time rather than taken
                // from location. Callers start task 0 only after hasLocation() is true.
                LocationInfo location = LocationHelper2.getInstance().getLocation();
                // Both coordinates are sent as their decimal string forms, built by concatenating
                // them with an empty string.
                return BankCardApi.uploadLocation(location.longitude + "", location.latitude + "");

            default:
                return null;
        }
    }

    /**
     * After a successful upload, MainActivity is brought forward and the activities above it are
     * cleared.
     */
    public final void onSuccess(int taskId, Object result) {
        switch (taskId) {
            case 0:
                Intent intent = new Intent(AccountUpgradeStartActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    public void onClickAntiFrequent(View v) {
        // finish() after startActivity removes this screen, so going back from
        // AccountUpgradeActivity does not land here again.
        if (confirmButton == v) {
            EventBus.getInstance().post(301, null);
            startActivity(new Intent(AccountUpgradeStartActivity.this, AccountUpgradeActivity.class));
            finish();
        } else if (cancelButton == v) {
            EventBus.getInstance().post(301);
            LocationHelper2 lh = LocationHelper2.getInstance();
            if (lh.hasLocation()) {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(0, false));
            } else {
                // With nothing cached, a request is started and LocationHelper2 is checked again
                // at once; if it is still empty, the disabled-location dialog is shown and the
                // click ends without uploading, so the user has to tap again after a location
                // arrives.
                LocationHelper2 lh2 = LocationHelper2.getInstance();
                LocationHelper locationHelper = LocationHelper.getInstance();
                if (locationHelper != null)
                    locationHelper.requestLocation(new ItemHolder(lh2));
                LocationHelper2 lh3 = LocationHelper2.getInstance();
                if (!lh3.hasLocation()) {
                    lh3.showLocationDisabledDialog(AccountUpgradeStartActivity.this);
                    location = null;
                } else {
                    location = lh3.location;
                }
                if (location == null) {
                    return;
                }
                // Progress is shown before the task is queued so the wait dialog is already
                // visible while task 0 runs in the background.
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(0, false));
            }
        }
    }

    public final String getPageName() {
        return "AccountUpgradeStartActivity";
    }

    /**
     * Back returns to MainActivity with CLEAR_TOP instead of just finishing this screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed here; every other key event falls
        // through to BaseActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(AccountUpgradeStartActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
