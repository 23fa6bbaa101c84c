/*
 * Shows a web page named in an Intent extra in a half-dimmed window over the previous screen,
 * after logging a screen view to Google Analytics. The two buttons both finish with RESULT_OK;
 * btnNotAgain first calls writeNotice with the page URL and true. Links followed from the page
 * load in the same WebView.
 */
package com.lanteria.gumsabba;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WebADActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Intent extra keys; the caller must put the page URL under KEY_URL.
	 */
	public static String KEY_URL = "WEB_URL";
	public static String KEY_TYPE = "WEB_TYPE";
	public static String KEY_MOVE = "WEB_MOVE";
	private SuperApplication myApplication = null;
	private WebView webview = null;
	private ImageView btnNotAgain = null;
	private ImageView btnClose = null;
	
	private String adUrl = "";
	private String adType = "";
	private String adMove = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApplication = SuperApplication.getInstance();
		// GA 화면을 기록 한다.
	    Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
	    t.setScreenName("공지/이벤트 화면");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
		// A new LayoutParams replaces the window's attributes and dims whatever lies behind to
		// half strength.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.5f;
	    getWindow().setAttributes(lpWindow);
	    
		setContentView(R.layout.activity_adweb);
		
		btnNotAgain = (ImageView)findViewById(R.id.btnNotAgain);
		btnNotAgain.setOnClickListener(this);
		btnClose = (ImageView)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		
		webview = (WebView)findViewById(R.id.webview);
		webview.setInitialScale(getScale());
	    webview.setWebViewClient(webViewClient);
		
		// getExtras() returns null when the Intent has no extras, and this line then throws, so
		// callers must always pass extras.
		adUrl = this.getIntent().getExtras().getString(WebADActivity.KEY_URL);
		adType = this.getIntent().getExtras().getString(WebADActivity.KEY_TYPE);
		adMove = this.getIntent().getExtras().getString(WebADActivity.KEY_MOVE);
		webview.loadUrl(adUrl);
				
	}

	/**
	 * Returns the WebView's current width as a whole percentage of the display width, e.g. 540 px
	 * on a 1080 px display gives 50.
	 */
	private int getScale(){
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        int width = display.getWidth();
	        Double val = (double)(webview.getRight() - webview.getLeft());
	        Double val2 = (double)width;
	        Double fval = (val / val2) * 100d;
	        return fval.intValue();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNotAgain:
			// The page URL is the key passed to writeNotice along with true.
			myApplication.writeNotice(adUrl, true);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btnClose:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed.
		return false;
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Loads the followed link in this same WebView.
	        view.loadUrl(url);
	        
	        return false;
	    }
	};	
}
