/*
 * Holds one shared quiz session in memory: the team list, each team's set of up to 15 questions,
 * and whose turn it is. Teams are added first, then startNewGame fills one question list per team
 * from a JSON object with arrays Level1 to Level15. Play loops through getNextPlayingTeam,
 * getQuestion, and then correctAnswer or wrongAnswer until getNextPlayingTeam returns null, and
 * restart clears everything for a new session.
 */
package com.caldanix.biblequiz.internal;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Singleton class
public class GameStateObject {

    private static GameStateObject instance = null;

    private boolean ongoingGame = false;

    private ArrayList<TeamItem> teams;
    private int currentTeam;

    /**
     * Parallel to teams: entry t holds team t's questions in play order, so the team order must
     * not change after startNewGame.
     */
    private ArrayList<ArrayList<QuestionItem>> fullQuestionArray;

    /**
     * Created lazily on the first call; restart() resets this same instance rather than replacing
     * it.
     */
    public static GameStateObject getInstance(){
        if(instance == null){
            instance = new GameStateObject();
        }
        return instance;
    }

    private GameStateObject(){
        init();
    }

    public ArrayList<ArrayList<QuestionItem>> getFullQuestionArray(){
        return fullQuestionArray;
    }

    public List<TeamItem> getTeams() {
        return teams;
    }

    public void restart(){
        init();
    }

    private void init(){
        ongoingGame = false;

        teams = new ArrayList<TeamItem>();

        fullQuestionArray = new ArrayList<ArrayList<QuestionItem>>();

        currentTeam = -1;
    }

    public void addTeam(TeamItem item){
        teams.add(item);
    }

    public void startNewGame(JSONObject obj){
        ongoingGame = true;

        try {

            // make empty arrays
            for (int t=0; t<teams.size(); t++){
                fullQuestionArray.add(new ArrayList<QuestionItem>());
            }

            for (int i=1; i<=15; i++){

                JSONArray levelArray = obj.getJSONArray("Level" + String.valueOf(i));

                int questionsPicked = 0;

                for (int t=0; t<teams.size(); t++){

                    TeamItem teamItem = teams.get(t);
                    int number = 1;

                    // Easy teams take two questions from each level and normal teams take one,
                    // drawn from the level array in team order. With an easy team and then a
                    // normal team, level 1 gives indices 0 and 1 to the easy team and index 2 to
                    // the normal one.
                    if (teamItem.level == TeamItem.ETeamLevel.eEasyGame){
                        number = 2;
                    }

                    for (int q=1; q<=number; q++){

                        // Each list stops at 15, but the index still advances for a skipped pick.
                        // The easy team has 14 after level 7 and takes index 0 of level 8, so its
                        // index 1 there goes unused and the normal team gets index 2.
                        if (fullQuestionArray.get(t).size() < 15){

                            JSONObject json = levelArray.getJSONObject(questionsPicked);

                            String question = json.getString("Question");
                            String ans1 = json.getString("Ans1");
                            String ans2 = json.getString("Ans2");
                            String ans3 = json.getString("Ans3");
                            String ans4 = json.getString("Ans4");
                            String ref = json.getString("Ref");

                            int level = json.getInt("Level");
                            int id = json.getInt("ID");

                            fullQuestionArray.get(t).add( new QuestionItem(question, ans1, ans2, ans3, ans4, ref, level ,id) );
                        }

                        questionsPicked++;
                    }
                }
            }
        }
        catch (final JSONException e) {
            // Only logged: a missing key or a short level array stops loading, questions already
            // added remain, and ongoingGame stays true.
            Log.e("JSONException", "Error: " + e.toString());
        }
    }

    public int getNumberOfTeams(){
        return teams.size();
    }

    /** Gets the next playing team.
     *
     * @return null if game is finished
     */
    public TeamItem getNextPlayingTeam(){
        // Steps round-robin from currentTeam and skips eliminated teams; anyTeamLeft ensures the
        // loop ends. Once no team is left it clears ongoingGame, so later calls return null until
        // a new game starts.
        if (ongoingGame && anyTeamLeft()){

            do{
                currentTeam++;
                currentTeam = currentTeam % teams.size();
            }
            while(!teams.get(currentTeam).stillInGame);

            return teams.get(currentTeam);
        }
        else{
            ongoingGame = false;
            return null;
        }
    }

    /** Gets the current playing team.
     *
     * @return null if game is finished
     */
    public TeamItem getCurrentPlayingTeam(){

        if (ongoingGame && anyTeamLeft()){
            // Needs getNextPlayingTeam to have run once, because currentTeam is -1 before that.
            return teams.get(currentTeam);
        }
        else{
            ongoingGame = false;
            return null;
        }
    }

    /**
     *  @param team that is playing
     * @return null if question doesn't exist
     */
    public QuestionItem getQuestion(TeamItem team){
        // Looks up by currentTeam, not by the team's own position, and questionNumber is 1-based:
        // after 15 correct answers questionNumber is 16, which exceeds the 15 entries and gives
        // null.
        if(team == null || fullQuestionArray.get(currentTeam).size() < team.questionNumber)
            return null;

        return fullQuestionArray.get(currentTeam).get(team.questionNumber - 1);
    }

    /** Gets the question number passed in for that team
     *
     * @param team team to look up
     * @param number question number to get
     * @return null if team is not found
     */
    public QuestionItem getQuestion(TeamItem team, int number){

        for (int i=0; i<teams.size(); i++){
            // Matches by reference, not equality; number is 1-based.
            if (teams.get(i) == team){
                return fullQuestionArray.get(i).get(number - 1);
            }
        }

        return null;
    }

    private boolean anyTeamLeft(){
        for (TeamItem item : teams){
            if (item.stillInGame){
                return true;
            }
        }

        return false;
    }

    public void correctAnswer(TeamItem team){
        team.questionNumber++;
    }

    public void wrongAnswer(TeamItem team){
        team.stillInGame = false;
    }
}
