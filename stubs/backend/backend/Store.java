/*
 * Stand-in backend (README: stubs/backend): the data every path shares, kept in memory — members
 * (sign-up, login, profile, photos, hearts), uploaded files, queued pushes and the admin content of
 * content.json. Each path's own records (likes, chats, questions ...) live in its Api class.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** One member, from the first join step on (joined = join_ok done). */
    public static final class Member {
        public final String uid;
        public String userid = "";
        public String passwd = "";
        public String joinType = "N";
        public String email = "";
        public String token = "";
        public boolean joined;
        public boolean withdrawn;
        public String regdate = now("yyyy-MM-dd HH:mm:ss");
        public int heart;
        public final JsonObject info = new JsonObject();
        public final List<Photo> photos = new ArrayList<>();
        public final JsonObject setup = new JsonObject();
        public String lastAttend = "";
        public final List<JsonObject> alarms = new ArrayList<>();
        /** Heart history lines, newest first (page hearts_<uid>). */
        public final List<String> hearts = new ArrayList<>();

        Member(String uid) {
            this.uid = uid;
            setup.addProperty("dating", "Y");
            setup.addProperty("push", "Y");
            setup.addProperty("chat", "Y");
            setup.addProperty("dating_time", "12:00");
        }

        public String get(String key) {
            return info.has(key) ? info.get(key).getAsString() : "";
        }

        /** URL of the main photo, "" without one. */
        public String photo() {
            for (Photo p : photos) {
                if ("F".equals(p.flag)) {
                    return p.url();
                }
            }
            return photos.isEmpty() ? "" : photos.get(0).url();
        }

        public int age() {
            String b = get("birthday");
            return b.length() < 4 ? 0 : Integer.parseInt(now("yyyy")) - Integer.parseInt(b.substring(0, 4)) + 1;
        }
    }

    public static final class Photo {
        public final int idx;
        public String file;
        public String hash;
        public String flag = "N";
        public String eval = "N";

        Photo(int idx) {
            this.idx = idx;
        }

        public String url() {
            return Backend.BASE + "files/" + file;
        }
    }

    /** A push the real service would deliver: the receiving member's token and the "message" JSON. */
    public static final class Push {
        public final String token;
        public final String message;

        Push(String token, String message) {
            this.token = token;
            this.message = message;
        }
    }

    public final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    public final JsonObject content;
    /** The dating path's records, for member.php's "profile" act; the chat path, for rooms opened elsewhere; the board, for info's new-dots. */
    public DatingApi dating;
    public ChatApi chat;
    public BoardApi board;
    private int nextId = 1000;

    Store() {
        content = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public synchronized int nextId() {
        return ++nextId;
    }

    public synchronized Member newMember() {
        Member m = new Member(String.valueOf(nextId()));
        members.put(m.uid, m);
        return m;
    }

    /** A joined, not withdrawn member with this uid, else null. */
    public synchronized Member member(String uid) {
        Member m = uid == null ? null : members.get(uid);
        return m != null && m.joined && !m.withdrawn ? m : null;
    }

    /** A member in any state (sign-up steps use the temporary uid). */
    public synchronized Member anyMember(String uid) {
        Member m = uid == null ? null : members.get(uid);
        return m != null && !m.withdrawn ? m : null;
    }

    public synchronized Member byUserid(String userid, String joinType) {
        for (Member m : members.values()) {
            if (!m.withdrawn && m.userid.equals(userid) && m.joinType.equals(joinType)) {
                return m;
            }
        }
        return null;
    }

    public synchronized List<Member> joined() {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.joined && !m.withdrawn) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null && content.has("images") && content.getAsJsonObject("images").has(name)) {
            data = java.util.Base64.getDecoder().decode(content.getAsJsonObject("images").get(name).getAsString());
        }
        return data;
    }

    public synchronized String page(String name) {
        Member m = name.startsWith("hearts_") ? members.get(name.substring(7)) : null;
        if (m != null) {
            return "<html><body><h3>하트 내역</h3><p>" + String.join("<br>", m.hearts) + "</p></body></html>";
        }
        JsonObject pages = content.getAsJsonObject("pages");
        return pages.has(name) ? pages.get(name).getAsString() : null;
    }

    /** Queues a push for the member's token (the test or the start hands it to the app's push service). */
    public synchronized void push(Member to, JsonObject message) {
        if (to != null && !to.token.isEmpty()) {
            pushes.add(new Push(to.token, message.toString()));
        }
    }

    public synchronized List<Push> takePushes() {
        List<Push> list = new ArrayList<>(pushes);
        pushes.clear();
        return list;
    }

    /** Records an alarm-list row for the member and queues its ALARM push. */
    public synchronized void alarm(Member to, Member from, String stype, String text, String nextLayer) {
        JsonObject a = new JsonObject();
        a.addProperty("alarm_idx", String.valueOf(nextId()));
        a.addProperty("useridx", from == null ? "" : from.uid);
        a.addProperty("chat_idx", "");
        a.addProperty("nickname", from == null ? "" : from.get("nickname"));
        a.addProperty("stype", stype);
        a.addProperty("like_idx", "");
        a.addProperty("next_layer", nextLayer);
        a.addProperty("msg", text);
        a.addProperty("regdate", now("yyyy-MM-dd HH:mm"));
        to.alarms.add(0, a);
        JsonObject push = new JsonObject();
        push.addProperty("push_type", "ALARM");
        push.addProperty("title", content.getAsJsonObject("app").get("name").getAsString());
        push.addProperty("msg", text);
        push.addProperty("next_layer", nextLayer);
        push(to, push);
    }

    /** Takes n hearts if the member has them. */
    public synchronized boolean spend(Member m, int n) {
        if (m.heart < n) {
            return false;
        }
        m.heart -= n;
        m.hearts.add(0, now("yyyy-MM-dd HH:mm") + " 사용 -" + n);
        return true;
    }

    /** Adds hearts the member earned (attendance, invite, purchase) and notes them in the history. */
    public synchronized void earn(Member m, int n, String why) {
        m.heart += n;
        m.hearts.add(0, now("yyyy-MM-dd HH:mm") + " " + why + " +" + n);
    }

    // ---------------------------------------------------------------- photos (join and member paths)

    /** Stores an uploaded photo: photo_idx "0" adds one, else replaces it; the MD5 must match. */
    public synchronized JsonObject upload(boolean join, String uid, String photoIdx, String hash, byte[] data) {
        Member m = join ? anyMember(uid) : member(uid);
        if (m == null || data == null || data.length == 0) {
            return reply("M005");
        }
        if (hash == null || !hash.equalsIgnoreCase(md5(data))) {
            return reply("I003");
        }
        Photo p = null;
        for (Photo x : m.photos) {
            if (String.valueOf(x.idx).equals(photoIdx)) {
                p = x;
            }
        }
        if (p == null) {
            if (m.photos.size() >= 6) {
                return reply("I004");
            }
            p = new Photo(nextId());
            m.photos.add(p);
        }
        p.file = "p" + p.idx + "_" + nextId() + ".jpg";
        p.hash = md5(data);
        p.eval = join ? "N" : "Y";
        files.put(p.file, data);
        if (m.photos.size() == 1) {
            p.flag = "F";
        }
        return reply("S000");
    }

    /** The photos reply of photo_info / photo_set. */
    public synchronized JsonObject photos(Member m, boolean withEval) {
        JsonObject res = reply("S000");
        JsonArray arr = new JsonArray();
        for (Photo p : m.photos) {
            JsonObject o = new JsonObject();
            o.addProperty("idx", String.valueOf(p.idx));
            o.addProperty("url", p.url());
            o.addProperty("flag", p.flag);
            o.addProperty("image_hash", p.hash);
            if (withEval) {
                o.addProperty("eval", p.eval);
            }
            arr.add(o);
        }
        res.add("photos", arr);
        return res;
    }

    /** photo_set: type "F" makes the photo the main one, "D" deletes it (not the main one). */
    public synchronized JsonObject photoSet(Member m, String type, String idx, boolean withEval) {
        Photo p = null;
        for (Photo x : m.photos) {
            if (String.valueOf(x.idx).equals(idx)) {
                p = x;
            }
        }
        if (p == null) {
            return reply("I003", error("사진을 찾을 수 없습니다."));
        }
        if ("F".equals(type)) {
            for (Photo x : m.photos) {
                x.flag = "N";
            }
            p.flag = "F";
        } else if ("D".equals(type)) {
            if ("F".equals(p.flag)) {
                return reply("I004", error("대표 사진은 삭제할 수 없습니다."));
            }
            m.photos.remove(p);
            files.remove(p.file);
        }
        return photos(m, withEval);
    }

    // ---------------------------------------------------------------- reply helpers

    public static JsonObject reply(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("return_code", code);
        return o;
    }

    public static JsonObject reply(String code, JsonObject msg) {
        JsonObject o = reply(code);
        o.add("msg", msg);
        return o;
    }

    /** A toast message (msg_type "error"). */
    public static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("msg_type", "error");
        o.addProperty("desc1", text);
        o.addProperty("next_layer", "0");
        return o;
    }

    /** A dialog message: one OK button, or Yes/No when twoButtons. */
    public static JsonObject dialog(String type, String title, String text, boolean twoButtons) {
        JsonObject o = new JsonObject();
        o.addProperty("msg_type", type);
        o.addProperty("button_type", twoButtons ? "2" : "1");
        o.addProperty("title", title);
        o.addProperty("desc1", text);
        o.addProperty("yes", twoButtons ? "예" : "확인");
        o.addProperty("no", "아니오");
        // the app keeps the last next_layer it saw: every message names its own
        o.addProperty("next_layer", "0");
        return o;
    }

    /** The CHECK step's confirmation: Yes sends the paid step. */
    public static JsonObject confirm(String what, int price) {
        return dialog("confirm", "하트 사용", what + "에 하트 " + price + "개가 사용됩니다. 진행하시겠습니까?", true);
    }

    /** The refusal when a paid step finds too few hearts: Yes opens the store. */
    public static JsonObject heartLack(int price) {
        JsonObject o = dialog("heart_lack", "하트 부족", "하트가 부족합니다. (필요: " + price + "개)", true);
        o.addProperty("next_layer", "6");
        return o;
    }

    public static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
