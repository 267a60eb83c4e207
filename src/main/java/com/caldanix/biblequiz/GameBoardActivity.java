/*
 * Runs the quiz screen, where teams take turns answering four-choice questions held by the shared
 * GameStateObject singleton. setNewTeam fetches a team's question, shuffles its four answers into
 * the four buttons and records which button holds the correct one. setGameState then enables
 * either the answer buttons or the confirm/cancel buttons according to the current phase. Choosing
 * an answer flips the question card to a confirmation card. Confirming scores the team; after a
 * wrong answer the other three buttons are hinged away first, and then startSwitchingTeam shows an
 * overlay and either loads the next question or opens the game-over screen. Each of the three
 * lifelines asks for confirmation in a dialog, marks the lifeline as used and holds the game in
 * eUsingLifeLine until its effect ends.
 */
package com.caldanix.biblequiz;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.internal.QuestionItem;
import com.caldanix.biblequiz.internal.TeamItem;
import com.caldanix.biblequiz.ui.CounterDialog;
import com.caldanix.biblequiz.util.AnimationHelper;
import com.caldanix.biblequiz.util.FlipAnimation;
import com.caldanix.biblequiz.util.SoundManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Answer containers report their clicks to this activity's own onClick; the confirm, cancel and
 * lifeline buttons each get their own anonymous listener.
 */
public class GameBoardActivity extends ActivityBase implements View.OnClickListener {

	/*
	 * UI ELEMENTS
	 */
	private TextView txtAnswer1;
	private TextView txtAnswer2;
	private TextView txtAnswer3;
	private TextView txtAnswer4;
	private TextView txtQuestionPage1;
	private TextView txtConfirmPage;
	private TextView lblQuestionPage1;
	private TextView lblQuestionConfirmPage;
	private ImageView btnFiftyFifty;
	private ImageView btnSeeBible;
	private ImageView btnAskFriend;
	private TextView txtTeamName;
	private TextView txtReference;
	private View layoutQuestionPage;
	private View layoutConfirmPage;
	private View layoutQuestionPlaceholder;
	/**
	 * The clickable answer containers. Their view ids are compared with viewCorrectAnswer to judge
	 * an answer, while txtAnswer1..4 hold only the text shown inside them.
	 */
	private View btnAnswer1;
	private View btnAnswer2;
	private View btnAnswer3;
	private View btnAnswer4;
	private View mbtnConfirm;
	private View mbtnCancel;
	private TextView txtCorrectAnswer;
	private TextView txtChangingTeam;
	private View switchTeamOverlay;
	private View container;
	
	/*
	 * MEMBER VARS
	 */
	private boolean ignoreClicks = false;
	/**
	 * Changed only through setGameState, so button enablement stays in step with the state.
	 */
	private GameStateEnum mGameState = GameStateEnum.eInitNewGame;
	/**
	 * The answer container that received the correct answer in the latest shuffle. setNewTeam
	 * resets it to null and assigns it again right away.
	 */
	private View viewCorrectAnswer;
	/**
	 * Set by onClick. It stays null until an answer is first clicked, and the confirm handler and
	 * reverseConfirm both dereference it.
	 */
	private View selectedAnswer;
	private int [] questionOrder;
	/**
	 * Reference of the question most recently loaded by setNewTeam; startSwitchingTeam copies it
	 * into txtReference.
	 */
	private String strReference;
	private String reference;
	/**
	 * The current team's question number. It is used in the question labels, and plus one in the
	 * single-team overlay text.
	 */
	private int currentQuestion;
	
	/**
	 * Shared by the confirm and cancel handlers. A click less than 2000 ms after the last accepted
	 * one is dropped. Because the value is set when the activity is constructed, a confirm within
	 * two seconds of start is ignored too.
	 */
	private long lastClickTime = GregorianCalendar.getInstance().getTimeInMillis();  
	/**
	 * The answer strings are kept apart from the text views because setQuestion blanks the views
	 * and fadeInAnswers writes these values back.
	 */
	private String strQuestion;
	private String strAnswer1;
	private String strAnswer2;
	private String strAnswer3;
	private String strAnswer4;
	private String strCorrectAnswer;
	
	/**
	 * Answer containers are enabled only in eTeamPlaying, and confirm/cancel only in
	 * eConfirmAnimation, so every other state locks both groups. Entering eUsingLifeLine also
	 * refreshes the lifeline icons.
	 */
	private void setGameState(GameStateEnum newState) {
		mGameState = newState;
		btnAnswer1.setEnabled(mGameState == GameStateEnum.eTeamPlaying);
		btnAnswer2.setEnabled(mGameState == GameStateEnum.eTeamPlaying);
		btnAnswer3.setEnabled(mGameState == GameStateEnum.eTeamPlaying);
		btnAnswer4.setEnabled(mGameState == GameStateEnum.eTeamPlaying);
		
		mbtnConfirm.setEnabled(mGameState == GameStateEnum.eConfirmAnimation);
		mbtnCancel.setEnabled(mGameState == GameStateEnum.eConfirmAnimation);
		
		if (mGameState == GameStateEnum.eUsingLifeLine) {
			disableLifelines();
		}
	}
	
	/**
	 * Undoes the INVISIBLE visibility and zero alpha left on buttons by the hinge animations or by
	 * the fifty-fifty fade-outs of the previous question.
	 */
	private void setButtonsVisible() {
		btnAnswer1.setVisibility(View.VISIBLE);
		btnAnswer2.setVisibility(View.VISIBLE);
		btnAnswer3.setVisibility(View.VISIBLE);
		btnAnswer4.setVisibility(View.VISIBLE);
		
		ViewHelper.setAlpha(btnAnswer1, 1.0f);
		ViewHelper.setAlpha(btnAnswer2, 1.0f);
		ViewHelper.setAlpha(btnAnswer3, 1.0f);
		ViewHelper.setAlpha(btnAnswer4, 1.0f);
	}
	
	/*
	 * LIFECYCLE FUNCTIONS
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameboard_fragment);
        
    	// Initialize UI elements
    	txtAnswer1 = findViewById(R.id.btnAnswer1);
    	// The text views use the btnAnswerN ids, while the clickable containers below use
    	// llAnswerN.
    	txtAnswer2 = findViewById(R.id.btnAnswer2);
    	txtAnswer3 = findViewById(R.id.btnAnswer3);
    	txtAnswer4 = findViewById(R.id.btnAnswer4);
    	txtReference = findViewById(R.id.txtReference);
    	
    	btnFiftyFifty = findViewById(R.id.btnFiftyFifty);
    	btnSeeBible = findViewById(R.id.btnBibleLookup);
    	btnAskFriend = findViewById(R.id.btnAskPublic);
    	
    	txtTeamName = findViewById(R.id.txtTeam);
    	txtQuestionPage1 = findViewById(R.id.txtQuestion);
    	txtConfirmPage = findViewById(R.id.txtConfirm);
    	lblQuestionPage1 = findViewById(R.id.txtQuestionNumber);
    	lblQuestionConfirmPage = findViewById(R.id.txtQuestion2);
    	
    	layoutQuestionPage = findViewById(R.id.layoutQuestion);
    	layoutConfirmPage = findViewById(R.id.layoutConfirm);
    	layoutQuestionPlaceholder = findViewById(R.id.layoutQuestionCardHolder);
    	
    	btnAnswer1 = findViewById(R.id.llAnswer1);
    	btnAnswer1.setOnClickListener(this);
    	btnAnswer2 = findViewById(R.id.llAnswer2);
    	btnAnswer2.setOnClickListener(this);
    	btnAnswer3 = findViewById(R.id.llAnswer3);
    	btnAnswer3.setOnClickListener(this);
    	btnAnswer4 = findViewById(R.id.llAnswer4);
    	btnAnswer4.setOnClickListener(this);
    	
    	mbtnConfirm = findViewById(R.id.btnConfirm);
    	mbtnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops any confirm that arrives while another is being handled.
				if (ignoreClicks) {
					return;
				}
				// Debounce example: last accepted click at 10000 ms and now at 11500 ms gives
				// 1500, which is under 2000, so the tap is ignored.
				long now = GregorianCalendar.getInstance().getTimeInMillis();
				if ((now - lastClickTime) < 2000) {
					return;
				}
				lastClickTime = GregorianCalendar.getInstance().getTimeInMillis();
				ignoreClicks = true;
				// The selection highlight is cleared before scoring. On a wrong answer,
				// displayCorrectAnswer then highlights the correct container instead.
				selectedAnswer.setSelected(false);
				Log.d("BibleQuiz", "btnConfirm onClickListener");
				// Compares container ids, not text, against the button chosen by setNewTeam's
				// shuffle.
				boolean isCorrect = (selectedAnswer.getId() == viewCorrectAnswer.getId());
				TeamItem team = GameStateObject.getInstance().getCurrentPlayingTeam();
				if (isCorrect) {
					// Entering eSwitchingTeam first disables the answer and confirm buttons before
					// the score changes.
					setGameState(GameStateEnum.eSwitchingTeam);
					if (team != null) {
						GameStateObject.getInstance().correctAnswer(team);
					}
					
					// Passing true makes startSwitchingTeam play the correct-answer sound itself.
					startSwitchingTeam(true);
				} else {
					// The wrong sound is played here because the wrong-answer path reaches
					// startSwitchingTeam(false), which plays none, only after
					// displayCorrectAnswer's last hinge finishes.
					SoundManager.playWrongAnswer(GameBoardActivity.this);
					setGameState(GameStateEnum.eShowLoosing);
					if (team != null) {
						GameStateObject.getInstance().wrongAnswer(team);
					}
					displayCorrectAnswer();
				}
				// Reset before the animations started above finish. Later taps are held off by the
				// two-second debounce and by setGameState disabling the buttons.
				ignoreClicks = false;
			}
		});
    	mbtnCancel = findViewById(R.id.btnCancel);
    	mbtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ignoreClicks) {
					return;
				}
				long now = GregorianCalendar.getInstance().getTimeInMillis();
				if ((now - lastClickTime) < 2000) {
					return;
				}
				lastClickTime = GregorianCalendar.getInstance().getTimeInMillis();
				ignoreClicks = true;
				Log.d("BibleQuiz", "mbtnCancel onClickListener");
				// Flips the confirmation card back to the question without scoring.
				reverseConfirm();
				ignoreClicks = false;
			}
		});
    	
    	txtCorrectAnswer = findViewById(R.id.txtCorrectAnswer);
    	txtChangingTeam = findViewById(R.id.txtTeamChange);
    	container = findViewById(R.id.container);
    	switchTeamOverlay = findViewById(R.id.switchTeamOverlay);
    	
    	boolean res = false;
    	// A fresh start asks GameStateObject for the next team. A recreated activity re-reads the
    	// current team instead.
    	if (savedInstanceState == null) {
    		TeamItem nextTeam = GameStateObject.getInstance().getNextPlayingTeam();
    		res = setNewTeam(nextTeam);
    	} else {
    		TeamItem nextTeam = GameStateObject.getInstance().getCurrentPlayingTeam();
    		res = setNewTeam(nextTeam);
    	}
    	// setNewTeam returns true on every path, so this block always runs. It writes the answer
    	// texts directly, so the first question appears without the fade that later questions get.
    	if (res) {
    		/*
    		 * Initialize UI
    		 */
        	txtQuestionPage1.setText(strQuestion);
        	lblQuestionPage1.setText(String.format(getString(R.string.strQuestionNum), currentQuestion));
        	lblQuestionConfirmPage.setText(String.format(getString(R.string.strQuestionNum), currentQuestion));
        	txtAnswer1.setText(strAnswer1);
        	txtAnswer2.setText(strAnswer2);
        	txtAnswer3.setText(strAnswer3);
        	txtAnswer4.setText(strAnswer4);
        	
        	setGameState(GameStateEnum.eTeamPlaying);
    	}
    	
    	// The lifeline buttons are not gated by setGameState; each handler checks only whether the
    	// current team still holds that lifeline.
    	btnFiftyFifty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFiftyFifty();
			}
		});
    	
    	btnSeeBible.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBibleLookup();
			}
		});
    	btnAskFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAskFriend();
			}
		});
    }
    
    /**
     * Both team and its question are dereferenced without checks; startSwitchingTeam confirms both
     * are non-null before calling. The state is set to eSwitchingTeam so the answers stay
     * disabled, and the caller must move to eTeamPlaying afterwards.
     */
    private boolean setNewTeam(TeamItem team) {
    	setGameState(GameStateEnum.eSwitchingTeam);
    	
		QuestionItem questionItem = GameStateObject.getInstance().getQuestion(team);
		
		// Refreshes the icons for GameStateObject's current team, not for the team argument.
		disableLifelines();
		
		strQuestion = questionItem.question;
		currentQuestion = team.getQuestionNumber();
		txtTeamName.setText(team.getTeamName());
		strCorrectAnswer = questionItem.correctAnswer;
		strReference = questionItem.reference;
		
		// Each answer carries its correct flag, so the flag follows the text through the shuffle.
		ArrayList<GameBoardActivity.AnswerItem> answersList = new ArrayList<GameBoardActivity.AnswerItem>(4);
		answersList.add(new GameBoardActivity.AnswerItem(questionItem.correctAnswer, true));
		answersList.add(new GameBoardActivity.AnswerItem(questionItem.wrongAnswer1, false));
		answersList.add(new GameBoardActivity.AnswerItem(questionItem.wrongAnswer2, false));
		answersList.add(new GameBoardActivity.AnswerItem(questionItem.wrongAnswer3, false));
		
		// A new seed for each question gives a fresh answer order every time.
		long seed = System.nanoTime();
		Collections.shuffle(answersList, new Random(seed));
		
		// Position i of the shuffled list goes to container i+1. For example, if the correct
		// answer lands at index 2, viewCorrectAnswer becomes btnAnswer3.
		this.viewCorrectAnswer = null;
		strAnswer1 = answersList.get(0).answer;
		if (answersList.get(0).correct) {
			this.viewCorrectAnswer = btnAnswer1;
		}
		strAnswer2 = answersList.get(1).answer;
		if (answersList.get(1).correct) {
			this.viewCorrectAnswer = btnAnswer2;
		}
		strAnswer3 = answersList.get(2).answer;
		if (answersList.get(2).correct) {
			this.viewCorrectAnswer = btnAnswer3;
		}
		strAnswer4 = answersList.get(3).answer;
		if (answersList.get(3).correct) {
			this.viewCorrectAnswer = btnAnswer4;
		}
		// Blanks the answer texts; fadeInAnswers reveals them once the overlay has gone.
		setQuestion();
		setButtonsVisible();
		return true;
    }
    
    /**
     * Asks for the next team up front so it can pick the overlay message and decide whether play
     * continues; play continues only if both a team and a question exist.
     */
    private void startSwitchingTeam(final boolean bCorrectAnswer) {
    	if (bCorrectAnswer) {
    		SoundManager.playCorrectAnswer(this);
    	}
    	setGameState(GameStateEnum.eSwitchingTeam);
    	final TeamItem nextTeam = GameStateObject.getInstance().getNextPlayingTeam();
    	final boolean hasNextTeam = (nextTeam != null);
		final boolean hasQuestion = (nextTeam != null) ? 
				(GameStateObject.getInstance().getQuestion(nextTeam) != null):false;
		
		// Starts the overlay at zero alpha so the fade-in begins from fully transparent.
		ViewHelper.setAlpha(switchTeamOverlay, 0.0f);
		AnimationHelper.fadeInFromGone(switchTeamOverlay, 0, new AnimationHelper.AnimationDoneListener() {
			@Override
			public void onAnimationDone(View view) {
				// Removes the highlight and correct-answer background that displayCorrectAnswer
				// put on this button.
				viewCorrectAnswer.setSelected(false);
				viewCorrectAnswer.setBackgroundResource(R.drawable.answer_button);
				
				if (hasNextTeam && hasQuestion) {
					// Loads the question for the team GameStateObject now reports as current,
					// after the getNextPlayingTeam call above.
					setNewTeam(GameStateObject.getInstance().getCurrentPlayingTeam());
				}
				
				// Leaves the question face showing for the next turn. This is the state
				// reverseConfirm later checks through the GONE visibility.
				layoutConfirmPage.setVisibility(View.GONE);
				layoutQuestionPage.setVisibility(View.VISIBLE);
				
				// 4000 ms after a wrong answer when play goes on, otherwise 2000 ms. For example,
				// a correct answer waits 2000 ms, a wrong one with a next team waits 4000 ms, and
				// game over waits 2000 ms.
				long length = (hasNextTeam && hasQuestion && !bCorrectAnswer) ? 4000:2000;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Play continues by fading the overlay out, unlocking the answers and
						// fading them in. Otherwise GameOverActivity is started, and this activity
						// is not finished here.
						if (hasNextTeam && hasQuestion) {
							AnimationHelper.fadeOutToGone(switchTeamOverlay, 0, new AnimationHelper.AnimationDoneListener() {
								@Override
								public void onAnimationDone(View view) {
									setGameState(GameStateEnum.eTeamPlaying);
									fadeInAnswers();
								}
							});
						} else {
							Intent intent = new Intent(GameBoardActivity.this, GameOverActivity.class);
		    				GameBoardActivity.this.startActivity(intent);
						}
					}
				}, length);
			}
		});
		// The overlay is raised over the board first, and txtChangingTeam is raised at the end so
		// it sits above the overlay.
		switchTeamOverlay.bringToFront();
		txtChangingTeam.setVisibility(View.VISIBLE);
		// Message precedence: no team left, then no question left, then correct, then wrong.
		if (!hasNextTeam) {
			// No team left.
			txtCorrectAnswer.setText(getString(R.string.strNoMorePlayers));
		} else if (!hasQuestion) {
			txtCorrectAnswer.setText(getString(R.string.strNoMoreQuestions));			
		} else if (bCorrectAnswer) {
			txtCorrectAnswer.setText(R.string.strCorrectAnswer);
		} else {
			txtCorrectAnswer.setText(getString(R.string.strWrongAnswer));
		}
		if (!hasNextTeam || !hasQuestion) {
			txtChangingTeam.setText(getString(R.string.strGameOver));
		} else {
			// With one team, the overlay shows the next question number instead of a team name.
			// currentQuestion still holds the number just answered, so after question 4 it reads
			// question 5.
			if (GameStateObject.getInstance().getNumberOfTeams() == 1) {
				txtChangingTeam.setText(String.format(getString(R.string.strQuestionNum), currentQuestion + 1));
			} else {
				txtChangingTeam.setText(nextTeam.getTeamName());
			}
		}
		txtReference.setText(strReference);
		txtChangingTeam.bringToFront();
    }
    
    /**
     * Pairs an answer's text with its correctness flag for the shuffle in setNewTeam.
     */
    class AnswerItem
    {
    	String answer;
    	boolean correct;
    	public AnswerItem(String ans, boolean bCorrect) {
    		answer = ans;
    		correct = bCorrect;
    	}
    }
    
    /*
     * Event Handlers
     */
	@Override
	public void onClick(View answer) {
		// Only the four answer containers use this listener. The confirm handler reads
		// selectedAnswer.
		selectedAnswer = answer;
		answer.setSelected(true);
		// Confirm the answer.
		confirmAnswer();
	}
	
	/**
	 * Sets each lifeline icon to its normal or disabled drawable according to whether the current
	 * team still holds it. It does nothing when there is no current team.
	 */
	private void disableLifelines() {
		TeamItem team = GameStateObject.getInstance().getCurrentPlayingTeam();
		if (team != null) {
			btnAskFriend.setImageResource(team.hasLifeLine(TeamItem.ELifeLine.eLifeLineAsk)?R.drawable.profile:R.drawable.profile_disabled);
			btnSeeBible.setImageResource(team.hasLifeLine(TeamItem.ELifeLine.eLifeLineBible)?R.drawable.timer:R.drawable.timer_disabled);
			btnFiftyFifty.setImageResource(team.hasLifeLine(TeamItem.ELifeLine.eLifeLineFifty)?R.drawable.fifty_fifty:R.drawable.fifty_fifty_disabled);
		}
	}
	
	/**
	 * Zooms the question card out, flips the placeholder to the confirmation card, then zooms that
	 * card in. The state is eConfirmAnimation both before and after the flip.
	 */
	private void confirmAnswer() {
		setGameState(GameStateEnum.eConfirmAnimation);
		selectedAnswer.setSelected(true);
		// Pick a random confirmation text.
		final FlipAnimation flipAnimation;
		SoundManager.playFlip(this);
		// nextInt(length) gives an index from 0 to length-1, so the string array must not be
		// empty.
		Random rnd = new Random();
		String [] arrAnswers = getResources().getStringArray(R.array.arrAreYouSure);
		int nItems = arrAnswers.length;
		int nItem = rnd.nextInt(nItems);
		txtConfirmPage.setText(arrAnswers[nItem]);
		
		// Animation logic
		flipAnimation = new FlipAnimation(layoutQuestionPage, layoutConfirmPage);
		flipAnimation.setListener(null);
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setGameState(GameStateEnum.eConfirmAnimation);
				AnimationHelper.zoomInAnimation(layoutConfirmPage, 100, null);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
			
		});
		// The flip starts only after the zoom-out finishes. It runs on the placeholder that holds
		// both card faces.
		AnimationHelper.zoomOutAnimation(layoutQuestionPage, 100, new AnimationHelper.AnimationDoneListener() {
			@Override
			public void onAnimationDone(View view) {
				layoutQuestionPlaceholder.startAnimation(flipAnimation);
			}
		});

	}
	
	/**
	 * Returns when the confirm page is GONE, as startSwitchingTeam leaves it, so the lifeline
	 * handlers can call this without checking which face is showing.
	 */
	private void reverseConfirm() {
		if (layoutConfirmPage.getVisibility() == View.GONE) {
			return;
		}
		setGameState(GameStateEnum.eConfirmAnimation);
		SoundManager.playFlip(this);
		final FlipAnimation flipAnimation = new FlipAnimation(layoutQuestionPage, layoutConfirmPage);
		flipAnimation.setListener(null);
		// Reversed before it starts, so the flip goes from the confirmation card back to the
		// question.
		flipAnimation.reverse();
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the pending selection and unlocks the answers once the question face is
				// back.
				selectedAnswer.setSelected(false);
				setGameState(GameStateEnum.eTeamPlaying);
				AnimationHelper.zoomInAnimation(layoutQuestionPage, 100, null);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
			
		});
		AnimationHelper.zoomOutAnimation(layoutConfirmPage, 100, new AnimationHelper.AnimationDoneListener() {
			@Override
			public void onAnimationDone(View view) {
				layoutQuestionPlaceholder.startAnimation(flipAnimation);
			}
		});
	}
	
	/**
	 * Writes the question and both number labels, and blanks the four answer texts for the later
	 * fade-in.
	 */
	private void setQuestion() {
		txtQuestionPage1.setText(strQuestion);
		lblQuestionPage1.setText(String.format(getString(R.string.strQuestionNum), currentQuestion));
		lblQuestionConfirmPage.setText(String.format(getString(R.string.strQuestionNum), currentQuestion));
		txtAnswer1.setText("");
		txtAnswer2.setText("");
		txtAnswer3.setText("");
		txtAnswer4.setText("");
	}
	
	/**
	 * Each text starts at zero alpha and fades in with a 0, 100, 200 and 300 ms delay, giving a
	 * cascade from top to bottom.
	 */
	private void fadeInAnswers() {
		ViewHelper.setAlpha(txtAnswer1, 0.0f);
		AnimationHelper.fadeIn(txtAnswer1, 0, null);
		txtAnswer1.setText(strAnswer1);
		
		ViewHelper.setAlpha(txtAnswer2, 0.0f);
		AnimationHelper.fadeIn(txtAnswer2, 100, null);
		txtAnswer2.setText(strAnswer2);
		
		ViewHelper.setAlpha(txtAnswer3, 0.0f);
		AnimationHelper.fadeIn(txtAnswer3, 200, null);
		txtAnswer3.setText(strAnswer3);
		
		ViewHelper.setAlpha(txtAnswer4, 0.0f);
		AnimationHelper.fadeIn(txtAnswer4, 300, null);
		txtAnswer4.setText(strAnswer4);
	}
	
	/**
	 * Gathers the three wrong containers into a1..a3 in button order, marks the correct one, and
	 * hinges the three away with staggered delays. Only the last hinge goes on to
	 * startSwitchingTeam(false).
	 */
	private void displayCorrectAnswer() {
		Log.d("BibleQuiz", "displayCorrectAnswer ");
		View a1, a2, a3;
		a1 = null;
		a2 = null;
		a3 = null;
		// Trace with the correct answer on btnAnswer2: a1 is btnAnswer1, btnAnswer2 is skipped, a2
		// becomes btnAnswer3 and a3 becomes btnAnswer4. Every placement fills all three slots, and
		// only the first two slots are brought to front.
		if (btnAnswer1.getId() != viewCorrectAnswer.getId()) {
			a1 = btnAnswer1;
			a1.bringToFront();
		}
		if (btnAnswer2.getId() != viewCorrectAnswer.getId()) {
			if (a1 != null) {
				a2 = btnAnswer2;
				a2.bringToFront();
			} else {
				a1 = btnAnswer2;
				a1.bringToFront();
			}
		}
		if (btnAnswer3.getId() != viewCorrectAnswer.getId()) {
			if (a2 != null) {
				a3 = btnAnswer3;
			} else {
				a2 = btnAnswer3;
			}
		}
		if (btnAnswer4.getId() != viewCorrectAnswer.getId()) {
			a3 = btnAnswer4;
		}
		// startSwitchingTeam restores the plain answer_button background later.
		viewCorrectAnswer.setBackgroundResource(R.drawable.answer_button_correct);
		viewCorrectAnswer.setSelected(true);
		Log.d("BibleQuiz", "displayCorrectAnswer " + String.valueOf(a1.getId()));
		AnimationHelper.hingeAnimation(a1, 0, new AnimationHelper.AnimationDoneListener() {
			@Override
			public void onAnimationDone(View view) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		AnimationHelper.hingeAnimation(a2, 100, new AnimationHelper.AnimationDoneListener() {
			@Override
			public void onAnimationDone(View view) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		// Only this third hinge, delayed by 200 ms, advances the game, so the board changes once
		// all three wrong answers have gone.
		AnimationHelper.hingeAnimation(a3, 200, new AnimationHelper.AnimationDoneListener() {
			@Override
			public void onAnimationDone(View view) {
				view.setVisibility(View.INVISIBLE);
				startSwitchingTeam(false);
			}
		});
	}
	
	/**
	 * Flips back from any pending confirmation, then asks in a dialog before spending the
	 * lifeline.
	 */
	private void onFiftyFifty() {
		// A spent lifeline's greyed-out icon does nothing.
		if (!GameStateObject.getInstance().getCurrentPlayingTeam().hasLifeLine(TeamItem.ELifeLine.eLifeLineFifty)) {
			return;
		}
		SoundManager.playButton(this);
		reverseConfirm();
		// Ask the user for confirmation.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent ColorDrawable lets the dialog layout's own shape show without the default
		// window frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.confirm_answer_dlg);
		TextView tmsg = dialog.findViewById(R.id.text);
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		View btnConfirm = dialog.findViewById(R.id.btnConfirm);
		tmsg.setText(getString(R.string.strUseFiftyFifty));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TeamItem currentTeam = GameStateObject.getInstance().getCurrentPlayingTeam();
				currentTeam.useLifeLine(TeamItem.ELifeLine.eLifeLineFifty);
				// eUsingLifeLine locks the answers and greys the now-spent icon until the fades
				// finish.
				setGameState(GameStateEnum.eUsingLifeLine);
				dialog.dismiss();
				// Collects the three wrong containers, drops one at random and hides the other
				// two. For example, wrong buttons [1,3,4] with nextInt(3)=1 removes btn3, so btn1
				// and btn4 fade out and btn3 stays beside the correct answer.
				ArrayList<View> arrButtons = new ArrayList<View>();
				if (btnAnswer1.getId() != viewCorrectAnswer.getId()) {
					arrButtons.add(btnAnswer1);
				}
				if (btnAnswer2.getId() != viewCorrectAnswer.getId()) {
					arrButtons.add(btnAnswer2);
				}
				if (btnAnswer3.getId() != viewCorrectAnswer.getId()) {
					arrButtons.add(btnAnswer3);
				}
				if (btnAnswer4.getId() != viewCorrectAnswer.getId()) {
					arrButtons.add(btnAnswer4);
				}
				Random rnd = new Random();
				int nRemove = rnd.nextInt(arrButtons.size());
				arrButtons.remove(nRemove);
				View hide1 = arrButtons.get(0);
				View hide2 = arrButtons.get(1);
				
				AnimationHelper.fadeOutToInvisible(hide1, 0, new AnimationHelper.AnimationDoneListener() {
					@Override
					public void onAnimationDone(View view) {
						// setEnabled(false) follows setGameState, since setGameState enables all
						// four answer containers in eTeamPlaying.
						setGameState(GameStateEnum.eTeamPlaying);
						view.setEnabled(false);
					}
				});
				AnimationHelper.fadeOutToInvisible(hide2, 0, new AnimationHelper.AnimationDoneListener() {
					@Override
					public void onAnimationDone(View view) {
						setGameState(GameStateEnum.eTeamPlaying);
						view.setEnabled(false);
					}
				});
			}
		});
		
		dialog.show();
	}
	
	/**
	 * On confirmation, spends the Bible lifeline and shows CounterDialog. The game stays in
	 * eUsingLifeLine until that dialog closes; the end of its timer is ignored.
	 */
	private void onBibleLookup() {
		// A spent lifeline's greyed-out icon does nothing.
		if (!GameStateObject.getInstance().getCurrentPlayingTeam().hasLifeLine(TeamItem.ELifeLine.eLifeLineBible)) {
			return;
		}
		SoundManager.playButton(this);
		reverseConfirm();
		// Ask the user for confirmation.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.confirm_answer_dlg);
		TextView tmsg = dialog.findViewById(R.id.text);
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		View btnConfirm = dialog.findViewById(R.id.btnConfirm);
		tmsg.setText(getString(R.string.strBibleLookup));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TeamItem currentTeam = GameStateObject.getInstance().getCurrentPlayingTeam();
				currentTeam.useLifeLine(TeamItem.ELifeLine.eLifeLineBible);
				setGameState(GameStateEnum.eUsingLifeLine);
				dialog.dismiss();
				FragmentManager fm = getSupportFragmentManager();
				CounterDialog counter = new CounterDialog();
				counter.setListener(new CounterDialog.TimerFinishListener() {
					
					@Override
					public void onTimerFinish() {}
					
					@Override
					public void onDialogClose() {
						setGameState(GameStateEnum.eTeamPlaying);
					}
				});
				counter.show(fm, "fragment_bible_lookup");
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Works like onBibleLookup, with its own message, lifeline and fragment tag.
	 */
	private void onAskFriend() {
		// A spent lifeline's greyed-out icon does nothing.
		if (!GameStateObject.getInstance().getCurrentPlayingTeam().hasLifeLine(TeamItem.ELifeLine.eLifeLineAsk)) {
			return;
		}
		SoundManager.playButton(this);
		reverseConfirm();
		// Ask the user for confirmation.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.confirm_answer_dlg);
		TextView tmsg = dialog.findViewById(R.id.text);
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		View btnConfirm = dialog.findViewById(R.id.btnConfirm);
		tmsg.setText(getString(R.string.strAskFriend));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TeamItem currentTeam = GameStateObject.getInstance().getCurrentPlayingTeam();
				currentTeam.useLifeLine(TeamItem.ELifeLine.eLifeLineAsk);
				setGameState(GameStateEnum.eUsingLifeLine);
				dialog.dismiss();
				FragmentManager fm = getSupportFragmentManager();
				CounterDialog counter = new CounterDialog();
				counter.setListener(new CounterDialog.TimerFinishListener() {
					
					@Override
					public void onTimerFinish() {}
					
					@Override
					public void onDialogClose() {
						setGameState(GameStateEnum.eTeamPlaying);
					}
				});
				counter.show(fm, "fragment_ask_friend");
			}
		});
		
		dialog.show();
	}

	/**
	 * Replaces the default back action with a quit prompt. Confirming restarts GameStateObject,
	 * returns to the title screen with CLEAR_TOP and NEW_TASK, and finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		// Ask the user for confirmation.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.confirm_answer_dlg);
		TextView tmsg = dialog.findViewById(R.id.text);
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		View btnConfirm = dialog.findViewById(R.id.btnConfirm);
		tmsg.setText(getString(R.string.strQuitGame));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GameStateObject.getInstance().restart();
				Intent intent = new Intent(GameBoardActivity.this, QuizTitleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameBoardActivity.this.startActivity(intent);
				GameBoardActivity.this.finish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * eInitNewGame is only the initial value. eShowLoosing, set after a wrong answer, locks both
	 * the answer and confirm buttons while the correct answer is shown.
	 */
	enum GameStateEnum {
		eInitNewGame,
		eTeamPlaying,
		eShowLoosing,
		eUsingLifeLine,
		eConfirmAnimation,
		eSwitchingTeam
	};
	
}
