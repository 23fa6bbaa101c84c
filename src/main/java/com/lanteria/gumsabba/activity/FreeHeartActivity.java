/*
 * Shows a list of free-heart options fetched from the member server and reacts to taps on them: it
 * opens another screen, records a next layer in the application and closes, or shares an
 * invitation through Kakao. onCreate sends two requests at once, one for the option list and one
 * for the invitation text, link and image. HttpManager replies reach onJsonResult_HTTP, which
 * forwards each body to m_Handler on the main looper, keyed by its request id. The 10042 reply
 * fills the three invite fields that the invite tap later reads, and a successful share sends a
 * third request whose reply only shows a server message.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.FreeShopAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.FreeShopItem;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.link.LinkClient;
import com.kakao.sdk.link.WebSharerClient;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as HttpManager's callback, the back button's click listener and the notice dialog
 * listener, so all three report back into this one instance.
 */
public class FreeHeartActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener {

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;

    private FreeShopAdapter freeShopAdapter = null;
    private ListView listView = null;

    /**
     * Filled only by a 10042 reply with return code S000; until then they keep their empty initial
     * values, and an invite tap builds its Kakao feed from those.
     */
    String inviteUrl = "";
    String inviteContents = "";
    String inviteImageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_heart);

        myApplication = SuperApplication.getInstance();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        freeShopAdapter = new FreeShopAdapter(this, android.R.layout.list_content);
        listView = findViewById(R.id.listView);
        listView.setAdapter(freeShopAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // The callback is registered before sending so the replies to both requests below reach
        // onJsonResult_HTTP.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // Nothing here orders the two replies; each is handled on its own by its id in m_Handler,
        // so the list and the invite data can arrive in either order.
        String sendData = WebDataObject.customParamsActAndUid("free_heart", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), sendData, 10044);

        String sendDataFriend = WebDataObject.customParamsActAndUid("invite_info", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), sendDataFriend, 10042);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnBack:
                finish();
                break;
                
            default:
                break;
        }
    }

    /**
     * Reads the tapped row's next_layer string as an integer and branches on it. 2 opens
     * DatingListActivity on top of this screen, 4 and 5 store that number through writeNextLayer
     * and close this screen, and 9 shares the invite. Any other number does nothing. A non-numeric
     * value throws NumberFormatException into the catch at the end, so the tap is ignored.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (parent, v, position, id) -> {
        try{
            FreeShopItem item = freeShopAdapter.getItem(position);
            String nextLayer = item.getNextLayer();

            int layer = Integer.parseInt(nextLayer);
            switch (layer){
                case 2: //소개팅 참여하기
                    Intent intent = new Intent(FreeHeartActivity.this, DatingListActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    myApplication.writeNextLayer(4);
                    finish();
                    break;
                case 5:
                    myApplication.writeNextLayer(5);
                    finish();
                    break;
                case 9: //친구초대
                    // The feed uses the invite fields as text, image and link, with an empty
                    // description and an image width and height of 300.
                    FeedTemplate defaultFeed = new FeedTemplate(
                            new Content(
                                    inviteContents
                                    , inviteImageUrl
                                    , new Link(inviteUrl)
                                    , ""
                                    , 300
                                    , 300
                            )
                    );

                    // When the Kakao app can take a link, the template is sent through it;
                    // otherwise the web sharer URI for the same template is opened in a custom
                    // tab.
                    if (LinkClient.getInstance().isKakaoLinkAvailable(this)) {
                        LinkClient.getInstance().defaultTemplate(this, defaultFeed, null,
                                (linkResult, error) -> {
                                    if (error != null) {
                                        Log.d("InviteActivity", "카카오링크 보내기 실패: ", error);
                                    } else if (linkResult != null) {
                                        Intent intentKakaoLink = linkResult.getIntent();
                                        startActivity(intentKakaoLink);
                                        Log.d("KAKAO: Invite", "Warning Msg: " + linkResult.getWarningMsg());
                                        Log.d("KAKAO: Invite", "Argument Msg: " + linkResult.getArgumentMsg());

                                        String sendData = WebDataObject.customParamsActAndUid("invite_friend", myApplication.readMemberUid());
                                        httpManager.sendRequest(WebProtocol.getMemberUrl(this), sendData, 10041);
                                    }
                                    return null;
                                }
                        );
                    } else {
                        // 친구초대 부분
                        Uri url = WebSharerClient.getInstance().defaultTemplateUri(defaultFeed);
                        try {
                            // invite_friend is sent only when opening the tab doesn't throw; an
                            // UnsupportedOperationException skips the request and is only printed.
                            KakaoCustomTabsClient.INSTANCE.openWithDefault(this, url);
                            String sendData = WebDataObject.customParamsActAndUid("invite_friend", myApplication.readMemberUid());
                            httpManager.sendRequest(WebProtocol.getMemberUrl(this), sendData, 10041);
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    };

    /**
     * Repackages each reply as a Message whose what is the request id and whose bundle holds the
     * raw body under "data". It then hands the message to m_Handler, so JSON handling and view
     * updates run on the main thread whatever thread the manager calls from.
     */
    @Override
    public void onJsonResult_HTTP(String strjson, int transid) {
        Message msg = m_Handler.obtainMessage();
        msg.what = transid;
        Bundle bundle = new Bundle();
        bundle.putString("data", strjson);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    /**
     * Dispatches on the request id: 10041 only shows an optional server message, 10042 stores the
     * invite fields, and 10044 rebuilds the option list. In every case a parse failure prints the
     * trace and passes the raw body to sendErrorLog. Ids not listed are ignored.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage (Message msg){

            switch (msg.what){
                case 10041:
                    String strData = msg.getData().getString("data");
                    try{
                        JSONObject jObject = new JSONObject(strData);

                        // getString throws when return_code is missing, so such a reply goes to
                        // the error log and no message is shown.
                        jObject.getString("return_code");

                        if(!jObject.isNull("msg")){
                            JSONObject alertMsg = jObject.getJSONObject("msg");
                            MessageManager.getInstance().show(FreeHeartActivity.this, null, alertMsg, 0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        myApplication.sendErrorLog(strData);
                    }
                    break;

                case 10042:
                    String strDataFriend = msg.getData().getString("data");
                    try{
                        JSONObject jObject = new JSONObject(strDataFriend);
                        String strReturnCode = jObject.getString("return_code");

                        // Only S000 stores the fields; any other code leaves the previous values
                        // in place but still shows msg if present.
                        if(strReturnCode.equals("S000")){
                            inviteUrl = jObject.getString("install_url");
                            inviteContents = jObject.getString("contents");
                            inviteImageUrl = jObject.getString("image");
                        }

                        if(!jObject.isNull("msg")){
                            JSONObject alertMsg = jObject.getJSONObject("msg");
                            MessageManager.getInstance().show(FreeHeartActivity.this, null, alertMsg, 0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        myApplication.sendErrorLog(strDataFriend);
                    }
                    break;

                case 10044:
                    String strData44 = msg.getData().getString("data");
                    try{
                        JSONObject jObject = new JSONObject(strData44);
                        String strReturnCode = jObject.getString("return_code");

                        if(strReturnCode.equals("S000")){
                            // Clearing first means a repeated reply replaces the list rather than
                            // appending to it. Every entry needs title, contents, memo and
                            // next_layer. One missing key throws and stops the loop with the rows
                            // added so far, and then neither notifyDataSetChanged nor the height
                            // update below runs.
                            freeShopAdapter.clear();

                            JSONArray jArray = jObject.getJSONArray("list");
                            for(int i=0; i<jArray.length(); i++){
                                JSONObject dtoObject = jArray.getJSONObject(i);

                                String strTitle = dtoObject.getString("title");
                                String strContents = dtoObject.getString("contents");
                                String strMemo = dtoObject.getString("memo");
                                String strNextLayer = dtoObject.getString("next_layer");

                                FreeShopItem item = new FreeShopItem();
                                item.setTitle(strTitle);
                                item.setContents(strContents);
                                item.setMemo(strMemo);
                                item.setNextLayer(strNextLayer);

                                freeShopAdapter.add(item);
                            }
                            freeShopAdapter.notifyDataSetChanged();
                            MatrixUtil.setListViewHeightBasedOnChildren(listView);
                        }
                        if(!jObject.isNull("msg")){
                            JSONObject alertMsg = jObject.getJSONObject("msg");
                            MessageManager.getInstance().show(FreeHeartActivity.this, null, alertMsg, 0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        myApplication.sendErrorLog(strData44);
                    }
                    break;
            }
        }
    };

    /**
     * 뒤로가기 버튼 클릭
     */
    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    @Override
    public void onClickNo(int returnType) {
    }

    @Override
    public void onClickYes(int returnType) {
    }

    /**
     * Only return type 801 is acted on, closing the screen with the right-slide transition; other
     * types are ignored, like the yes and no callbacks above.
     */
    @Override
    public void onClickOk(int returnType) {
        if(returnType == 801) {
            finish();
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }
}
