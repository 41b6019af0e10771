/*
 * Shows the profile screen of another member, with a top bar, a body of profile images, nickname,
 * status text, counts and a talk action, and a bottom strip of that member's friends led by a tile
 * for the member viewed before. onCreateView inflates the layout and calls layoutInit, which
 * builds the top and body in code, wires one shared click listener and then starts three
 * independent asynchronous loads: a member search for friend state and game count, a profile
 * detail load for images and text, and a friend count that starts the paged friend list. More
 * pages load when the scroll view posts message 11111 to myringHandler, while pageCount is below
 * pageTotalCount. Images come through a per-view Volley queue whose requests, together with loader
 * work, are cancelled in onDestroyView. Tapping a friend tile replaces this fragment with a new
 * instance that shows that friend, with the current member as its previous member.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.UserDetailLoader;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.models.UserDetailResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveBlur;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveHoriScrollView;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.List;

/**
 * Most fields are view references created in drawFrameTop, drawFrameBody and setFriendsList, which
 * the asynchronous callbacks later write to, so those builders must run before any load starts.
 */
public class MyRingFriendofFriendFragment extends StoveCoreFragment {
    /**
     * Serves as the log tag and as the Volley request tag, so onDestroyView can cancel every image
     * request this fragment queued.
     */
    private final String TAG="MyRingFriendofFriendFragment";
	/**
	 * Created anew in each onCreateView and stopped in onDestroyView, so its lifetime matches the
	 * view's.
	 */
	private RequestQueue mReqQueue;
	private StoveHoriScrollView hsvFriendsScroll;
	/**
	 * The member this screen shows. The constructor must receive it non-null, because the title,
	 * every load and every click branch read it.
	 */
	private BaseRosterModel rosterModel; 
	/**
	 * Filled only by the setNewRoster search result; the game list click does nothing while it is
	 * still null.
	 */
	private BaseRosterModel newRosterModel;
	/**
	 * The member viewed before this one, drawn as the back tile in setFriendsList, which reads its
	 * display name and so needs it non-null.
	 */
	private BaseRosterModel beforeRosterModel;
	/**
	 * Image for the home button, passed unchanged to every friend-of-friend fragment opened from
	 * here.
	 */
	private String beforeProfileImageUrl;
	private View vClose;
	private View vHome;
	private View vTalk;
	private View vAddFriend;
	private View vGameList;
	/**
	 * Set in onAttach. Every asynchronous callback checks it for null before touching views.
	 */
	private Context mContext;
	private LinearLayout llRecommendFriendsList; // 하단 친구목록 (친구)
	private LinearLayout llBeforeFriend; // 하단 친구목록 (전친구위치 백버튼)
	/**
	 * Number of friend pages requested so far. loadingList increments it before asking, so the
	 * first request is page 1.
	 */
	private int pageCount = 0;
	/**
	 * Number of 10-friend pages the member has, set from the friend count; myringHandler compares
	 * pageCount with it.
	 */
	private int pageTotalCount;
	private int totalFriendsCount;
	private ImageView ivFriendsAdd; // (+)
	private ImageView ivFriendsArrow; // (>)
	private ImageView ivProfileMain; // UserInfo - ProfileImage
	private ImageView ivProfile1; // UserInfo - Gallery
	private ImageView ivProfile2; // UserInfo - Gallery
	private ImageView ivProfile3; // UserInfo - Gallery
	private ImageView ivTalk;
	private TextView tvNickName;
	private TextView tvTodayTalk;
	private TextView tvFriendsCount;
	private TextView tvGameCount;
	private TextView tvTalk;
	private LinearLayout llBottomHaveFriend;
	private RelativeLayout rlNoFriends;
	private RelativeLayout llFrameTop;
	private RelativeLayout llFrameBody;
	private LinearLayout rlBackground;
	/**
	 * The whole detail record, kept so a tap on the main image can pass it to ViewerFragment; null
	 * until the detail load succeeds.
	 */
	private UserDetail imageUrlList;
	/**
	 * Chooses what the home button does: pop back to the friend screen when true, go to the first
	 * menu when false.
	 */
	private boolean isSocial;
	/**
	 * Passed into each analytics funnel code sent here and on to every fragment opened from here.
	 */
	private String middleCode;

	/**
	 * Only stores the arguments; views and loads wait until onCreateView, so the models must be
	 * set before the fragment is shown.
	 */
	public MyRingFriendofFriendFragment(BaseRosterModel beforeRoster, BaseRosterModel roster, String firstProfileImageUrl, boolean isSocial, String middleCode) {
		this.rosterModel = roster;
		this.middleCode = middleCode;
		this.beforeRosterModel = beforeRoster;
		this.beforeProfileImageUrl = firstProfileImageUrl;
		this.isSocial = isSocial;
	}
	
	public MyRingFriendofFriendFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attaching activity serves as the context for resource lookups, inflation and the
		// callbacks' null checks.
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
        // Cancels pending loader work, such as the profile detail load started in setProfileInfo.
        LoadManager.cancel();
		if (mReqQueue != null) {
			// Volley does not deliver responses for cancelled requests, so no image listener sets
			// a bitmap on a view being torn down; stop then halts the queue's dispatch threads.
			mReqQueue.cancelAll(TAG);
			mReqQueue.stop();
		}
		// Releases the drawables of every subtree built in code, including the blurred body
		// background and the friend tile images.
		StoveUtils.unbindDrawables(llFrameBody);
		StoveUtils.unbindDrawables(llFrameTop);
		StoveUtils.unbindDrawables(rlBackground);
		StoveUtils.unbindDrawables(this.llRecommendFriendsList);
		StoveUtils.unbindDrawables(this.llBeforeFriend);
		ivProfile1 = null;
		ivProfile2 = null;
		ivProfile3 = null;
		ivProfileMain = null;
		// Resets paging so a recreated view starts again from page 1 and does not inherit the old
		// total.
		pageCount = 0;
		pageTotalCount = 0;
		totalFriendsCount = 0;
        super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs a new queue each time because onDestroyView stopped the previous one.
		mReqQueue = Volley.newRequestQueue(getContext());
		StoveLogger.d(TAG, "MyRingFriendOfFriendFragment onCreate()");
		// The layout id is resolved at runtime by name through S rather than from a generated
		// constant.
		View inflateView = inflater.inflate(S.getLayoutId(this.mContext, Presto
				.getSRes("E3F2051F9B0A1210656313AAA8617AD1483A0323D9D223A359176936DAC4E1E2")), container, false);
		// Builds every view and starts all loads before the view is returned.
		layoutInit(inflateView);
		
		// Reports funnel step "23" as a success for this screen, keyed with middleCode.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "23")
				, AnalysisWrapper.ResultCode.Success);
		
		return inflateView;
	}
	
	/**
	 * Builds the top bar in a 660 by 75 unit space; each child gets four numbers in those units
	 * and the ScalableLayout scales them to the real width.
	 */
	private ScalableLayout drawFrameTop() {
		ScalableLayout slTop = new ScalableLayout(this.mContext, 660, 75);

		ImageView ivClose = new ImageView(this.mContext);
		ivClose.setBackgroundResource(S.getDrawableId(this.mContext, "navi_close_def"));
		// The close icon sits near the right edge: 605 plus its width of 30 ends at 635 of 660.
		slTop.addView(ivClose, 605, 22, 30, 30);
		
		ImageView ivHome = new ImageView(this.mContext);
		slTop.addView(ivHome, 25, 17, 45, 45);
		// The home button shows the image passed in by whoever opened this screen, falling back to
		// the blank picture.
		if (beforeProfileImageUrl != null) {
			loadImage(ivHome, beforeProfileImageUrl, S.getDrawableId(this.mContext, "home_pic_blank"));
        } else {
        	ivHome.setImageResource(S.getDrawableId(this.mContext, "home_pic_blank"));
        }

		TextView tvTitle = new TextView(this.mContext);
		// The title is the shown member's display name, kept to one line and cut with an ellipsis
		// at the end.
		tvTitle.setText(rosterModel.getDisplayName());
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slTop.addView(tvTitle, 185, 17, 300, 40);
		// Text size is given in layout units so it scales with the bar, like the positions.
		slTop.setScale_TextSize(tvTitle, 32);
		
		// A transparent touch area over the right 110 units (550 to 660), much larger than the
		// 30-unit icon, so taps near the icon also close.
		vClose = new View(this.mContext);
		vClose.setClickable(true);
		slTop.addView(vClose, 550, 0, 110, 75);
		
		vHome = new View(this.mContext);
		vHome.setClickable(true);
		// The matching transparent touch area over the left 110 units covers the home image at 25
		// to 70.
		slTop.addView(vHome, 0, 0, 110, 75);
		return slTop;
	}
	
	/**
	 * Builds the 660 by 432 body: a gallery column and main image on the left, and on the right
	 * three rows for friends, games and talk, each covered by a transparent 223 by 64 touch view.
	 */
	private ScalableLayout drawFrameBody() {
		ScalableLayout slBody = new ScalableLayout(this.mContext, 660, 432);
		
		/* ******ProfileImage***** */
		ivProfile1 = new ImageView(this.mContext);
		ivProfile1.setClickable(true);
		ivProfile1.setScaleType(ImageView.ScaleType.FIT_XY);
		// The gallery images step down by 70 units (53, 123, 193), each 60 tall with 10-unit gaps,
		// so the column spans 53 to 253, the same as the 200-unit main image.
		slBody.addView(ivProfile1, 55, 53, 60, 60);

		ivProfile2 = new ImageView(this.mContext);
		ivProfile2.setClickable(true);
		ivProfile2.setScaleType(ImageView.ScaleType.FIT_XY);
		slBody.addView(ivProfile2, 55, 123, 60, 60);

		ivProfile3 = new ImageView(this.mContext);
		ivProfile3.setClickable(true);
		ivProfile3.setScaleType(ImageView.ScaleType.FIT_XY);
		slBody.addView(ivProfile3, 55, 193, 60, 60);

		ivProfileMain = new ImageView(this.mContext);
		ivProfileMain.setClickable(true);
		ivProfileMain.setScaleType(ImageView.ScaleType.FIT_XY);
		// Clicking opens the image viewer; loadImage also blurs this image's bitmap into the body
		// background.
		slBody.addView(ivProfileMain, 130, 53, 200, 200);

		/* ******Name***** */
		tvNickName = new TextView(this.mContext);
		tvNickName.setTextColor(Color.WHITE);
		tvNickName.setMaxLines(1);
		tvNickName.setSingleLine(true);
		tvNickName.setEllipsize(TruncateAt.END);
		tvNickName.setGravity(Gravity.CENTER);
		tvNickName.setIncludeFontPadding(false);
		// Sits under the images, from y 275, and spans the left 330 units.
		slBody.addView(tvNickName, 30, 275, 330, 40);
		slBody.setScale_TextSize(tvNickName, 35);

		/* ******TodayTalk***** */
		ImageView todayTalkBG = new ImageView(this.mContext);
		todayTalkBG.setBackgroundResource(S.getDrawableId(this.mContext, "home_today_talk"));
		todayTalkBG.setScaleType(ImageView.ScaleType.FIT_XY);
		slBody.addView(todayTalkBG, 42, 320, 308, 70);
		
		tvTodayTalk = new TextView(this.mContext);
		tvTodayTalk.setTextColor(Color.WHITE);
		tvTodayTalk.setMaxLines(1);
		tvTodayTalk.setSingleLine(true);
		tvTodayTalk.setEllipsize(TruncateAt.END);
		tvTodayTalk.setGravity(Gravity.CENTER);
		tvTodayTalk.setIncludeFontPadding(false);
		slBody.addView(tvTodayTalk, 56, 349, 280, 30);
		slBody.setScale_TextSize(tvTodayTalk, 22);
		
		/* ******Friends Section***** */
		View vRightLine = new View(this.mContext);
		vRightLine.setBackgroundColor(Color.WHITE);
		// A 5-unit translucent line marks the top of the right column, ending just where the
		// friends touch area begins at y 58.
		slBody.addView(vRightLine, 400, 53, 223, 5);
		StoveUtils.setAlpha(vRightLine, 0.5f);

		ImageView ivFriends = new ImageView(this.mContext);
		ivFriends.setImageResource(S.getDrawableId(this.mContext, "home_btn_icon1"));
		slBody.addView(ivFriends, 420, 80, 26, 34);
		
		tvFriendsCount = new TextView(this.mContext);
		tvFriendsCount.setTextColor(Color.WHITE);
		tvFriendsCount.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvFriendsCount.setIncludeFontPadding(false);
		slBody.addView(tvFriendsCount, 470, 72, 150, 50);
		slBody.setScale_TextSize(tvFriendsCount, 30);

		// 친구일 때 arrow 표시
        ivFriendsArrow = new ImageView(this.mContext);
        ivFriendsArrow.setImageResource(S.getDrawableId(this.mContext, "home_check_icon"));
        slBody.addView(ivFriendsArrow, 576, 78, 34, 38);
        // 친구가 아닐 때 + 표시
		ivFriendsAdd = new ImageView(this.mContext);
		ivFriendsAdd.setImageResource(S.getDrawableId(this.mContext, "home_add_icon"));
		// Both friend icons overlap at x 576. Until the setNewRoster result arrives both are
		// visible; the result, or a later add or remove, hides one of them.
		slBody.addView(ivFriendsAdd, 576, 72, 34, 52);

		vAddFriend = new View(this.mContext);
		vAddFriend.setClickable(true);
		// Covers the friends row from x 400 to 623 and y 58 to 122; a click adds or removes this
		// member as a friend.
		slBody.addView(vAddFriend, 400, 58, 223, 64);
		
		View vFriendsBottomLine = new View(this.mContext);
		vFriendsBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vFriendsBottomLine, 402, 136, 220, 1);
		StoveUtils.setAlpha(vFriendsBottomLine, 0.5f);

		/* *******GameList Section***** */
		ImageView ivGameList = new ImageView(this.mContext);
		ivGameList.setImageResource(S.getDrawableId(this.mContext, "home_btn_icon2"));
		slBody.addView(ivGameList, 416, 158, 34, 34);

		tvGameCount = new TextView(this.mContext);
		tvGameCount.setTextColor(Color.WHITE);
		tvGameCount.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvGameCount.setIncludeFontPadding(false);
		slBody.addView(tvGameCount, 470, 150, 150, 50);
		slBody.setScale_TextSize(tvGameCount, 30);

		ImageView ivGameListArrow = new ImageView(this.mContext);
		ivGameListArrow.setImageResource(S.getDrawableId(this.mContext, "home_arrow_icon"));
		slBody.addView(ivGameListArrow, 585, 164, 18, 22);
		
		vGameList = new View(this.mContext);
		vGameList.setClickable(true);
		// Covers the game row, y 139 to 203, directly below the friends row.
		slBody.addView(vGameList, 400, 139, 223, 64);

		View vGameListBottomLine = new View(this.mContext);
		vGameListBottomLine.setBackgroundColor(Color.WHITE);
		slBody.addView(vGameListBottomLine, 402, 212, 220, 1);
		StoveUtils.setAlpha(vGameListBottomLine, 0.5f);

		/* *******Talk Section***** */
		ivTalk = new ImageView(this.mContext);
		ivTalk.setImageResource(S.getDrawableId(this.mContext, "home_btn_icon3"));
		slBody.addView(ivTalk, 416, 236, 33, 33);
		
		tvTalk = new TextView(this.mContext);
		tvTalk.setTextColor(Color.WHITE);
		tvTalk.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvTalk.setIncludeFontPadding(false);
		// Default talk label, which the subscription check below may replace.
		tvTalk.setText(S.getString(this.mContext,Presto
				.getSRes("75E6A69292511D0315C911B624AA4FA9D02388FB991F88AFF8E6449FE0AF944E")));
		slBody.addView(tvTalk, 470, 228, 150, 50);
		slBody.setScale_TextSize(tvTalk, 30);
		
		/* *******채팅방에 구독자 여부 체크 *****/
		BaseRosterModel rostermodel= MessengerBridge.getInstance().getRosterModel(rosterModel.getMemberNo());
		if(rostermodel != null) {
	      if(rostermodel.getSubscription().equals(Presto.getSRes("376BDE28441FBDF45C9AB2356E94625D"))) {
	    	  ivTalk.setImageResource(S.getDrawableId(this.mContext, "home_btn_icon6"));
	    	  tvTalk.setText(S.getString(this.mContext,Presto
	    		 .getSRes("75E6A69292511D0315C911B624AA4FA922BA94926A461846D9D67C53B1AFAE7A")));
	      } else { 
	    	  ivTalk.setImageResource(S.getDrawableId(this.mContext, "home_btn_icon3"));
	    	  tvTalk.setText(S.getString(this.mContext,Presto
	    			 .getSRes("75E6A69292511D0315C911B624AA4FA9D02388FB991F88AFF8E6449FE0AF944E")));
	      }
		} else {
			ivTalk.setImageResource(S.getDrawableId(this.mContext, "home_btn_icon3"));
			tvTalk.setText(S.getString(this.mContext,Presto
				.getSRes("75E6A69292511D0315C911B624AA4FA9D02388FB991F88AFF8E6449FE0AF944E")));
		}
		      
	     ImageView ivTalkArrow = new ImageView(this.mContext);
	     ivTalkArrow.setImageResource(S.getDrawableId(this.mContext, "home_arrow_icon"));
	     slBody.addView(ivTalkArrow, 585, 242, 18, 22);
	
         vTalk = new View(this.mContext);
         vTalk.setClickable(true);
         // Covers the talk row, y 217 to 281, under the game row.
         slBody.addView(vTalk, 400, 217, 223, 64);
	
         View vTalkBottomLine = new View(this.mContext);
         vTalkBottomLine.setBackgroundColor(Color.WHITE);
         slBody.addView(vTalkBottomLine, 402, 290, 220, 1);
         StoveUtils.setAlpha(vTalkBottomLine, 0.5f);

         return slBody;
	}
	
	/**
	 * Finds the containers by runtime ids, builds the no-friends banner, adds the top and body,
	 * wires clicks and then starts the loads. Listener wiring must follow drawFrameTop and
	 * drawFrameBody, because they create vClose, vHome, vGameList, vTalk and vAddFriend.
	 */
	private void layoutInit(View v) {
		rlBackground= (LinearLayout)v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("F52B133E7712442A447E28FFAF86E51F4B8101E1C54E44A2BAC5E579AB7554AF")));
		View vBodyBackground = v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("42A32ED146A709FE29407CA607D047621532A6892BC71C4F63457813837129AC")));

		hsvFriendsScroll= (StoveHoriScrollView)v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("0D298F1DFCBFD5C7A0A9FDD0A458722EF74A102E55C252E5912E6E6CE091DC4B")));
		// The scroll view posts messages to myringHandler, where what 11111 requests the next
		// friend page.
		hsvFriendsScroll.setHandler(myringHandler);
		llBottomHaveFriend= (LinearLayout)v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("62DB7339C45B98D13ECC28683B57B30ACA077BFDAF147B921795B3A95A058420")));
		rlNoFriends= (RelativeLayout)v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("06203BA017D7FBE444FB093D28E0AFC9A4642189A3F63E9DFE531C0DB7B6A638")));
		
		// The banner shown in place of the friend strip when a page returns no friends, 660 by 149
		// units.
		ScalableLayout slNoFriends = new ScalableLayout(this.mContext, 660, 149);
		TextView tvNoFriendsContent = new TextView(this.mContext);
		
		@SuppressWarnings("deprecation")
		 Spanned string = Html.fromHtml(Html.toHtml(new SpannedString(getResources().getText(S.getStringId(this.mContext, Presto.getSRes("75E6A69292511D0315C911B624AA4FA9308E047F1F56E7ED03B7EA8D4A42C0C5"))))));
		
		tvNoFriendsContent.setText(StoveUtils.removeNewLine(string));
		tvNoFriendsContent.setGravity(Gravity.CENTER);
		tvNoFriendsContent.setBackgroundColor(Color.WHITE);
		slNoFriends.addView(tvNoFriendsContent, 0, 0, 660, 149);
		slNoFriends.setScale_TextSize(tvNoFriendsContent, 30);
		rlNoFriends.addView(slNoFriends);

		// The body background view is drawn at 17 percent opacity.
		StoveUtils.setAlpha(vBodyBackground, 0.17f);

		llFrameTop = (RelativeLayout) v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("95B9AA20F5EC7738CB418EEBD1537C28")));
		ScalableLayout slTop = drawFrameTop();
		llFrameTop.addView(slTop);
		
		llFrameBody = (RelativeLayout) v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("6193695A0DB566CB6692087FA4684D0C81D6BF1199E48A20AFF99FBADE71912F")));
        ScalableLayout slBody = drawFrameBody();
        llFrameBody.addView(slBody);
		
		// One listener serves all six views and branches on which view was clicked.
		ivProfileMain.setOnClickListener(onClickListener);
		vClose.setOnClickListener(onClickListener);
		vHome.setOnClickListener(onClickListener);
		vGameList.setOnClickListener(onClickListener);
		vTalk.setOnClickListener(onClickListener);
		vAddFriend.setOnClickListener(onClickListener);
		
		setHomeBaseLayout(rlBackground);
        // The three loads run independently, and their results may arrive in any order.
        setNewRoster();
		setProfileInfo(v);
		setFriendsList(v);
		
	}

    /**
     * Searches the shown member and keeps the result in newRosterModel, which the game list click
     * needs. A result sets the game count and picks the check or plus icon by whether the
     * signed-in member is among the member's friends; a null result or a failure shows 0 games.
     */
    private void setNewRoster(){
        MessengerBridge.getInstance().searchMember(mContext, rosterModel.getMemberNo(), new WorkResultListener<BaseRosterModel>() {
            @Override
            public void onResult(BaseRosterModel result) {
                // Skips view updates when no context is attached.
                if(mContext != null) {
                        if(result != null){
                            newRosterModel = result;
                            tvGameCount.setText(""+newRosterModel.getGameCount());

                            // The signed-in member's number is passed as a string for the
                            // friendship check.
                            if(newRosterModel.isFriend(String.valueOf(Stove.getMemberNo()))){
                                ivFriendsArrow.setVisibility(View.VISIBLE);
                                ivFriendsAdd.setVisibility(View.GONE);
                            } else {
                                ivFriendsArrow.setVisibility(View.GONE);
                                ivFriendsAdd.setVisibility(View.VISIBLE);
                            }

                        } else {
                            tvGameCount.setText("0");
                        }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if(mContext != null) {
                        tvGameCount.setText("0");
                        // The developer toast shows the error code and message from the search.
                        StoveToast.showDevToast(mContext, "searchMember : ", errorCode, errorMsg);
                }
            }
        });
    }
	
	/**
	 * Requests the next page of 10 friends of the shown member and appends one 110 by 150 unit
	 * tile per friend to llRecommendFriendsList. Earlier tiles are never cleared, so pages
	 * accumulate in the strip.
	 */
	private void loadingList(){
		// Incrementing before the request means a second scroll message during a pending request
		// asks for the following page rather than repeating this one.
		pageCount++;

		// With the messenger flag off, no request is made, yet pageCount has still advanced.
		if(StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            MessengerBridge.getInstance().searchFriendList(mContext, rosterModel.getMemberNo(), 10, pageCount,
            new WorkResultListener<List<BaseRosterModel>>() {
                @Override
                public void onResult(List<BaseRosterModel> result) {
                    if (mContext != null) {
                        if (result != null) {
                            List<BaseRosterModel> friendsList = result;
                            // A page with no friends shows the banner, hides the strip and back
                            // tile and disables scrolling.
                            if (friendsList.size() == 0) {
                                rlNoFriends.setVisibility(View.VISIBLE);
                                llBottomHaveFriend.setVisibility(View.GONE);
                                llBeforeFriend.setVisibility(View.GONE);
                                hsvFriendsScroll.setEnabled(false);
                            } else {
                                rlNoFriends.setVisibility(View.GONE);
                                llBottomHaveFriend.setVisibility(View.VISIBLE);
                                // The back tile appears only once a page holds friends;
                                // setFriendsList left it GONE.
                                llBeforeFriend.setVisibility(View.VISIBLE);
                                hsvFriendsScroll.setEnabled(true);

                                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (BaseRosterModel friend : friendsList) {
                                    LinearLayout inflaterView = new LinearLayout(mContext);
                                    // Each tile comes from a layout resource resolved by name,
                                    // inflated with no parent.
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

                                    // Image at 14 to 94 across, centred in the 110-unit cell, with
                                    // the name row under it from y 107.
                                    slCellBody.addView(ivProfileImg, 14, 19, 80, 80);
                                    slCellBody.addView(tvFriendsNickName, 0, 107, 110, 26);
                                    slCellBody.setScale_TextSize(tvFriendsNickName, 21);

                                    // The tag holds the friend, so the click reads the tapped
                                    // model from the view instead of capturing the loop variable.
                                    inflaterView.setTag(friend);
                                    inflaterView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            // Opens the tapped friend's profile: the current
                                            // member becomes the previous member, and the home
                                            // image, isSocial and middleCode carry over unchanged.
                                            replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                                                    new MyRingFriendofFriendFragment(rosterModel, (BaseRosterModel) v.getTag(), beforeProfileImageUrl, isSocial, middleCode), null);
                                        }
                                    });
                                    inflaterView.addView(slCellBody);

                                    llRecommendFriendsList.addView(inflaterView);

                                    // A null or empty URL shows the blank picture without queuing
                                    // a request.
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

                // A failed page changes no views, and pageCount stays advanced past it.
                @Override
                public void onFail(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Builds the back tile for beforeRosterModel in orange, keeps it hidden until friends load,
     * finds the friend list container and then asks for the friend count. The count sets
     * pageTotalCount and the count text and loads page 1, so the total is known before any scroll
     * message is compared with it.
     */
    private void setFriendsList(View v){
        llBeforeFriend = (LinearLayout)v.findViewById(S.getIdsId(this.mContext, Presto.getSRes("B063221A777789F2D98B7088E3A26283D1168D80D3A29FE151264169E8DD7A4064F251E95437A0D5C312BCA457B3A228")));
        llBeforeFriend.setOnClickListener(onClickListener);
        // Stays hidden until loadingList receives a page with friends.
        llBeforeFriend.setVisibility(View.GONE);

        ScalableLayout slBeforeBody = new ScalableLayout(mContext, 110, 150);
        ImageView ivProfileImg = new ImageView(mContext);
        TextView tvFriendsNickName = new TextView(mContext);
        tvFriendsNickName.setEllipsize(TruncateAt.END);
        tvFriendsNickName.setMaxLines(1);
        tvFriendsNickName.setSingleLine(true);
        tvFriendsNickName.setIncludeFontPadding(false);
        tvFriendsNickName.setGravity(Gravity.CENTER);
        tvFriendsNickName.setTextColor(Color.parseColor("#ec6e19"));
        tvFriendsNickName.setText(beforeRosterModel.getDisplayName());

        View vLine = new View(mContext);
        vLine.setBackgroundResource(S.getDrawableId(mContext, "myhome_cont_line_gray"));

        View profileImageBg = new View(mContext);
        profileImageBg.setBackgroundColor(Color.parseColor("#ec6e19"));

        // The 1-unit line at x 103 separates the back tile from the friend tiles that follow it.
        slBeforeBody.addView(vLine, 103, 36, 1, 83);
        // The orange block shows as a frame around the image: its left and top edges are 4 units
        // out (14 minus 10, 36 minus 32), its right edge 4 (65 minus 57 minus 4) and its bottom 3
        // (67 minus 60 minus 4).
        slBeforeBody.addView(profileImageBg, 10, 32, 65, 67);
        slBeforeBody.addView(ivProfileImg, 14, 36, 57, 60);
        // The negative x centres the name under the image: 110 units from -13 reach 97, with
        // centre 42, and the image from 14 to 71 has centre 42.5.
        slBeforeBody.addView(tvFriendsNickName, -13, 102, 110, 26);
        slBeforeBody.setScale_TextSize(tvFriendsNickName, 16);

        if(StoveUtils.isNull(beforeRosterModel.getProfileUrl())){
            ivProfileImg.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
        } else {
            loadImage(ivProfileImg, beforeRosterModel.getProfileUrl(), S.getDrawableId(mContext, "home_pic_blank"));
        }

        // The tile goes into the container before it is shown, so showing it later needs only a
        // visibility change.
        llBeforeFriend.addView(slBeforeBody);

        llRecommendFriendsList = (LinearLayout)v.findViewById(S.getIdsId(this.mContext,Presto.getSRes("B063221A777789F2D98B7088E3A26283618618862641CA012385A2F35A70CD4A")));

        if(StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            MessengerBridge.getInstance().searchFriendCount(mContext, rosterModel.getMemberNo(), new WorkResultListener<Integer>() {
                @Override
                public void onResult(Integer result) {
                    if(mContext != null) {
                        // Kept for the count text and the page total.
                        totalFriendsCount = result;
                        // Friends are fetched 10 per page, so the page total is the quotient
                        // rounded up. For example, 15 friends gives 2, so pages 1 and 2 can be
                        // requested. A count of 10 or fewer gives at most 1, and the handler then
                        // requests nothing beyond the first page.
                        pageTotalCount = (totalFriendsCount + 9)/10;

                        tvFriendsCount.setText(String.valueOf(totalFriendsCount));

                        // Loads page 1; later pages come from scroll messages to myringHandler.
                        loadingList();
                    }
                }

                // On failure the count stays 0 and pageTotalCount stays 0, so later scroll
                // messages find pageCount 0 not below 0 and load nothing.
                @Override
                public void onFail(int errorCode, String errorMsg) {

                }
            });
        }
    }
	
	/**
	 * Shows a progress bar and loads the member's detail record. Return code 0 fills the nickname,
	 * the three gallery images from the second, third and fourth URLs, the main image from the
	 * first URL, and the status text or a default string; any other code shows a toast with the
	 * code and message.
	 */
	private void setProfileInfo(View v){

        StoveProgress.createProgressBar(mContext, false);
        LoadManager.startLoad(new UserDetailLoader(getActivity(), String.valueOf(rosterModel.getMemberNo()), new LoadTask.OnLoadListener<UserDetailResult>() {
                @Override
                public void onLoadSuccess(UserDetailResult result) {
                    if(result.getReturn_code() == 0){
                        UserDetail userDetail = result.getUser_detail();
                        // Kept for ViewerFragment, which opens on a main image tap.
                        imageUrlList = userDetail;
                        tvNickName.setText(userDetail.getNickname());
                        if(StoveUtils.isNull(userDetail.getProfile_img_url_second_b())){
                            ivProfile1.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
                        } else {
                            loadImage(ivProfile1, userDetail.getProfile_img_url_second_b(), S.getDrawableId(mContext, "home_pic_blank"));
                        }
                        if(StoveUtils.isNull(userDetail.getProfile_img_url_third_b())){
                            ivProfile2.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
                        } else {
                            loadImage(ivProfile2, userDetail.getProfile_img_url_third_b(), S.getDrawableId(mContext, "home_pic_blank"));
                        }
                        if(StoveUtils.isNull(userDetail.getProfile_img_url_fourth_b())){
                            ivProfile3.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
                        } else {
                            loadImage(ivProfile3, userDetail.getProfile_img_url_fourth_b(), S.getDrawableId(mContext, "home_pic_blank"));
                        }

                        // No null check is needed here, because loadImage shows the blank picture
                        // for a null or empty URL.
                        loadImage(ivProfileMain, userDetail.getProfile_img_url_first_b(), S.getDrawableId(mContext, "home_pic_blank"));

                        // An empty status message is replaced by a default string resource.
                        if (StoveUtils.isNull(userDetail.getStatus_message())) {
                            tvTodayTalk.setText(S.getString(mContext, Presto.getSRes("1A0ED35ABDEEAEF4E6A43AF1BEADC11F19CE63597F1D785CBF766ADB3D0FCEEA")));
                        } else {
                            tvTodayTalk.setText(userDetail.getStatus_message());
                        }
                    } else {
                        StoveToast.showToast(mContext, "Server Error. returnCode : " + result.getReturn_code() + " returnMessage : " + result.getReturn_message());
                    }
                    // Reached after both the success and the server-error branch, so the progress
                    // bar never outlives a returned result.
                    StoveProgress.destroyProgressBar();
                }

                @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                    // A load failure removes the progress bar and only logs, leaving the profile
                    // views empty.
                    StoveProgress.destroyProgressBar();
                    StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
            }
                }));
	}
	
	/**
	 * Created in a field initializer, so the handler uses the looper of the thread that constructs
	 * the fragment. For example, 25 friends give 3 pages: page 1 loads from the count, and the
	 * next two 11111 messages load pages 2 and 3, after which pageCount 3 is no longer below 3 and
	 * further messages are ignored.
	 */
	private Handler myringHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 11111){
				if(pageCount < pageTotalCount)
					loadingList();
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	/**
	 * Every clickable view of this screen shares this listener, which compares the clicked view
	 * with each field in turn.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		public void onSingleClick(View v){
			if(v == vClose){
                // Close ends the host through the inherited finish.
                finish();
            } else if(v == vHome){
                if(isSocial){
                    // In social mode, pops entries until two would remain, then puts the friend
                    // screen found under its class-name tag back into the container. For example,
                    // 5 entries give 3 pops and 2 entries give none; with 0 entries nothing
                    // happens.
                    int stackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if(stackCount > 0){
                        // popBackStack only queues each pop, so the loop bound uses the count read
                        // before it starts.
                        for(int i=2; i<stackCount; i++){
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        MyRingFriendFragment myringfriendfragment = (MyRingFriendFragment)getActivity().getSupportFragmentManager().findFragmentByTag(MyRingFriendFragment.class.getName());

                        if(myringfriendfragment != null){
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), myringfriendfragment).commit();
                        }
                    }
                } else {
                    // Outside social mode, home goes back to the first menu instead.
                    goToFirstMenu();
                }
			}else if(v == vAddFriend){
                if(StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                    // Chooses removal or addition from rosterModel's friend list at tap time, and
                    // only the icons change on success.
                    if (rosterModel.isFriend(String.valueOf(Stove.getMemberNo()))) {
                        MessengerBridge.getInstance().removeSocialFriend(mContext, rosterModel.getMemberNo(), new WorkResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean object) {
                                if (mContext != null) {
                                    StoveLogger.d(TAG, "Remove Friend Success");
                                    //Remove Success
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
                                    // Adding a friend reports funnel step "25", with Success here
                                    // and ServerError on failure.
                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "25")
                                            , AnalysisWrapper.ResultCode.Success);
                                    //Add Success
                                    StoveLogger.d(TAG, "Add Friend Success");
                                    ivFriendsAdd.setVisibility(View.GONE);
                                    ivFriendsArrow.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                if (mContext != null) {
                                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "25")
                                            , AnalysisWrapper.ResultCode.ServerError);
                                    S.showErrorAlert(mContext, errorCode, errorMsg);
                                }
                            }
                        });
                    }
                }
			}else if(v == vGameList){
                // Does nothing until setNewRoster has stored newRosterModel, because the game list
                // comes from that search result.
                if(rosterModel != null && newRosterModel != null) {
                    replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                            new GameListFragment(false, rosterModel.getDisplayName(), newRosterModel.getGameList(), middleCode, "26"), MyRingFriendofFriendFragment.class.getName());
                }
			}else if(v == vTalk){

				// A subscription equal to the resource value means the talk row currently offers
				// removal; otherwise the tap opens a one-to-one room.
				if(rosterModel.getSubscription().equals(Presto.getSRes("376BDE28441FBDF45C9AB2356E94625D"))) {
                    if(StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                        MessengerBridge.getInstance().removeSocialFriend(mContext, rosterModel.getMemberNo(), new WorkResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (mContext != null) {
                                    //Remove Success
                                    ivTalk.setImageResource(S.getDrawableId(mContext, "home_btn_icon3"));
                                    tvTalk.setText(S.getString(mContext, Presto
                                            .getSRes("75E6A69292511D0315C911B624AA4FA9D02388FB991F88AFF8E6449FE0AF944E")));
                                    // Changing the subscription away from the matched value makes
                                    // the next talk tap open a room instead of removing again.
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
                    // The background stays hidden while the room window is open; both onClose and
                    // onBack restore it.
                    rlBackground.setVisibility(View.GONE);
                    if(StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                        // Opening a room reports funnel step "27" as a success.
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "27")
                                , AnalysisWrapper.ResultCode.Success);
                        MessengerBridge.getInstance().openMessengerRoomWindow(mContext, rosterModel.getMemberNo(), RoomType.Single, OpenRoomType.HomeMode, new ViewCloseListener() {
                            @Override
                            public void onClose(View view) {
                                rlBackground.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onBack(View view) {
                                rlBackground.setVisibility(View.VISIBLE);
                            }
                        });
                    }
	       }
			}else if(v == llBeforeFriend){
                ((Activity)mContext).onBackPressed();
			}else if(v == ivProfileMain){
                // Adds the image viewer above this screen with the stored detail record, which is
                // null if the detail load has not yet succeeded.
                addFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                        new ViewerFragment(imageUrlList, middleCode), MyRingFriendofFriendFragment.class.getName());
			}
		}
    };
	
	@Override
	public void onDestroy() {
		// Drops the field reference to the handler when the fragment is destroyed.
		myringHandler = null;
		super.onDestroy();
	}
	
	/**
	 * Loads an image URL into a view through the Volley queue, showing the default drawable for an
	 * empty URL or on any error. When the target is the main profile image, a copy blurred with
	 * radius 60 also becomes the body background. The queue must exist, so this is only called
	 * after onCreateView has created it.
	 */
	private void loadImage(final ImageView iv, String imageUrl, final int defDrawable) {
        if (TextUtils.isEmpty(imageUrl)) {
            iv.setImageResource(defDrawable);
        } else {
            // Volley treats 0 as no limit, so the bitmap is decoded at full size without scaling
            // down.
            int width = 0;
            int height = 0;
            ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bm) {
                    iv.setImageBitmap(bm);

                    // Only the main image's bitmap feeds the blurred background; the gallery and
                    // friend images do not.
                    if (iv.equals(ivProfileMain)) {
                        llFrameBody.setBackgroundDrawable(StoveUtils.BitmapToDrawable(mContext, StoveBlur.fastblur(mContext, bm, 60)));
                    }
                }
            }, width, height, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            iv.setImageResource(defDrawable);
                        }
                    }
        );
            // The tag lets onDestroyView cancel this request together with every other image
            // request.
            request.setTag(TAG);
            mReqQueue.add(request);
        }
	}
}
