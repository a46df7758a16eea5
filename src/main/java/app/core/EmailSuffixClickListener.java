/*
 * Completes the company email when a suffix row is tapped: the field text becomes the current
 * input plus the suffix, then the popup that holds the list is closed.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.obverix.common.widget.ZlEditText;

final class EmailSuffixClickListener implements AdapterView.OnItemClickListener
{
	private ApplyProfessionalActivity activity;
	private PopupHelper popupHelper;
	private ZlEditText emailField;
	private String[] suffixes;
	
	EmailSuffixClickListener(ApplyProfessionalActivity activity, String[] suffixes)
	{
		this.activity = activity;
		this.emailField = activity.companyEmailEdit;
		this.suffixes = suffixes;
	}
	
	/** The same for the company email screen, whose list PopupHelper holds. */
	EmailSuffixClickListener(PopupHelper popupHelper, ZlEditText emailField, String[] suffixes)
	{
		this.popupHelper = popupHelper;
		this.emailField = emailField;
		this.suffixes = suffixes;
	}
	
	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String wholeEmail = emailField.getInputText() + suffixes[position];
        emailField.setText(wholeEmail);
        // The activity constructor sets activity and the helper constructor leaves it null, which
        // decides which popup is closed.
        if (activity != null)
            activity.emailSuffixPopup.dismiss();
        else
            popupHelper.emailPopup.dismiss();
    }
}
