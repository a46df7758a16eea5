/*
 * Receives incoming SMS broadcasts and rebuilds the messages from their PDUs. When the joined text
 * holds a verification keyword and one of two sender phrases, it copies the first six-digit run
 * into the EditText held by the weak reference. The editText field must be set before a broadcast
 * arrives, and any Exception is logged rather than thrown.
 */
package com.obverix.haoqidai.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import o.LogUtil2;

public class MySMSMonitor extends BroadcastReceiver {

	public WeakReference<EditText> editText;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if (intent == null || intent.getAction() == null
					|| "android.provider.Telephony.SMS_RECEIVED".compareToIgnoreCase(intent.getAction()) != 0)
				return;

			final Object[] pduArray = (Object[]) intent.getExtras().get("pdus");
			final SmsMessage[] messages = new SmsMessage[pduArray.length];

			for (int i = 0; i < pduArray.length; i++)
				messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);

			// All parts are joined into one body before matching.
			String verifyCode = null;
			final StringBuilder body = new StringBuilder();
			for (final SmsMessage message : messages)
				body.append(message.getDisplayMessageBody());
			{
				final String msgText = body.toString();

				// 取短信中第一个6位数字作为验证码
				String[] spilted = null;
				if (msgText.contains("验证码")
						&& (msgText.contains("联通沃支付") || msgText.
								contains("示范信贷")))
					spilted = msgText.split("[0-9]{6}");

				// Example: for "code 482913 sent" the first piece is "code ", whose length is 5,
				// so substring(5, 11) yields "482913". A message that starts with the code gives
				// an empty first piece and index 0.
				if (spilted != null && spilted.length > 0)
					verifyCode = msgText.substring(spilted[0].length(),
							spilted[0].length() + 6);
			}
			final EditText editText = this.editText.get();

			if (editText != null && verifyCode != null) {
				editText.setText(verifyCode);
				editText.requestFocus();
				// Places the cursor after the filled-in code.
				editText.setSelection(verifyCode.length());
			}
		} catch (final Exception e) {
			LogUtil2.logError("MySMSMonitor", e);
		} catch (final OutOfMemoryError e) { // NOSONAR
		}
	}
}
