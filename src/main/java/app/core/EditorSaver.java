package app.core;

import android.content.SharedPreferences;

/**
 * 提交SharedPreferences的修改, 异步写入磁盘
 */
public final class EditorSaver {

	public static void save(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
