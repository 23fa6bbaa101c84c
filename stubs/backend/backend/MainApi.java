/*
 * Stand-in backend (README: stubs/backend): main.php act check_ok (type attend: the daily attendance hearts).
 */
package backend;

import com.google.gson.JsonObject;

public final class MainApi implements Backend.Api {

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        if (!act.equals("check_ok")) {
            return null;
        }
        Store.Member m = store.member(Store.str(req, "uid"));
        if (m == null) {
            return Store.reply("M005", Store.error("회원 정보를 찾을 수 없습니다."));
        }
        String today = Store.now("yyyy-MM-dd");
        if (Store.str(req, "type").equals("attend") && !today.equals(m.lastAttend)) {
            m.lastAttend = today;
            store.earn(m, store.content.get("attend_heart").getAsInt(), "출석 체크");
        }
        JsonObject res = Store.reply("S000");
        res.addProperty("heart", String.valueOf(m.heart));
        return res;
    }
}
