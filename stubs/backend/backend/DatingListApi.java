/*
 * Stand-in backend (README: stubs/backend): datinglist.php acts lists, list_del, mehigh_pay (the
 * member's likes, high ratings and visitors, read from DatingApi's records).
 */
package backend;

import backend.Store.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DatingListApi implements Backend.Api {
    private static final int PAGE = 10, MEHIGH = 5;
    private static final List<String> TYPES = Arrays.asList("ilike", "melike", "ihigh", "mehigh", "visitor");
    private static final String[] KEYS = {"ilike_list", "melike_list", "ihigh_lists", "mehigh_lists", "visitor"};
    /** "me:type:uid" rows the member deleted. */
    private final Set<String> hidden = new HashSet<>();
    /** "me:uid" mehigh cards the member paid to reveal. */
    private final Set<String> revealed = new HashSet<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        if (!"lists".equals(act) && !"list_del".equals(act) && !"mehigh_pay".equals(act)) {
            return null;
        }
        Member me = store.member(Store.str(req, "uid"));
        if (me == null) {
            return DatingApi.fail("M005", "회원 정보를 찾을 수 없습니다.");
        }
        DatingApi d = store.dating;
        String type = Store.str(req, "type");
        String uid = Store.str(req, "receive_useridx");
        if ("lists".equals(act)) {
            JsonObject res = DatingApi.ok(me, null);
            if (type.isEmpty()) {
                for (int i = 0; i < KEYS.length; i++) {
                    res.add(KEYS[i], section(me, TYPES.get(i), 0, store));
                }
                res.addProperty("visitor_show", "Y");
            } else if (TYPES.contains(type)) {
                res.add(KEYS[TYPES.indexOf(type)], section(me, type, DatingApi.num(req, "cur"), store));
            } else {
                return DatingApi.fail("B002", "알 수 없는 목록입니다.");
            }
            return res;
        }
        if ("list_del".equals(act)) {
            if (!type.isEmpty()) {
                hidden.add(me.uid + ":" + type + ":" + uid);
            }
            for (String t : TYPES) {
                if (req.has(t) && req.get(t).isJsonArray()) {
                    for (JsonElement e : req.getAsJsonArray(t)) {
                        hidden.add(me.uid + ":" + t + ":" + e.getAsString());
                    }
                }
            }
            return DatingApi.ok(me, Store.error("삭제되었습니다."));
        }
        Member to = store.member(uid);
        if (to == null || d.score(to.uid, me.uid) < 4) {
            return DatingApi.fail("B002", "열어볼 수 없는 카드입니다.");
        }
        if (revealed.contains(me.uid + ":" + to.uid)) {
            return DatingApi.ok(me, null);
        }
        if ("Y".equals(Store.str(req, "heart_check"))) {
            return DatingApi.ask(me, "높은 점수를 준 회원 확인", MEHIGH);
        }
        if (!store.spend(me, MEHIGH)) {
            return DatingApi.lack(me, MEHIGH);
        }
        revealed.add(me.uid + ":" + to.uid);
        return DatingApi.ok(me, null);
    }

    /** One section, newest first, the page from cur on. */
    private JsonObject section(Member me, String type, int cur, Store store) {
        DatingApi d = store.dating;
        List<JsonObject> rows = new ArrayList<>();
        boolean like = type.endsWith("like");
        int n = like ? d.likes.size() : "visitor".equals(type) ? d.visits.size() : d.ratings.size();
        for (int i = n - 1; i >= 0; i--) {
            String from, to, state = "", regdate, idx = "";
            if (like) {
                DatingApi.Like l = d.likes.get(i);
                from = l.from;
                to = l.to;
                state = l.state;
                regdate = l.regdate;
                idx = l.idx;
            } else {
                DatingApi.Mark r = ("visitor".equals(type) ? d.visits : d.ratings).get(i);
                if (r.score > 0 && r.score < 4) {
                    continue;
                }
                from = r.from;
                to = r.to;
                regdate = r.regdate;
            }
            boolean mine = type.startsWith("i");
            Member m = store.member(mine ? to : from);
            if (!me.uid.equals(mine ? from : to) || m == null || hidden.contains(me.uid + ":" + type + ":" + m.uid)) {
                continue;
            }
            JsonObject u;
            if (like) {
                u = d.user(me, m, store);
                u.addProperty("dating_idx", idx);
                u.addProperty("maching_state", "Y".equals(state) ? "연결성공" : "N".equals(state) ? "연결실패" : mine ? "진행중" : "프로필 확인");
                u.addProperty("date", regdate);
                u.addProperty("d-day", "");
            } else {
                u = new JsonObject();
                u.addProperty("useridx", m.uid);
                boolean open = "visitor".equals(type) || ("mehigh".equals(type) ? revealed.contains(me.uid + ":" + m.uid) : d.opened(me.uid, m.uid));
                u.addProperty("open", open ? "Y" : "N");
                u.addProperty("photo", m.photo());
                u.addProperty("nickname", m.get("nickname"));
                u.addProperty("d-day", regdate.substring(5, 10).replace('-', '.'));
                u.addProperty("regdate", regdate);
            }
            u.addProperty("state", "1");
            rows.add(u);
        }
        JsonArray users = new JsonArray();
        int from = Math.max(0, Math.min(cur, rows.size()));
        for (JsonObject u : rows.subList(from, Math.min(from + PAGE, rows.size()))) {
            users.add(u);
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        o.addProperty("total", rows.size());
        return o;
    }
}
