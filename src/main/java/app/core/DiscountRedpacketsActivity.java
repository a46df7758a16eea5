/*
 * Lists the logged-in user's cash red packets and lets them withdraw one or all of them. Without a
 * login it opens LoginActivity and finishes at once. Otherwise setAwardType picks the award-type
 * code and starts task 100. That task's result either fills the list, with a footer holding the
 * withdraw-all button and an overdue link, or shows the empty layout. Failures and network errors
 * offer a retry that reruns task 100. Both withdraw paths hand the chosen packets and their total
 * to DiscountRedpacketWithdrawActivity.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.RedPacketInfo;
import com.obverix.haoqidai.doman.RedPacketInfos;
import com.obverix.hqdapp.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscountRedpacketsActivity extends BaseActivity implements RedPacketAdapter.RedPacketClickListener {

    private String emptyText = "暂无可用红包";

    private ListView redPacketListView;
    private TextView noRedPacketMessageText;
    private LinearLayout noRedPacketLayout;
    private TextView overdueMessageText;
    private Button withdrawAllButton;

    private RedPacketAdapter adapter;
    private View footView;

    private String awardType = "";
    /**
     * typeNone and typeYo select the award codes "N" and "YO" in setAwardType; initialType chooses
     * between them at creation and is 1, so the list loads with "N".
     */
    private int typeNone = 1;
    private int typeYo = 2;
    private int initialType = 1;
    /**
     * Replaced by the last non-empty result; withdrawAll reads its packets from here.
     */
    private RedPacketInfos redPacketInfos = new RedPacketInfos();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_redpackets);
        final UserSession session = UserSession.getInstance();
        // Returns before any view lookup, so nothing else in onCreate runs for a logged-out user.
        if (!session.loggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("timeout", true);
            startActivity(intent);
            finish();
            return;
        }

        setTitle("现金红包");
        // The footer is inflated on its own and attached to the list only when data arrives, so
        // its buttons can only be reached after a non-empty load.
        footView = View.inflate(this, R.layout.item_discount_redpackets_foot, null);
        footView.findViewById(R.id.discount_redpackets_footview_overdue_text).setOnClickListener(this);

        withdrawAllButton = (Button) footView.findViewById(R.id.discount_redpackets_withdraw_all_button);
        withdrawAllButton.setOnClickListener(this);

        redPacketListView = (ListView) findViewById(R.id.discount_redpackets_redpackets_listview);
        noRedPacketMessageText = (TextView) findViewById(R.id.discount_redpackets_no_redpacket_message_text);
        noRedPacketLayout = (LinearLayout) findViewById(R.id.discount_redpackets_no_redpacket_layout);
        overdueMessageText = (TextView) findViewById(R.id.discount_redpackets_no_redpacket_overdue_message_text);
        overdueMessageText.setOnClickListener(this);

        switch (initialType) {
            case 1:
                setAwardType(typeNone);
                break;
            case 2:
                setAwardType(typeYo);
                break;
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int taskId) throws Exception {
        HashMap<String, Object> result = null;
        if (taskId == 100) {
            result = BankCardApi.getRedPacketList(awardType);
        }
        return result;
    }

    @Override
    protected final void onSuccess(int taskId, Object result) {
        if (taskId == 100) {
            if (result != null) {
                final RedPacketInfos receivedInfos = (RedPacketInfos) result;
                if (receivedInfos != null) {
                    // A null or empty cash bonus list falls through to the empty layout.
                    if (null != receivedInfos.getCashBonusList() && receivedInfos.getCashBonusList().size() > 0) {
                        noRedPacketLayout.setVisibility(View.GONE);
                        redPacketListView.setVisibility(View.VISIBLE);
                        redPacketInfos = receivedInfos;
                        adapter = new RedPacketAdapter(this, receivedInfos);
                        adapter.listener = this;
                        redPacketListView.addFooterView(footView);
                        redPacketListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        List<RedPacketInfo> list = receivedInfos.getCashBonusList();
                        // Withdraw-all is enabled only when at least one packet has status "101",
                        // the same status withdrawAll collects.
                        withdrawAllButton.setEnabled(false);
                        for (RedPacketInfo redPacketInfo : list) {
                            if ("101".equals(redPacketInfo.getAwardStatus())) {
                                withdrawAllButton.setEnabled(true);
                                break;
                            }
                        }
                    } else {
                        noRedPacketLayout.setVisibility(View.VISIBLE);
                        overdueMessageText.setVisibility(View.VISIBLE);
                        redPacketListView.setVisibility(View.GONE);
                        // The empty message is set as the hint, not as the text.
                        noRedPacketMessageText.setHint(emptyText);
                    }
                } else {
                    noRedPacketLayout.setVisibility(View.VISIBLE);
                    overdueMessageText.setVisibility(View.VISIBLE);
                    redPacketListView.setVisibility(View.GONE);
                    noRedPacketMessageText.setHint(emptyText);
                }

            }
        }
    }

    @Override
    protected final void onNetworkError(int taskId) {
        if (taskId == 100) {
            // The retry shows progress again and reruns the same list request with the current
            // awardType.
            showError(null, null, "重新加载", new AppActivity.RetryCallback() {

                @Override
                public final void onRetry() {
                    showProgress("请稍等...");
                    AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
                }

            });
        }
    }

    @Override
    protected final void onFailure(int taskId, Object result) {
        if (taskId == 100) {
            showError(null, null, "重新加载", new AppActivity.RetryCallback() {

                @Override
                public final void onRetry() {
                    showProgress("请稍等...");
                    AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
                }

            });
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        switch (v.getId()) {
            // Both overdue links, the one in the empty layout and the one in the list footer, open
            // the same overdue screen.
            case R.id.discount_redpackets_no_redpacket_overdue_message_text:
            case R.id.discount_redpackets_footview_overdue_text:
                Intent intent = new Intent(this, DiscountRedpacketOverdueActivity.class);
                startActivity(intent);
                break;
            case R.id.discount_redpackets_withdraw_all_button:
                withdrawAll();
                break;

            default:
                break;
        }

    }

    /**
     * Maps 1 to "N" and 2 to "YO"; any other id leaves awardType unchanged, and the list request
     * is started in every case.
     */
    private void setAwardType(int typeId) {
        switch (typeId) {
            case 1:
                this.awardType = "N";
                break;
            case 2:
                this.awardType = "YO";
                break;
        }
        super.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
    }

    @Override
    public final void onRedPacketClick(RedPacketInfo redPacketInfo) {
        // A single packet is wrapped in a list, so the withdraw screen gets the same extras as
        // withdraw-all; its amount string is passed unchanged.
        final ArrayList<RedPacketInfo> item = new ArrayList<>();
        item.add(redPacketInfo);
        String withdrawAmount = redPacketInfo.getAwardAmt();
        Intent intent = new Intent(this, DiscountRedpacketWithdrawActivity.class);
        intent.putParcelableArrayListExtra("redPacketInfo", item);
        intent.putExtra("withdrawAmount", withdrawAmount);
        startActivity(intent);
    }

    /**
     * Sums only packets with status "101" using exact BigDecimal addition; for example, amounts
     * "10.50" and "3" give 13.50, sent as its toString. An amount that is not a decimal number
     * throws NumberFormatException.
     */
    private void withdrawAll() {
        if (redPacketInfos == null) return;
        ArrayList<RedPacketInfo> list = new ArrayList<>();
        int size = redPacketInfos.getCashBonusList().size();
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            RedPacketInfo redPacketInfo = redPacketInfos.getCashBonusList().get(i);
            if (!"101".equals(redPacketInfo.getAwardStatus())) continue;
            list.add(redPacketInfo);
            String money = redPacketInfo.getAwardAmt();
            BigDecimal moneyDecimal = new BigDecimal(money);
            amount = amount.add(moneyDecimal);
        }
        Intent intent = new Intent(this, DiscountRedpacketWithdrawActivity.class);
        intent.putParcelableArrayListExtra("redPacketInfo", list);
        intent.putExtra("withdrawAmount", amount.toString());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public final String getPageName() {
        return "DiscountRedpacketsMainActivity";
    }


}
