/*
 * Drives answering, replying and asking through Robolectric activities against the test backend,
 * and checks both the validation each screen does before sending and the toast it shows after the
 * server replies. The helper send first taps send on an empty field to prove nothing is sent, then
 * fills in the text and sends. Tests seed questions and answers with QaSteps.post under one login
 * and then switch logins to act as someone else, so the order of the login calls decides who owns
 * each entry. Results are read back from G.AnswersArrayList once the detail screen has reloaded.
 */
package com.lorvavik.qa;

import static com.lorvavik.qa.QaSteps.page;
import static com.lorvavik.qa.QaSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import answers.Answer;
import answers.QuestionItem;

import app.screens.QaTabsFragment;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_add_comment;
import com.lorvavik.activity.activity_add_question;
import com.lorvavik.activity.activity_question_detail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, jobs 5 and 6 (and job 4's reply): answering and replying, and asking a question. */
@RunWith(AppTestRunner.class)
public class QaAskTest {

    /** Writes and sends an answer on the add-comment screen the intent opens; returns its toast. */
    static String send(Intent intent, String body) {
        // The screen is built from the given intent, so its nid and pid extras choose the question
        // and the parent entry the text is sent under.
        activity_add_comment screen = AppTest.start(Robolectric.buildActivity(activity_add_comment.class, intent));
        // The toast count is taken before the empty tap so the check below can prove that the
        // refused send showed no toast.
        int toasts = ShadowToast.shownToastCount();
        screen.send.performClick();
        assertEquals(G.context.getString(R.string.comment_empty), screen.commentEdit.getError().toString());
        // Settling lets any queued work run first, so a toast that came late would still be
        // counted before the comparison.
        AppTest.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        screen.commentEdit.setText(body);
        String toast = QaSteps.tapForToast(screen.send);
        // Only a send the server accepted finishes the screen, so this also proves the toast above
        // was not an error.
        assertTrue(screen.isFinishing());
        return toast;
    }

    /**
     * Returns the first entry with this body, or null while the reloaded list does not hold it
     * yet, which lets waitFor poll on it; the bodies used in these tests are unique.
     */
    static Answer find(String body) {
        for (Answer a : G.AnswersArrayList)
            if (a.body.equals(body))
                return a;
        return null;
    }

    @Test
    public void anAnswerAndAReplyAreSentAndShowAndAnEmptyOneIsRefused() throws Exception {
        AppTest.startFirebase();
        QaSteps.login("sara");
        // The question is created under the first login so that the later answer and reply come
        // from a different user; pid 0 posts a top-level answer, while a reply's pid is its
        // parent's cid.
        int nid = QaSteps.post("question/add", new JSONObject().put("title", "Answer test").put("body", "?").put("tid", 1)).getInt("nid");
        int saras = QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Sara's answer").put("pid", 0)).getInt("cid");
        QaSteps.login("mina");
        ActivityController<activity_question_detail> controller = QaQuestionTest.open(nid);
        activity_question_detail detail = controller.get();

        detail.findViewById(R.id.add_answer).performClick();
        Intent answer = QaSteps.started(detail, activity_add_comment.class.getName());
        // The add-answer button opens the screen with pid 0, which makes the text a top-level
        // answer and not a reply.
        assertEquals(0, answer.getIntExtra("pid", -1));
        assertEquals(G.context.getString(R.string.comment_sent), send(answer, "Mina's answer"));

        // Back on the question, the answer shows; its reply button opens the screen with the answer as parent.
        controller.pause().resume();
        // The reload started by resume is asynchronous, so the test polls for the new entry
        // instead of asserting at once.
        AppTest.waitFor(() -> find("Mina's answer") != null);
        assertEquals(0, (int) find("Mina's answer").pid);
        // Rows sit one position after their list index, so the parent answer's row is its index
        // plus one; its reply button is the one tapped.
        row(detail.answersList, G.AnswersArrayList.indexOf(QaQuestionTest.answer(saras)) + 1).itemView.findViewById(R.id.reply).performClick();
        Intent reply = QaSteps.started(detail, activity_add_comment.class.getName());
        assertEquals(nid, reply.getIntExtra("nid", 0));
        assertEquals(saras, reply.getIntExtra("pid", 0));
        assertEquals(G.context.getString(R.string.comment_sent), send(reply, "Mina's reply"));
        controller.pause().resume();
        AppTest.waitFor(() -> find("Mina's reply") != null);
        assertEquals(saras, (int) find("Mina's reply").pid);
        // A reply is placed directly after its parent, so its index is the parent's index plus
        // one.
        assertEquals(G.AnswersArrayList.indexOf(QaQuestionTest.answer(saras)) + 1, G.AnswersArrayList.indexOf(find("Mina's reply")));
    }

    @Test
    public void anAnswerTheServerRefusesLeavesTheScreenOpenToSendAgain() {
        AppTest.startFirebase();
        QaSteps.login("mina");
        // The intent is built by hand with a question id the server refuses, so the detail screen
        // is skipped entirely.
        Intent intent = new Intent(G.context, activity_add_comment.class).putExtra("nid", 999999).putExtra("pid", 0);
        activity_add_comment screen = AppTest.start(Robolectric.buildActivity(activity_add_comment.class, intent));
        screen.commentEdit.setText("To no question");
        assertEquals(G.context.getString(R.string.error_in_connecting), QaSteps.tapForToast(screen.send));
        // On a refused send the screen stays open and send is enabled again, so the same text can
        // be sent a second time.
        assertFalse(screen.isFinishing());
        assertTrue(screen.send.isEnabled());
    }

    @Test
    public void aQuestionIsAskedWithTitleTextAndSubjectAndShowsUnderMyQuestions() throws Exception {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        // The subject spinner is filled from G.tax_list, so the ask screen must not open before
        // that list has loaded.
        AppTest.waitFor(() -> !G.tax_list.isEmpty());
        tabs.newestFragment.getView().findViewById(R.id.add).performClick();
        Intent intent = QaSteps.started(tabs.getActivity(), activity_add_question.class.getName());
        activity_add_question ask = AppTest.start(Robolectric.buildActivity(activity_add_question.class, intent));
        SpinnerAdapter subjects = ask.subject.getAdapter();
        // The spinner holds one entry more than tax_list, so position 0 is no subject; that is why
        // sending with nothing chosen is refused and why setSelection(1) picks the first real
        // subject.
        assertEquals(G.tax_list.size() + 1, subjects.getCount());

        // Each field is asked for in turn; nothing is sent until all three are given.
        ask.send.performClick();
        assertEquals(G.context.getString(R.string.question_title_empty), ask.titleEdit.getError().toString());
        ask.titleEdit.setText("How deep a footing?");
        ask.send.performClick();
        assertEquals(G.context.getString(R.string.question_body_empty), ask.bodyEdit.getError().toString());
        ask.bodyEdit.setText("For a two-storey house.");
        // The title and body are refused with an error on their fields, but a missing subject is
        // reported by a toast.
        assertEquals(G.context.getString(R.string.question_subject_empty), QaSteps.tapForToast(ask.send));
        assertFalse(ask.isFinishing());
        ask.subject.setSelection(1);
        assertEquals(G.context.getString(R.string.question_sent), QaSteps.tapForToast(ask.send));
        assertTrue(ask.isFinishing());

        View mine = page(tabs, 3, tabs.myQuestionsFragment);
        QaSteps.pull((SwipeRefreshLayout) mine.findViewById(R.id.swipe_my_question));
        AppTest.waitFor(() -> !G.myquestionsArrayList.isEmpty());
        QuestionItem newest = G.myquestionsArrayList.get(0);
        assertEquals("How deep a footing?", newest.title);
        // The chosen subject's name comes back as the name of the first entry in the new
        // question's Experts array.
        assertEquals(subjects.getItem(1), newest.Experts.getJSONObject(0).getString("name"));
    }
}
