/*
 * Shows the free-heart screen. On creation it requests the invite info (event 10042) and the
 * free-heart list (event 10044) from the member URL, and shows or hides the offer-wall section
 * based on a stored flag. HTTP results arrive in onJsonResult_HTTP, which reposts them to
 * m_Handler keyed by event number, and the handler parses each reply and updates the views.
 * Tapping a list item acts on its next_layer code: it stores a layer and closes, opens the dating
 * list, or shares an invite through KakaoLink, and a successful share reports event 10041. The
 * share uses the invite fields filled by the 10042 reply, so sharing before that reply arrives
 * sends empty strings.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;
import com.valuepotion.sdk.offerwall.innoclick.InnovalueSDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFreeStoreActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private ImageView imgFreeShop = null;
    private FreeShopAdapter freeShopAdapter = null;
    private ListView listView = null;

    /**
     * These start empty, are filled only by an S000 reply to event 10042, and are read when
     * building the share template in case 9.
     */
    private String inviteUrl="";
    private String inviteContents="";
    private String inviteImageUrl="";

    private LinearLayout layoutFreeShop = null;
    private View viewLineFreeShop = null;

    /**
     * next_layer goes through Integer.valueOf, so a value that is not a number throws and is
     * caught, and the tap does nothing. Codes other than 2, 4, 5 and 9 are also ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                FreeShopItem item = freeShopAdapter.getItem(position);
                int next_layer = Integer.valueOf(item.getNextLayer());

                switch (next_layer) {
                    case 4:
                        // Codes 4 and 5 store the layer through writeNextLayer before finishing,
                        // so the code is already saved when this screen closes.
                        myApplication.writeNextLayer(4);
                        finish();
                        break;
                    case 5:
                        myApplication.writeNextLayer(5);
                        finish();
                        break;
                    case 2: {
                        Intent intent = new Intent(MyFreeStoreActivity.this, DatingListActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case 9: {
                        try {
                            // The content and the install button both link to inviteUrl. The
                            // button also carries the execution parameters "key1=value1" for both
                            // platforms.
                            FeedTemplate params = FeedTemplate
                                    .newBuilder(ContentObject.newBuilder(String.valueOf(inviteContents),
                                                    inviteImageUrl,
                                                    LinkObject.newBuilder()
                                                            .setWebUrl(inviteUrl)
                                                            .setMobileWebUrl(inviteUrl)
                                                            .build())
                                            .setDescrption("")
                                            .build())
                                    .addButton(new ButtonObject("금사빠 설치하기", LinkObject.newBuilder()
                                            .setWebUrl(inviteUrl)
                                            .setMobileWebUrl(inviteUrl)
                                            .setAndroidExecutionParams("key1=value1")
                                            .setIosExecutionParams("key1=value1")
                                            .build()))
                                    .build();

                            // Only a successful send reports invite_friend to the server under
                            // event 10041; a failure is only logged.
                            KakaoLinkService.getInstance().sendDefault(MyFreeStoreActivity.this, params, new ResponseCallback<KakaoLinkResponse>() {
                                @Override
                                public void onFailure(ErrorResult errorResult) {
                                    Logger.e(errorResult.toString());
                                }

                                @Override
                                public void onSuccess(KakaoLinkResponse result) {
                                    String memberUid = myApplication.readMemberUid();
                                    String params = WebDataObject.customParamsActAndUid("invite_friend", memberUid);
                                    httpManager.sendRequest(WebProtocol.getMemberUrl(MyFreeStoreActivity.this), params, 10041);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_freestore);

        myApplication = SuperApplication.getInstance();
        // Records a screen view for this screen with the app tracker.
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("무료 하트");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        layoutFreeShop = (LinearLayout)findViewById(R.id.layoutFreeShop);
        viewLineFreeShop = (View)findViewById(R.id.viewLineFreeShop);

        imgFreeShop = (ImageView)findViewById(R.id.imgFreeShop);
        imgFreeShop.setOnClickListener(this);

        freeShopAdapter = new FreeShopAdapter(this, android.R.layout.list_content);
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(freeShopAdapter);
        listView.setOnItemClickListener(itemClickListener);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        String memberUid = myApplication.readMemberUid();
        String params = WebDataObject.customParamsActAndUid("invite_info", memberUid);
        // The two requests below run independently, and each reply is handled by its own event
        // number, so the order in which they arrive does not matter.
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), params, 10042);

        // The offer-wall section and its divider line are visible only when the stored flag is
        // exactly "Y"; any other value hides both.
        if( myApplication.readFreeHeartFlag().equals("Y") ) {
            layoutFreeShop.setVisibility(View.VISIBLE);
            viewLineFreeShop.setVisibility(View.VISIBLE);
        }
        else {
            layoutFreeShop.setVisibility(View.GONE);
            viewLineFreeShop.setVisibility(View.GONE);
        }

        String freeHeartParams = WebDataObject.customParamsActAndUid("free_heart", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), freeHeartParams, 10044);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgFreeShop:
                InnovalueSDK instance = InnovalueSDK.getInstance();
                // The member uid is URL-encoded before it is passed as the user name.
                instance.setUserName("YOUR_INNOVALUE_APP_ID", MatrixUtil.urlEncode(myApplication.readMemberUid()));
                instance.startInnovalueActivity(this);
                break;
        }
    }

    /**
     * 서버로부터 데이터를 받는다
     */
    @Override
    public void onJsonResult_HTTP(String result, int eventWhere) {
        // Each reply is reposted as a message whose what is the request's event number, with the
        // raw body under "data", so all parsing happens in m_Handler.
        Message msg = m_Handler.obtainMessage();
        msg.what = eventWhere;

        Bundle bd = new Bundle();
        bd.putString("data", result);
        msg.setData(bd);

        m_Handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * A Handler created with no Looper argument binds to the looper of the thread that builds this
     * activity, and handleMessage runs on that thread.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10044:
                    // On S000 the list is cleared and rebuilt from "list". Each entry needs title,
                    // contents, memo and next_layer. A missing key throws, stops the loop, and
                    // sends the raw body to sendErrorLog.
                    String strFreeShop = msg.getData().getString("data");
                    try {
                        JSONObject jsonOut = new JSONObject(strFreeShop);
                        String strReturnCode = jsonOut.getString("return_code");
                        if (strReturnCode.equals("S000")) {
                            freeShopAdapter.clear();

                            JSONArray jsonArray = jsonOut.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject listObject = jsonArray.getJSONObject(i);

                                String title = listObject.getString("title");
                                String contents = listObject.getString("contents");
                                String memo = listObject.getString("memo");
                                String next_layer = listObject.getString("next_layer");

                                FreeShopItem item = new FreeShopItem();
                                item.setTitle(title);
                                item.setContents(contents);
                                item.setMemo(memo);
                                item.setNextLayer(next_layer);
                                freeShopAdapter.add(item);
                            }

                            freeShopAdapter.notifyDataSetChanged();
                            // Called after notifyDataSetChanged so the list height is computed
                            // from the newly added rows.
                            MatrixUtil.setListViewHeightBasedOnChildren(listView);
                        }

                        // A "msg" object is shown whatever the return code, so the server can show
                        // a message even on failure.
                        if (!jsonOut.isNull("msg")) {
                            JSONObject msgInfo = jsonOut.getJSONObject("msg");
                            MessageManager.getInstance().show(MyFreeStoreActivity.this, null, msgInfo, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strFreeShop);
                    }
                    break;
                case 10042:
                    String strInviteInfo = msg.getData().getString("data");
                    try {
                        JSONObject jsonOut = new JSONObject(strInviteInfo);
                        String strReturnCode = jsonOut.getString("return_code");
                        if (strReturnCode.equals("S000")) {
                            // All three keys are required. If one is missing, getString throws,
                            // the later fields keep their old values, and the body is sent to the
                            // error log.
                            inviteUrl = jsonOut.getString("install_url");
                            inviteContents = jsonOut.getString("contents");
                            inviteImageUrl = jsonOut.getString("image");
                        }

                        if (!jsonOut.isNull("msg")) {
                            JSONObject msgInfo = jsonOut.getJSONObject("msg");
                            MessageManager.getInstance().show(MyFreeStoreActivity.this, null, msgInfo, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strInviteInfo);
                    }
                    break;
                // The invite report has no extra handling on success; only a server "msg" is
                // shown.
                case 10041:
                    String strFreeInviteFriend = msg.getData().getString("data");
                    try {
                        JSONObject jsonOut = new JSONObject(strFreeInviteFriend);
                        String strReturnCode = jsonOut.getString("return_code");
                        if (strReturnCode.equals("S000")) {
                        }

                        if (!jsonOut.isNull("msg")) {
                            JSONObject msgInfo = jsonOut.getJSONObject("msg");
                            MessageManager.getInstance().show(MyFreeStoreActivity.this, null, msgInfo, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strFreeInviteFriend);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClickYes(int what) {

    }

    @Override
    public void onClickNo(int what) {

    }

    /**
     * Dialog code 801 closes the screen with the slide-out animation; any other code is ignored.
     */
    @Override
    public void onClickOk(int what) {
        switch (what) {
            case 801:
                finish();
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
                break;
        }
    }
}
