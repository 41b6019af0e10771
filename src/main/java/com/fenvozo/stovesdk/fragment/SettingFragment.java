/*
 * Builds the settings screen entirely in code and keeps the member's message-consent toggles in
 * step with the server. onCreateView first assembles the view tree through drawLayout, which uses
 * makeNode for each row and stores rows and toggles in fields. It then sends a GET for the
 * agreement info, and the response sets each toggle that exists before attaching listeners that
 * POST changes through requestSetMemberAgreement and show a dated confirmation. One shared click
 * listener routes taps by comparing the tapped view with the stored row fields. Every request here
 * is tagged with TAG on one queue, so onDestroy can cancel them together.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The unqualified calls finish, replaceFragment, setHomeLayoutSize, requestLogout and
 * requestUnregister are not declared here, so they come from StoveCoreFragment or its ancestors.
 */
public class SettingFragment extends StoveCoreFragment {

	/**
	 * Used for log output and as the Volley request tag, so cancelAll(TAG) in onDestroy reaches
	 * every request this fragment adds to mQueue.
	 */
	private final String TAG = "SettingFragment";

	/**
	 * Set in onAttach and used as the context for most views and for the POST's auth header;
	 * cleared in onDestroy.
	 */
	private Context mContext;

	/**
	 * Menu rows built by drawLayout; a row whose condition is false stays null, so the click
	 * listener can never match it.
	 */
	private ScalableLayout slRegisterRegular;
	private ScalableLayout slAccountManagement;
	private ScalableLayout slGameManagement;
	private ScalableLayout slMessageManagement;
	private ScalableLayout slTermsOfUse;
	private ScalableLayout slInquiry;
	private ScalableLayout slUnreigster;
	private ScalableLayout slLogout;
	private View vBack, vClose;

	/**
	 * Toggles taken from consent rows built by makeNode; each stays null unless its row was added,
	 * which is why the agreement response checks each one before use.
	 */
	private ToggleButton mTbSmsAgree;
	private ToggleButton mTbPushAgree;
	private ToggleButton mTbGameAgree;
	private ToggleButton mTbWidget;

	/**
	 * Created in onCreateView and shared by the agreement GET and every agreement POST.
	 */
	private RequestQueue mQueue;
	/**
	 * Pattern read from a string resource; formats the current date into each consent confirmation
	 * dialog.
	 */
	private SimpleDateFormat mFormat;

	/**
	 * Raw consent flags from the server; a toggle is shown on only when its flag equals "Y", so
	 * null (key absent) or any other value shows it off.
	 */
	private String mSmsYn;
	private String mPushYn;
	private String mNightYn;

	/**
	 * Forwarded into analytics funnel codes and into every child fragment this screen opens; null
	 * when the no-argument constructor is used.
	 */
	private String middleCode = null;

	public SettingFragment(String middleCode) {
		this.middleCode = middleCode;
	}

	public SettingFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here so it is available before onCreateView calls drawLayout, which builds most
		// views with it.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "SettingFragment onCreate()");

		// The whole layout is built in code, with no XML inflation; this frame is the returned
		// root.
		FrameLayout flBaseLayout = new FrameLayout(getActivity());
		// Must run before the GET below is queued, so the toggle fields already hold their final
		// values when the response is handled.
		layoutInit(flBaseLayout);

		// Reports the opening of this screen as a successful funnel step whose code combines
		// middleCode with "31".
		AnalysisWrapper.getInstance().send(getActivity(),
				AnalysisWrapper.FunnalCode.Main.code(middleCode, "31"), AnalysisWrapper.ResultCode.Success);

		//Member agreement info 가져오는 서버통신 시작.
		mFormat = new SimpleDateFormat(
				getString(S.getStringId(getContext(), Presto.getSRes("1BABA7B65BC8FE06E21FD9436DF49108AE4D473579868EACF5D5F83F9837E592"))));

		// The progress indicator shown next is removed in both the response and the error
		// listener, so it does not outlive the request.
		mQueue = Volley.newRequestQueue(getContext());
		StoveProgress.createProgressBar(getActivity(), true);

		// GET with an empty JSON body; the response holds a "member_agreement_info" object whose
		// "sms_yn", "push_yn" and "night_yn" keys feed the three flag fields.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, StoveURL.STOVE_SERVER_URL_MEMBER_AGREEMENT, new JSONObject(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						StoveProgress.destroyProgressBar();
						JSONObject memAgreeInfo = null;
						// A missing outer object or key leaves that flag unchanged (null on first
						// load); a JSON exception instead forces all three flags to "N".
						try {
							if (response.has("member_agreement_info")) {
								memAgreeInfo = response.getJSONObject("member_agreement_info");
								if (memAgreeInfo.has("sms_yn")) {
									mSmsYn = memAgreeInfo.getString("sms_yn");
								}
								if (memAgreeInfo.has("push_yn")) {
									mPushYn = memAgreeInfo.getString("push_yn");
								}
								if (memAgreeInfo.has("night_yn")) {
									mNightYn = memAgreeInfo.getString("night_yn");
								}
							}
						} catch (Exception e) {
							mSmsYn = "N";
							mPushYn = "N";
							mNightYn = "N";
						}

						// Sms 수신동의 버튼 셋팅.
						if (mTbSmsAgree != null) {
							// The checked state is set before the listener is attached, so filling
							// in the server value does not fire requestSetMemberAgreement; in the
							// other order each initial "Y" would be posted back at once.
							mTbSmsAgree.setChecked("Y".equals(mSmsYn));
							// Each user flip sends agreement type 0 (SMS) and then shows a
							// non-cancelable dialog whose text, picked by the new state, has
							// today's date formatted in.
							mTbSmsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									//Server Request
									requestSetMemberAgreement(0, isChecked);

									// getString formats the chosen resource with
									// mFormat.format(new Date()), so the message records when the
									// change was made.
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(getString(S.getStringId(getContext(), isChecked ?
													Presto.getSRes("C47F45C3C80EBC626DBF41CFA53B7FA68D58ED69BD98A5358E7F1CCC7071E9736A210ACAB2C5B2DCA8AB74CB437ADA2D") :
													Presto.getSRes("C47F45C3C80EBC626DBF41CFA53B7FA68D58ED69BD98A5358E7F1CCC7071E97306E07B6E709A5B28013E34E8D56678B8")),
											mFormat.format(new Date())));
									builder.setCancelable(false);
									builder.setPositiveButton(S.getStringId(getActivity(),
													Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});
									builder.show();
								}
							});
						}

						// Game push 수신동의 버튼 셋팅.
						if (mTbPushAgree != null) {
							// Same order as the SMS toggle: state first, then the listener; flips
							// send agreement type 1.
							mTbPushAgree.setChecked("Y".equals(mPushYn));
							mTbPushAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									//Server Request
									requestSetMemberAgreement(1, isChecked);

									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(getString(S.getStringId(getContext(), isChecked ?
													Presto.getSRes("C47F45C3C80EBC626DBF41CFA53B7FA63BB19955B7345710BF1A836CE9C1C04D8E2D0C15CA082E9ED23B9CF2D8A7EF6A") :
													Presto.getSRes("C47F45C3C80EBC626DBF41CFA53B7FA63BB19955B7345710BF1A836CE9C1C04DB7A1C1CCBCF81AE0A9E6C247EBE46D09")),
											mFormat.format(new Date())));
									builder.setCancelable(false);
									builder.setPositiveButton(S.getStringId(getActivity(),
													Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});
									builder.show();
								}
							});
						}

						// Game night push 수신동의 버튼 셋팅.
						if (mTbGameAgree != null) {
							// The night flag drives mTbGameAgree; flips send agreement type 2.
							mTbGameAgree.setChecked("Y".equals(mNightYn));
							mTbGameAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									//Server Request
									requestSetMemberAgreement(2, isChecked);

									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(getString(S.getStringId(getContext(), isChecked ?
													Presto.getSRes("C47F45C3C80EBC626DBF41CFA53B7FA60FCA7FD81FC3C5F636F8F7C9DF95C12F521B8202CE4D8547968854C9CC169D8E") :
													Presto.getSRes("C47F45C3C80EBC626DBF41CFA53B7FA60FCA7FD81FC3C5F636F8F7C9DF95C12FFD92234E2D1C18FC3AAD59440070C0FF")),
											mFormat.format(new Date())));
									builder.setCancelable(false);
									builder.setPositiveButton(S.getStringId(getActivity(),
													Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});
									builder.show();
								}
							});
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the toggles keep their default unchecked state and get no listeners,
				// so no consent change can be sent from this screen instance.
				StoveProgress.destroyProgressBar();
				VolleyLog.e(TAG, "", error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<>();
				header.put("Authorization", Stove.getAccessToken(getActivity()));
				return header;
			}
		};
		request.setTag(TAG);
		mQueue.add(request);

		return flBaseLayout;
	}

	/**
	 * Builds the white page: a fixed header with back, title and close, then a scrolling column of
	 * rows whose presence depends on account type, config flags and online settings.
	 */
	private RelativeLayout drawLayout() {

		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// Children are placed in 660 by 660 design units as x, y, width, height and scaled with
		// the layout.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

		// Back button start //
		ImageView ivBack = new ImageView(getActivity());
		ivBack.setBackgroundResource(S.getDrawableId(getActivity(), "navi_back_def"));
		slBody.addView(ivBack, 25.0f, 22.0f, 30.0f, 30.0f);

		vBack = new View(getActivity());
		vBack.setClickable(true);
		// The invisible tap target spans 110 by 75 units, well beyond the 30-unit icon at (25,
		// 22), to make the corner easier to hit.
		slBody.addView(vBack, 0.0f, 0.0f, 110.0f, 75.0f);
		vBack.setOnClickListener(onClickListener);
		// Back button end //
		// Close button start //
		final ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slBody.addView(ivClose, 605.0f, 22.0f, 30.0f, 30.0f);

		vClose = new View(mContext);
		vClose.setClickable(true);
		// The close target covers x 550 to 660, mirroring the back target on the right edge.
		slBody.addView(vClose, 550.0f, 0.0f, 110.0f, 75.0f);
		vClose.setOnClickListener(onClickListener);
		// Close button end //
		// Title start //
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getString(getActivity(), Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203CABF9E3E88E098344AECF68C2AB857816")));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 100.0f, 0.0f, 460.0f, 75.0f);
		slBody.setScale_TextSize(tvTitle, 32.0f);
		// Title end //
		// Line start //
		View vLine = new View(getActivity());
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		// Orange rule at y 80 to 82; the scroll area starts at 82 with height 578, so it fills
		// exactly to the 660 bottom edge.
		slBody.addView(vLine, 0.0f, 80.0f, 660.0f, 2.0f);
		// Line end //

		ScrollView svBody = new ScrollView(mContext);
		svBody.setVerticalScrollBarEnabled(false);
		slBody.addView(svBody, 0.0f, 82.0f, 660.0f, 578.0f);

		LinearLayout llBody = new LinearLayout(mContext);
		llBody.setOrientation(LinearLayout.VERTICAL);
		
		/* My info */
		ScalableLayout slMyInfo = new ScalableLayout(mContext, 660, 90);

		// Section header for the member info row; the member number appears right-aligned in the
		// same row.
		TextView tvMyInfo = new TextView(mContext);
		tvMyInfo.setText(S.getStringId(mContext, Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203C9CAF524159314AE13728BC4B120CE577")));
		tvMyInfo.setTextColor(Color.parseColor("#999999"));
		tvMyInfo.setGravity(Gravity.CENTER_VERTICAL);
		slMyInfo.addView(tvMyInfo, 50.0f, 0.0f, 200.0f, 90.0f);
		slMyInfo.setScale_TextSize(tvMyInfo, 22.0f);

		TextView tvUserNum = new TextView(mContext);
		// Shows a label followed by the member number from Stove.getMemberNo().
		tvUserNum.setText(S.getString(mContext, Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203C469719698ABC2EDA7B7CEA0DED2E05D1")) + " " + Stove.getMemberNo());
		tvUserNum.setTextColor(Color.parseColor("#999999"));
		tvUserNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		slMyInfo.addView(tvUserNum, 200.0f, 0.0f, 410.0f, 90.0f);
		slMyInfo.setScale_TextSize(tvUserNum, 22.0f);

		View vMyInfoLine = new View(mContext);
		vMyInfoLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slMyInfo.addView(vMyInfoLine, 0.0f, 87.0f, 660.0f, 3.0f);

		llBody.addView(slMyInfo);
		
		/* Menu */
		if (Stove.getAccountType() == 0) {
			slRegisterRegular = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C21B599F6C2A0CB0CB249EA63C79E76B33")), true, false, null);
			slRegisterRegular.setOnClickListener(onClickListener);
			llBody.addView(slRegisterRegular);
		} else if (Stove.getAccountType() == 1) {
			slAccountManagement = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C2ADF7C40EBEF360A6222BFAEA3449F4C5")), true, false, null);
			slAccountManagement.setOnClickListener(onClickListener);
			llBody.addView(slAccountManagement);
		}

		slGameManagement = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C24D7AABB2A4F4E2890A6C45F98D4FD95A")), true, false, null);
		slGameManagement.setOnClickListener(onClickListener);
		llBody.addView(slGameManagement);
		
		// Messenger block settings appear only when the messenger feature flag is on.
		if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
			slMessageManagement = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C263C07DBC9983D6FD220B557FDE91A4FC")), true, false, null);
			slMessageManagement.setOnClickListener(onClickListener);
			llBody.addView(slMessageManagement);
		}
		
		// The section header is shown when at least one of the three consent rows below will be
		// shown; it tests the same three conditions.
		if ("Y".equals(Stove.getSmsPolicyYn())
				|| OnlineSetting.getInstance().isGamePush()
				|| OnlineSetting.getInstance().isNightPush()) {
			/* Message setting */
			ScalableLayout slSettingMessenger = new ScalableLayout(mContext, 660, 90);

			TextView tvSettingMessenger = new TextView(mContext);
			tvSettingMessenger.setText(S.getString(mContext, Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203CAA48A7E0EDC1C664B8FC0C46CE5EDF1C6AB6ADA9A73D5A97FA0BD0D5C4F8D993")));
			tvSettingMessenger.setTextColor(Color.parseColor("#999999"));
			tvSettingMessenger.setGravity(Gravity.CENTER_VERTICAL);
			slSettingMessenger.addView(tvSettingMessenger, 50.0f, 0.0f, 500.0f, 90.0f);
			slSettingMessenger.setScale_TextSize(tvSettingMessenger, 22.0f);

			View vSettingMessengerLine = new View(mContext);
			vSettingMessengerLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
			slSettingMessenger.addView(vSettingMessengerLine, 0.0f, 87.0f, 660.0f, 3.0f);

			llBody.addView(slSettingMessenger);
		}

		// The SMS row carries a note formatted with the company name, which makes makeNode add 80
		// units of height.
		if (Stove.getSmsPolicyYn().equals("Y")) {
			ScalableLayout slSmsAgree = makeNode(S.getString(mContext, Presto.getSRes("529965604AF93F9211C4E964ECCAD34E6C0A6C4F9E9DE7B3D34E62CB0FF0F018")),
					false, true,
					getString(S.getStringId(getContext(), Presto.getSRes("B5F47F043D4B7F0DF9F66121C07FF06F0DE545D2F3233CBFA6E77DF22456507D")), Stove.getCompanyName()));
			// All toggles share one id, but each lookup searches only its own row, so the three
			// rows never return each other's toggle.
			mTbSmsAgree = (ToggleButton) slSmsAgree.findViewById(S.getIdsId(mContext, Presto.getSRes("23DEDD730352CE8A5BDF36C4570B4448")));
			llBody.addView(slSmsAgree);
		}

		if (OnlineSetting.getInstance().isGamePush()) {
			ScalableLayout slPushAgree = makeNode(S.getString(mContext, Presto.getSRes("529965604AF93F9211C4E964ECCAD34EAB772CEF061869A20DE22499396504F0")),
					false, true, null);
			mTbPushAgree = (ToggleButton) slPushAgree.findViewById(S.getIdsId(mContext, Presto.getSRes("23DEDD730352CE8A5BDF36C4570B4448")));
			llBody.addView(slPushAgree);
		}

		if (OnlineSetting.getInstance().isNightPush()) {
			ScalableLayout slGameAgree = makeNode(S.getString(mContext, Presto.getSRes("529965604AF93F9211C4E964ECCAD34E1CA97ABDA66C5182370B70041522983D")),
					false, true, null);
			mTbGameAgree = (ToggleButton) slGameAgree.findViewById(S.getIdsId(mContext, Presto.getSRes("23DEDD730352CE8A5BDF36C4570B4448")));
			llBody.addView(slGameAgree);
		}
		
		/* Customer Service Center Info */
		ScalableLayout slCustomer = new ScalableLayout(mContext, 660, 90);

		TextView tvCustomer = new TextView(mContext);
		tvCustomer.setText(S.getString(mContext, Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203C6A39BAB58ED92819B97FEBB25D357CC31C0D9938D98067E26B832DF6FC6533E0")));
		tvCustomer.setTextColor(Color.parseColor("#999999"));
		tvCustomer.setGravity(Gravity.CENTER_VERTICAL);
		slCustomer.addView(tvCustomer, 50.0f, 0.0f, 500.0f, 90.0f);
		slCustomer.setScale_TextSize(tvCustomer, 22.0f);

		View vCustomerLine = new View(mContext);
		vCustomerLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slCustomer.addView(vCustomerLine, 0.0f, 87.0f, 660.0f, 3.0f);

		llBody.addView(slCustomer);
		
		slTermsOfUse = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C2FF23E84D23455FFB7FAA060B4FC72AFB")), true, false, null);
		slTermsOfUse.setOnClickListener(onClickListener);
		llBody.addView(slTermsOfUse);

		// Logout and unregister rows depend on online settings flags.
		if (OnlineSetting.getInstance().isShowLogout()) {
			slLogout = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C2F42F289F974690ED1BA0C74B9F055CC4")), true, false, null);
			slLogout.setOnClickListener(onClickListener);
			llBody.addView(slLogout);
		}

		if (OnlineSetting.getInstance().isShowUnregister()) {
			slUnreigster = makeNode(S.getString(mContext, Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C2C04B36571C685850A62B5E20B2D66308")), true, false, null);
			slUnreigster.setOnClickListener(onClickListener);
			llBody.addView(slUnreigster);
		}

		// Version rows have no arrow and no toggle, so they are neither clickable nor given a
		// listener.
		ScalableLayout slSdkVersion = makeNode(S.getString(mContext, Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203CADD6CB107EE51E9FC5367E02BFA9517E")) + " " + "1.1.44", false, false, null);
		llBody.addView(slSdkVersion);
		
		ScalableLayout slGameVersion = makeNode(S.getString(mContext, Presto.getSRes("37736DA7D37C2DE93CC42EA14BC8203CEDDD84EDC250BE9045D88833D2EF1A00")) + " " + StoveUtils.getAppVersion(mContext), false, false, null);
		llBody.addView(slGameVersion);

		svBody.addView(llBody);

		rlBackground.addView(slBody);
		return rlBackground;
	}

	/**
	 * Returns one 660-unit-wide row: a title, plus an optional arrow (making it clickable), an
	 * optional toggle and an optional grey note below the title.
	 */
	private ScalableLayout makeNode(String title, boolean isShowArrow, boolean isToggle, String msg) {
		int margin = 0;
		if (!TextUtils.isEmpty(msg)) {
			margin = 80;
		}
		// Example: with no msg the row is 660 by 90; with a msg margin is 80, so it is 660 by 170.
		ScalableLayout sl = new ScalableLayout(mContext, 660, 90 + margin);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		sl.addView(tvTitle, 50.0f, 0.0f, 400.0f, 90.0f);
		sl.setScale_TextSize(tvTitle, 27.0f);

		// Only arrow rows become clickable with a pressed-state background; callers attach the
		// click listener themselves.
		if (isShowArrow) {
			ImageView ivArrow = new ImageView(mContext);
			ivArrow.setImageResource(S.getDrawableId(mContext, "arrow_icon_gray"));
			sl.addView(ivArrow, 598.0f, 33.0f, 12.0f, 24.0f);

			sl.setClickable(true);
			sl.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		}

		if (isToggle) {
			ToggleButton tbCheck = new ToggleButton(mContext);
			// The fixed id lets callers fetch the toggle with findViewById on the returned row.
			tbCheck.setId(S.getIdsId(mContext, Presto.getSRes("23DEDD730352CE8A5BDF36C4570B4448")));
			// Empty on and off text leaves only the selector drawable visible.
			tbCheck.setTextOff("");
			tbCheck.setTextOn("");
			tbCheck.setBackgroundResource(S.getDrawableId(mContext, "selector_btn_toggle"));
			sl.addView(tbCheck, 525.0f, 20.5f, 85.0f, 49.0f);
		}

		if (!TextUtils.isEmpty(msg)) {
			TextView tvMsg = new TextView(mContext);
			tvMsg.setTextColor(Color.parseColor("#AFAFAF"));
			tvMsg.setText(msg);
			tvMsg.setBackgroundColor(Color.parseColor("#F9F9F9"));
			tvMsg.setPadding(5, 5, 5, 5);
			// The note sits at y 89 with height margin - 10, that is 70 units, leaving a gap
			// before the divider.
			sl.addView(tvMsg, 50.0f, 89.0f, 550.0f, margin - 10);
			sl.setScale_TextSize(tvMsg, 15.0f);
		}

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		// Divider on the bottom edge: y 89 for a plain row, 169 for a row with a note.
		sl.addView(vLine, 0.0f, 89.0f + margin, 660.0f, 1.0f);
		return sl;
	}

	private void layoutInit(FrameLayout v) {
		RelativeLayout drawable = drawLayout();
		v.addView(drawable);
	}

	/**
	 * Shared by back, close and every clickable row; the branch is chosen by comparing the clicked
	 * view's identity with the stored fields.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

		@Override
		public void onSingleClick(View v) {

			if (v == vClose) {
				finish();
			} else if (v == vBack) {
				// Delegates to the activity's back handling, which pops this fragment if it was
				// added to the back stack.
				getActivity().onBackPressed();
			} else if (v == slRegisterRegular) {
				// Register is opened with an explicit transaction that adds this screen to the
				// back stack under its class name, so back returns here.
				getFragmentManager().beginTransaction()
						.replace(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
								new RegisterFragment(middleCode), RegisterFragment.class.getName())
						.addToBackStack(SettingFragment.class.getName())
						.commit();
			} else if (v == slAccountManagement) {
				// Loads the certified-email status before opening account management, since
				// AccountFragment needs the certification, expiry and validity values.
				LoadManager.startLoad(new CertifiedEmailLoader(getActivity(), new LoadTask.OnLoadListener<CertifiedEmailResult>() {
					@Override
					public void onLoadSuccess(CertifiedEmailResult result) {
						// The fragment may have been detached while the load ran; no UI work is
						// done then.
						if (getActivity() != null) {
							if (result != null) {
								if (result.getReturn_code() == 0) {
									replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
											new AccountFragment(result.isCertified_email(), result.getExpires_in(), result.isValid_date(), middleCode), SettingFragment.class.getName());
								} else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
									//session error
                                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                // performClick runs this whole branch again, so the
                                                // loader is retried with the new token.
                                                slAccountManagement.performClick();
                                            } else {
                                                StoveToast.showToast(getActivity(), "Session Error. Check Platform Server.");
                                            }
                                        }
                                    });
								} else {
									StoveToast.showToast(getActivity(), result.getReturn_message());
								}
							} else {
								StoveToast.showToast(getActivity(), "Error. Certified Email Server API");
							}
						}
					}

					@Override
					public void onLoadFail(int returnCode, String returnMessage) {
						// Failures are only logged; the user gets no message.
						StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
					}
				}));
			} else if (v == slGameManagement) {

                // Looks up the current member by number as a string, then opens the game list
                // built from the returned model.
                MessengerBridge.getInstance().searchMember(mContext, String.valueOf(Stove.getMemberNo()), new WorkResultListener<BaseRosterModel>() {
                    @Override
                    public void onResult(BaseRosterModel model) {

                        // Opens nothing when the fragment context is gone or no model came back;
                        // onFail also does nothing.
                        if (mContext != null && model != null) {
                            replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                                    new GameListFragment(false, S.getString(getActivity(), Presto.getSRes("B2DA0B4F3ED1EE15E2E7CE6A19D1E2C24D7AABB2A4F4E2890A6C45F98D4FD95A"))
                                            , model.getGameList(), middleCode, "44"), SettingFragment.class.getName());
                        }

                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                    }
                });
			} else if (v == slMessageManagement) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
						new SettingBlockFragment(middleCode), SettingFragment.class.getName());
			} else if (v == slTermsOfUse) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
						new TermsInSettingFragment(middleCode), SettingFragment.class.getName());
			} else if (v == slInquiry) {
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
						new WebViewFragment(5, true), SettingFragment.class.getName());
			} else if (v == slLogout) {
				// Logout asks first in a non-cancelable dialog; only the positive button calls the
				// inherited requestLogout with "logout".
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(S.getString(getActivity(), Presto.getSRes("D5694D343B72D2B61E5A3F9AFC379C299A24FE4824BCA60174A9497A97D941A3")));
				builder.setCancelable(false);
				builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("D5694D343B72D2B61E5A3F9AFC379C292567A7116D0D0D0614D4EBB7D29485E26D37C8B98F8E0180F03A5247CEE05149")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//Server Request
								requestLogout(getActivity(), "logout", middleCode);
							}
						}).setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("D5694D343B72D2B61E5A3F9AFC379C292567A7116D0D0D0614D4EBB7D29485E24BB42109E9016BD0AAC131D317CD8872")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.show();
			} else if (v == slUnreigster) {
				// Unregister follows the same confirm-first pattern and calls requestUnregister
				// with "unregister".
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(S.getString(getActivity(), Presto.getSRes("D5694D343B72D2B61E5A3F9AFC379C29501BB54336DBC52861DB10063EB8E99DB205DA38623AC8A8AD8C924A4A20858C")));
				builder.setCancelable(false);
				builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("D5694D343B72D2B61E5A3F9AFC379C29501BB54336DBC52861DB10063EB8E99DF183B2F7587E1D77B16CEA8D7C3D35D93E63D587CCDB6BAE9F99826915C86098")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										//Server Request
										requestUnregister(getActivity(), "unregister", middleCode);
									}
								})
						.setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("D5694D343B72D2B61E5A3F9AFC379C29501BB54336DBC52861DB10063EB8E99D80404E46C6AA7721096E9426F10B8337")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Drops references to the context and rows so pending callbacks and the view tree hold
		// nothing after destruction.
		mContext = null;

		slAccountManagement = null;
		slGameManagement = null;
		slInquiry = null;
		slLogout = null;
		slMessageManagement = null;
		slRegisterRegular = null;
		slTermsOfUse = null;
		slUnreigster = null;

		// Cancels the agreement GET and any pending POSTs by tag; Volley does not deliver
		// responses for cancelled requests, so their listeners will not touch this fragment
		// afterwards.
		mQueue.cancelAll(TAG);

		super.onDestroy();
	}

	/**
	 * 스토브 서버에 각종 수신동의 변경요청
	 * agreementType
	 * 0: SMS 수신동의
	 * 1: game Push 수신동의
	 * 2: game Night Push 수신동의
	 */
	private void requestSetMemberAgreement(int agreementType, boolean isChecked) {
		// Sends a body such as {"agreement_type": 1, "agreement_yn": "Y"}, with types 0, 1 and 2
		// as listed above.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("agreement_type", agreementType);
			jsonRequest.put("agreement_yn", isChecked ? "Y" : "N");
		} catch (Exception e) {
			// If the body cannot be built, nothing is sent and no progress indicator is shown.
			return;
		}

		// Each toggle flip queues its own POST and shows its own progress indicator.
		StoveProgress.createProgressBar(getActivity(), true);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, StoveURL.STOVE_SERVER_URL_MEMBER_SET_AGREEMENT, jsonRequest,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response body is ignored; success only removes the progress
						// indicator.
						StoveProgress.destroyProgressBar();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				error.printStackTrace();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> header = new HashMap<>();
				// Unlike the GET, the token here is read with mContext, which onAttach set.
				header.put("Authorization", Stove.getAccessToken(mContext));
				return header;
			}
		};
		request.setTag(TAG);
		mQueue.add(request);
	}
}
