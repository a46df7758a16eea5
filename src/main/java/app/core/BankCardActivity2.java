package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's bank cards (layout activity_bankcard_manager_main). The list is loaded whenever the
 * screen shows; a card opens its detail, its delete button removes it, and the row below the list
 * (or the empty-state button) adds a card.
 */
public class BankCardActivity2 extends BaseActivity {

	private static final int REQUEST_LIST_CARDS = 100;
	private static final int REQUEST_DELETE_CARD = 101;

	private final ArrayList<BankCardBean> cards = new ArrayList<BankCardBean>();
	private BankCardAdapter adapter;
	private View listLayout;
	private View emptyLayout;
	private String selectedCardId;
	private BankCardBean selectedCard;
	final LoadingView loadingView = new LoadingView();
	private final CardPresenter presenter = new CardPresenter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!UserSession.getInstance().loggedIn) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("timeout", true);
			startActivity(intent);
			finish();
			return;
		}
		setTitle("银行卡管理");
		setContentView(R.layout.activity_bankcard_manager_main);
		listLayout = findViewById(R.id.bankcard_manager_main_bankcard_list_layout);
		emptyLayout = findViewById(R.id.bankcard_manager_main_bankcard_add_layout);
		emptyLayout.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.bankcard_manager_main_bankcard_listview);
		View footer = View.inflate(this, R.layout.item_bankcard_manager_main_add_bankcard_footview, null);
		footer.findViewById(R.id.bankcard_manager_main_add_bankcard_layout).setOnClickListener(this);
		listView.addFooterView(footer);
		adapter = new BankCardAdapter(this, cards);
		adapter.deleteListener = new BankCardAdapter.CardDeleteListener(this);
		adapter.clickListener = new BankCardAdapter.CardClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_LIST_CARDS, false));
		}
	}

	@Override
	public void onClickAntiFrequent(View v) {
		if (v.getId() == R.id.bankcard_manager_main_add_bankcard_layout || v == emptyLayout) {
			startActivity(new Intent(this, AddBankCardActivity.class));
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int operation) throws Exception {
		if (operation == REQUEST_LIST_CARDS) {
			return BankCardApi.getBankCards();
		} else if (operation == REQUEST_DELETE_CARD) {
			return BankCardApi.deleteCard(selectedCardId);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onSuccess(int operation, Object result) {
		if (operation == REQUEST_LIST_CARDS) {
			cards.clear();
			if (result != null) {
				cards.addAll((ArrayList<BankCardBean>) result);
			}
			adapter.notifyDataSetChanged();
			listLayout.setVisibility(cards.isEmpty() ? View.GONE : View.VISIBLE);
			emptyLayout.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
		} else if (operation == REQUEST_DELETE_CARD) {
			LinkedHashSetFactory.showResultToast(activity, 1, "删除成功");
			showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_LIST_CARDS, false));
		}
	}

	@Override
	public final String getPageName() {
		return "BankcardManagerMainActivity";
	}

	public static BankCardActivity2 getLoader(BankCardActivity2 activity) {
		return activity;
	}

	public static CardPresenter getPresenter(BankCardActivity2 activity) {
		return activity.presenter;
	}

	public static void setSelectedCardId(BankCardActivity2 activity, String cardId) {
		activity.selectedCardId = cardId;
	}

	public static String getSelectedCardId(BankCardActivity2 activity) {
		return activity.selectedCardId;
	}

	public static ArrayList<BankCardBean> getCards(BankCardActivity2 activity) {
		return activity.cards;
	}

	/**
	 * Opens the detail of the card tapped in the list.
	 */
	public static void setSelectedCard(BankCardActivity2 activity, BankCardBean card) {
		activity.selectedCard = card;
		Intent intent = new Intent(activity, BankcardDetailActivity.class);
		intent.putExtra("show_bankcard", card);
		activity.startActivity(intent);
	}

	final class LoadingView {
		final void showLoading() {
			showProgress("请稍等...");
		}
	}

	/**
	 * Runs the card requests of the list.
	 */
	final class CardPresenter {
		final void deleteCard(BankCardActivity2 activity, String cardId) {
			activity.selectedCardId = cardId;
			AppConfig.getInstance().executor.execute(activity.new TaskRequest(REQUEST_DELETE_CARD, false));
		}
	}
}
