/*
 * Shows another member's profile screen and builds every view in code. The screen has a top bar
 * with close and back areas, a body with one large and three small profile images, the nickname,
 * the status message, and rows for friends, games and talk, plus a horizontal strip that lists
 * that member's friends page by page. onCreateView calls layoutInit, which builds the frames,
 * wires one shared click listener and starts three separate loads: searchMember for the game
 * count, UserDetailLoader for the profile, and searchFriendCount, which then requests the first
 * friend page. Later pages are requested when the scroll view posts message 11111 to
 * myringHandler, capped by pageTotalCount. Images go through a per-view Volley queue whose
 * requests carry TAG, so onDestroyView can cancel them all at once.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenvozo.messenger.listener.ViewCloseListener;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.state.OpenRoomType;
import com.fenvozo.messenger.state.RoomType;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.messenger.state.TabState;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.UserDetailLoader;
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
import com.fenvozo.stovesdkcore.view.StoveHoriScrollView;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.List;

/**
 * The constructor used sets the mode. With isMessengerCall, back reopens the messenger main
 * window. With isSocial, back returns through the activity. With neither, the back area shows the
 * previous profile image and goes to the first menu.
 */
public class MyRingFriendFragment extends StoveCoreFragment {

	/**
	 * Used both as the log tag and as the Volley request tag, so cancelAll(TAG) in onDestroyView
	 * reaches every request made by loadImage.
	 */
	private final String TAG = "MyRingFriendFragment";

	private RelativeLayout llFrameTop, llFrameBody;

	private ImageView ivProfileMain, ivProfile1, ivProfile2, ivProfile3, ivFriendsArrow, ivFriendsAdd, ivTalk;
	private TextView tvNickName, tvTodayTalk, tvFriendsCount, tvTalk, tvGameCount;
	/**
	 * rosterModel is the member being shown and comes from the constructor. newRosterModel stays
	 * null until searchMember returns a result, and the game list tap needs both to be set.
	 */
	private BaseRosterModel rosterModel, newRosterModel;
	private LinearLayout llRecommendFriendsList, rlBackground;
	/**
	 * Holds the whole UserDetail from the profile load and is handed to ViewerFragment when the
	 * large image is tapped; it is null until that load succeeds with return code 0.
	 */
	private UserDetail imageUrlList;
	/**
	 * beforeProfileImageUrl fills the home icon in the default mode, is filled from the first
	 * profile image if no value was given, and is passed on to the friend-of-friend screen.
	 */
	private String middleCode, beforeProfileImageUrl;
	private TabState messengerTabNum;
	private boolean isMessengerCall, isSocial;
	private View vAddFriend, vClose, vGameList, vTalk, vHome;
	private Context mContext;
	private RequestQueue mReqQueue;
	private StoveHoriScrollView hsvFriendsScroll;
	/**
	 * Counts the pages already requested; loadingList increments it before each request, so the
	 * first request asks for page 1.
	 */
	private int pageCount = 0;
	private int pageTotalCount;
	private int totalFriendsCount;
	private RelativeLayout rlNoFriends;

	// 가로 스크롤 뷰에서 보내는 메시지를 받아 다음 페이지의 친구 목록을 불러온다
	private Handler myringHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;

			// Only what == 11111 is handled, and only while pages remain. With 37 friends
			// pageTotalCount is 4, so after pages 1 to 4 have been requested pageCount is 4 and
			// further messages are ignored. Before the count arrives pageTotalCount is 0, so no
			// page loads from scrolling.
			if (what == 11111) {
				if (pageCount < pageTotalCount) {
					loadingList();
				}
			}

			return false;
		}

	});

	public boolean isMessengerCall() {
		return isMessengerCall;
	}

	/**
	 * Acts only in messenger mode, by simulating a tap on the back area so the same path as a real
	 * tap runs; in other modes it does nothing.
	 */
	public void clickBack() {
		if (isMessengerCall) {
			vHome.performClick();
		}
	}

	/**
	 * Leaves both mode flags false, so the back area shows the image at beforeProfileUrl and taps
	 * go to goToFirstMenu.
	 */
	public MyRingFriendFragment(BaseRosterModel roster, String beforeProfileUrl, String middleCode) {
		rosterModel = roster;
		this.middleCode = middleCode;
		this.beforeProfileImageUrl = beforeProfileUrl;
	}

	/**
	 * Messenger mode; tabNum is handed back to openMessengerMainWindow when the user goes back.
	 */
	public MyRingFriendFragment(BaseRosterModel roster, boolean isMessengerCall, TabState tabNum, String middleCode) {
		rosterModel = roster;
		this.isMessengerCall = isMessengerCall;
		this.middleCode = middleCode;
		this.messengerTabNum = tabNum;
	}

	/**
	 * Social mode; back is routed to the activity's onBackPressed.
	 */
	public MyRingFriendFragment(BaseRosterModel roster, boolean isSocial, String middleCode) {
		rosterModel = roster;
		this.middleCode = middleCode;
		this.isSocial = isSocial;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for view building and checked for null by the async callbacks before they touch
		// views.
		mContext = activity;
	}

	public MyRingFriendFragment() {
	}

	/**
	 * One listener serves all taps and picks the branch by the identity of the clicked view. Most
	 * targets are transparent hit views laid over the icons.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			if (v == vClose) {
				finish();
			} else if (v == vHome) {
				if (isMessengerCall) {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						// Opens the messenger main window on the saved tab. If the window closes
						// with a "roster" tag on its view, StoveActivity is restarted with UI
						// number 19, the roster as JSON and the tab number from the "tab" tag;
						// otherwise this fragment finishes.
						MessengerBridge.getInstance().openMessengerMainWindow(StoveShare.getMainContext(), true, messengerTabNum, new ViewCloseListener() {

							@Override
							public void onClose(View v) {
								StoveLogger.e(TAG, "onClose() vHome");

								if ((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")) != null) {
									String roster = StoveGson.gson.toJson((BaseRosterModel) v.getTag(S.getIdsId(v.getContext(), "roster")));

									Intent intent = new Intent(v.getContext(), StoveActivity.class);
									// NEW_TASK allows the start from a context that need not be an
									// Activity; CLEAR_TOP reuses an existing StoveActivity and
									// clears whatever sits above it.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

									intent.putExtra("PalmpleUI_Number", 19);
									intent.putExtra("palmple_message", roster);
									intent.putExtra("palmple_tab", ((TabState) v.getTag(S.getIdsId(v.getContext(), "tab"))).getNumber());
									
									v.getContext().startActivity(intent);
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
					// Runs right after the window is opened, without waiting for its callbacks,
					// and also when messenger use is off.
					finish();
				} else if (isSocial) {
					((Activity) mContext).onBackPressed();
				} else {
					goToFirstMenu();
				}
			} else if (v == vAddFriend) {
				if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
					// Toggles friendship. If the shown member lists the current user as a friend,
					// the friend is removed; otherwise one is added. On success the check and add
					// icons swap, so exactly one stays visible.
					if (rosterModel.isFriend(String.valueOf(Stove.getMemberNo()))) {
						MessengerBridge.getInstance().removeSocialFriend(mContext, rosterModel.getMemberNo(), new WorkResultListener<Boolean>(){
							@Override
							public void onResult(Boolean object) {
								if (mContext != null) {
									StoveLogger.d(TAG, "Remove Friend Success");
									ivFriendsArrow.setVisibility(View.GONE);
									ivFriendsAdd.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								if (mContext != null) {
									S.showErrorAlert(mContext, errorCode, errorMsg);
								}
							}
						});

					} else {
						MessengerBridge.getInstance().addSocialFriend(mContext, SocialType.MESSENGER, rosterModel.getMemberNo(), new WorkResultListener<String>() {
							@Override
							public void onResult(String memberNo) {
								if (mContext != null) {
									// Funnel step "25" records the add attempt, with Success or
									// ServerError depending on the callback.
									AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "25"), AnalysisWrapper.ResultCode.Success);
									StoveLogger.d(TAG, "Add Friend Success");
									ivFriendsAdd.setVisibility(View.GONE);
									ivFriendsArrow.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								if (mContext != null) {
									AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "25"), AnalysisWrapper.ResultCode.ServerError);
									S.showErrorAlert(mContext, errorCode, errorMsg);
								}
							}
						});
					}
				}
			} else if (v == vGameList) {
				// Does nothing until searchMember has filled newRosterModel. The title comes from
				// rosterModel and the games from newRosterModel, under funnel step "26".
				if (rosterModel != null && newRosterModel != null) {
					replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new GameListFragment(false,
							rosterModel.getDisplayName(), newRosterModel.getGameList(), middleCode, "26"), MyRingFriendFragment.class.getName());
				}
			} else if (v == vTalk) {
				// The talk row has two states, picked by comparing the subscription with a
				// resource string. In the matching state a tap removes the friend, resets the icon
				// and text, and sets the subscription to "remove" so the next tap takes the chat
				// branch.
				if (rosterModel.getSubscription().equals(Presto.getSRes("376BDE28441FBDF45C9AB2356E94625D"))) {
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						MessengerBridge.getInstance().removeSocialFriend(mContext, rosterModel.getMemberNo(), new WorkResultListener<Boolean>() {

							@Override
							public void onResult(Boolean result) {
								if (mContext != null) {
									ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon3"));
									tvTalk.setText(S.getString(mContext, Presto.getSRes("75E6A69292511D0315C911B624AA4FA9D02388FB991F88AFF8E6449FE0AF944E")));
									rosterModel.setSubscription("remove");
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								if (mContext != null) {
									StoveToast.showToast(mContext, errorMsg);
								}
							}
						});
					}
				} else {
					// Hides the background, logs funnel step "27", opens a single chat room and
					// finishes at once; the close and back callbacks make the background visible
					// again.
					rlBackground.setVisibility(View.GONE);
					if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
						AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "27"), AnalysisWrapper.ResultCode.Success);
						MessengerBridge.getInstance().openMessengerRoomWindow(StoveShare.getMainContext(), rosterModel.getMemberNo(), RoomType.Single, OpenRoomType.HomeMode, new ViewCloseListener() {

							@Override
							public void onClose(View v) {
								rlBackground.setVisibility(View.VISIBLE);
							}

							@Override
							public void onBack(View v) {
								rlBackground.setVisibility(View.VISIBLE);
							}
						});

						finish();
					}
				}
			} else if (v == ivProfileMain) {
				// Added on top instead of replacing, so going back returns to this screen. It
				// receives imageUrlList, which is still null if the profile load has not
				// succeeded.
				addFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new ViewerFragment(imageUrlList, middleCode),
						MyRingFriendFragment.class.getName());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {

		// Pending loads and image requests are cancelled first, so that Volley delivers no
		// responses to views that are being released. The queue is stopped here and a new one is
		// built in the next onCreateView.
		LoadManager.cancel();
		if (mReqQueue != null) {
			mReqQueue.cancelAll(TAG);
			mReqQueue.stop();
		}

		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		StoveUtils.unbindDrawables(rlBackground);
		StoveUtils.unbindDrawables(llRecommendFriendsList);

		ivProfile1 = null;
		ivProfile2 = null;
		ivProfile3 = null;
		ivProfileMain = null;

		// Resetting the counters makes a rebuilt view start again from page 1 after the next count
		// result.
		pageCount = 0;
		pageTotalCount = 0;
		totalFriendsCount = 0;

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each created view gets its own queue, which is cancelled and stopped in onDestroyView.
		mReqQueue = Volley.newRequestQueue(getContext());

		View v = inflater.inflate(S.getLayoutId(mContext, Presto.getSRes("1D957CECF6EAA77C640EBB9CD653F1AC")), container, false);
		layoutInit(v);

		// Funnel step "22" is logged each time the view is created.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "22"), AnalysisWrapper.ResultCode.Success);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Shows the background again, since the chat branch of the talk row hides it.
		rlBackground.setVisibility(View.VISIBLE);
		super.onActivityCreated(savedInstanceState);
	}

	private ScalableLayout drawFrameTop() {
		// Child positions below are given as left, top, width and height in the 660 by 75 space
		// given here.
		ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);

		// 닫기 버튼
		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slTop.addView(ivClose, 605, 22, 30, 30);

		ImageView ivHome = new ImageView(mContext);

		// In messenger or social mode a back arrow is drawn; otherwise the icon shows the previous
		// profile image, or the blank picture if that URL is empty.
		if (isMessengerCall || isSocial) {
			ivHome.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
			slTop.addView(ivHome, 25, 22, 31, 31);
		} else {
			slTop.addView(ivHome, 25, 17, 45, 45);
			loadImage(ivHome, beforeProfileImageUrl, S.getDrawableId(mContext, "home_pic_blank"));
		}

		TextView tvTitle = new TextView(mContext);
		// The title stays empty when the member has no display name.
		if (rosterModel.getDisplayName() != null) {
			tvTitle.setText(rosterModel.getDisplayName());
		}
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slTop.addView(tvTitle, 185, 13, 300, 40);
		slTop.setScale_TextSize(tvTitle, 32f);

		// 닫기 버튼 클릭
		vClose = new View(mContext);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);

		// BACK 버튼 클릭
		vHome = new View(mContext);
		vHome.setClickable(true);
		slTop.addView(vHome, 0, 0, 110, 75);

		return slTop;
	}

	private ScalableLayout drawFrameBody() {
		// The left side holds the images, nickname and status message. The right side has three
		// 223 by 64 rows (friends, games, talk), each covered by a transparent hit view and
		// separated by half-alpha lines.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 432);

		// 프로필 사진 작은거 첫번째
		ivProfile1 = new ImageView(mContext);
		ivProfile1.setClickable(true);
		ivProfile1.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile1, 55, 53, 60, 60);
		// 프로필 사진 작은거 두번째
		ivProfile2 = new ImageView(mContext);
		ivProfile2.setClickable(true);
		ivProfile2.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile2, 55, 123, 60, 60);

		ivProfile3 = new ImageView(mContext);
		ivProfile3.setClickable(true);
		ivProfile3.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile3, 55, 193, 60, 60);

		// 프로필 사진 큰거
		ivProfileMain = new ImageView(mContext);
		ivProfileMain.setClickable(true);
		ivProfileMain.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfileMain, 130, 53, 200, 200);

		// 친구 닉네임
		tvNickName = new TextView(mContext);
		tvNickName.setTextColor(Color.WHITE);
		tvNickName.setMaxLines(1);
		tvNickName.setSingleLine(true);
		tvNickName.setEllipsize(TruncateAt.END);
		tvNickName.setGravity(Gravity.CENTER);
		tvNickName.setIncludeFontPadding(false);
		slBody.addView(tvNickName, 30, 275, 330, 40);
		slBody.setScale_TextSize(tvNickName, 35f);

		// 박스에 갖힌 오늘의톡 백그라운드
		ImageView todayTalkBG = new ImageView(mContext);
		todayTalkBG.setBackgroundResource(S.getDrawableId(mContext, "home_today_talk"));
		todayTalkBG.setScaleType(ScaleType.FIT_XY);
		slBody.addView(todayTalkBG, 42, 320, 308, 70);

		// 오늘의톡
		tvTodayTalk = new TextView(mContext);
		tvTodayTalk.setTextColor(Color.WHITE);
		tvTodayTalk.setMaxLines(1);
		tvTodayTalk.setSingleLine(true);
		tvTodayTalk.setEllipsize(TruncateAt.END);
		tvTodayTalk.setGravity(Gravity.CENTER);
		tvTodayTalk.setIncludeFontPadding(false);

		slBody.addView(tvTodayTalk, 56, 349, 280, 30);
		slBody.setScale_TextSize(tvTodayTalk, 22f);

		// 오른쪽의 구분선
		View vRightLine = new View(mContext);
		vRightLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vRightLine, 400, 53, 223, 5);
		StoveUtils.setAlpha(vRightLine, 0.5f);

		// 내 링 친구 아이콘
		ImageView ivFriends = new ImageView(mContext);
		ivFriends.setImageResource(S.getDrawableId(mContext, "home_btn_icon1"));

		slBody.addView(ivFriends, 420, 80, 26, 34);
		
		// 내 링 친구 카운트
		tvFriendsCount = new TextView(mContext);
		tvFriendsCount.setTextColor(Color.WHITE);
		tvFriendsCount.setGravity(Gravity.LEFT | Gravity.CENTER);
		tvFriendsCount.setIncludeFontPadding(false);
		
		slBody.addView(tvFriendsCount, 470, 72, 150, 50);
		slBody.setScale_TextSize(tvFriendsCount, 30f);
		
		ivFriendsArrow = new ImageView(mContext);
		ivFriendsArrow.setImageResource(S.getDrawableId(mContext, "home_check_icon"));
		slBody.addView(ivFriendsArrow, 576, 78, 34, 38);

		// Sits on the same spot as the check icon; the branch below and the add/remove callbacks
		// keep exactly one of the two visible.
		ivFriendsAdd = new ImageView(mContext);
		ivFriendsAdd.setImageResource(S.getDrawableId(mContext, "home_add_icon"));
		slBody.addView(ivFriendsAdd, 576, 72, 34, 52);

		// 내 링 가입
		vAddFriend = new View(mContext);
		vAddFriend.setClickable(true);
		// Covers the whole friends row, so a tap anywhere on it toggles friendship rather than
		// opening a list.
		slBody.addView(vAddFriend, 400, 58, 223, 64);

		if (rosterModel.isFriend(String.valueOf(Stove.getMemberNo()))) {
			ivFriendsArrow.setVisibility(View.VISIBLE);
			ivFriendsAdd.setVisibility(View.GONE);
		} else {
			ivFriendsArrow.setVisibility(View.GONE);
			ivFriendsAdd.setVisibility(View.VISIBLE);
		}

		// 내 링 친구 아래 라인
		View vFriendsBottomLine = new View(mContext);
		vFriendsBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vFriendsBottomLine, 402, 136, 220, 1);
		StoveUtils.setAlpha(vFriendsBottomLine, 0.5f);

		// 즐겨하는 게임 아이콘
		ImageView ivGameList = new ImageView(mContext);
		ivGameList.setImageResource(S.getDrawableId(mContext, "home_btn_icon2"));
		slBody.addView(ivGameList, 416, 158, 34, 34);

		// 즐겨하는 게임 카운트
		tvGameCount = new TextView(mContext);
		tvGameCount.setTextColor(Color.WHITE);
		tvGameCount.setGravity(Gravity.LEFT | Gravity.CENTER);
		tvGameCount.setIncludeFontPadding(false);
		slBody.addView(tvGameCount, 470, 150, 150, 50);
		slBody.setScale_TextSize(tvGameCount, 30f);

		ImageView ivGameListArrow = new ImageView(mContext);
		ivGameListArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivGameListArrow, 585, 164, 18, 22);

		// 즐겨하는 게임
		vGameList = new View(mContext);
		vGameList.setClickable(true);
		slBody.addView(vGameList, 400, 139, 223, 64);

		// 즐겨하는 게임 아래 라인
		View vGameListBottomLine = new View(mContext);
		vGameListBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vGameListBottomLine, 402, 212, 220, 1);
		StoveUtils.setAlpha(vGameListBottomLine, 0.5f);

		// 톡 아이콘
		ivTalk = new ImageView(mContext);
		slBody.addView(ivTalk, 416, 236, 33, 33);

		tvTalk = new TextView(mContext);
		tvTalk.setTextColor(Color.WHITE);
		tvTalk.setGravity(Gravity.LEFT | Gravity.CENTER);
		tvTalk.setIncludeFontPadding(false);
		slBody.addView(tvTalk, 470, 228, 150, 50);
		slBody.setScale_TextSize(tvTalk, 30f);

		// The first talk state is read from the messenger's own roster for this member. A null
		// result falls to the else branch, which shows the same icon and text that removal sets
		// later.
		BaseRosterModel rostermodel = MessengerBridge.getInstance().getRosterModel(rosterModel.getMemberNo());
		if ((rostermodel != null) && rostermodel.getSubscription().equals(Presto.getSRes("376BDE28441FBDF45C9AB2356E94625D"))) {
			ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon6"));
			tvTalk.setText(S.getString(mContext, Presto.getSRes("75E6A69292511D0315C911B624AA4FA922BA94926A461846D9D67C53B1AFAE7A")));
		} else {
			ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon3"));
			tvTalk.setText(S.getString(mContext, Presto.getSRes("75E6A69292511D0315C911B624AA4FA9D02388FB991F88AFF8E6449FE0AF944E")));
		}

		ImageView ivTalkArrow = new ImageView(mContext);
		ivTalkArrow.setImageResource(S.getDrawableId(mContext, "home_arrow_icon"));
		slBody.addView(ivTalkArrow, 585, 242, 18, 22);

		// 톡
		vTalk = new View(mContext);
		vTalk.setClickable(true);
		slBody.addView(vTalk, 400, 217, 223, 64);

		// 톡 아래 라인
		View vTalkBottomLine = new View(mContext);
		vTalkBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vTalkBottomLine, 402, 290, 220, 1);
		StoveUtils.setAlpha(vTalkBottomLine, 0.5f);

		return slBody;
	}

	private void layoutInit(View v) {
		if (isMessengerCall) {
			// In messenger mode, earlier fragments are removed before this one is built.
			removeBeforeFragments();
		}

		rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("F52B133E7712442A447E28FFAF86E51F4B8101E1C54E44A2BAC5E579AB7554AF")));

		View vBodyBackground = v.findViewById(S.getIdsId(mContext, Presto.getSRes("42A32ED146A709FE29407CA607D047621532A6892BC71C4F63457813837129AC")));

		hsvFriendsScroll = (StoveHoriScrollView) v.findViewById(S.getIdsId(mContext, Presto.getSRes("0D298F1DFCBFD5C7A0A9FDD0A458722EF74A102E55C252E5912E6E6CE091DC4B")));
		// Links the scroll view to paging; its messages reach myringHandler.
		hsvFriendsScroll.setHandler(myringHandler);

		rlNoFriends = (RelativeLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("06203BA017D7FBE444FB093D28E0AFC9A4642189A3F63E9DFE531C0DB7B6A638")));
		ScalableLayout slNoFriends = new ScalableLayout(mContext, 660, 149);

		// 안내 문구
		TextView tvNoFriendsContent = new TextView(mContext);

		// The resource text is turned into HTML and parsed back, which keeps its styling spans,
		// and is then passed through StoveUtils.removeNewLine.
		Spanned string = Html.fromHtml(Html.toHtml(new SpannedString(getResources().getText(S.getStringId(mContext, Presto.getSRes("75E6A69292511D0315C911B624AA4FA9308E047F1F56E7ED03B7EA8D4A42C0C5"))))));
		tvNoFriendsContent.setText(StoveUtils.removeNewLine(string));
		tvNoFriendsContent.setGravity(Gravity.CENTER);

		tvNoFriendsContent.setBackgroundColor(Color.WHITE);
		slNoFriends.addView(tvNoFriendsContent, 0, 0, 660, 149);
		slNoFriends.setScale_TextSize(tvNoFriendsContent, 30f);
		rlNoFriends.addView(slNoFriends);

		StoveUtils.setAlpha(vBodyBackground, 0.17f);

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("95B9AA20F5EC7738CB418EEBD1537C28")));
		llFrameTop.addView(drawFrameTop());

		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("6193695A0DB566CB6692087FA4684D0C81D6BF1199E48A20AFF99FBADE71912F")));
		llFrameBody.addView(drawFrameBody());

		// Listeners are attached only here, because the target views are created by drawFrameTop
		// and drawFrameBody just above.
		ivProfileMain.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);
		vHome.setOnClickListener(onClickListener);
		vGameList.setOnClickListener(onClickListener);
		vTalk.setOnClickListener(onClickListener);
		vAddFriend.setOnClickListener(onClickListener);

		setHomeBaseLayout(rlBackground);

		// The three loads run independently, and their callbacks may finish in any order.
		setNewRoster();
		setProfileInfo(v);
		setFriendsList(v);
	}

	/**
	 * Game count falls back to "0" when the result is null or the call fails. newRosterModel then
	 * stays null, so game list taps do nothing.
	 */
	private void setNewRoster() {
		MessengerBridge.getInstance().searchMember(mContext, rosterModel.getMemberNo(), new WorkResultListener<BaseRosterModel>() {
			@Override
			public void onResult(BaseRosterModel result) {
				if (mContext != null) {
					if (result != null) {
						newRosterModel = result;
						tvGameCount.setText(String.valueOf(newRosterModel.getGameCount()));
					} else {
						tvGameCount.setText(String.valueOf("0"));
					}
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (mContext != null) {
					tvGameCount.setText(String.valueOf("0"));

					StoveToast.showDevToast(mContext, "searchMember : ", errorCode, errorMsg);
				}
			}
		});
	}

	/**
	 * Requests 10 friends per page for the page number after the increment and appends one cell
	 * per friend to the strip. An empty result on any page shows the no-friends box and hides the
	 * strip.
	 */
	private void loadingList() {
		pageCount++;
		if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			MessengerBridge.getInstance().searchFriendList(mContext, rosterModel.getMemberNo(), 10, pageCount, new WorkResultListener<List<BaseRosterModel>>() {
				@Override
				public void onResult(List<BaseRosterModel> result) {
					if (mContext != null) {
						if (result != null) {
							List<BaseRosterModel> friendsList = result;
							if (friendsList.size() == 0) {
								rlNoFriends.setVisibility(View.VISIBLE);
								llRecommendFriendsList.setVisibility(View.GONE);

							} else {
								rlNoFriends.setVisibility(View.GONE);
								llRecommendFriendsList.setVisibility(View.VISIBLE);

								LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								LinearLayout inflaterView;

								for (BaseRosterModel friend : friendsList) {
									inflaterView = new LinearLayout(mContext);

									// Each cell is inflated without a parent and holds a 110 by
									// 150 layout with an 80 by 80 avatar above the name.
									inflaterView = (LinearLayout) inflater.inflate(S.getLayoutId(mContext, Presto.getSRes("8314CDF3F915A52123ADE5A5F89BE7A29A3E9923888A17EA4EC5A804AF5ACE2C")), null);
									inflaterView.setClickable(true);

									ScalableLayout slCellBody = new ScalableLayout(mContext, 110, 150);

									ImageView ivProfileImg = new ImageView(mContext);

									TextView tvFriendsNickName = new TextView(mContext);
									tvFriendsNickName.setEllipsize(TruncateAt.END);
									tvFriendsNickName.setMaxLines(1);
									tvFriendsNickName.setSingleLine(true);
									tvFriendsNickName.setGravity(Gravity.CENTER);
									tvFriendsNickName.setTextColor(Color.parseColor("#65635f"));

									tvFriendsNickName.setText(friend.getDisplayName());

									slCellBody.addView(ivProfileImg, 14, 19, 80, 80);
									slCellBody.addView(tvFriendsNickName, 0, 107, 110, 26);
									slCellBody.setScale_TextSize(tvFriendsNickName, 21f);

									// The friend travels as the cell's tag; a tap reads it back
									// and replaces this screen with the friend-of-friend screen,
									// passing the shown member, that friend,
									// beforeProfileImageUrl, isSocial and middleCode.
									inflaterView.setTag(friend);
									inflaterView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new MyRingFriendofFriendFragment(
													rosterModel, (BaseRosterModel) v.getTag(), beforeProfileImageUrl, isSocial, middleCode), null);
										}
									});

									inflaterView.addView(slCellBody);
									llRecommendFriendsList.addView(inflaterView);

									// A friend without a profile URL gets the blank picture and no
									// request is made.
									if (StoveUtils.isNull(friend.getProfileUrl())) {
										ivProfileImg.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
									} else {
										loadImage(ivProfileImg, friend.getProfileUrl(), S.getDrawableId(mContext, "home_pic_blank"));
									}
								}
							}
						}
					}
				}

				// Failures are ignored. pageCount has already advanced, so the next scroll message
				// asks for the following page.
				@Override
				public void onFail(int errorCode, String errorMsg) {
				}

			});
		}
	}

	/**
	 * The strip is looked up before the count request because loadingList fills it. With messenger
	 * use off nothing loads and pageTotalCount stays 0.
	 */
	private void setFriendsList(View v) {
		llRecommendFriendsList = (LinearLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("B063221A777789F2D98B7088E3A26283618618862641CA012385A2F35A70CD4A")));

		if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			MessengerBridge.getInstance().searchFriendCount(mContext, rosterModel.getMemberNo(), new WorkResultListener<Integer>() {
				@Override
				public void onResult(Integer result) {
					if (mContext != null) {
						// The count is also used for paging: 10 per page, rounded up, so
						// 37 friends give 4.
						totalFriendsCount = (int) result;
						pageTotalCount = (totalFriendsCount + 9) / 10;

						// Shows the raw total; loadingList then requests page 1.
						tvFriendsCount.setText(String.valueOf(totalFriendsCount));
						loadingList();
					}
				}

				@Override
				public void onFail(int errorCode, String errorMsg) {
				}
			});
		}
	}

	/**
	 * A progress bar stays up until the loader reports success or failure; both callbacks remove
	 * it.
	 */
	private void setProfileInfo(View v) {
		StoveProgress.createProgressBar(mContext, false);

		LoadManager.startLoad(new UserDetailLoader(getActivity(), String.valueOf(rosterModel.getMemberNo()), new LoadTask.OnLoadListener<UserDetailResult>() {
			@Override
			public void onLoadSuccess(UserDetailResult result) {

				// Return code 0 means the detail is usable; any other code shows a toast with the
				// code and message instead.
				if (result.getReturn_code() == 0) {
					UserDetail userDetail = result.getUser_detail();
					imageUrlList = userDetail;

					tvNickName.setText(userDetail.getNickname());

					// Only filled when no URL came from the caller, so friend-of-friend screens
					// opened later get this member's first image.
					if (beforeProfileImageUrl == null) {
						beforeProfileImageUrl = userDetail.getProfile_img_url_first_b();
					}

					// Small slots 1 to 3 show the second to fourth images, each falling back to
					// the blank picture when its URL is missing.
					if (StoveUtils.isNull(userDetail.getProfile_img_url_second_b())) {
						ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
					} else {
						loadImage(ivProfile1, userDetail.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(userDetail.getProfile_img_url_third_b())) {
						ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
					} else {
						loadImage(ivProfile2, userDetail.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					if (StoveUtils.isNull(userDetail.getProfile_img_url_fourth_b())) {
						ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
					} else {
						loadImage(ivProfile3, userDetail.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
					}

					// No check is needed here because loadImage itself shows the blank picture for
					// an empty URL.
					loadImage(ivProfileMain, userDetail.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));

					// A stored default text is shown when the member has no status message.
					if (StoveUtils.isNull(userDetail.getStatus_message())) {
						tvTodayTalk.setText(S.getString(mContext, Presto.getSRes("1A0ED35ABDEEAEF4E6A43AF1BEADC11F19CE63597F1D785CBF766ADB3D0FCEEA")));
					} else {
						tvTodayTalk.setText(userDetail.getStatus_message());
					}
				} else {
					StoveToast.showToast(mContext, "Server Error. returnCode : " + result.getReturn_code() + " returnMessage : " + result.getReturn_message());
				}

				StoveProgress.destroyProgressBar();
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();

				StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
			}
		}));
	}

	@Override
	public void onDestroy() {
		// Drops the handler after the view is gone; onDestroyView always runs before onDestroy.
		myringHandler = null;
		super.onDestroy();
	}

	private void loadImage(final ImageView iv, String url, final int def) {
		// A null or empty URL sets the default image at once without a request.
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(def);
		} else {
			int width = 0;
			int height = 0;

			// Width and height of 0 make Volley decode the image at full size with no downscaling.
			ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {

					iv.setImageBitmap(response);

					// Only the large profile image also feeds the body background, as a copy
					// blurred with radius 60.
					if (iv.equals(ivProfileMain)) {
						llFrameBody.setBackgroundDrawable(StoveUtils.BitmapToDrawable(mContext, StoveBlur.fastblur(mContext, response, 60)));
					}
				}
			}, width, height, ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On any load error the target falls back to the default drawable.
					iv.setImageResource(def);
				}
			});

			// The tag lets onDestroyView cancel this request together with every other image
			// request from this fragment.
			ir.setTag(TAG);
			mReqQueue.add(ir);
		}
	}
}
