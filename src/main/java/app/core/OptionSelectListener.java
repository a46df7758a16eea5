/*
 * Writes the picked option into a text view as both its text and its tag. An index at or past the
 * end of the list leaves the view unchanged.
 */
package app.core;

import android.widget.TextView;

import java.util.ArrayList;

// 选择监听事件
final class OptionSelectListener implements BankCardPickerDialog.BankPickListener
{
	private ArrayList<String> options;
	private TextView whatTitleText;
	private ApplyPersonalActivity owner;

	OptionSelectListener(ApplyPersonalActivity owner, ArrayList<String> options, TextView titleText)
	{
		this.owner = owner;
		this.options = options;
		this.whatTitleText = titleText;
	}

	@Override
	public final void onItemSelected(int which)
	{
		if (which < options.size())
		{
			whatTitleText.setText(options.get(which));
			whatTitleText.setTag(options.get(which));
		}
	}
}
