/*
 * Builds, entirely in code, a screen that lists the user's phone-contact friends. It has a header
 * with back and close buttons, a band showing the profile image, phone number and account
 * nickname, and a scrolling list below. Each time the fragment resumes, getContactFriends clears
 * the list and asks MessengerBridge for the CONTACT social list. It then adds one ContactCell per
 * entry, or shows the empty-state text. Each ContactCell toggles friendship through
 * MessengerBridge, using which of its two icons is visible as its only record of state. Tapping a
 * cell's photo opens a MyRingFriendFragment on the back stack.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.messenger.listener.WorkResultListener;
import com.fenvozo.messenger.model.BaseRosterModel;
import com.fenvozo.messenger.model.SocialModel;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.MessengerBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyRingContactFragment extends StoveCoreFragment {


    private final String TAG = "MyRingContactFragment";
    /**
     * Host activity captured in onAttach. drawLayout and the cells use it both as a Context and
     * cast to Activity, so they rely on the lifecycle running onAttach before onCreateView.
     */
    private Context mContext;
    /**
     * Header values come only from the three-argument constructor. With the no-argument
     * constructor they stay null, so the profile image and phone text start empty.
     */
    private Drawable myProfileImg;
    private String myPhoneNumber;
    /**
     * Forwarded to the analytics funnel in onCreateView and to every MyRingFriendFragment opened
     * from a cell.
     */
    private String middleCode;
    private RelativeLayout rlBackground;


    /**
     * Transparent hit areas laid over the smaller back and close icons. onClickListener tells them
     * apart by reference.
     */
    private View vBack;
    private View vClose;

    /**
     * Rows are appended here by getContactFriends. tvNoFriends covers the same region and is shown
     * only when the result list is empty.
     */
    private LinearLayout llContactFriendsList;
    private TextView tvNoFriends;

    public MyRingContactFragment() {

    }

    public MyRingContactFragment(String phoneNumber, Drawable myImage, String middleCode) {
        this.middleCode = middleCode;
        this.myProfileImg = myImage;
        this.myPhoneNumber = phoneNumber;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }



    /**
     * Wraps the drawn layout in a FrameLayout and sends a success funnel event built from
     * middleCode and step "20". This happens every time the view is created, including when the
     * fragment comes back from the back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StoveLogger.d(TAG,"MyringContactFragment onCreate()");

        FrameLayout flBaseLayout = new FrameLayout(getActivity());

        layoutInit(flBaseLayout);

        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode,"20"), AnalysisWrapper.ResultCode.Success);

        return flBaseLayout;
    }

    /**
     * Everything sits on one ScalableLayout of 660 by 660 units, and each addView gives left, top,
     * width, height in those units. Vertically: title bar 0–75, orange rule 80–82, profile band
     * 82–172, then the list and the empty text both fill 172–659 (172 + 487).
     */
    private RelativeLayout drawLayout() {

        rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(
                Color.WHITE);

        final ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        ImageView ivBack = new ImageView(getActivity());
        ivBack.setBackgroundResource(S.getDrawableId(getActivity(), "navi_back_def"));
        // The 30-unit icon at x 25 lies inside vBack's 110 by 75 box at the origin, so taps near
        // the icon still register.
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(getActivity());
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        // The close icon spans x 605–635, inside vClose's hit box at x 550–660.
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(getActivity());
        // Title text is looked up from a resource key resolved at runtime.
        tvTitle.setText(S.getString(getActivity(), Presto.getSRes("9E2371604CD256D4988FD6F6F5608F88E2CAA22684C56CA87C34B192904EAA6CC163F57BDACE5B0176117E9C2FF96CD7")));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(getActivity());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        View vBackground = new View(mContext);
        vBackground.setBackgroundColor(Color.parseColor("#e4d6ca"));
        slBody.addView(vBackground,0,82,660,90);

        ImageView ivMyProfile = new ImageView(mContext);
        ivMyProfile.setImageDrawable(myProfileImg);
        // Square 90-unit image at the left of the band. The phone number and nickname lines start
        // at x 110, leaving a 20-unit gap.
        slBody.addView(ivMyProfile,0,82,90,90);

        TextView tvFbNick = new TextView(mContext);
        tvFbNick.setText(myPhoneNumber);
        tvFbNick.setTextColor(Color.parseColor("#2e2e2e"));
        tvFbNick.setIncludeFontPadding(false);
        tvFbNick.setSingleLine(true);
        tvFbNick.setEllipsize(TextUtils.TruncateAt.END);
        slBody.addView(tvFbNick, 110, 100, 400, 30);
        slBody.setScale_TextSize(tvFbNick, 25);

        TextView tvPlatformNick = new TextView(mContext);
        tvPlatformNick.setText(Stove.getNickName());
        tvPlatformNick.setTextColor(Color.parseColor("#ec6e19"));
        tvPlatformNick.setIncludeFontPadding(false);
        tvPlatformNick.setSingleLine(true);
        tvPlatformNick.setEllipsize(TextUtils.TruncateAt.END);
        slBody.addView(tvPlatformNick, 111, 133, 400, 30);
        slBody.setScale_TextSize(tvPlatformNick, 20);

        View vFirstLine = new View(mContext);
        vFirstLine.setBackgroundColor(Color.parseColor("#eaeaea"));
        slBody.addView(vFirstLine,0,172,660,1);


        // The ScrollView lets any number of 91-unit rows fit in the 487-unit area.
        ScrollView svFacebook = new ScrollView(mContext);

        llContactFriendsList = new LinearLayout(mContext);
        llContactFriendsList.setOrientation(LinearLayout.VERTICAL);

        svFacebook.addView(llContactFriendsList);
        slBody.addView(svFacebook, 0, 172, 660, 487);



        tvNoFriends = new TextView(mContext);
        // Set through a string resource id; it stays hidden until an empty result arrives.
        tvNoFriends.setText(S.getStringId(mContext, Presto.getSRes("9E2371604CD256D4988FD6F6F5608F88B753AF9073E073502BF9801A589412590C2DD13328D3B771941AA434AC05675E")));
        tvNoFriends.setTextColor(Color.parseColor("#2e2e2e"));
        tvNoFriends.setGravity(Gravity.CENTER);
        tvNoFriends.setIncludeFontPadding(false);
        tvNoFriends.setVisibility(View.GONE);
        slBody.addView(tvNoFriends, 0, 172, 660, 487);
        slBody.setScale_TextSize(tvNoFriends,32);


        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Shared by vBack and vClose. Back commits removal of this fragment and then passes control to
     * the activity's back handling. Close delegates to the base class finish().
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v == vBack){
                getActivity().getSupportFragmentManager().beginTransaction().remove(MyRingContactFragment.this).commit();
                ((Activity)mContext).onBackPressed();
            }else if(v == vClose){
                finish();
            }
        }
    };

    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());
    }


    /**
     * Does nothing unless StoveConfig enables messenger use, which leaves the list empty and the
     * empty text hidden. Otherwise it clears old rows and hides the empty text before requesting,
     * so a repeated call from onResume does not duplicate rows. On a result, each SocialModel
     * becomes a ContactCell in list order. On failure nothing changes.
     */
    private void getContactFriends(){
        if (StoveConfig.STOVE_FLAG_MESSENGER_USE) {
            llContactFriendsList.removeAllViews();
            tvNoFriends.setVisibility(View.GONE);
            MessengerBridge.getInstance().getSocialSyncList(mContext, SocialType.CONTACT, null, null,
                    new WorkResultListener<List<SocialModel>>() {
                        @Override
                        public void onResult(List<SocialModel> object) {
                            // Views are only touched while a host context is held.
                            if (mContext != null) {
                                // The result is cast to ArrayList, so the bridge must deliver that
                                // type or a ClassCastException is thrown.
                                ArrayList<SocialModel> list = (ArrayList<SocialModel>) object;
                                if (list.size() > 0) {
                                    for (SocialModel model : list) {
                                        ContactCell contactCell = new ContactCell(mContext, model);
                                        llContactFriendsList.addView(contactCell);
                                    }
                                }else{
                                    ((Activity) mContext).runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The no-friends text is switched on here; each
                                                    // new load hides it again before requesting.
                                                    tvNoFriends.setVisibility(View.VISIBLE);
                                                }
                                            }
                                    );
                                }
                            }
                        }

                        @Override
                        public void onFail(int error_code, String error_message) {
                        }
                    });
        }
    }

    /**
     * Reloads contacts on every resume, so coming back from MyRingFriendFragment shows current
     * friend states. The load is started before super.onResume.
     */
    @Override
    public void onResume() {
        getContactFriends();
        super.onResume();
    }

    /**
     * One row of 660 by 91 units: a 90-unit photo, name and platform name, and a friend toggle at
     * the right. A 1-unit divider at y 90 makes the height 91. It is an inner class so it can
     * reach mContext, middleCode and the fragment manager.
     */
    public class ContactCell extends ScalableLayout {
        private SocialModel model;

        public ContactCell(Context pContext, SocialModel pModel) {
            super(pContext, 660, 91);
            this.model = pModel;

            init(pContext);
        }

        private void init(Context context) {

            final ImageView ivProfile = new ImageView(context);
                ivProfile.setClickable(true);
                // The tag carries member number and platform name, so the click handler can build
                // MyRingFriendFragment from the tapped view alone.
                ivProfile.setTag(new BaseRosterModel(model.getMemberNo(), model.getPlatformName()));
                // Shows a blank placeholder drawable when the contact has no photo.
                if(model.getContactPhoto(mContext) == null){
                    ivProfile.setImageResource(S.getDrawableId(mContext, "home_pic_blank"));
                }else{
                    ivProfile.setImageBitmap(model.getContactPhoto(mContext));
                }

                ivProfile.setOnClickListener(new StoveSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Replaces the container, whose id is resolved from a runtime resource
                        // key, with the friend screen tagged by its class name. The transaction
                        // goes on the back stack under this class name, so Back returns to this
                        // list, which reloads in onResume.
                        getFragmentManager().beginTransaction().replace(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                                new MyRingFriendFragment((BaseRosterModel)v.getTag(), true, middleCode),
                                MyRingFriendFragment.class.getName()).addToBackStack(MyRingContactFragment.class.getName()).commit();
                    }
                });

            addView(ivProfile, 0, 0, 90, 90);


            TextView tvFbNick = new TextView(context);
            tvFbNick.setText(model.getSocialName());
            tvFbNick.setTextColor(Color.parseColor("#2e2e2e"));
            tvFbNick.setIncludeFontPadding(false);
            tvFbNick.setSingleLine(true);
            tvFbNick.setEllipsize(TextUtils.TruncateAt.END);
            addView(tvFbNick, 110, 18, 400, 30);
            setScale_TextSize(tvFbNick, 25);

            TextView tvPlatformNick = new TextView(context);
            tvPlatformNick.setText(model.getPlatformName());
            tvPlatformNick.setTextColor(Color.parseColor("#ec6e19"));
            tvPlatformNick.setIncludeFontPadding(false);
            tvPlatformNick.setSingleLine(true);
            tvPlatformNick.setEllipsize(TextUtils.TruncateAt.END);
            addView(tvPlatformNick, 111, 51, 400, 30);
            setScale_TextSize(tvPlatformNick, 20);

            // Two overlapping icons at x 580 stand for not-friend and friend; the "on" icon sits 4
            // units higher. Both start hidden and exactly one is made visible below.
            final ImageView ivAddFriend = new ImageView(context);
            ivAddFriend.setImageResource(S.getDrawableId(context, "friend_add"));
            ivAddFriend.setVisibility(View.GONE);
            addView(ivAddFriend, 580, 18, 60, 60);

            final ImageView ivAddFriendOn = new ImageView(context);
            ivAddFriendOn.setImageResource(S.getDrawableId(context, "friend_add_on"));
            ivAddFriendOn.setVisibility(View.GONE);
            addView(ivAddFriendOn, 580, 14, 60, 60);

            // 친구 추가 버튼 이미지 초기화
            boolean isFriend = model.isFriend(String.valueOf(Stove.getMemberNo()));
            // isFriend is given the signed-in member number as a string. True shows the "on" icon,
            // false the add icon.
            if (isFriend) {
                ivAddFriendOn.setVisibility(View.VISIBLE);
            } else {
                ivAddFriend.setVisibility(View.VISIBLE);
            }

            // A 160 by 90 hit area from x 500 covers the icon. If ivAddFriend is visible the tap
            // adds a friend, otherwise it removes one. Icons swap only after the bridge reports
            // success. On failure an alert is shown and the icons stay as they were, so tapping
            // again repeats the same request.
            View vFriend = new View(context);
            vFriend.setClickable(true);
            addView(vFriend, 500, 0, 160, 90);
            vFriend.setOnClickListener(new StoveSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (ivAddFriend.getVisibility() == View.VISIBLE) {
                        // Adding passes the member number unchanged with SocialType.CONTACT, while
                        // removal below converts it to a String.
                        MessengerBridge.getInstance().addSocialFriend(mContext, SocialType.CONTACT, model.getMemberNo(),
                                new WorkResultListener<String>() {
                                    @Override
                                    public void onResult(String object) {
                                        if (mContext != null) {
                                            StoveLogger.e(TAG, "Success.");
                                            ivAddFriend.setVisibility(View.GONE);
                                            ivAddFriendOn.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onFail(int error_code, String error_message) {
                                        if (mContext != null) {
                                            S.showErrorAlert(mContext, error_code, error_message);
                                        }
                                    }
                                });
                    } else {
                        MessengerBridge.getInstance().removeSocialFriend(mContext, String.valueOf(model.getMemberNo()),
                                new WorkResultListener<Boolean>() {
                                    @Override
                                    public void onResult(Boolean object) {
                                        if (mContext != null) {
                                            StoveLogger.e(TAG, "Success.");
                                            ivAddFriend.setVisibility(View.VISIBLE);
                                            ivAddFriendOn.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onFail(int error_code, String error_message) {
                                        if (mContext != null) {
                                            S.showErrorAlert(mContext, error_code, error_message);
                                        }
                                    }
                                });
                    }
                }
            });


            // Bottom divider at y 90, the row's last unit.
            View vLine = new View(context);
            vLine.setBackgroundColor(Color.parseColor("#eaeaea"));
            addView(vLine, 0, 90, 660, 1);
        }

    }

}
