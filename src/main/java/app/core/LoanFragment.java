package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录 (TradingRecordActivity): the loans paid out, newest first, fetched when the page is
 * made. RefundFragment shows the repayments the same way.
 */
public class LoanFragment extends Fragment {
	private ListView listView;
	private TextView emptyView;

	/** The record type asked of the server. */
	String recordType() {
		return "loan";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout page = new FrameLayout(getActivity());
		listView = new ListView(getActivity());
		emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("请稍等...");
		page.addView(listView);
		page.addView(emptyView);
		listView.setEmptyView(emptyView);
		load();
		return page;
	}

	private void load() {
		final Handler handler = new Handler();
		AppConfig.getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result;
				try {
					result = BankCardApi.getTradeRecords(recordType());
				} catch (Exception e) {
					result = null;
				}
				final HashMap<String, Object> answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(answer);
					}
				});
			}
		});
	}

	private void show(HashMap<String, Object> answer) {
		if (getActivity() == null) {
			return;
		}
		if (answer == null || !"0".equals(answer.get("retCode"))) {
			emptyView.setText(answer == null ? "网络异常" : (String) answer.get("retMsg"));
			return;
		}
		JSONArray records = (JSONArray) answer.get("retResult");
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			rows.add(r.optString("date") + "  " + r.optString("title") + "  ￥" + r.optString("amount"));
		}
		emptyView.setText("暂无记录");
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
