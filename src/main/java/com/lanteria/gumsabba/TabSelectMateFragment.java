/*
 * Drives a tab where the member picks a matching option (top 10, 20 or 30, an age, or a religion)
 * and confirms it through a two-step server exchange. When the view is created, it fetches option
 * data (protocol 30003) that fills the religion list and the age range. A button click or dialog
 * choice sends a first request with flag "Y" (protocol 30001), and its reply opens a message
 * dialog typed 4001–4005 from datingType. Confirming that dialog in onClickYes sends the same
 * choice with flag "N" (protocol 30002); a successful reply stores the pay state and returns the
 * pager to page 0 after a one-second spinner. Every HTTP reply is forwarded to m_Handler and
 * parsed by protocol code, while datingType, selectedAge and selectedReligion carry the choice
 * between these steps.
 */
package com.lanteria.gumsabba;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens for its own buttons, dialogs and HTTP manager, so every callback reaches
 * this one instance and is told apart by the integer ids passed back.
 */
public class TabSelectMateFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IDropdownDialogListener, IHttpCallback, INoticeDialogListener, INumberPickerDialogListener {

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private ImageView imgTop10 = null, imgTop20 = null, imgTop30 = null;
    private ImageView imgAge = null, imgReligion = null;

    /**
     * Set by onClick to "10", "20", "30", "age" or "religion" before each request; the handler and
     * onClickYes read it later to choose message types and request parameters, so it must still
     * describe the choice whose reply is being handled.
     */
    private String datingType = "";
    /**
     * These defaults feed the age picker until the 30003 reply overwrites them with the server's
     * min and max.
     */
    private int ageMin = 20, ageMax = 45;
    /**
     * Only the 30003 reply fills this array. Element 0 is never offered, and the position of a
     * name in the array is sent as its religion id.
     */
    private JSONArray religionArray = null;
    /**
     * These hold the last picker or dropdown choice so that the confirming request in onClickYes
     * can resend it.
     */
    private String selectedAge = "", selectedReligion = "";

    private MessageManager messageManager = null;
    private ProgressDialog progressDialog = null;

    /*-----------------------------------------------------------------------------------------------------------------\
    |		인스턴스
    \----------------------------------------------------------------------------------------------------------------*/
    public static TabSelectMateFragment newInstance() {
        TabSelectMateFragment fragment = new TabSelectMateFragment();
        return fragment;
    }

    /*-----------------------------------------------------------------------------------------------------------------\
    |		생성자 / consturction
    \----------------------------------------------------------------------------------------------------------------*/
    public TabSelectMateFragment() {

    }

    /*-----------------------------------------------------------------------------------------------------------------\
    |		생성 / create
    \----------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /*-----------------------------------------------------------------------------------------------------------------\
    |		레이아웃 생성 / create layout
    \----------------------------------------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The screen view is reported to the application's analytics tracker each time the view is
        // created.
        myApplication = SuperApplication.getInstance();
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("인연선택");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The layout is inflated without attaching to the container, and the global font is
        // applied across the whole tree before any view is looked up.
        View thisFragment = inflater.inflate(R.layout.fragment_tab_select_mate, container, false);
        MatrixUtil.setGlobalFont(getActivity(), thisFragment);

        imgTop10 = (ImageView) thisFragment.findViewById(R.id.imgTop10);
        // Each image is wired to this fragment's onClick, which dispatches on the view id.
        imgTop10.setOnClickListener(this);

        imgTop20 = (ImageView) thisFragment.findViewById(R.id.imgTop20);
        imgTop20.setOnClickListener(this);

        imgTop30 = (ImageView) thisFragment.findViewById(R.id.imgTop30);
        imgTop30.setOnClickListener(this);

        imgTop30 = (ImageView) thisFragment.findViewById(R.id.imgTop30);
        imgTop30.setOnClickListener(this);

        imgAge = (ImageView) thisFragment.findViewById(R.id.imgAge);
        imgAge.setOnClickListener(this);

        imgReligion = (ImageView) thisFragment.findViewById(R.id.imgReligion);
        imgReligion.setOnClickListener(this);

        // 전송매니저 생성
        httpManager = new HttpManager(getActivity());
        // Replies to every request come back through onJsonResult_HTTP, carrying the protocol code
        // that was given to sendRequest.
        httpManager.setOnHttpCallback(this);

        // 메시지 매니저 생성
        messageManager = MessageManager.getInstance();

        // 인연선택 정보 요청
        String sendData = WebDataObject.customParamsAct("info");
        // Protocol 30003 loads the religion list and the age range. Until its reply arrives, the
        // religion button has no data and the age picker uses the defaults.
        httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30003);

        return thisFragment;
    }

    /*-----------------------------------------------------------------------------------------------------------------\
    |		클릭 리스너 / click listener
    \----------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgTop10 : // 인기회원 10
                datingType = "10";
                // Flag "Y" marks the first step. Its reply (30001) shows a message dialog, and the
                // member must confirm it before onClickYes sends the "N" request.
                String sendData = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30001);
                break;

            case R.id.imgTop20 : // 인기회원 20
                datingType = "20";
                sendData = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30001);
                break;

            case R.id.imgTop30 : // 인기회원 30
                datingType = "30";
                sendData = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30001);
                break;

            case R.id.imgAge : // 나이
                // 나이 선택 팝업 열기
                datingType = "age";
                try {
                    SuperNumberPickerDialog numberPickerDialog = new SuperNumberPickerDialog(getActivity());
                    numberPickerDialog.setOnNumberPickerListener(this);
                    // Return type 4001 identifies this picker in onNumberPickerClickYes; that is a
                    // separate channel from the message-dialog id 4001 handled in onClickYes.
                    numberPickerDialog.setReturnType(4001);
                    numberPickerDialog.setTxtTitle("나이");
                    // The selectable range comes from ageMin and ageMax, which stay 20–45 unless
                    // the info reply changed them.
                    numberPickerDialog.setPickerValue(ageMin, ageMax, 30);
                    numberPickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imgReligion : // 종교
                // 종교 선택 팝업 열기
                datingType = "religion";
                try {
                    // Element 0 is skipped, so the list has length − 1 entries and itemsArray[i-1]
                    // holds religionArray[i]. A null or empty array throws here, and the outer
                    // catch leaves the dialog unopened.
                    String[] itemsArray = new String[religionArray.length() - 1];
                    for (int i=1; i < religionArray.length(); i++) {
                        try {
                            itemsArray[i-1] = religionArray.getString(i);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }

                    SuperDropdownDialog dropdownDialog = new SuperDropdownDialog(getActivity());
                    dropdownDialog.setDialogListener(this);
                    // onClickItem checks for 12402 to route the chosen name back to this fragment.
                    dropdownDialog.setReturnType(12402);
                    dropdownDialog.setCustomTitle("종교");
                    dropdownDialog.setItems(itemsArray);
                    dropdownDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    // 아이템 클릭 / item click
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    /**
     * Handles the religion dropdown result: the chosen name is stored, mapped back to its array
     * index, and that index is sent as the religion id with flag "Y".
     */
    @Override
    public void onClickItem(int msgId, String selectedValue) {
        if (msgId == 12402) {
            selectedReligion = selectedValue;

            String religionId = "";
            // Example: with religionArray [x, A, B], choosing B stops at i = 2 and sends "2". A
            // name that is not found leaves religionId empty.
            for (int i=1; i < religionArray.length(); i++) {
                try {
                    if (selectedReligion.equals(religionArray.getString(i))) {
                        religionId = String.valueOf(i);
                        break;
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            String sendData = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType, "religion", religionId);
            httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30001);
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------\
    |		대기화면 타스크
    \----------------------------------------------------------------------------------------------------------------*/
    protected void loadingTask() {
        // Shows a non-cancelable spinner on the UI thread, then after 1000 ms through m_Handler
        // dismisses it and switches MainActivity's pager to page 0. The cast expects the host
        // activity to be MainActivity, and any exception is caught and printed.
        TabSelectMateFragment.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                // 1초 후 실행
                m_Handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // 첫번째 페이지로 이동
                            ((MainActivity)getActivity()).getViewPager().setCurrentItem(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        });
    }


    /*-----------------------------------------------------------------------------------------------------------------\
    |		HTTP 콜백
    \----------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onJsonResult_HTTP(String results, int protocol) {

        // The reply text travels in the message bundle under "data" and msg.what carries the
        // protocol, so parsing runs in handleMessage on the handler's looper rather than on the
        // calling thread.
        Message msg = m_Handler.obtainMessage();
        msg.what = protocol;

        Bundle bundle = new Bundle();
        bundle.putString("data", results);
        msg.setData(bundle);

        m_Handler.sendMessage(msg);
    }

    /*-----------------------------------------------------------------------------------------------------------------\
    |		핸들러 생성
    \----------------------------------------------------------------------------------------------------------------*/
    private Handler m_Handler = new Handler() {

        // Each case parses the reply JSON, where return_code "S000" means success. On success, any
        // "heart" value is saved to the application before other fields are read, and parse errors
        // are caught and printed.
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 인연선택
                case 30001:
                    String data = msg.getData().getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String rCode = jsonObject.getString("return_code");
                        if (rCode.equals("S000")) {
                            if (!jsonObject.isNull("heart")) {
                                String heart = jsonObject.getString("heart");
                                myApplication.writeMyHeart(heart);
                            }
                            if (!jsonObject.isNull("msg")) {
                                JSONObject msgObject = jsonObject.getJSONObject("msg");
                                // Maps the pending choice to the dialog type 4001–4005 that
                                // onClickYes answers; for example, datingType "age" gives 4004,
                                // whose confirmation resends selectedAge. An unmatched datingType
                                // leaves 0, which onClickYes ignores.
                                int type = 0;
                                if (datingType.equals("10")) {
                                    type = 4001;
                                } else if (datingType.equals("20")) {
                                    type = 4002;
                                } else if (datingType.equals("30")) {
                                    type = 4003;
                                } else if (datingType.equals("age")) {
                                    type = 4004;
                                } else if (datingType.equals("religion")) {
                                    type = 4005;
                                }
                                // Passing this fragment as listener makes the member's answer
                                // return through onClickYes with the same type.
                                messageManager.show(TabSelectMateFragment.this.getActivity(), TabSelectMateFragment.this, msgObject, type);
                            }
                        } else {
                            // On failure the server message is shown with type 0, so confirming it
                            // sends no request.
                            if (!jsonObject.isNull("msg")) {
                                JSONObject msgObject = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(TabSelectMateFragment.this.getActivity(), TabSelectMateFragment.this, msgObject, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 인연선택 YES버튼 선택
                case 30002:

                    data = msg.getData().getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String rCode = jsonObject.getString("return_code");
                        if (rCode.equals("S000")) {
                            if (!jsonObject.isNull("heart")) {
                                String heart = jsonObject.getString("heart");
                                myApplication.writeMyHeart(heart);
                            }
                            if (!jsonObject.isNull("msg")) {
                                JSONObject msgObject = jsonObject.getJSONObject("msg");
                                // Types 4007–4011 mark the confirmed result; of these, onClickYes
                                // acts only on 4010 and 4011.
                                int type = 0;
                                if (datingType.equals("10")) {
                                    type = 4007;
                                } else if (datingType.equals("20")) {
                                    type = 4008;
                                } else if (datingType.equals("30")) {
                                    type = 4009;
                                } else if (datingType.equals("age")) {
                                    type = 4010;
                                } else if (datingType.equals("religion")) {
                                    type = 4011;
                                }
                                messageManager.show(TabSelectMateFragment.this.getActivity(), TabSelectMateFragment.this, msgObject, type);
                            }
                            // 결제 여부 저장
                            myApplication.writeDatingPay("Y");

                            // 첫번째페이지로 이동
                            loadingTask();
                        } else {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject msgObject = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(TabSelectMateFragment.this.getActivity(), TabSelectMateFragment.this, msgObject, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // 인연선택 정보
                case 30003:
                    data = msg.getData().getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String rCode = jsonObject.getString("return_code");
                        if (rCode.equals("S000")) {
                            if (!jsonObject.isNull("heart")) {
                                String heart = jsonObject.getString("heart");
                                myApplication.writeMyHeart(heart);
                            }
                            // getJSONArray and getJSONObject throw when their key is absent, so
                            // any field after a missing key keeps its earlier value.
                            religionArray = jsonObject.getJSONArray("religion");
                            JSONObject ageObject = jsonObject.getJSONObject("age");
                            ageMin = ageObject.getInt("min");
                            ageMax = ageObject.getInt("max");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }
    };

    /*-----------------------------------------------------------------------------------------------------------------\
    |		Dialog 선택 콜백
    \----------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onClickYes(int msgId) {

        // Answers message dialogs raised by the handler. Types 4001–4005 resend the pending choice
        // with flag "N" as protocol 30002, and 4010/4011 move to page 0 only when the message
        // manager's next layer is "1".
        switch (msgId) {
            case 4001 :
                String sendData = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30002);
                break;

            case 4002 :
                sendData = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30002);
                break;

            case 4003 :
                sendData = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30002);
                break;

            case 4004 :
                // Reuses selectedAge from the picker, so the confirming request carries the same
                // value as the first one.
                sendData = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType, "age", selectedAge);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30002);
                break;

            case 4005 :
                String religionId = "";
                // Same name-to-index lookup as in onClickItem, repeated here because only the name
                // is kept in selectedReligion.
                for (int i=1; i < religionArray.length(); i++) {
                    try {
                        if (selectedReligion.equals(religionArray.getString(i))) {
                            religionId = String.valueOf(i);
                            break;
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                sendData = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType, "religion", religionId);
                httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30002);
                break;

            case 4010 :
                if (messageManager.getNextLayer().equals("1")) {
                    // 첫번째 페이지로 이동
                    ((MainActivity)getActivity()).getViewPager().setCurrentItem(0);
                }
                break;

            case 4011 :
                if (messageManager.getNextLayer().equals("1")) {
                    // 첫번째 페이지로 이동
                    ((MainActivity)getActivity()).getViewPager().setCurrentItem(0);
                }
                break;

            default : break;
        }

    }

    /**
     * Left empty, so declining or acknowledging a message sends nothing and the pending choice
     * gets no second request.
     */
    @Override
    public void onClickNo(int msgId) {

    }

    @Override
    public void onClickOk(int msgId) {

    }

    // numberpicker
    @Override
    public void onNumberPickerClickYes(int msgId, String value) {
        // Only the age picker's return type is acted on. The chosen value is kept for the
        // confirming request and sent with flag "Y" as protocol 30001.
        if (msgId == 4001) {
            selectedAge = value;
            String sendData = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType, "age", selectedAge);
            httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), sendData, 30001);
        }
    }


}
