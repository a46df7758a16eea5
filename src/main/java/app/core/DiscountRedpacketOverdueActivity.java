/*
 * Loads the user's red packets of type "O" and shows them in a list, or an empty layout with a
 * no-overdue hint when there are none. A user who is not logged in is sent to the login screen
 * instead. Otherwise, onCreate binds the views, shows a progress message and submits request code
 * 100 to the shared executor. requestData answers that code, and the success, failure and
 * network-error callbacks each act on it. Both error paths offer a reload that resubmits the same
 * request.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.RedPacketInfos;
import com.obverix.hqdapp.R;

import java.util.HashMap;

public class DiscountRedpacketOverdueActivity extends BaseActivity {

    private ListView redPacketListView;
    private RedPacketAdapter2 adapter;
    private TextView messageText;
    private LinearLayout emptyLayout;

    // 请求红包列表时传入的类型参数
    private String redPacketType = "O";

    private String noOverdueHint="无过期红包";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity starts LoginActivity with the timeout flag and finishes, so
        // no layout is set and no views are bound.
        if (!UserSession.getInstance().loggedIn) {
            final Intent intent = new Intent(DiscountRedpacketOverdueActivity.this, LoginActivity.class);
            intent.putExtra("timeout", true);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_discount_redpackets);
            setTitle("现金红包");
            redPacketListView = (ListView) findViewById(R.id.discount_redpackets_redpackets_listview);
            messageText = (TextView) findViewById(R.id.discount_redpackets_no_redpacket_message_text);
            emptyLayout = (LinearLayout) findViewById(R.id.discount_redpackets_no_redpacket_layout);
            showProgress("请稍等...");
            // Code 100 is the only request this activity handles, so requestData and every
            // callback check for it.
            AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int what) throws Exception {
        if (100 == what) {
            return BankCardApi.getRedPacketList(redPacketType);
        } else {
            // Any other request code gets no data.
            return null;
        }
    }

    @Override
    protected final void onSuccess(int what, Object object) {

        if (what == 100 && object != null) {

            RedPacketInfos redPacketInfos = (RedPacketInfos) object;

            if (redPacketInfos != null) {
                // The list counts as present only when cashBonusList is non-null and has at least
                // one entry, so a null list and a list of size 0 both take the empty branch.
                boolean isHasRedPacket = null != redPacketInfos.getCashBonusList() && redPacketInfos.getCashBonusList().size() > 0;
                if (isHasRedPacket) {
                    emptyLayout.setVisibility(View.GONE);
                    redPacketListView.setVisibility(View.VISIBLE);
                    // A fresh adapter is built on each success, so a reload replaces the earlier
                    // one.
                    adapter = new RedPacketAdapter2(DiscountRedpacketOverdueActivity.this, redPacketInfos);
                    redPacketListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    redPacketListView.setVisibility(View.GONE);
                    // The message is set as a hint, so it shows only while the text view has no
                    // text of its own.
                    messageText.setHint(noOverdueHint);
                }
            } else {

                emptyLayout.setVisibility(View.VISIBLE);
                redPacketListView.setVisibility(View.GONE);
                messageText.setHint(noOverdueHint);
            }


        }

    }

    @Override
    protected final void onNetworkError(int what) {
        if (what == 100) {
            // Reload repeats the same progress message and request 100 that onCreate used.
            showError(null, null, "重新加载", new AppActivity.RetryCallback() {
                @Override
                public void onRetry() {
                    showProgress("请稍等...");
                    AppConfig.getInstance().executor.execute(new TaskRequest(100, false));

                }
            });
        }
    }

    @Override
    protected final void onFailure(int what, Object object) {
        if (what == 100) {
            showError(null, null, "重新加载", new AppActivity.RetryCallback() {
                @Override
                public void onRetry() {
                    showProgress("请稍等...");
                    AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
                }
            });
        }
    }


    @Override
    public void onClickAntiFrequent(View v) {

    }

    @Override
    public final String getPageName() {
        return "DiscountRedpacketOverdueActivity";
    }

}
