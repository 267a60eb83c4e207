/*
 * Per-team game state: a name, a difficulty level, a 1-based question number, whether the team is
 * still in play, and a bit mask of unused lifelines. Fields are package-private, so
 * GameStateObject changes questionNumber and stillInGame directly.
 */
package com.caldanix.biblequiz.internal;

public class TeamItem {

    public enum ELifeLine {
        eLifeLineFifty,
        eLifeLineBible,
        eLifeLineAsk,
    }

    public enum ETeamLevel {
        eEasyGame,
        eNormalGame,
    }

    public TeamItem(String name, ETeamLevel level){
        this.teamName = name;
        this.questionNumber = 1;
        this.level = level;

        // All three bits set, value 7: every lifeline starts available.
        this.lifelinesLeft = LIFELINE_FIFTY | LIFELINE_BIBLE | LIFELINE_ASK;
    }

    boolean stillInGame = true;
    String teamName;
    int questionNumber;
    ETeamLevel level;

    int lifelinesLeft;

    private static int LIFELINE_FIFTY = 0x01;
    private static int LIFELINE_BIBLE = 0x02;
    private static int LIFELINE_ASK   = 0x04;

    public void useLifeLine(ELifeLine line){
        switch(line){

            case eLifeLineFifty:
                // Subtracting the masked bit clears it only when it is set, so a second use
                // changes nothing: 7 - (7 & 1) = 6, then 6 - (6 & 1) = 6.
                lifelinesLeft -= (lifelinesLeft & LIFELINE_FIFTY);
                break;
            case eLifeLineBible:
                lifelinesLeft -= (lifelinesLeft & LIFELINE_BIBLE);
                break;
            case eLifeLineAsk:
                lifelinesLeft -= (lifelinesLeft & LIFELINE_ASK);
                break;

        }
    }

    public boolean hasLifeLine(ELifeLine line){
        switch(line){

            case eLifeLineFifty:
                return ((lifelinesLeft & LIFELINE_FIFTY) != 0);
            case eLifeLineBible:
                return ((lifelinesLeft & LIFELINE_BIBLE) != 0);
            case eLifeLineAsk:
                return ((lifelinesLeft & LIFELINE_ASK) != 0);

            default:
                return false;
        }
    }

    public String getTeamName(){
        return teamName;
    }

    public int getQuestionNumber(){
        return questionNumber;
    }
}
