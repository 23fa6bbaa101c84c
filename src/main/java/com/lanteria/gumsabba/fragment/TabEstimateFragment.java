/*
 * Shows one member profile at a time and lets the user score it from 1 to 5, or shows a countdown
 * screen while no profile can be rated. onStart calls requestList, and HttpManager's reply comes
 * back through onJsonResult_HTTP to m_Handler, which picks a branch by command number (40001 list,
 * 40002 score) and by return_code. A successful list fills the photo pager, the dot indicator and
 * the profile text, and stores userIdx and group, which sendScore and showProfile read later. A
 * successful score shows the result panel and queues requestRunnable to load the next profile
 * after 2 seconds. waitTimeSeconds and waitTimeFlag are shared by the handler, waitTimeRunnable,
 * onPause and onResume to drive the one-second countdown.
 */
package com.lanteria.gumsabba.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.MemberProfileActivity;
import com.lanteria.gumsabba.adapter.FirstPagerAdapter;
import com.lanteria.gumsabba.interfaces.IFirstItemClick;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.item.ImageItem;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabEstimateFragment extends Fragment implements IHttpCallback, AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener, IFirstItemClick {

    private SuperApplication myApplication=null;

    public static TabEstimateFragment newInstance() {
        TabEstimateFragment tabEstimateFragment = new TabEstimateFragment();
        return tabEstimateFragment;
    }

    private HttpManager httpManager=null;
    private FirstPagerAdapter firstPagerAdapter=null;
    private ViewPager viewPager=null;
    private TextView txtUserDesc1=null;
    private TextView txtUserDesc2=null;
    private ImageView imgRating1=null;
    private ImageView imgRating2=null;
    private ImageView imgRating3=null;
    private ImageView imgRating4=null;
    private ImageView imgRating5=null;
    private LinearLayout layoutEstimate=null;
    private RelativeLayout layoutProfileResultPhoto=null;
    private ImageView imgResult=null;
    private TextView txtResultValue=null;
    private TextView txtResultDesc=null;
    private LinearLayout layoutProfile=null;
    private LinearLayout layoutProfileResult=null;
    private TextView txtEstimateValue=null;
    private ProgressBar progressBar=null;
    private LinearLayout layoutWaiting=null;
    private TextView txtRemainHour=null;
    private TextView txtRemainMin=null;
    private TextView txtRemainSec=null;
    private ImageView imgGlass=null;
    private LinearLayout layoutIndicator=null;

    /**
     * Member id and group of the profile on screen, set only by a successful 40001 reply; until
     * then they are empty strings and sendScore and showProfile send them as they are.
     */
    private String userIdx="";
    private String group="";
    /**
     * Counted down once per second by waitTimeRunnable; when it drops below zero the list is
     * requested again.
     */
    private int waitTimeSeconds=0; // 대기시간(초)
    /**
     * True while a countdown tick is queued; the runnable reposts itself only while this is set,
     * so clearing it stops the chain after at most one more tick.
     */
    private boolean waitTimeFlag=false;

    private Typeface typeface=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // myApplication and httpManager are set here, so requestList and sendScore only work after
        // the view is created, which onStart's ordering ensures.
        myApplication = SuperApplication.getInstance();
        View view = inflater.inflate(R.layout.fragment_tab_estimate, container, false);

        typeface = MatrixUtil.changeFont(getActivity());

        layoutProfile=(LinearLayout)view.findViewById(R.id.layoutProfile);
        layoutEstimate=(LinearLayout)view.findViewById(R.id.layoutEstimate);

        firstPagerAdapter=new FirstPagerAdapter(getActivity(), true);
        firstPagerAdapter.setOnListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(firstPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        txtUserDesc1=(TextView)view.findViewById(R.id.txtUserDesc1);
        txtUserDesc1.setTypeface(typeface);

        txtUserDesc2=(TextView)view.findViewById(R.id.txtUserDesc2);
        txtUserDesc2.setTypeface(typeface);

        imgRating1=(ImageView)view.findViewById(R.id.imgRating1);
        imgRating1.setOnClickListener(this);
        imgRating2=(ImageView)view.findViewById(R.id.imgRating2);
        imgRating2.setOnClickListener(this);
        imgRating3=(ImageView)view.findViewById(R.id.imgRating3);
        imgRating3.setOnClickListener(this);
        imgRating4=(ImageView)view.findViewById(R.id.imgRating4);
        imgRating4.setOnClickListener(this);
        imgRating5=(ImageView)view.findViewById(R.id.imgRating5);
        imgRating5.setOnClickListener(this);

        layoutProfileResultPhoto=(RelativeLayout)view.findViewById(R.id.layoutProfileResultPhoto);
        imgResult=(ImageView)view.findViewById(R.id.imgResult);

        txtResultValue=(TextView)view.findViewById(R.id.txtResultValue);
        txtResultValue.setTypeface(typeface);

        txtResultDesc=(TextView)view.findViewById(R.id.txtResultDesc);
        txtResultDesc.setTypeface(typeface);

        layoutProfileResult=(LinearLayout)view.findViewById(R.id.layoutProfileResult);
        txtEstimateValue=(TextView)view.findViewById(R.id.txtEstimateValue);
        txtEstimateValue.setTypeface(typeface);

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);

        layoutWaiting=(LinearLayout)view.findViewById(R.id.layoutWaiting);
        txtRemainHour=(TextView)view.findViewById(R.id.txtRemainHour);
        txtRemainHour.setTypeface(typeface);
        txtRemainMin=(TextView)view.findViewById(R.id.txtRemainMin);
        txtRemainMin.setTypeface(typeface);
        txtRemainSec=(TextView)view.findViewById(R.id.txtRemainSec);
        txtRemainSec.setTypeface(typeface);

        imgGlass=(ImageView)view.findViewById(R.id.imgGlass);
        imgGlass.setOnClickListener(this);

        layoutIndicator=(LinearLayout)view.findViewById(R.id.layoutIndicator);

        // Replies to every request come back through this fragment's onJsonResult_HTTP; the
        // command number passed to sendRequest tells them apart.
        httpManager=new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);

        return view;
    }

    // 1st 데이터 요청
    public void requestList() {
        // The reply arrives as command 40001 and either loads a profile or switches to the waiting
        // screen.
        String strCustom = WebDataObject.customParamsActAndUid("first_user", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getFirstUrl(getActivity()), strCustom, 40001);
    }

    // 점수 보내기
    protected void sendScore(int score) {
        // Scores the profile stored by the last 40001 reply; the reply arrives as command 40002.
        String strCustom = WebDataObject.sendFirstAction(myApplication.readMemberUid(), userIdx, group, score);
        httpManager.sendRequest(WebProtocol.getFirstUrl(getActivity()), strCustom, 40002);
    }

    @Override
    public void onClick(View v) {
        // setRating runs for every click and disables all five icons before the request goes out,
        // so a second tap cannot send another score; a tap on imgGlass also passes through it,
        // matching no case but still disabling the icons.
        setRating(v.getId());
        switch (v.getId()) {

            case R.id.imgRating1:
                sendScore(1);
                break;

            case R.id.imgRating2:
                sendScore(2);
                break;

            case R.id.imgRating3:
                sendScore(3);
                break;

            case R.id.imgRating4:
                sendScore(4);
                break;

            case R.id.imgRating5:
                sendScore(5);
                break;

            case R.id.imgGlass:
                showProfile();
                break;
        }
    }

    // 상세보기
    protected void showProfile() {
        Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
        intent.putExtra("KEY_UID", userIdx);
        intent.putExtra("KEY_PRE", 7);
        intent.putExtra("KEY_QUESTION", 0);
        intent.putExtra("KEY_DATATYPE", "");
        startActivity(intent);
        // Animation is set on the hosting activity right after startActivity so it applies to this
        // transition.
        getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
    }

    // 아이콘 초기화
    protected void initRating() {
        // Turns all five icons off and re-enables them; called on start, on each new profile and
        // when a score is rejected or its reply fails to parse.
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

    // 별점 주기
    protected void setRating(int id) {
         // Lights every icon up to the tapped one, e.g. imgRating3 turns on icons 1, 2 and 3 and
         // leaves 4 and 5 off.
         switch (id) {

             case R.id.imgRating1:
                 imgRating1.setImageResource(R.drawable.icon_grade_on);
                 break;

             case R.id.imgRating2:
                 imgRating1.setImageResource(R.drawable.icon_grade_on);
                 imgRating2.setImageResource(R.drawable.icon_grade_on);
                 break;

             case R.id.imgRating3:
                 imgRating1.setImageResource(R.drawable.icon_grade_on);
                 imgRating2.setImageResource(R.drawable.icon_grade_on);
                 imgRating3.setImageResource(R.drawable.icon_grade_on);
                 break;

             case R.id.imgRating4:
                 imgRating1.setImageResource(R.drawable.icon_grade_on);
                 imgRating2.setImageResource(R.drawable.icon_grade_on);
                 imgRating3.setImageResource(R.drawable.icon_grade_on);
                 imgRating4.setImageResource(R.drawable.icon_grade_on);
                 break;

             case R.id.imgRating5:
                 imgRating1.setImageResource(R.drawable.icon_grade_on);
                 imgRating2.setImageResource(R.drawable.icon_grade_on);
                 imgRating3.setImageResource(R.drawable.icon_grade_on);
                 imgRating4.setImageResource(R.drawable.icon_grade_on);
                 imgRating5.setImageResource(R.drawable.icon_grade_on);
                 break;
         }

        // Icons stay disabled until initRating runs on the next profile load, in onStart or when
        // the score is not accepted.
        imgRating1.setEnabled(false);
        imgRating2.setEnabled(false);
        imgRating3.setEnabled(false);
        imgRating4.setEnabled(false);
        imgRating5.setEnabled(false);
    }

    // 인디케이터 초기화
    protected void initIndicator(int count) {
        try {
            // Old dots are removed first so repeated loads do not stack indicators.
            layoutIndicator.removeAllViews();

            for ( int i=0;  i<count;  i++)
            {
                ImageView iv=new ImageView(getActivity());
                iv.setImageResource(R.drawable.icon_img_off);
                // Only dots after the first get a 5 pixel left margin, so count 3 gives dots at
                // gaps 0, 5 and 5.
                if ( i>0 )
                {
                    LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.leftMargin=5;
                    iv.setLayoutParams(param);
                }
                layoutIndicator.addView(iv);
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    // 인디케이터 끄기
    protected void setIndicatorOff() {
        try {
            // Resets every dot, so onPageSelected can then light exactly one.
            for ( int i=0;  i<layoutIndicator.getChildCount();  i++ )
            {
                ImageView iv=(ImageView)layoutIndicator.getChildAt(i);
                iv.setImageResource(R.drawable.icon_img_off);
            }
        } catch (Exception e) {  e.printStackTrace(); }
    }

    // 인디케이터 켜기
    protected void setIndicatorOn(int pos) {
        try {
            // getChildAt returns null for an index past the last child, so a profile with no
            // photos (count 0) makes setIndicatorOn(0) do nothing.
            ImageView iv=(ImageView)layoutIndicator.getChildAt(pos);
            if ( null!=iv )  iv.setImageResource(R.drawable.icon_img_on);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onJsonResult_HTTP(String data, int command) {
        // The result is copied into a Message for m_Handler, so all JSON handling and view updates
        // run on the main thread whatever thread called back.
        Message msg = m_Handler.obtainMessage();
        msg.what = command;

        Bundle bun = new Bundle();
        bun.putString("data", data);
        msg.setData(bun);
        m_Handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper; it also runs the countdown and reload runnables, so
     * removeCallbacks on it cancels them.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            JSONObject json=null;
            String data="";

            switch (msg.what) {

                // 요청 리스팅
                case 40001:
                    data=msg.getData().getString("data");
                    // Any missing key or bad number in the reply throws here; the catch prints it
                    // and sends the raw data to sendErrorLog, leaving the views as they were.
                    try {
                        json=new JSONObject(data);
                        // Any return_code other than S000 or S001 changes no view, but the heart
                        // value and the msg block are still handled.
                        String result=json.getString("return_code");

                        // heart
                        if ( !json.isNull("heart") )
                        {
                            String heart=json.getString("heart");
                            myApplication.writeMyHeart(heart);
                        }

                        if ( result.equals("S000") ) {

                            // Profile mode: the result panel and the waiting screen are hidden
                            // again in case the previous reply showed them.
                            layoutEstimate.setVisibility(View.VISIBLE);
                            layoutProfile.setVisibility(View.VISIBLE);
                            layoutProfileResultPhoto.setVisibility(View.GONE);
                            layoutProfileResult.setVisibility(View.GONE);
                            layoutWaiting.setVisibility(View.GONE);

                            // Icons are re-enabled and old photos cleared before new items are
                            // added, so the adapter holds only this profile's photos.
                            initRating();
                            firstPagerAdapter.clear();

                            userIdx=json.getString("receive_useridx");
                            group=json.getString("group");

                            String nickname=json.getString("nickname");
                            String addr=json.getString("addr");
                            String age=json.getString("age");
                            // job and height are read only so that a reply lacking them throws and
                            // goes to the catch; their values are not shown.
                            json.getString("job");
                            json.getString("height");
                            String body=json.getString("body");
                            String blood=json.getString("blood");

                            JSONArray array=json.getJSONArray("photos");
                            for ( int i=0;  i<array.length();  i++ )
                            {
                                JSONObject obj=array.getJSONObject(i);
                                String idx=obj.getString("idx");
                                String uri=obj.getString("photo");
                                String flag=obj.getString("flag");

                                ImageItem item=new ImageItem();
                                item.setIdx(idx);
                                item.setUrl(uri);
                                item.setFlag(flag);

                                firstPagerAdapter.addView(item);
                            }

                            // A single photo switches the adapter to single mode.
                            firstPagerAdapter.setSingleMode(array.length()==1);
                            firstPagerAdapter.notifyDataSetChanged();

                            // The dot count follows the photo count and the first dot is lit to
                            // match page 0.
                            initIndicator(array.length()); // 인디케이터
                            setIndicatorOn(0);

                            // Formats as name(addr, age세), e.g. nickname N, addr A and age 30 give
                            // "N(A, 30세)".
                            txtUserDesc1.setText(String.format("%s(%s, %s세)", nickname, addr, age));
                            txtUserDesc2.setText(String.format("%s체형, %s형", body, blood));

                        } else if ( result.equals("S001") ) {

                            // 대기화면
                            json.getString("last_title");
                            // last_title and last_msg around it are read only so their absence
                            // throws; last_time is the number of seconds to wait.
                            String last_time=json.getString("last_time");
                            json.getString("last_msg");

                            layoutEstimate.setVisibility(View.GONE);
                            layoutProfile.setVisibility(View.GONE);
                            layoutProfileResultPhoto.setVisibility(View.GONE);
                            layoutProfileResult.setVisibility(View.GONE);
                            layoutWaiting.setVisibility(View.VISIBLE);

                            // A negative last_time leaves the waiting screen showing without
                            // starting a countdown.
                            waitTimeSeconds=Integer.parseInt(last_time);
                            if ( waitTimeSeconds>=0 ) {
                                // The formatted time must split into at least three
                                // colon-separated parts for hour, minute and second.
                                String arrTime[] = MatrixUtil.getTimeFromSecondsPopup(waitTimeSeconds).split(":");
                                txtRemainHour.setText(arrTime[0]);
                                txtRemainMin.setText(arrTime[1]);
                                txtRemainSec.setText(arrTime[2]);

                                // If a countdown is already queued, only the start value is
                                // replaced; the running chain keeps ticking from it.
                                if (!waitTimeFlag) {
                                    waitTimeFlag = true;
                                    m_Handler.removeCallbacks(waitTimeRunnable);
                                    m_Handler.postDelayed(waitTimeRunnable, 1000);
                                }
                            }
                        }

                        // 메시지 보여주기
                        if ( !json.isNull("msg") ) {
                            // The msg object is handed to MessageManager after either branch,
                            // including unknown return codes.
                            JSONObject msgObject=json.getJSONObject("msg");
                            MessageManager manager=MessageManager.getInstance();
                            manager.show(getActivity(), null, msgObject, 0);
                        }

                    } catch (Exception e) { e.printStackTrace(); myApplication.sendErrorLog(data); }
                    break;

                // 평점 주기
                case 40002:
                    data=msg.getData().getString("data");
                    try {
                        json=new JSONObject(data);
                        String result=json.getString("return_code");

                        // heart
                        if ( !json.isNull("heart") )
                        {
                            String heart=json.getString("heart");
                            myApplication.writeMyHeart(heart);
                        }

                        if ( result.equals("S000") ) {

                            // Result mode: layoutProfile is INVISIBLE rather than GONE, so it
                            // still takes its space in the layout.
                            layoutEstimate.setVisibility(View.VISIBLE);
                            layoutProfileResultPhoto.setVisibility(View.VISIBLE);
                            layoutProfileResult.setVisibility(View.VISIBLE);
                            layoutProfile.setVisibility(View.INVISIBLE);
                            layoutWaiting.setVisibility(View.GONE);

                            String first_score=json.getString("first_score");
                            String first_avg=json.getString("first_avg");
                            String first_msg=json.getString("first_msg");

                            txtResultValue.setText(first_score);
                            txtResultDesc.setText(first_msg);
                            txtEstimateValue.setText(first_avg);

                            // first_avg is scaled by 100 for the progress bar, e.g. "0.75" gives
                            // progress 75; fractions are truncated by the int cast.
                            float avgValue=Float.parseFloat(first_avg)*100;
                            progressBar.setProgress((int)avgValue);

                            float ratingValue=Float.parseFloat(first_score);
                            // Picks the background from the score, e.g. "4" or "4.5" give the
                            // high-score image and "3.9" the low one.
                            if ( ratingValue >= 4 ) {
                                imgResult.setImageResource(R.drawable.bg_high_score);
                            }
                            else {
                                imgResult.setImageResource(R.drawable.bg_low_score);
                            }

                            // 2 초 후 자동 로딩
                            m_Handler.postDelayed(requestRunnable, 2000);
                        }
                        else {
                            // A rejected score re-enables the icons so the user can tap again for
                            // the same profile.
                            initRating();
                        }

                        // 메시지 보여주기
                        if ( !json.isNull("msg") ) {
                            JSONObject msgObject=json.getJSONObject("msg");
                            MessageManager manager=MessageManager.getInstance();
                            manager.show(getActivity(), null, msgObject, 0);
                        }

                    } catch (Exception e) { e.printStackTrace(); myApplication.sendErrorLog(data); initRating(); }
                    break;
            }

        }

    };

    private Runnable waitTimeRunnable = new Runnable() {

        @Override
        public void run() {
            try {

                // Each tick subtracts one second, e.g. starting at 2 the display shows 1, then 0,
                // and the fourth tick reaches -1 and reloads.
                waitTimeSeconds--;
                if ( waitTimeSeconds>=0 ) {
                    String arrTime[] = MatrixUtil.getTimeFromSecondsPopup(waitTimeSeconds).split(":");
                    txtRemainHour.setText(arrTime[0]);
                    txtRemainMin.setText(arrTime[1]);
                    txtRemainSec.setText(arrTime[2]);
                }
                else {
                    // Clearing the flag before requestList stops the chain; a new countdown starts
                    // only if the reply is S001 again.
                    waitTimeFlag=false;
                    requestList();
                }

            } catch (Exception e) { e.printStackTrace(); }
            finally {
                // Reposting in finally keeps the countdown going even when a tick throws, as long
                // as the flag is still set.
                if ( waitTimeFlag )  m_Handler.postDelayed(waitTimeRunnable, 1000);
            }
        }
    };


    private Runnable requestRunnable = new Runnable() {

        @Override
        public void run() {
            // Queued for 2 seconds after a successful score to load the next profile; onStop
            // removes it.
            requestList();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Icons are reset and the list requested on each start, so returning from
        // MemberProfileActivity or the background reloads the profile.
        initRating();
        requestList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown from rescheduling while paused; the tick already queued still runs
        // once but does not repost.
        if ( waitTimeFlag )  waitTimeFlag=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the countdown when the fragment resumes without having been stopped.
        if ( !waitTimeFlag && waitTimeSeconds>=0 && layoutWaiting.getVisibility()==View.VISIBLE ) {
            // Pending ticks are removed before posting, so only one chain of ticks runs.
            waitTimeFlag = true;
            m_Handler.removeCallbacks(waitTimeRunnable);
            m_Handler.postDelayed(waitTimeRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The queued reload is dropped; onStart requests the list again.
        m_Handler.removeCallbacks(requestRunnable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {

            setIndicatorOff();
            // The position is wrapped by the adapter's size, e.g. size 3 and position 4 light dot
            // 1; a size of 0 throws and the catch only prints it.
            setIndicatorOn(position%firstPagerAdapter.getSize());

        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onFirstItemClick(ImageItem item) {
        // A tap on a pager photo opens the same detail screen as imgGlass.
        showProfile();
    }

}
