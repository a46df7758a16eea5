package app.core;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * 持久化的cookie存储(保存在SharedPreferences中)
 */
public final class CookieStore2 extends PersistentCookieStore {

	public CookieStore2(Context context) {
		super(context);
	}
}
