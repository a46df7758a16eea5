/*
 * Builds the rows of the company search popup: one plain TextView per CompanyBean, showing its
 * name. Both constructors keep only the activity and the list; the list is a raw ArrayList whose
 * elements are cast to CompanyBean when read.
 */
package app.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;

final class CompanyNameAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList companies;
	
	CompanyNameAdapter(ApplyProfessionalActivity activity, ArrayList companies)
	{
		this.activity = activity;
		this.companies = companies;
	}
	
	/** The same rows for the company email screen, whose lists PopupHelper holds. */
	CompanyNameAdapter(PopupHelper popupHelper, Activity activity, ArrayList companies)
	{
		this.activity = activity;
		this.companies = companies;
	}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;
        // Rows are created in code only when no view is recycled; a recycled view already has its
        // padding, height and background, so only its text and tag are reset below.
        if (convertView == null)
        {
            textView = new TextView(activity);
            convertView = textView;
            textView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.content_margin), 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setMinHeight(activity.getResources().getDimensionPixelSize(R.dimen.textview_min_height));
            textView.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.textview_min_height));
            textView.setBackgroundResource(R.drawable.lz_item_center_bg);
        }

        ((TextView) convertView).setText(((CompanyBean) companies.get(position)).getCompanyName());
        // The row's tag holds the whole bean, not just the name.
        convertView.setTag(companies.get(position));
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
        return companies.get(position);
    }

    @Override
    public final int getCount()
    {
        // The count follows the list handed in; an empty list gives no rows, and the activity only
        // opens the popup for a non-empty result.
        return companies.size();
    }
}
