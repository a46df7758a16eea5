/*
 * Scans one side of an ID card with the IDCardActivity base and returns the parsed fields and the
 * saved frame to the caller through ScanNavigator. onCreate reads image_path, result_activity and
 * scan_type from the intent and inflates the layout, which the base later asks for through
 * createOverlayView. On a detection, onCardDetected pauses scanning, copies the card fields into a
 * ScanResult, writes the full frame with saveBitmap and finishes. The cancel button and the back
 * key finish with a result that has no path, and onPause shows a toast when the base's result code
 * is 2.
 */
package com.obverix.haoqidai.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;
import com.sensetime.card.a;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import o.CryptoUtil;
import o.EventLogger;
import o.LogUtil2;
import o.ScanNavigator;
import o.ScanResult;
import o.ToastUtil;

/**
 * 身份证扫描界面
 * <p/>
 * <p>此类直接继承 IDCardActivity，使用 IDCardActivity 进行身份证扫描。</p>
 */
public class MyIDCardActivity extends IDCardActivity {
    //布局相关
    private View contentView;

    /**
     * Kept from the inflated layout so that createOverlayView can pass it the base's guide frame.
     */
    private ViewfinderView viewfinderView;
    private TextView cancelButton;
    private ImageView osdLayout;
    /**
     * Also chooses the cancel event name and the overlay drawable, and is passed back with every
     * result.
     */
    private int scanType;
    private String imagePath = null;
    private String resultActivityName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.log("MyIDCardActivity", "create");
        // Inflated without a parent; it is attached to a FrameLayout only in createOverlayView.
        contentView = this.getLayoutInflater().inflate(R.layout.activity_idcard, null);
        viewfinderView = (ViewfinderView) contentView.findViewById(R.id.viewfinder_view);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel result carries no image and no fields.
                ScanNavigator.returnResult(MyIDCardActivity.this, scanType, resultActivityName);
                if (scanType == 0) {
                    EventLogger.logEvent(MyIDCardActivity.this,"apply_scan_id_f_cancel","申请-三刷刷身份证正面取消");
                }else {
                    EventLogger.logEvent(MyIDCardActivity.this,"apply_scan_id_b_cancel","申请-三刷刷身份证反面取消");
                }

                finish();
            }
        });

        osdLayout = (ImageView) contentView.findViewById(R.id.osd_layout);
        imagePath = getIntent().getStringExtra("image_path");
        // Without an image_path extra, a path from CryptoUtil.createImagePath is used instead.
        if (imagePath == null) {
            imagePath = CryptoUtil.createImagePath();
        }
        resultActivityName = getIntent().getStringExtra("result_activity");
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when scan_type is missing, so the front side is assumed.
        scanType = bundle.getInt("scan_type");

        viewfinderView.setScanType(scanType);
        // 0: 正面, 1: 反面
        if (scanType == 0) {
            osdLayout.setImageResource(R.drawable.camera_osd_id_front);
        } else if (scanType == 1) {
            osdLayout.setImageResource(R.drawable.camera_osd_id_back);
        }
    }

    @Override
    protected View createOverlayView() {
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        // The guide frame comes from the base class and sets where the viewfinder draws its mask,
        // corners and scan line.
        Rect rect = getGuideFrame();
        viewfinderView.setGuideFrame(rect);
        // The parent check keeps the view from being added a second time, which addView would
        // reject with an IllegalStateException, if the overlay is built again.
        if (contentView.getParent() == null)
            frameLayout.addView(contentView);
        return frameLayout;
    }

    /**
     * 检测到身份证时回调此函数
     *
     * @param card   检测到的身份证
     * @param origin 检测到的完整画面
     * @param face   检测到的头像
     */
    @Override
    public void onCardDetected(a card, Bitmap origin, Bitmap face) {
        // Scanning is paused before any side check; the FRONT and BACK branches both end by
        // finishing the activity.
        pauseScanning();
        IDCard.Side side = ((IDCard) card).getSide();
        if (side == IDCard.Side.FRONT) {
            LogUtil2.log("MyIDCardActivity",((IDCard) card).getFrontalInfo());
            ScanResult result = new ScanResult();
            result.name = ((IDCard) card).getStrName();
            result.sex = ((IDCard) card).getStrSex();
            result.nation = ((IDCard) card).getStrNation();
            result.year = ((IDCard) card).getStrYear();
            result.month = ((IDCard) card).getStrMonth();
            result.day = ((IDCard) card).getStrDay();
            result.address = ((IDCard) card).getStrAddress();
            result.idNumber = ((IDCard) card).getStrID();
            result.authority = ((IDCard) card).getStrAuthority();
            // The full frame is saved first; its path and the parsed fields are handed back only
            // if it was written.
            if (saveBitmap(origin, imagePath)) {
                ScanNavigator.returnResult(this, scanType, imagePath, result, resultActivityName);
            } else {
                ScanNavigator.returnResult(this, scanType, resultActivityName);
            }
            this.finish();

        } else if (side == IDCard.Side.BACK) {
            // The back side fills the same ScanResult fields as the front; which of them hold
            // values depends on what the card object returns for that side.
            LogUtil2.log("MyIDCardActivity",((IDCard) card).getBackSideInfo());
            ScanResult result = new ScanResult();
            result.name = ((IDCard) card).getStrName();
            result.sex = ((IDCard) card).getStrSex();
            result.nation = ((IDCard) card).getStrNation();
            result.year = ((IDCard) card).getStrYear();
            result.month = ((IDCard) card).getStrMonth();
            result.day = ((IDCard) card).getStrDay();
            result.address = ((IDCard) card).getStrAddress();
            result.idNumber = ((IDCard) card).getStrID();
            result.authority = ((IDCard) card).getStrAuthority();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            origin.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            // As on the front, the frame goes through saveBitmap at quality 100.
            if (saveBitmap(origin, imagePath)) {
                ScanNavigator.returnResult(this, scanType, imagePath, result, resultActivityName);
            } else {
                ScanNavigator.returnResult(this, scanType, resultActivityName);
            }
            this.finish();
        }
    }

    /**
     * Writes a JPEG at quality 100. File errors are logged, not thrown, and false is returned
     * so callers do not hand back the path of an unwritten file.
     */
    private static boolean saveBitmap(Bitmap bm, String picName) {
        File f = new File(picName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            LogUtil2.logError("MyIDCardActivity","File not found: " + e.getMessage());
            return false;
        } catch (IOException e) {
            LogUtil2.logError("MyIDCardActivity","Error accessing file: " + e.getMessage());
            return false;
        } finally {
            // The stream is closed again here so that it is released even when compress or flush
            // throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil2.logError("MyIDCardActivity", "on Resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any reflection failure is caught below and ignored, so the toast is just not shown.
        try {
            // 读取 SDK 设置的结果码，2 表示摄像头打开失败
            Field field = Activity.class.getDeclaredField("mResultCode");
            // setAccessible is needed because mResultCode is not a public field of Activity.
            field.setAccessible(true);
            // The cast unboxes the Integer that reflection returns for the int field.
            int code = (Integer) field.get(this);
            if (code == 2) {
                ToastUtil.show(this, "摄像头打开失败，请在设置中打开相应权限或重启手机");
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes with an empty result, like the cancel button but without its event
        // log.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScanNavigator.returnResult(this, scanType, resultActivityName);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
