/*
 * Turns SDK broadcast actions into numbered screens of StoveActivity. The action is compared
 * case-insensitively, and the first matching branch launches StoveActivity with that screen number
 * plus the request ID and message taken from the extras. Actions that match no branch launch
 * nothing. PURCHASE picks its number from the market type, the MYRING actions can add a tab index,
 * and LAUNCHUI with an isManual extra builds its own intent to carry notice data. Every intent,
 * including null ones, is then handed to the superclass.
 */
package com.fenvozo.stovesdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveCoreReceiver;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class StoveReceiver extends StoveCoreReceiver {

	public static final String TAG = "StoveSdkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		StoveLogger.e(TAG, "onReceive()");
		if (intent != null) {
			StoveLogger.e(TAG, "Action Name : " + intent.getAction());

			// Either extra may be absent. The helpers copy only non-null values into the launch
			// intent.
			String requestid = intent.getStringExtra("palmple_requestid");
			
			String message = intent.getStringExtra("palmple_message");
		
			// A configuration change starts no screen but still reaches super.onReceive below.
			if (intent.getAction().equalsIgnoreCase("android.intent.action.CONFIGURATION_CHANGED")) {

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SLEEP")) {
				startActivity(context, requestid, 99, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS")) { // 약관동의
				startActivity(context, requestid, 1, message);
				
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) { // 약관동의(게스트)
				startActivity(context, requestid, 22, message);
				
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.BAN")) {
				startActivity(context, requestid, 5, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.NOTICE")) { // 상세공지
				startActivity(context, requestid, 6, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.UPDATE")) { // 업데이트
				startActivity(context, requestid, 7, message);

			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.PURCHASE")) {
				// A market type matching none of the three cases falls back to 9, the same number
				// as GOOGLE_PLAY.
				if(Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
					startActivity(context, requestid, 9, message);
				} else if(Stove.getMarketType().equalsIgnoreCase("NHN_N_STORE")) {
					startActivity(context, requestid, 10, message);
				} else if(Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
					startActivity(context, requestid, 11, message);
				} else {
					startActivity(context, requestid, 9, message);
				}
				
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.MYRING")) {
			    
			    // Plain MYRING forwards a tab only when the sender supplied one. MYRING_FRIEND
			    // always sends a tab and defaults to 0.
			    if( intent.hasExtra("palmple_tab")) {
			        int iTab = intent.getIntExtra("palmple_tab", 0);
                    startActivity(context, requestid, 12, message, iTab);
			    } else {
			        startActivity(context, requestid, 12, message);
			    }
				
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.MYRING_FRIEND")) {
			    int iTab = intent.getIntExtra("palmple_tab", 0);
				startActivity(context, requestid, 19, message, iTab);
			    
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SETTING")) {
				startActivity(context, requestid, 14, message);
				
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {
				String isManual = intent.getStringExtra("isManual");
				// Without isManual, the common helper is used with number 13. Otherwise the intent
				// is built here so notice data can be attached. Unlike the helpers, this path puts
				// the request ID even when it is null and does not copy the message.
				if (isManual == null) {
					startActivity(context, requestid, 13, message);
				} else {
					Intent sendintent = new Intent(context, StoveActivity.class);
					// A receiver's context is not an Activity, so NEW_TASK is required to start
					// one. CLEAR_TOP reuses an existing StoveActivity in the task and clears the
					// activities above it.
					sendintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sendintent.putExtra("PalmpleUI_Number", 13);
					sendintent.putExtra("palmple_requestid", requestid);
					// Only "true" in any letter case takes the URL path. Any other value, such as
					// "yes", is sent as "false" together with the notice list.
					if (isManual.equalsIgnoreCase("true")) {
						sendintent.putExtra("isManual", "true");
						sendintent.putExtra("noticeUrl", intent.getStringExtra("noticeUrl"));
					} else {
						sendintent.putExtra("isManual", "false");
						sendintent.putParcelableArrayListExtra("notice_list", intent.getParcelableArrayListExtra("notice_list"));
					}
					context.startActivity(sendintent);
				}
			} else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
				startActivity(context, requestid, 20, message);
			}  else if (intent.getAction().equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
				startActivity(context, requestid, 21, message);
			}
		}
		// Runs for every intent, whether or not a branch matched.
		super.onReceive(context, intent);
	}
	
	/**
	 * The screen number goes in PalmpleUI_Number. The flags match the LAUNCHUI path so that screen
	 * handling stays the same.
	 */
	private void startActivity(Context context, String requestid, int iNewDialog, String message) {
		Intent startIntent = new Intent(context, StoveActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent.putExtra("PalmpleUI_Number", iNewDialog);
		if (requestid != null) {
		    startIntent.putExtra("palmple_requestid", requestid);
		}
		
		if (message != null) {
			startIntent.putExtra("palmple_message", message);
		}
		
		context.startActivity(startIntent);
	}
	
	/**
	 * Same as the four-argument helper, but it always adds the tab index, including 0.
	 */
	private void startActivity(Context context, String requestid, int iNewDialog, String message, int iTab) {
		Intent startIntent = new Intent(context, StoveActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent.putExtra("PalmpleUI_Number", iNewDialog);
		if (requestid != null) {
		    startIntent.putExtra("palmple_requestid", requestid);
		}
		
		if (message != null) {
			startIntent.putExtra("palmple_message", message);
		}
		
		startIntent.putExtra("palmple_tab", iTab);
		
		context.startActivity(startIntent);
	}
}
