/*
 * Shows a centred overlay that displays up to four profile images from a UserDetail in a swipeable
 * ViewFlipper, with a row of matching thumbnails below it and a close target in the top-right
 * corner. The two-argument constructor supplies the data, and onCreateView either builds the whole
 * view tree in code through layoutInit or removes the fragment at once when there is no data.
 * Swipes on the flipper and taps on thumbnails both change the displayed image and call
 * showBorder, so that one thumbnail carries the highlight background. Tapping the close area
 * removes the fragment, and onDestroy drops the view references it kept.
 */
package com.fenvozo.stovesdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class ViewerFragment extends Fragment {
    private final String TAG = "ViewerFragment";
    private RelativeLayout llBackgroundBlack;
    private ImageView ivThumFirst;
    private ImageView ivThumMain;
    private ImageView ivThumSecond;
    private ImageView ivThumThird;
    private ViewFlipper viewFlipper;
    private View vClose;
    /**
     * Counts the large images actually added to the flipper; the swipe handler uses imageCount - 1
     * as the last index it will advance to.
     */
    private int imageCount = 0;
    /**
     * X position recorded on ACTION_DOWN and compared on the following ACTION_UP to tell the swipe
     * direction.
     */
    private float lastX;
    private UserDetail profileList;
    private String middleCode;

	/**
	 * Leaves profileList null, so a fragment created through this constructor, as Android does
	 * when it recreates a fragment, removes itself in onCreateView.
	 */
	public ViewerFragment(){}

	public ViewerFragment(UserDetail defaultImageList, String mCode){
		middleCode = mCode;
		profileList = defaultImageList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "ViewerFragment onCreate()");

		FrameLayout flBaselayout = new FrameLayout(getActivity());

		// Nothing can be built without data; the empty frame is still returned so the framework
		// gets a view while the removal is committed.
		if (profileList == null) {
			getActivity().getSupportFragmentManager()
			.beginTransaction()
			.remove(this)
			.commit();
			return flBaselayout;
		}

		layoutInit(flBaselayout);

        // Reports a successful opening of this screen, keyed by middleCode and the code "18".
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "18"), AnalysisWrapper.ResultCode.Success);

		return flBaselayout;
	}

    /**
     * True only when width is strictly greater than height, so a square display counts as
     * portrait.
     */
    private boolean isNowLandscape() {
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        return (matrix.widthPixels > matrix.heightPixels) ? true : false;
    }

	private void layoutInit(FrameLayout v){
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        int viewHeight = 0, viewWidth = 0;

        // The viewer is a square 89% of the shorter side; e.g. a 1080x1920 portrait screen gives
        // 1080 - 118.8 = 961.2, cast to 961, so 961x961.
        if (isNowLandscape()) {
            viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.11));
            viewWidth = viewHeight;
        } else {
            viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.11));
            viewHeight = viewWidth;
        }

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		v.setLayoutParams(lp);
        // A clickable root consumes touches that land on its empty areas instead of letting them
        // reach views underneath.
        v.setClickable(true);

		// Children are placed with x, y, width and height measured against the 660 by 660 size
		// passed here, so the layout scales with the square root frame.
		ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);
		llBackgroundBlack = new RelativeLayout(getActivity());
		llBackgroundBlack.setBackgroundColor(Color.BLACK);
		StoveUtils.setAlpha(llBackgroundBlack, 0.8f);
		slBody.addView(llBackgroundBlack, 0, 0, 660, 660);

		ImageView ivClose = new ImageView(getActivity());
		ivClose.setImageResource(S.getDrawableId(getActivity(), "navi_close_wh"));
		// The close icon is 30x30, but the transparent vClose below covers a 110x110 corner around
		// it, giving a larger tap area.
		slBody.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(getActivity());
		vClose.setClickable(true);
		vClose.setOnClickListener(onClickListener);
		slBody.addView(vClose, 550, 0, 110, 110);

		viewFlipper = new ViewFlipper(getActivity());
        // Making the flipper clickable lets it accept ACTION_DOWN; without that the touch sequence
        // would stop and the listener would never see ACTION_UP.
        viewFlipper.setClickable(true);
		slBody.addView(viewFlipper, 120, 75, 420, 420);

        // Images are added in order, so a missing URL shifts later images to lower child indices;
        // e.g. with no second URL, the third image becomes child 1.
        if (!StoveUtils.isNull(profileList.getProfile_img_url_first_b())) {
			imageCount++;
			ImageView ivMain = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_first_b()).crossFade().into(ivMain);
			viewFlipper.addView(ivMain);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_second_b())) {
			imageCount++;
			ImageView ivFirst = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_second_b()).crossFade().into(ivFirst);
			viewFlipper.addView(ivFirst);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_third_b())) {
			imageCount++;
			ImageView ivSecond = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_third_b()).crossFade().into(ivSecond);
			viewFlipper.addView(ivSecond);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_fourth_b())) {
            imageCount++;
			ImageView ivThird = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_fourth_b()).crossFade().into(ivThird);
			viewFlipper.addView(ivThird);
        }

		FrameLayout llThumNailList = new FrameLayout(getActivity());
		slBody.addView(llThumNailList, 120, 520, 420, 90);

		ScalableLayout slThumList = new ScalableLayout(getActivity(), 420, 90);
		llThumNailList.addView(slThumList);

		LinearLayout llThumList = new LinearLayout(getActivity());
		// Each thumbnail has weight 1 out of a sum of 4.6, so a thumbnail takes about 420 / 4.6 =
		// 91 units of width and four of them leave the rest of the row empty around the centre.
		llThumList.setWeightSum(4.6f);
		llThumList.setGravity(Gravity.CENTER);
		slThumList.addView(llThumList, 0, 0, 420, 90);

		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        if (!StoveUtils.isNull(profileList.getProfile_img_url_first_s())) {
			// The flipper starts on child 0, so this thumbnail starts with the highlight; the
			// 5-pixel padding lets the background show as a frame around the image.
			ivThumMain = new ImageView(getActivity());
			ivThumMain.setPadding(5, 5, 5, 5);
			ivThumMain.setBackgroundColor(Color.parseColor("#ec6e19"));
			ivThumMain.setScaleType(ScaleType.FIT_XY);
			ivThumMain.setLayoutParams(listParam);
			ivThumMain.setClickable(true);
			ivThumMain.setOnClickListener(onClickListener);
            Glide.with(getActivity()).load(profileList.getProfile_img_url_first_s()).crossFade().into(ivThumMain);
			llThumList.addView(ivThumMain);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_second_s())) {
			ivThumFirst = new ImageView(getActivity());
			listParam.leftMargin = 5;
			ivThumFirst.setPadding(5, 5, 5, 5);
			ivThumFirst.setScaleType(ScaleType.FIT_XY);
			ivThumFirst.setLayoutParams(listParam);
			ivThumFirst.setClickable(true);
			ivThumFirst.setOnClickListener(onClickListener);
            Glide.with(getActivity()).load(profileList.getProfile_img_url_second_s()).crossFade().into(ivThumFirst);
			llThumList.addView(ivThumFirst);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_third_s())) {
			ivThumSecond = new ImageView(getActivity());
			listParam.leftMargin = 5;
			ivThumSecond.setPadding(5, 5, 5, 5);
			ivThumSecond.setScaleType(ScaleType.FIT_XY);
			ivThumSecond.setLayoutParams(listParam);
			ivThumSecond.setClickable(true);
			ivThumSecond.setOnClickListener(onClickListener);
            Glide.with(getActivity()).load(profileList.getProfile_img_url_third_s()).crossFade().into(ivThumSecond);
			llThumList.addView(ivThumSecond);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_fourth_s())) {
			ivThumThird = new ImageView(getActivity());
			listParam.leftMargin = 5;
			ivThumThird.setPadding(5, 5, 5, 5);
			ivThumThird.setScaleType(ScaleType.FIT_XY);
			ivThumThird.setLayoutParams(listParam);
			ivThumThird.setClickable(true);
			ivThumThird.setOnClickListener(onClickListener);
            Glide.with(getActivity()).load(profileList.getProfile_img_url_fourth_s()).crossFade().into(ivThumThird);
			llThumList.addView(ivThumThird);
        }

		v.addView(slBody);

		// Horizontal swipes on the flipper move to the previous or next image
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			// Only ACTION_DOWN and ACTION_UP are handled; a release at the same X as the press
			// matches neither direction, so a tap does not flip.
			public boolean onTouch(View v, MotionEvent touchevent) {
				switch (touchevent.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					lastX = touchevent.getX();
					break;
				}
				case MotionEvent.ACTION_UP: {
					float currentX = touchevent.getX();
					// Finger moved right: go to the previous image, unless already on the first
					// one.
					if (lastX < currentX) {
						if (viewFlipper.getDisplayedChild() == 0)
							break;
						viewFlipper.setInAnimation(getActivity(), S.getAnimId(getActivity(), Presto.getSRes("A354F78744135C32D2837D47663829F6C16DF074C140A61CFBEF2531E7FD577F")));
						viewFlipper.setOutAnimation(getActivity(), S.getAnimId(getActivity(), Presto.getSRes("2F542625BA1D5D278D83756246C33671CFBB8F6012A626E340D9A0B6C516EEAE")));

						if ((viewFlipper.getDisplayedChild() - 1) == 0 && ivThumMain != null) {
							showBorder(ivThumMain);
                        } else if ((viewFlipper.getDisplayedChild() - 1) == 1 && ivThumFirst != null) {
							showBorder(ivThumFirst);
                        } else if (ivThumSecond != null) {
                            showBorder(ivThumSecond);
                        }
						viewFlipper.showPrevious();
					}

					// Finger moved left: go to the next image, unless already on the last; e.g.
					// pressing at 300 and releasing at 120 on child 0 of 3 shows child 1.
					if (lastX > currentX) {
						if (viewFlipper.getDisplayedChild() == imageCount - 1)
							break;
						viewFlipper.setInAnimation(getActivity(), S.getAnimId(getActivity(), Presto.getSRes("76FAEA94F1CA238B0CBA9892E0651B29B43244826E053C8782B253383D0A6DF5")));
						viewFlipper.setOutAnimation(getActivity(), S.getAnimId(getActivity(), Presto.getSRes("2E038F7A0B72148301CE85F179237B12C0248E53C2E135592B032E2D6D1565BB")));

						if ((viewFlipper.getDisplayedChild() + 1) == 1 && ivThumFirst != null) {
							showBorder(ivThumFirst);
                        } else if ((viewFlipper.getDisplayedChild() + 1) == 2 && ivThumSecond != null) {
                            showBorder(ivThumSecond);
                        } else if (ivThumThird != null){
                            showBorder(ivThumThird);
                        }
						viewFlipper.showNext();
					}
					break;
				}
				}
				// Returning false leaves the event unconsumed here, so the flipper's own touch
				// handling still runs after this listener.
				return false;
			}
		});
	}

	/**
	 * Gives the highlight background to the thumbnail that matches v and a transparent background
	 * to every other thumbnail that exists; null thumbnails are skipped, and a v matching none of
	 * them changes nothing.
	 */
	private void showBorder(View v) {
		if (ivThumMain != null && v == ivThumMain) {
			ivThumMain.setBackgroundColor(Color.parseColor("#ec6e19"));
            if (ivThumFirst != null) ivThumFirst.setBackgroundColor(Color.TRANSPARENT);
            if (ivThumSecond != null) ivThumSecond.setBackgroundColor(Color.TRANSPARENT);
            if (ivThumThird != null) ivThumThird.setBackgroundColor(Color.TRANSPARENT);
        } else if (ivThumFirst != null && v == ivThumFirst) {
            if (ivThumMain != null) ivThumMain.setBackgroundColor(Color.TRANSPARENT);
			ivThumFirst.setBackgroundColor(Color.parseColor("#ec6e19"));
            if (ivThumSecond != null) ivThumSecond.setBackgroundColor(Color.TRANSPARENT);
            if (ivThumThird != null) ivThumThird.setBackgroundColor(Color.TRANSPARENT);
        } else if (ivThumSecond != null && v == ivThumSecond) {
            if (ivThumMain != null) ivThumMain.setBackgroundColor(Color.TRANSPARENT);
            if (ivThumFirst != null) ivThumFirst.setBackgroundColor(Color.TRANSPARENT);
            ivThumSecond.setBackgroundColor(Color.parseColor("#ec6e19"));
            if (ivThumThird != null) ivThumThird.setBackgroundColor(Color.TRANSPARENT);
        } else if (ivThumThird != null && v == ivThumThird) {
            if (ivThumMain != null) ivThumMain.setBackgroundColor(Color.TRANSPARENT);
            if (ivThumFirst != null) ivThumFirst.setBackgroundColor(Color.TRANSPARENT);
            if (ivThumSecond != null) ivThumSecond.setBackgroundColor(Color.TRANSPARENT);
            ivThumThird.setBackgroundColor(Color.parseColor("#ec6e19"));
        }
    }

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// Removing the fragment from the activity's support manager closes the overlay;
			// onDestroy then runs as part of the removal.
			if (v == vClose) {
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.remove(ViewerFragment.this)
				.commit();
			} else if (v == ivThumMain) {
				showBorder(ivThumMain);
                // Thumbnails map to fixed flipper indices 0 to 3, in the same order as the images
                // were added in layoutInit.
                viewFlipper.setDisplayedChild(0);
			} else if (v == ivThumFirst) {
				showBorder(ivThumFirst);
                viewFlipper.setDisplayedChild(1);
            } else if (v == ivThumSecond) {
                showBorder(ivThumSecond);
                viewFlipper.setDisplayedChild(2);
            } else if (v == ivThumThird) {
				showBorder(ivThumThird);
                viewFlipper.setDisplayedChild(3);
            }
		}
	};

    @Override
    public void onDestroy() {
        // Hands the background layout to the StoveUtils helper, then clears the view fields so the
        // destroyed fragment holds no more views.
        StoveUtils.unbindViewReferences(llBackgroundBlack);
        ivThumFirst = null;
        ivThumMain = null;
        ivThumSecond = null;
        ivThumThird = null;
        viewFlipper = null;
        vClose = null;
        super.onDestroy();
    }

}
