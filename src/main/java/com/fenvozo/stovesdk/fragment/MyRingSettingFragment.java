/*
 * Shows the MyRing settings screen, built in code: a top bar, the profile picture, a change-image
 * link, and nickname and status rows. Tapping the picture or the link opens a dialog. A picture or
 * camera choice is kept in pendingChoice while the storage permission is checked or requested, and
 * startPicker then opens the gallery or camera from the host activity. onActivityResult writes the
 * returned image to one cache file and hands it to uploadProfileImage. A successful upload redraws
 * the picture and sets changedProfileImg, and the host activity reads that flag together with
 * isBack.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvozo.stovesdk.dialog.ProfileSettingDialog;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask.OnLoadListener;
import com.fenvozo.stovesdkcore.loader.ProfileImageLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MyRing settings: shows the main profile image, nickname and status message. Tapping the image
 * (or the change button) opens ProfileSettingDialog; a picture from the gallery or the camera is
 * uploaded through ProfileImageLoader. isChangedProfileImg tells StoveActivity, when leaving,
 * that MyRingFragment must reload its profile.
 */
public class MyRingSettingFragment extends StoveCoreFragment {
	private final String TAG = "MyRingSettingFragment";

	/** StoveActivity.onRequestPermissionsResult hands this code to myRingPermissionResult. */
	private static final int REQUEST_PERMISSION_STORAGE = 202;
	/**
	 * Request codes passed to the activity's startActivityForResult; onActivityResult ignores
	 * every other code.
	 */
	private static final int REQUEST_PICK_PICTURE = 301;
	private static final int REQUEST_TAKE_PICTURE = 302;

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every view,
	 * dialog, toast and Glide load below can use it.
	 */
	private Context mContext;
	/**
	 * Values from the four-argument constructor. With the empty constructor they stay null, and
	 * profileImgUrl then falls into the blank-picture branch of drawLayout.
	 */
	private String profileImgUrl;
	private String nickname;
	private String statusMessage;
	private String middleCode;

	/**
	 * Transparent hit areas, 110 x 75 units, laid over the 30-unit back and close icons so the
	 * whole bar corner takes the tap; the click listener tells them apart by reference.
	 */
	private View vBack, vClose;
	private ImageView ivProfile;
	private TextView tvChangeImage;

	/** Dialog choice (0 picture, 1 camera) waiting for the storage permission. */
	private int pendingChoice = -1;

	/**
	 * Set just before the activity's back handling is triggered from here, so StoveActivity pops
	 * this screen instead of calling onBackPressed() again.
	 */
	private boolean isBack = false;
	/**
	 * Becomes true only after a successful upload; the host resets it through
	 * setChangedProfileImg.
	 */
	private boolean changedProfileImg = false;

	/**
	 * Constructor without arguments, which the framework needs to recreate a fragment; on that
	 * path all four display fields stay null.
	 */
	public MyRingSettingFragment() {
	}

	public MyRingSettingFragment(String profileImgUrl, String nickname, String statusMessage, String middleCode) {
		this.profileImgUrl = profileImgUrl;
		this.nickname = nickname;
		this.statusMessage = statusMessage;
		this.middleCode = middleCode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "MyRingSettingFragment onCreate()");

		// The scaled layout is wrapped in a FrameLayout, which becomes the fragment's root view.
		FrameLayout flBaseLayout = new FrameLayout(mContext);
		flBaseLayout.addView(drawLayout());
		return flBaseLayout;
	}

	/**
	 * Same 660 x 660 design grid and top bar as the other MyRing screens.
	 */
	private RelativeLayout drawLayout() {
		RelativeLayout rlBackground = new RelativeLayout(mContext);
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// Every position below is in units of the 660 x 660 grid, which ScalableLayout scales to
		// the real size. For example, the picture at x 230 with width 200 is centred, because 230
		// + 200 + 230 = 660.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
		slBody.addView(ivBack, 25, 22, 30, 30);

		vBack = new View(mContext);
		vBack.setClickable(true);
		slBody.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		// Mirrors the back icon: 605 + 30 leaves a 25-unit margin, the same as the back icon's x
		// of 25.
		slBody.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slBody.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, "myring_setting_title"));
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		// Centred between the two hit areas: 100 + 460 + 100 = 660.
		slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		// Orange rule at y 80, just under the 75-unit bar.
		slBody.addView(vLine, 0, 80, 660, 2);

		ivProfile = new ImageView(mContext);
		ivProfile.setClickable(true);
		ivProfile.setScaleType(ScaleType.FIT_XY);
		slBody.addView(ivProfile, 230, 120, 200, 200);
		ivProfile.setOnClickListener(onClickListener);
		// With no URL a local placeholder is shown; otherwise Glide loads the image asynchronously
		// with a cross-fade.
		if (StoveUtils.isNull(profileImgUrl)) {
			ivProfile.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
		} else {
			Glide.with(mContext).load(profileImgUrl).crossFade().into(ivProfile);
		}

		tvChangeImage = new TextView(mContext);
		tvChangeImage.setText(S.getString(mContext, "myring_setting_change_image"));
		tvChangeImage.setTextColor(Color.parseColor("#ec6e19"));
		tvChangeImage.setGravity(Gravity.CENTER);
		tvChangeImage.setClickable(true);
		// Centred under the picture: 180 + 300 + 180 = 660, starting 10 units below the picture's
		// bottom edge at 320.
		slBody.addView(tvChangeImage, 180, 330, 300, 50);
		slBody.setScale_TextSize(tvChangeImage, 24);
		tvChangeImage.setOnClickListener(onClickListener);

		// Rows are 70 units tall with a divider at top + 80, so the first divider lies at 490 and
		// the second row starts just under it at 500.
		addRow(slBody, 410, "myring_setting_nickname", nickname);
		addRow(slBody, 500, "myring_setting_status_message", statusMessage);

		rlBackground.addView(slBody);
		return rlBackground;
	}

	/** One label / value row with a divider under it. */
	private void addRow(ScalableLayout slBody, int top, String labelName, String value) {
		TextView tvLabel = new TextView(mContext);
		tvLabel.setText(S.getString(mContext, labelName));
		tvLabel.setTextColor(Color.parseColor("#65635f"));
		tvLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		slBody.addView(tvLabel, 40, top, 200, 70);
		slBody.setScale_TextSize(tvLabel, 24);

		TextView tvValue = new TextView(mContext);
		tvValue.setText(value);
		tvValue.setTextColor(Color.parseColor("#2e2e2e"));
		tvValue.setSingleLine(true);
		tvValue.setEllipsize(TextUtils.TruncateAt.END);
		tvValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		slBody.addView(tvValue, 240, top, 380, 70);
		slBody.setScale_TextSize(tvValue, 26);

		View vRowLine = new View(mContext);
		vRowLine.setBackgroundColor(Color.parseColor("#eaeaea"));
		// The divider is 10 units below the row's bottom edge and spans the full 660-unit width.
		slBody.addView(vRowLine, 0, top + 80, 660, 1);
	}

	/**
	 * One listener serves all four clickable views and tells them apart by reference.
	 */
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				// Back goes through this fragment's onBackPressed so that isBack is set before the
				// activity acts.
				onBackPressed();
			} else if (v == vClose) {
				// Close calls the base-class finish and leaves isBack unset.
				finish();
			} else if (v == ivProfile || v == tvChangeImage) {
				new ProfileSettingDialog(mContext, new ProfileSettingDialog.onDismissListener() {
					@Override
					public void onDismiss(int result) {
						// 0 picture, 1 camera, 2 close
						if (result == 0 || result == 1) {
							// The choice is saved first, because when the permission must be
							// requested the answer arrives later through myRingPermissionResult,
							// which reads it.
							pendingChoice = result;
							if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								startPicker();
							} else {
								// Requested on the activity, so the activity's
								// onRequestPermissionsResult receives code 202.
								ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
							}
						}
					}
				}).show();
			}
		}
	};

	/**
	 * Started on the activity with a plain request code: StoveActivity.onActivityResult passes
	 * every result to all of its fragments.
	 */
	private void startPicker() {
		// Any value other than 0 or 1, such as the cleared -1, starts nothing.
		if (pendingChoice == 0) {
			getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PICTURE);
		} else if (pendingChoice == 1) {
			getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
		}
		// Cleared once used, so a later permission answer with no new dialog choice opens no
		// picker.
		pendingChoice = -1;
	}

	/** Answer to the storage permission request (code 202), from StoveActivity. */
	public void myRingPermissionResult(boolean granted) {
		if (granted) {
			startPicker();
		} else {
			StoveLogger.i(TAG, "WRITE_EXTERNAL_STORAGE permission denied");
			// The choice is dropped, so a later grant does not reopen it.
			pendingChoice = -1;
			StoveToast.showToast(mContext, S.getStringId(mContext, "myring_setting_permission_denied"));
		}
	}

	/**
	 * The gallery answers with a content Uri, the camera with a small bitmap in the "data" extra;
	 * either is written to a cache file and uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaves on a request code that is not ours, on a cancel or failed result, and when no
		// intent came back.
		if ((requestCode != REQUEST_PICK_PICTURE && requestCode != REQUEST_TAKE_PICTURE) || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// Every pick uses the same file name, so each one overwrites the last.
		File file = new File(mContext.getCacheDir(), "myring_profile.jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			if (requestCode == REQUEST_PICK_PICTURE) {
				InputStream in = mContext.getContentResolver().openInputStream(data.getData());
				// Copies in 4096-byte chunks; the loop stops when read returns -1 at the end of
				// the stream.
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				in.close();
			} else {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.close();
		} catch (Exception e) {
			// Any failure while opening, reading or writing ends here with a toast, and nothing is
			// uploaded.
			StoveLogger.e(TAG, "profile image read error", e);
			StoveToast.showToast(mContext, S.getStringId(mContext, "myring_setting_upload_fail"));
			return;
		}
		// The upload starts only after the stream is closed, so the file is complete.
		uploadProfileImage(file);
	}

	private void uploadProfileImage(final File file) {
		// Both loader callbacks remove the progress bar before doing anything else.
		StoveProgress.createProgressBar(mContext, true);
		LoadManager.startLoad(new ProfileImageLoader(mContext, file, new OnLoadListener<BaseResult>() {
			@Override
			public void onLoadSuccess(BaseResult result) {
				StoveProgress.destroyProgressBar();
				// Only a non-null result with return_code 0 counts as success; any other code
				// falls into the failure toast.
				if (result != null && result.getReturn_code() == 0) {
					StoveToast.showDevToast(mContext, "Upload Profile Image", 0, "Success.");
					changedProfileImg = true;
					// The cache file keeps one name, so Glide's caches are skipped.
					Glide.with(mContext).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivProfile);
				} else {
					StoveToast.showToast(mContext, S.getStringId(mContext, "myring_setting_upload_fail"));
				}
			}

			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				StoveProgress.destroyProgressBar();
				StoveToast.showDevToast(mContext, "Upload Profile Image", returnCode, returnMessage);
				StoveToast.showToast(mContext, S.getStringId(mContext, "myring_setting_upload_fail"));
			}
		}));
	}

	/**
	 * The host activity reads this during its back handling to learn that the press came from
	 * vBack.
	 */
	public boolean isBack() {
		return isBack;
	}

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public boolean isChangedProfileImg() {
		return changedProfileImg;
	}

	public void setChangedProfileImg(boolean changedProfileImg) {
		this.changedProfileImg = changedProfileImg;
	}

	/**
	 * Nothing here needs confirming, so leaving is marked and handed back to the activity, which
	 * passes a changed image on to MyRingFragment and pops this screen.
	 */
	public void onBackPressed() {
		// The flag is set before the activity is called, so the activity already sees it while it
		// handles the press.
		isBack = true;
		getActivity().onBackPressed();
	}
}
