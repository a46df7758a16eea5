/*
 * Replaces the system soft keyboard with a KeyboardDialog for this text field, and keeps the typed
 * value as an encrypted copy while the field shows either the plain text or asterisks. A focus
 * gain or a touch posts a delayed SHOW_DIALOG message to ShowDialogHandler, which builds the
 * dialog from Intent extras and gives it InputHandler. Messages arriving at InputHandler insert a
 * character, replace the whole value, close the keyboard or shift the layout up. The shared flag
 * keyboardShowing stops a second dialog from opening, and closeKeyboard clears it. sourceText
 * holds the encrypted value that getPlainText decrypts.
 */
package com.obverix.common.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obverix.haoqidai.activity.base.BaseActivity;
import com.obverix.hqdapp.R;

import java.lang.reflect.Method;

import common.CryptoUtil;
import common.KeyboardDialog;
import common.ParentDialog;

/**
 * 定制可以自己弹出键盘的EditText控件<br>
 * 该类继承自android.widget.EditText<br>
 * 当CmbEditText获取焦点时，将自动显示屏幕键盘<br>
 * 当CmbEditText失去焦点时，将自动隐藏屏幕键盘<br>
 */
public class CmbEditText extends EditText {

    public boolean disableKeyboard = false;

    public boolean showKeyboard = false;

    /**
     * 键盘类型*/
    private int keyboardType = 0;

    /**
     * 输入长度*/
    private int maxLength = 0;

    /**
     * 密码模式标志*/

    private boolean passwordMode = false;

    /**
     * True from the moment ShowDialogHandler starts opening the dialog until closeKeyboard runs;
     * focus, touch, back-key and layout code all branch on it.
     */
    private boolean keyboardShowing = false;

    private InputHandler inputHandler = null;// 接收键盘对话框输入的Handler

    /**
     * Encrypted copy of the current value, written by InputHandler case 1 and by setSrcText;
     * getPlainText decrypts it, so the text on screen can be asterisks without losing the real
     * value.
     */
    private String sourceText = null;
    private ShowDialogHandler dialogHandler = null;
    private ParentDialog parentDialog = null;

    /**
     * Pixels by which the content view or the host dialog is moved up while the keyboard is open;
     * set in InputHandler case 3 and undone in case 2.
     */
    private int scrollOffset = 0;
    /**
     * Null unless the context is a BaseActivity; when null, every layout-shifting step is skipped.
     */
    private View contentView;// 主界面根布局
    public String safeKey = null;// 使用自定义密钥时设置

    KeyboardDialog dialog;// 键盘弹出类

    public CmbEditText(Context context) {
        super(context);
        init();
    }

    /**
     * init runs before the XML attributes are read; keyboardType, maxLength and passwordMode are
     * only read later, when the dialog is built, so this order is harmless.
     */
    public CmbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        readStyleAttributes(context, attrs);
    }

    public CmbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        readStyleAttributes(context, attrs);
    }

    /**
     * Reads styleable indices 0, 1 and 2 with defaults 0, 0 and true, so an unset password
     * attribute still means password mode; any exception is printed and leaves the fields as they
     * were.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CmbEditText);
            this.keyboardType = ta.getInteger(0, 0);
            this.maxLength = ta.getInteger(1, 0);
            this.passwordMode = ta.getBoolean(2, true);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            this.inputHandler = new InputHandler();
            this.dialogHandler = new ShowDialogHandler();
            // Must run before listeners are attached, so that a focus gain never brings up the
            // system keyboard next to the custom dialog.
            disableSoftInput();// 禁用系统默认输入法
            // Masked display is the default, which matches textVisible starting as false.
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            Context con = getContext();
            if (con instanceof BaseActivity)// 仅在BaseActivity中获取主界面根布局
                contentView = ((BaseActivity) con).findViewById(R.id.myContent);
            // Both listeners lead to the same delayed show, and ShowDialogHandler removes
            // duplicates, so a tap that also gives focus opens one dialog.
            setOnFocusChangeListener(new FocusListener());
            setOnTouchListener(new ContentTouchListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnFocusChangeListener externalFocusListener = null;

    public void setExtFocusListener(View.OnFocusChangeListener externalFocusListener) {
        this.externalFocusListener = externalFocusListener;
    }

    /**
     * 禁用新版本Android提供的浮动软键盘
     */
    private void disableSoftInput() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Up to API level 10 the type is forced to TYPE_NULL; newer levels instead hide the
        // window's soft input and turn off show-on-focus.
        if (currentapiVersion <= 10) {
            setInputType(InputType.TYPE_NULL);
        } else {
            Context ctx = getContext();
            try {
                ((Activity) ctx).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
            }
            try {
                // Each of the two method names is tried in its own try block, so whichever one
                // this platform has gets called and a missing one is ignored.
                Method softInputOnFocusMethod = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                softInputOnFocusMethod.setAccessible(true);
                softInputOnFocusMethod.invoke(this, false);
            } catch (Exception e) {
            }
            try {
                Method showSoftInputOnFocusMethod = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                showSoftInputOnFocusMethod.setAccessible(true);
                showSoftInputOnFocusMethod.invoke(this, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setInputType(int type) {
        // The argument is ignored and type 0 (TYPE_NULL) is always passed on, so no caller can
        // give the view a system input type.
        super.setInputType(0);
    }

    // 私有焦点变化侦听类
    final class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                try {// 隐藏系统软键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    IBinder iBinder = getWindowToken();
                    if (iBinder != null) {
                        imm.hideSoftInputFromWindow(iBinder, 0);
                    }
                } catch (Exception e) {
                }
                // The cursor is moved to the end both through the view and through the Spannable,
                // so new characters are appended.
                setSelection(length());
                CharSequence cs = getText();
                if (cs instanceof Spannable) {
                    Spannable spanText = (Spannable) cs;
                    Selection.setSelection(spanText, cs.length());
                }
                if (!keyboardShowing) {
                    // The 100 ms delay lets the focus change finish before the dialog takes over;
                    // the message is skipped while the keyboard is already up.
                    dialogHandler.sendEmptyMessageDelayed(ShowDialogHandler.SHOW_DIALOG, 100);
                }
            } else {
                closeKeyboard();
            }
            // The external listener is called after this widget's own handling, for both gaining
            // and losing focus.
            if (externalFocusListener != null) {
                externalFocusListener.onFocusChange(view, hasFocus);
            }
        }
    }

    // 私有触摸事件侦听类
    final class ContentTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setSelection(length());
            CharSequence cs = getText();
            if (cs instanceof Spannable) {
                Spannable spanText = (Spannable) cs;
                Selection.setSelection(spanText, cs.length());
            }
            if (!keyboardShowing) {
                dialogHandler.sendEmptyMessageDelayed(ShowDialogHandler.SHOW_DIALOG, 100);
            }
            // Returning false lets EditText keep handling the touch, including taking focus.
            return false;
        }
    }

    public final class InputHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // case 0 appends one character: the int "KeyCode" is cast to char and inserted
                    // at the selection start.
                    if (CmbEditText.this != null) {
                        CmbEditText.this.requestFocus();
                        Bundle bundle = msg.getData();
                        int keyCode = bundle.getInt("KeyCode");
                        CmbEditText.this.getText().insert(getSelectionStart(), Character.toString((char) keyCode));
                    }
                    break;
                case 1:
                    if (CmbEditText.this != null) {
                        CmbEditText.this.requestFocus();
                        Bundle bundle = msg.getData();
                        final String keyString = bundle.getString("KeyString");
                        CharSequence s = keyString;
                        int inputLength = keyString.length();
                        // case 1 replaces the whole value with "KeyString": it is stored
                        // encrypted, and unless textVisible the field shows one asterisk per
                        // character, e.g. "1234" appears as "****".
                        sourceText = CryptoUtil.encrypt(keyString, false);
                        if (!CmbEditText.this.textVisible) {
                            StringBuilder sb = new StringBuilder();
                            s = sb;
                            for (int i = 0; i < inputLength; i++) {
                                sb.append("*");
                            }
                        }
                        CmbEditText.this.setText(s);
                        CharSequence cs = CmbEditText.this.getText();
                        if (cs instanceof Spannable) {
                            Spannable spanText = (Spannable) cs;
                            Selection.setSelection(spanText, cs.length());
                        }
                    }
                    break;
                case 2:
                    // case 2 closes the keyboard, then returns early if the activity was destroyed
                    // (isDestroyed exists only from API 17), so no layout work touches dead views.
                    closeKeyboard();
                    if (CmbEditText.this.getContext() instanceof Activity) {
                        Activity act = (Activity) CmbEditText.this.getContext();
                        if (Build.VERSION.SDK_INT >= 17 && act.isDestroyed()) {
                            return;
                        }
                    }
                    if (contentView != null) {
                        // The layout listener is removed before the content is put back at top 0;
                        // otherwise it could shift it again.
                        contentView.removeOnLayoutChangeListener(layoutListener);
                        contentView.layout(0, 0, contentView.getWidth(), contentView.getHeight());
                    }
                    if (parentDialog != null && parentDialog.isShowing()) {
                        Window dialogWindow = parentDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // Adds back the scrollOffset that case 3 subtracted, returning the host
                        // dialog to its earlier position.
                        lp.y += scrollOffset;
                        dialogWindow.setAttributes(lp);
                    }
                    break;
                case 3:
                    // case 3 treats msg.arg1 as a screen y limit: if the field's bottom is below
                    // it, the offset is the overlap plus 2 px; e.g. top 1500, height 100, arg1
                    // 1200 gives 1600 − 1200 + 2 = 402.
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int y = location[1] + getHeight();
                    if (y > msg.arg1) {
                        scrollOffset = y - msg.arg1 + 2;
                    } else {
                        scrollOffset = 0;
                    }
                    if (parentDialog != null) {
                        Context ctx = CmbEditText.this.getContext();
                        if (ctx instanceof Activity) {
                            // Inside a host dialog the first result is replaced by half the space
                            // below arg1, e.g. decor height 1920 and arg1 1200 give (1920 − 1200)
                            // / 2 = 360.
                            scrollOffset = (((Activity) ctx).getWindow().getDecorView().getHeight() - msg.arg1) / 2;
                        } else {
                            WindowManager wm = (WindowManager) CmbEditText.this.getContext().getSystemService(Context.WINDOW_SERVICE);
                            scrollOffset = (wm.getDefaultDisplay().getHeight() - msg.arg1) / 2;
                        }
                    }
                    if (contentView != null && parentDialog == null) {
                        // The content view is moved up only outside a dialog; the layout listener
                        // is registered so a relayout cannot quietly undo the shift.
                        contentView.layout(0, -scrollOffset, contentView.getWidth(), contentView.getHeight());
                        contentView.addOnLayoutChangeListener(layoutListener);
                    }
                    if (parentDialog != null) {
                        Window dialogWindow = parentDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.y -= scrollOffset;
                        dialogWindow.setAttributes(lp);
                    }
                    if (contentView != null) {
                        // From here on, a tap on the content outside this field closes the
                        // keyboard; closeKeyboard removes this listener again.
                        contentView.setOnTouchListener(new OutsideTouchListener());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final class OutsideTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            if (keyboardShowing) {
                int action = arg1.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int height = getHeight();
                    int width = getWidth();
                    // Strict comparisons mean a touch exactly on the field's edge counts as
                    // outside. Only ACTION_DOWN is checked, and an outside touch is consumed.
                    boolean touch = (arg1.getRawX() > location[0] && arg1.getRawX() < location[0] + width
                            && arg1.getRawY() > location[1] && arg1.getRawY() < location[1] + height);
                    if (!touch) {
                        CmbEditText.this.closeKeyboard();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    final class ShowDialogHandler extends Handler {
        /**
         * 显示键盘对话框的消息代码
         */
        public static final int SHOW_DIALOG = 345;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ShowDialogHandler.SHOW_DIALOG:
                    // Pending duplicates from focus and touch are dropped, so only one dialog is
                    // built per burst.
                    dialogHandler.removeMessages(ShowDialogHandler.SHOW_DIALOG);
                    if (!keyboardShowing) {
                        // The flag is set before the dialog is built, so a second message that
                        // arrives in the meantime does nothing.
                        keyboardShowing = true;
                        try {
                            InputMethodManager imm = (InputMethodManager) CmbEditText.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            IBinder iBinder = CmbEditText.this.getWindowToken();
                            if (iBinder != null) {
                                imm.hideSoftInputFromWindow(iBinder, 0);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            CmbEditText.this.setCursorVisible(true);
                            CmbEditText.this.setFocusable(true);
                            CmbEditText.this.requestFocus();
                            Intent intent = new Intent();
                            intent.putExtra("IsPassword", CmbEditText.this.passwordMode);
                            intent.putExtra("Hint", CmbEditText.this.getHint());
                            intent.putExtra("KeyboardType", CmbEditText.this.keyboardType);
                            intent.putExtra("Length", CmbEditText.this.maxLength);
                            // OldText is the decrypted value, so the dialog starts from the real
                            // text and not from the asterisks.
                            intent.putExtra("OldText", CmbEditText.this.getPlainText());
                            intent.putExtra("UseHandler", true);
                            dialog = KeyboardDialog.create(CmbEditText.this.getContext(), intent, inputHandler);
                            dialog.show();
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing on detach or on hide dismisses the dialog before this view's window goes away.
        if (keyboardShowing) {
            closeKeyboard();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            if (keyboardShowing) {
                closeKeyboard();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyboardShowing) {
            // While the keyboard is up, Back only closes it and is consumed; otherwise EditText
            // handles it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeKeyboard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭键盘对话框
     */
    public final void closeKeyboard() {
        // Pending show requests are removed first, so a show queued before a quick focus loss
        // cannot reopen the dialog.
        dialogHandler.removeMessages(ShowDialogHandler.SHOW_DIALOG);
        if (dialog != null) {
            // The dialog reference is cleared only when it was showing; a dialog that is not
            // showing keeps its reference.
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        if (contentView != null) {
            contentView.setOnTouchListener(null);
        }
        keyboardShowing = false;
    }

    /**
     * 如果在对话框中，需要判断宿主对话框
     */
    public void setInDialog(ParentDialog parent) {
        parentDialog = parent;
    }

    // 键盘显示时保持主界面上移，隐藏后恢复原位
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (keyboardShowing && top == 0 && scrollOffset > 0) {
                contentView.layout(0, -scrollOffset, contentView.getWidth(), contentView.getHeight());
            } else {
                if (!keyboardShowing) {
                    contentView.layout(0, 0, contentView.getWidth(), contentView.getHeight());
                }
            }
        }
    };

    /**
     * 注册自定义安全密钥
     */
    public void setSafeKey(String safeKey) {
        this.safeKey = safeKey;
    }

    /**
     * 设置输入框显示的文本
     */
    public void setSrcText(String text) {
        // null is treated as an empty string, so the encrypted copy and the shown text always
        // exist.
        text = (text == null) ? "" : text;
        sourceText = CryptoUtil.encrypt(text, false);
        if (dialog != null) {
            if (dialog.isShowing()) {
                // An open dialog's own display is updated too, so it shows the same value as the
                // field.
                dialog.displayText.setText(text);
            }
        }
        if (textVisible) {
            CmbEditText.this.setText(text);
        } else {
            int len = text.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append("*");
            }
            CmbEditText.this.setText(sb);
        }
        CharSequence spanText = getText();
        if (spanText instanceof Spannable) {
            Spannable spantext = (Spannable) spanText;
            Selection.setSelection(spantext, spantext.length());
        }
    }

    private boolean textVisible = false;

    /**
     * 设置密码是否显示
     */
    public void setTextVisible(boolean isVisible) {
        // Returns at once when nothing changes, which avoids rewriting text and moving the cursor.
        if (isVisible == textVisible) return;
        textVisible = isVisible;
        // The plain value is read before the display is replaced, since the field may hold
        // asterisks that cannot be turned back into text.
        String text = getPlainText();
        if (textVisible) {
            CmbEditText.this.setText(text);
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            int len = text.length();
            // The transformation method is switched together with the text, so the masked state
            // stays consistent in both directions.
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append("*");
            }
            CmbEditText.this.setText(sb);
        }
        CharSequence spanText = getText();
        if (spanText instanceof Spannable) {
            Spannable spantext = (Spannable) spanText;
            Selection.setSelection(spantext, spantext.length());
        }
    }

    /**
     * 获取明文
     */
    public final String getPlainText() {
        // The decrypted copy is used whenever one is stored; otherwise the text on screen is
        // returned as it is, which is "" for an empty field.
        if (sourceText != null && !"".equals(sourceText)) {
            return CryptoUtil.decrypt(sourceText);
        } else {
            if (getText().length() > 0) {
                return getText().toString();
            } else {
                return "";
            }
        }
    }
}
