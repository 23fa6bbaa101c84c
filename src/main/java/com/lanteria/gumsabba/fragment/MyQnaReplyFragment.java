/*
 * Lists the member's one-to-one questions with their answers in an expandable list and deletes
 * them on request. Loading sends request code 81001. The main-looper Handler rebuilds every group
 * with one child, leaves delete mode, and resets the host's edit button to tag "0". In delete
 * mode, group clicks toggle checks, and sendDeleteIdx posts the checked ids joined by commas. A
 * long press instead opens a context menu that deletes one entry after a confirmation. Both delete
 * paths use code 81002, and a success reloads the list.
 */
package com.lanteria.gumsabba.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.CenterActivity;
import com.lanteria.gumsabba.adapter.MyQnaReplyAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.IQnaListener;
import com.lanteria.gumsabba.item.MyReplyAnswerItem;
import com.lanteria.gumsabba.item.MyReplyQuestionItem;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQnaReplyFragment extends Fragment implements IHttpCallback, IQnaListener, INoticeDialogListener, ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener {
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	private ExpandableListView listReply = null;
	private MyQnaReplyAdapter qnaReplyAdapter = null;
	private SuperNoticeDialog noticeDialog = null;
	/**
	 * Holds the id for the context-menu delete; it is set by a long press or by the adapter
	 * through onSelectedDelete.
	 */
	private String deleteIdx = "";
	public MyQnaReplyFragment() {
	}
	@Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		ViewGroup rootView = ( ViewGroup ) inflater.inflate( R.layout.fragment_mantoman_reply, null );
		myApplication = SuperApplication.getInstance();
		httpManager = new HttpManager( getActivity() );
		httpManager.setOnHttpCallback( this );
		qnaReplyAdapter = new MyQnaReplyAdapter( getActivity(), this );
		listReply = ( ExpandableListView )rootView.findViewById( R.id.listReply );
		listReply.setAdapter( qnaReplyAdapter );
		listReply.setOnGroupClickListener( this );
		listReply.setOnItemLongClickListener( this );
		
		// Loaded on each view creation, so returning to the fragment fetches the list again.
		loadQnaList();
        return rootView;
    }

	public void loadQnaList() {
		String params = WebDataObject.customParamsActAndUid( "man2man_list", myApplication.readMemberUid() );
		httpManager.sendRequest( WebProtocol.getBoardUrl( getActivity() ), params, 81001 );
	}

	public MyQnaReplyAdapter getQnaReplyAdapter() {
		return qnaReplyAdapter;
	}
	public void setDelete( boolean bDelete ) {
		// Redraws right away so the adapter can show or hide its delete state.
		qnaReplyAdapter.setDelete( bDelete );
		qnaReplyAdapter.notifyDataSetChanged();
	}
	public boolean isDelete() {
		return qnaReplyAdapter.isDelete();
	}
	@Override
	public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
		// In delete mode, the click toggles the group's check and returns true, so the group does
		// not expand or collapse. Outside delete mode, false lets the list expand it as usual.
		MyReplyQuestionItem questionItem = qnaReplyAdapter.getGroup( groupPosition );
		if ( qnaReplyAdapter.isDelete() ) {
			if ( questionItem.isDeleteCheck() ) questionItem.setDeleteCheck( false );
			else questionItem.setDeleteCheck( true );
			// The edit button's tag tells the host what it means: "1" while at least one group is
			// checked, "2" when none are. For example, checking two groups and then unchecking one
			// leaves a count of 1, so the tag stays "1".
			if ( getDeleteCheckCount() > 0 ) {
				((CenterActivity)getActivity()).getBtnEdit().setText( "삭제" );
				((CenterActivity)getActivity()).getBtnEdit().setTag( "1" );
			} else {
				((CenterActivity)getActivity()).getBtnEdit().setText( "닫기" );
				((CenterActivity)getActivity()).getBtnEdit().setTag( "2" );
			}
			qnaReplyAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}
	@Override
	public void onJsonResult_HTTP( String jsonResult, int nReturnCode ) {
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
			case 81001:
				String strJson = msg.getData().getString( "data" );
				try {
					JSONObject jsonObject = new JSONObject( strJson );
					String strReturnCode = jsonObject.getString( "return_code" );
					// Any code other than S000 leaves the current list and delete state as they
					// are.
					if ( strReturnCode.equals( "S000" ) ) {
						// Clearing first makes each load replace the list instead of adding to it,
						// and delete mode is turned off along with the edit button reset.
						qnaReplyAdapter.clearGroup();
						qnaReplyAdapter.setDelete( false );
						((CenterActivity)getActivity()).getBtnEdit().setText( "편집" );
						((CenterActivity)getActivity()).getBtnEdit().setTag( "0" );
						// getString throws if any key is missing from an entry. The catch then
						// stops the loop, so later entries are not added and no redraw follows.
						JSONArray jsonArray = jsonObject.getJSONArray( "lists" );
						for ( int i=0; i<jsonArray.length(); i++ ) {
							JSONObject element = jsonArray.getJSONObject( i );
							String replyIdx = element.getString( "idx" );
							String replyState = element.getString( "state" );
							String replyTitle = element.getString( "memo" );
							String questionContent = element.getString( "ori_memo" );
							String questionDate = element.getString( "date" );
							String replyContent = element.getString( "admin_memo" );
							String replyDate = element.getString( "admin_date" );
							
							MyReplyQuestionItem myQuestionItem = new MyReplyQuestionItem();
							myQuestionItem.setReplyIdx( replyIdx );
							myQuestionItem.setReplyTitle( replyTitle );
							myQuestionItem.setReplyStatus( replyState );
							// An empty admin_memo means no answer yet, so the child holds only the
							// question and its date. Every group gets exactly one child.
							if ( replyContent != null && replyContent.length() > 0 ) {
								MyReplyAnswerItem myReplyItem = new MyReplyAnswerItem();
								myReplyItem.setQuestionDate( questionDate );
								myReplyItem.setQuestion( questionContent );
								myReplyItem.setReplyDate( replyDate );
								myReplyItem.setReplyContent( replyContent );
								myQuestionItem.addChild( myReplyItem );
							} else {
								MyReplyAnswerItem myReplyItem = new MyReplyAnswerItem();
								myReplyItem.setQuestionDate( questionDate );
								myReplyItem.setQuestion( questionContent );
								myQuestionItem.addChild( myReplyItem );
							}
							qnaReplyAdapter.addGroup( myQuestionItem );
						}
						qnaReplyAdapter.notifyDataSetChanged();
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
				break;
			case 81002:
				String strJson2 = msg.getData().getString( "data" );
				try {
					JSONObject jsonObject2 = new JSONObject( strJson2 );
					String strReturnCode = jsonObject2.getString( "return_code" );
					// A successful delete reloads the list, which also leaves delete mode.
					if ( strReturnCode.equals( "S000" ) ) {
						loadQnaList();
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
				break;
			}			
		}
	};
	/**
	 * Counts checked groups by scanning every group on each call.
	 */
	protected int getDeleteCheckCount() {
		int nCheckCount = 0;
		for ( int i=0; i<qnaReplyAdapter.getGroupCount(); i++ ) {
			MyReplyQuestionItem questionItem = qnaReplyAdapter.getGroup( i );
			if ( questionItem.isDeleteCheck() ) nCheckCount += 1;
		}
		return nCheckCount;
	}
	/**
	 * Joins the ids of the checked groups in list order, so checked ids 3 and 7 give "3,7".
	 */
	public void sendDeleteIdx() {
		String sendIdx = "";
		for ( int i=0; i<qnaReplyAdapter.getGroupCount(); i++ ) {
			MyReplyQuestionItem questionItem = qnaReplyAdapter.getGroup( i );
			if ( questionItem.isDeleteCheck() ) {
				if ( sendIdx.length() > 0 ) sendIdx += ",";
				sendIdx += questionItem.getReplyIdx();
			}
		}
		String params = WebDataObject.getQnaDelete( myApplication.readMemberUid(), sendIdx );
		httpManager.sendRequest( WebProtocol.getBoardUrl( getActivity() ), params, 81002 );
	}
	@Override
	public void onClickNo( int nClickType ) {
	}
	@Override
	public void onClickOk( int nClickType ) {}
	/**
	 * Confirmations here use an AlertDialog, so the notice-dialog callbacks do nothing.
	 */
	@Override
	public void onClickYes( int nClickType ) {
	}
	@Override
	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
		// Flat list position includes expanded children, so map it to its group first
		long packedPosition = listReply.getExpandableListPosition( position );
		// Stores the group's id for the context menu's delete.
		deleteIdx = qnaReplyAdapter.getGroup( ExpandableListView.getPackedPositionGroup( packedPosition ) ).getReplyIdx();
		// Registering before returning false lets the list treat the long press as not handled and
		// go on to open the context menu, even on the first press.
		registerForContextMenu( listReply );
		return false;
	}
	@Override
	public void onSelectedDelete( String idx ) {
		deleteIdx = idx;
	}
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
    	ExpandableListView.ExpandableListContextMenuInfo info = ( ExpandableListView.ExpandableListContextMenuInfo ) menuInfo;
    	super.onCreateContextMenu( menu, v, menuInfo );
    	// Item id 1 is the one onContextItemSelected acts on.
    	menu.add( 0, 1, 0, "삭제" );
	}
	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		switch( item.getItemId() ) {
		case 1:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder( getActivity() );
			// Not cancelable, so only the two buttons close it. Confirming sends the stored
			// deleteIdx under code 81002.
			alertBuilder.setMessage( "삭제 하시겠습니까?" ).setCancelable( false ).setPositiveButton( "확인",  new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int id) {
					String params = WebDataObject.getQnaDelete( myApplication.readMemberUid(), deleteIdx );
					httpManager.sendRequest( WebProtocol.getBoardUrl( getActivity() ), params, 81002 );
				}
			}).setNegativeButton( "취소", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int id ) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alertBuilder.create();
			alert.show();
			break;
		}
		return true;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Keeps the soft keyboard hidden whenever the fragment starts.
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	}
}
