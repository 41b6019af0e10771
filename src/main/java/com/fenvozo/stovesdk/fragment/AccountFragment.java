/*
 * Builds an account screen entirely in code on a ScalableLayout with a 660 by 660 design grid, and
 * sends a funnel event each time the view is created. The constructor flags choose one of three
 * variants. If activated with a valid date, the member id appears on a disabled button. If
 * activated without a valid date, it appears on a clickable button. If not activated, a different
 * icon and texts are shown along with that clickable button. The password row is always added. Its
 * click replaces the activity container with ResetPasswordFragment on the back stack, while the
 * member-id button leads to VerifyEmailFragment. mContext is set in onAttach, used to build every
 * view and cleared in onDestroy.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class AccountFragment extends StoveCoreFragment
{

    private final String TAG = "AccountFragment";

    /**
     * Passed into the funnel code in onCreateView and forwarded to both ResetPasswordFragment and
     * VerifyEmailFragment.
     */
    private String middleCode;
    /**
     * Chooses between the activated and non-activated branches in drawLayout.
     */
    private boolean isActivated;
    /**
     * Read only in the activated branch, where DateFormat.format treats it as epoch milliseconds
     * in the device time zone and renders it as yyyy/MM/dd.
     */
    private long expires_in;
    /**
     * Matters only when activated: true gives a disabled member-id label, false gives a clickable
     * button that leads to email verification.
     */
    private boolean valid_date;

    /**
     * Views are built with this context, so drawLayout must run between onAttach and onDestroy.
     */
    private Context mContext;

    /**
     * With this constructor the fields keep their defaults: middleCode is null and both flags are
     * false, which selects the non-activated layout.
     */
    public AccountFragment(){}
    /**
     * The values are only stored here and are read later by onCreateView and drawLayout.
     */
    public AccountFragment(boolean isActivated, long expires_in, boolean valid_date, String middleCode)
    {
        this.middleCode = middleCode;
        this.isActivated = isActivated;
        this.expires_in = expires_in;
        this.valid_date = valid_date;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is kept as the context for building views in onCreateView.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        StoveLogger.d(TAG, "AccountFragment onCreate()");

        // A plain FrameLayout serves as the root and holds the single RelativeLayout that
        // drawLayout returns.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);
        // The funnel code combines middleCode with "35" and is sent as Success every time the view
        // is created.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "35"), AnalysisWrapper.ResultCode.Success);
        return flBaseLayout;
    }

    /**
     * Clicks are matched by reference against the view fields assigned in drawLayout. btnActivate
     * is not in this chain, so a click on it falls through without any action.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener()
    {
        @Override
        public void onSingleClick(View v) {
            if( v == vClose )
            {
                finish();
            }
            else if (v == vBack)
            {
                // Back is handed to the host activity, which pops the back stack or closes as it
                // normally would.
                getActivity().onBackPressed();
            }
            else if( v == btnPassword)
            {
                // The container id is resolved by name at runtime. The new fragment is tagged with
                // its class name and the transaction is added to the back stack under this class's
                // name, so pressing Back returns to this screen.
                getFragmentManager().beginTransaction().replace(S.getIdsId(getActivity(), Presto.getSRes("3F49FC8A06F24EA95A750C9A202678E6636F75BC8B79C11AF7E322BDE80DD5D8")), new ResetPasswordFragment(middleCode), ResetPasswordFragment.class.getName()).addToBackStack(AccountFragment.class.getName()).commit();
            }
            else if (v == btnInActivate)
            {
                // The same container id is used here, but through the base class helper, with this
                // class's name as the last argument.
                replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F49FC8A06F24EA95A750C9A202678E6636F75BC8B79C11AF7E322BDE80DD5D8")), new VerifyEmailFragment(middleCode), AccountFragment.class.getName());
            }

        }
    };

    /**
     * These are assigned in drawLayout. In each layout only one of btnActivate and btnInActivate
     * is created, and the other stays null.
     */
    private View vBack,vClose;
    private Button btnPassword;
    private Button btnActivate,btnInActivate;

    /**
     * Every addView call gives x, y, width and height in the 660-unit design grid, and
     * ScalableLayout scales these to the real size. For example, the back icon occupies x 25 to 55
     * and y 22 to 52.
     */
    private RelativeLayout drawLayout()
    {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // The 660 by 660 grid sets the coordinate space for all children below.
        final ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView	ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25.0f, 22.0f, 30.0f, 30.0f);

        // A transparent view serves as the touch target. At 110 by 75 units it is much larger than
        // the 30 by 30 icon beneath it.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0.0f, 0.0f, 110.0f, 75.0f);
        vBack.setOnClickListener(onClickListener);

        final ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605.0f, 22.0f, 30.0f, 30.0f);

        // The close touch area spans x 550 to 660 along the right edge and covers the icon at x
        // 605 to 635.
        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550.0f, 0.0f, 110.0f, 75.0f);
        vClose.setOnClickListener(onClickListener);

        // The title is limited to one line, ellipsized at the end, and centred in the band from x
        // 100 to 560 across the 75-unit header.
        final TextView	tvTitle = new TextView(mContext);
        tvTitle.setText(S.getString(mContext, Presto.getSRes("E08078AEF641375AA5AC476732D0A93592E8FC2865D084CB112F6AE2EAB07B6FB3A14E39C9C2B1C48FF703F8BE65B89B")));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100.0f, 0.0f, 460.0f, 75.0f);
        slBody.setScale_TextSize(tvTitle, 32.0f);

        // A two-unit orange divider at y 80 separates the header from the body.
        final View vLine= new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0.0f, 80.0f, 660.0f, 2.0f);

        if(this.isActivated){

            final ImageView ivMail = new ImageView(mContext);
            ivMail.setBackgroundResource(S.getDrawableId(mContext, "icon_mail_06"));
            slBody.addView(ivMail, 290.0f, 120.0f, 80.0f, 80.0f);

            final TextView tvSub1 = new TextView(mContext);
            tvSub1.setText(S.getStringId(mContext, Presto.getSRes("E08078AEF641375AA5AC476732D0A935FFA96C67B73F45BCAB67C29709E5392C")));
            tvSub1.setTextColor(Color.parseColor("#999999"));
            tvSub1.setGravity(Gravity.CENTER);
            slBody.addView(tvSub1, 50.0f,220.0f,560.0f,50.0f);
            slBody.setScale_TextSize(tvSub1, 40.0f);

            final TextView tvSub2 = new TextView(mContext);
            // The expiry date string is passed as a format argument into the resource string. For
            // example, an expires_in value that falls on 5 March 2024 in the device time zone
            // produces "2024/03/05".
            tvSub2.setText(S.getString(getActivity(), Presto.getSRes("E08078AEF641375AA5AC476732D0A9356807F231F588EC897AFFA722A42FE5E0"), DateFormat.format("yyyy/MM/dd", this.expires_in).toString()));
            tvSub2.setTextColor(Color.parseColor("#999999"));
            tvSub2.setGravity(Gravity.CENTER);
            slBody.addView(tvSub2, 50.0f, 270.0f, 560.0f, 100.0f);
            slBody.setScale_TextSize(tvSub2, 28.0f);


            // An activated account without a valid date gets the clickable variant, which routes
            // to VerifyEmailFragment through the listener.
            if(!this.valid_date){

                btnInActivate = new Button(mContext);
                btnInActivate.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
                btnInActivate.setOnClickListener(onClickListener);
                // The button text comes from Stove.getMemberId(), and the left padding of 30
                // pixels keeps it clear of the edge.
                btnInActivate.setText(Stove.getMemberId());
                btnInActivate.setTextColor(Color.WHITE);
                btnInActivate.setPadding(30, 0, 0, 0);
                btnInActivate.setSingleLine(true);
                btnInActivate.setEllipsize(TextUtils.TruncateAt.END);
                btnInActivate.setGravity(Gravity.CENTER_VERTICAL);

                slBody.addView(btnInActivate, 50.0f, 385.0f, 560.0f, 100.0f);
                slBody.setScale_TextSize(btnInActivate, 32.0f);

                // The arrow sits at x 570 to 582, inside the right end of the button, which spans
                // x 50 to 610.
                final ImageView ivArrowWhite = new ImageView(getActivity());
                ivArrowWhite.setImageResource(S.getDrawableId(mContext, "arrow_icon_white"));
                slBody.addView(ivArrowWhite, 570.0f, 420.0f, 12.0f, 24.0f);

            }else{

                // This button has no background, is disabled and uses orange text, so it works as
                // a label. Disabled views do not deliver clicks, and the handler has no branch for
                // it in any case.
                btnActivate = new Button(mContext);
                btnActivate.setBackgroundDrawable(null);
                btnActivate.setEnabled(false);
                btnActivate.setText(Stove.getMemberId());
                btnActivate.setTextColor(Color.parseColor("#ec6e19"));
                btnActivate.setPadding(30, 0, 0, 0);
                btnActivate.setSingleLine(true);
                btnActivate.setEllipsize(TextUtils.TruncateAt.END);
                btnActivate.setGravity(Gravity.CENTER);
                btnActivate.setOnClickListener(onClickListener);

                slBody.addView(btnActivate, 50.0f, 385.0f, 560.0f, 100.0f);
                slBody.setScale_TextSize(btnActivate, 37.0f);
            }


        }else{

            // The non-activated branch uses a different icon and shows two fixed resource texts
            // with no date. It always offers the clickable member-id button, whatever valid_date
            // holds.
            final ImageView ivMail = new ImageView(mContext);
            ivMail.setBackgroundResource(S.getDrawableId(mContext, "icon_mail_03"));
            slBody.addView(ivMail, 290.0f, 120.0f, 80.0f, 80.0f);

            final TextView tvSub1 = new TextView(mContext);
            tvSub1.setText(S.getStringId(mContext, Presto.getSRes("E08078AEF641375AA5AC476732D0A9356DD520F6F5F9F6229EE4DDF08031272C")));
            tvSub1.setTextColor(Color.parseColor("#ec6e19"));
            tvSub1.setGravity(Gravity.CENTER);
            slBody.addView(tvSub1, 50.0f,220.0f,560.0f,50.0f);
            slBody.setScale_TextSize(tvSub1, 32.0f);

            final TextView tvSub2 = new TextView(mContext);
            tvSub2.setText(S.getStringId(mContext, Presto.getSRes("E08078AEF641375AA5AC476732D0A93578069CA410A364EBE9EB940AA7406FD4")));
            tvSub2.setTextColor(Color.parseColor("#2e2e2e"));
            tvSub2.setGravity(Gravity.CENTER);
            slBody.addView(tvSub2, 50.0f, 270.0f, 560.0f, 100.0f);
            slBody.setScale_TextSize(tvSub2, 28.0f);

            btnInActivate = new Button(mContext);
            btnInActivate.setBackgroundResource(S.getDrawableId(mContext, "selector_common_button"));
            btnInActivate.setOnClickListener(onClickListener);
            btnInActivate.setText(Stove.getMemberId());
            btnInActivate.setTextColor(Color.WHITE);
            btnInActivate.setPadding(30, 0, 0, 0);
            btnInActivate.setSingleLine(true);
            btnInActivate.setEllipsize(TextUtils.TruncateAt.END);
            btnInActivate.setGravity(Gravity.CENTER_VERTICAL);

            slBody.addView(btnInActivate, 50.0f, 385.0f, 560.0f, 100.0f);
            slBody.setScale_TextSize(btnInActivate, 32.0f);

            final ImageView ivArrowWhite = new ImageView(getActivity());
            ivArrowWhite.setImageResource(S.getDrawableId(mContext, "arrow_icon_white"));
            slBody.addView(ivArrowWhite, 570.0f, 420.0f, 12.0f, 24.0f);

        }

        // The password row is added in every variant. A line at y 520 is followed by the button
        // from 522 to 612 and a closing line at 612, which leaves a small margin inside the
        // 660-unit grid.
        final View vLinePasswordTop = new View(mContext);
        vLinePasswordTop.setBackgroundColor(Color.parseColor("#eaeaea"));
        slBody.addView(vLinePasswordTop, 0.0f, 520.0f, 660.0f, 2.0f);

        btnPassword = new Button(mContext);
        btnPassword.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
        btnPassword.setText(S.getStringId(mContext, Presto.getSRes("E0805F105BA6D4D0567330575D0FE659BC7BE5BD1CFCECF8CB74C79C0F81ECFF1BC98D32664CC5B4E758968F8131FBCD")));
        btnPassword.setTextColor(Color.parseColor("#2e2e2e"));
        btnPassword.setPadding(75,0,0,0);
        btnPassword.setGravity(Gravity.CENTER_VERTICAL);
        slBody.addView(btnPassword, 0.0f, 522.0f, 660.0f, 90.0f);
        slBody.setScale_TextSize(btnPassword, 31.0f);
        btnPassword.setOnClickListener(onClickListener);

        // The gray arrow spans y 555 to 579, which centres it on the 522 to 612 button row at y
        // 567.
        final ImageView ivGrayArrow = new ImageView(getActivity());
        ivGrayArrow.setImageResource(S.getDrawableId(mContext, "arrow_icon_gray"));
        slBody.addView(ivGrayArrow, 610.0f, 555.0f, 12.0f, 24.0f);

        final View vLinePasswordBottom = new View(mContext);
        vLinePasswordBottom.setBackgroundColor(Color.parseColor("#eaeaea"));
        slBody.addView(vLinePasswordBottom, 0.0f, 612.0f, 660.0f, 2.0f);

        // The scaled body goes into the white background, which is sized by setHomeLayoutSize.
        rlBackground.addView(slBody);

        return rlBackground;

    }


    /**
     * 레이아웃 설정
     * @param v
     */
    private void layoutInit(final FrameLayout v)
    {
        // The root holds nothing but the layout that drawLayout builds.
        v.addView(drawLayout());
    }

    @Override
    public void onDestroy()
    {
        // The activity reference is cleared so the fragment stops holding it once the fragment is
        // destroyed.
        mContext = null;
        super.onDestroy();
    }
}
