/*
 * Supplies the rows of the email suffix popup. Each row shows the email field's current text
 * followed by one suffix, read when the row is drawn, so notifyDataSetChanged is enough to keep
 * rows in step with typing. The first constructor takes the field from the activity; the second is
 * given it directly.
 */
package app.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

final class EmailSuffixAdapter extends BaseAdapter
{
	private Activity activity;
	private ZlEditText emailField;
	private String[] suffixes;
	
	EmailSuffixAdapter(ApplyProfessionalActivity activity, String[] suffixes)
	{
		this.activity = activity;
		this.emailField = activity.companyEmailEdit;
		this.suffixes = suffixes;
	}
	
	/** The same rows for the company email screen, built on its email field. */
	EmailSuffixAdapter(PopupHelper popupHelper, Activity activity, ZlEditText emailField, String[] suffixes)
	{
		this.activity = activity;
		this.emailField = emailField;
		this.suffixes = suffixes;
	}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;
        if (convertView == null)
        {
            textView = new TextView(activity);
            convertView = textView;
            textView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.content_margin), 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Rows are 4 px shorter than the company rows that CompanyNameAdapter builds from the
            // same dimension.
            textView.setMinHeight(activity.getResources().getDimensionPixelSize(R.dimen.textview_min_height) - 4);
            textView.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.textview_min_height) - 4);
            textView.setBackgroundResource(R.drawable.lz_item_singlel_bg);
        }

        ((TextView) convertView).setText(emailField.getInputText() + suffixes[position]);
        return convertView;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final Object getItem(int position)
    {
        // Returns only the suffix, not the combined address shown in the row.
        return suffixes[position];
    }

    @Override
    public final int getCount()
    {
        // The row count is fixed by the array given at construction.
        return suffixes.length;
    }
}
