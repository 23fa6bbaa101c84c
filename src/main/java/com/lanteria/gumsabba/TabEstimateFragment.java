/*
 * Shows one other member's photos and a short profile line, lets the user rate that member from 1
 * to 5, shows the score result, and then loads the next member. onCreateView binds the views and
 * an HttpManager whose callback, onJsonResult_HTTP, forwards every JSON reply to m_Handler, keyed
 * by request code: 40001 for the member list and 40002 for a sent score. onStart resets the stars
 * and requests the list. A successful score reply shows the result panels and posts
 * requestRunnable to fetch the next member two seconds later. A list reply with S001 switches to a
 * waiting panel that waitTimeRunnable counts down once a second, requesting the list again when
 * the count drops below zero; waitTimeFlag keeps that chain single. userIdx and group, set from
 * the latest successful list reply, feed both sendScore and showProfile.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabEstimateFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, IFirstItemClick, IHttpCallback {

    /**
     * Set in onCreateView and used for the member uid in requests, for storing the heart value and
     * for error logging.
     */
    private SuperApplication myApplication = null;

    private HttpManager httpManager = null;
    private FirstPagerAdapter firstPagerAdapter = null;
    private ViewPager viewPager = null;

    private TextView txtUserDesc1 = null;
    private TextView txtUserDesc2 = null;
    private ImageView imgRating1 = null;
    private ImageView imgRating2 = null;
    private ImageView imgRating3 = null;
    private ImageView imgRating4 = null;
    private ImageView imgRating5 = null;

    private LinearLayout layoutEstimate = null;
    private RelativeLayout layoutProfileResultPhoto = null;
    private ImageView imgResult = null;
    private TextView txtResultValue = null;
    private TextView txtResultDesc = null;
    private LinearLayout layoutProfile = null;
    private LinearLayout layoutProfileResult = null;
    private TextView txtEstimateValue = null;
    private ProgressBar progressBar = null;

    private LinearLayout layoutWaiting = null;
    private TextView txtRemainHour = null;
    private TextView txtRemainMin = null;
    private TextView txtRemainSec = null;

    private ImageView imgGlass = null;
    private LinearLayout layoutIndicator = null;

    /**
     * Set from receive_useridx in a successful 40001 reply; sendScore and showProfile both read
     * it, so they always refer to the member currently shown.
     */
    private String userIdx = "";
    /**
     * Set from the group field of the same reply and sent back unchanged with the score.
     */
    private String group = "";

    /**
     * Seconds left on the waiting screen, taken from last_time and decremented once per
     * waitTimeRunnable tick.
     */
    private int waitTimeSeconds = 0;
    /**
     * True while a countdown tick is scheduled. It stops a second S001 reply from starting a
     * parallel chain, and clearing it makes the running chain stop reposting itself.
     */
    private boolean waitTimeFlag = false;
    private Typeface typeface  = null;

    public static TabEstimateFragment newInstance() {
        TabEstimateFragment fragment = new TabEstimateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every field bound in this method is read by onStart and the handler, which run after
        // onCreateView, so initRating and the reply handling find the views already bound.
        myApplication = SuperApplication.getInstance();

        // GA
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("매력평가");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        View v = inflater.inflate(R.layout.fragment_tab_estimate, container, false);
        //font
        typeface = MatrixUtil.changeFont(getActivity());
        layoutProfile = (LinearLayout) v.findViewById(R.id.layoutProfile);
        layoutEstimate = (LinearLayout) v.findViewById(R.id.layoutEstimate);
        // `this` is registered as the listener, so a tap on a pager photo arrives in
        // onFirstItemClick.
        firstPagerAdapter = new FirstPagerAdapter(getActivity(), true);
        firstPagerAdapter.setOnListener(this);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        viewPager.setAdapter(firstPagerAdapter);
        // Page changes drive the indicator dots through onPageSelected.
        viewPager.addOnPageChangeListener(this);

        txtUserDesc1 = (TextView) v.findViewById(R.id.txtUserDesc1);
        txtUserDesc1.setTypeface(typeface);
        txtUserDesc2 = (TextView) v.findViewById(R.id.txtUserDesc2);
        txtUserDesc2.setTypeface(typeface);
        imgRating1 = (ImageView) v.findViewById(R.id.imgRating1);
        // The five stars and imgGlass all share onClick, which tells them apart by view id.
        imgRating1.setOnClickListener(this);
        imgRating2 = (ImageView) v.findViewById(R.id.imgRating2);
        imgRating2.setOnClickListener(this);
        imgRating3 = (ImageView) v.findViewById(R.id.imgRating3);
        imgRating3.setOnClickListener(this);
        imgRating4 = (ImageView) v.findViewById(R.id.imgRating4);
        imgRating4.setOnClickListener(this);
        imgRating5 = (ImageView) v.findViewById(R.id.imgRating5);
        imgRating5.setOnClickListener(this);

        layoutProfileResultPhoto = (RelativeLayout) v.findViewById(R.id.layoutProfileResultPhoto);
        imgResult = (ImageView) v.findViewById(R.id.imgResult);
        txtResultValue = (TextView) v.findViewById(R.id.txtResultValue);
        txtResultValue.setTypeface(typeface);
        txtResultDesc = (TextView) v.findViewById(R.id.txtResultDesc);
        txtResultDesc.setTypeface(typeface);
        layoutProfileResult = (LinearLayout) v.findViewById(R.id.layoutProfileResult);
        txtEstimateValue = (TextView) v.findViewById(R.id.txtEstimateValue);
        txtEstimateValue.setTypeface(typeface);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        layoutWaiting = (LinearLayout) v.findViewById(R.id.layoutWaiting);
        txtRemainHour = (TextView) v.findViewById(R.id.txtRemainHour);
        txtRemainHour.setTypeface(typeface);
        txtRemainMin = (TextView) v.findViewById(R.id.txtRemainMin);
        txtRemainMin.setTypeface(typeface);
        txtRemainSec = (TextView) v.findViewById(R.id.txtRemainSec);
        txtRemainSec.setTypeface(typeface);

        imgGlass = (ImageView) v.findViewById(R.id.imgGlass);
        imgGlass.setOnClickListener(this);
        layoutIndicator = (LinearLayout) v.findViewById(R.id.layoutIndicator);

        // Replies to requests sent through this manager come back in onJsonResult_HTTP.
        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);

        return v;
    }

    /**
     * Asks for the next member to rate, using act "first_user" and the stored member uid. The
     * reply is handled as code 40001. It is called from onStart, from requestRunnable two seconds
     * after a successful score, and when the waiting countdown runs out.
     */
    public void requestList() {
        String param = WebDataObject.customParamsActAndUid("first_user", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getFirstUrl(getActivity()), param, 40001);
    }

    /**
     * Sends the chosen value with the current userIdx and group; the reply is handled as code
     * 40002.
     */
    protected void sendScore(int value) {
        String param = WebDataObject.sendFirstAction(myApplication.readMemberUid(), userIdx, group, value);
        httpManager.sendRequest(WebProtocol.getFirstUrl(getActivity()), param, 40002);
    }

    @Override
    public void onClick(View v) {
        // Every click passes through setRating first. For imgGlass no star case matches, so the
        // icons stay as they are, but all five stars are still disabled.
        setRating(v.getId());

        // Star n sends score n. For example, imgRating4 lights stars 1 to 4 and then sends 4.
        switch (v.getId()) {
        case R.id.imgGlass:
            showProfile();
            break;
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
        }
    }

    /**
     * Opens MemberProfileActivity for the member currently shown, with fixed extra values, and
     * slides it in from the left. It is reached from imgGlass and from a tap on a pager photo.
     */
    protected void showProfile() {
        Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
        intent.putExtra("KEY_UID", userIdx);
        intent.putExtra("KEY_PRE", 7);
        intent.putExtra("KEY_QUESTION", 0);
        intent.putExtra("KEY_DATATYPE", "");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
    }

    /**
     * Turns all five stars off and enables them again so a new rating can be given. It runs in
     * onStart, when a new member arrives, and after a failed score.
     */
    protected void initRating() {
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
     * Lights the stars from 1 up to the tapped one. For example, imgRating3 lights stars 1 to 3
     * and leaves 4 and 5 off after initRating. It then disables all five, so no second score can
     * be sent until initRating runs.
     */
    protected void setRating(int id) {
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
        imgRating1.setEnabled(false);
        imgRating2.setEnabled(false);
        imgRating3.setEnabled(false);
        imgRating4.setEnabled(false);
        imgRating5.setEnabled(false);
    }

    /**
     * Rebuilds the dot row with one off-dot per photo. Every dot after the first gets a 5-pixel
     * left margin, so a count of 3 gives three dots with margins on the second and third. A count
     * of 0 leaves the row empty.
     */
    protected void initIndicator(int count) {
        try {
            layoutIndicator.removeAllViews();
            for (int idx = 0; idx < count; idx ++) {
                ImageView imgView = new ImageView(getActivity());
                imgView.setImageResource(R.drawable.icon_img_off);
                if (idx > 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 5;
                    imgView.setLayoutParams(lp);
                }
                layoutIndicator.addView(imgView);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches every existing dot to the off image, casting each child to ImageView.
     */
    protected void setIndicatorOff() {
        try {
            for (int idx = 0; idx < layoutIndicator.getChildCount(); idx ++) {
                ImageView imgView = (ImageView) layoutIndicator.getChildAt(idx);
                imgView.setImageResource(R.drawable.icon_img_off);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ViewGroup.getChildAt returns null for an index outside the children, so the null check turns
     * such an index into a no-op.
     */
    protected void setIndicatorOn(int idx) {
        try {
            ImageView imgView = (ImageView) layoutIndicator.getChildAt(idx);
            if (imgView != null) {
                imgView.setImageResource(R.drawable.icon_img_on);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the reply into a Message, with the request code as `what` and the JSON under "data".
     * The parsing then runs in m_Handler's handleMessage on the thread whose Looper the handler
     * was bound to when the fragment was constructed.
     */
    @Override
    public void onJsonResult_HTTP(String json, int reqCode) {
        // 핸들러에 결과값 전달
        Message msg = m_Handler.obtainMessage();
        msg.what = reqCode;
        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onStart() {
        // Each time the fragment starts, the stars are reset and a fresh member is requested, so
        // any state left from before is replaced by the new reply.
        super.onStart();
        initRating();
        requestList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops the countdown chain, because the tick's finally block reposts
        // only while the flag is true. A tick already posted still runs once. With the flag false,
        // the next S001 reply is allowed to start a new chain.
        if (waitTimeFlag) {
            waitTimeFlag = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart fetches the list again, so a pending delayed fetch is dropped here.
        m_Handler.removeCallbacks(requestRunnable);
    }

    /**
     * Dispatches replies by request code. Each branch parses the JSON, stores heart when present,
     * switches panels by return_code, and shows an optional msg object.
     */
    private Handler m_Handler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            String jsonStr = "";
            switch (msg.what) {
            case 40001:
                jsonStr = msg.getData().getString("data");
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // getString throws if return_code is missing. The catch below then prints the
                    // error and sends the raw reply to the error log.
                    String return_code = jsonObj.getString("return_code");

                    // The heart value is stored for any return code, as long as the field is
                    // present and not null.
                    if (!jsonObj.isNull("heart")) {
                        String heart = jsonObj.getString("heart");
                        myApplication.writeMyHeart(heart);
                    }

                    // S000 means a member is ready to rate: the photo and profile panels are
                    // shown, and the result and waiting panels are hidden.
                    if (return_code.equals("S000")) {
                        layoutEstimate.setVisibility(View.VISIBLE);
                        layoutProfile.setVisibility(View.VISIBLE);
                        layoutProfileResultPhoto.setVisibility(View.GONE);
                        layoutProfileResult.setVisibility(View.GONE);
                        layoutWaiting.setVisibility(View.GONE);

                        initRating();
                        // The old photos are cleared before the new ones are added, so the pager
                        // holds only this member's photos.
                        firstPagerAdapter.clear();
                        userIdx = jsonObj.getString("receive_useridx");
                        group = jsonObj.getString("group");
                        String nickname = jsonObj.getString("nickname");
                        String addr = jsonObj.getString("addr");
                        String age = jsonObj.getString("age");
                        String job = jsonObj.getString("job");
                        String height = jsonObj.getString("height");
                        String body = jsonObj.getString("body");
                        String blood = jsonObj.getString("blood");

                        JSONArray photos = jsonObj.getJSONArray("photos");
                        for (int i = 0; i < photos.length(); i ++) {
                            JSONObject child = photos.getJSONObject(i);
                            String idx = child.getString("idx");
                            String url = child.getString("photo");
                            String flag = child.getString("flag");
                            ImageItem item = new ImageItem();
                            item.setIdx(idx);
                            item.setUrl(url);
                            item.setFlag(flag);
                            firstPagerAdapter.addView(item);
                        }
                        // Single mode is set only when there is exactly one photo; zero or several
                        // photos set it to false.
                        if (photos.length() == 1) {
                            firstPagerAdapter.setSingleMode(true);
                        }
                        else {
                            firstPagerAdapter.setSingleMode(false);
                        }
                        firstPagerAdapter.notifyDataSetChanged();
                        // The dot count follows the photo count, and the first dot is lit to match
                        // the pager's starting page.
                        initIndicator(photos.length());
                        setIndicatorOn(0);

                        // For example, nickname "Kim", addr "Seoul" and age "25" produce
                        // "Kim(Seoul, 25세)".
                        String strDesc = String.format("%s(%s, %s세)", nickname, addr, age);
                        txtUserDesc1.setText(strDesc);
                        strDesc = String.format("%s체형, %s형", body, blood);
                        txtUserDesc2.setText(strDesc);
                    }
                    else if (return_code.equals("S001")) {
                        String last_title = jsonObj.getString("last_title");
                        String last_time = jsonObj.getString("last_time");
                        String last_msg = jsonObj.getString("last_msg");

                        layoutEstimate.setVisibility(View.GONE);
                        layoutProfile.setVisibility(View.GONE);
                        layoutProfileResultPhoto.setVisibility(View.GONE);
                        layoutProfileResult.setVisibility(View.GONE);
                        layoutWaiting.setVisibility(View.VISIBLE);

                        // A non-numeric last_time throws here and is caught below. A negative
                        // value skips both the display and the countdown.
                        waitTimeSeconds = Integer.valueOf(last_time);
                        if (waitTimeSeconds >= 0) {
                            String strTime = MatrixUtil.getTimeFromSecondsPopup(waitTimeSeconds);
                            // The formatted time is split on ':' and must yield at least three
                            // parts: hours, minutes and seconds. Fewer parts throw, and the
                            // exception is caught below.
                            String[] arrStr = strTime.split(":");

                            txtRemainHour.setText(arrStr[0]);
                            txtRemainMin.setText(arrStr[1]);
                            txtRemainSec.setText(arrStr[2]);
                            // The countdown starts only if it is not already running. Removing
                            // pending callbacks before posting keeps at most one tick queued.
                            if (!waitTimeFlag) {
                                waitTimeFlag = true;
                                m_Handler.removeCallbacks(waitTimeRunnable);
                                m_Handler.postDelayed(waitTimeRunnable, 1000);
                            }
                        }
                    }
                    // A server msg object is shown for any return code whenever it is present.
                    if (!jsonObj.isNull("msg")) {
                        JSONObject msgJson = jsonObj.getJSONObject("msg");
                        MessageManager.getInstance().show(getActivity(), null, msgJson, 0);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    myApplication.sendErrorLog(jsonStr);
                }
                break;
            case 40002:
                jsonStr = msg.getData().getString("data");
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String return_code = jsonObj.getString("return_code");

                    if (!jsonObj.isNull("heart")) {
                        String heart = jsonObj.getString("heart");
                        myApplication.writeMyHeart(heart);
                    }

                    // After a successful score the result panels appear. layoutProfile becomes
                    // INVISIBLE rather than GONE, so it keeps its space in the layout.
                    if (return_code.equals("S000")) {
                        layoutEstimate.setVisibility(View.VISIBLE);
                        layoutProfileResultPhoto.setVisibility(View.VISIBLE);
                        layoutProfileResult.setVisibility(View.VISIBLE);
                        layoutProfile.setVisibility(View.INVISIBLE);
                        layoutWaiting.setVisibility(View.GONE);

                        String first_score = jsonObj.getString("first_score");
                        String first_avg = jsonObj.getString("first_avg");
                        String first_msg = jsonObj.getString("first_msg");

                        txtResultValue.setText(first_score);
                        txtResultDesc.setText(first_msg);
                        txtEstimateValue.setText(first_avg);
                        // The average is scaled by 100 and truncated by the cast. For example,
                        // "0.736" becomes 73.6 and sets the progress to 73.
                        float floatAvgValue = Float.valueOf(first_avg) * 100;
                        progressBar.setProgress((int) floatAvgValue);
                        float floatScoreValue = Float.valueOf(first_score);
                        // A score of 4 or more shows the high-score background. "4" counts as high
                        // and "3.9" as low.
                        if (floatScoreValue >= 4) {
                            imgResult.setImageResource(R.drawable.bg_high_score);
                        }
                        else {
                            imgResult.setImageResource(R.drawable.bg_low_score);
                        }

                        // The next member is fetched after two seconds. onStop removes this
                        // pending fetch because onStart fetches the list again anyway.
                        m_Handler.postDelayed(requestRunnable, 2000);
                    }
                    else {
                        // Any other return code re-enables the stars so the user can rate again.
                        initRating();
                    }
                    if (!jsonObj.isNull("msg")) {
                        JSONObject msgJson = jsonObj.getJSONObject("msg");
                        MessageManager.getInstance().show(getActivity(), null, msgJson, 0);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    myApplication.sendErrorLog(jsonStr);
                    // A reply that cannot be parsed also re-enables the stars, so the screen is
                    // not left locked.
                    initRating();
                }
                break;
            }
        }
    };

    /**
     * Each tick removes one second. Starting from last_time "2", the reply shows 2, and the ticks
     * show 1 and then 0. The third tick reaches -1, clears the flag and requests the list. Its
     * finally block then sees the flag false and does not repost.
     */
    private Runnable waitTimeRunnable = new Runnable() {
        public void run() {
            try {
                waitTimeSeconds --;
                if (waitTimeSeconds >= 0) {
                    String strTime = MatrixUtil.getTimeFromSecondsPopup(waitTimeSeconds);
                    String[] arrStr = strTime.split(":");

                    txtRemainHour.setText(arrStr[0]);
                    txtRemainMin.setText(arrStr[1]);
                    txtRemainSec.setText(arrStr[2]);
                }
                else {
                    waitTimeFlag = false;
                    requestList();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The repost happens in finally, so the chain continues even if a tick throws, and
                // it stops only once the flag has been cleared.
                if (waitTimeFlag) {
                    m_Handler.postDelayed(waitTimeRunnable, 1000);
                }
            }
        }
    };

    /**
     * Posted two seconds after a successful score to load the next member, and removed in onStop.
     */
    private Runnable requestRunnable = new Runnable() {
        public void run() {
            requestList();
        }
    };

    @Override
    public void onPageScrollStateChanged(int status) {
    }

    @Override
    public void onPageScrolled(int idx, float arg1, int arg2) {
    }

    /**
     * The page index is mapped onto the dots by modulo. For example, with 3 photos, page 4 lights
     * dot 1. If the size is 0, the modulo throws, and the catch below leaves the dots unchanged.
     */
    @Override
    public void onPageSelected(int idx) {
        try {
            setIndicatorOff();
            setIndicatorOn(idx % firstPagerAdapter.getSize());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on a pager photo opens the same profile screen as imgGlass.
     */
    @Override
    public void onFirstItemClick(ImageItem item) {
        showProfile();
    }

    /**
     * Nothing happens on an item click.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

    }
}
