/*
 * Stand-in backend (README: stubs/backend): chat.php acts chat_list, chat_open_check, chat_open_press,
 * chat_open_pay, chat_out, chat_in, chat_msg_all, send, read (receipts / cancel), resend; rooms are
 * opened by the dating path (openRoom) when a like is accepted. A message whose push can't go out (the
 * partner's phone has no token) is stored but answered P001, for resend or cancel. Replaces the
 * server's chat service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ChatApi implements Backend.Api {
    static final int OPEN_PRICE = 10;

    private static final class Msg {
        final JsonObject o;
        boolean read, sent;

        Msg(JsonObject o) {
            this.o = o;
        }
    }

    /** Two members; per side (0/1): chat opened, left, asked the partner to open. */
    private static final class Room {
        final String idx;
        final Store.Member[] m;
        final boolean[] open = new boolean[2];
        final boolean[] out = new boolean[2];
        final boolean[] press = new boolean[2];
        final List<Msg> msgs = new ArrayList<>();
        final String date = Store.now("yyyy-MM-dd");

        Room(String idx, Store.Member a, Store.Member b) {
            this.idx = idx;
            m = new Store.Member[] {a, b};
        }

        int side(Store.Member x) {
            return m[0] == x ? 0 : m[1] == x ? 1 : -1;
        }

        boolean partnerOut(int s) {
            return out[1 - s] || m[1 - s].withdrawn;
        }
    }

    private final List<Room> rooms = new ArrayList<>();
    private int nextRoom = 1;

    /** The pair's room (a left one is taken up again), else a new one; returns its idx. */
    public String openRoom(Store.Member a, Store.Member b) {
        for (Room r : rooms) {
            if (r.side(a) >= 0 && r.side(b) >= 0) {
                r.out[0] = r.out[1] = false;
                return r.idx;
            }
        }
        Room r = new Room(String.valueOf(nextRoom++), a, b);
        rooms.add(0, r);
        return r.idx;
    }

    @Override
    public JsonObject handle(String act, JsonObject req, Store store) {
        Store.Member me = store.member(Store.str(req, "uid"));
        if (me == null) {
            return Store.reply("M005", Store.error("회원 정보가 없습니다."));
        }
        switch (act) {
            case "chat_list": return list(me);
            case "chat_open_check": return check(me, room(req, me));
            case "chat_open_press": return press(me, room(req, me), store);
            case "chat_open_pay": return pay(me, room(req, me), "Y".equals(Store.str(req, "heart_check")), store);
            case "chat_out":
                for (JsonElement e : req.has("chat_idxs") ? req.getAsJsonArray("chat_idxs") : new JsonArray()) {
                    Room r = room(e.getAsString(), me);
                    if (r != null) {
                        r.out[r.side(me)] = true;
                    }
                }
                return Store.reply("S000");
            case "chat_in":
                return Store.reply("S000");
            case "resend":
            case "read":
                if (!req.has("chat_idx")) {
                    return unsent(me, Store.str(req, "chat_msg_idx"), act.equals("resend"), store);
                }
                return read(me, room(req, me), req, store);
            case "chat_msg_all": return all(room(req, me));
            case "send": return send(me, room(req, me), Store.str(req, "msg"), "Y".equals(Store.str(req, "img_flag")), store);
            default: return null;
        }
    }

    private Room room(JsonObject req, Store.Member me) {
        return room(Store.str(req, "chat_idx"), me);
    }

    private Room room(String idx, Store.Member me) {
        for (Room r : rooms) {
            if (r.idx.equals(idx) && r.side(me) >= 0) {
                return r;
            }
        }
        return null;
    }

    /** Whether a room the member is in holds a message to it not yet read (the chat "new" dot). */
    public boolean unread(Store.Member me) {
        for (Room r : rooms) {
            int s = r.side(me);
            if (s < 0 || r.out[s]) {
                continue;
            }
            for (Msg x : r.msgs) {
                if (!x.read && me.uid.equals(x.o.get("to_useridx").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject list(Store.Member me) {
        JsonArray arr = new JsonArray();
        for (Room r : rooms) {
            int s = r.side(me);
            if (s < 0 || r.out[s]) {
                continue;
            }
            Store.Member p = r.m[1 - s];
            Msg last = r.msgs.isEmpty() ? null : r.msgs.get(r.msgs.size() - 1);
            int cnt = 0;
            for (Msg x : r.msgs) {
                if (!x.read && me.uid.equals(x.o.get("to_useridx").getAsString())) {
                    cnt++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("idx", r.idx);
            o.addProperty("useridx", p.uid);
            o.addProperty("nickname", p.get("nickname"));
            o.addProperty("photo", p.photo());
            o.addProperty("age", String.valueOf(p.age()));
            o.addProperty("lastdate", last == null ? r.date : last.o.get("date").getAsString() + " " + last.o.get("time").getAsString());
            o.addProperty("lastmsg", last == null ? "" : last.o.get("msg_url").getAsString().isEmpty() ? last.o.get("msg").getAsString() : "사진");
            o.addProperty("cnt", String.valueOf(cnt));
            o.addProperty("open_chat", r.open[s] ? "Y" : "N");
            o.addProperty("out_flag", r.partnerOut(s) ? "Y" : "N");
            arr.add(o);
        }
        JsonObject res = Store.reply("S000");
        res.add("list", arr);
        return res;
    }

    private static JsonObject state(String code, Room r, int s) {
        JsonObject res = Store.reply(code);
        res.addProperty("open_chat", r != null && r.open[s] ? "Y" : "N");
        res.addProperty("out_flag", r != null && r.partnerOut(s) ? "Y" : "N");
        return res;
    }

    private static JsonObject noRoom() {
        JsonObject res = state("C001", null, 0);
        res.addProperty("press_flag", "N");
        res.addProperty("press_receive_msg", "");
        res.add("msg", Store.error("채팅방을 찾을 수 없습니다."));
        return res;
    }

    private JsonObject check(Store.Member me, Room r) {
        if (r == null) {
            return noRoom();
        }
        int s = r.side(me);
        JsonObject res = state("S000", r, s);
        res.addProperty("press_flag", !r.open[s] && !r.press[s] && !r.open[1 - s] && !r.partnerOut(s) ? "Y" : "N");
        res.addProperty("press_receive_msg", r.press[1 - s] ? r.m[1 - s].get("nickname") + "님이 채팅 개설을 요청했습니다." : "");
        if (r.partnerOut(s)) {
            res.add("msg", Store.error("상대방이 나갔습니다."));
        }
        return res;
    }

    private JsonObject press(Store.Member me, Room r, Store store) {
        if (r == null) {
            return noRoom();
        }
        int s = r.side(me);
        if (r.partnerOut(s)) {
            return Store.reply("C003", Store.error("상대방이 나갔습니다."));
        }
        if (!r.press[s]) {
            r.press[s] = true;
            store.alarm(r.m[1 - s], me, "chat", me.get("nickname") + "님이 채팅 개설을 요청했습니다.", "3");
        }
        return Store.reply("S000", Store.dialog("notice", "채팅 요청", "상대방에게 채팅 개설을 요청했습니다. 상대방이 채팅을 열면 대화할 수 있습니다.", false));
    }

    private JsonObject pay(Store.Member me, Room r, boolean check, Store store) {
        if (r == null) {
            return noRoom();
        }
        int s = r.side(me);
        JsonObject res = state("S000", r, s);
        res.addProperty("heart", String.valueOf(me.heart));
        if (r.partnerOut(s)) {
            res.addProperty("return_code", "C003");
            res.add("msg", Store.error("상대방이 나갔습니다."));
            return res;
        }
        if (check) {
            res.add("msg", r.open[s] ? Store.dialog("confirm", "채팅", "이미 열린 채팅입니다. 입장하시겠습니까?", true)
                    : me.heart < OPEN_PRICE ? Store.heartLack(OPEN_PRICE) : Store.confirm("채팅 개설", OPEN_PRICE));
            return res;
        }
        if (!r.open[s]) {
            if (!store.spend(me, OPEN_PRICE)) {
                res.addProperty("return_code", "B001");
                res.add("msg", Store.heartLack(OPEN_PRICE));
                return res;
            }
            r.open[s] = true;
            if (r.press[1 - s]) {
                r.open[1 - s] = true;
            }
        }
        Store.Member p = r.m[1 - s];
        JsonObject u = new JsonObject();
        u.addProperty("photo", p.photo());
        u.addProperty("nickname", p.get("nickname"));
        u.addProperty("age", String.valueOf(p.age()));
        u.addProperty("useridx", p.uid);
        res.addProperty("open_chat", "Y");
        res.addProperty("heart", String.valueOf(me.heart));
        res.add("chat_user", u);
        return res;
    }

    private static JsonObject all(Room r) {
        if (r == null) {
            return Store.reply("C001", Store.error("채팅방을 찾을 수 없습니다."));
        }
        JsonArray arr = new JsonArray();
        for (Msg x : r.msgs) {
            arr.add(x.o);
        }
        JsonObject res = Store.reply("S000");
        res.add("msg_lists", arr);
        return res;
    }

    private JsonObject send(Store.Member me, Room r, String text, boolean img, Store store) {
        if (r == null) {
            return Store.reply("P001");
        }
        int s = r.side(me);
        JsonObject res;
        if (!r.open[s]) {
            res = Store.reply("B888");
            res.addProperty("msg", "채팅이 개설되지 않았습니다. 먼저 채팅을 열어 주세요.");
            return res;
        }
        if (r.out[s] || r.partnerOut(s)) {
            res = Store.reply("C003");
            res.addProperty("msg", "상대방이 채팅방을 나가 대화할 수 없습니다.");
            return res;
        }
        Store.Member p = r.m[1 - s];
        JsonObject o = new JsonObject();
        o.addProperty("type", "msg");
        o.addProperty("chat_idx", r.idx);
        o.addProperty("from_useridx", me.uid);
        o.addProperty("from_nick", me.get("nickname"));
        o.addProperty("from_url", me.photo());
        o.addProperty("to_useridx", p.uid);
        o.addProperty("date", Store.now("yyyy-MM-dd"));
        o.addProperty("time", Store.now("HH:mm"));
        o.addProperty("msg", img ? "" : text);
        o.addProperty("msg_idx", String.valueOf(store.nextId()));
        o.addProperty("msg_url", img ? text : "");
        Msg x = new Msg(o);
        r.msgs.add(x);
        rooms.remove(r);
        rooms.add(0, r);
        res = Store.reply(push(p, x, store) ? "S000" : "P001");
        res.addProperty("chat_msg_idx", o.get("msg_idx").getAsString());
        return res;
    }

    /** Pushes the message to its receiver, whose phone must have a push token. */
    private static boolean push(Store.Member p, Msg x, Store store) {
        if (p.token.isEmpty()) {
            return false;
        }
        JsonObject push = x.o.deepCopy();
        push.addProperty("push_type", "CHAT");
        push.addProperty("alarm_type", "N".equals(Store.str(p.setup, "chat")) ? "0" : "1");
        push.addProperty("headup", "N");
        store.push(p, push);
        x.sent = true;
        return true;
    }

    /** resend / cancel (act "read" with one chat_msg_idx) of my message that could not be pushed. */
    private JsonObject unsent(Store.Member me, String idx, boolean resend, Store store) {
        for (Room r : rooms) {
            for (Msg x : r.msgs) {
                if (!x.sent && x.o.get("msg_idx").getAsString().equals(idx) && me.uid.equals(x.o.get("from_useridx").getAsString())) {
                    if (!resend) {
                        r.msgs.remove(x);
                    }
                    return Store.reply(!resend || push(r.m[1 - r.side(me)], x, store) ? "S000" : "P001");
                }
            }
        }
        return Store.reply("P001");
    }

    private JsonObject read(Store.Member me, Room r, JsonObject req, Store store) {
        if (r == null || !req.has("chat_msg_idxs")) {
            return Store.reply("S000");
        }
        JsonArray done = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("chat_msg_idxs")) {
            for (Msg x : r.msgs) {
                if (!x.read && x.o.get("msg_idx").getAsString().equals(e.getAsString())
                        && me.uid.equals(x.o.get("to_useridx").getAsString())) {
                    x.read = true;
                    done.add(e.getAsString());
                }
            }
        }
        if (!done.isEmpty()) {
            JsonObject push = new JsonObject();
            push.addProperty("push_type", "READ");
            push.addProperty("chat_idx", r.idx);
            push.add("msg_idx", done);
            store.push(r.m[1 - r.side(me)], push);
        }
        return Store.reply("S000");
    }
}
