package com.fenvozo.stovesdkcore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.fenvozo.common.ResourceConv;

/**
 * Looks up the application's resources by name. An id is 0 when no resource of that name and
 * type exists; the value getters then throw Resources.NotFoundException.
 */
public class S {
	private static final String TAG = "S";

	public static int getDrawableId(Context context, String name) {
		return ResourceConv.getDrawableId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return ResourceConv.getStringId(context, name);
	}

	public static int getIdsId(Context context, String name) {
		return ResourceConv.getIdId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return ResourceConv.getLayoutId(context, name);
	}

	public static int getColorId(Context context, String name) {
		return ResourceConv.getColorId(context, name);
	}

	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getStringId(context, name));
	}

	public static String getString(Context context, String name, Object... fmtArgs) {
		return context.getString(getStringId(context, name), fmtArgs);
	}

	public static int getColor(Context context, String name) {
		return ContextCompat.getColor(context, getColorId(context, name));
	}

	public static ColorStateList getColorStateList(Context context, String name) {
		return ContextCompat.getColorStateList(context, getColorId(context, name));
	}

	/**
	 * Shows msg in a dialog with an OK button that closes it. The code is only logged.
	 */
	public static void showErrorAlert(Context context, int code, String msg) {
		StoveLogger.e(TAG, "showErrorAlert code : " + code + " msg : " + msg);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
