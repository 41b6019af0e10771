/*
 * Sends HTTP requests to API endpoints and turns the answers into result objects through Gson. The
 * requestPost, requestGet and requestPut methods serialize or parse with Gson and call the
 * matching send method, which opens an HttpURLConnection, optionally adds the access token as the
 * Authorization header, writes any body as UTF-8 and reads the reply into a StoveHttpResponse. A
 * response code of -1 gives a null response. When reading the reply throws FileNotFoundException,
 * the response keeps only the status code. executeMultiPart uploads one file as a
 * multipart/form-data POST with the same token header.
 */
package com.fenvozo.stovesdkcore.network;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class StoveUrlRequest {

	private static final String TAG = "StoveUrlRequest";

	/**
	 * Returns null if sending throws (the exception is only printed) or if the reply message
	 * counts as null to StoveUtils.isNull; a Gson parse failure on the reply is not caught here
	 * and reaches the caller.
	 */
	public <T extends BaseResult> T requestPost(Context context, String api, Object objectClassName, Class<T> parseObject, boolean isHeader) {
		StoveLogger.i(TAG, "requestPost url : " + api);

		StoveHttpResponse responseJson = null;

		try {
			// The request object goes through Gson to a JSON string, then into a JSONObject, and
			// sendJsonPost turns it back into a string, so the body is the Gson form of the
			// object.
			responseJson = sendJsonPost(context, api, new JSONObject(StoveGson.gson.toJson(objectClassName)), isHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (responseJson != null && !StoveUtils.isNull(responseJson.getReturnMessage())) {
			return StoveGson.gson.fromJson(responseJson.getReturnMessage(), parseObject);
		}

		return null;
	}

	public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject jsonObject, boolean isHeader) throws IOException {
		return sendPost(context, url, jsonObject.toString(), "application/json", isHeader);
	}

	/**
	 * A null strContentType falls back to form encoding; the body is always written, so data must
	 * not be null.
	 */
	public StoveHttpResponse sendPost(Context context, String url, String data, String strContentType, boolean isHeader) throws IOException {
		URL urlSource = new URL(url);
		HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

		huc.setRequestMethod("POST");

		huc.setDoInput(true);
		huc.setDoOutput(true);

		huc.setRequestProperty("User-Agent", "StoveUrlRequest");

		huc.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

		// The Authorization value is the raw token from Stove.getAccessToken, with no scheme
		// prefix added here.
		if (isHeader) {
			huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
			StoveLogger.d(TAG, "AccessToken in Header");
		}

		if (strContentType != null) {
			huc.setRequestProperty("Content-Type", strContentType);
		} else {
			huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}

		// The body must be fully written and the stream closed before getResponseCode, which sends
		// the request and waits for the reply.
		OutputStream os = huc.getOutputStream();
		os.write(data.getBytes("UTF-8"));
		os.flush();
		os.close();

		// HttpURLConnection returns -1 when the reply is not valid HTTP; this method then returns
		// null instead of a response object.
		int responseCode = huc.getResponseCode();
		StoveHttpResponse ret = new StoveHttpResponse();

		if (responseCode == -1) {
			ret = null;
		} else {
			StoveLogger.d(TAG, "post responseCode : " + responseCode);

			try {
				ret.setReturnCode(responseCode);

				BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));

				StringBuilder sb = new StringBuilder();

				String buf;

				// readLine strips line endings, so a reply of "a\nb" is stored as "ab"; callers
				// receive one joined line.
				while ((buf = br.readLine()) != null) {
					sb.append(buf);
				}

				br.close();
				ret.setReturnMessage(sb.toString());
				StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());

			} catch (FileNotFoundException e) {
				// Reached when getInputStream throws FileNotFoundException, as HttpURLConnection
				// does for error statuses such as 404; the early return skips the request log
				// below and leaves the message unset.
				ret.setReturnCode(responseCode);

				return ret;
			}

			StoveLogger.d(TAG, url + "?" + data);
		}

		return ret;
	}

	/**
	 * Same flow as requestPost without a body: exceptions from sendGet are printed and give null,
	 * and parse failures are not caught.
	 */
	public <T extends BaseResult> T requestGet(Context context, String api, Class<T> parseObject, boolean isHeader) {
		StoveLogger.i(TAG, "requestGet url : " + api);

		StoveHttpResponse responseJson = null;

		try {
			responseJson = sendGet(context, api, isHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (responseJson != null && !StoveUtils.isNull(responseJson.getReturnMessage())) {
			return StoveGson.gson.fromJson(responseJson.getReturnMessage(), parseObject);
		}

		return null;
	}

	/**
	 * The response object is created before the request, and no User-Agent, Accept or Content-Type
	 * header is set here, unlike sendPost.
	 */
	public StoveHttpResponse sendGet(Context context, String url, boolean isHeader) throws UnsupportedEncodingException, IOException {
		StoveLogger.d(TAG, "sendGet url : " + url);

		URL urlSource = new URL(url);

		StoveHttpResponse ret = new StoveHttpResponse();

		HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

		huc.setRequestMethod("GET");
		huc.setDoInput(true);

		if (isHeader) {
			huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
			StoveLogger.d(TAG, "AccessToken in Header");
		}

		int responseCode = huc.getResponseCode();
		StoveLogger.d(TAG, "responseCode : " + responseCode);

		if (responseCode == -1) {
			ret = null;
		} else {
			try {
				ret.setReturnCode(responseCode);

				BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));

				StringBuilder sb = new StringBuilder();
				String buf;

				while ((buf = br.readLine()) != null) {
					sb.append(buf);
				}

				br.close();
				ret.setReturnMessage(sb.toString());
				StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
			} catch (FileNotFoundException e) {
				// On an error status the response keeps the code and a null message, so requestGet
				// then returns null.
				ret.setReturnCode(responseCode);
			}
		}

		return ret;
	}

	/**
	 * Accept-Language is added only when isHeader is true; with isHeader false the language
	 * argument is ignored.
	 */
	public StoveHttpResponse sendGet(Context context, String url, boolean isHeader, String language) throws IOException {
		StoveLogger.d(TAG, "sendGet url : " + url);

		URL urlSource = new URL(url);
		HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

		huc.setRequestMethod("GET");
		huc.setDoInput(true);

		if (isHeader) {
			huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
			huc.addRequestProperty("Accept-Language", language);
			StoveLogger.d(TAG, "AccessToken in Header");
			StoveLogger.d(TAG, "Language in Header : " + language);
		}

		int responseCode = huc.getResponseCode();
		StoveHttpResponse ret = new StoveHttpResponse();

		if (responseCode == -1) {
			ret = null;
		} else {
			StoveLogger.d(TAG, "responseCode : " + responseCode);

			try {
				ret.setReturnCode(responseCode);

				BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));

				StringBuilder sb = new StringBuilder();

				String buf;

				while ((buf = br.readLine()) != null) {
					sb.append(buf);
				}

				br.close();

				ret.setReturnMessage(sb.toString());

				StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
			} catch (FileNotFoundException e) {
				ret.setReturnCode(responseCode);
			}
		}

		return ret;
	}

	public StoveHttpResponse sendJsonPut(Context context, String url, JSONObject jsonObject, boolean isHeader) throws IOException {
		return sendPut(context, url, jsonObject.toString(), "application/json", isHeader);
	}

	/**
	 * Unlike requestPost, a failure while sending returns null at once, and a Gson parse failure
	 * is swallowed, so callers get null rather than an exception in both cases.
	 */
	public <T extends BaseResult> T requestPut(Context context, String api, Object objectClassName, Class<T> parseObject, boolean isHeader) {
		StoveLogger.i(TAG, "requestPut url : " + api);

		StoveHttpResponse responseJson;

		try {
			responseJson = sendJsonPut(context, api, new JSONObject(StoveGson.gson.toJson(objectClassName)), isHeader);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (responseJson != null && !StoveUtils.isNull(responseJson.getReturnMessage())) {
			T objectResult = null;

			try {
				objectResult = StoveGson.gson.fromJson(responseJson.getReturnMessage(), parseObject);
			} catch (Exception e) {
			}
			return objectResult;
		} else {
			return null;
		}
	}

	/**
	 * Same header, body and reply handling as sendPost, only with the PUT method.
	 */
	public StoveHttpResponse sendPut(Context context, String url, String data, String strContentType, boolean isHeader) throws IOException {
		URL urlSource = new URL(url);
		HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

		huc.setRequestMethod("PUT");

		huc.setDoInput(true);
		huc.setDoOutput(true);

		huc.setRequestProperty("User-Agent", "StoveUrlRequest");

		huc.setRequestProperty("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

		if (isHeader) {
			huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
			StoveLogger.d(TAG, "AccessToken in Header");
		}

		if (strContentType != null) {
			huc.setRequestProperty("Content-Type", strContentType);
		} else {
			huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}

		OutputStream os = huc.getOutputStream();
		os.write(data.getBytes("UTF-8"));
		os.flush();
		os.close();

		int responseCode = huc.getResponseCode();
		StoveHttpResponse ret = new StoveHttpResponse();

		if (responseCode == -1) {
			ret = null;
		} else {
			StoveLogger.d(TAG, "responseCode : " + responseCode);

			try {
				ret.setReturnCode(responseCode);

				BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));

				StringBuilder sb = new StringBuilder();

				String buf;

				while ((buf = br.readLine()) != null) {
					sb.append(buf);
				}

				br.close();
				ret.setReturnMessage(sb.toString());
				StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());

			} catch (FileNotFoundException e) {
				ret.setReturnCode(responseCode);

				return ret;
			}

			StoveLogger.d(TAG, url + "?" + data);
		}

		return ret;
	}

	/**
	 * The Authorization header is always sent here, with no flag. Any exception inside the try is
	 * printed rather than thrown. If it happens before the response code is read the result is
	 * null; if it happens later the result has the code but no message.
	 */
	public StoveHttpResponse executeMultiPart(Context context, String api, File file) throws IOException {
	    StoveLogger.d(TAG, "----------> executeMultiPart start! " + file.getName() + " / url : " + api);

	    HttpURLConnection conn = null;
	    // The boundary is fixed, so the file content must not contain the line "--" followed by
	    // this boundary.
	    String BOUNDRY = "==================================";
	    StoveHttpResponse ret = null;
	    try {
	        URL url = new URL(api);
	        conn = (HttpURLConnection) url.openConnection();
	        // Allow outputs and inputs
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        // Don't use a cached copy.
	        conn.setUseCaches(false);
	        // Use a post method.
	        conn.setRequestMethod("POST");

	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDRY);
	        conn.setRequestProperty("Authorization", Stove.getAccessToken(context));

	        StoveLogger.d(TAG, "AccessToken in Header");

	        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
	        // The part starts with CRLF, the boundary, a header naming the field "file" with the
	        // file's name, and an octet-stream type, then a blank line before the raw bytes.
	        wr.writeBytes("\r\n--" + BOUNDRY + "\r\n");
	        wr.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
	        wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
	        FileInputStream fileInputStream = new FileInputStream(file.getPath());
	        // Chunk sizes come from available(), at most 1024 each. For a 2500-byte file that
	        // reports its remaining bytes, this gives reads of 1024, 1024 and 452. available()
	        // then returns 0, so read is asked for 0 bytes, returns 0 and ends the loop. An empty
	        // file skips the loop.
	        int bytesAvailable = fileInputStream.available();
	        int maxBufferSize = 1024;
	        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	        byte[] buffer = new byte[bufferSize];
	        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	        while (bytesRead > 0) {
	            // Each chunk is written through a new wrapper around the same connection stream,
	            // writing bufferSize bytes from the buffer.
	            DataOutputStream dataWrite = new DataOutputStream(conn.getOutputStream());
	            dataWrite.write(buffer, 0, bufferSize);
	            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
	            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	        }
	        fileInputStream.close();
	        // The closing boundary ends with "--", which marks the last part of the multipart
	        // body.
	        wr.writeBytes("\r\n--" + BOUNDRY + "--\r\n");

	        wr.flush();
	        wr.close();

	        // Reading the code sends the finished body; from here on, reply handling matches
	        // sendGet, including the FileNotFoundException case.
	        int responseCode = conn.getResponseCode();
	        ret = new StoveHttpResponse();

	        if(responseCode != -1){
	            StoveLogger.d(TAG, "responseCode : " + responseCode);

	            try {
	                ret.setReturnCode(responseCode);

	                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

	                StringBuilder sb = new StringBuilder();

	                String buf;

	                while ((buf = br.readLine()) != null) {
	                    sb.append(buf);
	                }

	                br.close();
	                ret.setReturnMessage(sb.toString());
	                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
	            } catch (FileNotFoundException e) {
	                ret.setReturnCode(responseCode);
	            }
	        } else {
	            ret = null;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // The connection is disconnected on every path, including after a caught exception.
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	    return ret;
	}

}
