/*
 * Shows one question-and-answer post, lets the user buy a hint, submit an answer, open the
 * questioner's profile or delete the post, and redraws the screen from server replies. Each action
 * posts a body built by WebDataObject to the same QnA URL with a numeric request type;
 * onJsonResult_HTTP hands the raw JSON to m_Handler on the main thread, and the handler picks its
 * branch from that same type. Hints and answers go in two rounds: the first request's reply opens
 * a dialog, and its Yes button (onClickYes) sends the second request. The questioner's uid is kept
 * as the card view's tag and is used to open the profile.
 */
package com.lanteria.gumsabba.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback, click listener and dialog listener, so every reply and dialog
 * button comes back to this instance and is told apart only by an integer type.
 */
public class QnADetailActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener {
    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private ImageButton btnMore = null;
    private ImageButton btnReport = null;
    private RelativeLayout layoutCard = null;
    private ImageView imgProfile = null;
    private TextView txtQnaNickname = null;
    private TextView txtDesc1 = null;
    private TextView txtDesc2 = null;
    private ImageView ImgCardOff = null;

    private TextView txtQuestion = null;
    private EditText edtAnswer = null;
    private TextView txtHint = null;
    private TextView txtJoinCount = null;
    private TextView txtAnswerCount = null;
    private Button btnAnswer = null;

    /**
     * Question index taken from the KEY_QUESTION extra. It is sent in every request, and the
     * profile screens pass it through Integer.valueOf, so it must be a decimal integer string
     * there.
     */
    private String questionIdx = "";
    /**
     * Uid from the KEY_TARGET extra. It is compared with the signed-in uid to decide whether the
     * owner-only menu button is shown, and it is the person passed to the report screen.
     */
    private String targetUid = "";

    /**
     * Intent extra keys callers use to pass the question index and target uid, both as strings.
     */
    public static final String KEY_QUESTION = "KEY_QUESTION";
    public static final String KEY_TARGET = "KEY_TARGET";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and listeners are wired before requestList runs, because replies are applied
        // straight to these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_detail);
        myApplication = SuperApplication.getInstance();

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnMore = (ImageButton)findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);
        btnReport = (ImageButton)findViewById(R.id.btnReport);
        btnReport.setOnClickListener(this);
        layoutCard = (RelativeLayout)findViewById(R.id.layoutCard);
        layoutCard.setOnClickListener(this);
        imgProfile = (ImageView)findViewById(R.id.imgProfile);
        txtQnaNickname = (TextView)findViewById(R.id.txtQnaNickname);
        txtDesc1 = (TextView)findViewById(R.id.txtDesc1);
        txtDesc2 = (TextView)findViewById(R.id.txtDesc2);
        ImgCardOff = (ImageView)findViewById(R.id.ImgCardOff);

        txtQuestion = (TextView)findViewById(R.id.txtQuestion);
        edtAnswer = (EditText)findViewById(R.id.edtAnswer);
        edtAnswer.addTextChangedListener(answerWatcher);
        txtHint = (TextView)findViewById(R.id.txtHint);
        txtHint.setOnClickListener(this);
        txtJoinCount = (TextView)findViewById(R.id.txtJoinCount);
        txtAnswerCount = (TextView)findViewById(R.id.txtAnswerCount);
        btnAnswer = (Button)findViewById(R.id.btnAnswer);
        btnAnswer.setOnClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // Keeps the keyboard closed on entry even though the answer field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The card stays unclickable and the answer button disabled and gray until a detail reply
        // says the question was answered correctly, or until text is typed.
        layoutCard.setEnabled(false);
        btnAnswer.setEnabled(false);
        btnAnswer.setBackgroundResource(R.drawable.btn_gray);

        Intent iIntent = getIntent();
        questionIdx = iIntent.getStringExtra(KEY_QUESTION);
        targetUid = iIntent.getStringExtra(KEY_TARGET);

        // Only the owner sees btnMore. The report button is then anchored to its start side;
        // otherwise it moves to the parent's end edge so no gap is left.
        String strUid = myApplication.readMemberUid();
        if (strUid.equals(targetUid)) {
            btnMore.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnReport.getLayoutParams();
            params.addRule(RelativeLayout.START_OF, btnMore.getId());
            btnReport.setLayoutParams(params);
        } else {
            btnMore.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnReport.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            btnReport.setLayoutParams(params);
        }

        requestList();
    }

    /**
     * Enables the answer button with the OK background whenever the field holds at least one
     * character, and grays it out when the field is empty. It also fires on the setText calls in
     * the detail handler.
     */
    private TextWatcher answerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (edtAnswer.length() > 0) {
                btnAnswer.setEnabled(true);
                btnAnswer.setBackgroundResource(R.drawable.btn_ok);
            } else {
                btnAnswer.setEnabled(false);
                btnAnswer.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };

    /**
     * Loads the question detail as request type 50002. It is called at start-up and again after a
     * confirmed answer (type 50006) so the counts and lock state are redrawn.
     */
    public void requestList() {
        String strUid = myApplication.readMemberUid();
        String strBody = WebDataObject.qnaDetail(strUid, questionIdx);
        String strUrl = WebProtocol.getQnaUrl(this);
        httpManager.sendRequest(strUrl, strBody, 50002);
    }

    @Override
    public void onClick(View v) {
        // Each case either navigates or sends one request. Its reply is handled later in m_Handler
        // under the request type given here.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
                break;
            case R.id.btnMore:
                // The context menu is registered on the button and opened at once, so a plain tap
                // shows the menu built in onCreateContextMenu.
                registerForContextMenu(btnMore);
                openContextMenu(btnMore);
                break;
            case R.id.btnReport: {
                Intent iReport = new Intent(this, ReportActivity.class);
                iReport.putExtra("KEY_TARGET", targetUid);
                startActivity(iReport);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            }
            case R.id.layoutCard: {
                // The tag holds the questioner's useridx and is set only after a successful detail
                // reply. Before that it is null and the tap does nothing.
                String strProfileUid = (String)layoutCard.getTag();
                if (strProfileUid == null) {
                    return;
                }

                Intent iProfile = new Intent(this, MemberProfileActivity.class);
                iProfile.putExtra("KEY_UID", strProfileUid);
                // The profile screen gets the fixed value 2 as KEY_PRE and the question index as
                // an Integer, not a String.
                iProfile.putExtra("KEY_PRE", 2);
                iProfile.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
                iProfile.putExtra("KEY_DATATYPE", "");
                startActivity(iProfile);

                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            }
            case R.id.txtHint: {
                String strUid = myApplication.readMemberUid();
                // First hint round, flagged "Y" and sent as type 50003. Its success reply opens a
                // dialog of type 4053, whose Yes button sends the second round.
                String strBody = WebDataObject.qnaHint(strUid, questionIdx, "Y");
                String strUrl = WebProtocol.getQnaUrl(this);
                httpManager.sendRequest(strUrl, strBody, 50003);
                break;
            }
            case R.id.btnAnswer: {
                // The button is disabled while the field is empty, but the length is checked again
                // so an empty answer is never sent.
                String strAnswer = edtAnswer.getText().toString();
                if (strAnswer.length() == 0) {
                    return;
                }

                String strUid = myApplication.readMemberUid();
                // The answer text is URL-encoded before it goes into the body. This first round is
                // flagged "Y" and sent as type 50005; a success reply leads to dialog 4054.
                String strBody = WebDataObject.qnaAnswer(strUid, questionIdx, MatrixUtil.urlEncode(strAnswer), "Y");
                String strUrl = WebProtocol.getQnaUrl(this);
                httpManager.sendRequest(strUrl, strBody, 50005);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds a single item with id 1, the only id onContextItemSelected acts on.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "삭제");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deleting needs a confirmation dialog that cannot be cancelled by tapping outside. Only
        // the positive button sends a request; the negative one just closes the dialog.
        if (item.getItemId() == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("삭제 하시겠습니까?").setCancelable(false)
                    .setPositiveButton("확인", (dialog, id) -> {
                        // The delete body takes an array of question indices; here it holds just
                        // this question. The reply comes back as type 50013.
                        JSONArray jArray = new JSONArray();
                        jArray.put(questionIdx);

                        String strUid = myApplication.readMemberUid();
                        String strBody = WebDataObject.qnaJoinDelete(strUid, jArray);
                        String strUrl = WebProtocol.getQnaUrl(this);
                        httpManager.sendRequest(strUrl, strBody, 50013);
                    })
                    .setNegativeButton("취소", (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // Returns true for every item so the selection is never passed on to other handlers.
        return true;
    }

    @Override
    public void onJsonResult_HTTP(String strJson, int nType) {
        // Copies the raw JSON into a Message whose what field is the request type. The reply is
        // therefore processed on the main looper whatever thread the HTTP manager calls back on,
        // which the view updates below require.
        Message msg = m_Handler.obtainMessage();
        msg.what = nType;
        Bundle b = new Bundle();
        b.putString("data", strJson);
        msg.setData(b);
        m_Handler.sendMessage(msg);
    }

    /**
     * Every branch parses the reply, stores the "heart" value when present, and only then checks
     * return_code, so the heart count is updated even on failure. A JSON error is printed and the
     * raw reply is sent through sendErrorLog.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50002: {
                    String strJson = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        String strReturnCode = jsonObject.getString("return_code");
                        if (!jsonObject.isNull("heart")) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (strReturnCode.equals("S000")) {
                            // All fields are read before any view is touched. A missing key throws
                            // into the catch block and leaves the screen unchanged rather than
                            // half-filled.
                            String strRightAnswer = jsonObject.getString("right_answer");
                            String strQuestion = jsonObject.getString("question");
                            String strTotalCount = jsonObject.getString("total_count");
                            String strRightCount = jsonObject.getString("right_count");
                            String strHint = jsonObject.getString("hint");
                            String strHintYN = jsonObject.getString("hint_YN");
                            String strRightYN = jsonObject.getString("right_YN");

                            JSONObject jQuestioner = jsonObject.getJSONObject("questioner");
                            String strNickname = jQuestioner.getString("nickname");
                            String strUseridx = jQuestioner.getString("useridx");
                            String strPhoto = jQuestioner.getString("photo");
                            String strBody = jQuestioner.getString("body");
                            String strAddr = jQuestioner.getString("addr");
                            String strBlood = jQuestioner.getString("blood");
                            String strAge = jQuestioner.getString("age");

                            txtJoinCount.setText(strTotalCount);
                            txtAnswerCount.setText(strRightCount);

                            txtQuestion.setText(strQuestion);
                            // On a correct answer ("Y") the stored answer fills a locked field
                            // with the cursor placed at its end. The profile card unlocks, the off
                            // overlay hides and the answer button is removed. Otherwise the field
                            // is cleared and editable, and the card stays locked.
                            if (strRightYN.equals("Y")) {
                                edtAnswer.setText(strRightAnswer);
                                edtAnswer.setSelection(edtAnswer.length());
                                edtAnswer.setEnabled(false);
                                layoutCard.setEnabled(true);
                                ImgCardOff.setVisibility(View.GONE);
                                btnAnswer.setVisibility(View.GONE);
                            } else {
                                edtAnswer.setText("");
                                edtAnswer.setEnabled(true);
                                ImgCardOff.setVisibility(View.VISIBLE);
                                layoutCard.setEnabled(false);
                                // Clearing the text already disables the button through
                                // answerWatcher; it is disabled here as well in case the field was
                                // already empty.
                                btnAnswer.setEnabled(false);
                            }

                            // Stored whether or not the card is unlocked, so the card click and
                            // the 4055 dialog can open this questioner's profile.
                            layoutCard.setTag(strUseridx);

                            // An already bought hint is shown after the "힌트:" label and can't be
                            // tapped again. Otherwise the label invites a tap that starts the hint
                            // flow.
                            if (strHintYN.equals("Y")) {
                                txtHint.setText("힌트:" + strHint);
                                txtHint.setEnabled(false);
                            } else {
                                txtHint.setText("힌트보기");
                                txtHint.setEnabled(true);
                            }

                            Picasso.with(QnADetailActivity.this).load(Uri.parse(strPhoto)).fit().into(imgProfile);
                            txtQnaNickname.setText(strNickname);

                            // Joins address and age, so for example addr "Seoul" and age "25" give
                            // "Seoul,25세". The next line builds body type and blood type the same
                            // way with "형".
                            String strDet1 = String.format("%s,%s세", strAddr, strAge);
                            txtDesc1.setText(strDet1);

                            String strDet2 = String.format("%s,%s형", strBody, strBlood);
                            txtDesc2.setText(strDet2);

                        } else {
                            // A failed reply shows the server's msg with no listener and type 0,
                            // so its buttons trigger nothing here.
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(QnADetailActivity.this, null, jMsg, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                }
                case 50003: {
                    String strJson = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        String strReturnCode = jsonObject.getString("return_code");
                        if (!jsonObject.isNull("heart")) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (strReturnCode.equals("S000")) {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                // Passing this activity as listener with type 4053 means
                                // confirming the dialog calls onClickYes(4053), which sends the
                                // second hint request.
                                MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, jMsg, 4053);
                            }
                        } else {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(QnADetailActivity.this, null, jMsg, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                }
                case 50004: {
                    String strJson = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        String strReturnCode = jsonObject.getString("return_code");
                        if (!jsonObject.isNull("heart")) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (strReturnCode.equals("S000")) {
                            // Second hint round succeeded: the hint text is shown at once and the
                            // label is locked, without reloading the detail.
                            String strHint = jsonObject.getString("hint");
                            txtHint.setText("힌트:" + strHint);
                            txtHint.setEnabled(false);
                        }

                        // Any msg is shown whatever the return code, with no listener, so this
                        // step ends the hint flow.
                        if (!jsonObject.isNull("msg")) {
                            JSONObject jMsg = jsonObject.getJSONObject("msg");
                            MessageManager.getInstance().show(QnADetailActivity.this, null, jMsg, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                }
                case 50005: {
                    String strJson = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        String strReturnCode = jsonObject.getString("return_code");
                        if (!jsonObject.isNull("heart")) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (strReturnCode.equals("S000")) {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                // Success opens dialog 4054. Its Yes button resends the same
                                // answer text with flag "N" as type 50006.
                                MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, jMsg, 4054);
                            }
                        } else {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(QnADetailActivity.this, null, jMsg, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                }
                case 50006: {
                    String strJson = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        String strReturnCode = jsonObject.getString("return_code");
                        if (!jsonObject.isNull("heart")) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (strReturnCode.equals("S000")) {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                // Dialog 4055 leads to the profile through onClickOk or
                                // onClickYes, but only when the message manager's next layer is
                                // "7".
                                MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, jMsg, 4055);
                            }
                        } else {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject jMsg = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(QnADetailActivity.this, null, jMsg, 0);
                            }
                        }
                        // The detail is reloaded after every final answer reply, success or
                        // failure, so the counts, lock state and card reflect the server's result.
                        requestList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strJson);
                    }
                    break;
                }
                case 50013: {
                    String strJson = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        String strReturnCode = jsonObject.getString("return_code");
                        if (!jsonObject.isNull("heart")) {
                            String strHeart = jsonObject.getString("heart");
                            myApplication.writeMyHeart(strHeart);
                        }
                        if (!jsonObject.isNull("msg")) {
                            JSONObject jMsg = jsonObject.getJSONObject("msg");
                            // The msg is shown with this activity as listener but type 0, which
                            // neither onClickOk nor onClickYes handles.
                            MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, jMsg, 0);
                        }

                        // The screen closes only when the delete succeeds; otherwise the user
                        // stays on the question.
                        if (strReturnCode.equals("S000")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Finishes with the slide-out-right animation so going back looks the same as tapping
        // btnBack.
        finish();
        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void onClickOk(int nType) {
        // Only type 4055 reacts to OK. It opens the profile when the next layer is "7" and the
        // card tag has been set, and does nothing otherwise.
        switch (nType) {
            case 4055:
                String strCode = MessageManager.getInstance().getNextLayer();
                if (!strCode.equals("7")) {
                    return;
                }

                String strProfileUid = (String)layoutCard.getTag();
                if (strProfileUid == null) {
                    return;
                }

                Intent iProfile = new Intent(this, MemberProfileActivity.class);
                iProfile.putExtra("KEY_UID", strProfileUid);
                iProfile.putExtra("KEY_PRE", 2);
                // Integer.valueOf throws NumberFormatException if questionIdx is not a plain
                // integer string.
                iProfile.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
                iProfile.putExtra("KEY_DATATYPE", "");
                startActivity(iProfile);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickYes(int nType) {
        // Yes buttons carry the second round of each two-step flow: 4053 for the hint and 4054 for
        // the answer. 4055 handles the profile jump the same way onClickOk does.
        switch (nType) {
            case 4053: {
                String strUid = myApplication.readMemberUid();
                // Same hint request as the first round but flagged "N"; its reply is handled as
                // type 50004.
                String strBody = WebDataObject.qnaHint(strUid, questionIdx, "N");
                String strUrl = WebProtocol.getQnaUrl(this);
                httpManager.sendRequest(strUrl, strBody, 50004);
                break;
            }
            case 4054: {
                // The field is read again here. Its current contents are sent, and no empty check
                // is made in this round.
                String strAnswer = edtAnswer.getText().toString();

                String strUid = myApplication.readMemberUid();
                String strBody = WebDataObject.qnaAnswer(strUid, questionIdx, MatrixUtil.urlEncode(strAnswer), "N");
                String strUrl = WebProtocol.getQnaUrl(this);
                httpManager.sendRequest(strUrl, strBody, 50006);
                break;
            }
            case 4055: {
                String strAppLayer = MessageManager.getInstance().getNextLayer();
                if (!strAppLayer.equals("7")) {
                    return;
                }

                String strProfileUid = (String)layoutCard.getTag();
                if (strProfileUid == null) {
                    return;
                }

                Intent iProfile = new Intent(this, MemberProfileActivity.class);
                iProfile.putExtra("KEY_UID", strProfileUid);
                iProfile.putExtra("KEY_PRE", 2);
                iProfile.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
                iProfile.putExtra("KEY_DATATYPE", "");
                startActivity(iProfile);

                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClickNo(int nType) {

    }
}
