/*
 * Titled in-app browser whose launch intent supplies a title and a URL. The page runs with
 * JavaScript and popup windows enabled, and a bridge object is exposed to scripts as android. A
 * popup window gets a temporary child WebView: its first navigation is sent to an external
 * browser, or to linkMarket if that fails, and then the child is removed and destroyed. JavaScript
 * alert and confirm calls become native dialogs. Back first walks the page history before closing
 * with a slide-right transition.
 */
package com.lanteria.gumsabba.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.SuperApplication;

public class WebActivity extends BaseFontActivity implements View.OnClickListener
{
	private SuperApplication myApplication = null;

	/**
	 * Intent extra keys; StoreActivity uses them to open the heart history page.
	 */
	public static String KEY_TITLE = "WEB_TITLE";
	public static String KEY_URL = "WEB_URL";

	private ImageButton btnBack	= null;
	private WebView webview		= null;
	private TextView txtTitle	= null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		myApplication = SuperApplication.getInstance();

		btnBack	= (ImageButton)findViewById(R.id.btnBack);		btnBack.setOnClickListener(this);

		txtTitle = (TextView)findViewById(R.id.txtTitle);

		webview = (WebView)findViewById(R.id.webview);
		// The scale is the WebView width as a percentage of the display width, read before layout.
		webview.setInitialScale(getScale());

		webview.setWebViewClient(webViewClient);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// window.open from a page reaches onCreateWindow in webChromeClient only when both of
		// these settings are enabled.
		webview.getSettings().setSupportMultipleWindows(true);
		// Scripts call the @JavascriptInterface methods of AndroidBridge as
		// android.copyToClipboard and android.showToast.
		webview.addJavascriptInterface(new AndroidBridge(this), "android");
		webview.setWebChromeClient(webChromeClient);

		final String titleData		= getIntent().getExtras().getString(KEY_TITLE);
		txtTitle.setText(titleData);

		final String linkUrl	= getIntent().getExtras().getString(KEY_URL);
		webview.loadUrl(linkUrl);
	}


	/****************************************
	 * 화면 폭 대비 웹뷰 폭으로 배율을 세팅해줌
	 ******************************************/
	private int getScale()
	{
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// As an example, a 720 px view on a 1440 px display gives 0.5 × 100 = 50.
		Double val = new Double((webview.getRight() - webview.getLeft())) / new Double(width);
		Double dd = 100.0 * val;

		return dd.intValue();
	}


	/*****************************
	 * Webview Client Settings
	 *****************************/
	private WebViewClient webViewClient = new WebViewClient()
	{
		@Override
		@Deprecated
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Ordinary link clicks are loaded in this WebView rather than handed to another app.
			view.loadUrl(url);
			return false;
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient()
	{
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
		{
			WebView newWebView = new WebView(WebActivity.this);
			view.addView(newWebView);
			// The page's new window is handed this child WebView through the transport, and
			// sending resultMsg completes the handoff; returning true reports that a window was
			// created.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			newWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// When startBasicBrowser returns false, the same url is passed to linkMarket.
					if( !MatrixUtil.startBasicBrowser(WebActivity.this, url) )
					{
						myApplication.linkMarket(url);
					}

					// Removal is posted to the main WebView so that it runs after this callback
					// returns, not while the child is still dispatching.
					webview.post(() -> {
						webview.removeView(view);
						view.destroy();
					});
					// Returning true stops the child from loading the url itself.
					return true;
				}
			});
			return true;
		}

		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			// The dialog cannot be cancelled, so OK is the only exit and it confirms the JsResult
			// the page is blocked on.
			new AlertDialog.Builder(WebActivity.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							(dialog, which) -> result.confirm())
					.setCancelable(false)
					.create()
					.show();

			return true;
		}

		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			// Every exit resolves the JsResult: OK confirms, while Cancel and dismissal both
			// cancel.
			new AlertDialog.Builder(WebActivity.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							(dialog, which) -> result.confirm())
					.setNegativeButton(android.R.string.cancel,
							(dialog, which) -> result.cancel())
					.setOnCancelListener(dialog -> result.cancel())
					.create()
					.show();

			return true;
		}
	};

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public class AndroidBridge
	{
		// Used only by showToast; copyToClipboard uses the outer activity's services and
		// application context.
		private Context context = null;

		public AndroidBridge(Context context)
		{
			this.context = context;
		}

		@JavascriptInterface
		public void copyToClipboard(String data)
		{
			try
			{
				// Any exception from the clipboard service is caught, and a failure toast with the
				// exception text is shown instead.
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", data);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getApplicationContext(), "클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "클립보드에 복사가 실패되었습니다. " + e.toString(), Toast.LENGTH_SHORT).show();

			}
		}


		@JavascriptInterface
		public void showToast(String message)
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**********************************************************
	 * Button Click
	 **********************************************************/
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnBack)
		{
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back goes to the previous page while the WebView has history, and closes the screen only
		// when there is none.
		if (webview.canGoBack())
		{
			webview.goBack();
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			super.onBackPressed();
		}
	}
}
