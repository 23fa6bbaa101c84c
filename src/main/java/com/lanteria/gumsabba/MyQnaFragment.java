/*
 * Provides the form for writing a new one-to-one inquiry. A text watcher keeps the submit button
 * enabled only while the message is non-empty. Pressing submit opens a confirmation dialog, and
 * onClickYes sends the text with the member uid as request 81003. The HTTP result is relayed
 * through m_Handler, which reads return_code and, on "S000", clears the field and asks
 * MyQnaActivity to show the first tab; otherwise it shows a failure toast.
 */
package com.lanteria.gumsabba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MyQnaFragment extends Fragment implements View.OnClickListener, IHttpCallback, INoticeDialogListener{
		
	private HttpManager httpManager = null;	
	private SuperApplication myApplication	= null;
	
	private EditText edtMessage = null;
	private Button btnSubmit = null;
	
	private SuperNoticeDialog noticeDialog	= null;		
	
	/**
	 * The button's state is updated in afterTextChanged so that every edit, including clear(), is
	 * reflected. For example, typing one letter enables the button with btn_ok, and deleting it
	 * back to length 0 disables it with btn_gray.
	 */
	private TextWatcher messageWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(edtMessage.length() > 0) {
				btnSubmit.setEnabled(true);
				btnSubmit.setBackgroundResource(R.drawable.btn_ok);
			} else {
				btnSubmit.setEnabled(false);
				btnSubmit.setBackgroundResource(R.drawable.btn_gray);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}			
	};
	

	/**
	 * Handles only request type 81003, and any other type is ignored.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 81003:
					String result = msg.getData().getString("data");						
					try {
						JSONObject jsonRootObject = new JSONObject(result);
						String return_code = jsonRootObject.getString("return_code");
						
						// Only "S000" clears the form and switches to the reply list. Any other
						// code or an unreadable response leaves the text in place and tells the user.
						if(return_code.equals("S000")) {
							// Clearing the text also fires messageWatcher, which disables the
							// submit button again.
							edtMessage.getText().clear();
							((MyQnaActivity)getActivity()).changeTab(0);
						} else {
							showPostFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();				
						showPostFailed();
					}
				break;
			}
		};
	};	
	
	/**
	 * getActivity can be null once the fragment is detached, and in that case no toast is shown.
	 */
	private void showPostFailed() {
		if(getActivity() != null) {
			Toast.makeText(getActivity(), "등록에 실패했습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mantoman_qna, null);
		
		myApplication = SuperApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("1:1 문의");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager	= new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);	
		
		edtMessage = (EditText) rootView.findViewById(R.id.edtMessage);
		edtMessage.addTextChangedListener(messageWatcher);
		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// Submit starts disabled because the field starts empty and the watcher only runs on
		// changes.
		btnSubmit.setEnabled(false);
		
		return rootView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch(id) {
			case R.id.btnSubmit:
				SuperNoticeDialog mNoticeDialog = new SuperNoticeDialog(getActivity());
				mNoticeDialog.setDialogType(2);
				mNoticeDialog.setOnNoticeListener(this);
				// onClickYes matches 802 to know that the submit confirmation was accepted.
				mNoticeDialog.setReturnType(802);
				mNoticeDialog.setTxtTitle("");
				mNoticeDialog.setMessage("등록하시겠습니까?");
				mNoticeDialog.show();			
				break;
		}
	}	
	
	@Override
	public void onJsonResult_HTTP(String result, int requestType) {

		Message msg = m_Handler.obtainMessage();
		msg.what = requestType;

		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);

		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onClickNo(int returnType) {
		
	}	
		
	@Override
	public void onClickOk(int returnType) {
		
	}	

	@Override
	public void onClickYes(int returnType) {
		if(returnType == 802) {
			// The text is read at confirmation time, so edits made while the dialog is open are
			// included.
			String msg = edtMessage.getText().toString();
			String params = WebDataObject.getQnaWrite(myApplication.readMemberUid(), msg);
			// Request type 81003 routes the response to the matching case in m_Handler.
			httpManager.sendRequest(WebProtocol.getBoardUrl(getActivity()), params, 81003);			
		}
	}	
}
