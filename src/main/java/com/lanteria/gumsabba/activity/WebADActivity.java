/*
 * Popup ad screen that darkens the window behind it and loads into a WebView the URL passed in the
 * launch intent. The close button finishes with RESULT_OK. The not-again button first stores the
 * ad URL with writeNotice(adUrl, true), then finishes the same way.
 */
package com.lanteria.gumsabba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.util.SuperApplication;

public class WebADActivity extends Activity  implements View.OnClickListener, View.OnTouchListener
{
	private SuperApplication myApplication	= null;

	public static String KEY_URL	= "WEB_URL";
	public static String KEY_TYPE	= "WEB_TYPE";
	public static String KEY_MOVE	= "WEB_MOVE";

	private WebView webview		= null;
	private ImageView btnNotAgain	= null;
	private ImageView btnClose		= null;

	private String adUrl	= "";
	private String adType	= "";
	private String adMove	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApplication	= SuperApplication.getInstance();

		// 배경 어둡게 처리
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// FLAG_DIM_BEHIND together with a dimAmount of 0.5 darkens what lies behind this window to
		// half brightness.
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.activity_adweb);

		btnNotAgain	= (ImageView)findViewById(R.id.btnNotAgain);		btnNotAgain.setOnClickListener(this);
		btnClose	= (ImageView)findViewById(R.id.btnClose);			btnClose.setOnClickListener(this);

		webview = (WebView)findViewById(R.id.webview);
		// getScale runs before layout, when the WebView's left and right bounds can both be 0,
		// which gives a scale of 0.
		webview.setInitialScale(getScale());
		webview.setWebViewClient(webViewClient);

		// The launch intent must carry extras, because getExtras() is dereferenced directly;
		// KEY_URL supplies the page to load.
		adUrl	= getIntent().getExtras().getString(KEY_URL);
		adType	= getIntent().getExtras().getString(KEY_TYPE);
		adMove	= getIntent().getExtras().getString(KEY_MOVE);

		// Webview 에 URL 셋팅
		webview.loadUrl(adUrl);
	}

	/****************************************
	 * 화면 폭 대비 웹뷰 폭으로 배율을 세팅해줌
	 ******************************************/
	private int getScale()
	{
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// The WebView width is taken as a percentage of the display width and truncated, so a 540
		// px view on a 1080 px display gives 0.5 × 100 = 50.
		Double val = new Double((webview.getRight() - webview.getLeft()))/new Double(width);
		Double dd = 100.0 * val;

		return dd.intValue();
	}

	/*****************************
	 * Webview Client Settings
	 *****************************/
	private WebViewClient webViewClient	= new WebViewClient()
	{
		@Override
		@Deprecated
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Each navigated link is reloaded in this same WebView, so it stays inside the popup.
			view.loadUrl(url);
			return false;
		}
	};

	/**********************************************************
	 * Button Click
	 **********************************************************/
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btnNotAgain: {
				// The ad URL is stored with the flag true before the popup closes.
				myApplication.writeNotice(adUrl, true);
				setResult(RESULT_OK);
				finish();
				break;
			}
			case R.id.btnClose: {
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch event to normal handling.
		return false;
	}

}
