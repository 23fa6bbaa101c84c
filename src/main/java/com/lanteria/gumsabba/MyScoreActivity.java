/*
 * Shows the member's star rating screen. onCreate loads the profile photo from the URL passed
 * under KEY_PROFILE, logs a screen view and posts a my_score request under code 10035. The reply
 * reaches onJsonResult_HTTP and is handed to m_Handler, which fills the estimate text, five
 * per-star bars and a total bar. A reply whose return_code is not S000 shows the server's msg
 * object through MessageManager, and any parse failure sends the raw JSON to the error log.
 */
package com.lanteria.gumsabba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class MyScoreActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	/**
	 * Intent extra key whose string value is the profile image URL that Picasso loads in onCreate.
	 */
	public static final String KEY_PROFILE = "KEY_PROFILE";
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	private ImageButton btnBack = null;
	private ImageView imgPhoto = null;
	private TextView txtEstimateValue = null;
	private ProgressBar progressBarTotal = null;
	private ProgressBar progressBarStar5 = null;
	private ProgressBar progressBarStar4 = null;
	private ProgressBar progressBarStar3 = null;
	private ProgressBar progressBarStar2 = null;
	private ProgressBar progressBarStar1 = null;
	
	private String profileUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_score);

		myApplication = SuperApplication.getInstance();
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("내 매력점수");
        t.send(new HitBuilders.AppViewBuilder().build());
        
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		txtEstimateValue = (TextView)findViewById(R.id.txtEstimateValue);
		progressBarTotal = (ProgressBar)findViewById(R.id.progressBarTotal);
		progressBarStar5 = (ProgressBar)findViewById(R.id.progressBarStar5);
		progressBarStar4 = (ProgressBar)findViewById(R.id.progressBarStar4);
		progressBarStar3 = (ProgressBar)findViewById(R.id.progressBarStar3);
		progressBarStar2 = (ProgressBar)findViewById(R.id.progressBarStar2);
		progressBarStar1 = (ProgressBar)findViewById(R.id.progressBarStar1);
		
		profileUrl = getIntent().getStringExtra(KEY_PROFILE);
		Picasso.with(this)
			.load(profileUrl)	
			.fit()
			.into(imgPhoto);
		
		// The activity is both caller and callback, so the reply comes back through
		// onJsonResult_HTTP carrying the same request code, 10035.
		httpManager = new HttpManager(MyScoreActivity.this);
		httpManager.setOnHttpCallback(this);
		
		String postParam = WebDataObject.customParamsActAndUid("my_score", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), postParam, 10035);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack: 
			finish(); 
			break;
		}
	}
	
	/**
	 * Parses replies queued by onJsonResult_HTTP and updates the views; msg.what is the request
	 * code and the JSON sits under the data key of the bundle.
	 */
	private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {

        	switch(msg.what)
        	{
	            case 10035:	//매력점수 조회
	            {	        		
	            	String json = msg.getData().getString("data");
	        		try {    		        				
	        			JSONObject jsonObject = new JSONObject(json);
	        			if(jsonObject.getString("return_code").equals("S000")) {
	        				String estimate = jsonObject.getString("first");
	        				int total = jsonObject.getInt("total");
	        				
	        				String format = getString(R.string.myscore_estimate);
	        				String myScoreMessage = String.format(format, estimate);
	        				
	        				txtEstimateValue.setText(myScoreMessage);
	        				
	        				// "별점:개수" 쌍을 쉼표로 구분한 목록
	        				String scoreInfo = jsonObject.getString("scores");
	        				// Example: scores "5:3,4:1,1:2" with total 6 gives totalScore 3*5 +
	        				// 1*4 + 2*1 = 21, and each of the three matching star bars gets max 6
	        				// with its own count as progress.
	        				String[] scores = scoreInfo.split(",");
	        				
	        				int totalScore = 0;
	        				for(int i = 0; i < scores.length; i++) {
	        					String[] item = scores[i].split(":");
	        					// Entries whose star key is not 1 to 5 are skipped. A count that
	        					// is not an integer, or an entry without a colon, throws and lands
	        					// in the catch block.
	        					if(item[0].equals("1")) {
	        						int star = Integer.valueOf(item[1]);
	        						totalScore += star;
	        						progressBarStar1.setMax(total);
	        						progressBarStar1.setProgress(star);
	        					}else if(item[0].equals("2")) {
	        						int star = Integer.valueOf(item[1]);
	        						totalScore += (star * 2);
	        						progressBarStar2.setMax(total);
	        						progressBarStar2.setProgress(star);
	        					}else if(item[0].equals("3")) {
	        						int star = Integer.valueOf(item[1]);
	        						totalScore += (star * 3);
	        						progressBarStar3.setMax(total);
	        						progressBarStar3.setProgress(star);
	        					}else if(item[0].equals("4")) {
	        						int star = Integer.valueOf(item[1]);
	        						totalScore += (star * 4);
	        						progressBarStar4.setMax(total);
	        						progressBarStar4.setProgress(star);
	        					}else if(item[0].equals("5")) {
	        						int star = Integer.valueOf(item[1]);
	        						totalScore += (star * 5);
	        						progressBarStar5.setMax(total);
	        						progressBarStar5.setProgress(star);
	        					}
	        				}
	        				
	        				// The maximum allows five stars per rating, so with total 6 it is 30
	        				// and progress 21 fills 70%. A total of 0 is raised to 1, which keeps
	        				// the maximum at 5 rather than 0.
	        				progressBarTotal.setMax((total > 0 ? total : 1) * 5);
	        				progressBarTotal.setProgress(totalScore);
	        			}else {
		        			// A message appears only when the reply carries a non-null msg object;
		        			// otherwise the result is silent.
		        			if(!jsonObject.isNull("msg")) {
								JSONObject jsonMsg = jsonObject.getJSONObject("msg");
								MessageManager.getInstance().show(MyScoreActivity.this, null, jsonMsg, 0);			
							}
	        			}
	        		}catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(json);
		    		}	        		
	        	}
	        	break;
        	}
        }
    };
    
	@Override
	public void onJsonResult_HTTP(String jsonString, int requestCode) {
		// Rewraps the reply as a Message, so the view updates run in m_Handler's handleMessage
		// rather than inside the HTTP callback.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		Bundle bundle = new Bundle();
		bundle.putString("data", jsonString);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		// finish() runs before super.onBackPressed(), whose default behaviour also finishes the
		// activity.
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClickOk(int returnType) {
		// Only return type 801 closes the screen, with a slide-out animation; other types do
		// nothing.
		if(returnType == 801) {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}

	@Override
	public void onClickYes(int returnType) {
		
	}

	@Override
	public void onClickNo(int returnType) {
		
	}

}
