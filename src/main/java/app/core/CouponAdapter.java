package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CouponInfo;
import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.hqdapp.R;

import java.util.ArrayList;

/**
 * 我的优惠券列表适配器: one row per coupon of DiscountCouponActivity's current tab. Unused ("N")
 * coupons get the available background; used ("Y") and expired ("O") ones the unavailable one,
 * expired ones with the overdue mark.
 */
public final class CouponAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DiscountCouponActivity context;
	private ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();

	public CouponAdapter(DiscountCouponActivity context, CouponInfos infos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		coupons.addAll(infos.getCouponList());
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_discount_coupon_main, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.discount_coupon_main_root_layout);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.discount_coupon_main_type_image);
			holder.moneyText = (TextView) convertView.findViewById(R.id.discount_coupon_main_money_text);
			holder.msgText = (TextView) convertView.findViewById(R.id.discount_coupon_main_msg_text);
			holder.nameText = (TextView) convertView.findViewById(R.id.discount_coupon_main_name_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.discount_coupon_main_date_text);
			convertView.setTag(holder);
		}
		CouponInfo coupon = coupons.get(position);
		String status = coupon.getStatus();
		String awardAmt = coupon.getAwardAmt();
		String awardUnit = coupon.getAwardUnit();
		String awardMemo = coupon.getAwardMemo();
		String aliasName = coupon.getAliasName2();
		String beginDate = coupon.getBeginDate();
		String endDate = coupon.getExpireDate();

		if ("N".equals(status)) {
			holder.rootLayout.setBackgroundDrawable(loadDrawable(R.drawable.ic_redpacktes_available));
			holder.typeImage.setVisibility(View.GONE);
			convertView.setEnabled(true);
		} else {
			holder.rootLayout.setBackgroundDrawable(loadDrawable(R.drawable.ic_redpacktes_unavailable));
			if ("O".equals(status)) {
				holder.typeImage.setImageResource(R.drawable.redpackets_overdue);
				holder.typeImage.setVisibility(View.VISIBLE);
			} else {
				holder.typeImage.setVisibility(View.GONE);
			}
			convertView.setEnabled(false);
		}

		holder.nameText.setText(aliasName != null && !"null".equals(aliasName) ? aliasName : "");
		holder.msgText.setText(!TextUtils.isEmpty(awardMemo) && !"null".equals(awardMemo) ? awardMemo : "");
		if (TextUtils.isEmpty(beginDate) || "null".equals(beginDate) || TextUtils.isEmpty(endDate) || "null".equals(endDate)) {
			holder.dateText.setText("");
		} else {
			holder.dateText.setText(context.getResources().getString(R.string.mycoupon_date, beginDate, endDate));
		}
		holder.moneyText.setText(buildAmountText(awardAmt, awardUnit));
		return convertView;
	}

	/**
	 * "103" is a discount shown as "8.5折", "100" an amount shown as "￥12.5"; the digits after the
	 * dot (and the unit of a discount) are drawn at 20dp.
	 */
	private CharSequence buildAmountText(String awardAmt, String awardUnit) {
		if (TextUtils.isEmpty(awardAmt) || "null".equals(awardAmt)) {
			return "";
		}
		String amount = CryptoUtil.formatNumber(Double.valueOf(awardAmt).doubleValue());
		SpannableStringBuilder text;
		if ("103".equals(awardUnit)) {
			String shown = amount + "折";
			int unitStart = shown.length() - 1;
			text = new SpannableStringBuilder(shown);
			text.setSpan(new TextAppearanceSpan(context, R.style.couponStyleMoney), 0, unitStart, 33);
			text.setSpan(new TextAppearanceSpan(context, R.style.couponStyle), unitStart, shown.length(), 33);
			int dot = shown.indexOf(".");
			text.setSpan(new AbsoluteSizeSpan(20, true), dot != -1 ? dot : unitStart, shown.length(), 33);
		} else {
			String shown = "￥" + amount;
			text = new SpannableStringBuilder(shown);
			text.setSpan(new TextAppearanceSpan(context, R.style.couponStyle), 0, 1, 33);
			text.setSpan(new TextAppearanceSpan(context, R.style.couponStyleMoney), 1, shown.length(), 33);
			int dot = shown.indexOf(".");
			if (dot != -1) {
				text.setSpan(new AbsoluteSizeSpan(20, true), dot, shown.length(), 33);
			}
		}
		return text;
	}

	private BitmapDrawable loadDrawable(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}

	final class ViewHolder {
		RelativeLayout rootLayout;
		ImageView typeImage;
		TextView moneyText;
		TextView msgText;
		TextView nameText;
		TextView dateText;
	}
}
