/*
 * Binds a list of coupon records to list rows for a coupon selection screen, reusing each row's
 * views through a ViewHolder stored in the row's tag. The constructor copies the coupons into the
 * adapter's own list. getView reads one coupon per position and decides whether the row is
 * selectable, how the amount is styled and which texts to fill. Checkbox clicks are forwarded with
 * the row position to the host field's onCheckChanged, so host must be set before any row is
 * clicked.
 */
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CouponInfo;
import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.hqdapp.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 优惠券适配器
 */
public final class CouponAdapter2
  extends BaseAdapter
{
  /**
   * The adapter's own copy of the coupons; getItem and the click callback both index into it by
   * position.
   */
  private ArrayList<CouponInfo> coupons = new ArrayList();
  private CouponSelectActivity context;
  public CouponSelectActivity host;
  private LayoutInflater inflater;
  
  /**
   * Copies the elements of info's list into this adapter's list, so later additions to that list
   * don't show here; a null list makes addAll throw.
   */
  public CouponAdapter2(CouponSelectActivity coupon, CouponInfos info)
  {
    this.context = coupon;
    this.coupons.addAll(info.getCouponList());
    this.inflater = LayoutInflater.from(coupon);
  }
  
  public final int getCount()
  {
    return this.coupons.size();
  }
  
  public final Object getItem(int pos)
  {
    return this.coupons.get(pos);
  }
  
  public final long getItemId(int pos)
  {
    return pos;
  }
  
  public final View getView(final int pos, View view, ViewGroup acvititys)
  {
    if (view == null) {
      view = inflater.inflate(R.layout.item_discount_coupon_select, null);
    }
    // A freshly inflated row has no tag yet, so the holder is built once per row view and then
    // reused when the row is recycled.
    ViewHolder holder = (ViewHolder) view.getTag();
    if (holder == null)
    {
      holder = new ViewHolder();
      holder.rootView = ((RelativeLayout)view.findViewById(R.id.discount_coupon_select_root_view));
      holder.moneyText = ((TextView)view.findViewById(R.id.discount_coupon_select_money_text));
      holder.msgText = ((TextView)view.findViewById(R.id.discount_coupon_select_msg_text));
      holder.dateText = ((TextView)view.findViewById(R.id.discount_coupon_select_date_text));
      holder.nameText = ((TextView)view.findViewById(R.id.discount_coupon_select_name_text));
      holder.checkBox = ((CheckBox)view.findViewById(R.id.discount_coupon_select_selected_checkbox));
      // Captured before any coupon is bound, so it keeps the layout's own background, which
      // unselectable rows restore later.
      holder.defaultBackground = holder.rootView.getBackground();
      view.setTag(holder);
    }
    CouponInfo mcoupon = this.coupons.get(pos);
    String awardAmt = mcoupon.getAwardAmt();
    String awardMemo = mcoupon.getAwardMemo();
    String status = mcoupon.getStatus();
    String aliasName = mcoupon.getAliasName2();
    String awardUnit = mcoupon.getAwardUnit();
    String beginDate = mcoupon.getBeginDate();
    String endDate = mcoupon.getExpireDate();
    // A non-empty status marks the coupon as selectable: its checkbox shows isCheckCoupon and its
    // background becomes the tiled available-coupon image.
    if ((status != null) && (!"".equals(status)))
    {
      holder.checkBox.setChecked(mcoupon.isCheckCoupon());
      holder.checkBox.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View paramAnonymousView)
        {
          // pos is captured at bind time, so the click reports the position this row was last
          // bound to, together with the checkbox's new state.
          CouponAdapter2.this.host.onCheckChanged(pos, ((CheckBox)paramAnonymousView).isChecked());
        }
      });
      RelativeLayout layout = holder.rootView;
      Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_redpacktes_available);
      BitmapDrawable localBitmapDrawable1 = new BitmapDrawable(bitmap);
      // REPEAT on both axes tiles the bitmap over the whole row instead of stretching it.
      localBitmapDrawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      localBitmapDrawable1.setDither(true);
      layout.setBackgroundDrawable(localBitmapDrawable1);
    }
    else
    {
      // Rows are recycled, so the listener, check state and background left by a previously bound
      // selectable coupon must be cleared here.
      holder.checkBox.setOnClickListener(null);
      holder.checkBox.setChecked(false);
      holder.rootView.setBackgroundDrawable(holder.defaultBackground);
    }
    // The literal string "null" is treated like a missing name.
    if ((aliasName != null) && (!"null".equals(aliasName))) {
      holder.nameText.setText(aliasName);
    }
    // aliasName now holds the formatted amount; a null or non-numeric awardAmt makes
    // Double.valueOf throw.
    aliasName = CryptoUtil.formatNumber(Double.valueOf(awardAmt).doubleValue());
    // Unit "103" appends 折 to the number. For example, if the formatted text is "8.5", the string
    // becomes "8.5折" with startInt 3 and endInt 4, so [0,3) gets the money style and the last
    // character gets the coupon style.
    if ((!TextUtils.isEmpty(awardUnit)) && (awardUnit.equals("103")))
    {
      aliasName = aliasName + "折";
      TextView viewText = holder.moneyText;
      int startInt = aliasName.length() - 1;
      int endInt = aliasName.length();
      SpannableStringBuilder spanString = new SpannableStringBuilder(aliasName);
      // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the styles do not grow when text is inserted at
      // their edges.
      spanString.setSpan(new TextAppearanceSpan(this.context, R.style.couponStyleMoney), 0, startInt, 33);
      spanString.setSpan(new TextAppearanceSpan(this.context, R.style.couponStyle), startInt, endInt, 33);
      // With a dot, the 20dp size covers from the dot to the end (".5折" in the example); without
      // one, as in "8折", only the last character is shrunk.
      startInt = aliasName.indexOf(".");
      if (startInt != -1) {
        spanString.setSpan(new AbsoluteSizeSpan(20, true), startInt, endInt, 33);
      } else {
        spanString.setSpan(new AbsoluteSizeSpan(20, true), endInt - 1, endInt, 33);
      }
      viewText.setText(spanString);
      // BigDecimal.compareTo ignores scale, so "0", "0.0" and "0.00" all replace the styled text
      // with 全免.
      if (new BigDecimal(awardAmt).compareTo(BigDecimal.ZERO) == 0) {
        holder.moneyText.setText("全免");
      }
    }
    else if ("100".equals(awardUnit))
    {
      // Unit "100" puts ￥ in front: in "￥12.5" the symbol at [0,1) gets the coupon style, the rest
      // the money style, and ".5" is 20dp. Any other unit leaves moneyText as it was.
      aliasName = "￥" + aliasName;
      TextView viewText = holder.moneyText;
      int endInt = aliasName.length();
      SpannableStringBuilder spanString = new SpannableStringBuilder(aliasName);
      spanString.setSpan(new TextAppearanceSpan(this.context, R.style.couponStyle), 0, 1, 33);
      spanString.setSpan(new TextAppearanceSpan(this.context, R.style.couponStyleMoney), 1, endInt, 33);
      int startInt = aliasName.indexOf(".");
      if (startInt != -1) {
        spanString.setSpan(new AbsoluteSizeSpan(20, true), startInt, endInt, 33);
      }
      viewText.setText(spanString);
    }
    // Missing, empty or literal "null" memos leave msgText unchanged.
    if ((!TextUtils.isEmpty(awardMemo)) && (!"".equals(awardMemo)) && (!"null".equals(awardMemo))) {
      holder.msgText.setText(awardMemo);
    }
    // The date line is filled only when both dates are present and not "null"; otherwise the row
    // is returned with dateText untouched.
    if ((TextUtils.isEmpty(beginDate)) || ("".equals(beginDate)) || ("null".equals(beginDate)) || (TextUtils.isEmpty(endDate)) || ("".equals(endDate)) || ("null".equals(endDate))) {
      return view;
    }
    // Both dates are passed as format arguments to the mycoupon_date string resource.
    holder.dateText.setText(this.context.getResources().getString(R.string.mycoupon_date, new Object[] { beginDate, endDate }));
    return view;
  }
  
  /**
   * Has the same signature as the host's onCheckChanged: the row position and the new checked
   * state.
   */
  public static abstract interface OnCouponCheckListener
  {
    public abstract void onCheckChanged(int paramInt, boolean paramBoolean);
  }
  
  /**
   * An inner (non-static) class, so each holder keeps a reference to the adapter that created it
   * in its adapter field.
   */
  final class ViewHolder
  {
    CheckBox checkBox;
    RelativeLayout rootView;
    android.graphics.drawable.Drawable defaultBackground;
    private CouponAdapter2 adapter = CouponAdapter2.this;
    TextView dateText;
    TextView moneyText;
    TextView msgText;
    TextView nameText;
    
    ViewHolder() {}
  }
}
