package app.core;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * 设置Bitmap对象缓存的接口
 */
@Deprecated
public interface BitmapCache {

    /**
     * 按照给定的Key获取出Bitmap对象
     * @param key Key
     * @return bitmap
     */
    Bitmap get(String key);

    /**
     * 将Bitmap对象放入缓存中
     * @param key Key
     * @param bitmap bitmap
     * @return 是否放入成功
     */
    boolean put(String key, Bitmap bitmap);

    /**
     * 移除
     * @param key Key
     * @return bitmap
     */
    Bitmap remove(String key);

    /**
     * 获取可用的Key的集合
     * @return keys
     */
    Collection<String> keys();
}
