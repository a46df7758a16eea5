/*
 * Displays a static special offers page. onCreate sets the title bar text and inflates a fixed
 * layout. The activity builds no request data and ignores clicks.
 */
package com.obverix.haoqidai.activity;

import android.os.Bundle;
import android.view.View;

import app.core.BaseActivity;
import com.obverix.haoqidai.doman.SpecialOfferBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialOfferActivity extends BaseActivity {
	@Override
	public String getPageName() {
		return "SpecialOfferActivity";
	}

	@Override
	public final HashMap<String, Object> requestData(int requestCode) {
		return null;
	}

	private final List<SpecialOfferBean> offerList = new ArrayList<SpecialOfferBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set on titleBar directly rather than through setTitle.
		titleBar.setTitle("优惠活动");
		setContentView(R.layout.activity_special_offer_temp);

	}

	@Override
	public void onClickAntiFrequent(View v) {

	}

}
