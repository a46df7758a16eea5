/*
 * Collects two contact people for a credit application: a name, an 11-digit mobile number and a
 * relationship for each, filled by typing, by picking from the device phonebook, or from a server
 * response. On creation a tag-2 request fetches saved contact data and the relationship option
 * lists, which onRequestSuccess stores in two key-to-label maps and uses to prefill the form. The
 * relationship views keep the label as text and the option key as tag. Every field change re-runs
 * updateSubmitButton, so the next-step button is enabled only when all six fields are non-empty.
 * Pressing it validates numbers and names, then starts a tag-1 request whose parameters
 * requestData builds with extra phonebook checks, and private preferences record whether phonebook
 * reads succeeded.
 */
package com.obverix.haoqidai.apply;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obverix.common.widget.TitleBar;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.EditMenu;
import util.EventTracker;
import util.OptionAdapter;
import util.PickerDialog;
import util.ResultDialog;
import util.ToastUtil;
import util.UserManager;
import util.ApiParams;
import util.MessageCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact person info page
 */
public class ContactPersonActivity extends BaseNetActivity {
    /**
     * Next step button
     */
    private Button nextStepButton;
    /**
     * Take name list button
     */
    private ImageButton takeNameListButton;
    /**
     * Contact person name input
     */
    private ZlEditText nameInput;
    /**
     * Contact person phone input
     */
    private ZlEditText phoneInput;
    /**
     * Relationship view
     */
    private TextView relationshipView;
    /**
     * Picker dialog
     */
    private PickerDialog pickerDialog;
    /**
     * Second take name list button
     */
    private ImageButton secondTakeNameListButton;
    /**
     * Second name input
     */
    private ZlEditText secondNameInput;
    /**
     * Second phone input
     */
    private ZlEditText secondPhoneInput;
    /**
     * Edit menu
     */
    private EditMenu editMenu;
    /**
     * Label view for the second contact's relationship; like the first one, its text is the shown
     * label and its tag the option key that requestData sends.
     */
    private TextView secondRelationshipView;
    /**
     * Becomes true after the first phonebook access in this instance, so the focus listener probes
     * the phonebook at most once; it starts false on every new instance regardless of the stored
     * preference.
     */
    boolean hasReadContacts = false;
    /**
     * Relationship options for the first contact, option key to display label, rebuilt from the
     * contactType array of the tag-2 response.
     */
    private Map<String, String> relationMap = new HashMap<String, String>();
    /**
     * Same as relationMap but for the second contact, rebuilt from the emergencyContactType array.
     */
    private Map<String, String> secondRelationMap = new HashMap<String, String>();
    /**
     * Edit mode flag
     */
    private boolean isEditMode;

    /**
     * Text watcher of input field
     */
    private TextWatcher textWatcher = new TextWatcher() {

        // Shared by all six input views, so an edit in any field re-evaluates whether the
        // next-step button can be enabled.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            updateSubmitButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_contact_person_info);

        nextStepButton = (Button) findViewById(R.id.contact_person_next_step_button);
        takeNameListButton = (ImageButton) findViewById(R.id.contact_person_info_take_name_list);
        nameInput = (ZlEditText) findViewById(R.id.contact_person_info_name);
        phoneInput = (ZlEditText) findViewById(R.id.contact_person_info_phone);
        relationshipView = (TextView) findViewById(R.id.contact_person_info_relationship);
        secondTakeNameListButton = (ImageButton) findViewById(R.id.second_contact_person_info_take_name_list);
        secondNameInput = (ZlEditText) findViewById(R.id.second_contact_person_info_name);
        secondPhoneInput = (ZlEditText) findViewById(R.id.second_contact_person_info_phone);
        secondRelationshipView = (TextView) findViewById(R.id.second_contact_person_info_relationship);

        // Both phone fields take 11 digits grouped 3+4+4; the rest of the class reads them through
        // getUnformattedText, so checks and requests see the bare digits.
        phoneInput.setFormatPattern(11, new int[]{3, 4, 4});
        secondPhoneInput.setFormatPattern(11, new int[]{3, 4, 4});

        // add textwatcher
        nameInput.input.addTextChangedListener(textWatcher);
        phoneInput.input.addTextChangedListener(textWatcher);
        // The relationship views are watched too, because picking an option or prefilling sets
        // their text in code and that must also update the button.
        relationshipView.addTextChangedListener(textWatcher);
        secondNameInput.input.addTextChangedListener(textWatcher);
        secondPhoneInput.input.addTextChangedListener(textWatcher);
        secondRelationshipView.addTextChangedListener(textWatcher);

        // onClickAntiFrequent tells these five views apart by comparing the clicked view with each
        // field.
        relationshipView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        takeNameListButton.setOnClickListener(this);
        secondRelationshipView.setOnClickListener(this);
        secondTakeNameListButton.setOnClickListener(this);
        getPreferences(Context.MODE_PRIVATE);
        // Probes the phonebook the first time either name field gains focus: it records that a
        // read was attempted, queries the contacts table, stores HAS_READ_CONTACTS_PERMISSION as
        // true if the first row has a non-empty display name, and stores false if anything throws;
        // a null cursor leaves that flag unchanged.
        View.OnFocusChangeListener ext = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !hasReadContacts) {
                    SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
                    // The guard is set before the query, so a failing query still uses up the
                    // single attempt for this instance.
                    sp.edit().putBoolean("HAS_READ_CONTACTS", true).commit();
                    hasReadContacts = true;
                    try {
                        // 读取通讯录联系人
                        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
                        Cursor cur = getContentResolver().query(contactUri,
                                null, null, null, null);
                        if (cur != null) {
                            try {
                            cur.moveToFirst();
                            String name = cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if (!TextUtils.isEmpty(name)) {
                                sp.edit()
                                        .putBoolean(
                                                "HAS_READ_CONTACTS_PERMISSION",
                                                true).commit();
                            }
                            } finally {
                                // Closed in finally so the cursor is released even when the column
                                // read throws and the outer catch stores false.
                                cur.close();
                            }
                        }
                    } catch (Exception e) {
                        // 未读取到手机通讯录，则认为应用未被授权
                        sp.edit()
                                .putBoolean("HAS_READ_CONTACTS_PERMISSION",
                                        false).commit();
                    }
                }
            }
        };
        // One listener instance serves both name fields, so the once-only guard is shared between
        // them.
        nameInput.setExtFocusListener(ext);
        secondNameInput.setExtFocusListener(ext);
        // Runs once on the empty form so the button starts disabled before any text arrives.
        updateSubmitButton();
        // 请求初始填充数据
        showLoading("请稍等...");
        // Tag 2 matches the default-parameter branch in requestData and the prefill branch in
        // onRequestSuccess.
        MyApplication.getInstance().threadPool.execute(new RequestThread(2, false));
        // Read from the launching intent; when true the button label changes, onResume adds no
        // title-bar edit entry, and a successful submit finishes the page.
        isEditMode = getIntent().getBooleanExtra("applyInfoEdit", false);

        if (isEditMode) {
            nextStepButton.setText("确认修改");
        }

    }

    /**
     * In normal mode each resume creates a new EditMenu and puts an edit entry on the right of the
     * title bar; tapping it switches that menu into edit mode and logs a tracking event.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 初始化编辑按钮
        if (!isEditMode) {
            // edit menu
            editMenu = new EditMenu(this);
            titleBar.setRightText("修改资料");
            titleBar.setRightTitleAreaOnClickListener(new TitleBar.OnTitleClickListener() {

                @Override
                public void onRightClick() {
                    editMenu.setEditMode(true);
                    EventTracker.trackEvent(ContactPersonActivity.this,
                            "apply_contact_editmenu", "申请-联系人修改资料按钮");
                }
            });
        }
    }

    /**
     * Update submit button state at run time
     */
    private void updateSubmitButton() {
        // Uses the unformatted text for the four inputs and the visible label for the two
        // relationship views, so a relationship counts as filled once its label shows. Example:
        // everything filled except the second phone keeps the button disabled.
        if (TextUtils.isEmpty(nameInput.getUnformattedText())
                || TextUtils.isEmpty(phoneInput.getUnformattedText())
                || TextUtils.isEmpty(relationshipView.getText())
                || TextUtils.isEmpty(secondNameInput.getUnformattedText())
                || TextUtils.isEmpty(secondPhoneInput.getUnformattedText())
                || TextUtils.isEmpty(secondRelationshipView.getText())) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }
    }

    /**
     * Builds request parameters by tag: 1 is the submit request, 2 the initial load, and any other
     * tag yields null.
     */
    @Override
    protected final HashMap<String, Object> requestData(int tag) throws JSONException {
        // data
        if (1 == tag) {
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            // Starts from the stored result of earlier phonebook reads; it is replaced with true
            // only if every query below completes without throwing.
            boolean hasPermission = sp.getBoolean(
                    "HAS_READ_CONTACTS_PERMISSION", false);
            int contactCount = 0;
            String phone = phoneInput.getUnformattedText();
            String secondPhone = secondPhoneInput.getUnformattedText();
            boolean hasContact = false;
            boolean hasSecondContact = false;
            try {
                // 读取通讯录联系人
                Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
                // Only the row count of the contacts table is used; the display name read from the
                // first row is discarded before the cursor is closed.
                Cursor cur = getContentResolver().query(contactUri, null, null,
                        null, null);
                if (cur != null) {
                    cur.moveToFirst();
                    contactCount = cur.getCount();
                    try {
                        cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    } finally {
                        cur.close();
                    }
                }
                // 搜索匹配手机号
                Cursor phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER },
                        "data1 = ?", new String[] { phone }, null);
                // A row count above zero means the first number is stored in the phonebook,
                // matched exactly on the data1 column against the unformatted digits.
                if (phoneCursor != null && phoneCursor.getCount() > 0) {
                    hasContact = true;
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
                // The same lookup repeated for the second contact's number, reusing the variable
                // after the first cursor was closed.
                phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER },
                        "data1 = ?", new String[] { secondPhone }, null);
                if (phoneCursor != null && phoneCursor.getCount() > 0) {
                    hasSecondContact = true;
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
                // Reached only when all queries ran; if one throws, the empty catch keeps the
                // stored flag and whatever count and match results were already set.
                hasPermission = true;
                // 已正确读取手机通讯录，认为应用已被授权
            } catch (Exception e) {
            }
            // Relationships are sent as the option keys held in the views' tags, not the labels,
            // and the booleans become "1" or "0". Example: 250 contacts, only the first number
            // found and all queries succeeding give "1", "0", "1", "250" for the four flag and
            // count arguments in that order.
            return ApiParams.buildContactParams(
                    nameInput.getUnformattedText(),
                    phoneInput.getUnformattedText(), relationshipView.getTag()
                            .toString(), hasContact ? "1" : "0",
                    secondNameInput.getUnformattedText(),
                    secondPhoneInput.getUnformattedText(),
                    secondRelationshipView.getTag().toString(), hasSecondContact ? "1"
                            : "0", hasPermission ? "1" : "0", String.valueOf(contactCount));
        }
        if (2 == tag) {
            return ApiParams.buildDefaultParams();
        }
        return null;
    }

    /**
     * Tag 1 finishes the page in edit mode or shows a result dialog otherwise, then posts message
     * 301 in both cases; tag 2 parses the initial data and prefills the form.
     */
    @Override
    protected final void onRequestSuccess(int tag, Object data) {
        if (1 == tag) {
            if (isEditMode) {
                this.finish();
            } else {
                ResultDialog resultDialog = new ResultDialog(this);
                resultDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }
                        });
                resultDialog.show();
            }
            MessageCenter.getInstance().post(301, (Object) null);
        } else if (2 == tag) {
            // contact person init
            try {
                // The payload is a JSON string whose contact field is itself JSON text, so it is
                // parsed twice; a parse failure of either is only printed and leaves the remaining
                // fields unfilled.
                JSONObject resultJsonObject = new JSONObject((String) data);
                String contactStr = resultJsonObject.optString("contact");
                // The maps are filled before the relation keys are looked up below so labels can
                // be resolved; a missing array leaves its map empty.
                fillRelationMap(resultJsonObject.optJSONArray("contactType"));
                fillSecondRelationMap(resultJsonObject.optJSONArray("emergencyContactType"));
                JSONObject contact = new JSONObject(contactStr);
                String name = contact.optString("contactName");
                String phone = contact.optString("contactMobile");
                String relationValue = contact.optString("relation");
                String name2 = contact.optString("contactNameSecond");
                String phone2 = contact.optString("contactMobileSecond");
                String relationValue2 = contact.optString("relationSecond");
                // Values are applied only when non-empty and not the literal text null, which
                // optString returns for JSON nulls; each setText fires the watcher and updates the
                // button.
                if (!TextUtils.isEmpty(name) && !name.equals("null")) {
                    nameInput.setText(name);
                }
                if (!TextUtils.isEmpty(phone) && !phone.equals("null")) {
                    phoneInput.setText(phone);
                }
                if (null != relationMap 
                        && !TextUtils.isEmpty(relationValue)
                        && !relationValue.equals("null")) {
                    // The label comes from the map and the key goes into the tag, matching what
                    // showOptionDialog stores on a pick.
                    relationshipView.setText(relationMap.get(relationValue));
                    relationshipView.setTag(relationValue);
                }
                if (!TextUtils.isEmpty(name2) && !name2.equals("null")) {
                    secondNameInput.setText(name2);
                }
                if (!TextUtils.isEmpty(phone2) && !phone2.equals("null")) {
                    secondPhoneInput.setText(phone2);
                }
                if (null != secondRelationMap
                        && !TextUtils.isEmpty(relationValue2)
                        && !relationValue2.equals("null")) {
                    secondRelationshipView.setText(secondRelationMap.get(contact.optString("relationSecond")));
                    secondRelationshipView.setTag(contact.optString("relationSecond"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces relationMap with the option list; each array element is read as text and reparsed,
     * and its key and value fields become one entry. Example: an element {"key":"k","value":"v"}
     * maps k to v; a repeated key keeps the last value and a null array leaves the map empty.
     */
    private void fillRelationMap(JSONArray relationTypes) throws JSONException {
        relationMap.clear();
        if (null == relationTypes) {
            return;
        }
        for (int i = 0; i < relationTypes.length(); ++i) {
            JSONObject typeItem = new JSONObject(relationTypes.optString(i));
            relationMap.put(typeItem.optString("key"), typeItem.optString("value"));
        }
    }

    /**
     * Same as fillRelationMap but fills secondRelationMap, so each contact has its own option set.
     */
    private void fillSecondRelationMap(JSONArray relationTypes) throws JSONException {
        secondRelationMap.clear();
        if (null == relationTypes) {
            return;
        }
        for (int i = 0; i < relationTypes.length(); ++i) {
            JSONObject typeItem = new JSONObject(relationTypes.optString(i));
            secondRelationMap.put(typeItem.optString("key"), typeItem.optString("value"));
        }
    }

    /**
     * For the next-step button the checks run in order and return at the first failure with a
     * single toast, so only the first problem is reported; passing all of them logs an event and
     * starts the tag-1 request on the thread pool.
     */
    @Override
    public
    void onClickAntiFrequent(View v) {
        if (nextStepButton == v) {
            String str = phoneInput.getUnformattedText();
            // Accepts exactly 11 digits starting with 1 and then 3, 4, 5, 7 or 8; for example
            // 13812345678 passes while 12812345678 and any 10-digit number fail.
            if (null == str || !str.matches("1[34578][0-9]{9}")) {
                ToastUtil.show(context, "请输入正确的联系人手机号");
                return;
            }
            str = secondPhoneInput.getUnformattedText();
            if (null == str || !str.matches("1[34578][0-9]{9}")) {
                ToastUtil.show(context, "请输入正确的紧急联系人手机号");
                return;
            }
            // Numbers equal to the logged-in user's name are rejected; with no logged-in user this
            // check is skipped.
            LoginUserBean loginUser = UserManager.getInstance().loginUser;
            if (null != loginUser) {
                if (phoneInput.getUnformattedText().equals(
                        loginUser.getUserName())) {
                    ToastUtil.show(context, "联系人手机号不能与注册手机号一样");
                    return;
                }
                if (secondPhoneInput.getUnformattedText().equals(
                        loginUser.getUserName())) {
                    ToastUtil.show(context, "紧急联系人手机号不能与注册手机号一样");
                    return;
                }
            }
            String first = nameInput.getUnformattedText();
            String second = secondNameInput.getUnformattedText();
            // A name shorter than two characters is rejected for either contact, with the same
            // message.
            if (first.length() < 2) {
                ToastUtil.show(context, "请输入联系人真实姓名");
                return;
            }
            if (second.length() < 2) {
                ToastUtil.show(context, "请输入联系人真实姓名");
                return;
            }
            // The two contacts must differ in both name and number, compared as exact strings.
            if (first.equals(second)) {
                ToastUtil.show(context, "家庭联系人与紧急联系人不能相同");
                return;
            }
            String phoneFirst = phoneInput.getUnformattedText();
            String phoneSecond = secondPhoneInput.getUnformattedText();
            if (phoneFirst.equals(phoneSecond)) {
                ToastUtil.show(context, "家庭联系人与紧急联系人的手机号不能相同");
                return;
            }
            // 下一步
            EventTracker.trackEvent(this, "apply_contact_next",
                    "申请-联系人下一步");
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));
        } else if (takeNameListButton == v) {
            // 点击获取通讯录列表按钮
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // Request code 1 marks the first contact and 2 the second; onActivityResult uses it to
            // choose which fields receive the picked name and number.
            startActivityForResult(intent, 1);
            EventTracker.trackEvent(this, "apply_contact_phonebook",
                    "申请-点击联系人按钮");
        } else if (relationshipView == v) {
            // 显示联系人关系选择
            showOptionDialog(relationshipView, relationMap);
        } else if (secondTakeNameListButton == v) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 2);
            EventTracker.trackEvent(this, "apply_contact_phonebook",
                    "申请-点击联系人按钮");
        } else if (secondRelationshipView == v) {
            // 显示联系人关系选择
            showOptionDialog(secondRelationshipView, secondRelationMap);
        }
    }

    /**
     * 获取map中的所有key
     *
     * @param <T>
     *            泛型参数
     * @param inputMap
     *            要处理的map
     * @return ArrayList<T> key列表
     */
    private static <T> ArrayList<T> keysOf(Map<T, ?> inputMap) {
        // Order follows the map's entry iteration, which for the HashMaps here is unsorted but
        // stable while the map is unchanged.
        ArrayList<T> resultList = new ArrayList<T>();
        for (Map.Entry<T, ?> e : inputMap.entrySet()) {
            resultList.add(e.getKey());
        }
        return resultList;
    }

    /**
     * Show relationship picker dialog
     *
     * @param target
     *            The view to put the result
     * @param options
     *            The key-to-label map of the options
     */
    private void showOptionDialog(final TextView target, final Map<String, String> options) {
        // The key list is built once and shared by the adapter and the pick listener, so a
        // position shown in the dialog maps to the same key when picked.
        final List<String> keys = keysOf(options);
        // Only one picker is kept; an open one is dismissed before the field is replaced.
        if (null != pickerDialog && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        // An empty map means no options were loaded, for example when the tag-2 response lacked
        // the array, so a toast is shown instead of an empty dialog.
        if (keys.size() == 0) {
            ToastUtil.show(context, "无法获取信息");
            return;
        }
        OptionAdapter adapter = new OptionAdapter(this) {

            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            protected CharSequence getItemText(int position) {
                return options.get(keys.get(position));
            }
        };
        pickerDialog = new PickerDialog(this, adapter,
                new PickerDialog.OnItemPickListener() {

                    @Override
                    public void onItemPick(int index) {
                        // The picked label becomes the text and its key the tag, which requestData
                        // later sends.
                        if (index < keys.size()) {
                            target.setText(options.get(keys.get(index)));
                            target.setTag(keys.get(index));
                        }
                    }
                });
        pickerDialog.show();
    }

    /**
     * Handles the phonebook pick started with request code 1 or 2; any other code, a cancel, or
     * missing data is ignored after the superclass call.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((1 == requestCode || 2 == requestCode) && Activity.RESULT_OK == resultCode
                && null != data) {
            Cursor cursor = null;
            Cursor phones = null;
            try {
                // handle picked contact data
                Uri contactData = data.getData();
                // The picked contact URI yields a row with the contact id and display name; the
                // name is written at once, before any phone lookup.
                cursor = getContentResolver().query(contactData, null,
                        null, null, null);
                cursor.moveToFirst();
                String num = cursor.getString(cursor
                        .getColumnIndex("_id"));
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (1 == requestCode) {
                    nameInput.setText(name);
                } else {
                    secondNameInput.setText(name);
                }
                // Set has read
                SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
                // A successful read sets both preference flags, so the next submit starts from
                // granted even before requestData queries again.
                if (!hasReadContacts) {
                    sp.edit().putBoolean("HAS_READ_CONTACTS", true).commit();
                    hasReadContacts = true;
                }
                sp.edit().putBoolean("HAS_READ_CONTACTS_PERMISSION", true)
                        .commit();
                // Get phone number
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 0) {
                    // Contacts without any phone number stop here; the finally block still closes
                    // the cursor.
                    return;
                }

                // Phone rows are selected by the contact id read from the _id column.
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + num, null, null);
                phones.moveToFirst();
                // Moving past the first row tests for at least two numbers; if so the cursor is
                // rewound and every number is offered in a picker, otherwise the single number is
                // set directly.
                if (phones.moveToNext()) {
                    phones.moveToFirst();
                    final ArrayList<String> phoneList = buildPhoneList(phones, name);
                    PickerDialog.OnItemPickListener phoneSelectListener = new PickerDialog.OnItemPickListener() {

                        @Override
                        public void onItemPick(int index) {
                            String phoneStr = phoneList.get(index);
                            // The entry was built by buildPhoneList as name + "电话" + index + " " +
                            // number, so everything after the first space following the last "电话"
                            // is the number. For example, "A电话2 13800000000" yields "13800000000".
                            String phone = phoneStr.substring(
                                    phoneStr.indexOf(' ', phoneStr.lastIndexOf("电话")) + 1);
                            if (1 == requestCode) {
                                phoneInput.setText(phone);
                            } else {
                                secondPhoneInput.setText(phone);
                            }
                        }
                    };
                    // As in showOptionDialog, an open picker is dismissed and replaced by the
                    // phone-number picker.
                    if (null != pickerDialog && pickerDialog.isShowing()) {
                        pickerDialog.dismiss();
                    }
                    OptionAdapter adapter = new OptionAdapter(this) {

                        @Override
                        public int getCount() {
                            return phoneList.size();
                        }

                        @Override
                        protected CharSequence getItemText(int position) {
                            if (0 == phoneList.size()) {
                                return "无信息";
                            }
                            return phoneList.get(position);
                        }
                    };
                    pickerDialog = new PickerDialog(this, adapter,
                            phoneSelectListener);
                    if (0 == phoneList.size()) {
                        ToastUtil.show(context, "无法获取信息");
                    } else {
                        pickerDialog.show();
                    }
                } else {
                    phones.moveToFirst();
                    // For rows of the Phone table, data1 holds the phone number.
                    String phone = phones.getString(phones.getColumnIndex("data1"));
                    if (1 == requestCode) {
                        phoneInput.setText(phone);
                    } else {
                        secondPhoneInput.setText(phone);
                    }
                }
                phones.close();
                cursor.close();
            } catch (Exception e) {
                // Any failure while reading, such as a denied permission or a missing column, is
                // shown as a toast and stored as no permission.
                ToastUtil.show(context, "无法读取联系人，请确认是否打开了相关权限");
                // 捕获到异常，认为应用未被授权
                SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
                sp.edit().putBoolean("HAS_READ_CONTACTS_PERMISSION", false)
                        .commit();
            } finally {
                // Closes whatever the early return or an exception left open; the isClosed checks
                // skip cursors already closed on the normal path.
                if (null != phones && !phones.isClosed()) {
                    phones.close();
                }
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 构造手机号信息显示
     */
    private static ArrayList<String> buildPhoneList(Cursor cursor, String name) {
        // Expects the cursor on its first row and walks to the end, numbering entries from 1.
        // Example: for name A with two numbers x and y it yields "A电话1 x" and "A电话2 y", a format
        // the parsing in onActivityResult depends on.
        ArrayList<String> phoneList = new ArrayList<String>();
        int i = 1;
        do {
            String phoneNum = cursor.getString(cursor.getColumnIndex("data1"));
            phoneList.add(name + "电话" + i + " " + phoneNum);
            i++;
        } while (cursor.moveToNext());
        return phoneList;
    }
}
