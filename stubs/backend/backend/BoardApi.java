/*
 * Stand-in backend (README: stubs/backend): board.php acts notice, faq, man2man_list, man2man_del,
 * man2man_write.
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

public final class BoardApi implements Backend.Api {
    /** 1:1 inquiries per member uid, newest first. */
    public final Map<String, List<JsonObject>> inquiries = new HashMap<>();
    /** Per member uid, the notices and inquiry answers listed so far (keys of noticeKeys, answerKeys). */
    private final Map<String, Set<String>> seen = new HashMap<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        Store.Member m = store.member(Store.str(req, "uid"));
        if (m == null) {
            return Store.reply("M005", Store.error("회원 정보를 찾을 수 없습니다."));
        }
        List<JsonObject> mine = inquiries.computeIfAbsent(m.uid, k -> new ArrayList<>());
        JsonObject res = Store.reply("S000");
        switch (act) {
            case "notice":
                seen.computeIfAbsent(m.uid, k -> new HashSet<>()).addAll(noticeKeys(store));
                res.add("list", store.content.get("notices"));
                return res;
            case "faq":
                res.add("list", store.content.get("faq"));
                return res;
            case "man2man_list":
                seen.computeIfAbsent(m.uid, k -> new HashSet<>()).addAll(answerKeys(m.uid));
                JsonArray list = new JsonArray();
                mine.forEach(list::add);
                res.add("lists", list);
                return res;
            case "man2man_del":
                List<String> idxs = Arrays.asList(Store.str(req, "idxs").split(","));
                mine.removeIf(q -> idxs.contains(q.get("idx").getAsString()));
                return res;
            case "man2man_write":
                String memo = Store.str(req, "memo").trim();
                if (memo.isEmpty()) {
                    return Store.reply("B004", Store.error("문의 내용을 입력해 주세요."));
                }
                JsonObject q = new JsonObject();
                q.addProperty("idx", String.valueOf(store.nextId()));
                q.addProperty("state", "대기");
                q.addProperty("memo", memo.length() > 20 ? memo.substring(0, 20) + "…" : memo);
                q.addProperty("ori_memo", memo);
                q.addProperty("date", Store.now("yyyy-MM-dd HH:mm"));
                q.addProperty("admin_memo", "");
                q.addProperty("admin_date", "");
                mine.add(0, q);
                return res;
            default:
                return null;
        }
    }

    /** member info's notice_event_YN: "Y" while content.json holds a notice the member has not listed since. */
    public String noticeYN(Store.Member m, Store store) {
        return seen.getOrDefault(m.uid, Set.of()).containsAll(noticeKeys(store)) ? "N" : "Y";
    }

    /** member info's man2man_YN: "Y" while an inquiry has an answer (admin_memo) the member has not listed since. */
    public String answerYN(Store.Member m) {
        return seen.getOrDefault(m.uid, Set.of()).containsAll(answerKeys(m.uid)) ? "N" : "Y";
    }

    private static List<String> noticeKeys(Store store) {
        List<String> keys = new ArrayList<>();
        store.content.getAsJsonArray("notices").forEach(n -> keys.add("notice " + n.getAsJsonObject().get("idx").getAsString()));
        return keys;
    }

    private List<String> answerKeys(String uid) {
        List<String> keys = new ArrayList<>();
        for (JsonObject q : inquiries.getOrDefault(uid, List.of())) {
            String answer = q.get("admin_memo").getAsString();
            if (!answer.isEmpty()) {
                keys.add("answer " + q.get("idx").getAsString() + " " + answer);
            }
        }
        return keys;
    }
}
