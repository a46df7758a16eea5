/*
 * Binds a list of bank cards to list rows, reusing row views through a holder stored in each
 * view's tag. Each row shows the bank name, card number, a default-card label, a bank icon loaded
 * by ImageLoader, and a divider chosen by position. Taps on the delete text and the row front go
 * through the public deleteListener and clickListener fields, and nothing happens until the caller
 * assigns them. Each listener carries only the activity, and the adapter calls the activity's
 * static accessors with it to show loading, record the selection and ask the presenter to delete.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.hqdapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

/**
 * 
 * 银行卡adapter
 * 
 */
public final class BankCardAdapter extends BaseAdapter {

	/**
	 * Activity used as the inflation context for new rows.
	 */
	private BankCardActivity2 context;
	
	/**
	 * The caller's list is stored by reference, so getCount, getItem and getView all read the same
	 * list the caller may change.
	 */
	private ArrayList<BankCardBean> cards;
	
	public BankCardAdapter(BankCardActivity2 context, ArrayList cards){
		this.context = context;
		this.cards = cards;
	}
	
	/**
	 * Both start null, and while either is null its tap is ignored.
	 */
	public CardDeleteListener deleteListener;
	public CardClickListener clickListener;
	

	@Override
	public final int getCount() {
		return cards.size();
	}

	@Override
	public final Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the card
		// when the list changes.
		return position;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Only a newly inflated row does the findViewById lookups; a reused row takes the holder
		// from its tag.
		if (view == null) {
			view = View.inflate(context, R.layout.item_bankcard_manager_bankcard, null);
			viewHolder = new ViewHolder();
			viewHolder.bankName = (TextView) view.findViewById(R.id.bankcard_manager_bankcard_bankName_text);
			viewHolder.cardNumber = (TextView) view.findViewById(R.id.bankcard_manager_bankcard_bankcardId_text);
			viewHolder.cardType = (TextView) view.findViewById(R.id.bankcard_manager_bankcard_bankcardType_text);
			viewHolder.bankIcon = (ImageView) view.findViewById(R.id.bankcard_manager_bankcard_bankIcon_image);
			viewHolder.cardHintText = (TextView) view.findViewById(R.id.bankcard_manager_bankcard_bankcardHint_text);
			viewHolder.deleteText = (TextView) view.findViewById(R.id.bankcard_manager_bankcard_delete_text);
			viewHolder.frontLayout = view.findViewById(R.id.bankcard_manager_bankcard_front_layout);
			viewHolder.defaultCardText = (TextView) view.findViewById(R.id.bankcard_manager_bankcard_default_card_text);
			viewHolder.bottomDivideLeftView = view.findViewById(R.id.bankcard_manager_bankcard_bottom_divide_left_view);
			viewHolder.bottomDivideView = view.findViewById(R.id.bankcard_manager_bankcard_bottom_divide_view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Final so the delete listener can capture this row's card, and each bind sets a new
		// listener, so a reused row acts on the card it now shows.
		final BankCardBean bankCard = cards.get(i);
		viewHolder.bankName.setText(bankCard.getBankName());
		viewHolder.cardNumber.setText(bankCard.getCardNo());
		if (bankCard.isDefault()) {
			viewHolder.defaultCardText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, so the label keeps its space and the row layout does not shift.
			viewHolder.defaultCardText.setVisibility(View.INVISIBLE);
		}
		viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (null != deleteListener) {
					CardDeleteListener cardDeleteListener = deleteListener;
					String cardId = bankCard.getCardId();
					// show loading, remember the card, then ask the presenter to delete it
					BankCardActivity2.getLoader(cardDeleteListener.context).loadingView.showLoading();
					BankCardActivity2.setSelectedCardId(cardDeleteListener.context, cardId);
					// The id is stored on the activity first and then read back for the presenter
					// call, so the activity still holds it after the call.
					BankCardActivity2.getPresenter(cardDeleteListener.context).deleteCard(cardDeleteListener.context, BankCardActivity2.getSelectedCardId(cardDeleteListener.context));
				}
			}
		});
		viewHolder.frontLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (null != clickListener) {
					CardClickListener cardClickListener = clickListener;
					// The selected card is read from the activity's own list at index i, not from
					// this adapter's list.
					BankCardActivity2.setSelectedCard(cardClickListener.context, (BankCardBean) BankCardActivity2.getCards(cardClickListener.context).get(i));
				}
			}
		});
		// With 3 cards, row i == 2 shows bottomDivideView and rows 0 and 1 show
		// bottomDivideLeftView.
		if (i == cards.size() - 1) {
			viewHolder.bottomDivideView.setVisibility(View.VISIBLE);
			viewHolder.bottomDivideLeftView.setVisibility(View.GONE);
		} else {
			viewHolder.bottomDivideView.setVisibility(View.GONE);
			viewHolder.bottomDivideLeftView.setVisibility(View.VISIBLE);
		}
		// No icon load is started when the card has no image address.
		if (bankCard.getBankImgAddress() != null) {
			ImageLoader instance = ImageLoader.getInstance();
			String bankImgAddress = bankCard.getBankImgAddress();
			instance.displayImage(bankImgAddress, new ImageViewAware(viewHolder.bankIcon), null, null);
		}
		return view;
	}

	final class ViewHolder {
		ImageView bankIcon;
		TextView bankName;
		TextView cardHintText;
		TextView cardNumber;
		TextView cardType;
		TextView defaultCardText;
		TextView deleteText;
		View frontLayout;
		View bottomDivideLeftView, bottomDivideView;
		private BankCardAdapter owner = BankCardAdapter.this;

		ViewHolder() {
		}
	}

	/**
	 * The delete handler in getView uses this activity to reach the loader, the selected-card id
	 * and the presenter.
	 */
	public static final class CardDeleteListener {
		public BankCardActivity2 context;

		public CardDeleteListener(BankCardActivity2 bankCardActivity2) {
			this.context = bankCardActivity2;
		}
	}

	public static final class CardClickListener {
		public BankCardActivity2 context;

		public CardClickListener(BankCardActivity2 bankCardActivity2) {
			this.context = bankCardActivity2;
		}
	}
}
