/*
 * Stand-in backend (README: stubs/backend): member.php acts login_s, token, info, profile_recheck,
 * modify_setup, photo_info, photo_set, my_score, alarm, alarm_del, heart_list, setup, modify_passwd,
 * invite_friend, invite_info, free_heart, my_profile, modify_profile_pay, modify_profile, report_info,
 * report, member_withdraw; "profile" is answered by the dating path.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MemberApi implements Backend.Api {
    static final int UNLOCK_PRICE = 20;
    static final List<String> LOCKED = Arrays.asList("nickname", "birthday", "height");
    static final List<String> OPEN = Arrays.asList("job", "addr", "blood", "religion", "body", "smoking", "drink", "style");
    private final Map<String, Set<String>> unlocked = new HashMap<>();
    private final Map<String, String> invited = new HashMap<>();
    private final Map<String, Integer> alarmsSeen = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        if (act.equals("login_s")) {
            return login(req, store);
        }
        if (act.equals("profile")) {
            return store.dating.profile(req, store);
        }
        Store.Member m = store.member(Store.str(req, "uid"));
        if (m == null) {
            return Store.reply("M005", Store.error("회원 정보를 찾을 수 없습니다."));
        }
        JsonObject res = Store.reply("S000");
        switch (act) {
            case "token":
                m.token = Store.str(req, "token");
                return res;
            case "info":
                res.addProperty("sex", m.get("sex"));
                res.addProperty("photo", m.photo());
                res.addProperty("alarm_YN", m.alarms.size() > alarmsSeen.getOrDefault(m.uid, 0) ? "Y" : "N");
                for (String k : new String[] {"heart_charge_YN", "free_charge_YN"}) {
                    res.addProperty(k, "N");
                }
                res.addProperty("notice_event_YN", store.board.noticeYN(m, store));
                res.addProperty("man2man_YN", store.board.answerYN(m));
                res.addProperty("nickname", m.get("nickname"));
                res.addProperty("age", String.valueOf(m.age()));
                res.addProperty("heart", String.valueOf(m.heart));
                return res;
            case "profile_recheck":
                for (Store.Photo p : m.photos) {
                    p.eval = "N";
                }
                return res;
            case "modify_setup":
                if (m.setup.has(Store.str(req, "type"))) {
                    m.setup.addProperty(Store.str(req, "type"), Store.str(req, "value"));
                }
                return res;
            case "photo_info":
                return store.photos(m, true);
            case "photo_set":
                return store.photoSet(m, Store.str(req, "type"), Store.str(req, "photo_idx"), true);
            case "my_score":
                int[] sc = store.dating.scores(m.uid);
                int total = 0;
                int sum = 0;
                StringBuilder pairs = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    total += sc[i];
                    sum += sc[i] * (i + 1);
                    pairs.append(i == 0 ? "" : ",").append(i + 1).append(':').append(sc[i]);
                }
                res.addProperty("first", total == 0 ? "0.0" : String.format("%.1f", sum / (double) total));
                res.addProperty("total", String.valueOf(total));
                res.addProperty("scores", pairs.toString());
                return res;
            case "alarm":
                JsonArray list = new JsonArray();
                m.alarms.forEach(list::add);
                alarmsSeen.put(m.uid, m.alarms.size());
                res.add("list", list);
                return res;
            case "alarm_del":
                List<String> idxs = Arrays.asList(Store.str(req, "idxs").split(","));
                m.alarms.removeIf(a -> idxs.contains(a.get("alarm_idx").getAsString()));
                alarmsSeen.put(m.uid, m.alarms.size());
                return res;
            case "heart_list":
                res.addProperty("url", Backend.BASE + "page/hearts_" + m.uid);
                return res;
            case "setup":
                m.setup.entrySet().forEach(e -> res.add(e.getKey(), e.getValue()));
                res.addProperty("passwd_flag", m.joinType.equals("N") ? "Y" : "N");
                return res;
            case "modify_passwd":
                return modifyPasswd(m, Store.str(req, "old_passwd"), Store.str(req, "new_passwd"));
            case "invite_friend":
                String today = Store.now("yyyy-MM-dd");
                if (today.equals(invited.get(m.uid))) {
                    res.add("msg", Store.error("친구 초대 보상은 하루에 한 번 받을 수 있습니다."));
                } else {
                    int n = store.content.get("invite_heart").getAsInt();
                    invited.put(m.uid, today);
                    store.earn(m, n, "친구 초대");
                    res.add("msg", Store.dialog("notice", "친구 초대", "친구 초대 보상으로 하트 " + n + "개가 지급되었습니다.", false));
                }
                res.addProperty("heart", String.valueOf(m.heart));
                return res;
            case "invite_info":
                store.content.getAsJsonObject("invite").entrySet().forEach(e -> res.add(e.getKey(), e.getValue()));
                return res;
            case "free_heart":
                res.add("list", store.content.get("free_heart"));
                return res;
            case "my_profile":
                return myProfile(m, store);
            case "modify_profile_pay":
                return unlock(m, Store.str(req, "type"), Store.str(req, "heart_check"), store);
            case "modify_profile":
                return modifyProfile(m, Store.str(req, "type"), Store.str(req, "value").trim(), store);
            case "report_info":
                return res;
            case "report":
                if (store.anyMember(Store.str(req, "receive_useridx")) == null) {
                    return Store.reply("M005", Store.error("신고할 회원을 찾을 수 없습니다."));
                }
                JsonObject r = new JsonObject();
                r.addProperty("uid", m.uid);
                for (String k : new String[] {"receive_useridx", "type", "msg"}) {
                    r.addProperty(k, Store.str(req, k));
                }
                r.addProperty("date", Store.now("yyyy-MM-dd HH:mm"));
                reports.add(r);
                res.add("msg", Store.error("신고가 접수되었습니다."));
                return res;
            case "member_withdraw":
                m.withdrawn = true;
                return res;
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject req, Store store) {
        String type = Store.str(req, "join_type");
        Store.Member m = store.byUserid(JoinApi.b64(req, "userid"), type);
        JsonObject res;
        if (m == null) {
            res = Store.reply("M005", Store.error("가입 정보가 없습니다. 회원가입을 진행해 주세요."));
        } else if (type.equals("N") && !m.passwd.equals(JoinApi.b64(req, "passwd"))) {
            res = Store.reply("M002", Store.error("비밀번호가 틀렸습니다."));
            m = null;
        } else if (!m.joined) {
            res = Store.reply("M001", Store.error("회원가입을 마저 진행해 주세요."));
        } else {
            res = Store.reply("S000");
        }
        res.addProperty("uid", m == null ? "" : m.uid);
        res.addProperty("regdate", m == null || !m.joined ? "" : m.regdate);
        return res;
    }

    private JsonObject modifyPasswd(Store.Member m, String old, String neu) {
        String fail = !m.joinType.equals("N") ? "소셜 계정은 비밀번호를 변경할 수 없습니다."
                : !m.passwd.equals(old) ? "현재 비밀번호가 틀렸습니다."
                : neu.length() < 4 ? "새 비밀번호는 4자 이상 입력해 주세요." : null;
        if (fail != null) {
            return Store.reply("M002", Store.error(fail));
        }
        m.passwd = neu;
        JsonObject res = Store.reply("S000", Store.dialog("notice", "비밀번호 변경", "변경 되었습니다.", false));
        res.addProperty("uid", m.uid);
        return res;
    }

    private JsonObject myProfile(Store.Member m, Store store) {
        JsonObject res = JoinApi.options(store);
        res.add("body", res.getAsJsonObject("body").get(m.get("sex").equals("M") ? "male" : "female"));
        JsonObject my = new JsonObject();
        for (String k : new String[] {"sex", "job", "addr", "blood", "religion", "body", "smoking", "drink", "style"}) {
            my.addProperty(k, m.get(k));
        }
        Set<String> open = unlocked.getOrDefault(m.uid, Set.of());
        for (String k : LOCKED) {
            JsonObject o = new JsonObject();
            o.addProperty("lock", open.contains(k) ? "N" : "Y");
            o.addProperty(k, m.get(k));
            my.add(k, o);
        }
        res.add("myinfo", my);
        return res;
    }

    private JsonObject unlock(Store.Member m, String type, String check, Store store) {
        if (!LOCKED.contains(type)) {
            return Store.reply("M010", Store.error("변경할 수 없는 항목입니다."));
        }
        Set<String> open = unlocked.computeIfAbsent(m.uid, k -> new HashSet<>());
        JsonObject res;
        if (open.contains(type)) {
            res = Store.reply("S000");
        } else if (check.equals("Y")) {
            res = Store.reply("S000", m.heart < UNLOCK_PRICE ? Store.heartLack(UNLOCK_PRICE) : Store.confirm("프로필 수정", UNLOCK_PRICE));
        } else if (store.spend(m, UNLOCK_PRICE)) {
            open.add(type);
            res = Store.reply("S000");
        } else {
            res = Store.reply("B001", Store.heartLack(UNLOCK_PRICE));
        }
        res.addProperty("heart", String.valueOf(m.heart));
        return res;
    }

    private JsonObject modifyProfile(Store.Member m, String type, String value, Store store) {
        String fail = !LOCKED.contains(type) && !OPEN.contains(type) ? "변경할 수 없는 항목입니다."
                : LOCKED.contains(type) && !unlocked.getOrDefault(m.uid, Set.of()).contains(type) ? "잠긴 항목입니다."
                : value.isEmpty() ? "값을 입력해 주세요."
                : type.equals("nickname") && JoinApi.nicknameTaken(store, value, m.uid) ? "이미 사용 중인 닉네임입니다." : null;
        if (fail != null) {
            return Store.reply("M010", Store.error(fail));
        }
        m.info.addProperty(type, value);
        return Store.reply("S000");
    }
}
