/*
 * Drives the title screen's team setup through Robolectric and checks what the game object, the
 * team preferences and the screens hold afterwards. The tests cover the team-count buttons and
 * name fields, which are stored and restored in "TeamPrefs"; picking an avatar, which changes how
 * a team is dealt; and pressing start with the question fetch still running, failed, or done.
 */
package com.caldanix.biblequiz;

import static com.caldanix.biblequiz.AppDriver.newGame;
import static com.caldanix.biblequiz.AppDriver.tap;
import static com.caldanix.biblequiz.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.QuestionItem;
import com.caldanix.biblequiz.util.ServerCommunicationObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/** Jobs 4, 5 and 6: team setup, a team's level and beginning a game. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest
{
    /**
     * Text colour expected on the selected team-count button; the others are expected grey.
     */
    private static final int ORANGE = Color.rgb(243, 156, 18);

    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Checks rows two to four only; row one is not read.
     */
    private static void assertRows(Activity a, int two, int three, int four)
    {
        assertEquals(two, a.findViewById(R.id.layoutPlayerTwo).getVisibility());
        assertEquals(three, a.findViewById(R.id.layoutPlayerThree).getVisibility());
        assertEquals(four, a.findViewById(R.id.layoutPlayerFour).getVisibility());
    }

    @Test
    public void teamCountAndNamesAreShownAndRemembered() throws Exception
    {
        FragmentActivity title = newGame();
        // A new game with nothing stored shows two team rows.
        assertRows(title, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);

        tap(title.findViewById(R.id.fourTeam));
        AppDriver.idle(500);
        assertRows(title, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        TextView four = title.findViewById(R.id.fourTeam);
        TextView two = title.findViewById(R.id.twoTeam);
        assertEquals(ORANGE, four.getCurrentTextColor());
        assertEquals(Color.GRAY, two.getCurrentTextColor());
        // The selected count is drawn at nearly twice the size of an unselected one.
        assertTrue(four.getTextSize() > 1.9f * two.getTextSize());

        tap(title.findViewById(R.id.threeTeam));
        AppDriver.idle(500);
        assertRows(title, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        ((EditText) title.findViewById(R.id.edtPlayerOne)).setText("Lejonen");
        ((EditText) title.findViewById(R.id.edtPlayerThree)).setText("Örnarna");
        tap(title.findViewById(R.id.btnStart));

        assertEquals(3, GameStateObject.getInstance().getNumberOfTeams());
        // Row three's name becomes the team at index 2.
        assertEquals("Örnarna", GameStateObject.getInstance().getTeams().get(2).getTeamName());
        SharedPreferences prefs = title.getSharedPreferences("TeamPrefs", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("NumTeams", 0));

        // The game object is cleared, so the three rows and names on the next setup screen can
        // only come from "TeamPrefs".
        GameStateObject.getInstance().restart();
        FragmentActivity again = newGame();
        assertRows(again, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        assertEquals(ORANGE, ((TextView) again.findViewById(R.id.threeTeam)).getCurrentTextColor());
        assertEquals("Lejonen", ((EditText) again.findViewById(R.id.edtPlayerOne)).getText().toString());
        assertEquals("Örnarna", ((EditText) again.findViewById(R.id.edtPlayerThree)).getText().toString());
    }

    @Test
    public void pickedLevelChangesAvatarAndDealing() throws Exception
    {
        // The controller is kept so the activity can be recreated below.
        ActivityController<QuizTitleActivity> controller = Robolectric.buildActivity(QuizTitleActivity.class).setup();
        FragmentActivity title = controller.get();
        tap(title.findViewById(R.id.btnNewGame));
        // The fetch must finish before the avatars are read.
        waitFor(() -> !ServerCommunicationObject.getInstance().isRunning());
        ImageView avatar = title.findViewById(R.id.imgAvatar2);
        assertEquals(R.drawable.man1, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        tap(avatar);
        // The device turns while the dialog is open.
        title = controller.recreate().get();
        // Recreation builds new views, so the avatar and the dialog are looked up again; the
        // dialog is expected to come back under its tag.
        avatar = title.findViewById(R.id.imgAvatar2);
        DialogFragment dialog = (DialogFragment) title.getSupportFragmentManager().findFragmentByTag("selectAvatar");
        tap(dialog.getDialog().findViewById(R.id.imageBoy));

        assertNull(title.getSupportFragmentManager().findFragmentByTag("selectAvatar"));
        // Team two's pick is stored under "Team2Avatar" as PickLevelDialogFragment.BOY.
        assertEquals(PickLevelDialogFragment.BOY, title.getSharedPreferences("TeamPrefs", Context.MODE_PRIVATE).getInt("Team2Avatar", -1));
        assertEquals(R.drawable.boy, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        tap(title.findViewById(R.id.btnStart));
        List<QuestionItem> normal = GameStateObject.getInstance().getFullQuestionArray().get(0);
        List<QuestionItem> easy = GameStateObject.getInstance().getFullQuestionArray().get(1);
        // Team one stays normal, one question a level, so index 1 is level 2; team two, now on the
        // boy avatar, is dealt two a level, so index 1 is still level 1 and index 2 reaches level
        // 2.
        assertEquals(2, normal.get(1).level);
        assertEquals(1, easy.get(1).level);
        assertEquals(2, easy.get(2).level);
    }

    @Test
    public void beginGameWaitsForTheFetchAndNeedsQuestions() throws Exception
    {
        // Port 0 lets the system pick a free port; the socket listens but never answers, so the
        // fetch started by new game is still waiting when start is pressed.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            System.setProperty("biblequiz.questionUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/biblequiz/results.php");
            FragmentActivity title = (FragmentActivity) AppDriver.launch();
            tap(title.findViewById(R.id.btnNewGame));
            tap(title.findViewById(R.id.btnStart));
            assertEquals(title.getString(R.string.strWaitForServer), ShadowToast.getTextOfLatestToast());
        }
        // Closing the socket ends the hung fetch; the test waits for it before stopping the
        // driver's server.
        waitFor(() -> !ServerCommunicationObject.getInstance().isRunning());

        driver.stop();
        FragmentActivity title = newGame();
        tap(title.findViewById(R.id.btnStart));
        assertEquals(title.getString(R.string.strCouldNotGetQuestions), ShadowToast.getTextOfLatestToast());
        assertTrue(title.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceHolder) instanceof SetupTeamsFragment);
        assertNull(shadowOf(title).getNextStartedActivity());
        // A start that fails for lack of questions leaves no team in the game.
        assertEquals(0, GameStateObject.getInstance().getNumberOfTeams());
    }

    @Test
    public void beginGameOpensTheBoardWithAQuestionFromTheServer() throws Exception
    {
        FragmentActivity title = newGame();
        tap(title.findViewById(R.id.btnStart));

        Activity board = AppDriver.next(title);
        assertTrue(board instanceof GameBoardActivity);
        assertEquals(title.getString(R.string.lblPlayerOne), ((TextView) board.findViewById(R.id.txtTeam)).getText().toString());
        // The board opens on team one under its default name, with the first question taken from
        // the server's answer.
        assertEquals("Vem byggde arken?", ((TextView) board.findViewById(R.id.txtQuestion)).getText().toString());
    }
}
