/*
 * Runs the photo step of member sign-up. It shows six photo slots and lets the user pick or shoot
 * an image for a slot, then crops it square, uploads it, and finishes sign-up once a
 * representative photo exists. Each server exchange carries a numeric code, and both HTTP
 * responses and upload callbacks become messages on m_Handler, which dispatches on that code.
 * After each upload, set or delete, the screen asks for the photo list again, and the 10016/10017
 * branch rebuilds every slot from it and re-checks whether submit is allowed. selectedPhotoIndex
 * carries the chosen slot across the camera, gallery and crop activities, while each slot's view
 * tags hold its server idx, flag and hash.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberJoinPhotoActivity extends BaseFontActivity implements View.OnClickListener
                                                                        , IHttpCallback
                                                                        , IHttpUpload
                                                                        , INoticeDialogListener
                                                                        , IPictureManagerListener
{
    /**
     * Intent extra key read in onCreate. A value of "M" selects the img_exm example pair, and any
     * other value selects the img_exw pair.
     */
    public static String KEY_GENDER = "KEY_GENDER";

    /**
     * Request codes for the camera and gallery activities, matched in onActivityResult before the
     * image is handed to UCrop.
     */
    final private int PICK_PICTURE_CAMERA = 200;
    final private int PICK_PICTURE_GALLARY= 201;
    final private int PICK_PICTURE_CROP = 202;

    /**
     * Activity reference handed to ActivityCompat.requestPermissions from inside
     * onPictureMenuClick.
     */
    private Activity mainActivity = MemberJoinPhotoActivity.this;
    /**
     * Camera intent parked while the CAMERA permission request (code 1) is pending.
     * onRequestPermissionsResult launches it only if the permission is granted.
     */
    Intent intent_camera = null;

    private HttpManager httpManager = null;

    private SuperApplication myApplication = null;
    private TextView txtHelp = null;
    private ImageButton btnBack = null;

    // 남녀 예제 이미지
    private ImageView imgEx01 = null;
    private ImageView imgEx02 = null;

    private ImageView imgPhoto1 = null;
    private ImageView imgPhoto2 = null;
    private ImageView imgPhoto3 = null;
    private ImageView imgPhoto4 = null;
    private ImageView imgPhoto5 = null;
    private ImageView imgPhoto6 = null;

    private Button btnSummit = null;

    /**
     * onUploadStarted sets the total, and it becomes the progress dialog maximum after a cast to
     * int. uploadTransSize is the running sum of transferred chunks.
     */
    private long uploadTotalSize = 0;
    private int uploadTransSize = 0;
    /**
     * Created on the first progress message of an upload, then dismissed and set back to null when
     * the upload completes.
     */
    private ProgressDialog uploadProgressDlg = null;

    private PictureManager pictureManager = null;
    /**
     * Slot being edited: 0 for imgPhoto1 through 5 for imgPhoto6, and -1 before any choice. The
     * crop result reads it to decide which view and idx to upload for.
     */
    private int selectedPhotoIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_join_photo);

        // Restores the chosen slot, so a crop result delivered to a recreated activity still
        // targets the slot the user picked.
        if (savedInstanceState != null) {
            selectedPhotoIndex = savedInstanceState.getInt("selectedPhotoIndex", -1);
        }

        myApplication = SuperApplication.getInstance();

        // 구글 GA
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("사진입력");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtHelp = (TextView)findViewById(R.id.txtHelp);
        txtHelp.setOnClickListener(this);

        imgEx01 = (ImageView)findViewById(R.id.imgEx01);
        imgEx02 = (ImageView)findViewById(R.id.imgEx02);

        imgPhoto1 = (ImageView)findViewById(R.id.imgPhoto1);
        imgPhoto1.setOnClickListener(this);

        imgPhoto2 = (ImageView)findViewById(R.id.imgPhoto2);
        imgPhoto2.setOnClickListener(this);

        imgPhoto3 = (ImageView)findViewById(R.id.imgPhoto3);
        imgPhoto3.setOnClickListener(this);

        imgPhoto4 = (ImageView)findViewById(R.id.imgPhoto4);
        imgPhoto4.setOnClickListener(this);

        imgPhoto5 = (ImageView)findViewById(R.id.imgPhoto5);
        imgPhoto5.setOnClickListener(this);

        imgPhoto6 = (ImageView)findViewById(R.id.imgPhoto6);
        imgPhoto6.setOnClickListener(this);

        btnSummit = (Button)findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(this);

        pictureManager = new PictureManager(this);
        pictureManager.setOnMenuClickListener(this);

        // HttpManager reports responses through onJsonResult_HTTP, which forwards them to
        // m_Handler under the request code.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // 권한 확인
        if (MatrixUtil.isMarshmallow()) {
            // All missing permissions are requested together with code 1001, so one toast and one
            // request are issued.
            String[] permission_list = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ArrayList<String> requests = new ArrayList<String>();
            for(int i=0 ; i < permission_list.length ; i++) {
                String each_permission = permission_list[i];

                if (ContextCompat.checkSelfPermission(this, each_permission) != PackageManager.PERMISSION_GRANTED) {
                    requests.add(each_permission);
                }
            }
            if (!requests.isEmpty()) {
                Toast.makeText(this,
                        "사진 업로드 시 필요한 필수 권한입니다.",
                        Toast.LENGTH_SHORT)
                        .show();
                ActivityCompat.requestPermissions(this, requests.toArray(new String[requests.size()]), 1001);
            }
        }

        // Submit starts disabled. Only checkPhoto turns it on, once the server reports a
        // representative photo in the first slot.
        btnSummit.setEnabled(false);

        // 남녀 예제 이미지 display!
        String result_gender = getIntent().getStringExtra(KEY_GENDER);
        if(result_gender.equals("M")) {
            imgEx01.setImageResource(R.drawable.img_exm_01);
            imgEx02.setImageResource(R.drawable.img_exm_02);
        }else{
            imgEx01.setImageResource(R.drawable.img_exw_01);
            imgEx02.setImageResource(R.drawable.img_exw_02);
        }

        // At start only the first slot accepts taps. The others are enabled as the photo list
        // fills the slots before them. An idx of "0" marks a slot with no server photo, and that
        // value is also sent as photo_idx when uploading into it.
        imgPhoto1.setEnabled( true );
        imgPhoto1.setTag(R.string.image_idx, "0");
        imgPhoto2.setEnabled( false );
        imgPhoto2.setTag(R.string.image_idx, "0");
        imgPhoto3.setEnabled( false );
        imgPhoto3.setTag(R.string.image_idx, "0");
        imgPhoto4.setEnabled( false );
        imgPhoto4.setTag(R.string.image_idx, "0");
        imgPhoto5.setEnabled( false );
        imgPhoto5.setTag(R.string.image_idx, "0");
        imgPhoto6.setEnabled( false );
        imgPhoto6.setTag(R.string.image_idx, "0");

        // Loads any photos already on the server. The answer arrives in m_Handler as code 10016.
        requestInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate.
        outState.putInt("selectedPhotoIndex", selectedPhotoIndex);
    }

    // 사진 업로드 정보 요청!
    protected void requestInfo() {
        // Sends act "photo_info" with the stored member uid to the join endpoint. Code 10016
        // routes the reply to the slot-rebuilding branch of m_Handler.
        String json_params = WebDataObject.customParamsActAndTmpUid("photo_info", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getJoinUrl(this), json_params, 10016);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            // Code 1 is the single CAMERA request made in onPictureMenuClick. On a grant the
            // parked intent_camera is started with PICK_PICTURE_CAMERA, and on a denial nothing
            // happens.
            case 1:
                for(int i=0 ; i < permissions.length ; i++) {
                    String each_permission = permissions[i];
                    int grant = grantResults[i];

                    if (each_permission.equals(Manifest.permission.CAMERA)) {
                        if (grant == PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(intent_camera, PICK_PICTURE_CAMERA);
                        }
                    }
                }
                break;
            // Code 1001 is the startup request. The first denied permission shows a toast, returns
            // to MemberJoinDetailActivity and finishes this screen. That break leaves only the
            // loop, after which the case runs on into default.
            case 1001:
                for(int i=0 ; i < grantResults.length ; i++) {
                    int grant = grantResults[i];
                    if(grant != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this,
                                "서비스 이용시 해당 권한이 필요합니다.",
                                Toast.LENGTH_SHORT)
                                .show();

                        Intent curIntent = new Intent(MemberJoinPhotoActivity.this, MemberJoinDetailActivity.class);
                        MemberJoinPhotoActivity.this.startActivity(curIntent);
                        MemberJoinPhotoActivity.this.overridePendingTransition(R.anim.animation_slide_in_right,R.anim.animation_slide_out_right);
                        finish();
                        break;
                    }
                }
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        Intent curIntent = null;

        switch ( view.getId() )
        {
            case R.id.btnBack:
                // Back goes forward to a new MemberJoinDetailActivity with a right-slide animation
                // instead of popping the stack.
                curIntent = new Intent(MemberJoinPhotoActivity.this, MemberJoinDetailActivity.class);
                MemberJoinPhotoActivity.this.startActivity(curIntent);
                MemberJoinPhotoActivity.this.overridePendingTransition(R.anim.animation_slide_in_right,R.anim.animation_slide_out_right);
                finish();
                break;
            case R.id.txtHelp:
                curIntent = new Intent(MemberJoinPhotoActivity.this, MemberHelpActivity.class);
                // Opens the help screen with type "S" and leaves this screen in place.
                curIntent.putExtra(MemberHelpActivity.KEY_TYPE, "S");
                startActivity(curIntent);
                this.overridePendingTransition(R.anim.animation_slide_in_left,R.anim.animation_slide_out_left);
                break;
            case R.id.btnSummit:
                // Debounces submit by disabling the button and re-enabling it one second later
                // through m_Handler, whatever the server answers.
                if(btnSummit.isEnabled()){
                    btnSummit.setEnabled(false);
                    m_Handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnSummit.setEnabled( true );
                        }
                    }, 1000 );
                }

                // 가입완료 요청
                String json_params = WebDataObject.customParamsActAndTmpUid("join_ok", myApplication.readMemberUid());
                // The reply is handled as code 10018, which stores the returned uid and opens
                // MainActivity when return_code is S000.
                httpManager.sendRequest(WebProtocol.getJoinUrl(this), json_params, 10018);
                break;
            case R.id.imgPhoto1:
                // The first slot opens the MENU_BASIC menu and the rest open MENU_EXTRA. The
                // slot's idx tag is passed so set and delete requests can name the server photo.
                selectedPhotoIndex = 0;
                pictureManager.createPictureDialog(PictureManager.MENU_BASIC, selectedPhotoIndex, (String)imgPhoto1.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto2:
                selectedPhotoIndex = 1;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, selectedPhotoIndex, (String)imgPhoto2.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto3:
                selectedPhotoIndex = 2;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, selectedPhotoIndex, (String)imgPhoto3.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto4:
                selectedPhotoIndex = 3;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, selectedPhotoIndex, (String)imgPhoto4.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto5:
                selectedPhotoIndex = 4;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, selectedPhotoIndex, (String)imgPhoto5.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto6:
                selectedPhotoIndex = 5;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, selectedPhotoIndex, (String)imgPhoto6.getTag(R.string.image_idx));
                break;
        }
    }

    /**
     * Callback from the picture dialog. With menuIndex 0, only album (selType 0) and camera (1)
     * apply, and selectedPhotoIndex was already set in onClick. With menuIndex 1, photoIndex is
     * also taken from the dialog, and selType 2 and 3 send flag F or D for photoIdx under code
     * 10017. Any exception is printed and dropped.
     */
    @Override
    public void onPictureMenuClick(int menuIndex, int selType, Intent intent, int photoIndex, String photoIdx) {
        try {
            if(menuIndex == 0) {
                // 대표 사진 메뉴
                if(selType == 0) {
                    // 앨범
                    startActivityForResult(intent, PICK_PICTURE_GALLARY);
                }else if(selType == 1) {
                    // 카메라: 권한 확인...
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == -1) {
                        // Android 6.0 이상!
                        String[] requests = new String[1];
                        requests[0] = Manifest.permission.CAMERA;
                        // A result of -1 is PERMISSION_DENIED. The camera intent is parked in
                        // intent_camera and started later by onRequestPermissionsResult under code
                        // 1.
                        ActivityCompat.requestPermissions(mainActivity, requests, 1);

                        intent_camera = intent; // 카메라 열기 임시저장!
                    } else {
                        startActivityForResult(intent, PICK_PICTURE_CAMERA);
                    }
                }
            }else if(menuIndex == 1) {
                // 추가 사진 메뉴
                selectedPhotoIndex = photoIndex;
                // Camera and album behave as in the first-slot menu, but the slot index comes from
                // the dialog rather than onClick.
                if(selType == 0) {
                    // 앨범
                    startActivityForResult(intent, PICK_PICTURE_GALLARY);
                }else if(selType == 1) {
                    // 카메라: 권한 확인...
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == -1) {
                        // Android 6.0 이상!
                        String[] requests = new String[1];
                        requests[0] = Manifest.permission.CAMERA;
                        ActivityCompat.requestPermissions(mainActivity, requests, 1);

                        intent_camera = intent; // 카메라 열기 임시저장!
                    } else {
                        startActivityForResult(intent, PICK_PICTURE_CAMERA);
                    }
                }else if(selType == 2) {
                    // 대표 사진으로 지정 요청
                    String json_params = WebDataObject.setPhotoTmpUid(myApplication.readMemberUid(), "F", photoIdx);
                    // The 10017 reply carries the full photo list and is handled like 10016, so
                    // the slots are rebuilt to show the new representative photo or the deletion.
                    httpManager.sendRequest(WebProtocol.getJoinUrl(this), json_params, 10017);
                }else if(selType == 3) {
                    // 삭제 요청
                    String json_params = WebDataObject.setPhotoTmpUid(myApplication.readMemberUid(), "D", photoIdx);
                    httpManager.sendRequest(WebProtocol.getJoinUrl(this), json_params, 10017);
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult( requestCode, resultCode, intent );
        // Built once per result and shared by the camera and gallery branches, so both crops look
        // the same.
        UCrop.Options options = new UCrop.Options();
        options.setDimmedLayerColor(0);
        options.setToolbarTitle("사진 편집");
        options.setToolbarColor(Color.parseColor("#8bc3d2"));

        switch( requestCode )
        {
            case PICK_PICTURE_CAMERA:
                // 액티비티의 결과가 왔을때
                if (resultCode == RESULT_OK) {
                    // The camera wrote its image to the file pictureManager prepared. Without that
                    // file the result is ignored.
                    File tmpFile = pictureManager.getOutputFile();
                    if (tmpFile == null) return;

                    // Uri 변환!
                    Uri sourceUri = Uri.fromFile(tmpFile);
                    // The crop writes to a fresh path from makeCropFilePath. That cropped file is
                    // what gets hashed and uploaded, and later copied into the internal photo
                    // directory and deleted.
                    String cropPath = myApplication.makeCropFilePath(); // 내부디렉토리 이름 생성
                    File myCropFile = new File( cropPath );
                    Uri destinationUri = Uri.fromFile(myCropFile);

                    // Square crop capped at PHOTO_WIDTH by PHOTO_HEIGHT. UCrop reports back under
                    // UCrop.REQUEST_CROP.
                    UCrop.of(sourceUri, destinationUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(PictureManager.PHOTO_WIDTH, PictureManager.PHOTO_HEIGHT)
                            .withOptions(options)
                            .start(this);
                }
                break;
            case PICK_PICTURE_GALLARY:
                // 액티비티의 결과가 왔을때
                if (resultCode == RESULT_OK)
                {
                    // The gallery returns the chosen image as the intent data URI. A null URI ends
                    // handling with no crop.
                    Uri sourceUri = intent.getData();
                    if (sourceUri == null) {
                        return;
                    }

                    String cropPath = myApplication.makeCropFilePath(); // 내부디렉토리 이름 생성
                    Uri destinationUri = Uri.fromFile( new File( cropPath ));

                    UCrop.of(sourceUri, destinationUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(PictureManager.PHOTO_WIDTH, PictureManager.PHOTO_HEIGHT)
                            .withOptions(options)
                            .start(this);
                }
                break;
            // Crop finished. The output URI points at the cropped file to upload for
            // selectedPhotoIndex.
            case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        // 자르기가 완료 되었을때
                        Uri resultUri2 = UCrop.getOutput(intent);
                        if (resultUri2 == null) {
                            return;
                        }

                        // 현재 선택된 사진 이미지 뷰
                        ImageView imgPhoto = null;

                        // Maps the slot index to its view. An index outside 0–5 leaves imgPhoto
                        // null, so the getTag below throws, the catch prints it, and nothing is
                        // uploaded.
                        if( selectedPhotoIndex == 0 ) {
                            imgPhoto  = imgPhoto1;
                        }else if( selectedPhotoIndex == 1 ) {
                            imgPhoto  = imgPhoto2;
                        }else if( selectedPhotoIndex == 2 ) {
                            imgPhoto  = imgPhoto3;
                        }else if( selectedPhotoIndex == 3 ) {
                            imgPhoto  = imgPhoto4;
                        }else if( selectedPhotoIndex == 4 ) {
                            imgPhoto  = imgPhoto5;
                        }else if( selectedPhotoIndex == 5 ) {
                            imgPhoto  = imgPhoto6;
                        }

                        try {
                            String each_idx = (String) imgPhoto.getTag(R.string.image_idx);
                            // The cropped file's MD5 is stored on the view and sent as image_hash
                            // alongside the file.
                            String md5_hash = MatrixUtil.getMD5fromFile(resultUri2.getPath());
                            imgPhoto.setTag(R.string.image_hash, md5_hash); // 업로드 HASH값!

                            // 파일 Path를 웹 업로드!!!
                            String tmp_uid_param = MatrixUtil.urlEncode( myApplication.readMemberUid() ); // URI 인코딩!
                            // Builds a query such as ?act=photo&tmp_uid=<encoded
                            // uid>&photo_idx=0&image_hash=<md5> for an empty slot. Only the uid is
                            // URL-encoded, and idx and hash go in as they are.
                            String web_url = String.format( "%s?act=photo&tmp_uid=%s&photo_idx=%s&image_hash=%s",
                                    WebProtocol.getWeb2JoinUrl(this),
                                    tmp_uid_param,
                                    each_idx, md5_hash );
                            // This activity is passed as the upload listener, so onUploadStarted,
                            // onUploadTransferred and onUploadEnd drive the progress dialog, and
                            // the server reply returns as code 10015.
                            httpManager.uploadFile(web_url, resultUri2.getPath(), "", this, 10015);
                        }catch( Exception ex ) {
                            ex.printStackTrace();
                        }
                    }

        }
    }

    // 사진 초기화!
    protected void initPhoto() {
        // Resets all six slots to placeholder images, with only the first enabled, idx "0" and an
        // empty flag. It is called just before the photo list repopulates them, so slots missing
        // from the list end up empty.
        imgPhoto1.setImageResource(R.drawable.pic_main_essential);
        imgPhoto2.setImageResource(R.drawable.pic_sub);
        imgPhoto3.setImageResource(R.drawable.pic_sub);
        imgPhoto4.setImageResource(R.drawable.pic_sub);
        imgPhoto5.setImageResource(R.drawable.pic_sub);
        imgPhoto6.setImageResource(R.drawable.pic_sub);

        imgPhoto1.setEnabled( true );
        imgPhoto2.setEnabled( false );
        imgPhoto3.setEnabled( false );
        imgPhoto4.setEnabled( false );
        imgPhoto5.setEnabled( false );
        imgPhoto6.setEnabled( false );

        imgPhoto1.setTag(R.string.image_idx, "0");
        imgPhoto2.setTag(R.string.image_idx, "0");
        imgPhoto3.setTag(R.string.image_idx, "0");
        imgPhoto4.setTag(R.string.image_idx, "0");
        imgPhoto5.setTag(R.string.image_idx, "0");
        imgPhoto6.setTag(R.string.image_idx, "0");

        imgPhoto1.setTag(R.string.image_flag, "");
        imgPhoto2.setTag(R.string.image_flag, "");
        imgPhoto3.setTag(R.string.image_flag, "");
        imgPhoto4.setTag(R.string.image_flag, "");
        imgPhoto5.setTag(R.string.image_flag, "");
        imgPhoto6.setTag(R.string.image_flag, "");
    }

    /**
     * Turns submit on only when the first slot holds a server photo (idx above 0) flagged "F". It
     * never turns submit off. A non-numeric idx throws, which is caught and printed.
     */
    protected void checkPhoto() {
        try {
            // 첫번째 사진 점검!
            int chk_idx = Integer.valueOf((String) imgPhoto1.getTag(R.string.image_idx));
            String chk_flg = (String) imgPhoto1.getTag(R.string.image_flag);
            if (chk_idx > 0 && chk_flg.equals("F")) {
                btnSummit.setBackgroundResource(R.drawable.btn_ok);
                btnSummit.setEnabled(true);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onJsonResult_HTTP(String data, int what) {
        // Wraps the response text under key "data" and posts it with the request code as what, so
        // JSON parsing and view changes run on m_Handler's thread.
        Message message = m_Handler.obtainMessage();
        message.what = what;

        Bundle bun = new Bundle();
        bun.putString("data", data);
        message.setData(bun);

        m_Handler.sendMessage(message);
    }

    // Handler 통신 처리
    private Handler m_Handler = new Handler() {
        // Codes 1000–1002 are upload start, progress and end, posted by the upload callbacks.
        // Codes 10015–10018 are HTTP replies. The handler is created while the activity is
        // constructed, so it runs on the main thread.
        public void handleMessage(Message msg) {
            String result_data = null;
            JSONObject jsonData = null;

            switch(msg.what) {
                case 1000: // 업로드 시작
                    // Clears the dialog reference so the first progress message of this upload
                    // builds a new dialog.
                    uploadProgressDlg = null;
                    break;
                case 1001: // 업로드 진행
                    // SIZE is the cumulative byte count, not the chunk just sent.
                    final int update_trans_size = msg.getData().getInt("SIZE");

                    // The handler already runs on the main thread, so runOnUiThread executes the
                    // block immediately.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (uploadProgressDlg == null) {
                                uploadProgressDlg = new ProgressDialog(MemberJoinPhotoActivity.this);
                                uploadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                uploadProgressDlg.setMessage(getString(R.string.picture_trans));
                                uploadProgressDlg.setMax((int) uploadTotalSize);
                                uploadProgressDlg.setProgress(0);
                                uploadProgressDlg.show();
                            }
                            uploadProgressDlg.setProgress(update_trans_size);
                        }
                    });
                    break;
                case 1002: // 업로드 완료
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Assumes at least one progress message created the dialog before the
                            // end message arrives.
                            uploadProgressDlg.dismiss();
                            uploadProgressDlg = null;
                        }
                    });

                    // 임시 파일 삭제...
                    String upload_file_path = msg.getData().getString("FILE_PATH");
                    String file_name = MatrixUtil.getFilenameFromPath( upload_file_path );
                    // Copies the uploaded crop into the internal photo directory under the same
                    // file name. The delete below then removes the temporary copy.
                    MatrixUtil.copyFile( upload_file_path, String.format("%s/%s", myApplication.getInternalPhotoDir(MemberJoinPhotoActivity.this), file_name)); // 파일 카피
                    File file = new File(upload_file_path);
                    if(file.exists()) file.delete(); // 카피 뜨고 임시 업로딩 파일 삭제
                    break;
                case 10015: // 사진 업로드 결과
                    result_data = msg.getData().getString("data");
                    try {
                        jsonData = new JSONObject(result_data);
                        // Only a return_code of S000 triggers a refresh of the photo list. Other
                        // codes leave the slots unchanged, and a parse failure sends the raw reply
                        // to sendErrorLog.
                        if( jsonData.getString("return_code").equals("S000") )
                        {
                            requestInfo(); // 사진 정보 다시 요청하기!
                        }
                    }catch(Exception ex) {
                        ex.printStackTrace();
                        myApplication.sendErrorLog(result_data);
                    }
                    break;
                // Both replies carry the complete photo list, so they share this rebuild.
                case 10016: // 사진 정보 요청!!!
                case 10017: // 사진 셋팅 요청!!!
                    result_data = msg.getData().getString("data");
                    try {
                        jsonData = new JSONObject(result_data);
                        if( jsonData.getString("return_code").equals("S000") )
                        {
                            initPhoto(); // 사진 초기화!

                            JSONArray jaPhotos = jsonData.getJSONArray("photos");

                            // i walks the array while j counts non-F photos from 1, so those
                            // photos fill slots 2 to 6 in order. Each filled slot enables the next
                            // one and shows pic_main there as the add target. For example, with [F
                            // idx 7, plain idx 9], slot 1 gets 7 and enables slot 2, then 9 lands
                            // in slot 2 and slot 3 opens. A sixth plain photo reaches j=6 and is
                            // skipped.
                            for(int i =0, j=1; i < jaPhotos.length(); i++) {
                                ImageView imgPhoto = null; // 이미지 포인터!

                                JSONObject photo = jaPhotos.getJSONObject(i);
                                String idx = photo.getString("idx");
                                String url = photo.getString("url");
                                String flag = photo.getString("flag");
                                String image_hash = "";
                                // image_hash may be JSON null, in which case an empty string is
                                // stored.
                                if (!photo.isNull("image_hash")) {
                                    image_hash = photo.getString("image_hash");
                                }

                                if(flag.equals("F")) {
                                    // 대표사진
                                    imgPhoto = imgPhoto1;
                                    imgPhoto2.setEnabled( true );
                                    imgPhoto2.setImageResource(R.drawable.pic_main);
                                }else{
                                    // 일반 사진
                                    if(j==1) {
                                        imgPhoto = imgPhoto2;
                                        imgPhoto3.setEnabled( true );
                                        imgPhoto3.setImageResource(R.drawable.pic_main);
                                    }else if(j==2) {
                                        imgPhoto = imgPhoto3;
                                        imgPhoto4.setEnabled( true );
                                        imgPhoto4.setImageResource(R.drawable.pic_main);
                                    }else if(j==3) {
                                        imgPhoto = imgPhoto4;
                                        imgPhoto5.setEnabled( true );
                                        imgPhoto5.setImageResource(R.drawable.pic_main);
                                    }else if(j==4) {
                                        imgPhoto = imgPhoto5;
                                        imgPhoto6.setEnabled( true );
                                        imgPhoto6.setImageResource(R.drawable.pic_main);
                                    }else if(j==5) {
                                        imgPhoto = imgPhoto6;
                                    }
                                    j++;
                                }

                                if(imgPhoto != null ) {
                                    // Picasso loads the URL in the background, fitted to the view.
                                    // The tags let later uploads, set and delete requests target
                                    // this server photo.
                                    Picasso.with(MemberJoinPhotoActivity.this).load(url).fit().into( imgPhoto );
                                    imgPhoto.setTag(R.string.image_idx, idx);
                                    imgPhoto.setTag(R.string.image_flag, flag);
                                    imgPhoto.setTag(R.string.image_hash, image_hash); // HASH값 보관
                                    imgPhoto.setEnabled( true );
                                }
                            }
                        }

                        // Runs whatever the return code, so submit reflects the tags currently on
                        // the first slot.
                        checkPhoto(); // 사진 점검!!!
                    }catch(Exception ex) {
                        ex.printStackTrace();
                        myApplication.sendErrorLog(result_data);
                    }
                    break;
                case 10018: // 가입완료 결과
                    result_data = msg.getData().getString("data");
                    try {
                        jsonData = new JSONObject(result_data);
                        if( jsonData.getString("return_code").equals("S000"))
                        {
                            // 회원 UID 보관하기!!!
                            String uid = jsonData.getString("uid");
                            // The uid returned by the server replaces the one earlier requests
                            // sent as tmp_uid.
                            myApplication.writeMemberUid( uid );

                            // 가입 완료 데이터 보관하기!!!
                            if (!jsonData.isNull("msg")) {
                                // msg is optional and is kept as JSON text via writeJoinOk.
                                JSONObject objMsg = jsonData.getJSONObject("msg");
                                myApplication.writeJoinOk( objMsg.toString() );
                            }


                            // 메인으로 이동!!!
                            Intent intent = new Intent(MemberJoinPhotoActivity.this, MainActivity.class);
                            MemberJoinPhotoActivity.this.startActivity(intent);
                            MemberJoinPhotoActivity.this.overridePendingTransition(R.anim.animation_slide_in_left,R.anim.animation_slide_out_left);

                            // Finishing removes this sign-up step, so back from MainActivity does
                            // not return here.
                            finish();
                        }

                    }catch(Exception ex) {
                        ex.printStackTrace();
                        myApplication.sendErrorLog(result_data);
                    }
                    break;
            }
        }
    };

    // Back 버튼 눌렀을때!
    @Override
    public void onBackPressed() {
        // Finishes and applies the right-slide animation before the default back handling runs.
        finish();
        MemberJoinPhotoActivity.this.overridePendingTransition(R.anim.animation_slide_in_right,R.anim.animation_slide_out_right);

        super.onBackPressed();
    }

    @Override
    public void onClickOk(int okType) {
        // Only okType 801 closes the screen, using the same animation as back.
        if (okType == 801) {
            finish();
            MemberJoinPhotoActivity.this.overridePendingTransition(R.anim.animation_slide_in_right,R.anim.animation_slide_out_right);
        }
    }

    @Override
    public void onClickYes(int okType) {
    }

    @Override
    public void onClickNo(int okType) {
    }

    @Override
    public void onUploadStarted(long totalSize) {
        // Each upload starts the running count at zero and records the size used as the dialog
        // maximum.
        uploadTransSize  = 0;
        uploadTotalSize = totalSize;

        Message message = m_Handler.obtainMessage();
        message.what = 1000;
        m_Handler.sendMessage(message);
    }

    @Override
    public void onUploadTransferred(int size) {
        // Accumulates chunk sizes, so two chunks of 4096 bytes post SIZE 4096 and then 8192.
        uploadTransSize += size;

        Message message = m_Handler.obtainMessage();
        message.what = 1001;
        Bundle bun = new Bundle();
        bun.putInt("SIZE", uploadTransSize);
        message.setData(bun);

        m_Handler.sendMessage(message);

    }

    @Override
    public void onUploadEnd(String url) {
        Message message = m_Handler.obtainMessage();
        message.what = 1002;
        Bundle bun = new Bundle();
        // The url argument carries the local path of the uploaded file. Case 1002 copies that file
        // and then deletes it.
        bun.putString("FILE_PATH", url);
        message.setData(bun);

        m_Handler.sendMessage(message);
    }

    @Override
    public void onUploadFileUrl(String url) {
    }
}
