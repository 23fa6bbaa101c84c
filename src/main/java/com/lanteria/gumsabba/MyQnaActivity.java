/*
 * Hosts a two-tab customer inquiry screen: the first tab lists the user's past inquiries and their
 * replies, and the second holds a form for writing a new one. onCreate builds both tabs and the
 * edit button, and onTabChanged puts the matching fragment into tabContainer, showing the edit
 * button only on the first tab. The button's string tag drives a small state machine shared with
 * the reply fragment: "0" enters delete mode, "2" leaves it, and "1" asks for confirmation. The
 * reply fragment moves the tag between "1" and "2" as items are checked, and after a confirmed
 * delete, onClickYes has it send the checked items.
 */
package com.lanteria.gumsabba;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyQnaActivity extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener , IHttpCallback, INoticeDialogListener{ 

	private SuperApplication myApplication	= null;
	private HttpManager httpManager = null;	
	private ImageButton btnBack = null;
	private Button btnEdit = null;
	private FragmentTabHost mTabHost = null;
	private MyQnaReplyFragment replyFragment = null;
	private MyQnaFragment qnaFragment = null;
	private Typeface typeface = null;
	
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qna);
		myApplication = SuperApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("고객센터");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		// Tag "0" is the starting state: not in delete mode and nothing checked.
		btnEdit.setTag("0");
		
		// 탭화면 설정
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, because addTab relies on the fragment manager and content
		// id recorded here.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.setOnTabChangedListener(this);

		typeface = MatrixUtil.changeFont(this);
		LayoutInflater inflater = LayoutInflater.from(this);

		View tabView1 = inflater.inflate(R.layout.view_mantoman_tab, null);
		TextView txtTitle1 = (TextView) tabView1.findViewById(R.id.txtTitle);
		txtTitle1.setTypeface(typeface);
		txtTitle1.setText("문의확인");
		// The tag "tab1" is the key that onTabChanged and onClick use to find the reply fragment,
		// and "tab2" maps to the writing form.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabView1), MyQnaReplyFragment.class, null);

		View tabView2 = inflater.inflate(R.layout.view_mantoman_tab, null);
		TextView txtTitle2 = (TextView) tabView2.findViewById(R.id.txtTitle);
		txtTitle2.setTypeface(typeface);
		txtTitle2.setText("문의하기");
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabView2), MyQnaFragment.class, null);

		// 첫번째 탭 설정
		mTabHost.setCurrentTab(0);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		FragmentManager fm = getSupportFragmentManager();

		// Looking the fragment up by tag first means a fragment already registered under that tag
		// is not replaced again, and the cached fields are reused on later switches.
		Fragment fragment = fm.findFragmentByTag(tabId);
		if (fragment == null) {
			if (tabId.equals("tab1")) {
				if(replyFragment == null) replyFragment = new MyQnaReplyFragment();
				fm.beginTransaction()
						.replace(R.id.tabContainer, replyFragment, tabId).commit();
			} else if (tabId.equals("tab2")) {
				if(qnaFragment == null) qnaFragment = new MyQnaFragment();
				fm.beginTransaction()
						.replace(R.id.tabContainer, qnaFragment, tabId).commit();
			}
		}

		// The edit button only acts on the reply list, so it is hidden while the writing tab is
		// shown.
		if(tabId.equals("tab1")) btnEdit.setVisibility(View.VISIBLE);
		else if(tabId.equals("tab2")) btnEdit.setVisibility(View.GONE);
	}
	
	/**
	 * MyQnaFragment calls this with 0 after a successful post, so the user lands on the list.
	 */
	public void changeTab(int index) {
		mTabHost.setCurrentTab(index);
	}
	
	/**
	 * Exposed so the reply fragment can change the button's text and tag as checks change and
	 * after each reload.
	 */
	public Button getBtnEdit() {
		return btnEdit;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEdit:
			// Nothing to edit when the list is empty. replyFragment is the instance created in
			// onTabChanged, or the one restored under the "tab1" tag.
			if(replyFragment == null) replyFragment = (MyQnaReplyFragment) getSupportFragmentManager().findFragmentByTag("tab1");
			if(replyFragment.getQnaReplyAdapter().getGroupCount() <= 0) return;
			// Worked cycle: tapping with "0" shows "닫기" and moves to "2"; checking an item makes
			// the fragment set "1"; tapping with "1" opens the confirm dialog; tapping with "2"
			// returns to "0" and leaves delete mode.
			String tag = (String) btnEdit.getTag();
			if(tag.equals("0")) {
				btnEdit.setText("닫기");
				btnEdit.setTag("2");
				replyFragment.setDelete(true);
			} else if(tag.equals("1")) {
				SuperNoticeDialog mNoticeDialog = new SuperNoticeDialog(this);
				mNoticeDialog.setDialogType(2);
				mNoticeDialog.setOnNoticeListener(this);
				// Return type 802 marks this confirmation, and onClickYes matches it before asking
				// the fragment to send the delete.
				mNoticeDialog.setReturnType(802);
				mNoticeDialog.setTxtTitle("");
				mNoticeDialog.setMessage("삭제하시겠습니까?");
				mNoticeDialog.show();
			} else if(tag.equals("2")) {
				btnEdit.setText("편집");
				btnEdit.setTag("0");
				replyFragment.setDelete(false);
			}
			break;
		}
	}	

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();		
	}
	
	@Override
	public void onClickNo(int returnType) {
	}
	
	@Override
	public void onClickOk(int returnType) {
		// Only return type 801 closes the screen with the slide-out animation; the 802 dialog is
		// handled in onClickYes instead.
		if(returnType == 801) {
			finish();		
			overridePendingTransition( R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);			
		}
	}	
	
	@Override
	public void onClickYes(int returnType) {
		if(returnType == 802) {
			// The fragment gathers every checked idx, and it reloads the list when the server
			// answers.
			replyFragment.sendDeleteIdx();
		}
	}	
	
	/**
	 * Wraps the result in a Message whose what is the request type and whose "data" bundle holds
	 * the text, then posts it to m_Handler on the thread that created the activity.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int requestType) {		

		Message msg = m_Handler.obtainMessage();
		msg.what = requestType;

		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);

		m_Handler.sendMessage(msg);
	}
}
