/*
 * Binds cash-bonus entries, copied once from RedPacketInfos, to list rows. Status "101" shows a
 * usable packet with an enabled withdraw button that reports the entry to the listener; any other
 * status shows a greyed, disabled one. Rows are recycled with a ViewHolder kept in the view tag,
 * so texts that only some rows fill are cleared on every bind.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.RedPacketInfo;
import com.obverix.haoqidai.doman.RedPacketInfos;
import com.obverix.hqdapp.R;

import java.util.ArrayList;

/**
 * 优惠列表数据适配器
 */
@SuppressLint("ResourceAsColor")
public final class RedPacketAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DiscountRedpacketsActivity context;
	private ArrayList items = new ArrayList();
	/**
	 * Receives withdraw clicks from usable rows.
	 */
	public DiscountRedpacketsActivity listener;

	public RedPacketAdapter(DiscountRedpacketsActivity listener, RedPacketInfos redPacketInfos) {
		this.context = listener;
		inflater = LayoutInflater.from(listener);
		// The entries are copied at construction, so later changes to redPacketInfos do not reach
		// the list.
		items.addAll(redPacketInfos.getCashBonusList());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused; otherwise a row is inflated with no parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_discount_redpacket, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A freshly inflated view has no tag yet, so its child views are looked up once and
		// cached.
		if (holder == null) {
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.discount_redpacket_root_layout);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.discount_redpacket_type_image);
			holder.moneyText = (TextView) convertView.findViewById(R.id.discount_redpacket_money_text);
			holder.nameText = (TextView) convertView.findViewById(R.id.discount_redpacket_name_text);
			holder.conditionText = (TextView) convertView.findViewById(R.id.discount_redpacket_condition_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.discount_redpacket_date_text);
			holder.withdrawButton = (Button) convertView.findViewById(R.id.discount_redpacket_withdraw_button);
			convertView.setTag(holder);
		}
		final RedPacketInfo m = (RedPacketInfo) items.get(position);
		String money = m.getAwardAmt();
		String condition = m.getActivationCondition();
		String status = m.getAwardStatus();
		String name = m.getAwardName();
		String endTime = m.getExpireDate();
		
		// For example, money "12.50" gives "￥12.50", length 6, which becomes the end of the spans
		// in buildPriceText.
		String show = "￥" + money;
		// A recycled row may still hold another entry's condition and date, so both are cleared
		// first.
		holder.conditionText.setText("");
		holder.dateText.setText("");
		// Every status other than "101", including null, is shown as unusable.
		if (!"101".equals(status)) {
			holder.nameText.setText(name);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.sub_text_color));
			// The literal text "null" counts as no condition.
			if (condition != null && !"null".equals(condition)) {
				holder.conditionText.setText(condition);
			}
			holder.conditionText.setTextColor(context.getResources().getColor(R.color.sub_text_color));
			holder.rootLayout.setBackgroundDrawable(loadDrawable(R.drawable.ic_redpacktes_unavailable));
			holder.moneyText.setText(buildPriceText(R.color.mc_coupon_bg, R.color.mc_coupon_bg, show.length(), show));
			// The button may keep a listener from an earlier usable binding, but while disabled it
			// receives no clicks.
			convertView.setEnabled(false);
			holder.withdrawButton.setEnabled(false);
			holder.typeImage.setVisibility(View.VISIBLE);
			
		} else {
			holder.nameText.setText(name);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.mc_txt_yello_bg));
			holder.rootLayout.setBackgroundDrawable(loadDrawable(R.drawable.ic_redpacktes_available));
			holder.moneyText.setText(buildPriceText(R.color.mc_txt_yello_bg, R.color.mc_txt_yello_bg, show.length(), show));
			convertView.setEnabled(true);
			holder.withdrawButton.setEnabled(true);
			// Each bind sets a new listener that captures this row's entry, replacing any earlier
			// one.
			holder.withdrawButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRedPacketClick(m);
				}
			});
			holder.typeImage.setVisibility(View.GONE);
		}
		
		// The date appears only when it is non-empty and not the literal "null".
		if (endTime != null && !"".equals(endTime) && !"null".equals(endTime)) {
			holder.dateText.setText("有效期至" + endTime);
		}
		return convertView;

	}

	/**
	 * Decodes the resource again on every bind and tiles it in both directions with dithering.
	 */
	private BitmapDrawable loadDrawable(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		return bd;
	}

	/**
	 * Sizes the price by part. For "￥12.50" with end 6: the sign (0–1) gets 16dip and colorId,
	 * indices 1–6 get 30dip and colorId2, the part from the point ("." at index 3, ".50") also
	 * gets a 20dip span, and indices 0–6 are bold. end must not exceed the text length; both
	 * callers pass show.length().
	 */
	private SpannableString buildPriceText(int colorId, int colorId2, int end, String showTxt) {
		SpannableString color = new SpannableString(showTxt);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
		color.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
		color.setSpan(colorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With end 1 the text is only the sign, so there is no amount to size.
		if (1 < end) {
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(30, true);
			color.setSpan(span2, 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(colorId2));
			color.setSpan(colorSpan2, 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		int start = showTxt.indexOf(".");
		if (start != -1) {
			AbsoluteSizeSpan size = new AbsoluteSizeSpan(20, true);
			color.setSpan(size, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		color.setSpan(boldSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return color;
	}

	/**
	 * Caches the child views of one row, so findViewById runs only when a view is first inflated.
	 */
	final class ViewHolder {
		RelativeLayout rootLayout;
		ImageView typeImage;
		TextView moneyText;
		TextView nameText;
		TextView conditionText;
		TextView dateText;
		Button withdrawButton;
	}

	public interface RedPacketClickListener {
		void onRedPacketClick(RedPacketInfo m);
	}

}
