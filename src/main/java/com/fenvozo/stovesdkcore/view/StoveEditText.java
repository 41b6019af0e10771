package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoveEditText extends EditText{
	private boolean isChecked;
	public static final int TYPE_EMAIL=0;
	public static final int TYPE_PASSWORD=1;
	public static final int TYPE_PASSWORD_CONFIRM=2;
	public static final int TYPE_SAFE_PASSWORD=3;
	
	private int type=0;
	private StoveEditTextCallback editTextCallback;
	private StoveEditText passwordEditText;
	
	/**
	 * Matches exactly one character, so callers must pass a single-character sequence.
	 */
	public static final Pattern VALID_PASSWOLD_REGEX_ALPHA_NUM = Pattern.compile("^[a-zA-Z0-9!@.#$%^&*?_~]$");
    private static final Pattern VALID_SAFE_PASSWD_REGEX = Pattern.compile("^(?=.*[a-zA-Z])(?=.*[0-9]).{8,20}$");
    private static final int PASSWD_MIN_LEN = 6; 
    private static final int PASSWD_SAFE_MIN_LEN = 8;
	
	public interface StoveEditTextCallback {
		void onChecked();
	}
	
	/**
	 * Empty input is rejected before matching; callers pass one character at a time.
	 */
	public boolean validatePassword(final CharSequence pwStr) {
		
		// Throws on null because length() is called first.
		if(pwStr.length()==0)
			return false;
		
        Matcher matcher = VALID_PASSWOLD_REGEX_ALPHA_NUM.matcher(pwStr);
        return matcher.matches();
    }
	
	public StoveEditText(Context context) {

		super(context);
	}

	public StoveEditText(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}
	public StoveEditText(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/**
	 * Email fields get a 50-character limit; every other type gets the 20-character limit plus the
	 * per-character password filter.
	 */
	public void setTypeAndCallback(final int type,
			final StoveEditTextCallback callback) {
		editTextCallback = callback;
		this.type = type;
		if (type == TYPE_EMAIL) {
			
			// setFilters replaces any earlier filters, but addTextChangedListener adds, so calling
			// this twice attaches two watchers.
			setFilters(new InputFilter[] { lengthFilterEmail });
			addTextChangedListener(twEmail);
		} else {
			setFilters(new InputFilter[] { lengthFilterPassword, passwordFilter });
			addTextChangedListener(twPassword);
		}
	}

	/**
	 * passwordEditText is the paired field whose check state and icon this field updates; the
	 * confirm watcher dereferences it without a null check.
	 */
	public void setCallbackAndPassword(final int type, final StoveEditTextCallback callback, final StoveEditText passwordEditText){
		
		editTextCallback = callback;
		this.passwordEditText = passwordEditText;
		this.type = type;
		
		setFilters(new InputFilter[] { lengthFilterPassword, passwordFilter });
		if(type==TYPE_PASSWORD){
			addTextChangedListener(twPassword);
		}
		else if(type == TYPE_SAFE_PASSWORD){
			addTextChangedListener(mTwSafePasswd);
		}
		else{
			addTextChangedListener(twPasswordConfirm);
		}
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setChecked(final boolean check) {
		isChecked = check;
	}
	
	private InputFilter lengthFilterEmail=new InputFilter.LengthFilter(50);
	private InputFilter lengthFilterPassword=new InputFilter.LengthFilter(20);

	/**
	 * Each watcher assumes editTextCallback is non-null; typing before a callback is set throws.
	 */
	private TextWatcher twEmail = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			// 공백입력 시

			if (s.toString().contains(" ")) {
				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					setText(result);
					setSelection(result.length());
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				int count, final int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				int before, final int count) {

			boolean check=StoveUtils.checkEmail(s.toString());
			if (check) {
				
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
				
				// The callback fires only when the check state flips, not on every keystroke.
				if (!isChecked) {
					isChecked = true;
					editTextCallback.onChecked();
				}

			} else {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
				if (isChecked) {
					isChecked = false;
					editTextCallback.onChecked();
				}
			}
			
			// Empty text clears the icon and always notifies, even when the state did not change.
			if(s.length()==0){
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				isChecked = false;
				editTextCallback.onChecked();
			}
		}
	};

	private InputFilter passwordFilter = new InputFilter() {
		/**
		 * This method is called when the buffer is going to replace the range
		 * dstart … dend of dest with the new text from the range start … end of
		 * source. Return the CharSequence that you would like to have placed
		 * there instead, including an empty string if appropriate, or null to
		 * accept the original replacement. Be careful to not to reject 0-length
		 * replacements, as this is what happens when you delete text. Beware
		 * also that you should not attempt to make any changes in dest from
		 * this method; you may only examine it for context. Note: If source is
		 * an instance of Spanned or Editable, the span objects in the source
		 * should be copied into the filtered result (wherever the text is
		 * copied). Spans that end at the end of the copied text will not be
		 * copied, but spans that start or end inside the copied area will be
		 * retained with their start and end offsets clamped to the copied area.
		 * If you do not wish to retain these spans, call toString() on the
		 * copy.
		 */

		@Override
		public CharSequence filter(final CharSequence source, final int start,
				final int end, final Spanned dest, final int dstart,
				final int dend) {
			// An end of 0 is a deletion, which must be accepted.
			if (end == 0)
				return null;
			// Only one character is validated: the whole source when end is 1, otherwise the one
			// at end-2. For a pasted source of length 5, index 3 is checked and the rest pass
			// unchecked.
			int validstart=(end==1?0:end-2);
			int validend=(end==1?end:end-1);
			
			if (!validatePassword(source.subSequence(validstart,validend))) {
				// An empty string drops the whole replacement, not just the invalid character.
				return "";
			}
		
			return null;
		}
	};
	
	private TextWatcher mTwSafePasswd = new TextWatcher() {
		@Override
        public void afterTextChanged(final Editable s) {
            // 공백입력 시

            if (s.toString().contains(" ")) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    setText(result);
                    setSelection(result.length());
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                                  int before, final int count) {
            if (s.length() == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
                editTextCallback.onChecked();
                return;
            }

            // From 8 characters on, the regex needs at least one letter and one digit within 8 to
            // 20 characters.
            if (s.length() >= PASSWD_SAFE_MIN_LEN) {
                isChecked=VALID_SAFE_PASSWD_REGEX.matcher(s.toString()).matches();

                if(isChecked){
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
                }
                else{
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
                }
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);

                // On falling below the minimum the pair is unchecked too, and marked as
                // mismatched below if it holds text.
                if (isChecked) {
                    isChecked = false;

                    if (passwordEditText != null) {
                        passwordEditText.setChecked(false);
                    }
                    editTextCallback.onChecked();
                }

                if (passwordEditText != null && passwordEditText.getText().toString().length() > 0) {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
                    passwordEditText.setChecked(false);
                    editTextCallback.onChecked();
                }

                return;
            }

            // The pair only shows a match when both texts agree and this field is valid.
            if (passwordEditText != null) {
                // check password
                if (passwordEditText.getText().toString().equals(s.toString()) && isChecked) {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
                    passwordEditText.setChecked(true);
                } else {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
                    passwordEditText.setChecked(false);
                }
            }

            editTextCallback.onChecked();
        }
	};
	
	private TextWatcher twPassword = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			// 공백입력 시

			if (s.toString().contains(" ")) {
				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					setText(result);
					setSelection(result.length());
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				int count, final int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				int before, final int count) {
			if (s.length() ==0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				isChecked = false;
				editTextCallback.onChecked();
				return;
			}

			// Any 6 or more characters count as valid here; no letter or digit mix is required.
			if (s.length() >= PASSWD_MIN_LEN) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);

				// Both branches compare with the paired field; the first also flips this field's
				// state and notifies once extra.
				if (!isChecked) {
					isChecked = true;
					editTextCallback.onChecked();
				
					if (passwordEditText != null && passwordEditText.getText().toString().length()>0) {
						//비밀번호를 비교해서 틀릴경우 예외처리
						if(!passwordEditText.getText().toString().equals(s.toString())){
							passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
							passwordEditText.setChecked(false);
						}else{
							passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
							passwordEditText.setChecked(true);
						}
						
						editTextCallback.onChecked();
					}
				}
				else{
					 

						if (passwordEditText != null && passwordEditText.getText().toString().length()>0) {
							//비밀번호를 비교해서 틀릴경우 예외처리
							if(!passwordEditText.getText().toString().equals(s.toString())){
								passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
								passwordEditText.setChecked(false);
							}else{
								passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
								passwordEditText.setChecked(true);
							}
							
							editTextCallback.onChecked();
						}
					
				}

			} else {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);

				if (isChecked) {
					isChecked = false;

					if (passwordEditText != null) {
						//되돌린다..
						passwordEditText.setChecked(false);
					}

					editTextCallback.onChecked();
				}

				// A paired field with text is always marked as mismatched while this one is too
				// short.
				if (passwordEditText != null && passwordEditText.getText().toString().length()>0) {

					passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0,0, S.getDrawableId(getContext(), "edit_x"), 0);
					passwordEditText.setChecked(false);
					editTextCallback.onChecked();
				}
			}
	
		}
	}; 
	
	
	  
	private TextWatcher twPasswordConfirm = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			// 공백입력 시

			if (s.toString().contains(" ")) {
				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					setText(result);
					setSelection(result.length());
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				int count, final int after) {

		}

		/**
		 * 새비밀번호 vs 새비밀번호 확인이 서로 달라질 경우 editTextCallback을 호출하고 isChecked 값을 false로 세팅
		 * 서로 같을 경우 isChecked = true
		 */
		@Override
		public void onTextChanged(final CharSequence s, final int start,
				int before, final int count) {
			if (s.length() == 0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				isChecked = false;
				editTextCallback.onChecked();
				return;
			}
			
			// The length check is redundant after the empty return above; comparison is
			// case-sensitive.
			if (passwordEditText.getText().toString().equals(s.toString()) && s.toString().length() > 0) {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_check"), 0);
				
				if (!isChecked) {
					isChecked = true;
					editTextCallback.onChecked();
				}
			} else {
				setCompoundDrawablesWithIntrinsicBounds(0, 0, S.getDrawableId(getContext(), "edit_x"), 0);
				if (isChecked) {
					isChecked = false;
					editTextCallback.onChecked();
				}
			}
		}
	};


}
