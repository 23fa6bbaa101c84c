/*
 * Stand-in backend (README: stubs/backend): qna.php acts qna_list, qna_view, hint_pay, qna_pay, qna_write,
 * qna_self_list, qna_self_view, qna_self_del, qna_in_list, qna_in_del. Replaces the server's Q&A board:
 * members post a question with its answer, others pay to answer it (and for a hint).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QnaApi implements Backend.Api {
    static final int HINT_PRICE = 5;
    static final int ANSWER_PRICE = 5;
    static final int WRITE_PRICE = 10;

    /** status: "O" shown, "E" ended, "N" deleted. answers: uid -> the member's last answer. */
    private static final class Question {
        final String idx;
        final Store.Member asker;
        final String question;
        final String answer;
        String status = "O";
        final Map<String, String> answers = new LinkedHashMap<>();
        final Set<String> hints = new HashSet<>();
        final Set<String> hidden = new HashSet<>();

        Question(String idx, Store.Member asker, String question, String answer) {
            this.idx = idx;
            this.asker = asker;
            this.question = question;
            this.answer = answer.trim();
        }

        boolean right(String uid) {
            String a = answers.get(uid);
            return a != null && a.trim().equalsIgnoreCase(answer);
        }

        int rights() {
            int n = 0;
            for (String uid : answers.keySet()) {
                n += right(uid) ? 1 : 0;
            }
            return n;
        }

        String hint() {
            return "첫 글자: " + answer.charAt(0) + " (" + answer.length() + "글자)";
        }
    }

    private final List<Question> questions = new ArrayList<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        Store.Member me = store.member(Store.str(req, "uid"));
        if (me == null) {
            return Store.reply("M005", Store.error("회원 정보가 없습니다."));
        }
        boolean check = "Y".equals(Store.str(req, "heart_check"));
        switch (act) {
            case "qna_list": return list(me, "addr".equals(Store.str(req, "addr")), store);
            case "qna_view": return view(me, find(req), store);
            case "hint_pay": return hint(me, find(req), check, store);
            case "qna_pay": return answer(me, find(req), Store.str(req, "answer"), check, store);
            case "qna_write": return write(me, Store.str(req, "question").trim(), Store.str(req, "answer").trim(), check, store);
            case "qna_self_list": return selfList(me);
            case "qna_self_view": return selfView(me, find(req), store);
            case "qna_self_del":
            case "qna_in_del":
                for (JsonElement e : req.has("question_idx") ? req.getAsJsonArray("question_idx") : new JsonArray()) {
                    Question q = find(e.getAsString());
                    if (q == null) {
                        continue;
                    }
                    if (act.equals("qna_in_del")) {
                        q.hidden.add(me.uid);
                    } else if (q.asker == me) {
                        q.status = "end".equals(Store.str(req, "type")) ? "E" : "N";
                    }
                }
                return heart(Store.reply("S000"), me);
            case "qna_in_list": return inList(me, store);
            default: return null;
        }
    }

    private Question find(JsonObject req) {
        return find(Store.str(req, "question_idx"));
    }

    private Question find(String idx) {
        for (Question q : questions) {
            if (q.idx.equals(idx) && !"N".equals(q.status)) {
                return q;
            }
        }
        return null;
    }

    private static JsonObject heart(JsonObject res, Store.Member m) {
        res.addProperty("heart", String.valueOf(m.heart));
        return res;
    }

    private static JsonObject missing(Store.Member me) {
        return heart(Store.reply("C001", Store.error("질문을 찾을 수 없습니다.")), me);
    }

    /** The asker's card fields of the list rows. */
    private static JsonObject row(Question q, Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("question_idx", q.idx);
        o.addProperty("useridx", q.asker.uid);
        o.addProperty("question", q.question);
        o.addProperty("total_count", String.valueOf(q.answers.size()));
        o.addProperty("right_count", String.valueOf(q.rights()));
        o.addProperty("nickname", q.asker.get("nickname"));
        o.addProperty("addr", DatingApi.opt(store, q.asker, "addr", q.asker.get("addr")));
        o.addProperty("age", String.valueOf(q.asker.age()));
        o.addProperty("photo", q.asker.photo());
        return o;
    }

    private JsonObject list(Store.Member me, boolean region, Store store) {
        JsonArray arr = new JsonArray();
        for (Question q : questions) {
            if ("O".equals(q.status) && q.asker != me && store.member(q.asker.uid) != null
                    && (!region || q.asker.get("addr").equals(me.get("addr")))) {
                arr.add(row(q, store));
            }
        }
        JsonObject res = Store.reply("S000");
        if (store.content.has("qna_write_memo")) {
            res.add("write_memo", store.content.get("qna_write_memo"));
        }
        res.add("list", arr);
        return res;
    }

    private JsonObject view(Store.Member me, Question q, Store store) {
        if (q == null) {
            return missing(me);
        }
        JsonObject res = heart(Store.reply("S000"), me);
        boolean right = q.right(me.uid);
        boolean hint = q.hints.contains(me.uid);
        res.addProperty("right_answer", right ? q.answer : "");
        res.addProperty("question", q.question);
        res.addProperty("total_count", String.valueOf(q.answers.size()));
        res.addProperty("right_count", String.valueOf(q.rights()));
        res.addProperty("hint", hint ? q.hint() : "");
        res.addProperty("hint_YN", hint ? "Y" : "N");
        res.addProperty("right_YN", right ? "Y" : "N");
        Store.Member a = q.asker;
        JsonObject o = new JsonObject();
        o.addProperty("nickname", a.get("nickname"));
        o.addProperty("useridx", a.uid);
        o.addProperty("photo", a.photo());
        o.addProperty("body", DatingApi.opt(store, a, "body", a.get("body")));
        o.addProperty("addr", DatingApi.opt(store, a, "addr", a.get("addr")));
        o.addProperty("blood", a.get("blood"));
        o.addProperty("age", String.valueOf(a.age()));
        res.add("questioner", o);
        return res;
    }

    private JsonObject hint(Store.Member me, Question q, boolean check, Store store) {
        if (q == null) {
            return missing(me);
        }
        JsonObject res = heart(Store.reply("S000"), me);
        if (q.hints.contains(me.uid)) {
            if (!check) {
                res.addProperty("hint", q.hint());
            }
            return res;
        }
        if (check) {
            res.add("msg", me.heart < HINT_PRICE ? Store.heartLack(HINT_PRICE) : Store.confirm("힌트 보기", HINT_PRICE));
            return res;
        }
        if (!store.spend(me, HINT_PRICE)) {
            return heart(Store.reply("B001", Store.heartLack(HINT_PRICE)), me);
        }
        q.hints.add(me.uid);
        res.addProperty("hint", q.hint());
        return heart(res, me);
    }

    private JsonObject answer(Store.Member me, Question q, String raw, boolean check, Store store) {
        if (q == null) {
            return missing(me);
        }
        String text;
        try {
            text = URLDecoder.decode(raw, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            text = raw.trim();
        }
        JsonObject res = heart(Store.reply("S000"), me);
        if (q.right(me.uid)) {
            return res;
        }
        if (q.asker == me || !"O".equals(q.status) || text.isEmpty()) {
            return heart(Store.reply("C002", Store.error(q.asker == me ? "내 질문에는 답할 수 없습니다."
                    : text.isEmpty() ? "답을 입력해 주세요." : "종료된 질문입니다.")), me);
        }
        if (check) {
            res.add("msg", me.heart < ANSWER_PRICE ? Store.heartLack(ANSWER_PRICE) : Store.confirm("답변 제출", ANSWER_PRICE));
            return res;
        }
        if (!store.spend(me, ANSWER_PRICE)) {
            return heart(Store.reply("B001", Store.heartLack(ANSWER_PRICE)), me);
        }
        q.answers.put(me.uid, text);
        q.hidden.remove(me.uid);
        JsonObject msg;
        if (q.right(me.uid)) {
            msg = Store.dialog("notice", "정답", "정답입니다! " + q.asker.get("nickname") + "님의 프로필을 보시겠습니까?", true);
            msg.addProperty("next_layer", "7");
        } else {
            msg = Store.dialog("notice", "오답", "아쉽게도 정답이 아닙니다.", false);
            msg.addProperty("next_layer", "0");
        }
        res.add("msg", msg);
        return heart(res, me);
    }

    private JsonObject write(Store.Member me, String question, String answer, boolean check, Store store) {
        if (question.isEmpty() || answer.isEmpty()) {
            return heart(Store.reply("C002", Store.error("질문과 답을 입력해 주세요.")), me);
        }
        JsonObject res = heart(Store.reply("S000"), me);
        if (check) {
            res.add("msg", me.heart < WRITE_PRICE ? Store.heartLack(WRITE_PRICE) : Store.confirm("질문 등록", WRITE_PRICE));
            return res;
        }
        if (!store.spend(me, WRITE_PRICE)) {
            return heart(Store.reply("B001", Store.heartLack(WRITE_PRICE)), me);
        }
        questions.add(0, new Question(String.valueOf(store.nextId()), me, question, answer));
        JsonObject msg = Store.dialog("notice", "질문 등록", "질문이 등록되었습니다.", false);
        msg.addProperty("next_layer", "4");
        res.add("msg", msg);
        return heart(res, me);
    }

    private JsonObject selfList(Store.Member me) {
        JsonArray arr = new JsonArray();
        for (Question q : questions) {
            if (q.asker == me && !"N".equals(q.status)) {
                JsonObject o = new JsonObject();
                o.addProperty("useridx", me.uid);
                o.addProperty("question_idx", q.idx);
                o.addProperty("question", q.question);
                o.addProperty("status", q.status);
                o.addProperty("right_count", String.valueOf(q.rights()));
                o.addProperty("total_count", String.valueOf(q.answers.size()));
                arr.add(o);
            }
        }
        JsonObject res = Store.reply("S000");
        res.add("list", arr);
        return res;
    }

    private JsonObject selfView(Store.Member me, Question q, Store store) {
        if (q == null || q.asker != me) {
            return missing(me);
        }
        JsonArray right = new JsonArray();
        JsonArray wrong = new JsonArray();
        for (Map.Entry<String, String> x : q.answers.entrySet()) {
            Store.Member a = store.member(x.getKey());
            if (a == null) {
                continue;
            }
            boolean ok = q.right(a.uid);
            JsonObject o = new JsonObject();
            o.addProperty("answer", x.getValue());
            o.addProperty("right_YN", ok ? "Y" : "N");
            o.addProperty("sex", a.get("sex"));
            o.addProperty("useridx", a.uid);
            o.addProperty("addr", DatingApi.opt(store, a, "addr", a.get("addr")));
            o.addProperty("photo", a.photo());
            o.addProperty("nickname", a.get("nickname"));
            o.addProperty("age", String.valueOf(a.age()));
            o.addProperty("open", store.dating.opened(me.uid, a.uid) ? "Y" : "N");
            (ok ? right : wrong).add(o);
        }
        JsonObject res = Store.reply("S000");
        res.addProperty("question", q.question);
        res.addProperty("answer", q.answer);
        res.add("right_list", right);
        res.add("wrong_list", wrong);
        return res;
    }

    private JsonObject inList(Store.Member me, Store store) {
        JsonArray arr = new JsonArray();
        for (Question q : questions) {
            if (q.answers.containsKey(me.uid) && !q.hidden.contains(me.uid) && !"N".equals(q.status)) {
                JsonObject o = row(q, store);
                o.addProperty("right_YN", q.right(me.uid) ? "Y" : "N");
                arr.add(o);
            }
        }
        JsonObject res = Store.reply("S000");
        res.add("list", arr);
        return res;
    }
}
