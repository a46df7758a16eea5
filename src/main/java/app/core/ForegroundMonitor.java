/*
 * Notices when the whole app has stayed in the background for a minute and then shows the finger
 * password screen on the next resume. Started activities are tracked by their toString. When the
 * last one stops, a 60-second timer starts, and its finish marks the app as backgrounded. A resume
 * before then cancels the timer.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.obverix.haoqidai.activity.myfinger.FingerPswActivity;

import java.util.ArrayList;

public final class ForegroundMonitor implements Application.ActivityLifecycleCallbacks{
	
	private ArrayList<String> startedActivities = new ArrayList<String>();
	
	private boolean inBackground = false;

	private CountDownTimer timer;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Entries are keyed by toString, so onActivityStopped removes the same string that was
		// added here.
		startedActivities.add(activity.toString());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The lock screen opens on whichever activity resumes first after the timeout, and
		// clearing the flag makes it open only once.
		if(inBackground) {
			FingerPswActivity.start(activity, "app_on_task_top");
			inBackground = false;
		} else {
			if(timer != null) {
				timer.cancel();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities.remove(activity.toString());
		if(startedActivities.size() == 0) {
			// The timer runs 60000 ms with 1000 ms ticks; only onFinish has an effect.
			timer = new CountDownTimer(60000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {

				}
				
				@Override
				public void onFinish() {
					inBackground = true;
				}
			};
			timer.start();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

}
