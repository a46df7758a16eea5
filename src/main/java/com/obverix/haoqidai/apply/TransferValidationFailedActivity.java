/*
 * Fills the shared result layout with a failure image and fixed failure texts. Its single button
 * only closes the screen, which returns to the activity underneath.
 */
package com.obverix.haoqidai.apply;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.activity.base.BaseActivity;
import com.obverix.hqdapp.R;

public class TransferValidationFailedActivity extends BaseActivity {
    private ImageView resultImage;
    private TextView resultTitle;
    private TextView resultMessage;
    private Button resultButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        resultImage = (ImageView) findViewById(R.id.result_image);
        resultTitle = (TextView) findViewById(R.id.result_title);
        resultMessage = (TextView) findViewById(R.id.result_message);
        resultButton = (Button) findViewById(R.id.result_button);
        resultImage.setImageResource(R.drawable.home_img_unsuccessful);
        resultTitle.setText("抱歉，您的验证提交未成功");
        resultMessage.setText("抱歉，因系统原因，您的验证提交未成功，请返回重试");
        resultButton.setText("返回");
        // The activity itself is the click listener, so clicks arrive in onClickAntiFrequent
        // below.
        resultButton.setOnClickListener(this);
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == resultButton) {
            finish();
        }
    }
}
