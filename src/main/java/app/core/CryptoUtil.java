package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密和设备信息工具类
 */
public final class CryptoUtil {

	/** 服务端RSA公钥(X.509, base64) */
	private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyyJnHgAiREbLqYgMTbBoDTQHl4LymGFMV66tHX7DsJzJPzOOsgC1qOkB0Uck9AEgbUOJ0txuDLmfG4WSKQsTng84c6OyfyvriUySdv8CPSF2DYx2CRKwrrJ4R/ya0xepVwr1P6zwxbLa9329U1lXYHlmiNdNLyPgQN66qOHFO3wIDAQAB";

	/** 只保存在内存中的本地密钥, 每次进程启动重新生成 */
	private static byte[] localKey = null;

	/**
	 * 加密文本
	 *
	 * @param text 原文
	 * @param forServer true: 用服务端RSA公钥加密(RSA/ECB/PKCS1Padding, 每117字节一块, base64无换行), 只有服务端能解密;
	 *            false: 用本地密钥加密, 供rsaDecrypt在本进程内还原(如安全键盘在内存中保存的输入)
	 * @return base64密文, 失败时为null
	 */
	public static String rsaEncrypt(String text, boolean forServer) {
		try {
			byte[] plain = text.getBytes("UTF-8");
			Cipher cipher;
			if (forServer) {
				byte[] keyBytes = Base64.decode(RSA_PUBLIC_KEY, Base64.DEFAULT);
				PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				// 1024位密钥每块最多117字节, 较长的原文分块加密后依次拼接
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int at = 0; at < plain.length || at == 0; at += 117) {
					out.write(cipher.doFinal(plain, at, Math.min(117, plain.length - at)));
				}
				return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			} else {
				cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getLocalKey(), "AES"));
			}
			return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil2.warn("CryptoUtil", e.toString());
			return null;
		}
	}

	/**
	 * 还原rsaEncrypt(text, false)的结果
	 *
	 * @return 原文, 失败时为空字符串
	 */
	public static String rsaDecrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getLocalKey(), "AES"));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			LogUtil2.warn("CryptoUtil", e.toString());
			return "";
		}
	}

	private static synchronized byte[] getLocalKey() {
		if (localKey == null) {
			localKey = new byte[16];
			new SecureRandom().nextBytes(localKey);
		}
		return localKey;
	}

	/**
	 * 隐藏中间部分, 保留前3位和后4位, 如 138****5678
	 */
	public static String maskMiddle(String text) {
		if (text == null || text.length() < 8) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.substring(0, 3));
		for (int i = 3; i < text.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(text.substring(text.length() - 4)).toString();
	}

	/**
	 * 校验18位居民身份证号: 17位数字, 有效的出生日期, 以及按GB 11643计算的校验码(0-9或X)
	 */
	public static boolean isValidIdNumber(String idNumber) {
		if (idNumber == null || idNumber.length() != 18) {
			return false;
		}
		String id = idNumber.toUpperCase();
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * weights[i];
		}
		if (id.charAt(17) != "10X98765432".charAt(sum % 11)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birthday = format.parse(id.substring(6, 14));
			return birthday.before(new Date()) && Integer.parseInt(id.substring(6, 10)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 数字转文本, 最多两位小数, 去掉末尾的0, 如 8.50 为 "8.5", 10.0 为 "10"
	 */
	public static String formatNumber(double number) {
		return new DecimalFormat("0.##").format(number);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 渠道名, 取自manifest的meta-data "publicChannel"
	 */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object channel = metaData.get("publicChannel");
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * 本机第一个非回环的IPv4地址, 没有时为空字符串
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil2.warn("CryptoUtil", e.toString());
		}
		return "";
	}

	public static String getWifiMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			LogUtil2.warn("CryptoUtil", e.toString());
		}
		return "";
	}

	/**
	 * 当前网络类型: WIFI, 2G, 3G, 4G, 没有网络时为空字符串
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppConfig.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return info.getTypeName();
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "3G";
		}
	}

	/**
	 * 一个新的图片缓存文件路径(扫描和拍照的图片写到这里)
	 */
	public static String getCacheFilePath() {
		Context context = AppConfig.getInstance();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * 按屏幕大小缩小采样解码图片文件, 无法解码时为null
	 */
	public static Bitmap decodeScaledBitmap(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
				&& options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The field-by-field bean adapter of the Gson copy. RuntimeTypeAdapterWrapper keeps a declared
	 * one rather than switch to one found for the runtime type.
	 */
	public abstract static class Adapter<T> extends TypeAdapter<T> {
	}
}
