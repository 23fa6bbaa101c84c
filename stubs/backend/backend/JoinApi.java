/*
 * Stand-in backend (README: stubs/backend): join.php acts idcheck, nickname, join_desc, member_info_join,
 * photo_info, photo_set, join_ok and the https acts normal_join_s, kakao_join_s, facebook_join_s,
 * find_info, ask.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class JoinApi implements Backend.Api {
    static final String[] FIELDS = {"nickname", "birthday", "job", "height", "blood", "sex", "style", "addr",
            "religion", "body", "drink", "smoking"};
    public final List<JsonObject> asks = new ArrayList<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        switch (act) {
            case "idcheck":
                return store.byUserid(Store.str(req, "userid"), "N") != null
                        ? Store.reply("M003", Store.error("이미 사용 중인 아이디입니다.")) : Store.reply("S000");
            case "nickname":
                return nicknameTaken(store, Store.str(req, "nickname"), Store.str(req, "tmp_uid"))
                        ? Store.reply("M004", Store.error("이미 사용 중인 닉네임입니다.")) : Store.reply("S000");
            case "normal_join_s":
                return join(req, store, "N");
            case "kakao_join_s":
                return join(req, store, "K");
            case "facebook_join_s":
                return join(req, store, "F");
            case "find_info":
                return findInfo(req);
            case "ask":
                return ask(req, store);
            default:
                break;
        }
        Store.Member m = store.anyMember(Store.str(req, "tmp_uid"));
        if (m == null) {
            return Store.reply("M005", Store.error("회원 정보를 찾을 수 없습니다."));
        }
        switch (act) {
            case "join_desc":
                JsonObject res = options(store);
                if (m.info.has("nickname")) {
                    JsonObject my = new JsonObject();
                    for (String k : FIELDS) {
                        my.addProperty(k, m.get(k));
                    }
                    res.add("myinfo", my);
                }
                return res;
            case "member_info_join":
                if (nicknameTaken(store, Store.str(req, "nickname"), m.uid)) {
                    return Store.reply("M004", Store.error("이미 사용 중인 닉네임입니다."));
                }
                for (String k : FIELDS) {
                    m.info.addProperty(k, Store.str(req, k));
                }
                JsonObject ok = Store.reply("S000");
                ok.addProperty("tmp_uid", m.uid);
                return ok;
            case "photo_info":
                return store.photos(m, false);
            case "photo_set":
                return store.photoSet(m, Store.str(req, "type"), Store.str(req, "photo_idx"), false);
            case "join_ok":
                if (m.photos.isEmpty()) {
                    return Store.reply("I001", Store.error("대표 사진을 등록해 주세요."));
                }
                if (!m.joined) {
                    m.joined = true;
                    m.regdate = Store.now("yyyy-MM-dd HH:mm:ss");
                }
                JsonObject done = Store.reply("S000", Store.dialog("notice", "가입 완료",
                        m.get("nickname") + "님, 가입을 환영합니다!", false));
                done.addProperty("uid", m.uid);
                return done;
            default:
                return null;
        }
    }

    /** The profile option lists of join_desc (my_profile narrows "body" to one sex). */
    static JsonObject options(Store store) {
        JsonObject res = Store.reply("S000");
        for (Map.Entry<String, JsonElement> e : store.content.getAsJsonObject("options").entrySet()) {
            res.add(e.getKey(), e.getValue());
        }
        return res;
    }

    static boolean nicknameTaken(Store store, String nickname, String exceptUid) {
        for (Store.Member o : store.members.values()) {
            if (!o.withdrawn && !o.uid.equals(exceptUid) && o.get("nickname").equals(nickname)) {
                return true;
            }
        }
        return false;
    }

    static String b64(JsonObject req, String key) {
        try {
            return new String(Base64.getDecoder().decode(Store.str(req, key)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JsonObject join(JsonObject req, Store store, String type) {
        String userid = b64(req, "userid");
        if (userid.isEmpty()) {
            return Store.reply("M003", Store.error("아이디를 확인해 주세요."));
        }
        Store.Member m = store.byUserid(userid, type);
        if (m != null && (m.joined || type.equals("N"))) {
            return Store.reply(type.equals("N") ? "M003" : "M006",
                    Store.error(type.equals("N") ? "이미 사용 중인 아이디입니다." : "이미 가입된 계정입니다. 로그인해 주세요."));
        }
        if (m == null) {
            m = store.newMember();
            m.userid = userid;
            m.joinType = type;
        }
        if (type.equals("N")) {
            m.passwd = b64(req, "passwd");
            m.email = isEmail(userid) ? userid : "";
        }
        m.token = Store.str(req, "token");
        JsonObject res = Store.reply("S000");
        res.addProperty("tmp_uid", m.uid);
        return res;
    }

    /** Account finding is answered by e-mail: a well-formed address is stored with the device, as an inquiry is. */
    private JsonObject findInfo(JsonObject req) {
        String email = Store.str(req, "email").trim();
        if (email.isEmpty()) {
            return Store.reply("M008");
        }
        if (!isEmail(email)) {
            return Store.reply("M007");
        }
        JsonObject a = new JsonObject();
        a.addProperty("type", "find_info");
        a.addProperty("email", email);
        a.addProperty("deviceid", Store.str(req, "deviceid"));
        a.addProperty("date", Store.now("yyyy-MM-dd HH:mm"));
        asks.add(a);
        return Store.reply("S000");
    }

    private JsonObject ask(JsonObject req, Store store) {
        String email = Store.str(req, "email").trim();
        String text = Store.str(req, "msg").trim();
        JsonObject res = Store.reply("M007");
        if (!isEmail(email)) {
            res.addProperty("msg", "이메일 주소를 확인해 주세요.");
            return res;
        }
        if (text.isEmpty()) {
            res.addProperty("msg", "문의 내용을 입력해 주세요.");
            return res;
        }
        JsonObject a = new JsonObject();
        for (String k : new String[] {"tmp_uid", "deviceid", "type", "email", "msg"}) {
            a.addProperty(k, Store.str(req, k));
        }
        a.addProperty("date", Store.now("yyyy-MM-dd HH:mm"));
        asks.add(a);
        Store.Member m = store.anyMember(Store.str(req, "tmp_uid"));
        if (m != null) {
            m.email = email;
        }
        return Store.reply("S000");
    }
}
