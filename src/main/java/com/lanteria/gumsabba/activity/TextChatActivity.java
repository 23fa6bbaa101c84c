/*
 * Runs one chat room screen: it shows the room's messages through a TextChatArrayAdapter, sends
 * typed text and camera or gallery pictures, and keeps the room in step with a server through
 * HttpManager requests tagged with numeric protocol ids. Every HTTP reply comes back through
 * onJsonResult_HTTP, which reposts it to m_Handler on the main looper. Reply handling,
 * broadcast-driven updates and upload progress therefore all run on the UI thread, in one switch
 * keyed by msg.what. A picture goes through rotatePicture, then createResizeImage, then an FTP
 * upload on a worker thread, and only then is it sent as a chat message carrying the picture URL.
 * Messages for other rooms that arrive by broadcast become system notifications whose id is the
 * room index.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.TextChatArrayAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.IHttpUpload;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.ITextChatListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixConvertUtil;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.PictureManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.TextChatDBHelper;
import com.lanteria.gumsabba.util.TextComment;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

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
 * Besides the click listener, the activity receives the list row callbacks (profile, image,
 * resend, cancel, timeout) and the SuperNoticeDialog button callbacks, so both report back into
 * its methods.
 */
@SuppressWarnings("deprecation")
public class TextChatActivity extends Activity implements View.OnClickListener, IHttpCallback, IHttpUpload, INoticeDialogListener, ITextChatListener {

	/**
	 * Intent extra keys read in onCreate; notifyUserTextChat fills the same keys to reopen this
	 * screen, or the PIN lock screen, for another room.
	 */
	public static final String TEXTCHAT_ROOM_IDX = "ROOM_IDX";
	public static final String TEXTCHAT_USER_IDX = "USER_IDX";
	public static final String TEXTCHAT_USER_NICK = "USER_NICK";
	/**
	 * "0", the default when the extra is absent, makes back leave through moveTaskToBack and
	 * finish; any other value, such as the "1" that notifications set, routes back to
	 * LogoActivity.
	 */
	public static final String KEY_BACK_STACK = "BACK_STACK";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int PICTURE_CAMERA = 100;
	private final int PICTURE_GALLARY = 101;

	/**
	 * Thresholds for createResizeImage: an image whose estimated width is under 1080 or height
	 * under 1920 is sent as is; otherwise it is rescaled to 1920 pixels high.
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
	 * Target of a camera capture; getFileUri overwrites it with the file under files/img that the
	 * camera writes to, and onActivityResult reads that path back.
	 */
	private File outFile = null;

	/**
	 * Filled from the launching intent; chatRoomIdx must parse as an int, because it also serves
	 * as the notification id and the PendingIntent request code.
	 */
	private String chatRoomIdx = "";
	private String chatUserIdx = "";
	private String chatUserNick = "";
	private String backStack = "";
	// Messages whose send (70001) awaits its reply, oldest first: each reply belongs to the oldest
	private final Queue<TextComment> sendingComments = new ConcurrentLinkedQueue<>();
	/**
	 * Message index of the latest resend or cancel; the 70006 and 70007 replies act on whichever
	 * row matches this value when they arrive, so they apply to the most recent request.
	 */
	private String chatMsgIdx = "";

	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;

	private TextChatDBHelper textChatDBHelper = null;
	/**
	 * image_url prefixes picture URLs and image_ip1 is the FTP host, both set by the 9000 reply; a
	 * non-empty image_ip2 triggers fileUpload2. Until that reply arrives all three hold their
	 * initial empty values.
	 */
	String image_url = "", image_ip1 = "", image_ip2 = "";

	/**
	 * Internal codes for m_Handler; they share its switch with the HTTP protocol ids (9000,
	 * 700xx), so their values must stay distinct from those.
	 */
	private final int MQTT_RECEIVE_MSG = 2;
	private final int MQTT_READ_MSG = 3;
	private final int UPDATE_PROGRESS = 5;

	/**
	 * Setup order matters: the adapter is built and reloaded before the first poll runs 100 ms
	 * later, so the poll reply merges into an already loaded list. A non-numeric room extra makes
	 * Integer.parseInt below throw and aborts creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textchat);

		myApplication = SuperApplication.getInstance();
		myApplication.setBadgeCount(0);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		if (textChatDBHelper == null) {
			textChatDBHelper = new TextChatDBHelper(this);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chatRoomIdx = extras.getString(TEXTCHAT_ROOM_IDX);
			chatUserIdx = extras.getString(TEXTCHAT_USER_IDX);
			chatUserNick = extras.getString(TEXTCHAT_USER_NICK);
			// The "0" default applies only when extras exist; with no extras at all backStack
			// stays "" and back navigation takes the LogoActivity branch.
			backStack = extras.getString(KEY_BACK_STACK, "0");
		}

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(chatUserNick);

		Typeface font = MatrixUtil.changeFont(this);
		editTextInput = (EditText) findViewById(R.id.editTextInput);
		editTextInput.setTypeface(font);
		editTextInput.requestFocus();

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);

		btnAttach = (ImageButton) findViewById(R.id.btnAttach);
		btnAttach.setOnClickListener(this);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnExit = (ImageButton) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);

		chatAdapter = new TextChatArrayAdapter(TextChatActivity.this, android.R.layout.list_content, chatRoomIdx, this);

		chattingListView = (ListView) findViewById(R.id.chattingView);
		chattingListView.setAdapter(chatAdapter);
		// ALWAYS_SCROLL keeps the list scrolled to the newest row whenever the adapter's data
		// changes.
		chattingListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		chatAdapter.reload();

		// Posted once, here; each run of the task issues a single 70010 request for the room's
		// contents.
		m_Handler.postDelayed(pollingChatTask, 100);

		startBrocastReceiver();

		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Clears any pending notification for this room, because notifyUserTextChat posts them
		// with the room index as their id.
		notiManager.cancel(Integer.parseInt(chatRoomIdx));

		String json = WebDataObject.chatIn(myApplication.readMemberUid(), chatRoomIdx);
		httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 10000);

		String titleJson = WebDataObject.checkAppVersion(getPackageName());
		// The 9000 reply supplies the picture host and URL prefix that fileUpload reads; an upload
		// started before that reply sees the empty initial values.
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), titleJson, 9000);
	}

	/**
	 * Registers the two chat broadcasts as not exported, so only this app can deliver them, plus
	 * the system screen-on broadcast; onDestroy unregisters all three. An exception stops the
	 * registrations that follow it and is only printed.
	 */
	public void startBrocastReceiver() {
		try {
			IntentFilter brocastChatFilter = new IntentFilter("MSG_RECV");
			ContextCompat.registerReceiver(this, brocastChatReceiver, brocastChatFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

			IntentFilter brocastFilter = new IntentFilter("MSG_READ");
			ContextCompat.registerReceiver(this, brocastReadFromYou, brocastFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

			IntentFilter intenetFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(broadcastScreenLockReceiver, intenetFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates files/img if needed, points outFile at a new timestamped .jpg there, and returns a
	 * content URI for it under the authority packageName + ".fileprovider", which must match the
	 * app's declared provider. Each call makes a new file name, so it is called once per capture.
	 */
	public Uri getFileUri() {
		File path = new File(getFilesDir(), "img");
		if (!path.exists()) {
			path.mkdirs();
		}

		outFile = new File(path, System.currentTimeMillis() + ".jpg");
		Uri fileProvider = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", outFile);

		return fileProvider;
	}

	/**
	 * Posts a notification for a message in another room. Tapping it opens the PIN lock screen
	 * (lock type 2) when a PIN is stored, otherwise this activity, passing the message's room,
	 * sender and nick with back stack "1"; both intents clear the existing task. Any error is
	 * caught and printed, so a failed notification is silent.
	 */
	private void notifyUserTextChat(String title, TextComment comment) {
		try {

			Intent intentChat;
			if (myApplication.loadPinPassword().length() > 0) {
				intentChat = new Intent(this, MySettingPinLockActivity.class);
				intentChat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentChat.putExtra("KEY_LOCK_TYPE", 2);
				intentChat.putExtra(TextChatActivity.TEXTCHAT_ROOM_IDX, comment.getChatRoom());
				intentChat.putExtra(TextChatActivity.TEXTCHAT_USER_IDX, comment.getFromUser());
				intentChat.putExtra(TextChatActivity.TEXTCHAT_USER_NICK, comment.getFromNick());
				intentChat.putExtra(TextChatActivity.KEY_BACK_STACK, "1");
			} else {
				intentChat = new Intent(this, TextChatActivity.class);
				intentChat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentChat.putExtra(TextChatActivity.TEXTCHAT_ROOM_IDX, comment.getChatRoom());
				intentChat.putExtra(TextChatActivity.TEXTCHAT_USER_IDX, comment.getFromUser());
				intentChat.putExtra(TextChatActivity.TEXTCHAT_USER_NICK, comment.getFromNick());
				intentChat.putExtra(TextChatActivity.KEY_BACK_STACK, "1");
			}

			// LogoActivity's parent chain sits under the chat intent, so back from the opened
			// screen has a stack to return to.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(LogoActivity.class);
			stackBuilder.addNextIntent(intentChat);
			// The room index is the request code and FLAG_UPDATE_CURRENT refreshes the extras, so
			// each room keeps one PendingIntent carrying its latest message's data.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Integer.parseInt(comment.getChatRoom()), PendingIntent.FLAG_UPDATE_CURRENT);

			String msg = "";
			// A picture message shows the chat_picture string instead of its URL.
			if (comment.getPictureUrl().length() > 0)
				msg = getString(R.string.chat_picture);
			else
				msg = comment.getComment();

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentIntent(resultPendingIntent);
			builder.setSmallIcon(R.mipmap.notification_launcher);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(title);
			builder.setContentText(msg);
			// These defaults stand unless one of the cases below replaces them; a ring mode other
			// than 0, 1 or 2 keeps them.
			builder.setDefaults(22);
			builder.setAutoCancel(true);

			switch (PhoneInfo.audioRingMode(this)) {
				case 0:
					builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
					builder.setLights(Color.GREEN, 300, 1000);
					builder.setVibrate(new long[]{10, 10, 10, 10});
					break;
				case 1:
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
					builder.setVibrate(new long[]{10, 10, 10, 10});
					break;
				case 2:
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					break;
			}

			int roomIdx = Integer.parseInt(comment.getChatRoom());
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Each room uses the same id, so a newer message replaces that room's earlier
			// notification instead of adding another.
			nm.notify(roomIdx, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends a date separator row for today when the list is empty or its last row's date line
	 * differs from today. Example: if the last row is dated the day before, the first send today
	 * inserts a separator; a second send the same day adds none.
	 */
	public void checkTimeLine() {

		int count = chatAdapter.getCount();
		int pos = (count <= 0) ? 0 : count - 1;

		TextComment comment = new TextComment(TextComment.Comment_Timeline, "", MatrixUtil.getCurrentDate(), MatrixUtil.getCurrentTime());
		comment.setChatRoom(chatRoomIdx);
		comment.setToUser(chatUserIdx);
		comment.setComment(MatrixUtil.getCurrentDate());

		if (count == 0) {
			chatAdapter.add(comment, true);
		} else {
			TextComment item = chatAdapter.getItem(pos);
			if (item != null) {
				if (!item.getDateLine().equals(MatrixUtil.getCurrentDate())) {
					chatAdapter.add(comment, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAttach:
				try {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

					dialog.setInverseBackgroundForced(true);
					dialog.setTitle(getString(R.string.dialog_picture_tilte));
					dialog.setItems(R.array.pick_images, (dialog1, which) -> {
						switch (which) {
							case 0:
								// Without camera permission the request is made and this click
								// ends; onRequestPermissionsResult, with request code 1, starts
								// the capture once permission is granted.
								if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
									ActivityCompat.requestPermissions(TextChatActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
									return;
								}

								String encodeUid = MatrixUtil.encodeBase64(myApplication.readMemberUid());
								String filePath = String.format("/%s_%s", encodeUid, System.currentTimeMillis());
								String cameraPath = myApplication.getAppCacheDir() + filePath;
								// getFileUri, called while the intent is built, replaces this
								// value, so the capture lands in the files/img file and not in
								// this cache path.
								outFile = new File(cameraPath);

								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
								startActivityForResult(intent, PICTURE_CAMERA);
								break;
							case 1:
								Intent gallaryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								gallaryIntent.setType("image/*");
								startActivityForResult(gallaryIntent, PICTURE_GALLARY);
								break;
						}
					});

					final AlertDialog alert = dialog.create();
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnSend:
				try {
					// Empty input sends nothing and leaves the list unchanged.
					if (editTextInput.getText().length() <= 0) {
						return;
					}

					// Runs before the add, so a new day's separator sits above this message.
					checkTimeLine();

					String _date = MatrixUtil.getCurrentDate();
					String _time = MatrixUtil.getCurrentTime();
					String _comment = editTextInput.getText().toString();

					TextComment sendComment = new TextComment(TextComment.Comment_Right, _comment, _date, _time);
					sendComment.setChatRoom(chatRoomIdx);
					sendComment.setFromUser(myApplication.readMemberUid());
					sendComment.setToUser(chatUserIdx);
					// Status 3 marks a message waiting for its 70001 reply; m_Handler moves it to
					// 2 on S000 or to 4 on P001.
					sendComment.setMsgStatus(3);

					chatAdapter.add(sendComment, true);
					// Queued before the request is sent, so the reply, which is paired by queue
					// order, always finds it waiting.
					sendingComments.add(sendComment);

					String json = WebDataObject.sendChatMessage(myApplication.readMemberUid(), chatRoomIdx, _comment, "N");
					httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70001);
					editTextInput.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnBack:
				try {
					// Takes the same two paths as onBackPressed.
					if (backStack.equals("0")) {
						moveTaskToBack(false);
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					} else {
						Intent intent = new Intent(this, LogoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnExit:
				SuperNoticeDialog dialog = new SuperNoticeDialog(TextChatActivity.this);
				dialog.setDialogType(2);
				// 1001 comes back through onClickYes, which sends the leave-room request.
				dialog.setReturnType(1001);
				dialog.setOnNoticeListener(this);
				dialog.setTxtTitle("");
				dialog.setMessage(getString(R.string.chat_out_msg));
				dialog.setSubMessage(getString(R.string.chat_out_submsg));
				dialog.show();
				break;
		}
	}

	/**
	 * Reads the EXIF orientation. When the tag calls for 90, 180 or 270 degrees, writes a rotated
	 * JPEG into the app cache and returns its path; otherwise returns filePath unchanged. The
	 * rotated copy is decoded at a quarter of each side, so a 4000x3000 photo tagged 90 degrees
	 * becomes a 750x1000 file. Errors, including OutOfMemoryError, are printed, and the path held
	 * at that moment is returned.
	 */
	public String rotatePicture(String filePath) {

		String rotatePath = filePath;

		try {
			ExifInterface exif = new ExifInterface(filePath);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotateDegrees = exifOrientationToDegrees(exifOrientation);

			if (rotateDegrees == 0) {
				return filePath;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sampling by 4 decodes a sixteenth of the pixels, keeping memory low before the
			// rotated copy is built.
			options.inSampleSize = 4;

			Bitmap bmpOriginal = BitmapFactory.decodeFile(filePath, options);

			Matrix matrix = new Matrix();
			// Rotates around the bitmap's centre; createBitmap with a matrix sizes its output to
			// the rotated bounds, so width and height swap for 90 and 270.
			matrix.setRotate(rotateDegrees, (float) bmpOriginal.getWidth() / 2, (float) bmpOriginal.getHeight() / 2);

			Bitmap result = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight(), matrix, true);

			// createBitmap may return the same object, so the source is recycled only when a
			// distinct result was made.
			if (bmpOriginal != result) {
				bmpOriginal.recycle();
				bmpOriginal = result;
			}

			String encodeUid = MatrixUtil.encodeBase64(myApplication.readMemberUid());
			String cacheFilePath = String.format("/%s_%s", encodeUid, System.currentTimeMillis());
			rotatePath = myApplication.getAppCacheDir() + cacheFilePath;
			File out = new File(rotatePath);

			OutputStream fOut = new FileOutputStream(out);
			// Quality 100 keeps re-encoding loss low; the size reduction comes from the sampling
			// above.
			bmpOriginal.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotatePath;

	}

	/**
	 * Maps the three pure rotation tags to degrees. Every other value, including flipped
	 * orientations and ORIENTATION_NORMAL, yields 0, which makes rotatePicture skip the rewrite.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
			return 90;
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
			return 180;
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
			return 270;

		return 0;
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled capture or pick adds nothing to the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PICTURE_CAMERA) {
				try {
					// outFile is null when no capture was set up in this activity instance.
					if (outFile == null) {
						return;
					}
					String filePath = outFile.getAbsolutePath();
					File file = new File(filePath);
					// 20971520 bytes is 20 x 1024 x 1024; a larger file gets a notice and is not
					// sent.
					if (file.length() > 20971520L) {
						SuperNoticeDialog dialog = new SuperNoticeDialog(TextChatActivity.this);
						dialog.setDialogType(1);
						dialog.setMessage(getString(R.string.exceed_picture_size));
						dialog.show();
						return;
					}

					TextComment sendComment = new TextComment(TextComment.Comment_Right, "", MatrixUtil.getCurrentDate(), MatrixUtil.getCurrentTime());
					sendComment.setChatRoom(chatRoomIdx);
					sendComment.setFromUser(myApplication.readMemberUid());
					sendComment.setToUser(chatUserIdx);
					sendComment.setUploadFile(filePath);
					sendComment.setMsgStatus(3);

					// The camera row is added before the rotate and resize steps and points at the
					// original capture file; those steps then run on the UI thread.
					chatAdapter.add(sendComment, true);

					String rotate = rotatePicture(filePath);
					String sndPath = createResizeImage(IMAGE_WIDTH, IMAGE_HEIGHT, rotate);

					Uri fileUri = Uri.parse(sndPath);
					// The last path segment of the file that will be sent becomes the remote FTP
					// file name.
					String fileName = fileUri.getLastPathSegment();

					fileUpload(sndPath, fileName, sendComment);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICTURE_GALLARY) {
				if (data == null) {
					return;
				}
				try {
					Uri image = data.getData();

					File uploadFile = null;

					String encodeUid = MatrixUtil.encodeBase64(myApplication.readMemberUid());
					String filePath = String.format("/%s_%s", encodeUid, System.currentTimeMillis());
					String cacheFilePath = myApplication.getAppCacheDir() + filePath;

					// From Android Q the picked image is obtained through PictureManager; older
					// versions copy it into cacheFilePath through MatrixConvertUtil.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						uploadFile = PictureManager.getInputStreamFromUri(this, image);
					} else {
						uploadFile = MatrixConvertUtil.getFileFromURI(this, image, cacheFilePath);
					}

					// A null uploadFile throws here and ends in the error toast below.
					long fileSize = uploadFile.length();
					if (fileSize > 20971520L) {
						SuperNoticeDialog dialog = new SuperNoticeDialog(TextChatActivity.this);
						dialog.setDialogType(1);
						dialog.setMessage(getString(R.string.exceed_picture_size));
						dialog.show();
						return;
					}

					String rotateFile = rotatePicture(uploadFile.getAbsolutePath());
					String sndPath = createResizeImage(IMAGE_WIDTH, IMAGE_HEIGHT, rotateFile);

					// Unlike the camera path, this row is added after rotate and resize, points at
					// the resized file and does not get status 3.
					TextComment sendComment = new TextComment(TextComment.Comment_Right, "", MatrixUtil.getCurrentDate(), MatrixUtil.getCurrentTime());
					sendComment.setChatRoom(chatRoomIdx);
					sendComment.setFromUser(myApplication.readMemberUid());
					sendComment.setToUser(chatUserIdx);
					sendComment.setUploadFile(sndPath);

					chatAdapter.add(sendComment, true);

					Uri fileUri = Uri.parse(sndPath);
					fileUpload(sndPath, fileUri.getLastPathSegment(), sendComment);
				} catch (Exception e) {
					// Any failure in this branch, including reading the picked image, shows the
					// error_filepath toast.
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.error_filepath), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Decodes at a quarter of each side and multiplies by 4 to estimate the file's full size. If
	 * the estimate is under xs wide or ys tall, the file is returned unchanged; otherwise the
	 * quarter-size bitmap is scaled to ys high, with the width kept in proportion, and saved as a
	 * new cache JPEG. Example: a 4000x3000 file decodes to 1000x750, passes both checks, and
	 * becomes 1000*1920/750 = 2560 by 1920. An 800x600 file fails the check and is sent as is.
	 */
	public String createResizeImage(int xs, int ys, String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;

		Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, options);

		int width = bitmap1.getWidth() * 4;
		int height = bitmap1.getHeight() * 4;

		if (width < xs || height < ys) {
			return filePath;
		}

		// ys serves as the target height; newWidth follows from the aspect ratio using integer
		// division.
		int startWidth = ys;

		int newWidth = bitmap1.getWidth() * startWidth / bitmap1.getHeight();

		Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1, newWidth, startWidth, true);

		String encodeUid = MatrixUtil.encodeBase64(myApplication.readMemberUid());
		String cacheFilePath = String.format("/%s_%s", encodeUid, System.currentTimeMillis());
		String fullPath = myApplication.getAppCacheDir() + cacheFilePath;

		try {
			File out = new File(fullPath);

			OutputStream fOut = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			// A write failure is only printed, and fullPath is still returned.
			e.printStackTrace();
		}

		return fullPath;
	}

	/**
	 * On a worker thread, uploads sndFile over FTP to image_ip1 as remoteFile in a per-room
	 * directory. It reports progress to m_Handler for each chunk, then sends a 70001 chat message
	 * whose text is the picture URL. Only the generic Exception branch marks the comment status 4
	 * and refreshes the row; socket and I/O errors are only printed. The finally block closes the
	 * input and disconnects on every path.
	 */
	public void fileUpload(final String sndFile, final String remoteFile, final TextComment comment) {
		Thread fileUploadThread = new Thread(() -> {
			String host = image_ip1;
			String user = getResources().getString(R.string.image_id);
			String password = getResources().getString(R.string.image_pw);

			int port = Integer.parseInt(getResources().getString(R.string.image_port));

			final FTPClient ftpClient = new FTPClient();
			InputStream in = null;
			try {

				ftpClient.setBufferSize(1024 * 1024);

				// Counts the attempts that did not connect; the loop exits once connected or after
				// the fourth failure.
				int errorCount = 0;
				boolean isConnected = false;
				while (true) {
					ftpClient.connect(host, port);
					isConnected = ftpClient.isConnected();

					if (!isConnected)
						errorCount++;
					if ((errorCount > 3) || isConnected)
						break;
				}

				if (!ftpClient.isConnected()) {
					runOnUiThread(() -> Toast.makeText(TextChatActivity.this, getString(R.string.error_connect), Toast.LENGTH_SHORT).show());
					return;
				}

				ftpClient.setKeepAlive(true);
				ftpClient.setControlKeepAliveTimeout(300); // set timeout to 5

				// minutes
				ftpClient.login(user, password);
				// Passive mode has the client open the data connection, so the server never has to
				// connect back to the phone.
				ftpClient.enterLocalPassiveMode();

				// set file type to binary
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

				// set file transfer mode to stream mode to
				// ensure the reliability of file transfer
				ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

				// Moving to the parent and reading the working directory detects the server
				// layout: a "/disk01" root selects the longer images path.
				ftpClient.changeToParentDirectory();

				// get current directory
				String current_dir = ftpClient.printWorkingDirectory();
				String directory;
				if (current_dir.equals("/disk01")) {
					directory = String.format("/disk01/files/images/happychat/%s", chatRoomIdx);
				} else {
					directory = String.format("/images/happychat/%s", chatRoomIdx);
				}

				// A missing room directory is created and then entered; the room index names its
				// last level.
				if (!ftpClient.changeWorkingDirectory(directory)) {
					ftpClient.makeDirectory(directory);
					ftpClient.changeWorkingDirectory(directory);
				}

				File srcFile = new File(sndFile);
				long maxSize = srcFile.length();
				long transferred = 0;
				// maxSize on the comment lets the row draw progress against the file's total size.
				comment.setMaxSize(maxSize);

				in = new FileInputStream(sndFile);
				OutputStream out = null;
				int fileErrorCount = 0;

				// storeFileStream is tried up to five times while it returns null; the chunks
				// below are written only when a stream was obtained.
				do {
					out = ftpClient.storeFileStream(remoteFile);

					if (fileErrorCount > 3)
						break;
					fileErrorCount++;
				} while (out == null);

				// Copies in 1 MiB chunks; each chunk posts UPDATE_PROGRESS with the running byte
				// total, cast to int.
				byte[] buffer = new byte[1024 * 1024];
				while (true) {
					int can = in.read(buffer, 0, buffer.length);

					if (can < 0)
						break;

					if (out != null) {
						out.write(buffer, 0, can);
					}

					transferred += can;

					{
						Message msg = m_Handler.obtainMessage();
						msg.what = UPDATE_PROGRESS;
						final Bundle bundle = new Bundle();
						bundle.putParcelable("OBJECT", comment);
						bundle.putInt("TRANS", (int) transferred);
						msg.setData(bundle);
						m_Handler.sendMessage(msg);
					}
				}

				in.close();
				out.close();
				// A storeFileStream transfer finishes only after its stream is closed and
				// completePendingCommand reads the server's reply, so these steps must keep this
				// order.
				ftpClient.completePendingCommand();
				ftpClient.logout();
				ftpClient.disconnect();

				// Example: image_url "U", room "7" and remote name "a_1" give "U/happychat/7/a_1".
				String pictureUrl = String.format(image_url + "/happychat/%s/%s", chatRoomIdx, remoteFile);
				comment.setPictureUrl(pictureUrl);

				String json = WebDataObject.sendChatMessage(myApplication.readMemberUid(), chatRoomIdx, pictureUrl, "Y");
				// Queued before the request, so the 70001 reply pairs with this picture message.
				sendingComments.add(comment);
				httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70001);
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

				runOnUiThread(() -> {
					comment.setMsgStatus(4);
					chatAdapter.updateDB(comment);
					chatAdapter.notifyDataSetChanged();
				});
			} finally {
				try {
					if (in != null)
						in.close();
					if (ftpClient.isConnected())
						ftpClient.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		fileUploadThread.start();

		// A non-empty second host passes the same file and remote name to fileUpload2.
		if (!image_ip2.equals("")) {
			fileUpload2(sndFile, remoteFile);
		}
	}

	/**
	 * Wraps in a Thread the same FTP steps as fileUpload, aimed at image_ip2: connect retries,
	 * login, directory choice and creation, storeFileStream retries and a chunked copy. It posts
	 * no progress, sends no chat message and changes no comment; every error is only printed.
	 */
	public void fileUpload2(final String sndFile, final String remoteFile) {
		Thread fileUploadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String host = image_ip2;
				String user = getResources().getString(R.string.image_id);
				String password = getResources().getString(R.string.image_pw);

				int port = Integer.parseInt(getResources().getString(R.string.image_port));

				final FTPClient ftpClient = new FTPClient();
				try {

					ftpClient.setBufferSize(1024 * 1024);

					int errorCount = 0;
					boolean isConnected = false;
					while (true) {
						ftpClient.connect(host, port);
						isConnected = ftpClient.isConnected();

						if (!isConnected)
							errorCount++;
						if ((errorCount > 3) || isConnected)
							break;
					}

					ftpClient.setKeepAlive(true);
					ftpClient.setControlKeepAliveTimeout(300); // set timeout to 5

					// minutes
					ftpClient.login(user, password);
					ftpClient.enterLocalPassiveMode();

					// set file type to binary
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

					// set file transfer mode to stream mode to
					// ensure the reliability of file transfer
					ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

					ftpClient.changeToParentDirectory();

					// get current directory
					String current_dir = ftpClient.printWorkingDirectory();
					String directory;
					if (current_dir.equals("/disk01")) {
						directory = String.format("/disk01/files/images/happychat/%s", chatRoomIdx);
					} else {
						directory = String.format("/images/happychat/%s", chatRoomIdx);
					}

					if (!ftpClient.changeWorkingDirectory(directory)) {
						ftpClient.makeDirectory(directory);
						ftpClient.changeWorkingDirectory(directory);
					}

					File srcFile = new File(sndFile);

					InputStream in = new FileInputStream(sndFile);
					OutputStream out = null;
					int fileErrorCount = 0;

					do {
						out = ftpClient.storeFileStream(remoteFile);

						if (fileErrorCount > 3)
							break;
						fileErrorCount++;
					} while (out == null);

					byte[] buffer = new byte[1024 * 1024];
					while (true) {
						int can = in.read(buffer, 0, buffer.length);

						if (can < 0)
							break;

						if (out != null) {
							out.write(buffer, 0, can);
						}
					}

					in.close();
					out.close();
					ftpClient.completePendingCommand();
					ftpClient.logout();
					ftpClient.disconnect();

				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Collects the message index of every left-aligned row, the other user's messages, and reports
	 * them as read in one 70004 request; nothing is sent when there are none.
	 */
	public void sendReadAllYourMsgList() {
		try {
			JSONArray msgList = new JSONArray();
			for (int i = 0; i < chatAdapter.getCount(); i++) {
				TextComment item = chatAdapter.getItem(i);
				if (item.getAlignType() == TextComment.Comment_Left) {
					msgList.put(item.getMsgIdx());
				}
			}

			if (msgList.length() > 0) {
				String json = WebDataObject.readChatList(myApplication.readMemberUid(), chatRoomIdx, msgList);
				httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70004);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendReadAllYourMsgList, but limited to left rows still at status 2; it is called after
	 * new messages arrive by poll or broadcast.
	 */
	public void sendReadYourMsgList() {
		try {
			JSONArray msgList = new JSONArray();
			for (int i = 0; i < chatAdapter.getCount(); i++) {
				TextComment item = chatAdapter.getItem(i);
				if (item.getAlignType() == TextComment.Comment_Left && item.getMsgStatus() == 2) {
					msgList.put(item.getMsgIdx());
				}
			}

			if (msgList.length() > 0) {
				String json = WebDataObject.readChatList(myApplication.readMemberUid(), chatRoomIdx, msgList);
				httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70004);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * HttpManager may call back off the main thread, including for requests sent from the upload
	 * thread; posting the json with what = protocolId moves all reply handling onto m_Handler's
	 * main looper.
	 */
	@Override
	public void onJsonResult_HTTP(String json, int protocolId) {
		Message msg = m_Handler.obtainMessage();
		msg.what = protocolId;

		final Bundle bundle = new Bundle();
		bundle.putString("data", json);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/**
	 * IHttpUpload callbacks; uploads here go through fileUpload's own FTP client instead.
	 */
	@Override
	public void onUploadStarted(long maxSize) {
	}

	@Override
	public void onUploadTransferred(int transSize) {
	}

	@Override
	public void onUploadFileUrl(String fileUrl) {
	}

	@Override
	public void onUploadEnd(String msg) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every return to the foreground reports all left-aligned messages as read.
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

	/**
	 * The receiver fields are set inline and never reassigned, so all three unregister calls are
	 * attempted; an exception on one skips those after it.
	 */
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
			Intent intent = new Intent(this, LogoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Only the leave-room dialog uses 1001; the 70003 reply then closes the screen.
	 */
	@Override
	public void onClickYes(int return_type) {
		if (return_type == 1001) {
			try {
				JSONArray room_idx = new JSONArray();
				room_idx.put(chatRoomIdx);

				String json = WebDataObject.chatOut(myApplication.readMemberUid(), room_idx);
				httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70003);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClickNo(int return_type) {
	}

	@Override
	public void onClickOk(int return_type) {
	}

	public void onReportResult(String result) {
	}

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Bound to the main looper, so every case may touch views and the adapter directly. The cases
	 * are the HTTP protocol ids reposted by onJsonResult_HTTP plus the internal MQTT and progress
	 * codes.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 70001:
					// Polled before parsing, so even a reply that fails to parse consumes its
					// queued comment.
					TextComment sendComment = sendingComments.poll();
					String json = msg.getData().getString("data");
					try {
						JSONObject item = new JSONObject(json);
						String return_code = item.getString("return_code");
						if (return_code.equals("S000")) {
							String chat_idx = item.getString("chat_msg_idx");

							sendComment.setChatRoom(chatRoomIdx);
							sendComment.setMsgIdx(chat_idx);
							sendComment.setMsgStatus(2);

							chatAdapter.updateDB(sendComment);
						} else if (return_code.equals("B888") || return_code.equals("B999")) {
							// B888 and B999 drop the row from the list and show the server's msg
							// text.
							chatAdapter.remove(sendComment);

							String msg1 = item.getString("msg");
							SuperNoticeDialog dialog1 = new SuperNoticeDialog(TextChatActivity.this);
							dialog1.setDialogType(1);
							dialog1.setMessage(msg1);
							dialog1.show();
						} else if (return_code.equals("C003")) {
							// C003 only shows the server's msg; the row keeps its status 3.
							String msg1 = item.getString("msg");
							SuperNoticeDialog dialog2 = new SuperNoticeDialog(TextChatActivity.this);
							dialog2.setDialogType(1);
							dialog2.setMessage(msg1);
							dialog2.show();
						} else if (return_code.equals("P001")) {
							// P001 stores the server index, empty if absent, and marks the row
							// status 4, the same status onTimeOut sets.
							sendComment.setMsgIdx(item.optString("chat_msg_idx"));
							sendComment.setMsgStatus(4);
							chatAdapter.updateDB(sendComment);
						}
						// reload runs after every reply that parsed, whatever its code.
						chatAdapter.reload();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 9000:
					json = msg.getData().getString("data");

					try {
						JSONObject item = new JSONObject(json);
						String return_code = item.getString("return_code");
						if (return_code.equals("S000")) {
							image_url = item.getString("image_url");
							JSONArray ips = item.getJSONArray("image_ips");
							// The second entry of image_ips becomes the FTP host; with fewer than
							// two entries get(1) throws and the reply goes to the error log.
							image_ip1 = (String) ips.get(1);
						}
					} catch (Exception e) {
						e.printStackTrace();

						// The raw reply goes to sendErrorLog when any expected field is missing or
						// malformed.
						myApplication.sendErrorLog(json);
					}
					break;
				case 70010:
					try {
						json = msg.getData().getString("data");
						JSONObject item = new JSONObject(json);
						String return_code = item.getString("return_code");
						// Any code other than S000 ends this case without touching the list or the
						// database.
						if (!return_code.equals("S000")) {
							return;
						}

						String member_uid = myApplication.readMemberUid();

						boolean isInsert = false;
						JSONArray array = item.getJSONArray("msg_lists");
						for (int j = 0; j < array.length(); j++) {
							JSONObject comment_item = array.getJSONObject(j);
							TextComment comment = WebDataObject.GetObjectFromTextMsg(comment_item.toString());

							// Each message's date needs a timeline row in table_txchat; when none
							// exists for that room and date, one is inserted first, so the
							// separator gets a lower idx than the message.
							String where = String.format("SELECT * FROM %s WHERE %s='%s' AND %s='%s'  ORDER BY idx DESC LIMIT 1", "table_txchat", "roomidx", escapeSql(comment.getChatRoom()), "date", escapeSql(comment.getDateLine()));
							int size = textChatDBHelper.selectComments(where).size();
							if (size == 0) {
								TextComment timeLine = new TextComment(TextComment.Comment_Timeline, "", comment.getDateLine(), comment.getTimeLine());
								timeLine.setChatRoom(comment.getChatRoom());

								long idx = textChatDBHelper.insertComment(timeLine);
								timeLine.setLocalDBIdx(idx);
							}

							where = String.format("SELECT * FROM %s WHERE %s='%s' AND %s='%s' ORDER BY idx DESC LIMIT 1", "table_txchat", "roomidx", escapeSql(comment.getChatRoom()), "msgidx", escapeSql(comment.getMsgIdx()));
							size = textChatDBHelper.selectComments(where).size();
							// Only messages whose msgidx is not yet stored locally are inserted,
							// so repeated polls do not duplicate rows.
							if (size == 0) {
								// Notices keep their status; other messages are aligned by sender,
								// right for the logged-in member, and stored as status 2.
								if (comment.getMsgType().equals(TextComment.MSG_NOTICE)) {
									comment.setAlignType(TextComment.Comment_Notice);
								} else {
									if (member_uid.equals(comment.getFromUser()))
										comment.setAlignType(TextComment.Comment_Right);
									else
										comment.setAlignType(TextComment.Comment_Left);

									comment.setMsgStatus(2);
								}
								long idx = textChatDBHelper.insertComment(comment);
								comment.setLocalDBIdx(idx);

								isInsert = true;
							}
						}

						// The list is reloaded and read receipts are sent only when at least one
						// row was new; runOnUiThread runs at once here, since the handler is
						// already on the UI thread.
						if (isInsert) {
							TextChatActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									chatAdapter.reload();
									sendReadYourMsgList();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Only same-room messages reach this case, because brocastChatReceiver turns other
				// rooms into notifications; the room check below still guards the add.
				case MQTT_RECEIVE_MSG:
					Bundle bundle = msg.getData();
					String topic = bundle.getString("topic");
					TextComment comment = bundle.getParcelable("msg-data");
					if (comment.getMsgType().equals(TextComment.MSG_NOTICE)) {
						comment.setAlignType(TextComment.Comment_Notice);
					} else {
						comment.setAlignType(TextComment.Comment_Left);
					}

					if (comment.getChatRoom().equals(chatRoomIdx)) {
						chatAdapter.add(comment);
						chatAdapter.notifyDataSetChanged();
						sendReadYourMsgList();
					}

					// A screen opened with an empty nick takes its title from the sender of the
					// first message received.
					if (chatUserNick != null) {
						if (chatUserNick.equals("")) {
							chatUserNick = comment.getFromNick();
							txtTitle.setText(chatUserNick);
						}
					}
					break;
				// A read receipt sets every right-aligned row, the user's own messages, to status
				// 1 in memory only; nothing is written through updateDB.
				case MQTT_READ_MSG:
					try {
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							TextComment readItem = chatAdapter.getItem(i);
							if (readItem.getAlignType() == TextComment.Comment_Right) {
								readItem.setMsgStatus(1);
							}
						}
						chatAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Stores the uploaded byte count on the comment from the bundle and redraws, so
				// the row's progress advances.
				case UPDATE_PROGRESS:
					bundle = msg.getData();
					TextComment item = bundle.getParcelable("OBJECT");
					int current = bundle.getInt("TRANS");

					item.setCurrentSize(current);
					chatAdapter.notifyDataSetChanged();
					break;
				// Redraws the list when the read-report reply arrives.
				case 70004:
					msg.getData().getString("data");
					try {
						TextChatActivity.this.runOnUiThread(() -> chatAdapter.notifyDataSetChanged());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 70006:
					json = msg.getData().getString("data");
					try {
						JSONObject item3 = new JSONObject(json);
						String return_code = item3.getString("return_code");

						// Finds the row by chatMsgIdx, the latest resend's index; if none matches,
						// only the redraw happens.
						TextComment data = null;
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							TextComment item1 = chatAdapter.getItem(i);
							if (item1.getMsgIdx().equals(chatMsgIdx)) {
								data = item1;
								break;
							}
						}

						// S000 returns the row to status 2; P001 marks it status 4 again.
						if (return_code.equals("S000")) {
							if (data != null) {
								data.setMsgStatus(2);
								chatAdapter.updateDB(data);
							}
						} else if (return_code.equals("P001")) {
							if (data != null) {
								data.setMsgStatus(4);
								chatAdapter.updateDB(data);
							}
						}
						chatAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 70007:
					json = msg.getData().getString("data");
					try {
						JSONObject item4 = new JSONObject(json);
						String return_code = item4.getString("return_code");

						TextComment data = null;
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							TextComment item1 = chatAdapter.getItem(i);
							if (item1.getMsgIdx().equals(chatMsgIdx)) {
								data = item1;
								break;
							}
						}

						// For a cancel, S000 removes the row from the list and P001 marks it
						// status 4.
						if (return_code.equals("S000")) {
							if (data != null) {
								chatAdapter.remove(data);
							}
						} else if (return_code.equals("P001")) {
							if (data != null) {
								data.setMsgStatus(4);
								chatAdapter.updateDB(data);
							}
						}
						chatAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 70009:
					json = msg.getData().getString("data");
					try {
						JSONObject root = new JSONObject(json);
						root.getString("return_code");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 70008:
					json = msg.getData().getString("data");
					try {
						JSONObject root = new JSONObject(json);
						String return_code = root.getString("return_code");
						// S000 shows the match_ban_toyou notice with this activity as its
						// listener.
						if (return_code.equals("S000")) {
							SuperNoticeDialog sdialog = new SuperNoticeDialog(TextChatActivity.this);
							sdialog.setDialogType(1);
							sdialog.setOnNoticeListener(TextChatActivity.this);
							sdialog.setMessage(getString(R.string.match_ban_toyou));
							sdialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 70003:
					json = msg.getData().getString("data");
					try {
						JSONObject root = new JSONObject(json);
						String return_code = root.getString("return_code");
						// On S000 the adapter's out(chatRoomIdx) runs before the screen closes
						// with the same slide as back.
						if (return_code.equals("S000")) {
							chatAdapter.out(chatRoomIdx);
							moveTaskToBack(false);
							TextChatActivity.this.finish();

							TextChatActivity.this.overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Sends one 70010 request for the room's messages; m_Handler merges the reply into the local
	 * database and reloads the list when anything was new.
	 */
	private Runnable pollingChatTask = () -> {
		try {
			String json = WebDataObject.chatContentsForRoom(myApplication.readMemberUid(), chatRoomIdx);
			httpManager.sendRequest(WebProtocol.getChatUrl(TextChatActivity.this), json, 70010);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Reloads the list when the screen turns on, so rows changed while it was off are shown.
	 */
	private BroadcastReceiver broadcastScreenLockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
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
	 * Parses CHAT_MSG into a TextComment with status 2. A message for another room becomes a
	 * notification titled with the sender's nick; one for this room goes to m_Handler as
	 * MQTT_RECEIVE_MSG, carrying the comment as a Parcelable.
	 */
	private BroadcastReceiver brocastChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("MSG_RECV")) {
					String topic = intent.getStringExtra("CHAT_TOPIC");
					String message = intent.getStringExtra("CHAT_MSG");

					TextComment comment = WebDataObject.GetObjectFromTextMsg(message);
					comment.setMsgStatus(2);

					if (!(comment.getChatRoom().equals(chatRoomIdx))) {
						String title = String.format("%s", comment.getFromNick());
						notifyUserTextChat(title, comment);
					} else {
						Message msg = m_Handler.obtainMessage();
						msg.what = MQTT_RECEIVE_MSG;
						final Bundle bundle = new Bundle();
						bundle.putString("topic", topic);
						bundle.putParcelable("msg-data", comment);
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
	 * Forwards each MSG_READ broadcast to m_Handler as MQTT_READ_MSG, so the read marking runs on
	 * the UI thread.
	 */
	private BroadcastReceiver brocastReadFromYou = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();
				if (action.equals("MSG_READ")) {
					String topic = intent.getStringExtra("CHAT_TOPIC");
					String message = intent.getStringExtra("CHAT_MSG");

					Message msg = m_Handler.obtainMessage();
					msg.what = MQTT_READ_MSG;
					final Bundle bundle = new Bundle();
					bundle.putString("topic", topic);
					bundle.putString("msg-data", message);
					msg.setData(bundle);

					m_Handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens MemberProfileActivity for chatUserIdx, the room's other user, with fixed values for
	 * the remaining extras, and slides in from the left.
	 */
	@Override
	public void onClickProfile(String member_uid) {
		Intent intent = new Intent(TextChatActivity.this, MemberProfileActivity.class);
		intent.putExtra("KEY_UID", chatUserIdx);
		intent.putExtra("KEY_PRE", 8);
		intent.putExtra("KEY_QUESTION", 0);
		intent.putExtra("KEY_DATATYPE", "");
		startActivity(intent);
		TextChatActivity.this.overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	}

	/**
	 * Builds the slider list with the tapped path first, then every other picture URL from rows on
	 * the same side as chat_type, skipping those equal to path. Example: tapping B on the left,
	 * with left pictures A, B and C, gives [B, A, C].
	 */
	@Override
	public void onClickImage(String path, int chat_type) {
		ArrayList<String> images = new ArrayList<>();
		images.add(path);

		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment comment = chatAdapter.getItem(i);
			if (chat_type == comment.getAlignType()) {
				if (comment.getPictureUrl().length() > 0) {
					if (!comment.getPictureUrl().equals(path)) {
						images.add(comment.getPictureUrl());
					}
				}
			}
		}

		Intent imageSlide = new Intent(TextChatActivity.this, ImageSliderActivity.class);
		imageSlide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		imageSlide.putStringArrayListExtra(ImageSliderActivity.KEY_IMAGES, images);
		startActivity(imageSlide);

		TextChatActivity.this.overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	}

	/**
	 * Records msg_idx in chatMsgIdx for the 70006 reply, sends the resend request, and sets the
	 * first matching row back to status 3 until the reply sets it to 2 or 4.
	 */
	@Override
	public void onClickReSend(String msg_idx) {
		chatMsgIdx = msg_idx;
		String json = WebDataObject.chatMsgResend(myApplication.readMemberUid(), msg_idx);
		httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70006);

		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment item = chatAdapter.getItem(i);
			if (item.getMsgIdx() == msg_idx) {
				item.setMsgStatus(3);
				break;
			}
		}

		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Follows onClickResend but sends the delete request 70007; on S000 its reply removes the row.
	 */
	@Override
	public void onClickCancelSend(String msg_idx) {
		chatMsgIdx = msg_idx;
		String json = WebDataObject.chatMsgDel(myApplication.readMemberUid(), msg_idx);
		httpManager.sendRequest(WebProtocol.getChatUrl(this), json, 70007);

		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment item = chatAdapter.getItem(i);
			if (item.getMsgIdx() == msg_idx) {
				item.setMsgStatus(3);
				break;
			}
		}

		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Matches rows by local database idx rather than by message index, and marks the first match
	 * status 4 in memory only.
	 */
	@Override
	public void onTimeOut(long idx) {
		for (int i = 0; i < chatAdapter.getCount(); i++) {
			TextComment item = chatAdapter.getItem(i);
			if (item.getLocalDBIdx() == idx) {
				item.setMsgStatus(4);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Request code 1 comes only from the camera branch of onClick. When CAMERA is granted, the
	 * same capture setup runs again; a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];

				if (permission.equals(Manifest.permission.CAMERA)) {
					if (grantResult == PackageManager.PERMISSION_GRANTED) {
						String encodeUid = MatrixUtil.encodeBase64(myApplication.readMemberUid());
						String filePath = String.format("/%s_%s", encodeUid, System.currentTimeMillis());
						String cameraPath = myApplication.getAppCacheDir() + filePath;
						outFile = new File(cameraPath);

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
						startActivityForResult(intent, PICTURE_CAMERA);
					}
				}
			}
		}
	}
}
