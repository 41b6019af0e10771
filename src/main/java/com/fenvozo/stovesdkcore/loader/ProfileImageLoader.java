/*
 * Uploads a profile image file as a multipart request to a URL built from the upload endpoint plus
 * the current member number. The JSON reply is parsed with Gson into a BaseResult for the
 * listener. An IOException from the upload and any other exception both end in loadFail(39001,
 * "Network Error.").
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.IOException;

public class ProfileImageLoader extends LoadTask<BaseResult> {

	private static final String TAG = "ProfileImageLoader";
	private Context context = null;
	private File profileImgUrl = null;

	public ProfileImageLoader(Context context,File profileImgUrl,LoadTask.OnLoadListener<BaseResult> listener) {
		super(listener);
		this.context = context;
		this.profileImgUrl = profileImgUrl;
	}

	@Override
	public BaseResult onTask() {
		BaseResult result = null;
		try {
			result = uploadProfileImage();
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}

		return result;
	}
	
	/** 이미지를 업로드한다. */
	private BaseResult uploadProfileImage() {
		StoveLogger.d(TAG, "uploadProfileImage()");
		BaseResult uploadResult = null;
		// An IOException is caught here and reported to the listener through loadFail.
		try {
			StoveHttpResponse uploadResponse = new StoveUrlRequest()
					.executeMultiPart(context,
							StoveURL.STOVE_SERVER_URL_MEMBER_UPLOAD_PROFILE_IMAGE
									+ Stove.getMemberNo(), profileImgUrl);
			// With no reply message, uploadResult stays null and loadFail is not called, so the
			// listener receives onLoadSuccess(null).
			if (uploadResponse.getReturnMessage() != null) {
				uploadResult = StoveGson.gson.fromJson(
						uploadResponse.getReturnMessage(),
						BaseResult.class);
			}
		} catch (IOException e) {
			e.printStackTrace();
			loadFail(39001, "Network Error.");
		}
		return uploadResult;
	}
	
	
}
