/*
 * Keeps questions for upload in one SQLite table, one row per Question with an auto-increasing id.
 * A caller stores a question with insertQuestion, lists the queued ids oldest first with
 * getAllQuestions, reads each one with getQuestion, and removes a row with deleteQuestion. Each
 * method opens the database through the helper and closes the helper before it returns, so no
 * connection stays open between calls.
 */
package com.caldanix.biblequiz.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldanix.biblequiz.SubmitQuestionsActivity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of written questions that have not reached the server yet. Callers never close
 * their helper, so every method closes the database when it is done.
 */
public class QuestionDBHelper extends SQLiteOpenHelper
{
    private static final String TABLE = "questions";
    /**
     * The order here is the column order of the getQuestion cursor, which reads by index 0 to 6,
     * so reordering these names breaks that mapping.
     */
    private static final String[] COLUMNS =
            {"question", "correct", "error1", "error2", "error3", "reference", "level"};

    public QuestionDBHelper(Context context)
    {
        // Raising this version number runs onUpgrade on existing installs, which drops every
        // queued row.
        super(context, "questions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // With AUTOINCREMENT, SQLite never reuses an id, even after deletes, so ordering by id
        // gives insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, question TEXT, "
                + "correct TEXT, error1 TEXT, error2 TEXT, error3 TEXT, reference TEXT, level INTEGER)");
    }

    /**
     * Stored questions are only a send queue, so an upgrade simply starts over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insertQuestion(Question q)
    {
        ContentValues values = new ContentValues();
        values.put("question", q.question);
        values.put("correct", q.correct);
        values.put("error1", q.error1);
        values.put("error2", q.error2);
        values.put("error3", q.error3);
        values.put("reference", q.reference);
        values.put("level", q.level);
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    /**
     * Returns the ids of all stored questions, oldest first.
     */
    public List<Integer> getAllQuestions()
    {
        List<Integer> ids = new ArrayList<Integer>();
        // Sorting on id returns the oldest row first, because ids only grow. An empty table gives
        // an empty list.
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"id"}, null, null, null, null, "id");
        try
        {
            while (c.moveToNext())
            {
                ids.add(c.getInt(0));
            }
        }
        finally
        {
            // The finally block closes the cursor before the helper, and it also runs when reading
            // throws.
            c.close();
            close();
        }
        return ids;
    }

    /**
     * Returns the question with this id, or null when there is none.
     */
    public Question getQuestion(int id)
    {
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[] {String.valueOf(id)},
                null, null, null);
        try
        {
            // moveToFirst is false when no row has this id, and the finally block still closes
            // both.
            if (!c.moveToFirst())
            {
                return null;
            }
            Question q = new Question();
            q.question = c.getString(0);
            q.correct = c.getString(1);
            q.error1 = c.getString(2);
            q.error2 = c.getString(3);
            q.error3 = c.getString(4);
            q.reference = c.getString(5);
            q.level = c.getInt(6);
            return q;
        }
        finally
        {
            c.close();
            close();
        }
    }

    public void deleteQuestion(int id)
    {
        // An id that matches no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[] {String.valueOf(id)});
        close();
    }
}
