/*
 * Runs the app's main screen: a four-tab pager, a navigation drawer of account and service
 * entries, a heart counter, and status panels that replace the tabs. onCreate wires the views,
 * sends a banner request, registers the push token and starts a once-a-second loop that copies the
 * stored heart count into txtHeart. Each onStart asks again for member info and acts on any
 * pending navigation index kept in the application object. Server replies enter through
 * onJsonResult_HTTP and go to a main-looper handler keyed by request code, which parses the JSON
 * and updates views, badges and stored values. The first tab's fragment reports member status back
 * through onMemberStatus, which picks the visible panel and icon variants.
 */
package com.lanteria.gumsabba.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.fragment.TabEstimateFragment;
import com.lanteria.gumsabba.fragment.TabQnAFragment;
import com.lanteria.gumsabba.fragment.TabSelectMateFragment;
import com.lanteria.gumsabba.fragment.TabTodayFragment;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.IMemberStatus;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PicassoCircleTransform;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IHttpCallback to receive server replies, View.OnClickListener as the one click
 * handler for every button, drawer row and toolbar icon wired in onCreate, and IMemberStatus so
 * the first tab's fragment can switch which panel is shown.
 */
public class MainActivity extends AppCompatActivity implements IHttpCallback, View.OnClickListener, IMemberStatus {

    /**
     * Shared application store for the member uid, heart count, flags and pending navigation;
     * fetched once in onCreate and used by nearly every method here.
     */
    private SuperApplication myApplication = null;
    /**
     * Created in onCreate with this activity as its callback; the cases in m_Handler are keyed by
     * the same numeric codes passed to its sendRequest calls.
     */
    private HttpManager httpManager = null;

    private SectionsPagerAdapter sectionsPagerAdapter = null;
    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;

    //heart
    private TextView txtHeart = null;

    /**
     * Opens DatingListActivity; hidden by statuses 2 to 6 and 61, and its icon is chosen by
     * isDatingEnable.
     */
    private ImageView imgMyList = null;
    /**
     * Opens ChatRoomActivity; its icon variant follows isChatRoomEnable.
     */
    private ImageView imgMyChat = null;

    //menu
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
    // 알림
    private LinearLayout layoutMenuAlarm = null;
    private LinearLayout layoutMenuStore = null;
    private LinearLayout layoutMenuFreeStore = null;
    // 설정
    private LinearLayout layoutMenuSetting = null;
    // 이벤트
    private LinearLayout layoutMenuEvent = null;
    // FAQ
    private LinearLayout layoutMenuFaq = null;
    // 1:1문의
    private LinearLayout layoutMenuOpinion = null;

    /**
     * New-item badges in the drawer header, shown or made invisible by the flags in the
     * member-info reply.
     */
    private ImageView imgAlarmNew = null;
    private ImageView imgEventNew = null;
    private ImageView imgOpinionNew = null;

    //대기
    private LinearLayout layoutWaiting = null;
    //매칭없음
    private LinearLayout layoutNoDating = null;
    /**
     * Shown inside the no-dating panel; turns the dating push setting on and reloads the today
     * list.
     */
    private Button btnRequestDating = null;

    //프로필사진+이상형 대기
    private LinearLayout layoutProfileWaiting = null;
    /**
     * Modify and request buttons of the profile-waiting panel; the request one shares its path
     * with btnDenyRequest.
     */
    private Button btnWaitingModify = null;
    private Button btnWaitingRequest = null;

    //프로필사진+이상형 반려
    private LinearLayout layoutProfileDeny = null;
    /**
     * Modify and request buttons of the profile-denied panel, handled the same way as the waiting
     * panel's pair.
     */
    private Button btnDenyModify = null;
    private Button btnDenyRequest = null;


    /**
     * Filled by SectionsPagerAdapter.getItem on first use, so it stays null until the pager builds
     * tab 0; every caller here null-checks it before requestList.
     */
    private TabTodayFragment tabTodayFragment = null;
    /**
     * Cached by the adapter for tab 2 so later getItem calls for that position return the same
     * instance.
     */
    private TabEstimateFragment tabEstimateFragment = null;


    /**
     * Window in milliseconds within which a second back press on tab 0 closes the activity.
     */
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that showed the exit toast; it starts at zero, so the first
     * press always gives an interval far beyond the window.
     */
    private long backPressedTime = 0;

    /**
     * Set from the member-info reply (code 10031); until that reply arrives, photo screens
     * launched from here receive an empty string.
     */
    private String gender = "";
    /**
     * Set from the same reply; used for the drawer avatar and passed to MyScoreActivity, empty
     * before the reply.
     */
    private String profileUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myApplication = SuperApplication.getInstance();

        // The adapter only keeps the fragment manager here; the tab fragments are created later,
        // once the pager gets the adapter below.
        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 대기화면
        layoutWaiting = findViewById(R.id.layoutWaiting);
        // 매칭없음
        layoutNoDating = findViewById(R.id.layoutNoDating);
        btnRequestDating = findViewById(R.id.btnRequestDating);
        btnRequestDating.setOnClickListener(this);

        // 프로필사진+이상형 대기
        layoutProfileWaiting = findViewById(R.id.layoutProfileWaiting);
        btnWaitingModify = findViewById(R.id.btnWaitingModify);
        btnWaitingModify.setOnClickListener(this);
        btnWaitingRequest = findViewById(R.id.btnWaitingRequest);
        btnWaitingRequest.setOnClickListener(this);

        // 프로필사진+이상형 반려
        layoutProfileDeny = findViewById(R.id.layoutProfileDeny);
        btnDenyModify = findViewById(R.id.btnDenyModify);
        btnDenyModify.setOnClickListener(this);
        btnDenyRequest = findViewById(R.id.btnDenyRequest);
        btnDenyRequest.setOnClickListener(this);

        navigationView = (NavigationView)findViewById(R.id.navigationView);
        // Drawer rows, badges and the avatar live in the inflated header, so they are looked up on
        // header rather than on the activity.
        View header = navigationView.inflateHeaderView(R.layout.nav_header_main);

        menuMy = (ImageButton) header.findViewById(R.id.menuMy);

        menuPhoto = (ImageButton) header.findViewById(R.id.menuPhoto);
        menuPhoto.setOnClickListener(this);

        menuProfile = (ImageButton) header.findViewById(R.id.menuProfile);
        menuProfile.setOnClickListener(this);

        txtNickname = (TextView) header.findViewById(R.id.txtNickname);
        txtProfileDesc = (TextView) header.findViewById(R.id.txtProfileDesc);

        layoutMenuScore = (LinearLayout) header.findViewById(R.id.layoutMenuScore);
        layoutMenuScore.setOnClickListener(this);
        // 알림
        layoutMenuAlarm = (LinearLayout) header.findViewById(R.id.layoutMenuAlarm);
        layoutMenuAlarm.setOnClickListener(this);

        layoutMenuStore = (LinearLayout) header.findViewById(R.id.layoutMenuStore);
        layoutMenuStore.setOnClickListener(this);

        layoutMenuFreeStore = (LinearLayout) header.findViewById(R.id.layoutMenuFreeStore);
        layoutMenuFreeStore.setOnClickListener(this);

        // 설정
        layoutMenuSetting = (LinearLayout) header.findViewById(R.id.layoutMenuSetting);
        layoutMenuSetting.setOnClickListener(this);
        // 이벤트
        layoutMenuEvent = (LinearLayout) header.findViewById(R.id.layoutMenuEvent);
        layoutMenuEvent.setOnClickListener(this);
        // FAQ
        layoutMenuFaq = (LinearLayout) header.findViewById(R.id.layoutMenuFaq);
        layoutMenuFaq.setOnClickListener(this);
        // 1:1문의
        layoutMenuOpinion = (LinearLayout) header.findViewById(R.id.layoutMenuOpinion);
        layoutMenuOpinion.setOnClickListener(this);

        imgAlarmNew = (ImageView) header.findViewById(R.id.imgAlarmNew);
        imgEventNew = (ImageView) header.findViewById(R.id.imgEventNew);
        imgOpinionNew = (ImageView) header.findViewById(R.id.imgOpinionNew);

        txtHeart = (TextView) findViewById(R.id.txtHeart);
        // Custom typeface for the heart counter, whose text heartRunnable rewrites every second.
        Typeface typefaceNew = MatrixUtil.changeFont(this);
        txtHeart.setTypeface(typefaceNew);

        imgMyList = (ImageView) findViewById(R.id.imgMyList);
        imgMyList.setOnClickListener(this);
        imgMyChat = (ImageView) findViewById(R.id.imgMyChat);
        imgMyChat.setOnClickListener(this);


        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Ties the drawer's open and close to the toolbar's navigation button; syncState sets the
        // toggle icon to match the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        // The listener reloads tab 0 when that tab is selected while a stored flag is 'Y'.
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        myApplication.setBadgeCount(0);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Banner request; its reply, handled under code 9004, may open one WebADActivity for each
        // banner URL not yet seen.
        String params = WebDataObject.customParamsAct("banner");
        httpManager.sendRequest(WebProtocol.getTitleUrl(this), params, 9004);

        // If fetching the token fails, nothing is sent; on success the token is sent with the
        // member uid under code 9002, which has no case in handleMessage, so that reply is
        // dropped.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        String paramsUpdate = WebDataObject.registerGCM(myApplication.readMemberUid(), token);
                        httpManager.sendRequest(WebProtocol.getMemberUrl(MainActivity.this), paramsUpdate, 9002);
                    }
                });

        // Starts the self-repeating heart refresh; since it is posted to the main looper, the
        // first run happens after onCreate returns.
        m_Handler.post(heartRunnable);
        
        // Posted rather than called, so cancelNotification runs once on the main looper after
        // onCreate finishes.
        m_Handler.post(calcelNotificationRunnable);

        // The join message appears 3000 ms after creation; onDestroy removes it if the activity is
        // destroyed first.
        m_Handler.postDelayed(this::showJoinMsg, 3000);
    }
    
    /**
     * Shows a one-time message stored as JSON, then clears it by writing an empty string. An empty
     * stored value skips everything; if parsing or showing throws, the clearing write is never
     * reached, so the same message is tried again on the next onCreate.
     */
    protected void showJoinMsg() {
        String msgJson = myApplication.readJoinOk();

        if (msgJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(msgJson);
                MessageManager.getInstance().show(this, null, json, 0);

                myApplication.writeJoinOk("");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs cancelNotification through the application object; posted once from onCreate.
     */
    private Runnable calcelNotificationRunnable = new Runnable() {
        public void run() {
            myApplication.cancelNotification();
        }
    };

    /**
     * Sends 'info' with the uid under code 10031; the reply fills gender, profileUrl, drawer
     * texts, avatar, badges and the stored heart count. It is called from every onStart, so
     * returning from any launched screen refreshes these.
     */
    protected void requestMyInfo() {
        String paramsUsers = WebDataObject.customParamsActAndUid("info", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), paramsUsers, 10031);
    }

    /**
     * Used by onBackPressed and nextLayer to read or change the current tab.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int idx) {
            // Acts only on tab 0 when its fragment exists. The flag is reset to 'N' before
            // requestList, so one 'Y' produces one reload even if the tab is selected again later.
            if (idx == 0) {
                if (tabTodayFragment != null) {
                    if (myApplication.readDatingPay().equals("Y")) {
                        myApplication.writeDatingPay("N");
                        tabTodayFragment.requestList();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Single dispatcher for every click listener set in onCreate, and also reached through
     * performClick from nextLayer. Drawer entries start their screen first and then close the
     * drawer if it is open; buttons and toolbar icons leave the drawer as it is.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            case R.id.btnDenyModify:
                intent = new Intent(MainActivity.this, MyPhotoActivity.class);
                intent.putExtra(MyPhotoActivity.KEY_GENDER, gender);
                // KEY_JUDGEMENT '1' is sent only by the modify buttons of the waiting and denied
                // panels; menuPhoto opens the same screen without it.
                intent.putExtra(MyPhotoActivity.KEY_JUDGEMENT, "1");
                startActivity(intent);
                break;

            case R.id.btnRequestDating:
                // Sets the 'dating' push setting to 'Y' under code 10000, which handleMessage
                // ignores, and reloads the today list at once without waiting for that reply.
                String params = WebDataObject.changePush(myApplication.readMemberUid(), "dating", "Y");
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params, 10000);

                if (tabTodayFragment != null) {
                    tabTodayFragment.requestList();
                }
                break;

            case R.id.btnWaitingModify:
                intent = new Intent(MainActivity.this, MyPhotoActivity.class);
                intent.putExtra(MyPhotoActivity.KEY_GENDER, gender);
                intent.putExtra(MyPhotoActivity.KEY_JUDGEMENT, "1");
                startActivity(intent);
                break;

            case R.id.btnDenyRequest:
            // Both panels' request buttons end in the same recheck call.
            case R.id.btnWaitingRequest:
                requestProfileReCheck();
                break;

            case R.id.imgMyChat:
                intent = new Intent(MainActivity.this, ChatRoomActivity.class);
                startActivity(intent);
                break;

            case R.id.imgMyList:
                intent = new Intent(MainActivity.this, DatingListActivity.class);
                startActivity(intent);
                break;

            case R.id.layoutMenuScore:
                intent = new Intent(MainActivity.this, MyScoreActivity.class);
                // Passes profileUrl under the literal key "KEY_PROFILE"; it is an empty string if
                // the info reply has not arrived yet.
                intent.putExtra("KEY_PROFILE", profileUrl);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;

            // 알림
            case R.id.layoutMenuAlarm:
                intent = new Intent(MainActivity.this, MyAlarmActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;

            case R.id.layoutMenuStore:
                intent = new Intent(MainActivity.this, StoreActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;

            case R.id.layoutMenuFreeStore:
                intent = new Intent(MainActivity.this, FreeHeartActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;

            case R.id.menuPhoto:
                intent = new Intent(MainActivity.this, MyPhotoActivity.class);
                intent.putExtra(MyPhotoActivity.KEY_GENDER, gender);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            case R.id.menuProfile:
                intent = new Intent(MainActivity.this, MyProfileActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;

            case R.id.layoutMenuSetting:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;
            case R.id.layoutMenuEvent:
                intent = new Intent(MainActivity.this, NoticeEventActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;
            case R.id.layoutMenuFaq:
                intent = new Intent(MainActivity.this, FAQActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;

            case R.id.layoutMenuOpinion:
                intent = new Intent(MainActivity.this, CenterActivity.class);
                startActivity(intent);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                break;
        }
    }

    /**
     * Sends 'profile_recheck' with the uid under code 10043; on success the today list reloads,
     * otherwise any server message is shown.
     */
    protected void requestProfileReCheck() {
        String params = WebDataObject.customParamsActAndUid("profile_recheck", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), params, 10043);
    }

    /**
     * Maps the status string to one visible layout: '1' shows tabs, pager and the list icon and
     * hides all four panels; '2' shows the no-dating panel, '3' profile-waiting, '4'
     * profile-denied, and '6' or '61' the waiting panel, each hiding tabs, pager and list icon.
     */
    @Override
    public void onMemberStatus(String status, boolean isMenuEnable, boolean isDatingEnable, boolean isChatRoomEnable) {
        if (status.equals("1")) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            imgMyList.setVisibility(View.VISIBLE);

            // 대기화면
            layoutWaiting.setVisibility(View.GONE);
            // 매칭없음
            layoutNoDating.setVisibility(View.GONE);

            // 프로필사진+이상형 대기
            layoutProfileWaiting.setVisibility(View.GONE);
            // 프로필사진+이상형 반려
            layoutProfileDeny.setVisibility(View.GONE);
        }
        else if (status.equals("2")) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            imgMyList.setVisibility(View.GONE);

            // 대기화면
            layoutWaiting.setVisibility(View.GONE);
            // 매칭없음
            layoutNoDating.setVisibility(View.VISIBLE);

            // 프로필사진+이상형 대기
            layoutProfileWaiting.setVisibility(View.GONE);
            // 프로필사진+이상형 반려
            layoutProfileDeny.setVisibility(View.GONE);
        }
        else if (status.equals("3")) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            imgMyList.setVisibility(View.GONE);

            // 대기화면
            layoutWaiting.setVisibility(View.GONE);
            // 매칭없음
            layoutNoDating.setVisibility(View.GONE);

            // 프로필사진+이상형 대기
            layoutProfileWaiting.setVisibility(View.VISIBLE);
            // 프로필사진+이상형 반려
            layoutProfileDeny.setVisibility(View.GONE);
        }
        else if (status.equals("4")) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            imgMyList.setVisibility(View.GONE);

            // 대기화면
            layoutWaiting.setVisibility(View.GONE);
            // 매칭없음
            layoutNoDating.setVisibility(View.GONE);

            // 프로필사진+이상형 대기
            layoutProfileWaiting.setVisibility(View.GONE);
            // 프로필사진+이상형 반려
            layoutProfileDeny.setVisibility(View.VISIBLE);
        }
        else if (status.equals("5")) {
            // Status '5' hides the list icon and all panels but leaves tabLayout and viewPager as
            // the previous status set them.
            imgMyList.setVisibility(View.GONE);

            // 대기화면
            layoutWaiting.setVisibility(View.GONE);
            // 매칭없음
            layoutNoDating.setVisibility(View.GONE);

            // 프로필사진+이상형 대기
            layoutProfileWaiting.setVisibility(View.GONE);
            // 프로필사진+이상형 반려
            layoutProfileDeny.setVisibility(View.GONE);
        }
        else if (status.equals("6") || status.equals("61")) {
            imgMyList.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

            // 대기화면
            layoutWaiting.setVisibility(View.VISIBLE);
            // 매칭없음
            layoutNoDating.setVisibility(View.GONE);

            // 프로필사진+이상형 대기
            layoutProfileWaiting.setVisibility(View.GONE);
            // 프로필사진+이상형 반려
            layoutProfileDeny.setVisibility(View.GONE);
        }

        // The three icon variants are applied for every status, including strings that match no
        // branch above and so change no visibility.
        if (isMenuEnable) {
            toolbar.setNavigationIcon(R.drawable.mtop_menu_on);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.mtop_menu);
        }

        if (isDatingEnable) {
            imgMyList.setImageResource(R.drawable.mtop_list_on);
        }
        else {
            imgMyList.setImageResource(R.drawable.mtop_list);
        }

        if (isChatRoomEnable) {
            imgMyChat.setImageResource(R.drawable.mtop_chat_on);
        }
        else {
            imgMyChat.setImageResource(R.drawable.mtop_chat);
        }
    }

    /**
     * Supplies four fixed tabs. FragmentPagerAdapter asks getItem only when it has no fragment for
     * a position; positions 0 and 2 are also cached in the outer fields so the activity can reach
     * them, while 1 and 3 get a new instance on each call.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private Drawable drawable = null;
        private Context context = null;

        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int idx) {
            Fragment fragment = null;

            switch (idx) {
                case 0:
                    if (tabTodayFragment == null) {
                        tabTodayFragment = TabTodayFragment.newInstance();
                        // Registers the activity so this fragment's status reports reach
                        // onMemberStatus.
                        tabTodayFragment.setMemberStatusListener(MainActivity.this);
                    }
                    fragment = tabTodayFragment;
                    break;
                case 1:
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

            // Any index outside 0 to 3 returns null; getCount keeps the pager within that range.
            return fragment;
        }

        @Override
        public int getCount() {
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

            // Positions outside 0 to 3 get an empty title.
            return title;
        }
    }

    /**
     * Wraps the raw reply in a Message, with the request code as what and the text under the
     * 'data' key, and hands it to m_Handler. Because that handler uses the main looper, all
     * parsing and view updates run on the UI thread, whatever thread calls this method.
     */
    @Override
    public void onJsonResult_HTTP(final String data, int major){
        Message msg = m_Handler.obtainMessage();
        msg.what = major ;

        Bundle bundle = new Bundle();
        bundle.putString("data", data);

        msg.setData(bundle);

        m_Handler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no options-menu items come from here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // action_settings is consumed with no action; every other item gets the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Order of checks: an open drawer closes first; otherwise any tab but 0 jumps to tab 0;
        // only on tab 0 does the exit check run. Example: a press at 10,000 ms stores that time
        // and shows the toast; a press at 11,500 gives 1,500 ≤ 2,000 and finishes; one at 12,500
        // instead gives 2,500, shows the toast again and restarts the window.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            long tempTime        = System.currentTimeMillis();
            long intervalTime    = tempTime - backPressedTime;

            if(getViewPager().getCurrentItem() != 0) {
                // Jumping tabs does not update backPressedTime, so a press soon after on tab 0
                // still measures from the last toast.
                getViewPager().setCurrentItem(0);
            }
            else  {
                // A negative interval, as from a clock moved back, fails the 0 <= check and counts
                // as a fresh first press.
                if ( 0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime ) {
                    finish();
                }
                else {
                    backPressedTime = tempTime;
                    Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on the first show and after every return from a launched screen: it refreshes
        // member info, acts on any pending navigation index, and reloads the today list if tab 0
        // exists.
        requestMyInfo();
        nextLayer();

        if (tabTodayFragment != null) {
            tabTodayFragment.requestList();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the heart loop, any pending cancel-notification or join-message post, and queued
        // HTTP replies, so none of them touch views after destruction.
        m_Handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void nextLayer() {
        // Reads the stored navigation index and acts on it once: 1, 4 and 5 select tabs 0, 1 and
        // 2; 2 and 3 click the list and chat icons; 6, 7 and 8 click the store, profile and
        // free-store entries, following the same onClick path as a tap.
        int moveIdx = myApplication.readNextLayer();

        if (moveIdx > -1) {

            switch (moveIdx) {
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
            }

            // Resetting to 0 still passes the > -1 test on later starts, but 0 matches no case, so
            // nothing happens; negative values skip both the switch and this write.
            myApplication.writeNextLayer(0);
        }
    }

    /**
     * Copies the stored heart count into txtHeart, formatted with grouping, so a stored '12345'
     * shows as '12,345' in a comma-grouping locale. The repost is in finally, so a non-numeric
     * value only logs a stack trace and the loop keeps running every 1000 ms until onDestroy
     * clears the handler.
     */
    private Runnable heartRunnable = new Runnable() {
        public void run() {
            try {
                int heart = Integer.parseInt(myApplication.readMyHeart());
                String myHeart = String.format("%,d", heart);

                txtHeart.setText(myHeart);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                m_Handler.postDelayed(heartRunnable, 1000);
            }
        }
    };

    /**
     * Main-looper handler that both runs the posted runnables and dispatches HTTP replies by
     * request code; codes with no case, such as 9002 and 10000 sent here, fall through and are
     * ignored.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){

            int intMsg = msg.what;
            String data = "";

            JSONObject json = null;
            switch (intMsg){
                // my info
                case 10031:
                    data = msg.getData().getString("data") ;

                    try {
                        json = new JSONObject(data);
                        // getString throws if return_code or any field read below is missing; the
                        // catch then logs the raw reply through sendErrorLog and the rest of the
                        // update is skipped, though gender and profileUrl may already be set.
                        String return_code = json.getString("return_code");

                        if (return_code.equals("S000")) {
                            // Any gender value other than 'M' produces the female label below.
                            gender = json.getString("sex");
                            profileUrl = json.getString("photo");

                            String alarmNewYN = json.getString("alarm_YN");
                            String chargeNewYN = json.getString("heart_charge_YN");
                            String freeNewYN= json.getString("free_charge_YN");
                            String eventNewYN= json.getString("notice_event_YN");
                            String faqNewYN= json.getString("man2man_YN");
                            String nickname = json.getString("nickname");
                            String age = json.getString("age");
                            String heart = json.getString("heart");

                            // event_msg is optional; when present, its JSON text is saved through
                            // writeStoreEvent.
                            if (!json.isNull("event_msg")) {
                                JSONObject eventMsg = json.getJSONObject("event_msg");
                                myApplication.writeStoreEvent(eventMsg.toString());
                            }

                            txtNickname.setText(nickname);
                            String profileDesc = "";

                            if (gender.equals("M")) {
                                profileDesc = String.format("%s세, 남자", age);
                            }
                            else {
                                profileDesc = String.format("%s세, 여자", age);
                            }

                            txtProfileDesc.setText(profileDesc);

                            // Loads the avatar from profileUrl into the header button, fitted to
                            // its size, with a placeholder until it loads and a circular crop.
                            Picasso.with(MainActivity.this)
                                    .load(Uri.parse(profileUrl))
                                    .fit()
                                    .placeholder(R.drawable.noimg_list)
                                    .transform(new PicassoCircleTransform())
                                   .into(menuMy);

                            // Stored rather than shown; heartRunnable displays it, formatted, on
                            // its next tick within a second.
                            myApplication.writeMyHeart(heart);

                            // A 'Y' flag shows its badge; any other value makes it INVISIBLE,
                            // which keeps its space in the row.
                            if (alarmNewYN.equals("Y")) {
                                imgAlarmNew.setVisibility(View.VISIBLE);
                            }
                            else {
                                imgAlarmNew.setVisibility(View.INVISIBLE);
                            }

                            if (eventNewYN.equals("Y")) {
                                imgEventNew.setVisibility(View.VISIBLE);
                            }
                            else {
                                imgEventNew.setVisibility(View.INVISIBLE);
                            }

                            if (faqNewYN.equals("Y")) {
                                imgOpinionNew.setVisibility(View.VISIBLE);
                            }
                            else {
                                imgOpinionNew.setVisibility(View.INVISIBLE);
                            }
                        }
                        else {
                            // On any return code other than S000, a server-supplied msg object is
                            // shown through MessageManager if present.
                            if (!json.isNull("msg")) {
                                JSONObject jsonMSG = json.getJSONObject("msg");
                                MessageManager.getInstance().show(MainActivity.this, null, jsonMSG, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;
                // profile recheck
                case 10043:
                    data = msg.getData().getString("data") ;

                    try {
                        json = new JSONObject(data);
                        String return_code = json.getString("return_code");

                        // On success the today list reloads, if tab 0 has been created.
                        if (return_code.equals("S000")) {
                            if (tabTodayFragment != null) {
                                tabTodayFragment.requestList();
                            }
                        }
                        else {
                            if (!json.isNull("msg")) {
                                JSONObject jsonMSG = json.getJSONObject("msg");
                                MessageManager.getInstance().show(MainActivity.this, null, jsonMSG, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;

                // banner notices
                case 9004:
                    data = msg.getData().getString("data") ;

                    try {
                        json = new JSONObject(data);
                        String return_code = json.getString("return_code");

                        // On success without 'urls', the case returns early and skips any msg.
                        // Otherwise each URL that readNotice does not report as seen opens its own
                        // WebADActivity, so several unseen banners stack several screens; the msg
                        // object, if present, is then shown for any return code.
                        if (return_code.equals("S000")) {
                            if (!json.isNull("urls")) {
                                JSONArray result = json.getJSONArray("urls");

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject info = result.getJSONObject(i);

                                    String url = info.getString("url");
                                    String type = info.getString("mv_type");
                                    String move = info.getString("next_layer");

                                    if (!myApplication.readNotice(url)) {
                                        Intent intent = new Intent(MainActivity.this, WebADActivity.class);
                                        intent.putExtra(WebADActivity.KEY_URL, url);
                                        intent.putExtra(WebADActivity.KEY_TYPE, type);
                                        intent.putExtra(WebADActivity.KEY_MOVE, move);
                                        startActivity(intent);
                                    }
                                }
                            }
                            else {
                                return;
                            }
                        }

                        if (!json.isNull("msg")) {
                            JSONObject jsonMSG = json.getJSONObject("msg");
                            MessageManager.getInstance().show(MainActivity.this, null, jsonMSG, Toast.LENGTH_SHORT);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;

                /*CHANGE HEART*/
                case 80002:
                    data = msg.getData().getString("data") ;

                    try {
                        json = new JSONObject(data);
                        String return_code = json.getString("return_code");

                        // The new value is stored and shown raw; the next heartRunnable tick
                        // replaces it with the grouped format.
                        if (return_code.equals("S000")) {
                            if (!json.isNull("heart")) {
                                String heart = json.getString("heart");
                                myApplication.writeMyHeart(heart);
                                txtHeart.setText(heart);
                            }
                        }

                        // A msg object is shown whenever present, whether or not the return code
                        // was S000.
                        if (!json.isNull("msg")) {
                            JSONObject jsonMSG = json.getJSONObject("msg");
                            MessageManager.getInstance().show(MainActivity.this, null, jsonMSG, Toast.LENGTH_SHORT);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;
            }
        }
    };
}
