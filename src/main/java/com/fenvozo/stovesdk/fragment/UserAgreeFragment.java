/*
 * Shows a popup with an expandable checklist of agreement rows. Once every required row is ticked,
 * the start button continues into login. TermsAdapter keeps tick state in a map keyed
 * "checked_<row>", and the list listeners, onResume and onClick all read it through isValid and
 * isChecked. Pressing start records the SMS choice, asking for READ_PHONE_STATE when needed, and
 * clickButton then picks a path from mUIID: a refresh-token easy login, a jump to an account or
 * start screen, or a guest join or login that first needs storage permission. Server replies fan
 * out into notice, update, ban, dormant-account, login or error-dialog handling.
 */
package com.fenvozo.stovesdk.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The fragment's own click handler serves only the start button; clicks on row text and detail
 * buttons go to TermsAdapter.
 */
public class UserAgreeFragment extends StoveCoreFragment implements View.OnClickListener {
    private static final String TAG = UserAgreeFragment.class.getSimpleName();

    /**
     * Read from the host activity's intent in onCreateView and passed unchanged to every login
     * request and listener callback, so it stays null if the intent lacks the extra.
     */
    private String mRequestId;
    private ExpandableListView mLvTerms;

    private TermsAdapter mAdapter;
    private Button mBtStart;

    /**
     * Chooses the branch in clickButton: 20 or 1 go to account login, 21 or 22 go to guest login,
     * and any other value makes start do nothing after the SMS step. The "uiID" argument in
     * onCreate overrides it.
     */
    private int mUIID = 20;
    private TextView mTvGuide;
    /**
     * Row that is kept expanded. It starts at 3, which exists only when the SMS policy row is
     * added, and the expand listener moves it to whichever row was opened last.
     */
    private int mExpandIndex = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before any view exists, and its row lists are filled only in
        // its constructor, so the row set stays fixed while this fragment lives.
        mAdapter = new TermsAdapter(getContext());
        if (getArguments() != null && getArguments().containsKey("uiID")) {
            mUIID = getArguments().getInt("uiID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, so a recreated view takes the value from the intent again.
        if (getActivity().getIntent() != null) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, mRequestId);
        }

        FrameLayout v = new FrameLayout(getContext());

        // The negative margin shrinks the popup when the SMS row is absent. With policy "N" the
        // body is 500 by 350 units, the list is 150 units tall and the button sits at y 275. With
        // "Y" the margin is 0, giving 500 by 500, a 300-unit list and the button at y 425.
        int margin = -150;
        if (Stove.getSmsPolicyYn().equals("Y")) {
            margin = 0;
        }
        ScalableLayout slBody = new ScalableLayout(getContext(), 500.0f, 500 + margin);
        slBody.setBackgroundResource(S.getDrawableId(getContext(), "popup_box"));
        v.addView(slBody);
        // Fixes the popup's pixel size from the screen, centred in the frame; setLayoutSize shows
        // the numbers.
        setLayoutSize(slBody, isNowLandscape());

        TextView tvTitle = new TextView(getContext());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(S.getStringId(getContext(), Presto.getSRes("101ACE63DB321ABA18E2436D6226D5F7844CD100D9F9E21D7F61CB8CF0259140")));
        tvTitle.setTextColor(getResources().getColor(Presto.getNSRes("16607F994E1C954168423F3D4AFE798D")));
        slBody.addView(tvTitle, 0.0f, 15.0f, 500.0f, 50.0f);
        slBody.setScale_TextSize(tvTitle, 35.0f);

        View vSeperator = new View(getContext());
        vSeperator.setBackgroundColor(getResources().getColor(S.getColorId(getContext(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0"))));
        slBody.addView(vSeperator, 0.0f, 85.0f, 500.0f, 3.0f);

        mLvTerms = new ExpandableListView(getContext());
        // The group indicator and dividers are removed; each row draws its own checkbox.
        mLvTerms.setGroupIndicator(null);
        mLvTerms.setDivider(null);
        mLvTerms.setDividerHeight(0);
        mLvTerms.setAdapter(mAdapter);
        // Expands by default only when a fourth row exists; with three rows index 3 is out of
        // range, so nothing is opened.
        if (mAdapter.getGroupCount() > mExpandIndex) {
            mLvTerms.expandGroup(mExpandIndex);
        }
        // Listeners are attached after the initial expandGroup, so that first expansion does not
        // pass through mExpandListener.
        mLvTerms.setOnGroupExpandListener(mExpandListener);
        mLvTerms.setOnGroupCollapseListener(mCollapseListener);
        slBody.addView(mLvTerms, 30.0f, 100.0f, 420.0f, 300.0f + margin);

        mBtStart = new Button(getContext());
        mBtStart.setText(S.getStringId(getContext(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B2032095348D1C25AD36A4A5032A0A2C7CEC747")));
        mBtStart.setTextColor(getResources().getColor(Presto.getNSRes("2181FC354DBAFDE32C0121C7A54C7F3E")));
        mBtStart.setBackgroundResource(S.getDrawableId(getContext(), "selector_common_button"));
        mBtStart.setOnClickListener(this);
        slBody.addView(mBtStart, 30.0f, 425.0f + margin, 440.0f, 60.0f);
        slBody.setScale_TextSize(mBtStart, 30.0f);

        // Banner laid over the top of the popup, hidden at start; onCheckedChanged shows it for
        // two seconds.
        mTvGuide = new TextView(getActivity());
        mTvGuide.setPadding(45, 15, 45, 15);
        mTvGuide.setBackgroundResource(S.getDrawableId(getActivity(), "layer_popup_bg_b90"));
        mTvGuide.setTextColor(Color.WHITE);
        mTvGuide.setGravity(Gravity.CENTER);
        mTvGuide.setVisibility(View.GONE);
        slBody.addView(mTvGuide, 10, 50, 480, 100);
        slBody.setScale_TextSize(mTvGuide, 17);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start is enabled only when every required row is ticked; the disabled state is drawn at
        // 20% opacity. This runs on each resume so the button matches the adapter's map, which
        // lasts as long as the fragment.
        if (mAdapter.isValid()) {
            mBtStart.setEnabled(true);
            StoveUtils.setAlpha(mBtStart, 1.0f);
        } else {
            mBtStart.setEnabled(false);
            StoveUtils.setAlpha(mBtStart, 0.2f);
        }
    }

    /**
     * Keeps the remembered row open: if the user collapses the row at mExpandIndex, it is expanded
     * straight back, so that row cannot be closed by tapping.
     */
    private ExpandableListView.OnGroupCollapseListener mCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

        @Override
        public void onGroupCollapse(int groupPosition) {
            // The expand listener is detached around the re-expansion, so it does not rerun its
            // collapse-others loop or reassign mExpandIndex.
            mLvTerms.setOnGroupExpandListener(null);
            if (mExpandIndex == groupPosition) {
                mLvTerms.expandGroup(mExpandIndex);
            }
            mLvTerms.setOnGroupExpandListener(mExpandListener);
        }
    };

    /**
     * Allows one open row at a time. Opening a row collapses every other expanded row and makes
     * the new row the remembered one. Example: with row 3 open, opening row 1 collapses row 3 and
     * sets mExpandIndex to 1.
     */
    private ExpandableListView.OnGroupExpandListener mExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            // The collapse listener must be off during this loop; otherwise collapsing the old
            // row, which still equals mExpandIndex, would expand it again at once.
            mLvTerms.setOnGroupCollapseListener(null);
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (i != groupPosition && mLvTerms.isGroupExpanded(i)) {
                    mLvTerms.collapseGroup(i);
                }
            }
            mLvTerms.setOnGroupCollapseListener(mCollapseListener);
            mExpandIndex = groupPosition;
        }
    };

    /**
     * Sizes the popup from the display. Landscape uses 85% of the screen height and makes the
     * width 1.1 times that; portrait uses 90% of the width and makes the box square. Example: a
     * landscape height of 1080 gives 1080 - 162 = 918 high and (int)(918 * 1.1) = 1009 wide; a
     * portrait width of 1080 gives 972 by 972.
     */
    private void setLayoutSize(ViewGroup view, boolean isLandscape) {

        int viewHeight;
        int viewWidth;

        DisplayMetrics matrix = new DisplayMetrics();
        // Height and width in these metrics follow the current orientation, which is why each
        // branch reads a different field.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        if (isLandscape) {
            viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.15));
            viewWidth = (int) (viewHeight * 1.1);
        } else {
            viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.1));
            viewHeight = viewWidth * 1;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        view.setLayoutParams(lp);
    }

    /**
     * Handles the outcome of the READ_PHONE_STATE request made in onClick. On grant it repeats the
     * granted branch there: store the number, set the SMS flag to "Y", send analytics code
     * "08","01", then clickButton. On denial it only logs, leaving the user on this screen.
     */
    public void SmsAgeeMentPermissionResult(boolean permission) {
        if (permission) {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT has permission");
            StoveShare.setMyPhoneNumber(getActivity(), StoveUtils.getMyPhoneNumber(getActivity()));
            StoveShare.setSmsYn(getContext(), "Y");
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "01"), AnalysisWrapper.ResultCode.Success);
            clickButton();
        } else {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT permission denied");
        }
    }

    /**
     * Handles the outcome of the WRITE_EXTERNAL_STORAGE request from clickButton's guest branch. A
     * grant reruns clickButton, which now passes the permission check; a denial only logs.
     */
    public void StoragePermissionResult(boolean permission) {
        if (permission) {
            clickButton();
        } else {
            StoveLogger.i(TAG, "REQUEST_PERMISSION_READ_CONTACT permission denied");
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing unless the required rows are ticked and the click came from the start
        // button.
        if (mAdapter.isValid() && v.equals(mBtStart)) {
            // Finds the SMS row by its view-id name. When the SMS policy is off, that id is not
            // among the adapter's rows, so isChecked returns false and the "N" branch runs.
            boolean isSmsAgree = mAdapter.isChecked(Presto.getSRes("AE1FDA698FAA869B7E4ED09F01280945"));
            if (isSmsAgree) {
                // The phone number can only be read once READ_PHONE_STATE is granted
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // The phone number is saved only after the permission check passes.
                    StoveShare.setMyPhoneNumber(getActivity(), StoveUtils.getMyPhoneNumber(getActivity()));
                    StoveShare.setSmsYn(getContext(), "Y");
                    AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "01"), AnalysisWrapper.ResultCode.Success);
                    clickButton();
                } else {
                    // Both branches make the same request with code 0; the rationale check changes
                    // only what is logged.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is false");
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                    } else {
                        StoveLogger.i(TAG, "shouldShowRequestPermissionRationale is true");
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                    }
                }
            } else {
                // Declining SMS needs no permission, so the choice and analytics code "08","02"
                // are recorded and login goes ahead at once.
                StoveShare.setSmsYn(getContext(), "N");
                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("08", "02"), AnalysisWrapper.ResultCode.Success);
                clickButton();
            }
        }
    }

    /**
     * Holder for a group row's views, stored on the row under a resource-id tag key so a recycled
     * row is not rebuilt.
     */
    class GroupHolder {
        ScalableLayout lvParent;
        ToggleButton tbCheckbox;
        TextView tvTerms;
        Button btDetail;
    }

    /**
     * Holder for a child row: only the container and one text view, since a child shows just the
     * row's contents string.
     */
    class ChildHolder {
        ScalableLayout lvParent;
        TextView tvTerms;
    }

    /**
     * Backs the checklist with parallel lists indexed by row: titles, expanded contents, banner
     * texts, view ids and required flags. Each list gets three entries, plus a fourth when the SMS
     * policy is "Y", so all stay the same length. Row 0 acts as tick-all, rows 1 and 2 are
     * required, and row 3 is optional.
     */
    private class TermsAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        private final ArrayList<String> TERMS = new ArrayList<String>();
        private final ArrayList<String> TERMS_CONTENTS = new ArrayList<String>();
        private final ArrayList<String> TERMS_AGREE = new ArrayList<String>();

        private final ArrayList<Boolean> TERMS_REQUIRED = new ArrayList<Boolean>();
        private final ArrayList<Integer> BT_IDS = new ArrayList<Integer>();

        /**
         * Tick state keyed "checked_<row>"; every reader treats a missing key as unticked.
         */
        private HashMap<String, Boolean> mChecked = new HashMap<String, Boolean>();
        /**
         * Date pattern from a string resource, used to stamp the agreement banners with the
         * current date.
         */
        private SimpleDateFormat mFormat = new SimpleDateFormat(getString(S.getStringId(getContext(), Presto.getSRes("1BABA7B65BC8FE06E21FD9436DF49108AE4D473579868EACF5D5F83F9837E592"))));

        public TermsAdapter(Context context) {

            // The order of adds here fixes the row indices used everywhere else in the adapter and
            // fragment.
            TERMS.add(getString(S.getStringId(getContext(), Presto.getSRes("201AA36DD3103B0B3AF41D68E6513870F6CA5168705B2777BE426C1B7F296762"))));
            TERMS.add(getString(S.getStringId(getContext(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557C7E61EE29AB82CB7B1E28F3322219DB1E306F6BC3FA77287034E9BA58BA01D386"))));
            TERMS.add(getString(S.getStringId(getContext(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557CB53C1331BDCA4778B78C4F0041CB593B"))));
            // Every list repeats the same SMS-policy check, so the fourth entry is added to all of
            // them or to none.
            if (Stove.getSmsPolicyYn().equals("Y")) {
                TERMS.add(getString(S.getStringId(getContext(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557C62C564DB6F7F375DA15A3CEBF8494922"))));
            }

            // Only the SMS row has expandable text; the empty entries give rows 0 to 2 no child in
            // getChildrenCount.
            TERMS_CONTENTS.add("");
            TERMS_CONTENTS.add("");
            TERMS_CONTENTS.add("");
            if (Stove.getSmsPolicyYn().equals("Y")) {
                TERMS_CONTENTS.add(getString(S.getStringId(getContext(), Presto.getSRes("B5F47F043D4B7F0DF9F66121C07FF06F0DE545D2F3233CBFA6E77DF22456507D")), Stove.getCompanyName()));
            }

            // Banner texts are formatted once, with the date at construction time; the empty
            // entries suppress the banner for rows 1 and 2.
            TERMS_AGREE.add(getString(S.getStringId(getContext(), Presto.getSRes("810D234065714EA3F20D692B4DBC3374E9F1EC66CA150150EF16D171E8D7A9D922762DAA019FE504EA379D827EEC7DF4")), mFormat.format(new Date())));
            TERMS_AGREE.add("");
            TERMS_AGREE.add("");
            if (Stove.getSmsPolicyYn().equals("Y")) {
                TERMS_AGREE.add(getString(S.getStringId(getContext(), Presto.getSRes("810D234065714EA3F20D692B4DBC337465C5565F5892788DAE2AFD1D4C50ADC3B2425FF89E031BADA87A80EC53325C3E")), mFormat.format(new Date())));
            }

            // These ids become the ids of each row's text and detail button, and
            // TermsAdapter.onClick dispatches on them.
            BT_IDS.add(S.getIdsId(getContext(), Presto.getSRes("40A9F1856184519888FC56155BBF7E34")));
            BT_IDS.add(S.getIdsId(getContext(), Presto.getSRes("7F3179AB34A7CE2CA966BF0540A58AC5232A19B91B8A8D54F2FAE161DCE4C225")));
            BT_IDS.add(S.getIdsId(getContext(), Presto.getSRes("6D63C9FCEDF8BDCA04E1267A01803FC70E72EFF8DEA026ED4649AC0EFCED152A")));
            if (Stove.getSmsPolicyYn().equals("Y")) {
                BT_IDS.add(S.getIdsId(getContext(), Presto.getSRes("AE1FDA698FAA869B7E4ED09F01280945")));
            }

            // Rows 0 and 3 are optional; rows 1 and 2 must be ticked before isValid returns true.
            TERMS_REQUIRED.add(false);
            TERMS_REQUIRED.add(true);
            TERMS_REQUIRED.add(true);
            if (Stove.getSmsPolicyYn().equals("Y")) {
                TERMS_REQUIRED.add(false);
            }
        }

        @Override
        public int getGroupCount() {
            return TERMS.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A row has zero or one child: it is expandable only when its contents string is
            // non-empty.
            return TextUtils.isEmpty(TERMS_CONTENTS.get(groupPosition)) ? 0 : 1;
        }

        /**
         * Group and child objects and ids are not used; the views read the parallel lists by
         * position directly.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds or reuses a row view, then rebinds it to the position: tick state from mChecked,
         * title text and styling, and whether the text or the detail button handles clicks.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            GroupHolder holder = null;
            if (v == null) {
                ScalableLayout slBody = new ScalableLayout(getContext(), 450.0f, 50.0f);
                v = slBody;

                holder = new GroupHolder();
                // The holder goes under a keyed tag, leaving the view's plain tag free.
                v.setTag(S.getIdsId(getContext(), Presto.getSRes("6AF26EA492427415262B15F2400F06A7")), holder);

                holder.lvParent = slBody;

                holder.tbCheckbox = new ToggleButton(getContext());
                holder.tbCheckbox.setId(S.getIdsId(getContext(), Presto.getSRes("FC09224DA5442417D6954B8345F02BE9")));
                holder.tbCheckbox.setTextOff("");
                holder.tbCheckbox.setTextOn("");
                holder.tbCheckbox.setBackgroundResource(S.getDrawableId(getContext(), "selector_terms_checkbox"));
                slBody.addView(holder.tbCheckbox, 0.0f, 0.0f, 35.0f, 35.0f);

                holder.tvTerms = new TextView(getContext());
                slBody.addView(holder.tvTerms, 50.0f, 4.0f, 400.0f, 50.0f);
                slBody.setScale_TextSize(holder.tvTerms, 17.0f);

                holder.btDetail = new Button(getContext());
                holder.btDetail.setText(Html.fromHtml("<u>" + getString(S.getStringId(getContext(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713"))) + "</u>"));
                holder.btDetail.setBackgroundColor(Color.TRANSPARENT);
                holder.btDetail.setOnClickListener(this);
                slBody.addView(holder.btDetail, 370.0f, 0.0f, 100.0f, 50.0f);
                slBody.setScale_TextSize(holder.btDetail, 13.0f);
            } else {
                holder = (GroupHolder) v.getTag(S.getIdsId(getContext(), Presto.getSRes("6AF26EA492427415262B15F2400F06A7")));
            }

            // The row index is stored on the checkbox so onCheckedChanged knows which key to
            // update, even after the view is recycled for another row.
            holder.tbCheckbox.setTag(S.getIdsId(getContext(), Presto.getSRes("3B6D22B0A00DB56C62E3B8BEB5CF574E")), groupPosition);
            // The listener is removed before the stored state is restored. Otherwise setChecked on
            // a recycled view would fire onCheckedChanged and overwrite another row's entry.
            holder.tbCheckbox.setOnCheckedChangeListener(null);
            if (mChecked.containsKey(String.format("checked_%d", groupPosition))) {
                holder.tbCheckbox.setChecked(mChecked.get(String.format("checked_%d", groupPosition)));
            } else {
                holder.tbCheckbox.setChecked(false);
            }
            holder.tbCheckbox.setOnCheckedChangeListener(this);

            // Ids are reassigned on every bind because a recycled view may have belonged to
            // another row.
            holder.tvTerms.setId(BT_IDS.get(groupPosition));
            holder.tvTerms.setPadding(0, 0, 0, 0);
            // Row 0 is plain coloured text; the other rows are underlined, and row 1 gets an extra
            // orange line under its title.
            if (groupPosition == 0) {
                holder.tvTerms.setTextColor(S.getColor(getActivity(), Presto.getSRes("38541005413F7099E52A35AAB39CC8F0")));
                holder.tvTerms.setText(TERMS.get(groupPosition));
            } else {
                // The padding offset follows the row's layout scale. For example, a scale height
                // of 80 gives scale 2 and a top padding of -10 px, pulling the two-line title up.
                float scale = holder.lvParent.getScaleHeight() / 40.0f;

                SpannableStringBuilder ssbContents = new SpannableStringBuilder();
                ssbContents.append(Html.fromHtml("<u>" + TERMS.get(groupPosition) + "</u>"));
                if (groupPosition == 1) {
                    ssbContents.append("\n");
                    int start = ssbContents.length();
                    ssbContents.append(getString(S.getStringId(getContext(), Presto.getSRes("A1EE65DA9E8F824D8573A4793BE4557C62B12B31D3E43A0856A0C4FB2FD7DDEC"))));
                    // The span covers only the appended line, because start is taken after the
                    // newline, so the underlined title keeps its colour.
                    ssbContents.setSpan(new ForegroundColorSpan(Color.parseColor("#ec6e19")), start, ssbContents.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvTerms.setPadding(0, -(int) (5.0f * scale), 0, 0);
                }

                holder.tvTerms.setTextColor(getResources().getColor(Presto.getNSRes("16607F994E1C954168423F3D4AFE798D")));
                holder.tvTerms.setText(ssbContents);
            }
            holder.tvTerms.setTag(S.getIdsId(getContext(), Presto.getSRes("3B6D22B0A00DB56C62E3B8BEB5CF574E")), groupPosition);
            // The text and the detail button share the row's id, but only one of them has a click
            // listener at a time, so TermsAdapter.onClick sees each id from one source.
            holder.btDetail.setId(BT_IDS.get(groupPosition));

            // Required rows open a detail page through the button. Optional rows hide it and make
            // the text itself clickable, which toggles row 0 or expands row 3 in onClick.
            if (TERMS_REQUIRED.get(groupPosition)) {
                holder.btDetail.setVisibility(View.VISIBLE);
                holder.tvTerms.setOnClickListener(null);
            } else {
                holder.btDetail.setVisibility(View.GONE);
                holder.tvTerms.setOnClickListener(this);
            }
            return v;
        }

        /**
         * Child rows show the group's contents string in grey; the holder is reused through the
         * same tag key as in getGroupView.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            ChildHolder holder = null;

            if (v == null) {
                holder = new ChildHolder();
                holder.lvParent = new ScalableLayout(getContext(), 420.0f, 120.0f);
                holder.tvTerms = new TextView(getContext());
                holder.tvTerms.setTextColor(Color.parseColor("#AFAFAF"));
                holder.lvParent.addView(holder.tvTerms, 5.0f, 5.0f, 410.0f, 120.0f);
                holder.lvParent.setScale_TextSize(holder.tvTerms, 15.0f);

                v = holder.lvParent;
                v.setTag(S.getIdsId(getContext(), Presto.getSRes("6AF26EA492427415262B15F2400F06A7")), holder);
            } else {
                holder = (ChildHolder) v.getTag(S.getIdsId(getContext(), Presto.getSRes("6AF26EA492427415262B15F2400F06A7")));
            }

            holder.tvTerms.setText(TERMS_CONTENTS.get(groupPosition));
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Records the new tick, applies tick-all for row 0, refreshes the start button, updates
         * the push flags and shows the agreement banner. Example: ticking row 0 writes true for
         * row 0 and, through setCheckedAll, for every later row, so isValid turns true and start
         * is enabled.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag(S.getIdsId(getContext(), Presto.getSRes("3B6D22B0A00DB56C62E3B8BEB5CF574E")));
            // Stored before setCheckedAll so row 0's own state is saved, since that loop starts at
            // 1.
            mChecked.put(String.format("checked_%d", position), isChecked);
            if (position == 0) {
                setCheckedAll(isChecked);
            }

            if (isValid()) {
                mBtStart.setEnabled(true);
                StoveUtils.setAlpha(mBtStart, 1.0f);
            } else {
                mBtStart.setEnabled(false);
                StoveUtils.setAlpha(mBtStart, 0.2f);
            }

            // Redraws the rows so the tick-all result shows on the other checkboxes. getGroupView
            // restores them with their listener detached, so this does not recurse.
            notifyDataSetChanged();

            // The push and night flags follow rows 0 and 1 together; whichever of the two changed
            // last decides the value.
            if (position == 0 || position == 1) {
                StoveShare.setPushYn(getActivity(), isChecked ? "Y" : "N");
                StoveShare.setNightYn(getActivity(), isChecked ? "Y" : "N");
            }
            // The banner appears for two seconds only when a row with banner text (rows 0 and 3)
            // is ticked, and only when the locale language is "ko". Unticking the SMS row shows a
            // different dated banner in any locale.
            if (isChecked && !TextUtils.isEmpty(TERMS_AGREE.get(position))) {
                if ("ko".equals(getResources().getConfiguration().locale.getLanguage())) {
                    mTvGuide.setText(TERMS_AGREE.get(position));
                    mTvGuide.setVisibility(View.VISIBLE);
                    mTvGuide.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTvGuide.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            } else if (!isChecked && Stove.getSmsPolicyYn().equals("Y") && position == 3) {
                mTvGuide.setText(getString(S.getStringId(getContext(), Presto.getSRes("810D234065714EA3F20D692B4DBC337465C5565F5892788DAE2AFD1D4C50ADC3B7EFF318AFC40EDBA4FBE6305100E8C5")), mFormat.format(new Date())));
                mTvGuide.setVisibility(View.VISIBLE);
                mTvGuide.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTvGuide.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }

        /**
         * Starts at 1, so row 0 keeps the value onCheckedChanged just stored. The upper bound is
         * the list view's item count, which includes any expanded child rows.
         */
        public void setCheckedAll(boolean isChecked) {
            int count = mLvTerms.getCount();
            for (int i = 1; i < count; i++) {
                setChecked(i, isChecked);
            }
            notifyDataSetChanged();
        }

        /**
         * Fails on the first required row whose key is missing or false. Optional rows never
         * affect the result.
         */
        public boolean isValid() {
            int len = TERMS_REQUIRED.size();
            for (int i = 0; i < len; i++) {
                boolean isChecked = false;
                if (mChecked.containsKey(String.format("checked_%d", i))) {
                    isChecked = mChecked.get(String.format("checked_%d", i));
                }
                if (TERMS_REQUIRED.get(i) && !isChecked) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A missing key reads as false, the same rule isValid uses.
         */
        public boolean isChecked(int position) {
            boolean isChecked = false;
            if (mChecked.containsKey(String.format("checked_%d", position))) {
                isChecked = mChecked.get(String.format("checked_%d", position));
            }
            return isChecked;
        }

        /**
         * Maps a view-id name to its row by searching BT_IDS and returns that row's tick; a name
         * whose id is not in the list yields false.
         */
        public boolean isChecked(String id) {
            boolean isChecked = false;
            int resId = S.getIdsId(getContext(), id);
            for (int i = 0; i < BT_IDS.size(); i++) {
                if (BT_IDS.get(i) == resId) {
                    isChecked = isChecked(i);
                    break;
                }
            }
            return isChecked;
        }

        /**
         * Writes the map directly without touching views or listeners; callers refresh with
         * notifyDataSetChanged.
         */
        public void setChecked(int position, boolean isChecked) {
            mChecked.put(String.format("checked_%d", position), isChecked);
        }

        /**
         * Dispatches on the clicked view's id. Row 0's text toggles the sibling checkbox, the
         * detail buttons of rows 1 and 2 open a terms or privacy page, and the SMS row's ids
         * expand or collapse that row.
         */
        @Override
        public void onClick(View v) {
            int eventId = v.getId();
            if (eventId == S.getIdsId(getContext(), Presto.getSRes("40A9F1856184519888FC56155BBF7E34"))) {
                // Finds the checkbox among the clicked text's siblings; setChecked fires
                // onCheckedChanged, which does the tick-all work.
                ToggleButton tbCheck = (ToggleButton) ((View) v.getParent()).findViewById(S.getIdsId(getContext(), Presto.getSRes("FC09224DA5442417D6954B8345F02BE9")));
                tbCheck.setChecked(!tbCheck.isChecked());
                notifyDataSetChanged();
            } else if (eventId == S.getIdsId(getContext(), Presto.getSRes("7F3179AB34A7CE2CA966BF0540A58AC5232A19B91B8A8D54F2FAE161DCE4C225"))) {
                // The detail page URL is built by putting the game id into the server URL
                // template; this fragment's class name goes as the last argument to
                // replaceFragment.
                replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new TermsDetailFragment(S.getString(getActivity(), Presto.getSRes("1C48A7B6F05C9789798BC0AD1328B64F5DB8850F2869FC0C4FEDF3F9C5FE898A")),
                        String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()), false), UserAgreeFragment.class.getName());
            } else if (eventId == S.getIdsId(getContext(), Presto.getSRes("6D63C9FCEDF8BDCA04E1267A01803FC70E72EFF8DEA026ED4649AC0EFCED152A"))) {
                replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new TermsDetailFragment(S.getString(getActivity(), Presto.getSRes("F48177E2532BBE83A51AD00F0F6B19566B8D15B3204D8AA7C796E49BF2C6BECD")),
                        String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()), false), UserAgreeFragment.class.getName());
            } else if (eventId == S.getIdsId(getContext(), Presto.getSRes("AE1FDA698FAA869B7E4ED09F01280945"))
                    || eventId == S.getIdsId(getContext(), Presto.getSRes("E97EF870C751418647591DFA743E9A70"))
                    || eventId == S.getIdsId(getContext(), Presto.getSRes("B2ADB718179B337B0877732DAC46C56113FE23FDC3FED9D0B5BCA14FA77D4D98"))) {
                // The position comes from the tag set in getGroupView. Toggling here passes
                // through the expand and collapse listeners, so collapsing the remembered row just
                // re-expands it.
                int position = (Integer) v.getTag(S.getIdsId(getContext(), Presto.getSRes("3B6D22B0A00DB56C62E3B8BEB5CF574E")));
                if (mLvTerms.isGroupExpanded(position)) {
                    mLvTerms.collapseGroup(position);
                } else {
                    mLvTerms.expandGroup(position);
                }
            }
        }
    }


    /**
     * Continues login after the agreement step, branching on mUIID. For 20 or 1 it tries an easy
     * login with the stored refresh token unless the SMS auto-login flag is already set; otherwise
     * it opens EasyLoginFragment when recent accounts exist, or StartFragment when not. For 21 or
     * 22 it needs storage permission, then either joins as a new guest or logs in with the saved
     * guest token.
     */
    private void clickButton() {
        if (mUIID == 20 || mUIID == 1) {
            if (!StoveUtils.isNull(StoveShare.getLoginRefreshToken(getActivity())) && !StoveShare.getSmsAutoLoginFlag(getActivity())) {
                final String refreshToken = StoveShare.getLoginRefreshToken(getActivity());
                // The success callback receives the server reply and its return code chooses the
                // outcome; a null result only removes the progress bar.
                requestEasyLogin(getActivity(), mRequestId, refreshToken, new LoadTask.OnLoadListener<AutoLoginResult>() {
                    @Override
                    public void onLoadSuccess(AutoLoginResult result) {
                        StoveProgress.destroyProgressBar();
                        if (result != null) {
                            int returnCode = result.getReturn_code();
                            String returnMessage = result.getReturn_message();

                            // With code 0, a notice wins over an update, and an update wins over
                            // logging in. Update code 2 always shows; code 1 shows unless
                            // Stove.getUpdateCancelState() is true.
                            if (returnCode == 0) {
                                NoticeInfo noticeInfo = result.getNotice_info();
                                UpdateInfo updateInfo = result.getUpdate_info();
                                if (noticeInfo != null) {
                                    StoveLogger.d(TAG, "NoticeMessage!!");
                                    listener.onReceive(mRequestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                                        StoveLogger.d(TAG, "UpdateMessage!!");
                                        listener.onReceive(mRequestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                    } else {
                                        AccountInfo accInfo = result.getAccount_info();
                                        if (accInfo != null) {
                                            // Setting the auto-login flag makes the next
                                            // clickButton call skip this easy-login branch and go
                                            // to the recent-account or start screen.
                                            StoveShare.setSmsAutoLoginFlag(getActivity(), true);
                                            Stove.setAccountInfo(accInfo);
                                            Stove.setAccessToken(getActivity(), result.getAccess_token());
                                            // Expiry is the current time in milliseconds plus
                                            // expires_in as returned. The heartbeat interval is
                                            // half of expires_in, so 3600 gives 1800.
                                            Stove.setExpire_time(getActivity(), (System.currentTimeMillis() + Long.valueOf(result.getExpires_in())));
                                            if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                                HeartbeatService.HEART_BEAT_TIME = (Integer.valueOf(result.getExpires_in()) / 2);
                                            }
                                            notifyLogin(getActivity(), mRequestId, returnCode, returnMessage, accInfo);
                                        }
                                    }
                                }
                            } else if (returnCode == 11239) { // 휴면 계정
                                AccountInfo accInfo = result.getAccount_info();
                                if (accInfo != null) {
                                    Stove.setAccountInfo(accInfo);
                                }
                                // Confirming the dormant-account alert reruns clickButton from the
                                // top, repeating the easy login.
                                StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
                                    @Override
                                    public void onAwake(boolean ok) {
                                        if (ok) {
                                            clickButton();
                                        }
                                    }
                                });
                            } else if (result.getReturn_code() == 10122) {
                                // Code 10122 forwards the reply's notice info through the listener
                                // as a ban action.
                                NoticeInfo noticeInfo = result.getNotice_info();
                                listener.onReceive(mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                            } else if (returnCode == 11235) {
                                // Code 11235 shows a non-cancellable dialog whose only button
                                // replaces this screen with StartFragment.
                                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                                alert_confirm.setMessage(S.getStringId(getActivity(), Presto.getSRes("20EACF9C13B1F8AC5A319EF3550B75BDC26D673E4640B5ED5842B3F03A084C3D40BE866179E7F0E4C32D3969B7B2AA0A")));
                                alert_confirm.setCancelable(false);
                                alert_confirm.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        replaceFragment(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = alert_confirm.show();
                            } else {
                                // Any other code shows the server message in a dialog that only
                                // closes, leaving the user on this screen.
                                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                                alert_confirm.setMessage(returnMessage);
                                alert_confirm.setCancelable(false);
                                alert_confirm.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = alert_confirm.show();
                            }

                        }
                    }

                    @Override
                    public void onLoadFail(int error, String message) {
                        // A failed load also removes the progress bar and shows the failure
                        // message; no retry is made.
                        StoveProgress.destroyProgressBar();
                        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                        alert_confirm.setMessage(message);
                        alert_confirm.setCancelable(false);
                        alert_confirm.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = alert_confirm.show();

                    }
                });
            } else {
                // 최근 로그인 계정이 존재하는경우 유저의 선택을 유도, 없을경우 스타트화멘으로 이동
                ArrayList<AccountInfo> accountInfo = new ArrayList<AccountInfo>();
                // The empty list created above is replaced at once, and a null return is handled
                // by the check below.
                accountInfo = StoveFile.getRecentLoginInfo();
                if (accountInfo != null && accountInfo.size() > 0) {
                    // replaceFramementAllowing is used here rather than replaceFragment, with the
                    // same container id.
                    replaceFramementAllowing(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new EasyLoginFragment(accountInfo));
                } else {
                    replaceFramementAllowing(S.getIdsId(getActivity(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")), new StartFragment());
                }
            }
        } else if (mUIID == 21 || mUIID == 22) {
            // Guest-login analytics is sent each time this branch runs, including reruns after a
            // permission grant.
            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Login.code("10", "08"), AnalysisWrapper.ResultCode.Success);
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Without saved guest info, a new guest account is requested; otherwise the saved
                // guest refresh token is used for easy login.
                if (!StoveFile.existGuestInfo()) {
                    requestJoin(getActivity(), mRequestId, 0, null, null, null, null);
                } else {
                    final String refreshToken = StoveFile.getGuestRefreshToken();
                    requestEasyLogin(getActivity(), mRequestId, refreshToken, new LoadTask.OnLoadListener<AutoLoginResult>() {
                        @Override
                        public void onLoadSuccess(AutoLoginResult result) {
                            StoveProgress.destroyProgressBar();
                            if (result != null) {
                                int returnCode = result.getReturn_code();
                                String returnMessage = result.getReturn_message();

                                if (returnCode == 0) {
                                    NoticeInfo noticeInfo = result.getNotice_info();
                                    UpdateInfo updateInfo = result.getUpdate_info();
                                    if (noticeInfo != null) {
                                        StoveLogger.d(TAG, "NoticeMessage!!");
                                        listener.onReceive(mRequestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                                    } else {
                                        if (updateInfo != null && (updateInfo.getUpdate_code() == 2 || (updateInfo.getUpdate_code() == 1 && !Stove.getUpdateCancelState()))) {
                                            StoveLogger.d(TAG, "UpdateMessage!!");
                                            listener.onReceive(mRequestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                        } else {
                                            AccountInfo accInfo = result.getAccount_info();
                                            if (accInfo != null) {
                                                Stove.setAccountInfo(accInfo);
                                                Stove.setAccessToken(getActivity(), result.getAccess_token());
                                                Stove.setExpire_time(getActivity(), (System.currentTimeMillis() + Long.valueOf(result.getExpires_in())));
                                                if (!StoveConfig.STOVE_FLAG_HEARTBEAT_TEST) {
                                                    HeartbeatService.HEART_BEAT_TIME = (Integer.valueOf(result.getExpires_in()) / 2);
                                                }
                                                notifyLogin(getActivity(), mRequestId, returnCode, returnMessage, accInfo);
                                            }
                                        }
                                    }
                                } else if (returnCode == 11239) { // 휴면 계정
                                    AccountInfo accInfo = result.getAccount_info();
                                    if (accInfo != null) {
                                        Stove.setAccountInfo(accInfo);
                                    }
                                    StoveUtils.showSleepAccountAlert(getActivity(), false, returnMessage, new StoveUtils.OnSleepAccountListener() {
                                        @Override
                                        public void onAwake(boolean ok) {
                                            if (ok) {
                                                clickButton();
                                            }
                                        }
                                    });
                                } else if (result.getReturn_code() == 10122) {
                                    NoticeInfo noticeInfo = result.getNotice_info();
                                    listener.onReceive(mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                                } else {
                                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                                    alert_confirm.setMessage(returnMessage);
                                    alert_confirm.setCancelable(false);
                                    alert_confirm.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = alert_confirm.show();
                                }

                            }
                        }

                        @Override
                        public void onLoadFail(int error, String message) {
                            StoveProgress.destroyProgressBar();
                            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity());
                            alert_confirm.setMessage(message);
                            alert_confirm.setCancelable(false);
                            alert_confirm.setPositiveButton(S.getStringId(getActivity(), Presto.getSRes("E002D661CD76966558BADE7D2BED7D26764180891E44E722DC44528AF43AA1BA")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = alert_confirm.show();

                        }
                    });
                }
            } else {
                // Requests storage permission with code 1, and StoragePermissionResult reruns
                // clickButton when it is granted. Both branches send the same request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }
}
