/*
 * Dialog that shows a section for each of the phone, storage and camera permissions whose flag is
 * set, and lets the user confirm or open the app's system settings page. Callers set the three
 * flags and an IPermission listener before showing it. onStart reads the flags to show or hide
 * each section, so a flag changed while the dialog is open takes effect only at the next onStart.
 * The request button notifies the listener and dismisses, while the back key must be pressed twice
 * within two seconds before the listener hears of it. HTTP responses arriving through
 * IHttpCallback are passed to a main-looper Handler, which displays any server message for request
 * code 10000.
 */
package com.lanteria.gumsabba.item;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.IPermission;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;

import org.json.JSONObject;

public class PermissionAllDialog extends Dialog implements
        View.OnClickListener,
        IHttpCallback,
        DialogInterface.OnKeyListener {
    /**
     * Public request-code constants for callers; nothing in this class reads them.
     */
    public static final int PERMISSION_PHONE_STATE = 5050;
    public static final int PERMISSION_STORAGE = 5051;
    public static final int PERMISSION_LOCATION = 5052; //위치권한설정

    private Context context = null;
    private ImageView imgPermission = null;
    private TextView txtPermission = null, txtSetting = null;
    private Button btnRequest = null;

    private LinearLayout layoutPhone = null;
    private LinearLayout layoutStorage = null;
    private LinearLayout layoutCamera = null; //카메라권한설정

    private IPermission listener = null;

    private boolean permissionPhone = false;
    private boolean permissionStorage = false;
    private boolean permissionCamera = false; //카메라권한설정

    /**
     * Window in milliseconds within which a second back press closes the dialog.
     */
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Time of the last unconfirmed back press; it starts at 0, so the first press always falls
     * outside the window.
     */
    private long backPressedTime = 0;

    private Typeface typeface = null;
    private ScrollView scrollView = null;

    private Handler m_Handler;
    private SuperApplication myApplication;
    private HttpManager httpManager;

    public PermissionAllDialog(Context context) {
        super(context);

        this.context = context;

        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_permission_all);

        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts
        // the response.
        m_Handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10000:
                        String jsonData = (String) msg.getData().getString("data");
                        try {
                            JSONObject jsObject = new JSONObject(jsonData);
                            // The value is discarded; a missing return_code makes getString throw
                            // JSONException, which skips the message display.
                            jsObject.getString("return_code");
                            // isNull is true both when msg is absent and when it is JSON null, so
                            // in either case nothing is shown.
                            if (!jsObject.isNull("msg")) {
                                JSONObject jsonMessage = jsObject.getJSONObject("msg");
                                MessageManager.getInstance().show(PermissionAllDialog.this.context, null, jsonMessage, 0);
                            }
                        } catch (Exception e) {

                            // Malformed or missing JSON ends here and is only logged; no message
                            // is shown.
                            e.printStackTrace();
                        }
                        break;

                }
            }
        };


        myApplication = SuperApplication.getInstance();
        httpManager = new HttpManager(context);
        // The dialog registers itself as the manager's callback, so that manager's responses
        // return through onJsonResult_HTTP.
        httpManager.setOnHttpCallback(this);

        typeface = MatrixUtil.changeFont(context);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        MatrixUtil.setGlobalFont(context, scrollView);

        imgPermission = (ImageView)findViewById(R.id.imgPermission);
        txtPermission = (TextView)findViewById(R.id.txtPermission);
        txtSetting = (TextView)findViewById(R.id.txtSetting);
        txtSetting.setOnClickListener(this);
        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags underlines the settings link
        // while keeping any flags already set.
        txtSetting.setPaintFlags(txtSetting.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnRequest = (Button)findViewById(R.id.btnRequest);
        btnRequest.setTypeface(typeface);
        btnRequest.setOnClickListener(this);
        layoutPhone = (LinearLayout)findViewById(R.id.layoutPhone);
        layoutStorage = (LinearLayout)findViewById(R.id.layoutStorage);
        layoutCamera = (LinearLayout)findViewById(R.id.layoutCamera);   //카메라권한설정

        // Sends key events to onKey, which reports every one of them as handled.
        this.setOnKeyListener(this);
    }

    /**
     * The request button calls the listener before dismissing; with no listener set, the dialog
     * just closes.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.btnRequest:
                if(listener != null) listener.onPermissionRequestOk();
                this.dismiss();
                break;

            case R.id.txtSetting:
                try {
                    Intent intent = new Intent() ;
                    // Opens this app's own details page in system settings; the package: URI built
                    // from getPackageName selects the app.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", this.context.getPackageName(), null));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                    context.startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                    // If the details screen can't be started, this falls back to the general
                    // application-management settings with the same package URI and flag.
                    Intent intent1 = new Intent();
                    intent1.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    intent1.setData(Uri.fromParts("package", this.context.getPackageName(), null));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String response, int requestCode) {
        // Stores the response in a Bundle under "data" and uses requestCode as msg.what, so
        // handleMessage chooses its branch by request code; only 10000 has a case.
        Message msg = m_Handler.obtainMessage();
        msg.what = requestCode;
        Bundle bund = new Bundle();
        bund.putString("data",response);
        msg.setData(bund);
        m_Handler.sendMessage(msg);
    }

    /**
     * Runs each time the dialog starts, so each section is VISIBLE when its flag is true and GONE
     * otherwise, based on the values set before show().
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(isPermissionPhone()) layoutPhone.setVisibility(View.VISIBLE);
        else                    layoutPhone.setVisibility(View.GONE);
        if(isPermissionStorage()) layoutStorage.setVisibility(View.VISIBLE);
        else                      layoutStorage.setVisibility(View.GONE);
        if(isPermissionCamera()) layoutCamera.setVisibility(View.VISIBLE);  //카메라권한설정
        else                     layoutCamera.setVisibility(View.GONE);
    }

    public void setListener(IPermission listener) { this.listener = listener; }

    public boolean isPermissionPhone() {
        return permissionPhone;
    }
    public void setPermissionPhone(boolean permissionPhone) {
        this.permissionPhone = permissionPhone;
    }
    public boolean isPermissionStorage() {
        return permissionStorage;
    }
    public void setPermissionStorage(boolean permissionStorage) {
        this.permissionStorage = permissionStorage;
    }
    public boolean isPermissionCamera() {   //카메라권한설정
        return permissionCamera;
    }
    public void setPermissionCamera(boolean permissionCamera) { //카메라권한설정
        this.permissionCamera = permissionCamera;
    }

    /**
     * Only a back key-down is acted on; every event, including key-up and non-back keys, returns
     * true, so default Dialog key handling never runs.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK ) {
                long tempTime        = System.currentTimeMillis();
                long intervalTime    = tempTime - backPressedTime;

                // Example: with backPressedTime at 9000, a press at 10000 gives an interval of
                // 1000, which is at most 2000, so the dialog notifies and closes; a press at 12500
                // gives 3500, so it records the time and shows the toast. The check 0 <=
                // intervalTime rejects a clock that moved backwards.
                if (FINSH_INTERVAL_TIME >= intervalTime && 0 <= intervalTime) {
                    if(listener != null) listener.onPermissionBackKey();
                    dialog.dismiss();

                } else {
                    backPressedTime = tempTime;
                    Toast.makeText(context, context.getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }

        return true;
    }
}
