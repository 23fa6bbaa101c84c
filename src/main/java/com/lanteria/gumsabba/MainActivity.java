/*
 * Runs the app's main screen: a navigation drawer, a four-tab view pager, toolbar shortcuts, and
 * status layouts that replace the pager depending on the member's state. onCreate wires every
 * view, sends the banner and push-token requests through HttpManager, starts a one-second
 * heart-count refresh loop and binds the Play billing service. Every HTTP reply comes back through
 * onJsonResult_HTTP, which wraps it in a Message whose what is the request code, so m_Handler
 * parses it on the main thread and updates views. The today fragment calls back into
 * onMemberStatus to pick the visible layout. Each onStart refreshes member info, runs any pending
 * nextLayer jump and rechecks unconsumed purchases.
 */
package com.lanteria.gumsabba;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메인화면
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, IHttpCallback, IMemberStatus{
	/**
	 * Application singleton that holds the values read and written here, such as member uid, heart
	 * count, join message, dating-pay flag and the pending next layer.
	 */
	private SuperApplication myApplication = null;
	/**
	 * Every request goes out through this manager, and its reply comes back to onJsonResult_HTTP
	 * carrying the same request code that was passed to sendRequest.
	 */
	private HttpManager httpManager = null;

	private SectionsPagerAdapter sectionsPagerAdapter = null;
	private ViewPager viewPager = null;
	private TabLayout tabLayout = null;
	private TextView txtHeart = null;
	private ImageView imgMyList = null;
	private ImageView imgMyChat = null;
	private Toolbar toolbar = null;
	
	private DrawerLayout drawerLayout = null;
	private ActionBarDrawerToggle actionBarDrawerToggle = null;
	private NavigationView navigationView = null;
	
	private ImageButton menuPhoto = null;
	private ImageButton menuProfile = null;
	private ImageButton menuMy = null;
	private TextView txtNickname = null;
	private TextView txtProfileDesc = null;
	
	private LinearLayout layoutMenuScore = null;
	private LinearLayout layoutMenuAlarm = null;
	private LinearLayout layoutMenuStore = null;
	private LinearLayout layoutMenuFreeStore = null;
	private LinearLayout layoutMenuSetting = null;
	private LinearLayout layoutMenuEvent = null;
	private LinearLayout layoutMenuFaq = null;
	private LinearLayout layoutMenuOpinion = null;
	
	private ImageView imgAlarmNew = null;
	private ImageView imgEventNew = null;
	private ImageView imgOpinionNew = null;
	
	/**
	 * These four layouts and the pager are switched between by onMemberStatus, so each one is
	 * shown only for the matching member state.
	 */
	private LinearLayout layoutWaiting = null;
	private LinearLayout layoutNoDating = null;
	private Button btnRequestDating = null;
	
	private LinearLayout layoutProfileWaiting = null;
	private Button btnWaitingModify = null;
	private Button btnWaitingRequest = null;
	
	private LinearLayout layoutProfileDeny = null;
	private Button btnDenyModify = null;
	private Button btnDenyRequest = null;
	
	/**
	 * Created lazily by SectionsPagerAdapter.getItem(0), so it stays null until the pager first
	 * builds page 0, and every use checks for null.
	 */
	private TabTodayFragment tabTodayFragment = null;
	/**
	 * Cached by the adapter for page 2 so repeated getItem calls return the same instance.
	 */
	private TabEstimateFragment tabEstimateFragment = null;
	
	/**
	 * Window in milliseconds within which a second back press finishes the activity.
	 */
	private final long FINSH_INTERVAL_TIME = 2000;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first
	 * interval huge, so the first press always shows the toast.
	 */
	private long backPressedTime = 0;
	
	/**
	 * Filled from the info reply (code 10031) and passed to MyPhotoActivity; it stays empty until
	 * that reply has arrived.
	 */
	private String gender = "";
	/**
	 * Also filled from the info reply; handed to MyScoreActivity under KEY_PROFILE.
	 */
	private String profileUrl = "";
	
	//인앱결제
	private IInAppBillingService billingService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		myApplication = SuperApplication.getInstance();
		
		// The adapter must exist before the pager is given it below; it reads tabTodayFragment
		// from this activity.
		sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		layoutWaiting = (LinearLayout) findViewById(R.id.layoutWaiting);
		layoutNoDating = (LinearLayout) findViewById(R.id.layoutNoDating);
		btnRequestDating = (Button) findViewById(R.id.btnRequestDating);
		btnRequestDating.setOnClickListener(this);
		
		layoutProfileWaiting = (LinearLayout) findViewById(R.id.layoutProfileWaiting);
		btnWaitingModify = (Button) findViewById(R.id.btnWaitingModify);
		btnWaitingModify.setOnClickListener(this);
		btnWaitingRequest = (Button) findViewById(R.id.btnWaitingRequest);
		btnWaitingRequest.setOnClickListener(this);
		
		layoutProfileDeny = (LinearLayout) findViewById(R.id.layoutProfileDeny);
		btnDenyModify = (Button) findViewById(R.id.btnDenyModify);
		btnDenyModify.setOnClickListener(this);
		btnDenyRequest = (Button) findViewById(R.id.btnDenyRequest);
		btnDenyRequest.setOnClickListener(this);
		
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		// The drawer items live in this inflated header, so they are looked up on the header view
		// rather than on the activity.
		View layout = navigationView.inflateHeaderView(R.layout.nav_header_main);
		menuMy = (ImageButton) layout.findViewById(R.id.menuMy);
		menuPhoto = (ImageButton) layout.findViewById(R.id.menuPhoto); menuPhoto.setOnClickListener(this);
		menuProfile = (ImageButton) layout.findViewById(R.id.menuProfile); menuProfile.setOnClickListener(this);
		
		txtNickname = (TextView) layout.findViewById(R.id.txtNickname);
		txtProfileDesc = (TextView) layout.findViewById(R.id.txtProfileDesc);
		
		layoutMenuScore = (LinearLayout) layout.findViewById(R.id.layoutMenuScore);
		layoutMenuScore.setOnClickListener(this);
		
		layoutMenuAlarm = (LinearLayout) layout.findViewById(R.id.layoutMenuAlarm);
		layoutMenuAlarm.setOnClickListener(this);
		
		layoutMenuStore = (LinearLayout) layout.findViewById(R.id.layoutMenuStore);
		layoutMenuStore.setOnClickListener(this);
		
		layoutMenuFreeStore = (LinearLayout) layout.findViewById(R.id.layoutMenuFreeStore);
		layoutMenuFreeStore.setOnClickListener(this);
	
		layoutMenuSetting = (LinearLayout) layout.findViewById(R.id.layoutMenuSetting);
		layoutMenuSetting.setOnClickListener(this);
	
		layoutMenuEvent = (LinearLayout) layout.findViewById(R.id.layoutMenuEvent);
		layoutMenuEvent.setOnClickListener(this);
	
		layoutMenuFaq = (LinearLayout) layout.findViewById(R.id.layoutMenuFaq);
		layoutMenuFaq.setOnClickListener(this);
	
		layoutMenuOpinion = (LinearLayout) layout.findViewById(R.id.layoutMenuOpinion);
		layoutMenuOpinion.setOnClickListener(this);
		
		imgAlarmNew = (ImageView) layout.findViewById(R.id.imgAlarmNew);
		imgEventNew = (ImageView) layout.findViewById(R.id.imgEventNew);
		imgOpinionNew = (ImageView) layout.findViewById(R.id.imgOpinionNew);
		
		txtHeart = (TextView) findViewById(R.id.txtHeart);
		Typeface typeFace = MatrixUtil.changeFont(this);
		txtHeart.setTypeface(typeFace);
		
		imgMyList = (ImageView) findViewById(R.id.imgMyList); imgMyList.setOnClickListener(this);
		imgMyChat = (ImageView) findViewById(R.id.imgMyChat); imgMyChat.setOnClickListener(this);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle drives the toolbar's navigation icon from the drawer state; syncState makes
		// the icon match right away.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();
		
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The tab labels come from SectionsPagerAdapter.getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		
		//Http Response 처리
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// Opening the main screen resets the stored badge count to zero.
		myApplication.setBadgeCount(0);
		
		//스크린샷 방지
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
		
		//서비스 데이터들을 요청함
		//1. 배너리스트
		String param = WebDataObject.customParamsAct("banner");
		// Banner request; its reply (9004) opens every banner page that has not been read yet.
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), param, 9004);
		
		//푸시 
		String token = FirebaseInstanceId.getInstance().getToken();
		// Sends the push token with the member uid; code 9002 has no case in m_Handler, so its
		// reply falls to the default branch and is ignored.
		param = WebDataObject.registerGCM(myApplication.readMemberUid(), token);
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), param, 9002);
		
		// heartRunnable reposts itself every second, so this single post starts a repeating
		// refresh of the heart counter.
		m_Handler.post(heartRunnable);

		//HIDE NOTIFICATION
		m_Handler.post(calcelNotificationRunnable);
		
		//INAPP BILLING
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
		
		//회원가입 완료 메시지
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showJoinMsg();
			}
		}, 3000);
	}
	
	/**
	 * Reads the stored message JSON and shows it only when it is non-empty; it is cleared only
	 * after a successful show, so a malformed string stays stored and is tried again the next time
	 * the activity is created.
	 */
	protected void showJoinMsg () {
		String msg = myApplication.readJoinOk();
		if (msg.length() > 0) {
			try {
				JSONObject item = new JSONObject(msg);
				MessageManager.getInstance().show(MainActivity.this, null, item, 0);
				myApplication.writeJoinOk("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * On connect it wraps the binder and runs the first purchase check with a null continuation
	 * token; on disconnect it drops the reference.
	 */
	private ServiceConnection billingConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			checkInAppBilling(null);
		}
	};
	
	/**
	 * Runs on a new thread because the billing interface calls block. It asks for purchases (API
	 * version 3, type "inapp") one page at a time. Each entry in the purchased state is consumed,
	 * and every entry is reported to the pay server with code 80002. When a continuation token
	 * comes back, the method calls itself, so each later page gets its own thread. Any non-zero
	 * response code ends the walk silently.
	 */
	protected void checkInAppBilling (final String continueToken) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// A null continueToken asks for the first page; later calls pass the token
					// from the previous page.
					Bundle bundle = billingService.getPurchases(3, getPackageName(), "inapp", continueToken);
					int response = bundle.getInt("RESPONSE_CODE");
					if (response != 0) {
						return;
					}
					
					ArrayList<String> datas = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					String token = bundle.getString("INAPP_CONTINUATION_TOKEN");
					
					for (int i = 0; i < datas.size(); i++) {
						String data = datas.get(i);
						final JSONObject item = new JSONObject(data);
						final String orderId = item.getString("orderId");
						String packageName = item.getString("productId");
						String purchadeTime = item.getString("purchaseTime");
						String purchaseState = item.getString("purchaseState");
						String developerPayload = item.getString("developerPayload");
						String purchaseToken = item.getString("purchaseToken");
						if (!item.isNull("autoRenewing")) {
							item.getString("autoRenewing");
						}
						
						// In this billing API a purchaseState of "0" means purchased, so only
						// those entries are consumed; canceled or refunded ones are still reported
						// below.
						if (purchaseState.equals("0")) {
							//소모성 아이템 소비 처리
							billingService.consumePurchase(3, getPackageName(), purchaseToken);
						}
						
						String param = WebDataObject.getPay(
								myApplication.readMemberUid()
								, orderId
								, packageName
								, purchadeTime
								, purchaseState
								, developerPayload
								, purchaseToken);
						
						// One report per purchase; each reply is handled as code 80002, which
						// updates the heart count.
						httpManager.sendRequest(WebProtocol.getPayUrl(MainActivity.this), param, 80002);
					}
					
					// A non-null token means more pages remain, so the walk continues on a new
					// thread.
					if (token != null) {
						checkInAppBilling(token);
					}
				} catch (Exception e){ 
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Asks for the member's profile; the reply (10031) fills the drawer header, gender, profileUrl
	 * and the new-item badges.
	 */
	protected void requestMyInfo () {
		String param = WebDataObject.customParamsActAndUid("info", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), param, 10031);
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menuPhoto:
			Intent photoIntent = new Intent(this, MyPhotoActivity.class);
			photoIntent.putExtra(MyPhotoActivity.KEY_GENDER, gender);
			startActivity(photoIntent);
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.menuProfile:
			startActivity(new Intent(MainActivity.this, MyProfileActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.layoutMenuAlarm:
			startActivity(new Intent(MainActivity.this, MyAlarmActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.layoutMenuEvent:
			startActivity(new Intent(MainActivity.this, MyEventActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.layoutMenuSetting:
			startActivity(new Intent(MainActivity.this, MySettingActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
		
		case R.id.layoutMenuStore:
			startActivity(new Intent(MainActivity.this, MyStoreActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
		
		case R.id.layoutMenuFreeStore:
			//무료충전소
			startActivity(new Intent(MainActivity.this, MyFreeStoreActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.layoutMenuFaq:
			startActivity(new Intent(MainActivity.this, MyFaqActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.layoutMenuOpinion:
			startActivity(new Intent(MainActivity.this, MyQnaActivity.class));
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.layoutMenuScore:
			Intent scoreIntent = new Intent(MainActivity.this, MyScoreActivity.class);
			scoreIntent.putExtra("KEY_PROFILE", profileUrl);
			startActivity(scoreIntent);
			
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			}
			break;
			
		case R.id.imgMyList:
			startActivity(new Intent(MainActivity.this, DatingListActivity.class));
			break;
			
		case R.id.imgMyChat:
			startActivity(new Intent(MainActivity.this, ChatRoomActivity.class));
			break;
			
		// Turns the dating push setting on (code 10000, not handled in m_Handler) and reloads the
		// today list right away without waiting for the reply.
		case R.id.btnRequestDating:
			String param = WebDataObject.changePush(myApplication.readMemberUid(), "dating", "Y");
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), param, 10000);
			
			if (tabTodayFragment != null) {
				tabTodayFragment.requestList();
			}
			break;
			
		// Both modify buttons open the photo screen with KEY_JUDGEMENT set to "1", unlike the
		// drawer photo button.
		case R.id.btnWaitingModify:
		case R.id.btnDenyModify:
			Intent photoIntent2 = new Intent(MainActivity.this, MyPhotoActivity.class);
			photoIntent2.putExtra(MyPhotoActivity.KEY_GENDER, gender);
			photoIntent2.putExtra(MyPhotoActivity.KEY_JUDGEMENT, "1");
			startActivity(photoIntent2);
			break;
			
		// Both request buttons ask the server to check the profile again.
		case R.id.btnWaitingRequest:
		case R.id.btnDenyRequest:
			requestProfileReCheck();
			break;
		}
	}
	
	/**
	 * The reply (10043) reloads the today list when it returns S000 and shows the server message
	 * otherwise.
	 */
	protected void requestProfileReCheck () {
		String param = WebDataObject.customParamsActAndUid("profile_recheck", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), param, 10043);
	}

	/**
	 * When the user returns to page 0 and the stored dating-pay flag is "Y", the flag is cleared
	 * before reloading, so each time the flag is set it causes only one reload.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			//소개팅
			if (position == 0 && tabTodayFragment != null) {
				if (myApplication.readDatingPay().equals("Y")) {
					myApplication.writeDatingPay("N");
					tabTodayFragment.requestList();
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public void onMemberStatus(String nextLayer, boolean menuOn, boolean myListOn, boolean myChatOn) {
		if (nextLayer.equals("1")) {
			//일반(소개팅화면)
			tabLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			imgMyList.setVisibility(View.VISIBLE);
			
			layoutWaiting.setVisibility(View.GONE);
			layoutNoDating.setVisibility(View.GONE);
			layoutProfileWaiting.setVisibility(View.GONE);
			layoutProfileDeny.setVisibility(View.GONE);
		} else if (nextLayer.equals("2")) {
			//일반(소개팅신청제한- 결제전)
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			imgMyList.setVisibility(View.GONE);
			
			layoutWaiting.setVisibility(View.GONE);
			layoutNoDating.setVisibility(View.VISIBLE);
			layoutProfileWaiting.setVisibility(View.GONE);
			layoutProfileDeny.setVisibility(View.GONE);
			
		} else if (nextLayer.equals("3")) {
			//일반(프로필승인중)
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			imgMyList.setVisibility(View.GONE);
			
			layoutWaiting.setVisibility(View.GONE);
			layoutNoDating.setVisibility(View.GONE);
			layoutProfileWaiting.setVisibility(View.VISIBLE);
			layoutProfileDeny.setVisibility(View.GONE);
		} else if (nextLayer.equals("4")) {
			//일반(프로필 모두반려)
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			imgMyList.setVisibility(View.GONE);
			
			layoutWaiting.setVisibility(View.GONE);
			layoutNoDating.setVisibility(View.GONE);
			layoutProfileWaiting.setVisibility(View.GONE);
			layoutProfileDeny.setVisibility(View.VISIBLE);
			
		} else if (nextLayer.equals("5")) {
			//무료지급
			imgMyList.setVisibility(View.GONE);
			
			layoutWaiting.setVisibility(View.GONE);
			layoutNoDating.setVisibility(View.GONE);
			layoutProfileWaiting.setVisibility(View.GONE);
			layoutProfileDeny.setVisibility(View.GONE);
			
		} else if (nextLayer.equals("6") || nextLayer.equals("61")) {
			//일반(소개팅 거절-재분배시간)
			imgMyList.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			
			layoutWaiting.setVisibility(View.VISIBLE);
			layoutNoDating.setVisibility(View.GONE);
			layoutProfileWaiting.setVisibility(View.GONE);
			layoutProfileDeny.setVisibility(View.GONE);
		}
		
		// Each flag picks the highlighted or the plain icon for the drawer toggle, list and chat
		// buttons.
		if (menuOn) {
			toolbar.setNavigationIcon(R.drawable.mtop_menu_on);
		} else {
			toolbar.setNavigationIcon(R.drawable.mtop_menu);
		}
		
		//소개톡목록
		if (myListOn) {
			imgMyList.setImageResource(R.drawable.mtop_list_on);
		} else {
			imgMyList.setImageResource(R.drawable.mtop_list);
		}
		
		//내톡목록
		if (myChatOn) {
			imgMyChat.setImageResource(R.drawable.mtop_chat_on);
		} else {
			imgMyChat.setImageResource(R.drawable.mtop_chat);
		}
	}
	
	@Override
	public void onJsonResult_HTTP(String data, int protocol) {
		Message msg = m_Handler.obtainMessage();
		msg.what = protocol;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so it is bound to the main looper and its cases may update views. Every case parses the
	 * reply, treats return_code "S000" as success, and on a parse failure forwards the raw data to
	 * sendErrorLog.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10031:
			{
				String data = msg.getData().getString("data");
				try {
					JSONObject item = new JSONObject(data);
					
					String returnCode = item.getString("return_code");
					if (returnCode.equals("S000")) {
						gender = item.getString("sex");
						profileUrl = item.getString("photo");
						
						String alarm_YN = item.getString("alarm_YN");
						// These values are ignored, but getString still throws when a key is
						// missing, which sends the reply to the error path.
						item.getString("heart_charge_YN");
						item.getString("free_charge_YN");
						String notice_event_YN = item.getString("notice_event_YN");
						String man2man_YN = item.getString("man2man_YN");
						
						String nickname = item.getString("nickname");
						String age = item.getString("age");
						String heart = item.getString("heart");
						
						// Optional keys are read only when present and not null; without the check
						// getJSONObject or getString would throw.
						if (!item.isNull("free_heart_flag")) {
							String freeHeartFlag = item.getString("free_heart_flag");
							myApplication.writeFreeHeartFlag(freeHeartFlag);
						}
						
						//스토어 프로모션
						if (!item.isNull("event_msg")) {
							JSONObject storeItem = item.getJSONObject("event_msg");
							myApplication.writeStoreEvent(storeItem.toString());
						}
						
						//데이터 1. 닉네임 , 2. 성별-연령, 프로필로고
						txtNickname.setText(nickname);
						
						String profile = "";
						// Any gender other than "M", including an empty one, gets the female
						// label; for example age "27" with "M" shows the male label for 27.
						if (gender.equals("M")) {
							profile = String.format("%s세, 남자", age);
						} else {
							profile = String.format("%s세, 여자", age);
						}
						txtProfileDesc.setText(profile);
						
						// Loads the profile photo into the drawer header button, cropped to a
						// circle, with a placeholder while it loads.
						Picasso.with(MainActivity.this)
								.load(Uri.parse(profileUrl))
								.fit()
								.placeholder(R.drawable.noimg_list)
								.transform(new PicassoCircleTransform())
								.into(menuMy);
						
						//하트 숫자
						myApplication.writeMyHeart(heart);
						
						if (alarm_YN.equals("Y")) {
							imgAlarmNew.setVisibility(View.VISIBLE);
						} else {
							imgAlarmNew.setVisibility(View.INVISIBLE);
						}
						
						if (notice_event_YN.equals("Y")) {
							imgEventNew.setVisibility(View.VISIBLE);
						} else {
							imgEventNew.setVisibility(View.INVISIBLE);
						}
						
						if (man2man_YN.equals("Y")) {
							imgOpinionNew.setVisibility(View.VISIBLE);
						} else {
							imgOpinionNew.setVisibility(View.INVISIBLE);
						}
						
					} else {
						if (!item.isNull("msg")) {
							JSONObject msg2 = item.getJSONObject("msg");
							MessageManager.getInstance().show(MainActivity.this, null, msg2, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(data);
				}
			}
			break;
			
			case 10043:
			{
				String data = msg.getData().getString("data");
				try {
					JSONObject item = new JSONObject(data);
					String returnCode = item.getString("return_code");
					if (returnCode.equals("S000")) {
						if (tabTodayFragment != null) {
							tabTodayFragment.requestList();
						}
					} else {
						if (!item.isNull("msg")) {
							JSONObject msg2 = item.getJSONObject("msg");
							MessageManager.getInstance().show(MainActivity.this, null, msg2, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(data);
				}
			}
			break;
			
			case 80002:
			{
				String data = msg.getData().getString("data");
				
				try {
					JSONObject item = new JSONObject(data);
					String returnCode = item.getString("return_code");
					
					// The heart count is updated only on success when the reply carries it.
					if (returnCode.equals("S000") && !item.isNull("heart")) {
						//프로필 정보 내부 업데이트
						String heart = item.getString("heart");
						
						myApplication.writeMyHeart(heart);
						
						//바로 업데이트
						txtHeart.setText(heart);
					}
					
					// Any server message is shown whatever the return code.
					if (!item.isNull("msg")) {
						JSONObject msg2 = item.getJSONObject("msg");
						MessageManager.getInstance().show(MainActivity.this, null, msg2, 0);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(data);
				}
			}
			break;
			
			case 9004:
			{
				String data = msg.getData().getString("data");
				try {
					JSONObject item = new JSONObject(data);
					if (item.getString("return_code").equals("S000")) {
						// This return leaves handleMessage entirely, so a msg in the same reply is
						// not shown.
						if (item.isNull("urls")) {
							return;
						}
						
						JSONArray arr = item.getJSONArray("urls");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject adItem = arr.getJSONObject(i);
							
							String url = adItem.getString("url");
							String mv_type = adItem.getString("mv_type");
							String next_layer = adItem.getString("next_layer");
							
							// Each URL not yet marked as read starts its own WebADActivity, so
							// several unread banners open several screens in turn.
							boolean isReaded = myApplication.readNotice(url);
							if (isReaded == false) {
								Intent intent = new Intent(MainActivity.this, WebADActivity.class);
								intent.putExtra(WebADActivity.KEY_URL, url);
								intent.putExtra(WebADActivity.KEY_TYPE, mv_type);
								intent.putExtra(WebADActivity.KEY_MOVE, next_layer);
								startActivity(intent);
							}
						}
					}
					
					if (!item.isNull("msg")) {
						JSONObject msg2 = item.getJSONObject("msg");
						MessageManager.getInstance().show(MainActivity.this, null, msg2, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(data);
				}
			}
			break;
			
			default :
				break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			long tempTime = System.currentTimeMillis();
			long intervalTime = tempTime - backPressedTime;
			
			// This return happens before backPressedTime is updated, so switching pages does not
			// count toward the double press.
			if (getViewPager().getCurrentItem() != 0) {
				getViewPager().setCurrentItem(0);
				return;
			}
			
			if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime) {
				finish();
			} else {
				backPressedTime = tempTime;
				Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reads the stored heart string, parses it and shows it with grouping, for example 12345
	 * becomes "12,345". A non-numeric value throws and leaves the text unchanged; the finally
	 * block reposts either way, so a bad value does not stop the loop.
	 */
	private Runnable heartRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				int myHeart = Integer.valueOf(myApplication.readMyHeart());
				String heart = String.format("%,d", myHeart);
				txtHeart.setText(heart);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				m_Handler.postDelayed(heartRunnable, 1000);
			}
		}
	};
	
	private Runnable calcelNotificationRunnable = new Runnable() {
		
		@Override
		public void run() {
			myApplication.cancelNotification();
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		requestMyInfo();
		nextLayer();
		if (tabTodayFragment != null) {
			tabTodayFragment.requestList();
		}
		
		//인앱결제 확인
		if (billingService != null) {
			// Skipped before the first bind completes; in that case onServiceConnected does the
			// check instead.
			checkInAppBilling(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds only if a connection was made and has not dropped.
		if (billingService != null) {
			unbindService(billingConnection);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Consumes a stored one-shot jump. 1, 4 and 5 select pager pages 0, 1 and 2; 2 and 3 click the
	 * list and chat icons; 6, 7 and 8 click the store, profile and free-store items, which go
	 * through onClick. Any value above -1, including 0, is then reset to 0, so the jump happens
	 * once.
	 */
	public void nextLayer () {
		int next_layer = myApplication.readNextLayer();
		if (next_layer > -1) {
			switch (next_layer) {
			case 1:
				getViewPager().setCurrentItem(0);
				break;
				
			case 2:
				imgMyList.performClick();
				break;
				
			case 3:
				imgMyChat.performClick();
				break;
				
			case 4:
				getViewPager().setCurrentItem(1);
				break;
				
			case 5:
				getViewPager().setCurrentItem(2);
				break;
				
			case 6:
				layoutMenuStore.performClick();
				break;
				
			case 7:
				menuProfile.performClick();
				break;
				
			case 8:
				layoutMenuFreeStore.performClick();
				break;
				
			default:
				break;
			}
			
			//초기화
			myApplication.writeNextLayer(0);
		}
	}
	
	
	/**
	 * Supplies the four pager pages. FragmentPagerAdapter calls getItem only when a page's
	 * fragment is not already held by the fragment manager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		private Drawable drawable = null;
		private Context context = null;
		
		public SectionsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			
			this.context = context;
		}
		
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			
			switch (position) {
			case 0:
				// Created once and registered as the member-status source, so this fragment drives
				// onMemberStatus.
				if (tabTodayFragment == null) {
					tabTodayFragment = TabTodayFragment.newInstance();
					tabTodayFragment.setMemberStatusListener(MainActivity.this);
				}
				
				fragment = tabTodayFragment;
				break;
				
			case 1:
				// A new instance each time the adapter asks for this page.
				fragment = TabQnAFragment.newInstance();
				break;
				
			case 2:
				if (tabEstimateFragment == null) {
					tabEstimateFragment = TabEstimateFragment.newInstance();
				}
				fragment = tabEstimateFragment;
				break;
				
			case 3:
				fragment = TabSelectMateFragment.newInstance();
				break;
				
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Show 4 total pages.
			return 4;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
			case 0:
				title = "소개팅";
				break;
				
			case 1:
				title = "인연Q&A";
				break;
				
			case 2:
				title = "매력평가";
				break;
				
			case 3:
				title = "인연선택";
				break;
			}
			
			return title;
		}
	}
}
