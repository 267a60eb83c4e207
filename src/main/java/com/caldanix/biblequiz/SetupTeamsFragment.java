/*
 * Lets players choose how many teams will play (one to four), name each team and pick an avatar
 * for each, then hands everything to the hosting activity when start is pressed. onCreateView
 * wires the widgets, restores the team count from the saved state or from the "TeamPrefs"
 * preferences, and calls updateTeams and updateAvatars to draw the first state. Tapping a count
 * label changes numTeams and animates the highlight. Tapping an avatar opens a
 * PickLevelDialogFragment; its callback stores the choice and refreshes the avatars, which also
 * recomputes each team's level. The start button saves the names and passes names and levels to
 * the listener set in onAttach.
 */
package com.caldanix.biblequiz;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldanix.biblequiz.PickLevelDialogFragment.PickLevelDialogListener;
import com.caldanix.biblequiz.internal.TeamItem.ETeamLevel;
import com.caldanix.biblequiz.util.SoundManager;

public class SetupTeamsFragment extends Fragment implements OnClickListener 
{
	
	/**
	 * Preference keys in TEAM_PREFS that hold each team's avatar index (0 to 3); a key that was
	 * never written reads as 0.
	 */
	public static final String TEAM_1_AVATAR = "Team1Avatar";
	public static final String TEAM_2_AVATAR = "Team2Avatar";
	public static final String TEAM_3_AVATAR = "Team3Avatar";
	public static final String TEAM_4_AVATAR = "Team4Avatar";
	
    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null while the fragment
     * is detached; the start handler checks for that.
     */
    BeginGameButtonListener listener;
    public static final String TEAM_PREFS = "TeamPrefs";
    
    interface BeginGameButtonListener
    {
    	void onBeginGame(int numTeams, String name1, ETeamLevel t1, String name2,  ETeamLevel t2, String name3,  ETeamLevel t3, String name4, ETeamLevel t4);
    }
    
	/**
	 * Currently selected team count, 1 to 4; saved in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private int numTeams;
    private EditText  edtName1;
    private EditText  edtName2;
    private EditText  edtName3;
    private EditText  edtName4;
    
    
    private TextView  txt1Team;
    private TextView  txt2Team;
    private TextView  txt3Team;
    private TextView  txt4Team;
    
    private View layoutTeam2;
    private View layoutTeam3;
    private View layoutTeam4;
    
    private ImageView avatarTeam1;
    private ImageView avatarTeam2;
    private ImageView avatarTeam3;
    private ImageView avatarTeam4;
    
    
    public static final String ARG_NUM_TEAMS = "NumTeams";
    
	/**
	 * Derived from the stored avatar index by updateAvatar rather than chosen directly;
	 * updateAvatars in onCreateView sets all four before start can be pressed.
	 */
	private ETeamLevel team1Level;
	private ETeamLevel team2Level;
	private ETeamLevel team3Level;
	private ETeamLevel team4Level;
	
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnStart)
		{
			SoundManager.playButton(getContext());
			
			Activity parent = getActivity();
	       	// Names are stored under Name1 to Name4 so onCreateView can prefill them next time;
	       	// apply writes in the background, and the names are also passed directly below.
	       	SharedPreferences prefs = parent.getSharedPreferences(TEAM_PREFS, Context.MODE_PRIVATE);
	    	Editor e = prefs.edit();
	    	e.putString("Name1", edtName1.getText().toString());
		 	e.putString("Name2", edtName2.getText().toString());
		 	e.putString("Name3", edtName3.getText().toString());
		 	e.putString("Name4", edtName4.getText().toString());
		 	e.apply();
	  			
			if(listener != null)
			{
				// All four names and levels are sent whatever the count; numTeams tells the
				// receiver how many of them are in play.
				listener.onBeginGame(numTeams, 
									 edtName1.getText().toString(), team1Level,
									 edtName2.getText().toString(), team2Level,
									 edtName3.getText().toString(), team3Level,
									 edtName4.getText().toString(), team4Level);
			}
		}
	}
	   
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The host must implement BeginGameButtonListener, or attaching fails at once with a
		// ClassCastException instead of failing later when start is pressed.
		if (activity instanceof BeginGameButtonListener)
		{
			listener = (BeginGameButtonListener) activity;
		}
		else
		{
			throw new ClassCastException(activity.toString() + " must implement BeginGameButtonListener");
		}
	}
	
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	/**
	 * Animates the font size in sp over 400 ms; the int bounds become floats, so going from 50 to
	 * 25 gives 37.5 halfway.
	 */
	private void animateSize(final TextView view, int from, int to)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);		
		animator.setDuration(400);		    
		animator.addUpdateListener(new AnimatorUpdateListener() 
		{		    	
			public void onAnimationUpdate(ValueAnimator animation) 
			{			        
				Float value = (Float) animation.getAnimatedValue();
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
			}
		});
		animator.start();
	}
	
	// Fades the text colour by interpolating in HSV space
	private void animateColor(final TextView view, int from, int to)
	{
		float[] f         = new float[3];
		float[] t         = new float[3];
		
		Color.colorToHSV(from,f);
		Color.colorToHSV(to, t);
		
		ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);		
		animator.setDuration(400);
		
		// Allocated once and overwritten on every frame instead of being created per update.
		final float[] hsv = new float[3];
		animator.addUpdateListener(new AnimatorUpdateListener() 
		{		    	
			public void onAnimationUpdate(ValueAnimator animation) 
			{			        
				
				// Each component moves linearly with the fraction, hue included, so the hue does
				// not take the shorter way round the wheel; at 0.5 the saturation from the orange
				// (about 0.93) toward gray (0) is about 0.46.
				hsv[0] = f[0] + ((t[0] - f[0]) * animation.getAnimatedFraction()); 
				hsv[1] = f[1] + ((t[1] - f[1]) * animation.getAnimatedFraction());
				hsv[2] = f[2] + ((t[2] - f[2]) * animation.getAnimatedFraction());
				
				
				view.setTextColor(Color.HSVToColor(hsv));
				
			}
		});
		animator.start();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// attachToRoot is false because the fragment manager adds the returned view itself.
    	View v = inflater.inflate(R.layout.setup_team_fragment, container, false);
    	
    	v.findViewById(R.id.btnStart).setOnClickListener(this);
    	
    	edtName1   = v.findViewById(R.id.edtPlayerOne);
    	edtName2   = v.findViewById(R.id.edtPlayerTwo);
    	edtName3   = v.findViewById(R.id.edtPlayerThree);
    	edtName4   = v.findViewById(R.id.edtPlayerFour);
    	
    	txt1Team   = v.findViewById(R.id.oneTeam);
    	txt2Team   = v.findViewById(R.id.twoTeam);
    	txt3Team   = v.findViewById(R.id.threeTeam);
    	txt4Team   = v.findViewById(R.id.fourTeam);
    	
    	layoutTeam2= v.findViewById(R.id.layoutPlayerTwo);
    	layoutTeam3= v.findViewById(R.id.layoutPlayerThree);
    	layoutTeam4= v.findViewById(R.id.layoutPlayerFour);
    	
    	avatarTeam1 = v.findViewById(R.id.imgAvatar1);
    	avatarTeam2 = v.findViewById(R.id.imgAvatar2);
    	avatarTeam3 = v.findViewById(R.id.imgAvatar3);
    	avatarTeam4 = v.findViewById(R.id.imgAvatar4);
    	
		// Set on each new dialog, and again on one that a rotation recreated with this screen.
		final PickLevelDialogListener levelListener = new PickLevelDialogListener() 
		{					
			public void onLevelSelected(int team, int avatar) 
			{
				SharedPreferences prefs = getActivity().getSharedPreferences(TEAM_PREFS, Context.MODE_PRIVATE);
			    Editor e = prefs.edit();
			    
			    switch (team) 
			    {
				case 1:
					e.putInt(TEAM_1_AVATAR, avatar);
					break;
				case 2:
					e.putInt(TEAM_2_AVATAR, avatar);
					break;
				case 3:
					e.putInt(TEAM_3_AVATAR, avatar);
					break;
				case 4:
					e.putInt(TEAM_4_AVATAR, avatar);
					break;
				}
				// commit writes synchronously, so the new index is stored before updateAvatars
				// re-reads all four from preferences and recalculates the team levels.
				e.commit();
				updateAvatars();
			}
		};
		
    	OnClickListener oclAvatar = new OnClickListener() 
	 	{
			public void onClick(View v) 
			{
				// A fresh dialog for each tap; the team number tells it which slot the chosen
				// avatar belongs to, and onLevelSelected gets that same number back.
				PickLevelDialogFragment d = new PickLevelDialogFragment();
						
				SoundManager.playButton(getContext());
				
				if ( v.getId() == R.id.imgAvatar1)
				{
					d.setTeamNumber(1);
				}
				else if(v.getId() == R.id.imgAvatar2)
				{
					d.setTeamNumber(2);
				}				
				else if(v.getId() == R.id.imgAvatar3)
				{
					d.setTeamNumber(3);
				}				
				else if(v.getId() == R.id.imgAvatar4)
				{
					d.setTeamNumber(4);
				}				
				
				d.setOnAvatarClickListener(levelListener);
				
				// The tag must match the findFragmentByTag lookup below, which re-attaches the
				// listener to a dialog that survived recreation.
				d.show(getActivity().getSupportFragmentManager(), "selectAvatar");
			}
		};
		
		avatarTeam1.setOnClickListener(oclAvatar);
		avatarTeam2.setOnClickListener(oclAvatar);
		avatarTeam3.setOnClickListener(oclAvatar);
		avatarTeam4.setOnClickListener(oclAvatar);
		PickLevelDialogFragment openDialog = (PickLevelDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("selectAvatar");
		if (openDialog != null)
		{
			openDialog.setOnAvatarClickListener(levelListener);
		}
		
    	OnClickListener teamClickListener = new OnClickListener() 
    	{			
			public void onClick(View v)
			{
	    	    SoundManager.playButton(getContext());
				// oldTeam is captured before numTeams changes so updateTeams can shrink the
				// previous label; tapping the count that is already selected leaves both equal and
				// nothing animates.
				int oldTeam = numTeams;
	    	    int newTeam = numTeams;
	    	    
	    	    if(v.getId() == R.id.oneTeam)
	    	    	newTeam =1;
	    	    else if(v.getId() == R.id.twoTeam)
	    	    	newTeam = 2;
	    	    else if(v.getId() == R.id.threeTeam)
	    	    	newTeam = 3;
	    	    else if(v.getId() == R.id.fourTeam)
	    	    	newTeam = 4;
	    	    
	    	    // Set before updateTeams because its animated branch compares oldTeam against this
	    	    // field.
	    	    numTeams = newTeam;
	    	  
	    	    updateTeams(oldTeam, newTeam, true);
		    }
    	};		    
	    
    	txt1Team.setOnClickListener(teamClickListener);		    	
    	txt2Team.setOnClickListener(teamClickListener);		    	
    	txt3Team.setOnClickListener(teamClickListener);		    	
    	txt4Team.setOnClickListener(teamClickListener);
    	
    	// After recreation only the count comes from the bundle; names are not reloaded from
    	// preferences on this path.
    	if(savedInstanceState != null)
    	{
    		numTeams = savedInstanceState.getInt(ARG_NUM_TEAMS);
    	}
    	else
    	{
	        Activity parent = getActivity();
	       	SharedPreferences prefs = parent.getSharedPreferences(TEAM_PREFS, Context.MODE_PRIVATE);
	  			
	  		// With no stored count two teams are shown; missing names fall back to the default
	  		// labels.
	  		numTeams = prefs.getInt("NumTeams", 2);
	    	
	    	edtName1.setText(prefs.getString("Name1", getString(R.string.lblPlayerOne)));
	    	edtName2.setText(prefs.getString("Name2", getString(R.string.lblPlayerTwo)));
			edtName3.setText(prefs.getString("Name3", getString(R.string.lblPlayerThree)));
			edtName4.setText(prefs.getString("Name4", getString(R.string.lblPlayerFour)));
    	}
    	
    	// Equal old and new counts with animate false draw the static state directly: all labels
    	// at 25 sp in gray, the selected one at 50 sp in orange.
    	updateTeams(numTeams, numTeams, false);
    	updateAvatars();
    	
    	return v;
    }
	
	/**
	 * Shows the rows up to the count and hides the rest; with newTeam 3, rows 2 and 3 are visible
	 * and row 4 is hidden, and row 1 has no layout field, so it is never hidden. INVISIBLE keeps
	 * the space of hidden rows, so the rest of the screen does not move.
	 */
	private void updateTeams(int oldTeam, int newTeam, boolean animate)
	{
		if(newTeam < 4)
		{
			layoutTeam4.setVisibility(View.INVISIBLE); 
		}
		else
		{
			layoutTeam4.setVisibility(View.VISIBLE);
		}
		
		if(newTeam < 3)
		{
			layoutTeam3.setVisibility(View.INVISIBLE); 
		}
		else
		{
			layoutTeam3.setVisibility(View.VISIBLE); 
		}
		
		if(newTeam < 2)
		{
			layoutTeam2.setVisibility(View.INVISIBLE);  
		}
		else
		{
			layoutTeam2.setVisibility(View.VISIBLE); 
		}
			
	    // The static path resets every label and then highlights one; the animated path changes
	    // only the old and new labels, so it relies on them already being in the static state.
	    if(!animate)
	    {
	    	txt1Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	    	txt2Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	    	txt3Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	    	txt4Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	    	
	    	txt1Team.setTextColor(Color.GRAY);
	    	txt2Team.setTextColor(Color.GRAY);
	    	txt3Team.setTextColor(Color.GRAY);
	    	txt4Team.setTextColor(Color.GRAY);
	    	
	    	switch (newTeam) 
	    	{
			case 1:
				txt1Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
				txt1Team.setTextColor(Color.rgb(243, 156, 18));
				break;
	
			case 2:
				txt2Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
				txt2Team.setTextColor(Color.rgb(243, 156, 18));
				break;
	
			case 3:
				txt3Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
				txt3Team.setTextColor(Color.rgb(243, 156, 18));
				break;
				
			case 4:
				txt4Team.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
				txt4Team.setTextColor(Color.rgb(243, 156, 18));
				break;
	    	}
	    }
		else
		{
			// numTeams already equals newTeam here, because the click handler sets it before the
			// call.
			if(oldTeam != numTeams)
		    {
			    switch (oldTeam) 
			    {
				case 1:
					animateSize(txt1Team, 50, 25);
					animateColor(txt1Team, Color.rgb(243, 156, 18), Color.GRAY);
					break;
	
				case 2:
					animateSize(txt2Team, 50, 25);
					animateColor(txt2Team, Color.rgb(243, 156, 18), Color.GRAY);
					break;
	
				case 3:
					animateSize(txt3Team, 50, 25);
					animateColor(txt3Team, Color.rgb(243, 156, 18), Color.GRAY);
					break;
					
				case 4:
					animateSize(txt4Team, 50, 25);
					animateColor(txt4Team, Color.rgb(243, 156, 18), Color.GRAY);
					break;
			    }
			    
			    switch (newTeam) 
			    {
				case 1:
					animateSize(txt1Team, 25, 50);
					animateColor(txt1Team, Color.GRAY, Color.rgb(243, 156, 18));
					break;
	
				case 2:
					animateSize(txt2Team, 25, 50);
					animateColor(txt2Team, Color.GRAY, Color.rgb(243, 156, 18));
					break;
	
				case 3:
					animateSize(txt3Team, 25, 50);
					animateColor(txt3Team, Color.GRAY, Color.rgb(243, 156, 18));
					break;
					
				case 4:
					animateSize(txt4Team, 25, 50);
					animateColor(txt4Team, Color.GRAY, Color.rgb(243, 156, 18));
					break;
			    }
		    }
		}
	}
	
	/**
	 * Reads the four stored avatar indexes, where a missing value of 0 gives man1 at the normal
	 * level, and applies each through updateAvatar.
	 */
	void updateAvatars()
	{
        Activity parent = getActivity();
       	SharedPreferences prefs = parent.getSharedPreferences(TEAM_PREFS, Context.MODE_PRIVATE);
  			
  		updateAvatar(1, prefs.getInt(TEAM_1_AVATAR, 0));
  		updateAvatar(2, prefs.getInt(TEAM_2_AVATAR, 0));
  		updateAvatar(3, prefs.getInt(TEAM_3_AVATAR, 0));
  		updateAvatar(4, prefs.getInt(TEAM_4_AVATAR, 0));
	}
	
	/**
	 * avatar is an index from 0 to 3, not a drawable id. Indexes 0 and 1 give eNormalGame,
	 * and 2 and 3 give eEasyGame.
	 */
	void updateAvatar(int team, int avatar)
	{
		ImageView t = null;
				
		switch (team) 
		{
		case 1:
			t = avatarTeam1;
			break;
		case 2:
			t = avatarTeam2;
			break;
		case 3:
			t = avatarTeam3;
			break;
		case 4:
			t = avatarTeam4;
			break;
		}
		
		// An avatar value outside 0 to 3 leaves the image unchanged and the level at eEasyGame.
		ETeamLevel level = ETeamLevel.eEasyGame;
		switch (avatar) 
		{
		case 0:
			t.setImageResource(R.drawable.man1);
			level = ETeamLevel.eNormalGame;
			break;
			
		case 1:
			t.setImageResource(R.drawable.woman);
			level = ETeamLevel.eNormalGame;
			break;

		case 2:
			t.setImageResource(R.drawable.boy);
			level = ETeamLevel.eEasyGame;
			break;
			
		case 3:
			t.setImageResource(R.drawable.girl);
			level = ETeamLevel.eEasyGame;
			break;
		}
		
		// Stores the derived level in the team's field, which the start handler passes to the
		// listener.
		switch (team) 
		{
		case 1:
			team1Level = level;
			break;
		case 2:
			team2Level = level;
			break;
		case 3:
			team3Level = level;
			break;
		case 4:
			team4Level = level;
			break;
		}
	}
	
	/**
	 * Keeps numTeams across recreation; onCreateView reads it back under the same key.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_NUM_TEAMS, numTeams);
	}
	
	
}
