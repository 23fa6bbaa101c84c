/*
 * Shows the user's heart balance, sells heart packs through the Play Store in-app billing service
 * and reports each purchase to the server. onCreate binds the billing service and routes pack taps
 * to onClick, which calls billingBuyItem. The store's answer arrives in onActivityResult, which
 * consumes the purchase and, when the echoed payload equals the one saved in developPayload, posts
 * the order to the pay URL. HTTP replies are forwarded to m_Handler, whose cases are keyed by the
 * request code given to sendRequest; the 80002 reply updates both the stored and the displayed
 * heart count. A purchase can start only after onServiceConnected has set billingService.
 */
package com.lanteria.gumsabba;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Request code passed to startIntentSenderForResult and checked again in onActivityResult, so
	 * only purchase-flow results are handled there.
	 */
	public static int BILLING_INAPP_REQUEST = 7777;
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private TextView txtHeart = null;
	private TextView txtHeart40 = null;
	private TextView txtHeart90 = null;
	private TextView txtHeart180 = null;
	private TextView txtHeart300 = null;
	private TextView txtHeart500 = null;
	private TextView txtHeart1000 = null;
	private TextView txtHeartHistory = null;
	
	private LinearLayout layoutHeart40 = null;
	private LinearLayout layoutHeart90 = null;
	private LinearLayout layoutHeart180 = null;
	private LinearLayout layoutHeart300 = null;
	private LinearLayout layoutHeart500 = null;
	private LinearLayout layoutHeart1000 = null;
	
	/**
	 * Set asynchronously by billingConnection after bindService in onCreate and cleared on
	 * disconnect; while it is null, billingBuyItem does nothing.
	 */
	private IInAppBillingService billingService = null;
	/**
	 * Payload made for the latest purchase attempt; onActivityResult compares it with the payload
	 * echoed back in the purchase data before anything is sent to the server.
	 */
	private String developPayload = "";
	private String googleReviewNextLayer = "0";
	private String googleReviewNextUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store);
		
		myApplication = SuperApplication.getInstance();
		
		// Obtain the shared Tracker instance.
	    Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
	    // Reports a screen view to the analytics tracker under this screen name each time the
	    // activity is created.
	    t.setScreenName("하트 충전하기");
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txtHeart = (TextView)findViewById(R.id.txtHeart);
		// Shows the balance cached by the application; it is refreshed here only after a
		// successful pay reply (case 80002).
		txtHeart.setText(myApplication.readMyHeart());
		
		// The text ids registered here match no case in onClick, so a tap on them does nothing;
		// purchases start from the layout ids registered below.
		txtHeart40 = (TextView)findViewById(R.id.txtHeart40);
		txtHeart40.setOnClickListener(this);
		
		txtHeart90 = (TextView)findViewById(R.id.txtHeart90);
		txtHeart90.setOnClickListener(this);
		
		txtHeart180 = (TextView)findViewById(R.id.txtHeart180);
		txtHeart180.setOnClickListener(this);
		
		txtHeart300 = (TextView)findViewById(R.id.txtHeart300);
		txtHeart300.setOnClickListener(this);
		
		txtHeart500 = (TextView)findViewById(R.id.txtHeart500);
		txtHeart500.setOnClickListener(this);
		
		txtHeart1000 = (TextView)findViewById(R.id.txtHeart1000);
		txtHeart1000.setOnClickListener(this);
		
		layoutHeart40 = (LinearLayout)findViewById(R.id.layoutHeart40);
		layoutHeart40.setOnClickListener(this);
		
		layoutHeart90 = (LinearLayout)findViewById(R.id.layoutHeart90);
		layoutHeart90.setOnClickListener(this);
		
		layoutHeart180 = (LinearLayout)findViewById(R.id.layoutHeart180);
		layoutHeart180.setOnClickListener(this);
		
		layoutHeart300 = (LinearLayout)findViewById(R.id.layoutHeart300);
		layoutHeart300.setOnClickListener(this);
		
		layoutHeart500 = (LinearLayout)findViewById(R.id.layoutHeart500);
		layoutHeart500.setOnClickListener(this);
		
		layoutHeart1000 = (LinearLayout)findViewById(R.id.layoutHeart1000);
		layoutHeart1000.setOnClickListener(this);
		
		txtHeartHistory = (TextView)findViewById(R.id.txtHeartHistory);
		txtHeartHistory.setOnClickListener(this);
		// ORs the underline flag into the existing paint flags so the history link is underlined
		// without clearing other flags.
		txtHeartHistory.setPaintFlags(txtHeartHistory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// Binds to the billing service; setPackage limits the bind to com.android.vending, and
		// onDestroy releases the connection.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
        
        
        // A non-empty store event saved by the application is parsed as JSON and shown as a
        // message on entry; a parse failure is only logged and the screen still opens.
        String storeEvent = myApplication.readStoreEvent();
        if (storeEvent.length() > 0) {
        	try {
        		JSONObject _json = new JSONObject(storeEvent);
        		
        		// 메시지 실행하기.
        		MessageManager.getInstance().show(this, null, _json, 0);
        		
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	@Override
	public void onClick(View v) {
		// Every pack is bought as type "inapp" under the same request code, so the product id
		// alone tells the packs apart.
		switch (v.getId()) {
		case R.id.btnBack :
			finish();
			break;
			
		case R.id.layoutHeart40 :
			billingBuyItem(BILLING_INAPP_REQUEST, BillingCode.heart_40, "inapp");
			break;
		case R.id.layoutHeart90 :
			billingBuyItem(BILLING_INAPP_REQUEST, BillingCode.heart_90, "inapp");
			break;
		case R.id.layoutHeart180 :
			billingBuyItem(BILLING_INAPP_REQUEST, BillingCode.heart_180, "inapp");
			break;
		case R.id.layoutHeart300 :
			billingBuyItem(BILLING_INAPP_REQUEST, BillingCode.heart_300, "inapp");
			break;
		case R.id.layoutHeart500 :
			billingBuyItem(BILLING_INAPP_REQUEST, BillingCode.heart_500, "inapp");
			break;
		case R.id.layoutHeart1000 :
			billingBuyItem(BILLING_INAPP_REQUEST, BillingCode.heart_1000, "inapp");
			break;
			
		case R.id.txtHeartHistory :
			// Asks the member server for the heart history; the reply returns through
			// onJsonResult_HTTP with code 10038, and that case opens the returned URL in
			// WebActivity.
			String params = WebDataObject.customParamsActAndUid("heart_list", myApplication.readMemberUid());
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), params, 10038);
			break;
		}
	}

	/**
	 * Tracks the billing service binding; a purchase can start only after onServiceConnected has
	 * run.
	 */
	private ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	/**
	 * Builds a payload from the member uid, asks the billing service (API version 3) for a buy
	 * intent and launches it, so the result returns to onActivityResult under the given request
	 * code. While the service is unbound the call is ignored, and any failure, including a missing
	 * BUY_INTENT, is only logged.
	 */
	public void billingBuyItem(int request, String productId, String itemType) {
		
		if (billingService != null) {
			try{
				
				// Saved before the call so onActivityResult can match it against the payload the
				// store returns.
				developPayload = BillingCode.getDeveloperPayload(myApplication.readMemberUid());
				
				Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), productId, itemType, developPayload);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				
				startIntentSenderForResult(pendingIntent.getIntentSender(), request
							, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				
			} catch(RemoteException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only RESPONSE_CODE 0 goes on, and a missing extra also reads as 0. The method parses
	 * INAPP_PURCHASE_DATA, consumes a purchase whose state is "0" so the same product can be
	 * bought again, and forwards all fields to the pay server only on a payload match. Malformed
	 * JSON or any other error is logged and nothing is sent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BILLING_INAPP_REQUEST) {
			try {
			
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				
				if (responseCode == 0) {
					JSONObject role = new JSONObject(purchaseData);
					String orderId = role.getString("orderId");
					// packageName here holds the productId field of the purchase data.
					String packageName = role.getString("productId");
					String purchaseTime = role.getString("purchaseTime");
					String purchaseState = role.getString("purchaseState");
					String developerPayload = role.getString("developerPayload");
					String purchaseToken = role.getString("purchaseToken");
					
					// getString turns the numeric purchaseState into text, which is why it is
					// compared with the string "0".
					if (purchaseState.equals("0")) {
						billingService.consumePurchase(3, this.getPackageName(), purchaseToken);
					}
					
					// On a mismatch nothing reaches the server; a sent report is answered under
					// request code 80002.
					if (developPayload.equals(developerPayload)) {
						String params = WebDataObject.getPay(myApplication.readMemberUid(), orderId, packageName, purchaseTime, purchaseState, developerPayload, purchaseToken);
						httpManager.sendRequest(WebProtocol.getPayUrl(this), params, 80002);
					}
					
				}
				
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wraps the raw reply in a Message whose what is the request code and posts it to m_Handler,
	 * so parsing and view updates run on the thread that created the handler.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int requestCode) {
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;

		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Dispatches HTTP replies by request code; both cases parse JSON and, on any failure, log the
	 * raw reply through sendErrorLog.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Bundle data = null;
			String strResult = "";
			
			switch (msg.what) {
			
			case 10038 :	// 하트 구매내역 전송
				
				data = msg.getData();
				strResult = data.getString("data");
				
				try {
					
					JSONObject _json = new JSONObject(strResult);
					
					String return_code = _json.getString("return_code");
					// Only return_code S000 opens the history page; any other code shows the
					// server's msg object when one is present.
					if (return_code.equals("S000")) {
						
						String url = _json.getString("url");	// 하트 구매내역 출력해줄 주소
						
						Intent intent = new Intent(MyStoreActivity.this, WebActivity.class);
						intent.putExtra(WebActivity.KEY_TITLE, "하트사용내역");
						intent.putExtra(WebActivity.KEY_URL, url);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						
					} else {
						// 메시지 실행하기.
						if (!_json.isNull("msg")) {
							JSONObject msgJson = _json.getJSONObject("msg");
							MessageManager.getInstance().show(MyStoreActivity.this, null, msgJson, 0);
						}
					}
					
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(strResult);
				}
				
				break;
				
			case 80002 :
				
				data = msg.getData();
				strResult = data.getString("data");
				
				try {
					
					JSONObject _json = new JSONObject(strResult);
					
					String return_code = _json.getString("return_code");
					// On S000 with a heart value, the new balance is saved with writeMyHeart and
					// then shown; a msg object is shown whatever return_code is.
					if (return_code.equals("S000")) {
						
						if (!_json.isNull("heart")) {
							String heart = _json.getString("heart");
							myApplication.writeMyHeart(heart);
							txtHeart.setText(heart);
						}
					}
					
					if (!_json.isNull("msg")) {
						JSONObject msgJson = _json.getJSONObject("msg");
						
						// 메시지 실행하기.
	            		MessageManager.getInstance().show(MyStoreActivity.this, null, msgJson, 0);
						
					}
					
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(strResult);
				}
				
				break;
				
			default:
				break;
			}
		}
	};

	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
		// Releases the billing binding made in onCreate before the activity is destroyed.
		if (billingService != null) {
			unbindService(billingConnection);
		}
		
        super.onDestroy();
    }
	
	/**
	 * Yes and No answers from dialogs are ignored on this screen.
	 */
	@Override
	public void onClickYes(int dialogId) {
	}

	@Override
	public void onClickNo(int dialogId) {
	}

	/**
	 * Only dialog id 801 has an effect: confirming it closes the store screen; other ids are
	 * ignored.
	 */
	@Override
	public void onClickOk(int dialogId) {
		switch (dialogId) {
		
		case 801 :
			finish();
			break;
			
		}
	}

}
