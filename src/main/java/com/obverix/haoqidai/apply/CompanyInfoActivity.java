/*
 * Collects the workplace and home-address part of a credit application, fills it from the server
 * on open, and submits it. onCreate wires watchers that enable the next button only when six
 * fields are filled, search company names after a pause in typing via uiHandler, suggest email
 * suffixes for the chosen company, and insert a dash into phone numbers by area prefix. Network
 * work runs through RequestThread with numeric ids: requestData builds each id's parameters and
 * onRequestSuccess handles its result. A successful submit (102) chains into a whitelist check
 * (106), which then checks location or asks the user before moving on. The company and home area
 * views keep the selected area id in their tags, and submit reads those tags.
 */
package com.obverix.haoqidai.apply;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.haoqidai.doman.address.City;
import com.obverix.haoqidai.doman.address.County;
import com.obverix.haoqidai.doman.address.Province;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import core.AddressPickerDialog;
import core.ApiParams;
import core.AppConstants;
import core.Analytics;
import core.CommonDialog;
import core.FileHelper;
import core.LoadingDialog;
import core.LocationHelper;
import core.MessageCenter;
import core.StorageManager;
import core.TipDialog;
import core.ToastUtil;

import org.json.JSONException;

public class CompanyInfoActivity extends BaseNetActivity {

	/**
	 * Read from the "applyInfoEdit" extra; when true the button reads 确认修改 and a passing flow
	 * finishes this screen instead of opening the contact step.
	 */
	private boolean isEditMode = false;
	private LoadingDialog loadingDialog2;
	/**
	 * Kept so onDestroy can dismiss the not-in-whitelist prompt if it is still open.
	 */
	private TipDialog whiteListDialog;
	/**
	 * Refreshed from LocationHelper on address focus, on submit and in requestData; hasLocation
	 * reads only this field, so it must be refreshed first.
	 */
	Location lastLocation;
	/**
	 * Together with submitted, decides which analytics event onDestroy sends.
	 */
	private boolean lbsWarningShown = false;
	private boolean submitted = false;

	//  工作单位信息
	TextView companyLocation;
	private Button nextStepButton;
	ZlEditText companyNameInput;
	ZlEditText companyAddressInput;
	ZlEditText companyEmailInput;

	//  联系电话
	private ZlEditText companyPhoneInput;

	//  现居住地址
	private TextView liveAreaView;
	private ZlEditText liveDetailInput;

	/**
	 * Finds the views, attaches watchers and click handlers, then starts the prefill request 105.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.apply_credit_title);
		setContentView(R.layout.activity_company_info);

		companyLocation = (TextView) findViewById(R.id.company_info_company_location);
		nextStepButton = (Button) findViewById(R.id.company_info_next_step_button);
		companyNameInput = (ZlEditText) findViewById(R.id.company_info_company_name);
		companyAddressInput = (ZlEditText) findViewById(R.id.company_info_company_address);
		companyPhoneInput = (ZlEditText) findViewById(R.id.company_info_company_phone);
		companyEmailInput = (ZlEditText) findViewById(R.id.company_info_company_email);
		liveAreaView = (TextView) findViewById(R.id.live_area);
		liveDetailInput = (ZlEditText) findViewById(R.id.live_detail_address);

		// 检测按钮状态
		liveAreaView.addTextChangedListener(textChangedWatcher);
		companyLocation.addTextChangedListener(textChangedWatcher);
		// ZlEditText exposes its editable field as input, so watchers go on input; the two area
		// TextViews take the watcher directly.
		liveDetailInput.input.addTextChangedListener(textChangedWatcher);
		companyNameInput.input.addTextChangedListener(textChangedWatcher);
		companyAddressInput.input.addTextChangedListener(textChangedWatcher);
		companyPhoneInput.input.addTextChangedListener(textChangedWatcher);
		companyEmailInput.input.addTextChangedListener(textChangedWatcher);

		// 公司地址获取焦点时尝试获取定位
		companyAddressInput.setExtFocusListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Re-reads the cached fix on every focus change, but asks for a refresh only when
				// the fix is missing and the field is gaining focus, so losing focus never starts
				// one.
				lastLocation = LocationHelper.getInstance().getLastLocation();
				boolean hasLocation = hasLocation();
				if (!hasLocation && hasFocus) {
					LocationHelper.getInstance().refreshLocation();
				}
			}

		});

		
		// 查询公司信息
		companyNameInput.input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removing the pending 201 restarts the one-second timer on each change, so a
				// search fires only after a second without edits.
				uiHandler.removeMessages(201);
				// suppressCompanySearch is false right after the name is set by prefill or by
				// picking from the list; that change schedules no search and turns the flag back
				// to true, so the programmatic text does not reopen the list. Typing under two
				// characters also resets it to true.
				if (s.length() >= 2 && suppressCompanySearch) {
					uiHandler.sendEmptyMessageDelayed(201, 1000);
				} else {
					suppressCompanySearch = true;
				}
			}

		});

		companyEmailInput.input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Suggests suffixes only while the typed text has no '@'. The company picked from
				// the list (the name field's tag) must still match the name exactly; otherwise any
				// open popup is closed.
				if (s.length() > 0 && !s.toString().contains("@")) {
					CompanyBean tag = (CompanyBean) companyNameInput.getTag();
					// 公司名称须与所选公司一致才提示邮箱后缀
					if (tag == null
							|| !companyNameInput.getUnformattedText().equals(tag.getCompanyName())) {
						if (emailPopup != null && emailPopup.isShowing()) {
							emailPopup.dismiss();
						}
						return;
					}
					String temp = tag.getCompanyEmail();
					if (TextUtils.isEmpty(temp)) {
						if (emailPopup != null && emailPopup.isShowing()) {
							emailPopup.dismiss();
						}
						return;
					}
					final String[] ss = temp.split(";");
					if (ss == null || ss.length == 0) {
						if (emailPopup != null && emailPopup.isShowing()) {
							emailPopup.dismiss();
						}
						return;
					}
					// With the popup already open, only the rows are redrawn so they show the
					// current typed prefix.
					if (emailPopup != null && emailPopup.isShowing()) {
						if (emailAdapter != null) {
							emailAdapter.notifyDataSetChanged();
						}
					} else {
						emailAdapter = new BaseAdapter() {

							@Override
							public int getCount() {
								return ss.length;
							}

							@Override
							public Object getItem(int position) {
								return ss[position];
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								if (convertView == null) {
									convertView = new TextView(CompanyInfoActivity.this);
									TextView txtView = ((TextView) convertView);
									txtView.setPadding(getResources().getDimensionPixelSize(R.dimen.content_margin), 0, 0, 0);
									txtView.setGravity(Gravity.CENTER_VERTICAL);
									// Rows here are four pixels shorter than the standard row
									// height used by the company list.
									txtView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.textview_min_height) - 4);
									txtView.setHeight(getResources().getDimensionPixelSize(R.dimen.textview_min_height) - 4);
									txtView.setBackgroundResource(R.drawable.lz_item_singlel_bg);
								}
								((TextView) convertView).setText(companyEmailInput.getUnformattedText() + ss[position]);
								return convertView;
							}

						};
						emailPopup = new ListPopupWindow(CompanyInfoActivity.this, null, 0);
						emailPopup.setAdapter(emailAdapter);
						emailPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Picking a row replaces the field with prefix plus suffix; that
								// text contains '@', so the watcher's else branch then closes the
								// popup.
								String txt = companyEmailInput.getUnformattedText() + ss[position];
								companyEmailInput.setText(txt);
								emailPopup.dismiss();
							}
						});
						emailPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.company_email_popup_bg));
						// Width is the screen width minus the content margin on both sides; the
						// negative offset of one corner radius pulls the popup up against the
						// field.
						int width = getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.content_margin) * 2;
						emailPopup.setWidth(width);
						emailPopup.setVerticalOffset(-getResources().getDimensionPixelSize(R.dimen.corn_radius));
						// INPUT_METHOD_NEEDED keeps the keyboard up so the user can keep typing
						// while suggestions show.
						emailPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
						emailPopup.setAnchorView(companyEmailInput.input);
						emailPopup.show();
						// ListPopupWindow creates its list view only when shown, so the selector
						// is set after show().
						emailPopup.getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
					}
				} else {
					if (emailPopup != null && emailPopup.isShowing()) {
						emailPopup.dismiss();
					}
					return;
				}

			}

		});

		companyPhoneInput.input.addTextChangedListener(new TextWatcher() {

			// pasted marks a change that replaced the whole content at once; deleting marks a
			// one-character deletion so a dash the user removes is not put straight back.
			boolean pasted = false;
			boolean deleting = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 可能是填入从剪贴板中的内容
				if(count > 5 && s.length() == count) {
					pasted = true;
				} else {
					pasted = false;
				}
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (count == 1 && after == 0) {
					deleting = true;
				} else {
					deleting = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int type = 0;
				// 删除相关不做处理
				if (deleting)
					return;
				// 全号码4位前缀及3位前缀判定
				if (s.length() == 4) {
					type = getPrefixType(s.subSequence(0, 2).toString());
					if (type == 2) {
						s.insert(4, "-");
					}
				} else if (s.length() == 3) {
					type = getPrefixType(s.subSequence(0, 2).toString());
					if (type == 1) {
						s.insert(3, "-");
					}
				} else if(pasted) { // 一次性填入的整串号码，一般来自剪贴板
					// 前缀判定
					type = getPrefixType(s.subSequence(0, 2).toString());
					if(type == 1) {
						if(s.charAt(3) != '-') {
							s.insert(3, "-");
						}
					} else if(type == 2) {
						if(s.charAt(4) != '-') {
							s.insert(4, "-");
						}
					}
				}
			}

		});

		companyLocation.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		companyLocation.setOnClickListener(this);
		liveAreaView.setOnClickListener(this);
		// Starts disabled because the fields are empty until the prefill arrives.
		updateNextButtonState();

		isEditMode = getIntent().getBooleanExtra("applyInfoEdit", false);

		// The prefill result arrives in onRequestSuccess under id 105 and fills every field.
		showLoading("请稍等...");
		MyApplication.getInstance().threadPool.execute(new RequestThread(105, false));
		if ( isEditMode ) {
			nextStepButton.setText("确认修改");
		}
		
		// Stores can_get_lbs as true in the app-private preferences the first time; commit writes
		// synchronously.
		SharedPreferences shared = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		if (!shared.getBoolean("can_get_lbs", false)) {
			shared.edit().putBoolean("can_get_lbs", true).commit();
		}
		
	}

	/**
	 * Dismisses open dialogs with the screen, and reports analytics only when the location warning
	 * was shown, split by whether a submit was started.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog2 != null) {
			loadingDialog2.dismiss();
			loadingDialog2 = null;
		}
		if (whiteListDialog != null) {
			whiteListDialog.dismiss();
			whiteListDialog = null;
		}
		if (lbsWarningShown) {
			if (submitted) {
				Analytics.onEvent(this, "apply_com_lbs_warn_submit", "申请-公司信息弹出lbs警告并修改后提交");
			} else {
				Analytics.onEvent(this, "apply_com_lbs_warn_notsubmit", "申请-公司信息弹出lbs警告但没提交");
			}
		}

	}

	/**
	 * Needs six non-empty fields; the phone field is optional and not checked.
	 */
	private void updateNextButtonState() {
		if (TextUtils.isEmpty(companyNameInput.getUnformattedText())
				|| TextUtils.isEmpty(companyAddressInput.getUnformattedText())
				|| TextUtils.isEmpty(companyEmailInput.getUnformattedText())
				|| TextUtils.isEmpty(companyLocation.getText().toString())
				|| TextUtils.isEmpty(liveAreaView.getText())
				|| TextUtils.isEmpty(liveDetailInput.getUnformattedText())) {
			nextStepButton.setEnabled(false);
		} else {
			nextStepButton.setEnabled(true);
		}
	}

	/**
	 * Shared by seven views; every change re-evaluates the button.
	 */
	private TextWatcher textChangedWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateNextButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Builds the request parameters for each id; an unknown id yields an empty map.
	 */
	@Override
	protected final HashMap<String, Object> requestData(int id) throws JSONException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (102 == id) {
			// 提交公司信息，附带定位经纬度
			String lbs_longitude = "";
			String lbs_latitude = "";
			// Read fresh so the submitted coordinates come from the latest fix; both stay empty
			// strings when there is none.
			lastLocation = LocationHelper.getInstance().getLastLocation();
			if (lastLocation != null) {
				lbs_longitude = String.valueOf(lastLocation.getLongitude());
				lbs_latitude = String.valueOf(lastLocation.getLatitude());
			}
			// Area ids come from the tags set by the picker, the prefill or a company pick; a null
			// or empty tag falls back to "440300".
			String areaId = TextUtils.isEmpty((String) companyLocation.getTag()) ? "440300" : (String) companyLocation.getTag();
			String houseAreaId = TextUtils.isEmpty((String) liveAreaView.getTag()) ? "440300" : (String) liveAreaView.getTag();

			result = ApiParams.submitCompanyInfo(companyNameInput.getUnformattedText(), areaId,
					companyAddressInput.getUnformattedText(), companyEmailInput.getUnformattedText(),
					companyPhoneInput.getUnformattedText(), lbs_longitude, lbs_latitude,
					liveDetailInput.getUnformattedText(), houseAreaId);
		} else if (105 == id) {
			result = ApiParams.getCompanyInfo();
		} else if (106 == id) {
			// The whitelist check sends getValue() of the email field, unlike the other requests,
			// which use getUnformattedText().
			result = ApiParams.checkWhiteList(companyEmailInput.getValue());
		} else if (107 == id) {
			return ApiParams.searchCompany(companyNameInput.getUnformattedText());
		}
		return result;
	}

	/**
	 * Runs the follow-up for each finished request: chaining, form filling, whitelist decision or
	 * search results.
	 */
	@Override
	protected final void onRequestSuccess(int id, Object data) {
		// A successful submit starts the whitelist check under the loading dialog and posts
		// message 301 through MessageCenter.
		if (102 == id) {
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool.execute(new RequestThread(106, false));
			MessageCenter.getInstance().send(301, (Object) null);
		} else if (105 == id) {
			if ( data == null ) {
				return ;
			}
			CompanyBean bean = (CompanyBean) data;
			// Cleared before the name is set so the prefill does not start a company search.
			suppressCompanySearch = false;

			// 显示工作单位信息
			companyNameInput.setText(bean.getCompanyName());
			companyAddressInput.setText(bean.getCompanyAddress());
			// The label joins province, city and area, skipping empty parts, and is set only if
			// something remains; the tag is set regardless, possibly to null.
			StringBuilder sb = new StringBuilder();
			sb.append(TextUtils.isEmpty(bean.getProvince()) ? "" : bean.getProvince());
			sb.append(TextUtils.isEmpty(bean.getCity()) ? "" : bean.getCity());
			sb.append(TextUtils.isEmpty(bean.getArea()) ? "" : bean.getArea());
			if (!TextUtils.isEmpty(sb)) {
				companyLocation.setText(sb);
			}
			companyLocation.setTag(bean.getAreaId());

			// 显示现居住地信息
			StringBuilder sb2 = new StringBuilder();
			sb2.append(TextUtils.isEmpty(bean.getHouseProvinceName()) ? "" : bean.getHouseProvinceName());
			sb2.append(TextUtils.isEmpty(bean.getHouseCityName()) ? "" : bean.getHouseCityName());
			sb2.append(TextUtils.isEmpty(bean.getHouseAreaName()) ? "" : bean.getHouseAreaName());
			if (!TextUtils.isEmpty(sb2)) {
				liveAreaView.setText(sb2);
			}
			liveAreaView.setTag(bean.getHouseAreaId());
			liveDetailInput.setText(bean.getHouseAddress());
			companyPhoneInput.setText(bean.getTelphone());
			companyEmailInput.setText(bean.getCompanyEmail());

		} else if (106 == id) {
			// A whitelisted company moves on when a location is known and shows the location
			// warning otherwise; a company not on the list gets a dialog whose 继续 moves on anyway
			// and whose cancel leaves the user on the form.
			boolean targetClass = (Boolean) (data);
			if ( targetClass ) {
				boolean hasLocation = hasLocation();
				if ( hasLocation ) {
					openContactOrFinish();
				} else {
					showLocationWarning();
				}
			} else {
				whiteListDialog = new TipDialog(CompanyInfoActivity.this, 2);
				whiteListDialog.message = whiteListDialog.getContext().getResources().getString(R.string.company_not_in_white_list);
				whiteListDialog.confirmListener = new CommonDialog.OnButtonClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onButtonClick(CommonDialog dialog) {
						Analytics.onEvent(CompanyInfoActivity.this, "apply_com_not_white_go_on", "申请-公司白名单提示继续按钮");
						dialog.dismiss();
						openContactOrFinish();
					}

				};
				whiteListDialog.confirmText = "继续";
				whiteListDialog.cancelListener = new CommonDialog.OnButtonClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onButtonClick(CommonDialog dialog) {
						dialog.dismiss();
						Analytics.onEvent(CompanyInfoActivity.this, "apply_com_not_white_cancel", "申请-公司白名单提示取消按钮");
					}

				};
				whiteListDialog.show();
			}
		} else if (107 == id) {
			final ArrayList<CompanyBean> list = (ArrayList<CompanyBean>) data;
			// Search results can arrive after the screen is closed, so nothing is shown then.
			if (destroyed) {
				return;
			}
			// Each result set replaces the open list with a new popup; an empty result only closes
			// it.
			if (list.size() > 0) {
				if (companyListPopup != null && companyListPopup.isShowing()) {
					companyListPopup.dismiss();
				}
				BaseAdapter adapter = new BaseAdapter() {

					@Override
					public int getCount() {
						return list.size();
					}

					@Override
					public Object getItem(int position) {
						return list.get(position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = new TextView(CompanyInfoActivity.this);
							TextView txtView = ((TextView) convertView);
							txtView.setPadding(getResources().getDimensionPixelSize(R.dimen.content_margin), 0, 0, 0);
							txtView.setGravity(Gravity.CENTER_VERTICAL);
							txtView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.textview_min_height));
							txtView.setHeight(getResources().getDimensionPixelSize(R.dimen.textview_min_height));
							txtView.setBackgroundResource(R.drawable.lz_item_center_bg);
						}
						((TextView) convertView).setText(list.get(position).getCompanyName());
						convertView.setTag(list.get(position));
						return convertView;
					}

				};
				companyListPopup = new ListPopupWindow(this);
				companyListPopup.setAdapter(adapter);
				companyListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.company_select_popup_bg));
				int width = getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.content_margin) * 2;
				companyListPopup.setWidth(width);
				// Fits four rows plus a corner radius at top and bottom; longer lists scroll.
				int height = getResources().getDimensionPixelSize(R.dimen.textview_min_height) * 4 + getResources().getDimensionPixelSize(R.dimen.corn_radius) * 2;
				companyListPopup.setHeight(height);
				companyListPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Suppresses the search the name change would trigger, fills address and
						// area only when the company provides them, and stores the company on the
						// name field for the email suggestions.
						suppressCompanySearch = false;
						CompanyBean bean = list.get(position);
						companyNameInput.setText(bean.getCompanyName());
						if (!TextUtils.isEmpty(bean.getCompanyAddress())) {
							companyAddressInput.setText(bean.getCompanyAddress());
						}
						if (!TextUtils.isEmpty(bean.getAreaId())) {
							StringBuilder area = new StringBuilder();
							area.append(TextUtils.isEmpty(bean.getProvince()) ? "" : bean.getProvince());
							area.append(TextUtils.isEmpty(bean.getCity()) ? "" : bean.getCity());
							area.append(TextUtils.isEmpty(bean.getArea()) ? "" : bean.getArea());
							companyLocation.setText(area);
							companyLocation.setTag(bean.getAreaId());
						}
						companyNameInput.setTag(bean);
						companyListPopup.dismiss();
					}
				});
				companyListPopup.setAnchorView(this.companyNameInput.input);
				companyListPopup.show();
			} else {
				if (companyListPopup != null && companyListPopup.isShowing()) {
					companyListPopup.dismiss();
				}
			}
		}
	}

	/**
	 * In edit mode a passing flow closes this screen; otherwise it opens ContactPersonActivity and
	 * leaves this one on the stack.
	 */
	private void openContactOrFinish() {
		if (isEditMode) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ContactPersonActivity.class);
			this.startActivity(intent);
		}
	}
	/**
	 * Treats a missing fix, or one with both coordinates within 0.01 of zero, as no location:
	 * (0.005, 0.003) counts as missing, (0.005, 22.5) as present.
	 */
	final boolean hasLocation() {
		boolean hasLocation = true;
		if ( lastLocation == null ||
				(Math.abs(lastLocation.getLongitude()) < 0.01f &&
						Math.abs(lastLocation.getLatitude()) < 0.01f) ) {
			hasLocation = false;
		}
		return hasLocation;
	}
	/**
	 * Marks the warning for the onDestroy analytics; the confirm button tries to open the system
	 * location settings, ignores any failure, and closes the dialog either way.
	 */
	private void showLocationWarning() {
		lbsWarningShown = true;
		TipDialog mLocationDialog = new TipDialog(CompanyInfoActivity.this, 1);
		mLocationDialog.message = "无法定位您所在城市信息将影响贷款额度的审批，请您到系统设置打开手机定位服务，将易财通应用“允许访问位置信息”设置为开通。";
		mLocationDialog.confirmText = "确定";
		mLocationDialog.confirmListener = new CommonDialog.OnButtonClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onButtonClick(CommonDialog dialog) {
				try {
					Intent mIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					CompanyInfoActivity.this.startActivity(mIntent);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		};
		mLocationDialog.show();
	}

	/**
	 * Takes the first two digits: 01 and 02 give 1 (dash after three digits), any other leading 0
	 * gives 2 (dash after four), anything else 0 (no dash).
	 */
	static int getPrefixType(String pre) {
		if(pre.startsWith("01")) {
			return 1;
		} else if(pre.startsWith("02")) {
			return 1;
		} else if(pre.startsWith("0")) {
			return 2;
		}
		return 0;
	} 
	
	ListPopupWindow companyListPopup = null;
	boolean suppressCompanySearch = true;
	ListPopupWindow emailPopup = null;
	BaseAdapter emailAdapter = null;

	/**
	 * Handles only 201, the delayed company search; the name length is checked again because the
	 * text may have changed during the delay.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				if (companyNameInput.getUnformattedText().length() >= 2) { //至少两个字符就要搜
					MyApplication.getInstance().threadPool.execute(new RequestThread(107, true));
				} else {
					if (companyListPopup != null && companyListPopup.isShowing()) {
						companyListPopup.dismiss();
					}
				}

				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onClickAntiFrequent(View view) {
		if (view == nextStepButton) {
			boolean pass = false ;
			String email = companyEmailInput.getUnformattedText() ;
			String[] emailSplits = email.split("@") ;
			if ( 2 == emailSplits.length ) {
				String[] domain = emailSplits[1].split("\\.") ;
				if ( domain.length >= 2 ) {
					pass = true ;
				}
			}
			if ( !pass ) {
				ToastUtil.show(currentContext ,"邮箱格式错误，请重新输入");
				return ;
			}
			// Accepts two to sixty characters inclusive, though the message mentions only the
			// minimum.
			if (companyNameInput.getUnformattedText().length() > 60 ||
					companyNameInput.getUnformattedText().length() < 2) {
				ToastUtil.show(currentContext ,"公司名称不得少于2个字符，请重新输入");
				return;
			}
			if (companyAddressInput.getUnformattedText().length() > 60 ||
					companyAddressInput.getUnformattedText().length() < 2) {
				ToastUtil.show(currentContext ,"公司详细地址不得少于2个字符，请重新输入");
				return;
			}
			if (liveDetailInput.getUnformattedText().length() > 60 ||
					liveDetailInput.getUnformattedText().length() < 2) {
				ToastUtil.show(currentContext ,"居住地详细地址不得少于2个字符，请重新输入");
				return;
			}

			// 先尝试拿一下当前位置
			boolean hasLocation = hasLocation();
			// Without a fix it asks for a refresh and re-reads at once; if that still gives no
			// usable fix, it shows the warning and does not submit.
			if (!hasLocation) {
				LocationHelper.getInstance().refreshLocation();
				lastLocation = LocationHelper.getInstance().getLastLocation();
				hasLocation = hasLocation();
				if ( !hasLocation ) {
					showLocationWarning();
					return ;
				}
			}
			Analytics.onEvent(this, "apply_com_next", "申请-公司信息下一步");
			showLoading("请稍等...");
			// Marked as submitted once the request is dispatched, before its result is known.
			MyApplication.getInstance().threadPool.execute(new RequestThread(102, false));
			submitted = true;
		} else if (companyLocation == view) {
			// The picker gets the cached city data when the cache file exists, or null otherwise;
			// the tag takes the id of the most specific level chosen.
			AddressPickerDialog picker = null ;
			if ( new FileHelper(StorageManager.getInstance().rootPath +"/cache").exists(AppConstants.CITY_DATA_KEY)) {
				String cache = StorageManager.getInstance().readCache(AppConstants.CITY_DATA_KEY) ;
				picker = new AddressPickerDialog(this, cache) ;
			} else {
				picker = new AddressPickerDialog(this, null) ;
			}
			picker.listener = new AddressPickerDialog.OnSelectListener() {
				@Override
				public void onSelect(Province province, City city, County county) {
					StringBuilder text = new StringBuilder() ;
					text.append( province != null ? province.getAreaName() : "" ) ;
					text.append( city != null ?  city.getAreaName() : "" ) ;
					text.append( county != null ?  county.getAreaName() : "" ) ;
					companyLocation.setText(text) ;
					if ( county != null ) companyLocation.setTag(county.getAreaId()) ;
					else if ( city != null ) companyLocation.setTag(city.getAreaId()) ;
					else if ( province != null ) companyLocation.setTag(province.getAreaId()) ;
				}
			} ;
			picker.showPicker() ;
		} else if (liveAreaView == view) {
			// Same picker flow for the home area, writing into liveAreaView's text and tag.
			AddressPickerDialog picker = null ;
			if ( new FileHelper(StorageManager.getInstance().rootPath +"/cache").exists(AppConstants.CITY_DATA_KEY)) {
				String cache = StorageManager.getInstance().readCache(AppConstants.CITY_DATA_KEY) ;
				picker = new AddressPickerDialog(this, cache) ;
			} else {
				picker = new AddressPickerDialog(this, null) ;
			}
			picker.listener = new AddressPickerDialog.OnSelectListener() {
				@Override
				public void onSelect(Province province, City city, County county) {
					StringBuilder text = new StringBuilder() ;
					text.append( province != null ? province.getAreaName() : "" ) ;
					text.append( city != null ?  city.getAreaName() : "" ) ;
					text.append( county != null ?  county.getAreaName() : "" ) ;
					liveAreaView.setText(text) ;
					if ( county != null ) liveAreaView.setTag( county.getAreaId() ) ;
					else if ( city != null ) liveAreaView.setTag( city.getAreaId() ) ;
					else if ( province != null ) liveAreaView.setTag( province.getAreaId() ) ; 
				}
			} ;
			picker.showPicker() ;
		}
	}

}
