package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/**
 * Tells that the system is under maintenance from startTime to endTime (layout
 * activity_system_unavailable). Its button runs clickListener, which the home screen uses to load
 * again; the caller closes the dialog once the maintenance is over.
 */
public final class MaintenanceDialog extends ButtonDialog {

	public String startTime;
	public String endTime;
	public View.OnClickListener clickListener;

	private TextView durationText;

	public MaintenanceDialog(Activity activity) {
		super(activity);
		View view = View.inflate(activity, R.layout.activity_system_unavailable, null);
		super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		durationText = (TextView) view.findViewById(R.id.system_unavailable_duration);
		view.findViewById(R.id.system_unavailable_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	@Override
	public void show() {
		durationText.setText("维护时间：" + startTime + "至" + endTime);
		super.show();
	}
}
