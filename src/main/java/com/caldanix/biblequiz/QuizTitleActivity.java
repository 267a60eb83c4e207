/*
 * Hosts the start flow: it shows the title fragment, swaps in the team setup fragment when a game
 * is started, and launches the board once teams are chosen. Starting a game needs an active
 * network and restarts the question fetch on the shared server object. Beginning it needs that
 * fetch to have finished with questions. It then writes the team count to preferences, adds the
 * teams to the shared game state and starts a new game with the fetched questions.
 */
package com.caldanix.biblequiz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.TeamItem;
import com.caldanix.biblequiz.util.ServerCommunicationObject;

import org.json.JSONObject;

public class QuizTitleActivity extends ActivityBase implements TitlePageFragment.StartSendButtonListener, SetupTeamsFragment.BeginGameButtonListener
{

    private ServerCommunicationObject serverCommunicationObject;
    private int numTeams;
    /**
     * Default fetch address, overridden when the biblequiz.questionUrl system property is set.
     */
    private final static String QUESTION_URL = "https://quiz-server.example/biblequiz/results.php";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz_title);

        // On recreation the fragment manager restores the shown fragment itself, so adding another
        // would stack a second one; the sendQuestions call is skipped too.
        if (savedInstanceState != null)
        {
            return;
        }

        TitlePageFragment titlePageFragment = new TitlePageFragment();

        // Intent extras pass through as the fragment's arguments.
        titlePageFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                                   .add(R.id.fragmentPlaceHolder, titlePageFragment).commit();

        // Called only on first creation, with the application context.
        ServerCommunicationObject.getInstance().sendQuestions(getApplicationContext());
    }

    @Override
    public void onStartGame()
    {
        // Without a network only the message dialog appears; no fragment change and no fetch
        // happen.
        if (!isNetworkConnected())
        {
            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Colour 0 is fully transparent, so only the layout's own background shows.
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dlg.setContentView(R.layout.message_dlg);

            TextView text = dlg.findViewById(R.id.text);
            View confirmBtn = dlg.findViewById(R.id.btnConfirm);

            text.setText(getString(R.string.errNoConnection));

            confirmBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
        else
        {
            SetupTeamsFragment setupTeamsFragment;

            setupTeamsFragment = new SetupTeamsFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentPlaceHolder, setupTeamsFragment);
            // Added to the back stack so Back returns to the title fragment.
            transaction.addToBackStack(null);
            transaction.commit();

            // Cancel any running fetch and start a new fetch of the questions
            serverCommunicationObject = ServerCommunicationObject.getInstance();
            // Cancelling first leaves only the new fetch running.
            if (serverCommunicationObject.isRunning())
            {
                serverCommunicationObject.cancel();
            }

            serverCommunicationObject.startFetch(System.getProperty("biblequiz.questionUrl", QUESTION_URL));
        }
    }

    @Override
    public void onSendQuestion()
    {
        final Intent i = new Intent(this, SubmitQuestionsActivity.class);
        startActivity(i);
    }

    @Override
    public void onBeginGame(int totalTeams, String team1Name, TeamItem.ETeamLevel team1Level, String team2Name,
                            TeamItem.ETeamLevel team2Level, String team3Name, TeamItem.ETeamLevel team3Level,
                            String team4Name, TeamItem.ETeamLevel team4Level)
    {
        // Both guards return before anything is stored, so the user can tap again once the fetch
        // ends.
        if (ServerCommunicationObject.getInstance().isRunning())
        {
            Toast.makeText(this, getString(R.string.strWaitForServer), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject serverQuestions = ServerCommunicationObject.getInstance().getQuestions();

        if (serverQuestions == null)
        {
            Toast.makeText(this, getString(R.string.strCouldNotGetQuestions), Toast.LENGTH_SHORT).show();
            return;
        }

        // Store the number of teams
        numTeams = totalTeams;
        // commit writes the count synchronously, under NumTeams in the TeamPrefs file.
        getSharedPreferences("TeamPrefs", Context.MODE_PRIVATE).edit().putInt("NumTeams", totalTeams).commit();

        // Team one is always added and the rest by count. With totalTeams 3, teams one to three
        // are added and the fourth name and level are ignored.
        GameStateObject.getInstance().addTeam(new TeamItem(team1Name, team1Level));

        if (totalTeams >= 2)
        {
            GameStateObject.getInstance().addTeam(new TeamItem(team2Name, team2Level));
        }

        if (totalTeams >= 3)
        {
            GameStateObject.getInstance().addTeam(new TeamItem(team3Name, team3Level));
        }

        if (totalTeams >= 4)
        {
            GameStateObject.getInstance().addTeam(new TeamItem(team4Name, team4Level));
        }

        // The new game starts only after every chosen team has been added.
        GameStateObject.getInstance().startNewGame(serverQuestions);

        final Intent i = new Intent(this, GameBoardActivity.class);
        startActivity(i);
    }

    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network counts as connected; whether it can reach the server is not
        // checked.
        return cm.getActiveNetworkInfo() != null;
    }

}
