/*
 * Shows one bank card taken from the launching intent under "show_bankcard". A title-bar menu
 * offers to delete the card, and a checkbox sends a set or unset request for it. onCreate first
 * sends a logged-out user to login, then binds the card fields to the views. A checkbox tap runs a
 * TaskRequest on the app executor with one of two tags. requestData and onSuccess switch on those
 * same tags, so the server result is written back to both the bean and the checkbox. onDestroy
 * dismisses any dialogs still showing.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.hqdapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashMap;

public class BankcardDetailActivity extends BaseActivity {

	BankCardBean bankCard;
	private ImageView bankIconImage;
	private TextView nameText;
	
	private TextView idText;
	private RelativeLayout defaultLayout;
	private TextView defaultText;
	private CheckBox defaultCheckBox;
	BottomPopupDialog confirmDialog;
	ProgressDialogHelper loadingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A logged-out session opens LoginActivity with the timeout flag and closes this screen
		// before any layout is set.
		if (!UserSession.getInstance().loggedIn) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("timeout", true);
			startActivity(intent);
			this.finish();
			return;
		}
		setTitle("银行卡详情");
		bankCard = getIntent().getParcelableExtra("show_bankcard");
		// Without a card the screen returns here, so no content view is set and no listeners are
		// bound.
		if (bankCard == null) {
			return;
		}
		setContentView(R.layout.activity_bankcard_manager_detail);

		loadingHelper = new ProgressDialogHelper();
		titleBar.setRightIcon(getResources().getDrawable(
				R.drawable.ic_title_more));
		// The title-bar icon opens a bottom dialog. Its confirm click starts deletion of this card
		// by its id and then closes the dialog.
		titleBar.setRightTitleAreaOnClickListener(new TitleBarClickListener() {

			@Override
			public void onClick() {
				confirmDialog = new BottomPopupDialog(
						BankcardDetailActivity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadingHelper.showDeleteCardDialog(
										BankcardDetailActivity.this,
										bankCard.getCardId());
								confirmDialog.dismiss();
							}
						});

				confirmDialog.show();
			}
		});

		bankIconImage = (ImageView) findViewById(R.id.bankcard_manager_detail_bank_icon_image);
		nameText = (TextView) findViewById(R.id.bankcard_manager_detail_bankcard_name_text);
		idText = (TextView) findViewById(R.id.bankcard_manager_detail_bankcard_id_text);
		defaultLayout = (RelativeLayout) findViewById(R.id.bankcard_manager_detail_set_default_card_layout);
		defaultText = (TextView) findViewById(R.id.bankcard_manager_detail_set_default_card_text);
		defaultCheckBox = (CheckBox) findViewById(R.id.bankcard_manager_detail_set_default_card_checkbox);
		// The bank icon loads only when an image address is present; otherwise the image view
		// stays as inflated.
		if (bankCard.getBankImgAddress() != null) {
			ImageLoader.getInstance().displayImage(bankCard.getBankImgAddress(),
					new ImageViewAware(bankIconImage), null, null);
		}
		nameText.setText(bankCard.getBankName());
		idText.setText(bankCard.getCardNo());

		// At start the checkbox mirrors isDefault, and this activity is registered as its click
		// listener.
		defaultCheckBox.setChecked(bankCard.isDefault());
		defaultCheckBox.setOnClickListener(this);

	}

	@Override
	public void onClickAntiFrequent(View v) {
		// By the time the click arrives the checkbox has already toggled. So a checked box sends
		// the set request and an unchecked box sends the unset one.
		if (v == defaultCheckBox) {
			if (defaultCheckBox.isChecked()) {
				// 扣款
				super.showProgress("请稍等...");
				// The progress text is shown before the request runs on the app executor, and the
				// tag chooses the branch taken later in requestData and onSuccess.
				AppConfig.getInstance().executor.execute(new TaskRequest(
						TASK_REQUEST_SET_DEFAULT_CARD, false));
			} else {
				super.showProgress("请稍等...");
				AppConfig.getInstance().executor.execute(new TaskRequest(
						TASK_REQUEST_UNSET_DEFAULT_CARD, false));
			}
			// The box goes back to its previous state, so it changes only when onSuccess
			// applies the server result.
			defaultCheckBox.setChecked(!defaultCheckBox.isChecked());
		} 

	}

	@Override
	public final String getPageName() {
		return "BankcardManagerDetailActivity";
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dialogs still showing are dismissed so they do not outlive the activity window.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}

		if (loadingHelper != null && loadingHelper.dialog != null
				&& loadingHelper.dialog.isShowing()) {
			loadingHelper.dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result code of 200 from the add-card request also closes this screen.
		if (200 == resultCode && REQUEST_ADD_BANKCARD == requestCode) {
			finish();
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int tag) throws Exception {
		// Returns the API response for the matching tag; any other tag yields null.
		if (tag == TASK_REQUEST_SET_DEFAULT_CARD) {
			return BankCardApi.cancelCard(bankCard.getCardId());
		} else if (tag == TASK_REQUEST_UNSET_DEFAULT_CARD) {
			return BankCardApi.removeCard(bankCard.getCardId());
		}
		return null;
	}

	@Override
	public final void onSuccess(int tag, Object data) {
		// Both the bean's auto-deduct flag and the checkbox take the requested value, which undoes
		// the revert made in onClickAntiFrequent.
		if (TASK_REQUEST_SET_DEFAULT_CARD == tag) {

			bankCard.setAutoDeduct(true);
			defaultCheckBox.setChecked(true);
		} else if (TASK_REQUEST_UNSET_DEFAULT_CARD == tag) {
			bankCard.setAutoDeduct(false);
			defaultCheckBox.setChecked(false);
		}

	}

	/**
	 * Tags 300 and 301 identify the two checkbox requests; 100 is the request code checked in
	 * onActivityResult.
	 */
	private static final int TASK_REQUEST_SET_DEFAULT_CARD = 300;
	private static final int TASK_REQUEST_UNSET_DEFAULT_CARD = 301;
	private static final int REQUEST_ADD_BANKCARD = 100;


}
