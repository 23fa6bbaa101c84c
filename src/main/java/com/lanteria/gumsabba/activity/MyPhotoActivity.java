/*
 * Lets a member manage up to six profile photo slots: it loads the current photos from the server,
 * lets the user pick a slot and take or choose a picture, crops it, uploads it, and redraws all
 * slots from the server's reply. Click handlers and PictureManager menu callbacks start camera,
 * gallery and crop activities; onActivityResult chains camera or gallery into the cropper and then
 * into an upload. HTTP and upload callbacks are posted as Messages to m_Handler, whose message
 * codes select how each reply is handled on the main thread. selectedPhotoIndex is shared state
 * linking the slot tap to the later crop result, and it is kept across recreation through the
 * saved instance state.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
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
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PicassoOverlayTransform;
import com.lanteria.gumsabba.util.PictureManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for HTTP replies, view clicks, notice dialog buttons, picture menu
 * choices and upload progress, so every asynchronous result comes back into this class.
 */
public class MyPhotoActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener, IPictureManagerListener, IHttpUpload {
    /**
     * Intent extra read in onCreate; the value "M" selects the img_exm example pair and any other
     * non-null value selects the img_exw pair.
     */
    public static String KEY_GENDER = "KEY_GENDER";
    /**
     * Intent extra read in onCreate; only the value "1" makes btnWaitingRequest visible, and a
     * missing extra or any other value hides it.
     */
    public static String KEY_JUDGEMENT = "KEY_JUDGEMENT";

    /**
     * Request codes for startActivityForResult; the crop step comes back under the cropper
     * library's own request code, which onActivityResult handles separately.
     */
    private final int PICK_PICTURE_CAMERA = 200;
    private final int PICK_PICTURE_GALLARY = 201;
    private final int PICK_PICTURE_CROP = 202;

    /**
     * Kept as an Activity reference so ActivityCompat.requestPermissions can be called from inside
     * the picture menu callback.
     */
    private Activity mainActivity = this;
    /**
     * Camera intent parked while the CAMERA permission dialog is open, so
     * onRequestPermissionsResult can launch it once the permission is granted.
     */
    Intent intent_camera = null;

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private TextView txtHelp = null;
    private ImageButton btnBack = null;
    private ImageView imgEx01 = null, imgEx02 = null;
    private ImageView imgPhoto1 = null, imgPhoto2 = null, imgPhoto3 = null, imgPhoto4 = null, imgPhoto5 = null, imgPhoto6 = null;
    private Button btnWaitingRequest = null;

    /**
     * uploadTotalSize is reset by onUploadStarted and used as the progress dialog maximum, while
     * uploadTransSize accumulates byte counts from onUploadTransferred.
     */
    private long uploadTotalSize = 0;
    private int uploadTransSize = 0;

    private ProgressDialog uploadProgressDlg = null;
    private PictureManager pictureManager = null;
    /**
     * Slot (0 to 5) the user last tapped or chose from the menu; -1 means none. The crop result
     * uses it to decide which ImageView's photo index is uploaded.
     */
    private int selectedPhotoIndex = -1;

    /**
     * Bound to the main looper, so every Message posted from the HTTP and upload callbacks is
     * handled on the UI thread, where views and dialogs may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            Bundle bundle;
            String jsonData = "";
            String imagepath = "";
            int progress;
            // msg.what is either an HTTP request index forwarded by onJsonResult_HTTP (10015,
            // 10016, 10017, 10043) or an upload event code (1000, 1001, 1002) set by the
            // IHttpUpload callbacks.
            switch (msg.what) {
                // profile recheck request
                case 10043:
                    bundle = msg.getData();
                    jsonData = bundle.getString("data");
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        // Closes the screen only when the recheck request returns "S000"; any
                        // other code leaves it open with no message, and a parse failure is
                        // reported through sendErrorLog.
                        if (json.getString("return_code").equals("S000")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(jsonData);
                    }
                    break;

                // upload started
                case 1000:
                    // Clears the reference so the first progress message of this upload builds a
                    // fresh dialog sized to the new uploadTotalSize.
                    uploadProgressDlg = null;
                    break;

                // upload progress
                case 1001:
                    bundle = msg.getData();
                    progress = bundle.getInt("SIZE");
                    // The handler already runs on the main thread, so runOnUiThread executes this
                    // block immediately rather than queuing it.
                    runOnUiThread(() -> {
                        // The dialog is created lazily on the first progress update, with
                        // uploadTotalSize as its maximum; later updates only move the bar. For
                        // example, with 300000 total bytes and three 4096-byte chunks, the bar
                        // shows 12288 of 300000.
                        if (uploadProgressDlg == null) {
                            uploadProgressDlg = new ProgressDialog(MyPhotoActivity.this);
                            uploadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            uploadProgressDlg.setMessage(getString(R.string.picture_trans));
                            uploadProgressDlg.setMax((int) uploadTotalSize);
                            uploadProgressDlg.setProgress(0);
                            uploadProgressDlg.show();
                        }
                        uploadProgressDlg.setProgress(progress);
                    });
                    break;

                // upload finished
                case 1002:
                    // Closes the progress dialog and drops the reference so the next upload starts
                    // from a new dialog.
                    runOnUiThread(() -> {
                        uploadProgressDlg.dismiss();
                        uploadProgressDlg = null;
                    });
                    bundle = msg.getData();
                    // The string given to onUploadEnd is used here as a local file path, not
                    // parsed as JSON.
                    imagepath = bundle.getString("FILE_PATH");
                    String filename = MatrixUtil.getFilenameFromPath(imagepath);
                    // Copies the uploaded file into the app's internal photo directory under the
                    // same file name, before the original is deleted below.
                    MatrixUtil.copyFile(imagepath, String.format("%s/%s", myApplication.getInternalPhotoDir(MyPhotoActivity.this), filename));

                    File f = new File(imagepath);
                    if (f.exists())
                        f.delete();

                    break;

                // photo upload result
                case 10015:
                    bundle = msg.getData();
                    jsonData = bundle.getString("data");
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        // A successful upload only triggers requestInfo; the slots are redrawn
                        // when that photo_info reply arrives under 10016.
                        if (json.getString("return_code").equals("S000")) {
                            requestInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(jsonData);
                    }
                    break;

                // photo info / photo update result
                case 10016:
                // Photo info (10016) and a flag change or delete (10017) both return the full
                // photo list, so the same code rebuilds every slot.
                case 10017:
                    bundle = msg.getData();
                    jsonData = bundle.getString("data");
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        if (json.getString("return_code").equals("S000")) {
                            // Resets all six slots to placeholders before filling them, so a photo
                            // that is no longer in the list does not stay visible or keep its old
                            // idx tag.
                            initPhoto();
                            JSONArray photos = json.getJSONArray("photos");
                            // Counts the non-"F" photos placed so far. For example, a list [F, N,
                            // N] puts F in imgPhoto1, the first N in imgPhoto2 and the second in
                            // imgPhoto3, and enables imgPhoto4 as the next empty slot.
                            int representCount = 1;
                            for (int i = 0; i < photos.length(); i++) {
                                JSONObject photo = photos.getJSONObject(i);
                                String idx = photo.getString("idx");
                                String url = photo.getString("url");
                                String flag = photo.getString("flag");
                                String eval = photo.getString("eval");
                                String imagehash = "";
                                // image_hash may be JSON null, in which case the tag gets an empty
                                // string instead of the literal "null".
                                if (!photo.isNull("image_hash"))
                                    imagehash = photo.getString("image_hash");

                                ImageView imageView = null;
                                // The "F" photo always goes to the first slot and unlocks slot 2;
                                // every other photo fills slots 2 to 6 in list order and unlocks
                                // the following slot, so the user can only add into the next free
                                // position.
                                if (flag.equals("F")) {
                                    imageView = imgPhoto1;
                                    imgPhoto2.setEnabled(true);
                                    imgPhoto2.setImageResource(R.drawable.pic_main);
                                }
                                else {
                                    if (representCount == 1) {
                                        imageView = imgPhoto2;
                                        imgPhoto3.setEnabled(true);
                                        imgPhoto3.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (representCount == 2) {
                                        imageView = imgPhoto3;
                                        imgPhoto4.setEnabled(true);
                                        imgPhoto4.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (representCount == 3) {
                                        imageView = imgPhoto4;
                                        imgPhoto5.setEnabled(true);
                                        imgPhoto5.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (representCount == 4) {
                                        imageView = imgPhoto5;
                                        imgPhoto6.setEnabled(true);
                                        imgPhoto6.setImageResource(R.drawable.pic_main);
                                    }
                                    else if (representCount == 5) {
                                        // The fifth non-"F" photo fills the last slot and unlocks
                                        // nothing; from the sixth on, imageView stays null and the
                                        // photo is skipped.
                                        imageView = imgPhoto6;
                                    }
                                    representCount++;
                                }

                                if (imageView != null) {
                                    // Photos with eval "Y" are drawn with the pic_under_review
                                    // overlay through PicassoOverlayTransform; all others are
                                    // loaded plainly.
                                    if (eval.equals("Y"))
                                        Picasso.with(MyPhotoActivity.this).load(url).fit().transform(new PicassoOverlayTransform(MyPhotoActivity.this, R.drawable.pic_under_review)).into(imageView);
                                    else
                                        Picasso.with(MyPhotoActivity.this).load(url).fit().into(imageView);

                                    // These tags carry the server data: onClick passes image_idx
                                    // to the picture menu, and the crop result sends it as
                                    // photo_idx, so a filled slot uploads over its existing photo
                                    // and an empty slot sends "0".
                                    imageView.setTag(R.string.image_idx, idx);
                                    imageView.setTag(R.string.image_flag, flag);
                                    imageView.setTag(R.string.image_hash, imagehash);
                                    imageView.setTag(R.string.image_eval, eval);
                                    imageView.setEnabled(true);
                                }
                            }
                        }
                        else {
                            /**** 메시지정보를 가져옴 ****/
                            if (!json.isNull("msg")) {
                                // On a failure code, a "msg" object in the reply is shown through
                                // MessageManager; without one, the slots are left as initPhoto
                                // reset them.
                                JSONObject msgInfo = json.getJSONObject("msg");
                                MessageManager.getInstance().show(MyPhotoActivity.this, null, msgInfo, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(jsonData);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the slot chosen before the activity was recreated (for example, while the
            // camera or cropper was in front), so the crop result still targets the right
            // ImageView.
            selectedPhotoIndex = savedInstanceState.getInt("selectedPhotoIndex", -1);
        }
        this.setContentView(R.layout.activity_my_photo);

        myApplication = SuperApplication.getInstance();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtHelp = findViewById(R.id.txtHelp);
        txtHelp.setOnClickListener(this);

        imgEx01 = findViewById(R.id.imgEx01); imgEx02 = findViewById(R.id.imgEx02);
        imgPhoto1 = findViewById(R.id.imgPhoto1); imgPhoto1.setOnClickListener(this);
        imgPhoto2 = findViewById(R.id.imgPhoto2); imgPhoto2.setOnClickListener(this);
        imgPhoto3 = findViewById(R.id.imgPhoto3); imgPhoto3.setOnClickListener(this);
        imgPhoto4 = findViewById(R.id.imgPhoto4); imgPhoto4.setOnClickListener(this);
        imgPhoto5 = findViewById(R.id.imgPhoto5); imgPhoto5.setOnClickListener(this);
        imgPhoto6 = findViewById(R.id.imgPhoto6); imgPhoto6.setOnClickListener(this);
        btnWaitingRequest = findViewById(R.id.btnWaitingRequest); btnWaitingRequest.setOnClickListener(this);

        pictureManager = new PictureManager(this);
        pictureManager.setOnMenuClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        String gender = getIntent().getStringExtra(KEY_GENDER);
        if (gender.equals("M")) {
            imgEx01.setImageResource(R.drawable.img_exm_01);
            imgEx02.setImageResource(R.drawable.img_exm_02);
        }
        else {
            imgEx01.setImageResource(R.drawable.img_exw_01);
            imgEx02.setImageResource(R.drawable.img_exw_02);
        }

        String judgement = getIntent().getStringExtra(KEY_JUDGEMENT);
        if (judgement != null && judgement.equals("1"))
            btnWaitingRequest.setVisibility(View.VISIBLE);
        else
            btnWaitingRequest.setVisibility(View.GONE);

        // Only the first slot starts enabled; the others stay locked until a photo info reply
        // fills the slots before them. Every slot starts with image_idx "0".
        imgPhoto1.setEnabled(true); imgPhoto1.setTag(R.string.image_idx, "0");
        imgPhoto2.setEnabled(false); imgPhoto2.setTag(R.string.image_idx, "0");
        imgPhoto3.setEnabled(false); imgPhoto3.setTag(R.string.image_idx, "0");
        imgPhoto4.setEnabled(false); imgPhoto4.setTag(R.string.image_idx, "0");
        imgPhoto5.setEnabled(false); imgPhoto5.setTag(R.string.image_idx, "0");
        imgPhoto6.setEnabled(false); imgPhoto6.setTag(R.string.image_idx, "0");

        //Check permission..
        myApplication.checkPermission(this, this);

        // Runs after all views and managers are set up, because the 10016 reply writes into the
        // slot views.
        requestInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending slot index so onCreate can restore it; without this, a recreated
        // activity would fall back to -1 and the crop result would have no target view.
        outState.putInt("selectedPhotoIndex", selectedPhotoIndex);
    }

    protected void requestInfo() {
        String memberUid = myApplication.readMemberUid();
        // The photo_info reply is dispatched under index 10016, which the handler shares with
        // 10017.
        String cmd = WebDataObject.customParamsActAndUid("photo_info", memberUid);
        String url = WebProtocol.getMemberUrl(this);
        httpManager.sendRequest(url, cmd, 10016);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // camera permission
            case 1: {
                // Request code 1 comes from the camera branches of onPictureMenuClick; a granted
                // CAMERA permission launches the intent parked in intent_camera.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(intent_camera, PICK_PICTURE_CAMERA);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // A toast appears only when the system will no longer show the
                                // rationale, meaning the user chose not to be asked again; a plain
                                // denial shows nothing.
                                if (!shouldShowRequestPermissionRationale(permission)) {
                                    String msg = getResources().getString(R.string.permission_denied_toast);
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
            }
            // all required permissions
            case 1001: {
                // For request code 1001, any result that is not granted shows a toast and closes
                // the activity.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "서비스 이용 시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns every slot to its empty state: placeholder images, only slot 1 enabled, image_idx
     * "0" and an empty flag, so the next reply can fill the slots from scratch.
     */
    protected void initPhoto() {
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

    @Override
    public void onClick(View v) {
        String cmd = "";
        String url = "";
        // A slot tap records its index before opening the menu, because onActivityResult later
        // relies on selectedPhotoIndex. The first slot gets the basic menu and slots 2 to 6 get
        // the extra menu, each with the slot's server idx tag.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtHelp: {
                Intent intent = new Intent(this, QuestionActivity.class);
                intent.putExtra(QuestionActivity.KEY_TYPE, "S");
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            }
            case R.id.imgPhoto1:
                selectedPhotoIndex = 0;
                pictureManager.createPictureDialog(PictureManager.MENU_BASIC, 0, (String)imgPhoto1.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto2:
                selectedPhotoIndex = 1;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 1, (String)imgPhoto2.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto3:
                selectedPhotoIndex = 2;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 2, (String)imgPhoto3.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto4:
                selectedPhotoIndex = 3;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 3, (String)imgPhoto4.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto5:
                selectedPhotoIndex = 4;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 4, (String)imgPhoto5.getTag(R.string.image_idx));
                break;
            case R.id.imgPhoto6:
                selectedPhotoIndex = 5;
                pictureManager.createPictureDialog(PictureManager.MENU_EXTRA, 5, (String)imgPhoto6.getTag(R.string.image_idx));
                break;
            case R.id.btnWaitingRequest:
                // The recheck request is answered under 10043, which closes the screen on "S000".
                cmd = WebDataObject.customParamsActAndUid("profile_recheck", myApplication.readMemberUid());
                url = WebProtocol.getMemberUrl(this);
                httpManager.sendRequest(url, cmd, 10043);
                break;
        }
    }

    @Override
    public void onPictureMenuClick(int menuType, int selectType, Intent intent, int selectIndex, String selectIdx) {
        try {
            // menuType 0 keeps the selectedPhotoIndex set in onClick, while menuType 1 takes the
            // index from the menu callback. selectType 0 opens the gallery and 1 opens the camera.
            if (menuType == 0) {
                if (selectType == 0) {
                    startActivityForResult(intent, PICK_PICTURE_GALLARY);
                }
                else if (selectType == 1) {
                    // When CAMERA is not granted, permission is requested under code 1 and the
                    // intent is parked, so onRequestPermissionsResult can start it after the user
                    // answers.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CAMERA}, 1);
                        intent_camera = intent;
                    }
                    else {
                        startActivityForResult(intent, PICK_PICTURE_CAMERA);
                    }
                }
            }
            else if (menuType == 1) {
                selectedPhotoIndex = selectIndex;
                if (selectType == 0) {
                    startActivityForResult(intent, PICK_PICTURE_GALLARY);
                }
                else if (selectType == 1) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CAMERA}, 1);
                        intent_camera = intent;
                    }
                    else {
                        startActivityForResult(intent, PICK_PICTURE_CAMERA);
                    }
                }
                else if (selectType == 2) {
                    // selectType 2 sends flag "F" for the chosen photo idx; the 10017 reply
                    // redraws all slots, and a photo flagged "F" is placed in slot 1.
                    String memberUid = myApplication.readMemberUid();
                    String cmd = WebDataObject.setPhotoUid(memberUid, "F", selectIdx);
                    String url = WebProtocol.getMemberUrl(this);
                    httpManager.sendRequest(url, cmd, 10017);
                }
                else if (selectType == 3) {
                    String memberUid = myApplication.readMemberUid();
                    // selectType 3 sends flag "D" for the chosen idx and is also answered under
                    // 10017, so the slots are rebuilt from the returned list.
                    String cmd = WebDataObject.setPhotoUid(memberUid, "D", selectIdx);
                    String url = WebProtocol.getMemberUrl(this);
                    httpManager.sendRequest(url, cmd, 10017);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_PICTURE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the file PictureManager chose earlier; if it has no
                    // output file, the result is ignored.
                    File destFile = pictureManager.getOutputFile();
                    if (destFile == null) return;

                    Uri uri = Uri.fromFile(destFile);
                    callImageCropper(uri);
                }
                break;

            case PICK_PICTURE_GALLARY:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result's data URI goes straight to the cropper; a null URI ends
                    // handling.
                    Uri uri1 = data.getData();
                    if (uri1 == null) return;

                    callImageCropper(uri1);
                }
                break;

            // crop result
            case 203: {
                // The crop result is read before resultCode is checked, and every crop ends in an
                // upload for the selected slot.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUriContent();
                    if (resultUri == null) return;

                    ImageView imgView = null;
                    // Maps selectedPhotoIndex 0 to 5 onto imgPhoto1 to imgPhoto6; any other value
                    // leaves imgView null.
                    if (selectedPhotoIndex == 0)
                        imgView = imgPhoto1;
                    else if (selectedPhotoIndex == 1)
                        imgView = imgPhoto2;
                    else if (selectedPhotoIndex == 2)
                        imgView = imgPhoto3;
                    else if (selectedPhotoIndex == 3)
                        imgView = imgPhoto4;
                    else if (selectedPhotoIndex == 4)
                        imgView = imgPhoto5;
                    else if (selectedPhotoIndex == 5)
                        imgView = imgPhoto6;

                    try {
                        // Uses the slot's server idx, or "0" for an empty slot, so the upload
                        // either replaces an existing photo or adds a new one.
                        String photoidx = (String) imgView.getTag(R.string.image_idx);

                        // From Android Q the cropped content URI is passed as-is in a parameter
                        // map to uploadFileRetrofit2. Older versions read the file by path, hash
                        // it and build a query URL for uploadFile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("uid", myApplication.readMemberUid());
                            params.put("photo_idx", photoidx);
                            params.put("image_hash", resultUri);

                            String cmd = "2";
                            httpManager.uploadFileRetrofit2(cmd, params, this, 10015);
                        }
                        else {
                            // The MD5 of the cropped file is stored on the slot and sent as
                            // image_hash, alongside the URL-encoded member uid in the query
                            // string.
                            String newhash = MatrixUtil.getMD5fromFile(resultUri.getPath());
                            String memberUid = MatrixUtil.urlEncode(myApplication.readMemberUid());

                            imgView.setTag(R.string.image_hash, newhash);

                            String cmd = String.format("%s?act=photo&uid=%s&photo_idx=%s&image_hash=%s", WebProtocol.getWeb2MemberUrl(this), memberUid, photoidx, newhash);
                            // This upload reports through the IHttpUpload callbacks, which drive
                            // the progress dialog, and its reply arrives under 10015.
                            httpManager.uploadFile(cmd, resultUri.getPath(), "", this, 10015);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "사진 업로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }

    }

    /**
     * Opens the cropper with guidelines shown; its result returns through onActivityResult to the
     * crop branch.
     */
    public void callImageCropper(Uri inputUri) {
        CropImage.activity(inputUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle(getResources().getString(R.string.crop_title))
                .setActivityMenuIconColor(R.color.colorWhite)
                .start(this);
    }

    @Override
    public void onJsonResult_HTTP(String data, int m_requestIndex) {
        // Forwards each HTTP reply to the main-thread handler, using the request index as
        // msg.what, so replies are handled under the same codes passed to sendRequest and the
        // upload calls.
        Message msg = m_Handler.obtainMessage();
        msg.what = m_requestIndex;

        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without the slide animation that onClickOk uses.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClickOk(int whichType) {
        // Only dialog type 801 reacts to OK, closing the screen with the slide-right animation.
        if (whichType == 801) {
            finish();
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }

    @Override
    public void onClickYes(int whichType) {

    }

    @Override
    public void onClickNo(int whichType) {

    }

    @Override
    public void onUploadStarted(long totalSize) {
        // Resets the running byte count for each new upload, so progress from an earlier upload
        // does not carry over.
        uploadTransSize = 0;
        uploadTotalSize = totalSize;

        Message msg = m_Handler.obtainMessage();
        msg.what = 1000;
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onUploadTransferred(int size) {
        // Adds each chunk to the running total and sends the cumulative value, not the chunk size,
        // because the dialog's setProgress expects an absolute position.
        uploadTransSize += size;

        Message msg = m_Handler.obtainMessage();
        msg.what = 1001;
        Bundle bundle = new Bundle();
        bundle.putInt("SIZE", uploadTransSize);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onUploadEnd(String jsonData) {
        Message msg = m_Handler.obtainMessage();
        msg.what = 1002;
        Bundle bundle = new Bundle();
        // The value passed to onUploadEnd travels as FILE_PATH, and case 1002 copies and deletes
        // that file.
        bundle.putString("FILE_PATH", jsonData);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onUploadFileUrl(String url) {

    }
}
