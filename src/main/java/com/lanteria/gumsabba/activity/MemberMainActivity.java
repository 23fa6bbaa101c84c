/*
 * Shows the intro screen: a ViewPager of intro pages whose URLs come from the server, five dot
 * indicators for the current page, and buttons leading to login or join. onCreate sets up the
 * pager with an empty adapter, lights the first indicator and sends the intro request with type
 * 9001. The response goes through onJsonResult_HTTP to a main-looper handler, which fills the
 * adapter and returns to page 0. Each page change clears all five indicators and lights the one
 * for the position reduced modulo the adapter size.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.IntroPagerAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberMainActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, View.OnTouchListener {
    private SuperApplication myApplication 				= null;

    private ViewPager viewPager 						= null;
    private IntroPagerAdapter pagerAdapter 				= null;
    private Button btnLogin 							= null;
    private Button btnJoin 								= null;
    private ImageView imgIndicator1 					= null;
    private ImageView imgIndicator2 					= null;
    private ImageView imgIndicator3 					= null;
    private ImageView imgIndicator4 					= null;
    private ImageView imgIndicator5 					= null;

    private HttpManager httpManager 					= null;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Reduces the position modulo getSize(), so with five entries position 7 maps to 2 and
            // lights the third indicator; getSize() must be nonzero, as integer modulo by zero
            // throws.
            position = position% pagerAdapter.getSize();
            unSelect();
            selectPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Runs on the main looper so adapter and pager updates happen on the UI thread; only message
     * type 9001 is handled.
     */
    private Handler m_Handler 							= new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 9001:
                    String data = msg.getData().getString("data");
                    try {
                        JSONObject json 		= new JSONObject(data);
                        String returnCode 		= json.getString("return_code"); // 결과값

                        // Only S000 fills the pager; other return codes leave it empty with no
                        // feedback.
                        if(returnCode.equals("S000")==true) {
                            JSONArray urls = json.getJSONArray("url");
                            for(int i=0; i<urls.length(); i++) {
                                // Each entry must be a string; any other type throws
                                // ClassCastException, caught below, which logs the raw response
                                // after earlier URLs may already have been added.
                                String url = (String)urls.get(i);
                                pagerAdapter.addView(url);
                            }
                            // One notifyDataSetChanged after the loop lets the pager pick up all
                            // new pages; setCurrentItem(0) then shows the first one.
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_main);

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // The adapter starts empty; pages are added only when the intro response arrives.
        pagerAdapter = new IntroPagerAdapter(this, false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        imgIndicator1 = (ImageView)findViewById(R.id.imgIndicator1);
        imgIndicator2 = (ImageView)findViewById(R.id.imgIndicator2);
        imgIndicator3 = (ImageView)findViewById(R.id.imgIndicator3);
        imgIndicator4 = (ImageView)findViewById(R.id.imgIndicator4);
        imgIndicator5 = (ImageView)findViewById(R.id.imgIndicator5);
        // Lights the first indicator before any pages exist so the dots already match page 0.
        selectPage(0);

        btnLogin 		= (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnJoin 		= (Button)findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        String intro = WebDataObject.getIntro();
        // Type 9001 is the only what value the handler acts on.
        httpManager.sendRequest(WebProtocol.getTitleUrl(this), intro, 9001);
    }

    /**
     * Clears all five dots so that selectPage leaves exactly one lit.
     */
    private void unSelect() {
        imgIndicator1.setImageResource(R.drawable.s_rolling_off);
        imgIndicator2.setImageResource(R.drawable.s_rolling_off);
        imgIndicator3.setImageResource(R.drawable.s_rolling_off);
        imgIndicator4.setImageResource(R.drawable.s_rolling_off);
        imgIndicator5.setImageResource(R.drawable.s_rolling_off);
    }

    /**
     * Only positions 0 to 4 light a dot; any other position leaves all five off after unSelect.
     */
    private void selectPage(int position) {
        switch(position) {
            case 0:
                imgIndicator1.setImageResource(R.drawable.s_rolling_on);
                break;

            case 1:
                imgIndicator2.setImageResource(R.drawable.s_rolling_on);
                break;

            case 2:
                imgIndicator3.setImageResource(R.drawable.s_rolling_on);
                break;

            case 3:
                imgIndicator4.setImageResource(R.drawable.s_rolling_on);
                break;

            case 4:
                imgIndicator5.setImageResource(R.drawable.s_rolling_on);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons finish this screen, so the next screen replaces it in the back stack.
        switch(v.getId()) {
            case R.id.btnLogin:
                Intent intent = new Intent(MemberMainActivity.this, MemberLoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                finish();
                break;

            case R.id.btnJoin:
                intent = new Intent(MemberMainActivity.this, MemberJoinActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                finish();
                break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String result, int type) {
        // Hands the result to the main-looper handler with what set to the request type, here
        // 9001.
        Message message 	= m_Handler.obtainMessage();
        message.what 		= type;
        Bundle bundle		= new Bundle();
        bundle.putString("data", result);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Marks the view selected on press and clears it on release; returning false lets the
        // touch continue to the view's own handling.
        int evt = event.getAction();
        switch(evt) {
            case MotionEvent.ACTION_DOWN:
                if(!v.isSelected())
                    v.setSelected(true);
                break;

            case MotionEvent.ACTION_UP:
                if(v.isSelected())
                    v.setSelected(false);
                break;
        }
        return false;
    }
}
