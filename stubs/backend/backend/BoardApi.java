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
import java.util.List;
import java.util.Map;

public final class BoardApi implements Backend.Api {
    /** 1:1 inquiries per member uid, newest first. */
    public final Map<String, List<JsonObject>> inquiries = new HashMap<>();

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
                res.add("list", store.content.get("notices"));
                return res;
            case "faq":
                res.add("list", store.content.get("faq"));
                return res;
            case "man2man_list":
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
}
