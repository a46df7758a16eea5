/*
 * Drives the home screen: a pull-to-refresh list whose header shows the user's credit or
 * application state, with promotional banners as the list rows. onActivityCreated builds the
 * views, registers dataCallback keys and queues background loads through NetLoadThread, each
 * tagged with a numeric request type. requestData maps each type to one BankCardApi call, and
 * onSuccess, onError and onFailure branch on the same type. Those handlers write results into the
 * UserSession singleton and the fragment's flags, then redraw the header through showApplyState or
 * showGuestState. The maintenance state set by handleSysSwitch gates the loan and refund buttons,
 * and an optional skin swaps in bitmaps loaded from files named in SharedPreferences.
 */
package app.core;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.BannerAdvBean;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.layout.ResizeLayout;
import com.obverix.hqdapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Each request type passed to NetLoadThread here is one that requestData switches on and that the
 * three result handlers branch on: 101 account, 102 banners, 103 and 107 password checks, 104 bank
 * cards, 105 ad, 106 contract and system switch.
 */
public final class HomeFragment extends BaseNetFragment {

	/**
	 * Backing list shared with bannerAdapter. A type 102 success replaces its whole contents,
	 * while a failed banner load adds two defaults only when it is still empty.
	 */
	private ArrayList<BannerAdvBean> banners = new ArrayList<BannerAdvBean>();
	private BannerAdapter bannerAdapter;

	// 布局与控件
	FrameLayout homeLayout;
	private PullRefreshListView listView;
	private View mainInfoView;
	FrameLayout mainInfoLayout;
	private TextView availableCredit;
	private TextView totalCredit;
	private TextView creditTitle;
	private TextView statusTip;
	private TextView systemUnableText;
	private LinearLayout refundReminder;
	private TextView refundTip;
	private TextView refundAmount;
	Button refundButton;
	Button refundButtonSecondary;
	Button loanButton;

	private LinearLayout statusLayout;
	private LinearLayout loginRegisterInfo;
	Button loginButton;

	private Button registerButton;
	private Button statusButton;
	private ImageView statusImage;
	private ImageView creditWarningImage;
	ImageView backgroundImage;
	private FrameLayout headerContainer;

	private boolean hasLoaded = false;
	/**
	 * Set to false by every onSuccess call and to true by every onError or onFailure call.
	 */
	private boolean requestPending = false;
	/**
	 * Set by dataCallback key 301 and consumed by the next onResume, which then refetches the
	 * account instead of redrawing from the session.
	 */
	private boolean reloadOnResume = false;
	private boolean needsRefresh = false;
	/**
	 * Gates the ad dialog for type 105. It is cleared for logged-in users at startup, for an ad id
	 * already stored, and during maintenance state 202. A type 106 result in any other state sets
	 * it back to true.
	 */
	private boolean adVisible = true;
	/**
	 * Cleared by showLoadError. The type 101 handler sets it to true just before showApplyState,
	 * so a load error raised during that redraw also suppresses the refund reminder that follows.
	 */
	private boolean hasNoticeData = true;
	private boolean panelFlag;
	MainActivity homeActivity;
	/**
	 * Holds 201, 202 or 203 once handleSysSwitch has run. It stays at the int default of 0 until
	 * the first switch response arrives.
	 */
	private int systemState;

	/**
	 * Maintenance window texts. They are only overwritten for sysSwitch -1 or -2, so state 203
	 * keeps the last values received.
	 */
	private String maintenanceStart;
	private String maintenanceEnd;
	private MaintenanceDialog maintenanceDialog;
	/**
	 * scaleMatrix is what the touch listener applies to backgroundImage. savedMatrix holds the
	 * image matrix captured on ACTION_DOWN so that each move scales from the same base.
	 */
	Matrix scaleMatrix;
	Matrix savedMatrix;
	float touchStartY;

	/**
	 * The seven skin preference keys hold file paths. They are read into sa in this order, which
	 * also fixes the skinBitmaps indexes: 0 background, 1 loan normal, 2 loan pressed, 3 loan
	 * unable, 4 refund normal, 5 refund pressed, 6 refund unable.
	 */
	private final static String skin_switch = "skin_switch";
	private final static String skin_background = "skin_background";
	private final static String skin_loan_normal = "skin_loan_normal";
	private final static String skin_loan_pressed = "skin_loan_pressed";
	private final static String skin_loan_unable = "skin_loan_unable";
	private final static String skin_refund_normal = "skin_refund_normal";
	private final static String skin_refund_pressed = "skin_refund_pressed";
	private final static String skin_refund_unable = "skin_refund_unable";
	/**
	 * True only while a skin is switched on in preferences and its files exist. setButtonEnabled
	 * reads it to decide whether to swap button images.
	 */
	boolean skinEnabled;
	Bitmap[] skinBitmaps;

	/**
	 * Either holder is used only when it is non-null. handleSysSwitch and showGuestState drive
	 * refundPanel, and the type 101 handler drives refundBinder.
	 */
	RefundPanelHolder refundPanel;
	LimitAddBinder refundBinder;
	private ImageView titleLeftIcon;
	private ImageView titleRightIcon;
	RelativeLayout titleBar;
	private Random random = new Random();
	/**
	 * Index into ca of the colour currently painted on the header, title bar and root layout.
	 * animateColorChange uses it to avoid picking the same colour twice in a row.
	 */
	private int colorIndex;
	// 动画渐变色
	private int[] ca = { Color.parseColor("#ee574a"), Color.parseColor("#3cb2b7"), Color.parseColor("#6d6ddc"), Color.parseColor("#00b483"), Color.parseColor("#439de2") };
	/**
	 * True only after showLoadError ran with a null message. While it is set, showApplyState
	 * without data keeps the failure layout instead of switching to the "loading" error.
	 */
	private boolean loadFailed = false;
	private ResizeLayout resizeLayout;

	/**
	 * Sent to the menu panel as repaymentMode. The type 101 handler overwrites it from "limitAdd"
	 * and forces it to "-1" unless the credit info's channel id equals the one literal it checks.
	 */
	private String limitAddFlag = "1";
	/**
	 * Defaults to 1 and is replaced only when a type 106 response carries a contractSwitch value.
	 * It is forwarded to the menu panel on every refund enable change.
	 */
	private int contractSwitch = 1;

	/**
	 * Receives the keys registered in onActivityCreated. Key 10 redraws the logged-in state from
	 * the session without fetching, 11 redraws the guest state, 201 and 202 refetch the account
	 * with a loading indicator, and 301 defers a refetch to the next onResume.
	 */
	private DataCallback dataCallback = new DataCallback() {
		@Override
		public void onSuccess(int key, Object result) {
			if (key == 10) {
				needsRefresh = true;
				showApplyState(false);
			} else if (key == 11) {
				showGuestState();
			} else if (key == 201) {
				showLoading("请稍等...");
				AppConfig.getInstance().executor.execute(new NetLoadThread((101), false));
			} else if (key == 202) {
				showLoading("请稍等...");
				AppConfig.getInstance().executor.execute(new NetLoadThread((101), false));
			} else if (key == 301) {
				reloadOnResume = true;
			}
		}
	};

	/**
	 * Static accessors give other classes access to private members. setPanelFlag returns the
	 * value it stored so that a caller can use the assignment inside an expression.
	 */
	public static ImageView getTitleLeftIcon(HomeFragment fragment) {
		return fragment.titleLeftIcon;
	}

	public static MainActivity getHomeActivity(HomeFragment fragment) {
		return fragment.homeActivity;
	}

	public static boolean setPanelFlag(HomeFragment fragment, boolean value) {
		fragment.panelFlag = value;
		return value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params are applied to the root here.
		return inflater.inflate(R.layout.fragment_home_new, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters below: callbacks are registered first, views are bound and listeners set,
		// the header is hidden until state is known, and only then are loads queued and the
		// optional skin applied.
		super.onActivityCreated(savedInstanceState);

		// 获得宿主Activity
		homeActivity = (MainActivity) getActivity();
		// 注册数据监听器
		dataCallback.register(10);
		dataCallback.register(11);
		dataCallback.register(201);
		dataCallback.register(202);
		dataCallback.register(301);

		listView = (PullRefreshListView) rootView.findViewById(R.id.homeListView);
		mainInfoView = View.inflate(homeActivity, R.layout.child_main_info, null);

		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		homeActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		// 设置主信息视图尺寸
		headerContainer = new FrameLayout(homeActivity);
		int mainInfoWidth = metric.widthPixels;
		// The header keeps a 69:58 aspect ratio of the screen width. For example, 1080 px wide
		// gives 1080 / 69 * 58 = 907.8, truncated to 907 px high.
		int mainInfoHeight = (int) (metric.widthPixels / 69f * 58f);
		// A newly created FrameLayout has no layout params yet, so the else branch is the one that
		// runs. It uses AbsListView.LayoutParams because the container becomes a list header.
		ViewGroup.LayoutParams containerParams = headerContainer.getLayoutParams();
		if (containerParams != null) {
			containerParams.width = mainInfoWidth;
			containerParams.height = mainInfoHeight;
		} else {
			containerParams = new AbsListView.LayoutParams(mainInfoWidth, mainInfoHeight);
		}
		headerContainer.setLayoutParams(containerParams);
		headerContainer.addView(mainInfoView);
		// The header is added before the adapter is set, which ListView requires on older platform
		// versions.
		listView.innerListView.addHeaderView(headerContainer);
		listView.innerListView.setHeaderDividersEnabled(false);
		bannerAdapter = new BannerAdapter(banners, homeActivity, metric.widthPixels);
		listView.setAdapter(bannerAdapter);

		refundReminder = (LinearLayout) rootView.findViewById(R.id.home_new_refund_reminder);
		refundTip = (TextView) rootView.findViewById(R.id.home_new_refund_tip);
		refundAmount = (TextView) rootView.findViewById(R.id.home_new_refund_amount);
		refundButtonSecondary = (Button) rootView.findViewById(R.id.home_new_refund_button);

		titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
		titleLeftIcon = (ImageView) rootView.findViewById(R.id.homeTitleLeftIcon);
		titleRightIcon = (ImageView) rootView.findViewById(R.id.homeTitleRightIcon);
		homeLayout = (FrameLayout) rootView.findViewById(R.id.home_layout);

		mainInfoLayout = (FrameLayout) mainInfoView.findViewById(R.id.main_info_layout);
		availableCredit = (TextView) mainInfoView.findViewById(R.id.main_info_available_credit);
		totalCredit = (TextView) mainInfoView.findViewById(R.id.main_info_total_credit);
		creditTitle = (TextView) mainInfoView.findViewById(R.id.main_info_credit_title);
		statusTip = (TextView) mainInfoView.findViewById(R.id.main_info_status_tip);
		statusLayout = (LinearLayout) mainInfoView.findViewById(R.id.main_info_status);
		loginRegisterInfo = (LinearLayout) mainInfoView.findViewById(R.id.main_info_login_register_info);

		refundButton = (Button) mainInfoView.findViewById(R.id.main_info_refund);
		refundButton.setOnClickListener(clickListener);
		loanButton = (Button) mainInfoView.findViewById(R.id.main_info_loan);
		loanButton.setOnClickListener(clickListener);
		loginButton = (Button) mainInfoView.findViewById(R.id.main_info_login_button);
		loginButton.setOnClickListener(clickListener);
		registerButton = (Button) mainInfoView.findViewById(R.id.main_info_register_button);
		statusButton = (Button) mainInfoView.findViewById(R.id.main_info_status_button);
		statusImage = (ImageView) mainInfoView.findViewById(R.id.main_info_status_img);
		creditWarningImage = (ImageView) mainInfoView.findViewById(R.id.main_info_credit_warning_image);

		backgroundImage = (ImageView) mainInfoView.findViewById(R.id.main_info_background_img);
		systemUnableText = (TextView) mainInfoView.findViewById(R.id.main_info_system_unable_textview);

		savedMatrix = new Matrix();
		scaleMatrix = new Matrix();
		// Drag distance scales the header background up from its saved matrix, adding 1x per
		// 100 px; for example, a 150 px drag gives 2.5x. Lifting the finger restores the saved
		// matrix. Returning false leaves scrolling and pull-to-refresh to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getY();
					// Capturing the current image matrix on each press means a drag always scales
					// from whatever state the image is in at that moment.
					savedMatrix.set(backgroundImage.getImageMatrix());
					scaleMatrix.set(savedMatrix);
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					// Taking the absolute offset means dragging up and dragging down both enlarge
					// the background.
					float absOffset = Math.abs(y - touchStartY);
					scaleMatrix.set(savedMatrix);
					scaleMatrix.postScale(1 + absOffset / 100, 1 + absOffset / 100);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					scaleMatrix.set(savedMatrix);
					break;
				}
				backgroundImage.setImageMatrix(scaleMatrix);
				return false;
			}
		});

		listView.setOnRefreshListener(new PullRefresh.RefreshListener(this));

		// Starts with the credit numbers, buttons, guest block and status block all hidden until
		// the login state decides which to show.
		updateMainInfo(false, true);
		updateCreditInfo(false);
		updateStatusInfo(false);

		// 绑定图标监听器
		titleLeftIcon.setOnClickListener(new DebouncedClickListener2() {
			@Override
			public void onDebouncedClick(View v) {
				StatTracker.trackEvent(homeActivity, "home_user", "首页个人中心图标");
				ResizeLayout layout = homeActivity.resizeLayout;
				// opened is only set when the layout is still in its first layout or
				// slideTo accepted the move.
				if (layout.firstLayout || layout.slideTo(1.0f)) {
					layout.opened = true;
				}
			}
		});

		titleRightIcon.setOnClickListener(new DebouncedClickListener2() {
			@Override
			public void onDebouncedClick(View v) {
				Intent intent = new Intent(homeActivity, WebViewActivity.class);
				intent.putExtra("title", "常见问题");
				intent.putExtra("url", ApiUrls.resolveWebUrl("act/160607/faq.html"));
				startActivity(intent);
			}
		});

		// When the session has no applyInfo yet, showApplyState(true) starts an account fetch.
		// Otherwise it draws the cached state immediately.
		if (UserSession.getInstance().loggedIn) {
			// 获取账户信息
			showApplyState(true);
		} else {
			// 未登录
			showGuestState();
		}

		// The type 106 result, whether success, error or failure, always queues the type 105 ad
		// request, so the ad check runs after the system switch is known.
		AppConfig.getInstance().executor.execute(new NetLoadThread((106), true));
		AppConfig.getInstance().executor.execute(new NetLoadThread((102), true));
		// 开屏广告标志
		this.adVisible = true;
		if (UserSession.getInstance().loggedIn) {
			// A logged-in user gets no startup ad unless a later type 106 result outside state 202
			// turns adVisible back on.
			adVisible = false;
			showLoading("请稍等...");
			AppConfig.getInstance().executor.execute(new NetLoadThread((101), false));
		}

		// 获取ResizeLayout的引用变量
		resizeLayout = homeActivity.resizeLayout;
		// The slide listener is given this fragment and attached to the host activity's
		// ResizeLayout, the same layout the left title icon opens.
		resizeLayout.setPanelSlideListener(new ResizeLayout.PanelSlideListener(this));

		// Starts on the first palette colour. animateColorChange later tweens from this index to a
		// new one.
		colorIndex = 0;
		mainInfoLayout.setBackgroundColor(ca[colorIndex]);
		titleBar.setBackgroundColor(ca[colorIndex]);
		homeLayout.setBackgroundColor(ca[colorIndex]);

		final SharedPreferences sp = homeActivity.getSharedPreferences(homeActivity.getPackageName(), Context.MODE_PRIVATE);
		String skinSwitch = sp.getString(skin_switch, "0");
		// The skin is off unless the preference holds something other than "0"; everything after
		// this return deals only with the skin.
		if ("0".equals(skinSwitch)) {
			skinEnabled = false;
			return;
		}
		skinEnabled = true;
		final String[] sa = { sp.getString(skin_background, ""), sp.getString(skin_loan_normal, ""), sp.getString(skin_loan_pressed, ""), sp.getString(skin_loan_unable, ""), sp.getString(skin_refund_normal, ""), sp.getString(skin_refund_pressed, ""), sp.getString(skin_refund_unable, "") };
		skinBitmaps = new Bitmap[7];
		// File checks and decoding run in doInBackground. All view changes wait for onPostExecute,
		// which runs on the main thread.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				if (7 != sa.length) {
					return false;
				}
				for (int i = 0; i < 7; i++) {
					// One missing file disables the skin for the whole screen and leaves any
					// bitmaps already decoded in the array.
					if (!new File(sa[i]).exists()) {
						skinEnabled = false;
						return false;
					}
					// CryptoUtil.decodeScaledBitmap is called with the activity as context.
					// onPostExecute checks every result for null before using any of them.
					skinBitmaps[i] = CryptoUtil.decodeScaledBitmap(sa[i], homeActivity);
				}
				return true;
			}

			@Override
			public void onPostExecute(Object result) {
				boolean boo = (Boolean) result;
				if (!boo) {
					return;
				}
				boolean anyNull = false;
				for (int i = 0; i < 7; i++) {
					if (null == skinBitmaps[i]) {
						anyNull = true;
						break;
					}
				}
				// If any bitmap is null the default look is kept and none of the skin images are
				// applied.
				if (anyNull) {
					return;
				} else {
					if (null == homeActivity.getResources()) {
						skinEnabled = false;
						return;
					}
					backgroundImage.setImageBitmap(skinBitmaps[0]);
					// Text and compound drawables are cleared so that only the skin image shows on
					// the button.
					loanButton.setCompoundDrawables(null, null, null, null);
					loanButton.setText("");
					if (Build.VERSION.SDK_INT < 16) {
						loanButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
					} else {
						loanButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
					}
					refundButton.setCompoundDrawables(null, null, null, null);
					refundButton.setText("");
					if (Build.VERSION.SDK_INT < 16) {
						refundButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
					} else {
						refundButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
					}
					// Swaps between the pressed image (2) and the normal image (1). Returning
					// false lets the click listener still fire. A disabled button is left alone so
					// the unable image set by setButtonEnabled stays.
					loanButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (!loanButton.isEnabled()) {
								return false;
							}
							if (MotionEvent.ACTION_DOWN == event.getAction()) {
								if (Build.VERSION.SDK_INT < 16) {
									loanButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[2]));
								} else {
									loanButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[2]));
								}
							} else if (MotionEvent.ACTION_UP == event.getAction()) {
								if (Build.VERSION.SDK_INT < 16) {
									loanButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
								} else {
									loanButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
								}
							} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
								// The listener is attached only to loanButton, so v is that button
								// and a move keeps the pressed image.
								View pressedView = loanButton;
								if (pressedView == v) {
									if (Build.VERSION.SDK_INT < 16) {
										loanButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[2]));
									} else {
										loanButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[2]));
									}
								} else {
									if (Build.VERSION.SDK_INT < 16) {
										loanButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
									} else {
										loanButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
									}
								}
							} else {
								if (Build.VERSION.SDK_INT < 16) {
									loanButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
								} else {
									loanButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[1]));
								}
							}
							return false;
						}
					});
					// Mirrors the loan listener using the refund images: 5 for pressed and 4 for
					// normal.
					refundButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (!refundButton.isEnabled()) {
								return false;
							}
							if (MotionEvent.ACTION_DOWN == event.getAction()) {
								if (Build.VERSION.SDK_INT < 16) {
									refundButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[5]));
								} else {
									refundButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[5]));
								}
							} else if (MotionEvent.ACTION_UP == event.getAction()) {
								if (Build.VERSION.SDK_INT < 16) {
									refundButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
								} else {
									refundButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
								}
							} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
								View pressedView = refundButton;
								if (pressedView == v) {
									if (Build.VERSION.SDK_INT < 16) {
										refundButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[5]));
									} else {
										refundButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[5]));
									}
								} else {
									if (Build.VERSION.SDK_INT < 16) {
										refundButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
									} else {
										refundButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
									}
								}
							} else {
								if (Build.VERSION.SDK_INT < 16) {
									refundButton.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
								} else {
									refundButton.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[4]));
								}
							}
							return false;
						}
					});
				}
			}
		}.execute();
	}

	/**
	 * Shared by the login, loan, refund and secondary refund buttons. The secondary refund button
	 * only gets this listener once a type 101 reminder is shown.
	 */
	private DebouncedClickListener2 clickListener = new DebouncedClickListener2() {
		@Override
		public void onDebouncedClick(View v) {
			if (v == loginButton) {
				if (!UserSession.getInstance().loggedIn) {
					StatTracker.trackEvent(homeActivity, "home_login", "首页登录");
					Intent login = new Intent(homeActivity, LoginActivity.class);
					startActivity(login);
				}
			} else if (v == loanButton) {
				// Loan taps do nothing when logged out. A trade password flag other than "1" opens
				// a dialog leading to SetPayPasswordActivity instead of the loan screen.
				if (UserSession.getInstance().loggedIn) {
					StatTracker.trackEvent(homeActivity, "home_loan", "首页借款");
					if ("1".equals(UserSession.getInstance().passwordSet)) {
						Intent loan = new Intent(homeActivity, LoanMainActivity.class);
						startActivity(loan);
						return;
					}
					// 未设置交易密码时提示设置
					ConfirmDialog dialog = new ConfirmDialog(homeActivity, 2);
					dialog.message = "在您开始借款前，请先设置交易密码。";
					dialog.confirmText = "立即设置";
					dialog.confirmListener = new ButtonDialog.DialogClickListener() {
						@Override
						public void onConfirm(ButtonDialog confirmed) {
							Intent intent = new Intent(homeActivity, SetPayPasswordActivity.class);
							startActivity(intent);
							confirmed.dismiss();
						}
					};
					dialog.cancelText = "暂不设置";
					dialog.show();
				}
			} else if ((v == refundButton || v == refundButtonSecondary) && UserSession.getInstance().loggedIn) {
				// Overdue users are sent to the bill page and skip the repayment tracking event.
				// Everyone else goes to the debt page.
				if (UserSession.getInstance().overdue) {
					Intent bill = new Intent(homeActivity, WebViewActivity.class);
					bill.putExtra("url", ApiUrls.resolveWebUrl("/dist/app/bill.html"));
					startActivity(bill);
					return;
				}
				StatTracker.trackEvent(homeActivity, "home_repayment", "首页还款");
				Intent debt = new Intent(homeActivity, WebViewActivity.class);
				debt.putExtra("url", ApiUrls.resolveWebUrl("dist/app/debt.html"));
				startActivity(debt);
			}
		}
	};

	/**
	 * 更新主信息界面控件显示状态
	 * @param isCredit 是否显示额度信息
	 * @param hasAvailableCredit 是否有可用额度
	 */
	private void updateMainInfo(boolean isCredit, boolean hasAvailableCredit) {
		if (isCredit) {
			availableCredit.setVisibility(View.VISIBLE);
			totalCredit.setVisibility(View.VISIBLE);
			creditTitle.setVisibility(View.VISIBLE);
			refundButton.setVisibility(View.VISIBLE);
			loanButton.setVisibility(View.VISIBLE);
		} else {
			availableCredit.setVisibility(View.INVISIBLE);
			totalCredit.setVisibility(View.INVISIBLE);
			creditTitle.setVisibility(View.INVISIBLE);
			refundButton.setVisibility(View.INVISIBLE);
			loanButton.setVisibility(View.INVISIBLE);
		}
		if (hasAvailableCredit) {
			creditWarningImage.setVisibility(View.INVISIBLE);
		} else {
			creditWarningImage.setVisibility(View.VISIBLE);
		}
		if (201 == systemState && isCredit) {
			refundButton.setVisibility(View.INVISIBLE);
			loanButton.setVisibility(View.INVISIBLE);
			systemUnableText.setVisibility(View.VISIBLE);
			systemUnableText.setText("系统维护，暂时不能借还款哦\n" + "维护时间：" + maintenanceStart + "至" + maintenanceEnd);
		} else {
			systemUnableText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新登录注册信息控件显示状态
	 * @param isLogined 是否显示
	 */
	private void updateCreditInfo(boolean isLogined) {
		if (isLogined) {
			availableCredit.setVisibility(View.VISIBLE);
			availableCredit.setText("0.00");
			creditTitle.setVisibility(View.VISIBLE);
			loginRegisterInfo.setVisibility(View.VISIBLE);
		} else {
			availableCredit.setVisibility(View.INVISIBLE);
			creditTitle.setVisibility(View.INVISIBLE);
			loginRegisterInfo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新账户状态信息控件
	 */
	private void updateStatusInfo(boolean visible) {
		if (visible) {
			statusLayout.setVisibility(View.VISIBLE);
			statusButton.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.VISIBLE);
			statusTip.setVisibility(View.VISIBLE);
		} else {
			statusLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the guest layout in order: status block hidden, credit and buttons hidden,
	 * login/register block shown, reminder hidden. Each call replaces the register button's click
	 * listener.
	 */
	private void showGuestState() {
		updateStatusInfo(false);
		updateMainInfo(false, true);
		updateCreditInfo(true);

		refundReminder.setVisibility(View.INVISIBLE);

		registerButton.setText("注册账户");
		registerButton.setOnClickListener(new DebouncedClickListener2() {
			@Override
			public void onDebouncedClick(View v) {
				StatTracker.trackEvent(homeActivity, "home_register", "首页注册");
				Intent register = new Intent(homeActivity, RegisterActivity.class);
				startActivity(register);
			}
		});
		loginButton.setText("登录查看额度");

		// Passes false together with the current contractSwitch. By RefundPanelHolder's code,
		// false re-enables the panel's repayment layout with the normal text colour.
		if (refundPanel != null) {
			refundPanel.setRefundEnabled(false, contractSwitch);
		}
	}

	/**
	 * The loading argument decides what happens when the session has no applyInfo: true starts an
	 * account fetch, and false shows a pending message. Otherwise it picks a layout by status
	 * code. "PS" further branches on the credit freeze flag, and any unknown code falls through to
	 * showLoadError(null).
	 */
	private void showApplyState(boolean loading) {
		// 获取申请信息
		ApplyInfo applyInfo = UserSession.getInstance().applyInfo;

		if (applyInfo == null) {
			if (loading) {
				showLoading("请稍等...");
				AppConfig.getInstance().executor.execute(new NetLoadThread((101), false));
			} else {
				// After a real failure the failure layout is kept, but the tip text below is still
				// overwritten.
				if (!loadFailed) {
					showLoadError("数据加载中，请稍后");
				}
				statusTip.setText("内容加载中，请稍后.");
			}
			return;
		}

		String state = applyInfo.getStatusCode();
		if ("PS".equals(state)) {
			// 获取额度对象
			CreditInfo creditInfo = UserSession.getInstance().creditInfo;
			if (creditInfo != null) {
				updateCreditInfo(false);
				updateStatusInfo(false);
				String statusFlag = creditInfo.getFreezeFlag();
				// DecimalFormat "0.00" pads and rounds to two places. For example, 5000 gives
				// "5000.00" and 1234.5 gives "1234.50". The default half-even rounding turns 0.125
				// into "0.12".
				totalCredit.setText("总额度 " + new DecimalFormat("0.00").format(creditInfo.getLoopLimit().doubleValue()));
				availableCredit.setText(String.valueOf(new DecimalFormat("0.00").format(creditInfo.getLoopLimitSurplus().doubleValue())));

				if ("NM".equals(statusFlag)) {
					// 正常可借
					updateMainInfo(true, true);
					totalCredit.setBackgroundResource(R.drawable.home_new_total_credit_bg);
					setButtonEnabled(refundButton, true);
					setButtonEnabled(loanButton, true);
				} else if ("FR".equals(statusFlag)) {
					// 额度暂时冻结
					updateMainInfo(true, false);
					totalCredit.setBackgroundResource(R.drawable.home_new_total_credit_warning);
					totalCredit.setText("您的额度被暂时冻结");
					availableCredit.setAlpha(0.4f);
					creditWarningImage.setOnClickListener(new DebouncedClickListener2() {
						@Override
						public void onDebouncedClick(View v) {
							ConfirmDialog dialog = new ConfirmDialog(homeActivity, 1);
							dialog.message = "您的账户暂不能操作借款，可能存在以下问题：\n1、您当前在示例公司旗下产品甲或产品乙等产品中有逾期借款，请您尽快还款，以便账户恢复正常。\n2、您的账户当前存在风险，请联系客服进一步查询，以便账户尽快恢复正常。";
							dialog.show();
						}
					});
					setButtonEnabled(refundButton, true);
					setButtonEnabled(loanButton, false);
				} else if ("EP".equals(statusFlag)) {
					// 额度暂时关闭
					updateMainInfo(true, false);
					totalCredit.setBackgroundResource(R.drawable.home_new_total_credit_warning);
					totalCredit.setText("您的额度被暂时关闭");
					availableCredit.setAlpha(0.4f);
					creditWarningImage.setOnClickListener(new DebouncedClickListener2() {
						@Override
						public void onDebouncedClick(View v) {
							ConfirmDialog dialog = new ConfirmDialog(homeActivity, 1);
							dialog.message = "您的账户暂不能操作借款，可能存在以下问题：\n1、您当前在示例公司旗下产品甲或产品乙等产品中有逾期借款，请您尽快还款，以便账户恢复正常。\n2、您的账户当前存在风险，请联系客服进一步查询，以便账户尽快恢复正常。";
							dialog.show();
						}
					});
					setButtonEnabled(loanButton, false);
					setButtonEnabled(refundButton, true);
				} else {
					// Any other freeze flag is treated as a load failure.
					showLoadError(null);
				}
			} else {
				showToast("数据异常!");
				showLoadError(null);
			}
		} else if ("RJ".equals(state)) {
			// A rejected application shows the rejection reason and a re-apply button that opens
			// ApplyMainActivity.
			updateCreditInfo(false);
			updateMainInfo(false, true);
			updateStatusInfo(true);
			loadFailed = false;
			statusTip.setText(applyInfo.getRjReasonDesc());
			statusImage.setImageResource(R.drawable.home_img_tip);
			statusButton.setVisibility(View.VISIBLE);
			statusButton.setEnabled(true);
			statusButton.setText("重新申请");
			statusButton.setOnClickListener(new DebouncedClickListener2() {
				@Override
				public void onDebouncedClick(View v) {
					StatTracker.trackEvent(homeActivity, "home_apply", "首页申请");
					// 直接打开申请首页
					Intent home = new Intent(homeActivity, ApplyMainActivity.class);
					startActivity(home);
				}
			});

			// 是否能够提交重新申请
			boolean canClick = applyInfo.getApplyContinue() != 0;
			if (canClick) {
				statusButton.setEnabled(true);
			} else {
				statusButton.setEnabled(false);
			}
		} else if ("WT".equals(state)) {
			// "WT" and "NA" share the waiting layout in showWaitingState.
			showWaitingState(applyInfo);
		} else if ("AP".equals(state)) {
			updateCreditInfo(false);
			updateMainInfo(false, true);
			updateStatusInfo(true);
			loadFailed = false;

			statusTip.setText(applyInfo.getStatusCodeName());
			// "AP" has no action, so the button is hidden and only the status name and image show.
			statusButton.setVisibility(View.INVISIBLE);
			statusImage.setImageResource(R.drawable.home_img_time);
		} else if ("NA".equals(state)) {
			showWaitingState(applyInfo);
		} else if ("FIX".equals(state)) {
			updateCreditInfo(false);
			updateMainInfo(false, true);
			updateStatusInfo(true);
			loadFailed = false;
			statusButton.setVisibility(View.VISIBLE);
			statusImage.setImageResource(R.drawable.home_img_shenfen);
			statusTip.setText(applyInfo.getStatusCodeName());
			statusButton.setText("重新提交资料");
			statusButton.setEnabled(true);
			// Tapping starts the id scan with the DIY scan type, targeting DiyScanActivity.
			statusButton.setOnClickListener(new DebouncedClickListener2() {
				@Override
				public void onDebouncedClick(View v) {
					StatTracker.trackEvent(homeActivity, "home_resubmit", "首页补件");
					SortedSetFactory.startIdScan(homeActivity, ScanType.SCAN_TYPE_DIY, DiyScanActivity.class.getName());
				}
			});
		} else {
			showLoadError(null);
		}
	}

	/**
	 * Shows the status name with a button that reopens the application flow. It also clears
	 * loadFailed, like the other status layouts.
	 */
	private void showWaitingState(ApplyInfo applyInfo) {
		updateCreditInfo(false);
		updateMainInfo(false, true);
		updateStatusInfo(true);
		loadFailed = false;

		statusTip.setText(applyInfo.getStatusCodeName());
		statusImage.setImageResource(R.drawable.home_img_dengdai);
		statusButton.setEnabled(true);
		statusButton.setText("继续申请额度");
		statusButton.setOnClickListener(new DebouncedClickListener2() {
			@Override
			public void onDebouncedClick(View v) {
				StatTracker.trackEvent(homeActivity, "home_apply", "首页申请");
				// 直接打开申请首页
				Intent home = new Intent(homeActivity, ApplyMainActivity.class);
				startActivity(home);
			}
		});
	}

	/**
	 * 设置加载失败消息
	 */
	private void showLoadError(String message) {
		hasNoticeData = false;
		updateCreditInfo(false);
		updateMainInfo(false, true);
		updateStatusInfo(true);
		statusImage.setImageResource(R.drawable.home_img_duanlian);
		if (message == null) {
			statusTip.setText("内容加载失败");
			loadFailed = true;
		} else {
			statusTip.setText(message);
			loadFailed = false;
		}
		statusButton.setText("重新加载");
		statusButton.setEnabled(true);
		statusButton.setOnClickListener(new DebouncedClickListener2() {
			@Override
			public void onDebouncedClick(View v) {
				if (UserSession.getInstance().loggedIn) {
					showLoading("请稍等...");
					AppConfig.getInstance().executor.execute(new NetLoadThread((101), false));
				} else {
					showLoading("请稍等...");
					AppConfig.getInstance().executor.execute(new NetLoadThread((102), false));
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected HashMap<String, Object> requestData(int type) throws Exception {
		if (101 == type) {
			return BankCardApi.getAccountStatus();
		} else if (102 == type) {
			return BankCardApi.getBanners();
		} else if (103 == type) {
			return BankCardApi.checkResult();
		} else if (104 == type) {
			return BankCardApi.getBoundBankCards();
		} else if (105 == type) {
			return BankCardApi.getAdvertisement();
		} else if (106 == type) {
			return BankCardApi.getContractSwitch();
		} else if (107 == type) {
			return BankCardApi.checkStatus();
		}
		return new HashMap<String, Object>();
	}

	@Override
	public void onSuccess(int type, Object data) {
		requestPending = false;
		// 更新UI
		if (type == 102) {
			// 广告信息
			listView.onRefreshComplete();
			if (data != null) {
				ArrayList<BannerAdvBean> listData = (ArrayList<BannerAdvBean>) data;
				banners.clear();
				banners.addAll(listData);
				// Resets the adapter's per-item flags with a fresh array of 100 false entries
				// whenever the banner list is replaced.
				bannerAdapter.flags = new boolean[100];
				bannerAdapter.notifyDataSetChanged();
			}
		} else if (type == 101) {
			// 重新获取账户信息
			HashMap<String, Object> account = (HashMap<String, Object>) data;
			// 判断并设置系统维护状态
			handleSysSwitch(account, contractSwitch);
			listView.onRefreshComplete();
			// 设置申请信息
			UserSession.getInstance().applyInfo = (ApplyInfo) account.get("applyInfo");
			// 设置额度信息
			UserSession.getInstance().creditInfo = (CreditInfo) account.get("creditInfo");
			// 设置用户信息
			String realName = (String) account.get("realName");
			UserSession.getInstance().realName = realName;
			if (UserSession.getInstance().loginUser != null) {
				UserSession.getInstance().loginUser.setRealName(realName);
			}
			String mobile = (String) account.get("mobile");
			UserSession.getInstance().mobile = mobile;
			if (UserSession.getInstance().loginUser != null) {
				UserSession.getInstance().loginUser.setUserName(mobile);
			}
			String passwordSet = (String) account.get("passwordSet");
			UserSession.getInstance().passwordSet = passwordSet;
			hasNoticeData = true;

			// 更新信息界面视图
			showApplyState(false);
			// The cast unboxes, so the account map must carry an Integer noticeType.
			int noticeType = (Integer) account.get("noticeType");

			// The reminder never shows in maintenance state 201. noticeType 1 shows today's due
			// amount and -1 shows the overdue total. Any other value, or a load error during the
			// redraw above, hides it.
			if (201 != systemState) {
				if (1 == noticeType && hasNoticeData) {
					// 更新还款信息
					Animation animation1 = AnimationUtils.loadAnimation(homeActivity.getApplicationContext(), R.anim.refund_reminder_push_up);
					refundReminder.setVisibility(View.VISIBLE);
					refundReminder.startAnimation(animation1);
					refundTip.setText("今日应还金额");
					refundAmount.setText((String) account.get("refund"));
					refundButtonSecondary.setOnClickListener(clickListener);
				} else if (-1 == noticeType && hasNoticeData) {
					// 显示逾期未还款的提示框
					Animation animation2 = AnimationUtils.loadAnimation(homeActivity.getApplicationContext(), R.anim.refund_reminder_push_up);
					refundReminder.setVisibility(View.VISIBLE);
					refundReminder.startAnimation(animation2);
					refundTip.setText("当前逾期应还总额已达");
					refundAmount.setText((String) account.get("refund"));
					refundButtonSecondary.setOnClickListener(clickListener);
				} else {
					refundReminder.setVisibility(View.INVISIBLE);
				}
			} else {
				refundReminder.setVisibility(View.INVISIBLE);
			}
			// 设置逾期标识
			if ("1".equals((String) account.get("overdueMark"))) {
				UserSession.getInstance().overdue = true;
			} else {
				UserSession.getInstance().overdue = false;
			}
			ApplyInfo apply = (ApplyInfo) account.get("applyInfo");
			// loanState -1 means the bank card state is not known yet. Type 104 then sets it to 1
			// or 0, so the query runs at most until it gets an answer.
			if (apply != null && !"PS".equals(apply.getStatusCode()) && UserSession.getInstance().loanState == -1) {
				// 借款状态未确定才进行查询
				AppConfig.getInstance().executor.execute(new NetLoadThread((104), true));
			}

			// Any application past step 1 turns on the "can_get_lbs" preference. It is written
			// only when not already set.
			if (apply != null && apply.getStep() > 1) {
				SharedPreferences sp = homeActivity.getSharedPreferences(homeActivity.getPackageName(), Context.MODE_PRIVATE);
				if (!sp.getBoolean("can_get_lbs", false)) {
					sp.edit().putBoolean("can_get_lbs", true).commit();
				}
			}

			limitAddFlag = (String) account.get("limitAdd");
			CreditInfo creditInfo = (CreditInfo) account.get("creditInfo");
			// For example, a credit info with a null or different channel id turns a "1" from the
			// server into "-1", which hides the menu panel's upgrade entry below.
			if (creditInfo == null) {
				limitAddFlag = "-1";
			} else {
				String partnerCode = creditInfo.getChannelId();
				if (partnerCode == null) {
					limitAddFlag = "-1";
				} else {
					if (!"XEXJ0001".equals(partnerCode)) {
						limitAddFlag = "-1";
					}
				}
			}
			// "-1" both disables and removes the upgrade layout. Any other value restores it.
			if (refundBinder != null) {
				refundBinder.panel.repaymentMode = limitAddFlag;
				if ("-1".equals(refundBinder.panel.repaymentMode)) {
					refundBinder.panel.accountUpgradeLayout.setEnabled(false);
					refundBinder.panel.accountUpgradeLayout.setVisibility(View.GONE);
				} else {
					refundBinder.panel.accountUpgradeLayout.setEnabled(true);
					refundBinder.panel.accountUpgradeLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (type == 103) {
			// A false result prompts for a trade password and opens ForgetPasswordActivity with
			// the set_new_trade_password extra.
			boolean tradePasswordSet = (Boolean) data;
			if (!tradePasswordSet) {
				ConfirmDialog dialog = new ConfirmDialog(homeActivity, 2);
				dialog.message = "您还未设置交易密码。为了保障您的正常交易，请立即设置交易密码。";
				dialog.confirmText = "立即设置";
				dialog.confirmListener = new ButtonDialog.DialogClickListener() {
					@Override
					public void onConfirm(ButtonDialog confirmed) {
						Intent intent = new Intent(homeActivity, ForgetPasswordActivity.class);
						intent.putExtra("set_new_trade_password", true);
						startActivity(intent);
						confirmed.dismiss();
					}
				};
				dialog.cancelText = "暂不设置";
				dialog.show();
			}
		} else if (type == 104) {
			// A non-empty card list means loanState 1, and an empty one means 0.
			ArrayList listBean = (ArrayList) data;
			if (listBean.size() > 0) {
				UserSession.getInstance().loanState = 1;
			} else {
				// 未绑定银行卡
				UserSession.getInstance().loanState = 0;
			}
		} else if (type == 105) {
			HashMap<String, Object> map = (HashMap<String, Object>) data;
			if (null != map) {
				// 实例化广告对话框
				final AdDialog dialog = new AdDialog(activity);

				// A missing or empty adType becomes 0, which matches none of the layout branches
				// below. Any other value must parse as an integer or parseInt throws.
				int adType = 0;
				if ("".equals((String) map.get("adType")) || null == (String) map.get("adType")) {
					adType = 0;
				} else {
					adType = Integer.parseInt((String) map.get("adType"));
				}
				final String title = (String) map.get("title");
				final String content = (String) map.get("content");
				final String adImageUrl = (String) map.get("adImageUrl");
				final String linkUrl = (String) map.get("linkUrl");
				final String adId = (String) map.get("adId");

				// 判断是否显示
				OnBoardIdStore store = new OnBoardIdStore(homeActivity);
				String savedId;
				if (store.sharedPref == null) {
					savedId = null;
				} else {
					savedId = store.sharedPref.getString("advId", null);
				}
				if (savedId != null && savedId.equals(adId)) {
					adVisible = false;
				}

				dialog.getWindow().setGravity(Gravity.TOP);
				dialog.title = title;
				dialog.content = content;
				dialog.imageUrl = adImageUrl;
				dialog.linkUrl = linkUrl;
				if (dialog.enabled && adVisible) {
					// Type 2 is the image-plus-text style and needs both title and content. This
					// branch does not call show itself; it hands the dialog to
					// AdDialog.ImageLoadListener.
					if (2 == adType) {
						if (dialog.title != null && dialog.content != null) {
							// 显示图片样式
							dialog.imageContainer.setVisibility(View.VISIBLE);
							dialog.textContainer.setVisibility(View.INVISIBLE);
							dialog.adImageView.setVisibility(View.INVISIBLE);

							// 加载并显示广告图片
							DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
							builder.showImageOnLoading(R.drawable.upgrade);
							builder.showImageOnFail(R.drawable.upgrade);
							builder.cacheInMemory(true);
							builder.cacheOnDisk(true);
							// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. For example,
							// a 1000 x 500 image takes 1,000,000 bytes instead of 2,000,000.
							Bitmap.Config config = Bitmap.Config.RGB_565;
							if (config == null) {
								throw new IllegalArgumentException("bitmapConfig can't be null");
							}
							builder.bitmapConfig(config);
							DisplayImageOptions options = builder.build();
							ImageLoader.getInstance().displayImage(dialog.imageUrl, new ImageViewAware(dialog.imageView), options, new AdDialog.ImageLoadListener(dialog));

							// 设置对话框显示内容
							dialog.titleText.setText(dialog.title);
							dialog.contentText.setText(dialog.content);
						} else {
							dialog.enabled = false;
						}
					} else if (3 == adType) {
						dialog.imageContainer.setVisibility(View.INVISIBLE);
						dialog.textContainer.setVisibility(View.INVISIBLE);
						dialog.adImageView.setVisibility(View.VISIBLE);

						DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
						builder.showImageOnLoading(R.drawable.on_board_adv);
						builder.showImageOnFail(R.drawable.on_board_adv);
						builder.cacheInMemory(true);
						builder.cacheOnDisk(true);
						Bitmap.Config config = Bitmap.Config.RGB_565;
						if (config == null) {
							throw new IllegalArgumentException("bitmapConfig can't be null");
						}
						builder.bitmapConfig(config);
						DisplayImageOptions options = builder.build();
						ImageLoader.getInstance().displayImage(dialog.imageUrl, new ImageViewAware(dialog.adImageView), options, new AdDialog.ImageLoadListener2(dialog));
						dialog.adImageView.setOnClickListener(new AdDialog.ClickListener(dialog));
					} else if (1 == adType) {
						if (dialog.title != null && dialog.content != null) {
							dialog.imageContainer.setVisibility(View.INVISIBLE);
							dialog.textContainer.setVisibility(View.VISIBLE);
							dialog.adImageView.setVisibility(View.INVISIBLE);

							// 设置对话框显示内容
							dialog.tipTitleText.setText(dialog.title);
							dialog.tipContentText.setText(dialog.content);
							// 显示对话框
							dialog.show();
						} else {
							dialog.enabled = false;
						}
					}

					// 保存显示广告id
					if (store.sharedPref == null) {
						return;
					}
					SharedPreferences.Editor editor = store.sharedPref.edit();
					editor.putString("advId", adId);
					editor.commit();
				}
			}
		} else if (type == 106) {
			HashMap<String, Object> switchInfo = (HashMap<String, Object>) data;
			// contractSwitch keeps its previous value when the response omits it. handleSysSwitch
			// still gets the current value either way.
			if (null != switchInfo.get("contractSwitch")) {
				contractSwitch = (Integer) switchInfo.get("contractSwitch");
			}
			handleSysSwitch(switchInfo, contractSwitch);
			// State 202 blocks the screen with a non-cancelable maintenance dialog. A new one is
			// created only if none is showing, so repeated responses do not stack dialogs. Its
			// button runs animateColorChange, which requests type 106 again and so re-checks the
			// state.
			if (202 == systemState) {
				if (maintenanceDialog == null || !maintenanceDialog.isShowing()) {
					maintenanceDialog = new MaintenanceDialog(homeActivity);
					maintenanceDialog.startTime = maintenanceStart;
					maintenanceDialog.endTime = maintenanceEnd;
					maintenanceDialog.clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							animateColorChange(HomeFragment.this);
						}
					};
					maintenanceDialog.setCancelable(false);
					maintenanceDialog.show();
				}
				adVisible = false;
			} else {
				if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
					maintenanceDialog.dismiss();
				}
				adVisible = true;
			}

			// Chained after every 106 success, so the ad check always follows the switch check.
			AppConfig.getInstance().executor.execute(new NetLoadThread((105), true));
		} else if (type == 107) {
			// Unlike type 103, this prompt opens SetPayPasswordActivity. On true, the loan screen
			// opens instead.
			boolean canRepayment = (Boolean) data;
			if (!canRepayment) {
				// 未设置交易密码时提示设置
				ConfirmDialog dialog = new ConfirmDialog(homeActivity, 2);
				dialog.message = "在您开始借款前，请先设置交易密码。";
				dialog.confirmText = "立即设置";
				dialog.confirmListener = new ButtonDialog.DialogClickListener() {
					@Override
					public void onConfirm(ButtonDialog confirmed) {
						Intent intent = new Intent(homeActivity, SetPayPasswordActivity.class);
						startActivity(intent);
						confirmed.dismiss();
					}
				};
				dialog.cancelText = "暂不设置";
				dialog.show();
				return;
			}

			if (canRepayment) {
				Intent refund = new Intent(homeActivity, LoanMainActivity.class);
				startActivity(refund);
			}
		}
	}

	@Override
	public void onError(int type) {
		// On error, banners fall back to defaults and the account shows the failure layout. A
		// failed switch check still queues the ad request.
		requestPending = true;
		if (type == 102) {
			// 显示默认广告图片
			showDefaultBanners();

			listView.onRefreshComplete();
		} else if (type == 101) {
			// 获取信息出错
			listView.onRefreshComplete();
			showLoadError(null);
		} else if (106 == type) {
			AppConfig.getInstance().executor.execute(new NetLoadThread((105), true));
		}
	}

	@Override
	public void onFailure(int type) {
		// Failure also clears the cached applyInfo and hides the reminder, so the next
		// showApplyState(true) refetches rather than drawing stale state.
		requestPending = true;
		if (type == 102) {
			// 显示默认广告图片
			showDefaultBanners();

			listView.onRefreshComplete();
		} else if (type == 101) {
			// 获取账户信息失败
			listView.onRefreshComplete();
			showLoadError(null);
			UserSession.getInstance().applyInfo = null;

			refundReminder.setVisibility(View.INVISIBLE);
		} else if (106 == type) {
			AppConfig.getInstance().executor.execute(new NetLoadThread((105), true));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onActivityCreated as well, so the first display draws the state twice. A
		// pending key 301 reload takes priority over redrawing from the session.
		if (UserSession.getInstance().loggedIn) {
			if (reloadOnResume) {
				reloadOnResume = false;
				showLoading("请稍等...");
				AppConfig.getInstance().executor.execute(new NetLoadThread((101), false));
			} else {
				showApplyState(true);
			}
		} else {
			showGuestState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
			maintenanceDialog.dismiss();
		}

		dataCallback.release();

		if (skinBitmaps == null) {
			return;
		}
		for (int i = 0; i < 7; i++) {
			if (null != skinBitmaps[i]) {
				skinBitmaps[i].recycle();
				skinBitmaps[i] = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setButtonEnabled(Button button, boolean enabled) {
		// Without resources the skin is turned off and the button's enabled state is left
		// unchanged.
		if (null == homeActivity.getResources()) {
			skinEnabled = false;
			return;
		}
		// Disabling switches to the unable image (3 for loan, 6 for refund), and re-enabling a
		// disabled button restores the normal image (1 for loan, 4 for refund). With the skin
		// off, only the enabled state changes.
		if (skinEnabled && (!enabled || !button.isEnabled())) {
			if (loanButton == button) {
				if (Build.VERSION.SDK_INT < 16) {
					button.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[enabled ? 1 : 3]));
				} else {
					button.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[enabled ? 1 : 3]));
				}
			} else if (refundButton == button) {
				if (Build.VERSION.SDK_INT < 16) {
					button.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[enabled ? 4 : 6]));
				} else {
					button.setBackground(new BitmapDrawable(homeActivity.getResources(), skinBitmaps[enabled ? 4 : 6]));
				}
			}
		}
		// The enabled state is always applied last, after any image swap.
		button.setEnabled(enabled);
	}

	/**
	 * 加载失败时显示默认广告图片
	 */
	private void showDefaultBanners() {
		if (banners.size() == 0) {
			BannerAdvBean advertisement = new BannerAdvBean();
			advertisement.setPicUrl(ImageDownloader.Scheme.DRAWABLE.wrap("2130837529"));
			banners.add(advertisement);
			advertisement = new BannerAdvBean();
			advertisement.setPicUrl(ImageDownloader.Scheme.DRAWABLE.wrap("2130837530"));
			banners.add(advertisement);

			bannerAdapter.flags = new boolean[100];
			bannerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Picks a palette index different from the current one. For example, with five colours and the
	 * current index 4, a draw of 4 becomes 5 and wraps to 0; with current 2, a draw of 2 becomes
	 * 3. It then tweens the three backgrounds over 2000 ms, records the new index at once, and
	 * reloads the switch state plus account or banners.
	 */
	public static void animateColorChange(final HomeFragment fragment) {
		// 不再出现相同背景
		int newIndex = fragment.random.nextInt(fragment.ca.length);
		if (newIndex == fragment.colorIndex) {
			newIndex++;
		}
		if (newIndex >= fragment.ca.length) {
			newIndex = 0;
		}

		final ColorTween ct = fragment.new ColorTween(fragment.ca[fragment.colorIndex], fragment.ca[newIndex]);
		// The animated value runs 0 to 100 as a percent. Each channel is blended linearly, so at
		// 50 between ee574a and 3cb2b7 the red channel is (238 * 50 + 60 * 50) / 100 = 149.
		ValueAnimator vt = ValueAnimator.ofInt(0, 50, 100);
		vt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ct.progress = ((Integer) animation.getAnimatedValue()).intValue();
				// Masking with 0xff keeps each channel in one byte before the four channels are
				// packed back into ARGB.
				int alpha = (ct.fromAlpha * (100 - ct.progress) + ct.toAlpha * ct.progress) / 100 & 0xff;
				int red = (ct.fromRed * (100 - ct.progress) + ct.toRed * ct.progress) / 100 & 0xff;
				int green = (ct.fromGreen * (100 - ct.progress) + ct.toGreen * ct.progress) / 100 & 0xff;
				int blue = (ct.fromBlue * (100 - ct.progress) + ct.toBlue * ct.progress) / 100 & 0xff;
				fragment.mainInfoLayout.setBackgroundColor(alpha << 24 | red << 16 | green << 8 | blue);
				fragment.titleBar.setBackgroundColor(alpha << 24 | red << 16 | green << 8 | blue);
				fragment.homeLayout.setBackgroundColor(alpha << 24 | red << 16 | green << 8 | blue);
			}
		});
		vt.setDuration(2000);
		vt.start();
		fragment.colorIndex = newIndex;

		AppConfig.getInstance().executor.execute(fragment.new NetLoadThread((106), true));

		// 判断是否已经登录
		if (UserSession.getInstance().loggedIn) {
			AppConfig.getInstance().executor.execute(fragment.new NetLoadThread((102), true));
			// 获取账户信息
			fragment.showLoading("请稍等...");
			AppConfig.getInstance().executor.execute(fragment.new NetLoadThread((101), false));
		} else {
			fragment.showLoading("请稍等...");
			AppConfig.getInstance().executor.execute(fragment.new NetLoadThread((102), false));
		}
	}

	/**
	 * Splits both colours into channels once, so each animation frame only does integer blending
	 * with progress.
	 */
	final class ColorTween {
		private int fromColor;
		private int toColor;
		int progress;
		int fromAlpha;
		int fromRed;
		int fromGreen;
		int fromBlue;
		int toAlpha;
		int toRed;
		int toGreen;
		int toBlue;

		public ColorTween(int fromColor, int toColor) {
			this.fromColor = fromColor;
			this.toColor = toColor;
			fromAlpha = Color.alpha(fromColor);
			fromRed = Color.red(fromColor);
			fromGreen = Color.green(fromColor);
			fromBlue = Color.blue(fromColor);
			toAlpha = Color.alpha(toColor);
			toRed = Color.red(toColor);
			toGreen = Color.green(toColor);
			toBlue = Color.blue(toColor);
		}
	}

	/**
	 * sysSwitch -1 maps to 201 and -2 to 202, both storing the window times. Any other value maps
	 * to 203. The cast unboxes, so the map must carry sysSwitch. Only 201 passes true to the menu
	 * panel.
	 */
	private void handleSysSwitch(HashMap<String, Object> map, int contractSwitch) {
		int sysSwitch = (Integer) map.get("sysSwitch");
		if (-1 == sysSwitch) {
			systemState = 201;
			maintenanceStart = (String) map.get("startTime");
			maintenanceEnd = (String) map.get("endTime");
			if (refundPanel != null) {
				refundPanel.setRefundEnabled(true, contractSwitch);
			}
		} else if (-2 == sysSwitch) {
			systemState = 202;
			maintenanceStart = (String) map.get("startTime");
			maintenanceEnd = (String) map.get("endTime");
			if (refundPanel != null) {
				refundPanel.setRefundEnabled(false, contractSwitch);
			}
		} else {
			systemState = 203;
			if (refundPanel != null) {
				refundPanel.setRefundEnabled(false, contractSwitch);
			}
		}
	}

	/**
	 * Wraps the menu panel. Passing true disables its repayment layout with the unable text
	 * colour, and false re-enables it with the normal colour. contractStatus is stored in
	 * contractHide on every call.
	 */
	public static final class RefundPanelHolder {
		private MainMenuFragment panel;

		RefundPanelHolder(MainMenuFragment panel) {
			this.panel = panel;
		}

		public void setRefundEnabled(boolean enabled, int contractStatus) {
			panel.contractHide = contractStatus;
			if (enabled) {
				panel.needRepaymentLayout.setEnabled(false);
				panel.needRepaymentText.setTextColor(panel.homeActivity.getResources().getColor(R.color.personal_text_unable));
			} else {
				panel.needRepaymentLayout.setEnabled(true);
				panel.needRepaymentText.setTextColor(panel.homeActivity.getResources().getColor(R.color.personal_text_color));
			}
		}
	}

	/**
	 * Gives the type 101 handler access to the menu panel's repaymentMode and account upgrade
	 * layout.
	 */
	public static final class LimitAddBinder {
		MainMenuFragment panel;

		LimitAddBinder(MainMenuFragment panel) {
			this.panel = panel;
		}
	}
}
