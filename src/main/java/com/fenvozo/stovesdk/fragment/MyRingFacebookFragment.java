/*
 * Builds a screen in code that shows the signed-in Facebook profile and a list of friend rows,
 * each with a control to add or remove that person as a friend. onCreateView lays out fixed-unit
 * views through drawLayout. onActivityCreated then loads the profile picture and starts an
 * asynchronous Graph friends request. Its callback collects friend ids and, when messenger use is
 * enabled, asks MessengerBridge for matching SocialModel entries, appending one FacebookCell per
 * entry to llFbFriendsList. mContext is set in onAttach and cleared in onDestroy, and the
 * messenger callbacks check it before touching any view. Tapping a friend's picture swaps in
 * MyRingFriendFragment on the back stack.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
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

import org.json.JSONArray;
import org.json.JSONException;

public class MyRingFacebookFragment extends StoveCoreFragment {

    private final String TAG = "MyringFacebookFragment";
    /**
     * Stored in onAttach and nulled in onDestroy; pending messenger result handlers read null here
     * as the sign to leave the views alone.
     */
    private Context mContext;
    /**
     * One listener serves the back, close and logout hit areas and tells them apart by identity
     * against the view fields, so those fields must be assigned in drawLayout before any click can
     * arrive.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v==vBack) {
                ((Activity)mContext).onBackPressed();
            } else if(v==vClose) {
                finish();
            } else if(v==vLogout) {
                // Logout ends the Facebook session and then leaves the screen the same way the
                // back control does; both steps happen only when getInstance returns a manager.
                LoginManager mLoginManager = LoginManager.getInstance();

                if(mLoginManager != null) {
                    mLoginManager.logOut();
                    ((Activity)mContext).onBackPressed();
                }
            }
        }
    };

    /**
     * Invisible clickable views laid over the small navigation icons so the touch target is larger
     * than the icon; vLogout stays null when the logout control is not built.
     */
    private View vBack;
    private View vClose;
    private View vLogout;

    /**
     * Created in drawLayout and filled by Glide in onActivityCreated, so the layout must exist
     * before that callback runs.
     */
    private ImageView ivMyProfile;
    /**
     * Hidden at first and shown only when the friend lookup yields nothing.
     */
    private TextView tvNoFriends;
    private LinearLayout llFbFriendsList;

    private RelativeLayout rlBackground;

    /**
     * Forwarded into the analytics funnel code and to MyRingFriendFragment.
     */
    private String middleCode;

    public MyRingFacebookFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    /**
     * With this constructor middleCode stays null, and null is what reaches the funnel code and
     * MyRingFriendFragment.
     */
    public MyRingFacebookFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept as the Activity so the click listener can cast it back to call onBackPressed.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "MyringFacebookFragment onCreate()");
        // The root is a plain FrameLayout created in code; no XML layout is inflated for this
        // screen.
        FrameLayout flBaseLayout = new FrameLayout(getActivity());
        layoutInit(flBaseLayout);

        // Reports the screen as shown, using step "19" under the caller's middleCode.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "19"), AnalysisWrapper.ResultCode.Success);

        return flBaseLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so ivMyProfile already exists. The friends list is filled
        // later, from the Graph request's own callback.
        Glide.with(mContext).load(Stove.getFacebookProfileImgURL()).into(ivMyProfile);

        getFacebookFriends();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Draw Layout
     */
    private RelativeLayout drawLayout() {
        // Each child of slBody sits in a 660x660 unit space scaled by ScalableLayout; the four
        // numbers after each view read as left, top, width, height. For example, vClose at 550
        // with width 110 ends exactly at the right edge, 660.
        rlBackground = new RelativeLayout(getActivity());
        setHomeLayoutSize(rlBackground);

        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(getActivity(), 660, 660);

        //Back
        ImageView ivBack = new ImageView(getActivity());
        ivBack.setBackgroundResource(S.getDrawableId(getActivity(), "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);

        vBack = new View(getActivity());
        vBack.setClickable(true);
        // The back hit area spans 0..110 by 0..75 and encloses the 30x30 icon at (25,22), so taps
        // near the icon still count.
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        // Mirrors the back control: the area 550..660 encloses the close icon at 605..635.
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        //Title
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(S.getString(getActivity(), Presto.getSRes("8AE16EE75B77D6F79053100E499E229801FD28675B82461E87B593DA8B0285C519DAC10C9138349349759144FBFB0914")));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        // The title spans 100..560, the gap between the two hit areas, so it never overlaps them.
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32f);

        //Line
        View vLine = new View(getActivity());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        // The accent line occupies y 80..82; the profile band starts right below at 82 and runs 90
        // units down to 172.
        slBody.addView(vLine, 0, 80, 660, 2);

        //Profile background
        View vBackground = new View(mContext);
        vBackground.setBackgroundColor(Color.parseColor("#e4d6ca"));
        slBody.addView(vBackground, 0, 82, 660, 90);

        ivMyProfile = new ImageView(mContext);
        // The square 90x90 picture fills the band's full height at its left edge.
        slBody.addView(ivMyProfile, 0, 82, 90, 90);

        TextView tvFbNick = new TextView(mContext);
        tvFbNick.setText(Stove.getFacebookName());
        tvFbNick.setTextColor(Color.parseColor("#2e2e2e"));
        tvFbNick.setIncludeFontPadding(false);
        tvFbNick.setSingleLine(true);
        tvFbNick.setEllipsize(TextUtils.TruncateAt.END);
        // The two names are stacked inside the 82..172 band: the Facebook name at y 100 and the
        // platform nickname at y 133, each 30 units high.
        slBody.addView(tvFbNick, 110,100, 400, 30);
        slBody.setScale_TextSize(tvFbNick, 25);

        TextView tvPlatformNick = new TextView(mContext);
        tvPlatformNick.setText(Stove.getNickName());
        tvPlatformNick.setTextColor(Color.parseColor("#ec6e19"));
        tvPlatformNick.setIncludeFontPadding(false);
        tvPlatformNick.setSingleLine(true);
        tvPlatformNick.setEllipsize(TextUtils.TruncateAt.END);
        slBody.addView(tvPlatformNick, 111,133, 400, 30);
        slBody.setScale_TextSize(tvPlatformNick, 20);

        //First line
        View vFirstLine = new View(mContext);
        vFirstLine.setBackgroundColor(Color.parseColor("#eaeaea"));
        // This separator at y 172 marks the top of the list region.
        slBody.addView(vFirstLine, 0, 172,660,1);

        //Facebook logout button, not shown for account type 2
        if(Stove.getAccountType() != 2) {
            ImageView ivLogout = new ImageView(mContext);
            ivLogout.setImageResource(S.getDrawableId(mContext, "home_icon_linkclear"));
            // The 40x40 icon at y 107 is centred on the band: 107 + 20 = 127 = 82 + 45.
            slBody.addView(ivLogout, 585,107,40,40);

            vLogout = new View(mContext);
            vLogout.setClickable(true);
            // The hit area covers the band's full height, 82..172, around the icon.
            slBody.addView(vLogout, 580,82,100, 90);
            vLogout.setOnClickListener(onClickListener);
        }

        //Facebook friend
        ScrollView svFacebook = new ScrollView(mContext);
        llFbFriendsList = new LinearLayout(mContext);
        llFbFriendsList.setOrientation(LinearLayout.VERTICAL);

        svFacebook.addView(llFbFriendsList);
        // The scroll view and tvNoFriends share the rectangle 0,172,660,487 (bottom at 659).
        // tvNoFriends is added later and so draws on top when made visible.
        slBody.addView(svFacebook, 0, 172, 660, 487);

        tvNoFriends = new TextView(mContext);
        tvNoFriends.setText(S.getStringId(mContext, Presto.getSRes("8AE16EE75B77D6F79053100E499E2298E7D5BFAF164A485B5E0849FA589EBA7A2D1F7726B22CB09A377D99897505598E")));
        tvNoFriends.setTextColor(Color.parseColor("#2e2e2e"));
        tvNoFriends.setGravity(Gravity.CENTER);
        tvNoFriends.setIncludeFontPadding(false);
        tvNoFriends.setVisibility(View.GONE);
        slBody.addView(tvNoFriends, 0, 172, 660, 487);
        slBody.setScale_TextSize(tvNoFriends, 32);

        rlBackground.addView(slBody);
        return rlBackground;
    }


    /**
     * Create Main Layout.
     */
    private void layoutInit(FrameLayout v) {
        // Attaches the tree built by drawLayout to the root that onCreateView returns.
        v.addView(drawLayout());
    }

    /**
     * Uses the access token the Facebook SDK currently holds. The request runs asynchronously, and
     * its callback is the only place the list or the empty-state text is updated.
     */
    private void getFacebookFriends() {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                        // A null array counts as zero length, so it leads to the same empty-state
                        // text as an empty one.
                        int len = objects != null ? objects.length() : 0;

                        if (len > 0) {
                            ArrayList<String> friendsList = new ArrayList<String>();

                            for (int i = 0; i < len; i++) {
                                // An entry that fails to parse is logged and skipped, so
                                // friendsList can be shorter than len; for example, 5 entries with
                                // one bad "id" send 4 ids.
                                try {
                                    friendsList.add(objects.getJSONObject(i).getString("id"));
                                } catch (JSONException e) {
                                    StoveLogger.e(TAG, "Facebook Friend list Parse Error.");
                                }
                            }

                            // With messenger use off, the ids are collected but neither cells nor
                            // the empty-state text are shown.
                            if(StoveConfig.STOVE_FLAG_MESSENGER_USE) {
                                // Sends the collected ids together with the user's own Facebook
                                // id; each SocialModel in the result becomes one row.
                                MessengerBridge.getInstance().getSocialSyncList(mContext, SocialType.FACEBOOK, friendsList, Stove.getFacebookId(), new WorkResultListener<List<SocialModel>>() {
                                    @Override
                                    public void onResult(List<SocialModel> result) {
                                        if(mContext!=null) {
                                            if(result.size()>0) {
                                                for(SocialModel socialModel : result) {
                                                    final FacebookCell fbCell = new FacebookCell(mContext, socialModel);
                                                    // Rows are appended in result order directly into
                                                    // the vertical layout inside the scroll view.
                                                    llFbFriendsList.addView(fbCell);
                                                }
                                            } else {
                                                // The visibility change is posted to the view's
                                                // message queue instead of being set inline.
                                                tvNoFriends.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tvNoFriends.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(int code, String message) {
                                    }
                                });
                            }
                        } else {
                            // Reached when Graph returns a null or empty friends array.
                            tvNoFriends.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvNoFriends.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });

        request.executeAsync();
    }

    /**
     * One 660x91 row for a SocialModel. As an inner class it uses the fragment's mContext,
     * middleCode, TAG and FragmentManager.
     */
    public class FacebookCell extends ScalableLayout {
        private SocialModel model;

        public FacebookCell(Context pContext, SocialModel model) {
            super(pContext, 660, 91);

            this.model = model;

            init(pContext);
        }

        private void init(Context context) {
            ImageView ivProfile = new ImageView(context);
            ivProfile.setClickable(true);
            // The picture URL is the Graph /{id}/picture endpoint for the model's social key;
            // binding Glide to the fragment ties the load to the fragment's lifecycle.
            Glide.with(MyRingFacebookFragment.this).load("https://graph.facebook.com/" + model.getSocialKey() +  "/picture?type=large").into(ivProfile);

            //We need this information for My Ring Friend Screen
            ivProfile.setTag(new BaseRosterModel(model.getMemberNo(), model.getPlatformName()));

            // The click handler reads the roster model back from the view tag rather than from
            // model.
            ivProfile.setOnClickListener(new StoveSingleClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onSingleClick(View v) {
                    // Replaces the container's current fragment with MyRingFriendFragment and
                    // pushes the transaction on the back stack under this class's name, so Back
                    // returns to this list.
                    getFragmentManager().beginTransaction()
                            .replace(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new MyRingFriendFragment((BaseRosterModel)v.getTag(), true, middleCode), MyRingFriendFragment.class.getName())
                            .addToBackStack(MyRingFacebookFragment.class.getName()).commit();
                }
            });

            // The row is 91 units high: the 90-unit picture leaves the last unit for the separator
            // at y 90.
            addView(ivProfile, 0, 0, 90, 90);

            TextView tvFbNick = new TextView(context);
            tvFbNick.setText(model.getSocialName());
            tvFbNick.setTextColor(Color.parseColor("#2e2e2e"));
            tvFbNick.setIncludeFontPadding(false);
            tvFbNick.setSingleLine(true);
            tvFbNick.setEllipsize(TextUtils.TruncateAt.END);
            addView(tvFbNick, 110,18, 400, 30);
            setScale_TextSize(tvFbNick, 25);

            TextView tvPlatformNick = new TextView(context);
            tvPlatformNick.setText(model.getPlatformName());
            tvPlatformNick.setTextColor(Color.parseColor("#ec6e19"));
            tvPlatformNick.setIncludeFontPadding(false);
            tvPlatformNick.setSingleLine(true);
            tvPlatformNick.setEllipsize(TextUtils.TruncateAt.END);
            addView(tvPlatformNick, 111,51, 400, 30);
            setScale_TextSize(tvPlatformNick, 20);

            // The two stacked icons form a toggle. Exactly one is made visible below, and that
            // visibility is the state the click handler reads.
            final ImageView ivAddFriend = new ImageView(context);
            ivAddFriend.setImageResource(S.getDrawableId(context, "friend_add"));
            ivAddFriend.setVisibility(View.GONE);
            addView(ivAddFriend, 580,18,60,60);

            final ImageView ivAddFriendOn = new ImageView(context);
            ivAddFriendOn.setImageResource(S.getDrawableId(context, "friend_add_on"));
            ivAddFriendOn.setVisibility(View.GONE);
            addView(ivAddFriendOn, 580,14,60,60);

            // Friendship is tested against the current user's member number converted to a string.
            boolean isFriend = model.isFriend(String.valueOf(Stove.getMemberNo()));

            if(isFriend) {
                ivAddFriendOn.setVisibility(View.VISIBLE);
            } else {
                ivAddFriend.setVisibility(View.VISIBLE);
            }

            View vFriend = new View(context);
            vFriend.setClickable(true);
            // The hit area 500..660 spans the full row height and covers both icons.
            addView(vFriend, 500, 0, 160, 90);
            vFriend.setOnClickListener(new StoveSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A visible plain add icon means the person is not yet a friend, so the tap
                    // adds; otherwise it removes. The icons swap only in the success callbacks, so
                    // a failed call keeps the current state and shows an error alert.
                    if(ivAddFriend.getVisibility() == View.VISIBLE) {
                        MessengerBridge.getInstance().addSocialFriend(mContext, SocialType.FACEBOOK, model.getMemberNo(), new WorkResultListener<String>() {
                            @Override
                            public void onResult(String result) {
                                if(mContext!=null) {
                                    StoveLogger.e(TAG, "Success.");
                                    ivAddFriend.setVisibility(View.GONE);
                                    ivAddFriendOn.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFail(int code, String message) {
                                if(mContext!=null) {
                                    S.showErrorAlert(mContext, code, message);
                                }
                            }
                        });
                    } else {
                        // The remove call takes the member number as a string, unlike the add call
                        // above.
                        MessengerBridge.getInstance().removeSocialFriend(mContext, String.valueOf(model.getMemberNo()), new WorkResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if(mContext!=null) {
                                    StoveLogger.e(TAG, "Success.");
                                    ivAddFriend.setVisibility(View.VISIBLE);
                                    ivAddFriendOn.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFail(int code, String message) {
                                if(mContext!=null) {
                                    S.showErrorAlert(mContext, code, message);
                                }
                            }
                        });
                    }
                }
            });

            View vLine = new View(context);
            vLine.setBackgroundColor(Color.parseColor("#eaeaea"));
            // The 1-unit separator at y 90 fills the bottom of the 91-unit row.
            addView(vLine, 0, 90, 660,1);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the context is the signal every pending messenger callback checks before
        // touching views.
        mContext = null;
        super.onDestroy();
    }
}
