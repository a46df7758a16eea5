package app.core;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.hqdapp.R;

public final class WheelSelectDialog extends Dialog {

	private BaseActivity activity;
	public WheelSelectDialog(final BaseActivity activity, final BaseListAdapter adapter, final OnItemSelectedListener listener){
		super(activity);
		final WheelSelectDialog dialog = this;
		this.activity = activity;
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		this.getWindow().setWindowAnimations(R.style.AnimBottom);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_wheel_select, null);
		int windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The width is the display width read once, at construction. It is not updated later.
		super.setContentView(view, new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
		wheelView.setViewAdapter(adapter);
		wheelView.setCyclic(false);
		// Five rows of the wheel are visible at once.
		wheelView.setVisibleItems(5);
		this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				dialog.dismiss();
			}
		});
		this.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				int current = wheelView.currentItem;
				// The listener is told only when the adapter has items. With an empty wheel, Done
				// just closes the dialog.
				if (listener != null && adapter.getCount() > 0){
					listener.onItemSelected(current);
				}
				dialog.dismiss();
			}
		});
		// If the reported index differs from the wheel's current item, the wheel animates there
		// over 500 ms and stays open. If they are equal, that index is selected and the dialog
		// closes. This path does not check the adapter's item count.
		wheelView.changeListeners.add(new OnWheelChangedListener() {
			@Override
			public final void onChanged(WheelView wheel, int current) {
				if (current != wheelView.currentItem){
					wheelView.setCurrentItem(current, true, 500);
				} else{
					if (listener != null){
						listener.onItemSelected(current);
					}
					dialog.dismiss();
				}
			}
		});
	}

	public interface OnItemSelectedListener{
		void onItemSelected(int current);
	}

}
