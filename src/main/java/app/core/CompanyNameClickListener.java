/*
 * Applies a company picked from the search popup. With a PopupHelper it passes the bean to the
 * helper's callback; otherwise it fills the job screen's name, address and area from the bean and
 * stores the bean as the name field's tag, which CompanyEmailWatcher reads for email suffixes.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obverix.haoqidai.doman.CompanyBean;

import java.util.ArrayList;

final class CompanyNameClickListener implements AdapterView.OnItemClickListener
{
	private ApplyProfessionalActivity activity;
	private PopupHelper popupHelper;
	private ArrayList companies;
	
	CompanyNameClickListener(ApplyProfessionalActivity activity, ArrayList companies)
	{
		this.activity = activity;
		this.companies = companies;
	}
	
	/** The same for the company email screen: the pick goes through popupHelper.callback. */
	CompanyNameClickListener(PopupHelper popupHelper, ArrayList companies)
	{
		this.popupHelper = popupHelper;
		this.companies = companies;
	}
	
	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (popupHelper != null)
        {
            // Cleared before the name is set, so the name watcher does not search for it.
            popupHelper.shouldSearch = false;
            popupHelper.callback.onCompanySelected((CompanyBean) companies.get(position));
            popupHelper.companyPopup.dismiss();
            return;
        }
        // Set before the name text changes: CompanyNameWatcher sees the flag false, skips one
        // search and sets it back to true, so picking a name does not search for it again.
        activity.suggestEnabled = false;

        CompanyBean companyBean = (CompanyBean) companies.get(position);
        activity.companyNameEdit.setText(companyBean.getCompanyName());
        if (!TextUtils.isEmpty(companyBean.getCompanyAddress()))
            activity.detailAddressEdit.setText(companyBean.getCompanyAddress());
        // The area text and tag are replaced only when the bean has an area id, so a bean without
        // one keeps the user's earlier area.
        if (!TextUtils.isEmpty(companyBean.getAreaId()))
        {
            activity.areaText.setText((TextUtils.isEmpty(companyBean.getProvince()) ? "" : companyBean.getProvince())
                    + (TextUtils.isEmpty(companyBean.getCity()) ? "" : companyBean.getCity())
                    + (TextUtils.isEmpty(companyBean.getArea()) ? "" : companyBean.getArea()));
            activity.areaText.setTag(companyBean.getAreaId());
        }
        activity.companyNameEdit.setTag(companyBean);

        activity.companyNamePopup.dismiss();
    }
}
