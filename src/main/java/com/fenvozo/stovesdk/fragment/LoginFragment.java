/*
 * Builds a login popup entirely in code and sizes it from the display metrics, with one landscape
 * arrangement and one portrait arrangement chosen by the current orientation. The two draw methods
 * create the id and password fields, the buttons and the links, and store them in fields.
 * layoutInit then attaches the shared listeners and pre-fills the fields from any constructor
 * values. editTextCallback enables the confirm button only while both fields report checked.
 * clickListener turns taps into a login request, a fragment swap or a back press. A configuration
 * change clears the root FrameLayout and runs layoutInit again, so the widget fields always point
 * at the newest views.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class LoginFragment extends StoveCoreFragment {
	
	/**
	 * Used as the log tag when onCreateView logs the request id.
	 */
	private final String TAG = LoginFragment.class.getSimpleName();
	
	/**
	 * These six widget fields are reassigned on every layout build. Both listeners compare against
	 * or read from them, so after a rotation they refer to the views of the new layout.
	 */
	private StoveEditText etId;
	private StoveEditText etPassword;
	private Button btConfirm;
	private Button btJoin;
	private TextView tvBack;
	private TextView tvFindPw;
	
	/**
	 * Set only by the two-argument constructor. layoutInit writes them into the fields on every
	 * build when StoveUtils.isNull reports them as not null, so they are restored after rotation.
	 */
	private String mId;
	private String mPassword;
	/**
	 * Read in onCreateView from the activity intent extra "palmple_requestid" and passed unchanged
	 * to requestLogin when confirm is tapped. It stays null when the intent has no such extra.
	 */
	private String requestId;
	
	public LoginFragment() {}
	
	public LoginFragment(String id, String password) {
		mId = id;
		mPassword = password;
	}
	
	/**
	 * Both edit texts register this same callback through setTypeAndCallback. On each check it
	 * enables confirm only when both fields are checked; otherwise it disables confirm and dims it
	 * to alpha 0.2. Because it reads etId and etPassword through the fields, it always checks the
	 * views of the current layout.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback(){
		@Override
		public void onChecked() {
			if(etId.isChecked() && etPassword.isChecked()) {
				btConfirm.setEnabled(true);
				StoveUtils.setAlpha(btConfirm, 1.0f);
			}else {
				btConfirm.setEnabled(false);
				StoveUtils.setAlpha(btConfirm, 0.2f);
			}
		}
	};

	/**
	 * Sets centered FrameLayout params sized from the default display, and the (int) casts
	 * truncate. For a landscape height of 1080 px, the height is 1080 - 324 = 756 and the width is
	 * 756 * 2 = 1512. For a portrait width of 1080 px, the width is 1080 - 108 = 972 and the
	 * height is (int)(972 * 1.3) = 1263.
	 */
	private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

		int viewHeight;
		int viewWidth;
		if(isLandscape) {
			viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.3));
			viewWidth = viewHeight * 2;
		}else {
			viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));
			viewHeight = (int) ((viewWidth) * 1.3);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		view.setLayoutParams(lp);
	}
	
	/**
	 * Handles taps by view identity against the current widget fields, which layoutInit reattaches
	 * after each rebuild. A view that matches none of the four branches is ignored.
	 */
	private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
		
		@Override
		public void onSingleClick(View v) {
			if(v == btConfirm) {
				// The login request carries the intent's request id, the constant 1, the raw text
				// of both fields and null. The text is not trimmed here.
				requestLogin(getActivity(), requestId, 1, etId.getText().toString(), 
						etPassword.getText().toString(), null);
			}else if(v == btJoin) {
				// Join and find-password swap in a new fragment using the same container id
				// lookup. Both pass LoginFragment's class name as the last argument, and they
				// differ only in the fragment created.
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), 
						new JoinFragment(), LoginFragment.class.getName());
			}else if(v == tvBack) {
				getActivity().onBackPressed();
			}else if(v == tvFindPw) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), 
						new FindPasswordFragment(), LoginFragment.class.getName());
			}
		}
	};
	
	
	/*
	 * < landscape >
	 */
	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));
		
		// The numbers in every addView call below are read against this 1100 by 550 size, and the
		// portrait layout uses 500 by 650 instead.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);
		
		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
		slBody.addView(ivCheck, 168.5f, 150, 233, 91);
		
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("9E0C95242F1428582953F7679DDDB19046A4EC8E4D9E7E3FC8651F7AD96809D0")));
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 50, 265, 450, 140);
		slBody.setScale_TextSize(tvTitle, 55);
		
		ImageView ivIdIcon = new ImageView(getActivity());
		ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
		slBody.addView(ivIdIcon, 585, 80, 38, 38);
		
		etId = new StoveEditText(getActivity());
		etId.setBackgroundResource(0);
		etId.setHint(S.getStringId(getActivity(), Presto.getSRes("D9F084626BC8EFCA647B741C6F43174857E1C7EB3952258A63C1DA26D8CAA03D")));
		etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etId.setTextColor(Color.BLACK);
		etId.setGravity(Gravity.CENTER_VERTICAL);
		etId.setSingleLine(true);
		etId.setMaxLines(1);
		etId.setIncludeFontPadding(false);
		// The id field registers with 0 and the password field with 1, and both share
		// editTextCallback so the confirm button sees changes in either field.
		etId.setTypeAndCallback(0, editTextCallback);
		slBody.addView(etId, 627, 70, 410, 80);
		slBody.setScale_TextSize(etId, 32);
		
		View vIdBar = new View(getActivity());
		vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vIdBar, 570, 150, 450, 3);
		
		ImageView ivPwIcon = new ImageView(getActivity());
		ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
		slBody.addView(ivPwIcon, 590, 210, 27, 38);
		
		etPassword = new StoveEditText(getActivity());
		etPassword.setBackgroundResource(0);
		etPassword.setCompoundDrawablePadding(10);
		etPassword.setHint(S.getStringId(getActivity(), Presto.getSRes("E1A100EC893681921932E28255F21AFB0EEA8E2EAD60D722B8052DDCAFD2A126")));
		etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// The transformation method on the next line masks the characters.
		etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		etPassword.setTextColor(Color.BLACK);
		etPassword.setTypeAndCallback(1, editTextCallback);
		slBody.addView(etPassword, 627, 196, 410, 80);
		slBody.setScale_TextSize(etPassword, 32);
		
		View vPwBar = new View(getActivity());
		vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vPwBar, 570, 277, 450, 3);
		
		btJoin = new Button(getActivity());
		btJoin.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C530137ED916418576AFF4574FA8CFEDEE9194")));
		btJoin.setTextColor(Color.WHITE);
		btJoin.setSingleLine(true);
		btJoin.setMaxLines(1);
		btJoin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));
		slBody.addView(btJoin, 550, 320, 245, 100);
		slBody.setScale_TextSize(btJoin, 37);
		
		btConfirm = new Button(getActivity());
		btConfirm.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C530138BDBDCA05805E05FDFF78BBD6864C6E3")));
		btConfirm.setTextColor(Color.WHITE);
		btConfirm.setSingleLine(true);
		btConfirm.setMaxLines(1);
		btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		// Confirm starts disabled at alpha 0.2, the same state editTextCallback sets when a field
		// is unchecked. The button then stays inert until both fields pass their checks.
		StoveUtils.setAlpha(btConfirm, 0.2f);
		btConfirm.setEnabled(false);
		slBody.addView(btConfirm, 800, 320, 245, 100);
		slBody.setScale_TextSize(btConfirm, 37);
		
		tvBack = new TextView(getActivity());
		tvBack.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C53013F4FD5A1CD215778531E5906281A852DB")));
		tvBack.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvBack.setIncludeFontPadding(false);
		slBody.addView(tvBack, 530, 445, 250, 70);
		slBody.setScale_TextSize(tvBack, 32);
		
		View vBar = new View(getActivity());
		vBar.setBackgroundResource(S.getDrawableId(getActivity(), "gray_line"));
		slBody.addView(vBar, 803, 465.5f, 3, 32);
		
		tvFindPw = new TextView(getActivity());
		tvFindPw.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C53013352EC70A4E92510DCB324B4BD144E8DE")));
		tvFindPw.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvFindPw.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvFindPw.setIncludeFontPadding(false);
		slBody.addView(tvFindPw, 830, 445, 250, 70);
		slBody.setScale_TextSize(tvFindPw, 32);
		
		// The scalable body is the only child of the sized background, and the caller adds the
		// returned background to the root FrameLayout.
		rlBackground.addView(slBody);
		
		return rlBackground;
	}
	
	
	/* 
	 * < portrait >
	 */
	private RelativeLayout drawPortraitLayout() {
		// This mirrors drawLandscapeLayout with portrait coordinates and text sizes. Unlike the
		// landscape version, both edit texts get 20 px of left padding, and the id field is not
		// forced to a single line.
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));
		
		ScalableLayout slBody = new ScalableLayout(getActivity(), 500, 650);
		
		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_login_icon"));
		slBody.addView(ivCheck, 150, 55, 203, 61);
		
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("9E0C95242F1428582953F7679DDDB19046A4EC8E4D9E7E3FC8651F7AD96809D0")));
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);
		slBody.addView(tvTitle, 0, 140, 500, 100);
		slBody.setScale_TextSize(tvTitle, 39);
		
		ImageView ivIdIcon = new ImageView(getActivity());
		ivIdIcon.setBackgroundResource(S.getDrawableId(getActivity(), "id_icon"));
		slBody.addView(ivIdIcon, 70, 280, 25, 25);
		
		etId = new StoveEditText(getActivity());
		etId.setBackgroundResource(0);
		etId.setCompoundDrawablePadding(10);
		etId.setHint(S.getStringId(getActivity(), Presto.getSRes("D9F084626BC8EFCA647B741C6F43174857E1C7EB3952258A63C1DA26D8CAA03D")));
		etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		etId.setTextColor(Color.BLACK);
		etId.setPadding(20, 0, 0, 0);
		etId.setTypeAndCallback(0, editTextCallback);
		slBody.addView(etId, 100, 255, 325, 75);
		slBody.setScale_TextSize(etId, 25);
		
		View vIdBar = new View(getActivity());
		vIdBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vIdBar, 60, 330, 375, 2);
		
		ImageView ivPwIcon = new ImageView(getActivity());
		ivPwIcon.setBackgroundResource(S.getDrawableId(getActivity(), "pw_icon"));
		slBody.addView(ivPwIcon, 73, 370, 18, 28);
		
		etPassword = new StoveEditText(getActivity());
		etPassword.setBackgroundResource(0);
		etPassword.setCompoundDrawablePadding(10);
		etPassword.setHint(S.getStringId(getActivity(), Presto.getSRes("E1A100EC893681921932E28255F21AFB0EEA8E2EAD60D722B8052DDCAFD2A126")));
		etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		etPassword.setTextColor(Color.BLACK);
		etPassword.setPadding(20, 0, 0, 0);
		etPassword.setTypeAndCallback(1, editTextCallback);
		slBody.addView(etPassword, 100, 348, 325, 75);
		slBody.setScale_TextSize(etPassword, 25);
		
		View vPwBar = new View(getActivity());
		vPwBar.setBackgroundResource(S.getDrawableId(getActivity(), "input_line"));
		slBody.addView(vPwBar, 60, 420, 375, 1.5f);
		
		btJoin = new Button(getActivity());
		btJoin.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C530137ED916418576AFF4574FA8CFEDEE9194")));
		btJoin.setTextColor(Color.WHITE);
		btJoin.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));
		slBody.addView(btJoin, 40, 460, 205, 80);
		slBody.setScale_TextSize(btJoin, 29);
		
		btConfirm = new Button(getActivity());
		btConfirm.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C530138BDBDCA05805E05FDFF78BBD6864C6E3")));
		btConfirm.setTextColor(Color.WHITE);
		btConfirm.setBackgroundResource(S.getDrawableId(getActivity(), "selector_common_button"));
		// As in landscape, confirm begins disabled and dimmed until editTextCallback enables it.
		StoveUtils.setAlpha(btConfirm, 0.2f);
		btConfirm.setEnabled(false);
		slBody.addView(btConfirm, 250, 460, 205, 80);
		slBody.setScale_TextSize(btConfirm, 29);
		
		tvBack = new TextView(getActivity());
		tvBack.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C53013F4FD5A1CD215778531E5906281A852DB")));
		tvBack.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvBack.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvBack.setIncludeFontPadding(false);
		slBody.addView(tvBack, 0, 560, 230, 70);
		slBody.setScale_TextSize(tvBack, 25);
		
		View vBar = new View(getActivity());
		vBar.setBackgroundResource(S.getDrawableId(getActivity(), "gray_line"));
		slBody.addView(vBar, 250, 582, 2, 28);
		
		tvFindPw = new TextView(getActivity());
		tvFindPw.setText(S.getStringId(getActivity(), Presto.getSRes("4C6F54B3D9A6000A8606849A90C53013352EC70A4E92510DCB324B4BD144E8DE")));
		tvFindPw.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvFindPw.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvFindPw.setIncludeFontPadding(false);
		slBody.addView(tvFindPw, 270, 560, 200, 70);
		slBody.setScale_TextSize(tvFindPw, 25);
		
		rlBackground.addView(slBody);
		
		return rlBackground;
	}
	
	
	/**
	 * Draws the layout for the current orientation and wires it up. The root is made clickable so
	 * that taps landing outside the child views hide the keyboard. Listeners must be attached
	 * after the draw call, because only then do btJoin, btConfirm, tvBack and tvFindPw point at
	 * the new widgets.
	 */
	private void layoutInit(FrameLayout v) {
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(getActivity(), v);
			}
		});
		if(isNowLandscape())
			v.addView(drawLandscapeLayout());
		else
			v.addView(drawPortraitLayout());
		
		btJoin.setOnClickListener(clickListener);
		btConfirm.setOnClickListener(clickListener);
		tvBack.setOnClickListener(clickListener);
		tvFindPw.setOnClickListener(clickListener);
		
		// Only the constructor values are restored here. Text typed into the old fields is not
		// copied, so a rebuild shows either these values or empty fields.
		if(!StoveUtils.isNull(mId))
			etId.setText(mId);
		if(!StoveUtils.isNull(mPassword))
			etPassword.setText(mPassword);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The intent null check guards the extra lookup. The request id is logged and kept for the
		// later login call.
		if(getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, requestId);
		}
		
		FrameLayout fl = new FrameLayout(getActivity());
		// The FrameLayout built here is the fragment's root view. onConfigurationChanged later
		// retrieves it through getView and casts it back to FrameLayout.
		layoutInit(fl);
		
		// Sends an analytics event with a Login funnel code built from "10" and "01" and a Success
		// result, once each time the view is created.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10", "01"), AnalysisWrapper.ResultCode.Success);
		return fl;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole layout in place for the new orientation instead of letting the
		// activity recreate the fragment.
		populateViewForOrientation((FrameLayout) this.getView());
	}
	
	private void populateViewForOrientation(FrameLayout viewGroup) {
		// Clears the old children before layoutInit adds the new layout, so only one layout is
		// ever attached to the root.
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}

	@Override
	public void onDestroy() {
		// Hides the keyboard through etId and tears down any progress bar before the superclass
		// call completes destruction.
		StoveUtils.hideKeyboard(getActivity(), etId);
		StoveProgress.destroyProgressBar();
		
		super.onDestroy();
	}
}
