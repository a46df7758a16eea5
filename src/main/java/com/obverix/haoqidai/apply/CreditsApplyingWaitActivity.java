/*
 * Runs after a credit application is submitted. It wipes the shared preference store, then asks
 * the server, off the main thread, for the trade-password state, and sets up the single result
 * button to match. Until the reply arrives, the button already opens TradePasswordSettingActivity.
 * When the reply for request id 1 comes back, onRequestSuccess either keeps that action or turns
 * the button into a "done" button that returns to MainActivity. The back key does not close this
 * screen on its own: it brings MainActivity to the front with CLEAR_TOP.
 */
package com.obverix.haoqidai.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obverix.haoqidai.activity.MainActivity;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import common.ApiParams;
import common.EventLogger;
import common.PrefsStore;
import common.ViewClickListener;

import org.json.JSONException;

public class CreditsApplyingWaitActivity extends BaseNetActivity
{
    private Button resultButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_result);
        resultButton = (Button) this.findViewById(R.id.result_button);
        titleBar.setLeftAreaValid(false);
        // Done before the request starts, so the stored data is gone whatever the server answers.
        omUmToBeSure();
        showLoading("请稍等...");
        // The parameters for this id come from requestData, and the reply is handled in
        // onRequestSuccess; both match on the same static requestId.
        MyApplication.getInstance().threadPool.execute(new RequestThread(requestId, false));
        // Default action so the button already works while the loading indicator is shown and no
        // reply has come yet.
        resultButton.setOnClickListener(new ViewClickListener()
        {
            @Override
            public final void onViewClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(CreditsApplyingWaitActivity.this, TradePasswordSettingActivity.class);
                CreditsApplyingWaitActivity.this.startActivity(intent);
                EventLogger.logEvent(CreditsApplyingWaitActivity.this, "apply_wait_set_pwd", "申请-等待结果设置密码按钮");
            }
        });

        resultButton.setText("设置交易密码");
    }

    // 清空信息
    private void omUmToBeSure()
    {
        // PrefsStore.instance is a shared static and may be null here, so one is created just to
        // reach its editor. It is nulled afterwards so that later users, such as
        // PersonalInfoActivity, build a fresh store instead of reusing this cleared one.
        if (PrefsStore.instance == null)
        {
            PrefsStore.instance = new PrefsStore(this);
        }
        PrefsStore.instance.editor.clear();
        PrefsStore.instance.editor.commit();
        PrefsStore.instance = null;
    }

    // get data interface id
    private static int requestId = 1;

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws JSONException
    {
        if (CreditsApplyingWaitActivity.requestId == requestId)
        {
            return ApiParams.tradePasswordState();
        }
        return null;
    }

    private ViewClickListener clickListener;

    @Override
    protected final void onRequestSuccess(int requestId, Object result)
    {
        if (CreditsApplyingWaitActivity.requestId == requestId)
        {
            // The result is unboxed as a Boolean, so a null result would throw here. False keeps
            // the button on password setup; true switches it to finishing the flow.
            if (!((Boolean) result))
            {
                clickListener = new ViewClickListener()
                {
                    @Override
                    public final void onViewClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(CreditsApplyingWaitActivity.this, TradePasswordSettingActivity.class);
                        CreditsApplyingWaitActivity.this.startActivity(intent);
                        EventLogger.logEvent(CreditsApplyingWaitActivity.this, "apply_wait_set_pwd", "申请-等待结果设置密码按钮");
                    }
                };
                resultButton.setOnClickListener(clickListener);
                resultButton.setText("设置交易密码");
            }
            else
            {
                clickListener = new ViewClickListener()
                {
                    @Override
                    public final void onViewClick(View v)
                    {
                        Intent intent = new Intent(CreditsApplyingWaitActivity.this, MainActivity.class);
                        // CLEAR_TOP reuses a MainActivity already in the task and removes the
                        // activities above it, this screen among them, instead of stacking a new
                        // copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CreditsApplyingWaitActivity.this.startActivity(intent);
                    }
                };
                resultButton.setOnClickListener(clickListener);
                resultButton.setText("完成");
            }
        }

    }

    @Override
    public void onClickAntiFrequent(View v)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 监听手机返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true consumes the back press, so the default finish never runs and the
            // user always lands on MainActivity.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
