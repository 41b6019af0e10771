/*
 * Shows a screen where the user requests an account verification email, builds all of its views in
 * code, and reports each step to AnalysisWrapper. drawLayout places the views on a ScalableLayout,
 * and editTextCallback enables the send button when the email field reports itself checked. A tap
 * on the button runs VerifyEmailLoader through LoadManager, and the return code picks the dialog,
 * toast or retry that follows. middleCode goes into every funnel code: step "36" when the view is
 * created and step "37" for each send outcome. It is kept in the saved-instance bundle so a
 * recreated fragment still has it.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class VerifyEmailFragment extends StoveCoreFragment {
	private final String TAG = "VerifyEmailFragment";

	private Context mContext;

	private StoveEditText etEmail;
	private Button btnSend;

	private View vBack;

	/**
	 * Prefix for every AnalysisWrapper funnel code sent from this screen; may stay null when the
	 * fragment is built with the no-argument constructor and has no saved state.
	 */
	private String middleCode;

	public VerifyEmailFragment(String middleCode) {
		super();
		this.middleCode = middleCode;
	}

	/**
	 * Used when Android recreates the fragment, since the framework calls the no-argument
	 * constructor; middleCode is then read back from the bundle in onCreateView.
	 */
	public VerifyEmailFragment() {
		super();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "middleCode" must match the one read in onCreateView, or a recreated screen
		// sends funnel codes without its prefix.
		outState.putString("middleCode", middleCode);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// drawLayout builds every view from this context, so onAttach must run before
		// onCreateView, which the fragment lifecycle guarantees.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "VerifyEmailFragment onCreate()");
		// Restores only when the field is still null, so a value passed to the constructor is not
		// overwritten by an older saved one.
		if (middleCode == null && savedInstanceState != null) {
			middleCode = savedInstanceState.getString("middleCode");
		}

		FrameLayout flBaseLayout = new FrameLayout(mContext);
		layoutInit(flBaseLayout);

		// Records step "36" as Success each time the view is created, including after recreation.
		AnalysisWrapper.getInstance().send(getActivity(),
				AnalysisWrapper.FunnalCode.Main.code(middleCode, "36"),
				AnalysisWrapper.ResultCode.Success);
		return flBaseLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Prefills the field with the member id; etEmail exists here because onCreateView has
		// already run drawLayout.
		etEmail.setText(Stove.getMemberId());
		super.onActivityCreated(savedInstanceState);
	}

	private RelativeLayout drawLayout() {
		RelativeLayout rlBackground = new RelativeLayout(mContext);
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// Children are placed with four numbers inside the 660 by 660 units given here. For
		// example, the send button at 50,510 with size 560 by 100 sits right under the email field
		// at 50,400 with the same size.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
		slBody.addView(ivBack, 25, 22, 30, 30);

		// An empty clickable view covering 110 by 75 units over the 30 by 30 back icon, giving the
		// back action a larger touch area than the icon itself.
		vBack = new View(mContext);
		vBack.setClickable(true);
		slBody.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);

		//title
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, Presto.getSRes("4EA67E3F61628A74F4E71AD569CD4C2C99F0391887CD5351162DFDB16DE86B63")));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);

		//line
		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBody.addView(vLine, 0, 80, 660, 2);

		//mail icon
		ImageView ivMail = new ImageView(mContext);
		ivMail.setBackgroundResource(S.getDrawableId(mContext, "setting_icon_mail"));
		slBody.addView(ivMail, 290, 120, 80, 80);

		//sub title1
		TextView tvSub1 = new TextView(mContext);
		tvSub1.setText(S.getStringId(mContext, Presto.getSRes("4EA67E3F61628A74F4E71AD569CD4C2C9C520814FB9C9286DC2FE321C608020C")));
		tvSub1.setTextColor(Color.parseColor("#ec6e19"));
		tvSub1.setGravity(Gravity.CENTER);
		slBody.addView(tvSub1, 50, 220, 560, 100);
		slBody.setScale_TextSize(tvSub1, 34);

		//sub title2
		TextView tvSub2 = new TextView(mContext);
		tvSub2.setText(S.getStringId(mContext, Presto.getSRes("4EA67E3F61628A74F4E71AD569CD4C2C5C618989D7C2E55C990C11BB2AFCA72E")));
		tvSub2.setTextColor(Color.parseColor("#999999"));
		tvSub2.setGravity(Gravity.CENTER);
		slBody.addView(tvSub2, 50, 310, 560, 100);
		slBody.setScale_TextSize(tvSub2, 28);

		etEmail = new StoveEditText(mContext);
		// Wires the field to editTextCallback, which toggles the send button; btnSend is only
		// created further down, so the callback's null check covers any call that happens before
		// then.
		etEmail.setTypeAndCallback(0, editTextCallback);
		etEmail.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
		etEmail.setGravity(Gravity.CENTER_VERTICAL);
		etEmail.setPadding(40, 0, 40, 0);
		etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etEmail.setHint(S.getStringId(mContext, Presto.getSRes("FED3CAA29DAA131E2D3F2C7ED44888506505624D8466EE883D7522C654E008A4")));
		etEmail.setTextColor(Color.parseColor("#2e2e2e"));
		etEmail.setSingleLine(true);
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		slBody.addView(etEmail, 50, 400, 560, 100);
		slBody.setScale_TextSize(etEmail, 31);

		btnSend = new Button(mContext);
		btnSend.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
		btnSend.setOnClickListener(onClickListener);
		btnSend.setText(S.getStringId(mContext, Presto.getSRes("4EA67E3F61628A74F4E71AD569CD4C2CF775D93A7C56BA7612DECE4B602E3B1A")));
		btnSend.setTextColor(Color.WHITE);
		btnSend.setGravity(Gravity.CENTER);
		slBody.addView(btnSend, 50, 510, 560, 100);
		slBody.setScale_TextSize(btnSend, 32);
		// The button starts disabled and faded to 0.2 alpha until editTextCallback sees a checked
		// email; the same pair of calls undoes this.
		btnSend.setEnabled(false);
		StoveUtils.setAlpha(btnSend, 0.2f);

		rlBackground.addView(slBody);

		return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		v.addView(drawLayout());
	}

	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			// Either field can still be null while drawLayout is running, so nothing changes until
			// both exist.
			if (etEmail != null && btnSend != null) {
				// Alpha and the enabled state always change together, so a faded button never
				// accepts taps.
				if (etEmail.isChecked()) {
					StoveUtils.setAlpha(btnSend, 1.0f);
					btnSend.setEnabled(true);
				} else {
					StoveUtils.setAlpha(btnSend, 0.2f);
					btnSend.setEnabled(false);
				}
			}
		}
	};

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// Compares view identity, so only the two views that share this listener, vBack and
			// btnSend, cause any action.
			if (v == vBack) {
				getActivity().onBackPressed();
			} else if (v == btnSend) {
				sendEmail();
			}
		}
	};

	/**
	 * Reads the field text at call time, so the retry after a token refresh sends whatever the
	 * field holds then, not the original text. Every branch below sends funnel step "37" and
	 * differs in its ResultCode: 0 is Success, 10102 is MemberIddoesnotexist, 90001 is
	 * AccessTokenInvalid, 10140 is AlreadyExistEntry, and any other code is ServerError.
	 */
	private void sendEmail() {
		LoadManager.startLoad(new VerifyEmailLoader(getActivity(), etEmail.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
			@Override
			public void onLoadSuccess(BaseResult result) {
				if (result != null) {
					if (result.getReturn_code() == 0) {
						AnalysisWrapper.getInstance().send(getActivity(),
								AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
								AnalysisWrapper.ResultCode.Success);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						// Not cancelable, so the user must press the button, which also leaves the
						// screen through onBackPressed.
						builder.setCancelable(false);
						builder.setMessage(S.getString(getActivity(), Presto.getSRes("F563785ECFC0B0CADA08F15B7B792E0B4269C3D2F832E350052DEEC92240A9A63031B7F457BAB737F2556ABFDAB70416")));
						builder.setPositiveButton(S.getString(getActivity(), Presto.getSRes("F563785ECFC0B0CADA08F15B7B792E0B4269C3D2F832E350052DEEC92240A9A6DE8F401923FB63D56B4AD6AC8B902603D8A0D35481A1D09D9B5A04E5F77E1726")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getActivity().onBackPressed();
							}
						});
						builder.show();
					} else if (result.getReturn_code() == 10102) {
						AnalysisWrapper.getInstance().send(getActivity(),
								AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
								AnalysisWrapper.ResultCode.MemberIddoesnotexist);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						// Unlike the success case, dismissing this dialog keeps the screen open so
						// the user can change the address.
						builder.setCancelable(false);
						builder.setMessage(S.getString(getActivity(), Presto.getSRes("0F0C03B6B5C6872B4F1FA112B03A463DAA63C1B277BFD0FFB491F6A1A70E5259A34AF0E34BC5CB31F4C180D94A032D71")));
						builder.setPositiveButton(S.getString(getActivity(), Presto.getSRes("F563785ECFC0B0CADA08F15B7B792E0B4269C3D2F832E350052DEEC92240A9A6DE8F401923FB63D56B4AD6AC8B902603D8A0D35481A1D09D9B5A04E5F77E1726")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else if (result.getReturn_code() == 90001) {
						AnalysisWrapper.getInstance().send(getActivity(),
								AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
								AnalysisWrapper.ResultCode.AccessTokenInvalid);
						// An invalid token is refreshed, and the request is sent again only if the
						// refresh returns code 0 and a non-null token. Otherwise a second event,
						// ServerError, is recorded and the fragment is closed.
						StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
							@Override
							public void onComplete(int returnCode, String returnMessage, String accessToken) {
								if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
									sendEmail();
								} else {
									AnalysisWrapper.getInstance().send(getActivity(),
											AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
											AnalysisWrapper.ResultCode.ServerError);
									// session error
									StoveToast.showDevToast(getActivity(), "VerifyEmail", 40000, "Session Error. Check Platform Server.");
									finish();
								}
							}
						});
					} else if (result.getReturn_code() == 10140) {
						AnalysisWrapper.getInstance().send(getActivity(),
								AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
								AnalysisWrapper.ResultCode.AlreadyExistEntry);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setCancelable(false);
						builder.setMessage(S.getString(getActivity(), Presto.getSRes("F563785ECFC0B0CADA08F15B7B792E0B6A64BEC772E572F8A7A57F4808D5F89F5E75488DD9D899748EF944E5F4673BEE")));
						builder.setPositiveButton(S.getString(getActivity(), Presto.getSRes("F563785ECFC0B0CADA08F15B7B792E0B4269C3D2F832E350052DEEC92240A9A6DE8F401923FB63D56B4AD6AC8B902603D8A0D35481A1D09D9B5A04E5F77E1726")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						AnalysisWrapper.getInstance().send(getActivity(),
								AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
								AnalysisWrapper.ResultCode.ServerError);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setCancelable(false);
						// Unknown codes show the server's own return_message instead of a local
						// string.
						builder.setMessage(result.getReturn_message());
						builder.setPositiveButton(S.getString(getActivity(), Presto.getSRes("F563785ECFC0B0CADA08F15B7B792E0B4269C3D2F832E350052DEEC92240A9A6DE8F401923FB63D56B4AD6AC8B902603D8A0D35481A1D09D9B5A04E5F77E1726")), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				} else {
					// A null result counts as a network error and shows a developer toast with
					// code 39001, and no dialog is shown.
					AnalysisWrapper.getInstance().send(getActivity(),
							AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
							AnalysisWrapper.ResultCode.NetworkError);
					StoveToast.showDevToast(getActivity(), "VerifyEmail", 39001, "Network Error");
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				AnalysisWrapper.getInstance().send(getActivity(),
						AnalysisWrapper.FunnalCode.Main.code(middleCode, "37"),
						AnalysisWrapper.ResultCode.NetworkError);
				// Passes the loader's own code and message on to the toast, unlike the fixed 39001
				// used for a null result.
				StoveToast.showDevToast(getActivity(), "VerifyEmail", returnCode, returnMessage);
			}
		}));
	}

	@Override
	public void onDestroy() {
		// Hides the keyboard while the activity and etEmail are still reachable, before the
		// context reference is cleared.
		StoveUtils.hideKeyboard(getActivity(), etEmail);
		mContext = null;
		super.onDestroy();
	}

}
