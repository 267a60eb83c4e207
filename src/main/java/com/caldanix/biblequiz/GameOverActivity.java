/*
 * Shows the end-of-game results. For each of up to four teams from the shared game state it fills
 * a name row and a result row, and hides the rows of absent teams. Two buttons lead onward: one
 * opens the question list over this screen, the other resets the game state and returns to the
 * title screen. The Back key takes that same reset route.
 */
package com.caldanix.biblequiz;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.TeamItem;
import com.caldanix.biblequiz.ui.Typefaces;
import com.caldanix.biblequiz.util.SoundManager;

import java.util.List;

public class GameOverActivity extends ActivityBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs right after super.onCreate so the fade animations apply to the transition into this
        // screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.game_over_fragment);

        TextView t1Name = findViewById(R.id.textTeam1);
        TextView t2Name = findViewById(R.id.textTeam2);
        TextView t3Name = findViewById(R.id.textTeam3);
        TextView t4Name = findViewById(R.id.textTeam4);

        TextView textT1Num = findViewById(R.id.textTeam1Result);
        TextView textT2Num = findViewById(R.id.textTeam2Result);
        TextView textT3Num = findViewById(R.id.textTeam3Result);
        TextView textT4Num = findViewById(R.id.textTeam4Result);

        TextView textTitle = findViewById(R.id.title);

        // When Typefaces.get returns null the title keeps the font set in its layout.
        Typeface type = Typefaces.get(getBaseContext(), "fonts/test.ttf");

        if (type != null)
        {
            textTitle.setTypeface(type);
        }

        findViewById(R.id.btnStartOver).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SoundManager.playButton(GameOverActivity.this);

                restart();
            }
        });

        findViewById(R.id.btnQuestions).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SoundManager.playButton(GameOverActivity.this);

                Intent i = new Intent(GameOverActivity.this, QuestionsPage.class);
                startActivity(i);
            }
        });

        // Teams are read in list order, so list index 0 fills row one, index 1 fills row two, and
        // so on.
        List<TeamItem> teams = GameStateObject.getInstance().getTeams();
        int maxQuestions = 0;

        if (teams.size() >= 1)
        {
            if (teams.get(0).getQuestionNumber() > maxQuestions)
            {
                maxQuestions = teams.get(0).getQuestionNumber();
            }
        }

        if (teams.size() >= 2)
        {
            if (teams.get(1).getQuestionNumber() > maxQuestions)
            {
                maxQuestions = teams.get(1).getQuestionNumber();
            }
        }

        if (teams.size() >= 3)
        {
            if (teams.get(2).getQuestionNumber() > maxQuestions)
            {
                maxQuestions = teams.get(2).getQuestionNumber();
            }
        }

        if (teams.size() >= 4)
        {
            if (teams.get(3).getQuestionNumber() > maxQuestions)
            {
                maxQuestions = teams.get(3).getQuestionNumber();
            }
        }

        String[] teamsAndYear = new String[maxQuestions];

        // Row one has no hiding branch, so it stays visible with its layout text even when the
        // list is empty.
        if (teams.size() >= 1)
        {
            t1Name.setText(teams.get(0).getTeamName());
            // The shown result is the team's question number minus one, so a team at question 7
            // shows 6.
            textT1Num.setText(String.valueOf(teams.get(0).getQuestionNumber() - 1));
        }

        if (teams.size() >= 2)
        {
            t2Name.setText(teams.get(1).getTeamName());
            textT2Num.setText(String.valueOf(teams.get(1).getQuestionNumber() - 1));
        }
        else
        {
            t2Name.setVisibility(View.GONE);
            textT2Num.setVisibility(View.GONE);
        }

        if (teams.size() >= 3)
        {
            t3Name.setText(teams.get(2).getTeamName());
            textT3Num.setText(String.valueOf(teams.get(2).getQuestionNumber() - 1));
        }
        else
        {
            t3Name.setVisibility(View.GONE);
            textT3Num.setVisibility(View.GONE);
        }

        // Row four needs exactly four teams, while rows two and three use at-least checks.
        if (teams.size() == 4)
        {
            t4Name.setText(teams.get(3).getTeamName());
            textT4Num.setText(String.valueOf(teams.get(3).getQuestionNumber() - 1));
        }
        else
        {
            t4Name.setVisibility(View.GONE);
            textT4Num.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the shared game state first. It then opens the title screen with CLEAR_TOP and
     * NEW_TASK, so any activities above an existing title instance are removed, and finishes this
     * one.
     */
    private void restart()
    {
        GameStateObject.getInstance().restart();

        Intent i = new Intent(this, QuizTitleActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Back also goes through restart, so leaving this screen resets the game instead of returning
     * to the board.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        restart();
    }
}
