/*
 * Area picker callback that writes the chosen area into the area text view. The displayed text
 * joins the province, city and county names, skipping any that is null. The tag gets the id of the
 * deepest level chosen, which request 101 submits.
 */
package app.core;

import android.widget.TextView;

import com.obverix.haoqidai.doman.City;
import com.obverix.haoqidai.doman.County;
import com.obverix.haoqidai.doman.Province;

/**
 * 选择地区监听事件
 */
final class AreaSelectListener implements AreaPicker.AreaPickListener
{
	private ApplyPersonalActivity owner;
	private TextView areaText;

	AreaSelectListener(ApplyPersonalActivity owner, TextView areaText)
	{
		this.owner = owner;
		this.areaText = areaText;
	}

	@Override
	public final void onAreaSelected(Province province, City city, County county)
	{
		StringBuilder areaNameBuilder = new StringBuilder();
		// Example: province P and city C with no county show "PC" and tag C's id. If all three are
		// null, the text becomes empty and the old tag stays.
		areaNameBuilder.append(province != null ? province.getAreaName() : "").append(city != null ? city.getAreaName() : "").append(county != null ? county.getAreaName() : "");
		areaText.setText(areaNameBuilder);
		// 以选中地区中目前区域级别最低的区域id为准
		if (county != null)
		{
			areaText.setTag(county.getAreaId());
		}
		else if (city != null)
		{
			areaText.setTag(city.getAreaId());
		}
		else if (province != null)
		{
			areaText.setTag(province.getAreaId());
		}
	}

}
