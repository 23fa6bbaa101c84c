/*
 * Stand-in backend (README: stubs/backend): dating.php acts g_lists, g_pay_dating, pay_dating, info,
 * g_again_dating, like_send, like_reply, photo_pay, and member.php's "profile". Keeps the dating
 * records first.php and datinglist.php share: likes, ratings, visits, opened profiles, bought photos.
 */
package backend;

import backend.Store.Member;
import backend.Store.Photo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class DatingApi implements Backend.Api {
    static final int PROFILE = 5, LIKE = 10, PHOTO = 3, AGAIN = 10, FILTER = 15, CARDS = 4;
    private static final Set<String> ACTS = Set.of("g_lists", "g_pay_dating", "pay_dating", "g_again_dating",
            "like_send", "like_reply", "photo_pay");

    /** A like: state "W" waiting, "Y" accepted, "N" refused. */
    static final class Like {
        final String idx, from, to, regdate = Store.now("yyyy-MM-dd HH:mm");
        String state = "W";

        Like(String idx, String from, String to) {
            this.idx = idx;
            this.from = from;
            this.to = to;
        }
    }

    /** A rating (score 1-5) or a profile visit (score 0). */
    static final class Mark {
        final String from, to;
        final int score;
        String regdate = Store.now("yyyy-MM-dd HH:mm");

        Mark(String from, String to, int score) {
            this.from = from;
            this.to = to;
            this.score = score;
        }
    }

    private static final class Card {
        String idx, uid;

        Card(String idx, String uid) {
            this.idx = idx;
            this.uid = uid;
        }
    }

    private static final class Group {
        final String type, title;
        final List<Card> cards = new ArrayList<>();

        Group(String type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    private static final class Day {
        final String date = Store.now("yyyy-MM-dd");
        final List<Group> groups = new ArrayList<>();
    }

    final List<Like> likes = new ArrayList<>();
    final List<Mark> ratings = new ArrayList<>();
    final List<Mark> visits = new ArrayList<>();
    /** "me:other" once me opened other's profile. */
    final Set<String> opened = new HashSet<>();
    private final Set<String> bought = new HashSet<>();
    private final Map<String, Day> days = new HashMap<>();

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        if ("info".equals(act)) {
            return info(store);
        }
        if (!ACTS.contains(act)) {
            return null;
        }
        Member me = store.member(Store.str(req, "uid"));
        if (me == null) {
            return fail("M005", "회원 정보를 찾을 수 없습니다.");
        }
        Member to = store.member(Store.str(req, "receive_useridx"));
        boolean check = "Y".equals(Store.str(req, "heart_check"));
        switch (act) {
            case "g_lists":
                return lists(me, store);
            case "g_again_dating":
                return again(me, Store.str(req, "grade"), store);
            case "like_send":
                return likeSend(me, to, check, store);
            case "like_reply":
                return likeReply(me, to, "Y".equals(Store.str(req, "reply")), store);
            case "photo_pay":
                return photoPay(me, to, Store.str(req, "photo_idx"), check, store);
            default:
                return payDating(me, req, check, store);
        }
    }

    // ---------------------------------------------------------------- shared with member/first/datinglist

    /** member.php "profile": heart_check "Y" = the CHECK step of a card, "N" = the profile load. */
    public JsonObject profile(JsonObject req, Store store) {
        Member me = store.member(Store.str(req, "uid"));
        if (me == null) {
            return fail("M005", "회원 정보를 찾을 수 없습니다.");
        }
        Member to = store.member(Store.str(req, "receive_useridx"));
        if (to == null) {
            return fail("M002", "탈퇴했거나 존재하지 않는 회원입니다.");
        }
        boolean paid = me == to || opened(me.uid, to.uid);
        if ("Y".equals(Store.str(req, "heart_check"))) {
            return paid ? ok(me, null) : ask(me, "프로필 열람", PROFILE);
        }
        // Only cards (today list 1, my question's answerers 3) have a CHECK step; other screens open free.
        int pre = num(req, "pre_layer");
        if (!paid && (pre == 1 || pre == 3) && !store.spend(me, PROFILE)) {
            return lack(me, PROFILE);
        }
        if (me != to) {
            opened.add(me.uid + ":" + to.uid);
            visits.removeIf(v -> v.from.equals(me.uid) && v.to.equals(to.uid));
            visits.add(new Mark(me.uid, to.uid, 0));
        }
        JsonObject res = ok(me, null);
        String desc = desc(me, to);
        if (desc != null) {
            res.addProperty("desc_msg", desc);
        }
        res.addProperty("nickname", to.get("nickname"));
        res.addProperty("intro", to.age() + "세, " + opt(store, to, "addr", to.get("addr")));
        res.addProperty("job", to.get("job"));
        res.addProperty("body", to.get("height") + "cm, " + opt(store, to, "body", to.get("body")));
        StringBuilder style = new StringBuilder();
        for (String i : to.get("style").split(",")) {
            String t = opt(store, to, "style", i.trim());
            if (!t.isEmpty()) {
                style.append(style.length() > 0 ? ", " : "").append(t);
            }
        }
        res.addProperty("style", style.toString());
        res.addProperty("drink", opt(store, to, "drink", to.get("drink")) + ", " + ("Y".equals(to.get("smoking")) ? "흡연" : "비흡연"));
        res.addProperty("blood", to.get("blood").isEmpty() ? "" : to.get("blood") + "형");
        res.addProperty("religion", opt(store, to, "religion", to.get("religion")));
        JsonArray photos = new JsonArray();
        for (Photo p : to.photos) {
            JsonObject o = new JsonObject();
            o.addProperty("idx", String.valueOf(p.idx));
            o.addProperty("url", p.url());
            o.addProperty("flag", p.flag);
            o.addProperty("lock", locked(me, to, p) ? "Y" : "N");
            photos.add(o);
        }
        res.add("photos", photos);
        res.addProperty("like", likeState(me, to));
        res.addProperty("first_score", me == to ? -1 : score(me.uid, to.uid));
        res.addProperty("heartcode", LIKE);
        res.addProperty("question_idx", num(req, "question_idx"));
        return res;
    }

    /** Whether me already opened other's profile. */
    public boolean opened(String me, String other) {
        return opened.contains(me + ":" + other);
    }

    /** Accepted likes (couples made). */
    public int couples() {
        int n = 0;
        for (Like l : likes) {
            n += "Y".equals(l.state) ? 1 : 0;
        }
        return n;
    }

    /** Ratings received per star: index 0 = 1 star ... 4 = 5 stars. */
    public int[] scores(String uid) {
        int[] n = new int[5];
        for (Mark r : ratings) {
            if (r.to.equals(uid)) {
                n[r.score - 1]++;
            }
        }
        return n;
    }

    /** from's rating of to, 0 when none. */
    int score(String from, String to) {
        for (Mark r : ratings) {
            if (r.from.equals(from) && r.to.equals(to)) {
                return r.score;
            }
        }
        return 0;
    }

    double avg(String uid) {
        int[] n = scores(uid);
        int sum = 0, cnt = 0;
        for (int i = 0; i < 5; i++) {
            sum += n[i] * (i + 1);
            cnt += n[i];
        }
        return cnt == 0 ? 0 : (double) sum / cnt;
    }

    /** Other joined members for me: the opposite sex when both are known; with matching, only those who take datings. */
    List<Member> candidates(Member me, Store store, boolean matching) {
        List<Member> list = new ArrayList<>();
        String sex = me.get("sex");
        for (Member m : store.joined()) {
            if (m != me && (sex.isEmpty() || m.get("sex").isEmpty() || !sex.equals(m.get("sex")))
                    && !(matching && "N".equals(setup(m)))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The card/list fields of member m as me sees them. */
    JsonObject user(Member me, Member m, Store store) {
        boolean open = opened(me.uid, m.uid);
        JsonObject u = new JsonObject();
        u.addProperty("useridx", m.uid);
        u.addProperty("nickname", m.get("nickname"));
        u.addProperty("addr", opt(store, m, "addr", m.get("addr")));
        u.addProperty("age", String.valueOf(m.age()));
        u.addProperty("body", opt(store, m, "body", m.get("body")));
        u.addProperty("blood", m.get("blood"));
        u.addProperty("religion", opt(store, m, "religion", m.get("religion")));
        u.addProperty("grade", grade(m.uid));
        u.addProperty("status", status(me.uid, m.uid));
        u.addProperty("photo", m.photo());
        u.addProperty("open", open ? "Y" : "N");
        u.addProperty("type", open ? "P" : "");
        u.addProperty("date", Store.now("yyyy-MM-dd"));
        u.addProperty("hide", "N");
        return u;
    }

    /** The text of content.json options[key] at index idx (body by the member's sex), "" for index 0 or unknown. */
    static String opt(Store store, Member m, String key, String idx) {
        try {
            JsonElement e = store.content.getAsJsonObject("options").get(key);
            if (e.isJsonObject()) {
                e = e.getAsJsonObject().get("F".equals(m.get("sex")) ? "female" : "male");
            }
            int i = Integer.parseInt(idx);
            return i > 0 ? e.getAsJsonArray().get(i).getAsString() : "";
        } catch (RuntimeException x) {
            return "";
        }
    }

    static long remain() {
        LocalDateTime now = LocalDateTime.now();
        return Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).getSeconds();
    }

    static int num(JsonObject req, String key) {
        try {
            return Integer.parseInt(Store.str(req, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject fail(String code, String text) {
        return Store.reply(code, Store.error(text));
    }

    /** S000 with the heart balance and an optional msg. */
    static JsonObject ok(Member me, JsonObject msg) {
        JsonObject res = msg == null ? Store.reply("S000") : Store.reply("S000", msg);
        res.addProperty("heart", String.valueOf(me.heart));
        return res;
    }

    /** The CHECK step: confirm, or heart_lack when too few hearts. */
    static JsonObject ask(Member me, String what, int price) {
        return ok(me, me.heart < price ? Store.heartLack(price) : Store.confirm(what, price));
    }

    /** The PAID step with too few hearts. */
    static JsonObject lack(Member me, int price) {
        JsonObject res = Store.reply("B001", Store.heartLack(price));
        res.addProperty("heart", String.valueOf(me.heart));
        return res;
    }

    static JsonObject notice(String title, String text) {
        return Store.dialog("notice", title, text, false);
    }

    // ---------------------------------------------------------------- dating.php

    private JsonObject lists(Member me, Store store) {
        JsonObject res = ok(me, null);
        if (!Store.now("yyyy-MM-dd").equals(me.lastAttend)) {
            res.add("msg", Store.dialog("attend", "출석 체크", "오늘도 찾아주셔서 감사합니다. 확인을 누르면 출석 하트가 지급됩니다.", false));
        }
        Day day = day(me, store);
        boolean more = !unused(me, day, store).isEmpty();
        JsonArray groups = new JsonArray();
        for (Group g : day.groups) {
            JsonObject o = new JsonObject();
            o.addProperty("list_type", "title");
            o.addProperty("dating_type", g.type);
            o.addProperty("title", g.title);
            o.addProperty("remain_time", String.valueOf(remain()));
            if (more && g == day.groups.get(0)) {
                o.addProperty("again_dating", "Y");
            }
            JsonArray users = new JsonArray();
            for (Card c : g.cards) {
                users.add(card(me, c, store));
            }
            o.add("dating_user", users);
            groups.add(o);
        }
        boolean review = me.photos.stream().anyMatch(p -> "Y".equals(p.eval));
        res.addProperty("user_status", review ? "3" : groups.size() == 0 || "N".equals(setup(me)) ? "2" : "1");
        boolean liked = false;
        for (Like l : likes) {
            liked |= l.to.equals(me.uid) && "W".equals(l.state);
        }
        JsonObject menu = new JsonObject();
        menu.addProperty("menu", me.alarms.isEmpty() ? "N" : "Y");
        menu.addProperty("dating", liked ? "Y" : "N");
        menu.addProperty("chat", store.chat.unread(me) ? "Y" : "N");
        res.add("menu_new", menu);
        res.add("lists", groups);
        return res;
    }

    private JsonObject payDating(Member me, JsonObject req, boolean check, Store store) {
        String type = Store.str(req, "dating_type");
        int age = num(req, "age");
        String religion = Store.str(req, "religion");
        Day day = day(me, store);
        List<Member> pick = new ArrayList<>();
        for (Member m : unused(me, day, store)) {
            if ("age".equals(type) ? Math.abs(m.age() - age) <= 2 : !"religion".equals(type) || m.get("religion").equals(religion)) {
                pick.add(m);
            }
        }
        int n = CARDS, price;
        String title;
        switch (type) {
            case "again":
                price = AGAIN;
                title = "다시 매칭";
                break;
            case "10":
            case "20":
            case "30":
                n = price = Integer.parseInt(type);
                title = "매력 TOP " + type;
                pick.sort((a, b) -> Double.compare(avg(b.uid), avg(a.uid)));
                break;
            case "age":
                price = FILTER;
                title = age + "세 전후 이성";
                break;
            case "religion":
                price = FILTER;
                title = opt(store, me, "religion", religion) + " 이성";
                break;
            default:
                return fail("B002", "알 수 없는 요청입니다.");
        }
        if (pick.isEmpty()) {
            return fail("B002", "조건에 맞는 새로운 이성이 없습니다.");
        }
        if (check) {
            return ask(me, title, price);
        }
        if (!store.spend(me, price)) {
            return lack(me, price);
        }
        Group g = new Group(type, title);
        for (Member m : pick.subList(0, Math.min(n, pick.size()))) {
            g.cards.add(new Card(String.valueOf(store.nextId()), m.uid));
        }
        day.groups.add(g);
        JsonObject msg = notice(title, g.cards.size() + "명의 이성이 오늘의 이성에 추가되었습니다.");
        msg.addProperty("next_layer", "1");
        return ok(me, msg);
    }

    private JsonObject info(Store store) {
        int min = 0, max = 0;
        for (Member m : store.joined()) {
            if (m.age() > 0) {
                min = min == 0 ? m.age() : Math.min(min, m.age());
                max = Math.max(max, m.age());
            }
        }
        JsonObject age = new JsonObject();
        age.addProperty("min", min == 0 ? 20 : min);
        age.addProperty("max", max == 0 ? 45 : max);
        JsonObject res = Store.reply("S000");
        res.add("religion", store.content.getAsJsonObject("options").getAsJsonArray("religion"));
        res.add("age", age);
        return res;
    }

    private JsonObject again(Member me, String grade, Store store) {
        Day day = day(me, store);
        for (Group g : day.groups) {
            for (Card c : g.cards) {
                if (available(c.uid, store) == null && grade(c.uid).equals(grade)) {
                    for (Member m : unused(me, day, store)) {
                        if (grade(m.uid).equals(grade)) {
                            c.uid = m.uid;
                            c.idx = String.valueOf(store.nextId());
                            JsonObject res = ok(me, null);
                            res.addProperty("dating_type", g.type);
                            res.add("dating_user", card(me, c, store));
                            return res;
                        }
                    }
                    return fail("B002", "지금은 소개해 드릴 새로운 이성이 없습니다.");
                }
            }
        }
        return fail("B002", "닫힌 카드가 없습니다.");
    }

    private JsonObject likeSend(Member me, Member to, boolean check, Store store) {
        String state = to == null ? "X" : likeState(me, to);
        if (!"S".equals(state) && !"AS".equals(state)) {
            return fail("B002", "좋아요를 보낼 수 없는 회원입니다.");
        }
        if (check) {
            return ask(me, "좋아요", LIKE);
        }
        if (!store.spend(me, LIKE)) {
            return lack(me, LIKE);
        }
        likes.add(new Like(String.valueOf(store.nextId()), me.uid, to.uid));
        store.alarm(to, me, "like", me.get("nickname") + "님이 좋아요를 보냈습니다.", "2");
        return ok(me, notice("좋아요", to.get("nickname") + "님에게 좋아요를 보냈습니다."));
    }

    private JsonObject likeReply(Member me, Member to, boolean yes, Store store) {
        Like in = to == null ? null : like(to.uid, me.uid);
        JsonArray msgs = new JsonArray();
        JsonObject res;
        if (in == null || !"W".equals(in.state)) {
            res = Store.reply("B003");
            msgs.add(Store.error("응답할 좋아요가 없습니다."));
        } else {
            in.state = yes ? "Y" : "N";
            if (yes) {
                store.chat.openRoom(me, to);
                store.alarm(to, me, "like", me.get("nickname") + "님이 좋아요를 수락했습니다. 대화를 시작해 보세요.", "3");
                msgs.add(notice("연결 성공", to.get("nickname") + "님과 연결되었습니다. 채팅에서 대화를 시작해 보세요."));
            } else {
                msgs.add(notice("좋아요 거절", to.get("nickname") + "님의 좋아요를 거절했습니다."));
            }
            res = ok(me, null);
        }
        res.add("messages", msgs);
        return res;
    }

    private JsonObject photoPay(Member me, Member to, String idx, boolean check, Store store) {
        Photo photo = null;
        for (Photo p : to == null ? List.<Photo>of() : to.photos) {
            photo = String.valueOf(p.idx).equals(idx) ? p : photo;
        }
        if (photo == null) {
            return fail("I003", "사진을 찾을 수 없습니다.");
        }
        if (!locked(me, to, photo)) {
            return ok(me, null);
        }
        if (check) {
            return ask(me, "사진 보기", PHOTO);
        }
        if (!store.spend(me, PHOTO)) {
            return lack(me, PHOTO);
        }
        bought.add(me.uid + ":" + photo.idx);
        return ok(me, null);
    }

    // ---------------------------------------------------------------- helpers

    /** Today's cards for me, made on the first list of the day (again while there were none). */
    private Day day(Member me, Store store) {
        Day d = days.get(me.uid);
        if (d == null || !d.date.equals(Store.now("yyyy-MM-dd")) || d.groups.isEmpty()) {
            d = new Day();
            days.put(me.uid, d);
            List<Member> c = candidates(me, store, true);
            Collections.shuffle(c, new Random((me.uid + d.date).hashCode()));
            if (!c.isEmpty()) {
                Group g = new Group("today", "오늘의 이성");
                for (Member m : c.subList(0, Math.min(CARDS, c.size()))) {
                    g.cards.add(new Card(String.valueOf(store.nextId()), m.uid));
                }
                d.groups.add(g);
            }
        }
        return d;
    }

    /** Candidates not on any of today's cards. */
    private List<Member> unused(Member me, Day day, Store store) {
        List<Member> list = candidates(me, store, true);
        for (Group g : day.groups) {
            for (Card c : g.cards) {
                list.removeIf(m -> m.uid.equals(c.uid));
            }
        }
        return list;
    }

    private JsonObject card(Member me, Card c, Store store) {
        Member m = available(c.uid, store);
        JsonObject u = m != null ? user(me, m, store) : new JsonObject();
        if (m == null) {
            u.addProperty("closed", "Y");
            u.addProperty("grade", grade(c.uid));
            u.addProperty("d-day", "카드를 누르면 새로운 이성을 소개해 드립니다.");
        }
        u.addProperty("dating_idx", c.idx);
        return u;
    }

    /** A card's member while still joined and taking datings; else the card is closed. */
    private static Member available(String uid, Store store) {
        Member m = store.member(uid);
        return m != null && !"N".equals(setup(m)) ? m : null;
    }

    private static String setup(Member m) {
        return m.setup.has("dating") ? m.setup.get("dating").getAsString() : "Y";
    }

    /** A popular (3+ likes received), B charming (average 4+), C the rest. */
    private String grade(String uid) {
        int n = 0;
        for (Like l : likes) {
            n += l.to.equals(uid) ? 1 : 0;
        }
        return n >= 3 ? "A" : avg(uid) >= 4 ? "B" : "C";
    }

    private Like like(String from, String to) {
        for (Like l : likes) {
            if (l.from.equals(from) && l.to.equals(to)) {
                return l;
            }
        }
        return null;
    }

    /** X none possible, S can like, AS can like after refusing theirs, R theirs waits for my answer. */
    private String likeState(Member me, Member to) {
        Like out = like(me.uid, to.uid), in = like(to.uid, me.uid);
        if (me == to || out != null && "Y".equals(out.state) || in != null && "Y".equals(in.state)) {
            return "X";
        }
        if (in != null && "W".equals(in.state)) {
            return "R";
        }
        return out != null ? "X" : in != null ? "AS" : "S";
    }

    /** Card like icon: AL matched, L a like waiting either way. */
    String status(String a, String b) {
        Like out = like(a, b), in = like(b, a);
        if (out != null && "Y".equals(out.state) || in != null && "Y".equals(in.state)) {
            return "AL";
        }
        return out != null && "W".equals(out.state) || in != null && "W".equals(in.state) ? "L" : "";
    }

    private String desc(Member me, Member to) {
        Like out = like(me.uid, to.uid), in = like(to.uid, me.uid);
        if (out != null && "Y".equals(out.state) || in != null && "Y".equals(in.state)) {
            return "축하합니다! 연결 성공! 채팅에서 대화를 나눠 보세요.";
        }
        if (in != null && "W".equals(in.state)) {
            return to.get("nickname") + "님이 좋아요를 보냈습니다. 수락 또는 거절해 주세요.";
        }
        if (out != null) {
            return "W".equals(out.state) ? "회원님이 보낸 좋아요에 대한 응답을 기다리고 있습니다." : "아쉽게도 연결 실패. 다른 인연을 찾아보세요.";
        }
        return null;
    }

    private boolean locked(Member me, Member to, Photo p) {
        return me != to && !"F".equals(p.flag) && !bought.contains(me.uid + ":" + p.idx);
    }
}
