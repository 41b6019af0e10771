/*
 * Builds a settings screen in code with rows for the service terms, the privacy policy and the
 * management policy, and each row opens a SmallWebViewFragment in place of this one. The first
 * time the view is created, it asks the server whether the management policy row is live and
 * stores the answer in managemnetPolicyUsableState. That row and its divider can become visible in
 * two ways: drawLayout reads the stored state when it builds the views, and the loader callback
 * changes their visibility after the views exist. All taps go to one single-click listener, which
 * finds the tapped view by comparing references with the stored fields.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.PolicyUsableLoader;
import com.fenvozo.stovesdkcore.models.PolicyUsableResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class TermsInSettingFragment extends StoveCoreFragment{

	private final String TAG = "TermsInSettingFragment";

	/**
	 * Set in onAttach and used to build every view in drawLayout, so onAttach must run before
	 * onCreateView; onDestroy sets it to null.
	 */
	private Context mContext;

	/**
	 * These are invisible clickable views placed over the back and close icons, so the tap area is
	 * 110x75 while the icon is only 30x30.
	 */
	private View vBack;
	private View vClose;
	/**
	 * Kept as a field so the policy loader callback can show or hide it together with tvManage.
	 */
	private View managementpolicyBottomLine;

	// -1: 조회 전, 0: 사용 안 함, 1: 사용
	private int managemnetPolicyUsableState = -1;

	/**
	 * The rows are kept as fields because the click listener identifies the tapped row by
	 * reference.
	 */
	private TextView tvService;
	private TextView tvManage;
	private TextView tvPrivacy;

	/**
	 * Used in the analytics funnel code and passed on to every web view fragment; it stays null
	 * when the no-argument constructor is used.
	 */
	private String middleCode;

	public TermsInSettingFragment(String middleCode) {
		this.middleCode = middleCode;
	}

	public TermsInSettingFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "TermsInSettingFragment onCreate()");
		FrameLayout flBaseLayout = new FrameLayout(mContext);

		layoutInit(flBaseLayout);
		// The funnel code is built from middleCode and "48" and is sent each time the view is
		// created.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "48"), AnalysisWrapper.ResultCode.Success);

		// The query runs only while the state is -1. Once a response with return code 0 sets the
		// state to 0 or 1, later view creations on the same instance skip the request, and
		// drawLayout applies the stored state. A failed response, or one with a non-zero code,
		// leaves the state at -1, so the next view creation asks again.
		if(managemnetPolicyUsableState == -1){
			pollicyUsable();
		}

		return flBaseLayout;
	}

	private RelativeLayout drawLayout(){
		RelativeLayout rlBackground = new RelativeLayout(mContext);

		setHomeLayoutSize(rlBackground);

		rlBackground.setBackgroundColor(Color.WHITE);

		// 전체 출력 어탭터블 객체 생성
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

		// [1] Navigation
		// [1-1] 백버튼
		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
		// The four numbers are left, top, width and height in the 660x660 space given to slBody.
		// For example, the icon at 25,22 with size 30 lies inside the tap area from 0,0 to 110,75.
		slBody.addView(ivBack, 25, 22, 30, 30);
		// [1-2] 백버튼 뷰
		vBack = new View(mContext);
		vBack.setClickable(true);
		slBody.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);
		// [1-3] 클로즈버튼
		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slBody.addView(ivClose, 605, 22, 30, 30);
		// [1-4] 클로즈버튼 뷰
		vClose = new View(mContext);
		vClose.setClickable(true);
		slBody.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);
		// [1-5] 타이틀 텍스트
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, Presto.getSRes("101ACE63DB321ABA18E2436D6226D5F7844CD100D9F9E21D7F61CB8CF0259140")));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		// The title spans x 100 to 560, which fits between the two 110-wide tap areas at the
		// edges.
		slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);
		// [1-5] Navigation Line
		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		// The rows stack downward from here: this line ends at y 82, so the first row covers 82 to
		// 172, its divider 172 to 174, the next row 174 to 264, and so on to the last divider at
		// 356.
		slBody.addView(vLine, 0, 80, 660, 2);



		// [2] 메인 본문
		// [2-1] 서비스약관
		tvService = new TextView(mContext);
		tvService.setOnClickListener(onClickListener);
		// The row labels are set by string resource id, while the title above uses a resolved
		// string.
		tvService.setText(S.getStringId(mContext, Presto.getSRes("529965604AF93F9211C4E964ECCAD34E979AFD1A8D0B4D6149AE626F7C4A3699")));
		tvService.setClickable(true);
		tvService.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		tvService.setTextColor(Color.parseColor("#2e2e2e"));
		tvService.setGravity(Gravity.CENTER_VERTICAL);
		tvService.setPadding(90, 0, 0, 0);
		slBody.addView(tvService, 0, 82, 660, 90);
		slBody.setScale_TextSize(tvService, 32);
		// [2-2] Line
		View vLine1 = new View(mContext);
		vLine1.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slBody.addView(vLine1, 0, 172, 660, 2);
		// [2-3] 개인정보취급방침
		tvPrivacy = new TextView(mContext);
		tvPrivacy.setOnClickListener(onClickListener);
		tvPrivacy.setText(S.getStringId(mContext, Presto.getSRes("529965604AF93F9211C4E964ECCAD34E127EEC11003CFFE44BFEEE2E64071F9347F88AF80C32934AE769A4D97B68AB26")));
		tvPrivacy.setClickable(true);
		tvPrivacy.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		tvPrivacy.setTextColor(Color.parseColor("#ec6e19"));
		tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);
		tvPrivacy.setPadding(90, 0, 0, 0);
		slBody.addView(tvPrivacy, 0, 174, 660, 90);
		slBody.setScale_TextSize(tvPrivacy, 32);
		// [2-4] Line
		View vLine2 = new View(mContext);
		vLine2.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slBody.addView(vLine2, 0, 264, 660, 2);
		// [2-5] 운영정책 및 기준
		tvManage = new TextView(mContext);
		tvManage.setOnClickListener(onClickListener);
		tvManage.setText(S.getStringId(mContext, Presto.getSRes("529965604AF93F9211C4E964ECCAD34EE5CBB0CE0128C68ED23CC76C28B671B75131FB49E6171A96733A723C49CD0A87")));
		tvManage.setClickable(true);
		tvManage.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		tvManage.setTextColor(Color.parseColor("#2e2e2e"));
		tvManage.setGravity(Gravity.CENTER_VERTICAL);
		tvManage.setPadding(90, 0, 0, 0);

		// The row is hidden for both -1 (query not finished) and 0, so it shows only when the
		// state is already 1; otherwise the loader callback reveals it later.
		if(managemnetPolicyUsableState < 1){
			tvManage.setVisibility(View.GONE);
		}

		slBody.addView(tvManage, 0, 266, 660, 90);
		slBody.setScale_TextSize(tvManage, 32);
		// [2-6] Line
		managementpolicyBottomLine = new View(mContext);
		managementpolicyBottomLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		// The divider follows the same rule as tvManage so that no stray line appears when the row
		// is hidden.
		if(managemnetPolicyUsableState < 1){
			managementpolicyBottomLine.setVisibility(View.GONE);
		}
		slBody.addView(managementpolicyBottomLine, 0, 356, 660, 2);

		rlBackground.addView(slBody);

		return rlBackground;
	}

	private void pollicyUsable() {
		StoveProgress.createProgressBar(getActivity(),false);
		LoadManager.startLoad(new PolicyUsableLoader(getActivity(), new LoadTask.OnLoadListener<PolicyUsableResult>() {
			@Override
			public void onLoadSuccess(PolicyUsableResult info) {
				StoveProgress.destroyProgressBar();
				// The state and visibility change only for a non-null result with return code 0.
				// In that case, live_yn is compared in lower case, so both "Y" and "y" make the
				// row visible and anything else hides it.
				if(info != null){
					int code = info.getReturn_code();
					if(code == 0){
						if(info.getPolicy_management_usable().getLive_yn().toLowerCase().equals("y")) {
							managemnetPolicyUsableState = 1;
							managementpolicyBottomLine.setVisibility(View.VISIBLE);
							tvManage.setVisibility(View.VISIBLE);
						} else {
							managemnetPolicyUsableState = 0;
							managementpolicyBottomLine.setVisibility(View.GONE);
							tvManage.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onLoadFail(int errorCode, String errorMessage) {
				// A failure only removes the progress bar. The state stays -1 and the row stays
				// hidden until a later view creation queries again.
				StoveProgress.destroyProgressBar();
			}


		}));
	}

	private void layoutInit(FrameLayout frameLayout) {
		frameLayout.addView(drawLayout());
	}

	/**
	 * Back uses the activity's back handling and close calls finish. Each of the three rows
	 * replaces the content container with a web view fragment built from that row's title string,
	 * a URL formatted with the current game id, and middleCode.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			if(view == vBack) {
				getActivity().onBackPressed();
			} else if(view == vClose) {
				finish();
			} else if(view == tvService) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
						new SmallWebViewFragment(S.getString(getActivity(), Presto.getSRes("529965604AF93F9211C4E964ECCAD34E979AFD1A8D0B4D6149AE626F7C4A3699")),
								String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());

			} else if(view == tvPrivacy) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
						new SmallWebViewFragment(S.getString(getActivity(), Presto.getSRes("529965604AF93F9211C4E964ECCAD34E127EEC11003CFFE44BFEEE2E64071F9347F88AF80C32934AE769A4D97B68AB26")),
								String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());

			} else if(view == tvManage) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
						new SmallWebViewFragment(S.getString(getActivity(), Presto.getSRes("529965604AF93F9211C4E964ECCAD34EE5CBB0CE0128C68ED23CC76C28B671B75131FB49E6171A96733A723C49CD0A87")),
								String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_MANAGEMENT, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());
			}
		}
	};

	@Override
	public void onDestroy() {
		// References to the context and views are released so the destroyed fragment does not keep
		// them.
		mContext = null;
		vBack = null;
		vClose = null;
		tvService = null;
		tvManage = null;
		tvPrivacy = null;
		super.onDestroy();
	}
}
