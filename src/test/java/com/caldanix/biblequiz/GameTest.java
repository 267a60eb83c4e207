/*
 * Robolectric end-to-end tests that play a game through AppDriver against the local question
 * server. Each test reaches the board through board(), then presses views and advances the
 * main-looper clock with idle so the app's delays and countdowns run. It then checks view
 * visibility, text and drawables, the sounds played, the dialogs shown, and the shared
 * GameStateObject singleton. The AppDriver rule gives every test a fresh server and a restarted
 * game state, so tests do not depend on each other's order.
 */
package com.caldanix.biblequiz;

import static com.caldanix.biblequiz.AppDriver.idle;
import static com.caldanix.biblequiz.AppDriver.newGame;
import static com.caldanix.biblequiz.AppDriver.next;
import static com.caldanix.biblequiz.AppDriver.tap;
import static com.caldanix.biblequiz.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.QuestionItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;

/** Jobs 7 to 11: answering, lifelines, quitting, game over and the questions page. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    /**
     * BOXES and TEXTS run in parallel by index: BOXES[i] is the pressable container and TEXTS[i]
     * shows its answer text. box() relies on this pairing.
     */
    private static final int[] BOXES = {R.id.llAnswer1, R.id.llAnswer2, R.id.llAnswer3, R.id.llAnswer4};
    private static final int[] TEXTS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};

    /**
     * Before each test this starts the server on a copy of its data and restarts the game; after
     * the test it stops the server.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /** From the launcher to the board, with the team count that setup shows (two at first). */
    private static Activity board(int teamCountId) throws Exception
    {
        // newGame returns only once the question fetch has finished, so the board has questions to
        // show.
        FragmentActivity title = newGame();
        tap(title.findViewById(teamCountId));
        tap(title.findViewById(R.id.btnStart));
        // The board is the activity that the title screen asked for when Start was pressed.
        return next(title);
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static QuestionItem question()
    {
        GameStateObject game = GameStateObject.getInstance();
        // The question depends on which team is playing, so after a team change this returns the
        // new team's question.
        return game.getQuestion(game.getCurrentPlayingTeam());
    }

    /** The answer box that holds the right answer, or the first that holds a wrong one. */
    private static View box(Activity board, boolean right)
    {
        for (int i = 0; i < 4; i++)
        {
            // The test is "text equals the correct answer" compared with right. For example, with
            // the correct answer in the third box, right=true returns box 3 and right=false
            // returns box 1.
            if (text(board, TEXTS[i]).equals(question().correctAnswer) == right)
            {
                return board.findViewById(BOXES[i]);
            }
        }
        throw new AssertionError("no such answer");
    }

    private static void pick(Activity board, boolean right)
    {
        tap(box(board, right));
        // 1500 ms lets the answer press play out before anything is checked.
        idle(1500);
    }

    /** Confirm and cancel ignore a press within two seconds of the last one. */
    private static void press(Activity board, int id) throws InterruptedException
    {
        // Sleeping 2.1 s of real time puts the press just past the two-second window.
        Thread.sleep(2100);
        // touch sends a real down and up, not performClick, and then idles 1000 ms.
        touch(board.findViewById(id));
    }

    /** The dialog shown last, which asks the given question. */
    private static Dialog assertDialog(Activity a, int question)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(question), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        return dialog;
    }

    private static void assertImage(int resId, Activity a, int id)
    {
        // Compares the resource the drawable was built from, which tells which icon state is
        // shown.
        assertEquals(resId, shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    /** A view's top in the window, as laid out. */
    private static int top(Activity a, int id)
    {
        int[] at = new int[2];
        a.findViewById(id).getLocationInWindow(at);
        // getLocationInWindow fills x into at[0] and y into at[1].
        return at[1];
    }

    @Test
    public void rightAnswerMovesOnWrongPutsOutAndTheGameEnds() throws Exception
    {
        Activity board = board(R.id.twoTeam);
        // Taken after the board is up. clearPlayed empties the record, so only sounds from here on
        // count.
        ShadowSoundPool sounds = driver.soundPool();
        assertEquals("Lag 1", text(board, R.id.txtTeam));
        assertEquals("Fråga 1", text(board, R.id.txtQuestionNumber));
        assertEquals("Vem byggde arken?", text(board, R.id.txtQuestion));
        String[] shown = {text(board, TEXTS[0]), text(board, TEXTS[1]), text(board, TEXTS[2]), text(board, TEXTS[3])};
        // Sorting makes the check independent of the order in which the answers are shown.
        Arrays.sort(shown);
        assertEquals("[Abraham, David, Mose, Noa]", Arrays.toString(shown));

        // A first pick only opens the confirm panel, and Cancel brings the question back
        // unchanged.
        pick(board, false);
        assertEquals(View.VISIBLE, board.findViewById(R.id.layoutConfirm).getVisibility());
        assertTrue(board.findViewById(R.id.btnConfirm).isEnabled());
        assertEquals(View.GONE, board.findViewById(R.id.layoutQuestion).getVisibility());
        // The confirm prompt is one of the arrAreYouSure entries, not a fixed string.
        assertTrue(Arrays.asList(board.getResources().getStringArray(R.array.arrAreYouSure)).contains(text(board, R.id.txtConfirm)));
        assertTrue(sounds.wasResourcePlayed(R.raw.swoosh));
        press(board, R.id.btnCancel);
        assertEquals(View.GONE, board.findViewById(R.id.layoutConfirm).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.layoutQuestion).getVisibility());
        assertEquals("Vem byggde arken?", text(board, R.id.txtQuestion));

        pick(board, true);
        press(board, R.id.btnConfirm);
        assertEquals(View.VISIBLE, board.findViewById(R.id.switchTeamOverlay).getVisibility());
        assertEquals(board.getString(R.string.strCorrectAnswer), text(board, R.id.txtCorrectAnswer));
        assertEquals("Lag 2", text(board, R.id.txtTeamChange));
        assertTrue(sounds.wasResourcePlayed(R.raw.correct));
        // 3500 ms is enough for the team-change overlay to go away.
        idle(3500);
        assertEquals(View.GONE, board.findViewById(R.id.switchTeamOverlay).getVisibility());
        assertEquals("Lag 2", text(board, R.id.txtTeam));
        assertEquals("Fråga 1", text(board, R.id.txtQuestionNumber));

        pick(board, false);
        // The right box is found before confirming so the reveal can be checked on it afterwards.
        View right = box(board, true);
        press(board, R.id.btnConfirm);
        // A wrong confirmed answer puts Lag 2 out: only the right box stays visible, marked
        // correct, and play passes to Lag 1.
        assertTrue(sounds.wasResourcePlayed(R.raw.game_over));
        assertTrue(right.isSelected());
        assertEquals(R.drawable.answer_button_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        for (int id : BOXES)
        {
            View b = board.findViewById(id);
            assertEquals(b == right ? View.VISIBLE : View.INVISIBLE, b.getVisibility());
        }
        assertEquals(board.getString(R.string.strWrongAnswer), text(board, R.id.txtCorrectAnswer));
        assertEquals("Lag 1", text(board, R.id.txtTeamChange));
        // After 5000 ms Lag 1 is on its second question, and every box is visible again.
        idle(5000);
        assertEquals("Lag 1", text(board, R.id.txtTeam));
        assertEquals("Fråga 2", text(board, R.id.txtQuestionNumber));
        assertEquals(View.VISIBLE, right.getVisibility());
        // Starting below any real top means the first box always passes. Each following box must
        // sit strictly lower, and the last must sit above the fifty-fifty button.
        int above = -1;
        for (int id : BOXES)
        {
            int top = top(board, id);
            assertTrue(top > above);
            above = top;
        }
        assertTrue(above < top(board, R.id.btnFiftyFifty));

        // With Lag 1 also out, no team is left, so the overlay announces game over.
        pick(board, false);
        press(board, R.id.btnConfirm);
        idle(1000);
        assertEquals(board.getString(R.string.strNoMorePlayers), text(board, R.id.txtCorrectAnswer));
        assertEquals(board.getString(R.string.strGameOver), text(board, R.id.txtTeamChange));
        idle(2500);

        Activity over = next(board);
        assertTrue(over instanceof GameOverActivity);
        assertEquals("Lag 1", text(over, R.id.textTeam1));
        // Lag 1 answered one question right and Lag 2 none. The third row is hidden with two
        // teams.
        assertEquals("1", text(over, R.id.textTeam1Result));
        assertEquals("Lag 2", text(over, R.id.textTeam2));
        assertEquals("0", text(over, R.id.textTeam2Result));
        assertEquals(View.GONE, over.findViewById(R.id.textTeam3).getVisibility());

        tap(over.findViewById(R.id.btnQuestions));
        Activity page = next(over);
        RecyclerView list = page.findViewById(R.id.questionlist);
        // The short idle lets the RecyclerView lay out its rows, so that getChildAt finds them.
        idle(100);
        // Three questions were asked: one to Lag 2 and two to Lag 1.
        assertEquals(3, list.getAdapter().getItemCount());
        tap(list.getChildAt(2));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        String asked = GameStateObject.getInstance().getQuestion(GameStateObject.getInstance().getTeams().get(1), 1).question;
        TextView message = info.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(board.getString(R.string.strReference)));
        tap(info.getButton(DialogInterface.BUTTON_NEUTRAL));
        // The neutral button starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Uri.decode undoes the percent-encoding of the question text in the mailto URI.
        assertTrue(Uri.decode(mail.getData().toString()).contains(asked));

        // Start over opens the title, finishes this screen and clears the teams.
        tap(over.findViewById(R.id.btnStartOver));
        assertEquals(QuizTitleActivity.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());
        assertTrue(over.isFinishing());
        assertEquals(0, GameStateObject.getInstance().getNumberOfTeams());
    }

    @Test
    public void backOnGameOverLeadsToTheTitleWithAResetGame() throws Exception
    {
        // With one team, the first wrong answer ends the game, and 4000 ms covers the overlay
        // before the next activity starts.
        Activity board = board(R.id.oneTeam);
        pick(board, false);
        press(board, R.id.btnConfirm);
        idle(4000);
        Activity over = next(board);
        // Only one team row shows when there is a single team.
        assertEquals(View.GONE, over.findViewById(R.id.textTeam2).getVisibility());

        over.onBackPressed();

        assertEquals(QuizTitleActivity.class.getName(), shadowOf(over).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, GameStateObject.getInstance().getNumberOfTeams());
    }

    @Test
    public void fiftyFiftyLeavesTheRightAnswerAndOneOther() throws Exception
    {
        Activity board = board(R.id.twoTeam);
        View right = box(board, true);

        // touch, not tap, presses the lifeline button as a finger would.
        touch(board.findViewById(R.id.btnFiftyFifty));
        Dialog dialog = assertDialog(board, R.string.strUseFiftyFifty);
        tap(dialog.findViewById(R.id.btnConfirm));
        idle(1000);

        int hidden = 0;
        for (int id : BOXES)
        {
            hidden += board.findViewById(id).getVisibility() == View.INVISIBLE ? 1 : 0;
        }
        // Exactly two boxes are hidden, and both hold wrong answers, since the right one stays
        // visible.
        assertEquals(2, hidden);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertImage(R.drawable.fifty_fifty_disabled, board, R.id.btnFiftyFifty);
        // Only the used lifeline shows its disabled icon. The timer lifeline is still available.
        assertImage(R.drawable.timer, board, R.id.btnBibleLookup);

        touch(board.findViewById(R.id.btnFiftyFifty));
        // A used lifeline opens no new dialog, so the latest dialog stays the same object.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bibleLookupAndAskAFriendCountDownThirtySecondsThenGiveTheBoardBack() throws Exception
    {
        Activity board = board(R.id.twoTeam);
        ShadowSoundPool sounds = driver.soundPool();
        FragmentActivity fa = (FragmentActivity) board;

        touch(board.findViewById(R.id.btnBibleLookup));
        Dialog dialog = assertDialog(board, R.string.strBibleLookup);
        tap(dialog.findViewById(R.id.btnConfirm));
        // The countdown is a DialogFragment found by its tag.
        DialogFragment counter = (DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("fragment_bible_lookup");
        assertNotNull(counter);
        TextView count = counter.getView().findViewById(R.id.textCount);
        assertEquals("30", count.getText().toString());
        // The answer boxes are disabled while the counter runs.
        assertFalse(board.findViewById(R.id.llAnswer1).isEnabled());
        assertImage(R.drawable.timer_disabled, board, R.id.btnBibleLookup);

        // 10.9 s of clock leaves 21 on the counter, and another 20.9 s brings it to 0.
        idle(10900);
        assertEquals("21", count.getText().toString());
        assertTrue(sounds.wasResourcePlayed(R.raw.clock));
        idle(20900);
        assertEquals("0", count.getText().toString());
        // fastclock plays later in the countdown, and timeup plays at zero.
        assertTrue(sounds.wasResourcePlayed(R.raw.fastclock));
        assertTrue(sounds.wasResourcePlayed(R.raw.timeup));
        // One more second removes the counter and re-enables the answers.
        idle(1000);
        assertNull(fa.getSupportFragmentManager().findFragmentByTag("fragment_bible_lookup"));
        assertTrue(board.findViewById(R.id.llAnswer1).isEnabled());
        Dialog last = ShadowDialog.getLatestDialog();
        touch(board.findViewById(R.id.btnBibleLookup));
        assertSame(last, ShadowDialog.getLatestDialog());

        touch(board.findViewById(R.id.btnAskPublic));
        dialog = assertDialog(board, R.string.strAskFriend);
        tap(dialog.findViewById(R.id.btnConfirm));
        counter = (DialogFragment) fa.getSupportFragmentManager().findFragmentByTag("fragment_ask_friend");
        assertImage(R.drawable.profile_disabled, board, R.id.btnAskPublic);
        // Bible lookup did not use up fifty-fifty, which keeps its enabled icon.
        assertImage(R.drawable.fifty_fifty, board, R.id.btnFiftyFifty);

        // Closed early, the counter stops counting.
        idle(2000);
        // The count view is read before closing so it can still be checked afterwards.
        count = counter.getView().findViewById(R.id.textCount);
        counter.getDialog().onBackPressed();
        idle(1000);
        assertNull(fa.getSupportFragmentManager().findFragmentByTag("fragment_ask_friend"));
        assertTrue(board.findViewById(R.id.llAnswer1).isEnabled());
        // If the count stays the same over five more seconds, the closed counter has stopped.
        String shown = count.getText().toString();
        idle(5000);
        assertEquals(shown, count.getText().toString());
        last = ShadowDialog.getLatestDialog();
        touch(board.findViewById(R.id.btnAskPublic));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnTheBoardAsksThenQuitsToTheTitle() throws Exception
    {
        Activity board = board(R.id.twoTeam);

        // Back on the board asks before quitting, and confirming sets nothing but the title
        // running.
        board.onBackPressed();
        Dialog dialog = assertDialog(board, R.string.strQuitGame);
        tap(dialog.findViewById(R.id.btnConfirm));

        Intent title = shadowOf(board).getNextStartedActivity();
        assertEquals(QuizTitleActivity.class.getName(), title.getComponent().getClassName());
        // The title is started with CLEAR_TOP, the board finishes, and the teams are cleared.
        assertTrue((title.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(board.isFinishing());
        assertEquals(0, GameStateObject.getInstance().getNumberOfTeams());
    }
}
