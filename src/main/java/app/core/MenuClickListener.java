/*
 * Routes every click from the menu fragment's entries: it first schedules the slide layout to
 * close 200 ms later, then picks an action by which view was clicked. Entries that need an account
 * send a logged-out user to LoginActivity, most with logout_to_login set to true, while the more,
 * activity and invite entries open regardless of login. Logged-in users are further filtered by
 * UserSession.applyInfo's status code, the overdue flag and the fragment's repaymentMode before a
 * screen, web page or dialog is chosen. Logout only opens a confirmation dialog whose confirm
 * button is handled by LogoutConfirmListener.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obverix.haoqidai.doman.ApplyInfo;

final class MenuClickListener extends DebouncedClickListener2 {

    /**
     * Package-visible so LayoutResetRunnable and LogoutConfirmListener can reach the fragment's
     * layout, handler and loading methods.
     */
    final MainMenuFragment fragment;

    MenuClickListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    public final void onDebouncedClick(View view) {
        // Posted for every branch, including those that only show a dialog or do nothing, so the
        // menu closes 200 ms after any accepted click.
        fragment.handler2.postDelayed(new LayoutResetRunnable(this), 200L);

        if (view == fragment.logoutButton) {
            MessageDialog2 dialog = new MessageDialog2(fragment.homeActivity, 2);
            dialog.title = "提示";
            dialog.message = "确定退出？";
            dialog.confirmListener = new LogoutConfirmListener(this);
            dialog.show();
        } else if (view == fragment.userPhotoImage) {
            // Photo and name open login without the logout_to_login extra and do nothing for a
            // logged-in user.
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                fragment.startActivity(intent);
            }
        } else if (view == fragment.userSettingLayout) {
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                intent.putExtra("logout_to_login", true);
                fragment.startActivity(intent);
            } else {
                Intent intent = new Intent(fragment.homeActivity, SettingActivity.class);
                fragment.startActivity(intent);
            }
        } else if (view == fragment.transactionRecordLayout) {
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                intent.putExtra("logout_to_login", true);
                fragment.startActivity(intent);
            } else {
                ApplyInfo applyInfo = UserSession.getInstance().applyInfo;
                // Only status "PS" opens the history page; a missing applyInfo or any other status
                // shows the not-applied dialog.
                if (applyInfo == null || !"PS".equals(applyInfo.getStatusCode())) {
                    ConfirmDialog dialog = new ConfirmDialog(fragment.homeActivity, 1);
                    dialog.message = "您还未申请好期贷额度， 暂不能进行此操作！";
                    dialog.show();
                } else {
                    Intent intent = new Intent(fragment.homeActivity, WebViewActivity.class);
                    intent.putExtra("url", ApiUrls.resolveWebUrl("dist/app/history.html"));
                    fragment.startActivity(intent);
                }
            }
        } else if (view == fragment.userNameText) {
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                fragment.startActivity(intent);
            }
        } else if (view == fragment.discountLayout) {
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                intent.putExtra("logout_to_login", true);
                fragment.startActivity(intent);
            } else {
                Intent intent = new Intent(fragment.homeActivity, DiscountMainActivity.class);
                fragment.startActivity(intent);
            }
        } else if (view == fragment.needRepaymentLayout) {
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                intent.putExtra("logout_to_login", true);
                fragment.startActivity(intent);
            } else {
                ApplyInfo applyInfo = UserSession.getInstance().applyInfo;
                // Overdue wins over status: a user with "PS" and overdue set, or with no applyInfo
                // and overdue set, gets bill.html; without overdue, "PS" gets debt.html and
                // anything else gets the not-applied dialog.
                if (applyInfo == null || !"PS".equals(applyInfo.getStatusCode()) || UserSession.getInstance().overdue) {
                    if (UserSession.getInstance().overdue) {
                        Intent intent = new Intent(fragment.homeActivity, WebViewActivity.class);
                        intent.putExtra("url", ApiUrls.resolveWebUrl("dist/app/bill.html"));
                        fragment.startActivity(intent);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(fragment.homeActivity, 1);
                        dialog.message = "您还未申请好期贷额度， 暂不能进行此操作！";
                        dialog.show();
                    }
                } else {
                    Intent intent = new Intent(fragment.homeActivity, WebViewActivity.class);
                    intent.putExtra("url", ApiUrls.resolveWebUrl("dist/app/debt.html"));
                    fragment.startActivity(intent);
                }
            }
        } else if (view == fragment.personMoreLayout) {
            // Opens without any login check; contractHide travels in a Bundle under ContractHide.
            Intent intent = new Intent(fragment.homeActivity, MoreSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ContractHide", fragment.contractHide);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        } else if (view == fragment.personActivityLayout) {
            // The activity and invite pages are shown to logged-out users too, each with its own
            // title extra.
            Intent intent = new Intent(fragment.homeActivity, WebViewActivity.class);
            intent.putExtra("title", "优惠活动");
            intent.putExtra("url", ApiUrls.resolveWebUrl("act/app/share/list.html"));
            fragment.startActivity(intent);
        } else if (view == fragment.userInviteLayout) {
            Intent intent = new Intent(fragment.homeActivity, WebViewActivity.class);
            intent.putExtra("title", "邀请好友");
            intent.putExtra("url", ApiUrls.resolveWebUrl("act/app/share/nav.html"));
            fragment.startActivity(intent);
        } else if (view == fragment.accountUpgradeLayout) {
            if (!UserSession.getInstance().loggedIn) {
                Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
                intent.putExtra("logout_to_login", true);
                fragment.startActivity(intent);
            } else {
                ApplyInfo applyInfo = UserSession.getInstance().applyInfo;
                // With no applyInfo the click ends here, after the layout reset has already been
                // posted.
                if (applyInfo == null) {
                    return;
                }

                String statusCode = applyInfo.getStatusCode();
                // FIX offers a two-button dialog whose message comes from the status name;
                // confirming starts the DIY ID scan through ScanStartListener, cancelling only
                // dismisses.
                if ("FIX".equals(statusCode)) {
                    ConfirmDialog dialog = new ConfirmDialog(fragment.homeActivity, 2);
                    dialog.message = applyInfo.getStatusCodeName();
                    dialog.confirmText = "补充资料";
                    dialog.confirmListener = new ScanStartListener(fragment);
                    dialog.cancelText = "暂不";
                    dialog.cancelListener = new DismissListener(fragment);
                    dialog.show();
                } else if ("AP".equals(statusCode)) {
                    ConfirmDialog dialog = new ConfirmDialog(fragment.homeActivity, 1);
                    dialog.message = "您还未申请好期贷额度， 暂不能进行此操作！";
                    dialog.show();
                } else {
                    // Any other status, including PS, depends on repaymentMode; values other than
                    // "0" and "1" open nothing.
                    if ("0".equals(fragment.repaymentMode)) {
                        Intent intent = new Intent(fragment.homeActivity, ApplyMainActivity.class);
                        fragment.startActivity(intent);
                    } else if ("1".equals(fragment.repaymentMode)) {
                        Intent intent = new Intent(fragment.homeActivity, AccountUpgradeActivity.class);
                        fragment.startActivity(intent);
                    }
                }
            }
        }
    }

}
