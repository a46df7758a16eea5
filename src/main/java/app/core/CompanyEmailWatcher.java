/*
 * Shows or hides a list of email suffix suggestions under the company email field as the user
 * types. Suggestions come from the CompanyBean stored as the company name field's tag when a name
 * is picked from the search list, so they appear only while the typed name still matches that
 * pick. Each suffix row shows the current input followed by the suffix, and tapping one completes
 * the address through EmailSuffixClickListener.
 */
package app.core;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.hqdapp.R;

import android.widget.ListPopupWindow;

final class CompanyEmailWatcher implements TextWatcher
{
	private ApplyProfessionalActivity activity;
	
	CompanyEmailWatcher(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // 决定是否需要提示企业邮箱
        if (s.length() > 0 && !s.toString().contains("@"))
        {
            // 1、看看是否已经选择了公司名称；
            // 2、看看此公司是否存在常见邮箱地址
            CompanyBean companyBean = (CompanyBean) activity.companyNameEdit.getTag();
            // Editing the name after a pick makes it differ from the bean's name, which turns the
            // suggestions off.
            if (companyBean != null && activity.companyNameEdit.getInputText().equals(companyBean.getCompanyName()))
            {
                String companyEmail = companyBean.getCompanyEmail();
                if (TextUtils.isEmpty(companyEmail))
                {
                    if (activity.emailSuffixPopup != null && activity.emailSuffixPopup.isShowing()) activity.emailSuffixPopup.dismiss();
                    return;
                }

                // Suffixes are separated by ";"; split drops trailing empty pieces, so a value
                // such as ";;" gives a zero-length array and closes the list.
                String[] split = companyEmail.split(";");
                if (split == null || split.length == 0)
                {
                    if (activity.emailSuffixPopup != null && activity.emailSuffixPopup.isShowing()) activity.emailSuffixPopup.dismiss();
                    return;
                }
                else// 显示列表
                {
                    // While the list is open, only its rows are redrawn, since each row reads the
                    // current input when drawn; the suffix array built at opening is kept.
                    if (activity.emailSuffixPopup != null && activity.emailSuffixPopup.isShowing())
                    {
                        if (activity.emailSuffixAdapter != null) activity.emailSuffixAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        activity.emailSuffixAdapter = new EmailSuffixAdapter(activity, split);
                        activity.emailSuffixPopup = new ListPopupWindow(activity, null, 0);
                        activity.emailSuffixPopup.setAdapter(activity.emailSuffixAdapter);
                        activity.emailSuffixPopup.setOnItemClickListener(new EmailSuffixClickListener(activity, split));
                        activity.emailSuffixPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.company_email_popup_bg));
                        int width = activity.getWindowManager().getDefaultDisplay().getWidth() - activity.getResources().getDimensionPixelSize(R.dimen.content_margin) * 2;
                        activity.emailSuffixPopup.setWidth(width);
                        // The negative offset pulls the list up by one corner radius.
                        activity.emailSuffixPopup.setVerticalOffset(-activity.getResources().getDimensionPixelSize(R.dimen.corn_radius));
                        activity.emailSuffixPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                        activity.emailSuffixPopup.setAnchorView(activity.companyEmailEdit.editText);
                        activity.emailSuffixPopup.show();
                        // The list view exists only after show(), so the transparent selector is
                        // set afterwards.
                        activity.emailSuffixPopup.getListView().setSelector(new ColorDrawable(0));
                    }
                }
            }
            else
            {
                if (activity.emailSuffixPopup != null && activity.emailSuffixPopup.isShowing()) activity.emailSuffixPopup.dismiss();
            }
        }
        else// 不显示列表
        {
            if (activity.emailSuffixPopup != null && activity.emailSuffixPopup.isShowing()) activity.emailSuffixPopup.dismiss();
        }
    }
}
