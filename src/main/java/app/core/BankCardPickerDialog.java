package app.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list of choices at the bottom of the screen (bank cards, banks, options). Tapping a row tells
 * the listener its position and closes the list.
 */
public final class BankCardPickerDialog extends ButtonDialog {

	public interface BankPickListener {
		void onItemSelected(int position);
	}

	public BankCardPickerDialog(Activity activity, android.widget.ListAdapter adapter, final BankPickListener listener) {
		super(activity);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemSelected(position);
				}
				dismiss();
			}
		});
		setContentView(list);
	}
}
