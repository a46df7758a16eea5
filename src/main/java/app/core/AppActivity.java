/*
 * Wraps each subclass layout in a shared frame with a title bar, a content area and an error page
 * that is inflated only when first needed. onCreate builds that frame and sets up process-wide
 * helpers: the cache monitor thread, the server host and a chained crash handler. The monitor and
 * the crash handler are each guarded so that creating more activities does not start or install
 * them again. Lifecycle callbacks, title changes and every touch are reported to ClickTracker
 * under getPageName(). Clicks reach subclasses through onClickAntiFrequent after passing a shared
 * debouncing listener.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

public abstract class AppActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Holds this same instance, set in onCreate, so anonymous inner classes and other callers can
     * reach the activity.
     */
    public AppActivity activity;
    public TitleBar titleBar;
    public ViewGroup contentArea;
    private ViewStub errorViewStub;
    public View errorView;
    private TextView errorText;
    private ImageView errorIcon;
    private Button loadAgainButton;
    /**
     * Set to true only in onDestroy, after super.onDestroy has returned.
     */
    public boolean destroyed = false;

    /**
     * Root of the subclass layout; it stays null until setContentView runs, and until then
     * findViewById searches only the window.
     */
    private View contentView;

    public AppActivity() {
    }

    /**
     * One listener shared by every view that registers this activity; it forwards the clicks it
     * accepts to onClickAntiFrequent.
     */
    private DebouncedClickListener2 clickListener = 
    		new DebouncedClickListener2() {
						@Override
						public final void onDebouncedClick(final View view) {
							AppActivity.this.onClickAntiFrequent(view);
						}
			};

    public abstract String getPageName();

    /**
     * Subclasses handle clicks here rather than in onClick, which is final so that every click
     * passes through clickListener first.
     */
    public abstract void onClickAntiFrequent(View v);

    @Override
    public final void onClick(final View v) {
    	clickListener.onClick(v);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before super.setContentView below, since Android rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;
        // Added to the shared activity list; onDestroy removes the same instance.
        AppConfig.getInstance().activities.add(this);
        // The base frame goes through super.setContentView because the override below would try to
        // nest it inside contentArea, which is still null here.
        super.setContentView(R.layout.baseactivity_main_layout);

        contentArea = (ViewGroup) super.findViewById(R.id.contentArea);
        titleBar = (TitleBar) super.findViewById(R.id.titleBar);
        errorViewStub = (ViewStub) super.findViewById(R.id.errorPagerStub);

        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        ReportCallback reportCallback = new ReportCallback(ClickTracker.instance, this);
        
        if (CacheHelper.instance == null) {
        	CacheHelper.instance = new CacheHelper();
        }
        CacheHelper cacheHelper = CacheHelper.instance;
        // Each new activity replaces the reporter with a callback bound to itself, so reports go
        // to the most recently created activity.
        cacheHelper.reporter = reportCallback;
        // Start the background worker once, when a callback is set
        if (cacheHelper.monitor == null && cacheHelper.reporter != null) {
            // The monitor is built with this activity and the package name; because it stays in
            // the singleton, later activities keep this first thread.
            cacheHelper.monitor = cacheHelper.new ProcessMonitorThread(this, this.getPackageName());
            cacheHelper.monitor.start();
        }

        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings();
        }
        // The host is overwritten every time an activity is created.
        AppSettings.instance.serverHost = "api.service.example";
        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        ClickTracker tracker = ClickTracker.instance;
        // Install the crash handler only once, chaining to the previous default handler
        synchronized (tracker.lock) {
            if (!tracker.crashHandlerInstalled) {
                CrashReporter crashHandler = new CrashReporter(this, new EventRecorder(tracker, this));
                // Keeping the previous handler lets CrashReporter pass exceptions on, and the flag
                // set under the lock stops a second activity from wrapping the handler again.
                crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                tracker.crashHandlerInstalled = true;
            }
        }
        
    }

    @Override
    public void setTitle(final CharSequence title) {
        titleBar.setTitle(title);
        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        // Besides updating the bar, a title change is logged as a page event with the page name
        // and the title text; a null title is logged as null.
        ClickTracker.instance.recordPageEvent(getPageName(),
                title == null ? null : title.toString(), null, true, this);
    }

    @Override
    public void setTitle(final int titleId) {
        titleBar.setTitle(titleId);
        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        ClickTracker.instance.recordPageEvent(getPageName(),
                this.getString(titleId), null, true, this);
    }

    @Override
    public void setContentView(int viewResId) {
    	// Inflated without a parent, so the root's layout attributes are not applied and
    	// contentArea's default layout params take their place when it is added.
    	View contentView = View.inflate(this, viewResId, null);
    	setContentView(contentView);
    }
    
    @Override
    public void setContentView(final View view) {
        // Replaces whatever contentArea held before; calling this before super.onCreate fails
        // because contentArea is not yet set.
        contentView = view;
        contentArea.removeAllViews();
        contentArea.addView(contentView);
    }
    
    @Override
    public View findViewById(int resID) {
    	View v = null;
    	// Searching the subclass layout first means an id found in both it and the base frame
    	// resolves to the subclass view.
    	if (contentView != null) {
    		v = contentView.findViewById(resID);
    	}
    	if (v != null) {
    		return v;
    	}
        return super.findViewById(resID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this as the foreground activity for code that reads AppConfig.currentActivity.
        AppConfig.getInstance().currentActivity = this;

        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        // Logged with true, as setTitle does; onDestroy logs the same page with false.
        ClickTracker.instance.recordPageEvent(getPageName(), null, null, true,
                this);

        StatTracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatTracker.trackPause(this);
    }

    public final void showError(final Drawable icon, String errorDesc,
            final String retryLabel, final RetryCallback callback) {
        // A ViewStub can be inflated only once, so the inflated page and its child views are
        // cached and reused on later calls.
        if (this.errorView == null) {
            this.errorView = this.errorViewStub.inflate();
            errorText = (TextView) errorView
                    .findViewById(R.id.errorDescriptionText);
            errorIcon = (ImageView) errorView.findViewById(R.id.errorIcon);
            loadAgainButton = (Button) errorView.findViewById(R.id.loadAgainBtn);
        }
        contentArea.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        // A null icon or description leaves whatever the layout or a previous call already showed.
        if (icon != null) {
            errorIcon.setImageDrawable(icon);
        }

        if (errorDesc != null) {
            errorText.setText(errorDesc);
        }

        loadAgainButton.setText(retryLabel);
        // Each call sets a new listener that replaces the old one, so only the latest callback
        // runs; callback must be non-null by the time the button is clicked.
        loadAgainButton.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public final void onDebouncedClick(final View v) {
                callback.onRetry();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed  = true;

        AppConfig app = AppConfig.getInstance();

        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        ClickTracker.instance.recordPageEvent(getPageName(), null, null, false,
                this);
        // Pairs with the add in onCreate.
        app.activities.remove(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        // Every touch event goes to ClickTracker along with the subclass layout and page name
        // before normal dispatch, and it does not change the returned value.
        ClickTracker.instance.handleTouch(ev, this.contentView, getPageName(),
                this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passed to showError; onRetry runs when the retry button's debounced listener accepts a
     * click.
     */
    public interface RetryCallback {
        void onRetry();
    }
}
