/*
 * Confirmation screen for a scanned bank card number. It stays open only when result_status is 11,
 * shows a scaled-down preview of the saved card image and an editable number, and posts the edited
 * number on the EventBus as event 501 when the next-step button is pressed. A title-bar action
 * restarts the bank scan with this class as the result target and closes this screen. The text
 * watcher and the check at the end of onCreate keep the button enabled only while the raw number
 * is non-empty.
 */
package app.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.HashMap;

public class ScanBankcardConfirmActivity extends BaseActivity {
    private ZlEditText cardNumberEdit;
    private ImageView cardImageView;
    private Bitmap cardBitmap;
    private IDCardInfo cardInfo;
    private String imagePath;
    private Button nextStepButton;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public final void afterTextChanged(Editable arg0) {

        }

        @Override
        public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Uses the raw text rather than the formatted display to decide whether a number has
            // been entered.
            if (TextUtils.isEmpty(cardNumberEdit.getRawText())) {
                nextStepButton.setEnabled(false);
            } else {
                nextStepButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra defaults to 2, which is not 11, so the screen closes at once.
        int status = intent.getIntExtra("result_status",
                2);
        if (status != 11) {
            finish();
            return;
        }
        setTitle("确认卡号");
        showTips = false;
        final ScanBankcardConfirmActivity activity = this;
        titleBar.setRightText("重扫");
        titleBar.setRightTitleAreaOnClickListener(new TitleBarClickListener() {

            @Override
            public void onClick() {               
                // Passes this class name so the new scan delivers its result back to this screen.
                SortedSetFactory.startIdScan(activity, ScanType.SCAN_TYPE_BANK,
                        ScanBankcardConfirmActivity.class.getName());
                StatTracker.trackEvent(activity, "apply_scan_id_f_rescan", "申请-三刷刷银行卡重扫");
                activity.finish();
            }
        });
        setContentView(R.layout.activity_scan_bankcard_confirm);
        cardInfo = (IDCardInfo) intent
                .getSerializableExtra("reuslt_Serializable_bean");
        if (cardInfo == null) {
            cardInfo = new IDCardInfo();
        }
        imagePath = intent.getStringExtra("image_path");
        if (imagePath != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the image size, so no pixels are loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // Sample size is the image width divided by 180 dp in pixels: 1080 px wide at
                // density 3 gives 1080 / 540 = 2, halving each side; images narrower than 540 px
                // give 0, which BitmapFactory treats as 1.
                options.inSampleSize = options.outWidth
                        / (int) (180 * getResources().getDisplayMetrics().density + 0.5f);
                options.inJustDecodeBounds = false;
                // On OutOfMemoryError cardBitmap stays null and the preview remains empty.
                cardBitmap = BitmapFactory.decodeFile(imagePath, options);
            } catch (OutOfMemoryError error) {

            }
        }
        cardNumberEdit = (ZlEditText)findViewById(R.id.scan_bankcard_confirm_name_edit);
        cardImageView = (ImageView)findViewById(R.id.scan_bankcard_confirm_image);
        nextStepButton = (Button)findViewById(R.id.scan_bankcard_confirm_next_step_button);
        nextStepButton.setOnClickListener(this);
        if (cardBitmap != null) {
            cardImageView.setImageBitmap(cardBitmap);
        }
        cardNumberEdit.editText.addTextChangedListener(textWatcher);
        cardNumberEdit.setFormatPattern(24, new int[] {
                4, 4, 4, 4
        });
        cardNumberEdit.setText(cardInfo.getIdNum());
        // Sets the button state even when setText causes no text change, for example when the
        // scanned number is empty.
        if (TextUtils.isEmpty(cardNumberEdit.getRawText())) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final HashMap<String, Object> requestData(int action) throws Exception {
       // This screen sends no request, so it returns an empty parameter map.
       return new HashMap<String, Object>();
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (nextStepButton == v) {
            IDCardInfo outerInfo = new IDCardInfo();
            outerInfo.setIdNum(cardNumberEdit.getRawText());
            // Subscribers to event 501 receive a fresh IDCardInfo that holds only the edited raw
            // number.
            EventBus.getInstance().post(501, outerInfo);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final String getPageName() {
        return "ScanBankcardConfirmActivity";
    }

}
