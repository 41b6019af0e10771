/*
 * Builds and runs the member's profile home screen: a top bar, a body with one main and three
 * small profile pictures, nickname and status text, counters for Facebook, contacts and friends,
 * and a row of recommended friends. onCreate prepares a Volley queue and registers a Facebook
 * login callback, onCreateView inflates the layout and builds the top and body panels in code, and
 * onActivityCreated starts the asynchronous loads that fill those views. One shared click listener
 * sends each tap to another fragment, the messenger window, Facebook login or a profile-switch
 * request. Pictures come through loadImage on a queue tagged with TAG, which onDestroy cancels,
 * and the callbacks check mContext before they touch views.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bishopsoft.Presto.SDK.Presto;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LoadTask.OnLoadListener;
import com.fenvozo.stovesdkcore.loader.SetFacebookIdLoader;
import com.fenvozo.stovesdkcore.loader.UserDetailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.SwitchProfileResult;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.models.UserDetailResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveBlur;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRingFragment extends StoveCoreFragment {
	/**
	 * Serves both as the log tag and as the tag put on every Volley image request, so onDestroy
	 * can cancel those requests as a group.
	 */
	private final String TAG = "MyRingFragment";

	private RequestQueue mReqQueue;
	private CallbackManager mCallbackManager;
	/**
	 * Set to true when the user confirms the Facebook login dialog and reset to false on each
	 * outcome of the login callback; checkFacebookLogin reads it.
	 */
	private boolean bProgressLogin = false;
	private Context mContext;
	/**
	 * Set only by the three-argument constructor and false otherwise; it decides whether the top
	 * bar gets a back control and whether clickBack does anything.
	 */
	private boolean isMessengerCall;
	/**
	 * Tab that the messenger main window opens on when the back control is tapped.
	 */
	private TabState messengerTabNum;
	private LinearLayout rlBackground;
	private RelativeLayout llFrameTop, llFrameBody, rlNoFriends;
	private LinearLayout llRecommendFriendsList;
	private View vClose, vHome, vFacebook, vContact, vFriends, vSetting;
	private ImageView ivProfile1, ivProfile2, ivProfile3, ivProfileMain;
	private TextView tvNickName, tvTodayTalk, tvFacebookCount, tvContactCount, tvFriendsCount;
	/**
	 * Latest image URLs for the member: filled by a successful setProfileInfo and rebuilt by
	 * switchProfile. It stays null until the first load succeeds, so every reader checks for null
	 * before passing URLs on.
	 */
	private UserDetail imageUrlList;
	/**
	 * Taken from the user detail result; it decides whether a tap on the contact row opens the
	 * contact list with certifiedPhoneNumber or asks the user to authenticate a phone first.
	 */
	private boolean isCertified;
	private String certifiedPhoneNumber;
	/**
	 * One-shot flag: when it is true, the next successful profile load sends the main image's file
	 * name to the messenger and clears the flag, so each set causes at most one push.
	 */
	private boolean sendMessengerImage;
	private Bundle mSavedInstanceState = null;
	/**
	 * Analytics funnel code passed to every event and every child fragment; it is saved in
	 * onSaveInstanceState and restored in onCreate when no constructor supplied it.
	 */
	private String middleCode = null;

	/**
	 * Arms the one-shot messenger image push performed inside setProfileInfo.
	 */
	public void setImageChange(boolean isChanged) {
		this.sendMessengerImage = isChanged;
	}

	public boolean isImageChange() {
		return sendMessengerImage;
	}

	public boolean isMessengerCall() {
		return isMessengerCall;
	}

	/**
	 * Sends back presses to the home handler only when the messenger opened this screen. vHome is
	 * created only in that case, so the guard also keeps performClick off a null view.
	 */
	public void clickBack() {
		if (isMessengerCall) vHome.performClick();
	}
	
	/**
	 * Leaves isMessengerCall false, so the top bar shows only the close control.
	 */
	public MyRingFragment(String middleCode) {
		this.middleCode = middleCode;
	}

	/**
	 * The framework uses this constructor when it recreates the fragment; middleCode then comes
	 * from the saved state in onCreate.
	 */
	public MyRingFragment() {
	}

	/**
	 * @param isMessengerCall
	 *            호출주체가 SDK인지 Messenger인지 분류
	 *            true : Messenger / false : Palmple
	 */
	public MyRingFragment(boolean isMessengerCall, TabState tabNum, String middleCode) {
        this.isMessengerCall = isMessengerCall;
		this.messengerTabNum = tabNum;
        this.middleCode = middleCode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		// A value given through a constructor wins; the saved value is used only when none was
		// passed.
		if (savedInstanceState != null && middleCode == null) {
			middleCode = savedInstanceState.getString("middleCode");
		}

		// The SDK is initialized before CallbackManager and LoginManager are used below.
		FacebookSdk.sdkInitialize(getContext());
		mReqQueue = Volley.newRequestQueue(getContext());
		mCallbackManager = CallbackManager.Factory.create();
		// Login results reach this callback only because onActivityResult forwards them to
		// mCallbackManager.
		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						bProgressLogin = false;
						StoveLogger.i(TAG, "Session Opened.");
						// After a successful login, asks for the current user's profile to obtain
						// the id and name that are stored and sent to the server.
						GraphRequest requestMe = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject user, GraphResponse graphResponse) {
										// A null user ends this path silently, without a toast.
										if (user != null) {
											try {
												String id = user.getString("id");
												String username = user.getString("name");
												Stove.setFacebookInfo(id, username);

												// The progress bar shown here is removed in both
												// outcomes of the loader below.
												StoveProgress.createProgressBar(mContext, true);
												OnLoadListener<BaseResult> onLoadListener = new OnLoadListener<BaseResult>() {

													@Override
													public void onLoadSuccess(BaseResult result) {
														StoveProgress.destroyProgressBar();
														// A null result or a non-zero return code removes
														// the progress bar but does not navigate.
														if (result != null) {
															if (result.getReturn_code() == 0) {
																StoveLogger.i(TAG, "SetFacebookId Success.");
																replaceFragment(
																		S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
																		new MyRingFacebookFragment(middleCode),
																		MyRingFragment.class.getName());
															}
														}
													}

													// Even when registering the id fails, the user is
													// still taken to the Facebook screen.
													@Override
													public void onLoadFail(int returnCode, String returnMessage) {
														StoveLogger.i(TAG, "SetFacebookId Fail.");
														StoveProgress.destroyProgressBar();
														replaceFragment(
																S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
																new MyRingFacebookFragment(middleCode),
																MyRingFragment.class.getName());
													}
												};
												// Sends the Facebook id to the server through
												// LoadManager; the listener above handles the reply.
												LoadTask loadTask = new SetFacebookIdLoader(getActivity(), id, onLoadListener);
												LoadManager.startLoad(loadTask);

											} catch (Exception e) {
												StoveLogger.e(TAG, "Facebook MeReqeust Parse Error.");
												StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
											}
										}
									}
								});
						requestMe.executeAsync();
					}

					@Override
					public void onError(FacebookException e) {
						// Error, cancel and success all clear the in-progress flag.
						bProgressLogin = false;
						StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
					}

					@Override
					public void onCancel() {
						bProgressLogin = false;
						StoveToast.showToast(mContext, "Facebook canceled.");
					}
				});
	}

	/**
	 * Treats any current access token as an open session and does not check whether it has
	 * expired.
	 */
	private boolean isSessionOpened() {
		AccessToken accToken = AccessToken.getCurrentAccessToken();
		if (accToken != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the funnel code available when the fragment is rebuilt through the no-argument
		// constructor.
		outState.putString("middleCode", middleCode);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Cancels pending loads before the views they would fill are released below.
		LoadManager.cancel();

		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		StoveUtils.unbindDrawables(rlBackground);
		StoveUtils.unbindDrawables(llRecommendFriendsList);

		// Drops the references to the old image views; a late image response then fails the
		// ivProfileMain comparison in loadImage, because equals on null is false.
		ivProfile1 = null;
		ivProfile2 = null;
		ivProfile3 = null;
		ivProfile3 = null;
		ivProfileMain = null;
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRing onCreate()");
		// The layout id is resolved at runtime by name through S.getLayoutId.
		View v = inflater.inflate(S.getLayoutId(mContext, Presto.getSRes("1D957CECF6EAA77C640EBB9CD653F1AC")), container, false);

		layoutInit(v);

		// Records funnel step "13" each time the view is created.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "13"), AnalysisWrapper.ResultCode.Success);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRing onActivityCreated()");
		// Starts the profile load first, then the recommended list, then shows the background; the
		// counters follow below.
		setProfileInfo();
		setRecommendFriendsList();
		rlBackground.setVisibility(View.VISIBLE);

		//Get Facebook Friends 
		if (isSessionOpened()) {
			// Refreshes the stored Facebook id and name first, because the messenger count request
			// reads Stove.getFacebookId.
			GraphRequest requestMe = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject user, GraphResponse graphResponse) {
					if (user != null) {
						try {
							String id = user.getString("id");
							String username = user.getString("name");
							Stove.setFacebookInfo(id, username);

							// Without the messenger flag the Facebook count text is left unset on
							// this path.
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								StoveProgress.createProgressBar(mContext, false);
								MessengerBridge.getInstance().getSocialCount(mContext, SocialType.FACEBOOK, Stove.getFacebookId(), new WorkResultListener<Integer>() {
									@Override
									public void onResult(Integer object) {
										if (mContext != null) {
											StoveProgress.destroyProgressBar();
											tvFacebookCount.setText(String.valueOf(object));
										}
									}

									@Override
									public void onFail(int errorCode, String errorMsg) {
										if (mContext != null) {
											StoveProgress.destroyProgressBar();
											tvFacebookCount.setText("0");
										}
									}
								});
							}

						} catch (JSONException e) {
							StoveLogger.e(TAG, "GraphRequest MeRequest Parse Error");
							StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
						}

					} else {
						StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
					}
				}
			});
			requestMe.executeAsync();
		} else {
			// With no token the Facebook count shows 0 right away.
			tvFacebookCount.setText("0");
		}

		// The friend count is keyed by the member number converted to a string; without the
		// messenger flag the text is left unset.
		if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			StoveProgress.createProgressBar(getActivity(), false);
			MessengerBridge.getInstance().searchFriendCount(mContext, String.valueOf(Stove.getMemberNo()), new WorkResultListener<Integer>() {
				@Override
				public void onResult(Integer object) {
					if (mContext != null) {
						StoveProgress.destroyProgressBar();
						tvFriendsCount.setText(String.valueOf(object));
					}
				}

				@Override
				public void onFail(int errorCode, String errorMsg) {
					if (mContext != null) {
						StoveProgress.destroyProgressBar();
						tvFriendsCount.setText("0");
					}
				}
			});
		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the top bar in a 660 by 75 design space given to ScalableLayout; the four numbers in
	 * each addView place a child within that space.
	 */
	private ScalableLayout drawFrameTop() {
		float screen_width = 660f;
		float screen_height = 75f;

		ScalableLayout slTop = new ScalableLayout(mContext, screen_width, screen_height);

		// This icon only draws the close sign; the tap target is the wider transparent vClose
		// added later over the same corner.
		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slTop.addView(ivClose, 605, 22, 30, 30);

		ImageView ivHome = new ImageView(mContext);
		// The back control and its 110 by 75 tap area exist only for messenger calls; for SDK
		// calls vHome stays null.
		if (isMessengerCall) {
			vHome = new View(mContext);
			vHome.setClickable(true);
			slTop.addView(vHome, 0, 0, 110, 75);
			vHome.setOnClickListener(onClickListener);

			ivHome.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
			slTop.addView(ivHome, 25, 22, 31, 31);
		}

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, Presto.getSRes("8371094594028F6A86E5A67C4337BA43E95711F93DFAB5092139C6F20AA052EE")));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slTop.addView(tvTitle, 185, 13, 300, 40);
		// The text size is given in the layout's design units, so it scales together with the bar.
		slTop.setScale_TextSize(tvTitle, 32f);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);

		return slTop;
	}

	/**
	 * Builds the body in a 660 by 432 design space: pictures, nickname and status on the left, and
	 * three counter rows plus a settings entry on the right, each with its own transparent tap
	 * area.
	 */
	private ScalableLayout drawFrameBody() {
		float screen_width = 660f;
		float screen_height = 432f;

		ScalableLayout slBody = new ScalableLayout(mContext, screen_width, screen_height);

		// The three thumbnails are stacked at y 53, 123 and 193, a step of 70 units; tapping one
		// asks the server to switch that slot with the main picture.
		ivProfile1 = new ImageView(mContext);
		ivProfile1.setClickable(true);
		ivProfile1.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile1, 55, 53, 60, 60);

		ivProfile2 = new ImageView(mContext);
		ivProfile2.setClickable(true);
		ivProfile2.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile2, 55, 123, 60, 60);

		ivProfile3 = new ImageView(mContext);
		ivProfile3.setClickable(true);
		ivProfile3.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile3, 55, 193, 60, 60);

		// The 200 by 200 main picture; loadImage also blurs its bitmap into the body background.
		ivProfileMain = new ImageView(mContext);
		ivProfileMain.setClickable(true);
		ivProfileMain.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfileMain, 130, 53, 200, 200);

		tvNickName = new TextView(mContext);
		tvNickName.setTextColor(Color.WHITE);
		tvNickName.setMaxLines(1);
		tvNickName.setSingleLine(true);
		tvNickName.setEllipsize(TruncateAt.END);
		tvNickName.setGravity(Gravity.CENTER);
		tvNickName.setIncludeFontPadding(false);
		slBody.addView(tvNickName, 30, 275, 330, 40);
		slBody.setScale_TextSize(tvNickName, 35f);

		ImageView todayTalkBG = new ImageView(mContext);
		todayTalkBG.setBackgroundResource(S.getDrawableId(mContext, "home_today_talk"));
		todayTalkBG.setScaleType(ScaleType.FIT_XY);
		slBody.addView(todayTalkBG, 42, 320, 308, 70);

		tvTodayTalk = new TextView(mContext);
		tvTodayTalk.setTextColor(Color.WHITE);
		tvTodayTalk.setMaxLines(1);
		tvTodayTalk.setSingleLine(true);
		tvTodayTalk.setEllipsize(TruncateAt.END);
		tvTodayTalk.setGravity(Gravity.CENTER);
		tvTodayTalk.setIncludeFontPadding(false);
		slBody.addView(tvTodayTalk, 56, 349, 280, 30);
		slBody.setScale_TextSize(tvTodayTalk, 22f);

		//right side
		View vRightLine = new View(mContext);
		vRightLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vRightLine, 400, 53, 223, 5);
		StoveUtils.setAlpha(vRightLine, 0.5f);

		ImageView ivFacebook = new ImageView(mContext);
		ivFacebook.setImageResource(S.getDrawableId(mContext, "home_btn_icon4"));
		slBody.addView(ivFacebook, 420, 80, 26, 34);

		tvFacebookCount = new TextView(mContext);
		tvFacebookCount.setTextColor(Color.WHITE);
		tvFacebookCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvFacebookCount.setIncludeFontPadding(false);
		slBody.addView(tvFacebookCount, 470, 72, 150, 50);
		slBody.setScale_TextSize(tvFacebookCount, 30f);

		ImageView ivFacebookArrow = new ImageView(mContext);
		ivFacebookArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivFacebookArrow, 585, 86, 18, 22);

		// The row's tap area spans y 58 to 122 and is added after the icon and count, so it lies
		// over them and receives the touches.
		vFacebook = new View(mContext);
		vFacebook.setClickable(true);
		slBody.addView(vFacebook, 400, 58, 223, 64);

		View vFacebookBottomLine = new View(mContext);
		vFacebookBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vFacebookBottomLine, 402, 136, 220, 1);
		StoveUtils.setAlpha(vFacebookBottomLine, 0.5f);

		ImageView ivContact = new ImageView(mContext);
		ivContact.setImageResource(S.getDrawableId(mContext, "home_btn_icon5"));
		slBody.addView(ivContact, 416, 159, 32, 32);

		tvContactCount = new TextView(mContext);
		tvContactCount.setTextColor(Color.WHITE);
		tvContactCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvContactCount.setIncludeFontPadding(false);
		slBody.addView(tvContactCount, 470, 150, 150, 50);
		slBody.setScale_TextSize(tvContactCount, 30f);

		ImageView ivContactArrow = new ImageView(mContext);
		ivContactArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivContactArrow, 585, 164, 18, 22);

		// Contact row tap area, from y 139 to 203, placed above the row's icon and count.
		vContact = new View(mContext);
		vContact.setClickable(true);
		slBody.addView(vContact, 400, 139, 223, 64);

		View vContactBottomLine = new View(mContext);
		vContactBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vContactBottomLine, 402, 212, 220, 1);
		StoveUtils.setAlpha(vContactBottomLine, 0.5f);

		ImageView ivFriends = new ImageView(mContext);
		ivFriends.setImageResource(S.getDrawableId(mContext, "home_btn_icon1"));
		slBody.addView(ivFriends, 416, 235, 32, 32);

		tvFriendsCount = new TextView(mContext);
		tvFriendsCount.setTextColor(Color.WHITE);
		tvFriendsCount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvFriendsCount.setIncludeFontPadding(false);
		slBody.addView(tvFriendsCount, 470, 228, 150, 50);
		slBody.setScale_TextSize(tvFriendsCount, 30f);

		ImageView ivFriendsArrow = new ImageView(mContext);
		ivFriendsArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivFriendsArrow, 585, 242, 18, 22);

		// Friends row tap area, from y 217 to 281.
		vFriends = new View(mContext);
		vFriends.setClickable(true);
		slBody.addView(vFriends, 400, 217, 223, 64);

		View vFriendsBottomLine = new View(mContext);
		vFriendsBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vFriendsBottomLine, 402, 290, 220, 1);
		StoveUtils.setAlpha(vFriendsBottomLine, 0.5f);

		ImageView ivSetting = new ImageView(mContext);
		ivSetting.setImageResource(S.getDrawableId(mContext, "home_icon_setting"));
		slBody.addView(ivSetting, 402, 345, 32, 32);

		TextView tvSetting = new TextView(mContext);
		tvSetting.setText(S.getString(mContext, Presto.getSRes("DFB2CE8FF2092B691F19D703B89FBDF0C36A320B68A6D52CCF1DB825B7FD8173564725A9CF0CE28ED777B206965F1A34")));
		tvSetting.setTextColor(Color.WHITE);
		tvSetting.setGravity(Gravity.LEFT);
		tvSetting.setIncludeFontPadding(false);
		tvSetting.setTypeface(Typeface.DEFAULT_BOLD);
		slBody.addView(tvSetting, 445, 345, 180, 30);
		slBody.setScale_TextSize(tvSetting, 26f);

		// Settings tap area, slightly larger than its icon and label.
		vSetting = new View(mContext);
		vSetting.setClickable(true);
		slBody.addView(vSetting, 402, 340, 190, 70);

		return slBody;
	}

	/**
	 * Must run after inflation: drawFrameTop and drawFrameBody create the views that get listeners
	 * below; vHome already got its listener in drawFrameTop.
	 */
	private void layoutInit(View v) {
		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("F52B133E7712442A447E28FFAF86E51F4B8101E1C54E44A2BAC5E579AB7554AF")));
		// Sets one view in the layout to 17 percent opacity.
		StoveUtils.setAlpha(v.findViewById(S.getIdsId(mContext, Presto.getSRes("42A32ED146A709FE29407CA607D047621532A6892BC71C4F63457813837129AC"))), 0.17f);
		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("95B9AA20F5EC7738CB418EEBD1537C28")));
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("6193695A0DB566CB6692087FA4684D0C81D6BF1199E48A20AFF99FBADE71912F")));
		llFrameBody.addView(drawFrameBody());

		rlNoFriends = (RelativeLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("06203BA017D7FBE444FB093D28E0AFC9A4642189A3F63E9DFE531C0DB7B6A638")));

		ScalableLayout slNoFriends = new ScalableLayout(mContext, 660, 149);
		TextView tvNoFriendsContent = new TextView(mContext);
		// Converts the styled string resource to HTML and back into a Spanned, then removes its
		// line breaks before display.
		Spanned string = Html.fromHtml(Html.toHtml(new SpannedString(getResources().getText(S.getStringId(mContext, Presto.getSRes("03D7C6670FDFE89BB7687FF35202FC6C679383EC6FC0480ACFAB86F5C83C3685"))))));
		tvNoFriendsContent.setText(StoveUtils.removeNewLine(string));
		tvNoFriendsContent.setGravity(Gravity.CENTER);
		tvNoFriendsContent.setBackgroundColor(Color.WHITE);
		slNoFriends.addView(tvNoFriendsContent, 0, 0, 660, 149);
		slNoFriends.setScale_TextSize(tvNoFriendsContent, 30f);
		rlNoFriends.addView(slNoFriends);

		ivProfile1.setOnClickListener(onClickListener);
		ivProfile2.setOnClickListener(onClickListener);
		ivProfile3.setOnClickListener(onClickListener);
		ivProfileMain.setOnClickListener(onClickListener);

		vClose.setOnClickListener(onClickListener);
		vFacebook.setOnClickListener(onClickListener);
		vContact.setOnClickListener(onClickListener);
		vFriends.setOnClickListener(onClickListener);
		vSetting.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);

		// Looked up last, because only the asynchronous recommended-list callback uses it.
		llRecommendFriendsList = (LinearLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("B063221A777789F2D98B7088E3A26283618618862641CA012385A2F35A70CD4A")));
	}

	/**
	 * Fills the recommended strip from the messenger; this happens only when the messenger flag is
	 * set, and otherwise the strip is left as laid out.
	 */
	private void setRecommendFriendsList() {
		if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			StoveProgress.createProgressBar(mContext, false);
			MessengerBridge.getInstance().getRecommendFriendList(mContext, new WorkResultListener<ArrayList<BaseRosterModel>>() {

				@Override
				public void onResult(ArrayList<BaseRosterModel> object) {
					if (mContext != null) {
						// One or more friends shows the strip and hides the placeholder; an empty
						// list does the reverse.
						if (object.size() >= 1) {
							rlNoFriends.setVisibility(View.GONE);
							llRecommendFriendsList.setVisibility(View.VISIBLE);

							Iterator<BaseRosterModel> it = object.iterator();

							LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							while (it.hasNext()) {
								BaseRosterModel oneFriend = it.next();

								LinearLayout rlCell = new LinearLayout(mContext);
								LinearLayout inflaterView = (LinearLayout) inflater.inflate(
										S.getLayoutId(mContext, Presto.getSRes("8314CDF3F915A52123ADE5A5F89BE7A29A3E9923888A17EA4EC5A804AF5ACE2C")), null);
								inflaterView.setClickable(true);
								// Each cell is 110 by 150 design units: an 80 by 80 picture at
								// (14, 19) with one line of name below it.
								ScalableLayout slCellBody = new ScalableLayout(mContext, 110, 150);
								ImageView ivProfileImg = new ImageView(mContext);

								TextView tvFriendsNickName = new TextView(mContext);
								tvFriendsNickName.setEllipsize(TruncateAt.END);
								tvFriendsNickName.setMaxLines(1);
								tvFriendsNickName.setSingleLine(true);
								tvFriendsNickName.setGravity(Gravity.CENTER);
								tvFriendsNickName.setTextColor(Color.parseColor("#65635f"));
								tvFriendsNickName.setText(oneFriend.getDisplayName());
								slCellBody.addView(ivProfileImg, 14, 19, 80, 80);
								slCellBody.addView(tvFriendsNickName, 0, 107, 110, 26);
								slCellBody.setScale_TextSize(tvFriendsNickName, 21f);

								// The click handler reads the friend back from this tag instead of
								// from the loop variable.
								inflaterView.setTag(oneFriend);

								inflaterView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										replaceFragment(
												S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
												new MyRingFriendFragment((BaseRosterModel) v.getTag(), imageUrlList == null ? null : imageUrlList.getProfile_img_url_first_s(), middleCode), MyRingFragment.class.getName());
									}
								});

								inflaterView.addView(slCellBody);
								llRecommendFriendsList.addView(inflaterView);

								// A friend without a URL gets the blank picture; otherwise the
								// same blank picture is used as the fallback if loading fails.
								if (StoveUtils.isNull(oneFriend.getProfileUrl())) {
									ivProfileImg.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
								} else {
									loadImage(ivProfileImg, oneFriend.getProfileUrl(), S.getDrawableId(mContext, "home_pic_blank"));
								}

							}
							StoveProgress.destroyProgressBar();
						} else {
							rlNoFriends.setVisibility(View.VISIBLE);
							llRecommendFriendsList.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFail(int errorCode, String errorMsg) {
					if (mContext != null) {
						rlNoFriends.setVisibility(View.VISIBLE);
						llRecommendFriendsList.setVisibility(View.GONE);
						StoveProgress.destroyProgressBar();
					}
				}

			});
		}
	}

	/**
	 * Loads the member's details from the server and fills the nickname, pictures, status and
	 * contact count; on a token error it refreshes the token and calls itself again.
	 */
	private void setProfileInfo() {
		StoveProgress.createProgressBar(mContext, false);
		OnLoadListener<UserDetailResult> onLoadListener = new OnLoadListener<UserDetailResult>() {

			@Override
			public void onLoadSuccess(UserDetailResult result) {
				StoveProgress.destroyProgressBar();
				// A null result shows an error toast and leaves the views as they are.
				if(result == null){
					StoveToast.showToast(mContext, S.getStringId(mContext, Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160CD1EB1E95C8ECF9CEA8003DF27761EE8A")));
					return;
				}
				if (result.getReturn_code() == 0) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.Success);
					UserDetail data = result.getUser_detail();
					tvNickName.setText(data.getNickname());
					// Kept for the settings, viewer and friend screens, which need the image URLs.
					imageUrlList = result.getUser_detail();

					if (sendMessengerImage && StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						sendMessengerImage = false;
						final String imgUrl = data.getProfile_img_url_first_s();
						if (!StoveUtils.isNull(imgUrl)) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Only the last path segment is sent; for example,
									// "a/b/pic.jpg" becomes "pic.jpg". The call runs on a new
									// thread, off the UI thread.
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
								}
							}).start();
						}
					}

					// Each slot follows one rule: with no URL it shows the blank picture and
					// cannot be clicked, so an empty slot can never be switched to main.
					if (StoveUtils.isNull(data.getProfile_img_url_second_b())) {
						ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
						ivProfile1.setClickable(false);
					} else {
						ivProfile1.setClickable(true);
						loadImage(ivProfile1, data.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));

					}

					if (StoveUtils.isNull(data.getProfile_img_url_third_b())) {
						ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
						ivProfile2.setClickable(false);
					} else {
						ivProfile2.setClickable(true);
						loadImage(ivProfile2, data.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(data.getProfile_img_url_fourth_b())) {
						ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
						ivProfile3.setClickable(false);
					} else {
						ivProfile3.setClickable(true);
						loadImage(ivProfile3, data.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					// The main picture has no isNull check here; loadImage falls back to the blank
					// picture itself when the URL is empty.
					loadImage(ivProfileMain, data.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));

					// An empty status message shows a default string instead.
					if (StoveUtils.isNull(data.getStatus_message())) {
						tvTodayTalk.setText(S.getString(mContext, Presto.getSRes("1A0ED35ABDEEAEF4E6A43AF1BEADC11F19CE63597F1D785CBF766ADB3D0FCEEA")));
					} else {
						tvTodayTalk.setText(data.getStatus_message());
					}

					// certified info
					isCertified = result.isIs_certified_sms();
					if (isCertified) {
						certifiedPhoneNumber = result.getCertified_phone_number();
						if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
							MessengerBridge.getInstance().getSocialCount(mContext, SocialType.CONTACT, null, new WorkResultListener<Integer>() {

								@Override
								public void onResult(Integer object) {
									if (mContext != null) {
										tvContactCount.setText(String.valueOf(object));
									}
								}

								@Override
								public void onFail(int errorCode, String errorMsg) {
									if (mContext != null) {
										tvContactCount.setText("0");
									}
								}
							});
						} else {
							tvContactCount.setText("0");
						}

					} else {
						tvContactCount.setText("0");
					}
				} else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.AccessTokenInvalid);
					StoveCore.refreshAccessToken(mContext, new StoveCoreInterface.OnRefreshAccessTokenCallback() {

						@Override
						public void onComplete(int returnCode, String returnMessage, String newAccessToken) {
							if (returnCode == 0 && !StoveUtils.isNull(newAccessToken)) {
								setProfileInfo();
							} else {
								// A failed refresh shows only a developer toast with code 40000.
								StoveToast.showDevToast(mContext, "UserDetail", 40000, "Session Error. Check Platform Server.");
							}
						}
					});
				} else {
					// Any other return code is logged as a server error and shown with its code
					// and message.
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.ServerError);
					StoveToast.showToast(mContext, "Network returnCode : " + result.getReturn_code() + " returnMessage : " + result.getReturn_message());
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				// A transport failure records a network error and logs it, without a toast.
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "14"), AnalysisWrapper.ResultCode.NetworkError);
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
			}
		};

		// The member number is sent as a string.
		LoadTask loadTask = new UserDetailLoader(getActivity(), String.valueOf(Stove.getMemberNo()), onLoadListener);
		LoadManager.startLoad(loadTask);
	}

	/**
	 * Rebuilds imageUrlList from a profile-switch reply and redraws the four pictures. Only the
	 * eight image URLs are copied; no other field of the new UserDetail is set here.
	 */
	private void switchProfile(SwitchProfileResult result) {
		if (imageUrlList != null) {
			imageUrlList = null;
		}
		imageUrlList = new UserDetail();
		imageUrlList.setProfile_img_url_first_b(result.getProfile_img_url_first_b());
		imageUrlList.setProfile_img_url_first_s(result.getProfile_img_url_first_s());

		imageUrlList.setProfile_img_url_second_b(result.getProfile_img_url_second_b());
		imageUrlList.setProfile_img_url_second_s(result.getProfile_img_url_second_s());

		imageUrlList.setProfile_img_url_third_b(result.getProfile_img_url_third_b());
		imageUrlList.setProfile_img_url_third_s(result.getProfile_img_url_third_s());

		imageUrlList.setProfile_img_url_fourth_b(result.getProfile_img_url_fourth_b());
		imageUrlList.setProfile_img_url_fourth_s(result.getProfile_img_url_fourth_s());

		// Uses the same empty-slot rule as setProfileInfo, so the clickability of each thumbnail
		// follows the new URLs.
		if (StoveUtils.isNull(result.getProfile_img_url_second_b())) {
			ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			ivProfile1.setClickable(false);
		} else {
			ivProfile1.setClickable(true);
			loadImage(ivProfile1, result.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));

		}

		if (StoveUtils.isNull(result.getProfile_img_url_third_b())) {
			ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			ivProfile2.setClickable(false);
		} else {
			ivProfile2.setClickable(true);
			loadImage(ivProfile2, result.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
		}

		if (StoveUtils.isNull(result.getProfile_img_url_fourth_b())) {
			ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
			ivProfile3.setClickable(false);
		} else {
			ivProfile3.setClickable(true);
			loadImage(ivProfile3, result.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
		}

		loadImage(ivProfileMain, result.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));
	}

	/**
	 * Starts an asynchronous token refresh only when a token exists, a login is in progress and
	 * that token has expired.
	 */
	private void checkFacebookLogin() {
		AccessToken accToken = AccessToken.getCurrentAccessToken();
		if (accToken != null && bProgressLogin && accToken.isExpired()) {
			AccessToken.refreshCurrentAccessTokenAsync();
		}
	}

	/**
	 * One listener shared by every tappable view; it picks a branch by comparing the tapped view
	 * with the fields by identity.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vClose) {
				finish();
			} else if (v == vHome) {
				if (isMessengerCall) {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "21"), AnalysisWrapper.ResultCode.Success);
                        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                            // Opens the messenger on the saved tab. On close, if the closing view
                            // carries a roster tag, the roster is turned into JSON and
                            // StoveActivity is launched with it and the tab number; without a
                            // roster the screen is finished.
                            MessengerBridge.getInstance().openMessengerMainWindow(StoveShare.getMainContext(), true, messengerTabNum, new ViewCloseListener() {
                                @Override
                                public void onClose(View v) {
                                    StoveLogger.e(TAG, "onClose() vHome");
                                    if ((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")) != null) {
                                        String roster = StoveGson.gson.toJson((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")));
                                        Intent i = new Intent(v.getContext(), StoveActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.putExtra("PalmpleUI_Number", 19);
                                        i.putExtra("palmple_message", roster);
                                        i.putExtra("palmple_tab", ((TabState) v.getTag(S.getIdsId(v.getContext(), "tab"))).getNumber());
                                        v.getContext().startActivity(i);
                                    } else {
                                        finish();
                                    }
                                }

                                @Override
                                public void onBack(View v) {
                                    StoveLogger.e(TAG, "onBack() vHome");
                                }
                            });
                        }
					}
					// Runs right after the messenger window is requested, whether or not the
					// messenger flag is set.
					finish();
				}
			} else if (v == ivProfile1) {
				// Thumbnails one, two and three send slots 2, 3 and 4, matching the second, third
				// and fourth URLs they display.
				requestSwitchProfile(getActivity(), 2, new OnLoadListener<SwitchProfileResult>() {

					@Override
					public void onLoadSuccess(SwitchProfileResult result) {
						StoveProgress.destroyProgressBar();
						// On success, records step 15, redraws the pictures and sends the new main
						// image's file name to the messenger, this time on the calling thread.
						if (result != null && result.getReturn_code() == 0) {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "15"), AnalysisWrapper.ResultCode.Success);
							StoveToast.showDevToast(mContext, "Switch Profile", 0, "Success.");
							switchProfile(result);
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								String imgUrl = result.getProfile_img_url_first_s();
								if (!StoveUtils.isNull(imgUrl)) {
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
								}
							}
						} else {
							// A null result or a non-zero code is logged as a server error.
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "15"), AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(mContext, "Switch Profile", -1, "Fail to switch profile");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "15"), AnalysisWrapper.ResultCode.NetworkError);
						StoveProgress.destroyProgressBar();
						StoveToast.showDevToast(mContext, "Switch Profile", returnCode, returnMessage);
					}
				});
			} else if (v == ivProfile2) {
				// Same flow as the first thumbnail, for slot 3, with funnel step 16.
				requestSwitchProfile(getActivity(), 3, new OnLoadListener<SwitchProfileResult>() {

					@Override
					public void onLoadSuccess(SwitchProfileResult result) {
						StoveProgress.destroyProgressBar();
						if (result != null && result.getReturn_code() == 0) {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "16"), AnalysisWrapper.ResultCode.Success);
							StoveToast.showDevToast(mContext, "Switch Profile", 0, "Success.");
							switchProfile(result);
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								String imgUrl = result.getProfile_img_url_first_s();
								if (!StoveUtils.isNull(imgUrl)) {
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
								}
							}
						} else {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "16"), AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(mContext, "Switch Profile", -1, "Fail to switch profile");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "16"), AnalysisWrapper.ResultCode.NetworkError);
						StoveProgress.destroyProgressBar();
						StoveToast.showDevToast(mContext, "Switch Profile", returnCode, returnMessage);
					}
				});
			} else if (v == ivProfile3) {
				// Same flow for slot 4, with funnel step 17.
				requestSwitchProfile(getActivity(), 4, new OnLoadListener<SwitchProfileResult>() {

					@Override
					public void onLoadSuccess(SwitchProfileResult result) {
						StoveProgress.destroyProgressBar();
						if (result != null && result.getReturn_code() == 0) {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "17"), AnalysisWrapper.ResultCode.Success);
							StoveToast.showDevToast(mContext, "Switch Profile", 0, "Success.");
							switchProfile(result);
							if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
								String imgUrl = result.getProfile_img_url_first_s();
								if (!StoveUtils.isNull(imgUrl)) {
									String[] url = imgUrl.split("/");
									MessengerBridge.getInstance().updateUserPlatformInfo(getActivity(), null, url[url.length - 1]);
								}
							}
						} else {
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "17"), AnalysisWrapper.ResultCode.ServerError);
							StoveToast.showDevToast(mContext, "Switch Profile", -1, "Fail to switch profile");
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "17"), AnalysisWrapper.ResultCode.ServerError);
						StoveProgress.destroyProgressBar();
						StoveToast.showDevToast(mContext, "Switch Profile", returnCode, returnMessage);
					}
				});
			} else if (v == vSetting) {
				// Replaces the container with settings and puts this screen on the back stack,
				// passing the main large URL (null before the first load) and the nickname and
				// status text currently shown.
				getFragmentManager().beginTransaction()
						.replace(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
								new MyRingSettingFragment(imageUrlList == null ? null : imageUrlList.getProfile_img_url_first_b(), tvNickName.getText().toString(), tvTodayTalk.getText().toString(), middleCode),
								MyRingSettingFragment.class.getName()).addToBackStack(MyRingFragment.class.getName())
						.commit();
			} else if (v == vFriends) {
				// Opens the messenger on the Friend tab and handles its close the same way as the
				// back control; finish runs whether or not the flag is set.
				if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
					AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "21"), AnalysisWrapper.ResultCode.Success);
					MessengerBridge.getInstance().openMessengerMainWindow(StoveShare.getMainContext(), true, TabState.Friend, new ViewCloseListener() {
						@Override
						public void onClose(View v) {
							StoveLogger.e(TAG, "onClose() friends");
							if ((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")) != null) {
								String roster = StoveGson.gson.toJson((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")));
								Intent i = new Intent(v.getContext(), StoveActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("PalmpleUI_Number", 19);
								i.putExtra("palmple_message", roster);
								i.putExtra("palmple_tab", ((TabState) v.getTag(S.getIdsId(v.getContext(), "tab"))).getNumber());
								v.getContext().startActivity(i);
							} else {
								finish();
							}
						}

						@Override
						public void onBack(View v) {
							StoveLogger.e(TAG, "onBack() friends");
						}
					});
				}
				finish();
			} else if (v == vContact) {
				// A certified member goes straight to contacts with the stored number and the
				// current main picture; otherwise a dialog that cannot be cancelled offers phone
				// authentication or dismissal.
				if (isCertified) {
					replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
							new MyRingContactFragment(certifiedPhoneNumber, ivProfileMain.getDrawable(), middleCode),
							MyRingFragment.class.getName());
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(S.getString(mContext, Presto.getSRes("EAFEBDCF0CF2A4B8AD2470FF847D25233E27CA7CEEC5082F6E47FB975D08300CBBE7A978736290D9D8F82E073BB97E0B")));
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(mContext, Presto.getSRes("EAFEBDCF0CF2A4B8AD2470FF847D25233E27CA7CEEC5082F6E47FB975D08300C3420EF110B6ED0ED4201C419B2F4C27E1181BDDA418AC6A8AEEFA9ED9D446B38")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
											new AuthPhoneFragment(ivProfileMain.getDrawable(), middleCode), MyRingFragment.class.getName());
								}
							}).setNegativeButton(S.getStringId(mContext, Presto.getSRes("EAFEBDCF0CF2A4B8AD2470FF847D25233E27CA7CEEC5082F6E47FB975D08300C3420EF110B6ED0ED4201C419B2F4C27E6109D7A9F94753218630B82643E91ACC")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					builder.show();
				}

			} else if (v == ivProfileMain) {
				// The viewer is added on top of this screen, not put in its place, and receives
				// imageUrlList, which may still be null.
				addFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new ViewerFragment(imageUrlList, middleCode),
						MyRingFragment.class.getName());
			} else if (v == vFacebook) {
				// With a token, refreshes the stored Facebook id and name and then opens the
				// Facebook screen; without one, asks the user before starting a login.
				if (isSessionOpened()) {
					GraphRequest requestMe = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject user, GraphResponse graphResponse) {
							if (user != null) {
								try {
									String id = user.getString("id");
									String username = user.getString("name");
									Stove.setFacebookInfo(id, username);
									replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
											new MyRingFacebookFragment(middleCode), MyRingFragment.class.getName());
								} catch (Exception e) {
									StoveLogger.e(TAG, "Facebook MyRequest Parse Error.");
									StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
								}
							} else {
								StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
							}
						}
					});
					requestMe.executeAsync();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(S.getString(mContext, Presto.getSRes("8AE16EE75B77D6F79053100E499E2298D6B9F8D9CB865955997FD40BD198BDA1095991917F812C9B2184D60D88BA289D")));
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(mContext, Presto.getSRes("8AE16EE75B77D6F79053100E499E22989B6BBBC8BFCAD2CDE5C7879970AC7046A2C99B5761E8CDD28D952906E14DF881")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// The refresh is asynchronous, so the null check just after it
									// still sees the old token state and starts the
									// read-permission login when no token was present.
									bProgressLogin = true;
									AccessToken accToken = AccessToken.getCurrentAccessToken();
									if (accToken == null) {
										AccessToken.refreshCurrentAccessTokenAsync();
									}
									if (AccessToken.getCurrentAccessToken() == null) {
										LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email", "user_friends"));
									}
									// With the flag just set, this refreshes the token only if one
									// exists and has expired.
									checkFacebookLogin();
								}
							}).setNegativeButton(
							S.getStringId(mContext, Presto.getSRes("8AE16EE75B77D6F79053100E499E22989B6BBBC8BFCAD2CDE5C7879970AC7046DCBAFBD08C630C66453A7B36CC674BF4")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwarding the result lets the login callback registered in onCreate receive the login
		// outcome.
		mCallbackManager.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onPause() {
		// The background is hidden while paused and shown again in onResume.
		if (rlBackground != null) {
			rlBackground.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (rlBackground != null) {
			rlBackground.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels every image request queued by loadImage, since they all carry TAG.
		mReqQueue.cancelAll(TAG);
		super.onDestroy();
	}

	/**
	 * Shows defDrawable for a null or empty URL and on any load error; otherwise it fetches the
	 * bitmap through the shared queue.
	 */
	private void loadImage(final ImageView iv, final String imageUrl, final int defDrawable) {
		if (TextUtils.isEmpty(imageUrl)) {
			iv.setImageResource(defDrawable);
		} else {
			// Zero width and height tell Volley's ImageRequest not to scale the decoded bitmap
			// down.
			int width = 0;
			int height = 0;

			ImageRequest req = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					iv.setImageBitmap(response);
					// Only the main picture also becomes the body background, blurred with radius
					// 60.
					if (iv.equals(ivProfileMain)) {
						llFrameBody.setBackgroundDrawable(StoveUtils.BitmapToDrawable(mContext, StoveBlur.fastblur(mContext, response, 60)));
					}
				}
			}, width, height, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					iv.setImageResource(defDrawable);
				}
			});
			req.setTag(TAG);
			mReqQueue.add(req);
		}
	}
}
