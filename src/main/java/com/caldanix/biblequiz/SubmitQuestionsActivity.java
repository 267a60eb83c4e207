/*
 * Collects a quiz question written by the user: one correct answer, three wrong answers, a
 * reference, and a level taken from a seek bar. It checks that none of the text fields is blank,
 * stores the question through QuestionDBHelper, calls ServerCommunicationObject.sendQuestions and
 * then closes. A help dialog appears on the first launch only, tracked by a flag in the default
 * preferences.
 */
package com.caldanix.biblequiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.caldanix.biblequiz.util.QuestionDBHelper;
import com.caldanix.biblequiz.util.ServerCommunicationObject;
import com.caldanix.biblequiz.util.SoundManager;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SubmitQuestionsActivity extends Activity
{
	MaterialEditText edtQuestion;
	MaterialEditText edtCorrectAnswer;
	MaterialEditText edtWrongAnswer1;
	MaterialEditText edtWrongAnswer2;
	MaterialEditText edtWrongAnswer3;
	MaterialEditText edtReference;
	ScrollView scrollView;
	
	/**
	 * Plain holder filled from the form and passed to QuestionDBHelper.insertQuestion; level is
	 * the seek bar's progress value.
	 */
	public static class Question
	{
		public String question;
		public String correct;
		public String error1;
		public String error2;
		public String error3;
		public String reference;
		public int level;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_questions_activity);
		
		edtQuestion         = findViewById(R.id.editQuestion);
		edtCorrectAnswer    = findViewById(R.id.editCorrectAnswer);
		edtWrongAnswer1     = findViewById(R.id.editWrongAnswer1);
		edtWrongAnswer2     = findViewById(R.id.editWrongAnswer2);
		edtWrongAnswer3     = findViewById(R.id.editWrongAnswer3);
		edtReference        = findViewById(R.id.editReference);
		scrollView          = findViewById(R.id.scrollView);
		
		final DiscreteSeekBar seekBar             = findViewById(R.id.questionLevel);
		
		findViewById(R.id.btnSendQuestion).setOnClickListener(new View.OnClickListener() 
		{		
			public void onClick(View v) 
			{
				if(validateInput())
				{
					SoundManager.playButtonConfirm(SubmitQuestionsActivity.this);
					
					Question q = new Question();
					q.question = edtQuestion.getText().toString();
					q.correct = edtCorrectAnswer.getText().toString();
					q.error1 = edtWrongAnswer1.getText().toString();
					q.error2 = edtWrongAnswer2.getText().toString();
					q.error3 = edtWrongAnswer3.getText().toString();
					q.reference = edtReference.getText().toString();
					q.level     = seekBar.getProgress();
					
		    		// The question is stored locally first, and sendQuestions is called after
		    		// that, before the thanks toast and finish.
		    		QuestionDBHelper dbHelper = new QuestionDBHelper(SubmitQuestionsActivity.this);
	    			dbHelper.insertQuestion(q);
	    			ServerCommunicationObject so = ServerCommunicationObject.getInstance();
	    			so.sendQuestions(getApplicationContext());
					
					Toast t = Toast.makeText(SubmitQuestionsActivity.this, R.string.strThanksForContribution, Toast.LENGTH_SHORT);
					t.show();
					finish();
				}
				else
				{
					// On invalid input only the error sound plays and the activity stays open so
					// the user can correct the field.
					SoundManager.playButtonError(SubmitQuestionsActivity.this);
				}
			}
		});
		
		showHelp();
	}
	
	boolean validateInput()
	{
		// && stops at the first failing field, so only that field shows its error and gets
		// scrolled to; all six are checked only when the earlier ones pass.
		return validateLine(edtQuestion) && validateLine(edtCorrectAnswer) &&
			   validateLine(edtWrongAnswer1) && validateLine(edtWrongAnswer2) &&
			   validateLine(edtWrongAnswer3) && validateLine(edtReference);
	}
	
	boolean validateLine(MaterialEditText edt)
	{
		// A blank field gets its validators replaced by one that demands non-whitespace text, so
		// validate below marks it with errMustWriteSomething; a field that was never blank is
		// checked with whatever validators it already has.
		if(edt.getText().toString().trim().length() == 0)
		{
			edt.clearValidators();
			edt.addValidator(new METValidator(getString(R.string.errMustWriteSomething)) {
				public boolean isValid(CharSequence text, boolean isEmpty)
		        {
		        	return text.toString().trim().length() > 0;
		        }
			});
		}
		
		if(!edt.validate())
		{
			focusOnView(edt);
			return false;
		}
		return true;
	}

	private void focusOnView(final View view)
	{
        // The scroll is posted to run after the current click handling; the reference field, last
        // in the form, is scrolled to its bottom edge and the others to their top edge.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	if(view == edtReference)
            	{
            		scrollView.scrollTo(0, view.getBottom());
            	}
            	else
            	{
            		scrollView.scrollTo(0, view.getTop());
            	}
            }
        });
    }
	
	private void showHelp()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(sharedPref.getBoolean("ShowQuestionHelp", true))
		{
			// The flag is cleared with commit before the dialog is shown, so the help appears once
			// even if the user leaves without pressing OK.
			sharedPref.edit().putBoolean("ShowQuestionHelp", false).commit();
			
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.strWriteNewQuestion);
			b.setMessage(R.string.helpWriteQuestions);
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{					
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog a = b.create();
			a.show();
		}
	}
}
