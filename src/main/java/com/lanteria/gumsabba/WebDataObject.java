/*
 * Builds the JSON request bodies the app sends to its server, and parses one kind of incoming chat
 * message. Each builder creates a fresh JSONObject, sets an "act" key naming the server operation,
 * adds its arguments under fixed keys and returns the object's toString(). All builders except
 * sendChatMessage, chatOut, readChatList, chatMsgDel, chatIn, chatMsgResend and
 * chatContentsForRoom also add siteidx "3". There are no fields, so the static methods share no
 * state and can be called in any order. A JSONException makes a builder return "" and
 * GetObjectFromTextMsg return null, after the stack trace is printed.
 */
package com.lanteria.gumsabba;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods, and nothing is stored between calls. Each call builds and discards
 * its own local JSONObject.
 */
public class WebDataObject {
    /**
     * Generic builder for operations that need nothing but the act name. For example,
     * customParamsAct("x") yields an object with act "x" and siteidx "3". Because siteidx is put
     * as a String rather than an int, it serialises quoted, as "siteidx":"3".
     */
    public static String customParamsAct(String act){
        // Starts as the empty string and is replaced only after every put has succeeded. If a put
        // throws, the caller gets "" back instead of an exception or a partly built object.
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", act);
            obj.put("siteidx", "3");

            // toString() produces single-line JSON with no indentation, and this is the text the
            // caller sends.
            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Same as customParamsAct, plus the uid argument under the key uid.
     */
    public static String customParamsActAndUid(String act, String uid){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", act);
            obj.put("uid", uid);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Adds a free-form type string on top of act and uid. The meaning of type depends entirely on
     * the act value the caller passes.
     */
    public static String customParamsActAndUidAndType(String act, String uid, String type){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", act);
            obj.put("uid", uid);
            obj.put("type", type);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The uid argument is written under tmp_uid, not uid. joinDetail, help and setPhotoTmpUid use
     * that same tmp_uid key.
     */
    public static String customParamsActAndTmpUid(String act, String uid){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", act);
            obj.put("tmp_uid", uid);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Works in the opposite direction to the builders and turns a received chat message string
     * into a TextComment. All eleven keys are read before the object is created, so malformed JSON
     * or any missing key jumps to the catch while chat is still null. The caller therefore gets
     * either a fully filled TextComment or null, never a half-filled one, and must check for null.
     */
    public static TextComment GetObjectFromTextMsg(String value) {
        TextComment chat = null;
        try {
            JSONObject obj = new JSONObject(value);
            String type = obj.getString("type");
            // Wire names differ from the setter names. chat_idx feeds setChatRoom, from_url feeds
            // setProfileUrl and msg_url feeds setPictureUrl, so a renamed server key has to be
            // changed here, not in TextComment.
            String roomIdx = obj.getString("chat_idx");
            String fromUserIdx = obj.getString("from_useridx");
            String fromNick = obj.getString("from_nick");
            String profileUrl = obj.getString("from_url");
            String toUserIdx = obj.getString("to_useridx");
            String date = obj.getString("date");
            String time = obj.getString("time");
            String msg = obj.getString("msg");
            String msgIdx = obj.getString("msg_idx");
            String img_url = obj.getString("msg_url");

            // The object is created only after every getString call has succeeded; this ordering
            // is what guarantees the all-or-null result.
            chat = new TextComment();
            chat.setMsgType(type);
            chat.setChatRoom(roomIdx);
            chat.setMsgIdx(msgIdx);
            chat.setFromUser(fromUserIdx);
            chat.setFromNick(fromNick);
            chat.setToUser(toUserIdx);
            chat.setDateLine(date);
            chat.setTimeLine(time);
            chat.setComment(msg);
            chat.setProfileUrl(profileUrl);
            chat.setPictureUrl(img_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chat;
    }

    /**
     * Builds a chat send request with the fixed act "send". imgCk is passed through unchanged as
     * img_flag, and no siteidx is added.
     */
    public static String sendChatMessage(String uid, String chatIdx, String msg, String imgCk){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "send");
            obj.put("uid", uid);
            obj.put("chat_idx", chatIdx);
            obj.put("msg", msg);
            obj.put("img_flag", imgCk);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The os key is always "android". Only the app name varies between calls.
     */
    public static String checkAppVersion(String appname){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "app_info");
            obj.put("app_name", appname);
            obj.put("os", "android");
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Produces the same keys and values as customParamsAct("intro").
     */
    public static String getIntro(){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "intro");
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Login request that takes credentials and device details. Each of the seven arguments goes
     * under its own key: userId becomes userid, deviceId becomes deviceid and joinType becomes
     * join_type. Values are sent as given, with no hashing, trimming or validation in this method.
     */
    public static String checkLogin(String userId, String passwd, String joinType,
                                    String deviceId, String ver, String model, String gadid){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "login_s");
            obj.put("userid", userId);
            obj.put("passwd", passwd);
            obj.put("join_type", joinType);
            obj.put("deviceid", deviceId);
            obj.put("ver", ver);
            obj.put("model", model);
            obj.put("gadid", gadid);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Has the same shape as joinKakao; the two differ only in the act value. The token argument
     * uses the same token key that registerGCM uses for the push registration id.
     */
    public static String joinFacebook(String userId, String deviceId, String token){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "facebook_join_s");
            obj.put("userid", userId);
            obj.put("deviceid", deviceId);
            obj.put("token", token);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Identical to joinFacebook except for act "kakao_join_s".
     */
    public static String joinKakao(String userId, String deviceId, String token){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "kakao_join_s");
            obj.put("userid", userId);
            obj.put("deviceid", deviceId);
            obj.put("token", token);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The email argument goes under userid, the key the social join builders use for their userId.
     * Together with passwd, deviceid and token, this makes six keys including act and siteidx.
     */
    public static String joinAccount(String email, String passwd, String deviceId, String token){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "normal_join_s");
            obj.put("userid", email);
            obj.put("passwd", passwd);
            obj.put("deviceid", deviceId);
            obj.put("token", token);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Sends the email under userid, matching the key joinAccount uses.
     */
    public static String joinIDCheck(String email)  {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "idcheck");
            obj.put("userid", email);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The nickname is sent under the key nickname, the same key joinDetail uses. A value checked
     * here therefore maps onto that field unchanged.
     */
    public static String checkNickname(String nick) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "nickname");
            obj.put("nickname", nick);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Profile completion request identified by tmp_uid rather than uid. The seventeen arguments
     * each go under a key of the same name, plus act and siteidx. Every value is a String, so
     * fields that look numeric stay quoted: a height of "175" serialises as "height":"175", not as
     * the number 175.
     */
    public static String joinDetail(String tmp_uid, String carrier, String phone, String ver,
                                    String adid, String nickname, String birthday, String job,
                                    String height, String blood, String sex, String style,
                                    String addr, String religion, String body, String drink,
                                    String smoking){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "member_info_join");
            obj.put("tmp_uid", tmp_uid);
            obj.put("carrier", carrier);
            obj.put("phone", phone);
            obj.put("ver", ver);
            obj.put("adid", adid);
            obj.put("nickname", nickname);
            obj.put("birthday", birthday);
            obj.put("job", job);
            obj.put("height", height);
            obj.put("blood", blood);
            obj.put("sex", sex);
            obj.put("style", style);
            obj.put("addr", addr);
            obj.put("religion", religion);
            obj.put("body", body);
            obj.put("drink", drink);
            obj.put("smoking", smoking);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Unlike the join builders, this puts the address under email rather than userid, and adds
     * deviceid.
     */
    public static String findAccount(String email, String deviceId){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "find_info");
            obj.put("email", email);
            obj.put("deviceid", deviceId);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Produces the same keys and values as customParamsAct("account_info"); no user identifier is
     * sent.
     */
    public static String getContractUrl(){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "account_info");
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The content argument is sent under contents, in the plural.
     */
    public static String errorLog(String uid, String content){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "err_log");
            obj.put("uid", uid);
            obj.put("contents", content);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The regId argument is sent under token, with act "token" and the user's uid.
     */
    public static String registerGCM(String uid, String regId){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "token");
            obj.put("uid", uid);
            obj.put("token", regId);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Both passwords are passed as given, under old_passwd and new_passwd, beside the uid.
     */
    public static String changePassword(String uid, String old_pass, String new_pass){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "modify_passwd");
            obj.put("uid", uid);
            obj.put("old_passwd", old_pass);
            obj.put("new_passwd", new_pass);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * chatOpenCheck, chatRequestOpen and chatPaidOpen send the same uid and chat_idx keys and
     * differ in act. Only chatPaidOpen adds a further key.
     */
    public static String chatOpenCheck(String uid, String chat_idx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "chat_open_check");
            obj.put("uid", uid);
            obj.put("chat_idx", chat_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Same keys as chatOpenCheck, with act "chat_open_press".
     */
    public static String chatRequestOpen(String uid, String chat_idx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "chat_open_press");
            obj.put("uid", uid);
            obj.put("chat_idx", chat_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * heartcheck is sent as a string under heart_check. The same key appears in payDating,
     * profileOpen, sendLike, photoPay, datingHistoryOpenHighMe, qnaHint, qnaAnswer, qnaWrite and
     * modifyProfileUnlock.
     */
    public static String chatPaidOpen(String uid, String chat_idx, String heartcheck){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "chat_open_pay");
            obj.put("uid", uid);
            obj.put("chat_idx", chat_idx);
            obj.put("heart_check", heartcheck);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Identifies the sender by tmp_uid and deviceid rather than uid. type, email and msg are
     * passed through unchanged.
     */
    public static String help(String tmp_uid, String deviceid, String type, String email, String msg){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "ask");
            obj.put("tmp_uid", tmp_uid);
            obj.put("deviceid", deviceid);
            obj.put("type", type);
            obj.put("email", email);
            obj.put("msg", msg);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * adid goes under the key adid, which joinDetail also sends.
     */
    public static String googleReview(String uid, String adid){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "google_review");
            obj.put("uid", uid);
            obj.put("adid", adid);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Shares act "photo_set" with setPhotoUid. The two differ only in carrying tmp_uid here and
     * uid there.
     */
    public static String setPhotoTmpUid(String tmp_uid, String type, String photo_idx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "photo_set");
            obj.put("tmp_uid", tmp_uid);
            obj.put("type", type);
            obj.put("photo_idx", photo_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Same as setPhotoTmpUid, but the identifier goes under uid.
     */
    public static String setPhotoUid(String uid, String type, String photo_idx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "photo_set");
            obj.put("uid", uid);
            obj.put("type", type);
            obj.put("photo_idx", photo_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The three-argument overload sends act "g_pay_dating". The five-argument overload below sends
     * "pay_dating", so choosing an overload also chooses the operation.
     */
    public static String payDating(String uid, String heartcheck, String dating_type) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "g_pay_dating");
            obj.put("uid", uid);
            obj.put("heart_check", heartcheck);
            obj.put("dating_type", dating_type);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The fourth argument is used as a key, not as a value. For example, payDating(u, h, d, "k",
     * "v") adds "k":"v" beside the fixed keys. A repeated key replaces the earlier entry: a type
     * of "uid" overwrites the uid put before it. Because siteidx is put last, a type of "siteidx"
     * is itself overwritten with "3".
     */
    public static String payDating(String uid, String heartcheck, String dating_type, String type, String str) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "pay_dating");
            obj.put("uid", uid);
            obj.put("heart_check", heartcheck);
            obj.put("dating_type", dating_type);
            obj.put(type, str);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * pre_layer and question_idx are ints and serialise as JSON numbers. For example,
     * profileOpen(u, r, h, 2, 0, d) gives "pre_layer":2 and "question_idx":0 unquoted, while
     * heart_check and dating_type stay quoted strings. The other user is named by receive_useridx.
     */
    public static String profileOpen(String uid, String receive_idx, String heartcheck, int pre_layer, int question_idx, String dating_type) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "profile");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("heart_check", heartcheck);
            obj.put("pre_layer", pre_layer);
            obj.put("question_idx", question_idx);
            obj.put("dating_type", dating_type);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * grade is sent as a string under grade, with act "g_again_dating".
     */
    public static String datingListOpen(String uid, String grade) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "g_again_dating");
            obj.put("uid", uid);
            obj.put("grade", grade);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * score is an int, so it is sent as a number: a score of 5 gives "score":5. group stays a
     * quoted string.
     */
    public static String sendFirstAction(String uid, String receive_idx, String group, int score) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "first_action");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("group", group);
            obj.put("score", score);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Three int arguments become JSON numbers. The parameter order is heartcode, question_idx,
     * pre_layer, whereas profileOpen takes pre_layer before question_idx. Callers must match each
     * signature, because swapping two ints still compiles.
     */
    public static String sendLike(String uid, String receive_idx, String heart_check, int heartcode, int question_idx, int pre_layer) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "like_send");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("heart_check", heart_check);
            obj.put("heartcode", heartcode);
            obj.put("question_idx", question_idx);
            obj.put("pre_layer", pre_layer);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The content argument is sent under reply, not content or msg.
     */
    public static String sendReply(String uid, String receive_idx, String content) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "like_reply");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("reply", content);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * photo_idx is a String here and is sent quoted, the same as in the setPhoto builders.
     */
    public static String photoPay(String uid, String receive_idx, String heart_check, String photo_idx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "photo_pay");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("heart_check", heart_check);
            obj.put("photo_idx", photo_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * cur is an int, so cur 3 gives "cur":3 rather than "cur":"3". type selects which list the
     * request refers to.
     */
    public static String datingHistoryList(String uid, String type, int cur) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "lists");
            obj.put("uid", uid);
            obj.put("type", type);
            obj.put("cur", cur);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The five JSONArray arguments are embedded as nested arrays, not as strings. For example, an
     * ilike array holding 1 and 2 appears as "ilike":[1,2]. receive_useridx and type are sent
     * alongside all five arrays in the same request.
     */
    public static String datingHistoryDelete(String uid, String receive_idx, String type, JSONArray ilike, JSONArray melike, JSONArray mehigh, JSONArray ihigh, JSONArray visitor) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "list_del");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("type", type);
            obj.put("ilike", ilike);
            obj.put("melike", melike);
            obj.put("mehigh", mehigh);
            obj.put("ihigh", ihigh);
            obj.put("visitor", visitor);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * act "mehigh_pay" pairs with the mehigh array key that datingHistoryDelete sends. The other
     * user is named by receive_useridx.
     */
    public static String datingHistoryOpenHighMe(String uid, String receive_idx, String heart_check){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "mehigh_pay");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("heart_check", heart_check);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The type argument is written under the key addr, not type.
     */
    public static String qnaList(String uid, String type) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_list");
            obj.put("uid", uid);
            obj.put("addr", type);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Sends the same keys as qnaMyQuestionDetail; only the act differs, qna_view here and
     * qna_self_view there.
     */
    public static String qnaDetail(String uid, String question_idx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_view");
            obj.put("uid", uid);
            obj.put("question_idx", question_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * question_idx and heart_check are both strings, sent with act "hint_pay".
     */
    public static String qnaHint(String uid, String question_idx, String heart_check) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "hint_pay");
            obj.put("uid", uid);
            obj.put("question_idx", question_idx);
            obj.put("heart_check", heart_check);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * question_idx is a String here, while sendLike and profileOpen send it as an int. The same
     * key can therefore reach the server as either a quoted string or a number.
     */
    public static String qnaAnswer(String uid, String question_idx, String answer, String heart_check) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_pay");
            obj.put("uid", uid);
            obj.put("question_idx", question_idx);
            obj.put("answer", answer);
            obj.put("heart_check", heart_check);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Sends the question text itself rather than an index, together with an answer and
     * heart_check.
     */
    public static String qnaWrite(String uid, String question, String answer, String heart_check) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_write");
            obj.put("uid", uid);
            obj.put("question", question);
            obj.put("answer", answer);
            obj.put("heart_check", heart_check);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Has the same key layout as qnaDetail, with act "qna_self_view".
     */
    public static String qnaMyQuestionDetail(String uid, String question_idx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_self_view");
            obj.put("uid", uid);
            obj.put("question_idx", question_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Whatever the method name suggests, act is "qna_self_del". Here question_idx holds a
     * JSONArray embedded as a nested array, not the single string qnaDetail sends. type is sent
     * alongside it.
     */
    public static String qnaChangeList(String uid, JSONArray question_idxList, String type) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_self_del");
            obj.put("uid", uid);
            obj.put("question_idx", question_idxList);
            obj.put("type", type);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Uses the same array-valued question_idx as qnaChangeList, but with act "qna_in_del" and no
     * type key.
     */
    public static String qnaJoinDelete(String uid, JSONArray question_idxList) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "qna_in_del");
            obj.put("uid", uid);
            obj.put("question_idx", question_idxList);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * heart_check and type are strings, sent with act "modify_profile_pay".
     */
    public static String modifyProfileUnlock(String uid, String heart_check, String type) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "modify_profile_pay");
            obj.put("uid", uid);
            obj.put("heart_check", heart_check);
            obj.put("type", type);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Changes one field per call: type names the field and value carries its new content, both as
     * strings. Changing several fields takes several requests.
     */
    public static String modifyProfile(String uid, String type, String value) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "modify_profile");
            obj.put("uid", uid);
            obj.put("type", type);
            obj.put("value", value);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Sends the reported user under receive_useridx, with type and msg passed through.
     */
    public static String report(String uid, String receive_idx, String type, String msg) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "report");
            obj.put("uid", uid);
            obj.put("receive_useridx", receive_idx);
            obj.put("type", type);
            obj.put("msg", msg);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * pushlog_idx is sent under idxs, while alarmRead sends the same kind of argument under
     * alarm_idx. Callers must use the matching builder, because the wire keys differ.
     */
    public static String alarmDelete(String uid, String pushlog_idx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "alarm_del");
            obj.put("uid", uid);
            obj.put("idxs", pushlog_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * pushlog_idx is sent under alarm_idx, with act "alarm_read".
     */
    public static String alarmRead(String uid, String pushlog_idx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "alarm_read");
            obj.put("uid", uid);
            obj.put("alarm_idx", pushlog_idx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Forwards purchase details under camelCase keys that match the parameter names. purchaseTime
     * and purchaseState are Strings in this signature, so any numeric value must be converted
     * before the call and arrives at the server quoted.
     */
    public static String getPay(String uid, String orderId, String productId, String purchaseTime, String purchaseState, String developerPayload, String purchaseToken){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "pay");
            obj.put("uid", uid);
            obj.put("orderId", orderId);
            obj.put("productId", productId);
            obj.put("purchaseTime", purchaseTime);
            obj.put("purchaseState", purchaseState);
            obj.put("developerPayload", developerPayload);
            obj.put("purchaseToken", purchaseToken);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * msg is sent under memo, with act "man2man_write", which is separate from the qna_* acts.
     */
    public static String getQnaWrite(String uid, String msg){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "man2man_write");
            obj.put("uid", uid);
            obj.put("memo", msg);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * quesIdx is sent under idxs, the key alarmDelete also uses.
     */
    public static String getQnaDelete(String uid, String quesIdx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "man2man_del");
            obj.put("uid", uid);
            obj.put("idxs", quesIdx);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Has the same type and value layout as modifyProfile, with act "modify_setup".
     */
    public static String changePush(String uid, String type, String value) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "modify_setup");
            obj.put("uid", uid);
            obj.put("type", type);
            obj.put("value", value);
            obj.put("siteidx", "3");

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * chat_idxs is embedded as a nested array, so several rooms can go in one request. No siteidx
     * is added.
     */
    public static String chatOut(String uid, JSONArray chat_idxs) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "chat_out");
            obj.put("uid", uid);
            obj.put("chat_idxs", chat_idxs);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The chat_mag_idxs parameter is sent under chat_msg_idxs as a nested array, next to a single
     * chat_idx string.
     */
    public static String readChatList(String uid, String chat_idx, JSONArray chat_mag_idxs) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "read");
            obj.put("uid", uid);
            obj.put("chat_idx", chat_idx);
            obj.put("chat_msg_idxs", chat_mag_idxs);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Sends act "read", the same as readChatList. It carries one chat_msg_idx string instead of
     * the chat_msg_idxs array, and no chat_idx.
     */
    public static String chatMsgDel(String uid, String chat_mag_idx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "read");
            obj.put("uid", uid);
            obj.put("chat_msg_idx", chat_mag_idx);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Names the room by its index under chat_idx, with act "chat_in".
     */
    public static String chatIn(String uid, String chatRoomIdx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "chat_in");
            obj.put("uid", uid);
            obj.put("chat_idx", chatRoomIdx);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Resends one message, identified by chat_msg_idx, with act "resend".
     */
    public static String chatMsgResend(String uid, String chatMsgIdx){
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "resend");
            obj.put("uid", uid);
            obj.put("chat_msg_idx", chatMsgIdx);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Has the same keys as chatIn, with act "chat_msg_all".
     */
    public static String chatContentsForRoom(String uid, String chatRoomIdx) {
        String param = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("act", "chat_msg_all");
            obj.put("uid", uid);
            obj.put("chat_idx", chatRoomIdx);

            param = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
