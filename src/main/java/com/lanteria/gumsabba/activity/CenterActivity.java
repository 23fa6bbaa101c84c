/*
 * Hosts a two-tab screen: the first tab shows a reply-list fragment and an edit button, and the
 * second shows a question fragment. onCreate builds both tabs with custom headers and registers
 * this activity as the tab, click, dialog and HTTP listener. onTabChanged keeps the two fragments
 * in fields and shows the edit button only on the first tab. The edit button's string tag drives a
 * cycle that switches the reply fragment's delete mode on and off. A confirmation dialog with
 * return type 802 leads onClickYes to call sendDeleteIdx on that fragment.
 */
package com.lanteria.gumsabba.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.fragment.MyQnaFragment;
import com.lanteria.gumsabba.fragment.MyQnaReplyFragment;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.SuperApplication;

public class CenterActivity extends FragmentActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener, TabHost.OnTabChangeListener
{
	private SuperApplication myApplication = null;
	private HttpManager httpManager			= null;
	private ImageButton btnBack				= null;
	private Button btnEdit					= null;	
	
	private FragmentTabHost mTabHost		= null;
	private MyQnaReplyFragment replyFragment= null;
	private MyQnaFragment qnaFragment		= null;
	
	private Typeface typeface				= null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);

        myApplication = SuperApplication.getInstance();
        
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        // Tag "0" is the idle state of the cycle in onClick: "0" turns delete mode on and moves to
        // "2", "2" turns it off and goes back to "0", and "1" asks for confirmation.
        btnEdit.setTag("0");
        
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.setOnTabChangedListener(this);
        
        typeface = MatrixUtil.changeFont(this);
        
        LayoutInflater inflater = LayoutInflater.from(this);        
        
        // Each tab needs its own inflated header view because a view can have only one parent.
        View tabHeader = inflater.inflate(R.layout.view_mantoman_tab, null );
        TextView txtTitle = (TextView)tabHeader.findViewById(R.id.txtTitle);      
        txtTitle.setTypeface(typeface);
        txtTitle.setText("문의확인");
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabHeader), MyQnaReplyFragment.class, null);
        
        tabHeader = inflater.inflate(R.layout.view_mantoman_tab, null );
        txtTitle = (TextView)tabHeader.findViewById(R.id.txtTitle);        
        txtTitle.setTypeface(typeface);
        txtTitle.setText("문의하기");
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabHeader), MyQnaFragment.class, null);
        
        mTabHost.setCurrentTab(0);
        
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
    }
	
	@Override
	public void onTabChanged(String tabId) 
	{
		FragmentManager m = getSupportFragmentManager();
		// Fragments are looked up by their tab-id tag, so one already attached is left in place.
		// Only when none is found is the cached field, or a new instance, committed under that
		// tag.
		Fragment fragment = m.findFragmentByTag(tabId);
		if( fragment == null )
		{
			if(tabId.equals("tab1"))
			{
				if(replyFragment == null)
					replyFragment = new MyQnaReplyFragment();
				m.beginTransaction().replace(R.id.tabContainer, replyFragment, tabId).commit();
			}
			else if(tabId.equals("tab2"))
			{
				if(qnaFragment == null)
					qnaFragment = new MyQnaFragment();
				m.beginTransaction().replace(R.id.tabContainer, qnaFragment, tabId).commit();
			}
		}
		
		// The edit button acts only on the reply list, so it shows for "tab1" and hides for
		// "tab2"; any other id leaves it as it was.
		if(tabId.equals("tab1"))
			btnEdit.setVisibility(View.VISIBLE);
		else if(tabId.equals("tab2"))
			btnEdit.setVisibility(View.GONE);
	}
	
	/**
	 * Indexes follow the addTab order: 0 is "tab1" (replies) and 1 is "tab2" (questions).
	 */
	public void changeTab(int nIndex)
	{
		mTabHost.setCurrentTab(nIndex);
	}
	
	/**
	 * Other code can change the button's text, tag or visibility through this. onClick reads the
	 * tag back, so a tag other than "0", "1" or "2" makes a press do nothing.
	 */
	public Button getBtnEdit()
	{
		return this.btnEdit;
	}
	
	@Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.btnBack:
        	finish();
 			break;
        case R.id.btnEdit:

 			// A recreated screen gets its reply list back under the "tab1" tag, not from onTabChanged.
 			if(replyFragment == null) replyFragment = (MyQnaReplyFragment) getSupportFragmentManager().findFragmentByTag("tab1");
 			// With an empty reply list a press does nothing, so delete mode cannot start with
 			// nothing to select.
 			if(replyFragment.getQnaReplyAdapter().getGroupCount() > 0)
 			{
 				String nTag = (String)btnEdit.getTag();
  	 			if(nTag.equals("0"))
  	 			{
  	 				btnEdit.setText("닫기");
  	 				btnEdit.setTag("2");
  	 				replyFragment.setDelete(true);
  	 			}
  	 			else if(nTag.equals("1"))
  	 			{
  	 				// This is a type 2 dialog with return type 802; a yes answer reaches
  	 				// onClickYes, which makes the reply fragment send the selected items for
  	 				// deletion.
  	 				SuperNoticeDialog dialog = new SuperNoticeDialog(this);
  					dialog.setDialogType(2);
  	 				dialog.setOnNoticeListener(this);
  	 				dialog.setReturnType(802);
  	 				dialog.setTxtTitle("");
  	 				dialog.setMessage("삭제하시겠습니까?");
  	 				dialog.show();
  	 			}
  	 			else if(nTag.equals("2"))
  	 			{
  	 				
  	 				btnEdit.setText("편집");
  	 				btnEdit.setTag("0");
  	 				replyFragment.setDelete(false);
  	 			}	 				
 			}
        	
 			break;        	
        }
    }
    
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
    @Override
	public void onClickOk(int nType) {
    	// Return type 801 closes the screen with the slide-out-right animation; other types are
    	// ignored.
    	if(nType == 801)
		{
			finish();
	        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}

	@Override
	public void onClickNo(int nType) {
		
	}

	@Override
	public void onClickYes(int nType) {
		if(nType == 802)
 		{
 			replyFragment.sendDeleteIdx();
 		}
	}
    
    
    /**
     * Runs handleMessage on the main thread; its body does nothing with any message.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) 
	{
    	@Override
    	public void handleMessage(Message msg) 
    	{
    	}
	};
    
    @Override
	public void onJsonResult_HTTP(String responseBody, int nWhat) 
	{
    	// Wraps the body under "data", with the request code as what, and posts it to m_Handler.
    	Message message = m_Handler.obtainMessage();
		message.what = nWhat;
		Bundle bundle = new Bundle();
		bundle.putString("data", responseBody);
		message.setData(bundle);
		m_Handler.sendMessage(message);
	}
    
    
    
    
}
