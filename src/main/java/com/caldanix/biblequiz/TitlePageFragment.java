/*
 * Shows the title screen with buttons for a new game, for sending a question, and for toggling
 * sound. The first two forward to the host activity through StartSendButtonListener, which is set
 * in onAttach. The sound button flips "SoundPref" in the default preferences and redraws its icon
 * from that same flag, which counts as on while unset.
 */
package com.caldanix.biblequiz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldanix.biblequiz.ui.Typefaces;
import com.caldanix.biblequiz.util.SoundManager;

public class TitlePageFragment extends Fragment implements OnClickListener
{
    interface StartSendButtonListener
    {
    	void onStartGame();
    	void onSendQuestion();
    }
    
    ImageView btnSound;
    
    /**
     * Null while detached, so the game and send buttons then only play their sound.
     */
    StartSendButtonListener listener;

    public void onClick(View v) 
    {
    	int id = v.getId();
    	if(id == R.id.btnNewGame)
    	{
    		SoundManager.playButton(getContext());
	    	if(listener != null)
		    	listener.onStartGame();
    	}
    	else if(id == R.id.btnSendQuestion)
    	{
    		SoundManager.playButton(getContext());
        	if(listener != null)
        		listener.onSendQuestion();
    	}
    	else if(id == R.id.imgSound)
    	{
    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    		// Read and write use the same default of true, so the first tap turns sound off.
    		sharedPref.edit().putBoolean("SoundPref", !sharedPref.getBoolean("SoundPref", true)).apply();
    		setSoundIcon();
    	}
    }
    
    /**
     * Uses btnSound, so it is valid only after onCreateView has assigned it.
     */
    private void setSoundIcon()
    {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    	btnSound.setImageResource(sharedPref.getBoolean("SoundPref", true) ? R.drawable.sound : R.drawable.no_sound);	
    }
    
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
   
    	if (activity instanceof StartSendButtonListener)
    	{
    		listener = (StartSendButtonListener) activity;
    	}
    	else
    	{
    		// The host must implement StartSendButtonListener, or attaching fails immediately.
    		throw new ClassCastException(activity.toString() + " must implement StartSendButtonListener");
    	}
    }
    
    public void onDetach()
    {
    	super.onDetach();
    	listener = null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View v = inflater.inflate(R.layout.title_fragment, container, false);

    	final TextView textTitle = v.findViewById(R.id.textTitle);
    	Typeface tf = Typefaces.get(getActivity().getBaseContext(), "fonts/test.ttf");

    	// A null typeface leaves the title in the typeface from its layout.
    	if (tf != null)
    	{
    		textTitle.setTypeface(tf);
    	}
    	
    	Button b = v.findViewById(R.id.btnNewGame);
    	b.setOnClickListener(this);
    	
    	b = v.findViewById(R.id.btnSendQuestion);
    	b.setOnClickListener(this);
    	
    	btnSound = v.findViewById(R.id.imgSound);
    	btnSound.setOnClickListener(this);
    	setSoundIcon();
    	

    	return v;
    }
}
