/*
 * Shows another member's profile and lets the viewer send or answer a like, rate the member with
 * one to five stars, unlock locked photos and open unlocked ones in a slider. Each request goes
 * through HttpManager with a numeric command code; onJsonResult_HTTP posts the raw reply to a
 * main-looper Handler that switches on that code, updates views and often reloads the profile
 * through requestList. Like and photo-unlock actions take two steps: the first reply shows a
 * dialog with a return type, and its button, delivered to onClickYes or onClickOk, sends the
 * follow-up. Fields such as heartcode, photoIdx and ratingValue carry values between those steps.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PicassoOverlayTransform;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 회원 프로파일 화면
public class MemberProfileActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	/**
	 * Intent extra keys read in onCreate: the other member's uid, the previous screen layer
	 * (default 0), a question index (default 0) and a data type string, which is null when the
	 * extra is absent.
	 */
	public static final String KEY_UID			= "KEY_UID";
	public static final String KEY_PRE			= "KEY_PRE";
	public static final String KEY_QUESTION		= "KEY_QUESTION";
	public static final String KEY_DATATYPE		= "KEY_DATATYPE";
	
	private SuperApplication	myApplication		= null;
	/**
	 * Created in onCreate with this activity as callback, so every reply arrives in
	 * onJsonResult_HTTP tagged with the command code passed to sendRequest.
	 */
	private HttpManager			httpManager			= null;
	private ImageButton			btnBack				= null;
	private ImageButton			btnReport			= null;
	
	// 변수
	private String				userUid				= "";
	/**
	 * Forwarded unchanged in every profile request; comes from KEY_DATATYPE.
	 */
	private String				dataType			= "";
	/**
	 * Forwarded in profile and like requests; defaults to 0 when KEY_PRE is missing.
	 */
	private int					preLayer			= 0;
	/**
	 * Taken from the profile reply when it has a non-null heartcode and sent with both like
	 * requests; otherwise it keeps its last value.
	 */
	private int					heartcode			= 0;
	/**
	 * Starts from KEY_QUESTION and is replaced by question_idx whenever a profile reply carries
	 * one, so later profile and like requests use the server's value.
	 */
	private int					questionIdx			= 0;
	
	// 프로파일 정보
	private TextView			txtNick				= null;
	private TextView			txtAgeRegion		= null;
	private TextView			txtJob				= null;
	private TextView			txtHeightBody		= null;
	private TextView			txtStyle			= null;
	private TextView			txtDrinkSmoke		= null;
	private TextView			txtReligion			= null;
	private TextView			txtBlood			= null;
	
	// 이미지
	private RelativeLayout		layoutPhoto			= null;
	private ImageView			imgPhoto			= null;		// 전체 이미지
	private ImageView			imgPhoto1			= null;
	private ImageView			imgPhoto2			= null;
	private ImageView			imgPhoto3			= null;
	private ImageView			imgPhoto4			= null;
	private ImageView			imgPhoto5			= null;
	private ImageView			imgPhoto6			= null;
	
	// 좋아요 등록
	private RelativeLayout		layoutLike			= null;
	private ImageButton			btnLike				= null;		// 좋아요 등록
	
	// 좋아요 대응
	private LinearLayout		layoutReponseLike	= null;
	private ImageButton			btnRefuse			= null;		// 좋아요 거부
	private ImageButton			btnAccept			= null;		// 좋아요 수락
	
	// 매력평가
	private RelativeLayout		layoutEstimate		= null;
	private ImageView			imgRating1			= null;		// 별점 1
	private ImageView			imgRating2			= null;		// 별점 2
	private ImageView			imgRating3			= null;		// 별점 3
	private ImageView			imgRating4			= null;		// 별점 4
	private ImageView			imgRating5			= null;		// 별점 5
	
	// 설명
	private RelativeLayout		layoutDes			= null;
	private TextView			txtDescription		= null;
	
	/**
	 * Rating confirmation dialog, kept so a second star tap can dismiss the first dialog before a
	 * new one is shown.
	 */
	private SuperNoticeDialog	noticeDialog		= null;
	
	/**
	 * Uid of the locked photo last tapped; the confirmation in onClickYes (return type 4016) sends
	 * it in the second unlock request.
	 */
	private String				photoIdx			= "";
	/**
	 * Star count the user tapped, held between the tap and the dialog's confirmation, when
	 * sendScore sends it.
	 */
	private int					ratingValue			= 0;
	
	// 핸들러
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			// Profile reply. On S000 every listed field is required: a missing nickname, intro,
			// job, body, style, drink, blood, religion, photos, like or first_score key jumps to
			// the catch. Any other return code only shows the msg object, if present, in a dialog
			// with no listener.
			case 30004:
				String data = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject(data);
					String returnCode = json.getString("return_code");
					
					// 정상처리
					if(returnCode.equals("S000")) {
						// 메세지
						String description = "";
						
						// When desc_msg is absent or null the banner is hidden and description
						// stays empty, so the text below is cleared. A message containing the like
						// or success keyword gets one color pair, one containing the failure
						// keyword another; a message with none of them keeps the colors from the
						// previous reply.
						if(!json.isNull("desc_msg")) {
							description = json.getString("desc_msg");
							
							// 텍스트에 따른 백그라운드 처리
							layoutDes.setVisibility(View.VISIBLE);
							
							if(description.indexOf("좋아요") >= 0 ||  description.indexOf("성공") >= 0) {
								txtDescription.setTextColor(Color.parseColor("#90626d"));
								layoutDes.setBackgroundColor(Color.parseColor("#f0e5e9"));
							} else if(description.indexOf("실패") >= 0) {
								txtDescription.setTextColor(Color.parseColor("#777777"));
								layoutDes.setBackgroundColor(Color.parseColor("#eeeef0"));
							}
						} else {
							layoutDes.setVisibility(View.GONE);
						}
						
						String nick			= json.getString("nickname");
						String intro		= json.getString("intro");
						String job			= json.getString("job");
						String body			= json.getString("body");
						String style		= json.getString("style");
						String drink		= json.getString("drink");
						String blood		= json.getString("blood");
						String religion		= json.getString("religion");
						
						// Parsed as HTML, so markup in desc_msg is rendered as styled text.
						txtDescription.setText(Html.fromHtml(description));
						txtNick.setText(nick);
						txtAgeRegion.setText(intro);
						txtJob.setText(job);
						txtHeightBody.setText(body);
						txtStyle.setText(style);
						txtDrinkSmoke.setText(drink);
						txtBlood.setText(blood);
						txtReligion.setText(religion);
						
						// 포토
						JSONArray photoArray = json.getJSONArray("photos");
						photoSet(photoArray);
						
						// 좋아요 등록
						String iLike = json.getString("like");
						
						// 별도처리 : X : 좋아요 할 수 없음		S : 좋아요 가능함		AS : 받은 좋아요와 별도로 좋아요 가능함		R : 좋아요 받았음, 승락거절 해야함
						if(iLike.equals("X")) {
							layoutLike.setVisibility(View.GONE);
						} else if(iLike.equals("S")) {
							layoutLike.setVisibility(View.VISIBLE);
							btnLike.setVisibility(View.VISIBLE);
							layoutReponseLike.setVisibility(View.GONE);
							
							btnLike.setImageResource(R.drawable.btn_p_like);
						} else if(iLike.equals("AS")) {
							layoutLike.setVisibility(View.VISIBLE);
							btnLike.setVisibility(View.VISIBLE);
							layoutReponseLike.setVisibility(View.GONE);
							
							btnLike.setImageResource(R.drawable.btn_p_re_like);
						} else if(iLike.equals("R")) {
							layoutLike.setVisibility(View.VISIBLE);
							btnLike.setVisibility(View.GONE);
							layoutReponseLike.setVisibility(View.VISIBLE);
						}
						
						// 매력평가
						int firstScore = json.getInt("first_score");		// -1값이 왔다면 평가할 수 없다는 의미임
						
						// heartcode and question_idx are optional; a missing or null value keeps
						// the current field.
						if(!json.isNull("heartcode")) {
							heartcode = json.getInt("heartcode");
						}
						
						if(!json.isNull("question_idx")) {
							questionIdx = json.getInt("question_idx");
						}
						
						// Otherwise starOff resets all five stars and starOn lights the first
						// firstScore of them: 0 leaves all off and clickable so the user can still
						// rate, while 3, for example, lights stars one to three and disables all
						// five, since a finished rating can't be changed.
						if(firstScore == -1) {
							layoutEstimate.setVisibility(View.GONE);
						} else {
							layoutEstimate.setVisibility(View.VISIBLE);
							starOff();
							starOn(firstScore);
						}
					} else {
						if(!json.isNull("msg")) {
							JSONObject errormessage = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, null, errormessage, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(data);
				}
				
				break;
			// Rating reply: on S000 the profile is reloaded so the stars show the stored score and
			// lock; the msg object is shown whether or not the call succeeded.
			case 40002:		// 첫평가
				String datafirst = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject(datafirst);
					String returnCode = json.getString("return_code");
					
					if(returnCode.equals("S000")) {
						requestList();
					}
					
					if(!json.isNull("msg")) {
						JSONObject jsonMsg = json.getJSONObject("msg");
						MessageManager.getInstance().show(MemberProfileActivity.this, null, jsonMsg, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(datafirst);
				}
				
				break;
			// Reply to the like button, sent with flag Y. On success the heart balance from the
			// heart key is saved and the msg is shown with this activity as listener and return
			// type 4014, so its Yes reaches onClickYes, which sends the second like request under
			// command 30007. Failures show the msg with no listener.
			case 30006:
				String dataDating = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject(dataDating);
					String returnCode = json.getString("return_code");
					
					if(returnCode.equals("S000")) {
						String heart		= json.getString("heart");
						
						myApplication.writeMyHeart(heart);
						
						if(!json.isNull("msg")) {
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, MemberProfileActivity.this, jsonMsg, 4014);
						}
					} else {
						if(!json.isNull("msg")) {
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, null, jsonMsg, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(dataDating);
				}
				
				break;
			// Reply to accept or refuse. On success the heart balance is saved and the profile
			// reload starts before messages is read; messages is required for every return code,
			// so a reply without it ends in the catch. Each message object opens its own dialog in
			// array order.
			case 30008:		// 좋아요 응답
					String dataReply = msg.getData().getString("data");
					
					try {
						JSONObject json = new JSONObject(dataReply);
						String returnCode = json.getString("return_code");
						
						if(returnCode.equals("S000")) {
							String heart		= json.getString("heart");
							
							myApplication.writeMyHeart(heart);
							
							// 다시 요청
							requestList();
						}
						
						// 응답 완료시 메세지 리스트가 넘어옴
						JSONArray jsonMsgs = json.getJSONArray("messages");
						
						for(int index = 0; index < jsonMsgs.length(); index++) {
							JSONObject jsonMsg = jsonMsgs.getJSONObject(index);
							MessageManager.getInstance().show(MemberProfileActivity.this, null, jsonMsg, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						myApplication.sendErrorLog(dataReply);
					}
					
					break;
			// Reply to the second like request from onClickYes 4014. On success the msg dialog
			// uses return type 4015, whose OK or Yes button reloads the profile.
			case 30007:
				String dataPay = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject(dataPay);
					String returnCode = json.getString("return_code");
					
					if(returnCode.equals("S000")) {
						String heart		= json.getString("heart");
						
						myApplication.writeMyHeart(heart);
						
						if(!json.isNull("msg")) {
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, MemberProfileActivity.this, jsonMsg, 4015);
						}
					} else {
						if(!json.isNull("msg")) {
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, null, jsonMsg, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(dataPay);
				}
				
				break;
			// Reply to tapping a locked photo (flag Y). On success the msg dialog uses return type
			// 4016, whose Yes sends the second unlock request for photoIdx under command 30010.
			case 30009:
				String dataPhotoPay = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject(dataPhotoPay);
					String returnCode = json.getString("return_code");
					
					if(returnCode.equals("S000")) {
						String heart		= json.getString("heart");
						
						myApplication.writeMyHeart(heart);
						
						if(!json.isNull("msg")) {
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, MemberProfileActivity.this, jsonMsg, 4016);
						}
					} else {
						if(!json.isNull("msg")) {
							JSONObject jsonMsg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberProfileActivity.this, null, jsonMsg, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(dataPhotoPay);
				}
				
				break;
			// Reply to the second unlock request: on S000 the balance is saved and the profile
			// reloaded, so photoSet redraws the photo without its overlay once the server marks it
			// unlocked; the msg is shown either way.
			case 30010:
				String dataPhotoPayRetry = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject(dataPhotoPayRetry);
					String returnCode = json.getString("return_code");
					
					if(returnCode.equals("S000")) {
						String heart		= json.getString("heart");
						
						myApplication.writeMyHeart(heart);
						
						requestList();
					}
					
					if(!json.isNull("msg")) {
						JSONObject jsonMsg = json.getJSONObject("msg");
						MessageManager.getInstance().show(MemberProfileActivity.this, null, jsonMsg, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(dataPhotoPayRetry);
				}
				
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_profile);
		
		myApplication = SuperApplication.getInstance();
		// The callback is set before any request is sent, so the first profile reply from
		// requestList below has a receiver.
		httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
        
		// 화면캡쳐 방지
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	   
	   btnBack = (ImageButton)findViewById(R.id.btnBack);
	   btnBack.setOnClickListener(this);
	   
	   btnReport = (ImageButton)findViewById(R.id.btnReport);
	   btnReport.setOnClickListener(this);
	   
	   // 설명
	   layoutDes = (RelativeLayout)findViewById(R.id.layoutDes);
	   txtDescription = (TextView)findViewById(R.id.txtDescription);
	   
	   // 기본
	   txtNick = (TextView)findViewById(R.id.txtNick);
	   txtAgeRegion = (TextView)findViewById(R.id.txtAgeRegion);
	   txtJob = (TextView)findViewById(R.id.txtJob);
	   
	   txtHeightBody = (TextView)findViewById(R.id.txtHeightBody);
	   txtStyle = (TextView)findViewById(R.id.txtStyle);
	   
	   txtDrinkSmoke = (TextView)findViewById(R.id.txtDrinkSmoke);
	   txtReligion = (TextView)findViewById(R.id.txtReligion);
	   txtBlood = (TextView)findViewById(R.id.txtBlood);
	   
	   // 사진
	   layoutPhoto = (RelativeLayout)findViewById(R.id.layoutPhoto);
	   
	   // The large photo and slots 1 to 6 share onClick; each tap reads the uid, url and lock tags
	   // that photoSet stored on the view.
	   imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
	   imgPhoto.setOnClickListener(this);
	   
	   imgPhoto1 = (ImageView)findViewById(R.id.imgPhoto1);
	   imgPhoto1.setOnClickListener(this);
	   
	   imgPhoto2 = (ImageView)findViewById(R.id.imgPhoto2);
	   imgPhoto2.setOnClickListener(this);
	   
	   imgPhoto3 = (ImageView)findViewById(R.id.imgPhoto3);
	   imgPhoto3.setOnClickListener(this);
	   
	   imgPhoto4 = (ImageView)findViewById(R.id.imgPhoto4);
	   imgPhoto4.setOnClickListener(this);
	   
	   imgPhoto5 = (ImageView)findViewById(R.id.imgPhoto5);
	   imgPhoto5.setOnClickListener(this);
	   
	   imgPhoto6 = (ImageView)findViewById(R.id.imgPhoto6);
	   imgPhoto6.setOnClickListener(this);
	   
	   // 좋아요 등록
	   layoutLike = (RelativeLayout)findViewById(R.id.layoutLike);
	   
	   btnLike = (ImageButton)findViewById(R.id.btnLike);
	   btnLike.setOnClickListener(this);
	   
	   // 좋아요 응답
	   layoutReponseLike = (LinearLayout)findViewById(R.id.layoutReponseLike);
	   
	   btnRefuse = (ImageButton)findViewById(R.id.btnRefuse);
	   btnRefuse.setOnClickListener(this);
	   
	   btnAccept = (ImageButton)findViewById(R.id.btnAccept);
	   btnAccept.setOnClickListener(this);
	   
	   // 매력평가
	   layoutEstimate = (RelativeLayout)findViewById(R.id.layoutEstimate);
	   
	   // Stars react to taps only while starOn has not disabled them.
	   imgRating1 = (ImageView)findViewById(R.id.imgRating1);
	   imgRating1.setOnClickListener(this);
	   
	   imgRating2 = (ImageView)findViewById(R.id.imgRating2);
	   imgRating2.setOnClickListener(this);
	   
	   imgRating3 = (ImageView)findViewById(R.id.imgRating3);
	   imgRating3.setOnClickListener(this);
	   
	   imgRating4 = (ImageView)findViewById(R.id.imgRating4);
	   imgRating4.setOnClickListener(this);
	   
	   imgRating5 = (ImageView)findViewById(R.id.imgRating5);
	   imgRating5.setOnClickListener(this);
	   
	   // 상대방 고유Uid
	   userUid = getIntent().getStringExtra(KEY_UID);
	   preLayer = getIntent().getIntExtra(KEY_PRE, 0);
	   
	   questionIdx = getIntent().getIntExtra(KEY_QUESTION, 0);
	   dataType = getIntent().getStringExtra(KEY_DATATYPE);
	   
	   // Called last, after every view is bound, because the profile reply handler writes to those
	   // views.
	   requestList();
	}
	
	/**
	 * Loads the profile with the fixed N flag and the current preLayer, questionIdx and dataType;
	 * the reply is handled under command 30004. Reused after successful actions so the screen
	 * reflects the server's state.
	 */
	protected void requestList() {
		String valueDating = WebDataObject.profileOpen(myApplication.readMemberUid(), userUid, "N", preLayer, questionIdx, dataType);
		httpManager.sendRequest(WebProtocol.getMemberUrl(MemberProfileActivity.this), valueDating, 30004);
	}
	
	/**
	 * Sends the rating with a fixed 0 argument; the reply, command 40002, reloads the profile on
	 * success.
	 */
	protected void sendScore(int score) {
		String valueFirst = WebDataObject.sendFirstAction(myApplication.readMemberUid(), userUid, "0", score);
		httpManager.sendRequest(WebProtocol.getFirstUrl(MemberProfileActivity.this), valueFirst, 40002);
	}
	
	@Override
	public void onClick(View v) {
		String value = "";
		
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			// Set after finish so the closing uses the slide-to-right animation pair.
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			
			break;
		case R.id.btnReport:		// 신고하기
			Intent intentReport = new Intent(this, ReportActivity.class);
			intentReport.putExtra("KEY_TARGET", userUid);
			startActivity(intentReport);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			
			break;
		case R.id.btnLike:		// 좋아요 등록
			// First like request with flag Y, carrying heartcode and questionIdx from the last
			// profile reply; the reply under 30006 asks for confirmation before the second step.
			value = WebDataObject.sendLike(myApplication.readMemberUid(), userUid, "Y", heartcode, questionIdx, preLayer);
			httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30006);
			
			break;
		case R.id.btnRefuse:		// 좋아요 거부
			// Refuse and accept differ only in the N or Y reply flag and share command 30008.
			value = WebDataObject.sendReply(myApplication.readMemberUid(), userUid, "N");
			httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30008);
			
			break;
		case R.id.btnAccept:		// 좋아요 수락
			value = WebDataObject.sendReply(myApplication.readMemberUid(), userUid, "Y");
			httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30008);
			
			break;
		case R.id.imgRating1:
			// Stored now because the dialog reports only its return type; sendScore reads
			// ratingValue when the user confirms.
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
		case R.id.imgPhoto:
			// Unlike slots 2 to 6, the large photo and slot 1 open the slider whenever the lock
			// tag is not Y, even before photoSet has set any tags; both pass 1 because photoSet
			// puts the same main photo in both views.
			String imgUid1 = (String)imgPhoto.getTag(R.string.image_idx);
			String imgLock1 = (String)imgPhoto.getTag(R.string.image_lock);
			
			// A locked photo starts the unlock flow instead: photoIdx remembers the uid for the
			// confirmation step and the first request goes out with flag Y under 30009.
			if(imgLock1 != null && imgLock1.equals("Y")) {
				photoIdx = imgUid1;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid1);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				showImage(1);
			}
			
			break;
		case R.id.imgPhoto1:
			String imgUid11 = (String)imgPhoto1.getTag(R.string.image_idx);
			String imgLock11 = (String)imgPhoto1.getTag(R.string.image_lock);
			
			if(imgLock11 != null && imgLock11.equals("Y")) {
				photoIdx = imgUid11;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid11);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				showImage(1);
			}
			
			break;
		case R.id.imgPhoto2:
			String imgUid2 = (String)imgPhoto2.getTag(R.string.image_idx);
			String imgLock2 = (String)imgPhoto2.getTag(R.string.image_lock);
			
			if(imgLock2 != null && imgLock2.equals("Y")) {
				photoIdx = imgUid2;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid2);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				// Opens the slider only for a slot photoSet filled with a positive uid; an empty
				// slot has a null tag and the tap does nothing.
				if(imgUid2 != null && Integer.parseInt(imgUid2) > 0) {
					showImage(2);
				}
			}
			
			break;
		case R.id.imgPhoto3:
			String imgUid3 = (String)imgPhoto3.getTag(R.string.image_idx);
			String imgLock3 = (String)imgPhoto3.getTag(R.string.image_lock);
			
			if(imgLock3 != null && imgLock3.equals("Y")) {
				photoIdx = imgUid3;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid3);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				if(imgUid3 != null && Integer.parseInt(imgUid3) > 0) {
					showImage(3);
				}
			}
			
			break;
		case R.id.imgPhoto4:
			String imgUid4 = (String)imgPhoto4.getTag(R.string.image_idx);
			String imgLock4 = (String)imgPhoto4.getTag(R.string.image_lock);
			
			if(imgLock4 != null && imgLock4.equals("Y")) {
				photoIdx = imgUid4;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid4);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				if(imgUid4 != null && Integer.parseInt(imgUid4) > 0) {
					showImage(4);
				}
			}
			
			break;
		case R.id.imgPhoto5:
			String imgUid5 = (String)imgPhoto5.getTag(R.string.image_idx);
			String imgLock5 = (String)imgPhoto5.getTag(R.string.image_lock);
			
			if(imgLock5 != null && imgLock5.equals("Y")) {
				photoIdx = imgUid5;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid5);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				if(imgUid5 != null && Integer.parseInt(imgUid5) > 0) {
					showImage(5);
				}
			}
			
			break;
		case R.id.imgPhoto6:
			String imgUid6 = (String)imgPhoto6.getTag(R.string.image_idx);
			String imgLock6 = (String)imgPhoto6.getTag(R.string.image_lock);
			
			if(imgLock6 != null && imgLock6.equals("Y")) {
				photoIdx = imgUid6;
				value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "Y", imgUid6);
				httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30009);
			} else {
				if(imgUid6 != null && Integer.parseInt(imgUid6) > 0) {
					showImage(6);
				}
			}
			
			break;
		}
	}
	
	/**
	 * Recreates the dialog on each call, dismissing any earlier one, so only one confirmation is
	 * on screen. Return type 4052 sends ratingValue from onClickYes; cancelling sends nothing,
	 * since onClickNo is empty, and the stars stay active.
	 */
	protected void showDialogEstimate() {
		if(noticeDialog == null) {
			noticeDialog = new SuperNoticeDialog(this);
		} else {
			noticeDialog.dismiss();
			
			noticeDialog = new SuperNoticeDialog(this);
		}
		
		noticeDialog.setDialogType(2);
		noticeDialog.setOnNoticeListener(this);
		noticeDialog.setReturnType(4052);
		
		noticeDialog.setTxtTitle("매력평가");
		noticeDialog.setMessage("확인을 누르면 매력 평가가 완료됩니다.");
		noticeDialog.setSubMessage("* 완료된 매력평가는 수정할 수 없습니다.");
		
		noticeDialog.show();
	}
	
	/**
	 * Builds the slider list from slots 1 to 6, skipping the large photo, which repeats slot 1.
	 * Only slots whose uid, url and lock tags are all set and whose lock is N are included; the
	 * tapped slot's url goes first and the rest keep slot order. Example: slots 1, 2 and 3
	 * unlocked, tap slot 3, list is url3, url1, url2. An error while reading tags ends the loop,
	 * but the slider still opens with what was collected.
	 */
	protected void showImage(int idx) {
		ImageView img = null;
		ArrayList<String> listImages = new ArrayList<String>();
		
		try {
			// 이미지들을 모은다
			for(int index=1; index < 7; index++) {
				switch(index) {
				case 1:
					img = imgPhoto1;
					
					break;
				case 2:
					img = imgPhoto2;
					
					break;
				case 3:
					img = imgPhoto3;
					
					break;
				case 4:
					img = imgPhoto4;
					
					break;
				case 5:
					img = imgPhoto5;
					
					break;
				case 6:
					img = imgPhoto6;
					
					break;
				}
				
				String uidImage = (String)img.getTag(R.string.image_idx);
				String urlImage = (String)img.getTag(R.string.image_url);
				String lockImage = (String)img.getTag(R.string.image_lock);
				
				if(uidImage != null && urlImage != null && lockImage != null && lockImage.equals("N")) {
					if(idx == index) {
						listImages.add(0, urlImage);
					} else {
						listImages.add(urlImage);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intentSlider = new Intent(this, ImageSliderActivity.class);
		intentSlider.putStringArrayListExtra(ImageSliderActivity.KEY_IMAGES, listImages);
		startActivity(intentSlider);
		overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	}
	
	// 사진 셋트
	protected void photoSet(JSONArray array) {
		try {
			int index = 0;
			int subIndex = 0;		// 대표이미지를 제외한 이미지 순번
			
			// One transformation shared by every photo: rounded 10 dp corners with a transparent 3
			// dp border.
			Transformation transformation = new RoundedTransformationBuilder()
				.borderColor(Color.TRANSPARENT)
				.borderWidthDp(3)
				.cornerRadiusDp(10)
				.oval(false)
				.build();
			
			for(index=0; index < array.length(); index++) {
				JSONObject object = array.getJSONObject(index);
				
				String uidImage = object.getString("idx");
				String urlImage = object.getString("url");
				String master = object.getString("flag");
				String lockImage = object.getString("lock");
				
				// 대표이미지 처리 (하단 이미지를 여기에 표시)
				if(master.equals("F")) {
					// 전체이미지
					Picasso.with(this)
					.load(Uri.parse(urlImage))
					.fit()
					.transform(transformation)
					.into(imgPhoto);
					
					imgPhoto.setTag(R.string.image_idx, uidImage);
					imgPhoto.setTag(R.string.image_url, urlImage);
					imgPhoto.setTag(R.string.image_flag, master);
					imgPhoto.setTag(R.string.image_lock, lockImage);
					
					// 하단 대표 이미지 표시됨
					Picasso.with(this)
					.load(Uri.parse(urlImage))
					.fit()
					.transform(transformation)
					.into(imgPhoto1);
					
					imgPhoto1.setTag(R.string.image_idx, uidImage);
					imgPhoto1.setTag(R.string.image_url, urlImage);
					imgPhoto1.setTag(R.string.image_flag, master);
					imgPhoto1.setTag(R.string.image_lock, lockImage);
				}
				
				// 나머지 이미지 처리
				else {
					ImageView imgTarget = null;
					
					switch(subIndex) {
					case 0:
						imgTarget = imgPhoto2;
						
						break;
					case 1:
						imgTarget = imgPhoto3;
						
						break;
					case 2:
						imgTarget = imgPhoto4;
						
						break;
					case 3:
						imgTarget = imgPhoto5;
						
						break;
					case 4:
						imgTarget = imgPhoto6;
						
						break;
					}
					
					if(imgTarget != null) {
						// 잠금이면 표시
						if(lockImage.equals("Y")) {
							Picasso.with(this)
							.load(Uri.parse(urlImage))
							.fit()
							.transform(transformation)
							.transform(new PicassoOverlayTransform(this, R.drawable.bg__rock_s))
							.into(imgTarget);
							
						} else {
							Picasso.with(this)
							.load(Uri.parse(urlImage))
							.fit()
							.transform(transformation)
							.into(imgTarget);
						}
						
						imgTarget.setTag(R.string.image_idx, uidImage);
						imgTarget.setTag(R.string.image_url, urlImage);
						imgTarget.setTag(R.string.image_flag, master);
						imgTarget.setTag(R.string.image_lock, lockImage);
					}
					
					subIndex++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns all five stars off and re-enables them; called before starOn so stars from an earlier
	 * reply don't stay lit.
	 */
	protected void starOff() {
		imgRating1.setImageResource(R.drawable.icon_grade_off);
		imgRating2.setImageResource(R.drawable.icon_grade_off);
		imgRating3.setImageResource(R.drawable.icon_grade_off);
		imgRating4.setImageResource(R.drawable.icon_grade_off);
		imgRating5.setImageResource(R.drawable.icon_grade_off);
		
		imgRating1.setEnabled(true);
		imgRating2.setEnabled(true);
		imgRating3.setEnabled(true);
		imgRating4.setEnabled(true);
		imgRating5.setEnabled(true);
	}
	
	/**
	 * Lights stars 1 to selected, then disables all five so the rating can't be sent again; 0
	 * returns early and leaves them enabled for the first rating. A value above 5 ends on the
	 * fifth star because imgRating keeps its last assignment.
	 */
	protected void starOn(int selected) {
		if(selected == 0) {
			return;
		}
		
		ImageView imgRating = null;
		
		for(int index=1; index <= selected; index++) {
			switch(index) {
			case 1:
				imgRating = imgRating1;
				
				break;
			case 2:
				imgRating = imgRating2;
				
				break;
			case 3:
				imgRating = imgRating3;
				
				break;
			case 4:
				imgRating = imgRating4;
				
				break;
			case 5:
				imgRating = imgRating5;
				
				break;
			}
			
			if(imgRating != null) {
				imgRating.setImageResource(R.drawable.icon_grade_on);
			}
		}
		
		imgRating1.setEnabled(false);
		imgRating2.setEnabled(false);
		imgRating3.setEnabled(false);
		imgRating4.setEnabled(false);
		imgRating5.setEnabled(false);
	}
	
	@Override
	public void onJsonResult_HTTP(String result, int cmd) {
    	Message message = m_Handler.obtainMessage();
        message.what = cmd;
        
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        message.setData(bundle);
   
        m_Handler.sendMessage(message);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int returnType) {
		switch(returnType) {
		case 4015:
			requestList();
			
			break;
		}
	}

	@Override
	public void onClickYes(int returnType) {
		String value = "";
		
		switch(returnType) {
		case 4014:
			value = WebDataObject.sendLike(myApplication.readMemberUid(), userUid, "N", heartcode, questionIdx, preLayer);
			httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30007);
			
			break;
		case 4016:
			value = WebDataObject.photoPay(myApplication.readMemberUid(), userUid, "N", photoIdx);
			httpManager.sendRequest(WebProtocol.getDatingUrl(MemberProfileActivity.this), value, 30010);
			
			break;
		case 4052:
			sendScore(ratingValue);
			
			break;
		case 4015:
			requestList();
			
			break;
		}
	}

	@Override
	public void onClickNo(int returnType) {
		
	}
}
