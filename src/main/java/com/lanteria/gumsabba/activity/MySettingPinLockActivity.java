/*
 * Takes a four-digit PIN through four single-character fields, either to set a new PIN or to check
 * the saved one before opening another screen. Each of the first three watchers adds its digit to
 * pinPassword, moves focus on, and clears its own field with the watcher detached so the clearing
 * does not fire it again. The fourth watcher finishes a round. In new mode the first round becomes
 * prePinPassword and the second must match it. In the two confirm modes inputRepeat starts at 1
 * with the saved PIN loaded, so a single round is compared against it. On a match the PIN is
 * saved, the keyboard is hidden, MainActivity or TextChatActivity may be started, and the screen
 * finishes.
 */
package com.lanteria.gumsabba.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.util.SuperApplication;

public class MySettingPinLockActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Intent extra key for the mode. Its value is one of the three constants below, and a missing
	 * extra leaves the mode as KEY_USER_LOCK_TYPE_NEW.
	 */
	public static final String KEY_LOCK_TYPE = "KEY_LOCK_TYPE";
	public static final int KEY_USER_LOCK_TYPE_NEW = 0;
	public static final int KEY_USER_LOCK_TYPE_CONFIRM_MAIN = 1;
	public static final int KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT = 2;
	
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	
    private EditText edtPinNum1=null, edtPinNum2=null, edtPinNum3=null, edtPinNum4=null;
    private TextView txtHint=null;
    /**
     * pinPassword holds the digits of the current round. prePinPassword holds the PIN to match:
     * the first round in new mode, or the saved PIN in confirm modes. The three chat fields are
     * only passed on to TextChatActivity.
     */
    private String pinPassword = "", prePinPassword = "", chatRoomIdx = "", chatUserIdx = "", chatUserNick = "";
    private String backStack = "";
    /**
     * 0 means the first entry of a new PIN; 1 means the next complete entry is compared with
     * prePinPassword.
     */
    private int inputRepeat = 0;
	private int lockType = 0;
    
	/**
	 * Message code the Handler uses to focus the first field and force the soft keyboard open.
	 */
	private final int SHOW_KEYBOARD = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setting_pinlock);
	    
	    myApplication = SuperApplication.getInstance();
	    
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
        // Only the last field gets the '*' masking, so its digit is masked as soon as it is typed,
        // while the first three are cleared right after input.
        edtPinNum4.setTransformationMethod(new CustomPasswordTransformationMethod());
        edtPinNum4.addTextChangedListener(textWatcherNum4);
        
        keyboardview = (KeyboardView) findViewById(R.id.keyboardview);
        
        Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			lockType = extras.getInt("KEY_LOCK_TYPE", 0);
			
			chatRoomIdx = extras.getString("ROOM_IDX");
	        chatUserIdx = extras.getString("USER_IDX");
	        chatUserNick = extras.getString("USER_NICK");
	        // backStack falls back to "0" when the extra is absent and is forwarded unchanged to
	        // TextChatActivity.
	        backStack = extras.getString("BACK_STACK","0");
		}
		
		// Confirm modes skip the first-entry round and check input directly against the stored
		// PIN.
		if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN || lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT)
		{
			inputRepeat = 1;
			this.prePinPassword = this.myApplication.loadPinPassword();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Show the soft keyboard on the first PIN field after a short delay
		Message msg = m_Handler.obtainMessage();
		msg.what = SHOW_KEYBOARD;
		// The message is posted on every onStart, so the keyboard is opened again each time the
		// activity comes back to the foreground.
		m_Handler.sendMessageDelayed(msg, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
	      {
	          case R.id.btnBack:
	          {
	        	  // Leaving during new-PIN setup saves an empty PIN, while confirm modes leave the
	        	  // saved PIN as it is.
	        	  if(lockType == KEY_USER_LOCK_TYPE_NEW)
	        	  {
	        		  this.myApplication.savePinPassword("");
	        	  }
	        	  
	              finish();  
	              break;
	          }
	      }
	}
	
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SHOW_KEYBOARD)
			{
				InputMethodManager mgr = (InputMethodManager) MySettingPinLockActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				MySettingPinLockActivity.this.edtPinNum1.requestFocus();
				mgr.showSoftInput(MySettingPinLockActivity.this.edtPinNum1, InputMethodManager.SHOW_FORCED);
			}
		}
	};
	
	/**
	 * This watcher assigns rather than appends, so each round starts over from the first field.
	 * That includes a round after a mismatch, where pinPassword still holds the old digits.
	 */
	private TextWatcher textWatcherNum1 = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
			pinPassword = s.toString();
	            
			edtPinNum2.requestFocus();
			// The watcher is detached around setText("") because clearing the field would
			// otherwise call afterTextChanged again, reset pinPassword to empty and move focus.
			edtPinNum1.removeTextChangedListener(textWatcherNum1);
			edtPinNum1.setText("");
			edtPinNum1.setBackgroundResource(R.drawable.img_password_on);
			edtPinNum1.addTextChangedListener(textWatcherNum1);
		}
	};
	
	private TextWatcher textWatcherNum2 = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Appends the second digit. For example, typing 1, 2, 3, 4 in turn builds "1", "12",
			// "123" and then "1234" in the fourth watcher.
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
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}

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
	
	/**
	 * Shows every character as '*' while keeping the real length, so the field displays one star
	 * per digit. subSequence passes straight through to the source.
	 */
	class CustomPasswordTransformationMethod extends PasswordTransformationMethod
	{
	    public CharSequence getTransformation(CharSequence source, View view) {
	        return new PasswordCharSequence(source);
	    }

	    private class PasswordCharSequence implements CharSequence {
	        private CharSequence mSource;

	        public PasswordCharSequence(CharSequence source) {
	            mSource = source; // Store char sequence
	        }

	        public char charAt(int index) {
	            return '*';
	        }

	        public int length() {
	            return mSource.length(); // Return default
	        }

	        public CharSequence subSequence(int start, int end) {
	            return mSource.subSequence(start, end); // Return default
	        }
	    }
	}
	
	private TextWatcher textWatcherNum4 = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
			pinPassword += s.toString();
	            
			// First round of a new PIN: keep it as prePinPassword and clear all four fields for
			// the confirmation round.
			if(inputRepeat == 0)
			{
				txtHint.setText("암호를 한번 더 입력하세요.");
				
				// All four watchers are detached before any field is cleared, since clearing the
				// first field with its watcher attached would reset pinPassword and move focus.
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
				
				inputRepeat++;
				prePinPassword = pinPassword;
				
				return;
			}
			else if(inputRepeat == 1)
			{
	            // A mismatch keeps inputRepeat at 1, so new mode goes on comparing against the
	            // first entry and confirm modes against the saved PIN, and only the message
	            // differs.
	            if(!prePinPassword.equals(pinPassword))
	            {
	            	if(lockType == KEY_USER_LOCK_TYPE_NEW)
		            {
	            		txtHint.setText("이전 입력하신 암호와 틀립니다.");
		            }
	            	else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN || lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT)
	            	{
	            		txtHint.setText("입력하신 암호와 틀립니다.");
	            	}
	            	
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
	    			
	            	return;
	            }
	            
	            // This also runs in confirm modes, where it stores the same PIN that was loaded in
	            // onCreate.
	            myApplication.savePinPassword(pinPassword);
				InputMethodManager imm = (InputMethodManager) MySettingPinLockActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtPinNum4.getWindowToken(), 0);
	            
	            if(lockType == KEY_USER_LOCK_TYPE_NEW)
	            {
	            	// 없다
	            }
				else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN)
				{
					Intent intent = new Intent(MySettingPinLockActivity.this, MainActivity.class);
					startActivity(intent);
				}
				else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT)
				{
					// Passes on the chat extras received in onCreate, including the backStack
					// value, to open the chat that the PIN check guarded.
					Intent intent = new Intent(MySettingPinLockActivity.this, TextChatActivity.class);
		            intent.putExtra("ROOM_IDX", chatRoomIdx);
		            intent.putExtra("USER_IDX", chatUserIdx);
		            intent.putExtra("USER_NICK", chatUserNick);
		            intent.putExtra("BACK_STACK", backStack);
		            startActivity(intent);
				}
	            
	            // Runs for all three modes once the PIN matches, so this screen is gone from the
	            // back stack after a successful entry.
	            finish();
			}
		}	
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private KeyboardView keyboardview = null;
}
