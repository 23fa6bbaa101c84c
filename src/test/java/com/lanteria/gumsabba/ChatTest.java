/*
 * Robolectric tests of chat between members who liked each other, run against the backend through
 * call(...) and the app's chat screens. The @Before method joins mina and jun, gives mina
 * attendance and runs a like_send and like_reply pair, leaving room set to their room index. Tests
 * then open the room with openChat, act as one phone through loginAs, and switch to the other
 * phone with device, which deletes the local chat database first. Messages are located in
 * TextChatActivity's adapter by their text and their send status is compared with TextComment
 * constants; queued pushes are either read and dropped by pushes() or handed to the app with
 * ChatAndPush.deliver, and history() reads the local table to check what a phone keeps.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanteria.gumsabba.activity.ChatRequestActivity;
import com.lanteria.gumsabba.activity.ChatRoomActivity;
import com.lanteria.gumsabba.activity.TextChatActivity;
import com.lanteria.gumsabba.adapter.TextChatArrayAdapter;
import com.lanteria.gumsabba.item.ChatRoomItem;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.TextChatDBHelper;
import com.lanteria.gumsabba.util.TextComment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store;

/** Chat rooms, opening a chat, text chat, pushes, receivers; two members chatting. */
public class ChatTest extends AppTest {
    /**
     * mina is the liking side of every match; jun is the partner matched during setup.
     */
    private Store.Member mina, jun;
    /**
     * Room index read back after matching; every intent and chat.php call in this class targets it
     * unless a test makes a second room.
     */
    private String room;

    @Before
    public void match() {
        mina = joinMember("mina", "미나", "F");
        jun = joinMember("jun", "준", "M");
        attend(mina);
        room = match(jun);
    }

    /** Mina liked the member and the member accepted: their room, not opened by either side yet. */
    private String match(Store.Member m) {
        // The like is sent without paying (heart_check N) and then accepted with reply Y, after
        // which the member's chat_list holds the room.
        call("dating.php", "{\"act\":\"like_send\",\"uid\":\"" + mina.uid + "\",\"receive_useridx\":\"" + m.uid
                + "\",\"heart_check\":\"N\",\"heartcode\":0,\"question_idx\":0,\"pre_layer\":1,\"siteidx\":\"3\"}");
        call("dating.php", "{\"act\":\"like_reply\",\"uid\":\"" + m.uid + "\",\"receive_useridx\":\"" + mina.uid
                + "\",\"reply\":\"Y\",\"siteidx\":\"3\"}");
        // Only the first chat_list row is read, which for a member with a single match is the new
        // room.
        return row(m).get("idx").getAsString();
    }

    @Test
    public void roomListLeadsToTheRequestAndLeavesARoom() {
        loginAs(mina);
        ChatRoomActivity list = launch(ChatRoomActivity.class);
        ListView rooms = list.findViewById(android.R.id.list);
        waitFor("rooms", () -> rooms.getAdapter().getCount() == 1);
        assertEquals("준", ((ChatRoomItem) rooms.getAdapter().getItem(0)).getNickName());
        rooms.performItemClick(null, 0, 0);
        // Clicking a room that is not yet open starts ChatRequestActivity, whose TITLE is the
        // nickname followed by the age in parentheses.
        waitFor("open check", () -> startedNext(list, ChatRequestActivity.class));
        assertEquals("준(" + jun.age() + ")", shadowOf(list).getNextStartedActivity().getStringExtra("TITLE"));

        // btnOut enters leave mode, the row click selects the room, btnEdit asks to leave and the
        // yes button confirms; the partner's row then reports out_flag Y.
        click(list, R.id.btnOut);
        rooms.performItemClick(null, 0, 0);
        click(list, R.id.btnEdit);
        click(dialogAfter(null), R.id.btnConfirmYes);
        waitFor("left", () -> rooms.getAdapter().getCount() == 0);
        assertEquals("Y", row(jun).get("out_flag").getAsString());
    }

    @Test
    public void requestAndPaidOpenOpenTheChatForBoth() {
        loginAs(mina);
        ChatRequestActivity ask = launch(ChatRequestActivity.class, request(jun));
        View link = ask.findViewById(R.id.txtRequestChat);
        waitFor("request link", () -> link.getVisibility() == View.VISIBLE);
        link.performClick();
        // The request link hides once the request is sent; only then is the result dialog's OK
        // pressed, which finishes the screen.
        waitFor("requested", () -> link.getVisibility() == View.GONE);
        click(dialogAfter(null), R.id.btnOk);
        assertTrue(ask.isFinishing());

        loginAs(jun);
        // jun's attendance supplies the 10 hearts seen before the price dialog, and paying spends
        // all of them, leaving 0.
        attend(jun);
        ChatRequestActivity open = launch(ChatRequestActivity.class, request(mina));
        settle();
        // The dialog showing before the click is kept so dialogAfter picks the price dialog that
        // appears afterward.
        Dialog before = ShadowDialog.getLatestDialog();
        click(open, R.id.btnChatOpen);
        Dialog price = dialogAfter(before);
        assertEquals(10, jun.heart);
        click(price, R.id.btnConfirmYes);
        waitFor("chat", () -> startedNext(open, TextChatActivity.class));
        assertEquals(0, jun.heart);
        // Once jun has paid, mina's row for the room reports open_chat Y.
        assertEquals("Y", row(mina).get("open_chat").getAsString());
    }

    @Test
    public void membersChatAndKeepTheHistory() {
        openChat();
        loginAs(mina);
        TextChatActivity chat = launch(TextChatActivity.class, chat(jun));
        send(chat, "안녕하세요");
        // status returns -1 while the text is not listed, so this keeps waiting until the row
        // exists and reaches MSG_UNREAD.
        waitFor("sent", () -> status(chat, "안녕하세요") == TextComment.MSG_UNREAD);
        List<TextComment> kept = history();
        assertEquals("안녕하세요", kept.get(kept.size() - 1).getComment());
        assertEquals(TextComment.MSG_UNREAD, kept.get(kept.size() - 1).getMsgStatus());

        // Switching to jun's phone deletes the local database, so jun's screen must pull the
        // earlier message from the server.
        device(jun);
        TextChatActivity other = launch(TextChatActivity.class, chat(mina));
        waitFor("history pulled", () -> item(other, "안녕하세요") != null);
        // A message from the other member is laid out with Comment_Left.
        assertEquals(TextComment.Comment_Left, item(other, "안녕하세요").getAlignType());
        // pushes() drains the queue on every poll, so READ must appear within one drained batch to
        // satisfy the wait.
        waitFor("read", () -> pushes(mina).contains("READ"));
        send(other, "반가워요");
        waitFor("answered", () -> status(other, "반가워요") == TextComment.MSG_UNREAD);

        click(other, R.id.btnExit);
        click(dialogAfter(null), R.id.btnConfirmYes);
        waitFor("left", other::isFinishing);
        // Leaving the room also removes this phone's local rows for it.
        assertTrue(history().isEmpty());
    }

    @Test
    public void eachQuickMessageGetsItsOwnReply() {
        openChat();
        loginAs(mina);
        TextChatActivity chat = launch(TextChatActivity.class, chat(jun));
        send(chat, "하나");
        send(chat, "둘");
        waitFor("both sent", () -> status(chat, "하나") == TextComment.MSG_UNREAD && status(chat, "둘") == TextComment.MSG_UNREAD);
        // Two messages sent back to back must each get their own server message index.
        assertNotEquals(item(chat, "하나").getMsgIdx(), item(chat, "둘").getMsgIdx());
    }

    @Test
    public void pictureGoesByFtpAndIsShownFromItsUrl() throws Exception {
        openChat();
        // try-with-resources stops both servers and deletes the temporary tree even when an
        // assertion fails.
        try (ChatAndPush.PictureHost host = new ChatAndPush.PictureHost(app, backend.store())) {
            loginAs(mina);
            TextChatActivity chat = launch(TextChatActivity.class, chat(jun));
            settle();
            File picture = new File(app.getCacheDir(), "picked.jpg");
            // A 64x48 JPEG in the app cache serves as the picked file; its bytes are compared
            // later with what the HTTP server returns.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            click(chat, R.id.btnAttach);
            // Item 1 of the attach dialog launches a picker for a result, which the test answers
            // with this file's URI.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            waitFor("picture sent", () -> pictures(chat).size() == 1 && pictures(chat).get(0).getMsgStatus() == TextComment.MSG_UNREAD);

            String url = pictures(chat).get(0).getPictureUrl();
            // The picture must sit under image_url/happychat/<room>/, inside the folder tree the
            // host created.
            assertTrue(url, url.startsWith(host.url + "/happychat/" + room + "/"));
            device(jun);
            // Only pushes for jun's token reach the app; others in the queue are dropped.
            ChatAndPush.deliver(backend.store(), jun.token);
            TextChatActivity other = launch(TextChatActivity.class, chat(mina));
            waitFor("picture received", () -> pictures(other).size() == 1);
            assertEquals(url, pictures(other).get(0).getPictureUrl());
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void pushesNotifyAndReachTheOpenChat() {
        openChat();
        loginAs(mina);
        TextChatActivity chat = launch(TextChatActivity.class, chat(jun));
        send(chat, "안녕하세요");
        waitFor("sent", () -> status(chat, "안녕하세요") == TextComment.MSG_UNREAD);
        // jun's reply and jun's read receipt for mina's message go straight to chat.php; the read
        // lists the message index shown on mina's screen.
        call("chat.php", "{\"act\":\"send\",\"uid\":\"" + jun.uid + "\",\"chat_idx\":\"" + room + "\",\"msg\":\"반가워요\",\"img_flag\":\"N\"}");
        call("chat.php", "{\"act\":\"read\",\"uid\":\"" + jun.uid + "\",\"chat_idx\":\"" + room + "\",\"chat_msg_idxs\":[\""
                + item(chat, "안녕하세요").getMsgIdx() + "\"]}");

        // Delivering mina's pushes must add the reply to the open chat, flip the first message to
        // MSG_READ and post notifications.
        ChatAndPush.deliver(backend.store(), mina.token);
        waitFor("message shown", () -> item(chat, "반가워요") != null);
        assertEquals(TextComment.MSG_READ, status(chat, "안녕하세요"));
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        // The notification texts must include the reply and another text containing the phrase
        // checked here; the list is printed on failure.
        assertTrue(texts.toString(), texts.contains("반가워요") && texts.stream().anyMatch(t -> t.contains("좋아요를 수락")));
        assertTrue(history().stream().anyMatch(c -> c.getComment().equals("반가워요")));
    }

    @Test
    public void chatNotificationsOpenTheirOwnRooms() {
        openChat();
        Store.Member hoon = joinMember("hoon", "훈", "M");
        mina.heart = 100;
        String room2 = match(hoon);
        // A second room with hoon is matched and opened so two rooms receive messages at once.
        openChat(hoon, room2);
        loginAs(mina);
        call("chat.php", "{\"act\":\"send\",\"uid\":\"" + jun.uid + "\",\"chat_idx\":\"" + room + "\",\"msg\":\"반가워요\",\"img_flag\":\"N\"}");
        call("chat.php", "{\"act\":\"send\",\"uid\":\"" + hoon.uid + "\",\"chat_idx\":\"" + room2 + "\",\"msg\":\"안녕하세요\",\"img_flag\":\"N\"}");
        ChatAndPush.deliver(backend.store(), mina.token);
        Map<String, String> opens = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The last saved intent of each notification's content PendingIntent carries the
            // ROOM_IDX it opens, collected by notification text.
            Intent[] chain = shadowOf(n.contentIntent).getSavedIntents();
            opens.put(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)), chain[chain.length - 1].getStringExtra("ROOM_IDX"));
        }
        // Each notification must open its own room, not the room of the latest message.
        assertEquals(room, opens.get("반가워요"));
        assertEquals(room2, opens.get("안녕하세요"));
    }

    @Test
    public void tokenRefreshAndReceiversAreReached() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // The manifest must resolve the instance-id action to MyFirebaseInstanceIDService before
        // its token refresh is run.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().get().onTokenRefresh();

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "nickname=" + URLEncoder.encode(b64("미나"), StandardCharsets.UTF_8)));
        // Broadcasts are delivered on the main looper, so it is idled before the stored referrer
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("미나", SuperApplication.getInstance().readAppRefer());
        // This only checks that a RestartReceiver is registered for ACTION_RESTART_SERVICE; no
        // restart broadcast is sent.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(RestartReceiver.ACTION_RESTART_SERVICE)).stream()
                .anyMatch(r -> r instanceof RestartReceiver));
    }

    @Test
    public void sendToALeftRoomIsRefused() {
        openChat();
        // jun leaves the room with chat_out before mina opens the chat, so mina's send is refused
        // with the dialog message checked below.
        call("chat.php", "{\"act\":\"chat_out\",\"uid\":\"" + jun.uid + "\",\"chat_idxs\":[\"" + room + "\"]}");
        loginAs(mina);
        TextChatActivity chat = launch(TextChatActivity.class, chat(jun));
        send(chat, "여보세요");
        assertEquals("상대방이 채팅방을 나가 대화할 수 없습니다.",
                ((TextView) dialogAfter(null).findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void failedMessageIsResent() {
        openChat();
        // An empty token for jun makes the send fail; restoring tok-jun before the resend lets the
        // retry succeed.
        token(jun, "");
        loginAs(mina);
        TextChatActivity chat = launch(TextChatActivity.class, chat(jun));
        send(chat, "여보세요");
        waitFor("failed", () -> status(chat, "여보세요") == TextComment.MSG_FAIL);
        token(jun, "tok-jun");

        ListView list = chat.findViewById(R.id.chattingView);
        TextChatArrayAdapter rows = (TextChatArrayAdapter) list.getAdapter();
        // The resend button lives in the row view the adapter builds for that message's position.
        rows.getView(rows.getPosition(item(chat, "여보세요")), null, list).findViewById(R.id.imgReSend).performClick();
        waitFor("resent", () -> status(chat, "여보세요") == TextComment.MSG_UNREAD);
        assertTrue(pushes(jun).contains("여보세요"));
    }

    // ---------------------------------------------------------------- helpers

    private void token(Store.Member m, String token) {
        // Sets the member's push token on the server; failedMessageIsResent uses it to make
        // delivery fail and then succeed.
        call("member.php", "{\"act\":\"token\",\"uid\":\"" + m.uid + "\",\"token\":\"" + token + "\",\"siteidx\":\"3\"}");
    }

    /** Both sides open the room: Mina asks for it free, Jun pays with the day's attendance hearts. */
    private void openChat() {
        openChat(jun, room);
    }

    private void openChat(Store.Member m, String room) {
        // mina presses open free of charge; the partner then takes attendance and pays with
        // heart_check N.
        call("chat.php", "{\"act\":\"chat_open_press\",\"uid\":\"" + mina.uid + "\",\"chat_idx\":\"" + room + "\",\"siteidx\":\"3\"}");
        attend(m);
        call("chat.php", "{\"act\":\"chat_open_pay\",\"uid\":\"" + m.uid + "\",\"chat_idx\":\"" + room
                + "\",\"heart_check\":\"N\",\"siteidx\":\"3\"}");
    }

    /** The member's room row in the stand-in's chat_list. */
    private JsonObject row(Store.Member m) {
        JsonArray list = call("chat.php", "{\"act\":\"chat_list\",\"uid\":\"" + m.uid + "\",\"siteidx\":\"3\"}").getAsJsonArray("list");
        return list.get(0).getAsJsonObject();
    }

    /** The other member's phone: logged in, with its own (empty) chat history. */
    private void device(Store.Member m) {
        settle();
        // Deleting this database before logging in leaves the next phone with an empty local chat
        // history.
        app.deleteDatabase("happyending");
        loginAs(m);
    }

    /** The messages queued for the member's phone (taken from the queue). */
    private String pushes(Store.Member m) {
        // Matching messages are concatenated, so callers test with contains; pushes for other
        // members are taken too and lost.
        StringBuilder s = new StringBuilder();
        for (Store.Push p : backend.store().takePushes()) {
            if (p.token.equals(m.token)) {
                s.append(p.message);
            }
        }
        return s.toString();
    }

    private Intent request(Store.Member partner) {
        // Same extras the room list would pass: TITLE as nickname(age), plus nickname, room, photo
        // and uid.
        return new Intent(app, ChatRequestActivity.class).putExtra("TITLE", partner.get("nickname") + "(" + partner.age() + ")")
                .putExtra("NICK", partner.get("nickname")).putExtra("ROOM", room).putExtra("PROFILE", partner.photo())
                .putExtra("UID", partner.uid);
    }

    private Intent chat(Store.Member partner) {
        return new Intent(app, TextChatActivity.class).putExtra("ROOM_IDX", room).putExtra("USER_IDX", partner.uid)
                .putExtra("USER_NICK", partner.get("nickname"));
    }

    private void send(TextChatActivity chat, String text) {
        setText(chat, R.id.editTextInput, text);
        click(chat, R.id.btnSend);
    }

    private static TextComment item(TextChatActivity chat, String text) {
        TextChatArrayAdapter rows = (TextChatArrayAdapter) ((ListView) chat.findViewById(R.id.chattingView)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Returns the first row with exactly this text or null, so tests use distinct texts
            // per message.
            if (rows.getItem(i).getComment().equals(text)) {
                return rows.getItem(i);
            }
        }
        return null;
    }

    private static int status(TextChatActivity chat, String text) {
        TextComment c = item(chat, text);
        return c == null ? -1 : c.getMsgStatus();
    }

    private static List<TextComment> pictures(TextChatActivity chat) {
        TextChatArrayAdapter rows = (TextChatArrayAdapter) ((ListView) chat.findViewById(R.id.chattingView)).getAdapter();
        List<TextComment> list = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows with a non-empty picture URL count as pictures; isEmpty is called on every row,
            // so text rows must carry an empty URL rather than null.
            if (!rows.getItem(i).getPictureUrl().isEmpty()) {
                list.add(rows.getItem(i));
            }
        }
        return list;
    }

    /** The room's rows in this phone's local chat history. */
    private List<TextComment> history() {
        try (TextChatDBHelper db = new TextChatDBHelper(app)) {
            // alignType '2' rows are left out and rows are ordered by idx, so the last element is
            // the newest kept message.
            return db.selectComments("SELECT * FROM table_txchat WHERE roomidx='" + room + "' AND alignType!='2' ORDER BY idx");
        }
    }

    private static void click(Dialog d, int id) {
        // Dialog counterpart of click: finds the view by id inside the dialog and performs a
        // click.
        d.findViewById(id).performClick();
    }
}
