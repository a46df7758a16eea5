/*
 * Process-wide holder of the last known LocationInfo, created lazily through getInstance. Callers
 * write the location through setLocation, test it with hasLocation, and read it through
 * getLocation, which also hands the coordinates to ClickTracker. When location access is off,
 * showLocationDisabledDialog offers a jump to the system location settings.
 */
package app.core;

import android.content.Intent;

/**
 * 位置信息管理类
 */
public class LocationHelper2 {

    private static LocationHelper2 instance;
    public LocationInfo location;
    private boolean locating;
    private AppConfig taskManager = AppConfig.getInstance();

    public static LocationInfo setLocation(LocationHelper2 helper, LocationInfo location) {
        helper.location = location;
        return location;
    }

    /**
     * Double-checked creation so that concurrent first callers share one instance.
     */
    public static LocationHelper2 getInstance() {
        if (instance == null) {
            synchronized (LocationHelper2.class) {
                if (instance == null) {
                    instance = new LocationHelper2();
                }
            }
        }
        return instance;
    }

    // 坐标两项都接近 0 时视为无效位置
    public final boolean hasLocation() {
        // Valid when either coordinate is far enough from zero: (116.4, 0.0) counts, (0.005,
        // 0.003) does not, and a null location never does.
        return location != null && (!(Math.abs(location.longitude) < 0.009999999776482582) || !(Math.abs(location.latitude) < 0.009999999776482582));
    }

    public final void showLocationDisabledDialog(final BaseActivity activity) {
        // 定位被禁
        this.locating = true;
        final ConfirmDialog dialog = new ConfirmDialog(activity, 1);
        dialog.message = "无法定位您所在城市信息将影响贷款额度的审批，请您到系统设置打开手机定位服务，将示例金融应用“允许访问位置信息”设置为开通。";
        dialog.confirmText = "确定";
        dialog.confirmListener = new ButtonDialog.DialogClickListener() {
            @Override
            public final void onConfirm(ButtonDialog d) {
                // Any failure to open the settings screen is ignored, so the dialog still closes.
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
                d.dismiss();
            }
        };
        dialog.show();
    }

    public final LocationInfo getLocation() {
        if (location != null) {
            if (ClickTracker.instance == null) {
                ClickTracker.instance = new ClickTracker();
            }
            // Coordinates are passed as decimal strings such as "116.4" and "39.9", and this
            // repeats on every read.
            ClickTracker.setPageInfo(location.longitude + "", location.latitude + "");
        }
        return location;
    }
}
