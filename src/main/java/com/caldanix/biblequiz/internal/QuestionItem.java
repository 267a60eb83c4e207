/*
 * Holds one quiz question: its text, four answers, a reference, a level and an id, all set once in
 * the constructor. GameStateObject fills correctAnswer from the JSON field Ans1 and the three
 * wrong answers from Ans2 to Ans4.
 */
package com.caldanix.biblequiz.internal;

public class QuestionItem {

    public final String question;
    public final String correctAnswer;
    public final String wrongAnswer1;
    public final String wrongAnswer2;
    public final String wrongAnswer3;
    public final String reference;
    public final int level;
    public final int id;

    public QuestionItem(String question, String correctAnswer, String wrongAnswer1, String wrongAnswer2, String wrongAnswer3, String reference, int level, int id){
        this.question = question;
        this.correctAnswer = correctAnswer;
        this.wrongAnswer1 = wrongAnswer1;
        this.wrongAnswer2 = wrongAnswer2;
        this.wrongAnswer3 = wrongAnswer3;
        this.reference = reference;
        this.level = level;
        this.id = id;
    }
}
