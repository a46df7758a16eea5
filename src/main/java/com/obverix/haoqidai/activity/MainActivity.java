/*
 * Hosts the app's main screen, where a content fragment fills content_frame and a slide fragment
 * fills a side panel inside a ResizeLayout. On a first run, four full-screen guide images are
 * shown in a pager whose last page is the detached main layout, and both fragments are created
 * only when that last page is built; on later runs onCreate creates them or recovers them from
 * saved state. onCreate also starts a background environment check, registers network and battery
 * receivers and subscribes to events 10 and 11, and onDestroy undoes the receivers and
 * subscriptions. onResume may open a fingerprint screen or offer a gesture-password dialog.
 */
package com.obverix.haoqidai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.dynamic.PowerLevelReceiver;
import com.obverix.haoqidai.activity.base.BaseActivity;
import com.obverix.haoqidai.activity.myfinger.FingerPswActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.layout.ResizeLayout;
import com.obverix.haoqidai.util.WelcomePager;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.List;

import common.AppState;
import common.ConfirmDialog;
import common.ContentFragment;
import common.CryptoUtil;
import common.FingerprintHelper;
import common.LogUtil2;
import common.MessageCenter;
import common.MessageListener;
import common.MultiLoginDialog;
import common.PowerLevelManager;
import common.PrefsUtil;
import common.ScreenInfo;
import common.SdkManager;
import common.SlideFragment;
import common.ToastUtil;
import common.UpdateManager;
import common.UserCache;
import o.ɟ;
import o.ǀ;

public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate or, on a first run, in the pager adapter; the SlideFragment is given a
     * reference to the ContentFragment, so contentFragment must exist before slideFragment is
     * linked.
     */
    private Fragment contentFragment;
    private Fragment slideFragment;

    private ViewGroup contentFrame;
    private ViewGroup slideLeft;
    public ResizeLayout resizeLayout;

    /**
     * Only found and used on a first run, when the welcome layout is the content view.
     */
    private WelcomePager welcomePager;

    /**
     * One guide page per drawable, shown in this order; the main layout follows as the final page.
     */
    private int[] guideImages = new int[]{
        R.drawable.guide0,
        R.drawable.guide1,
        R.drawable.guide2,
        R.drawable.guide3,
    };
    /**
     * Pages backing the adapter: the guide ImageViews, then mainView; the adapter reuses these
     * views rather than creating new ones.
     */
    private ArrayList<View> guidePages = new ArrayList<View>();

    /**
     * onMessage ignores every event; the listener is registered for 10 and 11 in onCreate and
     * unregistered in onDestroy.
     */
    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(int eventId, Object param) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleBar.setVisibility(View.GONE);

        // Runs the environment check off the UI thread; if it fails, onPostExecute exits the app
        // after five seconds.
        new EnvCheckTask().execute(0);
        //注册一个广播，用于监听网络。
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with the unregisterReceiver in onDestroy.
        this.registerReceiver(networkReceiver, mFilter);
        UpdateManager.instance.checkUpdate(false);

        // Only serverType "prd" selects the production key; every other value uses the test key.
        if (MyApplication.getInstance().serverType.equals("prd")) { // 当前是生产环境
            SdkManager.getInstance().init(this, "YOUR_PRD_APP_KEY");
        } else {
            SdkManager.getInstance().init(this, "YOUR_TEST_APP_KEY");
        }

        // 是否多设备登录
        SharedPreferences prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        // When the multi_login flag is set, the stored title and message are shown, or these
        // defaults if either key is missing.
        boolean isMultiLogin = prefs.getBoolean("multi_login", false);
        if(isMultiLogin){
            String msgTitle = prefs.getString("multi_login_title", "登录提示");
            String msgContent = prefs.getString("multi_login_msg", "你的帐号在其他设备上登录。如非本人操作，登录密码可能被泄漏，请立即修改。");
            MultiLoginDialog dialog = new MultiLoginDialog(this, msgTitle, msgContent);
            dialog.show();
        }

        // Defaults to true so a fresh install shows the guide; onPageSelected stores false once
        // the last page is reached.
        boolean firstRun = getSharedPreferences("firstRun", MODE_PRIVATE).getBoolean("firstRun", true);
        if (firstRun) {
            setContentView(R.layout.activity_main_welcome);

            // The main layout is inflated without a parent and handed to the pager as its last
            // page, so the lookups below search mainView instead of the activity.
            View mainView = View.inflate(this, R.layout.activity_main, null);
            initWelcomePages(mainView);
            this.contentFrame = (ViewGroup)mainView.findViewById(R.id.content_frame);
            this.slideLeft = (ViewGroup)mainView.findViewById(R.id.slide_left);
            this.resizeLayout = (ResizeLayout)mainView.findViewById(R.id.resizeLayout);
        } else {
            setContentView(R.layout.activity_main);

            this.contentFrame = (ViewGroup)findViewById(R.id.content_frame);
            this.slideLeft = (ViewGroup)findViewById(R.id.slide_left);
            this.resizeLayout = (ResizeLayout)findViewById(R.id.resizeLayout);

            // A null bundle means a fresh start; after recreation the FragmentManager has already
            // restored the saved fragments, so adding new ones would duplicate them.
            if (savedInstanceState == null) {
                this.contentFragment = new ContentFragment();
                this.slideFragment = new SlideFragment();
                ((SlideFragment)this.slideFragment).contentFragment = (ContentFragment)this.contentFragment;
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, this.contentFragment).commit();
                getSupportFragmentManager().beginTransaction().add(R.id.slide_left, this.slideFragment).commit();
            } else {
                //重用保存的fragment
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // getFragments may return null, in which case both fragments are recreated below.
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof ContentFragment) {
                            this.contentFragment = fragment;
                        } else if (fragment instanceof SlideFragment) {
                            this.slideFragment = fragment;
                        }
                    }
                }
                // Only a fragment that was not restored is recreated and added.
                if (this.contentFragment == null) {
                    this.contentFragment = new ContentFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, this.contentFragment).commit();
                }
                if(this.slideFragment == null){
                    this.slideFragment = new SlideFragment();
                    ((SlideFragment)this.slideFragment).contentFragment = (ContentFragment)this.contentFragment;
                    getSupportFragmentManager().beginTransaction().add(R.id.slide_left, this.slideFragment).commit();
                }
            }
        }
        // 订阅事件 10、11
        this.eventListener.eventIds.add(10);
        MessageCenter.getInstance().register(10, this.eventListener);
        this.eventListener.eventIds.add(11);
        MessageCenter.getInstance().register(11, this.eventListener);

        // Panel width is three quarters of the display width and the overhang is the remaining
        // quarter, using integer division: a width of 1080 gives an 810-pixel panel and a
        // 270-pixel overhang.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams p = this.slideLeft.getLayoutParams();
        p.width = width * 3 / 4;
        this.slideLeft.setOnClickListener(this);
        resizeLayout.setOverhangSize(width / 4);
        resizeLayout.setRotation(0);

        //电量
        if (AppState.instance == null) AppState.instance = new AppState();
        AppState appState = AppState.instance;
        PowerLevelManager powerLevelManager = appState.powerLevelManager;
        // The receiver is stored on powerLevelManager so that onDestroy can find and unregister
        // it.
        AppState.PowerLevelCallback powerLevelCallback = new AppState.PowerLevelCallback(appState);
        powerLevelManager.receiver = new PowerLevelReceiver();
        powerLevelManager.receiver.callback = powerLevelCallback;
        registerReceiver(powerLevelManager.receiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        //分辨率
        if (AppState.instance == null) AppState.instance = new AppState();
        ScreenInfo screenInfo = AppState.instance.screenInfo;
        // Width and height are kept in screenInfo as strings of the pixel counts, e.g. "1080".
        DisplayMetrics widthMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(widthMetrics);
        screenInfo.screenWidth = String.valueOf(widthMetrics.widthPixels);
        String screenHeight;
        if (this == null) {
            screenHeight = null;
        } else {
            DisplayMetrics heightMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(heightMetrics);
            screenHeight = String.valueOf(heightMetrics.heightPixels);
        }
        screenInfo.screenHeight = screenHeight;
    }

    /**
     * Must run after setContentView with the welcome layout, because the pager is looked up in the
     * activity. Builds one stretched full-screen ImageView per guide drawable, appends mainView as
     * the last page, then wires an adapter and a page listener onto the pager.
     */
    private void initWelcomePages(final View mainView) {
        welcomePager = (WelcomePager) this.findViewById(R.id.welcome_viewpager);
        for (int guideImage : guideImages) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageDrawable(getResources().getDrawable(guideImage));
            this.guidePages.add(iv);
        }
        // mainView goes last, so the final page index is guidePages.size() - 1, which is 4 with
        // four guide images.
        this.guidePages.add(mainView);
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return guidePages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            // Only detaches the view; it stays in guidePages and is added again if the page comes
            // back.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(guidePages.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                View view = guidePages.get(position);
                ((ViewPager) container).addView(view);
                // Fragments are added once, when the last page is first built; the contentFragment
                // null check stops a second add when the page is rebuilt after being destroyed.
                if (position == guidePages.size() - 1 && contentFragment == null) {
                    contentFragment = new ContentFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, contentFragment).commit();
                    slideFragment = new SlideFragment();
                    ((SlideFragment)slideFragment).contentFragment = (ContentFragment)contentFragment;
                    getSupportFragmentManager().beginTransaction().add(R.id.slide_left, slideFragment).commit();
                }
                return view;
            }

            @Override
            public void startUpdate(View container) {
            }

            @Override
            public void finishUpdate(View container) {
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            // No pager state is kept across recreation.
            @Override
            public Parcelable saveState() {
                return null;
            }
        };
        welcomePager.setAdapter(adapter);
        welcomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reaching the last page ends the guide: firstRun is stored as false so later
                // launches go straight to activity_main, and the pager is locked so the user
                // cannot swipe back to the guide.
                if (position == guidePages.size() - 1) {
                    getSharedPreferences("firstRun", MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
                    welcomePager.setScrollAble(false);
                    welcomePager.requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Disable onClickAntiFrequent() in the superclass.
    @Override
    public void onClickAntiFrequent(View view) {}

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unless the ResizeLayout is both enabled and at a scale other than 1, back is
            // consumed by sliding it to 0; preservedOpenState is cleared if the layout is in its
            // first layout or the slide starts.
            if ( ! (this.resizeLayout.enabled && this.resizeLayout.scale != 1.0f) ) {
                ResizeLayout layout = this.resizeLayout;
                if (layout.firstLayout || layout.smoothSlideTo(0.0f)) {
                    layout.preservedOpenState = false;
                }
                return true;
            }
            // Exit needs two presses within 2000 ms: presses at 0 and 1500 ms exit, while presses
            // at 0 and 2500 ms only show the toast again and restart the window.
            if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                String msg = getString(R.string.exit_app);
                if (msg != null) ToastUtil.show(currentContext, msg);
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁注册电量广播
        if (AppState.instance == null) AppState.instance = new AppState();
        // Unregisters the battery receiver only if onCreate set one, then the network receiver and
        // the event subscriptions.
        PowerLevelManager powerLevelManager = AppState.instance.powerLevelManager;
        if (powerLevelManager.receiver != null) {
            unregisterReceiver(powerLevelManager.receiver);
        }
        //关闭网络广播
        this.unregisterReceiver(networkReceiver);
        this.eventListener.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance();
        // The flag is read from the preferences of the helper's context, with false when absent.
        boolean isFingerSetting = (Boolean)PrefsUtil.get((ContextWrapper) fingerprintHelper.context, "isFingerSetting", false);
        // When both hold, every resume opens FingerPswActivity with the caller name
        // "MainActivity".
        if (FingerprintHelper.getInstance().enabled && isFingerSetting) FingerPswActivity.start(MainActivity.this, "MainActivity");

        // 第一次打开app
        if (UserCache.getInstance().guideEnabled && (Boolean)PrefsUtil.get((ContextWrapper) fingerprintHelper.context, "is_first_open_app", true)) {
            // Shown while guideEnabled is set and is_first_open_app is true or absent; both
            // buttons hand control back to FingerprintHelper.
            ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, 2);
            dialog.title = "手势密码";
            dialog.message = "设置您的专属手势密码，登录更快捷更安全";
            dialog.positiveListener = new FingerprintHelper.SetupListener(fingerprintHelper, this);
            dialog.negativeListener = new FingerprintHelper.CancelListener(fingerprintHelper);
            dialog.show();
        }
    }

    /**
     * Checks Wi-Fi first, then mobile; a null NetworkInfo counts as not connected, and the toast
     * appears only when neither reports CONNECTED.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            ConnectivityManager manager = (ConnectivityManager)MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            } else {
                netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }
            if (!connected) {
                Toast.makeText(MainActivity.this, "您的网络连接已中断", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Looks up a class by name through a loader held on each of ɟ and ǀ, calls a static (Context,
     * int) method on it with this activity and 1, and reports true only when both calls return 1.
     */
    final class EnvCheckTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            try {
                MainActivity activity = MainActivity.this;
                // 通过反射调用两项环境校验，均返回 1 才算通过
                int r1;
                try {
                    // The array follows the (Context, int) signature looked up below: the
                    // activity, then 1.
                    Object[] callArgs = new Object[2];
                    callArgs[1] = 1;
                    callArgs[0] = activity;
                    r1 = (Integer) ɟ.EnvLoader.findClass("o.\u025f").getMethod("\u02ca", Context.class, int.class)
                            .invoke(null, callArgs);
                } catch (Throwable e) {
                    // Reflection wraps an exception thrown by the callee; rethrowing its cause
                    // surfaces the original. A failure here means the second call never runs.
                    throw e.getCause();
                }
                boolean passed;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = 1;
                    callArgs[0] = activity;
                    int r2 = (Integer) ǀ.ModuleLoader.findClass("o.\u01c0").getMethod("\u02ca", Context.class, int.class)
                            .invoke(null, callArgs);
                    // Both results must equal 1: r1 = 1 with r2 = 0 gives false.
                    passed = (r1 == 1) && (r2 == 1);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                return passed;
            } catch (Throwable undeclared) {
                // doInBackground declares no checked exceptions, so sneakyThrow lets any Throwable
                // escape unwrapped.
                throw sneakyThrow(undeclared);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A false result shows a toast, logs the channel, and five seconds later finishes this
            // activity and exits the app; a true result does nothing.
            if (! (Boolean)result) {
                ToastUtil.show(currentContext, "您的应用已被篡改，请卸载后安装正版应用！");
                LogUtil2.log("CheckEnv", "The apk has modify by others,channel is " + CryptoUtil.channel(MainActivity.this));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.this.finish();
                        MyApplication.getInstance().exitApp();
                    }
                }, 5000L);
            }
        }

        /**
         * The cast to T is unchecked, and with T taken as RuntimeException at the call site the
         * compiler requires no throws clause there; the method never returns.
         */
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
