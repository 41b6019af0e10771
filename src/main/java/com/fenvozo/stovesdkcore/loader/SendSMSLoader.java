/*
 * Asks the server to send an SMS with a GET whose URL is formatted from the send-SMS template
 * using the current member number and the phone number. The BaseResult goes to the listener, and
 * exceptions become loadFail(39001, "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class SendSMSLoader extends LoadTask<BaseResult> {

	private static final String TAG = "SendSMSLoader";
	private Context context = null;
	private String phoneNumber = null;

	public SendSMSLoader(Context context,String phoneNumber,LoadTask.OnLoadListener<BaseResult> listener) {
		super(listener);
		this.context = context;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public BaseResult onTask() {
		BaseResult result = null;
		try {
			result = sendSMS();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}
	
	private BaseResult sendSMS() {
		StoveLogger.d(TAG, "sendSMS()");
		// The template receives the member number first and the phone number second, both as
		// strings, so its placeholders must be in that order.
		return new StoveUrlRequest().requestGet(context, String.format(
				StoveURL.STOVE_SERVER_URL_MEMBER_SEND_SMS,
				String.valueOf(Stove.getMemberNo()), phoneNumber),
				BaseResult.class, true);
	}

}
