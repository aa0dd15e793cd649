/*
 * Static helpers that answer string queries about the app and device: manifest meta-data values,
 * package and version info, clipboard text, network type, locale, screen shape and several device
 * identifiers. Most calls reach the system through Cocos2dxHelper.getActivity(), while the
 * meta-data lookup and the telephony id use the SDKSelvoDex context. Results come back as strings,
 * with empty strings or digit codes for absent or coded values. The device id, telephony id and
 * clipboard manager are cached in static fields on first use, so later calls reuse them without
 * asking the system again.
 */
package com.selvodex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.selvodex.util.ScreenNotchUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SDKUtil {

	public static String getPlatformSdkName(){
		return getMetaDataByKey("android.platform.sdk.name");
	}
	
	public static String getPlatformName(){
		String retStr = getMetaDataByKey("android.platform.name");
		if(retStr==null) retStr="";
		Log.e("PW_MainService","平台"+retStr);
		return retStr;
	}

	public static String getChannelId(){
		return MyApplication.getChannelName();
	}

	public static String getPackVer(){
		String retStr = getMetaDataByKey("android.platform.packVer");
		if(retStr==null) retStr="";
		return retStr;
	}

	public static String getVersionUrl(){
		return getMetaDataByKey("android.platform.versionUrl");
	}

	public static String getBackPackId(){
		String retStr = getMetaDataByKey("android.platform.backPackId");
		Log.i("Lua msg", "lua msg: getBackPackId: "+retStr);
		if(retStr==null) retStr="";
		return retStr;
	}

	public static String getShareSDKKeySecret(){
		String retStr = getMetaDataByKey("android.platform.shareSDKKeySecret");
		Log.i("Lua msg", "lua msg: getShareSDKKeySecret");
		if(retStr==null) retStr="";
		return retStr;
	}

	public static String getWechatAppId(){
		String retStr = getMetaDataByKey("android.platform.wechatAppId");
		Log.i("Lua msg", "lua msg: getWechatAppId: "+retStr);
		if(retStr==null) retStr="";
		return retStr;
	}

	public static String getWechatSecret(){
		String retStr = getMetaDataByKey("android.platform.wechatKeySecret");
		Log.i("Lua msg", "lua msg: getWechatSecret");
		if(retStr==null) retStr="";
		return retStr;
	}

	public static String getQQAppId() {
		String retStr = getMetaDataByKey("android.platform.qqAppId");
		retStr = "YOUR_QQ_APP_ID";
		Log.i("Lua msg", "lua msg: getQQAppId: "+retStr);
		return retStr;
	}

	public static String getQQKey(){
		String retStr = getMetaDataByKey("android.platform.qqKey");
		Log.i("Lua msg", "lua msg: getQQKey");
		if(retStr==null) retStr="";
		return retStr;
	}

	public static String getPackageName(){
		return Cocos2dxHelper.getActivity().getPackageName();
	}

	/**
	 * Cached device id; null until the first getDeviceUUID call fills it from preferences or
	 * creates it.
	 */
	public static String uuid;
	public static String getDeviceUUID(){
		// Lookup order is the in-memory cache, then the stored "device_id" preference, then the
		// system ANDROID_ID, so the value is worked out once per install and reused after
		// restarts.
		if(uuid==null){
			SharedPreferences sharedPreferences = Cocos2dxHelper.getActivity().getSharedPreferences("device_id.xml", Activity.MODE_PRIVATE);
			uuid=sharedPreferences.getString("device_id", null); 
			if(uuid==null){
				final String id = Settings.System.getString( Cocos2dxHelper.getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				try {
					// The ANDROID_ID is kept unless it equals this one fixed value or reading it
					// throws; in either of those cases a random UUID is generated instead, and the
					// result is stored below.
					if(!"9774d56d682e549c".equals(id)){
						uuid = id;
					}else{
						uuid = UUID.randomUUID().toString();
					}
				} catch (Exception e) {
					uuid = UUID.randomUUID().toString(); 
				}
				// commit() writes synchronously, so the id is saved before it is returned.
				sharedPreferences.edit().putString("device_id", uuid).commit();
			}
		}
		return uuid;
	}

	/**
	 * Reads a manifest meta-data value for key as a string, from appContext's package or, when
	 * appContext is null, the Cocos2dx activity's package. If the package lookup fails, it returns
	 * "" at once.
	 */
	public static String getMetaDataByKey(String key, Context appContext){
		String retStr = "";
		ApplicationInfo applicationInfo = null;
		Bundle metaData = null;
		String packageName;
		PackageManager packageManager;
		
		if (appContext == null) {
			packageName = Cocos2dxHelper.getActivity().getPackageName();
			packageManager = Cocos2dxHelper.getActivity().getPackageManager();
		}else{
			packageName = appContext.getPackageName();
			packageManager = appContext.getPackageManager();
		}

		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		metaData = applicationInfo.metaData;
		
		// extract the value
		if (key.equals("game.pack.id")) {
			// retStr starts as "", so += turns the int into its decimal text: 12 becomes "12", and
			// a missing key becomes "0".
			retStr += metaData.getInt(key,0);
		} else if (key.equals("android.max_aspect")) {
			// Read as a float, so a missing key gives "0.0".
			retStr += metaData.getFloat(key);
		} else {
			retStr = metaData.getString(key);
		}

		// A key stored as an integer has no string value, so getString returns null and the int is
		// read instead: a meta-data value of 7 yields "7", and a missing key yields "0".
		if (retStr == null) {
			retStr = "" + metaData.getInt(key,0);
		}
		
		if (retStr == null) {
			retStr = "";
		}
		return retStr;
	}
	
	public static String getMetaDataByKey(String key){
		// Uses the SDKSelvoDex context. When that is null, the lookup falls back to the Cocos2dx
		// activity.
		return getMetaDataByKey(key,SDKSelvoDex.getInstance().getContext());
	}
	
	public static void printMsg(String msg) {
		Log.e("Lua msg","lua msg:   "+msg);
	}

	/**
	 * Clipboard service, fetched lazily by whichever clipboard call runs first and then shared by
	 * both the get and set calls.
	 */
	public static ClipboardManager cmb;
	public static String getClipText(){
		if(cmb==null){
			cmb = (ClipboardManager)Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		}
		// Only the first item of the primary clip is read. A null clip, or a first item with no
		// text, returns "".
		ClipData clipData = cmb.getPrimaryClip();
		if (clipData != null) {
			ClipData.Item item = clipData.getItemAt(0);
			if (item != null && item.getText() != null) {
				return item.getText().toString();
			}
		} else {
			Log.e("getClipText", "clipData is nil");
		}

		return "";
	}

	public static void setClipText(String inStr) {
		if (cmb == null) {
			cmb = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		}

		ClipData clipData = ClipData.newPlainText("text",inStr);
		cmb.setPrimaryClip(clipData);
	}

	/**
	 * Returns "0" when there is no active or available network, "2" for Wi-Fi and "1" for any
	 * other connection type.
	 */
	public static String getNetworkStatus(){
		ConnectivityManager connectivityManager = (ConnectivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isAvailable())
		{
			int type =activeNetInfo.getType();
			//Wifi
			if (type == ConnectivityManager.TYPE_WIFI)
			{
				return "2";
			}
			return "1";
		}
		return "0";
	}

	public static void setFullScreen(){
		// Window flags have to be changed on the UI thread, so the work is posted there and this
		// call returns before it runs.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Window window = Cocos2dxHelper.getActivity().getWindow();
				View decorView = window.getDecorView();
				// immersive full screen with hidden navigation bar
				int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
				// With the non-sticky IMMERSIVE flag, a user swipe brings the system bars back,
				// and they stay until this method runs again.
				decorView.setSystemUiVisibility(uiOptions);
			}
		});
	}


	public static String getLanguageLocation(){
		Locale locale = Locale.getDefault();
		// Joins language and country, e.g. "en-US"; a locale with no country gives "en-".
		return locale.getLanguage()+"-"+locale.getCountry();
	}
	
	public static String getAppVersion(){
		PackageManager packageManager= Cocos2dxHelper.getActivity().getPackageManager();
		// Returned when the package lookup fails.
		String version = "1.0.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns the first non-loopback address whose text has no ':' (an IPv4 address), scanning
	 * interfaces in enumeration order. Returns null when none is found or the enumeration throws.
	 */
	private static InetAddress getLocalInetAddress(){
		InetAddress ip = null;
		try {  
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();  
			while (en_netInterface.hasMoreElements()) {  
				NetworkInterface ni = en_netInterface.nextElement();  
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();  
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement(); 
					if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1)
						break; 
					else   
						ip = null;    
				} 
				// ip is non-null here only if the inner loop broke on a match, because every
				// rejected address resets it to null.
				if (ip != null) {  
					break;  
				}    
			}  
		} catch (SocketException e) {  
			e.printStackTrace(); 
		}
		return ip;  
	}

	/**
	 * Formats the hardware address of the interface that holds the local IPv4 address as
	 * upper-case, colon-separated hex, e.g. bytes 10 and 27 become "0A:1B". Any failure yields "",
	 * including when there is no such address or interface.
	 */
	private static String getLocalMacAddressFromIp() {
		try {
			byte[] mac;
			NetworkInterface ne = NetworkInterface.getByInetAddress(getLocalInetAddress());
			mac = ne.getHardwareAddress();
			StringBuffer sb = new StringBuffer();
			String tmp = "";
			for (int n = 0; n < mac.length; n++) {
				if (n != 0) {
					sb.append(':');
				}
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). One-digit
				// results get a leading zero, so each byte always takes two characters.
				tmp = Integer.toHexString(mac[n] & 0XFF);
				if (tmp.length() == 1) {
					tmp = "0" + tmp;
				}
				sb.append(tmp);
			}
			return sb.toString().toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Wraps getDeviceIMEI1. Null or a thrown exception becomes "", and the same fixed value
	 * checked in getDeviceUUID is swapped for a random UUID.
	 */
	public static final String getIMEI(Context context) {
		String imei = "";
		try {
			imei = getDeviceIMEI1();
			if(imei==null) imei="";
			if("9774d56d682e549c".equals(imei)){
				imei = UUID.randomUUID().toString();
			}
		} catch (Exception e) {
			imei = "";
			e.printStackTrace();
		}
		return imei;
	}


	public static String getAndroidInfo() {
		// Comma-joined fields in a fixed order: MAC, device UUID, telephony id, oaid, distinct id.
		// Empty fields keep their commas, so each field stays at the same position.
		return getLocalMacAddressFromIp()+","+getDeviceUUID()+","+getDeviceIMEI1()+","+oaid+","+getDistinctId();
	}


	/**
	 * Builds a semicolon-separated key:value string of OS and hardware fields, ending with an "op"
	 * entry for the SIM operator.
	 */
	public static String getDeviceInfo() {
		StringBuffer sb = new StringBuffer();
        sb.append("osversion:"+android.os.Build.VERSION.RELEASE);
        sb.append(";manufacturer:"+android.os.Build.MANUFACTURER);
        sb.append(";brand:"+android.os.Build.BRAND);
        sb.append(";cpuabi:"+android.os.Build.CPU_ABI);
        sb.append(";devicetype:"+android.os.Build.MODEL);
        
        
        TelephonyManager tm = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        String opStr = "none";
        // The SIM operator code picks a fixed label. Four known codes map to three labels, with
        // the first two codes sharing one, and an empty or unknown code leaves "none".
        if(operator.length() > 0){
	        if(operator.equals("46000") || operator.equals("46002")){
	            opStr = "移动";
	        } else if(operator.equals("46001")){
	        	opStr = "联通";
	        } else if(operator.equals("46003")){
	        	opStr = "电信";
	        }
        }
        sb.append(";op:"+opStr);
        
        return sb.toString();
	}

	/**
	 * Cached telephony id; once set, even to "", it is not read again.
	 */
	private static String imei;
	public static String getDeviceIMEI1() {
		if(imei==null) {
			// Uses the SDKSelvoDex context rather than the Cocos2dx activity.
			Context context = SDKSelvoDex.getInstance().getContext();
			TelephonyManager mTelephonyMgr = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
			// On Android Q and later, or when READ_PHONE_STATE is not granted, the id is set to ""
			// and getDeviceId is not called.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				imei = "";
			}else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				imei = "";
			}else {
				imei = mTelephonyMgr.getDeviceId();
			}
		}
		return imei;
	}


	public static String android_id = "";
	/**
	 * getAndroidInfo includes whatever value this holds at the time it is called.
	 */
	public static String oaid="";


	/**
	 * Returns "1" only for a notch screen outside multi-window mode. In multi-window mode (API N
	 * and up) it returns "0" without checking for a notch.
	 */
	public static String getScreenType(){
		Activity activity = Cocos2dxHelper.getActivity();
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode())){
			return "0";
		}else if(ScreenNotchUtil.hasNotchScreen(Cocos2dxHelper.getActivity())){
			return "1";
		}
		return "0";
	}

	public static String getDeviceToken(){
		return MyApplication.getDeviceToken();
	}

	public static String getDistinctId() {
		return MyApplication.getDistinctId();
	}

}
