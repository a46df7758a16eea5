/*
 * Hosts the home screen: a slide-out menu fragment beside a home content fragment inside a
 * ResizeLayout. It is shown directly or, on first run, as the last page after four guide images in
 * a WelcomePager. onCreate also starts a background signature check, a connectivity receiver, the
 * update check, push registration, a battery receiver kept in ClickTracker, and screen-size
 * capture into AppSettings; onDestroy unregisters both receivers and releases the data listener.
 * onResume may open the gesture lock or offer to set one up. Back first handles the slide menu;
 * otherwise a second press within two seconds exits.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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

import com.obverix.haoqidai.activity.myfinger.FingerPswActivity;
import com.obverix.haoqidai.layout.ResizeLayout;
import com.obverix.haoqidai.util.WelcomePager;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends AppActivity {

	/**
	 * HomeFragment in content_frame, and MainMenuFragment in slide_left, whose menuController
	 * points to it. On first run both stay null until the last guide page is built.
	 */
	private Fragment contentFragment;
	private Fragment leftFragment;
	public ResizeLayout resizeLayout;

	private ViewGroup contentFrame;

	/**
	 * Menu container, sized in onCreate to three quarters of the screen width.
	 */
	private ViewGroup slideLeft;
	private WelcomePager welcomePager;
	
	/**
	 * initWelcomePages turns each of these into a full-screen page and appends the main layout as
	 * the final page.
	 */
	private int[] guideImages = new int[] { R.drawable.guide0, R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private ArrayList<View> guidePages = new ArrayList<View>();
	
	/**
	 * Registered for tags 10 and 11 in onCreate and released in onDestroy; its onSuccess does
	 * nothing.
	 */
	private DataCallback dataListener = new DataCallback() {

		@Override
		public void onSuccess(int tag, Object obj) {
		}
	};
	/**
	 * Time of the last back press that showed the exit toast; 0 means no press yet.
	 */
	private long lastBackPressTime = 0;
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Wi-Fi is checked first, and mobile only when Wi-Fi is not connected. The toast
			// appears only when neither reports CONNECTED, so a change that leaves either one up
			// stays silent.
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isConnected = false;

			NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				isConnected = true;
			} else {
				info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
					isConnected = true;
				}
			}
			if (!isConnected) {
				Toast.makeText(MainActivity.this, "您的网络连接已中断", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public final String getPageName() {
		return "MainActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar.setVisibility(View.GONE);
		// Runs checkSignature on a worker thread; SignatureCheckTask.onPostExecute acts on the
		// result.
		new SignatureCheckTask().execute(0);

		// 注册网络状态变化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy.
		registerReceiver(networkReceiver, filter);
		UpdateManager.instance.checkUpdate(false);

		// 初始化推送
		if (AppConfig.getInstance().serverType.equals("prd")) {
			PushRegistry.getInstance().startPush(this, "YOUR_PRD_PUSH_API_KEY");
		} else {
			PushRegistry.getInstance().startPush(this, "YOUR_TEST_PUSH_API_KEY");
		}
		
		SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// 检测设备重复登录
		if (preferences.getBoolean("multi_login", false)) {
			String title = preferences.getString("multi_login_title", "登录提示");
			String content = preferences.getString("multi_login_msg", "你的帐号在其他设备上登录。如非本人操作，登录密码可能被泄漏，请立即修改。");
			new MultiLoginDialog(this, title, content).show();
		}

		// 判断是否是首次进入程序
		if(getSharedPreferences("firstRun", Context.MODE_PRIVATE).getBoolean("firstRun", true)){
			setContentView(R.layout.activity_main_welcome);
			// The main layout is inflated detached and handed to the pager as its last page. Its
			// containers are therefore looked up through mainView, because it is not the content
			// view.
			View mainView = View.inflate(this, R.layout.activity_main, null);
			initWelcomePages(mainView);
			contentFrame = (ViewGroup) mainView.findViewById(R.id.content_frame);
			slideLeft = (ViewGroup) mainView.findViewById(R.id.slide_left);
			resizeLayout = (ResizeLayout) mainView.findViewById(R.id.resizeLayout);
		}else{
			setContentView(R.layout.activity_main);
			contentFrame = (ViewGroup) findViewById(R.id.content_frame);
			slideLeft = (ViewGroup) findViewById(R.id.slide_left);
			resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
			// A fresh start builds both fragments and links the menu to the home fragment before
			// the adds are committed.
			if (savedInstanceState == null) {
				contentFragment = new HomeFragment();
				leftFragment = new MainMenuFragment();
				((MainMenuFragment) leftFragment).menuController = (HomeFragment) contentFragment;
	
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, contentFragment).commit();
				getSupportFragmentManager().beginTransaction().add(R.id.slide_left, leftFragment).commit();
			} else {
				// After a restore the FragmentManager has already re-added fragments, so they are
				// looked up by container and matched by type; either lookup may return null.
				List<Fragment> fragmentList = Arrays.asList(getSupportFragmentManager().findFragmentById(R.id.content_frame), getSupportFragmentManager().findFragmentById(R.id.slide_left));
				if (fragmentList != null) {
					for (Fragment fragment : fragmentList) {
						if (fragment instanceof HomeFragment) {
							contentFragment = fragment;
						} else if (fragment instanceof MainMenuFragment) {
							leftFragment = fragment;
						}
					}
				}
	
				// Only the missing fragments are recreated, each in its own transaction.
				if (contentFragment == null) {
					contentFragment = new HomeFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.content_frame, contentFragment).commit();
				}
				if (leftFragment == null) {
					leftFragment = new MainMenuFragment();
					((MainMenuFragment) leftFragment).menuController = (HomeFragment) contentFragment;
					getSupportFragmentManager().beginTransaction().add(R.id.slide_left, leftFragment).commit();
				}
			}
		}
	
		dataListener.register(10);
		dataListener.register(11);

		// Example: a 1080-pixel-wide screen gives an 810-pixel menu and a 270-pixel overhang;
		// integer division drops remainders.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		slideLeft.getLayoutParams().width = screenWidth * 3 / 4;

		slideLeft.setOnClickListener(this);

		resizeLayout.setOverhangSize(screenWidth / 4);
		resizeLayout.setRotation(0);

		// 注册电量变化广播
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		ClickTracker clickTracker = ClickTracker.instance;
		ListenerHolder listenerHolder = clickTracker.listenerHolder;
		ClickTracker.BatteryCallback batteryCallback = new ClickTracker.BatteryCallback(clickTracker);
		// The new BatteryReceiver forwards level changes to a BatteryCallback on the shared
		// ClickTracker. It is stored in listenerHolder so that onDestroy can find it and
		// unregister it.
		listenerHolder.receiver = new BatteryReceiver();
		listenerHolder.receiver.levelListener = batteryCallback;
		registerReceiver(listenerHolder.receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		
		// 获取设备信息
		if (AppSettings.instance == null) {
			AppSettings.instance = new AppSettings();
		}
		AppSettings appSettings = AppSettings.instance;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width and height are stored as pixel strings, for example "1080" and "1920".
		appSettings.screenWidth = String.valueOf(metrics.widthPixels);
		String screenHeight;
		if (this == null) {
			screenHeight = null;
		} else {
			DisplayMetrics heightMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(heightMetrics);
			screenHeight = String.valueOf(heightMetrics.heightPixels);
		}
		appSettings.screenHeight = screenHeight;
	}

	/**
	 * 初始化欢迎界面
	 */
	private void initWelcomePages(final View mainView){
		// The pager comes from the welcome layout that onCreate already set. One FIT_XY
		// full-screen ImageView is built per guide drawable and mainView is appended, giving
		// guideImages.length + 1 pages.
		welcomePager = (WelcomePager) findViewById(R.id.welcome_viewpager);
		for(int guideImage : guideImages){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(getResources().getDrawable(guideImage));
			guidePages.add(imageView);
		}
		guidePages.add(mainView);
		
		// The adapter serves the prebuilt guidePages views directly. isViewFromObject compares by
		// identity because instantiateItem returns the view itself.
		PagerAdapter adapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return guidePages.size();
			}

			@Override
			public void startUpdate(View container) {}
			
			@Override
			public Parcelable saveState() { return null; }
			
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {}
			
			@Override
			public void finishUpdate(View container) {}
			
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			
			// The page is removed from the pager but kept in guidePages, so the same view is added
			// back when the pager returns to that position.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(guidePages.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				View mView = guidePages.get(position);
				((ViewPager)container).addView(mView);
				// The last page carries the main layout, and its fragments are added the first
				// time that page is instantiated. commitAllowingStateLoss does not throw if state was
				// already saved.
				if(position == guidePages.size()-1 && contentFragment == null){
					contentFragment = new HomeFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.content_frame, contentFragment).commitAllowingStateLoss();
					leftFragment = new MainMenuFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.slide_left, leftFragment).commitAllowingStateLoss();
		
					((MainMenuFragment) leftFragment).menuController = (HomeFragment) contentFragment;
				}
				return mView;
			}
		};
		welcomePager.setAdapter(adapter);
		welcomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Reaching the main page stores firstRun as false, so the next launch goes
				// straight to activity_main. It also turns off pager scrolling and asks parents
				// not to intercept touches, so swipes reach the main layout instead of going back
				// to the guides.
				if(index == guidePages.size()-1){
					//取消首次运行标示，引导页不再播放
					getSharedPreferences("firstRun", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
					welcomePager.setScrollAble(false);
					welcomePager.requestDisallowInterceptTouchEvent(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClickAntiFrequent(View v) {
	}

	/** 监听返回键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here. Before the first layout, or once a slide toward 0 starts, the menu
			// is marked closed.
			if (!resizeLayout.enabled || resizeLayout.scale == 1.f) {
				if (resizeLayout.firstLayout || resizeLayout.slideTo(0.f)) {
					resizeLayout.opened = false;
				}
				return true;
			} else {
				// The first press shows the exit toast, and a second press within 2000 ms calls
				// exitApp. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms
				// only show the toast again.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					String msg = getString(R.string.exit_app);
					if (msg != null) {
						LinkedHashSetFactory.showToast(activity, msg);
					}
					lastBackPressTime = System.currentTimeMillis();
				} else {
					AppConfig.getInstance().exitApp();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		dataListener.release();
		// Ensures a ClickTracker exists before reading listenerHolder. The battery receiver is
		// unregistered only if one was stored.
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		ListenerHolder listenerHolder = ClickTracker.instance.listenerHolder;
		if (listenerHolder.receiver != null) {
			unregisterReceiver(listenerHolder.receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSession cookieSession = CookieSession.getInstance();
		// The gesture lock opens only when CookieSession is enabled and isFingerSetting is true.
		boolean fingerSetting = (Boolean) PreferenceHelper.get(cookieSession.context, "isFingerSetting", false);
		if (CookieSession.getInstance().enabled && fingerSetting) {
			FingerPswActivity.start(this, "MainActivity");
		}
		// Applies when logged in and is_first_open_app is still true, its default. The prompt
		// offers a gesture password; confirm goes to NavigateConfirmListener, and cancel goes to
		// FirstOpenConfirmListener, both built with the CookieSession.
		if(UserSession.getInstance().loggedIn && (Boolean) PreferenceHelper.get(cookieSession.context, "is_first_open_app", true)){
			MessageDialog2 messageDialog2 = new MessageDialog2(MainActivity.this, 2);
			messageDialog2.title = "手势密码";
			messageDialog2.message = "设置您的专属手势密码，登录更快捷更安全";
			messageDialog2.confirmListener = new NavigateConfirmListener(cookieSession, MainActivity.this);
			messageDialog2.cancelListener = new FirstOpenConfirmListener(cookieSession);
			messageDialog2.show();
		}
	}

	/**
	 * 检测应用签名信息
	 */
	private boolean checkSignature() {
		// Hashes each signing certificate's lowercased char string with md5Hex and joins the
		// hashes in order. The result is compared case-insensitively with one fixed digest, so the
		// check passes only when the joined string equals it. A package that cannot be found
		// counts as a failed check.
		try {
			// 参数:PackageManager.GET_SIGNATURES，在PackageInfo中反馈的包信息中就会包含签名
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			StringBuilder sb = new StringBuilder();

			for (Signature sig : packageInfo.signatures) {
				sb.append(SortedMapFactory.md5Hex(sig.toCharsString().toLowerCase()));
			}

			if ("22df6de3c20724982edfedfb4ceb9c6d".equalsIgnoreCase(sb.toString())) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 检测应用是否被篡改
	 */
	final class SignatureCheckTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			return checkSignature();
		}

		@Override
		protected void onPostExecute(Boolean valid) {
			// A valid result does nothing. On failure it shows a toast unless the activity is
			// already destroyed, logs an error with the channel name, and after 5000 ms finishes
			// this activity and exits the app.
			if (!valid) {
				if (!destroyed) {
					LinkedHashSetFactory.showToast(activity, "您的应用已被篡改，请卸载后安装正版应用！");
				}
				LogUtil2.error("CheckEnv", "The apk has modify by others,channel is " + CryptoUtil.getChannelName(MainActivity.this));
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						MainActivity.this.finish();
						AppConfig.getInstance().exitApp();
					}
				}, 5000L);
			}
		}
	}
}
