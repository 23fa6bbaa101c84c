/*
 * Stand-in backend (README: stubs/backend): first.php acts first_user, first_action (charm ratings,
 * kept with the dating records of DatingApi).
 */
package backend;

import backend.Store.Member;
import backend.Store.Photo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

public final class FirstApi implements Backend.Api {

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        if (!"first_user".equals(act) && !"first_action".equals(act)) {
            return null;
        }
        Member me = store.member(Store.str(req, "uid"));
        if (me == null) {
            return DatingApi.fail("M005", "회원 정보를 찾을 수 없습니다.");
        }
        DatingApi d = store.dating;
        if ("first_user".equals(act)) {
            for (Member m : d.candidates(me, store, false)) {
                if (d.score(me.uid, m.uid) == 0) {
                    JsonObject res = DatingApi.ok(me, null);
                    res.addProperty("receive_useridx", m.uid);
                    res.addProperty("group", "1");
                    res.addProperty("nickname", m.get("nickname"));
                    res.addProperty("addr", DatingApi.opt(store, m, "addr", m.get("addr")));
                    res.addProperty("age", String.valueOf(m.age()));
                    res.addProperty("job", m.get("job"));
                    res.addProperty("height", m.get("height"));
                    res.addProperty("body", DatingApi.opt(store, m, "body", m.get("body")));
                    res.addProperty("blood", m.get("blood"));
                    JsonArray photos = new JsonArray();
                    for (Photo p : m.photos) {
                        JsonObject o = new JsonObject();
                        o.addProperty("idx", String.valueOf(p.idx));
                        o.addProperty("photo", p.url());
                        o.addProperty("flag", p.flag);
                        photos.add(o);
                    }
                    res.add("photos", photos);
                    return res;
                }
            }
            JsonObject res = Store.reply("S001");
            res.addProperty("heart", String.valueOf(me.heart));
            res.addProperty("last_title", "매력 평가 완료");
            res.addProperty("last_time", String.valueOf(DatingApi.remain()));
            res.addProperty("last_msg", "지금은 평가할 회원이 없습니다. 새로운 회원을 기다려 주세요.");
            return res;
        }
        Member to = store.member(Store.str(req, "receive_useridx"));
        int score = DatingApi.num(req, "score");
        if (to == null || to == me || score < 1 || score > 5) {
            return DatingApi.fail("B002", "평가할 수 없는 회원입니다.");
        }
        if (d.score(me.uid, to.uid) > 0) {
            return DatingApi.fail("B002", "이미 평가한 회원입니다.");
        }
        d.ratings.add(new DatingApi.Mark(me.uid, to.uid, score));
        double avg = d.avg(to.uid);
        JsonObject res = DatingApi.ok(me, null);
        res.addProperty("first_score", String.valueOf(score));
        res.addProperty("first_avg", String.format(Locale.ROOT, "%.1f", avg / 5));
        res.addProperty("first_msg", to.get("nickname") + "님의 평균 매력 점수는 " + String.format(Locale.ROOT, "%.1f", avg) + "점입니다.");
        return res;
    }
}
