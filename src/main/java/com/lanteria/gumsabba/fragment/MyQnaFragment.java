/*
 * Lets a member write a one-to-one question and post it after confirming. The submit button is
 * enabled only while the text box holds text. A click opens a yes/no dialog tagged 802, and
 * confirming sends the text with the member uid under request code 81003. The HTTP callback passes
 * the response to a main-looper Handler, which reads return_code and acts on the result there.
 */
package com.lanteria.gumsabba.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.CenterActivity;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class MyQnaFragment extends Fragment implements IHttpCallback, View.OnClickListener, INoticeDialogListener {
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	private EditText edtMessage = null;
	private Button btnSubmit = null;
	private SuperNoticeDialog noticeDialog = null;
	private TextWatcher messageWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
		
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			
		}
		
		@Override
		public void afterTextChanged( Editable s ) {
			// Re-checked after every edit, so clearing the text turns the button back to disabled
			// and gray.
			if ( edtMessage.length() > 0 )  {
				btnSubmit.setEnabled( true );
				btnSubmit.setBackgroundResource( R.drawable.btn_ok );
			} else {
				btnSubmit.setEnabled( false );
				btnSubmit.setBackgroundResource( R.drawable.btn_gray );
			}
		}
	};
	public MyQnaFragment() {}
	@Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		ViewGroup rootView = ( ViewGroup ) inflater.inflate( R.layout.fragment_mantoman_qna, null );
		myApplication = SuperApplication.getInstance();
		httpManager = new HttpManager( getActivity() );
		httpManager.setOnHttpCallback( this );
		edtMessage = ( EditText )rootView.findViewById( R.id.edtMessage );
		edtMessage.addTextChangedListener( messageWatcher );
		btnSubmit = ( Button )rootView.findViewById( R.id.btnSubmit );
		btnSubmit.setOnClickListener( this );
		// Starts disabled because the text box is empty when the view is created.
		btnSubmit.setEnabled( false );
        return rootView;
    }

	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
		case R.id.btnSubmit:
			// A new dialog is built on each click. Return type 802 is what onClickYes checks
			// before sending.
			noticeDialog = new SuperNoticeDialog( getActivity() );
			noticeDialog.setDialogType( 2 );
			noticeDialog.setOnNoticeListener( this );
			noticeDialog.setReturnType( 802 );
			noticeDialog.setTxtTitle( "" );
			noticeDialog.setMessage( "등록하시겠습니까?" );
			noticeDialog.show();
			break;
		}
	}
	@Override
	public void onJsonResult_HTTP( String jsonResult, int nReturnCode ) {
		// The request code travels as msg.what and the body as "data", so the handler can choose
		// the case by the request.
		Message msg = m_Handler.obtainMessage();
  		msg.what = nReturnCode;
  		Bundle bundle = new Bundle();
  		bundle.putString( "data", jsonResult );
  		msg.setData( bundle );
  		m_Handler.sendMessage( msg );
	}
	private Handler m_Handler = new Handler( Looper.getMainLooper() ) {
		public void handleMessage( Message msg ) {
			switch ( msg.what ) {
			// Only the post response is handled; any other code is ignored.
			case 81003:
				String strJson = msg.getData().getString( "data" );
				try {
					JSONObject jsonObject = new JSONObject( strJson );
					String strReturnCode = jsonObject.getString( "return_code" );
					// Only S000 clears the text and switches to tab 0. Any other code or an
					// unreadable response keeps the text so it can be sent again, and tells the user.
					if ( strReturnCode.equals( "S000" ) ) {
						edtMessage.getText().clear();
						((CenterActivity)getActivity()).changeTab( 0 );
					} else {
						showPostFailed();
					}
				} catch( Exception e ) {
					e.printStackTrace();
					showPostFailed();
				}
				break;
			}			
		}
	};

	private void showPostFailed() {
		// The response can arrive after the fragment has left its activity, so the toast is shown
		// only while one is attached.
		if ( getActivity() != null ) {
			Toast.makeText( getActivity(), "등록에 실패했습니다.", Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public void  onClickYes( int nReturnCode ) {
		if ( nReturnCode == 802 ) {
			// The text is read when the user confirms, not when submit was clicked, so edits in
			// between are sent.
			String content = edtMessage.getText().toString();
			String params = WebDataObject.getQnaWrite( myApplication.readMemberUid(), content );
			httpManager.sendRequest( WebProtocol.getBoardUrl( getActivity() ), params, 81003 );
		}
	}
	@Override
	public void onClickNo( int nClickType ) {}
	@Override
	public void onClickOk( int nClickType ) {}
}
