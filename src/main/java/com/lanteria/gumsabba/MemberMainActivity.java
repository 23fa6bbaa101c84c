/*
 * Shows an intro pager with five dot indicators and two buttons that lead to join or login, each
 * finishing this screen after starting the next one. On creation it requests title data with id
 * 9001. The reply passes through onJsonResult_HTTP and m_Handler onto the main thread. On "S000"
 * each URL in the "url" array is added to pagerAdapter, and the pager returns to page 0. A page
 * change maps its position, modulo the adapter size, onto one indicator after clearing all five.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberMainActivity extends BaseFontActivity implements View.OnClickListener, View.OnTouchListener, IHttpCallback {

	private SuperApplication myApplication = null;

	private ViewPager viewPager = null;
	private IntroPagerAdapter pagerAdapter = null;
	private Button btnLogin = null;
	private Button btnJoin = null;

	private ImageView imgIndicator1 = null;
	private ImageView imgIndicator2 = null;
	private ImageView imgIndicator3 = null;
	private ImageView imgIndicator4 = null;
	private ImageView imgIndicator5 = null;

	private HttpManager httpManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_main);
		myApplication = SuperApplication.getInstance();
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("로그인/회원가입 선택");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		viewPager = (ViewPager)findViewById(R.id.viewPager); 
		// Starts with no pages; URLs are added only when the 9001 reply arrives.
		pagerAdapter = new IntroPagerAdapter(this, false);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);


		imgIndicator1 = (ImageView)findViewById(R.id.imgIndicator1);
		imgIndicator2 = (ImageView)findViewById(R.id.imgIndicator2);
		imgIndicator3 = (ImageView)findViewById(R.id.imgIndicator3);
		imgIndicator4 = (ImageView)findViewById(R.id.imgIndicator4);
		imgIndicator5 = (ImageView)findViewById(R.id.imgIndicator5);

		// Lights the first dot before any data arrives.
		selectPage(0);

		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnJoin = (Button)findViewById(R.id.btnJoin);
		btnJoin.setOnClickListener(this);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		//타이틀페이지 정보 가져오기
		String httpData = WebDataObject.getIntro();
		// Uses sendRequest with id 9001, the only id m_Handler acts on.
		httpManager.sendRequest(WebProtocol.getTitleUrl(MemberMainActivity.this), httpData, 9001);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {        
		@Override
		public void onPageSelected(int position) {
			// With five pages, position 7 gives 7 % 5 = 2 and lights the third dot.
			int newPosition = position % pagerAdapter.getSize();
			unSelect();
			selectPage(newPosition);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}; 

	/**
	 * Must run before selectPage, or the previously lit dot stays on.
	 */
	private void unSelect() {
		imgIndicator1.setImageResource(R.drawable.s_rolling_off);
		imgIndicator2.setImageResource(R.drawable.s_rolling_off);
		imgIndicator3.setImageResource(R.drawable.s_rolling_off);
		imgIndicator4.setImageResource(R.drawable.s_rolling_off);
		imgIndicator5.setImageResource(R.drawable.s_rolling_off);
	}

	/**
	 * Any page number outside 0 to 4 lights no dot.
	 */
	private void selectPage(int pageNum) {
		switch(pageNum) {
			case 0:
				imgIndicator1.setImageResource(R.drawable.s_rolling_on);
				break;
			case 1:
				imgIndicator2.setImageResource(R.drawable.s_rolling_on);
				break;
			case 2:
				imgIndicator3.setImageResource(R.drawable.s_rolling_on);
				break;
			case 3:
				imgIndicator4.setImageResource(R.drawable.s_rolling_on);
				break;
			case 4:
				imgIndicator5.setImageResource(R.drawable.s_rolling_on);
				break;
		}
	}

	@Override
	public void onClick(View oView) {
		Intent oIntent = null;

		switch (oView.getId()) {
			case R.id.btnJoin:

				oIntent = new Intent(MemberMainActivity.this, MemberJoinActivity.class);
				startActivity(oIntent);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
				finish();

				break;
			case R.id.btnLogin:
				oIntent = new Intent(MemberMainActivity.this, MemberLoginActivity.class);
				startActivity(oIntent);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
				finish();
				break;
		}
	}


	// 백그라운드 쓰레드가 처리한 결과를 전달받음 또한 작업쓰레드가 생성한 데이터/결과를 전달받음.
	private Handler m_Handler = new Handler() {
		// Runs on the main thread, so the adapter and pager can be changed here directly.
		public void handleMessage(Message msg) {

			if(msg.what == 9001) {
				String sData = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(sData);
					String resMsg = json.getString("return_code");

					if(resMsg.equals("S000")) {
						JSONArray jsonArray = json.getJSONArray("url");
						for(int i=0; i<jsonArray.length(); i++) {
							// Each entry is cast to String, so a non-string entry throws and falls
							// to the catch, which logs the raw reply.
							String url = (String)jsonArray.get(i);
							pagerAdapter.addView(url);
						}
						// Notifies the adapter once, after all URLs have been added.
						pagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(sData);
				}
			}
		}
	};


	// --------------------------------------------------------------------
	// Http 통신을 통한 결과값, 네트웍 통신/전송 오류일때.
	public void onJsonResult_HTTP(String sData, int nID) {
		// Carries the reply under the "data" key with nID as the what value, matching what
		// handleMessage reads.
		final Message msg = m_Handler.obtainMessage();
		msg.what = nID;

		Bundle b = new Bundle();
		b.putString("data", sData);
		msg.setData(b);

		m_Handler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View oView, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(!oView.isSelected()) {
					oView.setSelected(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(oView.isSelected()) {
					oView.setSelected(false);
				}
				break;
		}

		return false;
	}
}
