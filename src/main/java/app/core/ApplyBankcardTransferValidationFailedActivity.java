/*
 * Shows a fixed failure screen after a bank card transfer verification submission fails. onCreate
 * inflates the layout, binds the image, both texts and the button, and fills them with fixed
 * content. It then registers the activity itself as the button's listener, and onClickAntiFrequent
 * closes the screen when the clicked view is that button.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/**
 * 申请转账银行卡验证失败
 * 
 *
 */
public class ApplyBankcardTransferValidationFailedActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_apply_bankcard_transfer_validation_failed);
		this.image = (ImageView) this.findViewById(R.id.apply_bankcard_transfer_validation_failed_image);
		this.titleText = (TextView) this.findViewById(R.id.apply_bankcard_transfer_validation_failed_title_text);
		this.messageText = (TextView) this.findViewById(R.id.apply_bankcard_transfer_validation_failed_message_text);
		this.returnButton = (Button) this.findViewById(R.id.apply_bankcard_transfer_validation_failed_return_button);
		this.image.setImageResource(R.drawable.home_img_unsuccessful);
		this.titleText.setText("抱歉，您的验证提交未成功");
		this.messageText.setText("抱歉，因系统原因，您的验证提交未成功，请返回重试");
		this.returnButton.setText("返回");
		this.returnButton.setOnClickListener(this);
	}

	private ImageView image;

	private TextView titleText;

	private TextView messageText;

	private Button returnButton;

	@Override
	public void onClickAntiFrequent(View v) {
		// Only the return button is handled, and finishing pops this screen off the task so the
		// previous one shows again.
		if (v == this.returnButton) {
			//返回
			this.finish();
		}
	}

	@Override
	public final String getPageName() {
		return "ApplyBankcardTransferValidationFailedActivity";
	}
}
