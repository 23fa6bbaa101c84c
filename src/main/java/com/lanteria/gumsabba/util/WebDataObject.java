package com.lanteria.gumsabba.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 통신의 Request, Response Object를 정의한 클래스
 */
public class WebDataObject {

    /**
     * act 만 넣어야 될때.
     */
    public static String customParamsAct(String act) {
        JSONObject jsonObject;
        // "" is the result whenever building fails. The JSONException is only printed with
        // printStackTrace and never reaches the caller, so an empty string is the only sign of
        // failure. The same pattern holds in every builder in this class.
        String strJson = "";

        try {
            jsonObject = new JSONObject();

            // With org.json, put with a null value removes the key instead of storing JSON null.
            // For example, customParamsAct(null) yields only {"siteidx":"3"}. This applies to
            // every String and JSONArray argument in this class.
            jsonObject.put("act", act);
            // "siteidx" is always put as the string "3", not the number 3. Every builder above
            // chatOut adds it as the last key.
            jsonObject.put("siteidx", "3");

            // toString gives compact JSON with no whitespace. For example,
            // customParamsAct("intro") builds the same two keys, "act":"intro" and "siteidx":"3",
            // that getIntro builds.
            strJson = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * act, uid 만 넣어야 될때.
     */
    public static String customParamsActAndUid(String act, String uid) {
        JSONObject jsonObject;
        String strJson = "";

        try {
            jsonObject = new JSONObject();

            jsonObject.put("act", act);
            jsonObject.put("uid", uid);
            jsonObject.put("siteidx", "3");

            strJson = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * act, uid, type 만 넣어야 될때.
     */
    public static String customParamsActAndUidAndType(String act, String uid, String type) {
        JSONObject jsonObject;
        String strJson = "";

        try {
            jsonObject = new JSONObject();

            jsonObject.put("act", act);
            jsonObject.put("uid", uid);
            jsonObject.put("type", type);
            jsonObject.put("siteidx", "3");

            strJson = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * act, tmp uid 만 넣어야 될때.
     */
    public static String customParamsActAndTmpUid(String act, String uid) {
        JSONObject jsonObject;
        String strJson = "";

        try {
            jsonObject = new JSONObject();

            jsonObject.put("act", act);
            // The argument is named uid but is sent under "tmp_uid". This key is the only
            // difference from customParamsActAndUid.
            jsonObject.put("tmp_uid", uid);
            jsonObject.put("siteidx", "3");

            strJson = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * Parses one chat message into a TextComment. All eleven keys must be present, because
     * getString throws JSONException at the first missing one. In that case the exception is only
     * printed and the method returns null, so callers must check the result for null before using
     * it. Input that is not a JSON object fails the same way.
     */
    public static TextComment GetObjectFromTextMsg(String json) {
        String strType;
        String strChatIdx;
        String strFromID;
        String strFromNick;
        String strFromUrl;
        String strToID;
        String strDate;
        String strTime;
        String strMsg;
        String strPictureIdx;
        String strPictureUrl;
        TextComment textComment = null;

        try {
            JSONObject root = new JSONObject(json);

            strType = root.getString("type");
            strChatIdx = root.getString("chat_idx");
            strFromID = root.getString("from_useridx");
            strFromNick = root.getString("from_nick");
            strFromUrl = root.getString("from_url");
            strToID = root.getString("to_useridx");
            strDate = root.getString("date");
            strTime = root.getString("time");
            strMsg = root.getString("msg");
            // "msg_idx" is stored with setMsgIdx and "msg_url" with setPictureUrl, whatever the
            // local names suggest. Both keys are required even for a message with no picture, or
            // the whole parse returns null.
            strPictureIdx = root.getString("msg_idx");
            strPictureUrl = root.getString("msg_url");

            // The object is created only after every key has been read. If it were created before
            // the reads, a missing key would leave a half-filled TextComment in textComment, and
            // that object would be returned instead of null.
            textComment = new TextComment();

            textComment.setMsgType(strType);
            textComment.setChatRoom(strChatIdx);
            textComment.setMsgIdx(strPictureIdx);
            textComment.setFromUser(strFromID);
            textComment.setFromNick(strFromNick);
            textComment.setToUser(strToID);
            textComment.setDateLine(strDate);
            textComment.setTimeLine(strTime);
            textComment.setComment(strMsg);
            // The sender's profile image comes from "from_url". The picture attached to the
            // message comes separately from "msg_url" below.
            textComment.setProfileUrl(strFromUrl);

            textComment.setPictureUrl(strPictureUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return textComment;
    }

    /*
        앱 인트로에서 사용하는 함수들
    */

    /**
     * 앱의 이전 버전과 최신 버전을 체크한다.
     *
     * @param packagename (String) : 앱의 패키지 이름
     * @return (String) : JSON Object
     */
    public static String checkAppVersion(String packagename) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // packagename goes out as "app_name", and "os" is always the fixed string "android".
            root.put("act", "app_info");
            root.put("app_name", packagename);
            root.put("os", "android");
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 앱의 인트로 내용을 가져온다.
     *
     * @return (String) : JSON Object
     */

    public static String getIntro() {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "intro");
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /*
        Login, 이메일 찾기, 회원가입에서 사용하는 함수들
     */

    /**
     * 사용자가 입력한 id와 password의 일치 여부를 확인한다.
     *
     * @param userID     (String) : ID
     * @param userPW     (String) : PW
     * @param joinType   (String) : 가입 유형
     * @param deviceID   (String) : 디바이스 고유 값
     * @param deviceVer  (String) : 디바이스의 OS Version
     * @param deviceName (String) : 디바이스 모델
     * @param gadID      (String) : 디바이스의 광고 ID
     * @return (String) : id, password param object 값
     */
    public static String checkLogin(String userID,
                                    String userPW,
                                    String joinType,
                                    String deviceID,
                                    String deviceVer,
                                    String deviceName,
                                    String gadID) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "login_s");
            root.put("userid", userID);
            root.put("passwd", userPW);
            root.put("join_type", joinType);
            root.put("deviceid", deviceID);
            // deviceVer is sent as "ver", deviceName as "model" and gadID as "gadid". joinDetail
            // and googleReview send their ad id under "adid" instead.
            root.put("ver", deviceVer);
            root.put("model", deviceName);
            root.put("gadid", gadID);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 페이스북 계정으로 가입 처리
     *
     * @param userID     (String) : ID
     * @param deviceID   (String) : 디바이스 고유 값
     * @param accessToken  (String) : 토큰
     * @return (String) : param object 값
     */
    public static String joinFacebook(String userID,
                                    String deviceID,
                                    String accessToken) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "facebook_join_s");
            // joinFacebook and joinKakao send the same keys and differ only in the act value.
            root.put("userid", userID);
            root.put("deviceid", deviceID);;
            root.put("token", accessToken);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 카카오톡 계정으로 가입 처리
     *
     * @param userID     (String) : ID
     * @param deviceID   (String) : 디바이스 고유 값
     * @param accessToken  (String) : 토큰
     * @return (String)
     */
    public static String joinKakao(String userID,
                                    String deviceID,
                                    String accessToken) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "kakao_join_s");
            root.put("userid", userID);
            root.put("deviceid", deviceID);;
            root.put("token", accessToken);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 일반 회원 가입
     *
     * @param userID     (String) : ID
     * @param userPW   (String) : PW
     * @param deviceID  (String) : 디바이스 고유 값
     * @param token (String) : 토큰
     * @return (String)
     */
    public static String joinAccount(String userID,
                                   String userPW,
                                   String deviceID,
                                   String token) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // The only builder that sends both "passwd" and "token".
            root.put("act", "normal_join_s");
            root.put("userid", userID);
            root.put("passwd", userPW);
            root.put("deviceid", deviceID);
            root.put("token", token);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자가 입력한 ID가 멤버 ID와 중복되는지 아닌지 확인한다.
     *
     * @param userID (String) : ID
     * @return (String) : id param object 값
     */
    public static String joinIDCheck(String userID) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "idcheck");
            root.put("userid", userID);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자가 입력한 닉네임이 멤버 닉네임과 중복되는지 아닌지 확인한다.
     *
     * @param nickName (String) : 닉네임
     * @return (String) : nickName param object 값
     */
    public static String checkNickname(String nickName) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "nickname");
            root.put("nickname", nickName);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자의 상세한 정보를 입력한다.
     *
     * @param uid         (String) : 미인증 계정의 UID
     * @param telecom     (String) : 통신사
     * @param phoneNumber (String) : 전화번호
     * @param ver         (String) : OS 버전
     * @param googleAdid  (String) : 광고 ID
     * @param nickName    (String) : 닉네임
     * @param birthday    (String) : 생일
     * @param job         (String) : 직업
     * @param height      (String) : 키
     * @param blood       (String) : 혈액형
     * @param sex         (String) : 성별
     * @param style       (String) : 프로필의 스타일
     * @param addr        (String) : 프로필의 주소
     * @param religion    (String) : 종교
     * @param body        (String) : 체형
     * @param drink       (String) : 음주 여부
     * @param smoking     (String) : 흡연 여부
     * @return (String)
     */
    public static String joinDetail(String uid,
                                    String telecom,
                                    String phoneNumber,
                                    String ver,
                                    String googleAdid,
                                    String nickName,
                                    String birthday,
                                    String job,
                                    String height,
                                    String blood,
                                    String sex,
                                    String style,
                                    String addr,
                                    String religion,
                                    String body,
                                    String drink,
                                    String smoking) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "member_info_join");
            // Several keys differ from the parameter names: uid goes out as "tmp_uid", telecom as
            // "carrier", phoneNumber as "phone" and googleAdid as "adid". All values are put as
            // strings, including height and birthday.
            root.put("tmp_uid", uid);
            root.put("carrier", telecom);
            root.put("phone", phoneNumber);
            root.put("ver", ver);
            root.put("adid", googleAdid);
            root.put("nickname", nickName);
            root.put("birthday", birthday);
            root.put("job", job);
            root.put("height", height);
            root.put("blood", blood);
            root.put("sex", sex);
            root.put("style", style);
            root.put("addr", addr);
            root.put("religion", religion);
            root.put("body", body);
            root.put("drink", drink);
            root.put("smoking", smoking);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자의 email를 찾는다.
     *
     * @param emailAddress (String) : e-mail 주소
     * @param deviceID     (String) : 디바이스 고유 값
     * @return (String) :
     */
    public static String findAccount(String emailAddress, String deviceID) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "find_info");
            root.put("email", emailAddress);
            root.put("deviceid", deviceID);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 약관 URL 정보를 요청한다.
     *
     * @return (String) :
     */
    public static String getContractUrl() {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "account_info");
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 에러 로그를 전송한다.
     *
     * @param uid     (String) : UID
     * @param message (String) : error message
     * @return (String) :
     */
    public static String errorLog(String uid, String message) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "err_log");
            root.put("uid", uid);
            // message is sent under "contents".
            root.put("contents", message);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 디바이스 token를 서버로 전송한다.
     *
     * @param uid   (String) : UID
     * @param token (String) : 디바이스의 Token
     * @return (String) :
     */
    public static String registerGCM(String uid, String token) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "token");
            root.put("uid", uid);
            root.put("token", token);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자가 입력한 비밀번호를 변경한다.
     *
     * @param uid        (String) : UID
     * @param currentPw  (String) : 현재 password
     * @param newPw (String) : 새로 입력한 password
     * @return (String) :
     */

    public static String changePassword(String uid, String currentPw, String newPw) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "modify_passwd");
            root.put("uid", uid);
            root.put("old_passwd", currentPw);
            root.put("new_passwd", newPw);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 채팅방을 재오픈 가능한지를 서버에 체크한다.
     *
     * @param userIdx  (String) : user_info의 idx 값
     * @param roomIdx     (String) : chat_room의 idx 값
     * @return (String) : userIdx, roomIdx param object 값
     */
    public static String chatOpenCheck(String userIdx, String roomIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "chat_open_check");
            // userIdx is sent under "uid" and roomIdx under "chat_idx".
            root.put("uid", userIdx);
            root.put("chat_idx", roomIdx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 무료 채팅방을 재오픈한다.
     *
     * @param userIdx    (String) : user_info의 idx 값
     * @param chatRoomIdx (String) : chat_room의 idx 값
     * @return (String) : userIdx, chatRoomIdx param object 값
     */
    public static String chatRequestOpen(String userIdx, String chatRoomIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // Same keys as chatOpenCheck; only the act differs ("chat_open_press").
            root.put("act", "chat_open_press");
            root.put("uid", userIdx);
            root.put("chat_idx", chatRoomIdx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * Paid한 채팅 결과를 서버에 응답한다.
     *
     * @param userIdx     (String) : user_info의 idx 값
     * @param chatRoomIdx  (String) : chat_room의 idx 값
     * @param heartCheck (String) : heart_check 값
     * @return (String) :
     */
    public static String chatPaidOpen(String userIdx, String chatRoomIdx, String heartCheck) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // Same as chatRequestOpen plus "heart_check", with act "chat_open_pay".
            root.put("act", "chat_open_pay");
            root.put("uid", userIdx);
            root.put("chat_idx", chatRoomIdx);
            root.put("heart_check", heartCheck);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자가 1:1 문의와 Feedback 내용을 전송한다.
     *
     * @param uid         (String) : 미인증 계정의 UID
     * @param deviceId    (String) : 디바이스 고유 값
     * @param askType     (String) : 문의 유형
     * @param askEmail    (String) : e-mail 주소
     * @param helpContent (String) : 전송할 문의, Feedback 내용
     * @return (String) :
     */
    public static String help(String uid, String deviceId, String askType, String askEmail, String helpContent) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "ask");
            // The id is sent under "tmp_uid", the inquiry kind under "type" and the text under
            // "msg".
            root.put("tmp_uid", uid);
            root.put("deviceid", deviceId);
            root.put("type", askType);
            root.put("email", askEmail);
            root.put("msg", helpContent);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * Google Play 평가 Count를 전송한다.
     *
     * @param uid  (String) : UID
     * @param adid (String) : 디바이스 광고 아이디
     * @return (String) :
     */
    public static String googleReview(String uid, String adid) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "google_review");
            root.put("uid", uid);
            root.put("adid", adid);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * 사용자는 대표 이미지를 설정한다.
     *
     * @param uid       (String) : 미인증 계정의 UID
     * @param type      (String) : 이미지 유형
     * @param imageIdx  (String) : 사진의 idx 값
     * @return (String) :
     */
    public static String setPhotoTmpUid(String uid, String type, String imageIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "photo_set");
            // setPhotoTmpUid and setPhotoUid build the same "photo_set" request. They differ only
            // in the key that carries the id: "tmp_uid" here and "uid" in setPhotoUid.
            root.put("tmp_uid", uid);
            root.put("type", type);
            root.put("photo_idx", imageIdx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * 사용자는 대표 이미지를 설정한다.
     *
     * @param uid       (String) : UID
     * @param type      (String) : 이미지 유형
     * @param imageIdx  (String) : 사진의 idx 값
     * @return (String) :
     */
    public static String setPhotoUid(String uid, String type, String imageIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "photo_set");
            // The same request as setPhotoTmpUid, but the id is sent under "uid".
            root.put("uid", uid);
            root.put("type", type);
            root.put("photo_idx", imageIdx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
    /*
        하트결제를 응답하기 위해서 사용하는 함수들
     */

    /**
     * Google Play 결제 결과를 응답한다.
     *
     * @param uid      (String) : UID
     * @param hCheck   (String) : heart_check 값
     * @param dtype    (String) : dating_type
     * @return (String) :
     */
    public static String payDating(String uid, String hCheck, String dtype) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // The three-argument overload sends "g_pay_dating", while the five-argument one sends
            // "pay_dating" plus one extra key.
            root.put("act", "g_pay_dating");
            root.put("uid", uid);
            root.put("heart_check", hCheck);
            root.put("dating_type", dtype);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 하트로 결제한다.
     *
     * @param uid        (String) : UID
     * @param hCheck     (String) : heart_check 값
     * @param dtype      (String) : dating_type
     * @param paramName  (String) : 추가로 넣을 파라미터 이름
     * @param paramValue (String) : 추가로 넣을 파라미터 값
     * @return (String) :
     */
    public static String payDating(String uid,
                                   String hCheck,
                                   String dtype,
                                   String paramName,
                                   String paramValue) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // This overload sends act "pay_dating", while the three-argument payDating sends
            // "g_pay_dating". Choosing an overload therefore changes the action as well as adding
            // the extra parameter.
            root.put("act", "pay_dating");
            root.put("uid", uid);
            root.put("heart_check", hCheck);
            root.put("dating_type", dtype);
            // Adds one key chosen by the caller. A null paramName makes put throw JSONException,
            // and the method then returns "". If paramName matches a fixed key such as "uid" or
            // "heart_check", it overwrites the value put above. "siteidx" is put afterwards, so
            // passing "siteidx" as paramName is undone and the field still ends up as "3".
            root.put(paramName, paramValue);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 결제 후 소개를 바로 오픈한다.
     *
     * @param uid          (String) : UID
     * @param receiveUid   (String) : Receive UID
     * @param hCheck       (String) : heart_check 값
     * @param preLayer     (int) : pre_layer
     * @param questionIdx  (int) : question_idx 값
     * @param dataType     (String) : dating_type
     * @return (String) :
     */
    public static String profileOpen(String uid,
									 String receiveUid,
                                     String hCheck,
                                     int preLayer,
                                     int questionIdx,
                                     String dataType
                                      ) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "profile");
            root.put("uid", uid);
            // receiveUid is sent as "receive_useridx", and dataType is sent as "dating_type".
            root.put("receive_useridx", receiveUid);
            root.put("heart_check", hCheck);
            // preLayer and questionIdx are ints, so they go out as JSON numbers. For example,
            // preLayer 2 gives "pre_layer":2, not "pre_layer":"2". qnaDetail and qnaHint send
            // "question_idx" as a string instead, so this key's JSON type depends on which builder
            // made the request.
            root.put("pre_layer", preLayer);
            root.put("question_idx", questionIdx);
            root.put("dating_type", dataType);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 결제후에 새로운 소개팅을 재오픈한다.
     *
     * @param uid          (String) : UID
     * @param grade        (String) : 등급
     * @return (String) :
     */
    public static String datingListOpen(String uid, String grade){

        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // grade is sent as given under "grade", with act "g_again_dating".
            root.put("act", "g_again_dating");
            root.put("uid", uid);
            root.put("grade", grade);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
    /*
        Dating card에서 사용하는 함수들
     */
    /**
     * 소개팅 카드에 대한 사용자의 첫 action을 전송한다.
     *
     * @param uid         (String) : UID
     * @param receiveUid  (String) : 상대방의 UID
     * @param group       (String) : group 값
     * @param score       (int) : 각 카드마다 액션의 score 값
     * @return (String) : group, score param object 값
     */
    public static String sendFirstAction(String uid,
                                         String receiveUid,
                                         String group,
                                         int score) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "first_action");
            root.put("uid", uid);
            root.put("receive_useridx", receiveUid);
            root.put("group", group);
            // score is an int, so it is written as a JSON number, e.g. "score":5. "group" and the
            // user ids stay strings.
            root.put("score", score);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자의 하트 선물 Action 결과를 전송한다.
     *
     * @param uid             (String) : ID
     * @param receiveUid      (String) : Receive UID
     * @param hCheck          (String) : heart_check 값
     * @param heartCode       (int) : HEART code 값
     * @param questionIdx     (int) : QuestionNo 값
     * @param preLayer        (int) : pre_layer
     * @return (String) : heart_check, heartcode, question_idx, pre_layer param object 값
     */
    public static String sendLike(String uid,
                                  String receiveUid,
                                  String hCheck,
                                  int heartCode,
                                  int questionIdx,
                                  int preLayer) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "like_send");
            root.put("uid", uid);
            root.put("receive_useridx", receiveUid);
            root.put("heart_check", hCheck);
            // heartCode, questionIdx and preLayer are ints and are written as JSON numbers.
            // "heart_check" stays a string as passed.
            root.put("heartcode", heartCode);
            root.put("question_idx", questionIdx);
            root.put("pre_layer", preLayer);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 상대방에게 답글을 전송한다.
     *
     * @param uid         (String) : UID
     * @param receiveUid  (String) : 상대방의 UID
     * @param reply       (String) : 답글
     * @return (String) :
     */
    public static String sendReply(String uid,
                                   String receiveUid,
                                   String reply) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "like_reply");
            root.put("uid", uid);
            root.put("receive_useridx", receiveUid);
            root.put("reply", reply);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자는 하트로 유료 이미지를 결재한다.
     *
     * @param uid      (String) : UID
     * @param recvUid  (String) : 상대방의 UID
     * @param hCheck   (String) : heart_check 값
     * @param photoIdx (String) : 사진의 idx 값
     * @return (String) :
     */
    public static String photoPay(String uid, String recvUid, String hCheck, String photoIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // photoIdx is sent under "photo_idx", the same key that photo_set uses.
            root.put("act", "photo_pay");
            root.put("uid", uid);
            root.put("receive_useridx", recvUid);
            root.put("heart_check", hCheck);
            root.put("photo_idx", photoIdx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
    /*
        마이페이지에서 사용하는 함수들
     */
    /**
     * 사용자의 연애 리스트를 요청한다.
     *
     * @param uid  (String) : UID
     * @param type (String) : 리스트 유형
     * @param cur  (int) : 현재까지 받은 개수
     * @return (String) :
     */
    public static String datingHistoryList(String uid, String type, int cur) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "lists");
            root.put("uid", uid);
            root.put("type", type);
            // cur is the number of items already received and is written as a JSON number. The
            // first request passes 0; after two pages of 20 items, the next call passes 40.
            root.put("cur", cur);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 연애 리스트 카드를 삭제시킨다.
     *
     * @param uid              (String) : UID
     * @param recvUid          (String) : 상대방 UID
     * @param type             (String) : 리스트 유형
     * @param likeDatinglist   (JSONArray) : iLIKE 삭제할 datingidx
     * @param meLikeDatinglist (JSONArray) : MeLIKE 삭제할 datingidx
     * @param meHighDatinglist (JSONArray) : MeHigh 삭제할 datingidx
     * @param iHighDatinglist  (JSONArray) : iHigh 삭제할 datingidx
     * @param visitorList      (JSONArray) : visitor 삭제할 datingidx
     * @return (String) :
     */
    public static String datingHistoryDelete(String uid,
                                             String recvUid,
                                             String type,
                                             JSONArray likeDatinglist,
                                             JSONArray meLikeDatinglist,
                                             JSONArray meHighDatinglist,
                                             JSONArray iHighDatinglist,
                                             JSONArray visitorList) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "list_del");
            root.put("uid", uid);
            root.put("receive_useridx", recvUid);
            root.put("type", type);
            // Each list goes out as a JSON array under its lower-case key. A null array drops that
            // key entirely rather than sending an empty array, so only the lists passed in appear.
            // The arrays are serialized by toString below, so changing them after this call
            // returns does not affect the string.
            root.put("ilike", likeDatinglist);
            root.put("melike", meLikeDatinglist);
            root.put("mehigh", meHighDatinglist);
            root.put("ihigh", iHighDatinglist);
            root.put("visitor", visitorList);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * mehigh 카드를 하트로 차감해서 오픈한다.
     *
     * @param uid     (String) : uid
     * @param recvUid (String) : 상대방 UID
     * @param hCheck  (String) : heart_check 값
     * @return (String)
     */
    public static String datingHistoryOpenHighMe(String uid, String recvUid, String hCheck ) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // Opens a "mehigh" entry. receive_useridx names the other user, and heart_check is
            // passed through unchanged.
            root.put("act", "mehigh_pay");
            root.put("uid", uid);
            root.put("receive_useridx", recvUid);
            root.put("heart_check", hCheck);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * QnA 리스트를 요청한다.
     *
     * @param uid (String) : ID
     * @param nat (String) : addr 값
     * @return (String) :
     */
    public static String qnaList(String uid, String nat) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_list");
            root.put("uid", uid);
            // nat is sent under the key "addr".
            root.put("addr", nat);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * QnA 상세 정보를 요청한다.
     *
     * @param uid (String) : UID
     * @param qid (String) : Qna idx
     * @return (String) :
     */
    public static String qnaDetail(String uid, String qid) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_view");
            root.put("uid", uid);
            root.put("question_idx", qid);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * QnA hint 결재를 서버에 응답한다.
     *
     * @param uid      (String) : UID
     * @param payQidx  (String)  : 질문 idx
     * @param hCheck   (String) : heart check 값
     * @return (String) :
     */
    public static String qnaHint(String uid, String payQidx, String hCheck) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "hint_pay");
            root.put("uid", uid);
            // payQidx is sent as a string under "question_idx".
            root.put("question_idx", payQidx);
            root.put("heart_check", hCheck);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * 결제를 통해 QnA 정답을 확인한다.
     *
     * @param uid        (String) : UID
     * @param payQidx    (String) : 질문 idx
     * @param answer     (String) : 정답
     * @param heartCheck (String) : heart check 값
     * @return (String) :
     */
    public static String qnaAnswer(String uid, String payQidx, String answer, String heartCheck) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_pay");
            root.put("uid", uid);
            root.put("question_idx", payQidx);
            // The answer text and the heart check are sent together in one request with act
            // "qna_pay".
            root.put("answer", answer);
            root.put("heart_check", heartCheck);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * QnA 출제를 서버에 저장 하면서 하트 결제를 한다.
     *
     * @param uid        (String) : UID
     * @param question   (String) : 질문
     * @param answer     (String) : 답변
     * @param heartCheck (String) : heart check 값
     * @return (String) :
     */
    public static String qnaWrite(String uid, String question, String answer, String heartCheck) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_write");
            root.put("uid", uid);
            root.put("question", question);
            root.put("answer", answer);
            root.put("heart_check", heartCheck);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * QnA 나의 질문 상세 정보를 요청한다.
     *
     * @param uid (String) : UID
     * @param qid (String) : questionidx
     * @return (String) :
     */
    public static String qnaMyQuestionDetail(String uid, String qid) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_self_view");
            root.put("uid", uid);
            root.put("question_idx", qid);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
    /**
     * QnA 나의 출제 리스트를 유형별로 구분해서 삭제한다.
     *
     * @param uid         (String) : UID
     * @param qid         (JSONArray) : questionidx
     * @param changeType (String) : 리스트 유형
     * @return (String) :
     */
    public static String qnaChangeList(String uid, JSONArray qid, String changeType) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_self_del");
            root.put("uid", uid);
            // qid is a JSONArray here, so "question_idx" carries an array in this request.
            // qnaDetail and qnaMyQuestionDetail send a single string under the same key.
            root.put("question_idx", qid);
            root.put("type", changeType);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * QnA 내가 참여한 리스트를 삭제한다.
     *
     * @param uid         (String) : UID
     * @param qid         (JSONArray) : questionidx 목록
     * @return (String) :
     */
    public static String qnaJoinDelete(String uid, JSONArray qid) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "qna_in_del");
            root.put("uid", uid);
            // The ids go out as an array under "question_idx". A null qid drops the key instead of
            // sending an empty array.
            root.put("question_idx", qid);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
    /*
        프로필 수정화면에서 사용하는 함수들
     */
    /**
     * 해당 항목의 프로필 수정을 결제로 오픈한다.
     *
     * @param uid        (String) : user_info의 idx 값
     * @param hCheck     (String) : heart_check
     * @param mtype      (String) : modify_type
     * @return (String) : mtype param object 값
     */
    public static String modifyProfileUnlock(String uid, String hCheck, String mtype) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "modify_profile_pay");
            root.put("uid", uid);
            root.put("heart_check", hCheck);
            // mtype is sent under "type", not under a separate modify-type key.
            root.put("type", mtype);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자가 수정한 프로필 정보를 전송한다.
     *
     * @param uid   (String) : UID
     * @param type  (String) : 수정 항목
     * @param value (String) : 수정 값
     * @return (String) :
     */
    public static String modifyProfile(String uid, String type, String value) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "modify_profile");
            root.put("uid", uid);
            root.put("type", type);
            root.put("value", value);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 사용자가 부적절한 프로필에 대한 신고 내용을 전송한다.
     *
     * @param uid       (String) : UID
     * @param recvUar   (String)  : Receive UID
     * @param type      (String) : 신고유형
     * @param message   (String) : 직접 입력한 신고내용
     * @return (String) : uid, receiveUid, type, message param object 값
     */
    public static String report(String uid, String recvUar,
                                String type, String message) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "report");
            root.put("uid", uid);
            // recvUar is sent as "receive_useridx", the same key the dating-card builders use for
            // the other user.
            root.put("receive_useridx", recvUar);
            root.put("type", type);
            root.put("msg", message);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * 알람 리스트 삭제
     *
     * @param uid   (String) : UID
     * @param idx   (String) : idx
     * @return (String) : uid, idxs param object 값
     */
    public static String alarmDelete(String uid, String idx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "alarm_del");
            root.put("uid", uid);
            // idx is sent as a single string under the plural key "idxs", not as an array.
            // getQnaDelete does the same, while alarmRead uses "alarm_idx".
            root.put("idxs", idx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 알람 리스트 읽기
     *
     * @param uid   (String) : UID
     * @param idx   (String) : idx
     * @return (String) : uid, alarm_idx param object 값
     */
    public static String alarmRead(String uid, String idx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "alarm_read");
            root.put("uid", uid);
            // The single id is sent under "alarm_idx", unlike alarmDelete, which uses "idxs".
            root.put("alarm_idx", idx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


/**
     * 구글 결제 영수증 및 로그
     *
     * @param userIdx          (String) : UID
     * @param orderId          (String) : order id
     * @param productId        (String) : product id
     * @param purchaseTime     (String) : purchase time
     * @param purchaseState    (String) : purchase state
     * @param developerPayload (String) : developer payload
     * @param purchaseToken    (String) : purchase token
     * @return (String) : 결제 정보 param object 값
     */
    public static String getPay(String userIdx, String orderId, String productId,
                                String purchaseTime, String purchaseState,
                                String developerPayload, String purchaseToken) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "pay");
            root.put("uid", userIdx);
            // These payment keys are camelCase, unlike the snake_case keys elsewhere in this
            // class. Renaming them changes the keys the request carries.
            root.put("orderId", orderId);
            root.put("productId", productId);
            root.put("purchaseTime", purchaseTime);
            root.put("purchaseState", purchaseState);
            root.put("developerPayload", developerPayload);
            root.put("purchaseToken", purchaseToken);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * 1:1문의 글쓰기
     *
     * @param uid   (String) : UID
     * @param msg          (String) : 내용
     * @return (String) : uid, memo param object 값
     */
    public static String getQnaWrite(String uid, String msg ) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "man2man_write");
            root.put("uid", uid);
            // msg is sent under the key "memo".
            root.put("memo", msg);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * 1:1문의 삭제
     *
     * @param uid   (String) : UID
     * @param idx          (String) : 삭제할 IDX
     * @return (String) : uid, idxs param object 값
     */
    public static String getQnaDelete(String uid, String idx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "man2man_del");
            root.put("uid", uid);
            // The id is sent under "idxs" as one string, in the same way as alarmDelete.
            root.put("idxs", idx);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    /**
     * Push 변경
     *
     * @param uid   (String) : UID
     * @param item          (String) : 설정 항목
     * @param value          (String) : 설정 값
     * @return (String) : uid, type, value param object 값
     */
    public static String changePush(String uid, String item, String value) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "modify_setup");
            root.put("uid", uid);
            // item is sent under "type", the same key that modifyProfile uses for its field name.
            root.put("type", item);
            root.put("value", value);
            root.put("siteidx", "3");

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /*
        채팅리스트 에서 사용하는 함수들
     */
    /**
     * 채팅리스트를 삭제처리 한다.
     *
     * @param uid        (String) : UID
     * @param chatIdxs   (JSONArray) : 삭제할 채팅리스트 정보
     * @return (String) :
     */
    public static String chatOut(String uid, JSONArray chatIdxs) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // From chatOut to the end of the class, the builders put no "siteidx" key, unlike
            // every builder above. Moving a builder between the two groups changes the keys its
            // request carries.
            root.put("act", "chat_out");
            root.put("uid", uid);
            // The room ids go out as an array under "chat_idxs". A null or empty JSONArray still
            // produces a request that has the act and uid.
            root.put("chat_idxs", chatIdxs);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
/*
        채팅방 에서 사용하는 함수들
     */

    /**
     * 대화내용 읽음 처리를 한다.
     *
     * @param uid          (String) : UID
     * @param chatIdx      (String) : chat_list idx 값
     * @param chatMsgIdxs  (JSONArray) : 읽음 처리할 chat_message idx
     * @return (String) :
     */
    public static String readChatList(String uid, String chatIdx, JSONArray chatMsgIdxs) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "read");
            root.put("uid", uid);
            root.put("chat_idx", chatIdx);
            // The message ids go out as an array under "chat_msg_idxs", alongside the room id
            // under "chat_idx". A null array drops the key.
            root.put("chat_msg_idxs", chatMsgIdxs);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }


    public static String chatMsgDel(String uid, String chatMsgIdxs) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "read");
            root.put("uid", uid);
            root.put("chat_msg_idx", chatMsgIdxs);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
    /**
     * 사용자가 채팅방에 입장했음을 서버로 전송한다.
     *
     * @param uid   (String) : UID
     * @param chatIdx   (String) : 채팅 리스트 Index
     * @return (String) :
     */
    public static String chatIn(String uid, String chatIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            // Sends only the act, "uid" and "chat_idx".
            root.put("act", "chat_in");
            root.put("uid", uid);
            root.put("chat_idx", chatIdx);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 전송에 실패한 메시지 1개를 다시 전송한다.
     *
     * @param uid   (String) : UID
     * @param chatMsgIdx   (String) : 채팅 전송 중 실패한 메시지 Index
     * @return (String) :
     */
    public static String chatMsgResend(String uid, String chatMsgIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "resend");
            root.put("uid", uid);
            // Sends a single message id under "chat_msg_idx".
            root.put("chat_msg_idx", chatMsgIdx);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * 채팅방의 전체 대화내용을 요청한다.
     *
     * @param uid   (String) : UID
     * @param roomIdx   (String) : 채팅방 Index
     * @return (String) :
     */
    public static String chatContentsForRoom(String uid, String roomIdx) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "chat_msg_all");
            root.put("uid", uid);
            // roomIdx is sent under "chat_idx".
            root.put("chat_idx", roomIdx);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }

    /**
     * Builds a chat send request. msg is put as given, and toString escapes quotes, backslashes
     * and newlines in it.
     */
    public static String sendChatMessage(String uid,
                                         String chatIdx,
                                         String msg,
                                         String bFlag) {
        String strJson = "";
        JSONObject root;

        try {
            root = new JSONObject();

            root.put("act", "send");
            root.put("uid", uid);
            root.put("chat_idx", chatIdx);
            root.put("msg", msg);
            // bFlag is a String and is sent unchanged under "img_flag". No boolean conversion
            // happens here, so callers must pass the exact text the request needs.
            root.put("img_flag", bFlag);

            strJson = root.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strJson;
    }
}
