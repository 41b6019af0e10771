/*
 * Builds a screen that shows a list of games as cards, three per row, under a title bar with back
 * and close touch areas. onAttach stores the activity as mContext, and every later step reads it.
 * onCreateView inflates the base layout, and layoutInit then draws the top bar before the body,
 * because the body step changes vClose and ivClose, which the top bar creates. Tapping a card
 * opens a dialog that runs or installs that game. Tapping a card for the game already set in
 * OnlineSetting does nothing.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.bumptech.glide.Glide;
import com.fenvozo.messenger.manager.GameListInfoManager;
import com.fenvozo.messenger.model.GameListInfoModel;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.List;

public class GameListFragment extends StoveCoreFragment {
    private final String TAG = GameListFragment.class.getSimpleName();
    private Context mContext;

    /**
     * Set only by the five-argument constructor. With the no-arg constructor these stay null and
     * isRegister stays false.
     */
    private List<GameListInfoModel> myGameList;
    private String middleCode, subCode, title;
    /**
     * When true, the body shows an extra info line and the close control is switched off, so the
     * screen can only be left through back.
     */
    private boolean isRegister;

    private RelativeLayout llFrameTop;
    private LinearLayout llFrameBody;

    private ImageView ivClose;
    /**
     * Transparent clickable areas placed over the back and close icons. They are wider than the
     * icons, so the touch target is larger than the picture.
     */
    private View vBack, vClose;

    public GameListFragment(){}

    /**
     * Only stores the arguments. No views can be built here, because mContext is not set until
     * onAttach.
     */
    @SuppressLint("ValidFragment")
    public GameListFragment(boolean isRegister, String title, List<GameListInfoModel> gameList, String middleCode, String subCode) {
        this.middleCode = middleCode;
        this.subCode = subCode;
        this.myGameList = gameList;
        this.title = title;
        this.isRegister = isRegister;
    }

    /**
     * Keeps the activity as mContext. layoutInit, makeCard and both click listeners use it, so it
     * must run before onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "GameListFragment onCreate()");
        View v = inflater.inflate(S.getLayoutId(mContext, Presto.getSRes("EE48CCF7C446A9BEB45E52A9D16A1314AC32FAD61E650F2B9C2247E7C04D9A58")), container, false);

        layoutInit(v);

        // Records a success event for the codes given to the constructor, and only after
        // layoutInit has finished without throwing.
        AnalysisWrapper.getInstance().send(getActivity(),
                AnalysisWrapper.FunnalCode.Main.code(middleCode, subCode),
                AnalysisWrapper.ResultCode.Success);

        return v;
    }

    /**
     * The four numbers after each child place it inside the 660-by-75 frame. For example, vClose
     * starts at 550 and is 110 wide, so it reaches the right edge at 660.
     */
    private ScalableLayout drawFrameTop() {
        ScalableLayout slTop = new ScalableLayout(mContext, 660, 75);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slTop.addView(ivBack, 25, 22, 31, 31);

        ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slTop.addView(ivClose, 605, 22, 30, 30);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slTop.addView(tvTitle, 100, 0, 460, 75);
        slTop.setScale_TextSize(tvTitle, 32);

        // Added after the icons and title, so these areas lie on top of them and receive the taps.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slTop.addView(vBack, 0, 0, 110, 75);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slTop.addView(vClose, 550, 0, 110, 75);

        return slTop;
    }

    /**
     * Fills the body with rows from the view_game_list_row layout. Each row has three card slots,
     * card1 to card3, and each slot is shown and filled only when a game lands in it.
     */
    private void drawFrameBody(LinearLayout baseView) {
        if(isRegister) {
            TextView subText = (TextView) baseView.findViewById(S.getIdsId(mContext, "gamelist_sub_text"));
            Spanned string = Html.fromHtml(Html.toHtml(new SpannedString(getResources().getText(S.getStringId(mContext, "switchregulargame_ui_label_info1")))));
            subText.setText(StoveUtils.removeNewLine(string));
            subText.setVisibility(View.VISIBLE);

            // Turning off vClose keeps its listener attached but stops it from firing, and GONE
            // hides the icon and frees its space.
            vClose.setEnabled(false);
            ivClose.setVisibility(View.GONE);
        }

        DisplayMetrics matrix = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(matrix);

        // Takes whichever screen side is shorter in the current orientation and removes 11
        // percent. For example, a 1080-pixel side gives 1080 - 118.8 = 961.2, which the cast turns
        // into 961.
        int viewHeight;
        if(isNowLandscape())
            viewHeight = (int) (matrix.heightPixels - matrix.heightPixels * 0.11);
        else
            viewHeight = (int) (matrix.widthPixels - matrix.widthPixels * 0.11);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first row is inflated and added before the loop, so the body always has at least one
        // row, even when myGameList is null or empty.
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(S.getLayoutId(mContext, "view_game_list_row"), null, false);
        baseView.addView(rowLayout);

        if(myGameList != null) {
            // i starts at 1 so that i % 3 maps to the slot: 1 goes to card1, 2 to card2 and 0 to
            // card3. For example, the fourth game (i = 4) goes into card1 of the next row, and
            // each game is read as get(i - 1).
            for (int i = 1; i < myGameList.size() + 1; i++) {
                if (i % 3 == 1) {
                    RelativeLayout rlCard1 = (RelativeLayout) rowLayout.findViewById(S.getIdsId(mContext, "card1"));
                    RelativeLayout rlCard1Body = (RelativeLayout) rowLayout.findViewById(S.getIdsId(mContext, "card1_body"));
                    // Each card body is 35 percent of viewHeight. For example, 961 * 0.7 = 672.7
                    // becomes 672, and 672 / 2 = 336 pixels.
                    rlCard1Body.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (viewHeight * 0.7) / 2));
                    rlCard1.setVisibility(View.VISIBLE);
                    rlCard1.setClickable(true);
                    rlCard1Body.addView(makeCard(myGameList.get(i - 1)));
                    // The game id is stored as the tag, and cardClickListener reads it back to
                    // decide which game to run or install.
                    rlCard1.setTag(myGameList.get(i-1).getGameId());

                    rlCard1.setOnClickListener(cardClickListener);
                } else if (i % 3 == 2) {
                    RelativeLayout rlCard2 = (RelativeLayout) rowLayout.findViewById(S.getIdsId(mContext, "card2"));
                    RelativeLayout rlCard2Body = (RelativeLayout) rowLayout.findViewById(S.getIdsId(mContext, "card2_body"));
                    rlCard2Body.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (viewHeight * 0.7) / 2));
                    rlCard2.setVisibility(View.VISIBLE);
                    rlCard2.setClickable(true);
                    rlCard2Body.addView(makeCard(myGameList.get(i - 1)));
                    rlCard2.setTag(myGameList.get(i-1).getGameId());

                    rlCard2.setOnClickListener(cardClickListener);
                } else if (i % 3 == 0) {
                    RelativeLayout rlCard3 = (RelativeLayout) rowLayout.findViewById(S.getIdsId(mContext, "card3"));
                    RelativeLayout rlCard3Body = (RelativeLayout) rowLayout.findViewById(S.getIdsId(mContext, "card3_body"));
                    rlCard3Body.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (viewHeight * 0.7) / 2));
                    rlCard3.setVisibility(View.VISIBLE);
                    rlCard3.setClickable(true);
                    rlCard3Body.addView(makeCard(myGameList.get(i - 1)));
                    rlCard3.setTag(myGameList.get(i-1).getGameId());

                    rlCard3.setOnClickListener(cardClickListener);

                    // After the third slot is filled, a new row is added at once, so the next game
                    // has a row ready. With exactly three games, that second row stays without
                    // cards.
                    rowLayout = (LinearLayout) inflater.inflate(S.getLayoutId(mContext, "view_game_list_row"), null, false);
                    baseView.addView(rowLayout);
                }
            }
        }
    }

    /**
     * Single-click listener shared by every card. It asks the user to launch the game if it is
     * installed, or to install it if not.
     */
    private StoveSingleClickListener cardClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            final String gameId = (String)v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The dialog cannot be cancelled, so it closes only through one of its two buttons.
            builder.setCancelable(false);
            // The check ignores case. A card for the game already set in OnlineSetting shows no
            // dialog at all.
            if(!gameId.equalsIgnoreCase(OnlineSetting.getInstance().getGameId()) ) {
                // Decides between a run prompt and an install prompt. Both prompts use the same
                // string keys for the positive and negative buttons, and only the message and the
                // positive action differ.
                if(GameListInfoManager.getInstance().hasGameApp(mContext, gameId)) {
                    builder.setMessage(S.getStringId(mContext, Presto.getSRes("CD063F0619BE6F30E477330D3E0DD027A48DECD3B8DAA8E79B8C9FF5509130F5F813B16A1E9B2A4B54514E73EFB6CBEC")));
                    builder.setPositiveButton(S.getStringId(mContext, Presto.getSRes("CD063F0619BE6F30E477330D3E0DD027A48DECD3B8DAA8E79B8C9FF5509130F57208B555077065ACCAF603E6C38981E9F972F067FDB9CB504D572B285854C077")),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            GameListInfoManager.getInstance().runGame(mContext, gameId);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(S.getStringId(mContext, Presto.getSRes("CD063F0619BE6F30E477330D3E0DD027A48DECD3B8DAA8E79B8C9FF5509130F57208B555077065ACCAF603E6C38981E980EF8B4503982B3D948552018951A8E2")),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                }
                else {
                    builder.setMessage(S.getStringId(mContext, Presto.getSRes("CD063F0619BE6F30E477330D3E0DD027A48DECD3B8DAA8E79B8C9FF5509130F5B440DD71509A02D9CC574815AD6923B8")));
                    builder.setPositiveButton(S.getStringId(mContext, Presto.getSRes("CD063F0619BE6F30E477330D3E0DD027A48DECD3B8DAA8E79B8C9FF5509130F57208B555077065ACCAF603E6C38981E9F972F067FDB9CB504D572B285854C077")),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            GameListInfoManager.getInstance().installApp(mContext, gameId);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(S.getStringId(mContext, Presto.getSRes("CD063F0619BE6F30E477330D3E0DD027A48DECD3B8DAA8E79B8C9FF5509130F57208B555077065ACCAF603E6C38981E980EF8B4503982B3D948552018951A8E2")),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                }
                // Reached only for a different game, and by then both branches have set the
                // message and both buttons.
                builder.show();
            }
        }
    };

    /**
     * Builds a card in a 200-by-260 layout: an icon at the top, the game name in the middle and a
     * character name at the bottom. The icon and name come from GameListInfoManager by game id,
     * not from the model.
     */
    private ScalableLayout makeCard(GameListInfoModel gameInfo) {
        String gameId = gameInfo.getGameId();
        String iconUrl = GameListInfoManager.getInstance().getGameIcon(gameId);
        String gameName = GameListInfoManager.getInstance().getGameIdToGameName(gameId);
        // Uses the first character name if there is one. Otherwise it falls back to an empty
        // string, which leaves the lower line blank.
        String nickName = "";
        if(gameInfo.getCharacterNames() != null && gameInfo.getCharacterNames().size() > 0) {
            nickName = gameInfo.getCharacterNames().get(0);
        }
        ScalableLayout sl = new ScalableLayout(mContext, 200, 260);
        ImageView icon = new ImageView(mContext);
        // Glide loads the icon by URL into the view and fades it in when it arrives, so the card
        // is added before the image is ready.
        Glide.with(mContext).load(iconUrl).crossFade().into(icon);
        sl.addView(icon, 45, 14, 110, 110);

        TextView title = new TextView(mContext);
        title.setText(gameName);
        title.setTextColor(Color.parseColor("#2e2e2e"));
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        sl.addView(title, 20, 130, 160, 50);
        sl.setScale_TextSize(title, 23);

        TextView tvNickName = new TextView(mContext);
        tvNickName.setText(nickName);
        tvNickName.setTextColor(Color.parseColor("#ec6e19"));
        tvNickName.setGravity(Gravity.CENTER);
        tvNickName.setMaxLines(1);
        tvNickName.setSingleLine(true);
        tvNickName.setEllipsize(TextUtils.TruncateAt.END);
        sl.addView(tvNickName, 20, 195, 160, 60);
        sl.setScale_TextSize(tvNickName, 20);

        return sl;
    }

    /**
     * Serves both top-bar areas and tells them apart by identity. Back goes through the activity's
     * back handling, while close calls finish() from the base fragment.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v == vBack) {
                ((Activity) mContext).onBackPressed();
            }
            if(v == vClose) {
                finish();
            }
        }
    };

    /**
     * Order matters here: drawFrameTop must create vBack, vClose and ivClose before drawFrameBody
     * can switch off close, and the listeners are attached only after both steps, which then run
     * onto the views they made.
     */
    private void layoutInit(View v) {
        LinearLayout rlBackground = (LinearLayout) v.findViewById(S.getIdsId(mContext, Presto.getSRes("BC6EB32CE0463E72C66FF33F0A44BE1A51EEB11CC444B45BBBA5ECE52626F3BC")));
        setHomeBaseLayout(rlBackground);

        llFrameTop = (RelativeLayout)v.findViewById(S.getIdsId(mContext, Presto.getSRes("022C34FFB0ECC441B8C5CF1323A1717CCB4EFBE440DD0D41CBFCC8DD7C5F1E28")));
        llFrameTop.addView(drawFrameTop());
        llFrameBody = (LinearLayout)v.findViewById(S.getIdsId(mContext, Presto.getSRes("3E759C68515A3BB32C871E8BEBE2C5A29AF203F51717C475D485D70B3803E580")));
        drawFrameBody(llFrameBody);

        vBack.setOnClickListener(onClickListener);
        vClose.setOnClickListener(onClickListener);
    }
}
