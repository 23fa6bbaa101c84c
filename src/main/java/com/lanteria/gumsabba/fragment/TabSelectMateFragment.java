/*
 * Drives a mate-filter screen: tapping a top-10/20/30 tier, an age pick or a religion pick sends a
 * dating request to the server, and the server's reply is handled later on the main thread. The
 * request flow has three steps. A first request with flag "Y" uses code 30001 and its reply
 * message is shown with a mode. Confirming that message calls onClickYes, which repeats the
 * request with flag "N" under code 30002. A successful 30002 reply records the payment and returns
 * the pager to page 0. datingType, selectedAge, selectedReligion and religionArray are shared
 * between the click handlers, the reply handler and the dialog callbacks.
 */
package com.lanteria.gumsabba.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.interfaces.IDropdownDialogListener;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.INumberPickerDialogListener;
import com.lanteria.gumsabba.item.SuperDropdownDialog;
import com.lanteria.gumsabba.item.SuperNumberPickerDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the callback for HTTP replies, button clicks, notice dialogs, the number picker
 * and the dropdown, so returnType and what codes are how each callback tells its calls apart.
 */
public class TabSelectMateFragment extends Fragment
implements IHttpCallback, AdapterView.OnItemClickListener, View.OnClickListener, INoticeDialogListener, INumberPickerDialogListener, IDropdownDialogListener {
    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private ImageView imgTop10 = null;
    private ImageView imgTop20 = null;
    private ImageView imgTop30 = null;

    private ImageView imgAge = null;
    private ImageView imgReligion = null;

    /**
     * Set on every click and read later by the reply handler and onClickYes. If the user taps
     * another option before a reply arrives, the mode and resend follow the latest tap.
     */
    private String datingType = "";
    /**
     * Picker bounds used until a successful 30003 reply overwrites them with the server's min and
     * max.
     */
    private int ageMin = 20;
    private int ageMax = 45;

    /**
     * Stays null until the 30003 reply succeeds. Index 0 is never offered to the user, and a
     * choice is sent as its index in this array.
     */
    private JSONArray religionArray = null;

    /**
     * Kept so that onClickYes can resend the same age or religion with the "N" flag after the user
     * confirms.
     */
    private String selectedAge = "";
    private String selectedReligion = "";

    private MessageManager messageManager = null;

    private ProgressDialog progressDialog = null;

    public static TabSelectMateFragment newInstance() {
        TabSelectMateFragment fragment = new TabSelectMateFragment();
        return fragment;
    }

    public TabSelectMateFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myApplication = SuperApplication.getInstance();

        View view = inflater.inflate(R.layout.fragment_tab_select_mate, container, false);
        // Applies the app font to the whole inflated view tree before the buttons are wired.
        MatrixUtil.setGlobalFont(getActivity(), view);

        imgTop10 = (ImageView)view.findViewById(R.id.imgTop10);
        imgTop10.setOnClickListener(this);
        imgTop20 = (ImageView) view.findViewById(R.id.imgTop20);
        imgTop20.setOnClickListener(this);
        imgTop30 = (ImageView)view.findViewById(R.id.imgTop30);
        imgTop30.setOnClickListener(this);

        imgTop30 = (ImageView)view.findViewById(R.id.imgTop30);
        imgTop30.setOnClickListener(this);
        imgAge = (ImageView)view.findViewById(R.id.imgAge);
        imgAge.setOnClickListener(this);
        imgReligion = (ImageView)view.findViewById(R.id.imgReligion);
        imgReligion.setOnClickListener(this);

        httpManager = new HttpManager(getActivity());
        // Replies arrive through onJsonResult_HTTP with the request code passed to sendRequest.
        httpManager.setOnHttpCallback(this);

        messageManager = MessageManager.getInstance();

        // Load the age range and religion list for the pickers
        String url = WebProtocol.getDatingUrl(getActivity());
        String params = WebDataObject.customParamsAct("info");
        // Code 30003 routes the reply to the handler branch that fills religionArray and the age
        // bounds.
        httpManager.sendRequest(url, params, 30003);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        String url;
        String params;

        // Each tier button sets datingType to its tier and sends the "Y" request under 30001. The
        // reply's mode, 4001 to 4003, then decides what onClickYes resends.
        switch (view.getId()) {
            case R.id.imgTop10:
                datingType = "10";
                url = WebProtocol.getDatingUrl(getActivity());
                params = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
                httpManager.sendRequest(url, params, 30001);
                break;
            case R.id.imgTop20:
                datingType = "20";
                url = WebProtocol.getDatingUrl(getActivity());
                params = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
                httpManager.sendRequest(url, params, 30001);
                break;
            case R.id.imgTop30:
                datingType = "30";
                url = WebProtocol.getDatingUrl(getActivity());
                params = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
                httpManager.sendRequest(url, params, 30001);
                break;
            case R.id.imgAge: // 나이
                datingType = "age";
                try {
                    SuperNumberPickerDialog dialog = new SuperNumberPickerDialog(getActivity());
                    dialog.setOnNumberPickerListener(this);
                    // Return type 4001 reaches onNumberPickerClickYes. Notice dialogs also use
                    // 4001, but they report through onClickYes, so the two do not collide.
                    dialog.setReturnType(4001);
                    dialog.setTxtTitle("나이");
                    // The current ageMin and ageMax, defaults or server values, bound the picker.
                    dialog.setPickerValue(ageMin, ageMax, 30);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgReligion: // 종교
                datingType = "religion";

                try {
                    // The first entry of the religion list is skipped
                    String[] item = new String[religionArray.length() - 1];

                    for (int x = 1; x < religionArray.length(); x++) {
                        try {
                            String value = religionArray.getString(x);
                            // Items shift down by one so that list position p matches array index
                            // p + 1. A failed read leaves that slot null.
                            item[x - 1] = value;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    SuperDropdownDialog dialog = new SuperDropdownDialog(getActivity());
                    dialog.setDialogListener(this);
                    // 12402 routes the selected text to onClickItem.
                    dialog.setReturnType(12402);
                    dialog.setCustomTitle("종교");
                    dialog.setItems(item);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Bound to the main looper so JSON parsing, dialogs and pager changes all run on the UI
     * thread, whatever thread HttpManager calls back on.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to the info request: heart is stored only when present. Fields are read
                // one by one, so if the age object is absent, religionArray is already replaced
                // while the bounds keep their old values.
                case 30003:
                    String JSON = msg.getData().getString("data");

                    try {
                        JSONObject result = new JSONObject(JSON);

                        String return_code = result.getString("return_code");

                        // Only "S000" counts as success. Any other code leaves the religion list
                        // null and the age defaults in place.
                        if (return_code.equals("S000")) {
                            if (!result.isNull("heart")) {
                                String heart = result.getString("heart");

                                myApplication.writeMyHeart(heart);
                            }

                            religionArray = result.getJSONArray("religion");
                            JSONObject ageObject = result.getJSONObject("age");
                            ageMin = ageObject.getInt("min");
                            ageMax = ageObject.getInt("max");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 30001:
                    String JSON1 = msg.getData().getString("data");

                    try {
                        JSONObject result = new JSONObject(JSON1);

                        String return_code = result.getString("return_code");

                        if (return_code.equals("S000")) {
                            if (!result.isNull("heart")) {
                                String heart = result.getString("heart");

                                myApplication.writeMyHeart(heart);
                            }

                            if (!result.isNull("msg")) {
                                JSONObject msgObject = result.getJSONObject("msg");
                                int mode;

                                // Maps the pending option to a notice mode that comes back in
                                // onClickYes. Example: tapping top 20 sets datingType to "20",
                                // which gives mode 4002, and a Yes then sends the "N" request.
                                switch (datingType) {
                                    case "10":
                                        mode = 4001;
                                        break;
                                    case "20":
                                        mode = 4002;
                                        break;
                                    case "30":
                                        mode = 4003;
                                        break;
                                    case "age":
                                        mode = 4004;
                                        break;
                                    case "religion":
                                        mode = 4005;
                                        break;
                                    default:
                                        // Mode 0 matches no case in onClickYes, so that dialog's
                                        // Yes does nothing.
                                        mode = 0;
                                        break;
                                }

                                messageManager.show(getActivity(), TabSelectMateFragment.this, msgObject, mode);
                            }
                        } else {
                            if (!result.isNull("msg")) {
                                JSONObject msgObject = result.getJSONObject("msg");
                                // Failure messages always use mode 0, so their buttons trigger no
                                // further request.
                                MessageManager.getInstance().show(getActivity(), TabSelectMateFragment.this, msgObject, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the "N" request. Modes 4007 to 4011 are distinct from the first step's
                // modes, and onClickYes acts only on 4010 and 4011.
                case 30002:
                    String JSON2 = msg.getData().getString("data");

                    try {
                        JSONObject result = new JSONObject(JSON2);

                        String return_code = result.getString("return_code");

                        if (return_code.equals("S000")) {
                            if (!result.isNull("heart")) {
                                String heart = result.getString("heart");

                                myApplication.writeMyHeart(heart);
                            }

                            if (!result.isNull("msg")) {
                                JSONObject msgObject = result.getJSONObject("msg");
                                int mode;

                                switch (datingType) {
                                    case "10":
                                        mode = 4007;
                                        break;
                                    case "20":
                                        mode = 4008;
                                        break;
                                    case "30":
                                        mode = 4009;
                                        break;
                                    case "age":
                                        mode = 4010;
                                        break;
                                    case "religion":
                                        mode = 4011;
                                        break;
                                    default:
                                        mode = 0;
                                        break;
                                }

                                messageManager.show(getActivity(), TabSelectMateFragment.this, msgObject, mode);
                            }

                            // Runs on every success, whether or not a msg object came back.
                            myApplication.writeDatingPay("Y");

                            // Shows a spinner and after one second moves the pager back to page 0.
                            loadingTask();
                        } else {
                            if (!result.isNull("msg")) {
                                JSONObject msgObject = result.getJSONObject("msg");
                                MessageManager.getInstance().show(getActivity(), TabSelectMateFragment.this, msgObject, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    protected void loadingTask() {
        getActivity().runOnUiThread(() -> {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            // Not cancelable, so the user cannot dismiss the spinner during the one-second delay.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Posted on the same main-thread handler. The cast to MainActivity sits inside the
            // try, so any failure is only printed.
            m_Handler.postDelayed(() -> {
                try {
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 1000);
        });
    }

    @Override
    public void onJsonResult_HTTP(String JSON, int what) {
        // The what code is passed through unchanged, so the handler can dispatch on the code given
        // to sendRequest.
        Message msg = m_Handler.obtainMessage();
        msg.what = what;

        Bundle bundle = new Bundle();
        // Stored under "data", the key every handler branch reads.
        bundle.putString("data", JSON);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onClickYes(int returnType) {
        String url;
        String params;

        // returnType here is the mode chosen in the reply handler, not a picker or dropdown code.
        switch (returnType) {
            case 4001:
            case 4002:
            case 4003:
                url = WebProtocol.getDatingUrl(getActivity());
                params = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType);
                httpManager.sendRequest(url, params, 30002);
                break;
            case 4004:
                url = WebProtocol.getDatingUrl(getActivity());
                // Uses the age kept by onNumberPickerClickYes, so the "N" request repeats the
                // value of the "Y" request.
                params = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType, "age", selectedAge);
                httpManager.sendRequest(url, params, 30002);
                break;
            case 4005:
                // Looks up the index of the chosen text again, starting at 1. Example: [r0, r1,
                // r2] with r2 selected sends "2". If there is no match, an empty value is sent.
                String value = "";
                for (int x = 1; x < religionArray.length(); x++) {
                    try {
                        String v = religionArray.getString(x);
                        if (selectedReligion.equals(v)) {
                            value = String.valueOf(x);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                url = WebProtocol.getDatingUrl(getActivity());
                params = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType, "religion", value);
                httpManager.sendRequest(url, params, 30002);
                break;
            // Only age and religion confirmations after the second step check whether to return to
            // page 0. The tier modes 4007 to 4009 do nothing here.
            case 4010:
            case 4011:
                String nextLayer = messageManager.getNextLayer();

                // Switches pages only when MessageManager reports "1" as the next layer.
                if (nextLayer.equals("1")) {
                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(0);
                }
                break;
        }
    }

    /**
     * Declining a notice sends nothing, so the pending option is dropped until the next tap.
     */
    @Override
    public void onClickNo(int returnType) {

    }

    @Override
    public void onClickOk(int returnType) {

    }

    /**
     * datingType is still "age" from the click that opened the picker.
     */
    @Override
    public void onNumberPickerClickYes(int returnType, String value) {
        switch (returnType) {
            case 4001:
                selectedAge = value;

                String url = WebProtocol.getDatingUrl(getActivity());
                // First-step request for age, sent with "Y" and code 30001. Its reply mode 4004
                // leads to the "N" resend in onClickYes.
                String params = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType, "age", selectedAge);
                httpManager.sendRequest(url, params, 30001);
                break;
        }
    }

    @Override
    public void onClickItem(int returnType, String value) {
        switch (returnType) {
            case 12402:
                // Kept so that onClickYes case 4005 can repeat this lookup for the "N" request.
                selectedReligion = value;

                String valueReligion = "";
                // Same index lookup as in onClickYes, starting at 1, because item 0 was left out
                // of the dropdown.
                for (int x = 1; x < religionArray.length(); x++) {
                    try {
                        String v = religionArray.getString(x);
                        if (selectedReligion.equals(v)) {
                            valueReligion = String.valueOf(x);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String urlDropdown = WebProtocol.getDatingUrl(getActivity());
                String paramsDropdown = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType, "religion", valueReligion);
                // The reply gets mode 4005 because datingType is "religion".
                httpManager.sendRequest(urlDropdown, paramsDropdown, 30001);
                break;
        }
    }
}
