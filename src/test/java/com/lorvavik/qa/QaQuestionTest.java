/*
 * Tests the question detail screen: reaching it from a link or a notification, how its answer rows
 * look to different users, votes, proofs, editing, attachments, row reuse with media players, and
 * paging through answers. The helper open waits until the title, the global G.answer_list_adapter
 * bound to this very activity, and askerUid have all loaded. Other helpers then find entries by
 * cid in G.AnswersArrayList and fetch their rows, which sit one position after the list index.
 * Several tests seed a fresh question through QaSteps.post under more than one login, so who is
 * logged in at each step decides ownership and what each row offers.
 */
package com.lorvavik.qa;

import static com.lorvavik.qa.QaSteps.row;
import static com.lorvavik.qa.QaSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import answers.Answer;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_edit_comment;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_question_detail;
import com.lorvavik.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 9, job 4: a question with its answers and replies, votes, proofs, editing, attachments and more pages. */
@RunWith(AppTestRunner.class)
public class QaQuestionTest {

    static ActivityController<activity_question_detail> open(Intent intent) {
        ActivityController<activity_question_detail> controller = Robolectric.buildActivity(activity_question_detail.class, intent);
        AppTest.start(controller);
        activity_question_detail detail = controller.get();
        // G.answer_list_adapter is shared across screens and may still belong to a detail screen
        // opened earlier; checking act == detail keeps the rows of an old screen from being read.
        AppTest.waitFor(() -> detail.title.getText().length() > 0 && G.answer_list_adapter != null
                && G.answer_list_adapter.act == detail && detail.askerUid != 0);
        return controller;
    }

    static ActivityController<activity_question_detail> open(int nid) {
        return open(new Intent(RuntimeEnvironment.getApplication(), activity_question_detail.class).putExtra("nid", nid));
    }

    /**
     * Searches the loaded list by cid and returns the row at index plus one; a missing cid fails
     * with an AssertionError that names it.
     */
    static View answerRow(activity_question_detail detail, int cid) {
        for (int i = 0; i < G.AnswersArrayList.size(); i++)
            if (G.AnswersArrayList.get(i).cid == cid)
                return row(detail.answersList, i + 1).itemView;
        throw new AssertionError("no answer " + cid);
    }

    /** The row's menu as the "more" button pops it up. */
    static View menu(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.more).getVisibility());
        row.findViewById(R.id.more).performClick();
        // The popup is read from the application shadow as the most recent popup window, so it
        // must be fetched right after the click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Reads the current G.AnswersArrayList, which each open replaces, so it has to be called after
     * the screen has loaded.
     */
    static Answer answer(int cid) {
        for (Answer a : G.AnswersArrayList)
            if (a.cid == cid)
                return a;
        throw new AssertionError("no answer " + cid);
    }

    @Test
    public void aLinkOpensTheQuestionWithItsAnswersAndReplies() {
        AppTest.startFirebase();
        QaSteps.login("mina");
        // A view intent carrying a question link is given to the main screen, which has to start
        // the detail screen for that node.
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://buildlearn.example/node/301"))));
        Intent started = QaSteps.started(main, activity_question_detail.class.getName());

        // The intent the main screen started is opened as it is, so the extras it derived from the
        // link are what get tested.
        activity_question_detail detail = open(started).get();
        assertEquals("سوال شماره 1 درباره زلزله", detail.title.getText().toString());
        View first = answerRow(detail, 501);
        assertEquals("سارا احمدی", text(first, R.id.author_name));
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.files_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.reply).getVisibility());
        // The reply follows its answer, without votes or a reply button of its own.
        assertEquals(502, (int) G.AnswersArrayList.get(G.AnswersArrayList.indexOf(answer(501)) + 1).cid);
        View reply = answerRow(detail, 502);
        assertEquals(View.GONE, reply.findViewById(R.id.reply).getVisibility());
        assertEquals(View.GONE, reply.findViewById(R.id.vote_up).getVisibility());
        // Twenty answers or fewer: no "more" footer.
        assertEquals(View.GONE, row(detail.answersList, G.AnswersArrayList.size() + 1).itemView.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void aNotificationOpensTheQuestion() {
        AppTest.startFirebase();
        QaSteps.login("mina");
        // The payload follows the Firebase data map the service reads; type and nid pick the
        // question, and playsound is turned off.
        Map<String, String> data = new HashMap<>();
        data.put("title", "New answer");
        data.put("message", "Your question has an answer.");
        data.put("image", "");
        data.put("timestamp", "1764996400");
        data.put("type", "questions");
        data.put("nid", "301");
        data.put("playsound", "false");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        NotificationManager manager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pending intent of the first notification posted is unwrapped to the intent it would
        // launch, which is then opened like any other.
        Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        assertEquals("سوال شماره 1 درباره زلزله", open(intent).get().title.getText().toString());
    }

    @Test
    public void votesUpAndDownChangeThePointsAndTheArrows() {
        AppTest.startFirebase();
        QaSteps.login("mina");
        activity_question_detail detail = open(301).get();
        View row = answerRow(detail, 503);
        // Points are read before voting so the checks work relative to whatever count the data
        // starts with.
        int points = answer(503).vote_points;
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_up).getVisibility());

        row.findViewById(R.id.vote_up).performClick();
        // After an up vote the points rise by one, the up arrow is hidden as INVISIBLE so the
        // layout keeps its place, and the down arrow stays. The down vote then brings the points
        // back to the start with both arrows shown, so for example 3 goes to 4 and back to 3, not
        // on to 2.
        AppTest.waitFor(() -> answer(503).vote_points == points + 1);
        assertEquals(G.Eng2FaForString("" + (points + 1)), text(row, R.id.vote_points));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.vote_up).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_down).getVisibility());

        row.findViewById(R.id.vote_down).performClick();
        AppTest.waitFor(() -> answer(503).vote_points == points);
        assertEquals(G.Eng2FaForString("" + points), text(row, R.id.vote_points));
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_up).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_down).getVisibility());
    }

    @Test
    public void anAdvisorAndTheAskerProveAnswersAndTheAuthorEditsHers() throws Exception {
        AppTest.startFirebase();
        QaSteps.login("mina");
        // The asker also posts the first answer; the second login's answer is added after the
        // switch, so each of the two answers has a different author.
        int nid = QaSteps.post("question/add", new JSONObject().put("title", "Prove test").put("body", "?").put("tid", 1)).getInt("nid");
        int mine = QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Mina's answer").put("pid", 0)).getInt("cid");
        QaSteps.login("sara");
        int saras = QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Sara's answer").put("pid", 0)).getInt("cid");

        // Sara, an advisor, proves Mina's answer; her own she may only edit.
        activity_question_detail detail = open(nid).get();
        // A user's own answer offers no vote arrows, so the advisor's own row has vote_up
        // INVISIBLE.
        assertEquals(View.INVISIBLE, answerRow(detail, saras).findViewById(R.id.vote_up).getVisibility());
        View own = menu(answerRow(detail, saras));
        assertEquals(View.GONE, own.findViewById(R.id.prove_by_advisor_layout).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.edit_layout).getVisibility());
        View menu = menu(answerRow(detail, mine));
        assertEquals(View.GONE, menu.findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.prove_by_asker_layout).getVisibility());
        assertEquals(G.context.getString(R.string.answer_proved), QaSteps.tapForToast(menu.findViewById(R.id.prove_by_advisor_layout)));
        // The proof is stored in the loaded entry as prove_by_advisor 1, and the row then shows
        // the advisor's badge.
        assertEquals(1, (int) answer(mine).prove_by_advisor);
        assertEquals(View.VISIBLE, answerRow(detail, mine).findViewById(R.id.prove_by_advisor).getVisibility());

        // Mina, the asker, proves Sara's answer; the advisor's proof is no longer offered.
        QaSteps.login("mina");
        // Reopening under the asker rebuilds the rows for the asker's rights: the advisor's proof
        // is hidden and the asker's proof is offered.
        detail = open(nid).get();
        menu = menu(answerRow(detail, saras));
        assertEquals(View.GONE, menu.findViewById(R.id.prove_by_advisor_layout).getVisibility());
        assertEquals(G.context.getString(R.string.answer_proved), QaSteps.tapForToast(menu.findViewById(R.id.prove_by_asker_layout)));
        assertEquals(View.VISIBLE, answerRow(detail, saras).findViewById(R.id.share_txt).getVisibility());

        // Her own answer she edits.
        menu(answerRow(detail, mine)).findViewById(R.id.edit_layout).performClick();
        Intent edit = QaSteps.started(detail, activity_edit_comment.class.getName());
        // The edit screen receives the cid of the answer whose menu was used.
        assertEquals(mine, edit.getIntExtra("cid", 0));
        activity_edit_comment editor = AppTest.start(Robolectric.buildActivity(activity_edit_comment.class, edit));
        assertEquals("Mina's answer", editor.commentEdit.getText().toString());
        // Her answer has no attachments (the server sends no files): the editor lists none.
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.files_list)).getAdapter().getItemCount());
        editor.commentEdit.setText("Mina's answer, edited");
        assertEquals(G.context.getString(R.string.comment_edited), QaSteps.tapForToast(editor.send));
        assertTrue(editor.isFinishing());
        // Reopening loads the answers from the server again, so the edited text is proven saved
        // and not only shown locally.
        activity_question_detail shown = open(nid).get();
        assertEquals("Mina's answer, edited", answer(mine).body);
        assertEquals("Mina's answer, edited", text(answerRow(shown, mine), R.id.body));
    }

    @Test
    public void anAttachmentDownloadsAndThenOpens() {
        AppTest.startFirebase();
        QaSteps.login("mina");
        activity_question_detail detail = open(301).get();
        RecyclerView files = answerRow(detail, 501).findViewById(R.id.files_list);
        View file = row(files, 0).itemView;
        // The download target is deleted first, so the first tap has to download the file before
        // anything opens.
        File saved = new File(Environment.getExternalStorageDirectory(), "civil808/files/plan501.pdf");
        saved.delete();

        file.performClick();
        Intent opened = QaSteps.started(detail, Intent.ACTION_VIEW);
        // By the time the viewer is started the file exists and is not empty, and it is opened
        // with the pdf MIME type.
        assertTrue(saved.length() > 0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // Once downloaded, a tap opens it at once.
        file.performClick();
        // The second tap opens the same Uri, so the saved file is reused.
        assertEquals(opened.getData(), QaSteps.started(detail, Intent.ACTION_VIEW).getData());
    }

    /** The row shows its answer as Mina (neither the asker nor an advisor) sees it: a reply shifted without votes or reply, her own answers without vote arrows but with the menu, its attachments. */
    static void assertShowsItsAnswer(View row, Answer a) {
        // A reply is any entry with a non-zero pid; an entry whose uid is 4 counts as the viewer's
        // own.
        boolean reply = a.pid != 0, own = a.uid == 4;
        assertEquals(a.body, text(row, R.id.body));
        assertEquals(reply ? View.GONE : View.VISIBLE, row.findViewById(R.id.reply).getVisibility());
        assertEquals(reply ? View.GONE : View.VISIBLE, row.findViewById(R.id.vote_points).getVisibility());
        assertEquals(reply ? View.GONE : own ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.vote_up).getVisibility());
        assertEquals(reply ? View.GONE : own ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.vote_down).getVisibility());
        // The right margin is a raw 15 pixels for replies and 4 dp converted by density for
        // answers, truncated by the int cast; at density 2 that gives 8 pixels.
        assertEquals(reply ? 15 : (int) (4 * row.getResources().getDisplayMetrics().density),
                ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.constraintLayout).getLayoutParams()).rightMargin);
        assertEquals(own ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.more).getVisibility());
        RecyclerView.Adapter<?> files = ((RecyclerView) row.findViewById(R.id.files_list)).getAdapter();
        // A missing files array and a missing adapter both count as zero, so an answer without
        // attachments passes whether or not the row set an adapter.
        assertEquals(a.files == null ? 0 : a.files.length(), files == null ? 0 : files.getItemCount());
    }

    @Test
    public void rowsScrolledDownAndUpShowTheirOwnAnswerAndReleaseTheirPlayers() throws Exception {
        AppTest.startFirebase();
        QaSteps.login("sara");
        int nid = QaSteps.post("question/add", new JSONObject().put("title", "Mixed answers").put("body", "?").put("tid", 1)).getInt("nid");
        // The seed makes four answers by the first login, then under the second login a reply to
        // each plus four answers, then under the third login a reply to each of those plus four
        // answers; 4 + 8 + 8 gives exactly the twenty entries of one page.
        int[] saras = new int[4], rezas = new int[4];
        for (int i = 0; i < 4; i++) {
            saras[i] = QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Sara " + i).put("pid", 0)).getInt("cid");
            // Only answers 0 and 2 are edited to carry the voice file, so two rows among the
            // twenty hold a player.
            if (i % 2 == 0)
                QaSteps.post("comment/" + saras[i] + "/edit", new JSONObject().put("body", "Sara " + i)
                        .put("files", new JSONArray().put(new JSONObject().put("uri", "voice.mp3"))));
        }
        QaSteps.login("reza");
        for (int i = 0; i < 4; i++) {
            QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Reza to Sara " + i).put("pid", saras[i]));
            rezas[i] = QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Reza " + i).put("pid", 0)).getInt("cid");
        }
        QaSteps.login("mina");
        for (int i = 0; i < 4; i++) {
            QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Mina to Reza " + i).put("pid", rezas[i]));
            QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Mina " + i).put("pid", 0));
        }
        // Each bind of the voice note's row opens it in a media player (a one-minute sound to the stand-in player).
        File voice = new File(Environment.getExternalStorageDirectory(), "civil808/files/voice.mp3");
        // MediaInfo(60000, 0) gives the shadow player a duration of 60000 ms and no preparation
        // delay for the voice file's data source, so the players created while binding can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(G.context, Uri.fromFile(voice)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the test can check at the end
        // that each one was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        activity_question_detail detail = open(nid).get();
        assertEquals(20, G.AnswersArrayList.size());
        // Rows are reused for answers and replies of every kind as the list scrolls down and back up.
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < 20; i++) {
                // Pass 0 goes top to bottom and pass 1 bottom to top, so reused rows are rebound
                // to entries of a different kind than before.
                int at = pass == 0 ? i : 19 - i;
                assertShowsItsAnswer(row(detail.answersList, at + 1).itemView, G.AnswersArrayList.get(at));
            }
        // The voice rows are bound in both passes, so more than two players are made; each must
        // end in the END state, which means it was released.
        assertTrue(players.size() > 2);
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void moreLoadsTheNextTwentyAnswers() throws Exception {
        AppTest.startFirebase();
        QaSteps.login("mina");
        int nid = QaSteps.post("question/add", new JSONObject().put("title", "Many answers").put("body", "?").put("tid", 1)).getInt("nid");
        // Twenty-one answers are one more than a page: the first open shows twenty, and the footer
        // must load only the last one.
        for (int i = 0; i < 21; i++)
            QaSteps.post("question/" + nid + "/answer", new JSONObject().put("body", "Answer " + i).put("pid", 0));
        activity_question_detail detail = open(nid).get();
        assertEquals(20, G.AnswersArrayList.size());
        View more = row(detail.answersList, 21).itemView.findViewById(R.id.load);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppTest.waitFor(() -> G.AnswersArrayList.size() == 21);
        // Index 20 is the twenty-first entry, which is the last one posted, with body "Answer 20".
        assertEquals("Answer 20", answer(G.AnswersArrayList.get(20).cid).body);
    }
}
