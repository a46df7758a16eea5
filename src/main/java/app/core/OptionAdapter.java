/*
 * Feeds a fixed list of option strings to the picker: the count is the list size and row i shows
 * element i. OptionSelectListener receives the same list, so indices agree.
 */
package app.core;

import java.util.ArrayList;

/**
 * 选择adapter(有选择的数据放入adapter)
 */
final class OptionAdapter extends PickerAdapter
{

	private ArrayList<String> options;
	private ApplyPersonalActivity owner;

	OptionAdapter(ApplyPersonalActivity owner, ArrayList<String> options)
	{
		super(owner);
		this.owner = owner;
		this.options = options;
	}

	@Override
	public final int getCount()
	{
		return options.size();
	}

	@Override
	protected final CharSequence getItemText(int item)
	{
		return options.get(item);
	}
}
