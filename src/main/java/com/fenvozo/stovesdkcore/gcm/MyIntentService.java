/*
 * Turns incoming GCM pushes into work for the app: messenger pushes go to MessengerBridge, and
 * game pushes become a system notification. onHandleIntent runs on the IntentService worker
 * thread. handleMessage picks the route from the type extra and URL-decodes the fields. sendNoti
 * builds the notification with one of three builders, chosen by API level. onHandleIntent ends by
 * calling completeWakefulIntent, which releases the wake lock that MyBroadcastReceiver took.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

public class MyIntentService extends IntentService {
	private static final String TAG = "MyIntentService";

	public MyIntentService() {
		super("MyIntentService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only ordinary data messages are handled; send-error and deleted-message types fall
			// straight through to the wake lock release.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				handleMessage(intent);
			}
		}
		// Must be reached for each intent, or the wake lock taken by startWakefulService stays
		// held.
		MyBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void handleMessage(Intent intent) {
		// The type is compared before decoding, so a messenger push is recognised only by its raw
		// value.
		String type = intent.getStringExtra(NOTI_TYPE);
		if (!StoveUtils.isNull(type) && NOTI_TYPE_MESSENGER.equalsIgnoreCase(type)) {
			// Messenger pushes skip decoding and are passed whole to MessengerBridge.
			MessengerBridge.getInstance().pushMessage(getApplicationContext(), intent);
		} else {
			String title = intent.getStringExtra(NOTI_TITLE);
			String message = intent.getStringExtra(NOTI_MESSAGE);
			String marketGameId = intent.getStringExtra(NOTI_MARKETGAMEID);
			String time = intent.getStringExtra(NOTI_TIME);
			String backgorund = intent.getStringExtra(NOTI_BACKGROUND);
			String imageUrl = intent.getStringExtra(NOTI_IMAGE_URL);
			String linkUrl = intent.getStringExtra(NOTI_LINK_URL);
			String pushId = intent.getStringExtra(NOTI_PUSH_ID);



			// decodeURL turns absent or undecodable values into null, so every later check sees
			// null rather than an encoded string.
			type = decodeURL(type);
			title = decodeURL(title);
			message = decodeURL(message);
			marketGameId = decodeURL(marketGameId);
			time = decodeURL(time);
			backgorund = decodeURL(backgorund);
			imageUrl = decodeURL(imageUrl);
			linkUrl = decodeURL(linkUrl);
			pushId = decodeURL(pushId);

			StoveLogger.i(TAG, "handleMessage type : " + type);
			StoveLogger.i(TAG, "handleMessage title : " + title);
			StoveLogger.i(TAG, "handleMessage message : " + message);
			StoveLogger.i(TAG, "handleMessage marketGameId : " + marketGameId);
			StoveLogger.i(TAG, "handleMessage time : " + time);
			StoveLogger.i(TAG, "handleMessage backgorund : " + backgorund);
			StoveLogger.i(TAG, "handleMessage imageUrl : " + imageUrl);
			StoveLogger.i(TAG, "handleMessage linkUrl : " + linkUrl);
			StoveLogger.i(TAG, "handleMessage pushId : " + pushId);


			// A notification is shown only for the game push type with a market game id; any other
			// push is logged and dropped.
			if (!StoveUtils.isNull(type) && NOTI_TYPE_STOVE.equalsIgnoreCase(type) && !StoveUtils.isNull(marketGameId)) {
				sendNoti(title, message, time, backgorund, imageUrl, linkUrl, pushId);
			}
		}
	}

	/**
	 * Decodes percent-encoded UTF-8, with '+' becoming a space. It returns null for input that
	 * StoveUtils.isNull rejects and for malformed escapes, which throw IllegalArgumentException
	 * and land in the general catch.
	 */
	private String decodeURL(String decode) {
		String decodeString = null;
		if (!StoveUtils.isNull(decode)) {
			try {
				decodeString = URLDecoder.decode(decode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decodeString;
	}

	@SuppressWarnings("deprecation")
	private void sendNoti(String title, String message, String time, String background, String imageUrl,
			String linkUrl, String pushId) {
		Bitmap largeIcon;
		int smallIcon;
		// when starts as the current time and is replaced only if time parses as a long, so a null
		// or non-numeric time keeps the current time.
		long when = System.currentTimeMillis();
		try {
			when = Long.parseLong(time);
		} catch (NumberFormatException e3) {
			e3.printStackTrace();
		}

		try {
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			PendingIntent launchIntent;
			// With a link, tapping opens that URI through ACTION_VIEW; without one it opens the
			// app's launch activity, brought to the front. In both cases push_id is attached when
			// present.
			if (!StoveUtils.isNull(linkUrl)) {
				Uri uri = Uri.parse(linkUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if(!StoveUtils.isNull(pushId)){
					intent.putExtra("push_id", pushId);
				}
				launchIntent = PendingIntent.getActivity(this, 0, intent, 0);
			} else {
				StoveLogger.i(TAG, "getLaunchIntentForPackage");
				StoveLogger.i(TAG, "getPackageName() : " + getPackageName());
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				if(!StoveUtils.isNull(pushId)){
					intent.putExtra("push_id", pushId);
				}
				launchIntent = PendingIntent.getActivity(this, 0, intent, 0);
			}

			// API 21 and above use the platform builder with an accent color and plain title and
			// text. API 10 and below, and API 11 to 20, also try a custom layout with the pushed
			// image.
			if (android.os.Build.VERSION.SDK_INT > 20) {
				Notification.Builder builder = new Notification.Builder(this);

				// getIdentifier returns 0 when the app has no drawable named ic_small, and the app
				// icon is then used; ic_large falls back the same way to the app icon as a bitmap.
				if (getResources().getIdentifier("ic_small", "drawable", getPackageName()) == 0) {
					builder.setSmallIcon(getApplicationInfo().icon);
				} else {
					builder.setSmallIcon(getResources().getIdentifier("ic_small", "drawable", getPackageName()));
				}
				if (getResources().getIdentifier("ic_large", "drawable", getPackageName()) == 0) {
					builder.setLargeIcon(StoveUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager())));
				} else {
					builder.setLargeIcon(StoveUtils.drawableToBitmap(getDrawable(getResources().getIdentifier("ic_large",
							"drawable", getPackageName()))));
				}
				builder.setColor(Color.parseColor("#1f334b"));
				builder.setAutoCancel(true);
				builder.setTicker(title);
				builder.setContentIntent(launchIntent);
				builder.setWhen(when);
				builder.setContentTitle(title);
				builder.setContentText(message);
				// The id is the current second, 0 to 59, so pushes posted at 12:00:07 and 12:03:07
				// share id 7, and the later one replaces the earlier one if it is still shown.
				mNM.notify(Calendar.getInstance().get(Calendar.SECOND), builder.build());
			} else if (android.os.Build.VERSION.SDK_INT < 11) {
				if (getResources().getIdentifier("ic_small", "drawable", getPackageName()) == 0) {
					smallIcon = getApplicationInfo().icon;
				} else {
					smallIcon = getResources().getIdentifier("ic_small", "drawable", getPackageName());
				}
				if (getResources().getIdentifier("ic_large", "drawable", getPackageName()) == 0) {
					largeIcon = StoveUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager()));
				} else {
					largeIcon = StoveUtils.drawableToBitmap(getResources().getDrawable(
							S.getDrawableId(getApplicationContext(), "ic_large")));
				}

				// Title and text are set on the builder first; if the image loads, contentView is
				// swapped below for the custom layout.
				Notification notification = new NotificationCompat.Builder(this).setContentIntent(launchIntent)
						.setSmallIcon(smallIcon).setLargeIcon(largeIcon).setAutoCancel(true).setTicker(title)
						.setWhen(when).setContentTitle(title).setContentText(message).build();

				RemoteViews remoteView = new RemoteViews(getPackageName(), getResources().getIdentifier(
						"notification_bar", "layout", getPackageName()));

				if (!StoveUtils.isNull(imageUrl)) {
					// A background string that Color.parseColor rejects only loses the color; the
					// image is still tried.
					if (!StoveUtils.isNull(background)) {
						try {
							remoteView.setInt(
									getResources().getIdentifier("iv_img", "id", getPackageName()),
									"setBackgroundColor",
									Color.parseColor(background));
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					// urlToBitmap is called on the IntentService worker thread, so any blocking it
					// does stays off the main thread.
					Bitmap bitmap = StoveUtils.urlToBitmap(this, imageUrl);
					StoveLogger.i(TAG, "imageUrl :" + imageUrl);

					if (bitmap != null) {
						remoteView.setImageViewBitmap(getResources().getIdentifier("iv_img", "id", getPackageName()),
								bitmap);
						// 0 is View.VISIBLE.
						remoteView.setViewVisibility(getResources().getIdentifier("iv_img", "id", getPackageName()), 0);
						notification.contentView = remoteView;
					}
				}
				mNM.notify(Calendar.getInstance().get(Calendar.SECOND), notification);
			} else {
				// API 11 to 20: the custom layout replaces title and text only when the image
				// bitmap loads; otherwise plain title and text are shown.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				if (getResources().getIdentifier("ic_small", "drawable", getPackageName()) == 0) {
					builder.setSmallIcon(getApplicationInfo().icon);
				} else {
					builder.setSmallIcon(getResources().getIdentifier("ic_small", "drawable", getPackageName()));
				}
				if (getResources().getIdentifier("ic_large", "drawable", getPackageName()) == 0) {
					builder.setLargeIcon(StoveUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager())));
				} else {
					builder.setLargeIcon(StoveUtils.drawableToBitmap(getResources().getDrawable(
							S.getDrawableId(getApplicationContext(), "ic_large"))));
				}
				builder.setAutoCancel(true);
				builder.setTicker(title);
				builder.setContentIntent(launchIntent);
				builder.setWhen(when);

				RemoteViews remoteView = new RemoteViews(getPackageName(), getResources().getIdentifier(
						"notification_bar", "layout", getPackageName()));

				if (!StoveUtils.isNull(imageUrl)) {
					if (!StoveUtils.isNull(background)) {
						try {
							remoteView.setInt(
									getResources().getIdentifier("iv_img", "id", getPackageName()),
									"setBackgroundColor",
									Color.parseColor(background));
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					Bitmap bitmap = StoveUtils.urlToBitmap(this, imageUrl);
					StoveLogger.i(TAG, "imageUrl :" + imageUrl);

					if (bitmap != null) {
						remoteView.setImageViewBitmap(getResources().getIdentifier("iv_img", "id", getPackageName()),
								bitmap);
						remoteView.setViewVisibility(getResources().getIdentifier("iv_img", "id", getPackageName()), 0);
						builder.setContent(remoteView);
					} else {
						builder.setContentTitle(title);
						builder.setContentText(message);
					}
				} else {
					builder.setContentTitle(title);
					builder.setContentText(message);
				}
				mNM.notify(Calendar.getInstance().get(Calendar.SECOND), builder.build());
			}
			StoveLogger.e(TAG, "notify");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 푸시 메시지 중 메신저 메시지
	 */
	public static final String NOTI_TYPE_MESSENGER = "M";

	/**
	 * 푸시 메시지 중 스토브 메시지
	 */
	public static final String NOTI_TYPE_STOVE = "P";

	/**
	 * 푸시메시지 백그라운드 컬러 코드
	 */
	public static final String NOTI_BACKGROUND = "B";

	/**
	 * 푸시메시지 타임
	 */
	public static final String NOTI_TIME = "TM";

	/**
	 * 푸시메시지 타입
	 */
	public static final String NOTI_TYPE = "P";

	/**
	 * 푸시메시지 타이틀
	 */
	public static final String NOTI_TITLE = "T";

	/**
	 * 푸시메시지 본문
	 */
	public static final String NOTI_MESSAGE = "M";

	/**
	 * 푸시메시지 마켓아이디
	 */
	public static final String NOTI_MARKETGAMEID = "MG";

	/**
	 * 푸시메시지 이미지 주소
	 */
	public static final String NOTI_IMAGE_URL = "I";

	/**
	 * 푸시메시지 링크 주소
	 */
	public static final String NOTI_LINK_URL = "L";

	/**
	 * 푸시메시지 발송 ID
	 */
	public static final String NOTI_PUSH_ID = "id";
}
