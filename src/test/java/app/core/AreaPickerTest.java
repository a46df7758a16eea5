package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.obverix.haoqidai.doman.City;
import com.obverix.haoqidai.doman.County;
import com.obverix.haoqidai.doman.Province;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AreaPickerTest {
    private static final String DATA = "[{\"areaId\":\"110000\",\"areaName\":\"北京市\",\"children\":"
            + "[{\"areaId\":\"110100\",\"areaName\":\"北京市\",\"children\":[{\"areaId\":\"110101\",\"areaName\":\"东城区\"}]}]},"
            + "{\"areaId\":\"440000\",\"areaName\":\"广东省\",\"children\":["
            + "{\"areaId\":\"440100\",\"areaName\":\"广州市\",\"children\":[{\"areaId\":\"440103\",\"areaName\":\"荔湾区\"}]},"
            + "{\"areaId\":\"440300\",\"areaName\":\"深圳市\",\"children\":[{\"areaId\":\"440303\",\"areaName\":\"罗湖区\"},"
            + "{\"areaId\":\"440305\",\"areaName\":\"南山区\"}]}]}]";

    @Test
    public void lowerWheelsFollowTheChoiceAboveAndDoneReportsAllThree() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = File.createTempFile("address", ".json");
        FileOutputStream out = new FileOutputStream(file);
        out.write(DATA.getBytes("UTF-8"));
        out.close();
        AreaPicker picker = new AreaPicker(activity, file.getPath());
        final List<String> picked = new ArrayList<String>();
        picker.pickListener = new AreaPicker.AreaPickListener() {
            @Override
            public void onAreaSelected(Province province, City city, County county) {
                picked.add(province.getAreaId() + "/" + city.getAreaId() + "/" + county.getAreaId());
            }
        };
        assertEquals(2, picker.provinceWheel.items.getCount());
        assertEquals(1, picker.cityWheel.items.getCount());

        picker.selectProvince(1);
        assertEquals(2, picker.cityWheel.items.getCount());
        assertEquals(1, picker.countyWheel.items.getCount());
        picker.selectCity(1);
        assertEquals(2, picker.countyWheel.items.getCount());
        picker.countyWheel.setCurrentItem(1, false, 0);

        picker.confirm();
        assertEquals("[440000/440300/440305]", picked.toString());
    }
}
