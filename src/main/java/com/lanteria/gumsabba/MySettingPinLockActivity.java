/*
 * Runs a four-field PIN entry screen that either registers a new PIN (typed twice and compared) or
 * checks a typed PIN against the stored one before opening the main or chat screen. Each field's
 * TextWatcher takes one character into pinPassword, clears that field and moves focus to the next.
 * The fourth watcher decides the outcome from inputRepeat and lockType. Listeners are always
 * removed before fields are cleared in code and re-added afterwards, so programmatic setText calls
 * never feed back into pinPassword.
 */
package com.lanteria.gumsabba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class MySettingPinLockActivity extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack = null;
	private EditText edtPinNum1 = null;
	private EditText edtPinNum2 = null;
	private EditText edtPinNum3 = null;
	private EditText edtPinNum4 = null;
	private TextView txtHint = null;
	
	/**
	 * Collects the characters typed across the four fields. Field 1 starts it over and fields 2 to
	 * 4 append to it, so it holds a full PIN only after field 4 fires.
	 */
	private String pinPassword = "";
	/**
	 * Reference PIN for the comparison in field 4. In new mode it is the first entry; in confirm
	 * modes it is the stored PIN loaded in onCreate.
	 */
	private String prePinPassword = "";
	private String chatRoomIdx = "";
    private String chatUserIdx = "";
    private String chatUserNick = "";
    private String backStack = "";
	/**
	 * 0 means the next complete entry is the first of a new PIN. 1 means the next complete entry
	 * is compared with prePinPassword; it never goes past 1.
	 */
	private int inputRepeat = 0;

	
	/**
	 * Intent extra key that selects one of the three lock types below.
	 */
	public static final String KEY_LOCK_TYPE = "KEY_LOCK_TYPE";
	public static final int KEY_USER_LOCK_TYPE_NEW = 0;
	public static final int KEY_USER_LOCK_TYPE_CONFIRM_MAIN = 1;
	public static final int KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT = 2;
	/**
	 * Stays at new-PIN mode when the activity is started without extras.
	 */
	private int lockType = KEY_USER_LOCK_TYPE_NEW;
	
	private SuperApplication myApplication = null;
	
	// 키보드 클래스 추가
	private KeyboardView keyboardview = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pinlock);

		myApplication = (SuperApplication) SuperApplication.getInstance();
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txtHint = (TextView) findViewById(R.id.txtHint);
		edtPinNum1 = (EditText) findViewById(R.id.edtPinNum1);
		edtPinNum1.addTextChangedListener(textWatcherNum1);
		edtPinNum2 = (EditText) findViewById(R.id.edtPinNum2);
		edtPinNum2.addTextChangedListener(textWatcherNum2);
		edtPinNum3 = (EditText) findViewById(R.id.edtPinNum3);
		edtPinNum3.addTextChangedListener(textWatcherNum3);
		edtPinNum4 = (EditText) findViewById(R.id.edtPinNum4);
		edtPinNum4.setTransformationMethod(new CustomPasswordTransformationMethod());
		edtPinNum4.addTextChangedListener(textWatcherNum4);
		
		keyboardview = (KeyboardView) findViewById(R.id.keyboardview);
		
	    Bundle bundle = getIntent().getExtras();
	    if(bundle!= null){
	        // A missing KEY_LOCK_TYPE extra also yields 0, the new-PIN mode.
	        lockType = bundle.getInt(KEY_LOCK_TYPE, 0);
            chatRoomIdx = bundle.getString("ROOM_IDX");
            chatUserIdx = bundle.getString("USER_IDX");
            chatUserNick = bundle.getString("USER_NICK");
            // Only this value has a fallback ("0"); it is passed on unchanged to the chat screen.
            backStack = bundle.getString("BACK_STACK", "0");
	    }
	    
	    // Confirm modes skip the first-entry round by starting at inputRepeat 1 against the saved
	    // PIN, so one four-character entry decides the result.
	    if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN || lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT ) {
	        inputRepeat = 1;
			prePinPassword = myApplication.loadPinPassword();
        }
	}	
	
	@Override
	protected void onStart() {
		super.onStart();

	    // Posts a delayed request to raise the soft keyboard one second after each start; the
	    // handler focuses field 1 before showing it.
	    Message m = m_Handler.obtainMessage();
	    m.what = SHOW_KEYBOARD;
	    m_Handler.sendMessageDelayed(m, 1000);
	}
	
	@Override
    public void onClick(View v)
    {
    	switch(v.getId()) {
    	case R.id.btnBack:
			// Backing out of new-PIN setup through this button stores an empty PIN; confirm modes
			// leave the stored PIN untouched.
			if(lockType == KEY_USER_LOCK_TYPE_NEW ) {
				myApplication.savePinPassword("");
			}
    		finish();
    		break;    		
    	}
    }
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	// 비밀번호 마스킹 처리를 위한 CustomPasswordTransformationMethod 클래스
    class CustomPasswordTransformationMethod extends PasswordTransformationMethod
    {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) 
        {
            return new PasswordCharSequence(source);
        }

        /**
         * Wraps the field's live text. The view reads length and characters through it, so the
         * displayed mask tracks edits without copying the text.
         */
        private class PasswordCharSequence implements CharSequence 
        {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) 
            {
                mSource = source; 
            }

            public char charAt(int index) 
            {
                // Every position is shown as '*', whatever the real character is.
                return '*';
            }

            public int length() 
            {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) 
            {
                return mSource.subSequence(start, end); 
            }
        }
    }
	
    /**
     * Message "what" code that the handler checks; it is not the delay.
     */
    private final int SHOW_KEYBOARD = 1000;
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    if(msg.what == SHOW_KEYBOARD) {
		        /// 키보드를 올린다. 
		        InputMethodManager m_Mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        edtPinNum1.requestFocus();
		        // SHOW_FORCED asks for the keyboard even though focus was set in code rather than
		        // by a touch.
		        m_Mgr.showSoftInput(edtPinNum1, InputMethodManager.SHOW_FORCED); 
		    }
		}
	};
	
	private TextWatcher textWatcherNum1 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
        	// Assigns rather than appends, so a new entry starts whenever field 1 changes.
        	pinPassword = s.toString();
			edtPinNum2.requestFocus();
			// Without removing the listener, setText("") would fire this watcher again, set
			// pinPassword to "" and move focus a second time.
			edtPinNum1.removeTextChangedListener(textWatcherNum1);
			edtPinNum1.setText("");
			edtPinNum1.setBackgroundResource(R.drawable.img_password_on);
			edtPinNum1.addTextChangedListener(textWatcherNum1);
        }
    };
    private TextWatcher textWatcherNum2 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
        	// Appends this field's character, so after fields 1 to 3 the text is, for example,
        	// "123".
        	pinPassword += s.toString();
			edtPinNum3.requestFocus();
			edtPinNum2.removeTextChangedListener(textWatcherNum2);
			edtPinNum2.setText("");
			edtPinNum2.setBackgroundResource(R.drawable.img_password_on);
			edtPinNum2.addTextChangedListener(textWatcherNum2);
        }
    };
    private TextWatcher textWatcherNum3 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
        	pinPassword += s.toString();
			edtPinNum4.requestFocus();
			edtPinNum3.removeTextChangedListener(textWatcherNum3);
			edtPinNum3.setText("");
			edtPinNum3.setBackgroundResource(R.drawable.img_password_on);
			edtPinNum3.addTextChangedListener(textWatcherNum3);
        }
    };
    private TextWatcher textWatcherNum4 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
        	// Completes the four characters, for example "1234", before the mode is checked.
        	pinPassword += s.toString();
			// First round of a new PIN: all four fields are cleared with listeners detached, and
			// the hint asks for the PIN again.
			if(inputRepeat == 0) {
				txtHint.setText("암호를 한번 더 입력하세요.");
				edtPinNum1.removeTextChangedListener(textWatcherNum1);
				edtPinNum2.removeTextChangedListener(textWatcherNum2);
				edtPinNum3.removeTextChangedListener(textWatcherNum3);
				edtPinNum4.removeTextChangedListener(textWatcherNum4);
				edtPinNum1.requestFocus();
				edtPinNum1.setText("");
				edtPinNum1.setBackgroundResource(R.drawable.img_password_off);
				edtPinNum2.setText("");
				edtPinNum2.setBackgroundResource(R.drawable.img_password_off);
				edtPinNum3.setText("");
				edtPinNum3.setBackgroundResource(R.drawable.img_password_off);
				edtPinNum4.setText("");
				edtPinNum4.setBackgroundResource(R.drawable.img_password_off);
				edtPinNum1.addTextChangedListener(textWatcherNum1);
				edtPinNum2.addTextChangedListener(textWatcherNum2);
				edtPinNum3.addTextChangedListener(textWatcherNum3);
				edtPinNum4.addTextChangedListener(textWatcherNum4);
				inputRepeat ++;
				// Keeps the first entry, for example "1234", as the value the second entry must
				// match.
				prePinPassword = pinPassword;
			} else if(inputRepeat == 1) {
				// For example, "1234" then "1234" succeeds, while "1234" then "1235" goes to the
				// else branch.
				if(prePinPassword.equals(pinPassword)) {
					// Also runs in confirm modes, where it writes back the same PIN that was
					// loaded.
					myApplication.savePinPassword(pinPassword);
					// 키보드 내려감
			        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        mgr.hideSoftInputFromWindow(edtPinNum4.getWindowToken(), 0);
			        // 확인창이면 메인창으로 전환
					if(lockType == KEY_USER_LOCK_TYPE_NEW) {
						// 신규등록 인 경우
					}else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN) {
						// 메인창 확인 인 경우
						Intent intent = new Intent(MySettingPinLockActivity.this, MainActivity.class);
				   		// Main-screen confirmation opens MainActivity. This activity is then
				   		// finished below, so it does not stay on the back stack.
				   		startActivity(intent);
					}else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT) {
                        // 채팅창 확인
                        Intent intent = new Intent(MySettingPinLockActivity.this, TextChatActivity.class);
                        // Forwards the room, user and back-stack values received in onCreate to
                        // the chat screen.
                        intent.putExtra("ROOM_IDX", chatRoomIdx);
                        intent.putExtra("USER_IDX", chatUserIdx);
                        intent.putExtra("BACK_STACK", backStack);
                        startActivity(intent);
					}
			   		// Reached for every matching entry, including new-PIN mode, which only saves
			   		// the PIN and closes.
			   		finish();
		   		} else {
		   			// On a mismatch, inputRepeat and prePinPassword stay as they are, so the user
		   			// retries only the confirming entry.
		   			if(lockType == KEY_USER_LOCK_TYPE_NEW) {
		   				txtHint.setText("이전 입력하신 암호와 틀립니다.");
		   			} else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN || lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT) {
		   				txtHint.setText("입력하신 암호와 틀립니다.");
		   			}
					// Same reset as the first-round path: listeners are detached so clearing the
					// fields does not change pinPassword or focus.
					edtPinNum1.removeTextChangedListener(textWatcherNum1);
					edtPinNum2.removeTextChangedListener(textWatcherNum2);
					edtPinNum3.removeTextChangedListener(textWatcherNum3);
					edtPinNum4.removeTextChangedListener(textWatcherNum4);
					edtPinNum1.requestFocus();
					edtPinNum1.setText("");
					edtPinNum1.setBackgroundResource(R.drawable.img_password_off);
					edtPinNum2.setText("");
					edtPinNum2.setBackgroundResource(R.drawable.img_password_off);
					edtPinNum3.setText("");
					edtPinNum3.setBackgroundResource(R.drawable.img_password_off);
					edtPinNum4.setText("");
					edtPinNum4.setBackgroundResource(R.drawable.img_password_off);
					edtPinNum1.addTextChangedListener(textWatcherNum1);
					edtPinNum2.addTextChangedListener(textWatcherNum2);
					edtPinNum3.addTextChangedListener(textWatcherNum3);
					edtPinNum4.addTextChangedListener(textWatcherNum4);
		   		}
			}
		
        }
    };
}
