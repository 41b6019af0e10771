/*
 * Builds the quick-login popup that lists saved recent accounts and signs in again with a saved
 * refresh token when one is tapped. The list comes from the constructor or, if none was given,
 * from StoveFile when the view is created. Both orientations share a FrameLayout root, which is
 * emptied and redrawn when the configuration changes. Each row's tag holds its AccountInfo, and
 * click handlers read it back from the tag. Login results are stored in Stove and passed on
 * through notifyLogin or through listener actions for notice, update and ban. The "other login"
 * link and an emptied list both swap in StartFragment.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask.OnLoadListener;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper.ResultCode;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class EasyLoginFragment extends StoveCoreFragment {

	private final String TAG = "EasyLoginFragment";
	private FrameLayout	inflateView;
	/**
	 * Rebuilt by each draw method. The delete and login handlers read this field when they run, so
	 * they always act on the list in the layout currently shown.
	 */
	private LinearLayout llRecentList;
	private TextView		tvOtherLogin;
	/**
	 * Read by setLayoutSize and both draw methods to size the popup and create one row per entry.
	 * onCreateView must set it before any of them run.
	 */
	private ArrayList<AccountInfo> recentLoginList;
	/**
	 * Taken from the host activity's intent in onCreateView and passed unchanged to
	 * requestEasyLogin, notifyLogin and every listener.onReceive call, so the caller can match the
	 * results to its request.
	 */
	private String		requestId;

	/**
	 * Uses the given list as it is, so layout and row order follow that list's order and size.
	 */
	public EasyLoginFragment(ArrayList<AccountInfo> accountInfo) {
		recentLoginList = accountInfo;
	}

	/**
	 * Leaves recentLoginList null. onCreateView then loads it from the saved file before either
	 * draw method reads it.
	 */
	public EasyLoginFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sizes the popup box from the screen's pixel size and centers it in the FrameLayout root. In
	 * landscape the height is 70% of the screen height and the width is twice that: 1080 high
	 * gives 756 by 1512. This matches the 2:1 body built in drawLandscapeLayout.
	 */
	private void setLayoutSize(RelativeLayout view, boolean isLandscape) {
		DisplayMetrics matrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

		int viewHeight = 0;
		int viewWidth = 0;
		if (isLandscape) {
			viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.3));
			viewWidth = viewHeight * 2;
		} else {
			// Portrait width is 90% of the screen width, and the height grows with the number of
			// rows. For a 1080-wide screen with two accounts, the width is 972 and the height is
			// (int)(972 * 1.15) = 1117. The ratios 1, 1.15 and 1.3 match the 500x500, 500x575 and
			// 500x650 bodies in drawPortraitLayout. Three or more accounts, and an empty list, all
			// fall to 1.3.
			viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));

			int size = recentLoginList.size();

			if (size == 1) {
				viewHeight = viewWidth * 1;
			} else if (size == 2) {
				viewHeight = (int) (viewWidth * 1.15);
			} else if (size == 3) {
				viewHeight = (int) (viewWidth * 1.3);
			} else {
				viewHeight = (int) (viewWidth * 1.3);
			}
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		view.setLayoutParams(lp);

	}

	/**
	 * Lays out the check icon, title and subtitle on the left and the account list and "other
	 * login" link on the right. It assigns llRecentList and tvOtherLogin as it goes. The numbers
	 * passed to addView fit inside the 1100 by 550 size given to the body. For example, the list
	 * placed at x 575 with width 480 ends at 1055.
	 */
	private RelativeLayout drawLandscapeLayout() {
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));
		
		ScalableLayout slBody = new ScalableLayout(getActivity(), 1100, 550);
		
		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_check_icon"));
		slBody.addView(ivCheck, 240, 115, 87, 90);
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("705A1ED64588B79CEED51D13EF5A2482F99DFA8A3C186B63025D78DC83DBD72E")));
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 50, 220, 450, 120);
		slBody.setScale_TextSize(tvTitle, 50);
		
		TextView tvSub = new TextView(getActivity());
		tvSub.setText(S.getStringId(getActivity(), Presto.getSRes("705A1ED64588B79CEED51D13EF5A24827C5E6214E44C5251EA7BC65B8C98A294")));
		tvSub.setTextColor(Color.parseColor("#65635f"));
		tvSub.setGravity(Gravity.CENTER);
		slBody.addView(tvSub, 50, 330, 450, 120);
		slBody.setScale_TextSize(tvSub, 30);
		

		llRecentList = new LinearLayout(getActivity());
		llRecentList.setOrientation(LinearLayout.VERTICAL);
		llRecentList.setGravity(Gravity.CENTER);
		// The list box is a fixed 480 by 370 whatever the number of accounts, unlike the portrait
		// layout, which grows with the count.
		slBody.addView(llRecentList, 575, 60, 480, 370);

		// Walks the list from its last entry to its first, so the last saved account is drawn at
		// the top. A 20-high spacer follows every row except the final one. With three accounts
		// this gives rows for indices 2, 1 and 0 with two spacers between them.
		for (int i = recentLoginList.size(); i > 0; i--) {
			ScalableLayout slAccount = new ScalableLayout(getActivity(), 480, 105);
			slAccount.setClickable(true);
			// The AccountInfo is stored as the view tag so the shared click handler can recover it
			// from the clicked view instead of from the loop variable.
			slAccount.setTag(recentLoginList.get(i - 1));
			slAccount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					AccountInfo accInfo = (AccountInfo) v.getTag();
					
					// Passes the row view as well as the account, because requestLogin's
					// token-error path reads the tag and parent of this same view to delete the
					// row.
					requestLogin(accInfo, v);
				}
			});
			
			slAccount.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));
			TextView tvEmail = new TextView(getActivity());
			tvEmail.setMaxLines(1);
			tvEmail.setSingleLine(true);
			tvEmail.setGravity(Gravity.CENTER_VERTICAL);
			tvEmail.setEllipsize(TruncateAt.END);
			tvEmail.setIncludeFontPadding(false);
			tvEmail.setTextColor(Color.WHITE);
			tvEmail.setPadding(30, 0, 0, 20);
			tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
			slAccount.addView(tvEmail, 0, 0, 380, 105);
			slAccount.setScale_TextSize(tvEmail, 38);

			Button btnDel = new Button(getActivity());
			btnDel.setBackgroundResource(S.getDrawableId(getActivity(), "selector_quickbtn_extend"));
			// The delete button carries the same AccountInfo tag as its row. The button's parent
			// is the row, so the confirm handler can remove both the stored entry and the row
			// view.
			btnDel.setTag(recentLoginList.get(i - 1));
			btnDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(S.getString(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BD349D4087A87DFAE8184C069B15B31A8A54E6A9FC92B91941A81F25DB1C2B6B00")));
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BD349D4087A87DFAE8184C069B15B31A8A432AB86FA2516F84F998CA78FA179768")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Removes the entry from storage first, then takes the row out
									// of the current list. Once the stored count reaches zero, the
									// popup is replaced with StartFragment, since nothing is left
									// to choose.
									StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
									llRecentList.removeView((ScalableLayout) v.getParent());

									if (StoveFile.getRecentLoginInfoCount() == 0) {
										replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
									}
								}
							}).setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BD349D4087A87DFAE8184C069B15B31A8AB6C65792BA3CAE3A89F00B59CB173E67")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					builder.show();

				}
			});
			slAccount.addView(btnDel, 395, 20, 55, 55);

			llRecentList.addView(slAccount);
			// Leaving the loop on the first entry keeps a spacer from being added below the bottom
			// row.
			if (i == 1) {
				break;
			}

			ScalableLayout sldummy = new ScalableLayout(getActivity(), 480, 20);
			llRecentList.addView(sldummy);

		}

		tvOtherLogin = new TextView(getActivity());
		tvOtherLogin.setText(S.getStringId(getActivity(), Presto.getSRes("E77921CDCD82A6DF5F03E401D8C3E923A0D79F675DBC2D2B37297BA5C393E0CD89830B2CCA520232BF2BA6B2786BF71C")));
		tvOtherLogin.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvOtherLogin.setClickable(true);
		tvOtherLogin.setGravity(Gravity.CENTER);

		slBody.addView(tvOtherLogin, 595, 422, 450, 120);
		slBody.setScale_TextSize(tvOtherLogin, 35);

		tvOtherLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the analytics login code "09","02" before moving to StartFragment. Tapping
				// an account row sends "09","01" instead, and opening the popup sends "09","00".
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "02"), ResultCode.Success);
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());

			}
		});
		rlBackground.addView(slBody);
		return rlBackground;
	}
	
	/**
	 * Used by landscape rows and by the retry after the sleep-account alert in both layouts. It
	 * calls requestEasyLogin with the account's refresh token and branches on return_code in the
	 * callback. The view v must be the account row whose tag is accInfo, because the token-error
	 * branch deletes that row.
	 */
	private void requestLogin(final AccountInfo accInfo, final View v){
		requestEasyLogin(getActivity(), requestId, accInfo.getRefresh_token(), new OnLoadListener<AutoLoginResult>() {
			@Override
			public void onLoadSuccess(AutoLoginResult autoLoginResult) {
				// The progress bar is closed before any branch runs, so every result path,
				// including a null result, ends with it gone.
				StoveProgress.destroyProgressBar();
				if (autoLoginResult != null) {
					int returnCode = autoLoginResult.getReturn_code();
					String returnMessage = autoLoginResult.getReturn_message();
					if (returnCode == 0) {
						NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
						UpdateInfo updateInfo = autoLoginResult.getUpdate_info();
						// Priority is notice, then a required update, then sign-in. Update code 2
						// is always forwarded. Code 1 is forwarded only while
						// Stove.getUpdateCancelState() is false. Any other update code proceeds to
						// sign-in. When a notice or update is forwarded, no session data is stored
						// here.
						if (noticeInfo != null) {
							StoveLogger.d(TAG, "NoticeMessage!!");
							listener.onReceive(requestId, "com.palmple.action.NOTICE",
									StoveGson.gson.toJson(noticeInfo));
						} else if (updateInfo != null &&
								(updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
							StoveLogger.d(TAG, "UpdateMessage!!");

							listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
						}

						else {
							AccountInfo loginAccInfo = autoLoginResult.getAccount_info();

							// Session state is stored only when the response carries an account. A
							// zero return code without one stores nothing and calls nothing here.
							if (loginAccInfo != null) {
								Stove.setAccountInfo(loginAccInfo);
								Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());
								// Expiry is now plus expires_in, parsed from the result. A value
								// that does not parse as a number throws here before any later
								// step runs.
								Stove.setExpire_time(getActivity(), System.currentTimeMillis() + Long.valueOf(autoLoginResult.getExpires_in()));
								if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
									// The heartbeat interval is half of expires_in using integer
									// division, for example 3600 gives 1800, unless the heartbeat
									// test flag is set.
									HeartbeatService.HEART_BEAT_TIME = ( Integer.valueOf(autoLoginResult.getExpires_in()) / 2);
								}
								notifyLogin(getActivity(), requestId, returnCode, returnMessage, loginAccInfo);
							}
						}
					} else if (returnCode == 11239) {
						// For this code the account, if present, is stored before the alert. If
						// the user confirms waking it, the same account and row go through
						// requestLogin again, so a new request is made with the same refresh
						// token.
						AccountInfo sleepAccInfo = autoLoginResult.getAccount_info();
						if (sleepAccInfo != null) {
							Stove.setAccountInfo(sleepAccInfo);
						}
						StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage,
								new StoveUtils.OnSleepAccountListener() {
									@Override
									public void onAwake(boolean isAwake) {
										if (isAwake) {
											requestLogin(accInfo, v);
										}
									}
								});
					} else if (returnCode == 10122) {
						// The notice info is forwarded under the ban action even if it is null,
						// and StoveGson then serializes null.
						NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
						listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
					} else if (returnCode == 11235) {
						// For this code the saved entry is deleted after the user confirms. The
						// popup is then rebuilt from the remaining stored accounts, or replaced
						// with StartFragment when none remain. The alert is not cancelable, so
						// confirming is the only way out.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(S
								.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BDC26D673E4640B5ED5842B3F03A084C3D40BE866179E7F0E4C32D3969B7B2AA0A")));
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
										llRecentList.removeView((LinearLayout) v.getParent());
										
										if (StoveFile.getRecentLoginInfoCount() == 0) {
											replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
										}else{
											replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),	new EasyLoginFragment(StoveFile.getRecentLoginInfo()));
										}

										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						// Any other nonzero code shows the server's message in a dialog with a
						// single dismiss button.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			}
			// Network or load failures show the failure message the same way as an unknown server
			// code.
			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(returnMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Portrait layout: the icon, title, subtitle, list and link are stacked in one column. The
	 * body, list and link position change in steps of 75 per account, up to three. Four or more
	 * accounts use the three-account sizes.
	 */
	private RelativeLayout drawPortraitLayout() {

		int size = recentLoginList.size();

		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundResource(S.getDrawableId(getActivity(), "popup_box"));

		ScalableLayout slBody;

		// Body heights of 500, 575 and 650 against width 500 give the 1, 1.15 and 1.3 ratios used
		// by setLayoutSize, so the scaled content fills the popup box.
		if (size == 1) {
			slBody = new ScalableLayout(getActivity(), 500, 500);
		} else if (size == 2) {
			slBody = new ScalableLayout(getActivity(), 500, 575);
		} else if (size == 3) {
			slBody = new ScalableLayout(getActivity(), 500, 650);
		} else {
			slBody = new ScalableLayout(getActivity(), 500, 650);
		}

		ImageView ivCheck = new ImageView(getActivity());
		ivCheck.setBackgroundResource(S.getDrawableId(getActivity(), "t_check_icon"));
		slBody.addView(ivCheck, 227, 30, 67, 70);
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(S.getStringId(getActivity(), Presto.getSRes("705A1ED64588B79CEED51D13EF5A2482F99DFA8A3C186B63025D78DC83DBD72E")));
		tvTitle.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 50, 95, 400, 120);
		slBody.setScale_TextSize(tvTitle, 38);
		
		TextView tvSub = new TextView(getActivity());
		tvSub.setText(S.getStringId(getActivity(), Presto.getSRes("705A1ED64588B79CEED51D13EF5A24827C5E6214E44C5251EA7BC65B8C98A294")));
		tvSub.setTextColor(Color.parseColor("#65635f"));
		tvSub.setGravity(Gravity.CENTER);
		slBody.addView(tvSub, 50, 210, 400, 30);
		slBody.setScale_TextSize(tvSub, 18);
		

		llRecentList = new LinearLayout(getActivity());
		llRecentList.setOrientation(LinearLayout.VERTICAL);
		llRecentList.setGravity(Gravity.CENTER);
		// The list starts at y 260 and its height is 120, 200 or 280 for one, two or three and
		// more accounts.
		if (size == 1) {
			slBody.addView(llRecentList, 40, 260, 420, 120);
		} else if (size == 2) {
			slBody.addView(llRecentList, 40, 260, 420, 200);
		} else if (size == 3) {
			slBody.addView(llRecentList, 40, 260, 420, 280);
		} else {
			slBody.addView(llRecentList, 40, 260, 420, 280);
		}

		// Same bottom-up order and spacer rule as the landscape list, with 80-high rows and
		// 15-high spacers.
		for (int i = recentLoginList.size(); i > 0; i--) {
			ScalableLayout slAccount = new ScalableLayout(getActivity(), 420, 80);
			slAccount.setClickable(true);
			slAccount.setTag(recentLoginList.get(i - 1));
			slAccount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					final AccountInfo accInfo = (AccountInfo) v.getTag();
					// Runs the same request and branching as requestLogin, and also sends
					// analytics code "09","01" with a result for each outcome. The retry after the
					// sleep-account alert goes through requestLogin, so that second attempt sends
					// no analytics from here.
					requestEasyLogin(getActivity(), requestId, accInfo.getRefresh_token(), new OnLoadListener<AutoLoginResult>() {

						@Override
						public void onLoadSuccess(AutoLoginResult autoLoginResult) {
							StoveProgress.destroyProgressBar();
							if (autoLoginResult != null) {
								int returnCode = autoLoginResult.getReturn_code();
								String returnMessage = autoLoginResult.getReturn_message();
								if (returnCode == 0) {
									NoticeInfo noticeInfo = autoLoginResult.getNotice_info();
									UpdateInfo updateInfo = autoLoginResult.getUpdate_info();
									// Success is reported as soon as the code is zero, before
									// deciding between notice, update and sign-in.
									AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), AnalysisWrapper.ResultCode.Success);
									if (noticeInfo != null) {
										StoveLogger.d(TAG, "NoticeMessage!!");
										listener.onReceive(requestId, "com.palmple.action.NOTICE",
												StoveGson.gson.toJson(noticeInfo));
									} else if (updateInfo != null &&
											(updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
										StoveLogger.d(TAG, "UpdateMessage!!");

										listener.onReceive(requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
									}

									else {
										AccountInfo loginAccInfo = autoLoginResult.getAccount_info();
										// A zero code with no account is reported as
										// UnknownException, and nothing is stored.
										if (loginAccInfo == null) {
											AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), ResultCode.UnknownException);
										} else {
											Stove.setAccountInfo(loginAccInfo);
											Stove.setAccessToken(getActivity(), autoLoginResult.getAccess_token());
											Stove.setExpire_time(getActivity(), System.currentTimeMillis() + Long.valueOf(autoLoginResult.getExpires_in()));
											if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
												HeartbeatService.HEART_BEAT_TIME = (Integer.valueOf(autoLoginResult.getExpires_in()) / 2);
											}
											notifyLogin(getActivity(), requestId, returnCode, returnMessage, loginAccInfo);
										}
									}
								} else if (returnCode == 11239) {

									AccountInfo sleepAccInfo = autoLoginResult.getAccount_info();
									if (sleepAccInfo != null) {
										Stove.setAccountInfo(sleepAccInfo);

									}
									StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage,
											new StoveUtils.OnSleepAccountListener() {
												@Override
												public void onAwake(boolean isAwake) {
													if (isAwake) {
														requestLogin(accInfo, v);
													}
												}
											});
								} else if (returnCode == 10122) {
									NoticeInfo noticeInfo = autoLoginResult.getNotice_info();

									listener.onReceive(requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
									AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), ResultCode.MemberIsBan);
								} else if (returnCode == 11235) {
									// The analytics event is sent before the dialog, so it is
									// recorded even if the user never confirms.
									AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), ResultCode.RefreshTokeniswrong);
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BDC26D673E4640B5ED5842B3F03A084C3D40BE866179E7F0E4C32D3969B7B2AA0A")));
									builder.setCancelable(false);
									builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
											llRecentList.removeView((LinearLayout) v.getParent());

											if (StoveFile.getRecentLoginInfoCount() == 0) {
												replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
														new StartFragment());
											} else {
												replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new EasyLoginFragment(
														StoveFile.getRecentLoginInfo()));
											}

											dialog.dismiss();
										}
									});
									builder.show();
								} else {
									AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), ResultCode.ServerError);
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(returnMessage);
									builder.setCancelable(false);
									builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});
									builder.show();
								}
							} else {
								// A null result is reported as a server error. Unlike the
								// landscape path, it is not ignored silently.
								AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), ResultCode.ServerError);
							}

						}

						@Override
						public void onLoadFail(int returnCode, String returnMessage) {
							// Unlike requestLogin, failures here are reported to analytics as
							// NetworkError before the dialog opens.
							AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "01"), ResultCode.NetworkError);
							StoveProgress.destroyProgressBar();
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(returnMessage);
							builder.setCancelable(false);
							builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
					});
				}
			});
			slAccount.setBackgroundResource(S.getDrawableId(getActivity(), "selector_easylogin_account"));
			TextView tvEmail = new TextView(getActivity());
			tvEmail.setMaxLines(1);
			tvEmail.setSingleLine(true);
			tvEmail.setGravity(Gravity.CENTER_VERTICAL);
			tvEmail.setEllipsize(TruncateAt.END);
			tvEmail.setIncludeFontPadding(false);
			tvEmail.setTextColor(Color.WHITE);
			tvEmail.setPadding(30, 0, 0, 20);
			tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
			slAccount.addView(tvEmail, 0, 0, 320, 80);
			slAccount.setScale_TextSize(tvEmail, 27);

			Button btnDel = new Button(getActivity());
			btnDel.setBackgroundResource(S.getDrawableId(getActivity(), "selector_quickbtn_extend"));
			btnDel.setTag(recentLoginList.get(i - 1));
			btnDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(S.getString(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BD349D4087A87DFAE8184C069B15B31A8A54E6A9FC92B91941A81F25DB1C2B6B00")));
					builder.setCancelable(false);
					builder.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BD349D4087A87DFAE8184C069B15B31A8A432AB86FA2516F84F998CA78FA179768")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Unlike the landscape delete, a non-empty result rebuilds the
									// whole fragment from storage, so the layout sizes follow the
									// new count. For example, going from three accounts to two
									// makes the body 500x575.
									StoveFile.removeRecentLoginInfo((AccountInfo) v.getTag());
									llRecentList.removeView((ScalableLayout) v.getParent());
									
									if (StoveFile.getRecentLoginInfoCount() == 0) {
										replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
									}else{
										replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),	new EasyLoginFragment(StoveFile.getRecentLoginInfo()));
									}
									
								
								}
							}).setNegativeButton(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BD349D4087A87DFAE8184C069B15B31A8AB6C65792BA3CAE3A89F00B59CB173E67")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					builder.show();

				}
			});
			slAccount.addView(btnDel, 350, 14, 47, 47);

			llRecentList.addView(slAccount);
			if (i == 1) {
				break;
			}

			ScalableLayout sldummy = new ScalableLayout(getActivity(), 420, 15);
			llRecentList.addView(sldummy);

		}

		tvOtherLogin = new TextView(getActivity());
		tvOtherLogin.setText(S.getStringId(getActivity(), Presto.getSRes("E77921CDCD82A6DF5F03E401D8C3E923A0D79F675DBC2D2B37297BA5C393E0CD89830B2CCA520232BF2BA6B2786BF71C")));
		tvOtherLogin.setTextColor(S.getColorStateList(getActivity(), Presto.getSRes("AA2B5273583617777C2962506D855E01")));
		tvOtherLogin.setClickable(true);
		tvOtherLogin.setGravity(Gravity.CENTER);

		// The link sits 80 above the body's bottom edge in every case: 500-80=420, 575-80=495,
		// 650-80=570.
		if (size == 1) {
			slBody.addView(tvOtherLogin, 0, 420, 500, 35);
		} else if (size == 2) {
			slBody.addView(tvOtherLogin, 0, 495, 500, 35);
		} else if (size == 3) {
			slBody.addView(tvOtherLogin, 0, 570, 500, 35);
		} else {
			slBody.addView(tvOtherLogin, 0, 570, 500, 35);
		}
		slBody.setScale_TextSize(tvOtherLogin, 26);
		tvOtherLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "02"), ResultCode.Success);
				replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());

			}
		});
		rlBackground.addView(slBody);

		return rlBackground;
	}

	/**
	 * Chooses the layout from the current orientation each time it runs. The drawn box is added to
	 * the given root, so the caller must empty the root first when redrawing.
	 */
	private void layoutInit( FrameLayout v ) {
		if (isNowLandscape()) {
			v.addView(drawLandscapeLayout());
		} else {
			v.addView(drawPortraitLayout());
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The request id is read from the activity intent each time the view is created, and it
		// may be null when the extra is absent.
		if (getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, requestId);
		}
		
		// The list is loaded from storage only when no list was supplied, for example when the
		// no-argument constructor was used. It must be set here because both draw methods and
		// setLayoutSize call size() on it.
		if (recentLoginList == null) {
			recentLoginList = StoveFile.getRecentLoginInfo();
		}
		inflateView = new FrameLayout(getActivity());
		layoutInit(inflateView);
		// Analytics code "09","00" is sent every time the view is created. Redraws after a
		// configuration change go through populateViewForOrientation and do not send it again.
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("09", "00"), ResultCode.Success);
		return inflateView;
	}
	
	/**
	 * Redraws in place rather than recreating the fragment. getView() is the FrameLayout returned
	 * by onCreateView, which makes the cast valid.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation((FrameLayout) getView());
	}
	
	/**
	 * Clears the old popup and draws the one for the new orientation into the same root. This also
	 * replaces llRecentList and tvOtherLogin with the new views.
	 */
	private void populateViewForOrientation( FrameLayout viewGroup ) {
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}
	
	/**
	 * Closes any progress bar left open by a pending login request, so it does not stay on screen
	 * after the fragment is destroyed.
	 */
	@Override
    public void onDestroy( ) {
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
