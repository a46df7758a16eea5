package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.SpannableString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxLengthInputFilterTest {
    @Test
    public void dropsInputOnceFullAndZeroMeansNoLimit() {
        MaxLengthInputFilter filter = new MaxLengthInputFilter();
        filter.maxLength = 3;
        assertNull(filter.filter("4", 0, 1, new SpannableString("12"), 2, 2));
        assertEquals("", filter.filter("4", 0, 1, new SpannableString("123"), 3, 3));
        // pasted text is cut to the room left; a phone field keeps only the digits of it
        assertEquals("4", filter.filter("456", 0, 3, new SpannableString("12"), 2, 2).toString());
        MaxLengthInputFilter phone = new PhoneInputFilter();
        phone.maxLength = 3;
        assertEquals("4", phone.filter("a456", 0, 4, new SpannableString("12"), 2, 2).toString());
        filter.maxLength = 0;
        assertNull(filter.filter("4", 0, 1, new SpannableString("123456"), 6, 6));
    }
}
