package app.core;

import org.json.JSONObject;

/**
 * 把崩溃报告记入统计并立即上报
 */
public final class EventRecorder {

	private final ClickTracker tracker;
	private final AppActivity activity;

	public EventRecorder(ClickTracker tracker, AppActivity activity) {
		this.tracker = tracker;
		this.activity = activity;
	}

	public final void tracker(JSONObject report) {
		tracker.record(report, activity, true);
	}
}
