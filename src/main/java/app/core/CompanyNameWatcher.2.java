package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class CompanyNameWatcher implements TextWatcher
{
	private ApplyProfessionalActivity activity;
	
	CompanyNameWatcher(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Debounce: each change cancels the pending message, and text of two or more characters
     * schedules a new one 1 s later. A change made while suggestions are off only turns them back
     * on.
     */
    @Override
    public final void afterTextChanged(Editable s)
    {
        // 根据当前的输入文字，请求相关企业名称
        activity.searchHandler.removeMessages(201);

        if (s.length() >= 2 && activity.suggestEnabled)
        {
            // 发送请求
            activity.searchHandler.sendEmptyMessageDelayed(201, 1000L);
        }
        else
        {
            activity.suggestEnabled = true;
        }
    }
}
