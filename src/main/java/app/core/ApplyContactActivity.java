/*
 * Collects two contacts for an application flow, a family contact and an other contact, each with
 * a name, a mobile and a relation, and submits them. On creation it starts task 2, whose result
 * fills the two relation maps and pre-fills any saved contact values. The commit button is enabled
 * only while all six values are non-empty; clicking it validates the input and starts task 1,
 * which queries the device contacts and sends the contacts plus lookup flags through BankCardApi.
 * Relation pickers and phonebook picks write into the same views the submit reads, and each
 * relation view's tag holds the key that is sent. Contact-read outcomes are kept in the activity's
 * private preferences under HAS_READ_CONTACTS and HAS_READ_CONTACTS_PERMISSION, and task 1 reads
 * the second one back.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyContactActivity extends BaseActivity {
	
    private Button commitButton;
    private ImageButton familyPhonebookButton;
    private ZlEditText familyNameEdit;
    private ZlEditText familyMobileEdit;
    private TextView familyRelationText;
    private ImageButton otherPhonebookButton;
    private ZlEditText otherNameEdit;
    private ZlEditText otherMobileEdit;
    private TextView otherRelationText;
    /**
     * choiceDialog is the single picker on screen at a time, shared by the relation pickers and
     * the phone-number picker; confirmDialog is the dialog shown after a submit; onDestroy
     * dismisses both if they are still showing.
     */
    private BankCardPickerDialog choiceDialog;
    private MessageDialog2 confirmDialog;
    
    /**
     * Set once HAS_READ_CONTACTS has been written by this instance, so the focus probe runs at
     * most once per activity instance; a successful phonebook pick also sets it.
     */
    boolean contactsRead = false;
    
    /**
     * Maps a relation key to its display text for the family contact, filled from the contactType
     * array; keys go into the relation view's tag and values into its text.
     */
    private HashMap keyText1 = new HashMap<String,String>();
    /**
     * Same key-to-text mapping for the other contact, filled from the emergencyContactType array.
     */
    private HashMap keyText2 = new HashMap<String,String>();
    
    /**
     * Shared by all six input views, so any edit to any of them re-evaluates whether the commit
     * button can be enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("联系人信息");
        setContentView(R.layout.activity_apply_contacts);

        commitButton = (Button) findViewById(R.id.apply_contacts_commit_button);
        familyPhonebookButton = (ImageButton) findViewById(R.id.apply_contacts_family_contact_query_phonebook_button);
        familyNameEdit = (ZlEditText) findViewById(R.id.apply_contacts_family_contact_name_edit);
        familyMobileEdit = (ZlEditText) findViewById(R.id.apply_contacts_family_contact_mobile_edit);
        familyRelationText = (TextView) findViewById(R.id.apply_contacts_family_contact_relationship_text);
        otherPhonebookButton = (ImageButton) findViewById(R.id.apply_contacts_other_contact_query_phonebook_button);
        otherNameEdit = (ZlEditText) findViewById(R.id.apply_contacts_other_contact_name_edit);
        otherMobileEdit = (ZlEditText) findViewById(R.id.apply_contacts_other_contact_mobile_edit);
        otherRelationText = (TextView) findViewById(R.id.apply_contacts_other_contact_relationship_text);

        // Both mobile fields get 11 with groups 3, 4 and 4, which add up to the 11 digits the
        // commit check requires.
        familyMobileEdit.setFormatPattern(11,new int[]{3,4,4});
        otherMobileEdit.setFormatPattern(11,new int[]{3,4,4});

        familyNameEdit.editText.addTextChangedListener(textWatcher);
        familyMobileEdit.editText.addTextChangedListener(textWatcher);
        familyRelationText.addTextChangedListener(textWatcher);
        otherNameEdit.editText.addTextChangedListener(textWatcher);
        otherMobileEdit.editText.addTextChangedListener(textWatcher);
        otherRelationText.addTextChangedListener(textWatcher);

        // The activity is the listener for all five views; onClickAntiFrequent below tells them
        // apart by comparing the clicked view with each field.
        familyRelationText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        familyPhonebookButton.setOnClickListener(this);
        otherRelationText.setOnClickListener(this);
        otherPhonebookButton.setOnClickListener(this);

        getPreferences(Context.MODE_PRIVATE);

        // Probes the contacts provider when either name field first gains focus, and records in
        // preferences whether a contact name could be read.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true on gaining focus; contactsRead limits the probe to the first such
                // event per instance, whichever name field gets it.
                if (b && !contactsRead){
                    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                    // HAS_READ_CONTACTS is written before the query, so it stays set even if the
                    // query then fails.
                    preferences.edit().putBoolean("HAS_READ_CONTACTS", true).commit();
                    contactsRead = true;

                    try {
                        Uri uri = ContactsContract.Contacts.CONTENT_URI;
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            try {
                            cursor.moveToFirst();
                            // only the first contact is inspected
                            do {
                                String name = cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                                // An empty first name leaves HAS_READ_CONTACTS_PERMISSION at its
                                // stored value; only a non-empty one sets it true.
                                if (!TextUtils.isEmpty(name)) {
                                    preferences.edit().putBoolean("HAS_READ_CONTACTS_PERMISSION", true).commit();
                                }

                                break;
                            } while (cursor.moveToNext());
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any exception during the probe, such as a denied contacts permission,
                        // records the permission flag as false.
                        preferences.edit().putBoolean("HAS_READ_CONTACTS_PERMISSION", false).commit();
                    }
                }

            }
        };

        familyNameEdit.setExtFocusListener(focusListener);
        otherNameEdit.setExtFocusListener(focusListener);

        // Sets the initial button state from whatever the views already hold, before any watcher
        // has fired.
        updateSubmitState();

        super.showProgress("请稍等...");
        // Task 2 loads the relation options and any saved contact values; requestData and
        // onSuccess both handle id 2 for this load.
        app.core.AppConfig.getInstance().executor.execute(new TaskRequest(2, false));
        StatTracker.trackEvent(this, "apply_contactInfo", "申请-进入联系人信息");
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy(){
        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        super.onDestroy();
        if (choiceDialog != null && choiceDialog.isShowing()){
            choiceDialog.dismiss();
            choiceDialog = null;
        }
        if (confirmDialog != null && confirmDialog.isShowing()){
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Enables the commit button only when all six name, mobile and relation values are non-empty;
     * format checks wait for the commit click.
     */
    private void updateSubmitState(){
        if (TextUtils.isEmpty(familyNameEdit.getValue())
                || TextUtils.isEmpty(familyMobileEdit.getValue())
                || TextUtils.isEmpty(familyRelationText.getText())
                || TextUtils.isEmpty(otherNameEdit.getValue())
                || TextUtils.isEmpty(otherMobileEdit.getValue())
                || TextUtils.isEmpty(otherRelationText.getText())
        ) {
            commitButton.setEnabled(false);
        }
        else {
            commitButton.setEnabled(true);
        }

    }

    /**
     * Builds the request for a task id: 1 submits the contacts, 2 fetches system info, and any
     * other id returns null.
     */
    @Override
    protected final HashMap<String, Object> requestData(int taskId) throws Exception {
        if (1 == taskId) {
            StatTracker.trackEvent(this, "apply_contactInfo_submit", "申请-提交联系人信息");

            // Values sent when the contacts provider cannot be read: a count of "0", no hits, and
            // the stored permission flag.
            String contactNum = "0";
            boolean read = false;
            boolean hitFamilyContacts = false;
            boolean hitOtherContacts = false;

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            // Starts from the flag written by the focus probe or by a phonebook pick; it becomes
            // true below only if every lookup completes without throwing.
            read = preferences.getBoolean("HAS_READ_CONTACTS_PERMISSION",false);

            String familyNum = familyMobileEdit.getValue();
            String otherNum = otherMobileEdit.getValue();

            try {
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        // contactNum is the total row count of the contacts table, so 250 contacts
                        // are sent as "250".
                        contactNum = String.valueOf(cursor.getCount());
                        cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    } finally {
                        cursor.close();
                    }
                }

                String[] projection = new String[] {
                        Phone.DISPLAY_NAME,
                        Phone.NUMBER
                };

                // A hit needs some stored NUMBER value to equal the typed mobile exactly, so a
                // stored number formatted differently from the typed one does not count.
                Cursor cursor_familyNum = getContentResolver().query(Phone.CONTENT_URI,projection,Phone.NUMBER + " = ?",new String[] {String.valueOf(familyNum)},null);

                if (cursor_familyNum != null && cursor_familyNum.getCount() > 0){
                    hitFamilyContacts = true;
                }
                if (cursor_familyNum != null) {
                    cursor_familyNum.close();
                }

                Cursor cursor_otherNum = getContentResolver().query(Phone.CONTENT_URI,projection,Phone.NUMBER + " = ?",new String[] {String.valueOf(otherNum)},null);

                if (cursor_otherNum != null && cursor_otherNum.getCount() > 0){
                    hitOtherContacts = true;
                }
                if (cursor_otherNum != null) {
                    cursor_otherNum.close();
                }

                // Reached only when every query above completes; an exception anywhere skips to
                // the empty catch, which keeps the hit flags found so far and leaves read at its
                // stored value.
                read = true;
            }
            catch (Exception e) {
            }

            // Relation keys come from the views' tags, which the picker or the pre-fill sets
            // together with the text; the hit and read flags are sent as "1" or "0".
            return BankCardApi.submitContacts(
                    familyNameEdit.getValue(),
                    familyMobileEdit.getValue(),
                    familyRelationText.getTag().toString(),
                    hitFamilyContacts ? "1" : "0",
                    otherNameEdit.getValue(),
                    otherMobileEdit.getValue(),
                    otherRelationText.getTag().toString(),
                    hitOtherContacts ? "1" : "0",
                    read ? "1" : "0",
                    contactNum
            );
        }
        else if (2 == taskId) {
            return BankCardApi.fetchSystemInfo();
        }
        return null;
    }
    
    @Override
    protected final void onSuccess(int taskId, Object result) {
        // Task 1: an infoFull of "1" asks whether to go on to AccountUpgradeStartActivity
        // (confirm) or back to ApplyMainActivity (cancel); any other value goes straight to
        // ApplyMainActivity, and every route finishes this activity.
        if (1 == taskId) {
            
            try {
                JSONObject json = new JSONObject((String) result);
                String infoFull = json.optString("infoFull");
                if ("1".equals(infoFull)) {
                    // Checked before building the dialog, since a dialog cannot be shown on a
                    // destroyed activity.
                    if (destroyed) {
                        return;
                    }
                    confirmDialog = new MessageDialog2(this, 2);
                    confirmDialog.title = "温馨提示";
                    confirmDialog.message = "申请基本信息已填写完毕，请确认是否提交？";
                    confirmDialog.confirmText = "是";
                    confirmDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                        
                        @Override
                        public void onConfirm(ButtonDialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(ApplyContactActivity.this, AccountUpgradeStartActivity.class);
                            startActivity(intent);
                            
                            dialog.dismiss();
                            finish();
                        }
                    };
                    confirmDialog.cancelText = "否";
                    confirmDialog.cancelListener = new ButtonDialog.DialogClickListener() {
                        
                        @Override
                        public void onConfirm(ButtonDialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(ApplyContactActivity.this, ApplyMainActivity.class);
                            startActivity(intent);
                            
                            dialog.dismiss();
                            finish();
                        }
                    };
                    confirmDialog.show();
                }
                else {
                    Intent intent = new Intent(this, ApplyMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (2 == taskId) {
            try {
                
                JSONObject json = new JSONObject((String) result);
                
                // contact is itself JSON text and is parsed separately below; the two arrays feed
                // the relation maps.
                String contact = json.optString("contact");
                JSONArray family = json.optJSONArray("contactType");
                JSONArray other =json.optJSONArray("emergencyContactType");
                
                if (destroyed) {
                    return;
                }
                // The relation maps are filled before contact is parsed, so if contact is missing
                // and new JSONObject("") throws, the pickers still have their options.
                fillFamilyRelations(family);
                fillOtherRelations(other);
                
                JSONObject contactObj = new JSONObject(contact);

                String familyName = contactObj.optString("contactName");
                String familyMobile = contactObj.optString("contactMobile");
                String familyRelation = contactObj.optString("relation");
                String otherName = contactObj.optString("contactNameSecond");
                String otherMobile = contactObj.optString("contactMobileSecond");
                String otherRelation = contactObj.optString("relationSecond");

                // Empty values and the text "null", which is what optString returns for a JSON
                // null, leave the field unchanged.
                if (!TextUtils.isEmpty(familyName) && !familyName.equals("null")) {
                    familyNameEdit.setText(familyName);
                }

                if (!TextUtils.isEmpty(familyMobile) && !familyMobile.equals("null")) {
                    familyMobileEdit.setText(familyMobile);
                }

                if (keyText1 != null && !TextUtils.isEmpty(familyRelation) && !familyRelation.equals("null")) {
                    // The display text is looked up from the saved key, and the key itself goes
                    // into the tag that the submit sends; a key missing from keyText1 gives null
                    // text, so the field counts as empty for the button.
                    familyRelationText.setText((String)keyText1.get(familyRelation));
                    familyRelationText.setTag(familyRelation);
                }

                if (!TextUtils.isEmpty(otherName) && !otherName.equals("null")) {
                    otherNameEdit.setText(otherName);
                }

                if (!TextUtils.isEmpty(otherMobile) && !otherMobile.equals("null")) {
                    otherMobileEdit.setText(otherMobile);
                }

                if (keyText2 != null && !TextUtils.isEmpty(otherRelation) && !otherRelation.equals("null")) {
                    // Same as the family relation, using keyText2 and relationSecond.
                    otherRelationText.setText((String)keyText2.get(contactObj.optString("relationSecond")));
                    otherRelationText.setTag(contactObj.optString("relationSecond"));
                }
            }
            catch (JSONException e) {e.printStackTrace();}
        }
    }

    /**
     * Rebuilds keyText1 from an array whose elements each parse as an object with key and value
     * fields, otherwise the JSONException reaches onSuccess's catch. Clearing first makes a reload
     * replace the old options; a null array leaves the map empty, so the picker shows a toast
     * instead. A repeated key keeps its last value.
     */
    private void fillFamilyRelations(JSONArray relations) throws JSONException {
        keyText1.clear();
        if (relations == null) {
            return;
        }

        for (int i = 0; i < relations.length(); i++){
            JSONObject json = new JSONObject(relations.optString(i));
            keyText1.put(json.optString("key"),json.optString("value"));
        }
    }

    /**
     * Same rebuild as fillFamilyRelations, for keyText2.
     */
    private void fillOtherRelations(JSONArray relations) throws JSONException {
        keyText2.clear();
        if (relations == null) {
            return;
        }

        for (int i = 0; i < relations.length(); i++){
            JSONObject json = new JSONObject(relations.optString(i));
            keyText2.put(json.optString("key"),json.optString("value"));
        }
    }

    /**
     * The commit branch runs its checks in order, stops at the first failure with a toast, and
     * starts task 1 only when all of them pass.
     */
    @Override
    public void onClickAntiFrequent(View v){
        if (commitButton == v) {
            String mobile = familyMobileEdit.getValue();
            // String.matches needs the whole value to be a 1 followed by ten digits, 11 in all:
            // "13812345678" passes, while "1381234567" (10 digits) and "23812345678" fail.
            if (mobile == null || !mobile.matches("1[0-9][0-9]{9}")) {
                LinkedHashSetFactory.showToast(activity, "请输入正确的家庭联系人手机号");
                return;
            }

            String mobile2 = otherMobileEdit.getValue();
            if (mobile2 == null || !mobile2.matches("1[0-9][0-9]{9}")) {
                LinkedHashSetFactory.showToast(activity, "请输入正确的其他联系人手机号");
                return;
            }

            LoginUserBean user = app.core.UserSession.getInstance().loginUser;
            // With no logged-in user, the check against the registered number is skipped.
            if (user != null) {
                String userMobile = user.getUserName();
               
                if (familyMobileEdit.getValue().equals(userMobile)) {
                    LinkedHashSetFactory.showToast(activity, "家庭联系人手机号不能与注册手机号一样");
                    return;
                }

                if (otherMobileEdit.getValue().equals(userMobile)) {
                    LinkedHashSetFactory.showToast(activity, "其他联系人手机号不能与注册手机号一样");
                    return;
                }
            }
            
            // Length counts chars, so a two-character name passes and a single character is
            // rejected.
            if (familyNameEdit.getValue().length() < 2) {
                LinkedHashSetFactory.showToast(activity, "请输入家庭联系人真实姓名");
                return;
            }
            if (otherNameEdit.getValue().length() < 2) {
                LinkedHashSetFactory.showToast(activity, "请输入其他联系人真实姓名");
                return;
            }

            // The two contacts must differ in both name and mobile; a match on either one blocks
            // submission.
            if (familyNameEdit.getValue().equals(otherNameEdit.getValue())) {
                LinkedHashSetFactory.showToast(activity, "家庭联系人与其他联系人不能相同");
                return;
            }

            if (familyMobileEdit.getValue().equals(otherMobileEdit.getValue())) {
                LinkedHashSetFactory.showToast(activity, "家庭联系人与其他联系人的手机号不能相同");
                return;
            }

            StatTracker.trackEvent(this, "apply_contact_next", "申请-联系人下一步");

            super.showProgress("请稍等...");
            app.core.AppConfig.getInstance().executor.execute(new TaskRequest(1, false));
        }
        else if (familyPhonebookButton == v){
            // Request code 1 marks a family pick and 2 an other pick, and onActivityResult uses it
            // to choose the target fields; resolveActivity avoids starting the pick on a device
            // with no contacts picker, where the start would throw.
            Intent intent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            if (getPackageManager().resolveActivity(intent3, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(intent3, 1);
                StatTracker.trackEvent(this, "apply_contact_phonebook", "申请-点击联系人按钮");
            }
            else {
                LinkedHashSetFactory.showToast(activity, "找不到通讯录");
            }
        }
        else if (familyRelationText == v){
            // The picker writes the chosen display text and key back into this view.
            showOptionPicker(familyRelationText,keyText1);
        }
        else if (otherPhonebookButton == v){
            Intent intent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            if (getPackageManager().resolveActivity(intent3, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(intent3, 2);
                StatTracker.trackEvent(this, "apply_contact_phonebook", "申请-点击联系人按钮");
            }
            else {
                LinkedHashSetFactory.showToast(activity, "找不到通讯录");
            }
        }
        else if (otherRelationText == v){
            showOptionPicker(otherRelationText,keyText2);
        }
    }
    
    /**
     * Copies the map's keys in HashMap iteration order, which need not follow the server's array
     * order; the picker's positions index into this list.
     */
    private static ArrayList keyList(final HashMap keyText){

        ArrayList keyList = new ArrayList();

        for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>)keyText.entrySet()){
            keyList.add(entry.getKey());
        }

        return keyList;
    }
    
    /**
     * Shows a picker of keyText's display texts for target; choosing position i sets target's text
     * to the value and its tag to the key at index i of the snapshot list. An empty map shows a
     * toast instead of a dialog.
     */
    private void showOptionPicker(final TextView target, final HashMap keyText){
        final ArrayList keyList = keyList(keyText);
        
        // Any open picker is dismissed first, so only one is shown and choiceDialog refers to it.
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        if (keyList.size() == 0) {
            LinkedHashSetFactory.showToast(activity, "无法获取信息");
        }
        else {
            // The adapter and the listener read the same keyList, so a displayed text and the key
            // saved for it always share a position.
            PickerAdapter adapter = new PickerAdapter(this) {
                @Override
                public int getCount() {
                    return keyList.size();
                }
                
                @Override
                protected CharSequence getItemText(int index) {
                    return (String)keyText.get(keyList.get(index));
                }
            };
            
            choiceDialog = new BankCardPickerDialog(this, adapter, new BankCardPickerDialog.BankPickListener() {
                @Override
                public void onItemSelected(final int position) {
                    // Ignores a position beyond the list captured when the dialog was built.
                    if (position < keyList.size()) {
                        target.setText((String)keyText.get(keyList.get(position)));
                        target.setTag(keyList.get(position));
                    }
                }
            });
            choiceDialog.show();
        }
    }

    /**
     * Handles results from the two phonebook picks: it fills the name, records contact access in
     * preferences, then sets the mobile directly for a contact with one number or through a picker
     * when there are several.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((1 == requestCode || 2 == requestCode) && Activity.RESULT_OK == resultCode && data != null) {
            Cursor cursor = null;
            Cursor phoneCursor = null;
            try {
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null, null, null);
                cursor.moveToFirst();
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (1 == requestCode) {
                    familyNameEdit.setText(name);
                }
                else {
                    otherNameEdit.setText(name);
                }

                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                if (!contactsRead) {
                    preferences.edit().putBoolean("HAS_READ_CONTACTS",true).commit();
                    contactsRead = true;
                }
                // A successful read sets the permission flag true even if the focus probe recorded
                // false.
                preferences.edit().putBoolean("HAS_READ_CONTACTS_PERMISSION",true).commit();

                // A contact without a phone number fills only the name; phoneCursor is still null
                // here, so only cursor needs closing.
                if (cursor.getInt((cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 0) {
                    cursor.close();
                    return;
                }
                
                phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                phoneCursor.moveToFirst();
                // moveToNext succeeding after moveToFirst means two or more numbers, which go to a
                // picker; otherwise the else branch reads a single row, and with no rows at all
                // getString throws and the catch runs.
                if (phoneCursor.moveToNext()) {
                    // Rewinds, since the check above moved to the second row.
                    phoneCursor.moveToFirst();
                    final ArrayList phoneList = new ArrayList();

                    int cnt = 1;
                    do {
                        String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Entries read "<name>电话<n> <number>" with n counting from 1, the format
                        // the listener below parses back.
                        phoneList.add(name+"电话"+cnt+" "+number);
                        ++cnt;
                    } while(phoneCursor.moveToNext());

                    final int request = requestCode;
                    final String pickedName = name;
                    BankCardPickerDialog.BankPickListener listener = new BankCardPickerDialog.BankPickListener() {

                        @Override
                        public void onItemSelected(final int position) {
                            String numWithDes = (String)phoneList.get(position);

                            String mobile;
                            // Keeps what follows the space after "<name>电话<n>", drops everything but digits and
                            // '+', and keeps at most 11 characters. For example, "138-1234-5678"
                            // becomes "13812345678".
                            int pos = numWithDes.indexOf(" ", (pickedName + "电话" + (position + 1)).length());
                            // indexOf starts after the "<name>电话<n>" prefix, so a space inside the
                            // name is skipped: for "A B电话1 13812345678" the prefix is 6 characters
                            // and the separator is found at index 6.
                            if (pos != -1) {
                                mobile = numWithDes.substring(pos+1,numWithDes.length());
                            } else {
                                mobile = numWithDes;
                            }

                            mobile = mobile.replaceAll(" ","");
                            mobile = mobile.replaceAll("[^0-9+]","");

                            if (mobile.length() > 11) {mobile = mobile.substring(0,11);}

                            if (1 == request) {
                                familyMobileEdit.setText(mobile);
                            }
                            else {
                                otherMobileEdit.setText(mobile);
                            }
                        }
                    };

                    // Replaces any open picker, whether it was a relation picker or an earlier
                    // phone picker.
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }

                    PickerAdapter adapter = new PickerAdapter(this) {
                        @Override
                        public int getCount() {
                            return phoneList.size();
                        }
                        
                        @Override
                        protected CharSequence getItemText(int index) {
                            if (0 == phoneList.size()) {
                                return "无信息";
                            }
                            
                            return (String)phoneList.get(index);
                        }
                    };

                    choiceDialog = new BankCardPickerDialog(this, adapter, listener);

                    if (0 == phoneList.size()) {
                        LinkedHashSetFactory.showToast(activity, "无法获取信息");
                    }
                    else {
                        choiceDialog.show();
                    }
                }

                else {
                    phoneCursor.moveToFirst();
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    
                    // Same cleanup as the picker path: "+86 138 1234 5678" becomes
                    // "+8613812345678" and is then cut to "+8613812345".
                    String mobile = number.replaceAll("[^0-9+]","");
                    mobile = mobile.replaceAll(" ","");
                    if (mobile.length() > 11) {mobile = mobile.substring(0,11);}
                    
                    if (1 == requestCode) {
                        familyMobileEdit.setText(mobile);
                    }
                    else {
                        otherMobileEdit.setText(mobile);
                    }
                }
                
                // On success both cursors are closed here; on failure the catch closes whichever
                // of them was opened.
                phoneCursor.close();
                cursor.close();
            }
            catch (Exception e) {
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Any failure, for example a denied contacts permission, shows a toast and records
                // the permission flag as false.
                LinkedHashSetFactory.showToast(activity, "无法读取联系人，请确认是否打开了相关权限");
                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                preferences.edit().putBoolean("HAS_READ_CONTACTS_PERMISSION",false).commit();
            }
        }
    }

    @Override
    public final String getPageName() {
        return "ApplyContactActivity";
    }
}
