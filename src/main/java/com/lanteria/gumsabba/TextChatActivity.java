/*
 * Shows one chat room, sends text and picture messages to it, and keeps each message's status in
 * step with server replies and broadcasts. onCreate reads the room, peer and back-stack extras,
 * fills the list from the adapter, asks for the room history (70010) and the image server
 * addresses (9000), and registers three receivers. Every HTTP reply arrives in onJsonResult_HTTP
 * and is replayed on m_Handler with the request code as msg.what, so one switch applies all
 * results on the main thread. Pictures go from camera or gallery through rotate, resize and FTP
 * upload, and only then a 70001 send whose reply is matched through sendingComments.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, HTTP, dialog and adapter listener, so every callback lands on this
 * instance and shares its fields.
 */
public class TextChatActivity extends Activity implements View.OnClickListener, IHttpCallback, IHttpUpload
		, INoticeDialogListener, ITextChatListener {

	/**
	 * Extra keys read in onCreate; notifyUserTextChat fills the same keys when it builds the
	 * intent that reopens a room.
	 */
	public static final String TEXTCHAT_ROOM_IDX = "ROOM_IDX";
	public static final String TEXTCHAT_USER_IDX = "USER_IDX";
	public static final String TEXTCHAT_USER_NICK = "USER_NICK";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int PICTURE_CAMERA = 100;
	private final int PICTURE_GALLARY = 101;
	/**
	 * createResizeImage scales to IMAGE_HEIGHT and derives the width from the aspect ratio, so
	 * IMAGE_WIDTH only enters its size check.
	 */
	private final int IMAGE_WIDTH = 1080;
	private final int IMAGE_HEIGHT = 1920;

	private TextView txtTitle = null;
	private ImageButton btnBack = null;
	private ImageButton btnExit = null;
	private ImageButton btnAttach = null;
	private Button btnSend = null;
	private EditText editTextInput = null;
	private TextChatArrayAdapter chatAdapter = null;
	private ListView chattingListView = null;
	/**
	 * Camera capture target; getFileUri sets it just before the capture intent starts and
	 * onActivityResult reads it back, so it must keep its value until the result arrives.
	 */
	private File outFile = null;

	/**
	 * The value "0" makes back simply leave; any other value, such as the "1" set from a
	 * notification, restarts LogoActivity instead.
	 */
	public static final String KEY_BACK_STACK = "BACK_STACK";
	/**
	 * Room index as a string; onCreate and notifyUserTextChat parse it with Integer.valueOf for
	 * the notification id, so it must be numeric.
	 */
	private String chatRoomIdx = "";
	private String chatUserIdx = "";
	private String chatUserNick = "";
	private String backStack = "";
	// Messages whose send (70001) awaits its reply, oldest first: each reply belongs to the oldest
	private final Queue<TextComment> sendingComments = new ConcurrentLinkedQueue<>();
	/**
	 * Index from the last resend or cancel request; the 70006 and 70007 replies search the list
	 * for it, so only the latest such request is matched.
	 */
	private String chatMsgIdx = "";
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	private TextChatDBHelper textChatDBHelper = null;
	/**
	 * Image host data, empty until the 9000 reply is handled; fileUpload reads image_ip1 and
	 * image_url, and fileUpload2 runs only when image_ip2 is non-empty.
	 */
	String image_url = "";
	String image_ip1 = "";
	String image_ip2 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textchat);
		myApplication = SuperApplication.getInstance();
		myApplication.setBadgeCount(0);// 뱃지카운트 우선으로 초기화 시켜준다.

		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("채팅방");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// Used by the 70010 case in m_Handler for its timeline and duplicate checks.
		if (textChatDBHelper == null) {
			textChatDBHelper = new TextChatDBHelper(this);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			chatRoomIdx = bundle.getString(TEXTCHAT_ROOM_IDX);
			chatUserIdx = bundle.getString(TEXTCHAT_USER_IDX);
			chatUserNick = bundle.getString(TEXTCHAT_USER_NICK);
			// The "0" default applies only when a bundle exists but lacks the key; with no extras
			// at all backStack stays empty, and onBackPressed treats that like any value other
			// than "0".
			backStack = bundle.getString(KEY_BACK_STACK, "0");
		}

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(chatUserNick);
		Typeface typeface = MatrixUtil.changeFont(this);
		editTextInput = (EditText) findViewById(R.id.editTextInput);
		editTextInput.setTypeface(typeface);
		editTextInput.requestFocus();

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		btnAttach = (ImageButton) findViewById(R.id.btnAttach);
		btnAttach.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnExit = (ImageButton) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);

		// The adapter gets this activity as its ITextChatListener, so profile, image, resend,
		// cancel and timeout callbacks come back to the methods below.
		chatAdapter = new TextChatArrayAdapter(this, android.R.layout.list_content, chatRoomIdx, this);
		chattingListView = (ListView) findViewById(R.id.chattingView);
		chattingListView.setAdapter(chatAdapter);
		// ALWAYS_SCROLL keeps the newest row in view whenever the adapter adds items.
		chattingListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		chatAdapter.reload();

		// Runs pollingChatTask on the main thread 100 ms later, after onCreate has returned; its
		// 70010 reply merges the server history into the local database.
		m_Handler.postDelayed(pollingChatTask, 100);

		startBrocastReceiver();

		// 해당 채팅방의 Notification 취소
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications use the room index as their id (see notifyUserTextChat), so cancelling
		// this id clears only this room's alert.
		int ROOM_IDX = Integer.valueOf(chatRoomIdx);
		notificationManager.cancel(ROOM_IDX);

		// 채팅방 입장이 시작되었다는 메시지를 보내준다...
		String chatInBody = WebDataObject.chatIn(myApplication.readMemberUid(), chatRoomIdx);
		// 10000 is the msgWhat for the reply; m_Handler has no case for it, so the reply falls to
		// default.
		httpManager.sendRequest(WebProtocol.getChatUrl(this), chatInBody, 10000);

		// 이미지 서버 주소 받아오기
		String data = WebDataObject.checkAppVersion(getPackageName());
		// The 9000 reply fills image_url, image_ip1 and image_ip2, which the upload threads read
		// when they start.
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), data, 9000);
	}

	/**
	 * MSG_RECV and MSG_READ are registered not exported; the screen-on receiver uses plain
	 * registerReceiver because ACTION_SCREEN_ON is a system broadcast. One try covers all three,
	 * so a failure leaves the later receivers unregistered.
	 */
	public void startBrocastReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter("MSG_RECV");
			ContextCompat.registerReceiver(this, brocastChatReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

			IntentFilter intentFilter2 = new IntentFilter("MSG_READ");
			ContextCompat.registerReceiver(this, brocastReadFromYou, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);

			IntentFilter intentFilter3 = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(broadcastScreenLockReceiver, intentFilter3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a FileProvider content URI under the <package>.fileprovider authority so the camera
	 * app can write into app-private files/img; outFile keeps the matching File for
	 * onActivityResult.
	 */
	public Uri getFileUri() {
		File imagePath = new File(getFilesDir(), "img"); // files 폴더에 생성
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		outFile = new File(imagePath, System.currentTimeMillis() + ".jpg");
		return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider",
				outFile);
	}

	/**
	 * Posts a notification for a message in another room. With a saved PIN the tap opens the PIN
	 * lock screen with the room extras and KEY_LOCK_TYPE 2; otherwise it opens this activity
	 * directly. Both set back stack "1", so back from the reopened room goes to LogoActivity.
	 */
	private void notifyUserTextChat(String nickname, TextComment msgData) {
		try {
			Intent resultIntent = null;
			if (myApplication.loadPinPassword().length() > 0) {
				resultIntent = new Intent(this, MySettingPinLockActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				resultIntent.putExtra("KEY_LOCK_TYPE", 2);
				resultIntent.putExtra(TextChatActivity.TEXTCHAT_ROOM_IDX, msgData.getChatRoom());
				resultIntent.putExtra(TextChatActivity.TEXTCHAT_USER_IDX, msgData.getFromUser());
				resultIntent.putExtra(TextChatActivity.TEXTCHAT_USER_NICK, msgData.getFromNick());
				resultIntent.putExtra(TextChatActivity.KEY_BACK_STACK, "1");
			} else {
				resultIntent = new Intent(this, TextChatActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				resultIntent.putExtra(TextChatActivity.TEXTCHAT_ROOM_IDX, msgData.getChatRoom());
				resultIntent.putExtra(TextChatActivity.TEXTCHAT_USER_IDX, msgData.getFromUser());
				resultIntent.putExtra(TextChatActivity.TEXTCHAT_USER_NICK, msgData.getFromNick());
				resultIntent.putExtra(TextChatActivity.KEY_BACK_STACK, "1");
			}
			// LogoActivity's declared parents go under the target; the room index is the
			// PendingIntent request code, so with FLAG_UPDATE_CURRENT a newer message in the same
			// room replaces the extras while other rooms keep their own intents.
			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
			taskStackBuilder.addParentStack(LogoActivity.class);
			taskStackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(Integer.valueOf(msgData.getChatRoom()), PendingIntent.FLAG_UPDATE_CURRENT);

			// A message with a picture URL shows the chat_picture string instead of its text.
			String msgString = "";
			if (msgData.getPictureUrl().length() > 0) {
				msgString = this.getString(R.string.chat_picture);
			} else {
				msgString = msgData.getComment();
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentIntent(resultPendingIntent);
			mBuilder.setSmallIcon(R.mipmap.notification_launcher);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setContentTitle(nickname);
			mBuilder.setContentText(msgString);
			mBuilder.setDefaults(22);
			mBuilder.setAutoCancel(true);

			// The ring mode picks the alert style: 0 adds lights and a short vibrate pattern, 1
			// only vibrates, 2 sets the default notification sound; other values keep the defaults
			// set above. Each setDefaults call replaces the earlier one.
			switch (PhoneInfo.audioRingMode(this)) {
				case 0:
					mBuilder.setDefaults(6);
					mBuilder.setLights(Color.GREEN, 300, 1000);
					long[] vibrate = new long[] { 10, 10, 10, 10 };
					mBuilder.setVibrate(vibrate);
					break;
				case 1:
					mBuilder.setDefaults(2);
					long[] vibrate2 = new long[] { 10, 10, 10, 10 };
					mBuilder.setVibrate(vibrate2);
					break;
				case 2:
					mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					break;
				default:
					break;
			}

			// 채팅방 IDX를 Notification ID로 사용한다.
			int ROOM_IDX = Integer.valueOf(msgData.getChatRoom());
			NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Reusing the room id as the notify id makes each new message replace that room's
			// previous notification.
			mNotifyMgr.notify(ROOM_IDX, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 2 is set on arrival. A message for another room becomes a notification; one for this
	 * room goes to m_Handler as MQTT_RECEIVE_MSG, which adds it to the list.
	 */
	private BroadcastReceiver brocastChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("MSG_RECV")) {
					String receivedTopic = intent.getStringExtra("CHAT_TOPIC");
					String msgString = intent.getStringExtra("CHAT_MSG");
					// If GetObjectFromTextMsg throws, the catch below drops the message.
					TextComment msgData = WebDataObject.GetObjectFromTextMsg(msgString);
					msgData.setMsgStatus(2);
					if (!msgData.getChatRoom().equals(chatRoomIdx)) {
						String senderID = String.format("%s", msgData.getFromNick());
						notifyUserTextChat(senderID, msgData);
					} else {
						Message msg = m_Handler.obtainMessage();
						msg.what = MQTT_RECEIVE_MSG;
						Bundle bundle = new Bundle();
						bundle.putString("topic", receivedTopic);
						bundle.putParcelable("msg-data", msgData);
						msg.setData(bundle);
						m_Handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The read payload is passed on unparsed; the MQTT_READ_MSG case marks every right-aligned
	 * item read regardless of its content.
	 */
	private BroadcastReceiver brocastReadFromYou = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("MSG_READ")) {
					String receivedTopic = intent.getStringExtra("CHAT_TOPIC");
					String msgString = intent.getStringExtra("CHAT_MSG");
					Message msg = m_Handler.obtainMessage();
					msg.what = MQTT_READ_MSG;
					Bundle bundle = new Bundle();
					bundle.putString("topic", receivedTopic);
					bundle.putString("msg-data", msgString);
					msg.setData(bundle);
					m_Handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * When the screen turns on, the adapter's reload rebuilds the list after the time it was off.
	 */
	private BroadcastReceiver broadcastScreenLockReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_SCREEN_ON)) {
					Log.d("TextChatActivity", "SCREEN ON");
					if (chatAdapter != null) {
						chatAdapter.reload();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Adds a date divider when the list is empty or the last item's date line differs from today.
	 * Example: the last item is dated yesterday, so a timeline item with today's date is appended;
	 * a second send today finds the first send, created with today's date, last and adds nothing.
	 */
	public void checkTimeLine() {
		int totalCount = chatAdapter.getCount();
		int myPosition = totalCount <= 0 ? 0 : totalCount - 1;
		TextComment timeline = new TextComment(TextComment.Comment_Timeline, "", MatrixUtil.getCurrentDate(), MatrixUtil.getCurrentTime());
		timeline.setChatRoom(chatRoomIdx);
		timeline.setToUser(chatUserIdx);
		timeline.setComment(MatrixUtil.getCurrentDate());
		if (totalCount == 0) {
			chatAdapter.add(timeline, true);
		} else {
			// A null item leaves the list without a divider.
			TextComment checkTime = (TextComment) chatAdapter.getItem(myPosition);
			if (checkTime != null) {
				if (!checkTime.getDateLine().equals(MatrixUtil.getCurrentDate())) {
					chatAdapter.add(timeline, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnExit:
				// Return type 1001 ties the confirmation back to onClickYes, which sends the leave
				// request (70003).
				SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);
				noticeDialog.setDialogType(2);
				noticeDialog.setReturnType(1001);
				noticeDialog.setOnNoticeListener(this);
				noticeDialog.setTxtTitle("");
				noticeDialog.setMessage(getString(R.string.chat_out_msg));
				noticeDialog.setSubMessage(this.getString(R.string.chat_out_submsg));
				noticeDialog.show();
				break;
			case R.id.btnAttach:
				try {
					AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
					pictureDialog.setInverseBackgroundForced(true);
					pictureDialog.setTitle(getString(R.string.dialog_picture_tilte));
					pictureDialog.setItems(R.array.pick_images, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0: {
									// Without camera permission the request is made and the
									// capture waits for onRequestPermissionsResult, which repeats
									// these steps when request 1 is granted.
									if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
										ActivityCompat.requestPermissions(TextChatActivity.this, new String[] { Manifest.permission.CAMERA }, 1);
										break;
									}
									// getFileUri on the capture intent line replaces outFile with
									// its files/img file, so the capture lands there rather than
									// at this cache path.
									String fileName = String.format("/%s_%s", MatrixUtil.encodeBase64(myApplication.readMemberUid()), System.currentTimeMillis());
									String srcString = myApplication.getAppCacheDir() + fileName;
									outFile = new File(srcString);

									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
									startActivityForResult(intent, PICTURE_CAMERA);
									break;
								}
								case 1: {
									// onActivityResult copies the picked URI into the app cache
									// before any processing.
									Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									startActivityForResult(intent, PICTURE_GALLARY);
									break;
								}
								default:
									break;
							}
						}
					});

					AlertDialog dialog = pictureDialog.create();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnBack:
				try {
					// Same two exits as onBackPressed, but finish is called directly instead of
					// through super.onBackPressed.
					if (backStack.equals("0")) {
						moveTaskToBack(false);
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					} else {
						Intent intentFinish = new Intent(this, LogoActivity.class);
						intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentFinish);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnSend:
				try {
					// Empty input sends nothing and also adds no date divider.
					if (editTextInput.getText().length() <= 0) {
						return;
					}
					// The divider is added first so it sits above the message it dates.
					checkTimeLine();
					String onlyTime = MatrixUtil.getCurrentDate();
					String timeLile = MatrixUtil.getCurrentTime();
					String msgString = editTextInput.getText().toString();
					TextComment sendComment = new TextComment(TextComment.Comment_Right, msgString, onlyTime, timeLile);
					sendComment.setChatRoom(chatRoomIdx);
					sendComment.setFromUser(myApplication.readMemberUid());
					sendComment.setToUser(chatUserIdx);
					// Status 3 stays on the item until the 70001 reply changes or removes it.
					sendComment.setMsgStatus(3);
					chatAdapter.add(sendComment, true);

					// Queued before sendRequest, so the item is already present whenever the 70001
					// reply is handled.
					sendingComments.add(sendComment);
					// Text sends pass "N" here; the image path in fileUpload passes "Y" with the
					// uploaded URL.
					String data = WebDataObject.sendChatMessage(myApplication.readMemberUid(), chatRoomIdx, msgString, "N");
					httpManager.sendRequest(WebProtocol.getChatUrl(this), data, 70001);
					editTextInput.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the input path when EXIF asks for no rotation; otherwise decodes at quarter size,
	 * rotates about the centre and writes a new JPEG to the app cache, returning its path. On
	 * failure the catches fall through, so the result is the input path, or the new path if the
	 * failure came after it was assigned.
	 */
	public String rotatePicture(String srcString) {
		try {
			ExifInterface exif = new ExifInterface(srcString);
			int orientationAttribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			float rotate = exifOrientationToDegrees(orientationAttribute);

			if (rotate == 0) {
				return srcString;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 keeps one pixel in four along each side, so a 4000x3000 photo decodes
			// to 1000x750 before rotation.
			options.inSampleSize = 4;
			Bitmap corpImage = BitmapFactory.decodeFile(srcString, options);
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate, corpImage.getWidth() / (float) 2, corpImage.getHeight() / (float) 2);
			Bitmap rotatedBitmap = Bitmap.createBitmap(corpImage, 0, 0, corpImage.getWidth(), corpImage.getHeight(), matrix,
					true);
			// createBitmap may return the source bitmap itself; only a distinct result lets the
			// source be recycled.
			if (corpImage != rotatedBitmap) {
				corpImage.recycle();
				corpImage = rotatedBitmap;
			}
			String fileName = String.format("/%s_%s", MatrixUtil.encodeBase64(myApplication.readMemberUid()), System.currentTimeMillis());
			srcString = myApplication.getAppCacheDir() + fileName;
			File destFile = new File(srcString);
			destFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(destFile);
			corpImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return srcString;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PICTURE_CAMERA) {
				try {
					if (outFile == null) {
						return;
					}
					String srcFilePath = outFile.getAbsolutePath();
					File srcFile = new File(srcFilePath);
					// 20971520 bytes is 20 MiB; a larger original gets a dialog and is not sent.
					if (srcFile.length() > 20971520L) {
						SuperNoticeDialog dialog = new SuperNoticeDialog(this);
						dialog.setDialogType(1);
						dialog.setMessage(this.getString(R.string.exceed_picture_size));
						dialog.show();
						return;
					}
					// The camera item is shown with the original path and status 3 before
					// processing, while the gallery branch shows the resized path and sets no
					// status.
					TextComment sendComment = new TextComment(TextComment.Comment_Right, "", MatrixUtil.getCurrentDate(),
							MatrixUtil.getCurrentTime());
					sendComment.setChatRoom(chatRoomIdx);
					sendComment.setFromUser(myApplication.readMemberUid());
					sendComment.setToUser(chatUserIdx);
					sendComment.setUploadFile(srcFilePath);
					sendComment.setMsgStatus(3);
					chatAdapter.add(sendComment, true);

					String rotatedPath = rotatePicture(srcFilePath);
					String resizedPath = createResizeImage(IMAGE_WIDTH, IMAGE_HEIGHT, rotatedPath);
					// The last path segment, the cache name built from the encoded uid and the
					// current time, becomes the remote file name.
					Uri uri = Uri.parse(resizedPath);
					String uploadFile = uri.getLastPathSegment();
					fileUpload(resizedPath, uploadFile, sendComment);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICTURE_GALLARY) {
				if (data == null) {
					return;
				}
				try {
					Uri uri = data.getData();
					String fileName = String.format("/%s_%s", MatrixUtil.encodeBase64(myApplication.readMemberUid()), System.currentTimeMillis());
					String destFilePath = myApplication.getAppCacheDir() + fileName;
					// The picked content is copied to destFilePath first, so the size check, EXIF
					// read and resize all work on a local file.
					File srcFile = MatrixConvertUtil.getFileFromURI(this, uri, destFilePath);
					if (srcFile.length() > 20971520L) {
						SuperNoticeDialog dialog = new SuperNoticeDialog(this);
						dialog.setDialogType(1);
						dialog.setMessage(this.getString(R.string.exceed_picture_size));
						dialog.show();
						return;
					}

					String orgFilePath = srcFile.getAbsolutePath();
					String rotatedPath = rotatePicture(orgFilePath);
					String resizedPath = createResizeImage(IMAGE_WIDTH, IMAGE_HEIGHT, rotatedPath);
					TextComment sendComment = new TextComment(TextComment.Comment_Right, "", MatrixUtil.getCurrentDate(),
							MatrixUtil.getCurrentTime());
					sendComment.setChatRoom(chatRoomIdx);
					sendComment.setFromUser(myApplication.readMemberUid());
					sendComment.setToUser(chatUserIdx);
					sendComment.setUploadFile(resizedPath);
					chatAdapter.add(sendComment, true);

					Uri returnUri = Uri.parse(resizedPath);
					String uploadFileName = returnUri.getLastPathSegment();
					fileUpload(resizedPath, uploadFileName, sendComment);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.error_filepath), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Only the three rotation tags map to degrees; flips, transposes and unknown tags give 0, and
	 * the image is left as is.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Decodes at quarter size and returns the source path when the estimated full image is smaller
	 * than the target in either dimension; otherwise scales to targetHeight with the aspect ratio
	 * kept and writes a new JPEG to the app cache.
	 */
	public String createResizeImage(int targetWidth, int targetHeight, String srcString) {
		// Width와 Height를 조절 한다.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		Bitmap corpImage = BitmapFactory.decodeFile(srcString, options);

		// 만일 보내려는 사진의 사이즈가 타켓 사이즈보다 작다면 바로 보내준다.
		if ((corpImage.getWidth() * 4 < targetWidth) || (corpImage.getHeight() * 4 < targetHeight)) {
			return srcString;
		}

		// 높이를 기준으로 비율을 유지하며 줄여준다.
		int imgTargetHeight = targetHeight;
		// Example: a 750x1000 decode gives 750*1920/1000 = 1440, so the result is 1440x1920;
		// multiplying before dividing keeps integer precision.
		int imgTargetWidth = corpImage.getWidth() * imgTargetHeight / corpImage.getHeight();
		Bitmap resizedImage = Bitmap.createScaledBitmap(corpImage, imgTargetWidth, imgTargetHeight,
				true);
		String fileName = String.format("/%s_%s", MatrixUtil.encodeBase64(myApplication.readMemberUid()), System.currentTimeMillis());
		String resizeName = myApplication.getAppCacheDir() + fileName;
		FileOutputStream out = null;
		try {
			File resizeFile = new File(resizeName);
			resizeFile.createNewFile();
			out = new FileOutputStream(resizeFile);
			resizedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// resizeName is returned whether or not the write succeeded, since the catch only prints.
		return resizeName;
	}

	/**
	 * Uploads on a new thread to image_ip1 over FTP, with credentials and port from string
	 * resources, reports progress through m_Handler, then sends the image URL as a chat message
	 * whose 70001 reply is matched through sendingComments. When a second host is known,
	 * fileUpload2 copies the same file there without progress or message.
	 */
	public void fileUpload(String _targetFilePath, String _targetFileName, final TextComment item) {
		final String targetFilePath = _targetFilePath;
		final String targetFileName = _targetFileName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String targetPath = image_ip1;
				String targetUser = getResources().getString(R.string.image_id);
				String targetPass = getResources().getString(R.string.image_pw);
				int targetPort = Integer.valueOf(getResources().getString(R.string.image_port));

				FTPClient ftpConnection = null;
				InputStream inputStream = null;
				try {
					ftpConnection = new FTPClient();
					ftpConnection.setBufferSize(1048576);
					// At most four connect attempts: tryCount reaches 4 after the fourth failure
					// and ends the loop. Commons Net's connect throws on a refused or unreachable
					// host, which leaves through the SocketException catch instead of retrying.
					int tryCount = 0;
					boolean isConnect = false;
					do {
						ftpConnection.connect(targetPath, targetPort);
						isConnect = ftpConnection.isConnected();
						if (!isConnect) {
							tryCount++;
						}
					} while ((tryCount <= 3) && (isConnect == false));

					if (!ftpConnection.isConnected()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(TextChatActivity.this, TextChatActivity.this.getString(R.string.error_connect),
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					ftpConnection.setKeepAlive(true);
					ftpConnection.setControlKeepAliveTimeout(300);
					ftpConnection.login(targetUser, targetPass);
					ftpConnection.enterLocalPassiveMode();
					ftpConnection.setFileType(FTP.BINARY_FILE_TYPE);
					ftpConnection.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
					// Moves to the parent directory and checks whether it is /disk01 to choose the
					// absolute path for this room's images; a missing room folder is created, then
					// entered.
					ftpConnection.changeToParentDirectory();
					String path = "";
					if (ftpConnection.printWorkingDirectory().equals("/disk01")) {
						path = String.format("/disk01/files/images/happychat/%s", chatRoomIdx);
					} else {
						path = String.format("/images/happychat/%s", chatRoomIdx);
					}
					if (!ftpConnection.changeWorkingDirectory(path)) {
						ftpConnection.makeDirectory(path);
						ftpConnection.changeWorkingDirectory(path);
					}

					File sourceFile = new File(targetFilePath);
					// MaxSize and the TRANS totals sent below give the adapter what it needs to
					// draw this item's progress.
					item.setMaxSize(sourceFile.length());
					long totalTransfer = 0;
					OutputStream outputStream = null;
					inputStream = new FileInputStream(targetFilePath);

					// outputStream을 가져오지 못했을때 몇 차례 재시도한다
					int outCount = 0;
					// storeFileStream is tried up to five times while it returns null: outCount
					// goes 0 to 4, and the break fires on the fifth call.
					do {
						outputStream = ftpConnection.storeFileStream(targetFileName);
						if (outCount > 3) {
							break;
						}
						outCount++;
					} while (outputStream == null);

					// loop to send image
					byte[] buffer = new byte[1048576];
					int bytesRead = 0;
					// read returns -1 at end of file. Each chunk posts UPDATE_PROGRESS with the
					// running total; with full 1 MiB reads a 2.5 MiB file posts 1048576, 2097152
					// and 2621440.
					while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
						if (outputStream != null) {
							outputStream.write(buffer, 0, bytesRead);
						}
						totalTransfer += bytesRead;

						Message msg = m_Handler.obtainMessage();
						msg.what = UPDATE_PROGRESS;
						Bundle bundle = new Bundle();
						bundle.putParcelable("OBJECT", item);
						bundle.putInt("TRANS", (int) totalTransfer);
						msg.setData(bundle);
						m_Handler.sendMessage(msg);
					}
					inputStream.close();
					outputStream.close();
					// completePendingCommand must follow closing the transfer stream to read the
					// server's final reply to the store before logout.
					ftpConnection.completePendingCommand();
					ftpConnection.logout();
					ftpConnection.disconnect();
					// 업로드가 끝나면 이미지 URL을 채팅 메시지로 보낸다.
					String fileUrl = String.format(image_url + "/happychat/%s/%s", chatRoomIdx, targetFileName);
					item.setPictureUrl(fileUrl);
					String data = WebDataObject.sendChatMessage(myApplication.readMemberUid(), chatRoomIdx, fileUrl, "Y");
					// Added from this worker thread; ConcurrentLinkedQueue lets the add run
					// alongside the main thread's poll.
					sendingComments.add(item);
					httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70001);
				}
				catch (SocketException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							item.setMsgStatus(4);
							chatAdapter.updateDB(item);
							chatAdapter.notifyDataSetChanged();
						}
					});
				} finally {
					// The finally closes the input and disconnects if still connected, covering
					// the early return and every failure path.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (ftpConnection != null && ftpConnection.isConnected()) {
							ftpConnection.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		// Started from the calling thread right after the first upload thread, so both uploads run
		// at the same time.
		if (!image_ip2.equals("")) {
			fileUpload2(_targetFilePath, _targetFileName);
		}
	}

	/**
	 * Copies the same file to image_ip2 with the same connect, directory and retry steps as
	 * fileUpload, but reports no progress, sends no chat message and changes no item status; every
	 * failure only prints.
	 */
	public void fileUpload2(String _targetFilePath, String _targetFileName) {
		final String targetFilePath = _targetFilePath;
		final String targetFileName = _targetFileName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String targetPath = image_ip2;
				String targetUser = getResources().getString(R.string.image_id);
				String targetPass = getResources().getString(R.string.image_pw);
				int targetPort = Integer.valueOf(getResources().getString(R.string.image_port));

				try {
					FTPClient ftpConnection = new FTPClient();
					ftpConnection.setBufferSize(1048576);
					int tryCount = 0;
					boolean isConnect = false;
					do {
						ftpConnection.connect(targetPath, targetPort);
						isConnect = ftpConnection.isConnected();
						if (!isConnect) {
							tryCount++;
						}
					} while ((tryCount <= 3) && (isConnect == false));

					ftpConnection.setKeepAlive(true);
					ftpConnection.setControlKeepAliveTimeout(300);
					ftpConnection.login(targetUser, targetPass);
					ftpConnection.enterLocalPassiveMode();
					ftpConnection.setFileType(FTP.BINARY_FILE_TYPE);
					ftpConnection.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
					ftpConnection.changeToParentDirectory();
					String path = "";
					if (ftpConnection.printWorkingDirectory().equals("/disk01")) {
						path = String.format("/disk01/files/images/happychat/%s", chatRoomIdx);
					} else {
						path = String.format("/images/happychat/%s", chatRoomIdx);
					}
					if (!ftpConnection.changeWorkingDirectory(path)) {
						ftpConnection.makeDirectory(path);
						ftpConnection.changeWorkingDirectory(path);
					}

					File sourceFile = new File(targetFilePath);
					OutputStream outputStream = null;
					InputStream inputStream = new FileInputStream(targetFilePath);

					// outputStream을 가져오지 못했을때 몇 차례 재시도한다
					int outCount = 0;
					do {
						outputStream = ftpConnection.storeFileStream(targetFileName);
						if (outCount > 3) {
							break;
						}
						outCount++;
					} while (outputStream == null);

					// loop to send image
					byte[] buffer = new byte[1048576];
					int bytesRead = 0;
					while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
						if (outputStream != null) {
							outputStream.write(buffer, 0, bytesRead);
						}
					}
					inputStream.close();
					outputStream.close();
					ftpConnection.completePendingCommand();
					ftpConnection.logout();
					ftpConnection.disconnect();
				}
				catch (SocketException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The upload callbacks are empty; the FTP threads report through m_Handler instead.
	 */
	@Override
	public void onUploadStarted(long fullSize) {
	}

	@Override
	public void onUploadTransferred(int transSize) {
	}

	@Override
	public void onUploadEnd(String fileUrl) {
	}

	@Override
	public void onUploadFileUrl(String fileUrl) {
	}

	/**
	 * Collects the index of every left-aligned item, whatever its status, and sends one read
	 * request (70004); nothing is sent when there are none. onStart calls it, so each return to
	 * the room marks all received messages read.
	 */
	public void sendReadAllYourMsgList() {
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < chatAdapter.getCount(); i++) {
				TextComment msgData = (TextComment) chatAdapter.getItem(i);
				if (msgData.getAlignType() == TextComment.Comment_Left) {
					jsonArray.put(msgData.getMsgIdx());
				}
			}
			if (jsonArray.length() > 0) {
				String data = WebDataObject.readChatList(myApplication.readMemberUid(), chatRoomIdx, jsonArray);
				httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70004);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendReadAllYourMsgList but only for items with status 2, the status received messages
	 * get on arrival or when merged from history.
	 */
	public void sendReadYourMsgList() {
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < chatAdapter.getCount(); i++) {
				TextComment msgData = (TextComment) chatAdapter.getItem(i);
				if (msgData.getAlignType() == TextComment.Comment_Left) {
					if (msgData.getMsgStatus() == 2) {
						jsonArray.put(msgData.getMsgIdx());
					}
				}
			}
			if (jsonArray.length() > 0) {
				String data = WebDataObject.readChatList(myApplication.readMemberUid(), chatRoomIdx, jsonArray);
				httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70004);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onJsonResult_HTTP(String jsonResultData, int msgWhat) {
		Message msg = m_Handler.obtainMessage();
		msg.what = msgWhat;
		Bundle bundle = new Bundle();
		bundle.putString("data", jsonResultData);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	// SQL 문자열 리터럴에 들어가는 값의 작은따옴표를 이스케이프한다.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * msg.what values for posts from the receivers and the upload thread; they share m_Handler
	 * with the HTTP request codes and must not collide with them.
	 */
	private final int MQTT_RECEIVE_MSG = 2;
	private final int MQTT_READ_MSG = 3;
	private final int UPDATE_PROGRESS = 5;
	/**
	 * Created on the main thread during construction, so it uses the main looper and every case,
	 * including posts from the upload threads, runs on the UI thread.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PROGRESS:
					// 업로드 진행 상태 업데이트
					Bundle mBundle = msg.getData();
					TextComment item = mBundle.getParcelable("OBJECT");
					int currentSize = mBundle.getInt("TRANS");
					((TextComment) item).setCurrentSize(currentSize);
					chatAdapter.notifyDataSetChanged();
					break;
				case MQTT_RECEIVE_MSG:
					Bundle mBundle2 = msg.getData();
					String mToports = mBundle2.getString("topic");
					TextComment chatMsg = (TextComment) mBundle2.getParcelable("msg-data");
					// Notice messages get their own alignment; everything else is shown as
					// received, on the left.
					if (chatMsg.getMsgType().equals(TextComment.MSG_NOTICE)) {
						chatMsg.setAlignType(TextComment.Comment_Notice);
					} else {
						chatMsg.setAlignType(TextComment.Comment_Left);
					}
					if (chatMsg.getChatRoom().equals(chatRoomIdx)) {
						chatAdapter.add(chatMsg);
						chatAdapter.notifyDataSetChanged();
						// The room is open, so the new message is marked read at once.
						sendReadYourMsgList();
					}
					// Only an empty nickname is replaced by the sender's; a null one is left as
					// is.
					if ((chatUserNick != null) && (chatUserNick.equals(""))) {
						chatUserNick = chatMsg.getFromNick();
						txtTitle.setText(chatUserNick);
					}
					break;
				case MQTT_READ_MSG:// 상대가 내가 보낸 메시지를 읽었으므로 내 메시지의 상태를 읽음(1)으로 변경한다
					try {
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							TextComment itemRead = (TextComment) chatAdapter.getItem(i);
							if (itemRead.getAlignType() == TextComment.Comment_Right) {
								itemRead.setMsgStatus(1);
							}
						}
						chatAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 9000:
					String jsonResultData = msg.getData().getString("data");
					try {
						// Only S000 updates the hosts: the first entry becomes image_ip1, and
						// image_ip2 is set only when there are exactly two entries. A parse error
						// sends the raw reply to sendErrorLog.
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						if (returnCode.equals("S000")) {
							image_url = jsonObject.getString("image_url");
							JSONArray jsonArray = jsonObject.getJSONArray("image_ips");
							image_ip1 = (String) jsonArray.get(0);
							if (jsonArray.length() == 2) {
								image_ip2 = (String) jsonArray.get(1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(jsonResultData);
					}
					break;

				case 70001:// 메시지 발송결과
					// Polled before parsing, so even an unparsable reply uses up its item.
					TextComment sendComment = sendingComments.poll();
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						// S000 stores the server index and status 2 and writes the row; B888 or
						// B999 remove the item and show the server's msg; C003 only shows msg;
						// P001 sets status 4 and writes it. reload then rebuilds the list.
						if (returnCode.equals("S000")) {
							String chatMsgIdx = (String) jsonObject.getString("chat_msg_idx");
							sendComment.setChatRoom(chatRoomIdx);
							sendComment.setMsgIdx(chatMsgIdx);
							sendComment.setMsgStatus(2);
							chatAdapter.updateDB(sendComment);
						} else if (returnCode.equals("B888") || returnCode.equals("B999")) {
							chatAdapter.remove(sendComment);
							String msgString = (String) jsonObject.getString("msg");
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(TextChatActivity.this);
							noticeDialog.setDialogType(1);
							noticeDialog.setMessage(msgString);
							noticeDialog.show();
						} else if (returnCode.equals("C003")) {
							String msgString = (String) jsonObject.getString("msg");
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(TextChatActivity.this);
							noticeDialog.setDialogType(1);
							noticeDialog.setMessage(msgString);
							noticeDialog.show();
						} else if (returnCode.equals("P001")) {
							sendComment.setMsgStatus(4);
							chatAdapter.updateDB(sendComment);
						}
						chatAdapter.reload();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 70003:// 채팅방 나가기
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						if (returnCode.equals("S000")) {
							// The adapter clears the room locally, then the activity closes the
							// same way as back with stack "0".
							chatAdapter.out(chatRoomIdx);
							moveTaskToBack(false);
							finish();
							overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// The read-list reply is not parsed and only refreshes the list; since m_Handler
				// already runs on the UI thread, runOnUiThread runs it at once.
				case 70004:
					jsonResultData = msg.getData().getString("data");
					try {
						final Runnable setRunnable = new Runnable() {
							public void run() {
								chatAdapter.notifyDataSetChanged();
							}
						};
						runOnUiThread(setRunnable);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Resend reply: the item whose index equals chatMsgIdx from onClickReSend gets
				// status 2 on S000 or 4 on P001; with no match the list is only refreshed.
				case 70006:
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						TextComment changeMsg = null;
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							TextComment itemMsg = (TextComment) chatAdapter.getItem(i);
							if (itemMsg.getMsgIdx().equals(chatMsgIdx)) {
								changeMsg = itemMsg;
								break;
							}
						}
						if (returnCode.equals("S000")) {
							if (changeMsg != null) {
								changeMsg.setMsgStatus(2);
								chatAdapter.updateDB(changeMsg);
							}
						} else if (returnCode.equals("P001")) {
							if (changeMsg != null) {
								changeMsg.setMsgStatus(4);
								chatAdapter.updateDB(changeMsg);
							}
						}
						chatAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Cancel reply: S000 removes the item matching chatMsgIdx, P001 sets it to status
				// 4.
				case 70007:
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						TextComment changeMsg = null;
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							TextComment itemMsg = (TextComment) chatAdapter.getItem(i);
							if (itemMsg.getMsgIdx().equals(chatMsgIdx)) {
								changeMsg = itemMsg;
								break;
							}
						}
						if (returnCode.equals("S000")) {
							if (changeMsg != null) {
								chatAdapter.remove(changeMsg);
							}
						} else if (returnCode.equals("P001")) {
							if (changeMsg != null) {
								changeMsg.setMsgStatus(4);
								chatAdapter.updateDB(changeMsg);
							}
						}
						chatAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// The reply is parsed and its return_code read, but nothing else is done with it.
				case 70009:
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						jsonObject.getString("return_code");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// S000 shows the match_ban_toyou notice with this activity as listener; its OK
				// leads to onClickOk, which does nothing.
				case 70008:
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						if (returnCode.equals("S000")) {
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(TextChatActivity.this);
							noticeDialog.setDialogType(1);
							noticeDialog.setOnNoticeListener(TextChatActivity.this);
							noticeDialog.setMessage(TextChatActivity.this.getString(R.string.match_ban_toyou));
							noticeDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 70010:// 채팅방 내역
					jsonResultData = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(jsonResultData);
						String returnCode = (String) jsonObject.getString("return_code");
						if (returnCode.equals("S000")) {
							String myUid = myApplication.readMemberUid();
							JSONArray array = jsonObject.getJSONArray("msg_lists");
							boolean dbChange = false;
							// For each history entry a timeline row is inserted first if the room
							// has none for that date, then the message is inserted only if no row
							// has its index, so fetching again adds no duplicates.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								TextComment txtComment = WebDataObject.GetObjectFromTextMsg(object.toString());
								// 해당 날짜에 대한 Timeline DB가 없으면 timeline을 추가한다.
								String query = String.format(
										"SELECT * FROM %s WHERE %s='%s' AND %s='%s'  ORDER BY idx DESC LIMIT 1",
										"table_txchat", "roomidx", escapeSql(txtComment.getChatRoom()), "date",
										escapeSql(txtComment.getDateLine()));
								ArrayList<TextComment> tlItems = textChatDBHelper.selectComments(query);
								if (tlItems.size() == 0) {
									TextComment timeline = new TextComment(TextComment.Comment_Timeline, "", txtComment.getDateLine(),
											txtComment.getTimeLine());
									timeline.setChatRoom(txtComment.getChatRoom());
									long localDbID = textChatDBHelper.insertComment(timeline);
									timeline.setLocalDBIdx(localDbID);
								}

								String query2 = String.format("SELECT * FROM %s WHERE %s='%s' AND %s='%s' ORDER BY idx DESC LIMIT 1",
										"table_txchat", "roomidx", escapeSql(txtComment.getChatRoom()),
										"msgidx", escapeSql(txtComment.getMsgIdx()));
								ArrayList<TextComment> matchingItems = textChatDBHelper.selectComments(query2);
								if (matchingItems.size() == 0) {
									// Own messages go right and others left, both with status 2;
									// notices get only their alignment.
									if (txtComment.getMsgType().equals(TextComment.MSG_NOTICE)) {
										txtComment.setAlignType(TextComment.Comment_Notice);
									} else if (myUid.equals(txtComment.getFromUser())) {
										txtComment.setAlignType(TextComment.Comment_Right);
										txtComment.setMsgStatus(2);
									} else {
										txtComment.setAlignType(TextComment.Comment_Left);
										txtComment.setMsgStatus(2);
									}
									long localDbID = textChatDBHelper.insertComment(txtComment);
									txtComment.setLocalDBIdx(localDbID);
									dbChange = true;
								}
							}
							// The reload and read receipts run only if a message row was inserted;
							// timeline rows alone do not set dbChange.
							if (dbChange == true) {
								final Runnable setRunnable = new Runnable() {
									public void run() {
										chatAdapter.reload();
										sendReadYourMsgList();
									}
								};
								runOnUiThread(setRunnable);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Requests the room history (70010). Within this class only onCreate posts it, so it runs once
	 * per activity instance.
	 */
	private Runnable pollingChatTask = new Runnable() {
		@Override
		public void run() {
			try {
				String myNumber = myApplication.readMemberUid();
				String data = WebDataObject.chatContentsForRoom(myNumber, chatRoomIdx);
				httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70010);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		sendReadAllYourMsgList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (brocastChatReceiver != null)
				unregisterReceiver(brocastChatReceiver);
			if (brocastReadFromYou != null)
				unregisterReceiver(brocastReadFromYou);
			if (broadcastScreenLockReceiver != null)
				unregisterReceiver(broadcastScreenLockReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (backStack.equals("0")) {
			moveTaskToBack(false);
			super.onBackPressed();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		} else {
			Intent intentFinish = new Intent(this, LogoActivity.class);
			intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentFinish);
			finish();
		}
	}

	@Override
	public void onClickYes(int returnType) {
		if (returnType == 1001) {
			try {
				// 채팅방 나가기 요청
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(chatRoomIdx);
				String data = WebDataObject.chatOut(myApplication.readMemberUid(), jsonArray);
				httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70003);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClickNo(int returnType) {
	}

	@Override
	public void onClickOk(int returnType) {
	}

	@Override
	public void onClickProfile(String uid) {
		Intent intent = new Intent(this, MemberProfileActivity.class);
		intent.putExtra("KEY_UID", chatUserIdx);
		intent.putExtra("KEY_PRE", 8);
		intent.putExtra("KEY_QUESTION", 0);
		intent.putExtra("KEY_DATATYPE", "");
		startActivity(intent);
		overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	}

	@Override
	public void onClickImage(String url, int alignType) {
		ArrayList<String> images = new ArrayList<String>();
		images.add(url);
		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment tmp = (TextComment) chatAdapter.getItem(i);
			if (alignType == tmp.getAlignType()) {
				if (tmp.getPictureUrl().length() > 0) {
					if (!tmp.getPictureUrl().equals(url)) {
						images.add(tmp.getPictureUrl());
					}
				}
			}
		}
		Intent intent = new Intent(this, ImageSliderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putStringArrayListExtra(ImageSliderActivity.KEY_IMAGES, images);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	}

	@Override
	public void onClickReSend(String msgIdx) {
		chatMsgIdx = msgIdx;
		String data = WebDataObject.chatMsgResend(myApplication.readMemberUid(), msgIdx);
		httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70006);

		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment tmp = (TextComment) chatAdapter.getItem(i);
			if (tmp.getMsgIdx() == msgIdx) {
				tmp.setMsgStatus(3);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClickCancelSend(String msgIdx) {
		chatMsgIdx = msgIdx;
		String data = WebDataObject.chatMsgDel(myApplication.readMemberUid(), msgIdx);
		httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), data, 70007);

		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment tmp = (TextComment) chatAdapter.getItem(i);
			if (tmp.getMsgIdx() == msgIdx) {
				tmp.setMsgStatus(3);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	public void onReportResult(String result) {
	}

	@Override
	public void onTimeOut(long localDbID) {
		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment tmp = (TextComment) chatAdapter.getItem(i);
			if (tmp.getLocalDBIdx() == localDbID) {
				tmp.setMsgStatus(4);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 1:
				for (int i = 0; i < permissions.length; i++) {
					String strPerm = permissions[i];
					int result = grantResults[i];
					if (strPerm.equals(Manifest.permission.CAMERA)) {
						if (result == PackageManager.PERMISSION_GRANTED) {
							String fileName = String.format("/%s_%s", MatrixUtil.encodeBase64(myApplication.readMemberUid()), System.currentTimeMillis());
							String srcString = myApplication.getAppCacheDir() + fileName;
							outFile = new File(srcString);

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
							startActivityForResult(intent, PICTURE_CAMERA);
						}
					}
				}
				break;
			default:
				break;
		}
	}
}
