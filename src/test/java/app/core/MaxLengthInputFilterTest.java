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
        filter.maxLength = 0;
        assertNull(filter.filter("4", 0, 1, new SpannableString("123456"), 6, 6));
    }
}
