/*
 * Background task that fetches the skin configuration for the given url and params and downloads
 * the skin and start images into the cache directory. It records their file paths and the skin
 * switch in the app's private SharedPreferences. doInBackground simply runs loadSkin, which
 * catches every exception and reports it as false.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obverix.haoqidai.doman.SkinInfoBean;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class SkinLoadTask
  extends AsyncTask
{
  private String params;
  private String url;
  
  public SkinLoadTask(String url, String params)
  {
    this.url = url;
    this.params = params;
  }
  
  /**
   * Returns true only through the branch where the start image path matches the stored one; every
   * other exit, including early failures and exceptions, ends in false.
   */
  private Boolean loadSkin()
  {
    try
    {
      HashMap<String, Object> response = BankCardApi.getSkinConfig(this.url, this.params);
      // Any retCode other than the string "0" stops here, before any preference is touched.
      if (!"0".equals(response.get("retCode"))) {
        return false;
      }
      HashMap result = (HashMap)response.get("retResult");
      String startImageUrl = (String)result.get("startImageUrl");
      SkinInfoBean skinInfo = (SkinInfoBean)result.get("skin");
      AppConfig appConfig = AppConfig.getInstance();
      SharedPreferences preferences = appConfig.getSharedPreferences(appConfig.getPackageName(), Context.MODE_PRIVATE);
      String skinSwitch = skinInfo.getSkinSwitch();
      // Read before the new value is written, so a change of switch can be detected below; a
      // missing key counts as "0".
      String oldSkinSwitch = preferences.getString("skin_switch", "0");
      preferences.edit().putString("skin_switch", skinSwitch).commit();
      if ("0".equals(skinSwitch))
      {
        // Skin was just turned off: forget the cached skin images
        if (!oldSkinSwitch.equals(skinSwitch)) {
          if (preferences != null)
          {
            preferences.edit().putString("skin_background", "").commit();
            preferences.edit().putString("skin_loan_normal", "").commit();
            preferences.edit().putString("skin_loan_pressed", "").commit();
            preferences.edit().putString("skin_loan_unable", "").commit();
            preferences.edit().putString("skin_refund_normal", "").commit();
            preferences.edit().putString("skin_refund_pressed", "").commit();
            preferences.edit().putString("skin_refund_unable", "").commit();
          }
        }
      }
      else
      {
        String imageUrl = skinInfo.getBgImage();
        // Each key gets the local path even when the download fails, because downloadToCache
        // returns the path regardless; only an exception there yields null.
        preferences.edit().putString("skin_background", downloadToCache(imageUrl, appConfig)).commit();
        imageUrl = skinInfo.getLoanSkinImage();
        preferences.edit().putString("skin_loan_normal", downloadToCache(imageUrl, appConfig)).commit();
        imageUrl = skinInfo.getLoanSkinPress();
        preferences.edit().putString("skin_loan_pressed", downloadToCache(imageUrl, appConfig)).commit();
        imageUrl = skinInfo.getLoanSkinUnable();
        preferences.edit().putString("skin_loan_unable", downloadToCache(imageUrl, appConfig)).commit();
        imageUrl = skinInfo.getRepayBtnImage();
        preferences.edit().putString("skin_refund_normal", downloadToCache(imageUrl, appConfig)).commit();
        imageUrl = skinInfo.getRepayBtnPress();
        preferences.edit().putString("skin_refund_pressed", downloadToCache(imageUrl, appConfig)).commit();
        imageUrl = skinInfo.getRepayBtnUnable();
        preferences.edit().putString("skin_refund_unable", downloadToCache(imageUrl, appConfig)).commit();
      }
      // Start image type 0 is recorded for an empty or malformed URL; constructing the URL below
      // only validates it.
      if (TextUtils.isEmpty(startImageUrl))
      {
        preferences.edit().putInt("start_image_type", 0).commit();
        return false;
      }
      try
      {
        new URL(startImageUrl);
      }
      catch (MalformedURLException e)
      {
        preferences.edit().putInt("start_image_type", 0).commit();
        return false;
      }
      // File names come from hashing the URL, so the same URL always maps to the same file, and an
      // existing file is reused instead of being downloaded again.
      String imagePath = appConfig.getCacheDir() + "/start_images/" + ArrayListFactory.hashKey(startImageUrl);
      String oldImagePath = preferences.getString("start_image_file", "");
      if (!TextUtils.isEmpty(oldImagePath))
      {
        if (imagePath.equals(oldImagePath))
        {
          preferences.edit().putInt("start_image_type", 1).commit();
          return true;
        }
      }
      // When the file is missing and the download fails, the preferences keep the previous start
      // image entries.
      if ((!new File(imagePath).exists()) && (!HttpClient2.uploadImageSucceeded(startImageUrl, new HashMap(), imagePath))) {
        return false;
      }
      preferences.edit().putInt("start_image_type", 1).putString("start_image_file", imagePath).commit();
      if (!TextUtils.isEmpty(oldImagePath))
      {
        // A different start image was cached before; remove the stale file
        File oldFile = new File(oldImagePath);
        if (oldFile.exists()) {
          oldFile.delete();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  private static String downloadToCache(String imageUrl, AppConfig appConfig)
  {
    try
    {
      // Skin images share the start_images folder and the hashed-URL naming with the start image.
      String path = appConfig.getCacheDir() + "/start_images/" + ArrayListFactory.hashKey(imageUrl);
      if (!new File(path).exists()) {
        HttpClient2.uploadImageSucceeded(imageUrl, new HashMap(), path);
      }
      return path;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  protected final Object doInBackground(Object[] args)
  {
    return loadSkin();
  }
}
