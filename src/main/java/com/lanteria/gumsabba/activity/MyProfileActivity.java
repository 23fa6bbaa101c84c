/*
 * Loads the member's profile and its option lists when the screen starts, shows them on a form,
 * and sends each single-field edit back as its own request. A tap on a field opens a dialog whose
 * listener callback writes the text, sends a modify request with code 10034 and refreshes the
 * check icons. Every HTTP result is reposted to a main-thread Handler and parsed there by request
 * code. Nickname, birthday and height can carry a lock tag. Unlocking runs as a two-step exchange
 * (10032, then 10033 after confirmation) tracked by modifyType and isUnlock, after which leaving
 * the screen asks first.
 */
package com.lanteria.gumsabba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.ICalendarDialogListener;
import com.lanteria.gumsabba.interfaces.IDropdownDialogListener;
import com.lanteria.gumsabba.interfaces.IEditorDialogListener;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.INumberPickerDialogListener;
import com.lanteria.gumsabba.interfaces.ITiledDialogListener;
import com.lanteria.gumsabba.item.SuperCalendarDialog;
import com.lanteria.gumsabba.item.SuperDropdownDialog;
import com.lanteria.gumsabba.item.SuperEditorDialog;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.item.SuperNumberPickerDialog;
import com.lanteria.gumsabba.item.SuperTiledDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own HTTP callback, click listener and listener for every dialog type it opens. An
 * integer return type set on each dialog (3000, 3001, 4000, 5000, 12301 to 12405, 4058 to 4060)
 * decides which switch branch handles that dialog's result. Request codes 80001, 10032, 10033 and
 * 10034 play the same role for server replies in m_Handler.
 */
public class MyProfileActivity extends BaseFontActivity implements
        IHttpCallback, View.OnClickListener, INoticeDialogListener,
        IDropdownDialogListener, IEditorDialogListener,
        ICalendarDialogListener, INumberPickerDialogListener,
        ITiledDialogListener {

    /**
     * Created in onCreate with this activity as callback, which runs before onStart calls
     * requestInfo; every load, modify and unlock request goes through it.
     */
    private HttpManager httpManager = null;
    /**
     * Application singleton that supplies the member uid sent with every request, stores the heart
     * value from unlock replies and receives error logs with the raw reply text.
     */
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private Button btnPhoto = null;

    /**
     * Profile fields; all but nickname and job get TYPE_NULL in onCreate so a tap opens a picker
     * instead of the keyboard. Nickname, birthday and height also hold a lock flag under the
     * R.string.key_lock tag, taken from the server reply.
     */
    private EditText edtNickName = null;
    private EditText edtBirthday = null;
    private EditText edtJob = null;
    private EditText edtRegion = null;
    private EditText edtBlood = null;
    private EditText edtHeight = null;
    private EditText edtReligion = null;
    private EditText edtBody = null;
    private EditText edtSmoking = null;
    private EditText edtDrinking = null;
    private EditText edtStyle = null;

    /**
     * Per-field status icons: ic_check when the field has text, ic_cancel when it is empty, and
     * ic_lock for a locked nickname, birthday or height, all set by checkFieldValues and the
     * dialog callbacks.
     */
    private ImageView imgCheckNickname = null;
    private ImageView imgCheckBirthday = null;
    private ImageView imgCheckJob = null;
    private ImageView imgCheckRegion = null;
    private ImageView imgCheckBlood = null;
    private ImageView imgCheckHeight = null;
    private ImageView imgCheckReligion = null;
    private ImageView imgCheckBody = null;
    private ImageView imgCheckSmoking = null;
    private ImageView imgCheckDrinking = null;
    private ImageView imgCheckStyle = null;

    /**
     * Option lists from the 80001 reply. Entry 0 of each array is never shown or sent: dropdowns
     * list entries 1 to length-1, and the position of the chosen text is the value sent to the
     * server. They stay null until the reply arrives, so the region, religion, body and drinking
     * taps do nothing before then.
     */
    private JSONArray styleArray = null;
    private JSONArray drinkArray = null;
    private JSONArray religionArray = null;
    private JSONArray addrArray = null;
    /**
     * Holds the min, max, male and female heights read when the height picker opens; a local
     * variable of the same name in the 80001 handler does not replace it.
     */
    private JSONObject heightObject = null;
    private JSONArray bodyArray = null;

    /**
     * Rows whose background switches to bg_input_lock while their field is tagged as locked.
     */
    private LinearLayout layoutNickname = null;
    private LinearLayout layoutBirthday = null;
    private LinearLayout layoutHeight = null;

    /**
     * Kept as fields so later code can dismiss them: the job dialog closes in its own callback,
     * the nickname dialog only after a successful 10034 reply.
     */
    private SuperEditorDialog nicknameEditorDialog = null;
    private SuperEditorDialog jobEditorDialog = null;

    /**
     * Sex code from the profile reply; M selects the male default height and any other value the
     * female one, and it is passed on to MyPhotoActivity.
     */
    private String gender = "";
    /**
     * Names the lockable field (nickname, birthday or height) an unlock exchange is about; set on
     * the locked-field tap and read again when the 4058 confirmation sends the second request and
     * when the 10033 reply clears the tag.
     */
    private String modifyType = "";
    /**
     * Becomes true after a successful 10033 unlock; while true, the back button, the back key and
     * the photo button show the exit confirmation instead of leaving at once.
     */
    private boolean isUnlock = false;

    /**
     * Birthday picker year bounds kept as strings and parsed when the calendar opens; the birth
     * block of the 80001 reply can replace both.
     */
    private String minYear = "1972";
    private String maxYear = "1997";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        myApplication = SuperApplication.getInstance();
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(this);

        edtNickName = (EditText) findViewById(R.id.edtNickName);
        edtNickName.setOnClickListener(this);

        edtBirthday = (EditText) findViewById(R.id.edtBirthday);
        edtBirthday.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtBirthday.setOnClickListener(this);

        edtJob = (EditText) findViewById(R.id.edtJob);
        edtJob.setOnClickListener(this);

        edtRegion = (EditText) findViewById(R.id.edtRegion);
        edtRegion.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtRegion.setOnClickListener(this);

        edtBlood = (EditText) findViewById(R.id.edtBlood);
        edtBlood.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtBlood.setOnClickListener(this);

        edtHeight = (EditText) findViewById(R.id.edtHeight);
        edtHeight.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtHeight.setOnClickListener(this);

        edtReligion = (EditText) findViewById(R.id.edtReligion);
        edtReligion.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtReligion.setOnClickListener(this);

        edtBody = (EditText) findViewById(R.id.edtBody);
        edtBody.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtBody.setOnClickListener(this);

        edtSmoking = (EditText) findViewById(R.id.edtSmoking);
        edtSmoking.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtSmoking.setOnClickListener(this);

        edtDrinking = (EditText) findViewById(R.id.edtDrinking);
        edtDrinking.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtDrinking.setOnClickListener(this);

        edtStyle = (EditText) findViewById(R.id.edtStyle);
        edtStyle.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        edtStyle.setOnClickListener(this);

        imgCheckNickname = (ImageView) findViewById(R.id.imgCheckNickname);
        imgCheckBirthday = (ImageView) findViewById(R.id.imgCheckBirthday);
        imgCheckJob = (ImageView) findViewById(R.id.imgCheckJob);
        imgCheckRegion = (ImageView) findViewById(R.id.imgCheckRegion);
        imgCheckBlood = (ImageView) findViewById(R.id.imgCheckBlood);
        imgCheckHeight = (ImageView) findViewById(R.id.imgCheckHeight);
        imgCheckReligion = (ImageView) findViewById(R.id.imgCheckReligion);
        imgCheckBody = (ImageView) findViewById(R.id.imgCheckBody);
        imgCheckSmoking = (ImageView) findViewById(R.id.imgCheckSmoking);
        imgCheckDrinking = (ImageView) findViewById(R.id.imgCheckDrinking);
        imgCheckStyle = (ImageView) findViewById(R.id.imgCheckStyle);

        layoutNickname = (LinearLayout) findViewById(R.id.layoutNickname);
        layoutBirthday = (LinearLayout) findViewById(R.id.layoutBirthday);
        layoutHeight = (LinearLayout) findViewById(R.id.layoutHeight);

        // HTTP 통신 객체 초기 설정
        httpManager = new HttpManager(this);
        // Replies come back through onJsonResult_HTTP with the request code passed to sendRequest.
        httpManager.setOnHttpCallback(this);
    }

    /**
     * Asks for the profile and option lists with act my_profile; request code 80001 routes the
     * reply to the loading branch of m_Handler. Called from onStart, so it reruns each time the
     * screen returns to the foreground, for example after MyPhotoActivity closes.
     */
    protected void requestInfo() {

        String params = WebDataObject.customParamsActAndUid(
                "my_profile", myApplication.readMemberUid());

        httpManager.sendRequest(WebProtocol.getMemberUrl(this), params, 80001);
    }

    /**
     * 프로필 수정 중 화면을 나갈지 물어본다.
     *
     * @param withBackKey
     *            true:백버튼을 누른 경우, false: 일반버튼을 누른 경우
     */
    protected void showExitMessage(boolean withBackKey) {
        SuperNoticeDialog dialog = new SuperNoticeDialog(this);
        dialog.setDialogType(2);
        dialog.setOnNoticeListener(this);

        // The return type tells onClickYes what to do once the user confirms: 4059 finishes the
        // screen, 4060 opens MyPhotoActivity.
        if (withBackKey) {
            dialog.setReturnType(4059);
        } else {
            dialog.setReturnType(4060);
        }

        dialog.setTxtTitle("프로필 화면을 나가시겠습니까?");
        dialog.setMessage(Html.fromHtml("<b>현재 입력된 프로필로 소개팅이 진행됩니다.</b>"));
        dialog.setSubMessage("잠금 해제한 항목의 경우\n다시 잠금 처리됩니다.");
        dialog.show();
    }

    @Override
    public void onClickItem(int returnType, String selectedItem) {

        switch (returnType) {
            case 12301:
                edtRegion.setText(selectedItem);

                // Finds the position of the chosen label in addrArray starting at 1, matching how
                // the dropdown was filled. Example: for an array of four entries the dialog shows
                // entries 1 to 3, and choosing the label at entry 2 sends 2. If no entry matches,
                // value stays empty and is still sent.
                String value = "";
                for (int i = 1; i < addrArray.length(); i++) {
                    try {
                        if (selectedItem.equals(addrArray.getString(i))) {
                            value = String.valueOf(i);
                            break;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Each edit is its own request; a second edit can be sent before the reply to the
                // first one arrives.
                String params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "addr", value);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (selectedItem.length() > 0) {
                    imgCheckRegion.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckRegion.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
            case 12401:
                edtBlood.setText(selectedItem);

                // Strips the 형 suffix that the loading code adds back, so a label such as AB형 is
                // sent as AB.
                String blood = selectedItem.replace("형", "");
                params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "blood", blood);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (selectedItem.length() > 0) {
                    imgCheckBlood.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckBlood.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
            case 12402:
                edtReligion.setText(selectedItem);

                // Same position lookup as the region case, run against religionArray.
                String religion = "";
                for (int i = 1; i < religionArray.length(); i++) {
                    try {
                        if (selectedItem.equals(religionArray.getString(i))) {
                            religion = String.valueOf(i);
                            break;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "religion", religion);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (selectedItem.length() > 0) {
                    imgCheckReligion.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckReligion.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
            case 12403:
                edtBody.setText(selectedItem);

                // Same position lookup as the region case, run against bodyArray.
                String body = "";
                for (int i = 1; i < bodyArray.length(); i++) {
                    try {
                        if (selectedItem.equals(bodyArray.getString(i))) {
                            body = String.valueOf(i);
                            break;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "body", body);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (selectedItem.length() > 0) {
                    imgCheckBody.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckBody.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
            case 12404:
                edtSmoking.setText(selectedItem);

                String smoking = "";
                // Only the exact label 흡연 maps to Y; every other choice maps to N, which matches
                // the loader showing 비흡연 for anything but Y.
                if (selectedItem.equals("흡연")) {
                    smoking = "Y";
                } else {
                    smoking = "N";
                }

                params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "smoking", smoking);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (selectedItem.length() > 0) {
                    imgCheckSmoking.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
            case 12405:
                edtDrinking.setText(selectedItem);

                // Same position lookup as the region case, run against drinkArray.
                String drink = "";
                for (int i = 1; i < drinkArray.length(); i++) {
                    try {
                        if (selectedItem.equals(drinkArray.getString(i))) {
                            drink = String.valueOf(i);
                            break;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "drink", drink);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (selectedItem.length() > 0) {
                    imgCheckDrinking.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
        }
    }

    @Override
    public void onEditorClickYes(int returnType, String returnText) {
        switch (returnType) {
            case 3000:
                // The nickname case neither updates its icon nor calls checkFieldValues here; that
                // happens when the 10034 reply succeeds.
                edtNickName.setText(returnText);

                String params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "nickname", returnText);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);
                break;
            case 3001:
                if (jobEditorDialog.isShowing()) {
                    jobEditorDialog.dismiss();
                    // Toggles the soft keyboard after the dialog closes, the same step the 10034
                    // handler runs for the nickname dialog.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }

                edtJob.setText(returnText);

                params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "job", returnText);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (returnText.length() > 0) {
                    imgCheckJob.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckJob.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
        }
    }

    @Override
    public void onCalendarClickYes(int returnType, String returnText) {
        switch (returnType) {
            case 4000:
                edtBirthday.setText(returnText);

                String params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "birthday", returnText);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (returnText.length() > 0) {
                    imgCheckBirthday.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
        }
    }

    @Override
    public void onNumberPickerClickYes(int returnType, String returnText) {
        switch (returnType) {
            case 4000:
                edtHeight.setText(returnText);

                String params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "height", returnText);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                // Checks the field after setText, so the icon reflects the text the picker wrote.
                if (edtHeight.length() > 0) {
                    imgCheckHeight.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckHeight.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
        }
    }

    @Override
    public void onTitledClickYes(int returnType, String returnText) {
        switch (returnType) {
            case 5000:
                edtStyle.setText(returnText);

                String[] selectedArray = null;
                if (edtStyle.length() > 0) {
                    selectedArray = edtStyle.getText().toString().split(",");
                }

                List<String> wordList = null;
                if (selectedArray != null) {
                    wordList = Arrays.asList(selectedArray);
                }

                // Walks styleArray in its own order from entry 1, not in the order the user
                // picked, and appends a comma after each of the first two matches. Example: labels
                // matching entries 7, 2 and 5 produce 2,5,7.
                String values = "";
                int maxCount = 0;
                for (int i = 1; i < styleArray.length(); i++) {
                    try {
                        // contains compares whole labels, so a selected text must equal a
                        // styleArray entry exactly to be sent.
                        if (wordList != null && wordList.contains(styleArray.getString(i))) {
                            values += String.valueOf(i);

                            if (maxCount++ < 2) {
                                values += ",";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String params = WebDataObject.modifyProfile(
                        myApplication.readMemberUid(), "style", values);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10034);

                if (edtStyle.length() > 0) {
                    imgCheckStyle.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckStyle.setImageResource(R.drawable.ic_cancel);
                }

                checkFieldValues();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtNickName:
                String isNicknameLock = (String) edtNickName
                        .getTag(R.string.key_lock);
                // A tag of Y means the nickname is locked: the tap sends an unlock request (code
                // 10032) with Y for this field instead of opening the editor.
                if ((isNicknameLock != null) && isNicknameLock.equals("Y")) {
                    modifyType = "nickname";

                    String params = WebDataObject
                            .modifyProfileUnlock(
                                    myApplication.readMemberUid(), "Y",
                                    modifyType);
                    httpManager.sendRequest(
                            WebProtocol.getMemberUrl(this), params, 10032);
                } else {
                    // A new editor is created on each tap and stored so the 10034 handler can
                    // close it after the server accepts the name.
                    nicknameEditorDialog = new SuperEditorDialog(this);
                    nicknameEditorDialog.setReturnType(3000);
                    nicknameEditorDialog.setOnEditorListener(this);
                    nicknameEditorDialog.setTxtTitle("닉네임");
                    nicknameEditorDialog.setHintText("금사빠에서 사용하는 이름입니다.");
                    nicknameEditorDialog.show();
                }
                break;
            case R.id.edtBirthday:
                try {
                    String isLock = (String) edtBirthday
                            .getTag(R.string.key_lock);
                    if ((isLock != null) && isLock.equals("Y")) {
                        modifyType = "birthday";

                        String params = WebDataObject
                                .modifyProfileUnlock(
                                        myApplication.readMemberUid(), "Y",
                                        modifyType);
                        httpManager.sendRequest(
                                WebProtocol.getMemberUrl(this), params, 10032);
                    } else {
                        // The range runs from January 1 of minYear to December 31 of maxYear, both
                        // at midnight; Calendar month indexes are 0-based.
                        Calendar minDate = Calendar.getInstance();
                        minDate.set(Integer.parseInt(minYear), 0, 1, 0, 0, 0);

                        Calendar maxDate = Calendar.getInstance();
                        maxDate.set(Integer.parseInt(maxYear), 11, 31, 0, 0, 0);

                        // Without a saved birthday the picker opens one year after the midpoint.
                        // With the defaults 1972 and 1997: (1972 + 1997) / 2 = 1984.5, Math.round
                        // gives 1985, plus 1 is 1986, on May 15.
                        float avgAge = (Float.parseFloat(minYear) + Float
                                .parseFloat(maxYear)) / 2;

                        int basicYear = (int) Math.round(avgAge) + 1;
                        int basicMonth = 4; // default: May 15 (month is 0-based)
                        int basicDay = 15;
                        // A saved birthday is split on '-' as year-month-day; 1990-03-07 opens at
                        // year 1990, month index 2, day 7. Text in another form throws, and the
                        // outer catch only prints it, so no dialog appears.
                        if (edtBirthday.length() > 0) {
                            String[] selectedArray = edtBirthday.getText()
                                    .toString().split("-");
                            basicYear = Integer.parseInt(selectedArray[0]);
                            basicMonth = Integer.parseInt(selectedArray[1]) - 1;
                            basicDay = Integer.parseInt(selectedArray[2]);
                        }

                        SuperCalendarDialog dialog = new SuperCalendarDialog(
                                this);
                        dialog.setReturnType(4000);
                        dialog.setOnCalendarListener(this);
                        dialog.setTxtTitle("생년월일");
                        dialog.setDate(minDate.getTimeInMillis(),
                                maxDate.getTimeInMillis(), basicYear,
                                basicMonth, basicDay);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edtJob:
                // Job has no lock check and opens the editor on every tap.
                jobEditorDialog = new SuperEditorDialog(this);
                jobEditorDialog.setReturnType(3001);
                jobEditorDialog.setOnEditorListener(this);
                jobEditorDialog.setTxtTitle("직업");
                jobEditorDialog.setHintText("회사원, 교사, 학생, 무직");
                jobEditorDialog.show();
                break;
            case R.id.edtRegion:
                // Until the 80001 reply has filled addrArray, the tap does nothing.
                if (addrArray == null) {
                    break;
                }
                // Drops entry 0, so dialog position k holds server entry k+1; onClickItem maps the
                // chosen text back to that server position.
                String[] regionArray = new String[addrArray.length() - 1];
                for (int i = 1; i < addrArray.length(); i++) {
                    try {
                        regionArray[i - 1] = addrArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SuperDropdownDialog regionDialog = new SuperDropdownDialog(this);
                regionDialog.setDialogListener(this);
                regionDialog.setReturnType(12301);
                regionDialog.setCustomTitle("지역");
                regionDialog.setItems(regionArray);

                if (edtRegion.getText().toString().length() > 0) {
                    regionDialog.setSelectedText(edtRegion.getText().toString());
                }

                regionDialog.show();
                break;
            case R.id.edtBlood:
                // Blood and smoking options come from app resources, not from the server, so these
                // dialogs can open before the profile reply.
                String[] bloodArray = getResources().getStringArray(
                        R.array.blood_array);

                SuperDropdownDialog bloodDialog = new SuperDropdownDialog(this);
                bloodDialog.setDialogListener(this);
                bloodDialog.setReturnType(12401);
                bloodDialog.setCustomTitle("혈액형");
                bloodDialog.setItems(bloodArray);

                if (edtBlood.getText().toString().length() > 0) {
                    bloodDialog.setSelectedText(edtBlood.getText().toString());
                }

                bloodDialog.show();
                break;
            case R.id.edtHeight:
                try {
                    String isLock = (String) edtHeight
                            .getTag(R.string.key_lock);
                    if ((isLock != null) && isLock.equals("Y")) {
                        modifyType = "height";

                        String params = WebDataObject
                                .modifyProfileUnlock(
                                        myApplication.readMemberUid(), "Y",
                                        modifyType);
                        httpManager.sendRequest(
                                WebProtocol.getMemberUrl(this), params, 10032);
                    } else {
                        // min and max bound the picker; when the field is empty the start value is
                        // the male or female default chosen by gender. A missing key or
                        // non-numeric text ends in the catch below with no dialog shown, as does a
                        // null heightObject before the 80001 reply.
                        int minValue = Integer.parseInt(heightObject
                                .getString("min"));
                        int maxValue = Integer.parseInt(heightObject
                                .getString("max"));

                        int basicValue = 0;
                        if (gender.equals("M")) {
                            basicValue = Integer.parseInt(heightObject
                                    .getString("male"));
                        } else {
                            basicValue = Integer.parseInt(heightObject
                                    .getString("female"));
                        }

                        int selectedValue = basicValue;
                        if (edtHeight.length() > 0) {
                            selectedValue = Integer.parseInt(edtHeight.getText()
                                    .toString());
                        }

                        SuperNumberPickerDialog numberPickerDialog = new SuperNumberPickerDialog(
                                this);
                        numberPickerDialog.setOnNumberPickerListener(this);
                        numberPickerDialog.setReturnType(4000);
                        numberPickerDialog.setTxtTitle("키");
                        numberPickerDialog.setPickerValue(minValue, maxValue,
                                selectedValue);
                        numberPickerDialog.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edtReligion:
                if (this.religionArray == null) {
                    break;
                }
                // The local array shadows the field of the same name, so the field is reached
                // through this.
                String[] religionArray = new String[this.religionArray.length() - 1];
                for (int i = 1; i < this.religionArray.length(); i++) {
                    try {
                        religionArray[i - 1] = this.religionArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SuperDropdownDialog religionDialog = new SuperDropdownDialog(
                        this);
                religionDialog.setDialogListener(this);
                religionDialog.setReturnType(12402);
                religionDialog.setCustomTitle("종교");
                religionDialog.setItems(religionArray);

                if (edtReligion.getText().toString().length() > 0) {
                    religionDialog.setSelectedText(edtReligion.getText()
                            .toString());
                }

                religionDialog.show();
                break;
            case R.id.edtBody:
                if (this.bodyArray == null) {
                    break;
                }
                String[] bodyArray = new String[this.bodyArray.length() - 1];
                for (int i = 1; i < this.bodyArray.length(); i++) {
                    try {
                        bodyArray[i - 1] = this.bodyArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SuperDropdownDialog bodyDialog = new SuperDropdownDialog(this);
                bodyDialog.setDialogListener(this);
                bodyDialog.setReturnType(12403);
                bodyDialog.setCustomTitle("체형");
                bodyDialog.setItems(bodyArray);

                if (edtBody.getText().toString().length() > 0) {
                    bodyDialog.setSelectedText(edtBody.getText().toString());
                }

                bodyDialog.show();
                break;
            case R.id.edtSmoking:
                String[] smokingArray = getResources().getStringArray(
                        R.array.smoking_array);

                SuperDropdownDialog smokingDialog = new SuperDropdownDialog(
                        this);
                smokingDialog.setDialogListener(this);
                smokingDialog.setReturnType(12404);
                smokingDialog.setCustomTitle("흡연");
                smokingDialog.setItems(smokingArray);

                if (edtSmoking.getText().toString().length() > 0) {
                    smokingDialog.setSelectedText(edtSmoking.getText()
                            .toString());
                }

                smokingDialog.show();
                break;
            case R.id.edtDrinking:
                if (this.drinkArray == null) {
                    break;
                }
                String[] drinkingArray = new String[this.drinkArray.length() - 1];
                for (int i = 1; i < this.drinkArray.length(); i++) {
                    try {
                        drinkingArray[i - 1] = this.drinkArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SuperDropdownDialog drinkingDialog = new SuperDropdownDialog(
                        this);
                drinkingDialog.setDialogListener(this);
                drinkingDialog.setReturnType(12405);
                drinkingDialog.setCustomTitle("음주");
                drinkingDialog.setItems(drinkingArray);

                if (edtDrinking.getText().toString().length() > 0) {
                    drinkingDialog.setSelectedText(edtDrinking.getText()
                            .toString());
                }

                drinkingDialog.show();
                break;
            case R.id.edtStyle:
                try {
                    String[] selectedArray = null;
                    if (edtStyle.length() > 0) {
                        selectedArray = edtStyle.getText().toString()
                                .split(",");
                    }

                    List<String> wordList = null;
                    if (selectedArray != null) {
                        wordList = Arrays.asList(selectedArray);
                    }

                    // Drops entry 0 of styleArray as the other option lists do; the current text
                    // split on commas preselects tiles, and wordList stays null when the field is
                    // empty.
                    String[] styleItemArray = new String[this.styleArray
                            .length() - 1];
                    for (int i = 1; i < this.styleArray.length(); i++) {
                        try {
                            styleItemArray[i - 1] = this.styleArray.getString(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    SuperTiledDialog dialog = new SuperTiledDialog(this);
                    dialog.setOnTiledListener(this);
                    dialog.setReturnType(5000);
                    dialog.setTxtTitle("스타일");
                    // Lays the options out in three columns.
                    dialog.setColumnCount(3, styleItemArray);
                    dialog.setSelectedItems(wordList);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnPhoto:
                // Once a field has been unlocked, leaving for the photo screen asks first; the
                // 4060 answer opens the same activity with the same extra.
                if (isUnlock) {
                    showExitMessage(false);
                } else {
                    Intent intent = new Intent(this, MyPhotoActivity.class);
                    intent.putExtra(MyPhotoActivity.KEY_GENDER, gender);
                    startActivity(intent);
                }
                break;
            case R.id.btnBack:
                // Same guard as the back key: an unlocked field sends the exit confirmation with
                // return type 4059 instead of closing the screen.
                if (isUnlock) {
                    showExitMessage(true);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Refreshes the status icons in screen order and stops at the first empty field: the throw
     * jumps to the catch, so icons for fields after it keep whatever they showed before. A locked
     * nickname, birthday or height counts as filled and gets the lock background and icon.
     */
    private void checkFieldValues() {
        try {
            String isLock = (String) edtNickName.getTag(R.string.key_lock);
            if ((isLock != null) && isLock.equals("Y")) {
                layoutNickname.setBackgroundResource(R.drawable.bg_input_lock);
                imgCheckNickname.setImageResource(R.drawable.ic_lock);
            } else {
                // Background 0 removes the lock look set in an earlier pass, which matters after a
                // field has just been unlocked.
                layoutNickname.setBackgroundResource(0);

                if (edtNickName.length() > 0) {
                    imgCheckNickname.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckNickname.setImageResource(R.drawable.ic_cancel);
                    // The empty exception only serves to leave the sequence early; the catch
                    // prints it and the method returns.
                    throw new Exception("");
                }
            }

            isLock = (String) edtBirthday.getTag(R.string.key_lock);
            if ((isLock != null) && isLock.equals("Y")) {
                layoutBirthday.setBackgroundResource(R.drawable.bg_input_lock);
                imgCheckBirthday.setImageResource(R.drawable.ic_lock);
            } else {
                layoutBirthday.setBackgroundResource(0);

                if (edtBirthday.length() > 0) {
                    imgCheckBirthday.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
                    throw new Exception("");
                }
            }

            // From here on, apart from height, the fields have no lock tag and only need text to
            // pass.
            if (edtJob.length() > 0) {
                imgCheckJob.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckJob.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            if (edtRegion.length() > 0) {
                imgCheckRegion.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckRegion.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            if (edtBlood.length() > 0) {
                imgCheckBlood.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckBlood.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            isLock = (String) edtHeight.getTag(R.string.key_lock);
            if ((isLock != null) && isLock.equals("Y")) {
                layoutHeight.setBackgroundResource(R.drawable.bg_input_lock);
                imgCheckHeight.setImageResource(R.drawable.ic_lock);
            } else {
                layoutHeight.setBackgroundResource(0);

                if (edtHeight.length() > 0) {
                    imgCheckHeight.setImageResource(R.drawable.ic_check);
                } else {
                    imgCheckHeight.setImageResource(R.drawable.ic_cancel);
                    throw new Exception("");
                }
            }

            if (edtReligion.length() > 0) {
                imgCheckReligion.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckReligion.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            if (edtBody.length() > 0) {
                imgCheckBody.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckBody.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            if (edtSmoking.length() > 0) {
                imgCheckSmoking.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            if (edtDrinking.length() > 0) {
                imgCheckDrinking.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }

            if (edtStyle.length() > 0) {
                imgCheckStyle.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckStyle.setImageResource(R.drawable.ic_cancel);
                throw new Exception("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so every reply is parsed and applied to the views on the UI
     * thread. msg.what is the request code, and the raw JSON text sits under the key data in the
     * bundle.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bData = null;
            String strJson = null;
            JSONObject httpObject = null;

            switch (msg.what) {
                case 80001:
                    bData = msg.getData();
                    strJson = bData.getString("data");

                    try {
                        httpObject = new JSONObject(strJson);
                        // Only a reply with return_code S000 is applied; for any other code this
                        // branch shows nothing.
                        if (httpObject.getString("return_code").equals("S000")) {
                            styleArray = httpObject.getJSONArray("style");
                            drinkArray = httpObject.getJSONArray("drink");
                            religionArray = httpObject.getJSONArray("religion");
                            addrArray = httpObject.getJSONArray("addr");
                            heightObject = httpObject.getJSONObject("height");
                            bodyArray = httpObject.getJSONArray("body");

                            // The reply's birth block sets the calendar bounds: its min value goes
                            // into maxYear and its max value into minYear.
                            if (!httpObject.isNull("birth")) {
                                JSONObject birthObject = httpObject
                                        .getJSONObject("birth");
                                maxYear = birthObject.getString("min");
                                minYear = birthObject.getString("max");
                            }

                            // A reply without myinfo falls to the else branch, which only shows
                            // the server msg if one is present.
                            if (!httpObject.isNull("myinfo")) {
                                JSONObject myinfoObject = httpObject
                                        .getJSONObject("myinfo");

                                gender = myinfoObject.getString("sex");
                                String job = myinfoObject.getString("job");
                                String addr = myinfoObject.getString("addr");
                                String blood = myinfoObject.getString("blood");
                                String religion = myinfoObject
                                        .getString("religion");
                                String body = myinfoObject.getString("body");
                                String smoking = myinfoObject
                                        .getString("smoking");
                                String drink = myinfoObject.getString("drink");
                                String style = myinfoObject.getString("style");

                                // Each lockable value arrives as an object holding the value and
                                // its lock flag; the flag goes into the view tag that onClick and
                                // checkFieldValues read.
                                JSONObject nicknameObject = myinfoObject
                                        .getJSONObject("nickname");
                                String nicknameLockStatus = nicknameObject
                                        .getString("lock");
                                String nickname = nicknameObject
                                        .getString("nickname");
                                edtNickName.setTag(R.string.key_lock,
                                        nicknameLockStatus);
                                edtNickName.setText(nickname);

                                JSONObject birthdayObject = myinfoObject
                                        .getJSONObject("birthday");
                                String birthdayLockStatus = birthdayObject
                                        .getString("lock");
                                String birthday = birthdayObject
                                        .getString("birthday");
                                edtBirthday.setTag(R.string.key_lock,
                                        birthdayLockStatus);
                                edtBirthday.setText(birthday);

                                // This local heightObject shadows the field, which keeps the range
                                // from the top-level height key.
                                JSONObject heightObject = myinfoObject
                                        .getJSONObject("height");
                                String heightLockStatus = heightObject
                                        .getString("lock");
                                String height = heightObject.getString("height");
                                edtHeight.setTag(R.string.key_lock,
                                        heightLockStatus);
                                edtHeight.setText(height);

                                edtJob.setText(job);

                                // addr, religion, body and drink arrive as positions into their
                                // option arrays and are turned back into labels; a non-numeric
                                // value or one outside the array throws and ends the whole load in
                                // the catch below.
                                int index = Integer.parseInt(addr);
                                edtRegion.setText(addrArray.getString(index));

                                // Adds the 형 suffix that onClickItem strips before sending.
                                edtBlood.setText(blood + "형");

                                index = Integer.parseInt(religion);
                                edtReligion
                                        .setText(religionArray.getString(index));

                                index = Integer.parseInt(body);
                                edtBody.setText(bodyArray.getString(index));

                                if (smoking.equals("Y")) {
                                    edtSmoking.setText("흡연");
                                } else {
                                    edtSmoking.setText("비흡연");
                                }

                                index = Integer.parseInt(drink);
                                edtDrinking.setText(drinkArray.getString(index));

                                // style holds comma-separated positions into styleArray; empty
                                // pieces are skipped, and a comma follows the words from the first
                                // two positions. Example: 2,5,7 shows entries 2, 5 and 7 separated
                                // by commas.
                                String[] styleIndexes = style.split(",");
                                String styleWords = "";
                                for (int i = 0; i < styleIndexes.length; i++) {
                                    if ((styleIndexes[i] != null)
                                            && (styleIndexes[i].length() > 0)) {
                                        index = Integer
                                                .parseInt(styleIndexes[i]);
                                        styleWords += MyProfileActivity.this.styleArray
                                                .getString(index);

                                        if (i < 2) {
                                            styleWords += ",";
                                        }
                                    }
                                }

                                edtStyle.setText(styleWords);
                                // Runs after every field is filled, so the icons reflect the
                                // loaded values and lock tags.
                                checkFieldValues();
                            } else {
                                if (!httpObject.isNull("msg")) {
                                    JSONObject msgObject = httpObject
                                            .getJSONObject("msg");
                                    MessageManager.getInstance().show(
                                            MyProfileActivity.this, null,
                                            msgObject, 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or lookup failure is printed, and the raw reply text is sent
                        // to the error log.
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                // Reply to the first unlock request. On success the stored heart value is updated
                // and the server msg is shown with this activity as listener and return type 4058,
                // so confirming it reaches onClickYes, which sends the second request.
                case 10032:
                    bData = msg.getData();
                    strJson = bData.getString("data");

                    try {
                        httpObject = new JSONObject(strJson);
                        if (httpObject.getString("return_code").equals("S000")) {

                            if (!httpObject.isNull("heart")) {
                                String myHeart = httpObject.getString("heart");
                                // Saves the heart value from the reply in the application.
                                myApplication.writeMyHeart(myHeart);
                            }

                            if (!httpObject.isNull("msg")) {
                                JSONObject msgObject = httpObject
                                        .getJSONObject("msg");
                                MessageManager.getInstance().show(
                                        MyProfileActivity.this,
                                        MyProfileActivity.this, msgObject,
                                        4058);
                            }
                        } else {
                            if (!httpObject.isNull("msg")) {
                                JSONObject msgObject = httpObject
                                        .getJSONObject("msg");
                                MessageManager.getInstance().show(
                                        MyProfileActivity.this, null,
                                        msgObject, 0);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                // Reply to the second unlock request. On success isUnlock turns on and the tag of
                // the field named by modifyType becomes N, so checkFieldValues drops the lock look
                // and the next tap opens that field's dialog.
                case 10033:
                    bData = msg.getData();
                    strJson = bData.getString("data");

                    try {
                        httpObject = new JSONObject(strJson);
                        if (httpObject.getString("return_code").equals("S000")) {
                            if (!httpObject.isNull("heart")) {
                                String myHeart = httpObject.getString("heart");
                                myApplication.writeMyHeart(myHeart);
                            }

                            isUnlock = true;

                            // Only the field recorded in modifyType is unlocked; the else-if and
                            // the separate if together cover the three lockable fields.
                            if (modifyType.equals("nickname")) {
                                edtNickName.setTag(R.string.key_lock, "N");
                            } else if (modifyType.equals("birthday")) {
                                edtBirthday.setTag(R.string.key_lock, "N");
                            }

                            if (modifyType.equals("height")) {
                                edtHeight.setTag(R.string.key_lock, "N");
                            }

                            checkFieldValues();
                        } else {
                            if (!httpObject.isNull("msg")) {
                                JSONObject msgObject = httpObject
                                        .getJSONObject("msg");
                                MessageManager.getInstance().show(
                                        MyProfileActivity.this, null,
                                        msgObject, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                // Reply to any single-field modify request. The server msg is shown whatever the
                // return code; only on S000 are the icons rechecked.
                case 10034:
                    bData = msg.getData();
                    strJson = bData.getString("data");

                    try {
                        httpObject = new JSONObject(strJson);
                        if (httpObject.getString("return_code").equals("S000")) {
                            // The nickname dialog is dismissed here whenever it is still showing.
                            if (nicknameEditorDialog != null && nicknameEditorDialog.isShowing()) {
                                nicknameEditorDialog.dismiss();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);
                            }

                            checkFieldValues();
                        }
                        if (!httpObject.isNull("msg")) {
                            JSONObject msgObject = httpObject
                                    .getJSONObject("msg");
                            MessageManager.getInstance().show(
                                    MyProfileActivity.this, null, msgObject,
                                    0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
            }
        }
    };

    /**
     * Reposts each result into m_Handler with the request code as what, so parsing and view
     * updates run on the main thread whichever thread HttpManager calls this from.
     */
    @Override
    public void onJsonResult_HTTP(String strResult, int request) {
        Message message = m_Handler.obtainMessage();
        message.what = request;
        Bundle bundle = new Bundle();
        bundle.putString("data", strResult);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestInfo();
    }

    @Override
    public void onBackPressed() {
        if (isUnlock) {
            showExitMessage(true);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClickOk(int returnType) {
        switch (returnType) {
            case 801:
                finish();
                break;
        }
    }

    @Override
    public void onClickYes(int returnType) {
        switch (returnType) {
            case 4058:
                String params = WebDataObject.modifyProfileUnlock(
                        myApplication.readMemberUid(), "N", modifyType);
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), params,
                        10033);
                break;
            case 4059:
                finish();
                break;
            case 4060:
                // Opens the photo screen without finishing this one, so returning runs onStart and
                // a fresh load.
                Intent intent = new Intent(this, MyPhotoActivity.class);
                intent.putExtra(MyPhotoActivity.KEY_GENDER, gender);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClickNo(int returnType) {
    }
}
