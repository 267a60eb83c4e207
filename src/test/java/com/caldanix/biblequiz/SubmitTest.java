/*
 * Fills in and sends the question form, checking the field errors, the sounds, the local question
 * store and what the server received. Questions the server does not take stay in QuestionDBHelper,
 * and the second test expects them to be sent again when the app next starts.
 */
package com.caldanix.biblequiz;

import static com.caldanix.biblequiz.AppDriver.launch;
import static com.caldanix.biblequiz.AppDriver.next;
import static com.caldanix.biblequiz.AppDriver.tap;
import static com.caldanix.biblequiz.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldanix.biblequiz.util.QuestionDBHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Jobs 12 and 13: writing a question and its upload. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest
{
    /**
     * Order matches the texts given to fill: question, correct answer, three wrong answers,
     * reference.
     */
    private static final int[] FIELDS = {R.id.editQuestion, R.id.editCorrectAnswer, R.id.editWrongAnswer1,
                                         R.id.editWrongAnswer2, R.id.editWrongAnswer3, R.id.editReference};

    @Rule
    public final AppDriver driver = new AppDriver();
    private QuestionDBHelper db;

    @Before
    public void setUp()
    {
        db = new QuestionDBHelper(RuntimeEnvironment.getApplication());
    }

    private static Activity openForm()
    {
        Activity title = launch();
        tap(title.findViewById(R.id.btnSendQuestion));
        return next(title);
    }

    /**
     * texts needs at least one entry per field; an element past FIELDS.length is ignored.
     */
    private static void fill(Activity form, String... texts)
    {
        for (int i = 0; i < FIELDS.length; i++)
        {
            ((TextView) form.findViewById(FIELDS[i])).setText(texts[i]);
        }
    }

    private String stored() throws Exception
    {
        // What the driver's server has stored from uploads.
        return Files.readString(driver.data);
    }

    @Test
    public void aFilledInQuestionIsStoredSentAndTheFormCloses() throws Exception
    {
        Activity form = openForm();
        // The first opening of the form shows a help dialog.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.dismiss();
        ShadowSoundPool sounds = driver.soundPool();

        // A reference of one space counts as empty.
        fill(form, "Vem var Davids far?", "Isai", "Saul", "Jonatan", "Natan", " ");
        tap(form.findViewById(R.id.btnSendQuestion));
        assertEquals(form.getString(R.string.errMustWriteSomething),
                     ((MaterialEditText) form.findViewById(R.id.editReference)).getError().toString());
        assertNull(((MaterialEditText) form.findViewById(R.id.editQuestion)).getError());
        assertTrue(sounds.wasResourcePlayed(R.raw.bass_affirm));
        assertFalse(form.isFinishing());
        // A rejected form stores nothing locally.
        assertTrue(db.getAllQuestions().isEmpty());

        ((TextView) form.findViewById(R.id.editReference)).setText("1 Sam 16:19");
        ((SeekBar) form.findViewById(R.id.questionLevel)).setProgress(7);
        tap(form.findViewById(R.id.btnSendQuestion));

        assertEquals(form.getString(R.string.strThanksForContribution), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The local copy is removed once the upload is done.
        waitFor(() -> db.getAllQuestions().isEmpty());
        assertTrue(stored().contains("\"Question\":\"Vem var Davids far?\",\"Ans1\":\"Isai\",\"Ans2\":\"Saul\",\"Ans3\":\"Jonatan\",\"Ans4\":\"Natan\",\"Ref\":\"1 Sam 16:19\",\"Level\":7}"));

        ShadowDialog.reset();
        openForm();
        // After one send the help dialog is not shown again.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aQuestionTheServerDoesNotTakeIsKeptForTheNextStart() throws Exception
    {
        driver.stop();
        Activity form = openForm();
        fill(form, "Hur många dagar regnade det?", "40", "7", "12", "100", "1 Mos 7:12");
        tap(form.findViewById(R.id.btnSendQuestion));
        // The failed send runs in the background, so the test sleeps before counting.
        Thread.sleep(500);
        assertEquals(1, db.getAllQuestions().size());

        SubmitQuestionsActivity.Question refused = db.getQuestion(db.getAllQuestions().get(0));
        // Level 0 is what the server refuses, so this copy cannot be sent.
        refused.level = 0;
        db.insertQuestion(refused);
        driver.startServer();
        launch();

        // At launch the kept questions are sent again; one row, the refused one, must stay.
        waitFor(() -> db.getAllQuestions().size() == 1);
        assertEquals(0, db.getQuestion(db.getAllQuestions().get(0)).level);
        assertTrue(stored().contains("Hur många dagar regnade det?\",\"Ans1\":\"40\""));
    }
}
