/*
 * Adapter that fills the list in DiscountRedpacketOverdueActivity with the cash-bonus red packets
 * of a RedPacketInfos, drawing every row as expired and disabled. The constructor copies the
 * cash-bonus list into items once. getView reuses recycled rows through a RedPacketViewHolder kept
 * in the view tag, fills the text fields while blanking missing values, styles the amount with
 * size and colour spans, and applies the overdue background and badge.
 */
package app.core;

import android.annotation.SuppressLint;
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

@SuppressLint("ResourceAsColor")
public final class RedPacketAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private DiscountRedpacketOverdueActivity context;
    /**
     * Raw list of RedPacketInfo objects, cast back in getView; it is filled only by the
     * constructor.
     */
    private ArrayList items = new ArrayList();

    public RedPacketAdapter2(DiscountRedpacketOverdueActivity context, RedPacketInfos rpis) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // addAll copies the element references, so later adds or removals on the source list do
        // not change what the adapter shows.
        items.addAll(rpis.getCashBonusList());
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Items have no id of their own, so the row position serves as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String amtString;
        View v;

        if (convertView == null) {
            v = inflater.inflate(R.layout.item_discount_redpacket, null);
        } else {
            v = convertView;
        }
        // The holder is read from the tag rather than keyed on convertView, so a freshly inflated
        // row (tag null) resolves its child views once and a recycled row reuses them.
        RedPacketViewHolder holder = (RedPacketViewHolder) v.getTag();
        if (holder == null) {
            holder = new RedPacketViewHolder();
            holder.rootLayout = (RelativeLayout) v.findViewById(R.id.discount_redpacket_root_layout);
            holder.typeImage = (ImageView) v.findViewById(R.id.discount_redpacket_type_image);
            holder.moneyText = (TextView) v.findViewById(R.id.discount_redpacket_money_text);
            holder.nameText = (TextView) v.findViewById(R.id.discount_redpacket_name_text);
            holder.conditionText = (TextView) v.findViewById(R.id.discount_redpacket_condition_text);
            holder.dateText = (TextView) v.findViewById(R.id.discount_redpacket_date_text);
            holder.withdrawButton = (Button) v.findViewById(R.id.discount_redpacket_withdraw_button);
            v.setTag(holder);
        }
        RedPacketInfo rpi = (RedPacketInfo) items.get(position);

        amtString = rpi.getAwardAmt(); //红包金额
        rpi.getStatus(); //红包状态
        String activationCondition = rpi.getActivationCondition(); //激活条件
        String awardName = rpi.getAwardName(); //类型
        String expireDate = rpi.getExpireDate(); //过期日期

        //设置有效期
        if (expireDate != null && !"".equals(expireDate) && !"null".equals(expireDate)) {
            // The server can send the literal text "null"; such values and empty strings take the
            // else branch, which clears the field so a recycled row never keeps the previous
            // item's date.
            holder.dateText.setText("有效期至" + expireDate);
        } else {
            holder.dateText.setText("");
        }
        //设置名称
        if (awardName != null && !"null".equals(awardName)) {
            holder.nameText.setText(awardName);
        } else {
            // Cleared explicitly for the same reason, because recycled rows keep their old text.
            holder.nameText.setText("");
        }
        //使用条件
        if (activationCondition != null && !"null".equals(activationCondition)) {
            holder.conditionText.setText(activationCondition);
        } else {
            holder.conditionText.setText("");
        }
        //金额
        String moneyText = "￥" + amtString;
        // Worked example: amtString "12.50" gives "￥12.50" with length 6; index 0 gets 16sp,
        // indexes 1 to 5 get 30sp, the dot at index 3 starts a later 20sp span over ".50", and the
        // whole string is bold.
        TextView amountTextView = holder.moneyText;
        SpannableString spannableString = new SpannableString(moneyText);
        StringBuilder sb = new StringBuilder();
        // The StringBuilder only measures the text, so textLength always equals
        // moneyText.length().
        int textLength = sb.append(moneyText).length();
        // ￥符号
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mc_coupon_bg)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 整数部分
        if (1 < textLength) {
            // Skipped only when amtString is empty, because "￥" alone has length 1; a null amount
            // becomes the text "null" and is styled like a number.
            spannableString.setSpan(new AbsoluteSizeSpan(30, true), 1, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mc_coupon_bg)), 1, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 小数点后的数字
        int dotIndex = moneyText.indexOf(".");
        // With no dot, such as "￥20", the whole number keeps the 30sp size.
        if (dotIndex != -1) {
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), dotIndex, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 全部加粗
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountTextView.setText(spannableString);

        RelativeLayout rootLayout = holder.rootLayout;
        // The unavailable bitmap is decoded from resources on every getView call and tiled in both
        // directions across the row.
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_redpacktes_unavailable));
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        rootLayout.setBackgroundDrawable(drawable);
        // Every row is drawn as expired: the withdraw button and the row itself are disabled and
        // the overdue badge is made visible.
        holder.withdrawButton.setEnabled(false);
        v.setEnabled(false);
        holder.typeImage.setVisibility(View.VISIBLE);
        holder.typeImage.setImageResource(R.drawable.redpackets_overdue);

        return v;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    final class RedPacketViewHolder {
        RelativeLayout rootLayout;
        ImageView typeImage;
        TextView moneyText;
        TextView nameText;
        TextView conditionText;
        TextView dateText;
        Button withdrawButton;
        private RedPacketAdapter2 owner = RedPacketAdapter2.this;
    }
}
