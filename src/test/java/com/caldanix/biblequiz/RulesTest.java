/*
 * Checks the game rules directly on GameStateObject: dealing by team level, turn order with teams
 * put out, the end of a team's questions, lifelines, and the questions page after a win. Each test
 * adds its teams through start, which deals from a fixed set whose IDs encode level and slot, so a
 * dealt ID shows which entry a team got.
 */
package com.caldanix.biblequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.QuestionItem;
import com.caldanix.biblequiz.internal.TeamItem;
import com.caldanix.biblequiz.internal.TeamItem.ELifeLine;
import com.caldanix.biblequiz.internal.TeamItem.ETeamLevel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules that the game rests on: dealing by level, turn order, a team put out, the end. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    private final GameStateObject game = GameStateObject.getInstance();

    @Before
    public void setUp()
    {
        // The tests count teams and read the deal, so restart runs first to drop whatever the game
        // object already holds.
        game.restart();
    }

    /** Level1..Level15 with eight questions each; question n of level l has ID 100 * l + n. */
    private static JSONObject questions() throws Exception
    {
        // Question n of level l gets ID 100 * l + n, so level 9 slot 2 is 902 and level 15 slot 0
        // is 1500.
        JSONObject all = new JSONObject();
        for (int level = 1; level <= 15; level++)
        {
            JSONArray list = new JSONArray();
            for (int n = 0; n < 8; n++)
            {
                // Only Ans1 holds "A", so the correctAnswer check below shows which field the game
                // takes as the right answer.
                list.put(new JSONObject().put("ID", 100 * level + n).put("Question", "Q").put("Ans1", "A")
                        .put("Ans2", "B").put("Ans3", "C").put("Ans4", "D").put("Ref", "R").put("Level", level));
            }
            all.put("Level" + level, list);
        }
        return all;
    }

    /**
     * Teams are added in argument order and then dealt once by startNewGame, so index i of the
     * result matches index i of getFullQuestionArray.
     */
    private TeamItem[] start(ETeamLevel... levels) throws Exception
    {
        TeamItem[] teams = new TeamItem[levels.length];
        for (int i = 0; i < levels.length; i++)
        {
            teams[i] = new TeamItem("Lag " + (i + 1), levels[i]);
            game.addTeam(teams[i]);
        }
        game.startNewGame(questions());
        return teams;
    }

    @Test
    public void easyTeamsTakeTwoQuestionsALevelAndNoEntryIsDealtTwice() throws Exception
    {
        TeamItem[] teams = start(ETeamLevel.eEasyGame, ETeamLevel.eNormalGame);
        List<QuestionItem> easy = game.getFullQuestionArray().get(0);
        List<QuestionItem> normal = game.getFullQuestionArray().get(1);

        // Two questions a level means easy index 14 falls on level 8 slot 0 (14 / 2 = 7, plus
        // one), ID 800.
        assertEquals(15, easy.size());
        assertEquals(15, normal.size());
        assertEquals(100, easy.get(0).id);
        assertEquals(101, easy.get(1).id);
        assertEquals(800, easy.get(14).id);
        // The easy team holds slots 0 and 1 of level 1 and the normal team starts at slot 2, so no
        // entry goes to both; at levels 9 and 15, which the easy list never reaches, slot 2 is
        // still expected.
        assertEquals(102, normal.get(0).id);
        assertEquals(902, normal.get(8).id);
        assertEquals(1502, normal.get(14).id);
        assertEquals("A", game.getQuestion(teams[1], 15).correctAnswer);
    }

    @Test
    public void turnsSkipTeamsThatAreOutUntilNoneIsLeft() throws Exception
    {
        TeamItem[] teams = start(ETeamLevel.eNormalGame, ETeamLevel.eNormalGame, ETeamLevel.eNormalGame);

        // Turns follow the order the teams were added; after team two's wrong answer, turns pass
        // over it: three, one, three.
        assertSame(teams[0], game.getNextPlayingTeam());
        assertSame(teams[1], game.getNextPlayingTeam());
        game.wrongAnswer(teams[1]);
        assertSame(teams[2], game.getNextPlayingTeam());
        assertSame(teams[0], game.getNextPlayingTeam());
        assertSame(teams[2], game.getNextPlayingTeam());
        game.wrongAnswer(teams[2]);
        game.wrongAnswer(teams[0]);

        // With every team out there is no next team, and the current team is cleared as well.
        assertNull(game.getNextPlayingTeam());
        assertNull(game.getCurrentPlayingTeam());
    }

    @Test
    public void aTeamPastItsFifteenthQuestionHasNoQuestionLeft() throws Exception
    {
        TeamItem team = start(ETeamLevel.eNormalGame)[0];
        game.getNextPlayingTeam();
        for (int i = 1; i < 15; i++)
        {
            game.correctAnswer(team);
        }
        // Fourteen correct answers move the only team from question 1 to question 15, which for it
        // is level 15 slot 0.
        assertEquals(1500, game.getQuestion(team).id);

        game.correctAnswer(team);

        assertNull(game.getQuestion(team));
    }

    @Test
    public void aUsedLifelineIsGoneAndTheOthersStay()
    {
        TeamItem team = new TeamItem("Lag 1", ETeamLevel.eNormalGame);

        team.useLifeLine(ELifeLine.eLifeLineBible);
        // Using the same lifeline twice must not take any other lifeline.
        team.useLifeLine(ELifeLine.eLifeLineBible);

        assertFalse(team.hasLifeLine(ELifeLine.eLifeLineBible));
        assertTrue(team.hasLifeLine(ELifeLine.eLifeLineFifty));
        assertTrue(team.hasLifeLine(ELifeLine.eLifeLineAsk));
    }

    @Test
    public void questionsPageHeadsEachTeamsQuestionsWithItsNameAfterAWinner() throws Exception
    {
        TeamItem[] teams = start(ETeamLevel.eNormalGame, ETeamLevel.eNormalGame);
        for (int i = 0; i < 15; i++)
        {
            game.correctAnswer(teams[0]);
        }
        game.correctAnswer(teams[1]);

        QuestionsPage page = org.robolectric.Robolectric.buildActivity(QuestionsPage.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionsPage.class)).setup().get();
        QuestionsPage.QuestionAdapter adapter = (QuestionsPage.QuestionAdapter) ((RecyclerView) page.findViewById(R.id.questionlist)).getAdapter();

        // Team one's fifteen rows carry header id 0 and team two's rows at positions 15 and 16
        // carry id 1, so the id change at 15 starts team two's group.
        assertEquals(17, adapter.getItemCount());
        assertEquals(0, adapter.getHeaderId(14));
        assertEquals(1, adapter.getHeaderId(15));
        assertEquals(1, adapter.getHeaderId(16));
    }
}
