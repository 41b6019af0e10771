/*
 * Builds a phone-verification screen in code, with no layout resource: the user picks a country
 * calling code, types a number, requests an SMS code, then types and submits the code. Text
 * watchers enable each button, and one click listener handles the back, close, send and verify
 * taps. Sending parses the input into E.164 form with libphonenumber, stores it in phoneNumber
 * and, on success, starts a Handler countdown driven by mainTime and isCounting. Verifying sends
 * that stored number; on success it swaps in MyRingContactFragment and removes this fragment.
 * Funnel steps 28, 29 and 30 are reported for showing the screen, sending and verifying.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bishopsoft.Presto.SDK.Presto;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SendSMSLoader;
import com.fenvozo.stovesdkcore.loader.VerifySMSLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AuthPhoneFragment extends StoveCoreFragment {
    private final String TAG = "AuthPhoneFragment";

    /**
     * Set in onAttach and used to build every view, so onCreateView relies on attachment having
     * happened first; cleared in onDestroy.
     */
    private Context mContext;
    private Drawable myProfileImage;
    /**
     * Passed unchanged into every funnel code and on to the next fragment.
     */
    private String middleCode;

    /**
     * Leaves middleCode and myProfileImage null, so the funnel codes and the next fragment receive
     * null for them.
     */
    public AuthPhoneFragment() {}

    public AuthPhoneFragment(Drawable profileImg, String middleCode) {
        this.middleCode = middleCode;
        this.myProfileImage = profileImg;
    }

    /**
     * Assigned in drawLayout and read later by the watchers, the handler and the click listener,
     * which also compares tapped views against these fields.
     */
    private EditText etPhoneNumber, etAuthNumber;
    private Button btnPhoneNumConfirm, btnAuthNumConfirm;
    private Spinner spCountryCode;
    private TextView tvTimer;
    private View vBack, vClose;

    private RelativeLayout rlBackground;

    /**
     * Seconds left on the countdown, starting at 180 (three minutes); each handler tick shows it
     * and then decrements it, and it is reset to 180 on every successful send and when it runs
     * out.
     */
    private int mainTime = 180;
    /**
     * While true, each handler tick queues the next tick one second later; clearing it ends the
     * chain after the tick already queued.
     */
    private boolean isCounting;
    /**
     * E.164 form of the number from the last send tap, shared by the send request, the verify
     * request and the next fragment.
     */
    private String phoneNumber;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity is kept as the Context so the back tap can later cast it back to Activity.
        mContext = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "AuthPhoneFragment onCreate()");
        // A plain FrameLayout wraps the RelativeLayout built by drawLayout.
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        layoutInit(flBaseLayout);
        // Reports funnel step 28 as a success each time the view is created.
        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "28"), AnalysisWrapper.ResultCode.Success);
        return flBaseLayout;
    }

    /**
     * Creates every widget and assigns the view fields; any listener or handler that fires later
     * dereferences these fields, so this must run first.
     */
    private RelativeLayout drawLayout() {
        rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Each child below is added with four numbers inside the 660 by 660 space given here,
        // stacked from the title bar at the top to the timer at 605.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
        slBody.addView(ivBack, 25, 22, 30, 30);
        // The icon has no listener of its own; this clickable view, added larger over the icon's
        // corner, takes the tap and is what the click listener compares against.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
        slBody.addView(ivClose, 605, 22, 30, 30);
        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(S.getString(mContext,
                Presto.getSRes("9E2371604CD256D4988FD6F6F5608F883550C223E1A26C66DF37F1A77193D353E34F15B3B9B3B42FD33F38FC17494EB8")));
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        TextView tvSubTitle1 = new TextView(mContext);
        tvSubTitle1.setText(S.getStringId(mContext, Presto.getSRes("9E2371604CD256D4988FD6F6F5608F88A74D1185A99F9F0AEA531813573401619E7749225EACEB0EE172D636696AE817")));
        tvSubTitle1.setTextColor(Color.parseColor("#ec6e19"));
        tvSubTitle1.setIncludeFontPadding(false);

        slBody.addView(tvSubTitle1, 30, 110, 600, 50);
        slBody.setScale_TextSize(tvSubTitle1, 25);

        // setSpinner uses spCountryCode, so it is called only after the Spinner has been assigned.
        spCountryCode = new Spinner(mContext);
        spCountryCode.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        setSpinner();
        slBody.addView(spCountryCode, 30, 153, 600, 90);

        etPhoneNumber = new EditText(mContext);
        etPhoneNumber.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        etPhoneNumber.setPadding(35, 0, 0, 0);
        etPhoneNumber.setGravity(Gravity.CENTER_VERTICAL);
        etPhoneNumber.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Only digits can be typed, so no plus sign can be entered and the country always comes
        // from the spinner.
        etPhoneNumber.setFilters(new InputFilter[]{numberFilter});
        etPhoneNumber.setTextColor(Color.BLACK);
        etPhoneNumber.setSingleLine(true);
        etPhoneNumber.setEllipsize(TextUtils.TruncateAt.END);
        // The watcher reads btnPhoneNumConfirm, which is created further down; this works because
        // the watcher first runs on a text change, after drawLayout has finished.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Entries are built in setSpinner as key, space, then the name in parentheses. For
                // "+44 (United Kingdom)", indexOf gives 4, so cutIndex is 3 and substring(1, 3)
                // yields "44". The key must therefore be one leading character followed by digits,
                // or parseInt throws.
                String prefixNum = (String) spCountryCode.getItemAtPosition(spCountryCode.getSelectedItemPosition());
                int cutIndex = prefixNum.indexOf("(") - 1;
                // libphonenumber maps the calling code to a region, such as "GB" for 44; the send
                // handler repeats these steps, and the two must stay in step.
                String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(prefixNum.substring(1, cutIndex))).toUpperCase();

                // isPossibleNumber checks only whether the digits are plausible for that region,
                // not whether the number exists; every edit switches the button between enabled at
                // full opacity and disabled at 0.2.
                if (PhoneNumberUtil.getInstance().isPossibleNumber(s.toString(), regionCode)) {
                    btnPhoneNumConfirm.setEnabled(true);
                    StoveUtils.setAlpha(btnPhoneNumConfirm, 1);
                } else {
                    btnPhoneNumConfirm.setEnabled(false);
                    StoveUtils.setAlpha(btnPhoneNumConfirm, 0.2f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        slBody.addView(etPhoneNumber, 30, 253, 600, 90);
        slBody.setScale_TextSize(etPhoneNumber, 31);

        btnPhoneNumConfirm = new Button(mContext);
        btnPhoneNumConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_confirm_orange"));
        btnPhoneNumConfirm.setText(S.getStringId(mContext, Presto.getSRes("9E2371604CD256D4988FD6F6F5608F884251BFF2D2AB40F7176C6173EE195B8ADE76643B9A02814824022F408C634C34")));
        btnPhoneNumConfirm.setTextColor(Color.WHITE);
        btnPhoneNumConfirm.setGravity(Gravity.CENTER);
        btnPhoneNumConfirm.setOnClickListener(onClickListener);
        // Starts disabled and faded until the watcher sees a possible number.
        btnPhoneNumConfirm.setEnabled(false);
        StoveUtils.setAlpha(btnPhoneNumConfirm, 0.2f);

        slBody.addView(btnPhoneNumConfirm, 30, 353, 600, 90);
        slBody.setScale_TextSize(btnPhoneNumConfirm, 33);

        TextView tvSubTitle2 = new TextView(mContext);
        tvSubTitle2.setText(S.getStringId(mContext, Presto.getSRes("9E2371604CD256D4988FD6F6F5608F88DD604678E9FE02419AFC0E251A025CB6E19E4F9402805C101F8A77AC48333F6A")));
        tvSubTitle2.setTextColor(Color.parseColor("#ec6e19"));
        tvSubTitle2.setIncludeFontPadding(false);

        slBody.addView(tvSubTitle2, 30, 467, 600, 50);
        slBody.setScale_TextSize(tvSubTitle2, 25);

        etAuthNumber = new EditText(mContext);
        etAuthNumber.setBackgroundResource(S.getDrawableId(mContext, "selector_edittext"));
        etAuthNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        etAuthNumber.setPadding(35, 0, 0, 0);
        etAuthNumber.setGravity(Gravity.CENTER_VERTICAL);
        etAuthNumber.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etAuthNumber.setFilters(new InputFilter[]{numberFilter});
        etAuthNumber.setTextColor(Color.BLACK);
        etAuthNumber.setSingleLine(true);
        etAuthNumber.setEllipsize(TextUtils.TruncateAt.END);
        // Stays disabled until a send request succeeds, so no code can be typed before one has
        // been requested.
        etAuthNumber.setEnabled(false);
        etAuthNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length over three enables verification: typing a fourth digit enables it and
                // deleting back to three disables it.
                if (s.length() > 3) {
                    btnAuthNumConfirm.setEnabled(true);
                    StoveUtils.setAlpha(btnAuthNumConfirm, 1);
                } else {
                    btnAuthNumConfirm.setEnabled(false);
                    StoveUtils.setAlpha(btnAuthNumConfirm, 0.2f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        slBody.addView(etAuthNumber, 30, 505, 450, 90);
        slBody.setScale_TextSize(etAuthNumber, 31);

        btnAuthNumConfirm = new Button(mContext);
        btnAuthNumConfirm.setBackgroundResource(S.getDrawableId(mContext, "selector_confirm_orange"));
        btnAuthNumConfirm.setText(S.getStringId(mContext, Presto.getSRes("9E2371604CD256D4988FD6F6F5608F884251BFF2D2AB40F7176C6173EE195B8ADE76643B9A02814824022F408C634C34")));
        btnAuthNumConfirm.setTextColor(Color.WHITE);
        btnAuthNumConfirm.setGravity(Gravity.CENTER);
        btnAuthNumConfirm.setOnClickListener(onClickListener);
        btnAuthNumConfirm.setEnabled(false);
        StoveUtils.setAlpha(btnAuthNumConfirm, 0.2f);

        slBody.addView(btnAuthNumConfirm, 480, 505, 150, 90);
        slBody.setScale_TextSize(btnAuthNumConfirm, 33);

        tvTimer = new TextView(mContext);
        tvTimer.setText(S.getStringId(mContext, Presto.getSRes("A9C6A40810FBD60AF8A009152B16DF36F7F43F8C3D497DB31DFCD1BBA68F5828")));
        tvTimer.setTextColor(Color.BLACK);
        tvTimer.setGravity(Gravity.CENTER);
        // Hidden until a send succeeds; the handler then fills it with a grey prefix and the
        // remaining time.
        tvTimer.setVisibility(View.GONE);

        slBody.addView(tvTimer, 0, 605, 660, 40);
        slBody.setScale_TextSize(tvTimer, 23);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    /**
     * Fills the spinner from the supported-country map and preselects the entry that matches the
     * device locale's country name.
     */
    private void setSpinner() {
        ArrayList<String> list = new ArrayList<String>();
        int position = 0;
        int localeIndex = 0;
        // getDisplayCountry returns a localized name, so a match depends on the map values using
        // the same language and spelling.
        String isoCountry = Locale.getDefault().getDisplayCountry();
        HashMap<String, String> countryList = StoveUtils.getSupportedCountryCode(mContext);
        Set<Map.Entry<String, String>> set = countryList.entrySet();
        // HashMap iteration order is unspecified, so the spinner entries are not in any sorted
        // order.
        for (Map.Entry<String, String> s : set) {
            list.add(s.getKey() + " (" + s.getValue() + ")");
            // Uses a substring match on the value; when several entries match the last one visited
            // wins, and when none match the first entry stays selected.
            if (s.getValue().contains(isoCountry)) {
                position = localeIndex;
            }
            localeIndex++;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                S.getLayoutId(mContext, Presto.getSRes("224C29201A9E5F6037636D80D0419376D28E1BEDB4CA9CD9BCA01E10BE607CA7")), list);
        dataAdapter.setDropDownViewResource(Presto.getNSRes("7A713C7B942FE9205611A759CE73E2C0"));
        spCountryCode.setAdapter(dataAdapter);
        spCountryCode.setSelection(position);
    }

    /**
     * Rejects any inserted chunk that is not all digits. Typing "5" passes, pasting "12-34" is
     * dropped whole, and deletions pass because their empty source matches the pattern.
     */
    private InputFilter numberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[0-9]*$");
            // Returning null keeps the edit as typed; returning an empty string discards the
            // inserted text.
            return !(ps.matcher(source).matches()) ? "" : null;
        }
    };


    private void layoutInit(FrameLayout v) {
        v.addView(drawLayout());
    }

    /**
     * Each message is one countdown tick. The message code is never read, so the 1111 sent by the
     * send handler and the 0 used for repeats behave alike.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The time is shown before it is decremented: at 180 the text reads "03 : 00", and at
            // 65 it reads "01 : 05".
            int min = mainTime / 60;
            int sec = mainTime % 60;

            String s = S.getString(mContext, Presto.getSRes("A9C6A40810FBD60AF8A009152B16DF36F7F43F8C3D497DB31DFCD1BBA68F5828"));
            SpannableStringBuilder prefix = new SpannableStringBuilder(s);
            prefix.setSpan(new ForegroundColorSpan(Color.parseColor("#9c9c9c")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String strTime = String.format("%02d : %02d", min, sec);
            // The next tick is queued before the text is updated and before the expiry check, so
            // clearing isCounting stops only the ticks after the one already queued.
            if (isCounting) {
                sendEmptyMessageDelayed(0, 1000);
            }
            tvTimer.setText("");
            tvTimer.append(prefix);
            tvTimer.append("  " + strTime);
            tvTimer.invalidate();
            mainTime--;

            // Once the decrement reaches zero, just after "00 : 01" is shown, counting stops, the
            // time resets to 180 and a non-cancelable dialog makes the user acknowledge expiry.
            if (mainTime == 0) {
                isCounting = false;
                mainTime = 180;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setTitle(S.getString(mContext, Presto.getSRes("7ABDBFE312EB9B05DD282AC2C9EF160C1A2D54C83BD435797D3E1B60EB338581")));
                builder.setMessage(S.getString(mContext, Presto.getSRes("56032CE4D9AAD27027695B676883921772FBD397BBC60C5FED5A85485C8D60B1B28B1B077AF9BB91C16537FEC101B3C9")));
                builder.setPositiveButton(S.getString(mContext, Presto.getSRes("56032CE4D9AAD27027695B676883921772FBD397BBC60C5FED5A85485C8D60B1B186A9A50378C1731D4C722044E160AC06F25DD0F7453E473F174B7E7433343C")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returns the form to its state before sending: the code field is cleared
                        // and locked, its button disabled and the timer hidden, so a new code has
                        // to be requested.
                        etPhoneNumber.setEnabled(true);
                        etAuthNumber.setText("");
                        etAuthNumber.setEnabled(false);
                        btnAuthNumConfirm.setEnabled(false);
                        etPhoneNumber.requestFocus();
                        tvTimer.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        }
    };

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Back is passed to the host Activity; the cast relies on mContext being that
            // Activity, as set in onAttach.
            if (v == vBack) {
                ((Activity) mContext).onBackPressed();
            } else if (v == vClose) {
                finish();
            } else if (v == btnPhoneNumConfirm) {
                StoveUtils.hideKeyboard(mContext, etPhoneNumber);

                // Finds the region the same way the phone-number watcher does, then parses the
                // typed national number against it.
                String prefixNum = (String) spCountryCode.getItemAtPosition(spCountryCode.getSelectedItemPosition());
                int cutIndex = prefixNum.indexOf("(") - 1;

                try {
                    final Phonenumber.PhoneNumber phoneNumberParser = PhoneNumberUtil.getInstance().parse(etPhoneNumber.getText().toString(),
                            PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(prefixNum.substring(1, cutIndex))).toUpperCase());

                    // E.164 adds a plus and the calling code and drops the national prefix; for
                    // example, "07400123456" with region "GB" becomes "+447400123456".
                    phoneNumber = PhoneNumberUtil.getInstance().format(phoneNumberParser, PhoneNumberUtil.PhoneNumberFormat.E164);
                    StoveLogger.e(TAG, "parsed phoneNumber : " + phoneNumber);
                } catch (NumberParseException e) {
                }

                // Asks the server to send a code to phoneNumber; a return_code of 0 means success,
                // and any other value shows the server's return_message as a toast.
                LoadManager.startLoad(new SendSMSLoader(getActivity(), phoneNumber, new LoadTask.OnLoadListener<BaseResult>() {
                    @Override
                    public void onLoadSuccess(BaseResult r) {
                        if (r.getReturn_code() == 0) {
                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "29"), AnalysisWrapper.ResultCode.Success);
                            tvTimer.setVisibility(View.VISIBLE);
                            etAuthNumber.setEnabled(true);
                            etAuthNumber.requestFocus();
                            btnAuthNumConfirm.setEnabled(true);
                            // Clears any tick still pending from an earlier send before resetting
                            // to 180, so sending again restarts the countdown instead of running
                            // two chains at once.
                            mHandler.removeCallbacksAndMessages(null);
                            mainTime = 180;
                            mHandler.sendEmptyMessage(1111);
                            StoveToast.showToast(mContext, "Success.");
                            // Set after the first tick is queued; the tick reads this flag only
                            // when it is handled, and the one-second repeats continue if the flag
                            // is true by then.
                            isCounting = true;
                        } else {
                            AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "29"), AnalysisWrapper.ResultCode.ServerError);
                            StoveToast.showToast(mContext, r.getReturn_message());
                        }
                    }

                    @Override
                    public void onLoadFail(int returnCode, String returnMessage) {
                        // A failed request is reported to the funnel and logged, with no toast to
                        // the user.
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "29"), AnalysisWrapper.ResultCode.NetworkError);
                        StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                    }
                }));
            } else if (v == btnAuthNumConfirm) {
                StoveUtils.hideKeyboard(mContext, etPhoneNumber);

                // Sends the stored E.164 number together with the typed code.
                LoadManager.startLoad(new VerifySMSLoader(getActivity(), phoneNumber, etAuthNumber.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {

                    @Override
                    public void onLoadSuccess(BaseResult r) {
                        // A null result gets a network-error toast and stops the countdown,
                        // leaving the fields unchanged.
                        if (r != null) {
                            if (r.getReturn_code() == 0) {
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "30"), AnalysisWrapper.ResultCode.Success);
                                // Stops the countdown; the tick already queued still runs once.
                                isCounting = false;
                                StoveToast.showToast(mContext, r.getReturn_message());

                                // Passes the verified number, the profile image and middleCode on
                                // to MyRingContactFragment.
                                replaceFragment(S.getIdsId(mContext, Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")),
                                        new MyRingContactFragment(phoneNumber, myProfileImage, middleCode));

                                getActivity().getSupportFragmentManager().beginTransaction().remove(AuthPhoneFragment.this).commit();
                            } else {
                                AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "30"), AnalysisWrapper.ResultCode.ServerError);


                                // A rejected code leaves the countdown running and returns focus
                                // to the code field for another try.
                                etAuthNumber.requestFocus();
                                StoveToast.showToast(mContext, r.getReturn_message());
                            }
                        } else {
                            isCounting = false;
                            StoveToast.showToast(mContext, "Network Error.");

                        }
                    }

                    @Override
                    public void onLoadFail(int returnCode, String returnMessage) {
                        AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnalCode.Main.code(middleCode, "30"), AnalysisWrapper.ResultCode.NetworkError);
                        StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                    }
                }));

            }
        }
    };

    /**
     * Stops the countdown and clears queued ticks before dropping the handler, so no pending tick
     * runs after destruction. The keyboard is hidden before mContext is nulled because
     * hideKeyboard is given that context.
     */
    @Override
    public void onDestroy() {
        isCounting = false;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        StoveUtils.hideKeyboard(mContext, etPhoneNumber);
        mContext = null;
        super.onDestroy();
    }
}
