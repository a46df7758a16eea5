/*
 * Writes an area picked in AreaPicker back into the area text: the visible text joins the
 * province, city and county names, and the tag keeps one area id that the submit request later
 * sends.
 */
package app.core;

import android.widget.TextView;

import com.obverix.haoqidai.doman.City;
import com.obverix.haoqidai.doman.County;
import com.obverix.haoqidai.doman.Province;

final class AreaPickedListener implements AreaPicker.AreaPickListener
{
    private ApplyProfessionalActivity activity;
    private TextView areaText;

    AreaPickedListener(ApplyProfessionalActivity activity, TextView textView)
    {
        this.activity = activity;
        areaText = textView;
    }

	@Override
    public final void onAreaSelected(Province province, City city, County county)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(province != null ? province.getAreaName() : "")
                .append(city != null ? city.getAreaName() : "")
                .append(county != null ? county.getAreaName() : "");
        areaText.setText(builder);

        // 存放area
        if (county != null)
        {
            areaText.setTag((county).getAreaId());
        }
        else if (city != null)
        {
            areaText.setTag((city).getAreaId());
        }
        else if (province != null)
        {
            areaText.setTag((province).getAreaId());
        }
    }
}
