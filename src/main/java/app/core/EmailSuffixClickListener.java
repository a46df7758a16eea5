package app.core;

import android.view.View;
import android.widget.AdapterView;

final class EmailSuffixClickListener implements AdapterView.OnItemClickListener
{
	private ApplyProfessionalActivity activity;
	private String[] suffixes;
	
	EmailSuffixClickListener(ApplyProfessionalActivity activity, String[] suffixes)
	{
		this.activity = activity;
		this.suffixes = suffixes;
	}
	
	/**
	 * Builds the full address the same way the row displays it, puts it in the field and closes
	 * the popup.
	 */
	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String wholeEmail = activity.companyEmailEdit.getInputText() + suffixes[position];
        activity.companyEmailEdit.setText(wholeEmail);
        activity.emailSuffixPopup.dismiss();
    }
}
