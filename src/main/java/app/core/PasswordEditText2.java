/*
 * Password field that blocks the system soft keyboard and opens a SafeKeyboardDialog instead,
 * whose messages MessageHandler turns into edits. The real value is kept only as srcText, built
 * with CryptoUtil.rsaEncrypt, while the widget's own text shows either the plain value or one
 * asterisk per character depending on textVisible; getPassword decrypts srcText to rebuild it. A
 * touch or gaining focus posts a delayed message to HideHandler, which hides the system keyboard
 * and opens the dialog. Losing focus, the back key, hiding or detaching closes it. While open, the
 * field is lifted above the keyboard by moving the parent dialog window or the activity's decor
 * view, and a touch outside the field closes it.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obverix.hqdapp.R;

import java.lang.reflect.Method;

/**
 * 密码输入框，支持弹出键盘
 * 
 */
public class PasswordEditText2 extends EditText {

	/**
	 * Current keyboard dialog; set by HideHandler and cleared in hidePopup.
	 */
	private SafeKeyboardDialog popup;
	/**
	 * Decor view of the host Activity, or null when the context is not an Activity; used to shift
	 * the layout and to catch outside touches.
	 */
	private View decorView;
	
	/**
	 * Passed to SafeKeyboardDialog.open each time the dialog is created.
	 */
	private int keyboardType = 0; // 键盘类型
	/**
	 * 0 means no limit; checked in setSrcText and when keys are inserted.
	 */
	private int maxLength = 0; // 最大长度

	private boolean allowKeyboard = false; // 是否允许系统键盘

	/**
	 * Prevents a second open and gates the back key, outside touches and the layout listener.
	 */
	private boolean popupShowing = false; // 是否显示

	private MessageHandler messageHandler = null;
	/**
	 * Null or empty makes getPassword fall back to the displayed text.
	 */
	private String srcText = null; // 加密后的输入内容
	private HideHandler hideHandler = null;

	private Dialog dialog = null; // 父级对话框

	/**
	 * Pixels the field or dialog was moved up by message 3, undone by message 2.
	 */
	private int scrollOffset = 0; // 界面上移距离
	
	public String safeKey = null; // 安全码

	private boolean textVisible = false; // 是否显示文字

	/**
	 * Gets focus changes after the internal listener has run, because setOnFocusChangeListener
	 * stores the listener here instead of replacing the internal one.
	 */
	private View.OnFocusChangeListener extFocusListener = null; // 扩展焦点监听器

	public PasswordEditText2(Context context) {
		super(context);
		init();
	}

	/**
	 * 从xml构造
	 */
	public PasswordEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Attributes are read after init, so XML values overwrite the field defaults.
		readAttributes(context, attrs);
	}

	/**
	 * 从xml构造
	 */
	public PasswordEditText2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		readAttributes(context, attrs);
	}
	

	/**
	 * 初始化属性
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray;
		try {
			typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.PasswordEditText);
			// Missing attributes give 0 for both keyboard type and length.
			keyboardType = typedArray.getInteger(R.styleable.PasswordEditText_KeyBoardType, 0);
			maxLength = typedArray.getInteger(R.styleable.PasswordEditText_Length, 0);
			allowKeyboard = typedArray.getBoolean(R.styleable.PasswordEditText_isPassword, true);
			typedArray.recycle();
		} catch (Exception e) {
			LogUtil2.error("PasswordEditText", e);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		try {
			messageHandler = new MessageHandler();
			hideHandler = new HideHandler();
			setSingleLine(true);
			// Runs before the listeners are attached so the system keyboard is suppressed from the
			// start.
			disableSoftInput();
			setTransformationMethod(PasswordTransformationMethod.getInstance());

			Context c = getContext();
			if (c instanceof Activity) {
				decorView = ((Activity) c).getWindow().getDecorView();
			}

			// super is needed because this class's setOnFocusChangeListener only stores an
			// external listener; the internal one must be registered on the view itself.
			super.setOnFocusChangeListener(new FocusChangeListener());
			setOnTouchListener(new InputTouchListener());
			addTextChangedListener(textWatcher);
			setLongClickable(false);
			// Long press and the selection action mode are turned off; every callback refuses, so
			// no copy or paste menu appears.
			setCustomSelectionActionModeCallback(new ActionMode.Callback() {

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}
			});
		} catch (Exception e) {
			LogUtil2.error("PasswordEditText", e);
		}
	}

	public void setExtFocusListener(View.OnFocusChangeListener extFocusListener) {
		this.extFocusListener = extFocusListener;
	}

	@Override
	public View.OnFocusChangeListener getOnFocusChangeListener() {
		return extFocusListener;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		this.extFocusListener = l;
	}

    
	/**
	 * 禁用系统键盘
	 */
	private void disableSoftInput() {
		// API 10 and below get a null input type; newer versions hide the window's soft input and
		// call the hide-on-focus setters by reflection, each attempt ignoring failures so a
		// missing method is skipped.
		if (Build.VERSION.SDK_INT <= 10) {
			setInputType(InputType.TYPE_NULL);
		} else {
			try {
				((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} catch (Exception e) {
			}
			
			Class<EditText> cls = EditText.class;
			Method setSoftInputShownOnFocus;
			try {
				setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus",
						boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(this, false);
			} catch (Exception e) {
			}

			try {
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus",
						boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(this, false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置最大长度 设置为0时不限制最大长度
	 */
	public void setMaxLength(int value) {
		this.maxLength = value;
	}

	/**
	 * 设置键盘类型
	 */
	public void setKeyBoardType(int value) {
		this.keyboardType = value;
	}

	@Override
	public void setInputType(int type) {
		// Every requested type becomes TYPE_NULL, so callers cannot turn a text input type back
		// on.
		super.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * 隐藏弹出键盘
	 */
	public final void hidePopup() {
		// Drops a pending open request so the dialog is not reopened right after closing.
		hideHandler.removeMessages(345);
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		}
		if(decorView != null) {
			// Removes the outside-touch listener added by message 3.
			decorView.setOnTouchListener(null);
		}
		popupShowing = false;
	}

	/**
	 * 设置父级对话框
	 */
	public void setInDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility != VISIBLE) {
			if (popupShowing) {
				hidePopup();
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (popupShowing) {
			hidePopup();
		}
	}

	//响应返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (popupShowing && keyCode == KeyEvent.KEYCODE_BACK) {
			hidePopup();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * 设置源文本
	 * @param text 源文本
	 */
	public void setSrcText(String text) {
		if (text == null) {
			text = "";
		}
		// Longer text is cut, e.g. "1234567" with maxLength 6 becomes "123456".
		if (maxLength > 0 && text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		// srcText is updated before setText, so the text watcher sees matching lengths and leaves
		// the display alone.
		srcText = CryptoUtil.rsaEncrypt(text, false);
		if (textVisible) {
			setText(text);
		} else {
			int len = text.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				sb.append("*");
			}
			setText(sb);
		}
		Editable ea = getText();
		Selection.setSelection(ea, ea.length());
	}

	/**
	 * 设置是否可见
	 */
	public void setTextVisible(boolean b) {
		if (b == textVisible) {
			return;
		}
		textVisible = b;
		// The plain value is read before the display changes, because getPassword may fall back to
		// the displayed text.
		String text = getPassword();
		if (textVisible) {
			setText(text);
			setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			int len = text.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				sb.append("*");
			}
			setText(sb);
			setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		Editable ea = getText();
		Selection.setSelection(ea, ea.length());
	}

	/**
	 * 获取密码原文
	 */
	public final String getPassword() {
		// Without a stored value, whatever the widget shows is returned as the password.
		if (srcText == null || "".equals(srcText)) {
			if (getText().length() > 0) {
				return getText().toString();
			} else {
				return "";
			}
		}
		return CryptoUtil.rsaDecrypt(srcText);
	}
	
	public void setSafeKey(String key) {
		this.safeKey = key;
	}

	/**
	 * 系统键盘处理器
	 * 
	 */
	final class HideHandler extends Handler {

		private PasswordEditText2 owner = PasswordEditText2.this;

		public HideHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 345: {
					// Touch and focus can both post this message; clearing the queue and checking
					// popupShowing opens only one dialog.
					owner.hideHandler.removeMessages(345);
					if (!owner.popupShowing) {
						owner.popupShowing = true;
						try {
							InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							IBinder token = owner.getWindowToken();
							if (token != null) {
								imm.hideSoftInputFromWindow(token, 0);
							}
						} catch (Exception e) {
						}
						
						try {
							owner.setCursorVisible(true);
							owner.setFocusable(true);
							owner.requestFocus();
							// The dialog gets messageHandler, so its key presses come back to this
							// field.
							owner.popup = SafeKeyboardDialog.open(owner
									.getContext(), owner.keyboardType,
									owner.messageHandler);
							owner.popup.show();
						} catch (Exception e) {
							LogUtil2.error("PasswordEditText", e);
						}
					}
				}
					break;
			}
		}
	}

	/**
	 * 软键盘事件处理器
	 *
	 */
	final class MessageHandler extends Handler {

		private PasswordEditText2 owner = PasswordEditText2.this;

		public MessageHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			// Codes: 0 is one key in arg1, 1 is a full string under KeyString, 2 closes, 3
			// positions against a screen y in arg1.
			switch (msg.what) {
			case 0: {
				//值编码
				owner.requestFocus();
				int value = msg.arg1;
				
				// Keeps the text watcher from rebuilding the display while both copies are edited;
				// turned back on after srcText is rewritten.
				owner.syncEnabled = false;
				StringBuilder temp = new StringBuilder(owner.getPassword());
				Editable showText = owner.getEditableText();
				int len = temp.length();
				// If display and value lengths differ, the display is rebuilt and the cursor moved
				// to the end before editing.
				if (temp.length() != showText.length()) {
					if (owner.textVisible) {
						owner.setText(temp);
					} else {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < temp.length(); i++) {
							sb.append("*");
						}
						owner.setText(sb);
					}
					Editable ea = owner.getText();
					Selection.setSelection(ea, ea.length());
					showText = owner.getEditableText();
				}
				boolean hasSelection = owner.getSelectionStart() != owner
						.getSelectionEnd();

				int start = owner.getSelectionStart();
				int end = owner.getSelectionEnd();

				// With maxLength 6 and a 6-character value, inserts are ignored but replacing a
				// selection still works, since it never grows the value.
				boolean maxLengthReached = (owner.maxLength != 0)
						&& (owner.maxLength <= len);

				// -5 deletes the selection, or the character before the cursor; at position 0
				// nothing changes.
				if (value == -5) {
					if (end > 0) {
						if (hasSelection) {
							temp.delete(start, end);
							showText.delete(start, end);
						} else {
							temp.delete(end - 1, end);
							showText.delete(end - 1, end);
						}
					}
				} else if (value == 128) {
					// 128 puts the euro sign in place of the selection, or inserts it at the
					// cursor.
					if (hasSelection) {
						temp.replace(start, end, "€");
						String add = owner.textVisible ? "€" : "*";
						showText.replace(start, end, add);
					} else if (!maxLengthReached) {
						temp.insert(end, "€");
						String add = owner.textVisible ? "€" : "*";
						showText.insert(end, add);
					}
				} else {
					// Any other value is cast to a char and inserted the same way; a hidden
					// display always gets one asterisk.
					if (hasSelection) {
						temp.replace(start, end, Character
								.toString((char) value));
						String add = owner.textVisible ? Character
								.toString((char) value) : "*";
						showText.replace(start, end, add);
					} else if (!maxLengthReached) {
						temp.insert(end, Character.toString((char) value));
						String add = owner.textVisible ? Character
								.toString((char) value) : "*";
						showText.insert(end, add);
					}
				}
				// The whole edited value is encrypted again.
				owner.srcText = CryptoUtil.rsaEncrypt(temp.toString(), false);
				owner.syncEnabled = true;
				break;
			}
			case 1: { //文本
				owner.requestFocus();
				Bundle bundle = msg.getData();
				String text = bundle.getString("KeyString");
				int len = text.length();
				// Replaces the whole value and moves the cursor to the end.
				owner.srcText = CryptoUtil.rsaEncrypt(text, false);
				String showText = text;
				if (!owner.textVisible) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len; i++) {
						sb.append("*");
					}
					showText = sb.toString();
				}
				owner.setText(showText);
				Editable ea = owner.getText();
				Selection.setSelection(ea, ea.length());
				break;
			}
			case 2: { //关闭
				owner.hidePopup();
				// Undoes message 3: the dialog window moves back down by scrollOffset, or the
				// decor view stops reapplying the shift and is laid out at 0.
				if (owner.dialog != null) {
					Window window = owner.dialog.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					params.y += owner.scrollOffset;
					window.setAttributes(params);
				} else if (owner.decorView != null && owner.decorView.isAttachedToWindow()) {
					owner.decorView.removeOnLayoutChangeListener(owner.layoutListener);
					owner.decorView.layout(0, 0, owner.decorView.getWidth(), owner.decorView.getHeight());
				}
				break;
			}
			case 3: { //定位
				int bottom = msg.arg1;
				int[] location = new int[2];
				getLocationOnScreen(location);
				// Example: field top at screen y 800 and height 100 give maxBottom 900; arg1 700
				// gives a shift of 900 - 700 + 2 = 202, while arg1 950 gives 0.
				int maxBottom = location[1] + getHeight();
				if (maxBottom > bottom) {
					owner.scrollOffset = maxBottom - bottom + 2;
				} else {
					owner.scrollOffset = 0;
				}
				// Inside a dialog the shift is half the space below arg1 instead: a decor height
				// of 1800 and arg1 1000 give (1800 - 1000) / 2 = 400.
				if (owner.dialog != null) {
					Context c = getContext();
					if (c instanceof Activity) {
						owner.scrollOffset = (((Activity) c).getWindow().getDecorView().getHeight() - bottom) / 2;
					} else {
						owner.scrollOffset = (((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - bottom) / 2;
					}
				}
				if (owner.dialog != null) {
					Window window = owner.dialog.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					params.y -= owner.scrollOffset;
					window.setAttributes(params);
				} else if (owner.decorView != null) {
					// Setting the decor view's top to -scrollOffset lifts the whole screen; the
					// layout listener reapplies it when a later layout puts the top back at 0.
					owner.decorView.layout(0, - owner.scrollOffset, owner.decorView.getWidth(), owner.decorView.getHeight());
					owner.decorView.addOnLayoutChangeListener(owner.layoutListener);
				}
				if (owner.decorView != null) {
					// Touches anywhere on the decor view now reach OutsideTouchListener until
					// hidePopup clears it.
					owner.decorView.setOnTouchListener(new OutsideTouchListener());
				}
				break;
			}
			}
		}
	}

	/**
	 * While the dialog is open, re-applies the shift whenever a layout resets the top to 0; once
	 * closed, lays the decor view out at 0.
	 */
	private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (popupShowing) {
				if (top == 0 && scrollOffset > 0) {
					decorView.layout(0, -scrollOffset,decorView.getWidth(), decorView.getHeight());
				}
			} else {
				decorView.layout(0, 0,decorView.getWidth(), decorView.getHeight());
			}
		}
	};
	
	/**
	 * 空白处点击事件监听器
	 *
	 */
	final class OutsideTouchListener implements View.OnTouchListener {

		private PasswordEditText2 owner = PasswordEditText2.this;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (owner.popupShowing && action == MotionEvent.ACTION_DOWN) {
				final int[] location = new int[2];
				getLocationOnScreen(location);
				final int mHeight = getHeight();
				final int mWidth = getWidth();
				// The point must lie strictly inside the field's screen rectangle; touches on its
				// edges count as outside.
				boolean click = event.getRawX() > location[0] && event.getRawX() < location[0]+mWidth && event.getRawY() > location[1] && event.getRawY() < location[1]+mHeight;
				if (!click) {
					owner.hidePopup();
				}
			}
			// Returns false so the touch still reaches the views beneath.
			return false;
		}
	}
	
	/**
	 * 文本框点击事件监听器
	 *
	 */
	final class InputTouchListener implements View.OnTouchListener {

		private PasswordEditText2 owner = PasswordEditText2.this;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			if (!owner.popupShowing) {
				// Same 100 ms request as the focus path; HideHandler merges the two.
				owner.hideHandler.sendEmptyMessageDelayed(345, 100);
			}
			return false;
		}
	}
	
	/**
	 * 焦点变化事件监听器
	 *
	 */
	final class FocusChangeListener implements View.OnFocusChangeListener {

		private PasswordEditText2 owner = PasswordEditText2.this;

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus hides any system keyboard and queues the dialog; losing focus closes
			// it, and the external listener is told in both cases.
			if (hasFocus) {
				try {
					InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					IBinder token = owner.getWindowToken();
					if (token != null) {
						imm.hideSoftInputFromWindow(token, 0);
					}
				} catch (Exception e) {
				}
				
				if (!owner.popupShowing) {
					owner.hideHandler.sendEmptyMessageDelayed(345, 100);
				}
			} else {
				owner.hidePopup();
			}
			if (extFocusListener != null) {
				extFocusListener.onFocusChange(v, hasFocus);
			}
		}
	}

	/**
	 * False only while MessageHandler applies a key press.
	 */
	private boolean syncEnabled = true;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// If the display length differs from the decrypted value, the display is rebuilt from
			// the value, undoing outside edits; the setText call re-enters this watcher, but the
			// lengths then match.
			if (PasswordEditText2.this.syncEnabled) {
				String temp = getPassword();
				if (s.length() != temp.length()) {
					if (textVisible) {
						PasswordEditText2.this.setText(temp);
					} else {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < temp.length(); i++) {
							sb.append("*");
						}
						PasswordEditText2.this.setText(sb);
					}
					Editable ea = PasswordEditText2.this.getText();
					Selection.setSelection(ea, ea.length());
				}
			}
		}
	};
}
