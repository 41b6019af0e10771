package com.fenvozo.stovesdkcore.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.DeviceInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers for strings, views, bitmaps, the device, the network and the dormant-account
 * dialog.
 */
public class StoveUtils {
	private static final String TAG = "StoveUtils";

	// Dormant-account dialog texts: message and wake-up button.
	private static final String RES_SLEEP_MESSAGE = "D3FE3148EADF49D8B513732931D4BAFC0596AD2BCBA1156754D4508B7F057307";
	private static final String RES_SLEEP_AWAKE = "D3FE3148EADF49D8B513732931D4BAFC3B87F901B5658C74350D9EC12691B5B1DCE849F7498BAAA3878F72FAB531EBFF";

	/**
	 * Answer of the dormant-account dialog: true once the server has woken the account, false
	 * when the user cancels or the wake-up fails.
	 */
	public interface OnSleepAccountListener {
		void onAwake(boolean isAwake);
	}

	/**
	 * The dormant-account dialog as a fragment, for screens that show it on their own.
	 */
	public static class FragmentAlert extends DialogFragment {
		private OnSleepAccountListener mListener;

		public static FragmentAlert newInstance(String requestId, OnSleepAccountListener listener) {
			FragmentAlert fragment = new FragmentAlert();
			Bundle args = new Bundle();
			args.putString("requestId", requestId);
			fragment.setArguments(args);
			fragment.mListener = listener;
			fragment.setCancelable(false);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			StoveLogger.d(TAG, "FragmentAlert requestId : " + getArguments().getString("requestId"));
			return createSleepAccountDialog(getActivity(), false, null, mListener);
		}
	}

	/**
	 * Null, empty or blank.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Detaches the background drawables of view and all its children and empties the groups, so
	 * the drawables no longer hold the views.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/**
	 * Like unbindDrawables, and also drops the listeners and the images of image views.
	 */
	public static void unbindViewReferences(View view) {
		if (view == null) {
			return;
		}
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
			view.setOnLongClickListener(null);
		}
		view.setOnTouchListener(null);
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (imageView.getDrawable() != null) {
				imageView.getDrawable().setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViewReferences(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/**
	 * Shows the dormant-account dialog. message is the server's text; without one the default
	 * text is shown. The wake-up button sends PUT STOVE_SERVER_URL_AUTH_WAKEUP with
	 * {"member_no": ...} of the current account; return_code 0 answers onAwake(true), any other
	 * answer shows its return_message and answers onAwake(false). Cancel answers onAwake(false).
	 */
	public static void showSleepAccountAlert(Context context, boolean isCancelable, String message, OnSleepAccountListener listener) {
		createSleepAccountDialog(context, isCancelable, message, listener).show();
	}

	private static AlertDialog createSleepAccountDialog(final Context context, boolean isCancelable, String message, final OnSleepAccountListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(isCancelable);
		builder.setMessage(isNull(message) ? S.getString(context, Presto.getSRes(RES_SLEEP_MESSAGE)) : message);
		builder.setPositiveButton(S.getStringId(context, Presto.getSRes(RES_SLEEP_AWAKE)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestWakeUp(context, listener);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onAwake(false);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onAwake(false);
			}
		});
		return builder.create();
	}

	private static void requestWakeUp(final Context context, final OnSleepAccountListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("member_no", Stove.getAccountInfo().getMember_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StoveProgress.createProgressBar(context, false);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, StoveURL.STOVE_SERVER_URL_AUTH_WAKEUP, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int returnCode = response.optInt("return_code", -1);
				StoveLogger.d(TAG, "wakeup return_code : " + returnCode);
				if (returnCode == 0) {
					listener.onAwake(true);
				} else {
					S.showErrorAlert(context, returnCode, response.optString("return_message"));
					listener.onAwake(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "wakeup error : " + error);
				StoveToast.showDevToast(context, "WakeUp", 39001, "Network Error.");
				listener.onAwake(false);
			}
		});
		RequestManager.getInstance(context).addToRequestQueue(request);
	}

	public static void openNewWebPage(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * versionName of this package, or null when it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppLabel(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size (a colour, for example) are drawn 1x1.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable BitmapToDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Downloads and decodes an image. Null when the download or the decoding fails.
	 */
	public static Bitmap urlToBitmap(Context context, String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			StoveLogger.e(TAG, "urlToBitmap : " + e);
			return null;
		}
	}

	/**
	 * The device details PhoneUtils gathers for the messenger, sent as device_info with the auth requests.
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		return PhoneUtils.getDeviceInfo(context);
	}

	/**
	 * Drops the line breaks at the end, such as those Html.fromHtml leaves after a paragraph.
	 */
	public static CharSequence removeNewLine(Spanned text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		int end = sb.length();
		while (end > 0 && sb.charAt(end - 1) == '\n') {
			end--;
		}
		return sb.delete(end, sb.length());
	}

	public static String getMyPhoneNumber(Context context) {
		return PhoneUtils.getMyPhoneNumber(context);
	}

	public static String getMobileCountryCode(Context context) {
		return PhoneUtils.getMobileCountryCode(context);
	}

	/**
	 * The online screen setting as the sdkweb pages take it: "0" portrait, "1" landscape, "2"
	 * auto.
	 */
	public static String getOrientation() {
		return String.valueOf(OnlineSetting.getInstance().getScreenOrientation());
	}

	/**
	 * ISO 4217 code of the currency of the device locale, e.g. "KRW", or null when the locale has
	 * no country with a currency.
	 */
	public static String getCurrency(Context context) {
		try {
			return Currency.getInstance(context.getResources().getConfiguration().locale).getCurrencyCode();
		} catch (IllegalArgumentException e) {
			StoveLogger.e(TAG, "getCurrency : " + e);
			return null;
		}
	}

	/**
	 * Country code of the device locale, e.g. "KR".
	 */
	public static String getNation(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Type of the active connected network (ConnectivityManager.TYPE_*), or -1 when there is none.
	 */
	public static int getAcitiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}

	public static boolean isAvailableNetwork(Context context) {
		return getAcitiveNetworkInfo(context) != -1;
	}

	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Splits str into entries at sep and each entry into key and value at the first kv. Entries
	 * without kv are skipped. For example "a=1&b=2" with "&" and "=" gives {a=1, b=2}.
	 */
	public static HashMap<String, String> stringToMap(String str, String sep, String kv) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String entry : str.split(Pattern.quote(sep))) {
			int index = entry.indexOf(kv);
			if (index >= 0) {
				map.put(entry.substring(0, index), entry.substring(index + kv.length()));
			}
		}
		return map;
	}

	/**
	 * Calling codes of the regions phone numbers can be checked for, as "+82", mapped to the
	 * country names in the default locale. Regions sharing a code are joined with ", ".
	 */
	public static HashMap<String, String> getSupportedCountryCode(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		for (String region : phoneUtil.getSupportedRegions()) {
			String code = "+" + phoneUtil.getCountryCodeForRegion(region);
			String name = new Locale("", region).getDisplayCountry();
			String names = map.get(code);
			map.put(code, names == null ? name : names + ", " + name);
		}
		return map;
	}
}
