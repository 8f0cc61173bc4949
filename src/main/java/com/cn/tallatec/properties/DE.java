/*
 * Persists the logged-in user's profile, location, city and session values in the private
 * SharedPreferences file named by BASEFILENAME, with one static setter and getter per key. Each
 * setter opens the file, writes a single key and commits before returning, so a getter called
 * afterwards reads the new value. Getters fall back to an empty string, 0 or true when a key was
 * never saved, and isLogin is derived from the stored user id. The version number goes through
 * SharedPreferencesConfig instead, and the job list is kept only in memory.
 */
package com.cn.tallatec.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.tallatec.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DE {


	/**
	 * Every accessor below opens this same file name, so renaming it leaves values saved under the
	 * old name unreachable.
	 */
	public final static String BASEFILENAME = "user";
	public static final String VERSION = "version";
	public static final String VERSIONNAME = "versionname";
	public static final String USERID = "userid";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	/**
	 * The stored key is the literal "seesion"; changing its spelling would make sessions saved
	 * earlier unreadable by getSession.
	 */
	public static final String SESSION = "seesion";
	public static final String NOWCITY = "nowcity";
	public static final String CITYID = "cityID";
	public static final String SAVESESSION = "savesession";
	public static final String USERNAME = "username";
	public static final String USERPHONE = "userphone";
	public static final String BID = "bid";


	/* Float纬度 可默认0 */
	public static void setUserLatitude(Context ctx, float latitude) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(LATITUDE, latitude);
		// commit writes synchronously on the calling thread; its boolean result is ignored, so a
		// failed write goes unnoticed here.
		editor.commit();
	}

	/* Float纬度 可默认 */
	public static Float getUserLatitude(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved, so a missing latitude cannot be told apart from a real
		// latitude of 0.
		return settings.getFloat(LATITUDE, 0);
	}
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	/* Float经度 可默认0 */
	public static void setUserLongitude(Context ctx, float longitude) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(LONGITUDE, longitude);
		editor.commit();
	}
	/* Float经度 可默认 */
	public static Float getUserLongitude(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		// Same default as the latitude getter: 0 both when unsaved and when the real longitude is
		// 0.
		return settings.getFloat(LONGITUDE, 0);
	}

	public static void setUserId(Context ctx, String userId) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// isLogin reads this key, so the value written here decides whether the user counts as
		// logged in.
		editor.putString(USERID, userId);
		editor.commit();
	}

	public static void setCity(Context ctx, String city) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(NOWCITY, city);
		editor.commit();
	}

	public static void setCityID(Context ctx, String cityID) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CITYID, cityID);
		editor.commit();
	}

	public static void setVersion(Context ctx, int version) {
		// Unlike the other setters, this one stores through SharedPreferencesConfig, so it must be
		// read back with getVersion rather than from BASEFILENAME directly.
		SharedPreferencesConfig.saveIntConfig(ctx, VERSION, version);
	}

	public static void setVersionName(Context ctx, String versionName) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(VERSIONNAME, versionName);
		editor.commit();
	}

	public static int getVersion(Context ctx) {
		// The default for an unsaved version is whatever SharedPreferencesConfig.getIntConfig
		// returns.
		return SharedPreferencesConfig.getIntConfig(ctx, VERSION);
	}

	public static String getVersionName(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(VERSIONNAME, "");
	}

	public static void setSession(Context ctx, String session) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SESSION, session);
		editor.commit();
	}

	public static void setUserName(Context ctx, String userName) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USERNAME, userName);
		editor.commit();
	}

	public static void setUserPhone(Context ctx, String phone) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USERPHONE, phone);
		editor.commit();
	}

	public static String getUserName(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(USERNAME, "");
	}

	public static String getUserPhone(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(USERPHONE, "");
	}

	public static void setIfSendSession(Context ctx, boolean hasSend) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SAVESESSION, hasSend);
		editor.commit();
	}

	public static boolean getIfSendSession(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		// Defaults to true, so before setIfSendSession is ever called this reports true; only an
		// explicit false turns it off.
		return settings.getBoolean(SAVESESSION, true);
	}

	/** 获取登录用户的user id */
	public static String getUserId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(USERID, "");
	}

	/** 判断用户是否已登录 */
	public static boolean isLogin(Context ctx) {
		String userId = getUserId(ctx);
		// Login state depends only on the stored user id, and StringUtil.isNull decides which
		// stored values count as empty.
		return !StringUtil.isNull(userId);
	}

	/** 获取登录用户的bid */
	public static String getBid(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		// No method in this class writes BID; when the key is absent this returns an empty string.
		return settings.getString(BID, "");
	}

	/** 获取登录用户的nowCity */
	public static String getCity(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(NOWCITY, "");
	}

	/** 获取登录用户的cityID */
	public static String getCityId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(CITYID, "");
	}

	/** 获取登录用户session */
	public static String getSession(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(BASEFILENAME,
				Context.MODE_PRIVATE);
		return settings.getString(SESSION, "");
	}

	/**
	 * Held only in a static field, not in SharedPreferences, so it is shared by all callers in the
	 * process and lost when the process ends.
	 */
	private static ArrayList<HashMap<String, Object>> joblist = new ArrayList<HashMap<String, Object>>();

	public static ArrayList<HashMap<String, Object>> getJoblist() {
		// Returns the live list itself, so callers that add or remove entries change what every
		// other caller sees.
		return joblist;
	}

	public static void setJoblist(
			ArrayList<HashMap<String, Object>> joblist) {
		// Replaces the stored reference with the caller's list; passing null makes later
		// getJoblist calls return null.
		DE.joblist = joblist;
	}

}
