/*
 * Splash screen that checks permissions, asks the server for version information, optionally logs
 * in with stored credentials, and then routes to the next screen after the logo has shown for at
 * least 2.5 seconds. onStart calls checkPermission, which either shows PermissionAllDialog or,
 * once everything is granted, sends the version check a single time from an IO thread. The version
 * reply (id 9000) shows an update dialog, goes straight to NextActivity, or sends a login request
 * (id 10001) whose reply also ends in NextActivity. NextActivity posts delayRunnable after the
 * remaining logo time, and the runnable picks the target from isMember and returnCodeStatus, which
 * the handler has set beforehand.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.IPermission;
import com.lanteria.gumsabba.item.PermissionAllDialog;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixConvertUtil;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONObject;

public class LogoActivity extends BaseFontActivity implements IHttpCallback, INoticeDialogListener, IPermission {

    /**
     * Minimum time, in milliseconds, that the logo stays up before navigation, measured from the
     * timestamp saved in logoDelayTime during onCreate.
     */
    private final long LOGO_DELAY_TIME = 2500;

    /**
     * Return code of the login reply. It stays empty when no login was sent or the reply failed to
     * parse, which sends delayRunnable to its last branch.
     */
    private String returnCodeStatus = "";
    private long logoDelayTime = 0;

    private boolean isMember = false;
    /**
     * Limits the version check to a single send, even though checkPermission runs on every onStart
     * and after each permission result.
     */
    private boolean isVersionCheckSent = false;

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;
    /**
     * Written from the IO thread inside checkPermission and read when the login request is built;
     * stays empty if the ID lookup fails.
     */
    private String googleAdId = "";

    private TextView txtYesterday = null;
    private TextView txtTotal = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //logo
        setContentView(R.layout.activity_logo);

        logoDelayTime = System.currentTimeMillis();

        myApplication = SuperApplication.getInstance();
        myApplication.setBadgeCount(0);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        txtYesterday = findViewById(R.id.txtYesterday);
        txtTotal = findViewById(R.id.txtTotal);
    }

    /**
     * 업데이트 안내 확인 시 마켓으로 이동
     */
    @Override
    public void onClickOk(int returnType) {
        // Only type 800, set on the update dialog below, is acted on. It opens the store through
        // linkMarket and closes the splash, so no login or navigation follows.
        switch (returnType){
            case 800:
                myApplication.linkMarket();
                finish();
                break;
        }
    }

    @Override
    public void onClickYes(int returnType) {
    }

    @Override
    public void onClickNo(int returnType) {
    }

    /**
     * Moves each reply onto m_Handler as a Message keyed by the request id, with the body under
     * "data", so parsing and view updates happen on the main looper.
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
     * Handles the version reply (9000) and the login reply (10001) and ignores any other id; the
     * same handler also runs delayRunnable when NextActivity posts it.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage (Message msg){

            String strData = null;

            switch (msg.what){
                case 9000: //버전체크
                    strData = msg.getData().getString("data");

                    try{
                        JSONObject jObject = new JSONObject(strData);
                        String strReturnCode = jObject.getString("return_code");

                        // Only S000 goes on; with any other code nothing in this branch runs, so
                        // this reply schedules no navigation.
                        if (strReturnCode.equals("S000")) {
                            String serverVersionCode = jObject.getString("ver_code");
                            String serverVersionInfo = jObject.getString("ver_name");
                            String market_url = jObject.getString("market_url");

                            if(!jObject.isNull("photo_api")){
                                String strPhotoApi = jObject.getString("photo_api");

                                myApplication.setphotoApi(strPhotoApi);
                            }

                            // Each count defaults to "0" when its key is missing or null. A
                            // non-numeric count throws into the catch below, which skips login
                            // and routes to the member main screen.
                            String strDateCouple = "0";
                            if(!jObject.isNull("date_couple")){
                                strDateCouple = jObject.getString("date_couple");
                            }

                            String strTotalCouple = "0";
                            if(!jObject.isNull("total_couple")){
                                strTotalCouple = jObject.getString("total_couple");
                            }

                            myApplication.setMarketUrl(market_url);
                            myApplication.writeMemberVersion(serverVersionCode, serverVersionInfo);
                            myApplication.writeLocalVersion(PhoneInfo.getVersionName(LogoActivity.this));

                            // Both text views are handed to animateTextView with 0 as the start
                            // and the parsed count as the end.
                            MatrixUtil.animateTextView(0, Integer.parseInt(strDateCouple), txtYesterday);
                            MatrixUtil.animateTextView(0, Integer.parseInt(strTotalCouple), txtTotal);

                            // When checkAppVersion returns true, the splash stops here and waits
                            // on the update dialog, whose OK arrives as return type 800 in
                            // onClickOk.
                            if(myApplication.checkAppVersion()){
                                SuperNoticeDialog dlg = new SuperNoticeDialog(LogoActivity.this);
                                dlg.setDialogType(1);
                                dlg.setOnNoticeListener(LogoActivity.this);
                                dlg.setReturnType(800);
                                dlg.setMessage(getString(R.string.app_update));
                                dlg.show();
                            }else {
                                //회원 정보가 있는지 확인
                                String strType = myApplication.readMemberType();
                                String strID = myApplication.readMemberID();
                                String strPW = myApplication.readMemberPW();

                                // An empty stored ID means there is no saved account. The member
                                // flag is cleared and navigation goes straight to the member main
                                // screen without a login request.
                                if (strID.equals("")) {
                                    isMember = false;
                                    NextActivity();
                                } else {
                                    isMember = true;
                                    // ID, password and device ID pass through
                                    // MatrixConvertUtil.getBase64encode before sending; the
                                    // advertising ID is sent as captured, possibly empty.
                                    String sendData = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(strID),
                                            MatrixConvertUtil.getBase64encode(strPW),
                                            strType,
                                            MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(LogoActivity.this)),
                                            PhoneInfo.getVersion(LogoActivity.this),
                                            PhoneInfo.getDeviceName(),
                                            googleAdId);
                                    // Goes through sendMemberRequest to the HTTPS member URL, and
                                    // its reply comes back as id 10001.
                                    httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(LogoActivity.this), sendData, 10001);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        myApplication.sendErrorLog(strData);
                        NextActivity();
                    }
                    break;

                case 10001:

                    strData = msg.getData().getString("data");
                    try{
                        JSONObject jObject = new JSONObject(strData);

                        // Code, uid and regdate are all read before anything is stored. One
                        // missing key throws and skips the stores below, so returnCodeStatus keeps
                        // its earlier value.
                        String strReturnCode = jObject.getString("return_code");
                        String getUid = jObject.getString("uid");
                        String getRegdate = jObject.getString("regdate");

                        returnCodeStatus = strReturnCode;
                        myApplication.writeMemberUid(getUid);
                        myApplication.writeMemberRegdate(getRegdate);
                    }catch (Exception e){
                        e.printStackTrace();
                        myApplication.sendErrorLog(strData);
                    }finally {
                        // The finally block makes navigation happen whether or not the reply
                        // parsed.
                        NextActivity();
                    }
                    break;
            }
        }
    };

    /**
     * Computes how long the logo still has to show and posts delayRunnable after that time. With
     * LOGO_DELAY_TIME at 2500, a call 900 ms after onCreate gives 2500 - 900 = 1600 ms of delay. A
     * call after 3000 ms gives -500, which is clamped to 0, so the runnable is posted at once.
     */
    public void NextActivity(){

        long delay = 0;

        long diff = (System.currentTimeMillis() - logoDelayTime);
        diff = LOGO_DELAY_TIME - diff;

        if(diff <= 0){
            delay = 0;
        }else{
            delay = diff;
        }

        //wait out the rest of the logo display time
        m_Handler.postDelayed(new delayRunnable(), delay);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Picks the next screen and closes the splash. No saved account goes to MemberMainActivity. A
     * login code of S000 goes to the PIN lock screen with lock type 1 when a PIN is stored,
     * otherwise to MainActivity. M001 goes to MemberJoinDetailActivity, and any other code,
     * including the empty initial value, goes to MemberMainActivity.
     */
    private class delayRunnable implements Runnable{

        @Override
        public void run() {
            try{
                Intent intent = null;
                if(!isMember){
                    //회원이 아닐 경우
                    intent = new Intent(LogoActivity.this, MemberMainActivity.class);
                }else if(returnCodeStatus.equals("S000")) {
                    if (myApplication.loadPinPassword().length() > 0 ) {
                        intent = new Intent(LogoActivity.this, MySettingPinLockActivity.class);
                        intent.putExtra("KEY_LOCK_TYPE", 1);
                    } else {
                        intent = new Intent(LogoActivity.this, MainActivity.class);
                    }
                }else if (returnCodeStatus.equals("M001")){
                    //회원가입 양식에서 회원가입 다시 진행
                    intent = new Intent(LogoActivity.this, MemberJoinDetailActivity.class);
                }else{
                    intent = new Intent(LogoActivity.this, MemberMainActivity.class);
                }
                // Calling finish after startActivity takes the splash off the back stack, so going
                // back from the next screen does not return here.
                startActivity(intent);

                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart so permissions are re-checked each time the screen comes back.
        // The version check itself is sent only once.
        checkPermission();
    }

    /**
     * Builds the permission set for the running SDK level: from R, phone numbers, storage read and
     * camera; on Q, phone state in place of numbers; below Q, phone state, storage write and read,
     * and camera. Any missing permission shows the dialog and returns before the version check, so
     * the splash cannot move on until all are granted.
     */
    protected void checkPermission() {
        boolean isGrantPermission = true;

        if (MatrixUtil.isMarshmallow()) {
            String[] permissions;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_NUMBERS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
            }else{
                permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
            }

            boolean isPhone = false;
            boolean isStorage = false;
            boolean isCamera = false;

            // Each missing permission raises the flag for its group, so the dialog learns which
            // groups are still needed; for example, only CAMERA missing sets isCamera alone.
            for(String p: permissions){
                if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED){
                    if(p.equals(Manifest.permission.READ_PHONE_STATE) || p.equals(Manifest.permission.READ_PHONE_NUMBERS)) {
                        isPhone = true;
                    }
                    if(p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || p.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        isStorage = true;
                    }
                    if(p.equals(Manifest.permission.CAMERA)){
                        isCamera = true;
                    }

                    isGrantPermission = false;
                }
            }

            if(!isGrantPermission){
                PermissionAllDialog dialog = new PermissionAllDialog(this);
                dialog.setPermissionPhone(isPhone);
                dialog.setPermissionStorage(isStorage);
                dialog.setPermissionCamera(isCamera);
                dialog.setListener(this);
                // Cancel and outside touch are disabled, which leaves the dialog's listener
                // callbacks as the way forward.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
        }

        // Reached when all permissions are granted or the Marshmallow check is false. The flag is
        // set before the asynchronous work starts, so a second onStart does not send a second
        // check.
        if (isVersionCheckSent) {
            return;
        }
        isVersionCheckSent = true;

        //구글 광고 ID만들기
        Observable.fromCallable(() -> {
            // Must run off the main thread, which subscribeOn(Schedulers.io()) ensures. If the ID
            // lookup throws (no Play services), the id stays "" and the version check is still sent.
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(LogoActivity.this);
                String googleID = adInfo.getId();
                googleAdId = googleID;
            } catch (Exception e) {
                e.printStackTrace();
            }

            //버전체크
            String sendData = WebDataObject.checkAppVersion(getPackageName());
            // The version request is sent from this IO thread after the ID lookup, so googleAdId
            // is already set for the login request that may follow.
            httpManager.sendRequest(WebProtocol.getTitleUrl(this), sendData, 9000);

            return googleAdId;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                    (s) -> {
                    },
                    (error) -> {
                        // Errors from the callable end up here and are only printed; the success
                        // value is not used.
                        error.printStackTrace();
                    }
        );
    }

    @Override
    public void onPermissionRequestOk() {
        // Requests the whole set for the running SDK level, already granted permissions included,
        // under request code 1004, which onRequestPermissionsResult checks for.
        String[] permissions;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.CAMERA
            };
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
            }
        }

        ActivityCompat.requestPermissions(this, permissions, 1004);
    }

    @Override
    public void onPermissionBackKey() {
        // Backing out of the permission dialog closes the splash, so nothing further runs without
        // the permissions.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Re-runs checkPermission after the system dialog: if anything is still denied,
        // PermissionAllDialog appears again; otherwise the version check is sent.
        if(requestCode == 1004){
            checkPermission();
        }
    }
}
