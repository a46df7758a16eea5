/*
 * Shows email domain suggestions under the email field, built from the company chosen in the
 * company name field. Each edit first updates the next-step button. It then dismisses the popup,
 * refreshes an open one or creates a new one, keeping the popup and its adapter in the shared
 * PopupHelper.
 */
package app.core;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ListPopupWindow;

import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

final class EmailSuggestWatcher implements TextWatcher {
    private AccountUpgradeCompanyEmailValidationActivity activity;

    EmailSuggestWatcher(AccountUpgradeCompanyEmailValidationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        AccountUpgradeCompanyEmailValidationActivity.updateNextButtonState(this.activity);

        // Suggest the selected company's email domains until the user types "@"
        if (s.length() > 0 && !s.toString().contains("@") ) {
            PopupHelper pph = this.activity.popupHelper;
            // The company name field's tag holds the chosen CompanyBean; suggestions apply only
            // while the typed name still equals that bean's name, so editing the name after
            // choosing hides them.
            CompanyBean selectedCbean = (CompanyBean) AccountUpgradeCompanyEmailValidationActivity.getCompanyNameField(activity)
                    .getTag();
            AccountUpgradeCompanyEmailValidationActivity activity = this.activity;
            ZlEditText companyNameField = AccountUpgradeCompanyEmailValidationActivity.getCompanyNameField(this.activity);
            ZlEditText emailField = this.activity.emailField;
            if (selectedCbean == null
                    || !companyNameField.getInputText().equals(
                    selectedCbean.getCompanyName()) ) {
                if (pph.emailPopup != null
                        && pph.emailPopup.isShowing()) {
                    pph.emailPopup.dismiss();
                }
                return;
            }
            String email = selectedCbean.getCompanyEmail();

            if (TextUtils.isEmpty(email)) {
                if (pph.emailPopup != null
                        && pph.emailPopup.isShowing()) {
                    pph.emailPopup.dismiss();
                }
                return;
            }
            // The company email holds domains separated by semicolons: a.com;b.com gives two
            // suffixes, while a lone ; gives an empty array and closes the popup.
            String[] emailSuffix = email.split(";");

            if ((emailSuffix == null || emailSuffix.length == 0)) {
                if (pph.emailPopup != null
                        && pph.emailPopup.isShowing()) {
                    pph.emailPopup.dismiss();
                }
                return;
            }
            // An open popup is refreshed in place, and its adapter keeps the suffix array it was
            // built with.
            if (pph.emailPopup != null && pph.emailPopup.isShowing()) {
                if (pph.emailAdapter != null) {

                    pph.emailAdapter
                            .notifyDataSetChanged();

                }
                return;
            }

            pph.emailAdapter = new EmailSuffixAdapter(pph, activity,
                    emailField, emailSuffix);
            pph.emailPopup = new ListPopupWindow(activity,
                    null, 0);
            pph.emailPopup.setAdapter(pph.emailAdapter);
            pph.emailPopup
                    .setOnItemClickListener(new EmailSuffixClickListener(
                            pph, emailField, emailSuffix));

            pph.emailPopup.setBackgroundDrawable(activity
                    .getResources().getDrawable(
                            R.drawable.company_email_popup_bg));
            int screenWidth = activity
                    .getWindowManager().getDefaultDisplay()
                    .getWidth();
            int margin = activity.getResources()
                    .getDimensionPixelSize(R.dimen.content_margin);
            pph.emailPopup.setWidth(screenWidth - 2 * margin);
            // A negative offset of one corner radius, for example 8px, lifts the popup that far up
            // toward the anchor.
            pph.emailPopup
                    .setVerticalOffset(-activity
                            .getResources()
                            .getDimensionPixelSize(
                                    R.dimen.corn_radius));
            // INPUT_METHOD_NEEDED keeps the soft keyboard available while the popup is open, so
            // typing can continue.
            pph.emailPopup
                    .setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            pph.emailPopup.setAnchorView(emailField.editText);

            pph.emailPopup.show();
            // The list view exists only after show(), so the transparent selector is set
            // afterwards, removing the row highlight.
            pph.emailPopup.getListView().setSelector(
                    new ColorDrawable(0));

        } else {
            // An empty field, or one that already contains @, needs no suggestions, so any open
            // popup is closed.
            PopupHelper pph = this.activity.popupHelper;
            if (pph.emailPopup != null
                    && pph.emailPopup.isShowing()) {
                pph.emailPopup.dismiss();
            }
            return;
        }

    }
}
