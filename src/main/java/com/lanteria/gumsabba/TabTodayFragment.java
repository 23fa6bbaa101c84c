/*
 * Shows the daily list of matched member cards fetched from the dating endpoint and turns taps on
 * those cards into follow-up server requests. requestList posts request 30000, and HttpManager
 * hands each reply to onJsonResult_HTTP, which wraps it in a Message whose what is the request
 * code. m_Handler's switch then parses the reply according to that code. A 30000 reply rebuilds
 * the adapter; taps send 30004, 30005 or 30001, and dialog answers in onClickYes and onClickNo
 * continue those chains (4006 leads to 30002, which reloads through loadingTask). Fields such as
 * profileCardItem, cardBackPosition, datingType and the event fields carry state from a request to
 * its later reply or dialog answer.
 */
package com.lanteria.gumsabba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabTodayFragment extends Fragment implements AdapterView.OnItemClickListener, IHttpCallback, INoticeDialogListener, ITodayDatingListener{

	/**
	 * App-wide store for the member uid, heart count, refresh flag, event times and next layer; it
	 * is only assigned in onCreateView, so every method that uses it needs the view to have been
	 * created first.
	 */
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	private TodayDatingAdapter todayDatingAdapter = null;
	private ListView listView = null;
	/**
	 * Only ever set to "again", when a pay card is tapped; replies 30001 and 30002 check it to
	 * choose next layer 4006 or 4012, and onClickYes 4006 reuses it as the type in the second
	 * payDating request.
	 */
	private String datingType="";
	private ProgressDialog progressDialog = null;
	/**
	 * Set when a closed card (type 1) is tapped, so the 30005 reply can rewrite that adapter item
	 * in place; -1 means no such card has been tapped.
	 */
	private int cardBackPosition = -1;
	private View cardBackView = null;
	/**
	 * The card whose open was requested with 30004; read when that reply, or a later yes on dialog
	 * 4013, opens the profile screen.
	 */
	private TodayDatingCard profileCardItem = null;
	private IMemberStatus memberStatusListener = null;
	private RelativeLayout layoutFail = null;
	private TextView txtFailDesc = null;
	/**
	 * Kept as a string from the event message and parsed with Integer.valueOf in onClickYes 4061,
	 * so it must hold an integer string by then.
	 */
	private String eventNextLayer = "0";
	/**
	 * Also serves as the key under which onClickNo stores the dismissal time that showEventMsg
	 * later reads.
	 */
	private String eventMsgType = "";
	/**
	 * Number of days, as a string, before a dismissed event dialog may show again; "0" means it is
	 * shown every time.
	 */
	private String eventShowFlag = "";
	/**
	 * Created on the first event message and reused afterwards, so its listener and return type
	 * 4061 are set only once.
	 */
	private SuperNoticeDialog eventNoticeDialog = null;
	
	public static TabTodayFragment newInstance() {
		TabTodayFragment f = new TabTodayFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Order matters: the tracker is told about the screen, the layout is inflated, the
		// adapter, fail layout and list are wired, and only then is the list requested, so the
		// list reloads every time the view is created.
		myApplication = SuperApplication.getInstance();
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("소개팅");
        t.send(new HitBuilders.AppViewBuilder().build());
        
		View view = inflater.inflate(R.layout.fragment_tab_today, container, false);
		
		Typeface tf = MatrixUtil.changeFont(getActivity());
		
		// This fragment is registered as the adapter's dating listener, so time-over callbacks
		// arrive in onTodayDatingTimeOver.
		todayDatingAdapter = new TodayDatingAdapter(getActivity(), android.R.layout.list_content);
		todayDatingAdapter.setOnDatingCardListener(this);
		
		layoutFail = (RelativeLayout) view.findViewById(R.id.layoutFail);
		txtFailDesc = (TextView) view.findViewById(R.id.txtFailDesc);
		txtFailDesc.setTypeface(tf);
		
        listView = (ListView)view.findViewById(R.id.pulltoList);
        listView.setAdapter(todayDatingAdapter);
        listView.setOnItemClickListener(this);
        
        // Replies come back through onJsonResult_HTTP, tagged with the request code given to
        // sendRequest.
        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);
        
        // Called last because requestList depends on both the adapter and httpManager.
        requestList();
         
		return view;
	}
	
	// 오늘의 소개팅 목록 가져오기
	public void requestList(){
		try {
 			// Empties the list while the reply is pending; the 30000 handler clears it again
 			// before refilling, so a second reply cannot leave duplicate cards.
 			if(todayDatingAdapter.getCount()>0) todayDatingAdapter.clear();
			// Posts act "g_lists" with the member uid; the code 30000 selects the list-building
			// case in m_Handler.
			String postedParams = WebDataObject.customParamsActAndUid("g_lists", myApplication.readMemberUid());
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), postedParams, 30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
 	// 프로필 카드 클릭 시 이벤트 처리
	@Override
	public void onItemClick(AdapterView<?> adapteriew, View view, int position,
			long id) {

		// The card type decides the action: 0 opens a profile, 1 reopens a closed card, and 2 pays
		// for more matches; types 3, 4 and 5 do nothing on tap.
		TodayDatingCard item = todayDatingAdapter.getItem(position);
		
		if(item.getCardType() == 0) {					// 오픈상태 프로필카드 눌렀을 경우
			
			// An open card with pay type "P" goes straight to the profile screen without a server
			// call; every other type-0 card first asks the server to open it.
			if(item.isOpen() && item.getPayType().equals("P")) {
				// 프로필이 열려 있고 결제 타입이 P인 경우 바로 프로필 상세로 이동
				Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
				intent.putExtra("KEY_UID", item.getUid());
				intent.putExtra("KEY_PRE", 1);
				intent.putExtra("KEY_QUESTION", 0);
				intent.putExtra("KEY_DATATYPE", item.getDatingType());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);	
			}
			else {
				// C그레이드의 경우 목록 갱신 플래그를 설정한다
				if(item.getGrade() == 3) {
					myApplication.writeRefreshList(true);
				}
				
				// 프로필카드 오픈 요청
				profileCardItem = item;
				String postedParams = WebDataObject.profileOpen(myApplication.readMemberUid(), item.getUid(), "Y", 1, 0, item.getDatingType());
				httpManager.sendRequest(WebProtocol.getMemberUrl(getActivity()), postedParams, 30004);	
			}
		}
		else if(item.getCardType() == 1){				// 당일권(종료)상태 프로필카드 눌렀을 경우

			// Remembered so that the 30005 reply knows which adapter item to rewrite.
			cardBackPosition = position;
			cardBackView = view;
			
			// Maps the numeric grade back to a letter: 1 gives "A", 2 gives "B", and any other
			// value, including an unset grade, gives "C".
			String grade = "";
			if(item.getGrade() == 1) grade = "A";
			else if(item.getGrade() == 2) grade = "B";
			else grade = "C";
				
			// 당일권 목록 오픈 요청
			String postedParams = WebDataObject.datingListOpen(myApplication.readMemberUid(), grade);
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), postedParams, 30005);
		}
		else if(item.getCardType() == 2){				// 패어카드 눌렀을 경우
			
			datingType = "again";
			
			// 패어카드 결제 요청
			String postedParams = WebDataObject.payDating(myApplication.readMemberUid(), "Y",datingType);
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), postedParams, 30001);
		}
	}
	
	// 시간이 만료되었을 경우 5초 후 소개팅 목록 새로고침
	@Override
	public void onTodayDatingTimeOver() {
		
		try{
			
			// Pauses the calling thread for 5 seconds and then reloads the list.
			SystemClock.sleep(5000);
			
			requestList();
			
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 * msg.what is either an HTTP request code or 1001, the internal retry code, and each case
	 * reads the reply text from the "data" bundle entry.
	 */
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				
				switch(msg.what){
				case 30000:		// 1. 메인 카드 불러오기
					
				 	String result = msg.getData().getString("data");
					
				 	// Defaults to "1", so a reply that fails to parse before the status is read
				 	// still ends in the empty-list retry in the finally block.
				 	String user_status="1";
					
				 	try {

			    		JSONObject jsonObject = new JSONObject(result);
		            	
		            	String retCode = jsonObject.getString("return_code");
		            	
		    			// Non-S000 replies skip parsing but still reach the lines that show the
		    			// list; because requestList already emptied the adapter, the finally block
		    			// then sees 0 cards with status "1" and schedules a retry.
		    			if(retCode.equals("S000")){

		            		if(!jsonObject.isNull("heart")){
			            		String strHeart = jsonObject.getString("heart");
			            		myApplication.writeMyHeart(strHeart);
			            	}
			            	
			            	if(!jsonObject.isNull("msg")){
			            		JSONObject objMsg = jsonObject.getJSONObject("msg");
			            		// Passing 0 as the next layer means this message starts no
			            		// follow-up step.
			            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, 0);
			            	}
			            	
			            	if(!jsonObject.isNull("event_msg")){
			            		JSONObject objEventMsg = jsonObject.getJSONObject("event_msg");
			            		showEventMsg(objEventMsg);
			            	}

			            	// getString throws when user_status is missing, which skips the list
			            	// build and falls to the catch with the status still "1".
			            	user_status = jsonObject.getString("user_status");	
			            	
			            	// 네비게이션 새 소식 표시 여부(메뉴, 소개팅, 채팅)
		            		JSONObject objMenuNew = jsonObject.getJSONObject("menu_new");
		            		String nav_menu = objMenuNew.getString("menu");
		            		String nav_dating = objMenuNew.getString("dating");
		            		String nav_chat = objMenuNew.getString("chat");
		            		
    	            		if(memberStatusListener!=null){
    	            			boolean menu=false; boolean dating=false; boolean chat=false;
    	            			if(nav_menu.equals("Y")) menu=true;
    	            			if(nav_dating.equals("Y")) dating=true;
    	            			if(nav_chat.equals("Y")) chat=true;
    	            			
    	            			// For example, status "6" with a null lists gives "61". This is
    	            			// only computed while a listener is set, and getJSONArray below
    	            			// then throws, leaving the list empty; because the status is not
    	            			// "1", no retry follows.
    	            			if(jsonObject.isNull("lists") && user_status.equals("6")) user_status += "1";		// 목록이 없는 경우 별도 상태로 분기
    	            			memberStatusListener.onMemberStatus(user_status, menu, dating, chat);
    	            		}
    	            		
							
		            		todayDatingAdapter.clear();
		            		
	            			JSONArray arrDatingLists = jsonObject.getJSONArray("lists");
	            		    // Each group adds, in order: a title card (type 3) if list_type is
	            		    // "title", one card per dating_user, a pay card (type 2) if
	            		    // again_dating is "Y", and a refresh card (type 4). For example, a
	            		    // titled group with 2 users and again_dating "Y" yields 3, x, x, 2, 4,
	            		    // which is five cards.
	            		    for (int i = 0; i < arrDatingLists.length(); i++) {

		            			JSONObject objDatingLists = arrDatingLists.getJSONObject(i);
	            			    
		            			String list_type = objDatingLists.getString("list_type");
		            			String dating_type = objDatingLists.getString("dating_type");
		            			String again_dating = "N";
		            			if(!objDatingLists.isNull("again_dating")) again_dating = objDatingLists.getString("again_dating");
		            			
		            			if(list_type.equals("title")){										// 제목정보
		            				String title = objDatingLists.getString("title");
		            				String remainTime = objDatingLists.getString("remain_time");
		            				
		            				TodayDatingCard fld = new TodayDatingCard();
									fld.setCardType(3);
									fld.setCardTitle(title);
									fld.setCardRemainTime(remainTime);
									todayDatingAdapter.add(fld);
		            			}
		            			
		            			JSONArray arrTodayDatingList = objDatingLists.getJSONArray("dating_user"); 	
		            			
		            			for (int j = 0; j < arrTodayDatingList.length(); j++) {

		            				// 정보 읽어오기
		        					String data_idx="", uid="", nickname="", region="", age="", body="", bloodType="", religion="", profile_url="";
		        					String grade="", status="", hide="", d_day="", open="", closed="", date="", sanction="";
		        					
	
		            				JSONObject objTodayDating = arrTodayDatingList.getJSONObject(j);

		            				if(!objTodayDating.isNull("dating_idx"))
		            					data_idx = objTodayDating.getString("dating_idx");
		            				if(!objTodayDating.isNull("useridx"))
		            					uid = objTodayDating.getString("useridx");
		            				if(!objTodayDating.isNull("nickname"))
		            					nickname = objTodayDating.getString("nickname");
		            				if(!objTodayDating.isNull("addr"))
		            					region = objTodayDating.getString("addr");
		            				if(!objTodayDating.isNull("age"))
		            					age = objTodayDating.getString("age");
		            				if(!objTodayDating.isNull("body"))
		            					body = objTodayDating.getString("body");
		            				if(!objTodayDating.isNull("blood"))
		            					bloodType = objTodayDating.getString("blood");
		            				if(!objTodayDating.isNull("religion"))
		            					religion = objTodayDating.getString("religion");	
		            				if(!objTodayDating.isNull("grade"))
		            					grade = objTodayDating.getString("grade");
		            				if(!objTodayDating.isNull("status"))
		            					status = objTodayDating.getString("status");
		            				if(!objTodayDating.isNull("photo"))
		            					profile_url = objTodayDating.getString("photo");
		            				if(!objTodayDating.isNull("d-day"))
		            					d_day = objTodayDating.getString("d-day");
		            				if(!objTodayDating.isNull("open"))
		            					open = objTodayDating.getString("open");
		            				if(!objTodayDating.isNull("closed"))
		            					closed = objTodayDating.getString("closed");
		            				if(!objTodayDating.isNull("date"))
		            					date = objTodayDating.getString("date");
		            				if(!objTodayDating.isNull("hide"))
		            					hide = objTodayDating.getString("hide");
		            				if(!objTodayDating.isNull("sanction"))
		            					sanction = objTodayDating.getString("sanction");
		            				
	            					// 해당 카드 아이템
									TodayDatingCard item = new TodayDatingCard();
	            					
									// closed "Y" wins over sanction: a closed, sanctioned card is
									// type 1; otherwise sanction "Y" gives type 5 and anything
									// else gives type 0.
									if(closed.equals("Y")){
										item.setCardType(1);		// 당일권
									}else{
										if(sanction.equals("Y")){
											item.setCardType(5);	// 제재
										}else{
											item.setCardType(0);   
										}
										
									}
	            					item.setDatingType(dating_type);
									item.setIdx(data_idx);
	            					item.setUid(uid);
	            					item.setNickName(nickname);
        							item.setRegion(region);
		            				// Units are appended here for display, so these fields are
		            				// already formatted strings when the adapter receives them.
		            				item.setAge(age+"세");
		            				item.setBody(body+"체형");
		            				item.setBloodType(bloodType+"형");
		            				item.setReligion(religion);
		            				item.setProfileUrl(profile_url);
		            				item.setdDay(d_day);
		            				
		            				item.setDate(date);
		            				// An absent type becomes "", which fails the "P" check in
		            				// onItemClick, so tapping that card sends an open request.
		            				if(!objTodayDating.isNull("type")) item.setPayType(objTodayDating.getString("type"));
		            				else item.setPayType("");
		            				
		            				if(open.equals("Y")) item.setOpen(true);
									else item.setOpen(false);
									
									// Any grade other than A, B or C leaves setGrade uncalled, so
									// the card keeps its default grade.
									if(grade.equals("A")) item.setGrade(1);
									else if(grade.equals("B")) item.setGrade(2);
									else if(grade.equals("C")) item.setGrade(3);
									
									// Only "L" and "AL" set a like type; other statuses leave the
									// default.
									if(status.equals("L")) item.setLikeType(1);
									else if(status.equals("AL")) item.setLikeType(2);

									if(hide.equals("Y")) item.setHide(true);
									else item.setHide(false);
	            					
            						todayDatingAdapter.add(item);
		            				
		            			}
		            			
	            				// 패어카드 처리
	            				if(again_dating.equals("Y")){
	            					TodayDatingCard pdc = new TodayDatingCard();
		            				pdc.setCardType(2);
		            				todayDatingAdapter.add(pdc);
	            				}
	            				
	            				// 목록마다 새로고침 카드를 추가해준다
	            				TodayDatingCard tdc = new TodayDatingCard();
            					tdc.setCardType(4);				// 새로고침 카드
            					todayDatingAdapter.add(tdc);
		            			
		            		}
		    			}
	            		
	            		// Runs after any reply that parsed without an exception, whatever the
	            		// return code.
	            		todayDatingAdapter.notifyDataSetChanged();
            			listView.setVisibility(View.VISIBLE);
            			layoutFail.setVisibility(View.GONE);
				 		
				 	} catch (Exception e) {
				 		e.printStackTrace();
					}
		    		finally{
		    			
			            // 목록이 비어 있는 경우 실패 레이아웃 표시 후 5초 뒤 다시 요청
		    			if(user_status.equals("1") && todayDatingAdapter.getCount() == 0){

	    	            	listView.setVisibility(View.GONE);
	    	            	
		    				layoutFail.setVisibility(View.VISIBLE);
		    				
		    				Message m2 = m_Handler.obtainMessage();
		    	    		m2.what = 1001;
		    				m_Handler.sendMessageDelayed(m2, 5000);
		    			}
		    		}
			 		break;	
				case 1001:
					
					// Delayed retry posted by the 30000 case's finally block.
					requestList();
					
					break;
				// Reply to the first pay request. On success the heart count is saved and the
				// message is shown with next layer 4006 when datingType is "again", or 0
				// otherwise; 4006 is the code onClickYes handles by sending the second pay
				// request.
				case 30001 :							// 2. 결제(2패어링)
					
					String result30001 = msg.getData().getString("data");
						
				 	try {
	                	
			    		JSONObject jsonObject = new JSONObject(result30001);
			    		
		                String retCode=jsonObject.getString("return_code");
		                
		                // 메시지는 리턴코드와 상관없이 무조건 뿌려줌
		                if(retCode.equals("S000")){
		            
	                		if(!jsonObject.isNull("heart")){
			            		String strHeart = jsonObject.getString("heart");
			            		myApplication.writeMyHeart(strHeart);
			            	}
		                	
	                		if(!jsonObject.isNull("msg")){
			            		JSONObject objMsg = jsonObject.getJSONObject("msg");
			            		int nextLayer = 0;
			            		if(datingType.equals("again")) nextLayer = 4006;
			            		
			            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, nextLayer);
			            	}
		                	
		                }else{
		                	
	    	            	if(!jsonObject.isNull("msg")){
	    	            		JSONObject objMsg = jsonObject.getJSONObject("msg");
	    	            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, 0);
	    	            	}
		                }
				 		
			    	} catch (Exception e) {
			 			e.printStackTrace();
			 		}
			 		break;
				// Reply to the second pay request (sent from onClickYes 4006). On success the
				// message is shown with next layer 4012 when datingType is "again", and the list
				// is reloaded.
				case 30002:				// 3. 카드열기(메시지확인, 닫기)

					String result30002 = msg.getData().getString("data");
						
				 	try {
	                	
			    		JSONObject jsonObject = new JSONObject(result30002);
			    		
		                String retCode=jsonObject.getString("return_code");
		                
		                if(retCode.equals("S000")){
		            		
	                		if(!jsonObject.isNull("heart")){
			            		String strHeart = jsonObject.getString("heart");
			            		myApplication.writeMyHeart(strHeart);
			            	}
		                	
	                		if(!jsonObject.isNull("msg")){
			            		JSONObject objMsg = jsonObject.getJSONObject("msg");
			            		int nextLayer = 0;
			            		if(datingType.equals("again")) nextLayer = 4012;
			            		
			            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, nextLayer);
			            	}
	                		
	                		// 새로고침
		            		loadingTask();
		                }else{
		                	
	    	            	if(!jsonObject.isNull("msg")){
	    	            		JSONObject objMsg = jsonObject.getJSONObject("msg");
	    	            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, 0);
	    	            	}
		                }
				 		
			    	} catch (Exception e) {
			 			e.printStackTrace();
			 		}
			 		break;
				// Reply to a profile-open request. Unlike 30001 and 30002, the heart count is
				// saved before the return code is checked.
				case 30004:							// 4. 프로필 클릭 시

	            	String result30004 = msg.getData().getString("data");
					
					try {
	            		JSONObject jsonObject = new JSONObject(result30004);
		            	
		            	String retCode = jsonObject.getString("return_code");
		            	
	            		if(!jsonObject.isNull("heart")){
		            		String strHeart = jsonObject.getString("heart");
		            		myApplication.writeMyHeart(strHeart);
		            	}
		            	
		            	if(retCode.equals("S000")){
		            		
		            		// When the server sends a message, the profile opens only after a yes
		            		// on dialog 4013, handled in onClickYes; without a message it opens at
		            		// once.
		            		if(!jsonObject.isNull("msg")){
		            			JSONObject msgObj = jsonObject.getJSONObject("msg");
		            			MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, msgObj, 4013);
		            		}
		            		else{
								// 프로필 상세보기로 이동
								Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
								intent.putExtra("KEY_UID", profileCardItem.getUid());
								intent.putExtra("KEY_PRE", 1);
								intent.putExtra("KEY_QUESTION", 0);
								intent.putExtra("KEY_DATATYPE", profileCardItem.getDatingType());
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);									
		            		}
		            	}else{
		            			
        	            	if(!jsonObject.isNull("msg")){
        	            		JSONObject objMsg = jsonObject.getJSONObject("msg");
        	            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, 0);
        	            	}
		            	}
		            	
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            	
					break;
				// Reply to reopening a closed card. It rewrites the remembered adapter item in
				// place instead of reloading the whole list.
				case 30005:							// 5. 당일권 목록 클릭 시
					
	            	String result30005 = msg.getData().getString("data");
	            	
	            	try {
	            	
	            		JSONObject jsonObject = new JSONObject(result30005);
		            	
		            	String retCode = jsonObject.getString("return_code");

		            	if(!jsonObject.isNull("heart")){
		            		String strHeart = jsonObject.getString("heart");
		            		myApplication.writeMyHeart(strHeart);
		            	}
	            		
	            		if(retCode.equals("S000")){
			            	
			            	String dating_type = jsonObject.getString("dating_type");
			            	JSONObject objDatingUser = jsonObject.getJSONObject("dating_user");
			            	
	    					String data_idx="", uid="", nickname="", region="", age="", body="", bloodType="", religion="", profile_url="";
	    					String grade="", status="", hide="", d_day="", open="", closed="", date="", payType="";
			            	
		    				if(!objDatingUser.isNull("dating_idx"))
		    					data_idx = objDatingUser.getString("dating_idx");
		    				if(!objDatingUser.isNull("useridx"))
		    					uid = objDatingUser.getString("useridx");
		    				if(!objDatingUser.isNull("nickname"))
		    					nickname = objDatingUser.getString("nickname");
		    				if(!objDatingUser.isNull("addr"))
		    					region = objDatingUser.getString("addr");
		    				if(!objDatingUser.isNull("age"))
		    					age = objDatingUser.getString("age");
		    				if(!objDatingUser.isNull("body"))
		    					body = objDatingUser.getString("body");
		    				if(!objDatingUser.isNull("blood"))
		    					bloodType = objDatingUser.getString("blood");
		    				if(!objDatingUser.isNull("religion"))
		    					religion = objDatingUser.getString("religion");	
		    				if(!objDatingUser.isNull("grade"))
		    					grade = objDatingUser.getString("grade");
		    				if(!objDatingUser.isNull("status"))
		    					status = objDatingUser.getString("status");
		    				if(!objDatingUser.isNull("photo"))
		    					profile_url = objDatingUser.getString("photo");
		    				if(!objDatingUser.isNull("d-day"))
		    					d_day = objDatingUser.getString("d-day");
		    				if(!objDatingUser.isNull("open"))
		    					open = objDatingUser.getString("open");
		    				if(!objDatingUser.isNull("closed"))
		    					closed = objDatingUser.getString("closed");
		    				if(!objDatingUser.isNull("date"))
		    					date = objDatingUser.getString("date");
		    				if(!objDatingUser.isNull("type"))
		    					payType = objDatingUser.getString("type");
		    				if(!objDatingUser.isNull("hide"))
		    					hide = objDatingUser.getString("hide");
			            	
			            	// Only acts when a closed card was tapped earlier. The position and
			            	// view are not reset afterwards, so a later 30005 reply targets the
			            	// same position.
			            	if(cardBackPosition != -1 && cardBackView != null){
			            		TodayDatingCard item = todayDatingAdapter.getItem(cardBackPosition);

								// Here the type is only 1 or 0; the sanction field is not read in
								// this reply.
								if(closed.equals("Y")){
									item.setCardType(1);		// 닫힌카드
								}else{
									item.setCardType(0);    
								}
			            		
			            		item.setDatingType(dating_type);
								item.setIdx(data_idx);
		            			item.setUid(uid);
		        				item.setNickName(nickname);
		        				item.setRegion(region);
		        				item.setAge(age+"세");
		        				item.setBody(body+"체형");
		        				item.setBloodType(bloodType+"형");
		        				item.setReligion(religion);
		        				item.setProfileUrl(profile_url);
		        				item.setdDay(d_day);
		        				
		        				item.setDate(date);
		        				item.setPayType(payType);
		        				if(open.equals("Y")) item.setOpen(true);
								else item.setOpen(false);
								
								if(grade.equals("A")) item.setGrade(1);
								else if(grade.equals("B")) item.setGrade(2);
								else if(grade.equals("C")) item.setGrade(3);
								
								if(status.equals("L")) item.setLikeType(1);
								else if(status.equals("AL")) item.setLikeType(2);

								if(hide.equals("Y")) item.setHide(true);
								else item.setHide(false);
								
								// Needed because the item was changed in place and the adapter is
								// not otherwise told.
								todayDatingAdapter.notifyDataSetChanged();
			            	}
	            		}
	            		else{	
        	            	if(!jsonObject.isNull("msg")){
        	            		JSONObject objMsg = jsonObject.getJSONObject("msg");
        	            		MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, objMsg, 0);
        	            	}
	            		}
	            		
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}

					break;
				}
		}
	};
	
    /**
     * Shows a non-cancelable progress dialog on the UI thread, then after 1000 ms dismisses it and
     * requests the list again; the dialog blocks interaction during that gap.
     */
    protected void loadingTask() {

    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	    	
				progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
				progressDialog.setCancelable(false);
		    	progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		    	progressDialog.show();
		    	
		    	// Posted through m_Handler, so the delayed step runs on the handler's thread.
		    	m_Handler.postDelayed(new Runnable(){

				    @Override
				    public void run() {

				        // 1초 정도 딜레이를 준 후 프로그래스바를 종료하고 목록을 다시 요청한다.
				    	try{
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
				    		}
				    		requestList();
				    	}catch (Exception e) {
				    		e.printStackTrace();
						}
			    		
				    }
				}, 1000);
			}
    	});
    	
    }
    
	/**
	 * Reads the event fields, toasts desc1 and returns early for msg_type "error", and otherwise
	 * fills the single reused dialog. The dialog's return type 4061 routes its buttons to
	 * onClickYes and onClickNo, which rely on the eventNextLayer and eventMsgType values stored
	 * here.
	 */
	public void showEventMsg (JSONObject objEventMsg){
	
		String title = "";
		String buttonType = "";			String imgFlag = "";
		String msg1 = "";				String msg2 = "";
		String yesButton = "";
		String noButton = "";

		try{

			// msg_type is required; if it is missing, getString throws, the catch below swallows
			// it and no dialog is shown.
			eventMsgType = objEventMsg.getString("msg_type");
			if(!objEventMsg.isNull("button_type")) buttonType = objEventMsg.getString("button_type");
			if(!objEventMsg.isNull("title")) title = objEventMsg.getString("title");
			if(!objEventMsg.isNull("next_layer")) eventNextLayer = objEventMsg.getString("next_layer");
			if(!objEventMsg.isNull("img_flag")) imgFlag = objEventMsg.getString("img_flag");
			if(!objEventMsg.isNull("desc1")) msg1 = objEventMsg.getString("desc1");
			if(!objEventMsg.isNull("desc2")) msg2 = objEventMsg.getString("desc2");
			if(!objEventMsg.isNull("desc3")) msg2 = objEventMsg.getString("desc3");
			if(!objEventMsg.isNull("no")) yesButton = objEventMsg.getString("no");
			if(!objEventMsg.isNull("yes")) noButton	= objEventMsg.getString("yes");
			if(!objEventMsg.isNull("show_flag")) eventShowFlag = objEventMsg.getString("show_flag");
			
			if(eventMsgType.equals("error")){
				Toast.makeText(getActivity(), msg1, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(eventNoticeDialog == null){
				
				eventNoticeDialog = new SuperNoticeDialog(getActivity());		
	    		eventNoticeDialog.setOnNoticeListener(this);
	    		eventNoticeDialog.setReturnType(4061);
			}
    		
    		if(imgFlag.equals("1")) eventNoticeDialog.setImgIcon(true);
    		else eventNoticeDialog.setImgIcon(false);
    		
    		// button_type "1" gives a one-button dialog; any other value, including an absent one,
    		// gives the two-button type with custom button texts.
    		if(buttonType.equals("1"))
    			eventNoticeDialog.setDialogType(1);
    		else{
    			eventNoticeDialog.setDialogType(2);
    			eventNoticeDialog.setConfirmNoText(yesButton);
    			eventNoticeDialog.setConfirmYesText(noButton);
    		}
			
    		eventNoticeDialog.setTxtTitle(title);
			eventNoticeDialog.setMessage(Html.fromHtml(msg1));
    		eventNoticeDialog.setSubMessage(Html.fromHtml(msg2));
    		eventNoticeDialog.setSubMessage2(Html.fromHtml(""));
			
			// show_flag=0일 경우는 매번 보이게, 그 외에는 show_flag 일수가 지난 이후 다시 보이게
			if(eventShowFlag.equals("0")){
				// The isShowing check keeps a later 30000 reply from showing the same dialog a
				// second time while it is already open.
				if(!eventNoticeDialog.isShowing()) eventNoticeDialog.show();
			}
			else{
				
				long nShowBeforeTime = myApplication.readPayEventTime(eventMsgType);
				long nTimeInterval = System.currentTimeMillis() - nShowBeforeTime;
				
				if(nTimeInterval >= Long.valueOf(eventShowFlag) * (long)86400000){
					
	    			if(!eventNoticeDialog.isShowing()) eventNoticeDialog.show();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * The request code becomes msg.what and the body goes under "data", the key every handler case
	 * reads; posting through m_Handler moves processing onto the handler's thread.
	 */
	@Override
	public void onJsonResult_HTTP(String data, int requestType) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = requestType;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * The flag is cleared before reloading, so one C-grade tap causes exactly one reload on the
	 * next start.
	 */
	@Override
	public void onStart() {
	    super.onStart();

	    if(myApplication.readRefreshList()){
	    	myApplication.writeRefreshList(false);
	    	requestList();
	    }
	}

	/**
	 * Stops the adapter's remaining-time updates before the view it draws into is destroyed.
	 */
	@Override
	public void onDestroyView() {
	    todayDatingAdapter.stopRemainTime();
	    super.onDestroyView();
	}
	
	/**
	 * Code 804 posts an attendance confirmation tagged 10000; m_Handler has no case for 10000, so
	 * its reply is dropped by the switch.
	 */
	@Override
	public void onClickOk(int requestType) {
		if(requestType==804){
			String postedParams = WebDataObject.customParamsActAndUidAndType("check_ok", myApplication.readMemberUid(), "attend");
			httpManager.sendRequest(WebProtocol.getMainUrl(getActivity()), postedParams, 10000);
		}
	}

	@Override
	public void onClickYes(int requestCode) {
		
		// Yes on the message from reply 30004; opens the profile of the card saved in
		// profileCardItem.
		if(requestCode == 4013){
			
			// 프로필 상세보기로 이동
			Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
			intent.putExtra("KEY_UID", profileCardItem.getUid());
			intent.putExtra("KEY_PRE", 1);
			intent.putExtra("KEY_QUESTION", 0);
			intent.putExtra("KEY_DATATYPE", profileCardItem.getDatingType());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);					
		}
		else if(requestCode == 4006){			// 패어링카드 얻은 후 카드열기
			String postedParams = WebDataObject.payDating(myApplication.readMemberUid(), "N",datingType);
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), postedParams, 30002);
		}
		else if(requestCode == 4061)	// 이벤트 알림에서 다음 화면으로 이동
		{
			// Requires the host activity to be MainActivity and eventNextLayer to be numeric;
			// Integer.valueOf throws otherwise, and nothing here catches it.
			myApplication.writeNextLayer(Integer.valueOf(eventNextLayer));
			((MainActivity)getActivity()).nextLayer();
		}
	}
	
	@Override
	public void onClickNo(int requestCode) {
		// The stored time is what showEventMsg subtracts from the current time when checking the
		// show_flag day interval.
		if(requestCode == 4061)	// 이벤트 알림 닫은 시간 저장
		{
			myApplication.writePayEventTime(eventMsgType, System.currentTimeMillis());
		}
	}
	
	/**
	 * Optional; while it is null, the status and menu badge flags from 30000 are not reported, and
	 * the "61" status is never formed.
	 */
	public void setMemberStatusListener(IMemberStatus listener){
		memberStatusListener = listener;
	}
}
