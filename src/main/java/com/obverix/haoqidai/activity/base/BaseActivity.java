/*
 * Supplies the shared frame for screens. onCreate installs a base layout holding a title bar, a
 * content area and a stub for an error page, and redirects subclasses' setContentView calls into
 * that content area. Clicks on views that use the activity as their listener pass through an
 * anti-frequent listener before reaching the abstract onClickAntiFrequent. onCreate also starts
 * one version-check thread, sets a host on the shared config and installs a crash handler. Titles,
 * resumes, destroys and touches are reported to the shared AppState, which each block creates if
 * absent. showErrorPage swaps the content area for an inflated error page with a retry button.
 */
package com.obverix.haoqidai.activity.base;

import android.content.Context;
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

import com.obverix.common.widget.TitleBar;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.hqdapp.R;

import shared.AntiFrequentClickListener;
import shared.AppState;
import shared.AppStateCrashCallback;
import shared.AppStateVersionCallback;
import shared.CrashHandler;
import shared.PageTracker;
import shared.VersionChecker;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Callback run when the error page's retry button is tapped.
     */
    public interface RetryListener {
        void onRetry();
    }

    public Context currentContext;
    public TitleBar titleBar;
    public ViewGroup contentArea;
    public View errorView;

    /**
     * Static, so the value is shared by every activity instance in the process.
     */
    public static long lastTickTime =0;
    public static int countdownSeconds=60;
    private TextView errorDescriptionText;
    private ImageView errorIcon;
    private Button loadAgainBtn;
    private View contentView;
    private ViewStub errorStub;
    /**
     * Click dispatch reaches onClickAntiFrequent only through this listener's frequency check.
     */
    private AntiFrequentClickListener antiFrequentClickListener = new AntiFrequentClickListener() {
        @Override
        public void onAntiFrequentClick(View v) {
            onClickAntiFrequent(v);
        }
    };

    @Override
    public final void onClick(View v) {
        antiFrequentClickListener.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentContext = this;

        // The super call is needed here. This class's own setContentView writes into contentArea,
        // which is still null until it is found below.
        super.setContentView(R.layout.baseactivity_main_layout);

        // These lookups use super.findViewById because the override searches contentView first,
        // and contentView is not set yet.
        contentArea = (ViewGroup) super.findViewById(R.id.contentArea);
        titleBar = (TitleBar) super.findViewById(R.id.titleBar);
        errorStub = (ViewStub) super.findViewById(R.id.errorPagerStub);


        // 版本检查，检查线程只启动一次
        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            AppState appState = AppState.instance;
            AppStateVersionCallback versionCallback = new AppStateVersionCallback(appState, this);
            if (null == VersionChecker.instance) {
                VersionChecker.instance = new VersionChecker();
            }
            VersionChecker versionChecker = VersionChecker.instance;
            versionChecker.callback = versionCallback;
            // The thread is created only when none exists. The callback is replaced on every
            // creation, so results go to the newest activity's callback.
            if (null == versionChecker.checkThread && null != versionChecker.callback) {
                versionChecker.checkThread = versionChecker.new CheckThread(this, getPackageName());
                versionChecker.checkThread.start();
            }
        }

        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            if (null != AppState.instance.config) {
                // Overwrites the configured host on every activity creation whenever config
                // exists. A null config is left untouched.
                AppState.instance.config.host = "api.example";
            }
        }

        // 注册全局异常处理，保留原有的默认处理器
        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            AppState appState = AppState.instance;
            // Each creation installs a new CrashHandler in place of any earlier CrashHandler,
            // keeping the original default that the earlier one held.
            synchronized (appState.lock) {
                CrashHandler crashHandler = new CrashHandler(this, new AppStateCrashCallback(appState, this));
                Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                if (previous instanceof CrashHandler) {
                    crashHandler.defaultHandler = ((CrashHandler) previous).defaultHandler;
                } else {
                    crashHandler.defaultHandler = previous;
                }
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleBar.setTitle(title);

        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            // Any CharSequence title is converted to its plain String form.
            AppState.instance.track(toString(), null == title ? null : title.toString(), null, true, this);
        }
    }

    @Override
    public void setTitle(int titleId) {
        titleBar.setTitle(titleId);

        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            // The resource id is resolved to its string before tracking, matching the CharSequence
            // overload.
            AppState.instance.track(toString(), getString(titleId), null, true, this);
        }
    }

    public abstract void onClickAntiFrequent(View v);

    @Override
    public void setContentView(int layoutId) {
        // Inflating with a null parent means the root view's layout params are not applied from
        // any parent.
        setContentView(View.inflate(this, layoutId, null));
    }

    @Override
    public void setContentView(View view) {
        // Kept so findViewById searches the subclass's layout first.
        contentView = view;
        contentArea.removeAllViews();
        contentArea.addView(view);
    }

    @Override
    public View findViewById(int id) {
        // Searches the subclass content view first, then the whole window, which also covers the
        // title bar and the error page. Returns null only when neither contains the id.
        View view = null;
        if (null != contentView) {
            view = contentView.findViewById(id);
        }
        if (null == view) {
            view = super.findViewById(id);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity as the application's current one each time it comes to the front.
        MyApplication.getInstance().currentActivity = this;

        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            AppState.instance.track(toString(), null, null, true, this);
        }

        PageTracker.resume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.pause(this);
    }

    /**
     * 显示错误页面
     *
     * @param callback 重试回调
     */
    public final void showErrorPage(final RetryListener callback) {
        // The stub can be inflated only once. Later calls reuse the saved view and its child
        // references.
        if (null == errorView) {
            errorView = errorStub.inflate();
            errorDescriptionText = (TextView) errorView.findViewById(R.id.errorDescriptionText);
            errorIcon = (ImageView) errorView.findViewById(R.id.errorIcon);
            loadAgainBtn = (Button) errorView.findViewById(R.id.loadAgainBtn);
        }
        contentArea.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on each call, so only the latest callback runs
        // on retry. Nothing here makes the content area visible again.
        loadAgainBtn.setOnClickListener(new AntiFrequentClickListener() {
            @Override
            public void onAntiFrequentClick(View v) {
                callback.onRetry();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication application = MyApplication.getInstance();

        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            // Destruction is tracked with false, where title changes and resumes use true.
            AppState.instance.track(toString(), null, null, false, this);
        }
        application.activities.remove(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        {
            if (null == AppState.instance) {
                AppState.instance = new AppState();
            }
            // Every touch is handed to AppState before normal dispatch. The dispatch result is not
            // changed.
            AppState.instance.trackTouch(ev, contentView, this);
        }

        return super.dispatchTouchEvent(ev);
    }
}
