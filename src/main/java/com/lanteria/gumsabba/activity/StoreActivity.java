/*
 * Heart store screen that shows the locally stored heart count, starts an in-app purchase through
 * BillingModule when a package row is tapped, and reports the completed purchase to the pay
 * server. Replies from HttpManager arrive in onJsonResult_HTTP and are reposted to a Handler on
 * the main looper, keyed by request code. Code 10038 opens the heart history page in WebActivity.
 * Code 80002 updates the stored and displayed heart count and shows any server message. On
 * creation, a non-empty stored store event is shown as a message dialog.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.util.BillingModule;
import com.lanteria.gumsabba.util.BillingModuleCallback;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener, BillingModuleCallback
{
	/**
	 * Reassigned on each billingBuyItem call from the builder chain that starts at
	 * BillingModule.getInstance().
	 */
	private BillingModule billingModule;

	private HttpManager		httpManager	= null;
	private SuperApplication myApplication = null;
	private ImageButton btnBack	= null;

	private TextView txtHeart				= null;
	private TextView txtHeart40				= null;
	private TextView txtHeart90				= null;
	private TextView txtHeart180			= null;
	private TextView txtHeart300			= null;
	private TextView txtHeart500			= null;
	private TextView txtHeart1000			= null;
	private TextView txtHeartHistory		= null;

	private LinearLayout layoutHeart40			= null;
	private LinearLayout layoutHeart90			= null;
	private LinearLayout layoutHeart180			= null;
	private LinearLayout layoutHeart300			= null;
	private LinearLayout layoutHeart500			= null;
	private LinearLayout layoutHeart1000		= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		myApplication = SuperApplication.getInstance();

		btnBack	= (ImageButton)findViewById(R.id.btnBack);		btnBack.setOnClickListener(this);

		// Starts from the locally stored count; it changes only after a successful 80002 purchase
		// reply.
		txtHeart	= (TextView)findViewById(R.id.txtHeart);	txtHeart.setText(myApplication.readMyHeart());
		txtHeart40	= (TextView)findViewById(R.id.txtHeart40);		txtHeart40.setOnClickListener(this);
		txtHeart90	= (TextView)findViewById(R.id.txtHeart90);		txtHeart90.setOnClickListener(this);
		txtHeart180	= (TextView)findViewById(R.id.txtHeart180);		txtHeart180.setOnClickListener(this);
		txtHeart300	= (TextView)findViewById(R.id.txtHeart300);		txtHeart300.setOnClickListener(this);
		txtHeart500	= (TextView)findViewById(R.id.txtHeart500);		txtHeart500.setOnClickListener(this);
		txtHeart1000 = (TextView)findViewById(R.id.txtHeart1000);   txtHeart1000.setOnClickListener(this);

		layoutHeart40	= (LinearLayout)findViewById(R.id.layoutHeart40);		layoutHeart40.setOnClickListener(this);
		layoutHeart90	= (LinearLayout)findViewById(R.id.layoutHeart90);		layoutHeart90.setOnClickListener(this);
		layoutHeart180	= (LinearLayout)findViewById(R.id.layoutHeart180);		layoutHeart180.setOnClickListener(this);
		layoutHeart300	= (LinearLayout)findViewById(R.id.layoutHeart300);		layoutHeart300.setOnClickListener(this);
		layoutHeart500	= (LinearLayout)findViewById(R.id.layoutHeart500);		layoutHeart500.setOnClickListener(this);
		layoutHeart1000 = (LinearLayout)findViewById(R.id.layoutHeart1000);		layoutHeart1000.setOnClickListener(this);

		txtHeartHistory = (TextView)findViewById(R.id.txtHeartHistory);		txtHeartHistory.setOnClickListener(this);
		// The underline flag is ORed into the existing flags so the other paint flags are kept.
		txtHeartHistory.setPaintFlags(txtHeartHistory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		httpManager = new HttpManager(this);
		// The callback must be set before any request is sent, because both the history and the
		// payment replies return through onJsonResult_HTTP.
		httpManager.setOnHttpCallback(this);

		// The stored event is parsed as JSON; an empty string shows nothing, and a parse failure
		// is only printed, so the screen still opens.
		String resultData = myApplication.readStoreEvent();
		if (resultData.length() > 0)
		{
			try
			{
				JSONObject jsonData = new JSONObject(resultData);
				MessageManager.getInstance().show(this, null , jsonData, 0);
			}catch (Exception e)	{
				e.printStackTrace();
			}
		}
	}

	public void onClick(View v)
	{
		String param;

		// Each package row maps to one product id constant, and the history link asks the member
		// server for a page URL instead.
		switch (v.getId()) {
			case R.id.layoutHeart40: {
				billingBuyItem(BillingModule.heart_40);
				break;
			}
			case R.id.layoutHeart90: {
				billingBuyItem(BillingModule.heart_90);
				break;
			}
			case R.id.layoutHeart180: {
				billingBuyItem(BillingModule.heart_180);
				break;
			}
			case R.id.layoutHeart300: {
				billingBuyItem(BillingModule.heart_300);
				break;
			}
			case R.id.layoutHeart500: {
				billingBuyItem(BillingModule.heart_500);
				break;
			}
			case R.id.layoutHeart1000: {
				billingBuyItem(BillingModule.heart_1000);
				break;
			}
			case R.id.txtHeartHistory: {
				// The parameters carry the action heart_list and the member uid; the reply is
				// routed to case 10038 of m_Handler.
				param = WebDataObject.customParamsActAndUid("heart_list", myApplication.readMemberUid());
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), param, 10038);
				break;
			}
			case R.id.btnBack: {
				finish();
				break;
			}
		}
	}

	// 상품 구매
	public void billingBuyItem(String itemCode)
	{
		// The list holds exactly one product because each tap buys a single package.
		List<String> mList = new ArrayList<>();
		mList.add(itemCode);

		// This activity is both the context and the BillingModuleCallback, so the purchase outcome
		// comes back to onPurchaseResult; start() runs after configuration because the product
		// list and callback are set in the chain.
		billingModule = BillingModule.getInstance().whereToUse(this).setContentsList(mList).setBillingModuleCallback(this);
		billingModule.start();
	}

	// 결제 후 구글로 부터 받은 데이터
	public void onPurchaseResult(Purchase purchaseData, int responseCode)
	{
		// A null purchase is ignored, and responseCode is never read.
		if( purchaseData != null )
		{
			try
			{
				// Fields come from the raw purchase JSON; any missing key throws JSONException, so
				// nothing is reported to the server.
				String originalJson = purchaseData.getOriginalJson();
				JSONObject json = new JSONObject(originalJson);
				String orderId = json.getString("orderId");
				String productId = json.getString("productId");
				String purchaseTime = json.getString("purchaseTime");
				String purchaseState = json.getString("purchaseState");

				// 주문한 상품의 고유 번호
				String purchaseToken = json.getString("purchaseToken");

				String accIden = "";
				// accIden stays empty when there are no account identifiers; otherwise it holds
				// the object's string form.
				if( purchaseData.getAccountIdentifiers() != null )		accIden = String.valueOf(purchaseData.getAccountIdentifiers());

				String param = WebDataObject.getPay(myApplication.readMemberUid(), orderId, productId, purchaseTime, purchaseState, accIden, purchaseToken);
				// Request code 80002 routes the reply to the heart update branch of m_Handler.
				httpManager.sendRequest(WebProtocol.getPayUrl(StoreActivity.this), param, 80002);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onJsonResult_HTTP(final String resultData, int method)
	{
		// Wraps the reply text under the key data, with the request code as what, so parsing and
		// view updates run on the main looper whatever thread called this.
		Message msg = m_Handler.obtainMessage();
		msg.what = method;
		Bundle b = new Bundle();
		b.putString("data", resultData);
		msg.setData(b);
		m_Handler.sendMessage(msg);
	}

	/******************************
	 *	Message Handler		 *
	 ******************************/
	private Handler m_Handler = new Handler(Looper.getMainLooper())
	{
		//handleMessage : 새로운 메세지가 왔을때 처리를 도와주는 함수
		public void handleMessage(Message msg)
		{
			// Codes other than 10038 and 80002 are ignored.
			switch (msg.what)
			{
				case 10038:
				{
					String m_szData = msg.getData().getString("data");
					try
					{
						JSONObject jsonData = new JSONObject(m_szData);
						// S000 is the success code; only then is the url key read and the history
						// page opened.
						if(jsonData.getString("return_code").equals("S000"))
						{
							String url = jsonData.getString("url");
							Intent intent = new Intent(StoreActivity.this, WebActivity.class);
							intent.putExtra(WebActivity.KEY_TITLE,	"하트사용내역");
							intent.putExtra(WebActivity.KEY_URL,	url);
							startActivity(intent);
							overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						}else
							{
							// On failure a msg object is shown if present; otherwise the tap has
							// no visible effect.
							if (!jsonData.isNull("msg"))
							{
								JSONObject messageData = jsonData.getJSONObject("msg");
								MessageManager.getInstance().show(StoreActivity.this, null , messageData, 0);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// A parse error or missing key sends the raw reply text to the error log
						// instead of showing anything.
						myApplication.sendErrorLog(m_szData);
					}

					break;
				}
				case 80002:
				{
					String m_szData = msg.getData().getString("data");
					try
					{
						JSONObject jsonData = new JSONObject(m_szData);
						if(jsonData.getString("return_code").equals("S000"))
						{
							// A success reply without heart leaves the old count in storage and on
							// screen.
							if (!jsonData.isNull("heart"))
							{
								String myHeart = jsonData.getString("heart");
								// Storage is written before the label, so a reopened store shows
								// the same count.
								myApplication.writeMyHeart(myHeart);
								txtHeart.setText(myHeart);
							}
						}
						// The message is shown for success and failure alike, after any heart
						// update.
						if (!jsonData.isNull("msg"))
						{
							JSONObject messageData = jsonData.getJSONObject("msg");
							MessageManager.getInstance().show(StoreActivity.this, null , messageData, 0);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						myApplication.sendErrorLog(m_szData);
					}
				}
			}
		}
	};


	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClickYes(int type) { }

	@Override
	public void onClickNo(int type)
	{
	}

	@Override
	public void onClickOk(int type)
	{
		// Only dialog type 801 closes the store; every other type is ignored.
		if(type == 801)
		{
			finish();
		}
	}

	@Override
	public void onCheckProduct(BillingModule billingModule, int responseCode) { }

	@Override
	public void onStoreConnection(BillingModule billingModule, int responseCode) { }
}
