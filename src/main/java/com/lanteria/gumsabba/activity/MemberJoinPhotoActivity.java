/*
 * Runs the photo step of sign-up. It loads the member's join photos from the server into six slots
 * and lets the user add, replace or change them, then finish sign-up. Tapping a slot opens a
 * picture menu. A camera or gallery image goes through a cropper and is then uploaded, with the
 * upload path chosen by Android version. Each HTTP reply and upload callback is posted as a
 * Message to one main-looper Handler, keyed by a request code, and that Handler updates the slots
 * and the submit button. The index of the slot being edited is shared by the click, the picker and
 * the crop result, and it is kept across recreation through the saved instance state.
 */
package com.lanteria.gumsabba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.IHttpUpload;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.IPictureManagerListener;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PictureManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberJoinPhotoActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener, IPictureManagerListener, IHttpUpload
{
    /**
     * Intent extra key for the gender code. onCreate compares it with "M" to pick one pair of
     * example images, and any other value picks the other pair.
     */
    public static String KEY_GENDER = "KEY_GENDER";

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. The cropper's
     * result arrives there under code 203.
     */
    private final int PICK_PICTURE_CAMERA = 200;
    private final int PICK_PICTURE_GALLARY = 201;
    private final int PICK_PICTURE_CROP = 202;

    /**
     * The Activity passed to ActivityCompat.requestPermissions from inside the picture-menu
     * callback.
     */
    private Activity mainActivity = this;

    /**
     * Camera intent kept while the camera permission request is pending, so
     * onRequestPermissionsResult can launch it when request code 1 comes back granted.
     */
    Intent intent_camera = null;

    /**
     * Sends the join requests and uploads. Its replies come back through onJsonResult_HTTP and the
     * IHttpUpload callbacks.
     */
    private HttpManager httpManager = null;

    private SuperApplication myApplication = null;

    private TextView txtHelp = null;
    private ImageButton btnBack = null;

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
     * Total byte count set by onUploadStarted. It becomes the maximum of the progress dialog.
     */
    private long uploadTotalSize = 0;
    /**
     * Running sum of the chunk sizes from onUploadTransferred, reset to 0 at the start of each
     * upload.
     */
    private int uploadTransSize = 0;
    /**
     * Created lazily by the first progress message of an upload and cleared again when the upload
     * ends.
     */
    private ProgressDialog uploadProgressDlg = null;

    /**
     * Shows the picture menu and supplies the camera output file. Menu choices come back through
     * onPictureMenuClick.
     */
    private PictureManager pictureManager = null;
    /**
     * Slot being edited: 0 to 5, or -1 when none has been chosen. It is written on a slot click or
     * by the menu callback and read when the crop result arrives, by which time the activity may
     * have been recreated.
     */
    private int selectedPhotoIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Restores the slot index so that a crop result delivered to a recreated activity still
        // maps to the slot the user picked.
        if (savedInstanceState != null) {
            selectedPhotoIndex = savedInstanceState.getInt("selectedPhotoIndex", -1);
        }

        setContentView(R.layout.activity_member_join_photo);

        myApplication = SuperApplication.getInstance();  

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtHelp = (TextView) findViewById(R.id.txtHelp);
        txtHelp.setOnClickListener(this);

        imgEx01 = (ImageView) findViewById(R.id.imgEx01);
        imgEx02 = (ImageView) findViewById(R.id.imgEx02);

        imgPhoto1 = (ImageView) findViewById(R.id.imgPhoto1);
        imgPhoto1.setOnClickListener(this);

        imgPhoto2 = (ImageView) findViewById(R.id.imgPhoto2);
        imgPhoto2.setOnClickListener(this);

        imgPhoto3 = (ImageView) findViewById(R.id.imgPhoto3);
        imgPhoto3.setOnClickListener(this);

        imgPhoto4 = (ImageView) findViewById(R.id.imgPhoto4);
        imgPhoto4.setOnClickListener(this);

        imgPhoto5 = (ImageView) findViewById(R.id.imgPhoto5);
        imgPhoto5.setOnClickListener(this);

        imgPhoto6 = (ImageView) findViewById(R.id.imgPhoto6);
        imgPhoto6.setOnClickListener(this);

        btnSummit = (Button) findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(this);

        // Registering this activity as the listener routes gallery, camera and server actions
        // chosen in the picture menu to onPictureMenuClick.
        pictureManager = new PictureManager(this);
        pictureManager.setOnMenuClickListener(this);

        // The activity receives the JSON replies itself and forwards them to m_Handler, keyed by
        // the request code given to sendRequest.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // If permissions are denied under request code 1001, onRequestPermissionsResult sends the
        // user back to the detail screen.
        myApplication.checkPermission(this, this);

        // Submit stays off until a server reply shows a main photo in slot 1, which checkPhoto
        // then detects.
        btnSummit.setEnabled(false);

        Intent intent = getIntent();
        String gender = intent.getStringExtra(KEY_GENDER);

        // Only the example images depend on gender. The slot logic is the same for both branches.
        if(gender.equals("M"))
        {
            imgEx01.setImageResource(R.drawable.img_exm_01);
            imgEx02.setImageResource(R.drawable.img_exm_02);
        }
        else
        {
            imgEx01.setImageResource(R.drawable.img_exw_01);
            imgEx02.setImageResource(R.drawable.img_exw_02);
        }

        // Only slot 1 starts enabled. Each other slot is enabled when the photo list from the
        // server fills the slot before it. The idx tag "0" marks a slot without a server photo,
        // and checkPhoto treats "0" as no main photo.
        imgPhoto1.setEnabled(true);
        imgPhoto1.setTag(R.string.image_idx, "0");

        imgPhoto2.setEnabled(false);
        imgPhoto2.setTag(R.string.image_idx, "0");

        imgPhoto3.setEnabled(false);
        imgPhoto3.setTag(R.string.image_idx, "0");

        imgPhoto4.setEnabled(false);
        imgPhoto4.setTag(R.string.image_idx, "0");

        imgPhoto5.setEnabled(false);
        imgPhoto5.setTag(R.string.image_idx, "0");

        imgPhoto6.setEnabled(false);
        imgPhoto6.setTag(R.string.image_idx, "0");

        // The reply arrives as message 10016, which rebuilds all six slots from the server's photo
        // list.
        requestInfo();
    }      

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the pending slot survives a configuration change while the camera, gallery or
        // cropper is in front.
        outState.putInt("selectedPhotoIndex", selectedPhotoIndex);
    }

    /**
     * Sends the "photo_info" action with the stored member uid under request code 10016. It is
     * called on creation and again after each successful upload, so the slots always reflect the
     * server's list rather than local state.
     */
    protected void requestInfo()
    {
        // 가입 사진 정보 요청
        String params = WebDataObject.customParamsActAndTmpUid("photo_info", myApplication.readMemberUid());

        // The code 10016 selects the Handler case that resets the slots and refills them from the
        // "photos" array.
        httpManager.sendRequest(WebProtocol.getJoinUrl(this), params, 10016);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            // Code 1 comes from the camera permission request in onPictureMenuClick. A grant
            // starts the camera intent saved in intent_camera.
            case 1:
            {
                for(int i = 0; i < permissions.length; i++)
                {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(android.Manifest.permission.CAMERA))
                    {
                        if(grantResult == PackageManager.PERMISSION_GRANTED)
                        {
                            startActivityForResult(intent_camera, PICK_PICTURE_CAMERA);
                        }
                        else
                        {
                            //-------------------------------------------
                            // 권한 요청 거부시, ~하지 않음에 체크했는지 체크
                            // 결과값이 ( ~하지 않음 + 거부 ) 일때
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                // From Android M on, shouldShowRequestPermissionRationale returns
                                // false after a denial when the user has chosen not to be asked
                                // again. The toast therefore appears only in that case, and an
                                // ordinary denial passes silently.
                                if (!shouldShowRequestPermissionRationale(permission))
                                {
                                    Toast.makeText(this, getResources().getString(R.string.permission_denied_toast), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
            }

            // The first result that is not granted shows a toast, returns to the detail screen and
            // finishes this activity. The inner break only leaves the loop, so the remaining
            // results are not examined.
            case 1001:
            {
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        Toast.makeText(this, "서비스 이용 시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(this, MemberJoinDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

                        finish();
                        break;
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Back opens the detail screen explicitly with a right-slide animation before
            // finishing. onBackPressed, by contrast, only finishes.
            case R.id.btnBack:
            {
                Intent intent = new Intent(this, MemberJoinDetailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

                finish();
                break;
            }

            case R.id.txtHelp:
            {
                // Opens the question screen with type "S".
                Intent intent = new Intent(this, QuestionActivity.class);
                intent.putExtra(QuestionActivity.KEY_TYPE, "S");
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            }

            case R.id.imgPhoto1:
            {
                // The slot index is set before the dialog opens so the crop result later knows
                // which view to use. Slot 1 gets the basic menu and the other slots get the extra
                // menu. The slot's image_idx tag is passed so that server actions can name the
                // photo.
                selectedPhotoIndex = 0;
                pictureManager.createPictureDialog(PictureManager.MENU_BASIC, 0, (String) imgPhoto1.getTag(R.string.image_idx));
                break;
            }

            case R.id.imgPhoto2:
            {
                selectedPhotoIndex = 1;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 1, (String) imgPhoto2.getTag(R.string.image_idx));
                break;
            }

            case R.id.imgPhoto3:
            {
                selectedPhotoIndex = 2;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 2, (String) imgPhoto3.getTag(R.string.image_idx));
                break;
            }

            case R.id.imgPhoto4:
            {
                selectedPhotoIndex = 3;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 3, (String) imgPhoto4.getTag(R.string.image_idx));
                break;
            }

            case R.id.imgPhoto5:
            {
                selectedPhotoIndex = 4;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 4, (String) imgPhoto5.getTag(R.string.image_idx));
                break;
            }

            case R.id.imgPhoto6:
            {
                selectedPhotoIndex = 5;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 5, (String) imgPhoto6.getTag(R.string.image_idx));
                break;
            }

            case R.id.btnSummit:
            {
                // Disables the button for one second and re-enables it through a delayed post on
                // m_Handler, so quick repeated taps pass through this branch only once a second.
                if(btnSummit.isEnabled())
                {
                    btnSummit.setEnabled(false);

                    m_Handler.postDelayed(() ->
                    {
                        btnSummit.setEnabled(true);
                    }, 1000);
                }

                // "join_ok" under code 10018. On "S000", the Handler writes the returned uid and
                // opens the main screen.
                String params = WebDataObject.customParamsActAndTmpUid("join_ok", myApplication.readMemberUid());
                httpManager.sendRequest(WebProtocol.getJoinUrl(this), params, 10018);
                break;
            }
        }
    }

    /**
     * A menuType of 0 (the basic menu) handles only the gallery (0) and the camera (1). A menuType
     * of 1 also handles 2 and 3, which send setPhotoTmpUid with "F" or "D" and the slot's idx
     * under code 10017. The reply to 10017 is processed exactly like the photo list from 10016.
     */
    @Override
    public void onPictureMenuClick(int menuType, int selectType, Intent intent, int selectIndex, String imageIdx)
    {
        try
        {
            if(menuType == 0)
            {
                if (selectType == 0)
                {
                    startActivityForResult(intent, PICK_PICTURE_GALLARY);
                }
                else if (selectType == 1)
                {
                    // Without the camera permission, the intent is kept and the request is made
                    // under code 1. The camera then starts from onRequestPermissionsResult once
                    // the permission is granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                    {
                        ActivityCompat.requestPermissions(mainActivity, new String[]{android.Manifest.permission.CAMERA}, 1);

                        intent_camera = intent;
                    }
                    else
                    {
                        startActivityForResult(intent, PICK_PICTURE_CAMERA);
                    }
                }
            }
            else if(menuType == 1)
            {
                // The extra menu reports its own slot index, which overrides the one set in
                // onClick.
                selectedPhotoIndex = selectIndex;

                if (selectType == 0)
                {
                    startActivityForResult(intent, PICK_PICTURE_GALLARY);
                }
                else if (selectType == 1)
                {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                    {
                        ActivityCompat.requestPermissions(mainActivity, new String[]{android.Manifest.permission.CAMERA}, 1);

                        intent_camera = intent;
                    }
                    else
                    {
                        startActivityForResult(intent, PICK_PICTURE_CAMERA);
                    }
                }
                else if (selectType == 2)
                {
                    // "F" is the same flag value that the photo list uses to place a photo in slot
                    // 1. The slot's image_idx tag tells the server which photo is meant.
                    String params = WebDataObject.setPhotoTmpUid(myApplication.readMemberUid(), "F", imageIdx);
                    httpManager.sendRequest(WebProtocol.getJoinUrl(this), params, 10017);
                }
                else if (selectType == 3)
                {
                    String params = WebDataObject.setPhotoTmpUid(myApplication.readMemberUid(), "D", imageIdx);
                    httpManager.sendRequest(WebProtocol.getJoinUrl(this), params, 10017);
                }
            }
        }
        catch (Exception e)
        {
            // A failure to start an activity or send a request is printed and swallowed, and the
            // slots stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case PICK_PICTURE_CAMERA:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // The camera writes into the file prepared by pictureManager. A null file
                    // means there is nothing to crop.
                    File imgFile = pictureManager.getOutputFile();

                    if(imgFile == null)
                    {
                        return;
                    }

                    Uri imgUri = Uri.fromFile(imgFile);

                    callImageCropper(imgUri);
                }

                break;
            }

            case PICK_PICTURE_GALLARY:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // The gallery returns the picked image's Uri in the result data. A null Uri
                    // ends handling without cropping.
                    Uri imgUri = data.getData();

                    if(imgUri == null)
                    {
                        return;
                    }

                    callImageCropper(imgUri);
                }

                break;
            }

            // cropper result
            case 203:
            {
                // The cropper result is extracted before resultCode is checked. Only RESULT_OK
                // goes on to an upload.
                CropImageView.CropResult result = CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK)
                {
                    Uri resultUri = result.getUriContent();

                    if(resultUri == null)
                    {
                        return;
                    }

                    ImageView imgPhoto = null;

                    // Maps the saved slot index to its view. Index 0 is slot 1, the main photo
                    // slot.
                    if(selectedPhotoIndex == 0)
                    {
                        imgPhoto = imgPhoto1;
                    }
                    else if(selectedPhotoIndex == 1)
                    {
                        imgPhoto = imgPhoto2;
                    }
                    else if(selectedPhotoIndex == 2)
                    {
                        imgPhoto = imgPhoto3;
                    }
                    else if(selectedPhotoIndex == 3)
                    {
                        imgPhoto = imgPhoto4;
                    }
                    else if(selectedPhotoIndex == 4)
                    {
                        imgPhoto = imgPhoto5;
                    }
                    else if(selectedPhotoIndex == 5)
                    {
                        imgPhoto = imgPhoto6;
                    }

                    try
                    {
                        // The idx tag tells the server which existing photo the upload replaces.
                        // For an empty slot the tag is "0".
                        String photoIdx = (String) imgPhoto.getTag(R.string.image_idx);

                        // From Android Q on, the cropped content Uri itself goes into the map for
                        // uploadFileRetrofit2. On older versions, the file path is uploaded
                        // instead. Both routes use code 10015, whose "S000" reply triggers
                        // requestInfo.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("uid", myApplication.readMemberUid());
                            params.put("photo_idx", photoIdx);
                            params.put("image_hash", resultUri);

                            httpManager.uploadFileRetrofit2("1", params, this, 10015);
                        }
                        else
                        {
                            // Below Q, the MD5 of the cropped file is stored in the slot's
                            // image_hash tag and sent in the query string. An example query is
                            // "?act=photo&tmp_uid=<url-encoded uid>&photo_idx=3&image_hash=<md5>".
                            String md5 = MatrixUtil.getMD5fromFile(resultUri.getPath());
                            imgPhoto.setTag(R.string.image_hash, md5);

                            String encUid = MatrixUtil.urlEncode(myApplication.readMemberUid());
                            String url = String.format("%s?act=photo&tmp_uid=%s&photo_idx=%s&image_hash=%s", WebProtocol.getWeb2JoinUrl(this), encUid, photoIdx, md5);

                            httpManager.uploadFile(url, resultUri.getPath(), "", this, 10015);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }

    /**
     * Starts the cropper activity with guidelines on, the crop title and a white menu icon. Its
     * result returns to onActivityResult under code 203.
     */
    public void callImageCropper(Uri uri)
    {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle(getResources().getString(R.string.crop_title))
                .setActivityMenuIconColor(R.color.colorWhite)
                .start(this);
    }

    /**
     * Returns every slot to its empty state: slot 1 gets the essential placeholder and the others
     * the sub placeholder, only slot 1 is enabled, idx is "0" and flag is "". It runs before each
     * rebuild, so a photo that is no longer on the server's list disappears from the screen.
     */
    protected void initPhoto()
    {
        imgPhoto1.setImageResource(R.drawable.pic_main_essential);
        imgPhoto2.setImageResource(R.drawable.pic_sub);
        imgPhoto3.setImageResource(R.drawable.pic_sub);
        imgPhoto4.setImageResource(R.drawable.pic_sub);
        imgPhoto5.setImageResource(R.drawable.pic_sub);
        imgPhoto6.setImageResource(R.drawable.pic_sub);

        imgPhoto1.setEnabled(true);
        imgPhoto2.setEnabled(false);
        imgPhoto3.setEnabled(false);
        imgPhoto4.setEnabled(false);
        imgPhoto5.setEnabled(false);
        imgPhoto6.setEnabled(false);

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
     * Enables the submit button when slot 1 holds a main photo and disables it otherwise; an
     * unparsable index or a missing flag tag is caught and leaves it as it was.
     */
    protected void checkPhoto()
    {
        try
        {
            int photoIdx = Integer.parseInt((String) imgPhoto1.getTag(R.string.image_idx));
            String photoFlag = (String) imgPhoto1.getTag(R.string.image_flag);

            if(photoIdx > 0 && photoFlag.equals("F"))
            {
                btnSummit.setBackgroundResource(R.drawable.btn_ok);
                btnSummit.setEnabled(true);
            }
            else
            {
                btnSummit.setEnabled(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper. HTTP reply codes 10015 to 10018 and upload event codes 1000 to 1002
     * share one switch on msg.what. On this thread, runOnUiThread runs its block at once.
     */
    @SuppressLint("HandlerLeak")
    private Handler m_Handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            int msgType = msg.what;

            switch (msgType)
            {
                // upload started
                case 1000:
                {
                    // Clearing the reference makes the first progress message of this upload build
                    // a fresh dialog sized to the new uploadTotalSize.
                    uploadProgressDlg = null;
                    break;
                }

                // upload progress
                case 1001:
                {
                    int uploadSize = msg.getData().getInt("SIZE");

                    runOnUiThread(() ->
                    {
                        if(uploadProgressDlg == null)
                        {
                            uploadProgressDlg = new ProgressDialog(MemberJoinPhotoActivity.this);
                            uploadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            uploadProgressDlg.setMessage(getString(R.string.picture_trans));
                            // Maximum and progress are both byte counts. With a total of 500000
                            // and chunks of 8192, the bar reads 16384 after two progress messages.
                            uploadProgressDlg.setMax((int) uploadTotalSize);
                            uploadProgressDlg.setProgress(0);
                            uploadProgressDlg.show();
                        }

                        uploadProgressDlg.setProgress(uploadSize);
                    });

                    break;
                }

                // upload finished
                case 1002:
                {
                    runOnUiThread(() ->
                    {
                        uploadProgressDlg.dismiss();
                        uploadProgressDlg = null;
                    });

                    // After an upload ends, the file is copied under the same file name into the
                    // app's internal photo directory, and the source file is then deleted. For
                    // example, ".../crop.jpg" becomes "<photoDir>/crop.jpg".
                    String file_path = msg.getData().getString("FILE_PATH");

                    String filename = MatrixUtil.getFilenameFromPath(file_path);
                    MatrixUtil.copyFile(file_path, String.format("%s/%s", myApplication.getInternalPhotoDir(MemberJoinPhotoActivity.this), filename));

                    File file = new File(file_path);

                    if(file.exists())
                    {
                        file.delete();
                    }

                    break;
                }

                // Upload reply: "S000" refetches the photo list, and any other code is ignored. If
                // the reply is not valid JSON or has no return_code, the raw text is sent to the
                // error log.
                case 10015:
                {
                    String result = msg.getData().getString("data");

                    try
                    {
                        JSONObject json = new JSONObject(result);

                        if(json.getString("return_code").equals("S000"))
                        {
                            requestInfo();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        myApplication.sendErrorLog(result);
                    }

                    break;
                }

                // The photo list (10016) and the reply to a photo action (10017) carry the same
                // "photos" array and rebuild the slots the same way.
                case 10016:
                case 10017:
                {
                    String result = msg.getData().getString("data");

                    try
                    {
                        JSONObject json = new JSONObject(result);
                        String retCode = json.getString("return_code");

                        if(retCode.equals("S000"))
                        {
                            // Resetting first means the loop below starts from six empty slots,
                            // with only slot 1 enabled.
                            initPhoto();

                            JSONArray photos = json.getJSONArray("photos");
                            // The index counts only photos whose flag is not "F". A photo with "F"
                            // goes to slot 1 and enables slot 2. Other photos fill slots 2 to 6 in
                            // the order received, and each enables the next slot with the pic_main
                            // image. For example, the list [F, B, C] puts F in slot 1, B in slot 2
                            // and C in slot 3, and leaves slot 4 enabled. A sixth photo without
                            // "F" gets no view and is skipped.
                            int index = 1;

                            for(int i = 0 ; i < photos.length(); i++)
                            {
                                JSONObject photo = photos.getJSONObject(i);

                                String photoIdx = photo.getString("idx");
                                String photoUrl = photo.getString("url");
                                String photoFlag = photo.getString("flag");
                                String photoHash = "";

                                // image_hash may be JSON null. In that case the tag is set to "".
                                if(!photo.isNull("image_hash"))
                                {
                                    photoHash = photo.getString("image_hash");
                                }

                                ImageView imgView = null;

                                if(photoFlag.equals("F"))
                                {
                                    imgView = imgPhoto1;

                                    imgPhoto2.setEnabled(true);
                                    imgPhoto2.setImageResource(R.drawable.pic_main);
                                }
                                else
                                {
                                    if (index == 1)
                                    {
                                        imgView = imgPhoto2;

                                        imgPhoto3.setEnabled(true);
                                        imgPhoto3.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (index == 2)
                                    {
                                        imgView = imgPhoto3;

                                        imgPhoto4.setEnabled(true);
                                        imgPhoto4.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (index == 3)
                                    {
                                        imgView = imgPhoto4;

                                        imgPhoto5.setEnabled(true);
                                        imgPhoto5.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (index == 4)
                                    {
                                        imgView = imgPhoto5;

                                        imgPhoto6.setEnabled(true);
                                        imgPhoto6.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (index == 5)
                                    {
                                        imgView = imgPhoto6;
                                    }

                                    index++;
                                }

                                if (imgView != null)
                                {
                                    // Picasso loads the photo asynchronously, sized to fit the
                                    // view. The tags hold the server's idx, flag and hash, which
                                    // the menu and checkPhoto read later.
                                    Picasso.with(MemberJoinPhotoActivity.this).load(photoUrl).fit().into(imgView);

                                    imgView.setTag(R.string.image_idx, photoIdx);
                                    imgView.setTag(R.string.image_flag, photoFlag);
                                    imgView.setTag(R.string.image_hash, photoHash);
                                    imgView.setEnabled(true);
                                }
                            }
                        }

                        // It also runs when the code is not "S000". The slots are then not reset,
                        // so the button follows the tags already in place.
                        checkPhoto();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        myApplication.sendErrorLog(result);
                    }

                    break;
                }

                // On "S000", the uid from the reply is written through writeMemberUid and the
                // "msg" object, if present, is stored as a string. The main screen then opens and
                // this activity finishes. Other codes leave the user on this screen.
                case 10018:
                {
                    String result = msg.getData().getString("data");

                    try
                    {
                        JSONObject json = new JSONObject(result);
                        String retCode = json.getString("return_code");

                        if(retCode.equals("S000"))
                        {
                            String tmpUid = json.getString("uid");
                            myApplication.writeMemberUid(tmpUid);

                            JSONObject retMsg = null;

                            if(!json.isNull("msg"))
                            {
                                retMsg = json.getJSONObject("msg");

                                myApplication.writeJoinOk(retMsg.toString());
                            }

                            Intent intent = new Intent(MemberJoinPhotoActivity.this, MainActivity.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);

                            finish();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        myApplication.sendErrorLog(result);
                    }

                    break;
                }
            }
        }
    };

    /**
     * Wraps each JSON reply in a Message whose what is the request code passed to sendRequest. The
     * request code selects the Handler case, and the reply is handled on the main looper whichever
     * thread calls this method.
     */
    @Override
    public void onJsonResult_HTTP(String result, int actionType)
    {
        Message message = m_Handler.obtainMessage();
        message.what = actionType;
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes with the right-slide animation, the same one the back button uses.
        finish();
        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

        super.onBackPressed();
    }

    /**
     * Only popup type 801 closes the screen. Other types are ignored.
     */
    @Override
    public void onClickOk(int popType)
    {
        if(popType == 801)
        {
            finish();
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }

    @Override
    public void onClickYes(int popType)
    {

    }

    @Override
    public void onClickNo(int popType)
    {

    }

    /**
     * The counter is reset and the total stored before message 1000 is posted, so the dialog
     * created by the next 1001 message uses this upload's total.
     */
    @Override
    public void onUploadStarted(long totalSize)
    {
        uploadTransSize = 0;
        uploadTotalSize = totalSize;

        Message message = m_Handler.obtainMessage();
        message.what = 1000;
        m_Handler.sendMessage(message);
    }

    @Override
    public void onUploadTransferred(int size)
    {
        // The running sum, not the chunk size, is sent. Chunks of 4096, 4096 and 2048 produce
        // messages carrying 4096, 8192 and 10240.
        uploadTransSize += size;

        Message message = m_Handler.obtainMessage();
        message.what = 1001;
        Bundle bundle = new Bundle();
        bundle.putInt("SIZE", uploadTransSize);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    public void onUploadEnd(String filepath)
    {
        // Passes the uploaded file's path to case 1002, which dismisses the dialog, copies the
        // file into the internal photo directory and deletes the source.
        Message message = m_Handler.obtainMessage();
        message.what = 1002;
        Bundle bundle = new Bundle();
        bundle.putString("FILE_PATH", filepath);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    public void onUploadFileUrl(String url)
    {

    }
}
