/*
 * Tests the Q&A tab with two members made fresh for each test: an asker whose question has the
 * answer "사과", and a solver. Server state is built directly through qna.php by post() and
 * answer(), each preceded by an attendance for hearts. board() then logs a member in, launches
 * LogoActivity, follows it to MainActivity and finds its TabQnAFragment. rows() waits for a list
 * to reach a row count, and detail() opens the first board row as a tap would. Dialog steps are
 * chained through dialogAfter(press(...)) so each wait targets the dialog opened by the previous
 * button. Heart balances and list contents are then checked against the store.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.lanteria.gumsabba.activity.LogoActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MemberProfileActivity;
import com.lanteria.gumsabba.activity.QnADetailActivity;
import com.lanteria.gumsabba.activity.QnAJoinActivity;
import com.lanteria.gumsabba.activity.QnAQuestionActivity;
import com.lanteria.gumsabba.activity.QnAQuestionDetailActivity;
import com.lanteria.gumsabba.activity.QnAWriteActivity;
import com.lanteria.gumsabba.fragment.TabQnAFragment;
import com.lanteria.gumsabba.util.SuperApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.Store;

/** The Q&A board, answering and hints, posting, my questions, questions I joined. */
public class QnATest extends AppTest {
    /**
     * Kept in one constant so detail() can wait for the exact text the helpers posted.
     */
    private static final String QUESTION = "내가 좋아하는 과일은?";
    private Store.Member asker;
    private Store.Member solver;

    /**
     * Runs before each test, so every test starts with a new asker and solver.
     */
    @Before
    public void members() {
        asker = joinMember("asker", "출제자", "F");
        solver = joinMember("solver", "풀이자", "M");
    }

    /** Attendance on the next day: the last attendance moved back a day, then check_ok again. */
    private void attendNextDay(Store.Member m) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form; setting yesterday lets the member, who
        // already attended today, attend again as a new day.
        m.lastAttend = LocalDate.now().minusDays(1).toString();
        attend(m);
    }

    private JsonArray qna(String act, Store.Member m) {
        // Returns only the reply's "list" array.
        return call("qna.php", "{\"act\":\"" + act + "\",\"uid\":\"" + m.uid + "\",\"siteidx\":\"3\"}").getAsJsonArray("list");
    }

    /** The asker posts QUESTION (answer 사과) with the hearts of one attendance; returns its question_idx. */
    private String post() {
        attend(asker);
        call("qna.php", "{\"act\":\"qna_write\",\"uid\":\"" + asker.uid + "\",\"question\":\"" + QUESTION
                + "\",\"answer\":\"사과\",\"heart_check\":\"N\",\"siteidx\":\"3\"}");
        // The asker has posted only this question, so row 0 of its own list is it.
        return qna("qna_self_list", asker).get(0).getAsJsonObject().get("question_idx").getAsString();
    }

    private void answer(String idx, String text) {
        // The solver attends before every answer, so each answer is paid from a fresh attendance.
        attend(solver);
        call("qna.php", "{\"act\":\"qna_pay\",\"uid\":\"" + solver.uid + "\",\"question_idx\":\"" + idx + "\",\"answer\":\""
                + text + "\",\"heart_check\":\"N\",\"siteidx\":\"3\"}");
    }

    /** Starts the app as the member and returns MainActivity's Q&A tab. */
    private TabQnAFragment board(Store.Member m) {
        loginAs(m);
        LogoActivity logo = launch(LogoActivity.class);
        waitFor("main", () -> startedNext(logo, MainActivity.class));
        MainActivity main = (MainActivity) follow(logo, MainActivity.class);
        // Both conditions are needed: the fragment may be attached before its view exists, and
        // getView() stays null until then.
        waitFor("Q&A tab", () -> tab(main) != null && tab(main).getView() != null);
        return tab(main);
    }

    private static TabQnAFragment tab(MainActivity main) {
        // Returns the first Q&A tab found, or null while none is attached, which lets waitFor keep
        // polling.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabQnAFragment) {
                return (TabQnAFragment) f;
            }
        }
        return null;
    }

    private ListView rows(View root, int id, int count) {
        ListView list = root.findViewById(id);
        // Waits for the exact count, e.g. 1 row, so a list that has not loaded yet (0) keeps
        // polling.
        waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
        return list;
    }

    private static String row(ListView list, int pos, int id) {
        // Builds the row view through the adapter with no recycled view, so the text can be read
        // even when the list has not laid out its children.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** The board's first row opened as the board opens it. */
    private QnADetailActivity detail(TabQnAFragment tab) {
        // performItemClick on position 0 runs the list's item listener as a tap would.
        rows(tab.getView(), R.id.qnaList, 1).performItemClick(null, 0, 0);
        QnADetailActivity d = (QnADetailActivity) follow(tab.getActivity(), QnADetailActivity.class);
        waitFor("detail", () -> text(d, R.id.txtQuestion).equals(QUESTION));
        return d;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    /**
     * Returns the dialog so it can be handed to dialogAfter as the one to look past.
     */
    private static Dialog press(Dialog d, int button) {
        d.findViewById(button).performClick();
        return d;
    }

    @Test
    public void boardListsAnotherMembersQuestionAndOpensIt() {
        String idx = post();
        TabQnAFragment tab = board(solver);
        ListView list = rows(tab.getView(), R.id.qnaList, 1);
        assertEquals(QUESTION, row(list, 0, R.id.txtQuestion));
        // The second line of the row shows nickname, region and age computed from the asker's
        // record.
        assertEquals("출제자 (서울, " + asker.age() + "세)", row(list, 0, R.id.txtDesc1));
        QnADetailActivity d = detail(tab);
        // The detail screen receives the question's question_idx through the KEY_QUESTION extra.
        assertEquals(idx, d.getIntent().getStringExtra(QnADetailActivity.KEY_QUESTION));
        assertEquals("출제자", text(d, R.id.txtQnaNickname));
    }

    @Test
    public void hintThenRightAnswerOpensAskersProfile() {
        post();
        attend(solver);
        QnADetailActivity d = detail(board(solver));
        click(d, R.id.txtHint);
        // Any dialog counts here (null), since none was open before the hint click.
        Dialog confirm = press(dialogAfter(null), R.id.btnConfirmYes);
        waitFor("hint", () -> !d.findViewById(R.id.txtHint).isEnabled());
        // The hint gives the first letter of "사과" and its length, 2 letters.
        assertEquals("힌트:첫 글자: 사 (2글자)", text(d, R.id.txtHint));
        setText(d, R.id.edtAnswer, "사과");
        click(d, R.id.btnAnswer);
        // Answering opens a confirm; its Yes opens the result dialog, which dialogAfter waits for
        // as newer than the confirm.
        Dialog right = dialogAfter(press(dialogAfter(confirm), R.id.btnConfirmYes));
        assertTrue(message(right).startsWith("정답입니다!"));
        press(right, R.id.btnConfirmYes);
        assertTrue(startedNext(d, MemberProfileActivity.class));
        waitFor("answer locked", () -> !d.findViewById(R.id.edtAnswer).isEnabled());
        assertEquals("1", text(d, R.id.txtAnswerCount));
        // The solver had 10 hearts from one attendance; the wrong-answer test shows an answer
        // costs 5, so the hint cost the other 5: 10 - 5 - 5 = 0.
        assertEquals(0, solver.heart);
    }

    @Test
    public void wrongAnswerIsToldAndCharged() {
        post();
        attend(solver);
        QnADetailActivity d = detail(board(solver));
        setText(d, R.id.edtAnswer, "배");
        click(d, R.id.btnAnswer);
        Dialog wrong = dialogAfter(press(dialogAfter(null), R.id.btnConfirmYes));
        assertEquals("아쉽게도 정답이 아닙니다.", message(wrong));
        // After a wrong answer the join count rises to 1 while the answer count stays 0.
        waitFor("reload", () -> text(d, R.id.txtJoinCount).equals("1"));
        assertEquals("0", text(d, R.id.txtAnswerCount));
        assertEquals("", text(d, R.id.edtAnswer));
        // One answer costs 5 of the 10 hearts, so 5 remain.
        assertEquals(5, solver.heart);
    }

    @Test
    public void emptyAnswerIsNotSent() {
        post();
        attend(solver);
        QnADetailActivity d = detail(board(solver));
        assertFalse(d.findViewById(R.id.btnAnswer).isEnabled());
        // Clicking the disabled button is kept to show nothing is sent.
        click(d, R.id.btnAnswer);
        settle();
        // No dialog, no toast, hearts still 10 and no joined question together show the empty
        // answer never reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(lastToast());
        assertEquals(10, solver.heart);
        assertEquals(0, qna("qna_in_list", solver).size());
    }

    @Test
    public void postQuestionFromBoard() {
        attend(asker);
        TabQnAFragment tab = board(asker);
        // The write screen shows the memo the app has cached, so the test waits until it is
        // loaded.
        waitFor("write memo", () -> !SuperApplication.getInstance().readQnaWriteMemo().isEmpty());
        tab.getView().findViewById(R.id.menu_write).performClick();
        QnAWriteActivity w = (QnAWriteActivity) follow(tab.getActivity(), QnAWriteActivity.class);
        assertEquals(backend.store().content.get("qna_write_memo").getAsString(), text(w, R.id.txtWebNotice));
        setText(w, R.id.edtQuestion, QUESTION);
        setText(w, R.id.edtAnswer, "사과");
        click(w, R.id.btnSummit);
        Dialog done = dialogAfter(press(dialogAfter(null), R.id.btnConfirmYes));
        assertEquals("질문이 등록되었습니다.", message(done));
        press(done, R.id.btnOk);
        assertTrue(w.isFinishing());
        // Posting spent all the hearts of the asker's one attendance.
        assertEquals(0, asker.heart);
        assertEquals(QUESTION, qna("qna_self_list", asker).get(0).getAsJsonObject().get("question").getAsString());
    }

    @Test
    public void myQuestionShowsAnswerersAndEnds() {
        String idx = post();
        answer(idx, "사과");
        // The asker already attended today in post(), so the date is moved back for this
        // attendance to count.
        attendNextDay(asker);
        TabQnAFragment tab = board(asker);
        tab.getView().findViewById(R.id.menu_myQuestion).performClick();
        QnAQuestionActivity q = (QnAQuestionActivity) follow(tab.getActivity(), QnAQuestionActivity.class);
        ListView list = rows(q.getWindow().getDecorView(), android.R.id.list, 1);
        // The question is listed as "노출" with one answer, the solver's right one.
        assertEquals("노출", row(list, 0, R.id.txtStatus));
        assertEquals("1", row(list, 0, R.id.txtAnswerCount));
        list.performItemClick(null, 0, 0);
        QnAQuestionDetailActivity qd = (QnAQuestionDetailActivity) follow(q, QnAQuestionDetailActivity.class);
        ListView right = rows(qd.getWindow().getDecorView(), R.id.listAnswer, 1);
        assertEquals("사과", text(qd, R.id.txtAnswer));
        assertEquals("풀이자", row(right, 0, R.id.txtQnaNickname));
        // The latest dialog is recorded before the click so dialogAfter waits for the one the
        // click opens.
        Dialog before = ShadowDialog.getLatestDialog();
        right.performItemClick(null, 0, 0);
        press(dialogAfter(before), R.id.btnConfirmYes);
        assertTrue(startedNext(qd, MemberProfileActivity.class));
        // The profile is opened with KEY_PRE 3; the default 0 would show the extra was missing.
        assertEquals(3, shadowOf(qd).getNextStartedActivity().getIntExtra("KEY_PRE", 0));
        // Context item 0 asks to end the question; after the positive button the server marks it
        // with status "E".
        qd.onContextItemSelected(new RoboMenuItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("closed", qd::isFinishing);
        assertEquals("E", qna("qna_self_list", asker).get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void joinedQuestionOpensAndIsRemoved() {
        // Even a wrong answer puts the question in the solver's joined list.
        answer(post(), "배");
        TabQnAFragment tab = board(solver);
        tab.getView().findViewById(R.id.menu_join).performClick();
        QnAJoinActivity j = (QnAJoinActivity) follow(tab.getActivity(), QnAJoinActivity.class);
        ListView list = rows(j.getWindow().getDecorView(), android.R.id.list, 1);
        assertEquals(QUESTION, row(list, 0, R.id.txtQuestion));
        list.performItemClick(null, 0, 0);
        QnADetailActivity d = (QnADetailActivity) follow(j, QnADetailActivity.class);
        // btnMore is visible when the detail is opened from the joined list.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnMore).getVisibility());
        // Context item 1 removes the question from the solver's joined list, which ends up empty.
        d.onContextItemSelected(new RoboMenuItem(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("closed", d::isFinishing);
        assertEquals(0, qna("qna_in_list", solver).size());
    }
}
