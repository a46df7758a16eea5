/*
 * Drives the side menu's account panel: once the activity exists it looks up every entry view,
 * routes all their clicks to one MenuClickListener, and draws the header in its logged-in or
 * logged-out form. The header is redrawn from UserSession on creation, on each resume, and when
 * code 10 or 11 reaches eventListener. Logout runs as request code 11: requestData builds it, and
 * whichever of onSuccess, onError or onFailure receives it clears the session and posts a jump to
 * LoginActivity on handler2.
 */
package app.core;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.util.HashMap;

public final class MainMenuFragment extends BaseNetFragment {

    /**
     * Created in onActivityCreated before any click listener is attached; MenuClickListener and
     * the logout callbacks post to it, so it must exist before they run.
     */
    Handler handler2;

    MainActivity homeActivity;

    private View rootView2;

    TextView userNameText;
    ImageView userPhotoImage;
    View logoutButton;
    View userSettingLayout;
    View transactionRecordLayout;
    View needRepaymentLayout;
    View userInviteLayout;
    View personActivityLayout;
    View accountUpgradeLayout;
    View personMoreLayout;
    View discountLayout;

    TextView needRepaymentText;
    private View loginItemsLayout;

    /**
     * Read by MenuClickListener for the account-upgrade entry: "0" opens ApplyMainActivity, "1"
     * opens AccountUpgradeActivity, and with the initial "-1" neither opens.
     */
    String repaymentMode = "-1";

    /**
     * Passed unchanged to MoreSettingActivity as the ContractHide extra.
     */
    int contractHide = 1;

    // Switches the header between logged-in (10) and logged-out (11) state
    private DataCallback eventListener = new DataCallback() {
        @Override
        public final void onSuccess(int eventCode, Object result) {
            if (eventCode == 10) {
                showLoggedIn();
            } else if (eventCode == 11) {
                showLoggedOut();
            }
        }
    };

    /**
     * Public so the owner can set it; only when it is non-null at onActivityCreated does it
     * receive the refund panel and binder built around this fragment.
     */
    public HomeFragment menuController;

    private MenuClickListener clickListener = new MenuClickListener(this);

    private void showLoggedIn() {
        logoutButton.setVisibility(View.VISIBLE);
        if (UserSession.getInstance().loginUser != null) {
            String userName = UserSession.getInstance().loginUser.getUserName();
            StringBuilder nameBuilder = new StringBuilder(userName);
            // Masks characters 3 to 6 with four asterisks, e.g. abcdefghijk becomes abc****hijk;
            // StringBuilder.replace clamps the end, so abcde becomes abc****.
            nameBuilder.replace(3, 7, "****");
            userNameText.setText(nameBuilder.toString());
            userNameText.setTextSize(16.0f);
            Resources res = homeActivity.getResources();
            userNameText.setTextColor(res.getColor(R.color.personal_text_login_color));
            userNameText.setBackgroundResource(R.color.main_menu_bg);
        }

        loginItemsLayout.setVisibility(View.VISIBLE);
    }

    private void showLoggedOut() {
        logoutButton.setVisibility(View.GONE);
        userNameText.setText("点此登录");
        userNameText.setTextColor(homeActivity.getResources().getColor(R.color.personal_text_unlogin_color));
        userNameText.setBackgroundResource(R.drawable.logout_btn_bg);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads login state on every resume, so the header matches a login or logout that
        // happened while another screen was in front.
        if (UserSession.getInstance().loggedIn) {
            showLoggedIn();
        } else {
            showLoggedOut();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_main_menu, null);
    }

    @Override
    public final void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // The host activity must be a MainActivity or this cast throws ClassCastException; the
        // menu reaches the activity's resources and slide layout through it.
        homeActivity = (MainActivity) getActivity();
        handler2 = new Handler();
        rootView2 = getView();

        logoutButton = rootView2.findViewById(R.id.main_menu_logout_button);
        userPhotoImage = (ImageView) rootView2.findViewById(R.id.main_menu_userPhoto_image);
        userNameText = (TextView) rootView2.findViewById(R.id.main_menu_userName_text);
        loginItemsLayout = rootView2.findViewById(R.id.main_menu_userLoginItems_layout);
        needRepaymentLayout = rootView2.findViewById(R.id.main_menu_needRepyament_layout);
        accountUpgradeLayout = rootView2.findViewById(R.id.main_menu_account_upgrade_layout);
        transactionRecordLayout = rootView2.findViewById(R.id.main_menu_transactionRecoder_layout);
        userSettingLayout = rootView2.findViewById(R.id.main_menu_userSetting_layout);
        personActivityLayout = rootView2.findViewById(R.id.main_menu_personActivity_layout);
        personMoreLayout =  rootView2.findViewById(R.id.main_menu_personMore_layout);
        userInviteLayout = rootView2.findViewById(R.id.main_menu_userInvite_layout);
        discountLayout =  rootView2.findViewById(R.id.main_menu_discount_layout);

        needRepaymentText = (TextView) rootView2.findViewById(R.id.main_menu_needRepayment_text);

        // Every entry shares one listener, which tells them apart by view identity.
        userNameText.setOnClickListener(clickListener);
        userInviteLayout.setOnClickListener(clickListener);
        needRepaymentLayout.setOnClickListener(clickListener);
        accountUpgradeLayout.setOnClickListener(clickListener);
        transactionRecordLayout.setOnClickListener(clickListener);
        userSettingLayout.setOnClickListener(clickListener);
        discountLayout.setOnClickListener(clickListener);
        personMoreLayout.setOnClickListener(clickListener);
        personActivityLayout.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        userPhotoImage.setOnClickListener(clickListener);

        // Both start hidden; showLoggedIn makes the logout button visible again, while the upgrade
        // entry stays hidden here.
        logoutButton.setVisibility(View.GONE);
        accountUpgradeLayout.setVisibility(View.GONE);

        // Registered for both header codes here; onDestroy releases the registration.
        eventListener.register(10);
        eventListener.register(11);

        if (UserSession.getInstance().loggedIn) {
            showLoggedIn();
        } else {
            showLoggedOut();
        }

        if (menuController != null) {
            menuController.refundPanel = new HomeFragment.RefundPanelHolder(this);
            menuController.refundBinder = new HomeFragment.LimitAddBinder(this);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        eventListener.release();
    }

    @Override
    protected final HashMap<String, Object> requestData(int i) throws Exception {
        // Only code 11, the one LogoutConfirmListener submits, performs a network call; any other
        // code yields an empty map.
        if (i == 11) {
            return BankCardApi.logout();
        }

        return new HashMap<>();
    }

    @Override
    public final void onSuccess(int actionType, Object resultMap) {
        if (actionType == 11) {
            // The session is cleared and the login screen opened whatever the server answered,
            // since onError and onFailure do the same for code 11; the start is posted to handler2
            // so it runs on the thread that created that handler.
            UserSession.getInstance().clear();

            handler2.post(new LoginRedirectRunnable(this));
        }
    }

    @Override
    public final void onError(int actionType) {
        if (actionType == 11) {
            UserSession.getInstance().clear();

            handler2.post(new LoginRedirectRunnable(this));
        }
    }

    @Override
    public final void onFailure(int actionType) {
        if (actionType == 11) {
            UserSession.getInstance().clear();

            handler2.post(new LoginRedirectRunnable(this));
        }
    }

}
