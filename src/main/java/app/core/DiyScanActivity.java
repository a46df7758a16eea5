package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.haoqidai.doman.ScanNameIdInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * Identity check after the liveness scan, which starts this screen with the face photo
 * (image_path). It scans the ID card front, lets the user confirm the name and number read from it
 * (layout activity_scan_idcard_confirm), scans the back, then uploads front, back and face. On
 * success the confirmed name and number go out as event 401 and event 402 tells the listening
 * screens to show them.
 */
public class DiyScanActivity extends BaseActivity {

	private static final int REQUEST_SCAN = 2;
	private static final int REQUEST_UPLOAD = 100;

	private String facePath;
	private String frontPath;
	private IDCardInfo frontInfo;
	private String backPath;
	private IDCardInfo backInfo;
	private String name;
	private String idNum;

	private EditText nameEdit;
	private EditText idEdit;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("身份证识别");
		facePath = getIntent().getStringExtra("image_path");
		if (savedInstanceState == null) {
			// No result_activity: the scan screen answers through onActivityResult.
			SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_ID_FRONT, null);
		} else {
			frontPath = savedInstanceState.getString("front_path");
			frontInfo = (IDCardInfo) savedInstanceState.getSerializable("front_info");
			backPath = savedInstanceState.getString("back_path");
			backInfo = (IDCardInfo) savedInstanceState.getSerializable("back_info");
			name = savedInstanceState.getString("name");
			idNum = savedInstanceState.getString("id_num");
			if (frontInfo != null) {
				showFrontConfirm();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("front_path", frontPath);
		outState.putSerializable("front_info", frontInfo);
		outState.putString("back_path", backPath);
		outState.putSerializable("back_info", backInfo);
		outState.putString("name", name);
		outState.putString("id_num", idNum);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SCAN) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			// The user left the scan.
			finish();
			return;
		}
		int scanType = data.getIntExtra("scan_type", -1);
		IDCardInfo info = (IDCardInfo) data.getSerializableExtra("reuslt_Serializable_bean");
		if (scanType == ScanType.SCAN_TYPE_ID_FRONT.value) {
			frontPath = data.getStringExtra("image_path");
			frontInfo = info != null ? info : new IDCardInfo();
			showFrontConfirm();
		} else if (scanType == ScanType.SCAN_TYPE_ID_BACK.value) {
			backPath = data.getStringExtra("image_path");
			backInfo = info != null ? info : new IDCardInfo();
			showProgress("正在上传...");
			AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_UPLOAD, false));
		}
	}

	/** Shows the front photo with the name and number read from it, for the user to correct. */
	private void showFrontConfirm() {
		setContentView(R.layout.activity_scan_idcard_confirm);
		ImageView image = (ImageView) findViewById(R.id.scan_idcard_confirm_image);
		nameEdit = (EditText) findViewById(R.id.scan_idcard_confirm_name_edit);
		idEdit = (EditText) findViewById(R.id.scan_idcard_confirm_id_edit);
		nextButton = (Button) findViewById(R.id.scan_idcard_confirm_next_step_button);
		nextButton.setOnClickListener(this);
		if (frontPath != null) {
			Bitmap bitmap = CryptoUtil.decodeScaledBitmap(frontPath, this);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
		nameEdit.setText(frontInfo.getName());
		idEdit.setText(frontInfo.getIdNum());
	}

	@Override
	public void onClickAntiFrequent(View v) {
		if (v == nextButton) {
			String nameValue = nameEdit.getText().toString().trim();
			String idValue = idEdit.getText().toString().trim().toUpperCase();
			if (nameValue.length() < 2) {
				LinkedHashSetFactory.showToast(activity, "请输入真实姓名");
				return;
			}
			if (!CryptoUtil.isValidIdNumber(idValue)) {
				LinkedHashSetFactory.showToast(activity, "请输入正确的身份证号");
				return;
			}
			name = nameValue;
			idNum = idValue;
			SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_ID_BACK, null);
		}
	}

	/**
	 * Uploads the front (with the confirmed and the scanned identity), the back and the face, in
	 * that order; the first failure is the result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final HashMap<String, Object> requestData(int operation) throws Exception {
		if (operation != REQUEST_UPLOAD) {
			return null;
		}
		String birthday = join(frontInfo.getYear(), frontInfo.getMonth(), frontInfo.getDay());
		HashMap<String, Object> result = BankCardApi.uploadIdCardFront(frontPath, name, idNum, frontInfo.getName(),
				frontInfo.getIdNum(), frontInfo.getNationality(), frontInfo.getAddress(), frontInfo.getSex(), birthday, null);
		if (!"0".equals(result.get("retCode"))) {
			return result;
		}
		result = BankCardApi.uploadSignInfo(backPath, backInfo.getAuthority(), backInfo.getValidity(), null);
		if (!"0".equals(result.get("retCode"))) {
			return result;
		}
		return BankCardApi.uploadImages(facePath, null);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	@Override
	protected final void onSuccess(int operation, Object result) {
		if (operation == REQUEST_UPLOAD) {
			ScanNameIdInfo scanInfo = new ScanNameIdInfo();
			scanInfo.setName(name);
			scanInfo.setIdNum(idNum);
			EventBus.getInstance().post(401, scanInfo);
			EventBus.getInstance().post(402);
			finish();
		}
	}

	@Override
	protected final void onFailure(int operation, Object data) {
		// The error was shown; the user can scan again from the calling screen.
		finish();
	}

	@Override
	public final String getPageName() {
		return "ScanDiyActivity";
	}
}
