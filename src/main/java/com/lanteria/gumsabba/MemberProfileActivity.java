/*
 * Shows another member's profile and sends the actions a viewer can take on it: like, answer a
 * like, unlock a photo and rate. Every network call goes through httpManager with a numeric
 * protocol code, and onJsonResult_HTTP hands each reply to m_Handler, whose switch on that code
 * parses the JSON and updates the views. Several actions take two steps. The first reply shows a
 * message whose return type comes back through onClickYes or onClickOk, which then sends the
 * second request, and most successful final replies call requestList to reload the profile. Fields
 * such as heartcode, questionIdx, photoIdx and ratingValue carry values between those steps.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, HTTP callback and dialog listener, so every button tap, server
 * reply and dialog answer arrives in this one object.
 */
public class MemberProfileActivity extends BaseFontActivity implements  View.OnClickListener,IHttpCallback,INoticeDialogListener {
	//=============================================================================
	// Define
	//=============================================================================
	public static final String KEY_UID      = "KEY_UID";
	/**
	 * Read with getIntExtra and a default of 0, so a caller that omits KEY_PRE or KEY_QUESTION
	 * sends 0 in the profile and like requests; KEY_UID and KEY_DATATYPE are read as strings.
	 */
	public static final String KEY_PRE      = "KEY_PRE";
	public static final String KEY_QUESTION = "KEY_QUESTION";
	public static final String KEY_DATATYPE = "KEY_DATATYPE";



	//=============================================================================
	// variable
	//=============================================================================
	private SuperApplication   myApplication = null;
	private HttpManager        httpManager   = null;

	private ImageButton        btnBack       = null;
	private ImageButton        btnReport     = null;

	/**
	 * The member whose profile is shown, taken from KEY_UID and sent as the target in every
	 * request. getStringExtra returns null when the extra is absent, so this empty default does
	 * not survive a missing extra.
	 */
	private String             userUid       = "";
	private String             dataType      = "";
	private int                preLayer      = 0;
	/**
	 * Set from the last profile reply when its heartcode is not null and passed to both like
	 * requests; it stays 0 until such a reply arrives.
	 */
	private int                heartcode     = 0;
	/**
	 * Starts from the KEY_QUESTION extra and is replaced by question_idx from each profile reply
	 * that carries one, so later like requests use the server's value.
	 */
	private int                questionIdx   = 0;

	private TextView           txtNick            = null;
	private TextView           txtAgeRegion       = null;
	private TextView           txtJob             = null;
	private TextView           txtHeightBody      = null;
	private TextView           txtStyle           = null;
	private TextView           txtDrinkSmoke      = null;
	private TextView           txtReligion        = null;
	private TextView           txtBlood           = null;

	private RelativeLayout     layoutPhoto        = null;
	private ImageView 	       imgPhoto           = null;
	private ImageView 	       imgPhoto1          = null;
	private ImageView 	       imgPhoto2          = null;
	private ImageView 	       imgPhoto3          = null;
	private ImageView 	       imgPhoto4          = null;
	private ImageView 	       imgPhoto5          = null;
	private ImageView 	       imgPhoto6          = null;

	private RelativeLayout     layoutLike         = null;
	private ImageButton        btnLike            = null;
	private LinearLayout       layoutReponseLike  = null;
	private ImageButton        btnRefuse          = null;
	private ImageButton        btnAccept          = null;

	private RelativeLayout     layoutEstimate     = null;
	private ImageView          imgRating1         = null;
	private ImageView          imgRating2         = null;
	private ImageView          imgRating3         = null;
	private ImageView          imgRating4         = null;
	private ImageView          imgRating5         = null;

	private RelativeLayout     layoutDes          = null;
	private TextView           txtDescription     = null;

	private SuperNoticeDialog  noticeDialog       = null;

 	/**
 	 * Index of the locked photo tapped last, saved before the first unlock request so the
 	 * confirming request in onClickYes (4016) names the same photo. A second locked tap before
 	 * confirming overwrites it.
 	 */
 	private String             photoIdx           = "";
 	/**
 	 * Star count from 1 to 5 picked in onClick, held until the rating dialog is confirmed and then
 	 * sent by sendScore.
 	 */
 	private int                ratingValue        = 0;

	//=============================================================================
	// Override method
	//=============================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_profile);

		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays; the
		// guard applies it only from HONEYCOMB up.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		myApplication = SuperApplication.getInstance();

		// Reports a screen view to Google Analytics each time the activity is created.
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("회원 - 프로필");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// The callback must be set before any request is sent, so that replies reach
		// onJsonResult_HTTP.
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack                 = (ImageButton)       findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnReport               = (ImageButton)       findViewById(R.id.btnReport);
		btnReport.setOnClickListener(this);

		layoutDes               = (RelativeLayout)    findViewById(R.id.layoutDes);
		txtDescription          = (TextView)          findViewById(R.id.txtDescription);

		txtNick                 = (TextView)          findViewById(R.id.txtNick);
		txtAgeRegion            = (TextView)          findViewById(R.id.txtAgeRegion);
		txtJob                  = (TextView)          findViewById(R.id.txtJob);
		txtHeightBody           = (TextView)          findViewById(R.id.txtHeightBody);
		txtStyle                = (TextView)          findViewById(R.id.txtStyle);
		txtDrinkSmoke           = (TextView)          findViewById(R.id.txtDrinkSmoke);
		txtReligion             = (TextView)          findViewById(R.id.txtReligion);
		txtBlood                = (TextView)          findViewById(R.id.txtBlood);

		layoutPhoto             = (RelativeLayout)    findViewById(R.id.layoutPhoto);
		imgPhoto                = (ImageView)         findViewById(R.id.imgPhoto);
		// All seven photo views and all five stars share this listener, and onClick tells them
		// apart by view id.
		imgPhoto.setOnClickListener(this);
		imgPhoto1               = (ImageView)         findViewById(R.id.imgPhoto1);
		imgPhoto1.setOnClickListener(this);
		imgPhoto2               = (ImageView)         findViewById(R.id.imgPhoto2);
		imgPhoto2.setOnClickListener(this);
		imgPhoto3               = (ImageView)         findViewById(R.id.imgPhoto3);
		imgPhoto3.setOnClickListener(this);
		imgPhoto4               = (ImageView)         findViewById(R.id.imgPhoto4);
		imgPhoto4.setOnClickListener(this);
		imgPhoto5               = (ImageView)         findViewById(R.id.imgPhoto5);
		imgPhoto5.setOnClickListener(this);
		imgPhoto6               = (ImageView)         findViewById(R.id.imgPhoto6);
		imgPhoto6.setOnClickListener(this);

		layoutLike              = (RelativeLayout)    findViewById(R.id.layoutLike);
		btnLike                 = (ImageButton)       findViewById(R.id.btnLike);
		btnLike.setOnClickListener(this);

		layoutReponseLike       = (LinearLayout)      findViewById(R.id.layoutReponseLike);
		btnRefuse               = (ImageButton)       findViewById(R.id.btnRefuse);
		btnRefuse.setOnClickListener(this);
		btnAccept               = (ImageButton)       findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(this);

		layoutEstimate          = (RelativeLayout)    findViewById(R.id.layoutEstimate);
		imgRating1              = (ImageView)         findViewById(R.id.imgRating1);
		imgRating1.setOnClickListener(this);
		imgRating2              = (ImageView)         findViewById(R.id.imgRating2);
		imgRating2.setOnClickListener(this);
		imgRating3              = (ImageView)         findViewById(R.id.imgRating3);
		imgRating3.setOnClickListener(this);
		imgRating4              = (ImageView)         findViewById(R.id.imgRating4);
		imgRating4.setOnClickListener(this);
		imgRating5              = (ImageView)         findViewById(R.id.imgRating5);
		imgRating5.setOnClickListener(this);

		// Intent values are read after the views are bound because requestList uses them, and its
		// reply fills those views.
		userUid                 = getIntent().getStringExtra(KEY_UID);
		preLayer                = getIntent().getIntExtra(KEY_PRE, 0);
		questionIdx             = getIntent().getIntExtra(KEY_QUESTION, 0);
		dataType                = getIntent().getStringExtra(KEY_DATATYPE);

		// The first load. Its reply, handled under 30004, fills every field and decides which
		// action areas are visible.
		requestList();
	}

	/**
	 * Asks the member server for the profile with the fixed flag "N", and the reply is handled
	 * under 30004. It is called at start and again after each successful action, so the screen
	 * shows the server's updated state.
	 */
	protected void requestList(){
		String httpData = WebDataObject.profileOpen(myApplication.readMemberUid(), userUid, "N", preLayer, questionIdx, dataType);
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), httpData, 30004);
	}

	/**
	 * Sends the star rating to the first-action URL with the fixed value "0"; the reply comes back
	 * under 40002, which reloads the profile on success.
	 */
	protected void sendScore( int pValue ){
		String httpData = WebDataObject.sendFirstAction( myApplication.readMemberUid(), userUid, "0", pValue);
		httpManager.sendRequest(WebProtocol.getFirstUrl(this), httpData, 40002);
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
			case R.id.btnBack:
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
				break;

			// Sends a like with "Y" and the current heartcode. A successful reply (30006) shows a
			// message with return type 4014, and answering Yes there sends the same like with "N".
			case R.id.btnLike    :
				{
				String httpData = WebDataObject.sendLike(myApplication.readMemberUid(), userUid, "Y", heartcode, questionIdx, preLayer );
				httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30006);
				}
				break;
			// Refuse and accept send the same reply request, differing only in "N" or "Y", and
			// both replies are handled under 30008.
			case R.id.btnRefuse  :
				{
				String httpData = WebDataObject.sendReply(myApplication.readMemberUid(), userUid, "N");
				httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30008);
				}
				break;
			case R.id.btnAccept  :
				{
				String httpData = WebDataObject.sendReply(myApplication.readMemberUid(), userUid, "Y");
				httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30008);
				}
				break;

			// For the main photo, a lock tag of "Y" starts the two-step unlock, and anything else
			// opens the slider at slot 1, since photoSet loads the same "F" photo into imgPhoto
			// and imgPhoto1.
			case R.id.imgPhoto:
				{
				String imgIdx  = (String) imgPhoto.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto.getTag(R.string.image_lock);
				// The lock tag is null until photoSet has tagged this view; in that case the
				// slider opens.
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					showImage(1);
				}
				}
				break;

			case R.id.imgPhoto1: {
				String imgIdx  = (String) imgPhoto1.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto1.getTag(R.string.image_lock);
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					showImage(1);
				}
				}
				break;

			case R.id.imgPhoto2: {
				String imgIdx  = (String) imgPhoto2.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto2.getTag(R.string.image_lock);
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					// Slots 2 to 6 open the slider only when an index tag is present and greater
					// than 0, so tapping a slot that photoSet never filled does nothing.
					if( imgIdx != null && Integer.valueOf(imgIdx) > 0  ){
						showImage(2);
					}
				}
				}
				break;

			case R.id.imgPhoto3: {
				String imgIdx  = (String) imgPhoto3.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto3.getTag(R.string.image_lock);
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					if( imgIdx != null && Integer.valueOf(imgIdx) > 0  ){
						showImage(3);
					}
				}
				}
				break;

			case R.id.imgPhoto4: {
				String imgIdx  = (String) imgPhoto4.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto4.getTag(R.string.image_lock);
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					if( imgIdx != null && Integer.valueOf(imgIdx) > 0  ){
						showImage(4);
					}
				}
				}
				break;

			case R.id.imgPhoto5: {
				String imgIdx  = (String) imgPhoto5.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto5.getTag(R.string.image_lock);
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					if( imgIdx != null && Integer.valueOf(imgIdx) > 0  ){
						showImage(5);
					}
				}
				}
				break;

			case R.id.imgPhoto6: {
				String imgIdx  = (String) imgPhoto6.getTag(R.string.image_idx);
				String imgLock = (String) imgPhoto6.getTag(R.string.image_lock);
				if( imgLock != null && imgLock.equals("Y") ){
					photoIdx = imgIdx;
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30009);
				}
				else{
					if( imgIdx != null && Integer.valueOf(imgIdx) > 0  ){
						showImage(6);
					}
				}
				}
				break;

			// Opens the report screen with the shown member as KEY_TARGET, without finishing this
			// screen.
			case R.id.btnReport:
				{
				Intent intent = new Intent( this, MemberReportActivity.class );
				intent.putExtra("KEY_TARGET", userUid);
				startActivity( intent );

				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
				}
				break;

			// Each star records its count and asks for confirmation; nothing is sent until
			// onClickYes receives 4052.
			case R.id.imgRating1:
				ratingValue = 1;
				showDialogEstimate();
				break;
			case R.id.imgRating2:
				ratingValue = 2;
				showDialogEstimate();
				break;
			case R.id.imgRating3:
				ratingValue = 3;
				showDialogEstimate();
				break;
			case R.id.imgRating4:
				ratingValue = 4;
				showDialogEstimate();
				break;
			case R.id.imgRating5:
				ratingValue = 5;
				showDialogEstimate();
				break;
		}
	}

	/**
	 * Replaces any earlier dialog with a fresh one, so only one confirmation is on screen. Return
	 * type 4052 routes the positive answer to sendScore with ratingValue.
	 */
	protected void showDialogEstimate(){
		if( noticeDialog == null ){
			noticeDialog = new SuperNoticeDialog(this);
		}
		else {
			noticeDialog.dismiss();
			noticeDialog = new SuperNoticeDialog(this);
		}
		noticeDialog.setDialogType( 2 );
		noticeDialog.setOnNoticeListener(this);

		noticeDialog.setReturnType( 4052 );
		noticeDialog.setTxtTitle( "매력평가" );
		noticeDialog.setMessage("확인을 누르면 매력 평가가 완료됩니다.");
		noticeDialog.setSubMessage("* 완료된 매력평가는 수정할 수 없습니다.");
		noticeDialog.show();
	}

	/**
	 * Builds the URL list for ImageSliderActivity from slots 1 to 6, keeping only views whose idx,
	 * url and lock tags are set and whose lock is "N", and moves the tapped slot to the front.
	 * With slots 1, 2 and 3 unlocked and pIdx 3, the list grows to [url1], then [url1, url2], then
	 * [url3, url1, url2]. The main imgPhoto is not read because slot 1 holds the same photo.
	 */
	protected void showImage(int pIdx){
		ArrayList<String> images = new ArrayList<String>();
		ImageView         imgView = null;
		try {
			for( int i = 1 ; i <= 6 ; i++ ){
				switch(i){
					case 1: imgView = imgPhoto1; break;
					case 2: imgView = imgPhoto2; break;
					case 3: imgView = imgPhoto3; break;
					case 4: imgView = imgPhoto4; break;
					case 5: imgView = imgPhoto5; break;
					case 6: imgView = imgPhoto6; break;
				}
				String imgIdx  = (String) imgView.getTag(R.string.image_idx);
				String imgUrl  = (String) imgView.getTag(R.string.image_url);
				String imgLock = (String) imgView.getTag(R.string.image_lock);
				if( imgIdx != null && imgUrl != null && imgLock != null && imgLock.equals("N") ){
					// the tapped photo goes first in the slider
					if( pIdx == i ){
						// If the tapped slot is untagged it is simply absent from the list, and
						// the slider starts at the first unlocked photo.
						images.add(0, imgUrl);
					}
					else{
						images.add(imgUrl);
					}
				}
			}
		}catch(Exception e){
			// Any exception stops the scan, but the slider still starts with whatever URLs were
			// collected, possibly none.
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ImageSliderActivity.class);
		intent.putStringArrayListExtra( ImageSliderActivity.KEY_IMAGES, images );
		startActivity( intent );
		overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	}

	/**
	 * Loads the photos array into the views and stores idx, url, flag and lock as view tags, which
	 * onClick and showImage read later. A photo with flag "F" fills both imgPhoto and imgPhoto1,
	 * and every other photo takes the next of imgPhoto2 to imgPhoto6 in array order. Views are
	 * never cleared here, so a slot not reached in this call keeps the image and tags from an
	 * earlier load.
	 */
	protected void photoSet(JSONArray ap_list){
		try {
			// Every image gets rounded corners of 10dp and a 3dp border of color 0.
			Transformation transformation = new RoundedTransformationBuilder()
				.borderColor(0)
				.borderWidthDp(3)
				.cornerRadiusDp(10)
				.oval(false)
				.build();

			// Counts non-"F" photos only, so an "F" entry anywhere in the array does not use up a
			// slot.
			int idx = 0;

			for( int i = 0 ; i < ap_list.length() ; i++ ){
				JSONObject json_value = ap_list.getJSONObject(i);

				String photo_idx  = json_value.getString("idx");
				String photo_url  = json_value.getString("url");
				String photo_flag = json_value.getString("flag");
				String photo_lock = json_value.getString("lock");

				if( photo_flag.equals("F")){
					Picasso.with(this).load(Uri.parse(photo_url)).fit().transform(transformation).into( imgPhoto );
					imgPhoto.setTag(R.string.image_idx,  photo_idx);
					imgPhoto.setTag(R.string.image_url,  photo_url);
					imgPhoto.setTag(R.string.image_flag, photo_flag);
					imgPhoto.setTag(R.string.image_lock, photo_lock);

					Picasso.with(this).load(Uri.parse(photo_url)).fit().transform(transformation).into( imgPhoto1 );
					imgPhoto1.setTag(R.string.image_idx,  photo_idx);
					imgPhoto1.setTag(R.string.image_url,  photo_url);
					imgPhoto1.setTag(R.string.image_flag, photo_flag);
					imgPhoto1.setTag(R.string.image_lock, photo_lock);
				}
				else{
					ImageView img  = null;
					// The post-increment picks the slot and then advances. From the sixth non-"F"
					// photo on, img stays null and the photo is dropped. For example, photos [A,
					// F, B] put A in imgPhoto2, F in imgPhoto and imgPhoto1, and B in imgPhoto3.
					switch( idx++ ){
						case 0: img = imgPhoto2;break;
						case 1: img = imgPhoto3;break;
						case 2: img = imgPhoto4;break;
						case 3: img = imgPhoto5;break;
						case 4: img = imgPhoto6;break;
					}
					if( img != null ) {
						// Locked photos are drawn with the bg__rock_s overlay on top of the
						// rounded image. Their lock tag "Y" makes a tap start the unlock instead
						// of opening the slider.
						if( photo_lock.equals("Y") ){
							Picasso.with(this).load(Uri.parse(photo_url)).fit().transform(transformation).transform(new PicassoOverlayTransform(this, R.drawable.bg__rock_s)).into(img);
						}
						else {
							Picasso.with(this).load(Uri.parse(photo_url)).fit().transform(transformation).into(img);
						}
						img.setTag(R.string.image_idx,  photo_idx);
						img.setTag(R.string.image_url,  photo_url);
						img.setTag(R.string.image_flag, photo_flag);
						img.setTag(R.string.image_lock, photo_lock);
					}
				}
			}

		}catch(Exception e){
			// A missing key or a bad entry stops the loop. Views set before it keep their new
			// images and tags, and later ones keep those from the previous load.
			e.printStackTrace();
		}
	}

	/**
	 * Resets all five stars to the off image and enables them; the 30004 handler calls this before
	 * starOn so that a reload starts from a clean row.
	 */
	protected void starOff() {
		imgRating1.setImageResource(R.drawable.icon_grade_off );
		imgRating2.setImageResource(R.drawable.icon_grade_off );
		imgRating3.setImageResource(R.drawable.icon_grade_off );
		imgRating4.setImageResource(R.drawable.icon_grade_off );
		imgRating5.setImageResource(R.drawable.icon_grade_off );

		imgRating1.setEnabled(true);
		imgRating2.setEnabled(true);
		imgRating3.setEnabled(true);
		imgRating4.setEnabled(true);
		imgRating5.setEnabled(true);
	}

	/**
	 * Lights stars 1 through pValue and then disables all five, so a rating already given cannot
	 * be changed here. With 3, stars 1 to 3 turn on, 4 and 5 stay off from starOff, and none
	 * responds to taps. A value of 0 returns early and leaves the row enabled, and values above 5
	 * light all five.
	 */
	protected void starOn(int pValue) {
		if( pValue == 0 ) return;
		ImageView img = null;
		for( int i = 1 ; i <= pValue ; i++ ){
			switch(i) {
				case 1: img = imgRating1;break;
				case 2: img = imgRating2;break;
				case 3: img = imgRating3;break;
				case 4: img = imgRating4;break;
				case 5: img = imgRating5;break;
			}
			if( img != null ) {
				img.setImageResource(R.drawable.icon_grade_on );
			}
			// Cleared on each pass so that an i above 5 finds no view instead of reusing the
			// previous one.
			img = null;
		}

		imgRating1.setEnabled(false);
		imgRating2.setEnabled(false);
		imgRating3.setEnabled(false);
		imgRating4.setEnabled(false);
		imgRating5.setEnabled(false);
	}

	@Override
	public void onJsonResult_HTTP(String aResult, int protocol) {
		// May run off the main thread. The reply is wrapped in a Message under its protocol code
		// and posted to m_Handler, which was created with the no-argument constructor during
		// construction and so runs handleMessage on the constructing thread's looper, where the
		// views can be touched.
		Message msg = m_Handler.obtainMessage();
		msg.what = protocol;
		Bundle bundle = new Bundle();
		bundle.putString("data", aResult);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// Plays the same slide-out animation as btnBack.
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int p_returnType) {
		// 4015 arrives after the second like step (30007), and it reloads the profile whether the
		// user answers OK or Yes.
		switch( p_returnType ){
			case 4015:
				requestList();
				break;
		}
	}

	@Override
	public void onClickYes(int p_returnType) {
		// Handles the second step of the two-step flows; each return type here was attached to a
		// message shown by an earlier reply handler.
		switch( p_returnType ){
			// After a like reply (30006) is answered Yes, this sends the like again with "N", and
			// the reply is handled under 30007.
			case 4014:
				{
					String httpData = WebDataObject.sendLike(myApplication.readMemberUid(), userUid, "N", heartcode, questionIdx, preLayer);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30007);
				}
				break;

			case 4015:
				requestList();
				break;

			// After the unlock reply (30009), this sends photoPay with "N" for the photoIdx saved
			// when the photo was tapped. Its reply (30010) reloads the profile.
			case 4016:
				{
					String httpData = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "N", photoIdx);
					httpManager.sendRequest(WebProtocol.getDatingUrl(this), httpData, 30010);
				}
				break;

			case 4052:
				sendScore(ratingValue);
				break;

		}
	}

	/**
	 * Declining any dialog sends nothing and leaves the fields as they are.
	 */
	@Override
	public void onClickNo(int p_returnType) {

	}

	//=============================================================================
	// Handler
	//=============================================================================
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Routes each reply by the protocol code its request used, and a return_code of "S000"
			// counts as success. Any parse error or missing key lands in that case's catch, which
			// sends the raw reply to sendErrorLog.
			switch (msg.what) {
				case 30004:
				{
					String resultData = msg.getData().getString("data");

					try {
						JSONObject json_value = new JSONObject(resultData);

						if (json_value.getString("return_code").equals("S000")) {
							String des_msg = "";
							// A null desc_msg hides the banner, and des_msg stays empty, so the
							// setText below clears the old text.
							if( json_value.isNull("desc_msg") ){
								layoutDes.setVisibility(View.GONE);
							}
							else{
								des_msg = json_value.getString("desc_msg");
								layoutDes.setVisibility(View.VISIBLE);

								// Banner colors follow keywords in the message: either of the
								// first two gives the pink pair, and the third gives the grey
								// pair. A message with none of them keeps the colors set earlier.
								if( des_msg.indexOf("좋아요") >= 0 || des_msg.indexOf("성공") >= 0 ){
									txtDescription.setTextColor(Color.parseColor("#90626d"));
									layoutDes.setBackgroundColor(Color.parseColor("#f0e5e9"));
								}
								else if( des_msg.indexOf("실패") >= 0 ){
									txtDescription.setTextColor(Color.parseColor("#777777"));
									layoutDes.setBackgroundColor(Color.parseColor("#eeeef0"));
								}
							}

							String nickname  = json_value.getString("nickname");
							String intro     = json_value.getString("intro");
							String job       = json_value.getString("job");
							String body      = json_value.getString("body");
							String style     = json_value.getString("style");
							String drink     = json_value.getString("drink");
							String blood     = json_value.getString("blood");
							String religion  = json_value.getString("religion");


							// Parsed as HTML, so markup in the server message is shown as styled
							// text.
							txtDescription.setText( Html.fromHtml(des_msg) );
							txtNick.setText( nickname );
							txtAgeRegion.setText( intro );
							txtJob.setText( job );
							txtHeightBody.setText( body );
							txtStyle.setText( style );
							txtDrinkSmoke.setText( drink );
							txtBlood.setText( blood );
							txtReligion.setText( religion );

							JSONArray photos = json_value.getJSONArray("photos");
							photoSet( photos );

							String like = json_value.getString("like");

							// X hides the like area. S and AS show the like button with different
							// images, and R shows refuse and accept instead. Any other value
							// leaves the area as the previous load set it.
							if( like.equals("X") ){
								layoutLike.setVisibility(View.GONE);
							}
							else if( like.equals("S") ){
								layoutLike.setVisibility(View.VISIBLE);
								btnLike.setVisibility(View.VISIBLE);
								layoutReponseLike.setVisibility(View.GONE);
								btnLike.setImageResource(R.drawable.btn_p_like);
							}
							else if( like.equals("AS") ){
								layoutLike.setVisibility(View.VISIBLE);
								btnLike.setVisibility(View.VISIBLE);
								layoutReponseLike.setVisibility(View.GONE);
								btnLike.setImageResource(R.drawable.btn_p_re_like);
							}
							else if( like.equals("R") ){
								layoutLike.setVisibility(View.VISIBLE);
								btnLike.setVisibility(View.GONE);
								layoutReponseLike.setVisibility(View.VISIBLE);
							}

							// A first_score of -1 hides the rating row, and any other value
							// redraws the stars from it.
							int rating = json_value.getInt("first_score");
							if( !json_value.isNull("heartcode") ) {
								heartcode = json_value.getInt("heartcode");
							}
							if( !json_value.isNull("question_idx") ){
								questionIdx = json_value.getInt("question_idx");
							}

							if( rating == -1 ){
								layoutEstimate.setVisibility(View.GONE);
							}
							else {
								layoutEstimate.setVisibility(View.VISIBLE);
								starOff();
								starOn(rating);
							}

						}
						else {
							// On failure only the server message is shown, with a null listener
							// and type 0, so no follow-up callback fires.
							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, null, json_msg, 0);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;

				case 30006:
				{
					String resultData = msg.getData().getString("data");
					try{
						JSONObject json_value = new JSONObject(resultData);

						// Success stores the new heart balance and shows the message with this
						// activity as listener and type 4014, which leads onClickYes to send the
						// like again with "N".
						if (json_value.getString("return_code").equals("S000")) {
							String heart = json_value.getString("heart");
							myApplication.writeMyHeart( heart );

							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, MemberProfileActivity.this, json_msg, 4014);
							}
						}
						else {
							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, null, json_msg, 0);
							}
						}

					}
					catch(Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;

				case 30007:
				{
					String resultData = msg.getData().getString("data");
					try{
						JSONObject json_value = new JSONObject(resultData);

						// Type 4015 makes either OK or Yes reload the profile.
						if (json_value.getString("return_code").equals("S000")) {
							String heart = json_value.getString("heart");
							myApplication.writeMyHeart( heart );

							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, MemberProfileActivity.this, json_msg, 4015);
							}
						}
						else {
							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, null, json_msg, 0);
							}
						}

					}
					catch(Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;

				case 30008:
				{
					String resultData = msg.getData().getString("data");
					try{
						JSONObject json_value = new JSONObject(resultData);

						// The profile is reloaded only on success, but the messages array is shown
						// either way. If that array is missing, getJSONArray throws and the catch
						// logs the reply, even after a successful reload has started.
						if (json_value.getString("return_code").equals("S000")) {
							String heart = json_value.getString("heart");
							myApplication.writeMyHeart( heart );
							requestList();
						}

						JSONArray messages = json_value.getJSONArray("messages");
						for( int i = 0 ; i < messages.length() ; i++ ){
							JSONObject msgs = messages.getJSONObject(i);
							MessageManager.getInstance().show(MemberProfileActivity.this, null, msgs, 0);
						}
					}
					catch(Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;

				case 40002:
				{
					String resultData = msg.getData().getString("data");
					try{
						JSONObject json_value = new JSONObject(resultData);
						// Success reloads the profile, so the stars are redrawn from the new
						// first_score.
						if (json_value.getString("return_code").equals("S000")) {
							requestList();
						}
						if( !json_value.isNull("msg") ){
							JSONObject json_msg = json_value.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, null, json_msg, 0);
						}
					}
					catch(Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;

				case 30009:
				{
					String resultData = msg.getData().getString("data");

					try{
						JSONObject json_value = new JSONObject(resultData);

						// Success in the first unlock step updates the heart balance and shows a
						// message typed 4016, whose Yes sends the confirming request for photoIdx.
						if (json_value.getString("return_code").equals("S000")) {
							String heart = json_value.getString("heart");
							myApplication.writeMyHeart( heart );

							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, MemberProfileActivity.this, json_msg, 4016);
							}
						}
						else {
							if( !json_value.isNull("msg") ){
								JSONObject json_msg = json_value.getJSONObject("msg");
								MessageManager.getInstance().show(MemberProfileActivity.this, null, json_msg, 0);
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;

				case 30010:
				{
					String resultData = msg.getData().getString("data");

					try{
						JSONObject json_value = new JSONObject(resultData);

						// Success of the confirmed unlock reloads the profile, so photoSet redraws
						// the slots with their new lock tags.
						if (json_value.getString("return_code").equals("S000")) {
							String heart = json_value.getString("heart");
							myApplication.writeMyHeart( heart );
							requestList();
						}
						if( !json_value.isNull("msg") ){
							JSONObject json_msg = json_value.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, null, json_msg, 0);
						}
					}
					catch(Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(resultData);
					}
				}break;


			}
		}
	};

}
