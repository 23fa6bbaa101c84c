/*
 * Handles incoming push messages whose "message" data entry is a JSON payload, and acts on its
 * push_type. ALARM payloads raise the app badge and pass the title, text and options to the
 * application object, which shows the notification. CHAT payloads are parsed into a comment and
 * stored in the local chat database, with a date divider row stored first when the room has no row
 * for that date. Each stored chat message is broadcast inside the app, and is also shown as a
 * notification when alarm_type is "1" and the chat screen is not in front. READ payloads set the
 * listed messages of a room to read and broadcast that. sendNotification sets the
 * notificationManager field that notifyUserTextChat later uses, so a chat notification can only be
 * built after it.
 */
package com.lanteria.gumsabba;

import com.lanteria.gumsabba.activity.LogoActivity;
import com.lanteria.gumsabba.activity.MySettingPinLockActivity;
import com.lanteria.gumsabba.activity.TextChatActivity;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.TextChatDBHelper;
import com.lanteria.gumsabba.util.TextComment;
import com.lanteria.gumsabba.util.WebDataObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Of these actions, the shown code broadcasts ACTION_CHAT_RECV for stored chat messages and
     * ACTION_CHAT_READ for read receipts. KEY_CHAT_TOPIC and KEY_CHAT_MSG name the extras that
     * carry the push type and the raw JSON body.
     */
    public static final String ACTION_CHAT_NEW = "MSG_NEW";
    public static final String ACTION_CHAT_READ = "MSG_READ";
    public static final String ACTION_CHAT_RECV = "MSG_RECV";
    public static final String KEY_CHAT_TOPIC = "CHAT_TOPIC";
    public static final String KEY_CHAT_MSG = "CHAT_MSG";
    /**
     * Assigned again at the start of each sendNotification call; notifyUserTextChat reads it and
     * does not fetch its own.
     */
    NotificationManager notificationManager;
    private SuperApplication myApplication=null;
    private TextChatDBHelper textChatDBHelper=null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the "message" data entry is used, and its value is passed on unchanged as the JSON
        // payload; other data keys are ignored.
        sendNotification(remoteMessage.getData().get("message"));
    }

    private void sendNotification(String messageBody) {
        // The database helper is created on the first message and reused for later messages
        // handled by the same service instance.
        if( textChatDBHelper==null )
            textChatDBHelper = new TextChatDBHelper(this);

        myApplication = SuperApplication.getInstance();
        Intent intent = new Intent(this, LogoActivity.class);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 안드로이드 버전 체크
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "default",
                    "소리 알림",
                    android.app.NotificationManager.IMPORTANCE_HIGH
            );

            // 잠금화면에서 보여지는 정책 설정.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);

            // Notification Builder
            notificationBuilder.setChannelId("default");
        }

        try {
            JSONObject json = new JSONObject(messageBody);
            // A payload without push_type throws here and is caught by the outer catch. Types
            // other than ALARM, CHAT and READ match no branch and do nothing.
            String topic_type = json.getString("push_type");
            if (topic_type.equals("ALARM")) {
                try {
                    // The badge is raised before the fields are read, so a payload missing title,
                    // msg or next_layer still counts toward the badge but shows no notification.
                    int badge = 1 + myApplication.getBadgeCount();
                    myApplication.setBadgeCount(badge);

                    String title = json.getString("title");
                    String message = json.getString("msg");
                    String nextLayer = json.getString("next_layer");
                    String url = "";
                    if (!json.isNull("url")) {
                        url = json.getString("url");
                    }
                    // Optional fields fall back to defaults: notiID 0, typeAlm "Y" and headUp "".
                    // The notification id is CUSTOM_NOTIFICATION plus notiID, so a payload with
                    // notificationid 3 is posted under CUSTOM_NOTIFICATION+3.
                    int notiID = 0;
                    if (!json.isNull("notificationid")) {
                        notiID = json.getInt("notificationid");
                    }

                    String typeAlm = "Y";
                    if (!json.isNull("alarm_type")) {
                        typeAlm = json.getString("alarm_type");
                    }

                    String headUp = "";
                    if (!json.isNull("headup")) {
                        headUp = json.getString("headup");
                    }

                    myApplication.notifyUser(notificationManager, title, message, url, SuperApplication.CUSTOM_NOTIFICATION+notiID, typeAlm, nextLayer, headUp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (topic_type.equals("CHAT")) {
                // The badge is raised outside the inner try, so it still goes up when the parsing
                // or storage below fails.
                int badge = 1 + myApplication.getBadgeCount();
                myApplication.setBadgeCount(badge);

                try {
                    JSONObject jsonObj = new JSONObject(messageBody);
                    // Unlike the ALARM branch, alarm_type is required here. If it is missing,
                    // getString throws, and the message is neither stored nor broadcast.
                    String typeAlm = jsonObj.getString("alarm_type");
                    String headUp = "";
                    if (!json.isNull("headup")) {
                        headUp = json.getString("headup");
                    }

                    TextComment comment = WebDataObject.GetObjectFromTextMsg(messageBody);
                    // Incoming messages are stored with status 2; a later READ payload sets
                    // matching rows to status 1.
                    comment.setMsgStatus(2);

                    // 해당 날짜의 메세지가 없으면 날짜 구분선을 추가한다.
                    // 작은따옴표는 이스케이프하여 쿼리에 넣는다.
                    String roomIdx = String.valueOf(comment.getChatRoom()).replace("'", "''");
                    // With room "7" and date value d, the query becomes SELECT * FROM table_txchat
                    // WHERE roomidx='7' AND date='d' ORDER BY msgidx ASC.
                    String dateLine = String.valueOf(comment.getDateLine()).replace("'", "''");
                    StringBuilder sbQuery = new StringBuilder();
                    sbQuery.append("SELECT * FROM " + "table_txchat" + " ");
                    sbQuery.append(String.format("WHERE %s='%s' ", "roomidx", roomIdx));
                    sbQuery.append(String.format("AND %s='%s' ", "date", dateLine));
                    sbQuery.append("ORDER BY msgidx ASC");

                    // An empty result means this is the room's first message for that date. The
                    // divider row is then inserted before the message, so it receives the smaller
                    // local id.
                    if( textChatDBHelper.selectComments(sbQuery.toString()).size()==0 )
                    {
                        TextComment timeLine = new TextComment(TextComment.Comment_Timeline, "", comment.getDateLine(), comment.getTimeLine());
                        timeLine.setChatRoom(comment.getChatRoom());
                        long new_timeline_id = textChatDBHelper.insertComment(timeLine);
                        timeLine.setLocalDBIdx(new_timeline_id);
                    }

                    // Notice messages get the notice layout; every other incoming message is
                    // aligned left.
                    if( comment.getMsgType().equals(TextComment.MSG_NOTICE) )
                        comment.setAlignType(TextComment.Comment_Notice );
                    else
                        comment.setAlignType(TextComment.Comment_Left);
                    // 댓글 정보 저장
                    long comment_id = textChatDBHelper.insertComment(comment);
                    // 로컬 데이터베이스 번호 설정
                    comment.setLocalDBIdx(comment_id);

                    // 받은 메세지 처리
                    broadcastReceivedMessage(topic_type, messageBody);

                    // 채팅방의 경우는 보여주지 않는다.
                    if (typeAlm.equals("1")) {
                        // The broadcast above has already gone out, so an open chat screen gets
                        // the message even when no notification is shown here.
                        if (!MatrixUtil.isForegroundActivity(getApplicationContext(), TextChatActivity.class)) {
                            // The notification title is the sender's nickname.
                            notifyUserTextChat(String.format("%s", comment.getFromNick()), comment, headUp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (topic_type.equals("READ")) {
                try {
                    // chat_idx binds to the first placeholder and each msg_idx entry to the next
                    // one. For example, chat_idx "5" with msg_idx ["10","11"] gives roomidx=? AND
                    // msgidx IN (?,?) with the arguments ["5","10","11"].
                    String room_idx = json.getString("chat_idx");
                    JSONArray msgIdxArray = json.getJSONArray("msg_idx");

                    // 메세지 번호는 바인딩 인자로 넘긴다.
                    StringBuilder msg_read = new StringBuilder();
                    String[] whereArgs = new String[msgIdxArray.length() + 1];
                    whereArgs[0] = room_idx;
                    for (int i = 0; i < msgIdxArray.length(); i++) {
                        msg_read.append(i == 0 ? "?" : ",?");
                        whereArgs[i + 1] = msgIdxArray.getString(i);
                    }

                    // 해당 메세지를 읽음 처리한다.
                    ContentValues values = new ContentValues();
                    values.put("msgStatus", Integer.valueOf(1));

                    String strWhere = String.format("%s=? AND %s IN (%s)", "roomidx", "msgidx", msg_read);
                    textChatDBHelper.update(values, strWhere, whereArgs);

                    broadcastReadFromYou(topic_type, messageBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the notification opens the PIN lock screen when a PIN is saved, and otherwise the
     * chat screen. The room index is used both as the PendingIntent request code and as the
     * notification id, so each room has one notification that a newer message replaces.
     */
    private void notifyUserTextChat(String title, TextComment comment, String headUp) {
        try {
            String message = "";
            Intent intent = null;
            PendingIntent resultPendingIntent = null;

            // The lock path adds KEY_LOCK_TYPE 2 and carries the same room, sender and back-stack
            // extras as the direct chat path.
            if (myApplication.loadPinPassword().length() > 0) {
                intent = new Intent(this, MySettingPinLockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("KEY_LOCK_TYPE", 2);
                intent.putExtra("ROOM_IDX", comment.getChatRoom());
                intent.putExtra("USER_IDX", comment.getFromUser());
                intent.putExtra("USER_NICK", comment.getFromNick());
                intent.putExtra("BACK_STACK", "1");
            } else {
                intent = new Intent(this, TextChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ROOM_IDX", comment.getChatRoom());
                intent.putExtra("USER_IDX", comment.getFromUser());
                intent.putExtra("USER_NICK", comment.getFromNick());
                intent.putExtra("BACK_STACK", "1");
            }

            // addParentStack inserts the parent chain declared in the manifest for LogoActivity
            // ahead of the target intent, so Back from the opened screen goes through those
            // parents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(LogoActivity.class);
            stackBuilder.addNextIntent(intent);
            // The room index must parse as an int; otherwise Integer.valueOf throws, the catch
            // below takes it, and no notification is posted. FLAG_UPDATE_CURRENT refreshes the
            // extras of an existing PendingIntent for the same room.
            resultPendingIntent = stackBuilder.getPendingIntent(Integer.valueOf(comment.getChatRoom()), PendingIntent.FLAG_UPDATE_CURRENT);

            // A message with a picture URL shows the localized picture text in place of its
            // comment body.
            if (comment.getPictureUrl().length() > 0)
                message = getString(R.string.chat_picture);
            else
                message = comment.getComment();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSmallIcon(R.mipmap.notification_launcher);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setDefaults(22);
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Each ring mode gets its own alert style. Mode 0 uses default lights and vibration
            // with a green LED that is on 300 ms and off 1000 ms. Mode 1 vibrates only. Mode 2
            // plays the default notification sound. Any other value keeps the defaults set above.
            switch (PhoneInfo.audioRingMode(this)) {
                case 0:
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    mBuilder.setLights(0xFF00FF00, 300, 1000);
                    mBuilder.setVibrate(new long[]{10, 10, 10, 10});
                    break;
                case 1:
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    mBuilder.setVibrate(new long[]{10, 10, 10, 10});
                    break;
                case 2:
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(soundUri);
                    break;
            }

            // 헤드업
            if (headUp.equals("Y") && android.os.Build.VERSION.SDK_INT >= 21) {
                mBuilder.setPriority(Notification.PRIORITY_MAX);
                mBuilder.setCategory(Notification.CATEGORY_MESSAGE);

                switch (PhoneInfo.audioRingMode(getApplicationContext())) {
                    case 1:
                        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                        mBuilder.setVibrate(new long[]{10, 10, 10, 10});
                        break;
                    case 2:
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        mBuilder.setSound(soundUri);
                        break;
                    default:
                        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                        mBuilder.setVibrate(new long[] { 10, 10, 10, 10 });
                        break;
                }
            }

            int chatroom_idx = Integer.valueOf(comment.getChatRoom());
            // On API 26 and later the channel created in sendNotification decides the importance,
            // and the builder priority is ignored.
            mBuilder.setChannelId("default");
            // Posting under the room index replaces any earlier notification from the same room.
            notificationManager.notify(chatroom_idx, mBuilder.build());

            // 화면 켜기
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
            // ON_AFTER_RELEASE keeps the screen lit for a while after the immediate release below.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
            wakeLock.acquire();
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setPackage limits delivery to this app's own receivers. They get the push type and the raw
     * JSON, and parse the message themselves.
     */
    private void broadcastReceivedMessage(String topic, String text) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHAT_RECV);
        intent.setPackage(getPackageName());
        intent.putExtra(KEY_CHAT_TOPIC, topic);
        intent.putExtra(KEY_CHAT_MSG, text);
        sendBroadcast(intent);
    }

    /**
     * Same shape as broadcastReceivedMessage, but sent with ACTION_CHAT_READ for read receipts.
     */
    private void broadcastReadFromYou(String topic, String text) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHAT_READ);
        intent.setPackage(getPackageName());
        intent.putExtra(KEY_CHAT_TOPIC, topic);
        intent.putExtra(KEY_CHAT_MSG, text);
        sendBroadcast(intent);
    }
}
