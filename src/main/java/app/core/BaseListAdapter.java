package app.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the rows of a WheelView: how many there are and the text of each.
 */
public abstract class BaseListAdapter {
	protected final Context context;

	protected BaseListAdapter(Context context) {
		this.context = context;
	}

	public abstract int getCount();

	protected abstract CharSequence getItemText(int index);

	/** The row for an item, reusing convertView when the wheel hands one back. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView row = getEmptyItem(convertView, parent);
		row.setText(getItemText(index));
		return row;
	}

	/** A blank row, shown past the ends of a wheel that does not wrap around. */
	public TextView getEmptyItem(View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		row.setTextColor(0xFF333333);
		row.setSingleLine(true);
		row.setText("");
		return row;
	}
}
