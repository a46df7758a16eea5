/*
 * Scans a bank card with the BankCardActivity base and returns its number and the saved frame
 * through ScanNavigator. onCreate reads result_activity, image_path and scan_type from the intent
 * and inflates the overlay layout, which createOverlayView later attaches. onCardDetected pauses
 * scanning, saves the frame with saveBitmap and finishes with either a full result or an empty
 * one. The input text also finishes with an empty result, and the cancel text stays hidden.
 */
package com.obverix.haoqidai.scan;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.card.a;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import o.CryptoUtil;
import o.ScanNavigator;
import o.ScanResult;

public class MyScanBankCardActivity extends BankCardActivity {
    private View contentView;
    private ViewfinderView viewfinderView;
    private ImageView osdLayout;
    private  TextView cancelText;
    private TextView inputText;

    private String imagePath = null;
    private String resultActivityName;
    private int scanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = getLayoutInflater().inflate(R.layout.activity_scan_bankcard, null);
        viewfinderView = (ViewfinderView) contentView.findViewById(R.id.viewfinder_view);

        osdLayout = (ImageView) contentView.findViewById(R.id.osd_layout);

        resultActivityName = getIntent().getStringExtra("result_activity");
        // Read through getExtras, unlike result_activity, with the same CryptoUtil fallback as the
        // ID card screen when the path is missing.
        imagePath = getIntent().getExtras().getString("image_path");
        scanType = getIntent().getExtras().getInt("scan_type");
        if (imagePath == null) {
            imagePath = CryptoUtil.createImagePath();
        }
        osdLayout.setImageResource(R.drawable.camera_osd_bank);
        cancelText = (TextView)contentView.findViewById(R.id.cancel_txt);
        inputText = (TextView)contentView.findViewById(R.id.input_txt);
        cancelText.setVisibility(View.GONE);

        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without a path or a number, the same empty result as a failed detection.
                ScanNavigator.returnResult(MyScanBankCardActivity.this, scanType, resultActivityName);
                finish();
            }
        });
    }

    @Override
    protected View createOverlayView() {
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        Rect rect = getGuideFrame();
        viewfinderView.setGuideFrame(rect);
        // Guards against adding contentView twice, since it already has a parent after the first
        // call.
        if (contentView.getParent() == null)
            frameLayout.addView(contentView);
        return frameLayout;
    }

    @Override
    public void onCardDetected(a card, Bitmap origin) {

        // Scanning stays paused because both branches below finish the activity.
        pauseScanning();
        // The cast comes before the null check; a null card casts to null and is caught by the
        // test below.
        BankCard card1 = (BankCard)card;
        // If either the card or the frame is null, or the frame cannot be saved, the result is
        // returned without an image or a number.
        if(card1 != null && origin != null && saveBitmap(origin, imagePath)){
            ScanResult result = new ScanResult();
            // Only the card number is filled in; the other ScanResult fields stay unset.
            result.idNumber = card1.getNumber();
            ScanNavigator.returnResult(this, scanType, imagePath, result, resultActivityName);
            finish();
        } else{
            ScanNavigator.returnResult(this, scanType, resultActivityName);
            finish();
        }
    }

    /**
     * This is a JPEG at quality 100. Returns false when the image could not be written.
     */
    private static boolean saveBitmap(Bitmap bm, String picName) {
        File f = new File(picName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // The value from compress is returned, so a failed encode also counts as not saved
            // even when the stream opened.
            boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return saved;
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            // This also runs after the return above, so an opened stream is closed even when an
            // exception cuts the write short.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
        // Reached only after one of the exceptions above, so any file error reads as not saved.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is left to the base class, so this screen returns no ScanNavigator result on back.
        return super.onKeyDown(keyCode, event);
    }
}
