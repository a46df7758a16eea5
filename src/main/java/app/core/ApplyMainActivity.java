/*
 * Shows a four-step application screen (personal, contacts, professional, bank card) whose
 * colours, icons and action button follow the selected step, and opens the form screen for that
 * step. onCreate draws step 0 and queues request 100. requestData maps request codes 100, 101 and
 * 102 to API calls, and onSuccess handles each result. applyInfo is the shared status that picks
 * the shown step, the button labels and whether commit may proceed. Request 101 loads bank cards
 * before a bank card screen opens, and request 102 rechecks the status before moving on to the
 * upgrade screen.
 */
package app.core;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.ApplyProcessInfo;
import com.obverix.haoqidai.doman.UserRelBankVo;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMainActivity extends BaseActivity
{

    private RelativeLayout contentLayout;
    private RelativeLayout titleLayout;
    private LinearLayout titleLeftLayout;
    private ImageView titleLeftImage;
    private TextView titleText;

    private LinearLayout indicateLayout;
    private RelativeLayout personLayout;
    private ImageView personImage;
    private ImageView personStatusImage;
    private TextView personText;
    private RelativeLayout contactsLayout;
    private ImageView contactsImage;
    private ImageView contactsStatusImage;
    private TextView contactsText;
    private RelativeLayout professionalLayout;
    private ImageView professionalImage;
    private ImageView professionalStatusImage;
    private TextView professionalText;
    private RelativeLayout bankCardLayout;
    private ImageView bankCardImage;
    private ImageView bankCardStatusImage;
    private TextView bankCardText;

    private LinearLayout fillInfoLayout;
    private TextView fillInfoTitleText;
    private ImageView fillInfoImage;
    private TextView fillInfoExplainText;
    private Button fillInfoButton;
    private TextView securityText;
    private Button commitButton;

    /**
     * Background and accent colour per step, indexed by currentStep: 0 personal, 1 contacts, 2
     * professional, 3 bank card.
     */
    private int stepColors[] = new int[]{Color.parseColor("#ee5648"),Color.parseColor("#17bd9c"),Color.parseColor("#00bdce"),Color.parseColor("#8373c6") };
    /**
     * Selected step, 0 to 3; only the show*Step methods set it, and onClickAntiFrequent reads it
     * to pick which form the fill button opens.
     */
    private int currentStep = 0;
    /**
     * Completion status from the last parsed home info, with a value of "1" counted as done
     * throughout this class. It stays null until request 100 first succeeds, and while null it
     * stops onResume from reloading and blocks commit.
     */
    private ApplyProcessInfo applyInfo = null;
    /**
     * Bank relation record from the same response, forwarded as the "userRelBankVo" extra to
     * either bank card screen when present.
     */
    private UserRelBankVo userRelBankVo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleBar comes from BaseActivity; this layout has its own title row, whose left part
        // (titleLeftLayout) acts as the back control.
        titleBar.setVisibility(View.GONE);
        setContentView(R.layout.activity_apply_main);
        contentLayout = (RelativeLayout) findViewById(R.id.apply_main_content);

        titleLayout = (RelativeLayout) findViewById(R.id.apply_main_title_layout);
        titleLeftLayout = (LinearLayout) findViewById(R.id.apply_main_title_left_layout);
        titleLeftImage = (ImageView) findViewById(R.id.apply_main_title_left_image);
        titleText = (TextView) findViewById(R.id.apply_main_title_text);

        indicateLayout = (LinearLayout) findViewById(R.id.apply_main_indicate_layout);

        personLayout = (RelativeLayout) findViewById(R.id.apply_main_person_layout);
        personImage = (ImageView) findViewById(R.id.apply_main_person_image);
        personStatusImage = (ImageView) findViewById(R.id.apply_main_person_status_image);
        personText = (TextView) findViewById(R.id.apply_main_person_text);
        contactsLayout = (RelativeLayout) findViewById(R.id.apply_main_contacts_layout);
        contactsImage = (ImageView) findViewById(R.id.apply_main_contacts_image);
        contactsStatusImage = (ImageView) findViewById(R.id.apply_main_contacts_status_image);
        contactsText = (TextView) findViewById(R.id.apply_main_contacts_text);
        professionalLayout = (RelativeLayout) findViewById(R.id.apply_main_professional_layout);
        professionalImage = (ImageView) findViewById(R.id.apply_main_professional_image);
        professionalStatusImage = (ImageView) findViewById(R.id.apply_main_professional_status_image);
        professionalText = (TextView) findViewById(R.id.apply_main_professional_text);
        bankCardLayout = (RelativeLayout) findViewById(R.id.apply_main_bankcard_layout);
        bankCardImage = (ImageView) findViewById(R.id.apply_main_bankcard_image);
        bankCardStatusImage = (ImageView) findViewById(R.id.apply_main_bankcard_status_image);
        bankCardText = (TextView) findViewById(R.id.apply_main_bankcard_text);

        fillInfoLayout = (LinearLayout) findViewById(R.id.apply_main_fill_info_layout);
        fillInfoTitleText = (TextView) findViewById(R.id.apply_main_fill_information_title_text);
        fillInfoImage = (ImageView) findViewById(R.id.apply_main_fill_information_image);
        fillInfoExplainText = (TextView) findViewById(R.id.apply_main_fill_information_explain_text);
        fillInfoButton = (Button) findViewById(R.id.apply_main_fill_information_button);
        securityText = (TextView) findViewById(R.id.apply_main_security_text);
        commitButton = (Button) findViewById(R.id.apply_main_commit_button);
        // onClickAntiFrequent compares the tapped view against these fields, so each view
        // registered here needs a matching branch there.
        fillInfoButton.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        professionalLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        fillInfoButton.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Step 0 is drawn before any status arrives, so the screen has content while request 100
        // runs; onSuccess may then switch to another step.
        showPersonalStep();
        showProgress("请稍等...");
        // Request code 100 goes to requestData, which fetches home info, and the result returns to
        // onSuccess under the same code.
        AppConfig.getInstance().executor.execute(new TaskRequest(100,false));
        StatTracker.trackEvent(this, "apply_main", "申请-申请主页");
    }

    /**
     * Selects step 0: it highlights only the personal icon, recolours the screen and button with
     * stepColors[0] and sets the card text. The button reads as edit when the personal status is
     * "1", and as fill otherwise, including before any status has loaded.
     */
    private void showPersonalStep(){
        currentStep = 0;
        personImage.setImageResource(R.drawable.apply_personal_info_checked);
        contactsImage.setImageResource(R.drawable.apply_contacts_info_normal);
        professionalImage.setImageResource(R.drawable.apply_professional_info_normal);
        bankCardImage.setImageResource(R.drawable.apply_bankcard_normal);
        int color = stepColors[0];
        contentLayout.setBackgroundColor(color);
        fillInfoTitleText.setTextColor(color);
        ((GradientDrawable)fillInfoButton.getBackground()).setColor(color);
        fillInfoTitleText.setText("领取好人卡的时候到了");
        fillInfoImage.setImageResource(R.drawable.img_apply_personal_info);
        fillInfoExplainText.setText("填写姓名和身份证号、联系方式、\n学历信息、婚姻信息、居住地信息。");
        if(applyInfo != null && "1".equals(applyInfo.getPersonalInfoStatus())){
            fillInfoButton.setText("修改个人信息");
        }else{
            fillInfoButton.setText("填写个人信息");
        }
    }

    /**
     * Same pattern as showPersonalStep for step 1, using stepColors[1] and the contacts status.
     */
    private void showContactsStep(){
        currentStep = 1;
        personImage.setImageResource(R.drawable.apply_personal_info_normal);
        contactsImage.setImageResource(R.drawable.apply_contacts_info_checked);
        professionalImage.setImageResource(R.drawable.apply_professional_info_normal);
        bankCardImage.setImageResource(R.drawable.apply_bankcard_normal);
        int color = stepColors[1];
        contentLayout.setBackgroundColor(color);
        fillInfoTitleText.setTextColor(color);
        ((GradientDrawable)fillInfoButton.getBackground()).setColor(color);
        fillInfoTitleText.setText("请小伙伴为你保驾护航");
        fillInfoImage.setImageResource(R.drawable.img_apply_contacts);
        fillInfoExplainText.setText("填写2位联系人信息。");
        if(applyInfo != null && "1".equals(applyInfo.getContactInfoStatus())){
            fillInfoButton.setText("修改联系人信息");
        }else{
            fillInfoButton.setText("填写联系人信息");
        }
    }

    /**
     * Same pattern for step 2, using stepColors[2] and the professional status.
     */
    private void showProfessionalStep(){
        currentStep = 2;
        personImage.setImageResource(R.drawable.apply_personal_info_normal);
        contactsImage.setImageResource(R.drawable.apply_contacts_info_normal);
        professionalImage.setImageResource(R.drawable.apply_professional_info_checked);
        bankCardImage.setImageResource(R.drawable.apply_bankcard_normal);
        int color = stepColors[2];
        contentLayout.setBackgroundColor(color);
        fillInfoTitleText.setTextColor(color);
        ((GradientDrawable)fillInfoButton.getBackground()).setColor(color);
        fillInfoTitleText.setText("享优惠、高额度、都靠好工作");
        fillInfoImage.setImageResource(R.drawable.img_apply_professional);
        fillInfoExplainText.setText("填写公司相关信息、所属行业、\n职务和收入范围。");
        if(applyInfo != null && "1".equals(applyInfo.getProfessionalInfoStatus())){
            fillInfoButton.setText("修改职业信息");
        }else{
            fillInfoButton.setText("填写职业信息");
        }
    }

    /**
     * Same pattern for step 3, using stepColors[3] and the bank card status.
     */
    private void showBankCardStep(){
        currentStep = 3;
        personImage.setImageResource(R.drawable.apply_personal_info_normal);
        contactsImage.setImageResource(R.drawable.apply_contacts_info_normal);
        professionalImage.setImageResource(R.drawable.apply_professional_info_normal);
        bankCardImage.setImageResource(R.drawable.apply_bankcard_checked);
        int color = stepColors[3];
        contentLayout.setBackgroundColor(color);
        fillInfoTitleText.setTextColor(color);
        ((GradientDrawable)fillInfoButton.getBackground()).setColor(color);
        fillInfoTitleText.setText("绑定常用银行卡快速提现");
        fillInfoImage.setImageResource(R.drawable.img_apply_bankcard);
        fillInfoExplainText.setText("填写开卡人、卡号、开户行\n和银行预留手机号");
        if(applyInfo != null && "1".equals(applyInfo.getBankCardInfoStatus())){
            fillInfoButton.setText("修改银行卡");
        }else{
            fillInfoButton.setText("绑定银行卡");
        }
    }


    @Override
    protected final HashMap<String, Object> requestData(int what) throws Exception {
        HashMap<String, Object> data = new HashMap<String, Object>();
        if(100 == what){
            data = BankCardApi.getHomeInfo();
        }else if(101 == what){
            data = BankCardApi.getBankCards();
        }else if(102 == what){
            data = BankCardApi.getHomeInfo();
        }
        return data;
    }
    @Override
    protected final void onSuccess(int what, Object data) {
        if(100 == what){
            if(data == null) return;
            try {
                // The payload is read as a JSON string; if it is not a JSON object, the exception
                // is only printed and both fields keep their earlier values.
                JSONObject jsonObject = new JSONObject((String)data);
                JsonMapper converter = new JsonMapper();
                applyInfo = converter.fromJson(jsonObject.optString("process"),ApplyProcessInfo.class);
                userRelBankVo = converter.fromJson(jsonObject.optString("relVo"),UserRelBankVo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Once the activity is destroyed, or while no status is held, its views are not
            // touched.
            if (destroyed || applyInfo == null) {
                return;
            }
            // Shows the first section not yet "1", in the order personal, contacts, professional,
            // bank card; when all four are "1", step 0 is shown. Example: personal "1", contacts
            // "1", professional "0" leads to showProfessionalStep.
            if("1".equals(applyInfo.getPersonalInfoStatus())){

                if("1".equals(applyInfo.getPersonalInfoStatus()) && !"1".equals(applyInfo.getContactInfoStatus())){
                    showContactsStep();
                }else if("1".equals(applyInfo.getPersonalInfoStatus()) && "1".equals(applyInfo.getContactInfoStatus()) && !"1".equals(applyInfo.getProfessionalInfoStatus())){
                    showProfessionalStep();
                }else if("1".equals(applyInfo.getPersonalInfoStatus()) && "1".equals(applyInfo.getContactInfoStatus()) && "1".equals(applyInfo.getProfessionalInfoStatus()) && !"1".equals(applyInfo.getBankCardInfoStatus())){
                    showBankCardStep();
                }else{
                    showPersonalStep();
                }
            }else{
                showPersonalStep();
            }

            // Each section's tick is shown when its status is "1"; this method never hides a tick.
            if("1".equals(applyInfo.getPersonalInfoStatus())){
                personStatusImage.setVisibility(View.VISIBLE);
            }
            if("1".equals(applyInfo.getContactInfoStatus())){
                contactsStatusImage.setVisibility(View.VISIBLE);
            }
            if("1".equals(applyInfo.getProfessionalInfoStatus())){
                professionalStatusImage.setVisibility(View.VISIBLE);
            }
            if("1".equals(applyInfo.getBankCardInfoStatus())){
                bankCardStatusImage.setVisibility(View.VISIBLE);
            }
        }else if(101 == what){
            // Request 101 returns the bank card list. An empty list opens BankCardContext;
            // otherwise BankCardInfoContext receives the list under "bankcards", which needs its
            // elements to be Parcelable.
            ArrayList list = (ArrayList)data;
            if(list.isEmpty()){
                Intent intent = new Intent();
                // The bank relation is attached only when request 100 has parsed one.
                if(userRelBankVo != null){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userRelBankVo", userRelBankVo);
                    intent.putExtras(bundle);
                }
                intent.setClass(this, BankCardContext.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent();
                if(userRelBankVo != null){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userRelBankVo", userRelBankVo);
                    intent.putExtras(bundle);
                }
                intent.setClass(this, BankCardInfoContext.class);
                intent.putParcelableArrayListExtra("bankcards",list);
                startActivity(intent);
            }
        }else if(102 == what){
            if(data == null) return;
            try {
                JSONObject jsonObject = new JSONObject((String)data);
                // This local shadows the field, so the rechecked status decides only this commit
                // and updates neither applyInfo nor the step display.
                ApplyProcessInfo applyInfo = new JsonMapper().fromJson(jsonObject.optString("process"),ApplyProcessInfo.class);
                // All four sections must read "1" in the fresh response; then the upgrade start
                // screen opens and this activity finishes. Otherwise a toast asks for the missing
                // information.
                if("1".equals(applyInfo.getPersonalInfoStatus()) && "1".equals(applyInfo.getContactInfoStatus()) && "1".equals(applyInfo.getProfessionalInfoStatus()) && "1".equals(applyInfo.getBankCardInfoStatus())){
                    startActivity(new Intent(this, AccountUpgradeStartActivity.class));
                    finish();
                    return;
                }
                if (destroyed) {
                    return;
                }else{
                    LinkedHashSetFactory.showToast(activity,"请您将信息填写完整。");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String getPageName() {
        return "ApplyMainActivity";
    }
    @Override
    public void onClickAntiFrequent(View view) {
        // The fill button opens the form for currentStep; steps 0 to 2 open their screens
        // directly.
        if(view == fillInfoButton){
            if(currentStep == 0){
                Intent intent = new Intent();
                intent.setClass(this, ApplyPersonalActivity.class);
                startActivity(intent);
            }else if(currentStep == 1){
                Intent intent = new Intent();
                intent.setClass(this, ApplyContactActivity.class);
                startActivity(intent);
            }else if(currentStep == 2){
                Intent intent = new Intent();
                intent.setClass(this, ApplyProfessionalActivity.class);
                startActivity(intent);
            }else if(currentStep == 3){
                // For the bank card step, status "2" opens the transfer validation screen. Any
                // other status, or no status yet, first loads the card list through request 101,
                // so onSuccess can choose the bank card screen.
                if(applyInfo != null && "2".equals(applyInfo.getBankCardInfoStatus())){
                    Intent intent = new Intent();
                    intent.setClass(this, ApplyBankcardTransferValidationActivity.class);
                    startActivity(intent);
                }else{
                    showProgress("请稍等...");
                    AppConfig.getInstance().executor.execute(new TaskRequest(101,false));
                }
            }
        }else if(view == personLayout){
            // Tapping a step tile only redraws that step; no screen opens until the fill button is
            // tapped.
            showPersonalStep();
        }else if(view == contactsLayout){
            showContactsStep();
        }else if(view == professionalLayout){
            showProfessionalStep();
        }else if(view == bankCardLayout){
            showBankCardStep();
        }else if(view == titleLeftLayout){
            Intent intent = new Intent (this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the top and
            // finishes the activities above it, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if(view == commitButton){
            // Commit is allowed only after a status has loaded and all four sections read "1";
            // request 102 then checks again against fresh home info.
            if(applyInfo != null && "1".equals(applyInfo.getPersonalInfoStatus()) && "1".equals(applyInfo.getContactInfoStatus()) && "1".equals(applyInfo.getProfessionalInfoStatus()) && "1".equals(applyInfo.getBankCardInfoStatus())){
                showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(102,false));
            }else{
                LinkedHashSetFactory.showToast(activity,"请您将信息填写完整。");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the status after a form screen returns; the first load is started in onCreate.
        if (applyInfo != null) {
            showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(100,false));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to MainActivity like the title's back control; returning true consumes
        // the event, so the default back handling does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent = new Intent (this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
