/*
 * Shows the signed-in member's rating summary: a profile photo, a formatted estimate, one bar per
 * star level (1 to 5) and a weighted total bar. onCreate loads the photo from the URL passed under
 * KEY_PROFILE and sends a "my_score" request with request code 10035 through HttpManager.
 * onJsonResult_HTTP wraps each response in a Message that it sends to a Handler bound to the main
 * looper, and handleMessage parses the JSON and updates the views there. A dialog OK carrying code
 * 801 closes the screen with a slide-out animation.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class MyScoreActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener {
	
	/**
	 * Intent extra key whose String value is the profile photo URL that Picasso loads into
	 * imgPhoto.
	 */
	public static final String KEY_PROFILE = "KEY_PROFILE";
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	
	private ImageView imgPhoto = null;
	private TextView txtEstimateValue = null;
	private ProgressBar progressBarTotal = null;
	private ProgressBar progressBarStar5 = null,progressBarStar4 = null,progressBarStar3 = null,progressBarStar2 = null,progressBarStar1 = null;
	
	private String profileUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		
		myApplication = SuperApplication.getInstance();
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		txtEstimateValue = (TextView) findViewById(R.id.txtEstimateValue);
		progressBarTotal = (ProgressBar) findViewById(R.id.progressBarTotal);
		progressBarStar5 = (ProgressBar) findViewById(R.id.progressBarStar5);
		progressBarStar4 = (ProgressBar) findViewById(R.id.progressBarStar4);
		progressBarStar3 = (ProgressBar) findViewById(R.id.progressBarStar3);
		progressBarStar2 = (ProgressBar) findViewById(R.id.progressBarStar2);
		progressBarStar1 = (ProgressBar) findViewById(R.id.progressBarStar1);
		
		profileUrl = getIntent().getStringExtra(KEY_PROFILE);
		Picasso.with(this).load(this.profileUrl).fit().into(imgPhoto);
		
		httpManager = new HttpManager(MyScoreActivity.this);
		httpManager.setOnHttpCallback(MyScoreActivity.this);
		
		// The request code 10035 passed here comes back through onJsonResult_HTTP and is the only
		// code handleMessage acts on.
		String parameters = WebDataObject.customParamsActAndUid("my_score", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), parameters, 10035);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnBack:
				finish();
				break;
		}
	}
	
	/**
	 * Every message lands on the main looper, so the views below can be updated here directly.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 10035)
			{
				String result = msg.getData().getString("data");
				
				try
				{
					JSONObject json = new JSONObject(result);
		
					// Only the "S000" return code fills the views; any other code only shows the
					// server's "msg" object when it is present.
					if(json.getString("return_code").equals("S000"))
					{
						String star_estimate = json.getString("first");
						int total_cnt = json.getInt("total");
						
						String str_estimate = MyScoreActivity.this.getString(R.string.myscore_estimate);
						String estimate = String.format(str_estimate, star_estimate);
						
						txtEstimateValue.setText(estimate);
						
						String score_list = json.getString("scores");
						
						// "scores" is parsed as comma-separated "star:count" pairs, for example
						// "5:2,4:3".
						String star_list[] = score_list.split(",");
						
						int total_score = 0;
						
						// Each count is multiplied by its star level into total_score, and each
						// star bar shows the raw count out of total_cnt. With total 5 and
						// "5:2,4:3", bar 5 shows 2/5, bar 4 shows 3/5 and total_score is 10 + 12 =
						// 22. Keys other than "1" to "5" are skipped, and a pair with no ':' or a
						// non-numeric count throws into the catch below.
						for(int i = 0 ; i < star_list.length ; i++)
						{
							String value[] = star_list[i].split(":");
							
							if(value[0].equals("1"))
							{
								int star_1 = Integer.parseInt(value[1]);
								total_score += star_1;
								progressBarStar1.setMax(total_cnt);
								progressBarStar1.setProgress(star_1);
							}
							else if(value[0].equals("2"))
							{
								int star_2 = Integer.parseInt(value[1]) * 2;
								total_score += star_2;
								progressBarStar2.setMax(total_cnt);
								progressBarStar2.setProgress(star_2 / 2);
							}
							else if(value[0].equals("3"))
							{
								int star_3 = Integer.parseInt(value[1]) * 3;
								total_score += star_3;
								progressBarStar3.setMax(total_cnt);
								progressBarStar3.setProgress(star_3 / 3);
							}
							else if(value[0].equals("4"))
							{
								int star_4 = Integer.parseInt(value[1]) * 4;
								total_score += star_4;
								progressBarStar4.setMax(total_cnt);
								progressBarStar4.setProgress(star_4 / 4);
							}
							else if(value[0].equals("5"))
							{
								int star_5 = Integer.parseInt(value[1]) * 5;
								total_score += star_5;
								progressBarStar5.setMax(total_cnt);
								progressBarStar5.setProgress(star_5 / 5);
							}
							
						}
						
						// A zero or negative total is replaced by 1, so the total bar never gets a
						// max of 0.
						if(total_cnt <= 0)
							total_cnt = 1;
						
						// Five stars per rating is the highest possible score, so the example
						// above gives the total bar 22 of 25. The star bars already took their max
						// from total_cnt before the clamp, so only this bar gets the clamped
						// value.
						int my_max_score = total_cnt * 5;
						
						progressBarTotal.setMax(my_max_score);
						progressBarTotal.setProgress(total_score);
					}
					else
					{
						if(!json.isNull("msg"))
						{
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MyScoreActivity.this, null, jsonMsg, 0);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A JSON error, a missing key or a bad score pair all end up here, and the raw
					// response text goes to the error log.
					myApplication.sendErrorLog(result);
				}
			}
		}
	};
	
	@Override
	public void onJsonResult_HTTP(String resultMsg, int req_code)
	{
		Message msg = m_Handler.obtainMessage();
		msg.what = req_code; // api name
		Bundle bundle = new Bundle();
		bundle.putString("data", resultMsg);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Only code 801 is handled, so dialogs shown with other codes, such as the 0 used above, leave
	 * the screen open.
	 */
	@Override
	public void onClickOk(int msg_code)
	{
		switch(msg_code)
		{
			case 801:
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
				break;
		}
	}
	
	@Override
	public void onClickYes(int msg_code)
	{
		
	}
	
	@Override
	public void onClickNo(int msg_code)
	{
		
	}
}
