/*
 * Static helpers that read device, telephony, package and display state from an Android Context.
 * Phone numbers are normalised by reformatNumber, which getMyNumber and getContactList both apply,
 * while getMyPhoneNumber returns the raw line number. getDeviceInfo gathers the id, model, raw
 * number, locale, MCC, MNC, OS version and a rooting flag into a DeviceInfoModel. The rooting
 * check runs once per process and caches "Y" or "N" in m_IsRooting.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.fenvozo.messenger.model.ContactModel;
import com.fenvozo.messenger.model.DeviceInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PhoneUtils {
	private static final String TAG = "PhoneUtil";

	/**
	 * Paths probed by the rooting check; any one of them present as a regular file marks the
	 * device as rooted.
	 */
	public final static String ROOTING_PATH_1 = "/system/bin/su";
	public final static String ROOTING_PATH_2 = "/system/xbin/su";
	public final static String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public final static String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

	/**
	 * Cached rooting result; null until getDeviceRooting first runs, then "Y" or "N".
	 */
	private static String m_IsRooting = null;

	// Get Phone Number
	public static String getMyNumber(Context context) {
		// Returns null for a null context, a missing TelephonyManager, a line number shorter than
		// nine characters after trimming, or any exception such as a denied permission; otherwise
		// returns the reformatted number.
		String myNumber = null;

		try {
			if (context == null) {
				return null;
			}

			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyMgr == null) {
				StoveLogger.e(TAG, "PhoneUtil.getMyNumber() - TelephonyManager is null. End with no work.");
				return myNumber;
			}

			String gsmNum = mTelephonyMgr.getLine1Number();

			if (gsmNum == null || gsmNum.trim().length() < 9) {
				StoveLogger.e(TAG, "PhoneUtil.getMyNumber() - GSM Number is null. End with no work.");
				return myNumber;
			}

			myNumber = reformatNumber(gsmNum);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return myNumber;

	}

	/**
	 * Strips "+", "-" and spaces, drops a leading "82", then restores a leading zero for 9- or
	 * 10-digit numbers starting with 10, 11, 16 or 19. Example: "+82 10-1234-5678" becomes
	 * "821012345678", then "1012345678" (10 digits), then "01012345678". A null input throws
	 * inside the try, and null is returned.
	 */
	public static String reformatNumber(String strPhoneNumber) {

		String NormalNumber = strPhoneNumber;

		try {
			if (NormalNumber.contains("+")) {
				NormalNumber = NormalNumber.replace("+", "");
			}

			if (NormalNumber.contains("-")) {
				NormalNumber = NormalNumber.replace("-", "");
			}

			if (NormalNumber.contains(" ")) {
				NormalNumber = NormalNumber.replace(" ", "");
			}

			// Strip the leading country code
			if (NormalNumber.startsWith("82")) {
				NormalNumber = NormalNumber.substring(2);
			}

			if (NormalNumber.startsWith("10") || NormalNumber.startsWith("11") || NormalNumber.startsWith("16")
					|| NormalNumber.startsWith("19")) {
				if (NormalNumber.length() == 9 || NormalNumber.length() == 10) {
					NormalNumber = "0" + NormalNumber;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return NormalNumber;
	}

	/**
	 * Lists every phone entry with a non-empty number as a ContactModel, sorted by display name; a
	 * contact with several numbers yields one entry per number.
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<ContactModel> getContactList(Context context) {

		// Column order fixes the cursor indexes used below: 0 is the contact id, 1 the number and
		// 2 the display name.
		final String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};

		final String order = "display_name COLLATE LOCALIZED ASC";

		Cursor contactCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				projection,
				null,
				null,
				order);

		String phonenumber;
		ArrayList<ContactModel> contactlist = new ArrayList<ContactModel>();
		if (contactCursor.moveToFirst()) {
			do {
				phonenumber  = contactCursor.getString(1);
				if(!TextUtils.isEmpty(phonenumber)){
					ContactModel contact = new ContactModel(contactCursor.getString(2), reformatNumber(phonenumber), contactCursor.getInt(0));
					contactlist.add(contact);
				}
			}while (contactCursor.moveToNext());
		}

		if (contactCursor != null)
			contactCursor.close();

		return contactlist;
	}

	/**
	 * A null package name or a NameNotFoundException gives false.
	 */
	public static boolean isExistPackage(Context context, String pkg) {
		boolean app_installed = false;

		try {
			if (pkg != null) {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(pkg,
						PackageManager.GET_META_DATA);

				if (info != null) {
					app_installed = true;
				} else {
					app_installed = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		return app_installed;
	}

	/**
	 * Matches the package name against running process names exactly, so a process such as
	 * "pkg:remote" does not count.
	 */
	public static boolean isOnMemory(Context context, String pkg) {

		boolean isOnMemory = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();

			if (l != null) {
				Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();

				while (i.hasNext()) {
					ActivityManager.RunningAppProcessInfo amProcess = i.next();

					if (pkg != null && pkg.equals(amProcess.processName)) {
						isOnMemory = true;
						break;
					}
				}
			}
		}

		return isOnMemory;
	}

	// Get App Icon
	public static Drawable getAppIcon(Context context, String packageName) {
		// Returns null when the package is not installed.
		Drawable appIcon = null;

		try {
			PackageManager mPm = context.getPackageManager();
			ApplicationInfo info = mPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			appIcon = info.loadIcon(mPm);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appIcon;
	}

	/**
	 * Returns the shorter screen side in pixels, for example 1080 for a 1080x1920 display.
	 */
	public static int getDeviceShortSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		int weight = metrics.widthPixels;

		return (height > weight) ? weight : height;
	}

	/**
	 * Divides pixels by the density relative to 160 dpi and truncates: 300 px at 480 dpi gives 300
	 * / 3 = 100. Returns 0 if the metrics cannot be read.
	 */
	public static int getPixelToDp(Context _context, int _pixel) {
		float result = 0;
		try {
			DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
			float dpi = metrics.densityDpi;
			result = (float) _pixel / (dpi / DisplayMetrics.DENSITY_DEFAULT);
		} catch (Exception e) {
		}

		return (int) result;
	}

	/**
	 * Multiplies dp by the display density and truncates toward zero, so 10 dp at density 1.5
	 * gives 15 and 7 dp gives 10 (10.5 truncated). Returns 0 on failure.
	 */
	public static int getDpToPixel(Context context, int DP) {
		float px = 0;
		try {
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
		}
		return (int) px;
	}

	/**
	 * Float overload of the same conversion, for fractional dp values.
	 */
	public static int getDpToPixel(Context context, float DP) {
		float px = 0;
		try {
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
		}
		return (int) px;
	}

	/**
	 * Only the mobile and Wi-Fi network types are checked; a connection of any other type reports
	 * false, as does a null context.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isNetworkOk = false;

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
					isNetworkOk = true;
				}
			}
		}

		return isNetworkOk;
	}

	/**
	 * Inspects only the top task: returns true when its top or base activity belongs to this app's
	 * package, and false when no task is returned.
	 */
	public static boolean isActivityRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		boolean isActivityRunning = true;

		if (taskInfo.size() > 0 && (context.getPackageName().equals(taskInfo.get(0).topActivity.getPackageName())
				|| taskInfo.get(0).baseActivity.getPackageName().equals(context.getPackageName()))) {
			StoveLogger.e(TAG, "isActivityRunning() - true");
			isActivityRunning = true;
		}
		else {
			StoveLogger.e(TAG, "isActivityRunning() - false");
			isActivityRunning = false;
		}

		return isActivityRunning;
	}

	//The accuracy of the method does not guarantee 100%.
	public static boolean isStoveGameRunning(Context context) {
		// Scans all installed packages for a content provider with the class name below, and
		// returns true once the owner of such a provider also owns the top activity of the top
		// task.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		if (taskInfo.size() > 0) {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packList = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
			for (PackageInfo pack : packList) {
				ProviderInfo[] providers = pack.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (provider.name.equals("com.fenvozo.messenger.database.MessengerProvider")) {
							StoveLogger.d(TAG, "provider exported : " + provider.applicationInfo.packageName);
							if (provider.applicationInfo.packageName.equals(taskInfo.get(0).topActivity.getPackageName())) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	public static DeviceInfoModel getDeviceInfo(Context context){

		// The same locale supplies both the language and the country fields.
		Locale systemLocale = context.getResources().getConfiguration().locale;

		DeviceInfoModel deviceInfo = new DeviceInfoModel();
		deviceInfo.setDevice_id(PhoneUtils.getDeviceId(context));
		deviceInfo.setDevice_name(Build.MODEL.toString().trim());
		deviceInfo.setPhone_number(PhoneUtils.getMyPhoneNumber(context));
		deviceInfo.setLanguage(systemLocale.getLanguage());
		deviceInfo.setMnc(PhoneUtils.getMobileNetworkCode(context));
		deviceInfo.setMcc(PhoneUtils.getMobileCountryCode(context));
		deviceInfo.setOs_name("android");
		deviceInfo.setOs_version(Build.VERSION.RELEASE);
		deviceInfo.setRooting(PhoneUtils.getDeviceRooting());
		deviceInfo.setCountry(systemLocale.getCountry());

		return deviceInfo;
	}

	/**
	 * The network operator string holds the 3-digit MCC followed by the MNC, so "12345" yields
	 * "45"; an empty operator yields "".
	 */
	public static String getMobileNetworkCode(Context context){
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();
		String mnc = "";

		if (!TextUtils.isEmpty(networkOperator)) {
			mnc = networkOperator.substring(3);
		}
		return mnc;
	}

	/**
	 * Takes the first three characters of the same operator string, so "12345" yields "123"; an
	 * empty operator gives "".
	 */
	public static String getMobileCountryCode(Context context){
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tel.getNetworkOperator();
		String mcc = "";

		if (!TextUtils.isEmpty(networkOperator)) {
			mcc = networkOperator.substring(0, 3);
		}
		return mcc;
	}

	/**
	 * Returns the line number unformatted, unlike getMyNumber.
	 */
	public static String getMyPhoneNumber(Context context){
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getLine1Number();  
	}

	public static String getDeviceId(Context context){
		String deviceId;

		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceId;
	}

	/**
	 * Checks the files only while the cached value is empty, so the result stays fixed for the
	 * life of the process.
	 */
	private static String getDeviceRooting(){
		String[] RootFilesPath = new String[] {PhoneUtils.ROOTING_PATH_1, PhoneUtils.ROOTING_PATH_2, PhoneUtils.ROOTING_PATH_3, PhoneUtils.ROOTING_PATH_4};

		if(TextUtils.isEmpty(m_IsRooting)){
			if(checkRootingFiles(createFiles(RootFilesPath))) 
				m_IsRooting = "Y";
			else 
				m_IsRooting = "N";
		}
		return m_IsRooting;
	}

	private static File[] createFiles(String[] sfiles) { 
		File[] rootingFiles = new File[sfiles.length];

		for (int i=0; i<sfiles.length; i++) 
			rootingFiles[i] = new File(sfiles[i]);
		return rootingFiles; 
	} 

	/**
	 * Stops at the first path that exists and is a regular file; an empty array returns false.
	 */
	private static boolean checkRootingFiles(File... file) {
		boolean result =false; 

		for (File f : file) { 
			if (null != f && f.exists() && f.isFile()) { 
				result = true; break; 
			} else result = false; 
		} 
		return result;
	}
}
