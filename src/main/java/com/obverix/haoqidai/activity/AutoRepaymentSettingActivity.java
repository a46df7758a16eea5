/*
 * Lists the user's bank cards and lets them choose one card for automatic repayment, or turn it
 * off again. onCreate builds the list and queues request 201. The same request codes drive
 * requestData, which picks a BankCardApi call, and onSuccess, which applies the result to
 * bankCards and selectedCard and then refreshes the adapter. In each row, the switch and the icon
 * open a confirmation dialog. Confirming stores that row's card in pendingCard and queues 202 to
 * turn it on or 203 to turn it off, so pendingCard must be set before either task is queued.
 */
package com.obverix.haoqidai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ApiUrls;
import app.core.AppConfig;
import app.core.BankCardApi;
import app.core.BaseActivity;
import app.core.ButtonDialog;
import app.core.DebouncedClickListener2;
import app.core.HtmlShowActivity2;
import app.core.MessageDialog2;
import app.core.ToggleSwitchView;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.hqdapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.json.JSONException;

public class AutoRepaymentSettingActivity extends BaseActivity {
    @Override
    public String getPageName() {
        return "AutoRepaymentSettingActivity";
    }
    
    private ListView listView;
    private BankCardAdapter adapter;
    
    /**
     * The adapter is built over this same list instance, and onSuccess refills it in place with
     * clear and addAll. Replacing the field with a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<BankCardBean> bankCards = new ArrayList<BankCardBean>();
    
    /**
     * Holds the dialog most recently opened from a row, so that opening another one can first
     * dismiss it if it is still showing.
     */
    private ButtonDialog dialog;
    
    // card that currently has auto repayment enabled
    private BankCardBean selectedCard;
    
    // card the pending enable/disable request is for
    BankCardBean pendingCard = null;
    
    /**
     * Does nothing: every click on this screen is handled by the listeners that getView attaches
     * to each row.
     */
    @Override
    public void onClickAntiFrequent(View v) {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_auto_repayment);
        setTitle("自动还款设置");
        
        listView = (ListView) findViewById(R.id.bankcardListView);
        // Builds the list header: a strip at least top_gap tall with a 1 px divider held at its
        // bottom by Gravity.BOTTOM. This leaves a gap above the first card.
        LinearLayout topAdd = new LinearLayout(this);
        View divideLine = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divideLine.setBackgroundColor(getResources().getColor(R.color.divide));
        topAdd.setBackgroundColor(getResources().getColor(R.color.main_bg));
        topAdd.addView(divideLine, params);
        topAdd.setGravity(Gravity.BOTTOM);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.top_gap);
        topAdd.setMinimumHeight(minHeight);
        // The header is passed with isSelectable false, so it takes no taps. It is added before
        // setAdapter because older Android releases reject headers added after an adapter is set.
        listView.addHeaderView(topAdd, null, false);
        
        adapter = new BankCardAdapter(this, bankCards);
        listView.setAdapter(adapter);
        
        // Stays hidden until a 201 load returns at least one card, so an empty list never shows
        // just the header strip.
        listView.setVisibility(View.GONE);
        
        showProgress("请稍等...");
        // Request 201 fetches the card list. Its result reaches onSuccess, or onNetworkError,
        // which offers a retry.
        AppConfig.getInstance().executor.execute(new TaskRequest(201, false));
        
    }
    
    @Override
    protected final HashMap<String, Object> requestData(int appointCode) throws Exception {
        if (appointCode == 201) {
            return BankCardApi.getBankCards();
        } else if (appointCode == 202) {
            // Queued only from the confirm button of the enable dialog. onSuccess then marks
            // pendingCard as the deducting card.
            return BankCardApi.cancelCard(pendingCard.getCardId());
        } else if (appointCode == 203) {
            // Queued only from the confirm button of the disable dialog, after pendingCard has
            // been set to a card that currently has auto deduction on.
            return BankCardApi.removeCard(pendingCard.getCardId());
        }
        
        return new HashMap<String, Object>();
    }
    
    @Override
    public final void onSuccess(int appointCode, Object data) {
        if (appointCode == 201) {
            // Reveals the content and hides any error view left by an earlier failed load, which
            // matters when this result comes from a retry.
            contentArea.setVisibility(View.VISIBLE);
            if (null != errorView) {
                errorView.setVisibility(View.GONE);
            }
            bankCards.clear();
            // For code 201 the result is cast unchecked to a list of BankCardBean. Any other
            // payload type would fail here with a ClassCastException.
            ArrayList<BankCardBean> cards = (ArrayList<BankCardBean>) data;
            bankCards.addAll(cards);
            adapter.notifyDataSetChanged();
            // An empty result hides the list and clears the selection, so the enable dialogs then
            // show the simple "open" prompt.
            if (bankCards.size() == 0) {
                listView.setVisibility(View.GONE);
                selectedCard = null;
            } else {
                listView.setVisibility(View.VISIBLE);
                // Picks the first card flagged isAutoDeduct and stops. If no card is flagged,
                // selectedCard is not changed by this branch.
                for(BankCardBean bean:bankCards){
                    if(bean.isAutoDeduct()){
                        selectedCard = bean;
                        break;
                    }
                }
            }
        } else if (appointCode == 202) {
            BankCardBean oldCard = selectedCard;//记录原来自动扣款的卡 以便于切换结束后，等到新的卡生效后，关闭旧卡
            
            // Cleared first, so selectedCard stays null if no card in the list has pendingCard's
            // id.
            selectedCard = null;
            
            for(BankCardBean bean : bankCards){
                // Cards are matched by cardId, and an empty id never matches. Example: card A is
                // flagged and the user switches to B. A's flag becomes false, B's becomes true,
                // and selectedCard becomes B. If pendingCard is A itself, A is first cleared and
                // then set true again.
                if(oldCard != null && !TextUtils.isEmpty(bean.getCardId()) && bean.getCardId().equals(oldCard.getCardId())){
                    bean.setAutoDeduct(false);
                }
                
                if(!TextUtils.isEmpty(bean.getCardId()) && bean.getCardId().equals(pendingCard.getCardId())){
                    selectedCard = bean;
                    bean.setAutoDeduct(true);
                }
            }
            
            adapter.notifyDataSetChanged();
        } else if (appointCode == 203) {
            // Turning off leaves no selected card. Only the card whose id equals pendingCard's id
            // has its flag cleared.
            selectedCard = null;
            
            for(BankCardBean bean : bankCards){
                if(!TextUtils.isEmpty(bean.getCardId()) && bean.getCardId().equals(pendingCard.getCardId())){
                    bean.setAutoDeduct(false);
                }
            }
            
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public final void onNetworkError(int appointCode) {
        if (appointCode == 201) {
            // 显示全局错误界面
            showError(null, null, "重新加载", new RetryCallback() {
                @Override
                public final void onRetry() {
                    // Retry repeats the initial load exactly: it shows the progress message and
                    // queues a fresh 201 task.
                    showProgress("请稍等...");
                    AppConfig.getInstance().executor
                            .execute(new TaskRequest(201, false));
                }
            });
        }
    }
    
    /**
     * Renders the activity's card list. It reads the list passed in by reference, so
     * notifyDataSetChanged after onSuccess picks up the changes in place.
     */
    final class BankCardAdapter extends BaseAdapter {
        private ArrayList<BankCardBean> bankCards;
        private Context context;
        
        public BankCardAdapter(Context context, ArrayList<BankCardBean> accountInfos) {
            this.context = context;
            this.bankCards = accountInfos;
        }
        
        @Override
        public int getCount() {
            return bankCards.size();
        }
        
        @Override
        public Object getItem(int position) {
            return bankCards.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not stay fixed for a card when the list is
            // reloaded.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the item layout once and caches its child views in a ViewHolder
            // stored as the row's tag. Recycled rows read the holder back instead of looking up
            // the views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.auto_repayment_item_layout, null);
                holder.bankNameView = (TextView) convertView.findViewById(R.id.bankName);
                holder.cardNoView = (TextView) convertView.findViewById(R.id.bankCardId);
                holder.cardTypeView = (TextView) convertView.findViewById(R.id.bankCardType);
                holder.bankIconView = (ImageView) convertView.findViewById(R.id.bankIcon);

                holder.repaymentButton = (ImageView) convertView.findViewById(R.id.autoRepaymentBtn);
                
                holder.switchView = (ToggleSwitchView) convertView.findViewById(R.id.autoRepaymentSwitch);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final BankCardBean bankCardInfo = bankCards.get(position);
            holder.bankNameView.setText(bankCardInfo.getBankName());
            holder.cardNoView.setText(bankCardInfo.getCardNo());
            holder.cardTypeView.setText(bankCardInfo.getBankCardTypeString());
            
            if (null != bankCardInfo.getBankImgAddress()) {
                ImageLoader.getInstance().displayImage(bankCardInfo.getBankImgAddress(), new ImageViewAware(holder.bankIconView), null, null);
            }
            
            // The old listener is removed before setState, so restoring a recycled switch's state
            // cannot reach a listener bound to the card this row showed before.
            holder.switchView.setOnStateChangedListener(null);
            
            // The icon and the switch are both driven by isAutoDeduct. They change only when
            // onSuccess updates the flag and the list is redrawn.
            if(bankCardInfo.isAutoDeduct()){
                holder.repaymentButton.setImageResource(R.drawable.setting_icon_select_select);
                holder.switchView.setState(true);
            }else{
                holder.repaymentButton.setImageResource(R.drawable.setting_icon_select_normal);
                holder.switchView.setState(false);
            }
            
            
            
            // The card is stored in the switch's tag and read back in the callbacks, so the
            // listener acts on the card the row shows now.
            holder.switchView.setTag(bankCardInfo);
            holder.switchView.setOnStateChangedListener(new ToggleSwitchView.OnStateChangedListener() {
                @Override
                public void onTurnOn(final ToggleSwitchView view) {
                    // The tapped card's current flag picks the dialog: a flagged card gets the
                    // turn-off confirmation, and an unflagged card gets the enable dialog with the
                    // agreement checkbox.
                    final BankCardBean tag = (BankCardBean) view.getTag();
                    
                    if(tag.isAutoDeduct()){
                        // Dismisses any dialog still open from an earlier tap, so that only one
                        // dialog is on screen at a time.
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                        MessageDialog2 confirmDialog = new MessageDialog2(AutoRepaymentSettingActivity.this, 2);
                        confirmDialog.title = "关闭自动还款";
                        StringBuilder message = new StringBuilder();
                        message.append("您是否确定关闭").append(tag.getBankName()).append("(").append(tag.getCardNo()).append(")的银行卡的自动还款功能？");
                        confirmDialog.message = message.toString();
                        confirmDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                            
                            @Override
                            public void onConfirm(ButtonDialog dialog) {
                                dialog.dismiss();
                                
                                // pendingCard is set only on confirm. Cancelling the dialog leaves
                                // it unchanged and queues nothing.
                                pendingCard = tag;
                                
                                showProgress("请稍等...");
                                AppConfig.getInstance().executor.execute(new TaskRequest(203, false));
                            }
                        };
                        AutoRepaymentSettingActivity.this.dialog = confirmDialog;
                        confirmDialog.show();
                    }else{
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                        // The enable dialog uses a custom layout with a title, a message, an
                        // agreement checkbox, a link to the agreement, and cancel and confirm
                        // buttons.
                        final ButtonDialog actionDialog = new ButtonDialog(AutoRepaymentSettingActivity.this);
                        View layout = View.inflate(AutoRepaymentSettingActivity.this, R.layout.dialog_set_auto_repayment, null);
                        final TextView title = (TextView) layout.findViewById(R.id.title);
                        final TextView message = (TextView) layout.findViewById(R.id.message);
                        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.agreementCheckBox);
                        TextView serviceAgreement = (TextView) layout.findViewById(R.id.serviceAgreements);
                        
                        Button cancel = (Button) layout.findViewById(R.id.cancel);
                        final Button confirm = (Button) layout.findViewById(R.id.confirm);
                        
                        View checkLayout = layout.findViewById(R.id.agreementCheckLayout);
                        // Tapping anywhere on the agreement row toggles the checkbox, which in
                        // turn enables or disables confirm through the listener set below.
                        checkLayout.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });

                        StringBuilder mes = new StringBuilder();
                        // With no selected card, the message only asks to open auto repayment for
                        // this card. Otherwise it names the current card, the new card, and says
                        // the current one will be turned off after the switch.
                        if(selectedCard == null){
                            mes.append("您是否确定开通").append(tag.getBankName()).append("(").append(tag.getCardNo()).append(")的银行卡的自动还款功能？");
                        }else{
                            mes.append("您已设置").append(selectedCard.getBankName()).append("(").append(selectedCard.getCardNo()).append(")的银行卡为自动还款卡,确定更换成").append(tag.getBankName()).append("(").append(tag.getCardNo())
                           .append(")的银行卡为自动还款卡？更换完成后将会关闭").append(selectedCard.getBankName()).append("(").append(selectedCard.getCardNo()).append(")的银行卡的自动还款功能");
                        }
                        
                        title.setText("开通自动还款");
                        message.setText(mes);
                        confirm.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                actionDialog.dismiss();
                                
                                // Saved before the task is queued, because requestData reads
                                // pendingCard when code 202 runs.
                                pendingCard = tag;
                                
                                showProgress("请稍等...");
                                AppConfig.getInstance().executor.execute(new TaskRequest(202, false));
                            }
                        });
                        cancel.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                actionDialog.dismiss();
                            }
                        });
                        serviceAgreement.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                // Opens the agreement page for this card. The bank name and the
                                // full card number are URL-encoded into the query string.
                                Intent intent = new Intent(AutoRepaymentSettingActivity.this, HtmlShowActivity2.class);
                                String cardName = "";
                                String cardNo = "";
                                try {
                                    // Prefixing "" turns a null name or number into the text
                                    // "null" instead of throwing. UTF-8 support is required of
                                    // every Java platform, so the empty catch is not expected to
                                    // run. If it did, both parameters would stay empty.
                                    cardName = URLEncoder.encode("" + tag.getBankName(), "UTF-8");
                                    cardNo = URLEncoder.encode("" + tag.getCardAllNo(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                }
                                intent.putExtra("url", ApiUrls.resolveWebUrl("agreement/agreement_5.html?cardNo="+cardNo+"&bankName="+cardName));
                                // The web page's title is the text of the agreement link that was
                                // tapped.
                                intent.putExtra("title", ((TextView) v).getText());
                                startActivity(intent);
                            }
                        });
                        // Confirm follows the checkbox, so it can be pressed only while the
                        // agreement is checked. Its state before the first toggle comes from the
                        // layout.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    confirm.setEnabled(true);
                                } else {
                                    confirm.setEnabled(false);
                                }
                            }
                        });
                        actionDialog.setContentView(layout);
                        AutoRepaymentSettingActivity.this.dialog = actionDialog;
                        actionDialog.show();
                    }
                    
                    // Puts the switch back off right away. It turns on only after a 202 success
                    // sets the flag and the adapter redraws the row.
                    view.setState(false);
                    
                }
                
                @Override
                public void onTurnOff(ToggleSwitchView view) {
                    final BankCardBean tag = (BankCardBean) view.getTag();
                    
                    if(tag.isAutoDeduct()){
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                        MessageDialog2 confirmDialog = new MessageDialog2(AutoRepaymentSettingActivity.this, 2);
                        confirmDialog.title = "关闭自动还款";
                        StringBuilder message = new StringBuilder();
                        message.append("您是否确定关闭").append(tag.getBankName()).append("(").append(tag.getCardNo()).append(")的银行卡的自动还款功能？");
                        confirmDialog.message = message.toString();
                        confirmDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                            
                            @Override
                            public void onConfirm(ButtonDialog dialog) {
                                dialog.dismiss();
                                
                                // Saved before queuing 203, because requestData reads pendingCard
                                // when that task runs.
                                pendingCard = tag;
                                
                                showProgress("请稍等...");
                                AppConfig.getInstance().executor.execute(new TaskRequest(203, false));
                            }
                        };
                        AutoRepaymentSettingActivity.this.dialog = confirmDialog;
                        confirmDialog.show();
                    }else{
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                        final ButtonDialog actionDialog = new ButtonDialog(AutoRepaymentSettingActivity.this);
                        View layout = View.inflate(AutoRepaymentSettingActivity.this, R.layout.dialog_set_auto_repayment, null);
                        final TextView title = (TextView) layout.findViewById(R.id.title);
                        final TextView message = (TextView) layout.findViewById(R.id.message);
                        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.agreementCheckBox);
                        TextView serviceAgreement = (TextView) layout.findViewById(R.id.serviceAgreements);
                        
                        Button cancel = (Button) layout.findViewById(R.id.cancel);
                        final Button confirm = (Button) layout.findViewById(R.id.confirm);
                        
                        View checkLayout = layout.findViewById(R.id.agreementCheckLayout);
                        checkLayout.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });

                        StringBuilder mes = new StringBuilder();
                        if(selectedCard == null){
                            mes.append("您是否确定开通").append(tag.getBankName()).append("(").append(tag.getCardNo()).append(")的银行卡的自动还款功能？");
                        }else{
                            mes.append("您已设置").append(selectedCard.getBankName()).append("(").append(selectedCard.getCardNo()).append(")的银行卡为自动还款卡,确定更换成").append(tag.getBankName()).append("(").append(tag.getCardNo())
                           .append(")的银行卡为自动还款卡？更换完成后将会关闭").append(selectedCard.getBankName()).append("(").append(selectedCard.getCardNo()).append(")的银行卡的自动还款功能");
                        }
                        
                        title.setText("开通自动还款");
                        message.setText(mes);
                        confirm.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                actionDialog.dismiss();
                                
                                pendingCard = tag;
                                
                                showProgress("请稍等...");
                                AppConfig.getInstance().executor.execute(new TaskRequest(202, false));
                            }
                        });
                        cancel.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                actionDialog.dismiss();
                            }
                        });
                        serviceAgreement.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                Intent intent = new Intent(AutoRepaymentSettingActivity.this, HtmlShowActivity2.class);
                                String cardName = "";
                                String cardNo = "";
                                try {
                                    cardName = URLEncoder.encode("" + tag.getBankName(), "UTF-8");
                                    cardNo = URLEncoder.encode("" + tag.getCardAllNo(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                }
                                intent.putExtra("url", ApiUrls.resolveWebUrl("agreement/agreement_5.html?cardNo="+cardNo+"&bankName="+cardName));
                                intent.putExtra("title", ((TextView) v).getText());
                                startActivity(intent);
                            }
                        });
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    confirm.setEnabled(true);
                                } else {
                                    confirm.setEnabled(false);
                                }
                            }
                        });
                        actionDialog.setContentView(layout);
                        AutoRepaymentSettingActivity.this.dialog = actionDialog;
                        actionDialog.show();
                    }
                    
                    // Puts the switch back on right away. It turns off only after a 203 success
                    // clears the flag and the row is redrawn.
                    view.setState(true);
                }
            });
            
            holder.repaymentButton.setTag(bankCardInfo);
            // The row icon opens the same dialogs as the switch. It has no visual state to
            // restore, because its image is set from isAutoDeduct on each bind.
            holder.repaymentButton.setOnClickListener(new DebouncedClickListener2() {
                @Override
                public void onDebouncedClick(View v) {
                    final BankCardBean tag = (BankCardBean) v.getTag();
                    if(tag.isAutoDeduct()){
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                        MessageDialog2 confirmDialog = new MessageDialog2(AutoRepaymentSettingActivity.this, 2);
                        confirmDialog.title = "关闭自动还款";
                        StringBuilder message = new StringBuilder();
                        message.append("您是否确定关闭").append(tag.getBankName()).append("(").append(tag.getCardNo()).append(")的银行卡的自动还款功能？");
                        confirmDialog.message = message.toString();
                        confirmDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                            
                            @Override
                            public void onConfirm(ButtonDialog dialog) {
                                dialog.dismiss();
                                
                                pendingCard = tag;
                                
                                showProgress("请稍等...");
                                AppConfig.getInstance().executor.execute(new TaskRequest(203, false));
                            }
                        };
                        AutoRepaymentSettingActivity.this.dialog = confirmDialog;
                        confirmDialog.show();
                    }else{
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                        final ButtonDialog actionDialog = new ButtonDialog(AutoRepaymentSettingActivity.this);
                        View layout = View.inflate(AutoRepaymentSettingActivity.this, R.layout.dialog_set_auto_repayment, null);
                        final TextView title = (TextView) layout.findViewById(R.id.title);
                        final TextView message = (TextView) layout.findViewById(R.id.message);
                        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.agreementCheckBox);
                        TextView serviceAgreement = (TextView) layout.findViewById(R.id.serviceAgreements);
                        
                        Button cancel = (Button) layout.findViewById(R.id.cancel);
                        final Button confirm = (Button) layout.findViewById(R.id.confirm);
                        
                        View checkLayout = layout.findViewById(R.id.agreementCheckLayout);
                        checkLayout.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });

                        StringBuilder mes = new StringBuilder();
                        // The wording depends on selectedCard at the moment of the tap, so it
                        // reflects the latest 201 or 202 result.
                        if(selectedCard == null){
                            mes.append("您是否确定开通").append(tag.getBankName()).append("(").append(tag.getCardNo()).append(")的银行卡的自动还款功能？");
                        }else{
                            mes.append("您已设置").append(selectedCard.getBankName()).append("(").append(selectedCard.getCardNo()).append(")的银行卡为自动还款卡,确定更换成").append(tag.getBankName()).append("(").append(tag.getCardNo())
                           .append(")的银行卡为自动还款卡？更换完成后将会关闭").append(selectedCard.getBankName()).append("(").append(selectedCard.getCardNo()).append(")的银行卡的自动还款功能");
                        }
                        
                        title.setText("开通自动还款");
                        message.setText(mes);
                        confirm.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                actionDialog.dismiss();
                                
                                // Saved before queuing 202, which reads it in requestData.
                                pendingCard = tag;
                                
                                showProgress("请稍等...");
                                AppConfig.getInstance().executor.execute(new TaskRequest(202, false));
                            }
                        });
                        cancel.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                actionDialog.dismiss();
                            }
                        });
                        serviceAgreement.setOnClickListener(new DebouncedClickListener2() {
                            @Override
                            public void onDebouncedClick(View v) {
                                Intent intent = new Intent(AutoRepaymentSettingActivity.this, HtmlShowActivity2.class);
                                String cardName = "";
                                String cardNo = "";
                                try {
                                    cardName = URLEncoder.encode("" + tag.getBankName(), "UTF-8");
                                    cardNo = URLEncoder.encode("" + tag.getCardAllNo(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                }
                                intent.putExtra("url", ApiUrls.resolveWebUrl("agreement/agreement_5.html?cardNo="+cardNo+"&bankName="+cardName));
                                intent.putExtra("title", ((TextView) v).getText());
                                startActivity(intent);
                            }
                        });
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    confirm.setEnabled(true);
                                } else {
                                    confirm.setEnabled(false);
                                }
                            }
                        });
                        actionDialog.setContentView(layout);
                        AutoRepaymentSettingActivity.this.dialog = actionDialog;
                        actionDialog.show();
                    }
                }
            });
            return convertView;
        }
        
        /**
         * Caches a row's child views so that recycled rows skip findViewById.
         */
        final class ViewHolder {
            TextView bankNameView, cardNoView, cardTypeView;
            ImageView bankIconView;
            ImageView repaymentButton;
            ToggleSwitchView switchView;
        }
    }
    
}
