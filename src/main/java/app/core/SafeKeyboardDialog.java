/*
 * Shows an in-app keyboard as a bottom dialog and reports key presses to a Handler callback
 * instead of going through an input method. One static instance is kept: open dismisses any
 * visible one and builds a new one, which the caller must still show. The constructor loads every
 * layout and picks the starting one from keyboardMode. onKey then switches layouts and drives a
 * three-state shift on the letter layout. The callback receives what 0 with a key code, what 3
 * with the keyboard's screen y once it is laid out, and what 2 when the dialog stops.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.obverix.hqdapp.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SafeKeyboardDialog extends Dialog {
	/**
	 * Most recently opened dialog; dismissCurrent and onStop clear it, so a stopped dialog is not
	 * dismissed again.
	 */
	private static SafeKeyboardDialog current;

	private Context context;
	private KeyboardHandler handler = new KeyboardHandler(this);
	private KeyboardView keyboardView;
	private View qwertyDivider, nineGridDivider;
	private Keyboard numberKeyboard;
	private Keyboard numberSymbolsKeyboard;
	private Keyboard numberDotKeyboard;
	private Keyboard numberXKeyboard;
	private Keyboard numberChangeKeyboard;
	private Keyboard symbolsKeyboard;
	private Keyboard qwertyKeyboard;
	private boolean shiftPressed = false;
	public boolean shiftActive = false;
	public boolean shiftOneShot = true;
	/**
	 * tapCount and tapTimes form a two-slot ring of the latest shift-tap times. The two times are
	 * compared against the platform double-tap timeout to detect a double tap.
	 */
	private int tapCount = 0;
	private long[] tapTimes = new long[] { 0, 0 };
	private static final int doubleTapTimeout = ViewConfiguration
			.getDoubleTapTimeout();

	private PasswordEditText2.MessageHandler callback = null;

	private int keyboardMode = 0;

	/**
	 * Layout codes used by onKey: 0 number, 1 qwerty, 2 number-symbols, 3 symbols, 4 number with
	 * dot, 5 number with X, 6 number with change key.
	 */
	private int currentLayout = 0;

	private SafeKeyboardDialog(Context context, int keyboardMode,
			PasswordEditText2.MessageHandler callback) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.callback = callback;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.muna_kb_keyboard);
		this.keyboardMode = keyboardMode;

		findViewById(R.id.safe_keyboard_safe_sign_text).setVisibility(
				View.VISIBLE);
		findViewById(R.id.muna_safekeyboard_close_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						dismissCurrent();
					}

				});
		numberKeyboard = new Keyboard(context, R.xml.muna_kb_number);
		numberSymbolsKeyboard = new Keyboard(context,
				R.xml.muna_kb_number_symbols);
		numberDotKeyboard = new Keyboard(context, R.xml.muna_kb_number_with_dot);
		numberXKeyboard = new Keyboard(context, R.xml.muna_kb_number_with_x);
		numberChangeKeyboard = new Keyboard(context, R.xml.muna_kb_number_with_change);
		
		symbolsKeyboard = new Keyboard(context, R.xml.muna_kb_symbols);
		qwertyKeyboard = new Keyboard(context, R.xml.muna_kb_qwerty);
		keyboardView = (KeyboardView) findViewById(R.id.safe_keyboard_view);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyListener);
		qwertyDivider = findViewById(R.id.muna_safekeyboard_qwerty_divider);
		nineGridDivider = findViewById(R.id.muna_safekeyboard_nine_grid_divider);

		// Modes 1 to 4 start on a numeric layout with numeric key styling; any other value,
		// including 0, starts on qwerty as layout 1.
		if (keyboardMode == 1) {
			applyKeyBackground(true);
			keyboardView.setKeyboard(numberKeyboard);
			currentLayout = 0;
		} else if (keyboardMode == 2) {
			applyKeyBackground(true);
			keyboardView.setKeyboard(numberDotKeyboard);
			currentLayout = 4;
		} else if (keyboardMode == 3) {
		    applyKeyBackground(true);
			keyboardView.setKeyboard(numberXKeyboard);
			currentLayout = 5;
		} else if (keyboardMode == 4) {
		    applyKeyBackground(true);
			keyboardView.setKeyboard(numberChangeKeyboard);
			currentLayout = 6;
		} else {
			applyKeyBackground(false);
			keyboardView.setKeyboard(qwertyKeyboard);
			currentLayout = 1;
		}
		
		// Anchors the dialog to the bottom edge at full screen width.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.width = LayoutParams.FILL_PARENT;
		getWindow().setAttributes(wmlp);
		// not focusable, laid out in screen, without dimming behind
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setWindowAnimations(R.style.AnimBottom);
	}

	/**
	 * Holds the class lock, the same lock the relocate handler takes before posting to the
	 * callback. The returned dialog is not yet shown.
	 */
	public static synchronized SafeKeyboardDialog open(Context context,
			int keyboardMode, PasswordEditText2.MessageHandler callback) {
		if (current != null && current.isShowing()) {
			current.dismiss();
			current = null;
		}
		return current = new SafeKeyboardDialog(context, keyboardMode, callback);
	}

	/**
	 * Clears current even when the dialog was never shown or is already hidden.
	 */
	public static void dismissCurrent() {
		if (current != null && current.isShowing()) {
			current.dismiss();
		}
		current = null;
	}

	//设置键盘按键的背景
	private void applyKeyBackground(boolean isNumericKeyboard) {
	    Drawable d;

	    // Numeric layouts get the numeric key drawable, no key preview, a black background and the
	    // nine-grid divider; qwerty gets the reverse.
	    if (isNumericKeyboard) {
	        d = context.getResources().getDrawable(R.drawable.muna_kb_num_key_bg);
            keyboardView.setPreviewEnabled(false);
            qwertyDivider.setVisibility(View.GONE);
	        nineGridDivider.setVisibility(View.VISIBLE);
	        keyboardView.setBackgroundColor(Color.BLACK);
        } else {
            d = context.getResources().getDrawable(R.drawable.muna_kb_key_bg);
            qwertyDivider.setVisibility(View.VISIBLE);
            nineGridDivider.setVisibility(View.GONE);
            keyboardView.setPreviewEnabled(true);
            keyboardView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Any reflection failure, such as the field not existing on a given platform build, is
        // swallowed, and the view keeps its previous key drawable.
        try {
            //修改图片进行修改：查找mKeyboardView的成员属性mKeyBackground，对其进行操作。
            Field f = KeyboardView.class.getDeclaredField("mKeyBackground");
            f.setAccessible( true );
            f.set( keyboardView, d );

        } catch (Exception e) {
        }
	}

	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

		public final void onPress(int primaryCode) {
		}

		public final void onRelease(int primaryCode) {
		}

		public final void onKey(int primaryCode, int[] keyCodes) {
			// The cancel key closes the keyboard without reporting a key code.
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				dismissCurrent();
				return;
			}
			//============添加功能键set的特殊处理===============
			else if(primaryCode == Keyboard.KEYCODE_SHIFT){      //功能键set
				// On the letter layout, shift cycles through three states. The first tap turns it
				// from off to one-shot. A tap within the double-tap timeout of the previous one
				// turns one-shot into lasting. Any other tap while active turns it back off.
				if(currentLayout == 1){
					// Writes alternate between tapTimes[0] and [1]. After a reset, the first tap
					// fills slot 0 while slot 1 stays 0, so the gap check fails until a second tap
					// is recorded.
					tapCount %= 2;
					tapTimes[tapCount] = System.currentTimeMillis();
					tapCount++;
					List<Key> keys = qwertyKeyboard.getKeys();
					if (shiftActive) {
						if(shiftOneShot &&
								(Math.abs(tapTimes[0] - tapTimes[1]) <= doubleTapTimeout)){
							shiftOneShot = false; //改成continue模式
							for( Key k: keys ) {
								if( k.codes[0] == Keyboard.KEYCODE_SHIFT ) {
									try {  
										k.icon = context.getResources().getDrawable(R.drawable.muna_kb_shift_actived_lasting);
									} catch( Exception e ) {
									}
								}
							}
							// Setting the same keyboard again makes the view redraw the changed
							// icons and labels.
							keyboardView.setKeyboard( qwertyKeyboard );
							currentLayout = 1;
						}
						else{
							shiftActive = false;  //改成normal模式
							shiftOneShot = true;
							tapCount = 0;
							tapTimes[0] = 0;
							tapTimes[1] = 0;
							for( Key k: keys ) {
								if( k.label != null 
										&& "abcdefghijklmnopqrstuvwxyz".contains( k.label.toString().toLowerCase() ) ) {
									k.label = k.label.toString().toLowerCase();
									k.codes[0] = k.codes[0] + ('a'-'A');
								}
								if( k.codes[0] == Keyboard.KEYCODE_SHIFT ) {
									try {  
										k.icon = context.getResources().getDrawable(R.drawable.muna_kb_shift_normal);
									} catch( Exception e ) {
									}
								}
							}
							keyboardView.setKeyboard( qwertyKeyboard );
							currentLayout = 1;
						}
					} else {
						shiftActive = true;      //改成active模式
						for( Key k: keys ) {
							if( k.label != null 
									&& "abcdefghijklmnopqrstuvwxyz".contains(k.label.toString().toLowerCase())) {
								k.label = k.label.toString().toUpperCase();
								// ASCII upper and lower case letters differ by 32, so 'a' (97)
								// becomes 'A' (65). Codes change together with labels, so the
								// emitted code matches what is shown.
								k.codes[0] = k.codes[0] - ('a'-'A');
							}
							if( k.codes[0] == Keyboard.KEYCODE_SHIFT ) {
								try {  
									k.icon = context.getResources().getDrawable(R.drawable.muna_kb_shift_actived);
								} catch( Exception e ) {
								}
							}
						}
						keyboardView.setKeyboard( qwertyKeyboard );
						currentLayout = 1;
					}
				}
				else if(currentLayout == 2){   //==>symbol layout
					// On number-symbols, shift flips to the full symbols layout. The symbols
					// layout is first resized through Keyboard's non-public resize method so both
					// occupy the same size. Failures are ignored, and the layout is then shown
					// unresized.
					if(symbolsKeyboard.getMinWidth() != numberSymbolsKeyboard.getMinWidth()
							|| symbolsKeyboard.getHeight() != numberSymbolsKeyboard.getHeight()){  //如果键盘布局大小不同，更改大小
						try {  
						    Method m = Keyboard.class.getDeclaredMethod( "resize", int.class, int.class );
						    m.setAccessible( true );
						    m.invoke(symbolsKeyboard, numberSymbolsKeyboard.getMinWidth(),numberSymbolsKeyboard.getHeight() );
						} catch( Exception e ){
						}
					}
					keyboardView.setKeyboard(symbolsKeyboard);
					currentLayout = 3;
				}
				else if(currentLayout == 3){  //==>number symbol layout
					// Reverse flip back to layout 2, resizing number-symbols to the symbols
					// layout's size.
					if(numberSymbolsKeyboard.getMinWidth() != symbolsKeyboard.getMinWidth()
							|| numberSymbolsKeyboard.getHeight() != symbolsKeyboard.getHeight()){  //如果键盘布局大小不同，更改大小
						try {  
						    Method m = Keyboard.class.getDeclaredMethod( "resize", int.class, int.class );
						    m.setAccessible( true );
						    m.invoke(numberSymbolsKeyboard, symbolsKeyboard.getMinWidth(),symbolsKeyboard.getHeight() );
						} catch( Exception e ){
						}
					}
					keyboardView.setKeyboard(numberSymbolsKeyboard);
					currentLayout = 2;
				}
			}else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE){
			    // Mode change from letters goes to number-symbols, sized to match qwerty.
			    if (currentLayout == 1) {
			        if(numberSymbolsKeyboard.getMinWidth() != qwertyKeyboard.getMinWidth()
			                || numberSymbolsKeyboard.getHeight() != qwertyKeyboard.getHeight()){  //如果键盘布局大小不同，更改大小
			            try {  
			                Method m = Keyboard.class.getDeclaredMethod( "resize", int.class, int.class );
			                m.setAccessible( true );
			                m.invoke(numberSymbolsKeyboard, qwertyKeyboard.getMinWidth(),
									qwertyKeyboard.getHeight() );
			            } catch( Exception e ){
			            }
			        }
			        keyboardView.setKeyboard(numberSymbolsKeyboard);
			        currentLayout = 2;
			    } else if(currentLayout == 6){
			        applyKeyBackground(false);
			        keyboardView.setKeyboard(qwertyKeyboard);
			        currentLayout = 1;
			    } else {
			        keyboardView.setKeyboard(qwertyKeyboard);
			        currentLayout = 1;
			    }

			} else if(primaryCode == -7){  // switch to the number keyboard with a change key
				keyboardView.setKeyboard(numberChangeKeyboard);
				currentLayout = 6;
				applyKeyBackground(true);
			}
			else{
				// Every other code is forwarded as a what 0 message with the code in arg1, before
				// any shift bookkeeping.
				if (callback != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = primaryCode;
					callback.sendMessage(msg);
				}
				//自动将大写字母切换为小写...
				if (currentLayout == 1 && shiftActive && shiftOneShot 
						&& primaryCode >= 'A' && primaryCode <='Z') {
					List<Key> keys = qwertyKeyboard.getKeys();
					if (shiftActive) {
						if(shiftOneShot &&
								(Math.abs(tapTimes[0] - tapTimes[1]) <= doubleTapTimeout)){
							shiftOneShot = false; //改成continue模式
							for( Key k: keys ) {
								if( k.codes[0] == Keyboard.KEYCODE_SHIFT ) {
									try {  
										k.icon = context.getResources().getDrawable(R.drawable.muna_kb_shift_actived_lasting);
									} catch( Exception e ) {
									}
								}
							}
							keyboardView.setKeyboard( qwertyKeyboard );
							currentLayout = 1;
						}
						else{
							shiftActive = false;  //改成normal模式
							shiftOneShot = true;
							tapCount = 0;
							tapTimes[0] = 0;
							tapTimes[1] = 0;
							for( Key k: keys ) {
								if( k.label != null 
										&& "abcdefghijklmnopqrstuvwxyz".contains( k.label.toString().toLowerCase() ) ) {
									k.label = k.label.toString().toLowerCase();
									k.codes[0] = k.codes[0] + ('a'-'A');
								}
								if( k.codes[0] == Keyboard.KEYCODE_SHIFT ) {
									try {  
										k.icon = context.getResources().getDrawable(R.drawable.muna_kb_shift_normal);
									} catch( Exception e ) {
									}
								}
							}
							keyboardView.setKeyboard( qwertyKeyboard );
							currentLayout = 1;
						}
					} else {
						shiftActive = true;      //改成active模式
						for( Key k: keys ) {
							if( k.label != null 
									&& "abcdefghijklmnopqrstuvwxyz".contains(k.label.toString().toLowerCase())) {
								k.label = k.label.toString().toUpperCase();
								k.codes[0] = k.codes[0] - ('a'-'A');
							}
							if( k.codes[0] == Keyboard.KEYCODE_SHIFT ) {
								try {  
									k.icon = context.getResources().getDrawable(R.drawable.muna_kb_shift_actived);
								} catch( Exception e ) {
								}
							}
						}
						keyboardView.setKeyboard( qwertyKeyboard );
						currentLayout = 1;
					}
				}
			}
		}

		public final void onText(CharSequence text) {
		}


		public final void swipeLeft() {
		}

		public final void swipeRight() {
		}

		public final void swipeDown() {
		}

		public final void swipeUp() {
		}

	};

	/**
	 * Reports every touch on the dialog window as handled without acting on it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void show() {
		super.show();
	}

	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts polling for the keyboard's on-screen position 100 ms after start, since layout
		// may not be finished yet.
		handler.sendEmptyMessageDelayed(KeyboardHandler.MSG_RELOCATE, 100L);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending relocate messages are removed before callback is nulled, so no position is
		// reported after the dialog stops.
		handler.removeMessages(KeyboardHandler.MSG_RELOCATE);
		// A what 2 message tells the owner the keyboard went away, whichever path dismissed it.
		if (callback != null) {
			Message msg = new Message();
			msg.what = 2;
			callback.sendMessage(msg);
		}
		callback = null;
		current = null;
	}

	/**
	 * Created with no explicit looper, so it runs on the looper of the thread that constructed the
	 * dialog. It holds that dialog strongly.
	 */
	final static class KeyboardHandler extends Handler {
		private static final int MSG_RELOCATE = 4;
		private SafeKeyboardDialog dialog;

		public KeyboardHandler(SafeKeyboardDialog instance) {
			this.dialog = instance;
		}

		public final void handleMessage(Message message) {
			int loc[] = new int[2];
			dialog.findViewById(R.id.safe_keyboard_safe_sign_text)
					.getLocationOnScreen(loc);
			// An x of 0 is taken to mean the view is not placed yet, so the check repeats every
			// 100 ms until that changes.
			if (loc[0] == 0) {
				dialog.handler.sendEmptyMessageDelayed(MSG_RELOCATE, 100L);
				return;
			}
			synchronized (SafeKeyboardDialog.class) {
				Message msg = Message.obtain();
				msg.what = 3;
				// Sends the y coordinate in arg1, and only while a callback is still attached;
				// onStop drops both pending messages and the callback.
				msg.arg1 = loc[1];
				if (dialog.callback != null) {
					dialog.callback.sendMessage(msg);
				}
				return;
			}
		}

	}
}
