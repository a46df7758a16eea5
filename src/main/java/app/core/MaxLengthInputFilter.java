package app.core;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {
    public int maxLength = 0;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A maxLength of 0 disables the limit; otherwise new input is dropped once the existing
        // text reaches maxLength, and cut to the room that is left before that.
        if((dest.toString().length() >= maxLength) && (maxLength != 0)) {  //限制最大长度
            return "";
        }
        int room = maxLength - (dest.length() - (dend - dstart));
        if (maxLength != 0 && end - start > room) {
            return source.subSequence(start, start + room);
        }
        return null;//接受原始内容
    }
}
