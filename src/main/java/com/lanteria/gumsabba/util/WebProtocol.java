/*
 * Holds two sets of constants, integer request codes and four-character return-code strings, plus
 * static methods that build URLs. Request codes are grouped in numeric blocks per feature, and
 * return codes are grouped by their leading letter. Each URL method fetches the SuperApplication
 * singleton at call time and picks a base string resource (real or dev by APP_REAL, a fixed HTTPS
 * base, or an override from getphotoApi()). It then appends one path resource. Nothing is cached,
 * so a change to APP_REAL or the photo API value shows up on the next call.
 */
package com.lanteria.gumsabba.util;

import android.content.Context;

import com.lanteria.gumsabba.R;

public class WebProtocol {

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 통신방식
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int REQUEST_CODE_NONE = 10000;
    /**
     * Codes 9000 to 9004 form the first block; REQUEST_CODE_NONE above takes 10000, just below the
     * member block starting at 10001, so none of these values overlap.
     */
    public static final int REQUEST_CODE_APP_VERSION = 9000;            // 최신 버전
    public static final int REQUEST_CODE_APP_INTRO = 9001;              // 썸네일/그룹
    public static final int REQUEST_CODE_GCM_ID = 9002;                 // GCM 아이디 전송
    public static final int REQUEST_CODE_TOP_ALARM = 9003;              // 탑배너 알람
    public static final int REQUEST_CODE_BANNER = 9004;                 // 배너 정보

    /**
     * Member codes start at 10001 but are not contiguous: 10008, 10010 and 10012 are unassigned,
     * and the block resumes at 10031 after 10020. Every value in this class is currently distinct,
     * so a new code should take a free value.
     */
    public static final int REQUEST_CODE_MEMBER_LOGIN = 10001;          // 회원 > 로그인
    public static final int REQUEST_CODE_MEMBER_JOIN = 10002;           // 회원 > 등록하기
    public static final int REQUEST_CODE_MEMBER_JOIN_IDCHECK = 10003;   // 회원 > 등록하기 > id체크
    public static final int REQUEST_CODE_MEMBER_JOIN_NICKCHECK = 10004; // 회원 > 등록하기 > 닉네임체크
    public static final int REQUEST_CODE_MEMBER_JOIN_DETAIL_DESC = 10005;   // 회원 > 등록하기 > 상세등록설명
    public static final int REQUEST_CODE_MEMBER_JOIN_DETAIL = 10006;    // 회원 > 등록하기 상세 > 등록
    public static final int REQUEST_CODE_MEMBER_JOIN_FINDACCOUNT = 10007;   // 회원 > 등록하기 > 찾기
    public static final int REQUEST_CODE_MEMBER_CONTRACT = 10009;   // 회원 > 약관 전체
    public static final int REQUEST_CODE_MEMBER_WITHDRAW = 10011;   // 회원 > 회원탈퇴
    public static final int REQUEST_CODE_MEMBER_CHANGE_PW = 10013;  // 회원 > 비밀번호변경
    public static final int REQUEST_CODE_MEMBER_HELP = 10014;       // 회원 > 도움말
    public static final int REQUEST_CODE_MEMBER_PHOTO_UPLOAD = 10015;   // 회원 > 프로필 업로드
    public static final int REQUEST_CODE_MEMBER_PHOTO_INFO = 10016;     // 회원 > 프로필 리스트정보
    public static final int REQUEST_CODE_MEMBER_PHOTO_SET = 10017;      // 회원 > 프로필 대표설정 (삭제)
    public static final int REQUEST_CODE_MEMBER_JOIN_OK = 10018;    // 회원 > 등록하기 성공
    public static final int REQUEST_CODE_MEMBER_REPORT_INFO = 10019;    // 회원 > 신고정보
    public static final int REQUEST_CODE_MEMBER_REPORT_SEND = 10020;    // 회원 > 신고하기
    /**
     * From 10031 to 10044 the member numbering runs with no gaps.
     */
    public static final int REQUEST_CODE_MEMBER_MY_INFO = 10031;
    public static final int REQUEST_CODE_MEMBER_MY_MODIFY_INFO_CHECK = 10032;
    public static final int REQUEST_CODE_MEMBER_MY_MODIFY_INFO_PAID = 10033;
    public static final int REQUEST_CODE_MEMBER_MY_MODIFY_INFO = 10034;
    public static final int REQUEST_CODE_MEMBER_MY_SCORE = 10035;
    public static final int REQUEST_CODE_MEMBER_MY_ALARM_LIST = 10036;
    public static final int REQUEST_CODE_MEMBER_MY_ALARM_DELETE = 10037;
    public static final int REQUEST_CODE_MEMBER_MY_HEART_HISTORY = 10038;
    public static final int REQUEST_CODE_MEMBER_MY_SETTING = 10039;
    public static final int REQUEST_CODE_MEMBER_MY_CHANGE_PW = 10040;   // 마이 비번변경
    public static final int REQUEST_CODE_MEMBER_MY_INVITE_FRIEND = 10041;   // 마이 친구초대
    public static final int REQUEST_CODE_MEMBER_MY_INVITE_INFO = 10042;     // 마이 친구초대 정보
    public static final int REQUEST_CODE_MEMBER_MY_RECHECK_PROFILE = 10043;
    public static final int REQUEST_CODE_MEMBER_FREESHOP_LIST = 10044;      // 마이 > 무료샵 리스트

    /**
     * Dating codes fill 30000 to 30019 with no gaps; several come as a CHECK code followed by its
     * PAID code one higher, e.g. PAY_CHECK 30001 and PAY_PAID 30002, or PHOTO_CHECK 30009 and
     * PHOTO_PAID 30010.
     */
    public static final int REQUEST_CODE_DATING_LIST = 30000;
    public static final int REQUEST_CODE_DATING_PAY_CHECK = 30001;      // 결제 > 체크
    public static final int REQUEST_CODE_DATING_PAY_PAID = 30002;       // 결제 > 결과
    public static final int REQUEST_CODE_DATING_INFO = 30003;           // 상세보기
    public static final int REQUEST_CODE_DATING_PROFILE_OPEN = 30004;       // 사진 모두 공개/오픈
    public static final int REQUEST_CODE_DATING_LIST_OPEN = 30005;          // 사진 모두 공개/오픈
    public static final int REQUEST_CODE_DATING_SEND_LIKE_CHECK = 30006;    // 찜보내기 chat check
    public static final int REQUEST_CODE_DATING_SEND_LIKE_PAID = 30007;     // 찜보내기 paid
    public static final int REQUEST_CODE_DATING_SEND_REPLY = 30008;         // 받은 찜 홀로 목록
    public static final int REQUEST_CODE_DATING_PHOTO_CHECK = 30009;
    public static final int REQUEST_CODE_DATING_PHOTO_PAID = 30010;
    public static final int REQUEST_CODE_DATING_HISTORY_LIST = 30011;      // 나를 본이력 list
    public static final int REQUEST_CODE_DATING_HISTORY_ILIKE = 30012;
    public static final int REQUEST_CODE_DATING_HISTORY_MELIKE = 30013;
    public static final int REQUEST_CODE_DATING_HISTORY_IHIGH = 30014;
    public static final int REQUEST_CODE_DATING_HISTORY_MEHIGH = 30015;
    public static final int REQUEST_CODE_DATING_HISTORY_DELETE = 30016;
    public static final int REQUEST_CODE_DATING_HISTORY_OPEN_CHECK = 30017;
    public static final int REQUEST_CODE_DATING_HISTORY_OPEN_PAID = 30018;
    public static final int REQUEST_CODE_DATING_HISTORY_VISITOR = 30019;      // 나를 본이력 list

    /**
     * Chat codes start at 70000 and skip 70002; PAID_CHECK 70012 and PAID_OPEN 70013 follow the
     * same one-apart check-then-pay pairing as the dating block.
     */
    public static final int REQUEST_CODE_CHAT_LIST = 70000;               // 채팅 > 대화방 목록
    public static final int REQUEST_CODE_CHAT_SEND = 70001;               // 채팅 > 전송
    public static final int REQUEST_CODE_CHAT_OUT = 70003;                // 채팅 > 대화 나가기
    public static final int REQUEST_CODE_CHAT_READ_YOURMSG = 70004;       // 채팅 > 방금 읽힘처리
    public static final int REQUEST_CODE_CHAT_ARRIVED = 70005;            // 채팅 > 도착함처리
    public static final int REQUEST_CODE_CHAT_RESEND = 70006;   // 채팅 > 장애처리 재전송
    public static final int REQUEST_CODE_CHAT_CANCEL = 70007;                // 채팅 > 작성 취소
    public static final int REQUEST_CODE_CHAT_BLOCK = 70008;                // 채팅 > 차단
    public static final int REQUEST_CODE_CHAT_MYUNREAD = 70009;
    public static final int REQUEST_CODE_CHAT_POLLING = 70010;          // 채팅 > 폴링
    public static final int REQUEST_CODE_CHAT_CHECK_OPEN = 70011;       // 채팅 > 로그확인
    public static final int REQUEST_CODE_CHAT_PAID_CHECK = 70012;
    public static final int REQUEST_CODE_CHAT_PAID_OPEN = 70013;        // 채팅 > 결제
    public static final int REQUEST_CODE_CHAT_REQ_OPEN = 70014;

    /**
     * Only 40001 and 40002 sit in this block; 40000 itself is unused.
     */
    public static final int REQUEST_CODE_FIRST_LIST = 40001;            // 하이 리스트
    public static final int REQUEST_CODE_FIRST_ACTION = 40002;          // 하이 하트

    /**
     * The QnA block is declared out of numeric order: 50001 here, 50005 to 50013 next and 50002 to
     * 50004 further down, so scan the whole block before picking a new value.
     */
    public static final int REQUEST_CODE_QNA_LIST = 50001;

    /**
     * QnA 답변 결제
     */
    public static final int REQUEST_CODE_QNA_ANSWER_CHECK = 50005;
    public static final int REQUEST_CODE_QNA_ANSWER_PAID = 50006;
    public static final int REQUEST_CODE_QNA_WRITE_CHECK = 50007;
    public static final int REQUEST_CODE_QNA_WRITE_PAID = 50008;
    public static final int REQUEST_CODE_QNA_QUESTION_LIST = 50009;
    public static final int REQUEST_CODE_QNA_MY_QUESTION_DETAIL = 50010;
    public static final int REQUEST_CODE_QNA_CHANGE_LIST = 50011;
    public static final int REQUEST_CODE_QNA_JOIN_LIST = 50012;  // 면접예정목록
    public static final int REQUEST_CODE_QNA_JOIN_DELETE = 50013;  // 면접예정 지우기

    /**
     * These three fill the 50002 to 50004 gap, making the QnA range 50001 to 50013 complete.
     */
    public static final int REQUEST_CODE_QNA_DETAIL = 50002;            // QnA 상세보기
    public static final int REQUEST_CODE_QNA_HINT_CHECK = 50003;        // QnA 힌트 결제 Check
    public static final int REQUEST_CODE_QNA_HINT_PAID = 50004;         // QnA 힌트 결제 /포인트결제/페이결제 result

    /**
     * The 80000 block is also declared out of order (80002, 80004, 80001, 80003, 80005) and
     * together covers 80001 to 80005 without gaps.
     */
    public static final int REQUEST_CODE_PAY = 80002;

    public static final int REQUEST_CODE_FAQ_LIST = 80004;
    public static final int REQUEST_CODE_MY_PROFILE = 80001;
    public static final int REQUEST_CODE_NOTICE_LIST = 80003;

    public static final int REQUEST_CODE_SUBSCRIPTION_INFO = 80005;

    /**
     * 20325 lies outside every other block and does not start at a round number as the other
     * blocks do.
     */
    public static final int REQUEST_CODE_EVENT_GOOGLE_REVIEW = 20325; // 구글 리뷰

    /**
     * 81001 to 81003 form a separate block just above the 80000 range.
     */
    public static final int REQUEST_CODE_M2M_LIST = 81001;
    public static final int REQUEST_CODE_M2M_DELETE = 81002;
    public static final int REQUEST_CODE_M2M_WRITE = 81003;

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 리턴코드
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String RETURN_CODE_SUCCESS = "S000";            // 성공
    /**
     * Return codes are Strings, so they have to be compared with equals rather than ==; the
     * success family is S000 plus the S004, S005 and S006 variants.
     */
    public static final String RETURN_CODE_SUCCESS_AGREEMENT = "S004";            // 성공 (약관 미동의자일때 리턴)
    public static final String RETURN_CODE_SUCCESS_PROFILE = "S005";    // 성공 (이상형을 작성하지 않은 사람에 대한 리턴)
    public static final String RETURN_CODE_SUCCESS_LEAVE = "S006";            // 성공 (탈퇴를 한사람)
    /**
     * M codes are declared out of numeric order (M001, M002, M008, M005 to M007, M003, M004), yet
     * M001 to M008 are all present; M888 stands apart from that run.
     */
    public static final String RETURN_CODE_M001 = "M001";               // Id가 없습니다.
    public static final String RETURN_CODE_M002 = "M002";               // 비밀번호가 맞지 않습니다.
    public static final String RETURN_CODE_M008 = "M008";               // 회원 토큰 오류
    public static final String RETURN_CODE_M005 = "M005";
    public static final String RETURN_CODE_M006 = "M006";
    public static final String RETURN_CODE_M007 = "M007";
    public static final String RETURN_CODE_M003 = "M003";               // 동일한 id가 존재합니다.
    public static final String RETURN_CODE_M004 = "M004";               // 동일한 닉네임이 존재합니다.
    public static final String RETURN_CODE_M888 = "M888";
    /**
     * B001 to B008 are contiguous, with B888 and B999 apart from the run, as M888 is in the M
     * family.
     */
    public static final String RETURN_CODE_B001 = "B001";
    public static final String RETURN_CODE_B002 = "B002";
    public static final String RETURN_CODE_B003 = "B003";               // 수신회원 상태가 이상함니다.
    public static final String RETURN_CODE_B004 = "B004";               // 수신회원 상태가 비팅상태 입니다.
    public static final String RETURN_CODE_B005 = "B005";               // 수신회원 상태가 이상함니다.
    public static final String RETURN_CODE_B006 = "B006";               // 발신회원 상태가 일시 대기중
    public static final String RETURN_CODE_B007 = "B007";               // 회원 로직 에러
    public static final String RETURN_CODE_B008 = "B008";               // 회원 권한에러
    public static final String RETURN_CODE_B999 = "B999";               // 회원 에러
    public static final String RETURN_CODE_B888 = "B888";
    /**
     * C001 to C003 are contiguous while C006 stands alone; C004 and C005 are not defined in this
     * class.
     */
    public static final String RETURN_CODE_C001 = "C001";               // 채팅 방이 없음
    public static final String RETURN_CODE_C002 = "C002";               // 채팅 방 시작
    public static final String RETURN_CODE_C003 = "C003";               // 채팅 더이상 대화할 수 없음
    public static final String RETURN_CODE_C006 = "C006";
    public static final String RETURN_CODE_I003 = "I003";               // 토큰정보 누락
    public static final String RETURN_CODE_I004 = "I004";               // 유효하지 않은 토큰정보

    /**
     * S001 shares the S prefix with the success codes but is not one of the SUCCESS-named
     * constants, so a test on the leading letter alone would count it as success.
     */
    public static final String RETURN_CODE_S001 = "S001";               // 서비스 이용 불가
    public static final String RETURN_CODE_P001 = "P001";               // 페이약관 미동의

    /**
     * Picks web_real_url when APP_REAL is exactly 1 and web_dev_url for any other value, including
     * 0, then appends web_main_url. No separator is inserted, so the two resources must join into
     * a valid URL on their own: with APP_REAL 1 the result is the text of web_real_url followed
     * directly by that of web_main_url.
     */
    public static String getMainUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_main_url);
        return url;
    }
    /**
     * Same base selection as getMainUrl, with web_title_url as the appended path; the singleton is
     * fetched on every call, so the result follows APP_REAL's current value.
     */
    public static String getTitleUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_title_url);
        return url;
    }
    /**
     * Joins the real-or-dev base with web_join_url; getWeb2JoinUrl and getJoinHttpsUrl append the
     * same path and differ only in how they pick the base.
     */
    public static String getJoinUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_join_url);
        return url;
    }
    /**
     * Uses getphotoApi() as the base whenever it returns anything but the empty string, otherwise
     * the web_web2_url resource; APP_REAL plays no part here. equals is invoked on getphotoApi()'s
     * result, so that method must not return null.
     */
    public static String getWeb2JoinUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(!superApplication.getphotoApi().equals("")) {
            url = superApplication.getphotoApi();
        } else {
            url = context.getResources().getString(R.string.web_web2_url);
        }
        url += context.getResources().getString(R.string.web_join_url);
        return url;
    }

    /**
     * Both branches read web_https_url, so the result is web_https_url followed by web_join_url
     * whatever APP_REAL holds.
     */
    public static String getJoinHttpsUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_https_url);
        } else {
            url = context.getResources().getString(R.string.web_https_url);
        }
        url += context.getResources().getString(R.string.web_join_url);
        return url;
    }
    /**
     * Member counterpart of getWeb2JoinUrl: the same getphotoApi() override with the web_web2_url
     * fallback, followed by web_member_url.
     */
    public static String getWeb2MemberUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(!superApplication.getphotoApi().equals("")) {
            url = superApplication.getphotoApi();
        } else {
            url = context.getResources().getString(R.string.web_web2_url);
        }
        url += context.getResources().getString(R.string.web_member_url);
        return url;
    }
    /**
     * Member Url
     */
    public static String getMemberUrl(Context context) {
        // Real-or-dev base chosen by APP_REAL as in getMainUrl, then web_member_url;
        // getWeb2MemberUrl and getMemberHttpsUrl append the same path to a different base.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_member_url);
        return url;
    }
    /**
     * As in getJoinHttpsUrl, both branches take web_https_url, so APP_REAL does not change the
     * result.
     */
    public static String getMemberHttpsUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_https_url);
        } else {
            url = context.getResources().getString(R.string.web_https_url);
        }
        url += context.getResources().getString(R.string.web_member_url);
        return url;
    }
    /**
     * dating Url
     */
    public static String getDatingUrl(Context context) {
        // Real-or-dev base plus web_dating_url; getDatingListUrl uses the same base with
        // web_datinglist_url, so the two differ only in their path resource.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_dating_url);
        return url;
    }
    /**
     * first Url
     */
    public static String getFirstUrl(Context context) {
        // Appends web_first_url to the real-or-dev base. The APP_REAL test is repeated in each
        // method rather than shared, so changing how the base is chosen means editing every method
        // of this kind.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_first_url);
        return url;
    }
    /**
     * chat Url
     */
    public static String getChatUrl(Context context) {
        // Real-or-dev base plus web_chat_url, read from the given Context's resources on each
        // call.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_chat_url);
        return url;
    }
    /**
     * event Url
     */
    public static String getEventUrl(Context context) {
        // Real-or-dev base plus web_event_url.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_event_url);
        return url;
    }
    /**
     * DatingList Url
     */
    public static String getDatingListUrl(Context context) {
        // Real-or-dev base plus web_datinglist_url.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_datinglist_url);
        return url;
    }
    /**
     * QnA Url
     */
    public static String getQnaUrl(Context context) {
        // Real-or-dev base plus web_qna_url.
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_qna_url);
        return url;
    }
    /**
     * Real-or-dev base plus web_pay_url; with APP_REAL other than 1 the result is web_dev_url
     * followed directly by web_pay_url.
     */
    public static String getPayUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_pay_url);
        return url;
    }

    /**
     * Real-or-dev base plus web_board_url.
     */
    public static String getBoardUrl(Context context) {
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_board_url);
        return url;
    }

    /**
     * Real-or-dev base plus web_photo_url; unlike the Web2 methods it does not consult
     * getphotoApi(), so that override has no effect on this URL.
     */
    public static String getUploadPhoto(Context context){
        String url;
        SuperApplication superApplication = SuperApplication.getInstance();
        if(superApplication.APP_REAL == 1) {
            url = context.getResources().getString(R.string.web_real_url);
        } else {
            url = context.getResources().getString(R.string.web_dev_url);
        }
        url += context.getResources().getString(R.string.web_photo_url);
        return url;
    }
}
