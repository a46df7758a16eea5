package app.core;

import android.text.Spanned;

/**
 * Length limit of MaxLengthInputFilter for phone fields, which also take only digits and "-" (as in
 * "0755-12345678"); other typed characters are dropped.
 */
public class PhoneInputFilter extends MaxLengthInputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= '0' && c <= '9') || c == '-') {
                kept.append(c);
            }
        }
        CharSequence limited = super.filter(kept, 0, kept.length(), dest, dstart, dend);
        if (limited != null) {
            return limited;
        }
        // null keeps the input unchanged when nothing was dropped.
        return kept.length() == end - start ? null : kept;
    }
}
