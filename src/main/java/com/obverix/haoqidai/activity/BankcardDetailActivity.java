/*
 * Shows one bank card passed in the intent and lets the user delete it after entering their
 * password. The delete button opens a password dialog. Confirming stores the typed password in a
 * field and queues request 101. requestData then verifies the password and, if the check passes,
 * deletes the card. On success the card id goes back to the caller with RESULT_OK and the activity
 * finishes.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import shared.ActionDialog;
import shared.ApiParams;
import shared.ImageLoader;
import shared.ImageViewTarget;
import shared.PasswordDialog;
import shared.ToastUtil;

import org.json.JSONException;

/**
 *	银行卡详细信息
 */
public class BankcardDetailActivity extends BaseNetActivity {

    private BankCardBean bankCard;
    
	private ImageView bankIconView;
    private TextView bankNameView,cardNoView,cardTypeView,bankcardHintView;
    private RelativeLayout defaultCardLayout,autoRepaymentLayout;
    private TextView defaultCardText,autoRepaymentText;
    private CheckBox defaultCardSwitch;
    private Button autoRepaymentSwitch;
    
    private Button deleteButton;
    
    private PasswordDialog dialog;

    @Override
    public void onClickAntiFrequent(View v) {
        // Only the delete button triggers an action here; the auto repayment button's branch is
        // empty.
        if(v == autoRepaymentSwitch){
            
        }else if(v == deleteButton){
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = new PasswordDialog(this);
            dialog.setContentView(R.layout.dialog_delete_bankcard);
            final MyPasswordEdit edit = (MyPasswordEdit) dialog.findViewById(R.id.passwordInput);
            dialog.confirmListener = new ActionDialog.OnConfirmListener() {
                @Override
                public void onConfirm(ActionDialog dialog) {
                    //先进行密码验证
                    password = edit.getPlainText();
    
                    showLoading("请稍等...");
                    MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
                    
                    dialog.dismiss();
                }
            };
            dialog.show();
        }
    }

    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Without a "bankcard" extra the screen closes at once. The return skips setContentView
		// and every view lookup below.
		bankCard = (BankCardBean) getIntent().getParcelableExtra("bankcard");
        
        if(bankCard == null){
            finish();
            return;
        }
		
        setContentView(R.layout.activity_bankcard_detail);
        setTitle("银行卡详情");
        
        bankIconView = (ImageView) findViewById(R.id.bankIcon);
		bankNameView = (TextView) findViewById(R.id.bankName);
		cardNoView = (TextView) findViewById(R.id.bankCardId);
		cardTypeView = (TextView) findViewById(R.id.bankCardType);
		bankcardHintView = (TextView) findViewById(R.id.bankcardHint);
        defaultCardLayout = (RelativeLayout) findViewById(R.id.setDefaultCard);
        defaultCardText = (TextView) findViewById(R.id.setDefaultCardText);
		defaultCardSwitch = (CheckBox) findViewById(R.id.setDefaultCardSwitch);
        autoRepaymentLayout = (RelativeLayout) findViewById(R.id.setAutoRepaymentCard);
        autoRepaymentText = (TextView) findViewById(R.id.setAutoRepaymentCardText);
		autoRepaymentSwitch = (Button) findViewById(R.id.setAutoRepaymentCardSwitch);
        deleteButton = (Button) findViewById(R.id.deleteBtn);
        
        autoRepaymentSwitch.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        
		// The icon is loaded only when the address is non-null and does not end with the text
		// "null".
		if(null!= bankCard.getBankImgAddress() && !bankCard.getBankImgAddress().endsWith("null")) {
			ImageLoader.getInstance().display(bankCard.getBankImgAddress(),  new ImageViewTarget(bankIconView), null, null);
		}
        
        bankNameView.setText(bankCard.getBankName());
        cardNoView.setText(bankCard.getCardNo());
        cardTypeView.setText(bankCard.getBankCardTypeString());
    }

    /**
     * Passes the typed password from the dialog's confirm handler to requestData, which clears it
     * when it reads it.
     */
    String password;
    
    @Override
    protected final HashMap<String, Object> requestData(int appointCode) throws JSONException {
    	if(appointCode == 101) {
            // Copied to a local variable and the field cleared, so each stored password is used by
            // at most one request.
            String password_ = password;
            password = null;
            if(bankCard != null) {
                HashMap<String, Object> hash = ApiParams.verifyPassword(password_);
                Object retCode = hash.get("retCode");
                // A retCode of "0" means the password passed, and only then is the card deleted.
                // Otherwise the verification response itself becomes this request's result.
                if("0".equals(retCode)) {
                    // 密码校验通过后删除银行卡
                    return ApiParams.deleteBankCard(bankCard.getCardId());
                } else {
                    return hash;
                }
            }
        }
        return new HashMap<String, Object>();
    }
    
    @Override
    public final void onRequestSuccess(int appointCode, Object bank) {
    	if(appointCode == 101) {
            ToastUtil.show(currentContext, 1, "删除成功");
            Intent data = new Intent();
            // The caller receives the deleted card's id under "delete_bankcard_id" so it can drop
            // that card from its own list.
            data.putExtra("delete_bankcard_id", bankCard.getCardId());
            setResult(RESULT_OK, data);
            finish();
    	}
    }

}
