/*
 * Lets a member manage six profile photo slots: it loads the member's photo list from the server,
 * lets the user take or pick a picture for a slot, crops it square and uploads it, or marks a
 * stored photo as the main one or deletes it. A tap on a slot opens a PictureManager menu, and the
 * user's choice comes back through onPictureMenuClick, which starts the camera or the gallery.
 * onActivityResult passes the image through UCrop and uploads the cropped file for the slot held
 * in selectedPhotoIndex. Network and upload callbacks post Messages to m_Handler, which switches
 * on the operation code to rebuild the slots, drive the progress dialog and react to server
 * results. Each slot view keeps its server photo idx, flag, hash and eval state in view tags,
 * which later clicks and uploads read back.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoActivity extends BaseFontActivity
		implements View.OnClickListener, IHttpCallback,
		IHttpUpload, INoticeDialogListener, IPictureManagerListener {
	/**
	 * Extra read by onCreate with equals called on it directly, so the launching intent must
	 * supply it; "M" selects one pair of example images and any other value selects the other
	 * pair.
	 */
	public static String KEY_GENDER = "KEY_GENDER";
	/**
	 * Optional extra; only the value "1" makes the recheck button visible, and a missing extra
	 * hides it like any other value.
	 */
	public static String KEY_JUDGEMENT = "KEY_JUDGEMENT";

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
	 * results apart by these values.
	 */
	private final int PICK_PICTURE_CAMERA = 200;
	private final int PICK_PICTURE_GALLARY = 201;
	private final int PICK_PICTURE_CROP = 202;

	/**
	 * Activity reference passed to ActivityCompat.requestPermissions in onPictureMenuClick.
	 */
	private Activity mainActivity = this;
	/**
	 * Holds the camera intent while the CAMERA permission request is pending, so
	 * onRequestPermissionsResult can launch it once the permission is granted.
	 */
	Intent intent_camera = null;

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
	private Button btnWaitingRequest = null;

	// upload progress bar
	private long uploadTotalSize = 0;
	/**
	 * Running byte count for the current upload: onUploadStarted resets it and each
	 * onUploadTransferred adds its chunk, e.g. three 4096-byte chunks give 12288 of a 300000
	 * total.
	 */
	private int uploadTransSize = 0;
	/**
	 * Created lazily by the first transfer message and dismissed and cleared when the upload ends.
	 */
	private ProgressDialog uploadProgressDlg = null;
	private PictureManager pictureManager = null;
	/**
	 * Slot index 0 to 5 of the photo being replaced, set before the picture menu opens; the crop
	 * result uses it to choose the target view. It stays -1 until a slot is tapped.
	 */
	private int selectedPhotoIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photo);
		myApplication = SuperApplication.getInstance();

		// Obtain the shared Tracker instance.
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		// Records a screen view under this name with the application's analytics tracker.
		t.setScreenName("내 사진");
		t.send(new HitBuilders.AppViewBuilder().build());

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

		btnWaitingRequest = (Button)findViewById(R.id.btnWaitingRequest);
		btnWaitingRequest.setOnClickListener(this);

		// The picture menu reports the user's choice back to this activity through
		// onPictureMenuClick.
		pictureManager = new PictureManager(this);
		pictureManager.setOnMenuClickListener(this);

		httpManager = new HttpManager(this);
		// Responses arrive through onJsonResult_HTTP, which forwards them to m_Handler.
		httpManager.setOnHttpCallback(this);

		Intent i = getIntent();
		if(i.getStringExtra(KEY_GENDER).equals("M")) {
			imgEx01.setImageResource(R.drawable.img_exm_01);
			imgEx02.setImageResource(R.drawable.img_exm_02);
		}
		else {
			imgEx01.setImageResource(R.drawable.img_exw_01);
			imgEx02.setImageResource(R.drawable.img_exw_02);
		}

		String tmp = i.getStringExtra(KEY_JUDGEMENT);
		if(tmp != null && tmp.equals("1")) {
			btnWaitingRequest.setVisibility(View.VISIBLE);
		}
		else {
			btnWaitingRequest.setVisibility(View.GONE);
		}

		// Only the first slot starts enabled; the photo-list handler enables each later slot once
		// the slot before it is filled. The idx tag "0" marks a slot with no server photo and is
		// sent as-is as photo_idx when uploading into an empty slot.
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

		// On newer Android versions, all three permissions are checked together and any missing
		// one triggers a single request with code 1001; a denial then closes the activity in
		// onRequestPermissionsResult.
		if(MatrixUtil.isMarshmallow()) {
			String[] permissionToRequest = {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
			};
			boolean isPermitted = true;
			for(int idx = 0 ; idx < permissionToRequest.length ; idx++) {
				String permission = permissionToRequest[idx];
				int permissionResult = ContextCompat.checkSelfPermission(this, permission);
				if(permissionResult != PackageManager.PERMISSION_GRANTED) {
					isPermitted = false;
				}
			}

			if(!isPermitted) {
				Toast.makeText(this,
						"사진 업로드 시 필요한 필수 권한입니다.",
						Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this, permissionToRequest, 1001);
			}
		}

		// Runs without waiting for the permission answer, because requestPermissions returns at
		// once and the result comes back later.
		requestInfo();
	}

	/**
	 * Asks the server for the member's photo list under operation 10016; the handler's case 10016
	 * rebuilds all six slots from the reply.
	 */
	protected void requestInfo() {
		String requestParams = WebDataObject.customParamsActAndUid(
				"photo_info",
				myApplication.readMemberUid());

		httpManager.sendRequest(WebProtocol.getMemberUrl(this),
				requestParams, 10016);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 1 is the CAMERA request from onPictureMenuClick; only a granted CAMERA entry
			// starts the camera intent stored in intent_camera.
			case 1:
				for (int idx = 0; idx < permissions.length; idx++) {
					String permission = permissions[idx];
					int grantResult = grantResults[idx];
					if (permission.equals(Manifest.permission.CAMERA) &&
							grantResult == PackageManager.PERMISSION_GRANTED) {
						startActivityForResult(intent_camera, PICK_PICTURE_CAMERA);
					}
				}
				break;
			// Code 1001 is the batch request from onCreate; a toast and finish are issued for each
			// denied entry.
			case 1001:
				for(int idx = 0 ; idx < grantResults.length ; idx++) {
					if(grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this,
								"서비스 이용시 해당 권한이 필요합니다.",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
		}
	}

	/**
	 * Resets every slot to its placeholder, enables only the first one and clears the idx and flag
	 * tags. The list handlers call it before laying out a fresh photo list so that slots from an
	 * earlier list do not remain.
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
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.txtHelp:
				Intent intent = new Intent(this, MemberHelpActivity.class);
				intent.putExtra(MemberHelpActivity.KEY_TYPE, "S");
				startActivity(intent);
				overridePendingTransition(
						R.anim.animation_slide_in_left,
						R.anim.animation_slide_out_left);
				break;
			case R.id.imgPhoto1:
				// The index is stored before the dialog opens so that the later crop result knows
				// which view to update. The first slot gets the basic menu and the others get the
				// extra menu, together with the slot's current server idx.
				selectedPhotoIndex = 0;
				pictureManager.createPictureDialog(
						PictureManager.MENU_BASIC, selectedPhotoIndex,
						(String)imgPhoto1.getTag(R.string.image_idx));
				break;
			case R.id.imgPhoto2:
				selectedPhotoIndex = 1;
				pictureManager.createPictureDialog(
						PictureManager.MENU_EXTRA, selectedPhotoIndex,
						(String)imgPhoto2.getTag(R.string.image_idx));
				break;
			case R.id.imgPhoto3:
				selectedPhotoIndex = 2;
				pictureManager.createPictureDialog(
						PictureManager.MENU_EXTRA, selectedPhotoIndex,
						(String)imgPhoto3.getTag(R.string.image_idx));
				break;
			case R.id.imgPhoto4:
				selectedPhotoIndex = 3;
				pictureManager.createPictureDialog(
						PictureManager.MENU_EXTRA, selectedPhotoIndex,
						(String)imgPhoto4.getTag(R.string.image_idx));
				break;
			case R.id.imgPhoto5:
				selectedPhotoIndex = 4;
				pictureManager.createPictureDialog(
						PictureManager.MENU_EXTRA, selectedPhotoIndex,
						(String)imgPhoto5.getTag(R.string.image_idx));
				break;
			case R.id.imgPhoto6:
				selectedPhotoIndex = 5;
				pictureManager.createPictureDialog(
						PictureManager.MENU_EXTRA, selectedPhotoIndex,
						(String)imgPhoto6.getTag(R.string.image_idx));
				break;
			case R.id.btnWaitingRequest:
				// Asks the server to review the profile again under operation 10043; on a S000
				// reply the handler closes this activity.
				String requestParams = WebDataObject.customParamsActAndUid(
						"profile_recheck",
						myApplication.readMemberUid());

				httpManager.sendRequest(WebProtocol.getMemberUrl(this),
						requestParams, 10043);
				break;
		}
	}

	@Override
	public void onPictureMenuClick(
			int menuType, int menuIndex,
			Intent intent_camera,
			int selectedIndex, String imageIdx) {
		try {
			// In both menu types, menuIndex 0 opens the gallery and 1 opens the camera. Type 1
			// also adopts the slot index reported by the dialog, and its entries 2 and 3 act on
			// the stored photo by its server idx.
			if(menuType == 0) {
				if(menuIndex == 0) {
					startActivityForResult(intent_camera, PICK_PICTURE_GALLARY);
				}
				else if(menuIndex == 1) {
					// A result of -1 is PackageManager.PERMISSION_DENIED; the permission is
					// requested with code 1 and the intent is kept so that the permission callback
					// can start it later.
					if (ContextCompat.checkSelfPermission(getApplicationContext(),
							Manifest.permission.CAMERA) == -1) {
						ActivityCompat.requestPermissions(
								mainActivity, new String[]{ Manifest.permission.CAMERA }, 1);

						// Storing the intent after the request call works because the permission
						// result arrives later on the main thread, after this method has returned.
						this.intent_camera = intent_camera;
					}
					else {
						startActivityForResult(intent_camera, PICK_PICTURE_CAMERA);
					}
				}
			}
			else if(menuType == 1) {
				selectedPhotoIndex = selectedIndex;

				if(menuIndex == 0) {
					startActivityForResult(intent_camera, PICK_PICTURE_GALLARY);
				}
				else if(menuIndex == 1) {
					if (ContextCompat.checkSelfPermission(getApplicationContext(),
							Manifest.permission.CAMERA) == -1) {
						ActivityCompat.requestPermissions(
								mainActivity, new String[]{ Manifest.permission.CAMERA }, 1);

						this.intent_camera = intent_camera;
					}
					else {
						startActivityForResult(intent_camera, PICK_PICTURE_CAMERA);
					}
				}
				else if(menuIndex == 2) {
					// setting basic photo
					String requestParams = WebDataObject.setPhotoUid(
							myApplication.readMemberUid(),
							"F",
							imageIdx);
					// The reply to the "F" or "D" update comes back under 10017, and the handler
					// then rebuilds the slots from the returned photo list, where the "F" photo
					// goes into the first slot.
					httpManager.sendRequest(WebProtocol.getMemberUrl(this),
							requestParams, 10017);
				}
				else if(menuIndex == 3) {
					// delete this photo
					String requestParams = WebDataObject.setPhotoUid(
							myApplication.readMemberUid(),
							"D",
							imageIdx);
					httpManager.sendRequest(WebProtocol.getMemberUrl(this),
							requestParams, 10017);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The same crop options serve the camera and gallery paths; a dimmed layer colour of 0 is
		// fully transparent.
		UCrop.Options options = new UCrop.Options();
		options.setDimmedLayerColor(0);
		options.setToolbarTitle("사진 편집");
		options.setToolbarColor(Color.parseColor("#8bc3d2"));

		switch (requestCode) {
			case PICK_PICTURE_CAMERA:
				if(resultCode != RESULT_OK) {
					return;
				}
				// The camera wrote its picture to the file that PictureManager prepared, so the
				// crop source is read from there rather than from the result intent.
				File outputFile = pictureManager.getOutputFile();
				if(outputFile == null) {
					return;
				}

				String destPath = myApplication.makeCropFilePath();
				File outputFile2 = new File(destPath);

				// Crops to a 1:1 square no larger than the PictureManager limits; UCrop reports
				// back with UCrop.REQUEST_CROP.
				UCrop.of(Uri.fromFile(outputFile), Uri.fromFile(outputFile2))
						.withAspectRatio(1.0f, 1.0f)
						.withMaxResultSize(PictureManager.PHOTO_WIDTH,
								PictureManager.PHOTO_HEIGHT)
						.withOptions(options)
						.start(this);
				break;
			case PICK_PICTURE_GALLARY:
				if(resultCode != RESULT_OK) {
					return;
				}
				// The gallery returns a content URI, which is passed to UCrop directly as the crop
				// source.
				Uri uri = intent.getData();
				if(uri == null) {
					return;
				}

				destPath = myApplication.makeCropFilePath();
				outputFile2 = new File(destPath);
				UCrop.of(uri, Uri.fromFile(outputFile2))
						.withAspectRatio(1.0f, 1.0f)
						.withMaxResultSize(PictureManager.PHOTO_WIDTH,
								PictureManager.PHOTO_HEIGHT)
						.withOptions(options)
						.start(this);
				break;
			case UCrop.REQUEST_CROP:
				if(resultCode != RESULT_OK) {
					return;
				}

				Uri resultUri = UCrop.getOutput(intent);
				if(resultUri == null) {
					return;
				}

				// Maps the stored slot index 0 to 5 onto its view.
				ImageView targetImg = null;
				if(selectedPhotoIndex == 0) {
					targetImg = imgPhoto1;
				}
				else if(selectedPhotoIndex == 1) {
					targetImg = imgPhoto2;
				}
				else if(selectedPhotoIndex == 2) {
					targetImg = imgPhoto3;
				}
				else if(selectedPhotoIndex == 3) {
					targetImg = imgPhoto4;
				}
				else if(selectedPhotoIndex == 4) {
					targetImg = imgPhoto5;
				}
				else if(selectedPhotoIndex == 5) {
					targetImg = imgPhoto6;
				}

				try {
					// The view's idx tag is the server idx of the photo being replaced, or "0" for
					// an empty slot. The cropped file's MD5 is stored on the view and sent in the
					// query string.
					String imageIdx = (String)targetImg.getTag(R.string.image_idx);
					String hashMd5 = MatrixUtil.getMD5fromFile(resultUri.getPath());
					targetImg.setTag(R.string.image_hash, hashMd5);

					// Only the uid is URL-encoded before it is placed into the query string.
					String uid = MatrixUtil.urlEncode(myApplication.readMemberUid());
					String url = String.format("%s?act=photo&uid=%s&photo_idx=%s&image_hash=%s",
							WebProtocol.getWeb2MemberUrl(this),
							uid, imageIdx, hashMd5);

					// Progress comes back through the IHttpUpload callbacks on this activity, and
					// the server's answer comes back under operation 10015.
					httpManager.uploadFile(
							url,
							resultUri.getPath(),
							"",
							this, 10015);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String url, int nOp) {
		Message msg = m_Handler.obtainMessage();
		msg.what = nOp;
		Bundle bd = new Bundle();
		bd.putString("data", url);
		msg.setData(bd);
		// The handler is created while the activity is constructed, so it runs its messages on the
		// looper of that thread, the main thread.
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onUploadFileUrl(String url) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClickNo(int dialogId) {

	}

	@Override
	public void onClickYes(int dialogId) {

	}

	@Override
	public void onClickOk(int dialogId) {
		// Dialog id 801 closes the activity with the slide-right animation.
		if(dialogId == 801) {
			finish();
			overridePendingTransition(
					R.anim.animation_slide_in_right,
					R.anim.animation_slide_out_right);
		}
	}

	@Override
	public void onUploadStarted(long totalSize) {
		// Resets the byte count for a new upload. Message 1000 clears any old dialog reference so
		// that the first progress message builds a fresh dialog.
		uploadTransSize = 0;
		uploadTotalSize = totalSize;
		Message msg = m_Handler.obtainMessage();
		msg.what = 1000;
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onUploadTransferred(int size) {
		uploadTransSize += size;
		Message msg = m_Handler.obtainMessage();
		msg.what = 1001;
		Bundle bd = new Bundle();
		bd.putInt("SIZE", uploadTransSize);
		msg.setData(bd);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onUploadEnd(String filePath) {
		Message msg = m_Handler.obtainMessage();
		msg.what = 1002;
		Bundle bd = new Bundle();
		bd.putString("FILE_PATH", filePath);
		msg.setData(bd);
		m_Handler.sendMessage(msg);
	}

	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1000:
					uploadProgressDlg = null;
					break;
				case 1001:
					final int transferredSize = msg.getData().getInt("SIZE");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(uploadProgressDlg == null) {
								uploadProgressDlg = new ProgressDialog(MyPhotoActivity.this);
								uploadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								uploadProgressDlg.setMessage(getString(R.string.picture_trans));
								// The total size is cast to int, so the dialog maximum is only
								// exact for totals within int range.
								uploadProgressDlg.setMax((int)uploadTotalSize);
								uploadProgressDlg.setProgress(0);
								uploadProgressDlg.show();
							}
							uploadProgressDlg.setProgress(transferredSize);
						}
					});
					break;
				case 1002:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The upload is finished, so the dialog is closed and cleared.
							uploadProgressDlg.dismiss();
							uploadProgressDlg = null;
						}
					});
					String oriPath = msg.getData().getString("FILE_PATH");
					String filename = MatrixUtil.getFilenameFromPath(oriPath);
					// Keeps a copy of the uploaded crop in the internal photo directory under the
					// same file name, then deletes the crop file.
					MatrixUtil.copyFile(oriPath,
							String.format("%s/%s",
									myApplication.getInternalPhotoDir(MyPhotoActivity.this), filename));

					File oFile = new File(oriPath);
					if(oFile.exists()) {
						oFile.delete();
					}
					break;
				case 10043:	// 다시심사받기 요청
					String data = msg.getData().getString("data");
					try {
						JSONObject jsonObj = new JSONObject(data);
						String result = jsonObj.getString("return_code");
						// Any other return code is ignored, and the activity stays open.
						if(result.equals("S000")) {
							finish();
						}
					} catch(Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(data);
					}
					break;
				case 10015:	// 사진 업로드
					data = msg.getData().getString("data");
					try {
						JSONObject jsonObj = new JSONObject(data);
						String result = jsonObj.getString("return_code");
						// A successful upload refreshes the list, so the new photo appears through
						// case 10016.
						if(result.equals("S000")) {
							// 사진 정보 조회
							requestInfo();
						}
					} catch(Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(data);
					}
					break;
				// Replies to the main-photo and delete updates are laid out the same way as case
				// 10016.
				case 10017:
					data = msg.getData().getString("data");
					try {
						JSONObject jsonObj = new JSONObject(data);
						String result = jsonObj.getString("return_code");
						if(result.equals("S000")) {
							initPhoto();
							JSONArray photoArray = jsonObj.getJSONArray("photos");
							// Counts the non-main photos: the "F" photo always goes to the first
							// slot, and the others fill slots 2 to 6 in order, each one enabling
							// the next slot with a placeholder. For example, [F, X, Y] puts F in
							// slot 1, X in slot 2 and Y in slot 3, enables slot 4 with a
							// placeholder, and leaves slots 5 and 6 disabled.
							int photoIndex = 1;
							for(int idx = 0 ; idx < photoArray.length() ; idx++) {
								JSONObject jObj = photoArray.getJSONObject(idx);

								String imageIdx = jObj.getString("idx");
								String imageUrl = jObj.getString("url");
								String imageFlag = jObj.getString("flag");
								String eval = jObj.getString("eval");
								String hash = "";
								// A missing or JSON-null image_hash leaves the hash tag empty.
								if(!jObj.isNull("image_hash")) {
									hash = jObj.getString("image_hash");
								}

								ImageView targetImg = null;
								if(imageFlag.equals("F")) {
									targetImg = imgPhoto1;
									imgPhoto2.setEnabled(true);
									imgPhoto2.setImageResource(R.drawable.pic_main);
								}
								else {
									if(photoIndex == 1) {
										targetImg = imgPhoto2;
										imgPhoto3.setEnabled(true);
										imgPhoto3.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 2) {
										targetImg = imgPhoto3;
										imgPhoto4.setEnabled(true);
										imgPhoto4.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 3) {
										targetImg = imgPhoto4;
										imgPhoto5.setEnabled(true);
										imgPhoto5.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 4) {
										targetImg = imgPhoto5;
										imgPhoto6.setEnabled(true);
										imgPhoto6.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 5) {
										// A sixth or later non-main photo finds no slot, so
										// targetImg stays null and that entry is skipped.
										targetImg = imgPhoto6;
									}

									photoIndex++;
								}

								if(targetImg != null) {
									// An eval value of "Y" draws the pic_under_review drawable
									// over the loaded image.
									if(eval.equals("Y")) {
										Picasso.with(MyPhotoActivity.this).load(imageUrl).fit().transform(
										        new PicassoOverlayTransform(
										                MyPhotoActivity.this,
                                                        R.drawable.pic_under_review)).into(targetImg);
									}
									else {
										Picasso.with(MyPhotoActivity.this).load(imageUrl).fit().into(targetImg);
									}

									// These tags are what later taps and uploads read, so they
									// must match the server entry shown in the view.
									targetImg.setTag(R.string.image_idx, imageIdx);
									targetImg.setTag(R.string.image_flag, imageFlag);
									targetImg.setTag(R.string.image_hash, hash);
									targetImg.setTag(R.string.image_eval, eval);
									targetImg.setEnabled(true);
								}
							}
						}
						else {
							// A failure reply shows its msg object through MessageManager, and the
							// slots keep the placeholders set by initPhoto.
							if(!jsonObj.isNull("msg")) {
								JSONObject msgObj = jsonObj.getJSONObject("msg");
								MessageManager.getInstance().show(
										MyPhotoActivity.this,
										null,
										msgObj,
										0);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						// A reply that fails to parse is sent raw to the error log.
						myApplication.sendErrorLog(data);
					}
					break;
				case 10016:
					data = msg.getData().getString("data");
					try {
						JSONObject jsonObj = new JSONObject(data);
						String result = jsonObj.getString("return_code");
						if(result.equals("S000")) {
							initPhoto();
							JSONArray photoArray = jsonObj.getJSONArray("photos");
							// Uses the same layout rule as case 10017, with photoIndex counting
							// only non-main photos.
							int photoIndex = 1;
							for(int idx = 0 ; idx < photoArray.length() ; idx++) {
								JSONObject jObj = photoArray.getJSONObject(idx);

								String imageIdx = jObj.getString("idx");
								String imageUrl = jObj.getString("url");
								String imageFlag = jObj.getString("flag");
								String eval = jObj.getString("eval");
								String hash = "";
								if(!jObj.isNull("image_hash")) {
									hash = jObj.getString("image_hash");
								}

								ImageView targetImg = null;
								if(imageFlag.equals("F")) {
									targetImg = imgPhoto1;
									imgPhoto2.setEnabled(true);
									imgPhoto2.setImageResource(R.drawable.pic_main);
								}
								else {
									if(photoIndex == 1) {
										targetImg = imgPhoto2;
										imgPhoto3.setEnabled(true);
										imgPhoto3.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 2) {
										targetImg = imgPhoto3;
										imgPhoto4.setEnabled(true);
										imgPhoto4.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 3) {
										targetImg = imgPhoto4;
										imgPhoto5.setEnabled(true);
										imgPhoto5.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 4) {
										targetImg = imgPhoto5;
										imgPhoto6.setEnabled(true);
										imgPhoto6.setImageResource(R.drawable.pic_main);
									}
									else if(photoIndex == 5) {
										targetImg = imgPhoto6;
									}

									photoIndex++;
								}

								if(targetImg != null) {
									if(eval.equals("Y")) {
										Picasso.with(MyPhotoActivity.this).load(imageUrl).fit().transform(
												new PicassoOverlayTransform(
														MyPhotoActivity.this,
														R.drawable.pic_under_review)).into(targetImg);
									}
									else {
										Picasso.with(MyPhotoActivity.this).load(imageUrl).fit().into(targetImg);
									}

									targetImg.setTag(R.string.image_idx, imageIdx);
									targetImg.setTag(R.string.image_flag, imageFlag);
									targetImg.setTag(R.string.image_hash, hash);
									targetImg.setTag(R.string.image_eval, eval);
									targetImg.setEnabled(true);
								}
							}
						}
						else {
							// A failure reply shows its msg object, if present, through
							// MessageManager.
							if(!jsonObj.isNull("msg")) {
								JSONObject msgObj = jsonObj.getJSONObject("msg");
								MessageManager.getInstance().show(
										MyPhotoActivity.this,
										null,
										msgObj,
										0);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(data);
					}
					break;
			}
		}
	};
}
