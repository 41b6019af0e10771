/*
 * A choice dialog with three tappable text views. Each tap reports a fixed result code to the
 * listener and then closes the dialog. onCreate hides the title, loads a layout whose name is
 * resolved at runtime, dims what lies behind, sizes the window to its content and makes the window
 * background transparent. It then calls setLayout, which looks up the three views and attaches one
 * shared click listener to them.
 */
package com.fenvozo.stovesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class ProfileSettingDialog extends Dialog
{
    /**
     * The result codes are 0 for the view held in tvPicture, 1 for tvCamera and 2 for tvClose, as
     * chosen in the click handler.
     */
    public interface onDismissListener
    {
        void onDismiss(int result);
    }

    public ProfileSettingDialog(Context context)
    {
        super(context);
    }

    /**
     * Only the two-argument constructor assigns this field, and the click handler calls it on
     * every recognised tap.
     */
    private onDismissListener dismissListener;

    /**
     * 생성자
     * @param context
     * @param dismissListener
     */
    public ProfileSettingDialog(Context context, onDismissListener dismissListener)
    {
        super(context);

        this.dismissListener = dismissListener;
    }

    /**
     * 생성자
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    public ProfileSettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    /**
     * 생성자
     * @param context
     * @param theme
     */
    public ProfileSettingDialog(Context context, int theme)
    {
        super(context, theme);
    }

    private TextView tvPicture;
    private TextView tvCamera;
    private TextView tvClose;

    /**
     * One listener serves all three views and tells them apart by reference against the fields set
     * in setLayout. A view that matches none of them is ignored. The listener is notified before
     * dismiss(), so the callback runs while the dialog is still showing.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
            if( v == tvPicture )
            {
                dismissListener.onDismiss(0);
                dismiss();
            }
            else if( v == tvCamera )
            {
                dismissListener.onDismiss(1);
                dismiss();
            }
            else if( v == tvClose )
            {
                dismissListener.onDismiss(2);
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 타이틀 숨기기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 다이얼로그 레이아웃
        setContentView(S.getLayoutId(getContext(), Presto.getSRes("C51498FC3517F1AD1F3FA14B79231C7A9F3A66295E15AFF6D4A6DA0A2B54418A")));

        // 다이얼로그 윈도우 매니져
        // 다이얼로그 외부 화면 흐리게 표현
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window attributes as a whole. The dim flag with 0.6
        // darkens the screen behind to 60% on a scale where 0 is no dim and 1 is fully dark.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        // WRAP_CONTENT in both directions makes the window take the size of the inflated layout
        // instead of stretching across the screen.
        lpWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lpWindow);
        // With a transparent window background, only the layout's own backgrounds show and the
        // default dialog frame does not.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This has to come after setContentView, because findViewById only searches content that
        // has already been inflated.
        setLayout();
    }

    /**
     * 버튼들을 id로 가져오고 클릭 시 동작을 설정.
     */
    private void setLayout()
    {
        // The views are kept in fields so the shared listener can compare the clicked view against
        // them by reference.
        tvPicture = (TextView) findViewById(S.getIdsId(getContext(), Presto.getSRes("C51498FC3517F1AD1F3FA14B79231C7A8D0E11714FE3F3EB4B6DAE5B1B32E9C0C20B6175C022412C39C516FB7D3DE345")));
        tvCamera = (TextView) findViewById(S.getIdsId(getContext(), Presto.getSRes("C51498FC3517F1AD1F3FA14B79231C7AEC2C9B370A6B181B72150892F28115722C84AD8AA1DDBD8672DEC7A78EFCA0E2")));
        tvClose = (TextView) findViewById(S.getIdsId(getContext(), Presto.getSRes("C51498FC3517F1AD1F3FA14B79231C7A33C8230FBC74CA2F411A3D9C3CC397F488CA9E451DAF4C7A9F9B2B0877055701")));

        // All three views use the same listener instance.
        tvPicture.setOnClickListener(onClickListener);
        tvCamera.setOnClickListener(onClickListener);
        tvClose.setOnClickListener(onClickListener);
    }
}
