/*
 * Shows a splash screen and then hands off to MainActivity. onCreate may request a location, hooks
 * a hidden seven-tap entry to ServerTypeSettingActivity on the hello-world image, then branches on
 * the "firstRun" preference: true opens MainActivity at once, false shows the welcome layout,
 * decodes a stored start image off the main thread if one exists, and only then starts skipTimer.
 * skipTimer drives the alpha fade and opens MainActivity in onFinish, so the tap handler and
 * onDestroy cancel it to keep it from firing late. A SkinLoadTask is launched on the thread pool
 * in both branches.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obverix.hqdapp.R;

import java.io.File;

import app.core.AppActivity;
import app.core.AppConfig;
import app.core.CryptoUtil;
import app.core.MainActivity;
import app.core.ItemHolder;
import app.core.LocationHelper;
import app.core.LocationHelper2;
import app.core.ServerTypeSettingActivity;
import app.core.SkinLoadTask;

/**
 * Splash screen. On first run it opens MainActivity at once. Otherwise it fades in the start image
 * over a 2.5 second timer and then opens MainActivity.
 */
public class WelcomeActivity extends AppActivity {
	private SharedPreferences prefs;
	
	/**
	 * Counts onTick calls of skipTimer and is never reset, so the fade math assumes the timer is
	 * started only once per activity.
	 */
	int tickCount = 0;
	private RelativeLayout welcomeLayout;
	private ImageView helloWorldImage;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		titleBar.setVisibility(View.GONE);
		this.setContentView(R.layout.activity_welcome);
		
		SharedPreferences prefs2 =  this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		// The flag is read from the prefs file named after the package and defaults to false, so
		// no location request is made when the key is absent.
		boolean canGetLBS = prefs2.getBoolean("can_get_lbs", false);
		if(canGetLBS){
			LocationHelper2 locationHelper = LocationHelper2.getInstance();
			LocationHelper helper = LocationHelper.getInstance();
			if(helper!=null) helper.requestLocation(new ItemHolder(locationHelper));
		}
		
		welcomeLayout = (RelativeLayout)findViewById(R.id.welcome_layout);
		welcomeImage = (ImageView)findViewById(R.id.welcome_image);
		
		helloWorldImage = (ImageView) findViewById(R.id.welcome_helloworld_image);
		
		// The seven-tap entry to ServerTypeSettingActivity is only wired up when the package name
		// differs from "com.obverix.hqdapp".
		if(!getPackageName().equals("com.obverix.hqdapp"))
			helloWorldImage.setOnClickListener(new View.OnClickListener() {

									@Override public void onClick(View v) {
										long thisTime = System.currentTimeMillis();
										// A gap of more than 500 ms resets the count before the
										// increment, so seven taps each within 500 ms of the last
										// are needed; taps at 0, 400 and 1000 ms count 1, 2, then
										// restart at 1.
										if(thisTime - lastClickTime > 500)
											clickCount = 0;
										lastClickTime = thisTime;
										clickCount++;
										if(clickCount == 7)
										{
											startActivity(new Intent(WelcomeActivity.this, ServerTypeSettingActivity.class));
											finish();
											// The timer is cancelled so its onFinish does not also
											// open MainActivity after the settings screen was
											// started.
											if(skipTimer!=null)skipTimer.cancel();

										}
									}});
		
		prefs = this.getSharedPreferences("firstRun", MODE_PRIVATE);
		// Defaults to true, so a missing key takes the first-run path and the splash image is
		// never shown.
		boolean showGuidePage = prefs.getBoolean("firstRun", true);
		if(showGuidePage)//首次运行时不显示启动图，直接跳转
		{
			startActivity(new Intent(this,MainActivity.class));
			WelcomeActivity.this.finish();
		}
		else {
			welcomeLayout.setVisibility(View.VISIBLE);
			welcomeImage.setAlpha(0);
			SharedPreferences prefs =  this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
			// Type 0, also the default, means no custom image, and the file path is only read for
			// a non-zero type.
			int startImgType = prefs.getInt("start_image_type", 0);
			
			final String filePaht = startImgType==0 ? null : prefs.getString("start_image_file", null);
			// With no usable file the timer starts at once and fades in whatever the layout gives
			// welcomeImage, starting from alpha 0.
			if(startImgType==0 || filePaht == null || !new File(filePaht).exists()){
				skipTimer.start();
			}else{
				// A white placeholder fills the view while the bitmap is decoded in the
				// background.
				welcomeImage.setImageDrawable(new ColorDrawable(this.getResources().getColor(R.color.white)));
				new AsyncTask(){

					@Override protected Object doInBackground(Object[] arg0) {
						return CryptoUtil.decodeScaledBitmap(filePaht, WelcomeActivity.this);
					}
					
					@Override public void onPostExecute(Object obj){
						
						Bitmap bitmap = (Bitmap)obj;
						
						if(bitmap != null)
							welcomeImage.setImageBitmap(bitmap);
						
						// The countdown starts only after decoding ends, so decode time does not
						// eat into the 2.5 seconds; a null bitmap leaves the white placeholder to
						// fade in.
						skipTimer.start();
					}
					
				}.execute();
			}
		}
		// The skin task runs in both branches, including the first-run branch that has already
		// called finish().
		SkinLoadTask skinTask = new SkinLoadTask(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("start_image_id", ""), AppConfig.getInstance().deviceInfo.getPublicChannel());
		skinTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}
	
	@Override public void onClickAntiFrequent(View view) {
		
	}
	
	@Override protected void onResume() {
		super.onResume();
	}
	
	@Override protected void onPause() {
		super.onPause();
	}
	
	@Override public final String getPageName() {
		return "WelcomeActivity";
	}
	
	ImageView welcomeImage;
	int clickCount = 0;
	long lastClickTime = 0;
	/**
	 * A 2500 ms timer with 100 ms ticks gives about 25 ticks; ticks 5 to 20 set alpha (tick-4)*15,
	 * so tick 5 gives 15 and tick 20 gives 240, and the image then stays at 240 until onFinish.
	 */
	CountDownTimer skipTimer = new CountDownTimer(2500, 100) {
		
		public void onTick(long millisUntilFinished) {
			++tickCount;
			// 启动图渐显
			if(tickCount > 4 && tickCount < 21) welcomeImage.setAlpha((tickCount-4)*15);
		}
		
		public void onFinish() {
			WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			WelcomeActivity.this.finish();
		}
	};
	
	private int[] guideImages = new int[]{
		R.drawable.guide0,
		R.drawable.guide1,
		R.drawable.guide2,
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending onFinish from starting MainActivity after this activity is
		// gone.
		if(skipTimer!=null) skipTimer.cancel();
	}
}
