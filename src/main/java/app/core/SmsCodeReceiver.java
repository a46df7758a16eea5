/*
 * Fills a code field from incoming SMS. The receiver rebuilds messages from the "pdus" extra and
 * joins their bodies. It accepts only bodies with 验证码 and one of two fixed names, takes the first
 * six-digit run as the code, and writes it into the target EditText.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class SmsCodeReceiver extends BroadcastReceiver {

    /**
     * Must be set before registration; if it is left unset, the null dereference below is caught
     * and logged.
     */
    public WeakReference<? extends EditText> targetEditText;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent == null || intent.getAction() == null || "android.provider.Telephony.SMS_RECEIVED".compareToIgnoreCase(intent.getAction()) != 0) {
                return;
            }

            Object[] bundle = (Object[]) intent.getExtras().get("pdus");

            SmsMessage[] message = new SmsMessage[bundle.length];
            for(int i = 0; i < bundle.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[])bundle[i]);
            }

            String code = null;
            // The parts of a long message are joined into one body before matching.
            StringBuilder joined = new StringBuilder();
            for(int i = 0; i < message.length; i++) {
                joined.append(message[i].getDisplayMessageBody());
            }
            {
                String smsBody = joined.toString();

                String[] id = null;
                // Only bodies that contain 验证码 and one of two fixed names are parsed.
                if(smsBody.contains("验证码") && (smsBody.contains("联通沃支付") || smsBody.contains("招联金融"))) {
                    // Splitting on six-digit runs makes the first piece's length equal to the
                    // offset of the first match. For "验证码123456招联金融", id[0] is "验证码", so the code
                    // is substring(3, 9), which gives "123456".
                    id = smsBody.split("[0-9]{6}");
                }

                // 取短信中第一个6位数字作为验证码
                if(id != null && id.length > 0) {
                    // If the body has no six-digit run, id[0] is the whole body and substring
                    // throws; the catch logs it and the field is left as it is.
                    code = smsBody.substring(id[0].length(), id[0].length() + 6);
                }
            }

            EditText editText = this.targetEditText.get();

            if(editText != null && code != null) {
                // Sets the text, focuses the field and puts the cursor after the last digit.
                editText.setText(code);
                editText.requestFocus();
                editText.setSelection(code.length());
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            LogUtil2.error("MySMSMonitor", e);
        }
    }
}
